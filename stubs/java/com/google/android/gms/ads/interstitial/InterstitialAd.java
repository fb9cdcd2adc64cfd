/*
 * Stand-in for the interstitial ad of Google Mobile Ads (play-services-ads is not served here).
 * No ad network: load hands a new ad to the callback on the main thread; show reports the ad shown
 * and then dismissed on the main thread, so the app's flow goes on. An ad shows once: a second
 * show reports a failure to show, as an ad that was used up.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown = false;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        Log.d(TAG, "load unit " + adUnitId + " extras " + adRequest.getNetworkExtrasBundle());
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (shown) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                return;
            }
            shown = true;
            Log.d(TAG, "show unit " + adUnitId + " over " + activity.getClass().getSimpleName());
            fullScreenContentCallback.onAdShowedFullScreenContent();
            handler.post(() -> fullScreenContentCallback.onAdDismissedFullScreenContent());
        });
    }
}
