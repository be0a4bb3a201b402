/*
 * Wraps one MAX interstitial for the "full_video" unit. showAd shows it if ready; otherwise it
 * sets pendingShow, shows the loading dialog and loads, and onAdLoaded then shows the ad itself if
 * pendingShow is still set. Each show rebinds the listeners to that caller's AdData and callback.
 * After an ad is hidden it reloads at once, so the next show usually finds it ready. revenue holds
 * the loaded ad's revenue and is zeroed whenever a load starts or fails.
 */
package com.valrera.android.sdk.ads.interstitial;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.valrera.android.sdk.ads.AdLoadingHelper;
import com.valrera.android.sdk.ads.AdProvider;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.XSAdSdk;

import org.json.JSONObject;

public class MaxInterstitialProvider extends AdLoadingHelper implements AdProvider {
    private MaxInterstitialAd interstitialAd;
    private double revenue = 0;
    private volatile long loadStartTime = 0L;
    /**
     * Only the first start is kept while a load is in flight, so repeated loadAd calls before a
     * result keep the earliest time; the load callbacks reset it to 0.
     */
    private synchronized void markLoadStart() {
        if (loadStartTime == 0) {
            loadStartTime = System.currentTimeMillis();
        }
    }


    private static MaxInterstitialProvider instance;

    /**
     * Lazy and unsynchronized, unlike AdTracker's getInstance.
     */
    public static MaxInterstitialProvider getInstance() {
        if (instance == null) {
            instance = new MaxInterstitialProvider();
        }
        return instance;
    }

    public void showAd(Activity activity, AdData adData, XSAdSdk.AdCallback callback) {
        if (interstitialAd == null) {
             // The ad is built with whichever activity arrives first; later activities are not
             // passed to the ad object.
             interstitialAd = new MaxInterstitialAd(AdUnitConfig.getAdUnitId("full_video"), activity);
        }
        if (interstitialAd.isReady()) {
            // Listeners are rebound before showing so the display, hide and revenue callbacks
            // reach this caller, not the preload's null callback.
            pendingShow = false;
            setListeners(adData,callback);
            interstitialAd.showAd();
        } else {
            // pendingShow is set before showLoading and loadAd, so both the 5-second timeout and
            // onAdLoaded see that a show is waiting.
            pendingShow = true;
            showLoading(activity);
            setListeners(adData,callback);
            revenue = 0;
            interstitialAd.loadAd();
            markLoadStart();
        }
    }

    /**
     * Listeners are bound only when the ad is first created, with no callback; later calls keep
     * whatever listener the last show set. A ready ad is not reloaded.
     */
    public void loadAd(Activity activity, AdData adData) {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(AdUnitConfig.getAdUnitId("full_video"), activity);
            setListeners(adData, null); // 注册回调
            revenue = 0;
            interstitialAd.loadAd();
            markLoadStart();
        } else if (!interstitialAd.isReady()) {
            revenue = 0;
            interstitialAd.loadAd();
            markLoadStart();
        }

        // Clearing this means a show that is still waiting will not auto-show when the load
        // finishes.
        pendingShow = false;
    }

    private void setListeners(AdData adData, XSAdSdk.AdCallback callback) {

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.e("xxx", "onFullAdLoaded");
                revenue = maxAd.getRevenue();
                if (pendingShow) {
                    dismissLoading();
                    // Shows in the activity AdTracker holds, not the one passed to showAd; the ad
                    // is ready by now, so showAd takes its ready path.
                    if (AdTracker.activityRef.get() != null) {
                        showAd(AdTracker.activityRef.get(), adData, callback);
                    }
                }
                try {

                    JSONObject json = new JSONObject();
                    if (loadStartTime != 0) {
                        long duration = System.currentTimeMillis() - loadStartTime;
                        json.put("ad_load_duration", String.valueOf(duration));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset the load timer.
                loadStartTime = 0L;

            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // The caller hears the error code, and a show-fail event is reported; no reload is
                // started here.
                Log.e("xxx", " onAdDisplayFailed " + maxError.getCode());
                if (callback != null) {
                    callback.onFailed(String.valueOf(maxError.getCode()), adData);
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_show_error", String.valueOf(maxError.getCode()));
                    TrackingUtils.reportJsonEvent(getName() + "_LOAD_SHOW_FAIL", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.e("xxx", "onAdDisplayed");
                if (callback != null) {
                    callback.onShown(adData);
                }

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.e("xxx", "onAdHidden");
                // The reload starts before the caller hears onHidden(true), so a show requested
                // from that callback may still find the ad loading.
                revenue = 0;
                interstitialAd.loadAd();
                markLoadStart();
                if (callback != null) {
                    callback.onHidden(true, adData);
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.e("xxx", "onAdLoadFailed " + maxError.getCode());
                revenue = 0;
                // Clearing pendingShow first means the 5-second timeout only dismisses the dialog
                // and does not report a second failure.
                if (pendingShow) {
                    pendingShow = false;
                    dismissLoading();
                    onAdFailed("5s广告加载失败" + maxError.getCode());
                }
                if (callback != null) {
                    callback.onFailed(String.valueOf(maxError.getCode()), adData);
                }
                // 上报评测数据
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_load_errorcode", String.valueOf(maxError.getCode()));
                    TrackingUtils.reportJsonEvent(getName() + "_LOAD_FAIL", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadStartTime = 0L;
            }
        });

        // The revenue listener is rebound with the same AdData and callback, so paid events go to
        // this caller as well.
        interstitialAd.setRevenueListener(revenueListener(adData, callback));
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
        super.onAdFailed(msg);
        try {
            JSONObject json = new JSONObject();
            json.put("ad_show_error", msg);
            TrackingUtils.reportJsonEvent(getName() + "_LOAD_SHOW_FAIL", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "Full1";
    }
}
