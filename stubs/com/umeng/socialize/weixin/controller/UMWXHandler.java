// Stand-in for the Umeng share/login SDK (com.umeng.socialize): UMWXHandler, the WeChat handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public IWXAPIEventHandler getWXEventHandler() {
        return new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
            }
        };
    }
}
