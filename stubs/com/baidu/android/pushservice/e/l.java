// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): e.l, the answer to a push-server request (used by e/h, e/i).
package com.baidu.android.pushservice.e;

import java.util.HashMap;

interface l {
    void a(int errorCode, HashMap<String, String> params);
}
