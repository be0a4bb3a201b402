// Stand-in for the Adjust attribution SDK (not the real SDK).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
