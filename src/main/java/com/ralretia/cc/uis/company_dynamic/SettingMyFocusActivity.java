/*
 * Shows and edits the user's follow preferences, an industry and a region. getFollows loads the
 * stored values into the fields and views when the screen starts. Each pick in DictionaryActivity
 * updates the fields, and then setFollows posts all three values back. A successful save sets
 * update, so leaving through the title bar's left button returns RESULT_OK to the caller.
 */
package com.ralretia.cc.uis.company_dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.Follows;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.uis.me.DictionaryActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_setting_my_focus)
public class SettingMyFocusActivity extends BaseActivity {

    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.industry)
    private TextView industry;

    @ViewInject(R.id.district)
    private TextView district;

    private Follows follows;

    /**
     * Sent as an empty string when 不限 is picked, while the view still shows 不限.
     */
    private String industrys;

    /**
     * Emptied, together with city, when 全国 is picked.
     */
    private String province;

    /**
     * Emptied when it equals province, so a same-named province and city is stored as the province
     * alone.
     */
    private String city;

    /**
     * Set only by a successful setFollows; it stays true for the rest of the screen's life even if
     * later saves fail.
     */
    private boolean update = false;

    @Override
    protected void initData() {
        super.initData();
        getFollows();
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(new DefineTitleNaviCheckbox.NavigateListener() {
            @Override
            public void navigateLeft(View v) {
                // Without a successful save the caller gets the default result, RESULT_CANCELED.
                if (update) {
                    AppLog.e("update");
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void navigateRight(View v) {

            }

            @Override
            public void navigateEdittext(View v) {

            }
        });
    }

    @OnClick({R.id.industry, R.id.district})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.industry://行业
                bundle.putString("title", "行业");
                // Tells DictionaryActivity which list to load; the district choice below passes
                // "district" instead.
                bundle.putString("url", "/dict/industry");
                // Both request codes must match the cases in onActivityResult.
                startActivityForResult(CEConstant.PRODUCT_INDUSTRY, DictionaryActivity.class, bundle);
                break;
            case R.id.district://所在地区
                bundle.putString("title", "所在地区");
                bundle.putString("url", "district");
                startActivityForResult(CEConstant.PRODUCT_DISCTRICT, DictionaryActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CEConstant.PRODUCT_INDUSTRY://行业
                // The text view keeps the picked label, but the value sent to the server is
                // changed below when it is 不限.
                industrys = data.getStringExtra("content");
                if (!TextUtils.isEmpty(industrys)) {
                    industry.setText(industrys);
                    if ("不限".equals(industrys)) {
                        industrys = "";
                    }
                }
                break;
            case CEConstant.PRODUCT_DISCTRICT://所在地区
                // The content is read as a province and a city separated by a space; for "A A" the
                // view shows A and city becomes empty, while "A B" is shown as given.
                String[] strings = data.getStringExtra("content").split(" ");
                province = strings[0];
                city = strings[1];
                if (!TextUtils.isEmpty(province)) {
                    if ("全国".equals(province)) {
                        district.setText("全国");
                        province = "";
                        city = "";
                    } else if (province.equals(city)) {
                        district.setText(province);
                        city = "";
                    } else {
                        district.setText(province + " " + city);
                    }
                }
                break;
            default:
                break;
        }
        // Runs after each OK result from either picker and sends all three current values, so a
        // field not changed this time keeps what getFollows loaded.
        setFollows();
    }


    /**
     * Posts the industry, province and city to /users/{id}/follows without a progress dialog;
     * success sets update, and errors only show a toast.
     */
    private void setFollows() {
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(CEApp.getInstance().getCurrentUser().getId());
        buffer.append("/follows");
        RequestParams params = new RequestParams();
        params.put("industrys", industrys);
        params.put("province", province);
        params.put("city", city);
        RequestManager.postParseClass(buffer.toString(), "follows", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                update = true;
                Utils.showToast(getApplicationContext(), "设置关注成功");
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Utils.showToast(getApplicationContext(), msg);
            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }

    /**
     * Loads the saved preferences behind a progress dialog; the fields it fills become the
     * starting values that setFollows sends back.
     */
    private void getFollows() {
        StringBuffer buffer = new StringBuffer("/users/");
        buffer.append(CEApp.getInstance().getCurrentUser().getId());
        buffer.append("/follows");
        showDialog("获取我的关注中...");
        RequestManager.getParseClass(buffer.toString(), "follows", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Gson gson = new Gson();
                Follows follows = gson.fromJson(dataBean.toString(), Follows.class);
                // When the response parses to null, the fields and views keep their empty initial
                // state.
                if (follows != null) {
                    industrys = follows.getIndustrys();
                    province = follows.getProvince();
                    city = follows.getCity();
                    if (!TextUtils.isEmpty(industrys)) {
                        industry.setText(industrys);
                    }
                    if (!TextUtils.isEmpty(province)) {
                        // The stored province and city are shown as given, joined by one space,
                        // even when city is empty.
                        district.setText(province + " " + city);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissDialog();
                Utils.showToast(getApplicationContext(), msg);

            }

            @Override
            public void onFailure(VolleyError error) {
                super.onFailure(error);
                dismissDialog();
                Utils.showToast(getApplicationContext(), R.string.warning_server_error);
            }
        });
    }
}
