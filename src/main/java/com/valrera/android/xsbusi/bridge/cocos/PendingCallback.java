/*
 * One key and value pair held by the bridge while paused.
 */
package com.valrera.android.xsbusi.bridge.cocos;

public class PendingCallback {
    public String key;
    public String value;
}
