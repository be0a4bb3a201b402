// Stand-in for the Adjust attribution SDK (not the real SDK). It logs, in calls, what it is given,
// and has no attribution until attribute(...) gives one (the real Adjust asks its servers).
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<String> calls = new ArrayList<>();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void reset() {
        calls.clear();
        config = null;
        attribution = null;
    }

    /**
     * Only records the config and the call; the real Adjust starts its SDK here.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        calls.add("onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onPause() {
        calls.add("onPause");
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void trackEvent(AdjustEvent event) {
        calls.add("trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        calls.add("trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency
                + " " + adRevenue.network + " " + adRevenue.unit);
    }

    public static AdjustAttribution getAttribution() {
        calls.add("getAttribution");
        return attribution;
    }

    /**
     * Gives the install an attribution and tells the started Adjust's listener.
     */
    public static void attribute(AdjustAttribution given) {
        attribution = given;
        if (config != null && config.attributionListener != null) {
            config.attributionListener.onAttributionChanged(given);
        }
    }
}
