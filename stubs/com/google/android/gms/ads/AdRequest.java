/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the package registries here
 * do not serve. There is no ad server: an ad never loads and never shows.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
