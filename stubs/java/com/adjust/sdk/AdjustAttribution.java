// Stand-in for the Adjust attribution SDK (not the real SDK): where an install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;
    public String campaign;
}
