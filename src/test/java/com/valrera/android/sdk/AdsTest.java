/*
 * Drives XSAdSdk.showAd through the MAX providers. It checks what the listener hears and when the
 * loading dialog appears and goes. It also checks what paid impressions record: counts and revenue
 * in prefs, Adjust revenue and milestone events, Firebase impression and threshold events, and
 * eCPM averages. heard collects start, reward and fail in order, and idleFor moves the main
 * looper's clock so load delays and the 5-second limit can be stepped through.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.ads.interstitial.MaxInterstitialProvider;
import com.valrera.android.sdk.ads.interstitial.RewardedAdProvider;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.loading.LoadingDialog;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AdsTest extends SdkTestBase {
    private final List<String> heard = new ArrayList<>();

    private void show(String type) {
        AdData adData = new AdData();
        adData.setType(type);
        XSAdSdk.showAd(adData, new XSAdSdk.AdListener() {
            @Override
            public void onPlayStart() {
                heard.add("start");
            }

            @Override
            public void onReward() {
                heard.add("reward");
            }

            @Override
            public void onFail() {
                heard.add("fail");
            }
        });
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void preloadedAdsShowAtOnceAndTellTheListener() {
        startGame();
        // Each activity change preloads both providers.
        assertEquals(0.002, MaxInterstitialProvider.getInstance().getRevenue(), 0);
        // Both preloaded ads report revenue 0.002.
        assertEquals(0.002, RewardedAdProvider.getInstance().getRevenue(), 0);
        show("full_video");
        idle();
        show("reward_video");
        idle();
        assertEquals(List.of("start", "reward", "start", "reward"), heard);
        assertEquals(2, StandInFullscreenAd.shows);

        // An ad not watched to the end gives start then fail, and no reward.
        StandInFullscreenAd.watchedToEnd = false;
        show("reward_video");
        idle();
        assertEquals(List.of("start", "reward", "start", "reward", "start", "fail"), heard);

        // With the activity reference cleared, showAd fails at once, before any idling.
        AdTracker.activityRef.clear();
        show("full_video");
        assertEquals("fail", heard.get(heard.size() - 1));
    }

    @Test
    public void anAdNotReadyShowsTheLoadingDialogUntilItLoadsOrFails() {
        StandInFullscreenAd.fill = false;
        startGame();
        // A load that fails tells the listener.
        show("full_video");
        idle();
        show("reward_video");
        idle();
        assertEquals(List.of("fail", "fail"), heard);
        // The failed rewarded load passes its 204 error code on to Firebase.
        assertEquals("204", firebase("Reward1_LOAD_FAIL").getString("ad_load_errorcode"));

        heard.clear();
        StandInFullscreenAd.fill = true;
        StandInFullscreenAd.loadDelayMs = 1000;
        show("reward_video");
        idle();
        // With a 1000 ms load delay, the show waits behind a LoadingDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertTrue(dialog.isShowing());
        idleFor(1000);
        // At 1000 ms the ad loads and plays, and within another 100 ms the dialog is dismissed.
        assertEquals(List.of("start", "reward"), heard);
        idleFor(100);
        assertFalse(dialog.isShowing());

        // No load within 5 s: the failure is reported and the late ad is not shown.
        StandInFullscreenAd.loadDelayMs = 8000;
        heard.clear();
        show("full_video");
        // The 5-second limit is reached while the 8000 ms load is still pending.
        idleFor(5000);
        assertEquals("5s未加载好广告", firebase("Full1_LOAD_SHOW_FAIL").getString("ad_show_error"));
        idleFor(3000);
        // Even after the load completes at 8000 ms, the listener hears nothing, not even fail.
        assertEquals(List.of(), heard);
    }

    @Test
    public void loadingRequestsKeepOneDialogAndEachItsOwnFiveSeconds() {
        StandInFullscreenAd.loadDelayMs = 1000;
        startGame();
        // Two shows before the dialog is made still make one, which the loaded ad clears.
        show("full_video");
        show("full_video");
        // The new delay applies only to later loads; the load already started still ends at 1000
        // ms.
        StandInFullscreenAd.loadDelayMs = 8000;
        idleFor(1100);
        // The two shows gave a single start and reward, and no dialog is left showing.
        assertEquals(List.of("start", "reward"), heard);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // The next request is not ended by the earlier request's 5-second check.
        show("full_video");
        // This request starts near 1100 ms. The earlier request's check would fall near 5000 ms,
        // inside these 4000 ms, yet nothing fails; this request's own limit fires 1000 ms later.
        idleFor(4000);
        assertNull(firebase("Full1_LOAD_SHOW_FAIL"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(1000);
        assertEquals("5s未加载好广告", firebase("Full1_LOAD_SHOW_FAIL").getString("ad_show_error"));
    }

    @Test
    public void paidImpressionsFeedRevenueTotalsAdjustAndFirebase() {
        startGame();
        show("reward_video");
        idle();
        assertEquals(1, PrefsHelper.getInt2("AD_COUNT", 0));
        assertTrue(Adjust.calls.contains("onCreate YOUR_ADJUST_APP_TOKEN production"));
        assertTrue(Adjust.calls.contains("trackAdRevenue applovin_max_sdk 0.002 USD StandInNetwork YOUR_MAX_REWARD_VIDEO_UNIT_ID"));
        assertEquals("0.002", PrefsHelper.getString2("AD_REVENUE", "0"));
        // TaichiTroasCache holds revenue not yet sent. 0.002 is below 0.01, so
        // Total_Ads_Revenue_001 is not logged yet.
        assertEquals("0.002", PrefsHelper.getString2("TaichiTroasCache", "0"));
        assertEquals("Rewarded", firebase("ad_impression").getString("ad_format"));
        assertEquals(0.002, firebase("Ad_Impression_Revenue").getDouble("value"), 0);
        assertEquals(null, firebase("Total_Ads_Revenue_001"));

        // Revenue is batched until it reaches 0.01; the one-day total crosses the TaiChi thresholds.
        AdRevenueTracker.getInstance().onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL, 0.12, "net"));
        // The cached 0.002 plus 0.12 gives 0.122, which is logged, and the cache is emptied.
        assertEquals(0.122, firebase("Total_Ads_Revenue_001").getDouble("value"), 1e-9);
        assertEquals("0", PrefsHelper.getString2("TaichiTroasCache", "0"));
        // The one-day total of 0.122 passes the 0.05 and 0.1 thresholds, each logged with its
        // threshold as the value; the Top30 threshold is not reached.
        assertEquals(0.05, firebase("AdLTV_OneDay_Top50Percent").getDouble("value"), 0);
        assertEquals(0.1, firebase("AdLTV_OneDay_Top40Percent").getDouble("value"), 0);
        assertEquals(null, firebase("AdLTV_OneDay_Top30Percent"));
        // Adjust is created only once, however many impressions follow.
        assertEquals(1, Adjust.calls.stream().filter(c -> c.startsWith("onCreate")).count());
    }

    @Test
    public void impressionMilestonesFireOnceWithin24HoursOfTheFirstLaunch() {
        startGame();
        MaxAd ad = new MaxAd("unit", MaxAdFormat.REWARDED, 0.001, "net");
        PrefsHelper.putInt2("AD_COUNT", 8);
        // AD_COUNT goes from 8 to 9 with no milestone. The next impression makes it 10 and the
        // event is tracked; the one after, at 11, does not track it again.
        AdRevenueTracker.getInstance().onAdRevenuePaid(ad);
        assertFalse(Adjust.calls.contains("trackEvent raym7f"));
        AdRevenueTracker.getInstance().onAdRevenuePaid(ad);
        AdRevenueTracker.getInstance().onAdRevenuePaid(ad);
        assertEquals(1, Adjust.calls.stream().filter(c -> c.equals("trackEvent raym7f")).count());
        PrefsHelper.putInt2("AD_COUNT", 14);
        // With the first launch 25 hours ago, count 15 falls outside the 24-hour window and xsck24
        // is not tracked.
        PrefsHelper.putLong2("BLAST_LAUNCH_FIRST_TIME", System.currentTimeMillis() - 25 * 3600_000L);
        AdRevenueTracker.getInstance().onAdRevenuePaid(ad);
        assertFalse(Adjust.calls.contains("trackEvent xsck24"));
        // The tracker report for the ten-impression milestone arrives on another thread, so the
        // test waits for it.
        idleUntil(() -> reports().stream().anyMatch(r -> r.endsWith("[action=ad_impression10]")));
    }

    @Test
    public void ecpmAveragesAreKeptForLifeAndForTheDay() {
        startGame();
        AdTracker tracker = AdTracker.getInstance();
        tracker.recordEcpm(2.0);
        tracker.recordEcpm(4.0);
        // A zero eCPM is ignored, so both averages are (2 + 4) / 2 = 3.
        tracker.recordEcpm(0);
        assertEquals(3.0f, PrefsHelper.getFloat2("ECPM_AVG", 0), 0);
        assertEquals(3.0f, PrefsHelper.getFloat2("ECPM_DAILY_AVG", 0), 0);
        // A new day starts the daily average over.
        PrefsHelper.putString2("ECPM_DAILY_DATE", "00-01-01");
        // The lifetime average becomes (2 + 4 + 9) / 3 = 5, while the daily one restarts at 9 with
        // a count of 1.
        tracker.recordEcpm(9.0);
        assertEquals(5.0f, PrefsHelper.getFloat2("ECPM_AVG", 0), 0);
        assertEquals(9.0f, PrefsHelper.getFloat2("ECPM_DAILY_AVG", 0), 0);
        assertEquals(1, PrefsHelper.getInt2("ECPM_DAILY_COUNT", 0));
    }
}
