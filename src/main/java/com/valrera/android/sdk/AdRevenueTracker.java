/*
 * Records each paid ad impression reported by AppLovin MAX through a single lazily created
 * instance. Every call raises a persisted impression count and starts Adjust once per process,
 * unless FirebaseHelper.init already started it and set the shared flag. It fires one-time
 * milestone events at 10 and 15 impressions within the first day after first launch. It then adds
 * the revenue to three persisted string totals, each feeding a different Firebase event.
 */
package com.valrera.android.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

public class AdRevenueTracker {
    /**
     * Not persisted, so it is false in each new process until the first Adjust start here, or
     * until FirebaseHelper.init starts Adjust because AD_COUNT is already nonzero.
     */
    public boolean callbackRegistered = false;

    public static AdRevenueTracker getInstance() {
        return AdRevenueTrackerHolder.INSTANCE;
    }

    public void onAdRevenuePaid(MaxAd ad) {
        try {
            double revenue = ad.getRevenue();

            // The count is raised before the milestone checks, so a stored 9 becomes 10 and can
            // fire the 10-impression event on this same call.
            int currentAdCount = PrefsHelper.getInt2("AD_COUNT", 0) + 1;
            PrefsHelper.putInt2("AD_COUNT", currentAdCount);

            if (!callbackRegistered) {
                AdjustManager.getInstance().init(SdkInitializer.application);
                callbackRegistered = true;
            }

            long firstLaunchTime =
                    PrefsHelper.getLong2("BLAST_LAUNCH_FIRST_TIME", 0L);
            // If BLAST_LAUNCH_FIRST_TIME was never stored it reads as 0, the difference equals the
            // current epoch time, and both milestone windows stay closed.
            long timeSinceFirstLaunch = System.currentTimeMillis() - firstLaunchTime;
            // The AD_IMPRESSION_10 flag makes this a one-time event, and it only fires while the
            // elapsed time lies strictly between 0 and 86,400,000 ms.
            if (PrefsHelper.getInt2("AD_IMPRESSION_10", 0) == 0
                    && timeSinceFirstLaunch > 0L
                    && timeSinceFirstLaunch < 24L * 60L * 60L * 1000L
                    && currentAdCount >= 10) {
                Adjust.trackEvent(new AdjustEvent("raym7f"));
                PrefsHelper.putInt2("AD_IMPRESSION_10", 1);
                Log.e("xxx", "ad_impression10");
                TrackingUtils.reportAction("ad_impression10");
            }

            // Same rule as the 10-impression milestone, with its own flag, so both can fire on one
            // call once the count reaches 15 inside the window.
            if (PrefsHelper.getInt2("AD_IMPRESSION_15", 0) == 0
                    && timeSinceFirstLaunch > 0L
                    && timeSinceFirstLaunch < 24L * 60L * 60L * 1000L
                    && currentAdCount >= 15) {
                Adjust.trackEvent(new AdjustEvent("xsck24"));
                PrefsHelper.putInt2("AD_IMPRESSION_15", 1);
                Log.e("xxx", "ad_impression15");
                TrackingUtils.reportAction("ad_impression15");
            }

            // Totals are stored as double strings, and an empty value counts as 0; a non-numeric
            // value throws here and skips every later step for this impression.
            String totalAdRevenue = PrefsHelper.getString2("AD_REVENUE", "0");
            double newTotalAdRevenue =
                    Double.parseDouble(TextUtils.isEmpty(totalAdRevenue) ? "0" : totalAdRevenue)
                            + revenue;
            PrefsHelper.putString2(
                    "AD_REVENUE", String.valueOf(newTotalAdRevenue));

            FirebaseHelper.logAdImpressionRevenue(ad);

            // Small revenue is buffered until it reaches 0.01: a stored 0.004 plus 0.007 gives
            // 0.011, which is logged and reset to "0", while 0.004 plus 0.003 stores 0.007.
            String totalRevenue =
                    PrefsHelper.getString2("TaichiTroasCache", "0");
            double accumulatedRevenue =
                    Double.parseDouble(TextUtils.isEmpty(totalRevenue) ? "0" : totalRevenue)
                            + revenue;
            if (accumulatedRevenue >= 0.01) {
                FirebaseHelper.logTotalAdsRevenue(accumulatedRevenue);
                PrefsHelper.putString2("TaichiTroasCache", "0");
            } else {
                PrefsHelper.putString2(
                        "TaichiTroasCache", String.valueOf(accumulatedRevenue));
            }

            // This total is never reset here; both the old and the new sum go to logTopAdLtv so
            // that it can detect which thresholds were just crossed.
            String previousCpaRevenue =
                    PrefsHelper.getString2("TaichitCPAOnedayAdRevenueCache", "0");
            double previousCpaTotal =
                    Double.parseDouble(
                            TextUtils.isEmpty(previousCpaRevenue) ? "0" : previousCpaRevenue);
            double updatedCpaTotal = previousCpaTotal + revenue;
            PrefsHelper.putString2(
                    "TaichitCPAOnedayAdRevenueCache",
                    String.valueOf(updatedCpaTotal));

            FirebaseHelper.logTopAdLtv(previousCpaTotal, updatedCpaTotal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class AdRevenueTrackerHolder {
        private static final AdRevenueTracker INSTANCE = new AdRevenueTracker();
    }
}
