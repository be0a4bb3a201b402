/*
 * Delivers callbacks into a Cocos game's script runtime through reflection: the constructor looks
 * up the engine's evalString, runOnGLThread and callback methods through the app's class loader.
 * sendCallback posts evalCallback to the main thread, which queues the pair while paused or else
 * has the activity run window.XSSdkCallback on the GL thread. resume replays the queue in order
 * through sendCallback, and setActivity must run before any callback is delivered.
 */
package com.valrera.android.xsbusi.bridge.cocos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrera.android.xsbusi.bridge.Bridge;
import com.valrera.android.xsbusi.util.LogUtil;
import com.valrera.android.xsbusi.XSBusi;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class CocosJsBridge implements Bridge {
    private volatile boolean paused;

    /**
     * 暂停期间缓存的回调
     */
    private LinkedList<PendingCallback> pending;

    /**
     * Static on the engine bridge class, so it is invoked with a null target.
     */
    private Method evalStringMethod;

    private Method runOnGLThreadMethod;

    private Method callbackMethod;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static CocosJsBridge instance;


    private CocosJsBridge() {
        paused = false;
        pending = new LinkedList<PendingCallback>();
        try {
            // Loaded with initialize set to false, so looking the classes up does not run their
            // static initializers here.
            evalStringMethod = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge",
                    false, XSBusi.context.getClassLoader()).getDeclaredMethod("evalString", String.class);
            evalStringMethod.setAccessible(true);
            runOnGLThreadMethod = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false, XSBusi.context.getClassLoader()).getDeclaredMethod("runOnGLThread", Runnable.class);
            runOnGLThreadMethod.setAccessible(true);
        } catch (Exception e) {
            LogUtil.log("ERROR_CocosJsBridge_Init");
            Log.w("foox", "CocosJsBridge init error", e);
        }
        // Kept in its own try, so a missing callback method leaves only callbackMethod null and
        // keeps the lookups above.
        try {
            callbackMethod = Class.forName("org.cocos2dx.lib.Cocos2dxActivity", false, XSBusi.context.getClassLoader()).getDeclaredMethod("callback", String.class, String.class);
            callbackMethod.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static CocosJsBridge getInstance() {
        if (instance == null) {
            instance = new CocosJsBridge();
        }
        return instance;
    }

    @Override
    public void pause() {
        paused = true;
    }

    private void evalCallback(final String key, final String value) {
        // Runs on the main thread because sendCallback posts it there; while paused, pairs are
        // queued in arrival order for resume.
        if (paused) {
            PendingCallback p = new PendingCallback();
            p.key = key;
            p.value = value;
            pending.add(p);
        } else {
            try {
                // The script is evaluated later on the GL thread, so a failure to schedule and a
                // failure to evaluate are logged under different messages.
                runOnGLThreadMethod
                        .invoke(activity.get(), new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    evalStringMethod
                                            .invoke(null, String
                                                    .format("window.XSSdkCallback('%s','%s')",
                                                            quote(key), quote(value)));
                                } catch (Exception e) {
                                    LogUtil.log("ERROR_CocosJsBridge_XSSdkCallback_2");
                                }
                            }
                        });
            } catch (Exception e) {
                LogUtil.log("ERROR_CocosJsBridge_XSSdkCallback_3");
            }
        }
    }

    /**
     * Escapes a value for a single-quoted script string, so the game gets it as it was sent.
     */
    private static String quote(String value) {
        // Backslashes are escaped first, so those added for quotes are not doubled; for example
        // it's becomes it\'s. A null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Weak, so the bridge does not keep a finished activity alive.
     */
    private static WeakReference<Activity> activity;

    @Override
    public void setActivity(Activity act) {
        activity = new WeakReference<Activity>(act);
        // Callbacks queued for the previous activity are dropped.
        pending.clear();
    }

    @Override
    public void resume() {
        // Cleared before the replay, so replayed pairs are not queued again unless pause is called
        // before their posted runs.
        paused = false;
        if (pending == null || pending.isEmpty())
            return;
        while (pending.size() > 0) {
            PendingCallback callback = pending.removeFirst();
            // Each pair goes back through sendCallback, which posts it to the main looper again,
            // keeping the original order.
            sendCallback(callback.key, callback.value);
        }
    }

    @Override
    public void sendCallback(final String key, final String value) {
        if (activity == null || activity.get() == null) {
            LogUtil.log("ERROR_CocosJsBridge_XSSdkCallback_1");
            return;
        }
        // Only the script call is deferred; the native callback below runs at once on the caller's
        // thread, even while paused.
        mainHandler.post(()->evalCallback(key,value));
        try {
            callbackMethod.invoke(activity.get(), key, value);
        } catch (Exception e) {
        }
    }
}
