package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrera.android.sdk.FirebaseHelper;
import com.valrera.android.sdk.SdkInitializer;
import com.valrera.android.sdk.startup.SdkBootstrap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

public class TrackingUtils {

    static int randomId = -1;
    static String randomCode = "";

    // 优先返回 tdid，为空时返回 udid
    public static String getPhoneId() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        String id = sp.getString("tdid", "");
        if (TextUtils.isEmpty(id)) {
            id = sp.getString("udid", "");
        }
        return id;
    }

    /**
     * 上报事件
     */
    public static void reportAction(String action) {
        try {
            ReportSender.sendReport(buildIntParamsLog(action, null));
            FirebaseHelper.logEvent(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报有参事件
     *
     * @param action
     * @param jsonParams
     */
    public static void reportJsonEvent(String action, String jsonParams) {
        try {
            ReportSender.sendReport(buildParamsLog(action, jsonParams));
            JSONObject jsonObject = new JSONObject(jsonParams);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("redCount".equals(key)) {
                    int i = getRandomId() % 20;
                    String r = "" + (i > 9 ? ("" + i) : ("0" + i));
                    r += "_" + DeviceUtils.getAndroidid(SdkInitializer.application);
                    bundle.putString(key, r);
                } else {
                    bundle.putString(key, jsonObject.optString(key, ""));
                }
            }
            FirebaseHelper.logEvent(action, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报有参事件
     *
     * @param action
     * @param jsonParams
     */
    public static void reportIntEvent(String action, String jsonParams) {
        try {
            ReportSender.sendReport(buildIntParamsLog(action, jsonParams));
            JSONObject jsonObject = new JSONObject(jsonParams);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putInt(key, jsonObject.optInt(key));
            }
            FirebaseHelper.logEvent(action, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String buildParamsLog(String action, String jsonParams) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (!TextUtils.isEmpty(action)) {
            sb.append("action=" + action);
        }
        if (null != jsonParams) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                if (jsonObject.length() > 0) {
                    sb.append(",");
                } else {
                    return sb.append("]").toString();
                }
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String item = keys.next();
                    sb.append(item).append("=").append(jsonObject.optString(item)).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
            } catch (Exception ignored) {

            }
        }
        return sb.append("]").toString();
    }

    private static String buildIntParamsLog(String action, String jsonParams) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (!TextUtils.isEmpty(action)) {
            sb.append("action=" + action);
        }
        if (null != jsonParams) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                if (jsonObject.length() > 0) {
                    sb.append(",");
                } else {
                    return sb.append("]").toString();
                }
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String item = keys.next();
                    sb.append(item).append("=").append(jsonObject.optInt(item)).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
            } catch (Exception ignored) {

            }
        }
        return sb.append("]").toString();
    }


    public static int getAbMode() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getInt("ab_mode", 0);
    }

    public static String getRandomCode() {
        if (TextUtils.isEmpty(randomCode)) {
            int i = getRandomId() % 20;
            randomCode = "" + (i > 9 ? ("" + i) : ("0" + i));
        }
        return randomCode;
    }

    public static String getActiveTime() {
        try {
            SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            String time = sp.getString("active_ttl", "");
            if (TextUtils.isEmpty(time)) {
                time = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
                sp.edit().putString("active_ttl", time).commit();
            }
            return time;
        } catch (Exception ignored) {

        }
        return "";
    }


    public static String getTdAndPmCode() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getInt("tdcode", -1) + ":" + sp.getInt("pmcode", -1);
    }


    public static void initAbMode() {
        if (isUserAccountSynced() && TrackingUtils.getAbMode() == 0) {
            setAbMode(2);
        }
    }


    public static void setTdid(String tdid) {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putString("tdid", tdid).commit();
    }

    public static void setAbMode(int ab) {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putInt("ab_mode", ab).commit();
    }


    public static void setTdCode(int code) {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putInt("tdcode", code).commit();
    }


    public static String getTdid() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getString("tdid", "");
    }

    public static String getUdid() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getString("udid", "");
    }

    // 用户国家信息是否上报过
    public static boolean isUserCountryReported() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getBoolean("user_country_report", false);
    }


    //是否同步过用户数据
    public static boolean isUserAccountSynced() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getBoolean("user_account_sync", false);
    }

    //是否重置过用户账号
    public static boolean isUserAccountReset() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getBoolean("user_account_reset", false);
    }

    // 用户国家信息是否获取完成
    public static boolean isUserCountryGetFinished() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sp.getBoolean("user_country_get_finish", false);
    }

    // 设置用户数据同步完成标志
    public static void setUserAccountSynced() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("user_account_sync", true).commit();
    }

    // 设置用户国家信息已上报标志
    public static void setUserCountryReported() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("user_country_report", true).commit();
    }

    // 设置 获取用户国家数据成功 标志
    public static void setUserCountryGetFinished() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("user_country_get_finish", true).commit();
    }

    // 设置重置用户账号标志
    public static void setUserAccountReset() {
        SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putBoolean("user_account_reset", true).commit();
    }

    public static String getDeviceInfoJson() {
        try {
            Context context = SdkInitializer.application;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_root", DeviceUtils.isDeviceRooted());
            jsonObject.put("imei", DeviceUtils.getImei(context));
            jsonObject.put("mac", MacAddressUtils.getMacAddress(context));
            jsonObject.put("is_emulator", DeviceUtils.isEmulator(context));
            jsonObject.put("channel", MarketChannel.getChannel());
            jsonObject.put("carrier", DeviceUtils.getOperatorName(context));
            jsonObject.put("net", DeviceUtils.getNetWorkType(context));
            jsonObject.put("android_ver", DeviceUtils.getOsVersion());
            jsonObject.put("android_sdk", DeviceUtils.getSDKInt());
            jsonObject.put("brand", DeviceUtils.getBrand());
            jsonObject.put("model", DeviceUtils.getModel());
            jsonObject.put("version_code", String.valueOf(DeviceUtils.getVersionCode(context)));
            jsonObject.put("version_name", DeviceUtils.getVersionName());
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("os", "android");
            jsonObject.put("android_id", DeviceUtils.getAndroidid(context));
            jsonObject.put("permission", "");
            jsonObject.put("oaid", UserInfoUtils.getDeviceID(context));
            jsonObject.put("timer", "" + System.nanoTime());
            jsonObject.put("phoneid", "" + getPhoneId());
            jsonObject.put("udid", "" + getUdid());
            jsonObject.put("tdid", "" + getTdid());
            jsonObject.put("report", SdkBootstrap.getReportStatus() + ":" + getTdAndPmCode());
            jsonObject.put("sdk_version", "2");
            return jsonObject.toString();
        } catch (Throwable ignored) {
        }
        return "12345";
    }


    public static int getRandomId() {
        try {
            if (-1 == randomId) {
                SharedPreferences sp = SdkInitializer.application.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
                randomId = sp.getInt("randomid", -1);
                if (randomId == -1) {
                    randomId = new Random().nextInt(1000);
                    sp.edit().putInt("randomid", randomId).commit();
                }
            }
        } catch (Exception e) {

        }
        return randomId;
    }


    public static String getDebugInfo() {
        try {
            Context app = SdkInitializer.application;
            return " | [" + app.getPackageName() + "," + DeviceUtils.getVersionCode(app) +
                    "," + "sv=2" +
                    "," + MarketChannel.getChannel() +
                    ",r=" + TrackingUtils.getRandomId() +
                    ",t=" + TrackingUtils.getActiveTime() + "]" +
                    " | [" + DeviceUtils.getBrand() +
                    "," + DeviceUtils.getModel() +
                    "," + DeviceUtils.getSDKInt() +
                    "," + SdkBootstrap.getReportStatus() +
                    "," + TrackingUtils.getTdAndPmCode() +
                    "]" + " | [" + DeviceUtils.getAndroidid(app) +
                    "," + MacAddressUtils.getMacAddress(app) +
                    "," + DeviceUtils.getImei(app) +
                    "," + UserInfoUtils.getDeviceID(app) +
                    "," + TrackingUtils.getUdid() +
                    "," + TrackingUtils.getTdid() +
                    "," + DeviceUtils.getAndroidid(app) +
                    "]" + " | [" + UserInfoUtils.getCountryString() +
                    "," + UserInfoUtils.getChannelAttr() +
                    "," + UserInfoUtils.getCampaignName() + "]";
        } catch (Exception ex) {
        }
        return "";
    }


}
