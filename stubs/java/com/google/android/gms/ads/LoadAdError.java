/*
 * Stand-in for the load error of Google Mobile Ads (play-services-ads is not served here).
 * The stand-in ads never fail to load; the type is what the app's listeners take.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
