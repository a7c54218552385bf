// Stand-in for xUtils 2 (com.lidroid.xutils): LogUtils, only the tag prefix the app sets.
package com.lidroid.xutils.util;

public class LogUtils {
    public static String customTagPrefix = "";
}
