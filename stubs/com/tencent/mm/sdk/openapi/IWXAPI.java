// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): IWXAPI, sends a request to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {
    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    /** WeChat accepts the request and answers success to the app's wxapi.WXEntryActivity. */
    public boolean sendReq(SendMessageToWX.Req req) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtra("_wxapi_baseresp_errcode", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
