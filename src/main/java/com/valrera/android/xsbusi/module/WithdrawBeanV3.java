/*
 * Holds only a msg string; nothing else is read into it.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 {
    public String msg;
}
