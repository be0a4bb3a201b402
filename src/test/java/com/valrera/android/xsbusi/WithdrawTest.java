/*
 * Tests WithdrawServiceV5 against GameServerStandIn: getGameConfig fetches the tier config from
 * osnr/rewardExplain/v1 and answers through withdraw_config, and withdraw holds a lock (the
 * private withdrawDoing) while it calls the server, refreshes that config and tells the game. The
 * helpers count config fetches and wait on that lock, so the tests can see when a withdrawal has
 * finished even when no callback comes.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrera.android.SdkTestBase;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class WithdrawTest extends SdkTestBase {
    private WithdrawServiceV5 service;

    @Before
    public void start() {
        startGame();
        service = ServiceManager.getService(WithdrawServiceV5.class);
    }

    private static long configFetches() {
        return requestsTo("osnr/rewardExplain/v1");
    }

    private void earn(String balance) {
        // Gives the SDK a balance through GameDataService.onReward, passing the same string twice.
        ServiceManager.getService(GameDataService.class).onReward(1001, balance, balance);
    }

    /** Withdraws and waits until the withdraw lock is released (the config fetched again when refresh is set). */
    private void withdraw(int id, boolean refresh) {
        long fetches = configFetches();
        service.withdraw(id, "DANA", "0812000", "Budi");
        idleUntil(() -> !refresh || configFetches() > fetches);
        idleUntil(() -> !isLocked());
    }

    private boolean isLocked() {
        // Reads the private withdrawDoing field by reflection, so renaming it breaks this helper
        // at run time.
        return ReflectionHelpers.<Boolean>getField(service, "withdrawDoing");
    }

    @Test
    public void gameConfigAndItsGettersFollowTheServersTiers() throws Exception {
        service.getGameConfig();
        JSONObject config = awaitCallback("withdraw_config");
        JSONArray tiers = config.getJSONArray("withdrawConfigs");
        assertEquals(4, tiers.length());
        assertEquals("1000", tiers.getJSONObject(0).getString("balance"));
        assertEquals("50", service.getTitleCountConfig());
        assertEquals(50000, service.getControl());
        assertEquals(50000, XSBusiSdk.getBubble());
        assertFalse(service.hasWithdraw());
        assertTrue(service.isEnoughLoginDays());
        earn("60000");
        // Control is expected to step up with the balance: 50000 at none, 100000 at 60000, the
        // local value at 900000.
        assertEquals(100000, service.getControl());
        assertTrue(service.hasWithdraw());
        earn("900000");
        assertEquals(WithdrawServiceV5.getControlLocal(), service.getControl());

        // checkLogin fetches the config again once the level count reaches titleCountConfig.
        long fetches = configFetches();
        // 48 + 1 = 49 is under the titleCountConfig of 50, so the first checkLogin fetches
        // nothing; the second reaches 50 and fetches.
        service.mDayCount = 48;
        service.checkLogin();
        assertEquals(fetches, configFetches());
        service.checkLogin();
        idleUntil(() -> configFetches() > fetches && !service.isExpired());

        // A failed fetch still answers the game, with an empty object.
        GameServerStandIn.failing.put("osnr/rewardExplain/v1", "500");
        // Setting the static isExpired makes the next getGameConfig fetch again.
        WithdrawServiceV5.isExpired = true;
        service.getGameConfig();
        assertEquals("{}", awaitCallback("withdraw_config").toString());
    }

    @Test
    public void withdrawRefreshesTheConfigThenTellsTheGameAndReports() throws Exception {
        ServiceManager.getService(RedPacketServiceV3.class).getNewReward();
        awaitCallback("new_reward");
        withdraw(1, true);
        assertEquals(1, callbacks("withdraw").size());
        // The newcomer's 5000 less the 1000 tier leaves GameServerStandIn with 4000.
        assertEquals(4000, GameServerStandIn.balance());
        // The refreshed config shows the time-limited tier used up.
        service.getGameConfig();
        assertEquals(0, awaitCallback("withdraw_config").getJSONArray("withdrawConfigs").getJSONObject(0).getInt("residue"));
        idleUntil(() -> reports().stream().anyMatch(r -> r.endsWith("[action=JB_WITHDRAW:10.50000000]")));

        // The used time-limited tier, an unknown tier and a server error refresh but tell the game nothing.
        withdraw(1, true);
        withdraw(99, true);
        // CODE_WAIT_WITHDRAW makes the server refuse; earning first lets tier 2 pass the local
        // balance check.
        GameServerStandIn.failing.put("overs/withdraw", GameServerStandIn.CODE_WAIT_WITHDRAW);
        earn("60000");
        withdraw(2, true);
        assertEquals(4000, GameServerStandIn.balance());
        // Too low a balance answers at once, with no request.
        int requests = GameServerStandIn.requests.size();
        // refresh is false: no fetch is awaited, since a withdrawal refused at once makes none.
        withdraw(4, false);
        assertEquals(requests, GameServerStandIn.requests.size());
        // Before a config has loaded every tier is unknown.
        ReflectionHelpers.setField(service, "config", null);
        withdraw(2, true);
        assertEquals(1, callbacks("withdraw").size());
    }

    @Test
    public void aSecondWithdrawWithin90SecondsOnlyShowsAToast() {
        earn("5000");
        GameServerStandIn.failing.put("osnr/rewardExplain/v1", "500");
        long fetches = configFetches();
        service.withdraw(1, "DANA", "0812000", "Budi");
        // The second call comes while the first still holds the lock.
        service.withdraw(1, "DANA", "0812000", "Budi");
        idle();
        assertEquals("A withdrawal is in progress, please wait", ShadowToast.getTextOfLatestToast());
        // RefreshCallback tries three times, 2 s apart, then releases the lock.
        idleUntil(() -> {
            // Each poll moves the main looper on 500 ms, so the three 2 s retries run within a few
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !isLocked();
        });
        assertEquals(fetches + 3, configFetches());
        // The server refused it (its balance is empty), so the game hears nothing.
        idle();
        assertTrue(callbacks("withdraw").isEmpty());
    }

    @Test
    public void arriveControlIsReportedOncePerInstall() {
        service.report300();
        service.report300();
        idleUntil(() -> reports().stream().anyMatch(r -> r.endsWith("[action=arriveControl,redpackNum=0]")));
        // One more second gives a second report time to appear before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, reports().stream().filter(r -> r.contains("action=arriveControl")).count());
    }
}
