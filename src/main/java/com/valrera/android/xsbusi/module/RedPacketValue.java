/*
 * Parsed reply; both amounts are kept as strings, not parsed into numbers.
 */
package com.valrera.android.xsbusi.module;

/**
 * Reply to a red packet config request: the amount, and the amount after a video.
 */
public class RedPacketValue {
    public Data data;

    public static class Data {
        public String amount;
        public String videoAmount;
    }
}
