/*
 * Takes a completion code and a string map through l.a and passes them on. On code 0 it calls the
 * manager b.i both before and after notifying b.c. On any code, b.c receives the code plus a value
 * that d.access$5900 builds from the map's channel and user ids.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class h implements l {
    final g b;

    final c a;

    h(g request, c callback) {
        this.b = request;
        this.a = callback;
    }

    @Override
    public void a(int error_code, HashMap<String, String> params) {
        // A null map ends the call, so neither b.c nor b.i is reached.
        if (params != null) {
            String channelId = params.get("channel_id");
            String userid = params.get("user_id");
            String error_msg = null;
            if (error_code == 0) { // success
                d manager = b.i;
                manager.a(b.a_4, a);
            } else {
                error_msg = params.get("error_msg");
            }
            // isAuto needs both a.g() and b.b true; it sets the last argument below to 0,
            // otherwise 1.
            boolean isAuto = a.g() && b.b;
            if (b.c != null) {
                b.c.c(
                        error_code,
                        d.access$5900(b.i, error_code,
                                channelId, b.d_3, b.e, userid,
                                error_msg, isAuto ? 0 : 1));
            }
            if (error_code == 0) {
                b.i.a(isAuto, b.a_4, a);
            }
        }
    }
}
