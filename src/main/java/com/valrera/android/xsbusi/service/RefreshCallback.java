/*
 * Handles the reply to a withdraw-config refresh. On success it installs the new config on the
 * service and finishes the withdraw. On either kind of error it schedules another refresh two
 * seconds later with one fewer attempt.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.util.LogUtil;

/**
 * The fields are package-visible so the two retry runnables can read the service, result and
 * remaining count.
 */
class RefreshCallback implements BaseService.ResponseCallback<WithdrawConfigV3> {
    final WithdrawResult result;
    final int count;
    final WithdrawServiceV5 service;

    RefreshCallback(WithdrawServiceV5 service, WithdrawResult result, int count) {
        this.service = service;
        this.result = result;
        this.count = count;
    }

    @Override
    public void onSuccess(String actionTag, WithdrawConfigV3 withdrawConfigV3, String traceId) {
        service.config = withdrawConfigV3;
        service.restoreConfig();
        service.onWithdrawComplete(result);
    }

    @Override
    public void onFailure(String actionTag, int code, String traceId) {
        // Starting from refreshWithdrawConfig(result, 3), a failure at count 3 retries with 2, at
        // 2 retries with 1, and at 1 gives up, so there are three attempts in all.
        if (count - 1 > 0) {
            service.mHandler.postDelayed(new RetryRefreshRunnable(this), 2000);
        } else {
            // The result is delivered even when no refresh succeeded, which also releases the
            // service's withdraw lock.
            service.onWithdrawComplete(result);
            LogUtil.log("ERROR_WITHDRAW_REFRESH");
        }
    }

    @Override
    public void onServerError(String actionTag, String code, String tipMsg) {
        if (count - 1 > 0) {
            service.mHandler.postDelayed(new RetrySvRefreshRunnable(this), 2000);
        } else {
            service.onWithdrawComplete(result);
            LogUtil.log("ERROR_WITHDRAW_REFRESH_SV");
        }
    }
}
