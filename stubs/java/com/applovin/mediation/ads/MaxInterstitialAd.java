// Stand-in for the AppLovin MAX ad SDK (not the real SDK): see StandInFullscreenAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends StandInFullscreenAd {

    /**
     * Ignores the activity, unlike the SDK's interstitial, which shows its ad over it.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
