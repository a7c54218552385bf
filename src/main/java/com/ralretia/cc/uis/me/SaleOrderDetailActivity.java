/*
 * Detail screen for sale orders. It shows a two-page ViewPager (progress, then order description)
 * kept in step with a bottom RadioGroup. initData copies the launch extras into bundle, and each
 * page fragment receives that bundle through updateNet whenever the pager asks for it. The same
 * bundle is reused to open the order settings screen. Leaving by back or by the left title button
 * always returns RESULT_OK, so the caller reloads its list.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.content.Intent;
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
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviButton;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_sale_order_detail)
public class SaleOrderDetailActivity extends BaseActivity implements DefineTitleNaviButton.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviButton titleNavi;//头部
    @ViewInject(R.id.detailViewPager)
    private ViewPager detailViewPager;
    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;//底部选项卡
    private List<BaseFragment> fragmentList;
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;
    /**
     * Launch extras shared with both page fragments and with the settings screen. initData writes
     * source_type back into it, and navigateRight adds the order.
     */
    Bundle bundle;
    private Order order;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Each radio id maps to a fixed page index, 0 for progress and 1 for the
                    // description.
                    case R.id.saleCurrentProgress:
                        detailViewPager.setCurrentItem(0);
                        break;
                    case R.id.saleOrderDesc:
                        detailViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        detailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is used as a child index, so the radio buttons must be the
                // group's direct children in page order.
                RadioButton checked = (RadioButton) changeBtnGroup.getChildAt(position);
                checked.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void navigateLeft(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void navigateEdittext(View v) {

    }

    @Override
    public void navigateRight(View v) {
        // Statuses 0 and 4 are treated as cancelled and 3 as completed; none of these can be
        // edited. Any other status opens the settings screen with request code 1.
        if (order.getStatus() == 0 || order.getStatus() == 4) {
            Utils.showToast(getApplicationContext(), "此订单已取消，无法设置");
        } else if (order.getStatus() == 3) {
            Utils.showToast(getApplicationContext(), "此订单已完成，无法设置");
        } else {
            bundle.putSerializable("order", order);
            startActivityForResult(1, SettingOrderActivity.class, bundle);
        }

    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getExtras();
        // Writing the value back ensures source_type is in the bundle even when the caller omitted
        // it, defaulting to 2, the order-based source.
        int source_type = bundle.getInt("source_type", 2);
        bundle.putInt("source_type", source_type);
        order = (Order) bundle.getSerializable("order");
        fragmentList = new ArrayList<>();
        fragmentList.add(new SaleProgressFragment());
        fragmentList.add(new SaleOrderDetailFragment());
        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        detailViewPager.setAdapter(myFrageStatePagerAdapter);
        detailViewPager.setCurrentItem(0);
    }


    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A result type of 2 closes this screen with RESULT_OK as well. Type 3 only
                    // updates the order's acl in place from the returned extra.
                    int type = data.getIntExtra("type", 0);
                    if (type == 2) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (type == 3) {
                        int acl = data.getIntExtra("acl", 0);
                        order.setAcl(acl);
                    }
                    break;
            }

        }
    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Fragments are built once in initData and returned as the same instances. Each one is
            // handed the current bundle before the pager uses it.
            BaseFragment fragment = fragmentList.get(position);
            fragment.updateNet(bundle);
            return fragment;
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
