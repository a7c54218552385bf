// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): e.d, the request manager (used by e/h, e/i).
package com.baidu.android.pushservice.e;

import android.content.Context;

class d {
    void a(Context context, c callback) {
    }

    void a(boolean isAuto, Context context, c callback) {
    }

    void a(String channelId, String userId, boolean isBind) {
    }

    void d(String channelId, String userId) {
    }

    static String access$5900(d manager, int errorCode, String v1, String v2,
            String v3, String v4, String errorMsg, int status) {
        return null;
    }
}
