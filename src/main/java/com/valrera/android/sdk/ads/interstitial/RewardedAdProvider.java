/*
 * Wraps one MaxRewardedAd behind a lazily built singleton. showAd plays a ready ad at once.
 * Otherwise it sets pendingShow, shows the loading dialog and loads, and onAdLoaded calls showAd
 * again to play it. After each hide the ad reloads in the background, and the callback learns
 * whether onUserRewarded fired. Failures go to the callback and to tracking events. revenue,
 * rewarded and pendingShow are shared by every caller and every listener.
 */
package com.valrera.android.sdk.ads.interstitial;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.valrera.android.sdk.ads.AdLoadingHelper;
import com.valrera.android.sdk.ads.AdProvider;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

/**
 * MAX rewarded ad for the "reward_video" unit, kept as one shared instance. It works like
 * MaxInterstitialProvider, and onHidden reports whether the user earned the reward.
 */
public class RewardedAdProvider extends AdLoadingHelper implements AdProvider {
    /**
     * Created by the first showAd or loadAd, using the activity that call passes, and reused after
     * that.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Revenue of the loaded ad, set in onAdLoaded. It is reset to 0 before each load and after a
     * hide or a failed load, so getRevenue reads 0 while no ad is loaded.
     */
    private double revenue = 0;
    private boolean rewarded = false;

    private static RewardedAdProvider instance;

    public static RewardedAdProvider getInstance() {
        if (instance == null) {
            instance = new RewardedAdProvider();
        }
        return instance;
    }

    /**
     * Listeners are installed again on every call, so the latest adData and callback receive the
     * events. A load started here comes back through onAdLoaded, which calls this method again and
     * takes the ready branch.
     */
    public void showAd(Activity activity, AdData adData, XSAdSdk.AdCallback callback) {
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(AdUnitConfig.getAdUnitId("reward_video"), activity);
        }
        setListeners(adData, callback);
        if (rewardedAd.isReady()) {
            pendingShow = false;
            // Cleared just before showing, so onHidden reports only this showing's reward.
            rewarded = false;
            rewardedAd.showAd();
        } else {
            pendingShow = true;
            showLoading(activity);
            revenue = 0;
            rewardedAd.loadAd();
        }
    }

    /**
     * Preload path: loads when missing or not ready, and cancels a waiting show.
     */
    public void loadAd(Activity activity, AdData adData) {
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(AdUnitConfig.getAdUnitId("reward_video"), activity);
            // Only the first creation installs listeners here, and with no callback; a later
            // showAd replaces them.
            setListeners(adData, null);
            revenue = 0;
            rewardedAd.loadAd();
        } else if (!rewardedAd.isReady()) {
            revenue = 0;
            rewardedAd.loadAd();
        }
        pendingShow = false;
    }

    private void setListeners(AdData adData, XSAdSdk.AdCallback callback) {
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                rewarded = true;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.e("xxx", "onRewardAdLoaded");
                revenue = maxAd.getRevenue();
                // Only a load started by showAd goes on to display. Loads from loadAd or
                // onAdHidden just leave the ad ready.
                if (pendingShow) {
                    dismissLoading();
                    // The retry uses whatever activity AdTracker holds now. With none, the dialog
                    // is closed and the ad stays loaded.
                    if (AdTracker.activityRef.get() != null) {
                        showAd(AdTracker.activityRef.get(), adData, callback);
                    }
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (callback != null) {
                    callback.onFailed(String.valueOf(maxError.getCode()), adData);
                }
                reportFailure("_LOAD_SHOW_FAIL", "ad_show_error", String.valueOf(maxError.getCode()));
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (callback != null) {
                    callback.onShown(adData);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // The reload starts at once so a later show can find the ad ready. pendingShow is
                // not set, so this load does not display by itself.
                revenue = 0;
                rewardedAd.loadAd();
                if (callback != null) {
                    callback.onHidden(rewarded, adData);
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // A waiting show is ended: its dialog closes and onAdFailed reports it. The
                // callback hears onFailed whether or not a show was waiting, including for the
                // background reload after a hide.
                revenue = 0;
                if (pendingShow) {
                    pendingShow = false;
                    dismissLoading();
                    onAdFailed("5s广告加载失败" + maxError.getCode());
                }
                if (callback != null) {
                    callback.onFailed(String.valueOf(maxError.getCode()), adData);
                }
                reportFailure("_LOAD_FAIL", "ad_load_errorcode", String.valueOf(maxError.getCode()));
            }
        });

        rewardedAd.setRevenueListener(revenueListener(adData, callback));
    }

    /**
     * Sends one event named getName() plus the suffix, e.g. "Reward1_LOAD_FAIL", with a one-key
     * JSON body such as {"ad_load_errorcode":"<code>"}. A JSON error is printed and dropped.
     */
    private void reportFailure(String suffix, String key, String value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            TrackingUtils.reportJsonEvent(getName() + suffix, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(Activity activity, AdData adData, XSAdSdk.AdCallback callback) {
        showAd(activity, adData, callback);
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    protected void onAdFailed(String msg) {
        // The helper's handling runs first, then msg is tracked under the show-failure event.
        super.onAdFailed(msg);
        reportFailure("_LOAD_SHOW_FAIL", "ad_show_error", msg);
    }

    @Override
    public String getName() {
        return "Reward1";
    }
}
