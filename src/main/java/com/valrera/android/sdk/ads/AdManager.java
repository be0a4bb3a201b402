/*
 * Sets AppLovin's privacy flags to fixed values, selects MAX mediation, starts the SDK, and hands
 * out the interstitial and rewarded providers. Every getter returns the same shared provider
 * instance that preload loads into, so an ad preloaded here is the one a later show can use at
 * once.
 */
package com.valrera.android.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.valrera.android.sdk.ads.interstitial.MaxInterstitialProvider;
import com.valrera.android.sdk.ads.interstitial.RewardedAdProvider;
import com.valrera.android.sdk.utils.UserInfoUtils;

public class AdManager {

    public static void init(Context context) {
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        AppLovinPrivacySettings.setDoNotSell(false, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                // The country is stored only when a configuration arrives with a non-empty code,
                // so an empty result leaves any earlier stored country in place.
                if (appLovinSdkConfiguration != null && !TextUtils.isEmpty(appLovinSdkConfiguration.getCountryCode())) {
                    UserInfoUtils.putCountry(appLovinSdkConfiguration.getCountryCode());
                }
            }
        });
    }

    public static AdProvider getRewardVideo() {
        return RewardedAdProvider.getInstance();
    }

    /**
     * Both loads pass a null AdData and no callback, so nothing is reported to a caller until a
     * later show binds its own.
     */
    public static void preload(Activity activity) {
        RewardedAdProvider.getInstance().loadAd(activity, null);
        MaxInterstitialProvider.getInstance().loadAd(activity, null);
    }

    public static AdProvider getFullVideo() {
        return MaxInterstitialProvider.getInstance();
    }
}
