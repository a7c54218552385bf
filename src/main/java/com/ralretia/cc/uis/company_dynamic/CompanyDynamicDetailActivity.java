/*
 * Shows one company status, passed in the intent extras under "statuses", as two pager pages: the
 * status details and the company's documents. A radio group and the pager keep each other in step,
 * with radio child i matching page i. The right checkbox in the title bar toggles the status as
 * collected. When like_id is 0 it posts a new like and stores the returned id; otherwise it
 * deletes the existing like and sets like_id back to 0. The extras bundle is handed to each page
 * as the pager asks for it, with the company added for the second page.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.BaseFragment;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Likes;
import com.ralretia.cc.beans.Statuses;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.home.CompanyDynamicFragment;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 企业动态详情
 */
@ContentView(R.layout.activity_company_dynamic_detail)
public class CompanyDynamicDetailActivity extends BaseActivity implements
        DefineTitleNaviCheckbox.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.detailViewPager)
    private ViewPager detailViewPager;
    /**
     * Holds two prebuilt pages, the detail fragment at index 0 and the document fragment at index
     * 1, matching the radio buttons.
     */
    private List<BaseFragment> fragmentList;
    private MyFrageStatePagerAdapter myFrageStatePagerAdapter;
    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;
    /**
     * The status being shown. Its like_id is 0 when the status is not collected, and this decides
     * whether the checkbox adds or removes a collection.
     */
    private Statuses statuses;
    /**
     * Intent extras shared by both pages. getItem puts the company into this same object before
     * the second page receives it.
     */
    private Bundle bundle;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps radio ids to page indexes; any other id leaves the current page as it is.
                switch (checkedId) {
                    case R.id.dynamicDetailBtn:
                        detailViewPager.setCurrentItem(0);
                        break;
                    case R.id.companyDoucment:
                        detailViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        detailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            // Relies on the group's children being RadioButtons in page order, so selecting page 1
            // checks the second child.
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
    public void navigateEdittext(View view) {

    }

    @Override
    public void navigateRight(View view) {
        // Without a logged-in user the toggle is undone by unchecking the box, and no request is
        // sent.
        if (CEApp.getInstance().getCurrentUser() == null) {
            ((CheckBox) view).setChecked(false);
            Utils.showToast(getApplicationContext(), R.string.warning_login);
            return;
        }
        // The checkbox has already toggled here. It is only set back if the request reports an
        // error.
        if (statuses.getLike_id() == 0) {
            usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(),
                    getCollectType(statuses.getType()), statuses.getId());
        } else {
            usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(), statuses.getLike_id());
        }

    }

    @Override
    protected void initData() {
        super.initData();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            statuses = (Statuses) bundle.getSerializable("statuses");
            AppLog.e("CompanyDynamicFragment.class.getName() : " + bundle.getBoolean
                    (CompanyDynamicFragment.class.getName()));
        }
        // The extras must carry a "statuses" Serializable, because it is read here without a
        // check. The box starts checked when a like already exists.
        titleNavi.setCheck(statuses.getLike_id() != 0);
        fragmentList = new ArrayList<>();
        fragmentList.add(new CompanyDynamicDetailFragment());
        fragmentList.add(new CompanyDynamicDocumentFragment());
        myFrageStatePagerAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        detailViewPager.setAdapter(myFrageStatePagerAdapter);
        detailViewPager.setCurrentItem(0);
    }

    /**
     * Returns the two prebuilt fragments rather than creating new ones, and configures each from
     * the shared bundle when it is requested.
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment = fragmentList.get(position);
            // The detail page needs only the bundle, which already holds the status.
            if (position == 0) {
                fragment.updateNet(bundle);
            } else {
                // A non-zero user_id means a staff member posted the status, so the company comes
                // from that user. Otherwise the status's own company is used when present; with
                // neither, no "company" key is added.
                if (statuses.getUser_id() != 0) {
                    // user:企业员工|company ： 企业维护者
                    bundle.putSerializable("company", statuses.getUser().getCompany());
                    AppLog.e("company: user");
                } else if (statuses.getCompany() != null) {
                    AppLog.e("company: company");
                    bundle.putSerializable("company", statuses.getCompany());
                } else {
                    AppLog.e("company: null");
                }

                fragment.updateNet(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Only delegates to the superclass.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

    }

    /**
     * 取消收藏
     *
     * @param id
     * @param like_id
     */
    public void usersIdLikesLikeIdDelete(long id, long like_id) {
        // Sends DELETE /users/{id}/likes/{like_id}. On success like_id returns to 0, so the next
        // toggle posts a new like.
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes/");
        buffer.append(like_id);
        AppLog.e(buffer.toString());
        RequestManager.deleteParseClass(buffer.toString(), "likes", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "删除成功");
                statuses.setLike_id(0);
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // The like is unchanged, so the checkbox shows it again.
                titleNavi.setCheck(statuses.getLike_id() != 0);
                Utils.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * 将动态类型转换为收藏接口使用的收藏类型
     */
    public int getCollectType(int type) {
        // Any status type not listed maps to collection type 5. For example, type 4 gives 1, type
        // 2 gives 3, type 3 gives 4, and type 7 gives 5.
        int temp = 5;
        switch (type) {
            case 4:
                temp = 1;
                break;
            case 2:
                temp = 3;
                break;
            case 3:
                temp = 4;
                break;
        }
        return temp;
    }

    /**
     * 收藏
     *
     * @param id
     * @param type
     * @param targetId
     */
    public void usersIdLikesPost(long id, int type, long targetId) {
        // POSTs type and target_id to /users/{id}/likes. The reply is parsed as a Likes, and its
        // id becomes the status's like_id, which a later toggle then deletes.
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(id).append("/likes");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("target_id", targetId);
        AppLog.e("target_id: " + targetId);
        RequestManager.postParseClass(buffer.toString(), "likes", params, new ResponseClassListener
                () {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(), "收藏成功");
                Likes likes = new Gson().fromJson(dataBean.toString(), Likes.class);
                // setLike_id takes an int, so the long id is cast. Ids beyond the int range would
                // not be stored intact.
                statuses.setLike_id((int) likes.getId());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // As on the delete path, the checkbox is reset to whether a like id is stored.
                titleNavi.setCheck(statuses.getLike_id() != 0);
                Utils.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

}
