/*
 * Keeps two running eCPM averages in prefs, one over all time and one for the current day, and
 * holds the activity that the ad providers and reward toasts show from. The shared revenue
 * listener feeds recordEcpm, which updates both averages under the instance lock. setActivity also
 * starts preloading both ad types.
 */
package com.valrera.android.sdk.ads;

import android.app.Activity;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.service.TimeService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdTracker {

    private static AdTracker instance;
    /**
     * Null until setActivity first runs, and get() returns null once the activity is collected, so
     * every reader has to check both.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * SimpleDateFormat is not thread-safe; here it is only used inside recordEcpm and
     * resetDailyIfNeeded, which both hold the instance lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");

    public static synchronized AdTracker getInstance() {
        if (instance == null) {
            instance = new AdTracker();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        AdManager.preload(activity);
    }

    public void onActivityPaused(Activity activity) {

    }

    public synchronized void recordEcpm(double ecpm) {
        recordTotalEcpm((float) ecpm);
        recordDailyEcpm((float) ecpm);
    }

    private void recordDailyEcpm(float ecpm) {
        resetDailyIfNeeded();
        int count = PrefsHelper.getInt2("ECPM_DAILY_COUNT", 0);
        float avg = PrefsHelper.getFloat2("ECPM_DAILY_AVG", 0);
        // Non-positive values leave the count and average unchanged, though the day check above
        // has already run and may have cleared yesterday's values.
        if (ecpm <= 0)
            return;
        count++;
        PrefsHelper.putInt2("ECPM_DAILY_COUNT", count);
        // Rebuilds the sum from the mean instead of storing it: with avg 2.0 over 3 samples and a
        // new 4.0, the count becomes 4, the sum 6.0 + 4.0 = 10.0, and the average 2.5.
        float accumulatedEcpm = avg * (count - 1);
        accumulatedEcpm += ecpm;
        avg = accumulatedEcpm / count;
        PrefsHelper.putFloat2("ECPM_DAILY_AVG", avg);
        // The date is written only after a positive sample, so the next call compares against the
        // day of the last counted sample.
        PrefsHelper.putString2("ECPM_DAILY_DATE", dateFormat.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    private void recordTotalEcpm(float ecpm) {
        int count = PrefsHelper.getInt2("ECPM_COUNT", 0);
        float avg = PrefsHelper.getFloat2("ECPM_AVG", 0);
        if (ecpm <= 0)
            return;
        count++;
        PrefsHelper.putInt2("ECPM_COUNT", count);
        float accumulatedEcpm = avg * (count - 1);
        accumulatedEcpm += ecpm;
        avg = accumulatedEcpm / count;
        PrefsHelper.putFloat2("ECPM_AVG", avg);
    }

    /**
     * On the first run the stored date is null, so the removal runs on empty keys; after a
     * removal, both values read back as their 0 defaults.
     */
    private synchronized void resetDailyIfNeeded() {
        String currentDate = dateFormat.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastRecordedDate = PrefsHelper.getString2("ECPM_DAILY_DATE", null);
        if (!currentDate.equals(lastRecordedDate)) {
            PrefsHelper.remove2("ECPM_DAILY_COUNT");
            PrefsHelper.remove2("ECPM_DAILY_AVG");
        }
    }
}
