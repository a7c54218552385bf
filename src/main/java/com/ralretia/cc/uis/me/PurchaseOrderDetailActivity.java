/*
 * Hosts a purchase order in a two-page pager: a progress page and the shared purchase detail page.
 * A radio group switches the pages and stays in step with swiping. initData takes the launching
 * intent's extras, adds source_type 2 and reads the order from them. The adapter passes the same
 * bundle to each fragment through updateNet as it hands the page out. The title's right action
 * opens order settings for orders still open; the result either closes this screen or updates the
 * order's visibility. Leaving by the title or the back button always reports RESULT_OK to the
 * caller.
 */
package com.ralretia.cc.uis.me;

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

@ContentView(R.layout.activity_purchase_order_detail)
/**
 * 采购订单界面
 */
public class PurchaseOrderDetailActivity extends BaseActivity implements DefineTitleNaviButton.NavigateListener {
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviButton titleNavi;
    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;
    @ViewInject(R.id.detailViewPager)
    private ViewPager detailViewPager;
    /**
     * The fragments are created once in initData and reused from this list, so getItem never
     * builds new instances.
     */
    private List<BaseFragment> fragmentList;
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;

    /**
     * 订单
     */
    private Order order;
    /**
     * bundle holds the launch extras plus source_type; the fragments and the settings screen
     * receive it.
     */
    private Bundle bundle;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.purcherCurrentProgress:
                        detailViewPager.setCurrentItem(0);
                        break;
                    case R.id.purcherOrderDesc:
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
                //更改按钮
                RadioButton button = (RadioButton) changeBtnGroup.getChildAt(position);
                button.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void navigateLeft(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {
        // Status 0 or 4 counts as cancelled and 3 as completed, as the toasts show. Any other
        // status opens settings with request code 1, which onActivityResult handles.
        if (order.getStatus() == 0 || order.getStatus() == 4) {
            Utils.showToast(getApplicationContext(), "此订单已取消，无法设置");
        } else if (order.getStatus() == 3) {
            Utils.showToast(getApplicationContext(), "此订单已完成，无法设置");
        } else {
            //进入订单设置界面
            bundle.putSerializable("order", order);
            startActivityForResult(1, SettingOrderActivity.class, bundle);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getExtras();
        // source_type 2 makes ProcureDeatailFragment read an order rather than a status item from
        // this bundle.
        bundle.putInt("source_type", 2);
        order = (Order) bundle.getSerializable("order");
        //初始化Fragment集合
        fragmentList = new ArrayList<>();
        fragmentList.add(new PurchaseProgressFragment());
        fragmentList.add(new ProcureDeatailFragment());
        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        detailViewPager.setAdapter(myFrageStatePagerAdapter);
        detailViewPager.setCurrentItem(0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Other type values, including the default 0, change nothing; for type 3 a
                    // missing acl extra sets acl to 0.
                    int type = data.getIntExtra("type", 0);
                    if (type == 2) {//完成订单
                        setResult(RESULT_OK);
                        finish();
                    } else if (type == 3) {//修改订单可见度
                        order.setAcl(data.getIntExtra("acl", 0));
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment = fragmentList.get(position);
            //到了此界面后就要更新了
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
