/*
 * Sends signed JSON POST requests, starting a new thread for each call and reporting the body or a
 * failure through Callback. Every request carries a millisecond timestamp header and a sign
 * header, built by sign from that same timestamp and the body's top-level fields. postJson uses
 * the fixed base address, while post appends path directly to whatever base it gets. Callbacks run
 * on the worker thread, not on the main thread.
 */
package com.valrera.android.xsbusi.net;

import com.valrera.android.sdk.utils.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * API 网络请求客户端
 */
public class ApiClient {

    public static void postJson(String path, String reqbody, Callback callback) {

        String baseUrl = getBaseUrl();

        post(baseUrl, path, reqbody, callback);
    }

    public static void post(String baseUrl, final String path, final String reqbody, final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The base and path are joined with no separator added, so one of them must
                    // supply the slash.
                    URL url = new URL(baseUrl + path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(45000);
                    conn.setConnectTimeout(45000);
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("X-Online-Host", url.getHost());
                    conn.setRequestProperty("x-ct-ETag", "milblock");

                    // The same timestamp feeds both the header and the signature, so the two
                    // headers agree.
                    long timestamp = System.currentTimeMillis();
                    conn.setRequestProperty("timestamp", timestamp + "");
                    conn.setRequestProperty("sign", ApiClient.sign(reqbody, timestamp));

                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // Encoded with the platform default charset, and the response below is decoded
                    // the same way.
                    os.write(reqbody.getBytes());
                    os.close();

                    // 读取响应
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        is.close();
                        bos.close();
                        String ret = new String(bos.toByteArray());
                        if (callback != null) {
                            callback.onSuccess(ret);
                            // Returning skips onFailure, and the finally block still disconnects;
                            // if onSuccess itself throws, the catch swallows it and onFailure is
                            // called as well.
                            return;
                        }
                    } else {
                        conn.getResponseCode();
                    }
                } catch (Exception e) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // 未成功回调时通知失败
                try {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }


    /**
     * Puts the body's top-level keys plus timestamp into a TreeMap, so keys come out in string
     * order, then hashes each key followed by its value's text with Md5Utils.md5. For example, the
     * body {"b":2,"a":"x"} at timestamp 5 gives the text axb2timestamp5. A body field named
     * timestamp is put after the header value, so it replaces it.
     */
    public static String sign(String requestBody, long timestamp) {
        try {
            JSONObject jsonObject = new JSONObject(requestBody);
            Map<String, Object> treeMap = new TreeMap<>();
            treeMap.put("timestamp", timestamp);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = jsonObject.get(key);
                treeMap.put(key, value);
            }

            String text = "";
            for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
                // Keys and values are joined with no separator, and nested objects add their JSON
                // text.
                text = text + entry.getKey() + entry.getValue();
            }
            return Md5Utils.md5(text);
        } catch (Exception e) {
        }
        // Returned instead of a hash whenever the body does not parse as a JSON object.
        return "wszbd";
    }

    public static interface Callback {

        public void onSuccess(String response);

        public void onFailure();
    }

    /**
     * 接口基础地址
     *
     * @return
     */
    private static String getBaseUrl() {
        // Every postJson request goes to this base, with its path appended after the trailing
        // slash.
        return "http://api.example:28095/overse/";
    }
}
