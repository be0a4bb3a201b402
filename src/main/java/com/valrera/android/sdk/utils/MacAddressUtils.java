package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.valrera.android.xsbusi.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

public class MacAddressUtils {


    public static String getMacAddress(Context context) {
        String mac = "";
        try {

            final SharedPreferences sp = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            mac = sp.getString(CryptoUtil.decrypt("7WtGipdZEsf4ocWP/rqW4Q", "key_abu"), "");
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mac = getMacFromFile();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mac = getMacFromInterface();
            }

            if (!TextUtils.isEmpty(mac)) {
                sp.edit().putString(CryptoUtil.decrypt("7WtGipdZEsf4ocWP/rqW4Q", "key_abu"), mac).commit();
            }

        } catch (Throwable ignored) {
        }
        return mac;
    }

    private static String getMacFromInterface() {
        String macSerial = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    final byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        address.append(String.format("%02X:",b));
                    }
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }
        } catch (Throwable ignored) {

        }
        return macSerial;
    }

    private static String getMacFromFile() {
        String str = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            str = reader.readLine();
        } catch (Throwable ignored) {
        }
        return str;
    }

}
