// Stand-in for the Umeng share/login SDK (com.umeng.socialize): UMQQSsoHandler, the QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
