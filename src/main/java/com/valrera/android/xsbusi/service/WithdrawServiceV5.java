/*
 * Drives withdrawals of in-game balance and keeps the withdraw tier config current. getGameConfig
 * either answers the bridge at once or starts an update, and that update's success or failure hook
 * sends the answer. withdraw checks the chosen tier and the balance locally, then posts the
 * request. Every outcome goes through sendWithdrawResult, which may first refresh the config
 * through RefreshCallback before onWithdrawComplete clears the withdrawDoing lock. The static
 * isExpired flag is shared by all instances and decides whether a config fetch is needed.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.UserInfoUtils;
import com.valrera.android.sdk.utils.ToastUtils;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.sdk.utils.DeviceUtils;
import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.util.LogUtil;
import com.valrera.android.xsbusi.util.NumberUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

    /**
     * Server error codes matched in the withdraw request's onServerError.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";

    /**
     * Result codes wrapped into a WithdrawResult for each local or remote outcome of withdraw.
     */
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008; //提现超时


    /**
     * Starts true so the first getGameConfig fetches. A successful update sets it false, and
     * checkLogin sets it back to true.
     */
    public static volatile boolean isExpired = true;
    /**
     * Stops a second config update from starting while one is in flight; both update hooks clear
     * it.
     */
    private volatile boolean getConfigDoing;
    private String mTitleCountConfig;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the service; used for toasts and retry delays.
     */
    Handler mHandler = new Handler();

    /**
     * Together with withdrawTTL this forms a 90-second lock. withdrawTTL holds the elapsedRealtime
     * at which the current withdraw started, and onWithdrawComplete resets both.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;

    private WithdrawItemV3 withdrawItem;//本次提现档位信息

    /**
     * Compared against titleCountConfig in checkLogin and reloaded from config.data.dayCount on
     * each successful update.
     */
    public int mDayCount = 0;
    /**
     * Set while a caller is waiting for withdraw_config, so that exactly one update hook replies
     * and then clears it.
     */
    private boolean callBack = false;

    /**
     * Fallback threshold returned by getControl when no tier applies.
     */
    public static int getControlLocal() {
        return 750000;
    }

    /**
     * Linear scan of the tiers that returns the first item with a matching id. It returns null
     * when the config is absent or no id matches.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return null;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    //是否属于 有时间限制的提现
    private boolean hasTimeLimit(WithdrawItemV3 withdrawItem) {
        return withdrawItem.type == 1;
    }


    /**
     * Ends each withdraw that reaches sendWithdrawResult. The lock is released before the bridge
     * and tracking calls below, so a new withdraw can start.
     */
    final void onWithdrawComplete(WithdrawResult withdrawResult) {
        withdrawDoing = false;
        withdrawTTL = 0;
        withdrawItem = null;

        if (withdrawResult.code.equals("0")) {
            BridgeProvider.getBridge().sendCallback("withdraw", "{}");
            double usToYn = XSBusiSdk.getUsToYnRate() * 75.0;
            String format = new DecimalFormat("0.00000000").format(usToYn);
            // DecimalFormat follows the default locale, which may use a comma as the decimal
            // separator; the replace makes the reported value use a dot.
            format = format.replace(",", ".");
            TrackingUtils.reportAction("JB_WITHDRAW:" + format);
        }
    }


    /**
     * Re-fetches the config with the service's usual action and params. RefreshCallback retries on
     * errors while count stays above 1.
     */
    final void refreshWithdrawConfig(WithdrawResult result, int count) {
        postRequest(getRequestAction(), getRequestParams(), new RefreshCallback(this, result, count));
    }


    private void sendWithdrawResult(WithdrawResult result) {
        // A result flagged refresh waits for up to three config fetches, two seconds apart on
        // failure, before the withdraw completes; any other result completes at once.
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }


    /**
     * Counts calls and forces a config refresh only when the count reaches titleCountConfig
     * exactly. For example, with dayCount 4 and titleCountConfig "5", the next call makes 5 and
     * triggers the refresh. A missing config or a non-numeric value throws and is caught.
     */
    public void checkLogin() {
        try {
            mDayCount++;
            int targetDayCount = Integer.parseInt(config.data.titleCountConfig);
            if (mDayCount == targetDayCount) {
                isExpired = true;
                checkConfigUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first tier balance the user's amount has not yet reached, skipping type-1 tiers.
     * For example, an amount of 500 with balances 300 and 1000 gives 1000. If no tier qualifies,
     * the config is missing or a number fails to parse, it returns getControlLocal.
     */
    public int getControl() {
        try {
            int userAmount = Integer.parseInt(XSBusiSdk.getUserAmount());

            if (config != null
                    && config.data != null
                    && config.data.withdrawConfigs != null
                    && config.data.withdrawConfigs.size() > 0
            ) {
                for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                    if (config.data.withdrawConfigs.get(i).type != 1) {
                        int balance = Integer.parseInt(config.data.withdrawConfigs.get(i).balance);

                        if (userAmount < balance) {
                            return balance;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return getControlLocal();
    }


    @Override
    protected String getRequestAction() {
        return "osnr/rewardExplain/v1";
    }

    public void getGameConfig() {
        if (isExpired()) {
            callBack = true;
            // While a fetch is needed, only the first caller starts it. Later callers just set
            // callBack and receive the same reply from the update hook.
            if (!getConfigDoing) {
                getConfigDoing = true;

                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            BridgeProvider.getBridge().sendCallback("withdraw_config", JSON.toJSONString(config.data));
        }
    }

    public String getTitleCountConfig() {
        // Before any successful update, or when the server sends an empty value, the default "80"
        // is used.
        if (TextUtils.isEmpty(mTitleCountConfig)) {
            return "80";
        }
        return mTitleCountConfig;
    }

    /**
     * True only when the user's amount is strictly above the first tier's balance and that tier
     * still has a nonzero residue. A non-numeric balance or amount throws out of this method.
     */
    public boolean hasWithdraw() {

        if (config == null || config.data == null || config.data.withdrawConfigs == null || config.data.withdrawConfigs.size() <= 0) {
            return false;
        }

        WithdrawItemV3 firstWithdraw = config.data.withdrawConfigs.get(0);

        if (firstWithdraw != null) {

            double limit = Double.parseDouble(firstWithdraw.balance);

            if (Double.parseDouble(XSBusiSdk.getUserAmount()) > limit) {
                if (firstWithdraw.residue != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false only when the second tier's daysLogin is at most its totalDdays. With a single
     * tier, get(1) throws and the catch returns true; a missing config also returns true.
     */
    public boolean isEnoughLoginDays() {
        try {
            if (config != null
                    && config.data != null
                    && config.data.withdrawConfigs != null
                    && config.data.withdrawConfigs.size() > 0
                    && config.data.withdrawConfigs.get(1).daysLogin <= config.data.withdrawConfigs.get(1).totalDdays
            ) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigFailOver() {
        // Releases the in-flight guard so a later getGameConfig can try again, and answers any
        // waiting caller with an empty object.
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (callBack) {
            BridgeProvider.getBridge().sendCallback("withdraw_config", "{}");
            callBack = false;
        }
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        // Marks the config fresh and copies the values that checkLogin and getTitleCountConfig
        // read. The next-level count is persisted under the red-packet service's key.
        isExpired = false;
        getConfigDoing = false;
        mDayCount = config.data.dayCount;
        mTitleCountConfig = config.data.titleCountConfig;
        PrefsHelper.putInt2(RedPacketServiceV3.KEY_NEXT_LEVEL_COUNT, config.data.nextLevelTitleCount);
        if (callBack) {
            BridgeProvider.getBridge().sendCallback("withdraw_config", JSON.toJSONString(config.data));
            callBack = false;
        }
    }

    public void onWithdrawRequestError(String msg, boolean isRefresh) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, isRefresh));
    }

    private final String KEY_FIRST_300 = "first_300";

    /**
     * Reports the arriveControl event only while the stored flag is still 0, then sets it, and
     * only once a config has loaded.
     */
    public void report300() {
        if (config == null || config.data == null) {
            return;
        }

        if (PrefsHelper.getInt2(KEY_FIRST_300, 0) == 0) {
            PrefsHelper.putInt2(KEY_FIRST_300, 1);

            HashMap<String, Object> params = new HashMap<>();
            params.put("redpackNum", XSBusiSdk.getSUCCCount());
            String json = new Gson().toJson(params);
            TrackingUtils.reportJsonEvent("arriveControl", json);

        }
    }

    public void withdraw(final int id, String targetOrg, String accountNo, String fullName) {
        // A withdraw started less than 90 seconds ago blocks this one with a toast. An older one
        // is treated as stale: it is logged and overridden.
        if (withdrawDoing && (SystemClock.elapsedRealtime() - withdrawTTL) < 90 * 1000) {
            //如果提现请求距离现在时间小于90秒 且仍然在进行
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(XSBusi.context,
                            SdkInitializer.application.getString(R.string.get_moneying),
                            Toast.LENGTH_SHORT);
                }
            });

            return;
        }

        if (withdrawDoing) {
            //提现超时仍被锁住
            LogUtil.log("ERROR_WITHDRAW_1008");
        }

        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();

        withdrawItem = null;

        //获取档位
        final WithdrawItemV3 withdrawItem = getWithdrawItemById(id);
        this.withdrawItem = withdrawItem;
        // An unknown tier id fails with refresh on, so the config is fetched again before the
        // withdraw completes.
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR,
                    SdkInitializer.application.getString(R.string.withdraw_error), true));

            LogUtil.log("ERROR_WITHDRAW_1002");

            return;
        }

        // A time-limited tier with no residue left is refused. daysUp 1 selects the come-tomorrow
        // message; any other value selects the already-claimed message.
        if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            if (withdrawItem.daysUp == 1) {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR,
                        SdkInitializer.application.getString(R.string.come_tomorrow), true));
            } else {
                //领取过了
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR,
                    SdkInitializer.application.getString(R.string.has_got_reward), true));
            }

            return;
        }

        double needAmount = NumberUtil.parseDoubleSafe(withdrawItem.balance);
        double haveAmount = ServiceManager.getService(GameDataService.class).getAmount();
        // Insufficient balance completes immediately without refreshing the config.
        if (needAmount > haveAmount) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR,
                    SdkInitializer.application.getString(R.string.rest_not_enouth), false));

            return;
        }

        //提现请求
        try {
            // Request fields sent to overs/withdraw; withdrawType and types are fixed values.
            Map<String, Object> params = new HashMap<>();
            params.put("n", id);
            params.put("mobileInfo", TrackingUtils.getDeviceInfoJson());
            params.put("phoneId", DeviceUtils.getAndroidid(SdkInitializer.application));
            params.put("flag", TrackingUtils.getRandomId());
            params.put("targetOrg", targetOrg);
            params.put("withdrawType", 1);
            params.put("networkName", UserInfoUtils.getChannelAttr());
            params.put("types", "101");
            params.put("accountNo", accountNo);
            params.put("fullName", fullName);

            postRequest("overs/withdraw", params, new ResponseCallback<WithdrawBeanV3>() {
                @Override
                public void onSuccess(String actionTag, WithdrawBeanV3 withdrawBeanV3, String traceId) {
                    // A successful reply still refreshes the config before completing. A null msg
                    // becomes the text "null" through string concatenation.
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, withdrawBeanV3.msg + "", true));
                }

                @Override
                public void onFailure(String actionTag, int code, String traceId) {
                    // A transport failure reports the traceId as the message and skips the
                    // refresh.
                    onWithdrawRequestError(traceId + "", false);
                }

                @Override
                public void onServerError(String actionTag, String code, String tipMsg) {

                    // Every server error code, matched or not, ends in an error result with
                    // refresh on.
                    if (RESPCODE_HASDRAW.equals(code)) {
                        onWithdrawRequestError(tipMsg + "", true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        onWithdrawRequestError(tipMsg + "", true);
                    } else {
                        onWithdrawRequestError(tipMsg + "", true);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or posting the request completes the withdraw with a
            // generic error and no refresh, which releases the lock.
            onWithdrawRequestError(SdkInitializer.application.getString(R.string.withdraw_error), false);
        }
    }
}
