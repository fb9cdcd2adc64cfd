/*
 * Hosts the main screen: it shows the initial pack fragment, sets up banner, consent, in-app
 * purchases and analytics on creation, and loads pack status for the content language so the
 * current fragment refreshes once data arrives. Key and back presses go to the current fragment
 * first, and popup menu picks are routed by comparing each item's title against localized strings.
 * Between onStart and onStop it listens for connectivity changes and for download-progress
 * broadcasts, whose values are forwarded on the UI thread to the initial fragment. The puzzle tab
 * helpers are static, so fragments can store the chosen tab in preferences and repaint the tab
 * strip.
 */
package com.solsavel.cw.crossword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wordgames.crossword.crossword100.game.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppLinks;
import unnamed.BannerPlacement;
import unnamed.CrossPromoData;
import unnamed.PackData;
import unnamed.AppUtils;
import unnamed.FragmentTypes;
import unnamed.RateAppFragment;
import unnamed.CrossPromotion;
import unnamed.InitialFragment;
import unnamed.PuzzleListFragment;
import unnamed.PackStatusLoader;
import unnamed.StringDecoder;
import unnamed.GameEngine;
import unnamed.ConsentManager;
import unnamed.AnalyticsEvents;
import unnamed.PopupHelper;

public class MainActivity extends IAPActivity implements PopupHelper.MenuListener {

    /**
     * Registered in onStart and unregistered in onStop only on API level N and above, with the
     * same version check in both methods.
     */
    public OnlineNetworkStateChangeReceiver networkReceiver = new OnlineNetworkStateChangeReceiver();
    /**
     * Stays null until the first onStart, and onStop skips unregistering while it is still null.
     */
    public DownloadProgressReceiver downloadProgressReceiver = null;


    /**
     * Shows a cancelable spinner that stays up until GameEngine reports back through
     * onResetFinished; the parent view handed in by the confirm dialog is not used.
     */
    private void resetAllGrids(View parent) {
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.menu_reset_all_grids_wait_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        GameEngine.resetAllGrids(this, s -> onResetFinished(s));
    }

    /**
     * Maps the tapped view to a tab index: puzzle_tab_2 gives 2, puzzle_tab_0 gives 0, and any
     * other view, including puzzle_tab_1, keeps the default 1. A tabsType of 2 stores the index as
     * the downloadable tab and any other type stores it as the regular tab, after which the strip
     * is repainted.
     */
    public static void selectPuzzleTab(Context context, int tabsType, View parent, View tabName) {
        int tabId = tabName.getId();
        int newTabNo = 1;
        switch (tabId) {
            case R.id.puzzle_tab_2:
                newTabNo = 2;
                break;
            case R.id.puzzle_tab_0:
                newTabNo = 0;
                break;
        }

        if (2 == tabsType) {
            AppPreferences.getInstance(context).setDownloadableTabNo(newTabNo);
        } else {
            AppPreferences.getInstance(context).setTabNo(newTabNo);
        }
        MainActivity.updatePuzzleTabs(context, tabsType, parent);
    }

    public static void updatePuzzleTabs(Context context, int tabsType, View parent) {
        // Every tab is reset to inactive first, so only the stored one ends up highlighted.
        parent.findViewById(R.id.puzzle_tab_0).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        parent.findViewById(R.id.puzzle_tab_1).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        parent.findViewById(R.id.puzzle_tab_2).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        int currentTabNo = AppPreferences.getInstance(context).getTabNo();
        if (2 == tabsType) {
            currentTabNo = AppPreferences.getInstance(context).getDownloadableTabNo();
        }
        // The active tab is found by building its resource name, so a stored index of 1 looks up
        // the id puzzle_tab_1.
        parent.findViewById(context.getResources().getIdentifier("puzzle_tab_" + currentTabNo, "id", context.getPackageName())).setBackgroundResource(R.drawable.tab_active_name_bg);
    }

    /**
     * Each resetAllGrids call creates a new dialog here, and onResetFinished dismisses it.
     */
    public ProgressDialog progressDialog = null;

    /**
     * The reset count from GameEngine is ignored; content is refreshed before the dialog is
     * closed.
     */
    private void onResetFinished(String resetCount) {
        refreshContent();
        progressDialog.dismiss();
    }

    private void updateDownloadProgress(int progress) {
        // Progress values are dropped while any other fragment is current.
        if (currentFragment instanceof InitialFragment) {
            ((InitialFragment)currentFragment).setDownloadProgress(progress);
        }
    }

    /**
     * Returns false and hides the container when consent checking has not completed or remove-ads
     * was bought, logging the reason to analytics in both cases; otherwise it requests an ad and
     * returns true. The consent check runs first, so a buyer whose consent check is unfinished is
     * logged with the consent reason.
     */
    public boolean loadBanner(Context context, LinearLayout bannerContainer, AdView adView, AdListener listener) {
        if (!ConsentManager.isConsentCheckCompleted(context)) {
            bannerContainer.setVisibility(View.GONE);
            Log.d("IAB_IAP_TAG", "loadBanner_MainActivity GDP return");
            Bundle bundle = new Bundle();
            bundle.putString("reason", "gdp_check_not_completed");
            getAnalytics().logEvent(AnalyticsEvents.AD_NOT_LOADED, bundle);
            return false;
        }

        if (AppPreferences.getInstance(this).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "loadBanner_MainActivity not loading");
            bannerContainer.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("item", "banner");
            bundle.putString("reason", "remove_ads_bought");
            getAnalytics().logEvent(AnalyticsEvents.AD_NOT_LOADED, bundle);
            return false;
        }

        if (adView == null) {
            // When no view is passed, a smart banner is created, placed as the container's only
            // child at full width, and given the listener; a view that is passed in is reused as
            // is.
            adView = new AdView(context);
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            adView.setAdSize(AdSize.SMART_BANNER);
            if (AppLinks.getInstance().isDebugMode()) {
                adView.setAdUnitId(StringDecoder.decode(""));
            } else {
                adView.setAdUnitId(StringDecoder.decode(""));
            }

            adView.setAdListener(listener);
        }

        Log.d("GDPR", "loadBanner");
        Bundle bundle = AppPreferences.getAdRequestExtras();
        Log.d("GDPR", "requestBundle: " + bundle.toString());
        // The request is built by ConsentManager from the extras stored in preferences.
        AdRequest adRequest = ConsentManager.buildAdRequest(context, bundle);

        adView.loadAd(adRequest);
        return true;
    }

    public void refreshContent() {
        // Only the initial and puzzle list fragments have something to reload; any other fragment
        // is left alone.
        if (currentFragment != null) {
            if (currentFragment instanceof InitialFragment) {
                ((InitialFragment)currentFragment).refreshPacks();
            } else if (currentFragment instanceof PuzzleListFragment) {
                ((PuzzleListFragment)currentFragment).refreshPuzzles();
            }
        }
    }

    public final void registerDownloadReceiver() {
        // Each call creates a new receiver, and onStart makes one call per start; the receiver
        // reads the progress extra, defaulting to 0, and passes it on.
        downloadProgressReceiver = new DownloadProgressReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int receivedValue = intent.getIntExtra("com.wordgames.crossword.crossword100.game.progress", 0);
                Log.d("aaareceiver", "receivedValue: "+receivedValue);
                onDownloadProgress(receivedValue);
            }
        };
        registerReceiver(downloadProgressReceiver, new IntentFilter("com.wordgames.crossword.crossword100.game.downloadprogress"));
    }

    public void onDownloadProgress(final int progress) {
        // The fragment update is posted with runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(()->{
            updateDownloadProgress(progress);
        });
    }

    public void finishWithRatePrompt() {

        // A remote config flag decides whether closing goes through the rate prompt fragment or
        // finishes at once.
        if (remoteConfig.getBoolean(BannerPlacement.RemoteKey.remote_show_rate_app_before_close)) {
            showFragment(RateAppFragment.newInstance(), R.anim.from_left_to_center, R.anim.fade_out, R.anim.from_bottom_to_center, R.anim.fade_out, false);
        } else {
            finish();
        }
    }

    @Override
    public void onMenuItemSelected(PopupHelper.MenuItem item) {
        // Items are matched by their visible title against localized strings, so an item without a
        // title is ignored.
        if (item == null || item.title == null) return;

        if (item.title.equals(getString(R.string.menu_button_rateme))) {
            Bundle bundle = new Bundle();
            bundle.putString("language", AppUtils.getLanguage());
            bundle.putString("item", "menu_button");
            getAnalytics().logEvent(AnalyticsEvents.RATE_APP, bundle);
            AppLinks.getInstance().openRatePage(this, getPackageName());
            return;
        }

        if (item.title.equals(getString(R.string.menu_reset_all_grids))) {
            // The reset starts only after the user confirms; the cancel action does nothing.
            AppUtils.showConfirmDialog(this, getResources().getString(R.string.menu_reset_all_grids_message),
                    parent -> resetAllGrids(parent),
                    parent -> {});
        } else if (item.title.equals(getString(R.string.menu_preferences))) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (item.title.equals(getString(R.string.menu_button_exit))) {
            PopupHelper.dismiss();

            finishWithRatePrompt();
            return;
        } else if (item.title.equals(getString(R.string.preferences_category_policy))) {
            // When consent was gathered and privacy options are required, the consent form is
            // shown again; otherwise the privacy policy opens in a browser and the visit is
            // logged.
            if (ConsentManager.isConsentCheckCompleted(this) && ConsentManager.isPrivacyOptionsRequired(this)) {
                ConsentManager.requestConsent(this, StringDecoder.decode(""), StringDecoder.decode(""), true, new ConsentManager.Callback() {
                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringDecoder.decode("")));
                startActivity(browserIntent);
                Bundle bundle = new Bundle();
                bundle.putString("language", AppUtils.getLanguage());
                getAnalytics().logEvent(AnalyticsEvents.PRIVACY_POLICY, bundle);
            }
            return;
        }

        // A title not matched above is checked against the cross-promoted apps, and the first app
        // whose title equals it is opened.
        if (CrossPromotion.isAvailable(this)) {
            for (CrossPromoData.CrossPromoApp app : CrossPromotion.getApps(this)) {
                if (item.title.equals(app.title)) {
                    CrossPromotion.openApp(this, app.packageName, true, app);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and then lets the current fragment consume it. Only the
        // initial fragment leads to the close flow; any other fragment gets the default behavior.
        if (PopupHelper.isShowing()) {
            PopupHelper.dismiss();
            return;
        }

        if (currentFragment.handleBackPressed()) return;

        if (currentFragment instanceof InitialFragment) {
            finishWithRatePrompt();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The policy menu step checks currentFragment, so the initial fragment has to be set
        // first.
        setFragment(InitialFragment.newInstance(), false);

        CrossPromotion.init(this, new CrossPromotion.CrossPromotionCallback());

        if (currentFragment instanceof InitialFragment)
            ((InitialFragment)currentFragment).addPolicyMenuItem();

        setupBanner(FragmentTypes.MAIN, null, null);

        // Its callback refreshes whichever fragment is current when the load finishes.
        loadGridData();

        Bundle bundle = new Bundle();
        bundle.putString("language", AppUtils.getLanguage());
        getAnalytics().logEvent(AnalyticsEvents.APP_OPEN, bundle);

        initIap();

        // Runs on every creation, so IAP test mode is switched off each time the screen starts.
        configureTestIapViews();

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        String newOpenKey = AppUtils.getOpenKey(c);
        // Concatenating with an empty string turns the stored key into a String, so a null value
        // becomes the text null and matches none of the known keys.
        String oldOpenKey = "" + AppPreferences.getInstance(this).getLastOpenKey();

        // OPEN_KEY_CHANGED is logged only when the stored key is one of the known keys and differs
        // from the new key; the new key is saved either way.
        for (String openKey : AppUtils.getOpenKeys()) {
            if (oldOpenKey.equals(openKey) && !newOpenKey.equals(oldOpenKey)) {
                Bundle keyBundle = new Bundle();
                keyBundle.putString("language", AppUtils.getLanguage());
                keyBundle.putString("item", oldOpenKey+","+newOpenKey);
                getAnalytics().logEvent(AnalyticsEvents.OPEN_KEY_CHANGED, keyBundle);
                break;
            }
        }
        AppPreferences.getInstance(this).setLastOpenKey(newOpenKey);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current fragment gets each key first, and keys it does not handle fall back to the
        // default behavior.
        if (currentFragment.handleKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        registerDownloadReceiver();
    }

    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            unregisterReceiver(networkReceiver);
        if (downloadProgressReceiver != null)
            unregisterReceiver(downloadProgressReceiver);
        super.onStop();
    }

    @Override
    public void onIapCheckDone() {
        currentFragment.onIapCheckDone();
    }

    /**
     * Logs the test views event and switches IAP test mode off.
     */
    public final void configureTestIapViews() {
        Log.d("IAB_IAP_TAG", "configureTestIAPViews force");
        Bundle bundle = new Bundle();
        getAnalytics().logEvent(AnalyticsEvents.IAP_TEST_VIEWS, bundle);
        AppPreferences.getInstance(this).setIapTestMode(false);
    }

    public void loadGridData() {
        PackStatusLoader.Callback callback = new PackStatusLoader.Callback() {

            @Override
            public void onLoaded(List<PackData.PackStatus> result, boolean success) {
                MainActivity.this.refreshContent();
            }

            @Override
            public void onStatus(List<PackData.PackStatus> statusList) {
            }
        };

        // Loads statuses only for the content language, and onLoaded refreshes content whether or
        // not the load succeeded; intermediate onStatus updates are not used.
        new PackStatusLoader(this).load(callback, new String[] {AppPreferences.getInstance(this).getContentLanguage()}, 7);
    }
}
