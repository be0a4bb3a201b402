/*
 * Withdraw outcome; the int code is stored as its decimal string, e.g. 0 becomes "0".
 */
package com.valrera.android.xsbusi.gamemodule;

public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
