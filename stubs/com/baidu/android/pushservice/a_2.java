// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): a_2, the log switch (used by f/q).
package com.baidu.android.pushservice;

import android.content.Context;

public class a_2 {
    public static boolean a(Context context) {
        return false;
    }
}
