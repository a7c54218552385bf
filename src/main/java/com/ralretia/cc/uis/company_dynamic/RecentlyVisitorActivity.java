/*
 * Hosts two fragment pages in a ViewPager and keeps the pager's selection in step with a radio
 * group. Checking a button moves the pager to page 0 or 1. Selecting a page checks the radio
 * button at the same child index, so the group's children must be in the same order as
 * fragmentList. initData fills that list before creating the adapter, whose page count comes from
 * the list's size.
 */
package com.ralretia.cc.uis.company_dynamic;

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
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_recently_visitor)
public class RecentlyVisitorActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener{

    @ViewInject(R.id.titleNavi) private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.changeBtnGroup)private RadioGroup changeBtnGroup;
    @ViewInject(R.id.visitorViewPager) private ViewPager visitorViewPager;
    /**
     * Built in initData with two fragments. Its order fixes the page indexes 0 and 1 that both
     * listeners use.
     */
    private List<BaseFragment> fragmentList;
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than the two buttons are ignored.
                switch ( checkedId )
                {
                    case R.id.dynamicDetailBtn:
                        visitorViewPager.setCurrentItem(0);
                        break;
                    case R.id.companyDoucment:
                        visitorViewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        visitorViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The group's child at the page index is cast to RadioButton. Checking it fires the
            // group's listener, which calls setCurrentItem for the page already shown.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton)changeBtnGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        fragmentList = new ArrayList<>();
        fragmentList.add(new VisitMeFragment());
        fragmentList.add(new CollectionMeFragment());
        // The adapter is created only after fragmentList is filled, because getCount reads its
        // size.
        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        visitorViewPager.setAdapter(myFrageStatePagerAdapter);
        visitorViewPager.setCurrentItem(0);
    }

    @Override
    public void navigateLeft(View view) {
        finish();
    }

    @Override
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {

    }

    /**
     * Serves the fragments from fragmentList by position instead of creating new ones.
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter
    {
        public MyFrageStatePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {

            AppLog.e("pos: " + position);
            // A position outside 0..1 throws, since the list holds exactly two fragments.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Only delegates to the superclass.
            super.finishUpdate(container);
        }

    }
}
