// Stand-in for the Umeng share/login SDK (com.umeng.socialize): UMSocialService, shares and signs in.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.Gender;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;

public class UMSocialService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseShareContent shareMedia;
    /** The platform signed in through doOauthVerify; getUserInfo gives its account. */
    private SHARE_MEDIA authorized;

    public void setShareMedia(BaseShareContent media) {
        shareMedia = media;
    }

    /**
     * Hands the content set last to the platform's app as a send intent (platform keyword, title,
     * text, link, picture URL); the share always goes through and the outcome reaches the listener
     * on the main thread.
     */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Intent send = new Intent(Intent.ACTION_SEND).putExtra("platform", platform.toString());
        if (shareMedia != null) {
            send.putExtra(Intent.EXTRA_TITLE, shareMedia.title).putExtra(Intent.EXTRA_TEXT, shareMedia.shareContent)
                    .putExtra("url", shareMedia.targetUrl)
                    .putExtra("image", shareMedia.shareImage == null ? null : shareMedia.shareImage.url);
        }
        context.startActivity(send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED, new SocializeEntity());
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String uid = uid(context, platform);
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                authorized = platform;
                Bundle value = new Bundle();
                value.putString("uid", uid);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
        final SocializeUser user = new SocializeUser();
        user.mAccounts = new ArrayList<SnsAccount>();
        if (authorized != null) {
            String uid = uid(context, authorized);
            user.mAccounts.add(new SnsAccount("用户" + uid, Gender.MALE, "", uid, authorized.toString()));
        }
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(StatusCode.ST_CODE_SUCCESSED, user);
            }
        });
    }

    /** A stable account id for this device on the platform. */
    private static String uid(Context context, SHARE_MEDIA platform) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return String.valueOf((platform + ":" + device).hashCode() & 0x7fffffff);
    }
}
