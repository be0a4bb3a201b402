package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import java.util.UUID;

public class DeviceUtils {


    private static String versionName = "";

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                Context context = SdkInitializer.application;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context
                        .getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static String getBrand() {
        // 单唯设备 品牌
        return Build.BRAND;
    }

    public static String getModel() {
        // 单唯设备 设备名
        return Build.MODEL;
    }

    public static String getDevice() {
        // 单唯设备 设备
        return Build.DEVICE;
    }

    private static String uuid = "";

    public static String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = PrefsHelper.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                PrefsHelper.putString("uuid", uuid);
            }
        }
        return uuid;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
