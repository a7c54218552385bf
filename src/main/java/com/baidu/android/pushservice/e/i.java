/*
 * Handles a request result whose kind the flag a_4 selects, using the ids captured at
 * construction. On code 0 it updates e, and when a_4 is true also the db singleton. Then d_3.d
 * (a_4 true) or d_3.b (a_4 false) receives the code and a value from d.access$5900.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class i implements l {
    final d e;

    final boolean a_4;

    final String b;

    final String c;

    final a d_3;

    i(d manager, boolean isBind, String channelId,
            String userId, a callback) {
        this.e = manager;
        this.a_4 = isBind;
        this.b = channelId;
        this.c = userId;
        this.d_3 = callback;
    }

    @Override
    public void a(int error_code, HashMap<String, String> params) {
        String error_msg = null;
        // error_msg stays null on success and is read from params only for a nonzero code.
        if (error_code == 0) { // success
            if (a_4) {
                e.d(b, c);
                com.baidu.android.pushservice.db.a.a().a(b, c);
            } else {
                // With a_4 false, e.a gets a null first argument, the user id c and false.
                e.a(null, c, false);
            }
        } else {
            error_msg = params.get("error_msg");
        }
        if (d_3 != null) {
            // Here the channel argument is null and the last is -1, while h passes a channel id
            // and 0 or 1.
            String jsonToken = d.access$5900(e, error_code,
                    null, c, b, null, error_msg, -1);
            if (a_4) {
                d_3.d(error_code, jsonToken);
            } else {
                d_3.b(error_code, jsonToken);
            }
        }
    }
}
