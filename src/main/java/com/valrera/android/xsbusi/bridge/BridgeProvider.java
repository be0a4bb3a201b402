/*
 * Hands out the one Cocos script bridge as the Bridge callers use.
 */
package com.valrera.android.xsbusi.bridge;

import com.valrera.android.xsbusi.bridge.cocos.CocosJsBridge;

public class BridgeProvider {

    public static Bridge getBridge() {
        return CocosJsBridge.getInstance();
    }
}
