package com.valrera.android.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.xsbusi.prefs.PrefsHelper;

import java.io.File;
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

    public static String getAndroidid(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    // 存在 su 可执行文件即视为已 root
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // 系统拒绝读取（无权限或 Android 10+）时返回空串
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    // "wifi"、"mobile" 或 "none"
    @SuppressLint("MissingPermission")
    public static String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
