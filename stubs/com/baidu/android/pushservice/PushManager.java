// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): PushManager, starts the push service.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

    /** Binds this device: the app's PushMessageReceiver gets onBind with its ids. */
    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra("error_code", 0);
        intent.putExtra("app_id", apiKey);
        intent.putExtra("user_id", String.valueOf(("user:" + device).hashCode() & 0x7fffffff));
        intent.putExtra("channel_id", String.valueOf(("channel:" + device).hashCode() & 0x7fffffff));
        intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The stand-in service's side: pushes a message to the app's PushMessageReceiver. */
    public static void pushMessage(Context context, String message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra("message_string", message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
