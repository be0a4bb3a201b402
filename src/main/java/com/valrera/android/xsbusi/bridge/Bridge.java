/*
 * Delivers named callbacks to the game layer and can hold them back while paused.
 */
package com.valrera.android.xsbusi.bridge;

import android.app.Activity;

public interface Bridge {

    /**
     * 暂停回调，暂停期间的回调会被缓存
     */
    void pause();

    void resume();

    void sendCallback(String methodName, String args);

    void setActivity(Activity activity);
}
