// Stand-in for the Baidu push SDK's frontia base (com.baidu.frontia.base.b): a, the network check (used by pushservice/f/q).
package com.baidu.frontia.base.b;

import android.content.Context;

public class a {
    public static boolean b(Context context) {
        return true;
    }
}
