/*
 * Runnable that performs one send through p.access$5800 when the frontia check on b.a_4 passes,
 * then clears p's c_3 flag. If the check fails it logs an unreachable network only when a_2.a
 * agrees, and returns with c_3 unchanged.
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

class q implements Runnable {
    final p b;

    final boolean a_4;

    q(p sender, boolean retry) {
        this.b = sender;
        this.a_4 = retry;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.b.a_4)) {
            if (a_2.a(this.b.a_4)) {
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender",
                        "Network is not reachable!");
            }
            return;
        }
        p.access$5800(this.b, this.a_4);
        this.b.c_3 = false;
    }
}
