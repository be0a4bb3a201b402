/*
 * Checks the game server's init config as the SDK takes it in: values in
 * GameServerStandIn.initConfig are expected back from XSBusiSdk's getters and InitConfigService's
 * rule lists, and stored for a new service. The second test sends one request path through both
 * spellings of BaseService.ResponseCallback and records which method hears success, a server code
 * and a network failure.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valrera.android.SdkTestBase;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.LuckyDrawRules;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.TimeService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerConfigTest extends SdkTestBase {

    @Test
    public void initConfigValuesReachXSBusiSdk() throws Exception {
        // The expected values come from GameServerStandIn's own initConfig, so they follow any
        // change made there.
        JSONObject sent = GameServerStandIn.initConfig;
        startGame();
        assertEquals(sent.getInt("combineRate"), XSBusiSdk.getCombineRate());
        assertEquals(sent.getInt("fullVideoCount"), XSBusiSdk.getFullVideoCount());
        assertEquals(sent.getBoolean("bidding"), XSBusiSdk.bidding());
        assertEquals(sent.getBoolean("showToast"), XSBusiSdk.isShowToast());
        assertEquals(sent.getBoolean("busiOpen"), XSBusiSdk.isBusiOpen());
        assertEquals(sent.getBoolean("optimizePop"), XSBusiSdk.getOptimizePop());
        assertEquals(sent.getDouble("usToYnRate"), XSBusiSdk.getUsToYnRate(), 0);
        assertArrayEquals(new double[]{0.05, 0.1, 0.2, 0.5, 1.0}, XSBusiSdk.getTaiChiTop(), 0);
        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        // Entry 1 is the second lucky draw rule: chances from 4 on, open-ended, at 50 points.
        LuckyDrawRules rule = service.getLuckyDrawRules().get(1);
        assertArrayEquals(new int[]{4, -1}, rule.times);
        assertEquals(50, rule.startScore);
        AdRule force = service.getForceCfgs().get(0);
        assertArrayEquals(new int[]{3, 5}, force.rate);

        // The config fetched is stored, and a new service reads it back before fetching.
        assertEquals(3, new InitConfigService().getData().combineRate);
    }

    @Test
    public void responseCallbacksHearEachOutcomeUnderEitherName() {
        startGame();
        TimeService service = ServiceManager.getService(TimeService.class);
        List<String> heard = new ArrayList<>();
        // This spelling gives a network failure to onError with an int code and a server code to
        // onFailure with a String code.
        BaseService.ResponseCallback<JSONObject> errorNames = new BaseService.ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(String path, JSONObject result, String msg) {
                heard.add("success " + msg);
            }

            @Override
            public void onError(String path, int code, String msg) {
                heard.add("error " + code);
            }

            @Override
            public void onFailure(String path, String code, String msg) {
                heard.add("failure " + code);
            }
        };
        // The other spelling: onFailure with an int code hears network failures and onServerError
        // the server's String code, so onFailure means opposite outcomes by its parameter type.
        BaseService.ResponseCallback<JSONObject> failureNames = new BaseService.ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(String path, JSONObject result, String msg) {
            }

            @Override
            public void onFailure(String path, int code, String msg) {
                heard.add("network " + code);
            }

            @Override
            public void onServerError(String path, String code, String msg) {
                heard.add("server " + code);
            }
        };
        // osnr/newer/draw pays once: the first post succeeds with msg ok and each later one gets
        // server code 100010.
        service.postRequest("osnr/newer/draw", new HashMap<>(), errorNames);
        // Waiting after each request keeps one answer per request, so heard stays in request
        // order.
        idleUntil(() -> heard.size() == 1);
        service.postRequest("osnr/newer/draw", new HashMap<>(), errorNames);
        idleUntil(() -> heard.size() == 2);
        service.postRequest("osnr/newer/draw", new HashMap<>(), failureNames);
        idleUntil(() -> heard.size() == 3);
        // With the path DOWN, both spellings hear the network failure as code -1.
        GameServerStandIn.failing.put("osnr/newer/draw", GameServerStandIn.DOWN);
        service.postRequest("osnr/newer/draw", new HashMap<>(), errorNames);
        idleUntil(() -> heard.size() == 4);
        service.postRequest("osnr/newer/draw", new HashMap<>(), failureNames);
        idleUntil(() -> heard.size() == 5);
        assertEquals(List.of("success ok", "failure 100010", "server 100010", "error -1", "network -1"), heard);
    }
}
