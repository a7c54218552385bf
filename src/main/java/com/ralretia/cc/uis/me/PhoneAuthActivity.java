/*
 * Lets the signed-in user confirm a phone number. The verification-code widget asks for a code for
 * the number typed in auth_phone. The start button then sends that number, the entered code and
 * the current user's id to the server. Only emptiness is checked before sending. Whether the
 * format and the code are right is left to the server's answer, which reaches the user through the
 * request listener.
 */
package com.ralretia.cc.uis.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralretia.cc.R;
import com.ralretia.cc.bases.BaseActivity;
import com.ralretia.cc.bases.CEApp;
import com.ralretia.cc.net.RequestManager;
import com.ralretia.cc.net.http.RequestParams;
import com.ralretia.cc.net.http.listener.ResponseClassListener;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.Utils;
import com.ralretia.cc.views.widgets.DefineTitleNaviCheckbox;
import com.ralretia.cc.views.widgets.VerifiCode;
import com.google.gson.JsonElement;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 手机号认证
 */
@ContentView(R.layout.activity_phone_auth)
public class PhoneAuthActivity extends BaseActivity implements DefineTitleNaviCheckbox.NavigateListener {
    @ViewInject(R.id.titleNavi)
    private DefineTitleNaviCheckbox titleNavi;
    @ViewInject(R.id.auth_phone)
    private EditText auth_phone;
    @ViewInject(R.id.auth_verfiCode)
    private VerifiCode verifiCode;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleNavi.setNavigateListener(this);
        // The code request reads the phone field at click time, so it uses whatever is typed then,
        // even an empty string; no check is made here before the call.
        verifiCode.setOnVerClickListener(new VerifiCode.OnVerClickListener() {

            @Override
            public void onClick(View v) {
                verifiCode.accountRequestVerifyCodeGet(auth_phone.getText().toString());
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

    }

    /**
     * The checks run phone first, so with both fields empty only the phone message is shown and
     * nothing is sent.
     */
    @OnClick(value = {R.id.start_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_btn:
                String phone = auth_phone.getText().toString();
                String code = verifiCode.getVerifiCode();
                if (TextUtils.isEmpty(phone)) {
                    Utils.showToast(getApplicationContext(), "手机号不能为空!");
                } else if (TextUtils.isEmpty(code)) {
                    Utils.showToast(getApplicationContext(), "验证码不能为空!");
                } else {
                    //执行网络请求
                    updatePhone(phone, code, CEApp.getInstance().getCurrentUser().getId());
                }
                break;
        }
    }

    /**
     * 上传要认证的手机号,
     * code     获取的用户验证码
     * 请求方式  post
     */
    private void updatePhone(String phonenumber, String code, long user_id) {
        RequestParams params = new RequestParams();
        params.put("phonenumber", phonenumber);
        params.put("code", code);
        params.put("user_id", user_id);
        // The dialog opens before the request, so onResult, onError and onFailure each dismiss it.
        showDialog("手机号认证中...");
        // The second argument "updatePhone" is handed to RequestManager alongside the path. On
        // success the response is only written to the log, and the activity stays open with its
        // fields unchanged.
        RequestManager.postParseClass("/account/update-phonenumber", "updatePhone", params, new ResponseClassListener() {
            @Override
            public void onResult(JsonElement dataBean) {
                super.onResult(dataBean);
                dismissDialog();
                AppLog.e(dataBean.toString());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                dismissDialog();
                // errorMsg comes from the listener's error path and is shown as it is; onFailure
                // below covers Volley errors with a fixed string resource instead.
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
