package com.ralretia.cc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file. Unset booleans read false, unset strings "".
 */
public class SharePreferenceKeeper {

    private static final String NAME = "ralretia_config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void keepBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void keepStringValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }
}
