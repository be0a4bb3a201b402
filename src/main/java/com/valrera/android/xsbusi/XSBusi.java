/*
 * Holds the process-wide application context and the main activity name set by init. It routes
 * lifecycle events: the main activity's creation goes to the bridge, activity resume and pause go
 * to AdTracker, and app pause and resume go to the bridge.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

/**
 * Entry of the business part: keeps the app context and forwards the game's lifecycle to the
 * bridge and the ad tracker.
 */
public class XSBusi {
    /**
     * Static and set by init. Other classes such as UserInfoUtils read it, so it is null before
     * init.
     */
    public static Context context;
    private static String mainActivityName;

    /**
     * Called from Application.onCreate, on the main thread, where the services must be created
     * since they build Handlers.
     */
    public static void init(Context context, String mainActivityName, String newuuid) {
        XSBusi.context = context;
        XSBusi.mainActivityName = mainActivityName;
        // An empty or null uuid leaves any stored uuid in place.
        if (!TextUtils.isEmpty(newuuid)) {
            PrefsHelper.putString("uuid", newuuid);
        }
        // The result is not kept; the call exists to create ServiceManager and its services here.
        ServiceManager.getInstance();
    }

    /**
     * Only the game's main activity is handed to the bridge.
     */
    public static void onActivityCreate(Activity activity) {
        // Compares the fully qualified class name, so nothing matches before init or if the name
        // given to init is not fully qualified.
        if (activity.getClass().getName().equals(mainActivityName)) {
            BridgeProvider.getBridge().setActivity(activity);
        }
    }

    public static void onGameActivityResume(Activity activity) {
        // Every resumed activity becomes AdTracker's activity, and XSAdSdk shows ads on that one.
        AdTracker.getInstance().setActivity(activity);
    }

    public static void onGameActivityPaused(Activity activity) {
        AdTracker.getInstance().onActivityPaused(activity);
    }

    /**
     * The app went to the background: the bridge holds callbacks until onGameResume.
     */
    public static void onGamePause() {
        BridgeProvider.getBridge().pause();
    }

    public static void onGameResume() {
        BridgeProvider.getBridge().resume();
    }
}
