// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): db.a, the binding store (used by e/i).
package com.baidu.android.pushservice.db;

public class a {
    public static a a() {
        return new a();
    }

    public void a(String channelId, String userId) {
    }
}
