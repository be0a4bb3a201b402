/*
 * Checks what the Application's init call set up before any activity runs and that a second init
 * changes nothing. It also checks what startGame adds on top, and that Adjust starts at init only
 * when an impression was already counted.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.adjust.sdk.Adjust;
import com.valrera.android.SdkTestBase;
import com.valrera.android.example.ExampleApplication;
import com.valrera.android.sdk.utils.DeviceUtils;
import com.valrera.android.sdk.utils.UserInfoUtils;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TaskService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

public class StartupTest extends SdkTestBase {

    @Test
    public void initSetsUpTheSdkOnceAndFetchesTheConfigs() {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        String udid = app.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString("udid", "");
        // The stored udid is checked only by its length of 76 and a fixed "-00-" segment.
        assertEquals(76, udid.length());
        assertTrue(udid.contains("-00-"));
        assertSame(app, XSBusi.context);
        assertSame(app, SdkInitializer.application);
        assertEquals(ExampleApplication.UUID, DeviceUtils.getUuid());
        // The first launch time is stored during init.
        assertTrue(PrefsHelper.getLong2("BLAST_LAUNCH_FIRST_TIME", 0L) > 0L);
        for (Class<?> service : new Class<?>[]{InitConfigService.class, TimeService.class, RedPacketServiceV3.class,
                GameDataService.class, WithdrawServiceV5.class, LuckDrawServiceV3.class, TaskService.class}) {
            // Every service is registered by init, before the activity starts.
            assertNotNull(service.getName(), ServiceManager.getService((Class) service));
        }
        SdkInitializer first = SdkInitializer.instance;
        SdkInitializer.init(app, "other.Activity", "other-uuid");
        // A second init with other values is ignored: the instance and the udid stay the same.
        assertSame(first, SdkInitializer.instance);
        assertEquals(udid, app.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString("udid", ""));

        startGame();
        // Firebase and AppLovin started, the country stored; Adjust waits for a counted impression.
        assertEquals(Locale.getDefault().getCountry(), UserInfoUtils.getCountryString());
        FirebaseHelper.logEvent("started");
        assertEquals(ExampleApplication.UUID, firebase("started").getString("uuid"));
        assertTrue(Adjust.calls.isEmpty());
        List<?> callbacks = (List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        // Only one lifecycle callback is registered on the Application, despite the two init
        // calls.
        assertEquals(1, callbacks.size());
    }

    @Test
    public void startUpStartsAdjustOnceAnImpressionWasCounted() {
        PrefsHelper.putInt2("AD_COUNT", 3);
        FirebaseHelper.init(RuntimeEnvironment.getApplication());
        // With AD_COUNT at 3, FirebaseHelper.init creates Adjust in production and registers the
        // revenue callback.
        assertEquals(List.of("onCreate YOUR_ADJUST_APP_TOKEN production"), Adjust.calls);
        assertTrue(AdRevenueTracker.getInstance().callbackRegistered);
    }
}
