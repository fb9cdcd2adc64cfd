package com.solsavel.cw.crossword;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wordgames.crossword.crossword100.game.R;

import unnamed.AppPreferences;
import unnamed.BaseFragment;
import unnamed.ConsentManager;
import unnamed.FragmentTypes;
import unnamed.StringDecoder;

/**
 * Base of the app's activities: hosts the framework fragments in R.id.fragment_container and gives
 * them analytics, remote config, banners and interstitials.
 */
public class CrosswordParentActivity extends Activity {

    public BaseFragment currentFragment = null;
    public FirebaseRemoteConfig remoteConfig;
    public boolean isPaused = false;
    public boolean inGame = false;

    public interface InterstitialCallback { void onLoaded(InterstitialAd interstitialAd); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = FirebaseRemoteConfig.getInstance(this);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Back leaves the fragment on top of the back stack first, as the framework's Activity does.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }

    public FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }

    public void setFragment(BaseFragment f, boolean addToBackStack) {
        showFragment(f, 0, 0, 0, 0, addToBackStack);
    }

    public void showFragment(BaseFragment f, int enter, int exit, int popEnter, int popExit, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        transaction.replace(R.id.fragment_container, f);
        if (addToBackStack) {
            transaction.addToBackStack(f.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * A fragment opened on the back stack is left by popping its entry, which shows the one before
     * it; a repeated call for the same fragment finds no entry and pops nothing.
     */
    public void removeFragment(BaseFragment f, int enter, int exit, int popEnter, int popExit) {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(f.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit).remove(f).commit();
        }
    }

    public void setCurrentFragment(BaseFragment f) {
        currentFragment = f;
    }

    public void setInGame(boolean inGame) {
        this.inGame = inGame;
    }

    /**
     * A purchase made before the game view existed still hides its banner.
     */
    public void onGameViewCreated() {
        if (AppPreferences.getInstance(this).isRemoveAdsBought() && currentFragment != null) {
            currentFragment.hideAdContainer();
        }
    }

    public boolean canShowArchive() {
        return !inGame;
    }

    /**
     * Called when a screen is shown: the game keeps the screen on, the other screens leave the
     * game.
     */
    public void onFragmentShown(FragmentTypes type, View container, Bundle extras) {
        Log.d("CrosswordParent", "shown: " + type);
        if (type == FragmentTypes.GAME) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            setInGame(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setupBanner(FragmentTypes type, View container, Bundle extras) {
        onFragmentShown(type, container, extras);
    }

    public void updateScreen(FragmentTypes type, View container, Bundle extras) {
        onFragmentShown(type, container, extras);
    }

    public boolean loadBanner(Context context, LinearLayout bannerContainer) {
        return loadBanner(context, bannerContainer, null, new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the main screen shows banners; MainActivity loads them.
     */
    public boolean loadBanner(Context context, LinearLayout bannerContainer, AdView adView, AdListener listener) {
        return false;
    }

    /**
     * Hands the loaded ad, or null when ads may not be requested or none loaded, to the callback.
     */
    public void loadInterstitial(FragmentTypes type, FullScreenContentCallback contentCallback, InterstitialCallback callback) {
        if (!ConsentManager.isConsentCheckCompleted(this) || AppPreferences.getInstance(this).isRemoveAdsBought()) {
            callback.onLoaded(null);
            return;
        }
        InterstitialAd.load(this, StringDecoder.decode(""), ConsentManager.buildAdRequest(this, AppPreferences.getAdRequestExtras()), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.d("CrosswordParent", "interstitial loaded for " + type);
                interstitialAd.setFullScreenContentCallback(contentCallback);
                callback.onLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.onLoaded(null);
            }
        });
    }
}
