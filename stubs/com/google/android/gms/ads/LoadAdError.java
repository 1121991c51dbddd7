/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which the package registries here
 * do not serve. There is no ad server: an ad never loads and never shows.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
