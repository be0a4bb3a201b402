/*
 * Runs one delayed retry of the config refresh, handing the same result and one fewer remaining
 * attempt back to the service.
 */
package com.valrera.android.xsbusi.service;

class RetryRefreshRunnable implements Runnable {
    final RefreshCallback callback;

    RetryRefreshRunnable(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.refreshWithdrawConfig(callback.result, callback.count - 1);
    }
}
