// Stand-in for the Baidu push SDK's frontia base (com.baidu.frontia.base.a.a): a, the log (used by pushservice/f/q).
package com.baidu.frontia.base.a.a;

public class a {
    public static void d(String tag, String msg) {
    }
}
