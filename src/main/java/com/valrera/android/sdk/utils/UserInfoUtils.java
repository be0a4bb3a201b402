/*
 * Reads and writes user facts kept in PrefsHelper's second store: the country code and the stored
 * attribution values. getCountry reduces the code to a "1"/"0" flag, and changeAppLanguage uses
 * that flag to switch XSBusi's context to the Indonesian locale.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import java.util.Locale;

/**
 * 用户国家与归因信息。国家码来自 AppLovin，归因信息由 AdjustManager 写入。
 */
public class UserInfoUtils {
    private static final String KEY_COUNTRY = "USER_COUNTRY_CODE";

    public static void putCountry(String code) {
        PrefsHelper.putString2(KEY_COUNTRY, code);
    }

    public static String getCountryString() {
        // Empty until putCountry runs, which makes getCountry return "0".
        return PrefsHelper.getString2(KEY_COUNTRY, "");
    }

    /**
     * "1" for Indonesia, else "0".
     */
    public static String getCountry() {
        // Case is ignored, so "id" and "ID" both give "1".
        return "ID".equalsIgnoreCase(getCountryString()) ? "1" : "0";
    }

    /**
     * Indonesian users get the Indonesian locale, as the default and for the app's resources.
     */
    public static void changeAppLanguage() {
        // For other countries the current locale is left as it is; nothing is reset.
        if (!"1".equals(getCountry())) {
            return;
        }
        Locale locale = new Locale("in", "ID");
        Locale.setDefault(locale);
        Resources resources = XSBusi.context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Works on XSBusi.context, so XSBusi.init must have run first, or context is null.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getChannelAttr() {
        return PrefsHelper.getString2("ADJUST_NETWORK", "");
    }

    public static String getCampaignName() {
        return PrefsHelper.getString2("ADJUST_CAMPAIGN_NAME", "");
    }

    /**
     * Returns the stored attribution device id, which is empty until it has been written.
     */
    public static String getDeviceID(Context context) {
        return PrefsHelper.getString2("ADJUST_ID", "");
    }
}
