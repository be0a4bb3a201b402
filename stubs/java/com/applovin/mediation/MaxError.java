// Stand-in for the AppLovin MAX ad SDK (not the real SDK): an error code.
package com.applovin.mediation;

/**
 * Holds only a code, while the SDK's MaxError also gives a message.
 */
public class MaxError {
    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
