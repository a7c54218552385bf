/*
 * Application subclass that holds process-wide state: a static reference to itself set in
 * onCreate, the current foreground activity that BaseActivity records, the logged-in user, and a
 * static token copied from that user. It also starts Bugly crash reporting.
 */
package com.ralretia.cc.bases;

import android.app.Activity;
import android.text.TextUtils;

import com.ralretia.cc.beans.User;
import com.ralretia.cc.net.tools.SuperApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class CEApp extends SuperApplication {

    private static CEApp instance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static CEApp getInstance() {
        return CEApp.instance;
    }

    public static String token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 腾讯Bugly崩溃上报
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    // 获取当前Activity
    private Activity currentRunningActivity = null;

    public Activity getCurrentRunningActivity() {
        return currentRunningActivity;
    }

    public void setCurrentRunningActivity(Activity currentRunningActivity) {
        this.currentRunningActivity = currentRunningActivity;
    }

    private User user;

    public void setUser(User user) {
        this.user = user;
        // The token is replaced only by a non-empty one, so setUser(null) or a user with no token
        // keeps the previous token.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            token = user.getToken();
        }
    }

    public User getCurrentUser() {
        return user;
    }

}
