/*
 * Starts the Adjust SDK and captures the first attribution into preferences. Two sources feed
 * handleAttribution: the attribution-changed listener and a main-thread poller that reads
 * Adjust.getAttribution every 5 seconds. The poller starts only when no network is stored and
 * stops once a network is stored or after 10 reads. handleAttribution stores the network, ad id
 * and campaign write-once, and reports "adjust_attr_end" when the network is first stored.
 * trackAdRevenue forwards one impression's revenue to Adjust.
 */
package com.valrera.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import org.json.JSONObject;

public class AdjustManager {
    /**
     * Bound to the main looper, so the poller and its Adjust reads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never reset, so the 10-read limit applies across the whole process lifetime even if init is
     * called again.
     */
    private int retryCount;
    /**
     * Reset in init just before polling starts, and used as the baseline for attr_time reported
     * from polled attributions.
     */
    private long startTimeMillis = System.currentTimeMillis();

    public static AdjustManager getInstance() {
        return AdjustManagerHolder.INSTANCE;
    }

    public void init(Application app) {
        Log.e("xxx", "initAdjust");
        AdjustConfig config = new AdjustConfig(app, "YOUR_ADJUST_APP_TOKEN", "production");
        // Each init call captures its own start time, and attributions from the listener report
        // elapsed milliseconds from this moment.
        final long initTime = System.currentTimeMillis();
        config.setOnAttributionChangedListener(
                new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        handleAttribution(attribution, System.currentTimeMillis() - initTime);
                    }
                });

        Adjust.onCreate(config);

        // The listener stays registered, but polling is skipped once a network has been stored in
        // an earlier run.
        if (!TextUtils.isEmpty(PrefsHelper.getString2("ADJUST_NETWORK", ""))) {
            return;
        }

        startTimeMillis = System.currentTimeMillis();
        handler.postDelayed(attributionPoller, 5000L);
    }

    public Runnable attributionPoller = new Runnable() {
        @Override
        public void run() {
            // The first run happens 5 s after init; runs at 5, 10, and so on up to 50 s make 10
            // reads, and the run at 55 s sees 10 and stops rescheduling. A run that finds a stored
            // network also stops without rescheduling.
            if (retryCount < 10) {
                if (TextUtils.isEmpty(PrefsHelper.getString2("ADJUST_NETWORK", ""))) {
                    AdjustAttribution attribution = Adjust.getAttribution();
                    handleAttribution(attribution,
                            System.currentTimeMillis() - startTimeMillis);
                    handler.postDelayed(attributionPoller, 5000L);
                    retryCount++;
                }
            }
        }
    };

    /**
     * readTime is in milliseconds since either init or the start of polling, depending on which
     * path called.
     */
    private void handleAttribution(AdjustAttribution attribution, long readTime) {
        if (attribution == null) {
            return;
        }

        String adid = attribution.adid;
        String campaign = attribution.campaign;
        String network = attribution.network;

        Log.e("xxx adjust", network + "\n" + adid + "\n" + campaign);

        // The network is stored before the report is built, so a failed report is not retried, and
        // the report is sent only on the first store.
        if (!TextUtils.isEmpty(network)
                && TextUtils.isEmpty(PrefsHelper.getString2("ADJUST_NETWORK", ""))) {
            PrefsHelper.putString2("ADJUST_NETWORK", network);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel_attr", network);
                jsonObject.put("attr_time", String.valueOf(readTime));
                // A missing ad id is reported as "novalue" so the key is always present.
                jsonObject.put("adId", TextUtils.isEmpty(adid) ? "novalue" : adid);
                TrackingUtils.reportJsonEvent("adjust_attr_end", jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // These checks are independent of the network check, so the ad id or campaign can still be
        // filled in by a later attribution after the network is set.
        if (!TextUtils.isEmpty(adid)
                && TextUtils.isEmpty(PrefsHelper.getString2("ADJUST_ID", ""))) {
            PrefsHelper.putString2("ADJUST_ID", adid);
        }

        if (!TextUtils.isEmpty(campaign)
                && TextUtils.isEmpty(PrefsHelper.getString2("ADJUST_CAMPAIGN_NAME", ""))) {
            PrefsHelper.putString2("ADJUST_CAMPAIGN_NAME", campaign);
        }
    }

    /**
     * The source is fixed to "applovin_max_sdk" and the currency to USD, whatever network name is
     * passed in.
     */
    public void trackAdRevenue(Double value, String adNetwork, String adUnitId, String placement) {
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");

        adjustAdRevenue.setRevenue(value, "USD");
        adjustAdRevenue.setAdRevenueNetwork(adNetwork);
        adjustAdRevenue.setAdRevenueUnit(adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(placement);

        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    private static class AdjustManagerHolder {
        private static final AdjustManager INSTANCE = new AdjustManager();
    }
}
