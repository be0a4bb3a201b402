/*
 * Manages red-packet rewards for the game bridge: it fetches a reward offer from the server,
 * caches it as a RedPacketRewardConfig keyed by configId, and later claims it, optionally after an
 * ad. Offers come from getWinRewardConfig, called directly or by syntheticCheck when its countdown
 * runs out, or from getDoubleRewardConfig and getTaskRewardConfig, which build them locally. A
 * claim starts at handleRedPacketClick, may play a video, then posts to a draw endpoint chosen by
 * realSource. Results go back through BridgeProvider as "redpacket_config", "redpacket_got" or
 * "new_reward" callbacks. Progress counters, user level and the last forced-ad stage persist in
 * PrefsHelper.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ads.AdManager;
import com.valrera.android.sdk.ads.AdProvider;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.toast.RewardToast;
import com.valrera.android.sdk.utils.ToastUtils;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.util.NumberUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * Pending offers by configId. An entry is added when an offer is built and removed only after
     * a successful claim, so offers whose claim failed stay claimable.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds whose ad or claim is in progress. getRedPacketReward(String) rejects a second
     * ad-backed claim while an id is here; each ad failure and each server response removes it.
     */
    private Set<String> rewardDoingMap = new HashSet<>();
    /**
     * Bound to the main looper, so deferred claims run on the UI thread whichever thread calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
    public static String KEY_USER_LEVEL = "USER_LEVEL";

    /**
     * Lazy cache for syntheticCheck: isBusiness is read from XSBusiSdk once per instance, and
     * isGotBusiness records that the read happened.
     */
    private volatile boolean isGotBusiness = false;
    private volatile boolean isBusiness = false;

    /**
     * Holds "stageStart_rateIndex_level" of the last forced ad, read and written only by
     * hasExtraReward through getLastForce and saveLastForce.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";
    private static final String KEY_300_REPORT = "REPORT_300";
    /**
     * Countdown persisted by syntheticCheck; -1 (absent) means the countdown has not started yet.
     */
    private static final String KEY_REMAINING_COUNT = "remaining_count";
    /**
     * Highest level whose red packet was claimed; the next level to offer is this value plus one.
     */
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";

    /**
     * Level of the last level offer requested through getWinRewardConfig(1). It stays 0 until that
     * first request, so getDoubleRewardConfig falls back to the stored count.
     */
    private int redCount = 0;

    public RedPacketServiceV3() {
        // BaseService may leave config null, so a default instance keeps later reads from failing.
        if (config == null) {
            config = new RedPacketConfigV2();
        }
    }


    private int getCombineRateNew() {
        return XSBusiSdk.getCombineRate();
    }

    public int getSUCCCOUNT() {
        return PrefsHelper.getInt2(KEY_SUC_COUNT, 0);
    }

    public void setSUCCCount(int value) {
        PrefsHelper.putInt2(KEY_SUC_COUNT, value);
    }


    /**
     * One-shot persisted flag: once set to 1 it is never cleared by this class.
     */
    public void setReport300() {
        PrefsHelper.putInt2(KEY_300_REPORT, 1);
    }


    private boolean hasReport300() {
        return PrefsHelper.getInt2(KEY_300_REPORT, 0) == 1;
    }


    /**
     * Builds a local offer with no ad step (hasExtraRewardv2 false), so claiming it goes straight
     * to the draw request. For example, if no level offer has been requested yet and 4 levels are
     * claimed, times and index become 5.
     */
    public String getDoubleRewardConfig() {
        int count = redCount;
        if (redCount == 0) {
            count = getSUCCCOUNT() + 1;
        }
        RedPacketRewardConfig config = new RedPacketRewardConfig();
        // realSource 11 is neither 1 nor 9, so the claim posts to the generic redpack draw
        // endpoint with redPackType 11.
        config.realSource = 11;
        config.source = 1001;
        config.hasExtraRewardv2 = false;
        config.times = count;
        config.index = count;
        // When the SDK optimizes pop-ups, the bridge is told not to show the red-packet UI.
        if (XSBusiSdk.getOptimizePop()) {
            config.showRedUI = false;
        } else {
            config.showRedUI = true;
        }
        rewardConfigMap.put(config.configId, config);
        return config.configId;
    }

    /**
     * Task offers reuse times and index to carry the task id, which the claim sends as taskId and
     * passes to TaskService.taskGot on success.
     */
    public String getTaskRewardConfig(int taskId) {
        RedPacketRewardConfig config = new RedPacketRewardConfig();
        config.realSource = 9;  //任务奖励类型9
        config.source = 1001;
        config.hasExtraRewardv2 = false;
        config.times = taskId;
        config.index = taskId;
        if (XSBusiSdk.getOptimizePop()) {
            config.showRedUI = false;
        } else {
            config.showRedUI = true;
        }
        rewardConfigMap.put(config.configId, config);
        return config.configId;
    }


    /**
     * Claims the new-user reward. A success with amount and balance is credited under source 1007,
     * and the bridge then gets "new_reward" with code 0. Errors and failures send code -1 with
     * amount "0".
     */
    public void getNewReward() {
        postRequest("osnr/newer/draw", new HashMap<>(), new ResponseCallback<RedPacketGetResult>() {
            @Override
            public void onSuccess(String url, RedPacketGetResult result, String key) {
                if (!TextUtils.isEmpty(result.data.amount) && !TextUtils.isEmpty(result.data.balance)) {
                    GameDataService dataService = ServiceManager.getService(GameDataService.class);
                    dataService.onReward(1007, result.data.amount, result.data.balance);
                }
                // Runs even when amount or balance is empty, so the bridge may receive code 0 with
                // an empty amount.
                sendNewRewardAction(0, result.data.amount);
            }

            @Override
            public void onError(String url, int code, String errorMsg) {
                sendNewRewardAction(-1, "0");
            }

            @Override
            public void onFailure(String url, String msg, String e) {
                sendNewRewardAction(-1, "0");
            }
        });
    }

    /**
     * 获取红包配置
     */
    public void getWinRewardConfig(int realSource) {
        Map<String, Object> params = new HashMap<>();
        // Only the level branch changes this. Other sources request by redPackType, and their
        // count is not used in the callback.
        int currentTimes = getSUCCCOUNT();
        String url = "";
        if (realSource == 1) {
            // The next level after the last claimed one. For example, 7 claimed gives a gateNumber
            // and questionId of 8.
            currentTimes = getSUCCCOUNT() + 1;
            redCount = currentTimes;
            url = "osnr/gt/rpV1";
            params.put("gateNumber", currentTimes);
            params.put("questionId", currentTimes);
            params.put("openTag", 0);
        } else {
            url = "xigua/redpack/info/show/v1";
            params.put("redPackType", realSource);
        }
        // Captured for the callback, because currentTimes is reassigned and so cannot be used
        // there.
        int now = currentTimes;
        postRequest(url, params, new ResponseCallback<RedPacketValue>() {
            @Override
            public void onSuccess(String url, RedPacketValue result, String key) {
                // A response without data is reported as an error, the same as a network failure.
                if (result.data != null) {
                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
                    rewardConfig.realSource = realSource;
                    rewardConfig.source = 1001;
                    // Amounts are floored to strings by NumberUtil before they reach the bridge.
                    rewardConfig.value = NumberUtil.floorStringValue(result.data.amount);
                    rewardConfig.videoValue = NumberUtil.floorStringValue(result.data.videoAmount);
                    rewardConfig.type = 3;
                    if(realSource == 1){
                        // Passes the count of claimed levels (now - 1) to the forced-ad check and
                        // saves the stage when an ad is forced. Only offers with an ad get a video
                        // mode.
                        rewardConfig.hasExtraRewardv2 = hasExtraReward(now - 1, true);
                        if (rewardConfig.hasExtraRewardv2) {
                            rewardConfig.isFullVideo = isFullVideoMode(now);
                        }
                        rewardConfig.times = now;
                        rewardConfig.index = now;
                    }else{
                        // Offers that are not level offers always go through an ad, never in
                        // full-screen mode.
                        rewardConfig.hasExtraRewardv2 = true;
                        rewardConfig.isFullVideo = false;
                    }
                    if (XSBusiSdk.getOptimizePop()) {
                        rewardConfig.showRedUI = false;
                    } else {
                        rewardConfig.showRedUI = true;
                    }
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);
                    // The bridge receives the whole config, including configId, which it must pass
                    // back to handleRedPacketClick to claim.
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", rewardConfig));

                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, SdkInitializer.application.getString(R.string.red_package_config_error), null));
                }
            }

            @Override
            public void onError(String url, int code, String errorMsg) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, SdkInitializer.application.getString(R.string.red_package_config_error), null));
            }

            @Override
            public void onFailure(String url, String msg, String e) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, SdkInitializer.application.getString(R.string.red_package_config_error), null));
            }
        });
    }

    public int getUserLevelStr() {
        return PrefsHelper.getInt2(KEY_USER_LEVEL, 0);
    }

    /**
     * Levels up to getFullVideoCount use a full-screen video. For example, with a count of 5,
     * levels 1 to 5 are full-screen and level 6 is not.
     */
    private boolean isFullVideoMode(int times) {
        return times <= XSBusiSdk.getFullVideoCount();
    }


    /**
     * With first false the claim follows the offer's own ad rules on the main looper. With first
     * true a rewarded video always plays first, without checking rewardDoingMap, and nothing is
     * sent if the configId is unknown.
     */
    public void handleRedPacketClick(String configId, boolean first) {
        if (!first) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getRedPacketReward(configId);
                }
            });
        } else {
            RedPacketRewardConfig config = rewardConfigMap.get(configId);
            if (config == null) {
                return;
            }
            rewardDoingMap.add(configId);
            AdData adData = new AdData();
            adData.setId(config.realSource + "");
            adData.setSource(config.realSource + "");
            adData.setType("reward_video");
            adData.setRedPacket(true);
            XSAdSdk.showAd(adData, new XSAdSdk.AdListener() {
                @Override
                public void onPlayStart() {
                    BridgeProvider.getBridge().sendCallback("reward_video_play", "{}");
                }

                @Override
                public void onReward() {
                    // A completed video claims the doubled reward (rewardType 1 for levels).
                    getRedPacketReward(config, true);
                }

                @Override
                public void onFail() {
                    rewardDoingMap.remove(configId);
                    ToastUtils.showToast(XSBusi.context, "Video playback failed, please try again", Toast.LENGTH_LONG);
                    // Code -3 tells the bridge the video failed. No claim is made, and the offer
                    // stays in rewardConfigMap.
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, false, "0", config.realSource));
                }
            });
        }
    }

    /**
     * Sent if no claim result arrives within 5 seconds. Its random id matches no offer, so the
     * bridge only learns that receiving is still in progress.
     */
    private Runnable redPacketFallbackTask = new Runnable() {
        @Override
        public void run() {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-4, SdkInitializer.application.getString(R.string.red_receiving), UUID.randomUUID().toString(), false, "0"));
        }
    };
    /**
     * Created without a looper, so it uses the looper of the thread that constructs this service.
     * The fallback is posted and removed only through this handler.
     */
    private Handler mHandler = new Handler();

    private void getRedPacketReward(String configId) {
        RedPacketRewardConfig config = rewardConfigMap.get(configId);
        if (config == null) {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.not_found_red_config), configId, false, "0", 1));
            return;
        }
        // Offers without an extra reward are claimed at once with no ad and rewarded false.
        if (!config.hasExtraRewardv2) {
            getRedPacketReward(config, false);
        } else {
            // Blocks a second ad for the same offer while one is in progress.
            if (rewardDoingMap.contains(configId)) {
                sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.red_receiving), configId, false, "0", config.realSource));
                return;
            }
            rewardDoingMap.add(configId);
            AdData adData = new AdData();
            adData.setId(config.realSource + "");
            adData.setSource(config.realSource + "");
            if (config.isFullVideo) {
                adData.setType("full_video");
                adData.setCdIgnor(true);
            } else {
                // With bidding on, the ad type with the higher revenue wins. On equal revenue the
                // full-screen video is chosen and its cooldown ignored.
                if (XSBusiSdk.bidding()) {
                    AdProvider iFullVideoAdProvider = AdManager.getFullVideo();
                    AdProvider iRewardVideoAdProvider = AdManager.getRewardVideo();
                    if (iRewardVideoAdProvider.getRevenue() > iFullVideoAdProvider.getRevenue()) {
                        adData.setType("reward_video");
                    } else {
                        adData.setType("full_video");
                        adData.setCdIgnor(true);
                    }

                } else {
                    adData.setType("reward_video");
                }
            }
            adData.setRedPacket(true);
            XSAdSdk.showAd(adData, new XSAdSdk.AdListener() {
                @Override
                public void onPlayStart() {
                    // The hint toasts need a live activity from AdTracker to resolve strings. The
                    // bridge callback below is sent either way.
                    if (AdTracker.activityRef != null && AdTracker.activityRef.get() != null) {
                        if ("full_video".equals(adData.getType())) {
                            ToastUtils.showToast(XSBusi.context, AdTracker.activityRef.get().getString(R.string.video_close_five), Toast.LENGTH_SHORT);
                        } else if ("reward_video".equals(adData.getType())) {
                            ToastUtils.showToast(XSBusi.context, AdTracker.activityRef.get().getString(R.string.video_no_close), Toast.LENGTH_SHORT);
                        }
                    }
                    BridgeProvider.getBridge().sendCallback("reward_video_play", "{}");
                    if (XSBusiSdk.isShowToast()) {
                        // Shows the reward tip one second after the video starts. The delay uses
                        // the looper of the thread that calls onPlayStart.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RewardToast.showRewardTip(config.isFullVideo);
                            }
                        }, 1000L);
                    }
                }

                @Override
                public void onReward() {
                    getRedPacketReward(config, true);
                }

                @Override
                public void onFail() {
                    rewardDoingMap.remove(configId);
                    if (AdTracker.activityRef != null && AdTracker.activityRef.get() != null) {
                        ToastUtils.showToast(XSBusi.context, AdTracker.activityRef.get().getString(R.string.video_fail), Toast.LENGTH_LONG);
                    }
                    // A failed video still claims the base reward (rewarded false) instead of
                    // leaving the user with nothing.
                    getRedPacketReward(config, false);
                }
            });
        }
    }

    /**
     * Posts the draw request for one offer. Only source 1001 is supported. The endpoint and
     * parameters depend on realSource: 1 for levels, 9 for tasks, anything else the generic
     * redpack draw. Every outcome ends in exactly one "redpacket_got" callback, unless the
     * 5-second fallback fires first.
     */
    private void getRedPacketReward(RedPacketRewardConfig config, boolean rewarded) {
        Map<String, Object> params = new HashMap<>();
        if (config.source == 1001) {
            String path = null;
            if (config.realSource == 1) {
                params.put("gateNumber", config.times);
                params.put("questionId", config.index);
                params.put("rewardType", rewarded ? 1 : 0);
                path = "osnr/gt/rdV1";
            } else if (config.realSource == 9) {
                params.put("taskId", config.index);
                params.put("taskType", 0);
                path = "osnr/task/draw";

            } else {
                params.put("redPackType", config.realSource);
                path = "xigua/redpack/info/draw";
            }
            // Armed before the request. sendRedPacketRewardCallback cancels it, so a response
            // within 5 seconds suppresses the -4 result.
            mHandler.postDelayed(redPacketFallbackTask, 5000);//兜底
            postRequest(path, params, new ResponseCallback<RedPacketGetResult>() {
                @Override
                public void onSuccess(String url, RedPacketGetResult result, String key) {
                    rewardDoingMap.remove(config.configId);
                    // Only a response with both amount and balance counts as a success. Otherwise
                    // the offer stays cached and the bridge gets an error.
                    if (!TextUtils.isEmpty(result.data.amount) && !TextUtils.isEmpty(result.data.balance)) {
                        // Removing the offer makes a repeat claim with the same configId fail with
                        // "not found".
                        rewardConfigMap.remove(config.configId);
                        if (config.realSource == 1) {
                            // Records this level as claimed, so the next getWinRewardConfig(1)
                            // requests the level after it.
                            setSUCCCount(config.times);

                            params.put("amount", result.data.amount);
                            int level = PrefsHelper.getInt2(KEY_USER_LEVEL, 0);
                            if (level != result.data.level) {
                                PrefsHelper.putInt2(KEY_USER_LEVEL, result.data.level);
                            }
                            PrefsHelper.putInt2(KEY_NEXT_LEVEL_COUNT, result.data.nextLevelTitleCount);
                            WithdrawServiceV5 withdrawService = ServiceManager.getService(WithdrawServiceV5.class);
                            // Level claims also trigger a withdraw login check through
                            // WithdrawServiceV5.
                            withdrawService.checkLogin();
                        }else if(config.realSource == 9){
                            TaskService taskService = ServiceManager.getService(TaskService.class);
                            taskService.taskGot(config.times);
                            try {
                                TrackingUtils.reportAction("taskFinish");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        GameDataService dataService = ServiceManager.getService(GameDataService.class);
                        dataService.onReward(config.source, result.data.amount, result.data.balance);
                        XSBusiSdk.refreshAccount();
                        // The callback reports whether the video bonus applied and the floored
                        // amount.
                        sendRedPacketRewardCallback(new RedPacketRewardResult(0, "", config.configId, rewarded, NumberUtil.floorStringValue(result.data.amount), config.realSource));
                        try {
                            TrackingUtils.reportAction("redGot");
                            if (rewarded) {
                                TrackingUtils.reportAction("redGotVideo");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.network_error_check), config.configId, false, "0", config.realSource));
                    }
                }

                @Override
                public void onError(String url, int code, String errorMsg) {
                    rewardDoingMap.remove(config.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.network_error_check), config.configId, false, "0", config.realSource));
                }

                @Override
                public void onFailure(String url, String msg, String e) {
                    rewardDoingMap.remove(config.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.network_error_check), config.configId, false, "0", config.realSource));
                }
            });
        } else {
            // Any source other than 1001 gets an error result without a request.
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1, SdkInitializer.application.getString(R.string.unsupport_red_package_type), config.configId, false, "0", config.realSource));
        }
    }

    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result) {
        BridgeProvider.getBridge().sendCallback("redpacket_config", JSON.toJSONString(result));
    }

    private void sendRedPacketRewardCallback(RedPacketRewardResult result) {
        // Every reward result cancels the pending fallback, including results that were not
        // preceded by a request.
        mHandler.removeCallbacks(redPacketFallbackTask);
        BridgeProvider.getBridge().sendCallback("redpacket_got", JSON.toJSONString(result));
    }

    /**
     * Errors while building the JSON are swallowed, so the bridge then receives nothing.
     */
    private void sendNewRewardAction(int code, String amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            jsonObject.put("code", code);
            BridgeProvider.getBridge().sendCallback("new_reward", jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Counts down completed rounds and requests a level offer when the countdown reaches zero.
     * With a combine rate of 3 and no stored value, calls return 2, then 1, then 0. The 0 call
     * stores 3 again and calls getWinRewardConfig(1). It is synchronized so concurrent calls
     * cannot lose a decrement.
     */
    public synchronized int syntheticCheck() {
        if (!isGotBusiness) {
            isGotBusiness = true;
            isBusiness = XSBusiSdk.isBusiOpen();
        }
        // With business mode off, nothing is counted or requested, and 0 is returned without an
        // offer.
        if (!isBusiness) {
            return 0;
        }
        int left = PrefsHelper.getInt2(KEY_REMAINING_COUNT, -1);
        // First use: the current call already counts as one round, hence rate minus 1.
        if (left == -1) {
            left = getCombineRateNew() - 1;
        } else {
            left--;
        }
        // Also covers a combine rate of 1 or less, which reaches 0 or below at once.
        if (left <= 0) {
            PrefsHelper.putInt2(KEY_REMAINING_COUNT, getCombineRateNew());
            getWinRewardConfig(1);
        } else {
            PrefsHelper.putInt2(KEY_REMAINING_COUNT, left);
        }
        return left;
    }

    /**
     * Decides whether reward number now gets a forced ad, using the first rule whose range
     * [times[0], times[1]] contains now (-1 leaves a bound open) and whose interval is due. With
     * save set, it records the stage start, the rate index used and now. Rules that are not due
     * are skipped, and later ones are tried.
     */
    public boolean hasExtraReward(int now, boolean save) {
        boolean has = false;
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if (forceCfgs != null && !forceCfgs.isEmpty()) {
            for (AdRule rule : forceCfgs) {
                if (rule.times[0] == -1 || now >= rule.times[0]) {
                    if (rule.times[1] == -1 || now <= rule.times[1]) {
                        int lastStageStart = -1;
                        int lastRateIndex = -1;
                        int lastForceLevel = 0;
                        // The saved info must have three underscore-separated parts, since all
                        // three indexes are read.
                        String lastForce = getLastForce();
                        if(!TextUtils.isEmpty(lastForce)){
                            String[] lastSplit = lastForce.split("_");
                            lastStageStart = NumberUtil.parseIntSafe(lastSplit[0]);
                            lastRateIndex = NumberUtil.parseIntSafe(lastSplit[1]);
                            lastForceLevel = NumberUtil.parseIntSafe(lastSplit[2]);
                        }
                        // Same stage: the interval cycles through rate. For example, with rate
                        // {3,5} and a saved "1_0_3", the next forced ad is at 3+5=8 with index 1,
                        // and the one after that at 8+3=11 with index 0.
                        if (lastStageStart == rule.times[0]) {//阶段没有变化,按rate里的下一个间隔判断是否触发强更
                            lastRateIndex++;
                            // Wraps back to the first interval after the last one.
                            lastRateIndex = lastRateIndex > rule.rate.length - 1 ? 0 : lastRateIndex;
                            if (now >= (lastForceLevel + rule.rate[lastRateIndex])) {
                                has = true;
                                if (save) {
                                    saveLastForce(rule.times[0], lastRateIndex, now);
                                }
                                break;
                            }
                        } else {//阶段有变化,从新开始,取rate的第1个值判断是否触发强更
                            // New stage: fire on the level rate[0]-1 after the stage start. With
                            // start 1 and rate[0] 3, that is level 3. When times[0] is -1 and
                            // nothing is saved, lastStageStart already equals -1, so the same-stage
                            // branch runs instead and needs now >= rate[0].
                            if (now >= (rule.times[0] + rule.rate[0] - 1)) {
                                has = true;
                                if (save) {
                                    saveLastForce(rule.times[0], 0, now);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return has;
    }

    /**
     * Returns null when nothing has been saved, which hasExtraReward treats as no previous stage.
     */
    private String getLastForce() {
        return PrefsHelper.getString2(LAST_FORCE_INFO, null);
    }


    private void saveLastForce(int stageStart, int rateIndex, int level) {
        PrefsHelper.putString2(LAST_FORCE_INFO, stageStart + "_" + rateIndex + "_" + level);
    }

    /**
     * Reports a tracking event with the source, the stored claimed-level count and the current
     * balance. Any error is swallowed.
     */
    public void onRedPacketEvent(String eventName, int source) {
        try {
            JSONObject json = new JSONObject();
            json.put("source", "" + source);
            json.put("redCount", "" + getSUCCCOUNT());
            json.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            TrackingUtils.reportJsonEvent(eventName, json.toString());
        } catch (Exception ex) {
        }

    }

}
