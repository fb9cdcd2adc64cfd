/*
 * Holds the splash screen until ads and purchases are settled, then opens MainActivity. Without
 * remove-ads it runs the consent flow and then loads an interstitial; with remove-ads it logs the
 * skip and still loads one, but showing it is bypassed. Apart from a dismissed ad, every route to
 * MainActivity passes through runWhenDelayElapsed, which polls once a second on the shared handler
 * until the minimum delay has passed and either the IAP check has finished or the maximum delay
 * has passed.
 */
package com.solsavel.cw.crossword;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.wordgames.crossword.crossword100.game.R;

import java.util.Calendar;
import java.util.Date;

import unnamed.AppPreferences;
import unnamed.BannerPlacement;
import unnamed.BillingHelper;
import unnamed.AppUtils;
import unnamed.FragmentTypes;
import unnamed.CrossPromotion;
import unnamed.StringDecoder;
import unnamed.ConsentManager;
import unnamed.AnalyticsEvents;

public class SplashActivity extends IAPActivity {
    public static String TAG = "aaaSplash";

    /**
     * Both limits are seconds that onCreate adds to the current time to get minDelayTime and
     * maxDelayTime.
     */
    public int minDelaySeconds = 6;
    public int maxDelaySeconds = 4;
    /**
     * Carries the one-second polling posts; onDestroy clears it.
     */
    public Handler handler = new Handler();
    /**
     * Set by onIapCheckDone and reset to false in onCreate.
     */
    public boolean iapCheckDone = false;
    /**
     * Both times are placeholders until onCreate replaces them with absolute times.
     */
    public Date maxDelayTime = Calendar.getInstance().getTime();
    public Date minDelayTime = Calendar.getInstance().getTime();

    public interface DelayCallback { void run();}

    /**
     * A dismissed ad leads straight to MainActivity, while a failed show still waits for the
     * splash delay first.
     */
    public FullScreenContentCallback adCallback = new FullScreenContentCallback(){
        private void proceed() {
            startMainActivity();
        }
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "onAdDismissedFullScreenContent");
            proceed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(TAG, "onAdFailedToShowFullScreenContent ");
            runWhenDelayElapsed(()-> {
                proceed();
            });
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(TAG, "onAdShowedFullScreenContent");
            super.onAdShowedFullScreenContent();
        }
    };

    private void loadInterstitialAd() {
        loadInterstitial(FragmentTypes.SPLASH, adCallback,
                result -> onInterstitialLoaded(result));
    }

    /**
     * Behaves like onInterstitialLoaded; showInterstitialOrProceed skips the ad because remove-ads
     * was bought.
     */
    private void onInterstitialLoadedIapRemoved(InterstitialAd interstitialAd) {
        scheduleAdShow(interstitialAd);
    }

    private void onInterstitialLoaded(InterstitialAd interstitialAd) {
        scheduleAdShow(interstitialAd);
    }

    private void showInterstitialOrProceed(InterstitialAd interstitialAd) {
        // A missing ad, a paused activity or bought remove-ads leads straight to MainActivity;
        // otherwise the ad is shown and adCallback handles what follows.
        if (interstitialAd == null || isPaused || AppPreferences.getInstance(getApplicationContext()).isRemoveAdsBought()) {
            startMainActivity();
            return;
        }
        interstitialAd.show(SplashActivity.this);
    }

    /**
     * Entry point for the handler's delayed post, which checks the conditions again.
     */
    private void runDelayedAction(DelayCallback callback) {
        Log.d(TAG, "Delay show");
        runWhenDelayElapsed(callback);
    }

    public void scheduleAdShow(InterstitialAd interstitialAd) {
        Log.d(TAG, minDelayTime.toString());
        Log.d(TAG, Calendar.getInstance().getTime().toString());
        runWhenDelayElapsed(()-> {
            showInterstitialOrProceed(interstitialAd);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment_splash);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        CrossPromotion.init(getApplicationContext(), new CrossPromotion.CrossPromotionCallback());

        iapCheckDone = false;

        handler = new Handler();

        billingHelper = new BillingHelper(this, billingListener);

        Calendar date = Calendar.getInstance();
        Log.d(TAG, "Delay: now "+date.getTime().toString());
        // Example: creation at t gives minDelayTime t+6 s and, from a fresh now, maxDelayTime t+4
        // s.
        date.add(Calendar.SECOND, minDelaySeconds);
        minDelayTime = date.getTime();
        Log.d(TAG, "Delay: now + min delay: "+minDelayTime.toString());

        // The calendar is reset to now so the maximum is not added on top of the minimum.
        date.setTime(new Date());

        Log.d(TAG, "Delay: now "+date.getTime().toString());
        date.add(Calendar.SECOND, maxDelaySeconds);
        Log.d(TAG, "Delay: now + maxDelay: "+date.getTime().toString());
        maxDelayTime = date.getTime();


        // Purchase state is read from stored preferences, not from the billing check started
        // above.
        if (!AppPreferences.getInstance(getApplicationContext()).isRemoveAdsBought()) {
            Log.d(TAG, "IAP not removed");
            runConsentFlow();
        } else {
            Log.d(TAG, "IAP removed");
            skipAdsAndProceed();
        }
    }

    @Override
    public void onDestroy() {
        // Dropping pending posts stops the polling loop, so no callback runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onIapCheckDone() {
        Log.d(TAG, "IAP Check Done");
        iapCheckDone = true;
    }

    // Runs the callback once the minimum delay has passed and either the IAP check is done
    // or the maximum delay has passed; otherwise checks again a second later.
    public void runWhenDelayElapsed(DelayCallback callback) {

        if (!iapCheckDone) {
            Log.d(TAG, "IAP Check not finished!");
        }

        // While the IAP check is unfinished, only passing the maximum time counts as arrived.
        boolean delayArrived = iapCheckDone;
        if (!iapCheckDone) {
            delayArrived = maxDelayTime.before(Calendar.getInstance().getTime());
        }

        // Example: if the check finished at t+2 s, a call at that point is re-posted every second
        // until t+6 s has passed, and then the callback runs.
        if (!delayArrived || minDelayTime.after(Calendar.getInstance().getTime())) {

            // postAtTime is measured in uptime, so the retry comes one second from now.
            handler.postAtTime(
                    ()-> {
                        runDelayedAction(callback);
                    },
                    SystemClock.uptimeMillis() + 1000);
            Log.d(TAG, "Delaying show");
        } else {
            callback.run();
        }
    }

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    public void runConsentFlow() {
        // The frequency is read here only for logging.
        long frequency = remoteConfig.getLong(
                BannerPlacement.RemoteKey.remote_interstitial_show_control);

        Log.d(TAG, "iapNOTRemovedFlow interstitialControl: " + frequency);

        // The interstitial load starts only after the consent flow reports back.
        ConsentManager.requestConsent(this, StringDecoder.decode(""), StringDecoder.decode(""), false, () -> loadInterstitialAd());
    }

    public void skipAdsAndProceed() {
        Log.d(TAG, "skipping GDDD iap bought");

        Bundle bundle = new Bundle();
        bundle.putString("language", AppUtils.getLanguage());
        bundle.putString("item", "remove_ads");
        getAnalytics().logEvent(AnalyticsEvents.INTERSTITIAL_SKIPPED, bundle);

        long frequency = remoteConfig.getLong(
                BannerPlacement.RemoteKey.remote_interstitial_show_control);

        Log.d(TAG, "iapRemovedFlow interstitialControl: " + frequency);

        // The interstitial is still loaded; when it arrives, showInterstitialOrProceed sees
        // remove-ads and opens MainActivity once the delay has elapsed.
        loadInterstitial(FragmentTypes.SPLASH, adCallback, interstitialAd -> onInterstitialLoadedIapRemoved(interstitialAd));
    }
}
