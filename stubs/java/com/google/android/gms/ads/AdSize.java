/*
 * Stand-in for the banner size of Google Mobile Ads (play-services-ads is not served here).
 * It only carries the height in dp that the stand-in AdView gives its placeholder box.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
