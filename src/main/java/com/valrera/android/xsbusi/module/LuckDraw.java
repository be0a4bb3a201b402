/*
 * Parsed lucky draw reply; data carries the reward fields and the new balance.
 */
package com.valrera.android.xsbusi.module;

/**
 * Reply to a lucky draw; data is null when nothing was drawn.
 */
public class LuckDraw {
    public Data data;

    public static class Data {
        public int rewardId;
        public int rewardType;
        public String rewardValue;
        public String balance;
    }
}
