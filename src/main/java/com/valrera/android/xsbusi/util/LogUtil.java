/*
 * Sends each message to TrackingUtils as a reported action; logMessage also writes it, with the
 * throwable, to the Android warning log under the tag "foox".
 */
package com.valrera.android.xsbusi.util;

import android.util.Log;

import com.valrera.android.sdk.utils.TrackingUtils;

public class LogUtil {

    public static void logMessage(String message, Throwable throwable) {
        Log.w("foox", message, throwable);
        TrackingUtils.reportAction(message);
    }

    public static void log(String message) {
        TrackingUtils.reportAction(message);
    }

}
