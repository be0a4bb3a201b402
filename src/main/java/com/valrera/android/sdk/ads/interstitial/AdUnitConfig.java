/*
 * Maps an ad format to its MAX unit id: "full_video" has its own id, and any other format, null
 * included, gets the rewarded id.
 */
package com.valrera.android.sdk.ads.interstitial;

/**
 * MAX ad unit ids per ad format.
 */
public class AdUnitConfig {

    public static String getAdUnitId(String format) {
        if ("full_video".equals(format)) {
            return "YOUR_MAX_FULL_VIDEO_UNIT_ID";
        }
        return "YOUR_MAX_REWARD_VIDEO_UNIT_ID";
    }
}
