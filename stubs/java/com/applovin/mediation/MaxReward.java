// Stand-in for the AppLovin MAX ad SDK (not the real SDK): the reward a rewarded ad grants.
package com.applovin.mediation;

/**
 * Empty here, while the SDK's MaxReward gives a label and an amount.
 */
public class MaxReward {
}
