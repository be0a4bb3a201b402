/*
 * Keeps the balance from reward replies in prefs and reads it back as a double and as a floored
 * string. Its config type is Object and it names no request action, so checkConfigUpdate fetches
 * nothing for it.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.util.NumberUtil;

/**
 * The user's balance, as the server last returned it.
 */
public class GameDataService extends BaseService<Object> {
    private static final String KEY_BALANCE = "USER_BALANCE";

    /**
     * source tells where the reward came from; only the balance is kept.
     */
    public void onReward(int source, String amount, String balance) {
        // An empty or null balance keeps the one stored before.
        if (!TextUtils.isEmpty(balance)) {
            PrefsHelper.putString2(KEY_BALANCE, balance);
        }
    }

    public double getAmount() {
        return NumberUtil.parseDoubleSafe(PrefsHelper.getString2(KEY_BALANCE, ""));
    }

    public String getAmountString() {
        return NumberUtil.toFloorString(getAmount());
    }
}
