// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): f.p, the statistics sender (used by f/q).
package com.baidu.android.pushservice.f;

import android.content.Context;

class p {
    Context a_4;
    boolean c_3;

    static void access$5800(p sender, boolean retry) {
    }
}
