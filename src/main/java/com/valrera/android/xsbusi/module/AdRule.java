/*
 * Element type of InitConfig.Data.forceCfgs; it holds only the two arrays.
 */
package com.valrera.android.xsbusi.module;

/**
 * Ad force rule: levels times[0]..times[1] (-1 leaves an end open) force an ad every rate[i]
 * levels, cycling through rate.
 */
public class AdRule {
    public int[] times;
    public int[] rate;
}
