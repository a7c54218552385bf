package com.ralretia.cc.utils;

public class AppLog {

    protected static final String TAG = "com.chonger";

    private AppLog() {
    }

    public static void v(String msg) {
    }

    public static void v(String msg, Throwable thr) {
    }

    public static void d(String msg) {
    }

    public static void d(String msg, Throwable thr) {
    }

    public static void i(String msg) {
    }

    public static void i(String msg, Throwable thr) {
    }


    public static void e(String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String msg, Throwable thr) {
    }

    public static void w(Throwable thr) {
    }

    public static void e(String msg, Throwable thr) {
    }


    protected static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 the log method calling it, so index 2 names the code
        // that logged, giving for example "Foo.bar(): msg".
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return new StringBuilder().append(caller.getClassName()).append(".").append(caller.getMethodName()).append(
                "(): ").append(msg).toString();
    }
}
