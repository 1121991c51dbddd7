/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the package registries here
 * do not serve. There is no ad server: an ad never loads and never shows.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
