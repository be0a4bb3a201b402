/*
 * Gives every test one way to drive the SDK. startGame launches the activity and runs the main
 * looper until start-up has fetched the init and withdraw configs, and the helpers read back what
 * the game, the server and Firebase received. Every wait goes through idleUntil, which runs queued
 * main-thread work with a 20-second limit. resetProcessState runs after each test: it first waits
 * out ServiceManager's fetch threads, then clears singletons, flags and recorders so the next
 * Application starts from scratch.
 */
package com.valrera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.StandInFullscreenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrera.android.example.ExampleApplication;
import com.valrera.android.example.ExampleGameActivity;
import com.valrera.android.sdk.AdRevenueTracker;
import com.valrera.android.sdk.AdjustManager;
import com.valrera.android.sdk.FirebaseHelper;
import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.ads.interstitial.MaxInterstitialProvider;
import com.valrera.android.sdk.ads.interstitial.RewardedAdProvider;
import com.valrera.android.sdk.utils.DeviceUtils;
import com.valrera.android.sdk.utils.ToastUtils;
import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.cocos.CocosJsBridge;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.util.NumberUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each test in the example host game (its Application starts the SDK) against the stand-ins,
 * and puts the SDK's process-wide state back afterwards, since Robolectric keeps static fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class SdkTestBase {
    /**
     * Matches one whole evaluated script. The lazy group 1 is the key up to the first "','", and
     * the greedy group 2 runs to the final "')"; DOTALL lets a value span lines.
     */
    private static final Pattern CALLBACK = Pattern.compile("window\\.XSSdkCallback\\('(.*?)','(.*)'\\)", Pattern.DOTALL);

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per test class, before the first test's Application begins its start-up
        // fetch.
        GameServerStandIn.start();
    }

    /** Launches the game activity and waits until start-up has fetched the server's configs. */
    protected ExampleGameActivity startGame() {
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // isExpired is set back to true after each test, so this waits for the current test's
        // withdraw config and not a previous one.
        idleUntil(() -> ServiceManager.getService(InitConfigService.class).getData() != null
                && !ServiceManager.getService(WithdrawServiceV5.class).isExpired());
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            // On timeout, the message lists every script the game got and every request the server
            // got, showing where start-up stopped.
            assertTrue("timed out; game got " + Cocos2dxJavascriptJavaBridge.evaluated + ", server got "
                    + GameServerStandIn.requests, System.nanoTime() < end);
            idle();
            try {
                // The short sleep lets worker threads post their replies before the looper is
                // idled again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The values the game received for key, in order, as its script strings read them. */
    protected static List<String> callbacks(String key) {
        List<String> values = new ArrayList<>();
        // Iterates over a copy, since callbacks may be added while the list is read.
        for (String script : new ArrayList<>(Cocos2dxJavascriptJavaBridge.evaluated)) {
            Matcher m = CALLBACK.matcher(script);
            if (m.matches() && m.group(1).equals(key)) {
                // Turns an escaped backslash or quote back into the plain character, so \' becomes
                // ' and the value parses as JSON.
                values.add(m.group(2).replaceAll("\\\\([\\\\'])", "$1"));
            }
        }
        return values;
    }

    /** Waits for the game's next callback for key and returns it as JSON. */
    protected static JSONObject awaitCallback(String key) throws Exception {
        // The count is taken first, so only a callback arriving after this call ends the wait; an
        // earlier one for the same key does not.
        int seen = callbacks(key).size();
        idleUntil(() -> callbacks(key).size() > seen);
        List<String> values = callbacks(key);
        return new JSONObject(values.get(values.size() - 1));
    }

    /** How many requests the server stand-in got for path. */
    protected static long requestsTo(String path) {
        synchronized (GameServerStandIn.class) {
            // Each entry begins with its path and a space, so "a/b" does not count requests to
            // "a/bc". The lock is held while the list is streamed.
            return GameServerStandIn.requests.stream().filter(r -> r.startsWith(path + " ")).count();
        }
    }

    protected static List<String> reports() {
        synchronized (GameServerStandIn.class) {
            // Copies under the lock so callers can read the list after the lock is released.
            return new ArrayList<>(GameServerStandIn.reports);
        }
    }

    /** The last Firebase event of that name. */
    protected static Bundle firebase(String name) {
        Bundle last = null;
        // Later matches overwrite earlier ones, so the last event wins, and the result is null if
        // no event had that name.
        for (android.util.Pair<String, Bundle> event : FirebaseAnalytics.events) {
            if (event.first.equals(name)) {
                last = event.second;
            }
        }
        return last;
    }

    protected static List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        synchronized (FirebaseAnalytics.events) {
            FirebaseAnalytics.events.forEach(e -> names.add(e.first));
        }
        return names;
    }

    @After
    public void resetProcessState() {
        // The start-up fetch runs on its own thread and hears its replies on the main looper: let it
        // end first, or it could mark the next test's start-up as done.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose class is nested in ServiceManager, named like ServiceManager$1,
            // are waited for.
            if (thread.getClass().getName().startsWith(ServiceManager.class.getName() + "$")) {
                idleUntil(() -> !thread.isAlive());
            }
        }
        // Nulling the singletons lets the next test's Application create them anew.
        setStaticField(SdkInitializer.class, "instance", null);
        setStaticField(ServiceManager.class, "instance", null);
        setStaticField(ServiceManager.class, "configChecked", false);
        ((Map<?, ?>) getStaticField(ServiceManager.class, "services")).clear();
        setStaticField(CocosJsBridge.class, "instance", null);
        setStaticField(CocosJsBridge.class, "activity", null);
        setStaticField(AdTracker.class, "instance", null);
        AdTracker.activityRef = null;
        setStaticField(MaxInterstitialProvider.class, "instance", null);
        setStaticField(RewardedAdProvider.class, "instance", null);
        // The AdjustManager instance is kept, but its retry count restarts at zero so the ten-try
        // poll limit is counted afresh.
        setField(AdjustManager.getInstance(), "retryCount", 0);
        AdRevenueTracker.getInstance().callbackRegistered = false;
        setStaticField(FirebaseHelper.class, "firebaseAnalytics", null);
        setStaticField(DeviceUtils.class, "versionName", "");
        setStaticField(DeviceUtils.class, "uuid", "");
        setStaticField(TrackingUtils.class, "randomId", -1);
        setStaticField(TrackingUtils.class, "randomCode", "");
        // With lastCallTime at 0, a test's first isRapidCall reports false.
        setStaticField(NumberUtil.class, "lastCallTime", 0L);
        setStaticField(ToastUtils.class, "toast", null);
        // Makes the next startGame wait for its own withdraw config.
        WithdrawServiceV5.isExpired = true;
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        FirebaseAnalytics.events.clear();
        Adjust.reset();
        StandInFullscreenAd.reset();
        GameServerStandIn.reset();
    }
}
