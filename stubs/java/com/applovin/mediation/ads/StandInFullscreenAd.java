// Stand-in for the AppLovin MAX ad network (not the real SDK): a full-screen ad unit that loads
// and plays on the main looper. The network's answers are the public fields, which a test may set:
// whether it has an ad (fill), how long a load takes, what an impression pays, and whether the
// user watches a rewarded ad to its end.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public abstract class StandInFullscreenAd {
    public static final int ERROR_NO_FILL = 204;

    /**
     * Static, so one setting answers for every ad unit of both formats at once.
     */
    public static boolean fill = true;
    public static long loadDelayMs = 0;
    public static double revenue = 0.002;
    public static boolean watchedToEnd = true;
    public static int shows = 0;

    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean loading;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public static void reset() {
        fill = true;
        loadDelayMs = 0;
        revenue = 0.002;
        watchedToEnd = true;
        shows = 0;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        if (loading || loaded != null) {
            return;
        }
        loading = true;
        main.postDelayed(() -> {
            loading = false;
            if (fill) {
                loaded = new MaxAd(adUnitId, format, revenue, "StandInNetwork");
                listener.onAdLoaded(loaded);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_NO_FILL));
            }
        }, loadDelayMs);
    }

    /**
     * Plays the loaded ad: displayed, paid, rewarded when watched to the end, hidden.
     */
    public void showAd() {
        final MaxAd ad = loaded;
        if (ad == null) {
            main.post(() -> listener.onAdDisplayFailed(null, new MaxError(-23)));
            return;
        }
        loaded = null;
        shows++;
        // The whole playback runs in one posted task, so displayed, paid, rewarded and hidden
        // arrive back to back, while in the SDK hidden comes only when the user closes the ad.
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (watchedToEnd && listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }
}
