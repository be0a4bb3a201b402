/*
 * Bootstraps the SDK once per process through the synchronized static init. That call stores the
 * application, makes sure a persisted udid exists, and initializes XSBusi and the app language. It
 * registers activity lifecycle callbacks only in the main process, then runs setupForProcess. The
 * main process initializes Firebase, possibly Adjust, and AdManager, while other processes set a
 * WebView data directory suffix; every process then starts SdkBootstrap. The lifecycle callbacks
 * count started activities to signal foreground and background changes to XSBusi. They also pair
 * Adjust.onResume and onPause calls once an ad has been counted.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.valrera.android.sdk.ads.AdManager;
import com.valrera.android.sdk.startup.SdkBootstrap;
import com.valrera.android.sdk.utils.UserInfoUtils;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class SdkInitializer {
    /**
     * Set first in initialize; AdRevenueTracker reads it to start Adjust, so it must be set before
     * any ad revenue callback.
     */
    public static Application application;
    public static SdkInitializer instance;
    private String mainActivityName;
    /**
     * Shared across activities so that Adjust gets exactly one onPause per onResume, even when one
     * activity pauses and another resumes.
     */
    private boolean resumed;

    public SdkInitializer() {
        this.resumed = false;
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            // start counts activities that are started but not yet stopped, first stays true until
            // any activity stops, and lastCheckTimeStop holds when the count last reached zero.
            private long lastReadyCheckTime;
            private boolean first = true;
            private int start = 0;
            private long lastCheckTimeStop = 0L;

            // Returns -1 while any activity is started; onActivityStarted calls it before raising
            // the count, so it measures the gap spent in the background.
            public long getBackgroundDuration() {
                if (!isAllStopped()) {
                    return -1L;
                } else {
                    return System.currentTimeMillis() - lastCheckTimeStop;
                }
            }

            public boolean isAllStopped() {
                return start == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                XSBusi.onActivityCreate(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                XSBusi.onGameActivityPaused(activity);
                // Adjust calls are gated on AD_COUNT because Adjust is only started after the
                // first counted ad.
                if (PrefsHelper.getInt2("AD_COUNT", 0) != 0) {
                    if (resumed) {
                        Log.e("xxx", "Adjust.onPause");
                        Adjust.onPause();
                        resumed = false;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                XSBusi.onGameActivityResume(activity);
                if (PrefsHelper.getInt2("AD_COUNT", 0) != 0) {
                    if (!resumed) {
                        Log.e("xxx", "Adjust.onResume");
                        Adjust.onResume();
                        resumed = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A zero count before the increment means the app is returning from the
                // background.
                if (start == 0) {
                    XSBusi.onGameResume();
                }

                // Applies only when the main activity returns after at least one stop, more than
                // 10 s in the background, and more than 30 s since the last check; it only
                // refreshes the timestamp.
                if (!first && start == 0 && activity.getClass().getName().equals(SdkInitializer.this.mainActivityName)) {
                    if (System.currentTimeMillis() - lastReadyCheckTime > 30 * 1000L && this.getBackgroundDuration() > 10 * 1000L) {
                        lastReadyCheckTime = System.currentTimeMillis();
                    }
                }

                start = start + 1;
                this.lastCheckTimeStop = 0L;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                start = start - 1;
                // Reaching zero means every activity is stopped, so the background start time is
                // recorded for getBackgroundDuration.
                if (start == 0) {
                    lastCheckTimeStop = System.currentTimeMillis();
                    XSBusi.onGamePause();
                }

                first = false;
            }
        };
    }

    public void initialize(Application app, String mainActivityName, String newuuid) {
        SdkInitializer.application = app;
        this.mainActivityName = mainActivityName;
        // ensureUdid reads the static application, so it must run after the assignment above.
        ensureUdid();
        XSBusi.init(app.getApplicationContext(), mainActivityName, newuuid);
        UserInfoUtils.changeAppLanguage();
        registerLifecycleCallbacks(app);
        setupForProcess();
    }

    /**
     * The null check under the class lock means initialize runs only once, and later calls are
     * ignored along with their arguments.
     */
    public static synchronized void init(Application app, String mainActivityName, String newuuid) {
        if (instance == null) {
            instance = new SdkInitializer();
            instance.initialize(app, mainActivityName, newuuid);
        }
    }

    private void registerLifecycleCallbacks(Application app) {
        String processName = getProcessName(android.os.Process.myPid());
        // An unreadable process name (null) is treated as the main process.
        if (processName == null || processName.equals(app.getPackageName())) {
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void ensureUdid() {
        SharedPreferences sharedPreferences = application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        String existingUdid = sharedPreferences.getString("udid", null);
        if (TextUtils.isEmpty(existingUdid)) {
            // Generated only when absent, as two random UUIDs joined by "-00-". commit writes
            // synchronously, so the value is stored before XSBusi.init runs.
            existingUdid = UUID.randomUUID().toString()
                    + "-00-"
                    + UUID.randomUUID().toString();

            sharedPreferences.edit().putString("udid", existingUdid).commit();
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /***
     * 按进程初始化：主进程初始化统计与广告，其他进程设置 WebView 数据目录后缀
     */
    public void setupForProcess() {
        //初始化配置
        Application app = application;
        String processName = getProcessName(android.os.Process.myPid());
        boolean defaultProcess = processName == null || processName.equals(app.getPackageName());
        if (!defaultProcess) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On Android P and later, processes may not share a WebView data directory, so
                    // each secondary process uses its own name as the suffix.
                    WebView.setDataDirectorySuffix(getProcessName(android.os.Process.myPid()));
                }
            } catch (Exception ignored) {

            }
        } else {
            FirebaseHelper.init(app);
            AdManager.init(app);
        }

        // Runs in every process, after the process-specific setup.
        SdkBootstrap.start();
    }

    public static String getProcessName(int processId) {
        BufferedReader reader = null;

        try {
            String fileName = "/proc/" + processId + "/cmdline";
            reader = new BufferedReader(new FileReader(fileName));
            // cmdline holds the NUL-terminated process name; trim removes those NUL characters
            // because it strips every character up to the space character. Any failure makes the
            // method return null.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }

            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {

            }
        }
    }

}
