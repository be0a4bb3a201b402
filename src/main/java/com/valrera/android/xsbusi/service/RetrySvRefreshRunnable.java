/*
 * Does the same delayed retry, but is scheduled when the server returned an error code rather than
 * when the request failed.
 */
package com.valrera.android.xsbusi.service;

class RetrySvRefreshRunnable implements Runnable {
    final RefreshCallback callback;

    RetrySvRefreshRunnable(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.refreshWithdrawConfig(callback.result, callback.count - 1);
    }
}
