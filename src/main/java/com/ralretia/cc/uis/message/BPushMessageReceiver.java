package com.ralretia.cc.uis.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ralretia.cc.R;
import com.ralretia.cc.uis.home.ChongErActivity;
import com.ralretia.cc.utils.AppLog;
import com.ralretia.cc.utils.CEConstant;

/**
 * Push service receiver: passes the bound ids and each pushed message on to the app's
 * screens as broadcasts limited to this app, and reminds the user of each message as the
 * notification settings (NewMsgRemindActivity) say.
 */
public class BPushMessageReceiver extends PushMessageReceiver {

    public static final String ACTION_BAIDUPUSH_ID = "com.ralretia.cc.action.BAIDUPUSH.ID";
    private static final String CHANNEL_NEW_MSG = "new_msg";
    private static final int NOTIFY_NEW_MSG = 1;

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
        if (CEConstant.new_msg_remind) {
            remind(context, message);
        }
    }

    /**
     * 新消息提醒: one notification with the message that opens the home screen; the bell and the
     * vibration follow CEConstant.prompt_bell and CEConstant.prompt_vibration.
     */
    private void remind(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ChongErActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel itself is silent, so the switches below decide the bell and vibration.
            NotificationChannel channel = new NotificationChannel(CHANNEL_NEW_MSG,
                    context.getString(R.string.title_new_msg_remind), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_NEW_MSG);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFY_NEW_MSG, builder.build());

        if (CEConstant.prompt_bell) {
            // the device's default notification sound, played once
            MediaPlayer player = MediaPlayer.create(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (CEConstant.prompt_vibration) {
            long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启, as the settings screen previews
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        }
    }
}
