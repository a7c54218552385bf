// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): e.a, a request's result callback (used by e/h, e/i).
package com.baidu.android.pushservice.e;

class a {
    void b(int errorCode, String content) {
    }

    void c(int errorCode, String content) {
    }

    void d(int errorCode, String content) {
    }
}
