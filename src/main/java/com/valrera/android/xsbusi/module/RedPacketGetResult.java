/*
 * Parsed reply; the amounts and balance stay strings, while level and the title count are ints.
 */
package com.valrera.android.xsbusi.module;

/**
 * Reply to a draw: the amount drawn, the new balance and the user's level.
 */
public class RedPacketGetResult {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
        public int level;
        public int nextLevelTitleCount;
    }
}
