/*
 * Drives the SDK's Bridge against a started ExampleGameActivity and checks where callbacks land:
 * each sendCallback is expected to become one window.XSSdkCallback script in
 * Cocos2dxJavascriptJavaBridge.evaluated and one entry for the activity. Pausing the bridge, or
 * stopping the activity, holds callbacks until resume, and a setActivity while paused drops what
 * was held. The second test also checks that Adjust hears the activity's pause and resume only
 * once PrefsHelper's AD_COUNT is set.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.adjust.sdk.Adjust;
import com.valrera.android.SdkTestBase;
import com.valrera.android.example.ExampleGameActivity;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.xsbusi.bridge.Bridge;
import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class BridgeLifecycleTest extends SdkTestBase {

    @Test
    public void callbacksReachTheGameAndArePausedResumedAndCleared() {
        ExampleGameActivity activity = startGame();
        Bridge bridge = BridgeProvider.getBridge();
        bridge.sendCallback("k", "v");
        idle();
        assertEquals(List.of("window.XSSdkCallback('k','v')"), Cocos2dxJavascriptJavaBridge.evaluated);
        assertEquals(List.of("k v"), activity.received);
        // A value with an apostrophe or a backslash stays one script string.
        bridge.sendCallback("q", "{\"name\":\"it's \\\"ok\\\"\"}");
        idle();
        // remove(1) checks the escaped script and takes it out, so the sizes below count only the
        // k script (1) and then the two replayed ones (3).
        assertEquals("window.XSSdkCallback('q','{\"name\":\"it\\'s \\\\\"ok\\\\\"\"}')",
                Cocos2dxJavascriptJavaBridge.evaluated.remove(1));

        bridge.pause();
        bridge.sendCallback("a", "1");
        bridge.sendCallback("b", "2");
        idle();
        assertEquals(1, Cocos2dxJavascriptJavaBridge.evaluated.size());
        bridge.resume();
        idle();
        // Resume is expected to replay the held callbacks in the order they were sent.
        assertEquals(List.of("1", "2"), List.of(callbacks("a").get(0), callbacks("b").get(0)));
        assertEquals(3, Cocos2dxJavascriptJavaBridge.evaluated.size());

        bridge.pause();
        bridge.sendCallback("c", "3");
        idle();
        // Giving the bridge an activity while it is paused is expected to drop c, so nothing
        // arrives after resume.
        bridge.setActivity(activity);
        bridge.resume();
        idle();
        assertEquals(List.of(), callbacks("c"));
    }

    @Test
    public void backgroundHoldsCallbacksAndAdjustFollowsTheActivitiesOnceAnImpressionCounted() {
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity activity = controller.get();
        assertSame(activity, AdTracker.activityRef.get());

        // Stopping the activity holds callbacks the way pause() does; start and resume release
        // them.
        controller.pause().stop();
        BridgeProvider.getBridge().sendCallback("k", "v");
        idle();
        assertEquals(List.of(), callbacks("k"));
        controller.start().resume();
        idle();
        assertEquals(List.of("v"), callbacks("k"));
        assertEquals(List.of(), Adjust.calls);

        PrefsHelper.putInt2("AD_COUNT", 1);
        // After AD_COUNT is set, this first pause is not passed on; Adjust is expected to follow
        // from the next resume, so its log reads resume, pause, resume.
        controller.pause();
        controller.resume();
        controller.pause();
        controller.resume();
        assertEquals(List.of("onResume", "onPause", "onResume"), Adjust.calls);
    }
}
