/*
 * Sends an action, a JSON event and an integer event through TrackingUtils and checks both
 * destinations: the tracker reports, with their header and device sections, and the Firebase
 * events, with common parameters added. It also checks the device-info JSON and the reward tip
 * toast.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.valrera.android.SdkTestBase;
import com.valrera.android.example.ExampleApplication;
import com.valrera.android.sdk.toast.RewardToast;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.GameDataService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends SdkTestBase {

    @Test
    public void reportsReachTheTrackerWithDebugInfoAndFirebaseWithCommonParams() throws Exception {
        startGame();
        TrackingUtils.reportAction("level_start");
        TrackingUtils.reportJsonEvent("red_open", "{\"level\":\"3\",\"redCount\":\"4\"}");
        TrackingUtils.reportIntEvent("score", "{\"points\":120}");
        // Reports arrive off the main thread, so the test waits until three have come in.
        idleUntil(() -> reports().size() >= 3);
        String action = reports().stream().filter(r -> r.endsWith("[action=level_start]")).findFirst().get();
        // The header carries the package, sv=2, the channel, the random id as r= and then the
        // time.
        assertTrue(action, action.startsWith("Android | [com.valrera.android.sdk,0,sv=2,MARKET-GP-01,r="
                + TrackingUtils.getRandomId() + ",t="));
        assertTrue(action, action.contains(" | [robolectric,robolectric,35,0000,-1:-1] | ["));
        assertTrue(reports().stream().anyMatch(r -> r.endsWith(" | [action=red_open,level=3,redCount=4]")));
        assertTrue(reports().stream().anyMatch(r -> r.endsWith(" | [action=score,points=120]")));

        Bundle common = firebase("level_start");
        assertEquals(ExampleApplication.UUID, common.getString("uuid"));
        assertEquals(TrackingUtils.getRandomCode(), common.getString("ab"));
        Bundle json = firebase("red_open");
        assertEquals("3", json.getString("level"));
        // The Firebase redCount is prefixed with the random code and an underscore. Comparing
        // three characters means the code is two characters long.
        assertEquals(TrackingUtils.getRandomCode() + "_", json.getString("redCount").substring(0, 3));
        assertEquals(120, firebase("score").getInt("points"));

        JSONObject device = new JSONObject(TrackingUtils.getDeviceInfoJson());
        assertEquals("android", device.getString("os"));
        assertEquals(TrackingUtils.getUdid(), device.getString("phoneid"));
        assertEquals(35, device.getInt("android_sdk"));
        // The report field joins, with colons, the same values the tracker's device section shows.
        assertEquals("0000:-1:-1", device.getString("report"));
    }

    @Test
    public void rewardTipShowsTheFullVideoTextOrTheAmountLeftAtMostFiveTimes() {
        startGame();
        RewardToast.showRewardTip(true);
        TextView tip = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Watch the video to the end to get your reward", tip.getText().toString());

        ServiceManager.getService(GameDataService.class).onReward(1001, "5000", "5000");
        for (int i = 0; i < 6; i++) {
            RewardToast.showRewardTip(false);
        }
        // Six toasts: the full-video tip and five amount tips; the sixth amount call shows
        // nothing.
        assertEquals(6, ShadowToast.shownToastCount());
        tip = (TextView) ShadowToast.getLatestToast().getView();
        // The latest toast is the last amount tip shown, with its amounts grouped by commas.
        assertEquals("Dapatkan Rp 45,000 lagi, Anda bisa mendapatkan \nRp 750,000", tip.getText().toString());
    }
}
