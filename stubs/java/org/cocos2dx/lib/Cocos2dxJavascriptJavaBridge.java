// Stand-in for the Cocos2d-x engine (not the real engine): there is no JavaScript engine here, so
// evalString logs the script the game would run and keeps it in evaluated.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String script) {
        evaluated.add(script);
        Log.i("Cocos2dxJavascriptJavaBridge", script);
    }
}
