/*
 * Tests RedPacketServiceV3 against GameServerStandIn and StandInFullscreenAd: a config request
 * answers through redpacket_config, and a click with its configId answers through redpacket_got
 * after drawing, with a video when the config's hasExtraRewardv2 says so. Whether a level needs a
 * video comes from the force rules in InitConfigService's data, checked by hasExtraReward against
 * the SUCC count, and isFullVideo picks a full video over a reward video. The tests change that
 * data and the ad's static fields before clicking to reach each branch, and also cover double,
 * task and newcomer rewards, the combine-rate countdown and event reports.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.StandInFullscreenAd;
import com.valrera.android.SdkTestBase;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class RedPacketTest extends SdkTestBase {
    private RedPacketServiceV3 service;

    @Before
    public void start() {
        service = ServiceManager.getService(RedPacketServiceV3.class);
    }

    /**
     * Asks for the type-1 (level) config and checks it came back with code 0; its configId is what
     * a click sends back.
     */
    private JSONObject levelConfig() throws Exception {
        service.getWinRewardConfig(1);
        JSONObject result = awaitCallback("redpacket_config");
        assertEquals(0, result.getInt("code"));
        return result.getJSONObject("config");
    }

    /**
     * first selects the handler's first-click path; the result is the next redpacket_got callback.
     */
    private JSONObject click(JSONObject config, boolean first) throws Exception {
        service.handleRedPacketClick(config.getString("configId"), first);
        return awaitCallback("redpacket_got");
    }

    @Test
    public void levelRedPacketIsDrawnWithoutAnAdUntilTheForceRuleFires() throws Exception {
        startGame();
        JSONObject config = levelConfig();
        assertEquals(1, config.getInt("times"));
        assertEquals("5000", config.getString("value"));
        assertEquals("15000", config.getString("videoValue"));
        assertFalse(config.getBoolean("hasExtraRewardv2"));

        JSONObject got = click(config, false);
        assertEquals(0, got.getInt("code"));
        assertEquals("5000", got.getString("amount"));
        assertFalse(got.getBoolean("rewarded"));
        // One drawn level raises the SUCC count to 1 and the balance by the plain value, 5000.
        assertEquals(1, XSBusiSdk.getSUCCCount());
        assertEquals("5000", XSBusiSdk.getUserAmount());
        assertEquals("5000", callbacks("refresh_account").get(0));
        // checkLogin counted the level.
        assertEquals(1, ServiceManager.getService(WithdrawServiceV5.class).mDayCount);

        // Level 4 is the first forced one (stage 1, rate 3): a reward video past full-video count 2.
        service.setSUCCCount(3);
        config = levelConfig();
        assertTrue(config.getBoolean("hasExtraRewardv2"));
        assertFalse(config.getBoolean("isFullVideo"));
        got = click(config, false);
        assertTrue(got.getBoolean("rewarded"));
        assertEquals("12750", got.getString("amount"));
        assertEquals(1, callbacks("reward_video_play").size());
        // One reward_video_play callback and one ad shown; the count moves to 4 and the user
        // amount follows GameServerStandIn's balance.
        assertEquals(1, StandInFullscreenAd.shows);
        assertEquals(4, XSBusiSdk.getSUCCCount());
        assertEquals(String.valueOf(GameServerStandIn.balance()), XSBusiSdk.getUserAmount());
    }

    @Test
    public void forcedLevelsPlayAFullVideoUpToTheFullVideoCountOrAsBiddingDecides() throws Exception {
        startGame();
        InitConfig.Data data = ServiceManager.getService(InitConfigService.class).getData();
        // With fullVideoCount raised to 4, the same count-3 level is expected to play a full
        // video.
        data.fullVideoCount = 4;
        service.setSUCCCount(3);
        JSONObject config = levelConfig();
        assertTrue(config.toString(), config.getBoolean("isFullVideo"));
        assertTrue(click(config, false).getBoolean("rewarded"));

        // Bidding with equal revenue on both providers picks the full video.
        data.fullVideoCount = 0;
        data.bidding = true;
        // Count 8 is the next firing point (3 + 5); with fullVideoCount 0 the choice is left to
        // bidding, and the config is expected to say reward video, not full video.
        service.setSUCCCount(8);
        config = levelConfig();
        assertTrue(config.getBoolean("hasExtraRewardv2"));
        assertFalse(config.getBoolean("isFullVideo"));
        assertEquals(0, click(config, false).getInt("code"));
        assertEquals(2, StandInFullscreenAd.shows);
    }

    @Test
    public void clicksWhileRunningOnUnknownIdsAndOnFailedAdsAnswerAsTheCodeSays() throws Exception {
        // Set before startGame so no ad fills from the start; an unknown configId is expected to
        // answer -1 with realSource 1.
        StandInFullscreenAd.fill = false;
        startGame();
        JSONObject unknown = new JSONObject().put("configId", "no-such-id");
        JSONObject got = click(unknown, false);
        assertEquals(-1, got.getInt("code"));
        assertEquals(1, got.getInt("realSource"));

        // An ad that is still loading: the second click is refused, the first draws once shown.
        StandInFullscreenAd.fill = true;
        StandInFullscreenAd.loadDelayMs = 3000;
        service.setSUCCCount(3);
        JSONObject config = levelConfig();
        // This click starts a video that takes 3 s to load; the next click, made while it runs, is
        // refused with -1.
        service.handleRedPacketClick(config.getString("configId"), false);
        idle();
        got = click(config, false);
        assertEquals(-1, got.getInt("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The third redpacket_got, after the unknown id and the refusal, is the first click's draw
        // once the ad shows.
        idleUntil(() -> callbacks("redpacket_got").size() == 3);
        got = new JSONObject(callbacks("redpacket_got").get(2));
        assertEquals(0, got.getInt("code"));
        assertTrue(got.getBoolean("rewarded"));

        // An ad closed before its end still draws the plain amount.
        StandInFullscreenAd.watchedToEnd = false;
        service.setSUCCCount(7);
        config = levelConfig();
        got = click(config, false);
        assertEquals(0, got.getInt("code"));
        assertFalse(got.getBoolean("rewarded"));
        assertEquals(config.getString("value"), got.getString("amount"));
    }

    @Test
    public void otherRedPackTypesAlwaysPlayAVideoAndTheFirstClickPathReportsAFailedAd() throws Exception {
        startGame();
        service.getWinRewardConfig(2);
        JSONObject config = awaitCallback("redpacket_config").getJSONObject("config");
        assertTrue(config.getBoolean("hasExtraRewardv2"));
        assertFalse(config.getBoolean("isFullVideo"));
        // Type 2 asks for a reward video on every config; on the first-click path a watched ad
        // pays the rewarded 2000.
        JSONObject got = click(config, true);
        assertEquals(0, got.getInt("code"));
        assertTrue(got.getBoolean("rewarded"));
        assertEquals("2000", got.getString("amount"));

        StandInFullscreenAd.watchedToEnd = false;
        service.getWinRewardConfig(3);
        config = awaitCallback("redpacket_config").getJSONObject("config");
        // An ad closed early on the first-click path is reported as code -3, with realSource 3 for
        // the type asked.
        got = click(config, true);
        assertEquals(-3, got.getInt("code"));
        assertEquals(3, got.getInt("realSource"));
    }

    @Test
    public void doubleAndTaskRewardsAreDrawnWithoutAnAd() throws Exception {
        startGame();
        click(levelConfig(), false);
        String doubleId = service.getDoubleRewardConfig();
        JSONObject got = click(new JSONObject().put("configId", doubleId), false);
        // The double goes out as red-pack type 11.
        assertEquals("11000", got.getString("amount"));
        assertEquals(0, StandInFullscreenAd.shows);

        // A task config for 7 is expected to mark TASK_GOT_7 in PrefsHelper once drawn and to
        // answer with realSource 9.
        String taskId = service.getTaskRewardConfig(7);
        got = click(new JSONObject().put("configId", taskId), false);
        assertEquals(0, got.getInt("code"));
        assertEquals(9, got.getInt("realSource"));
        assertEquals(1, PrefsHelper.getInt2("TASK_GOT_7", 0));
        // On failure the message lists GameServerStandIn's requests, to show which draws reached
        // the server.
        assertEquals(GameServerStandIn.requests.toString(), "18000", XSBusiSdk.getUserAmount());
    }

    @Test
    public void newcomerRewardIsPaidOnce() throws Exception {
        startGame();
        service.getNewReward();
        JSONObject reward = awaitCallback("new_reward");
        assertEquals(0, reward.getInt("code"));
        assertEquals("5000", reward.getString("amount"));
        assertEquals(5000.0, ServiceManager.getService(GameDataService.class).getAmount(), 0);
        service.getNewReward();
        assertEquals(-1, awaitCallback("new_reward").getInt("code"));
    }

    @Test
    public void syntheticCheckCountsDownTheCombineRateAndFetchesALevelConfig() throws Exception {
        startGame();
        // The server's combineRate of 3 counts down one per call: 2, 1, then 0, which also fetches
        // a level config and restarts the count at 2.
        assertEquals(2, service.syntheticCheck());
        assertEquals(1, service.syntheticCheck());
        assertEquals(0, service.syntheticCheck());
        assertEquals(1, awaitCallback("redpacket_config").getJSONObject("config").getInt("times"));
        assertEquals(2, service.syntheticCheck());

        // busiOpen is turned off after this service is built, and its checks are expected to
        // answer 0 each time.
        RedPacketServiceV3 closed = new RedPacketServiceV3();
        ServiceManager.getService(InitConfigService.class).getData().busiOpen = false;
        assertEquals(0, closed.syntheticCheck());
        assertEquals(0, closed.syntheticCheck());
    }

    @Test
    public void redPacketEventIsReportedWithSourceCountAndBalance() {
        startGame();
        service.setSUCCCount(4);
        service.onRedPacketEvent("red_show", 1);
        // With nothing earned the balance reads 0; the report carries action, source, red count 4
        // and balance, and Firebase gets the same action name.
        idleUntil(() -> reports().stream().anyMatch(r -> r.endsWith("[action=red_show,source=1,redCount=4,balance=0]")));
        idleUntil(() -> firebaseEvents().contains("red_show"));
    }

    @Test
    public void forceRulesFireByStageAndCycleThroughTheirRates() {
        startGame();
        InitConfig.Data data = ServiceManager.getService(InitConfigService.class).getData();
        // Stage [1,-1] with rates 3, 5: a new stage fires at 1 + 3 - 1 = 3, then 3 + 5, then 8 + 3.
        assertFalse(service.hasExtraReward(2, true));
        // Count 3 fires with either second argument; counts between firing points don't.
        assertTrue(service.hasExtraReward(3, false));
        assertTrue(service.hasExtraReward(3, true));
        assertFalse(service.hasExtraReward(7, true));
        assertTrue(service.hasExtraReward(8, true));
        assertFalse(service.hasExtraReward(10, true));
        assertTrue(service.hasExtraReward(11, true));

        // A second stage starts its own cycle; outside every range nothing fires.
        data.forceCfgs.get(0).times = new int[]{1, 20};
        data.forceCfgs.add(adRule(21, -1, 2));
        // The new stage starts at 21, so it fires at 21 + 2 - 1 = 22 and then every 2: 24.
        assertTrue(service.hasExtraReward(22, true));
        assertTrue(service.hasExtraReward(24, true));
        data.forceCfgs.get(1).times = new int[]{30, 40};
        // 25 now lies past the first stage's end of 20 and before the second's start of 30.
        assertFalse(service.hasExtraReward(25, true));
        data.forceCfgs.clear();
        assertFalse(service.hasExtraReward(100, true));
    }

    /**
     * Builds a force rule over [start, end] with a single rate; an end of -1 leaves the range
     * open.
     */
    private static AdRule adRule(int start, int end, int rate) {
        AdRule rule = new AdRule();
        rule.times = new int[]{start, end};
        rule.rate = new int[]{rate};
        return rule;
    }
}
