package com.valrera.android.sdk.utils;

/**
 * 市场渠道工具类
 */
public class MarketChannel {

    public static String getChannel() {
        return "MARKET-GP-01";

    }

}
