// Stand-in for the Umeng update SDK (com.umeng.update): UmengUpdateAgent, the update check.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The latest version code comes from the system property "umeng.update.latest" (none: up to
 * date), its notes from "umeng.update.log"; it is compared with the app's versionCode.
 */
public class UmengUpdateAgent {
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    /** The answer reaches the listener (and the auto popup) on the main thread. */
    private static void check(final Context context) {
        final UpdateResponse response = new UpdateResponse();
        String latest = System.getProperty("umeng.update.latest");
        response.hasUpdate = latest != null && Integer.parseInt(latest) > versionCode(context);
        response.version = latest;
        response.updateLog = System.getProperty("umeng.update.log", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                }
                if (updateAutoPopup && response.hasUpdate) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + updateInfo.version + "\n" + updateInfo.updateLog)
                .setPositiveButton("立即更新", null)
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
