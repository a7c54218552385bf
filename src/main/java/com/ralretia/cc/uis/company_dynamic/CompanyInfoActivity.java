/*
 * Screen for one company, opened with a serialized Company in the intent extras. initData fills
 * the header from that object: title, visitor, partner and status counts, first image and favorite
 * state. It then asks the server for fresh company data and opens the profile fragment with the
 * same extras. The radio group swaps between the profile and online-employee fragments, which are
 * registered in initView and keyed by button id, and every switch passes the same extras. The
 * right title button adds or removes the company as a favorite for the logged-in user; after
 * either call succeeds the company is fetched again, and that reply sets the toggle.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseChangeFragments;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Company;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.login.LoginActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Uses mapFragments and switchFragmen from BaseChangeFragments, and implements NavigateListener to
 * receive the title bar's left, edit-text and right clicks.
 */
@ContentView(R.layout.activity_company_info)
public class CompanyInfoActivity extends BaseChangeFragments implements DefineTitleNaviCheckbox.NavigateListener {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.changeBtnGroup)
    private RadioGroup changeBtnGroup;
    @ViewInject(R.id.company_bg)
    private ImageView company_bg;
    @ViewInject(R.id.recentlyVisitor)
    private TextView recentlyVisitor;
    @ViewInject(R.id.company_info_partners)
    private TextView company_info_partners;
    @ViewInject(R.id.companyDynamic)
    private TextView companyDynamic;
    @ViewInject(R.id.scrollViewCompanyInfo)
    private ScrollView scrollViewCompanyInfo;
    @ViewInject(R.id.container)
    private FrameLayout container;
    /**
     * Intent extras, kept so every tab switch hands the fragments the same company.
     */
    private Bundle bundle;
    /**
     * Starts as the intent's copy and is replaced by each getCompanyInfo reply; its like_id drives
     * the favorite toggle and the choice between adding and deleting.
     */
    private Company company;

    /**
     * Maps radio button ids to fragment class names, which are the keys into mapFragments.
     */
    private SparseArray<String> fragments = new SparseArray<>();

    @Override
    protected void initView() {
        super.initView();
        // Each fragment is created once here and reused on every switch, looked up by its class
        // name.
        mapFragments.put(CompanyDynamicDocumentFragment.class.getName(), new CompanyDynamicDocumentFragment());
        mapFragments.put(CompanyInfoOnlieEmployFragment.class.getName(), new CompanyInfoOnlieEmployFragment());
        // 根据上导航按键的id,存储相应的fragment
        fragments.append(R.id.companyDoucment, CompanyDynamicDocumentFragment.class.getName());
        fragments.append(R.id.onlineEmployees, CompanyInfoOnlieEmployFragment.class.getName());
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);

        changeBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's id selects the class name, and the stored extras go along
                // so the fragment can load its company.
                switchFragmen(fragments.get(checkedId), bundle);
                // Scrolls horizontally to 0 and keeps the current vertical position.
                scrollViewCompanyInfo.smoothScrollTo(0, scrollViewCompanyInfo.getScrollY());
            }
        });
    }

    @Override
    public void navigateLeft(View v) {
        finish();
    }

    @Override
    public void navigateEdittext(View v) {

    }

    @Override
    public void navigateRight(View v) {
        if (CEConstant.isLogin) {
            // A like_id of 0 means this user has not saved the company. Saving posts a like of
            // type 1; otherwise the existing like is deleted by its id. Without a company there is
            // nothing to save, and the toggle is unchecked again.
            if(company == null) {
                titleNavi.setCheck(false);
            }else if(company.getLike_id() == 0) {
                usersIdLikesPost(CEApp.getInstance().getCurrentUser().getId(), 1, company.getId());
            }else{
                usersIdLikesLikeIdDelete(CEApp.getInstance().getCurrentUser().getId(),company.getLike_id());
            }
        } else {
            titleNavi.setCheck(false);
            Utils.showToast(getApplicationContext(), "请先登录在收藏！");
            startActivity(LoginActivity.class);
        }
    }

    @OnClick({R.id.company_info_partners, R.id.companyDynamic,R.id.recentlyVisitor})
    public void onClick(View v) {
        // Each target gets a fresh bundle with the current company's id and name, under company_id
        // for the partner screen and under id with type 1 for the dynamics screen.
        int id = v.getId();
        Bundle bundle = new Bundle();
        switch (id) {
            case R.id.company_info_partners:
                bundle.putLong("company_id",company.getId());
                bundle.putString("company_name",company.getName());
                startActivity(PartnersActivity.class,bundle);
                break;
            case R.id.companyDynamic:
                bundle.putLong("id",company.getId());
                bundle.putString("company_name",company.getName());
                bundle.putInt("type", 1);
                startActivity(OtherCompanyDynamicActivity.class,bundle);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Without extras there is no company, so only the profile fragment is shown, and it gets
        // no bundle.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            company = (Company) bundle.getSerializable("company");
            // A count of zero leaves the label's layout text; a non-zero count is appended to the
            // label, e.g. a visitor count of 5 gives 最近来访 5.
            titleNavi.setTitle(company.getName());
            // 初始化公司信息
            if (company.getVisitor_count()!=0)
                recentlyVisitor.setText("最近来访 "+company.getVisitor_count());
            if (company.getPartner_count()!=0)
                company_info_partners.setText("合作伙伴 "+company.getPartner_count());
            if (company.getStatus_count()!=0)
                companyDynamic.setText("公司动态 "+company.getStatus_count());

            // 判断该公司是否被当前用户收藏
            if(company.getLike_id()==0){
                titleNavi.setCheck(false);
            }else{
                titleNavi.setCheck(true);
            }

            // 初始化图片
            if (!TextUtils.isEmpty(company.getImages())) {
                // Only the first entry of the comma-separated list is used for the header, e.g.
                // "a.jpg,b.jpg" loads a.jpg, and the placeholder is shown if loading fails.
                String images[] = company.getImages().split(",");
                // A string made only of commas, such as ",", splits into no parts and gets the
                // placeholder.
                if (images.length > 0) {
                    Glide.with(getApplicationContext())
                            .load(images[0])
                            .error(R.mipmap.home_switch_pholder_img)
                            .into(company_bg);
                } else {
                    company_bg.setImageResource(R.mipmap.home_switch_pholder_img);
                }
            } else {
                company_bg.setImageResource(R.mipmap.home_switch_pholder_img);
            }
            // Refetches the company so the toggle follows the server's like_id rather than the
            // copy in the intent.
            getCompanyInfo(company.getId());
            // 默认跳转到技术档案页
            switchFragmen(CompanyDynamicDocumentFragment.class.getName(), bundle);
        } else {
            switchFragmen(CompanyDynamicDocumentFragment.class.getName());
        }
    }

    // -----------------------------------删除公司收藏-----------------------------------------
    public void usersIdLikesLikeIdDelete(long user_id,long like_id){
        // Builds the like's path, e.g. user 3 and like 12 give /users/3/likes/12, which is sent as
        // a DELETE.
        StringBuffer urlBuilder = new StringBuffer("/users/");
        urlBuilder.append(user_id).append("/likes/");
        urlBuilder.append(like_id);
        AppLog.e(urlBuilder.toString());
        RequestManager.deleteParseClass(urlBuilder.toString(), "likes", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(),"删除成功");
                // The refetch brings like_id back to the server's value, which also updates the
                // toggle.
                getCompanyInfo(company.getId());
            }
            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // The favorite is unchanged, so the toggle shows it again.
                titleNavi.setCheck(company.getLike_id() != 0);
                Utils.showToast(getApplicationContext(),errorMsg);
            }
        });
    }

    // -----------------------------------添加收藏-----------------------------------------
    public void usersIdLikesPost(long user_id, int type, long target_id) {
        // POSTs type and target_id to /users/{user}/likes; the company's new like_id comes only
        // from the refetch that follows success.
        StringBuffer urlBuilder = new StringBuffer("/users/");
        urlBuilder.append(user_id).append("/likes");
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("target_id", target_id);

        RequestManager.postParseClass(urlBuilder.toString(), "likes", requestParams, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                Utils.showToast(getApplicationContext(),"收藏成功");
                getCompanyInfo(company.getId());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                titleNavi.setCheck(company.getLike_id() != 0);
                Utils.showToast(getApplicationContext(),errorMsg);
            }
        });
    }


    // ---------------------------获取公司信息---------------------------------------------------------------
    private void getCompanyInfo(long company_id) {
        // The progress dialog is dismissed in every outcome: result, error and failure.
        showDialog("更新公司信息中...");

        RequestManager.getParseClass("/company/" + company_id, "company", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                company = new Gson().fromJson(dataBean.toString(), Company.class);
                if(company.getLike_id() == 0){
                    titleNavi.setCheck(false);
                }else{
                    titleNavi.setCheck(true);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                Utils.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public void onFailure(VolleyError e) {
                super.onFailure(e);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

}
