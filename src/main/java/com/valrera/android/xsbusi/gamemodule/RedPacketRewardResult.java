/*
 * Outcome of claiming a red packet, keyed by its configId. The five-argument constructor leaves
 * realSource at 0. The six-argument one delegates to it and then sets realSource.
 */
package com.valrera.android.xsbusi.gamemodule;

public class RedPacketRewardResult {
    public int code;
    public String msg;
    public String configId;
    public boolean rewarded;
    public String amount;
    public int realSource;

    public RedPacketRewardResult(int code, String msg, String configId, boolean rewarded, String amount) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.rewarded = rewarded;
        this.amount = amount;
    }

    public RedPacketRewardResult(int code, String msg, String configId, boolean rewarded, String amount, int realSource) {
        this(code, msg, configId, rewarded, amount);
        this.realSource = realSource;
    }
}
