package com.ralretia.cc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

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

    /**
     * Keeps a secret (the login password) sealed with AES-GCM under a key that stays in the Android
     * Keystore, as "iv:ciphertext" in Base64. Where it can't be sealed (before Android 6), "" is kept.
     */
    public static void keepSecretValue(Context context, String key, String value) {
        String sealed = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                sealed = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                AppLog.e("keepSecretValue: " + e);
            }
        }
        keepStringValue(context, key, sealed);
    }

    /** The secret that keepSecretValue kept; "" when none is kept or it can't be opened. */
    public static String getSecretValue(Context context, String key) {
        String sealed = getStringValue(context, key);
        int colon = sealed.indexOf(':');
        if (colon < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(),
                    new GCMParameterSpec(128, Base64.decode(sealed.substring(0, colon), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(sealed.substring(colon + 1), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            AppLog.e("getSecretValue: " + e);
            return "";
        }
    }

    /** The app's AES key in the Android Keystore, made on first use. */
    private static SecretKey secretKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (store.containsAlias(NAME)) {
            return (SecretKey) store.getKey(NAME, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
        return generator.generateKey();
    }
}
