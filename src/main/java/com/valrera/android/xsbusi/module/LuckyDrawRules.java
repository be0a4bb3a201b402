/*
 * Element type of InitConfig.Data.luckyDrawRules; fields only, no logic.
 */
package com.valrera.android.xsbusi.module;

/**
 * Draw chances times[0]..times[1] (-1 leaves the end open) each cost startScore.
 */
public class LuckyDrawRules {
    public int[] times;
    public int startScore;
}
