/*
 * Shows the user's purchase and sale order lists as two ViewPager pages, with a radio button group
 * that selects pages and follows page swipes by index. The right title action opens a
 * MyReleaseOrderPopup set up with the aPop view; the left action just closes the screen without
 * setting a result.
 */
package com.ralretia.cc.uis.me;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.popup.MyReleaseOrderPopup;
import com.ralretia.cc.views.widgets.DefineTitleNaviButton;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述 我的交易
 */
@ContentView(R.layout.activity_my_trans)
public class MyTransActivity extends BaseActivity implements DefineTitleNaviButton.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviButton titleNavi;

    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;

    @ViewInject(R.id.detailViewPager)
    private ViewPager detailViewPager;

    /**
     * Passed to each popup as the view it is set up with.
     */
    @ViewInject(R.id.aPop)
    private View aPop;

    //detailViewPager适配器
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;

    //detailViewPager绑定的Fragment
    private List<BaseFragment> fragmentList;

    @Override
    protected void initData() {

        fragmentList = new ArrayList<>();
        // Purchase orders are page 0 and sale orders page 1; the radio buttons must keep the same
        // order because onPageSelected checks the child at the page's index.
        fragmentList.add(new PurchaseOrderFragment());
        fragmentList.add(new SaleOrderFragment());

        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());

        detailViewPager.setAdapter(myFrageStatePagerAdapter);
        detailViewPager.setCurrentItem(0);
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);

        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Every id other than purchase_order, not only the sale button, selects page 1.
                if (checkId == R.id.purchase_order) {
                    detailViewPager.setCurrentItem(0);
                } else {
                    detailViewPager.setCurrentItem(1);
                }
            }
        });
        //跟随ViewPager的视图改变而进行的RadioButton状态改变
        detailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The group needs a RadioButton at each page index; checking it calls
                // onCheckedChanged, which asks for the page already shown.
                RadioButton radioButton = (RadioButton) changeBtnGroup.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void navigateLeft(View view) {
        // Unlike the profile editor screen, no result is set before finishing.
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {
        // A new popup is built on each tap, and initPopView receives aPop.
        MyReleaseOrderPopup myReleaseOrderPopup=new MyReleaseOrderPopup(MyTransActivity.this);
        myReleaseOrderPopup.initPopView(aPop);
    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Hands back the fragment held in fragmentList, so the adapter creates none itself.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
}
