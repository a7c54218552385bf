package com.ralretia.cc.utils;

import android.content.Context;

/**
 * Remembers, per app user, whether the push channel is bound on the server.
 */
public class BPushUtils {

    private static String key(long userId) {
        return "bpush_bind_" + userId;
    }

    public static boolean isBind(Context context, long userId) {
        return SharePreferenceKeeper.getBooleanValue(context, key(userId));
    }

    public static void bind(Context context, long userId) {
        SharePreferenceKeeper.keepBooleanValue(context, key(userId), true);
    }

    public static void unbind(Context context, long userId) {
        SharePreferenceKeeper.keepBooleanValue(context, key(userId), false);
    }
}
