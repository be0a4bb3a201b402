// Stand-in for the AppLovin MAX ad SDK (not the real SDK): keeps the privacy flags it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean hasUserConsent;
    public static boolean doNotSell;
    public static boolean ageRestrictedUser;

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }
}
