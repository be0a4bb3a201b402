package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class ReportSender {

    public static void sendReport(final String param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userAgent = "";
                try {
                    userAgent = System.getProperty("http.agent");
                } catch (Exception ignored) {
                }
                try {
                    userAgent = TextUtils.isEmpty(userAgent) ? "Android" : userAgent;
                    URL url = new URL("http://tracker.example:8082/mvt");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setReadTimeout(45 * 1000);
                    connection.setConnectTimeout(45 * 1000);
                    connection.setRequestProperty("Connection", "keep-alive");
                    connection.setRequestProperty("X-Online-Host", url.getHost());
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("User-Agent", userAgent + TrackingUtils.getDebugInfo() + " | " + param);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

}
