/*
 * Parsing target for the init reply, whose values sit under data. XSBusiSdk reads them and uses
 * its own defaults while data is null.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The server's init config.
 */
public class InitConfig {
    public Data data;

    public static class Data {
        /**
         * The five one-day ad revenue thresholds, Top50 to Top10.
         */
        public double[] taiChiTop;
        public int combineRate;
        public boolean optimizePop;
        public int fullVideoCount;
        public boolean bidding;
        public boolean showToast;
        public boolean busiOpen;
        public double usToYnRate;
        public List<LuckyDrawRules> luckyDrawRules;
        public List<AdRule> forceCfgs;
    }
}
