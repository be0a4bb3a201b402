/*
 * Runs start-up in order: it records the first launch time when none is stored, then asks
 * ServiceManager to check every service. It also builds a four-digit status string from
 * TrackingUtils flags.
 */
package com.valrera.android.sdk.startup;

import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

/**
 * Start-up work that runs after XSBusi is set up.
 */
public class SdkBootstrap {

    /**
     * Stores the first launch time once (AdRevenueTracker's 24 h milestones read it), then fetches
     * each service's config.
     */
    public static void start() {
        // 0 means nothing is stored, so the time is written once and later launches keep it.
        if (PrefsHelper.getLong2("BLAST_LAUNCH_FIRST_TIME", 0L) == 0L) {
            PrefsHelper.putLong2("BLAST_LAUNCH_FIRST_TIME", System.currentTimeMillis());
        }
        ServiceManager.getInstance().checkServices();
    }

    /**
     * One digit per start-up flag: country got, country reported, account synced, account reset.
     */
    public static String getReportStatus() {
        // e.g. "1100" when the country was got and reported but the account was neither synced nor
        // reset.
        return (TrackingUtils.isUserCountryGetFinished() ? "1" : "0")
                + (TrackingUtils.isUserCountryReported() ? "1" : "0")
                + (TrackingUtils.isUserAccountSynced() ? "1" : "0")
                + (TrackingUtils.isUserAccountReset() ? "1" : "0");
    }
}
