// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): e.c, a bind callback (used by e/h).
package com.baidu.android.pushservice.e;

class c {
    boolean g() {
        return false;
    }
}
