// Stand-in for the Umeng share/login SDK (com.umeng.socialize): WXCallbackActivity, receives WeChat's answers.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    protected UMWXHandler mWxHandler;

    /** Hands the answer WeChat started this screen with to onResp. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("_wxapi_baseresp_errcode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = getIntent().getIntExtra("_wxapi_baseresp_errcode", 0);
            onResp(resp);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
