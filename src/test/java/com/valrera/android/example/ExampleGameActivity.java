/*
 * Passes each SDK callback to Cocos2dxActivity first, then prints it while the static print flag
 * is on. The flag is shared by every instance, and ExampleGameRun turns it on only around its run.
 */
package com.valrera.android.example;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The host game's activity, on the Cocos2d-x engine; it prints each callback the SDK sends it.
 */
public class ExampleGameActivity extends Cocos2dxActivity {
    public static boolean print = false;

    @Override
    public void callback(String key, String value) {
        super.callback(key, value);
        if (print) {
            System.out.println("game <- " + key + " " + value);
        }
    }
}
