/*
 * Shows a trade in progress as two swipeable pages, with order progress first and the order detail
 * second. initData reads "order" from the extras and adds source_type 2 to the same bundle. It
 * then builds the page list: TransOkOrderProgressFragment, followed by ProcureDeatailFragment when
 * the order has a purchase or SaleOrderDetailFragment otherwise. The pager adapter hands that
 * bundle to each page through updateNet when the page is created. The radio group and the pager
 * keep each other in step by index.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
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
import com.ralretia.cc.beans.Order;
import com.ralretia.cc.uis.me.ProcureDeatailFragment;
import com.ralretia.cc.uis.me.SaleOrderDetailFragment;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: TransOkDetailsActivity
 * @Description： 交易中页面详情页面
 */
@ContentView(R.layout.activity_trans_ok_details)
public class TransOkDetailsActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;

    @ViewInject(R.id.detailViewPager)
    private ViewPager detailViewPager;


    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;
    /**
     * Page order must match the radio buttons: index 0 is progress, index 1 is detail.
     */
    private List<BaseFragment> fragmentList;

    private Bundle bundle;
    private Order order;
    private int type;


    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);

        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The progress button selects page 0 and the detail button selects page 1; any
                // other id is ignored.
                switch (checkedId) {
                    case R.id.transCurrentProgress: //交易进度
                        detailViewPager.setCurrentItem(0);
                        break;
                    case R.id.transOrderDesc:   //交易详情
                        detailViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        detailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The page index is used directly as the radio group's child index, so the group's
            // children must be RadioButtons in page order. Checking one fires onCheckedChanged,
            // which selects the same page again.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) changeBtnGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void navigateLeft(View view) {
        finish();
    }

    @Override
    public void navigateRight(View view) {

    }

    @Override
    public void navigateEdittext(View view) {
    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getExtras();
        order = (Order) bundle.getSerializable("order");
        type = bundle.getInt("type", 0);
        bundle.putInt("source_type", 2);
        fragmentList = new ArrayList<>();
        fragmentList.add(new TransOkOrderProgressFragment());
        // A non-null purchase selects the procurement detail page; otherwise the sale order detail
        // page is used.
        if (order.getPurchase() != null) {
            fragmentList.add(new ProcureDeatailFragment());
        } else {
            fragmentList.add(new SaleOrderDetailFragment());
        }
        // The adapter is created only after the list is filled, since getCount and getItem read
        // fragmentList.
        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        detailViewPager.setAdapter(myFrageStatePagerAdapter);
        detailViewPager.setCurrentItem(0);

    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragment for that position after giving it the shared bundle
         * through updateNet. The pager calls this whenever it needs a fragment at that position,
         * and the same instance from the list is returned each time.
         */
        @Override
        public BaseFragment getItem(int position) {
            BaseFragment baseFragment = fragmentList.get(position);
            baseFragment.updateNet(bundle);
            return baseFragment;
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
