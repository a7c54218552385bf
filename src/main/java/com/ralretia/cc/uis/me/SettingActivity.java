/*
 * Settings screen that routes each row tap by view id. A tap may open another screen, run the
 * update check, open the app store page, or start one of two server actions that need confirmation
 * first. exitCompany and cancelBind both report to the calling screen through setResult with
 * RESULT_OK and an int "type" extra, then finish: type 1 means the user left the company and type
 * 2 means logout. On error or failure they only dismiss the progress dialog and show a toast. user
 * is read once in initData and is checked for null before the company branches use it.
 */
package com.ralretia.cc.uis.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.BPushUtils;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener{
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;

    @ViewInject(R.id.setting_phone_auth)
    private TextView setting_phone_auth;

    private User user;

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        // The automatic popup is off, so the listener below decides what the user sees after a
        // check; a status outside 0 to 3 shows nothing.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
                        break;
                    case 1: // has no update
                        Utils.showToast(getApplicationContext(), "当前是最新版本");
                        break;
                    case 2: // none wifi
                        Utils.showToast(getApplicationContext(), "没有wifi连接， 只在wifi下更新");
                        break;
                    case 3: // time out
                        Utils.showToast(getApplicationContext(), "请求超时");
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Read once, so later changes to the current user are not seen by the checks in onClick.
        user = CEApp.getInstance().getCurrentUser();
        // The phone authentication row is hidden only when a phone number is already set; with no
        // user it stays visible.
        if(user != null && !TextUtils.isEmpty(user.getPhonenumber())){
            setting_phone_auth.setVisibility(View.GONE);
        }
    }
    @OnClick({R.id.setting_phone_auth, R.id.setting_new_msg_remind, R.id.setting_soft_update, R.id.setting_feedback,
    R.id.setting_about_ralretia, R.id.setting_give_me_socore, R.id.exit_login, R.id.setting_my_colleague, R.id.setting_exit_company})
    public void onClick(View v){
        // Only the ids listed in the OnClick annotation reach this method, and each one has a case
        // below.
        switch (v.getId()){
            case R.id.exit_login: // log out
                // Logout starts only after confirmation; the negative button has a null listener,
                // so it just closes the dialog.
                new AlertDialog.Builder(this).setTitle("退出当前登录")
                        .setMessage("确定吗？")

                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel the Bpush to accept the message
                                cancelBind();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            case R.id.setting_phone_auth: // authenticate phonenumber
                startActivity(PhoneAuthActivity.class);
                break;
            case R.id.setting_new_msg_remind: // set the new message mode
                startActivity(NewMsgRemindActivity.class);
                break;
            case R.id.setting_soft_update: // update the app
                // Starts an update check whose outcome is delivered to the listener installed in
                // initListener.
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.setting_feedback: // feedback
                startActivity(FeedbackActivity.class);
                break;
            case R.id.setting_about_ralretia: // about ralretia
                startActivity(AboutChungrActivity.class);
                break;
            case R.id.setting_give_me_socore: { // rate the app
                // Opens the store listing for the package com.ralretia.cc through an ACTION_VIEW
                // intent with a market URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.ralretia.cc"));
                startActivity(intent);
                break;
            }
            case R.id.setting_my_colleague:
                // Both the colleague branch and the company-exit branch need a user with a
                // company; without one they only show a toast.
                if(user == null || user.getCompany() == null)
                    Utils.showToast(getApplicationContext(), R.string.warning_join_company);
                else
                    startActivity(MyColleagueActivity.class);
                break;
            case R.id.setting_exit_company:// exit company
                // current not join the company
                if(user == null || user.getCompany() == null){
                    Utils.showToast(getApplicationContext(), "当前没有加入公司！");
                }else{
                    new AlertDialog.Builder(this).setTitle("退出当前公司")
                            .setMessage("确定吗？")

                            .setPositiveButton("退出",  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitCompany();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create().show();
                }
                break;
        }
    }

    // navigate to back
    @Override
    public void navigateLeft(View view) {
        // The back button closes the screen without setting a result.
        finish();
    }

    /**
     * Required by NavigateListener; the right button does nothing on this screen.
     */
    @Override
    public void navigateRight(View view) {

    }

    /**
     * Required by NavigateListener as well; there is no text-field action here.
     */
    @Override
    public void navigateEdittext(View view) {

    }

    // exit user company
    private void exitCompany() {
        showDialog("退出当前公司中...");
        // The DELETE path is built from the user's company id and user id; for company 7 and user
        // 3 it is "/company/7/users/3".
        StringBuilder url = new StringBuilder("/company/");
        url.append(user.getCompany_id()).append("/users/").append(user.getId());
        RequestManager.deleteParseClass(url.toString(), "exitCompany", new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                Utils.showToast(getApplicationContext(), "成功退出当前公司");
                Intent intent = new Intent();
                // Type 1 tells the caller the user left the company, as opposed to type 2 for
                // logout.
                intent.putExtra("type", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                // On error or failure the screen stays open with the user still in the company,
                // and no result is set.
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

    /** * cancel user bpush message */
    private void cancelBind() {
        // Logout first clears the push channel on the server by posting an empty channel_id to
        // "/users/<id>/channel". Only after that succeeds is push unbound locally and the screen
        // closed with type 2. On error the user stays logged in and on this screen.
        // With no user held there is no channel to clear, and the screen closes as logged out.
        if (user == null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("type", 2));
            finish();
            return;
        }
        StringBuilder url = new StringBuilder("/users/");
        url.append(user.getId()).append("/channel");
        RequestParams params = new RequestParams();
        params.put("channel_id", "");
        showDialog("登录退出中...");
        RequestManager.postParseClass(url.toString(), "channel", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                // The unbind reads the current user from CEApp when this callback runs, not the
                // user field captured in initData.
                BPushUtils.unbind(getApplicationContext(), CEApp.getInstance().getCurrentUser().getId());
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                setResult(Activity.RESULT_OK, intent);
                finish();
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
