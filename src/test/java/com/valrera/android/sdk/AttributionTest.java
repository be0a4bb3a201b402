/*
 * Checks the Adjust attribution poller started by AdjustManager.init. polls counts the
 * getAttribution calls Adjust recorded, and attribution builds the object Adjust hands back. One
 * test delivers attributions and checks what is stored and reported; the other never attributes
 * and counts the polls until they stop.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AttributionTest extends SdkTestBase {

    private static long polls() {
        return Adjust.calls.stream().filter(c -> c.equals("getAttribution")).count();
    }

    private static AdjustAttribution attribution(String network, String adid, String campaign) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.adid = adid;
        attribution.campaign = campaign;
        return attribution;
    }

    @Test
    public void theFirstAttributionIsStoredOnceAndReported() {
        startGame();
        AdjustManager.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The first poll comes within five seconds of init.
        assertEquals(1, polls());
        Adjust.attribute(attribution("Organic", "adid-1", ""));
        Adjust.attribute(attribution("Facebook", "adid-2", "spring"));
        // Network and adid keep the first attribution's values, while the campaign is taken from
        // the second.
        assertEquals("Organic", UserInfoUtils.getChannelAttr());
        assertEquals("adid-1", UserInfoUtils.getDeviceID(RuntimeEnvironment.getApplication()));
        assertEquals("spring", UserInfoUtils.getCampaignName());
        idleUntil(() -> reports().stream().anyMatch(r -> r.contains("[action=adjust_attr_end,channel_attr=Organic")));
        assertEquals("adid-1", firebase("adjust_attr_end").getString("adId"));
        // With a network stored the poller stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, polls());
    }

    @Test
    public void thePollerGivesUpAfterTenTries() {
        startGame();
        AdjustManager.getInstance().init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Fifteen steps of 5 seconds make 75 seconds, yet polling stops after 10 calls and no
        // channel is stored.
        assertEquals(10, polls());
        assertEquals("", UserInfoUtils.getChannelAttr());
    }
}
