// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): PushMessageReceiver, the base of the app's push receiver.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra("error_code", 0), intent.getStringExtra("app_id"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
                    intent.getStringExtra("request_id"));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message_string"), null);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);
}
