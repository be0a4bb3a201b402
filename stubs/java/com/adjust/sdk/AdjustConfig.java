// Stand-in for the Adjust attribution SDK (not the real SDK): the settings Adjust starts with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;

    /**
     * The context is ignored here; the real AdjustConfig keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }
}
