/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the package registries here
 * do not serve. There is no ad server: an ad never loads and never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
