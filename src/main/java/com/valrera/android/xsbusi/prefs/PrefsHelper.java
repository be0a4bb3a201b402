/*
 * Reads and writes one private SharedPreferences file opened from XSBusi.context. putString and
 * getString use keys as given, while the methods ending in 2 store under CryptoUtil.encrypt(key,
 * "KEY_ABU"), so they only see entries written by the matching 2 methods. Every write uses commit,
 * which blocks until the change is written.
 */
package com.valrera.android.xsbusi.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.util.CryptoUtil;
import com.valrera.android.xsbusi.XSBusi;

public class PrefsHelper {

    public static SharedPreferences getPrefs() {
        return XSBusi.context.getSharedPreferences(
                "XBUSI_SHARE_DATA", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * The value is encrypted as well as the key, unlike the number setters below.
     */
    public static void putString2(String key, String value) {
        getPrefs().edit()
                .putString(CryptoUtil.encrypt(key, "KEY_ABU"), CryptoUtil.encrypt(value, ""))
                .commit();
    }

    public static String getString2(String key, String defValue) {
        String value = getPrefs().getString(CryptoUtil.encrypt(key, "KEY_ABU"), null);
        // A missing entry returns defValue without going through decrypt.
        return value == null ? defValue : CryptoUtil.decrypt(value, "KEY_ABU");
    }

    /**
     * Only the key is encrypted, so the number is stored as is, and reading it back with a getter
     * of another type throws ClassCastException.
     */
    public static void putInt2(String key, int value) {
        getPrefs().edit()
                .putInt(CryptoUtil.encrypt(key, "KEY_ABU"), value)
                .commit();
    }

    public static int getInt2(String key, int defValue) {
        return getPrefs().getInt(CryptoUtil.encrypt(key, "KEY_ABU"), defValue);
    }

    public static void putLong2(String key, long value) {
        getPrefs().edit()
                .putLong(CryptoUtil.encrypt(key, "KEY_ABU"), value)
                .commit();
    }

    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(CryptoUtil.encrypt(key, "KEY_ABU"), defValue);
    }

    public static void putFloat2(String key, float value) {
        getPrefs().edit()
                .putFloat(CryptoUtil.encrypt(key, "KEY_ABU"), value)
                .commit();
    }

    public static float getFloat2(String key, float defValue) {
        return getPrefs().getFloat(CryptoUtil.encrypt(key, "KEY_ABU"), defValue);
    }


    /**
     * Works under the encrypted key, so it clears an entry written by any of the 2 setters for
     * that key.
     */
    public static void remove2(String key) {
        getPrefs().edit()
                .remove(CryptoUtil.encrypt(key, "KEY_ABU"))
                .commit();
    }

}
