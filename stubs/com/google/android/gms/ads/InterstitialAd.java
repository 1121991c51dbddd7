/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the package registries here
 * do not serve. There is no ad server: an ad never loads and never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the failure later on the main thread, as a real request answers asynchronously.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "no ad server for " + adUnitId));
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
