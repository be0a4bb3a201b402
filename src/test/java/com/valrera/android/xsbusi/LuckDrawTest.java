/*
 * Tests the lucky draw: score earns draw chances whose cost comes from the lucky draw rules in
 * InitConfigService's data, checkLuckyDrawChance spends score on the next chance, and luckDraw
 * asks the game server and answers through the lucky_result callback. The first test follows one
 * draw request at a time and its failures; the second walks the cost ranges, including an empty
 * and an out-of-range rule list.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;

import com.valrera.android.SdkTestBase;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class LuckDrawTest extends SdkTestBase {
    private LuckDrawServiceV3 service;

    @Before
    public void start() {
        startGame();
        service = ServiceManager.getService(LuckDrawServiceV3.class);
    }

    @Test
    public void scoresEarnChancesAndADrawPaysOneRequestAtATime() throws Exception {
        service.onScore(30);
        idle();
        assertEquals(1, callbacks("lucky_withdrawal_score").size());
        // Rules: chances 1 to 3 cost 20, from 4 on 50.
        assertEquals(20, service.getNextDrawScore());
        // 30 points cover one 20-point chance; taking it leaves 30 - 20 = 10.
        assertEquals(1, service.getLuckyDrawChanceCount());
        service.checkLuckyDrawChance();
        assertEquals(10, service.getScore());
        assertEquals(20, service.getNextDrawChanceScore());

        service.luckDraw();
        // The second call comes while the first request is still open, so only one request reaches
        // osnr/receive/v1.
        service.luckDraw();
        JSONObject result = awaitCallback("lucky_result");
        assertEquals(1, requestsTo("osnr/receive/v1"));
        assertEquals(0, result.getInt("code"));
        assertEquals(1, result.getInt("rewardType"));
        assertEquals("100", result.getString("rewardValue"));
        assertEquals("100", XSBusiSdk.getUserAmount());
        assertEquals("100", callbacks("refresh_account").get(0));

        // The count of draws made goes with the next request.
        service.luckDraw();
        awaitCallback("lucky_result");
        assertEquals("300", callbacks("refresh_account").get(1));

        GameServerStandIn.luckyDrawLimit = 2;
        service.luckDraw();
        assertEquals(-1, awaitCallback("lucky_result").getInt("code"));
        // A network failure still gives the game a lucky_result, with code -1 and the message
        // below.
        GameServerStandIn.failing.put("osnr/receive/v1", GameServerStandIn.DOWN);
        service.luckDraw();
        result = awaitCallback("lucky_result");
        assertEquals(-1, result.getInt("code"));
        assertEquals("Network error, please check your connection and try again", result.getString("msg"));
    }

    @Test
    public void drawCostsFollowTheRuleRanges() {
        service.onScore(200);
        // 20 + 20 + 20 + 50 + 50 = 160 leaves 40: five chances.
        assertEquals(5, service.getLuckyDrawChanceCount());
        for (int i = 0; i < 3; i++) {
            // Chances 1 to 3 cost 20 each: 200 - 60 = 140, and the next one, chance 4, costs 50.
            service.checkLuckyDrawChance();
        }
        assertEquals(50, service.getNextDrawScore());
        // Under 50 points the check takes no chance.
        service.checkLuckyDrawChance();
        service.checkLuckyDrawChance();
        service.checkLuckyDrawChance();
        // 140 - 50 - 50 = 40; the third check finds 40 under 50 and leaves it.
        assertEquals(40, service.getScore());

        // With no rules every chance costs 20.
        List<LuckyDrawRules> rules = ServiceManager.getService(InitConfigService.class).getData().luckyDrawRules;
        // The service is expected to read this same list, so clearing it changes the costs at
        // once: 40 / 20 = 2 chances.
        rules.clear();
        assertEquals(20, service.getNextDrawScore());
        assertEquals(2, service.getLuckyDrawChanceCount());
        // An open range that starts after the next chance doesn't hold it.
        LuckyDrawRules open = new LuckyDrawRules();
        open.times = new int[]{7, -1};
        open.startScore = 50;
        rules.add(open);
        // Five chances are taken, so the next is the sixth, before the range's start of 7.
        assertEquals(20, service.getNextDrawScore());
    }
}
