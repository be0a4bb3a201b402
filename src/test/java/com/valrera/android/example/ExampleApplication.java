/*
 * Starts the SDK when the process starts. It passes the game activity's class name and a fixed
 * user id, which tests later compare with DeviceUtils.getUuid and Firebase's uuid parameter.
 */
package com.valrera.android.example;

import android.app.Application;

import com.valrera.android.sdk.SdkInitializer;

/**
 * The host game's Application: it starts the SDK, as a Cocos2d-x game embedding it does.
 */
public class ExampleApplication extends Application {
    public static final String UUID = "example-game-user-0001";

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.init(this, ExampleGameActivity.class.getName(), UUID);
    }
}
