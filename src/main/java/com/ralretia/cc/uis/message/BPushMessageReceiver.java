package com.ralretia.cc.uis.message;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;

/**
 * Push service receiver: passes the bound ids and each pushed message on to the app's
 * screens as broadcasts limited to this app.
 */
public class BPushMessageReceiver extends PushMessageReceiver {

    public static final String ACTION_BAIDUPUSH_ID = "com.ralretia.cc.action.BAIDUPUSH.ID";

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        AppLog.e("bind: " + errorCode + " userId: " + userId + " channelId: " + channelId);
        if (errorCode != 0) {
            return;
        }
        Intent intent = new Intent(ACTION_BAIDUPUSH_ID);
        intent.putExtra("userId", userId);
        intent.putExtra("channelId", channelId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        AppLog.e("message: " + message);
        Intent intent = new Intent(CEConstant.BPUSH_NEW_MESG);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
