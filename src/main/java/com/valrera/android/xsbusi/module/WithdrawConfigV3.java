/*
 * Parsed withdraw config reply. data lists the WithdrawItemV3 tiers, with the day count and next
 * level count beside them.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The withdraw tiers and the login and level counts they depend on.
 */
public class WithdrawConfigV3 {
    public Data data;

    public static class Data {
        public List<WithdrawItemV3> withdrawConfigs;
        public String titleCountConfig;
        public int dayCount;
        public int nextLevelTitleCount;
    }
}
