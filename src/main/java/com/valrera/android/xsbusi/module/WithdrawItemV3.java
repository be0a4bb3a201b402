/*
 * One tier's fields as parsed; balance stays a string and the day counts are plain ints.
 */
package com.valrera.android.xsbusi.module;

/**
 * One withdraw tier. type 1 is time-limited; residue is what is left of it.
 */
public class WithdrawItemV3 {
    public int id;
    public int type;
    public String balance;
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalDdays;
}
