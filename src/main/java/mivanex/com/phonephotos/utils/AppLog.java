/*
 * Static helpers that log under the single tag TAG at verbose, debug, info, warn and error levels,
 * with each message prefixed by the calling class and method. Each method checks DEBUG, which is
 * true, and passes its text through buildMessage, which reads the call stack, so buildMessage must
 * be called directly from one of these methods.
 */
package mivanex.com.phonephotos.utils;

import android.util.Log;

/**
 * 打印log的工具类
 */
public class AppLog {

    // 定义Log 开关
    private static final boolean DEBUG = true;

    /**
     * One tag for all output, so filtering the log by it shows every message sent from here.
     */
    protected final static String TAG = "mivanex.com.";

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppLog() {
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(msg), tr);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(msg), tr);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(String msg, Throwable tr) {
        if (DEBUG) {
            Log.i(TAG, buildMessage(msg), tr);
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg, Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, buildMessage(msg), tr);
        }
    }

    /**
     * Passes an empty message, so only the caller prefix comes before the stack trace.
     */
    public static void w(Throwable tr) {
        if (DEBUG) {
            Log.w(TAG, buildMessage(""), tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, buildMessage(msg), tr);
        }
    }

    /**
     * Building Message: prefixes the caller's class and method name
     */
    protected static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is the AppLog method that called it, so frame 2 is
        // that method's caller; calling buildMessage from any other depth would name the wrong
        // frame.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        // For example, msg "done" logged from MainActivity.onCreate gives the fully qualified
        // class name, then ".onCreate(): done".
        return new StringBuilder().append(caller.getClassName()).append(".").append(caller.getMethodName()).append("(): ").append(msg).toString();
    }
}
