/*
 * The contract both providers meet; getName's value also prefixes their tracking event names.
 */
package com.valrera.android.sdk.ads;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface AdProvider {
    void show(Activity activity, AdData adData, XSAdSdk.AdCallback callback);

    double getRevenue();

    String getName();
}
