// Stand-in for the AppLovin MAX ad SDK (not the real SDK): the configuration it starts with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
