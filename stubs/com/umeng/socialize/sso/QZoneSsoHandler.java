// Stand-in for the Umeng share/login SDK (com.umeng.socialize): QZoneSsoHandler, the QZone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
