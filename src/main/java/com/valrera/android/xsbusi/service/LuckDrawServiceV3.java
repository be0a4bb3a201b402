/*
 * Tracks a stored game score and turns it into lucky-draw chances whose cost comes from tiered
 * rules in InitConfigService, falling back to 20 points. onScore adds points, checkLuckyDrawChance
 * spends the current cost for one chance, and the count methods simulate that spending without
 * writing anything. luckDraw posts one draw request at a time, guarded by isReq. It counts
 * successful draws, credits type-1 rewards to GameDataService, and reports every outcome to the
 * bridge as a "lucky_result" JSON callback.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.util.NumberUtil;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDraw;
import com.valrera.android.xsbusi.module.LuckDrawConfig;
import com.valrera.android.xsbusi.module.LuckyDrawRules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service of lucky draw.
 */
public class LuckDrawServiceV3 extends BaseService<LuckDrawConfig> {
    public static final String KEY_GAME_SCORE = "key_game_score";
    /**
     * Stored number of draw chances earned so far; the next chance uses this plus one as its rule
     * index.
     */
    private static final String KEY_LUCKYDRAW_GOTCOUNT = "lucky_draw_get_count";
    /**
     * Stored number of draws that came back with reward data; it is sent as rewardCount and never
     * decreases.
     */
    private static final String KEY_LUCKY_COUNT = "luck_draw_count";

    /**
     * Set by luckDraw and cleared in each of the three callbacks, so only one draw request is in
     * flight at a time.
     */
    private boolean isReq = false;

    public LuckDrawServiceV3() {
        // The config from BaseService may still be null here, so an empty LuckDrawConfig is put in
        // its place.
        if (config == null) {
            config = new LuckDrawConfig();
        }
    }

    private void addLuckyDrawCount() {
        int count = getLuckyDrawCount();
        count++;

        PrefsHelper.putInt2(KEY_LUCKY_COUNT, count);
    }

    private int getLuckyDrawCount() {
        return PrefsHelper.getInt2(KEY_LUCKY_COUNT, 0);
    }

    /**
     * Returns the startScore of the first rule whose times range [times[0], times[1]] contains
     * index, or 20 when there are no rules or none match. For example, with rules {times [1,3],
     * 30} and {times [4,-1], 50}, index 5 finds nothing in the first rule and returns 50 from the
     * second.
     */
    private int getLuckyDrawMaxScoreValue(int index) {
        InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
        List<LuckyDrawRules> rules = initConfigService.getLuckyDrawRules();
        if (rules == null || rules.isEmpty()) {
            return 20;
        }
        for (LuckyDrawRules rule : rules) {
            int start = rule.times[0];
            int end = Integer.MAX_VALUE;

            // -1 marks an open-ended range
            if (rule.times[1] != -1) {
                end = rule.times[1];
            }
            // The loop runs no further than index, so it only finds a match when start <= index <=
            // end; if start is above index, the body never runs.
            for (int i = start; i <= end && i <= index; i++) {
                if (index == i) {
                    return rule.startScore;
                }
            }
        }
        return 20;
    }

    private int getNextLuckyDrawGotCount() {
        return PrefsHelper.getInt2(KEY_LUCKYDRAW_GOTCOUNT, 0) + 1;
    }

    private void innerLuckDraw() {
        Map<String, Object> params = new HashMap<>();
        // One more than the number of completed draws, so the server sees which draw this is.
        params.put("rewardCount", getLuckyDrawCount() + 1);
        params.put("types", 13);
        // 请求幸运转盘
        postRequest("osnr/receive/v1", params, new ResponseCallback<LuckDraw>() {
            @Override
            public void onSuccess(String requestUrl, LuckDraw luckDraw, String message) {
                isReq = false;

                // A successful response without data counts as a failed draw, and the draw count
                // is left unchanged.
                if (luckDraw.data == null) {
                    BridgeProvider.getBridge().sendCallback(
                            "lucky_result",
                            JSON.toJSONString(new LuckDrawResult(-1, "Lottery failed, please try again", -1))
                    );
                } else {
                    // Only draws that carry data raise the count, which changes the next
                    // rewardCount.
                    addLuckyDrawCount();
                    int rewardId = luckDraw.data.rewardId;
                    onLuckyReward(luckDraw);
                    LuckDrawResult drawResult = new LuckDrawResult(0, "Congratulations on winning the prize", rewardId);
                    drawResult.rewardType = luckDraw.data.rewardType;
                    // The reward value is floored to a whole-number string, so "12.7" becomes "12"
                    // and unparsable text becomes "0".
                    drawResult.rewardValue = NumberUtil.floorStringValue(luckDraw.data.rewardValue);
                    BridgeProvider.getBridge().sendCallback("lucky_result", JSON.toJSONString(drawResult));
                }
            }

            @Override
            public void onError(String requestUrl, int code, String message) {
                isReq = false;
                BridgeProvider.getBridge().sendCallback("lucky_result", JSON.toJSONString(
                        new LuckDrawResult(-1, SdkInitializer.application.getString(R.string.network_error_check), -1)
                ));
            }

            @Override
            public void onFailure(String requestUrl, String errorCode, String message) {
                isReq = false;
                BridgeProvider.getBridge().sendCallback("lucky_result", JSON.toJSONString(
                        new LuckDrawResult(-1, SdkInitializer.application.getString(R.string.network_error_check), -1)
                ));
            }
        });

        // 上报
        try {
            // Runs after postRequest no matter what the draw's outcome is; any failure to report
            // is only printed.
            TrackingUtils.reportAction("startLuckDraw");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLuckyReward(LuckDraw luckyDraw) {
        // Only reward type 1 is credited to GameDataService and refreshes the account; other types
        // are passed to the bridge only.
        if (luckyDraw.data.rewardType == 1) {
            GameDataService gameService = ServiceManager.getService(GameDataService.class);
            gameService.onReward(1003, luckyDraw.data.rewardValue, luckyDraw.data.balance);
            XSBusiSdk.refreshAccount();
        }
    }

    public void checkLuckyDrawChance() {
        int nextGotCount = getNextLuckyDrawGotCount();
        int rewardChance = getLuckyDrawMaxScoreValue(nextGotCount);
        int score = getScore();
        // getScore is capped at the cost, so this holds exactly when the stored score reaches the
        // cost. For example, with a stored 45 and a next cost of 30, the chance count goes up and
        // the score drops to 15. Each call grants at most one chance.
        if (score >= rewardChance) {
            PrefsHelper.putInt2(KEY_LUCKYDRAW_GOTCOUNT, nextGotCount);
            PrefsHelper.putInt2(KEY_GAME_SCORE, PrefsHelper.getInt2(KEY_GAME_SCORE, 0) - rewardChance);
        }
    }

    public int getLuckyDrawChanceCount() {
        try {
            int score = PrefsHelper.getInt2(KEY_GAME_SCORE, 0);
            int nextGotCount = getNextLuckyDrawGotCount();
            int count = 0;
            // Spends a copy of the score on successive costs without saving it, and stops at 99.
            // For example, a score of 70 with costs 30, 30, 50 gives 2, because 70-30-30 leaves
            // 10, which is less than 50.
            for (int i = 0; i < 99; i++) {
                int rewardChance = getLuckyDrawMaxScoreValue(nextGotCount);
                if (score < rewardChance) {
                    return count;
                }
                count++;
                score -= rewardChance;
                nextGotCount++;
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getNextDrawChanceScore() {
        try {
            int score = PrefsHelper.getInt2(KEY_GAME_SCORE, 0);
            // Scans the rule indices from 1 rather than from the earned count, and returns the
            // first cost above the stored score. It returns 0 when none of indices 1 to 98 is
            // higher, and 200 if an exception occurs.
            for (int i = 1; i < 99; i++) {
                int rewardChance = getLuckyDrawMaxScoreValue(i);
                if (rewardChance > score) {
                    return rewardChance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 200;
        }
        return 0;
    }

    public int getNextDrawScore() {
        int nextGotCount = getNextLuckyDrawGotCount();
        return getLuckyDrawMaxScoreValue(nextGotCount);
    }

    public int getScore() {
        int score = PrefsHelper.getInt2(KEY_GAME_SCORE, 0);
        int i = getNextDrawScore();
        // Caps the score at the next cost: a stored 45 with a cost of 30 reads as 30, and a stored
        // 12 reads as 12.
        return score >= i ? i : score;
    }

    public void luckDraw() {
        if (isReq) {
            return;
        }

        isReq = true;
        innerLuckDraw();
    }

    public void onScore(int score) {
        // Adds to the stored score, so a negative score lowers it. The bridge is then notified
        // with an empty payload.
        PrefsHelper.putInt2(KEY_GAME_SCORE, PrefsHelper.getInt2(KEY_GAME_SCORE, 0) + score);
        BridgeProvider.getBridge().sendCallback("lucky_withdrawal_score", "");
    }
}
