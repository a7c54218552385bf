/*
 * Hosts three publishing pages (selling, buying and a company post) in a ViewPager, with a radio
 * group and two publish buttons. initData reads the extras of the launching intent, builds the
 * page list and sets the adapter; initListener links the radio group and the pager in both
 * directions. The shared field pos holds the index of the selected page, and both publish buttons
 * send releseStatuses to the fragment at that index. The adapter passes the intent bundle to each
 * page through updateNet before the page is shown.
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
import android.widget.TextView;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业动态发布的Activity
 */
@ContentView(R.layout.activity_release_dynamic)
public class ReleaseDynamicActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {

    /**
     * These views are filled by ViewInject from the layout that ContentView names, and the init
     * methods dereference them directly.
     */
    @ViewInject(R.id.titleNavi)                         private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.changeBtnGroup)                    private RadioGroup changeBtnGroup;
    @ViewInject(R.id.releaseDynamicViewPager)           private ViewPager releaseDynamicViewPager;

    @ViewInject(R.id.release_dynamic_release_btn)       private TextView release_dynamic_release_btn;
    @ViewInject(R.id.release_dynamic_release_share_btn) private TextView release_dynamic_release_share_btn;

    private List<BaseFragment> fragmentList;                            //存储viewpager的Fragment
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;          //动态切换Fragment的适配器

    private Bundle bundle;                                              //上一页传递的值
    /**
     * This starts at 0 to match setCurrentItem(0), and only onPageSelected changes it.
     */
    private int pos = 0;                                                //当前viewpager的下标

    @Override
    protected void initData() {
        super.initData();
        this.bundle = getIntent().getExtras();
        // With no extras the user sees a warning and the screen closes, but finish() does not
        // leave the method, so the rest of it still runs.
        if(this.bundle == null){
            Utils.showToast(getApplicationContext(),R.string.warning_join_company);
            finish();
        }
        // The list order fixes the page indices: 0 sell, 1 buy, 2 company post. The radio case
        // values and the child order in changeBtnGroup must match it.
        this.fragmentList = new ArrayList<>();
        this.fragmentList.add(new ReleaseDynamicMeSaleFragment());                              //我要卖的Fragment
        this.fragmentList.add(new ReleaseDynamicMeProcureFragment());                           //我要买的Fragment
        this.fragmentList.add(new ReleaseDynamicReleaseDynamicFragment());                      //发表动态的Fragment
        this.myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        this.releaseDynamicViewPager.setAdapter(myFrageStatePagerAdapter);
        releaseDynamicViewPager.setCurrentItem(0);
    }

    @Override
    protected void initListener() {
        super.initListener();
        this.titleNavi.setNavigateListener(this);
        // Each known radio id selects its page, and any other id is ignored. Selecting a page
        // fires onPageSelected, which updates pos.
        this.changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.release_dynamic_me_sale:                                  //导航发卖的动态
                        releaseDynamicViewPager.setCurrentItem(0);
                        break;
                    case R.id.release_dynamic_me_procure:                               //导航买入的动态
                        releaseDynamicViewPager.setCurrentItem(1);
                        break;
                    case R.id.release_dynamic_release_company_dynamic:                  //导航企业动态
                        releaseDynamicViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        this.releaseDynamicViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the radio child at the same index keeps the tabs in step with swipes.
                // The checked-change callback that follows only selects the page that is already
                // current. This relies on every child of changeBtnGroup being a RadioButton in
                // page order.
                pos = position;
                ((RadioButton)changeBtnGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * @param view 被点击的发布按钮
     */
    @OnClick({R.id.release_dynamic_release_btn, R.id.release_dynamic_release_share_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.release_dynamic_release_btn:
                // The plain publish acts only on the page last selected, for example the buy page
                // when pos is 1.
                fragmentList.get(this.pos).releseStatuses();                                        //调取那个页面，发布那个页面的字段属性
                break;
            case R.id.release_dynamic_release_share_btn:
                // The share button calls the one-argument overload with 1 on the same current
                // page.
                fragmentList.get(this.pos).releseStatuses(1);

                break;
        }
    }

    //---------------------------------------------------TitleNavigate---------------------------------------------------------
    @Override
    public void navigateLeft(View view) {
        // The left title action closes the screen, and the other two navigation callbacks do
        // nothing.
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {

    }

    /**
     * 动态切换Fragment的适配器
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            // The adapter returns the instance the list already holds, not a new one, so the list
            // and the pager share page objects. Each call gives the page the current bundle again.
            BaseFragment baseFragment = fragmentList.get(position);
            baseFragment.updateNet(bundle);
            return baseFragment;
        }

        /**
         * After the activity is recreated the pager hands back the pages it restored itself, not
         * those of the list: the list takes them, so the publish buttons act on the page shown,
         * and each gets the bundle that getItem would give it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment baseFragment = (BaseFragment) super.instantiateItem(container, position);
            baseFragment.updateNet(bundle);
            fragmentList.set(position, baseFragment);
            return baseFragment;
        }

        @Override
        public int getCount() {
            // The count follows the list, so there are three pages and valid positions are 0 to 2.
            return fragmentList.size();
        }
        @Override
        public void finishUpdate(ViewGroup container) {
            // This only delegates, so committing the pending fragment transaction is left to the
            // base adapter.
            super.finishUpdate(container);
        }
    }
}
