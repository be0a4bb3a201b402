/*
 * Static wrapper around FirebaseAnalytics: every logging method silently drops its event until
 * init has created the instance. init also starts Adjust at launch for users who had at least one
 * counted ad impression in an earlier run. The logging methods cover generic events with device
 * parameters, single impressions, per-impression revenue, buffered revenue totals, and one-day ad
 * LTV threshold crossings fed by AdRevenueTracker.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrera.android.sdk.utils.DeviceUtils;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

public class FirebaseHelper {
    /**
     * Null until init runs; each logger checks it rather than throwing.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Application app) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(app);
        }

        // A nonzero AD_COUNT means AdRevenueTracker has already run in an earlier session, so
        // Adjust is started now instead of waiting for the next ad. The flag then stops
        // AdRevenueTracker from starting it a second time.
        if (PrefsHelper.getInt2("AD_COUNT", 0) != 0) {

            AdjustManager.getInstance().init(app);
            AdRevenueTracker.getInstance().callbackRegistered = true;
        }
    }

    public static void logEvent(String eventType) {
        if (firebaseAnalytics != null) {
            // Passing null makes addCommonParams create a fresh bundle holding only the common
            // device parameters.
            firebaseAnalytics.logEvent(eventType, addCommonParams(null));
        }
    }

    public static void logEvent(String eventType, Bundle bundle) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventType, addCommonParams(bundle));
        }
    }

    public static void logAdImpression(
            Double value, String adNetwork, String adUnitId, String formatLabel) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The platform label is fixed and does not come from the ad; a null value throws a
            // NullPointerException when putDouble unboxes it.
            bundle.putString("ad_platform", "topOn");
            bundle.putString("ad_source", adNetwork);
            bundle.putString("ad_format", formatLabel);
            bundle.putString("ad_unit_name", adUnitId);
            bundle.putDouble("value", value);
            bundle.putString("currency", "USD");
            firebaseAnalytics.logEvent("ad_impression", bundle);
        }
    }

    /**
     * A bundle that is passed in is modified in place and returned. If any lookup throws, the keys
     * written before it are kept and the bundle is still returned.
     */
    public static Bundle addCommonParams(Bundle bundle) {
        Bundle result = bundle == null ? new Bundle() : bundle;
        try {
            result.putString("uuid", DeviceUtils.getUuid());
            result.putString("versionName", DeviceUtils.getVersionName());
            result.putString("deviceBrand", DeviceUtils.getBrand());
            result.putString("systemVersion", DeviceUtils.getOsVersion());
            result.putString("deviceModel", DeviceUtils.getModel());
            result.putString("deviceName", DeviceUtils.getDevice());
            result.putString("ab", TrackingUtils.getRandomCode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static void logAdImpressionRevenue(MaxAd ad) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", ad.getRevenue());
            bundle.putString("currency", "USD");
            bundle.putString("adNetwork", ad.getNetworkName());
            bundle.putString("adFormat", ad.getFormat().getLabel());
            firebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
        }
    }

    public static void logTotalAdsRevenue(double totalRevenue) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", totalRevenue);
            bundle.putString("currency", "USD");
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001", bundle);
        }
    }

    /**
     * Requires exactly 5 thresholds, mapped by index to the Top50 through Top10 events, and skips
     * zero entries. A threshold t fires when previous < t <= updated, so one call can fire several
     * events. For example, with thresholds {0.1, 0.2, 0.3, 0.5, 1.0}, previous 0.15 and updated
     * 0.35, Top40 fires with value 0.2 and Top30 fires with value 0.3.
     */
    public static void logTopAdLtv(double previousRevenue, double updatedRevenue) {
        double[] topThresholds = XSBusiSdk.getTaiChiTop();
        if (firebaseAnalytics == null || topThresholds == null || topThresholds.length != 5) {
            return;
        }
        for (int i = 0; i < topThresholds.length; i++) {
            if (topThresholds[i] != 0.0
                    && previousRevenue < topThresholds[i]
                    && updatedRevenue >= topThresholds[i]) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", topThresholds[i]);
                bundle.putString("currency", "USD");
                String eventName =
                        i == 0
                                ? "AdLTV_OneDay_Top50Percent"
                                : i == 1
                                        ? "AdLTV_OneDay_Top40Percent"
                                        : i == 2
                                                ? "AdLTV_OneDay_Top30Percent"
                                                : i == 3
                                                        ? "AdLTV_OneDay_Top20Percent"
                                                        : "AdLTV_OneDay_Top10Percent";
                firebaseAnalytics.logEvent(eventName, bundle);
            }
        }
    }
}
