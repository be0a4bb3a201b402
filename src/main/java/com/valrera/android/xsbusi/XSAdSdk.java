/*
 * Chooses a provider by ad type, shows it on the activity AdTracker tracks, and maps the
 * provider's four-event AdCallback onto the game's three-event AdListener. A done flag, one per
 * call, lets the outcome reach the listener once. onPlayStart is not guarded and passes through
 * every time the ad displays.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.sdk.ads.AdManager;
import com.valrera.android.sdk.ads.AdProvider;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.bean.AdData;

/**
 * Shows an ad for the game's services and turns the provider's events into one outcome.
 */
public class XSAdSdk {

    public interface AdCallback {
        void onFailed(String code, AdData adData);

        void onShown(AdData adData);

        void onHidden(boolean rewarded, AdData adData);

        void onPaid(AdData adData);
    }

    public interface AdListener {
        void onPlayStart();

        void onReward();

        void onFail();
    }

    /**
     * "full_video" plays the MAX interstitial, anything else the rewarded ad, on the tracked
     * activity. The listener hears onReward or onFail once; later provider events (such as a
     * failed background reload) are not passed on.
     */
    public static void showAd(AdData adData, AdListener listener) {
        AdProvider provider = "full_video".equals(adData.getType())
                ? AdManager.getFullVideo() : AdManager.getRewardVideo();
        // A null reference and a cleared one both end at once in onFail, without touching the
        // provider.
        Activity activity = AdTracker.activityRef == null ? null : AdTracker.activityRef.get();
        if (activity == null) {
            listener.onFail();
            return;
        }
        provider.show(activity, adData, new AdCallback() {
            // Each showAd call creates its own callback, so this flag covers that one request
            // only.
            private boolean done = false;

            @Override
            public void onFailed(String code, AdData data) {
                if (!done) {
                    done = true;
                    listener.onFail();
                }
            }

            @Override
            public void onShown(AdData data) {
                listener.onPlayStart();
            }

            @Override
            public void onHidden(boolean rewarded, AdData data) {
                if (!done) {
                    done = true;
                    // A hide without the reward, e.g. closing early, is reported as onFail.
                    if (rewarded) {
                        listener.onReward();
                    } else {
                        listener.onFail();
                    }
                }
            }

            // Paid events stop here and never reach the listener.
            @Override
            public void onPaid(AdData data) {

            }
        });
    }
}
