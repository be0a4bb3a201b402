// Stand-in for the Cocos2d-x engine (not the real engine): the game's activity. There is no GL
// thread here, so runOnGLThread runs the task at once; callback logs what the game receives.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxActivity extends Activity {
    public final List<String> received = new ArrayList<>();

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void callback(String key, String value) {
        received.add(key + " " + value);
        Log.i("Cocos2dxActivity", "callback " + key + " " + value);
    }
}
