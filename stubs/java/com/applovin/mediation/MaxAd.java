// Stand-in for the AppLovin MAX ad SDK (not the real SDK): one loaded ad and what it paid.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String networkName;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, String networkName) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.networkName = networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Made up from network name and unit id; real MAX reports the network's own placement.
     */
    public String getNetworkPlacement() {
        return networkName + "_" + adUnitId;
    }

    public String getPlacement() {
        return null;
    }
}
