// Stand-in for the AppLovin MAX ad SDK (not the real SDK).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
