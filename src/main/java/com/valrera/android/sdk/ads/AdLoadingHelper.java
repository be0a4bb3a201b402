package com.valrera.android.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.valrera.android.sdk.AdRevenueTracker;
import com.valrera.android.sdk.AdjustManager;
import com.valrera.android.sdk.FirebaseHelper;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * Base for providers that show a loading dialog while an ad loads. pendingShow marks a show
 * request that is waiting on that load. Both providers hand paid impressions on the same way.
 */
public class AdLoadingHelper {
    protected boolean pendingShow = false;
    private LoadingDialog loadingDialog;
    private Runnable loadingTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stops the animation first, then cancels 100 ms later on the main thread. Both steps recheck
     * the dialog, since it may change in between.
     */
    protected void dismissLoading() {
        // 检查进度条是否正在显示
        if (loadingDialog != null && loadingDialog.isShowing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.stopAnimation();
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                }
            }, 100);

        }
    }

    protected void onAdFailed(String msg) {
        // 可选：在子类中覆盖
    }

    /**
     * Skips if a dialog is already showing. Otherwise the 5-second check runs, in place of one an
     * earlier request left pending. If a show is still waiting, it reports failure once and clears
     * pendingShow, so a later load won't auto-show.
     */
    protected void showLoading(final Activity activity) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Created inside the post so it runs on the main thread, unless an earlier
                    // post already shows one.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        return;
                    }
                    loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity).build();
                    loadingDialog.show();
                    loadingDialog.startAnimation();
                }
            });

            // 延迟5秒后检查
            handler.removeCallbacks(loadingTimeout);
            loadingTimeout = new Runnable() {
                @Override
                public void run() {
                    if (pendingShow) {
                        pendingShow = false;
                        onAdFailed("5s未加载好广告");
                    }
                    dismissLoading();
                }
            };
            handler.postDelayed(loadingTimeout, 5000);
        }
    }

    /**
     * The revenue listener both providers set: the caller hears the paid request, and the revenue
     * goes to the eCPM averages, AdRevenueTracker, Adjust and Firebase.
     */
    protected MaxAdRevenueListener revenueListener(AdData adData, XSAdSdk.AdCallback callback) {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd impressionData) {
                // Only positive revenue updates the eCPM averages and revenue tracker. Adjust and
                // Firebase receive every paid event.
                double revenue = impressionData.getRevenue();
                if (callback != null) {
                    adData.setAdSourceId(impressionData.getNetworkPlacement());

                    // Bidding is stored as the revenue's decimal string.
                    adData.setBidding(revenue + "");
                    callback.onPaid(adData);
                }
                if (revenue > 0) {
                    AdTracker.getInstance().recordEcpm(revenue);
                    AdRevenueTracker.getInstance().onAdRevenuePaid(impressionData);
                }
                AdjustManager.getInstance().trackAdRevenue(impressionData.getRevenue(), impressionData.getNetworkName(), impressionData.getAdUnitId(), impressionData.getPlacement());
                FirebaseHelper.logAdImpression(impressionData.getRevenue(), impressionData.getNetworkName(), impressionData.getAdUnitId(), impressionData.getFormat().getDisplayName());
            }
        };
    }
}
