/*
 * Robolectric tests of the ad, purchase and cross-promotion paths from SplashActivity through
 * MainActivity to GameFragment, plus menu links, analytics, consent and the context holder. Ad
 * activity is read back from ShadowLog entries and analytics from FirebaseAnalytics' loggedEvents.
 * Purchases are simulated by adding an owned product to BillingClient, and navigation is checked
 * through the shadow's next started activity.
 */
package unnamed;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AnalyticsEvents.*;
import static unnamed.TestSupport.*;

import android.app.Activity;
import android.content.*;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solsavel.cw.crossword.*;
import com.wordgames.crossword.crossword100.game.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Titles of the three cross-promoted apps the menu is expected to list; otherApps picks two of
     * them by position.
     */
    static List<String> APPS = List.of("Word Search", "Sudoku Daily", "Letter Link");

    @Before public void reset() { InitialFragment.showcaseShown = true; }

    /**
     * Returns only after both the consent check and the purchase check have finished, so the ad
     * flow has had its chance to load.
     */
    static SplashActivity splash() {
        var s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ConsentManager.isConsentCheckCompleted(s) && s.iapCheckDone);
        return s;
    }

    static void end(SplashActivity s) {
        // Setting both delay dates to the epoch puts them in the past, so the splash stops waiting
        // and moves on to MainActivity.
        s.minDelayTime = s.maxDelayTime = new Date(0);
        waitFor(s::isFinishing);
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
    }

    /**
     * Counts InitialFragment log lines that mark the end of a UI refresh after a purchase check;
     * purchaseCheck compares the count before and after initIap.
     */
    static int iapAnswers() { return (int) ShadowLog.getLogsForTag(InitialFragment.TAG).stream().filter(l -> l.msg.equals("Initial.updateUiAfterIAP end")).count(); }

    /**
     * Keeps only the first word of each InterstitialAd log line, so a line starting with load
     * counts as load whatever follows.
     */
    static List<String> ads() { return ShadowLog.getLogsForTag("InterstitialAd").stream().map(l -> l.msg.split(" ")[0]).toList(); }

    static View menu(MainActivity m) { m.findViewById(R.id.actionbar_menu_icon).performClick(); return PopupHelper.shownPopup.getContentView(); }

    /**
     * Dismisses the popup after reading it, so the next menu call opens a fresh one.
     */
    static List<String> items(MainActivity m) { List<String> t = texts(menu(m)); PopupHelper.dismiss(); return t; }

    /**
     * Clicks the parent of the first view showing the title, which is the menu row, and throws
     * IndexOutOfBoundsException when no view matches.
     */
    static void pick(MainActivity m, String title) {
        var v = new ArrayList<View>();
        menu(m).findViewsWithText(v, title, FIND_VIEWS_WITH_TEXT);
        ((View) v.get(0).getParent()).performClick();
    }

    static void tap(RecyclerView r) { waitFor(() -> r.getChildCount() > 0); r.getChildAt(0).performClick(); }

    static InitialFragment f(MainActivity m) { return (InitialFragment) m.currentFragment; }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Re-runs the purchase query after registering the owned product, then waits until
     * AppPreferences records the remove-ads purchase.
     */
    static void buy(MainActivity m) {
        BillingClient.addOwnedProductForTest(m, "remove_ads");
        m.initIap();
        waitFor(() -> AppPreferences.getInstance(m).isRemoveAdsBought());
    }

    static List<String> ev(String name, String key) {
        return FirebaseAnalytics.getInstance(app()).loggedEvents.stream().filter(e -> e.name.equals(name)).map(e -> e.params.getString(key)).toList();
    }

    /**
     * Writes by reflection into the remote config's private values map, so the xhdpi in-game
     * banner key reads as the given string without a fetch.
     */
    static void remote(MainActivity m, String v) throws Exception {
        var f = FirebaseRemoteConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        ((Map) f.get(m.remoteConfig)).put(BannerPlacement.Key.remote_ingame_banner_xhdpi, v);
    }

    /** Splash. */
    @Test public void splashAd() {
        var s = splash();
        assertTrue(texts(s.getWindow().getDecorView()).contains(s.getString(R.string.app_name)));
        assertEquals(List.of("load"), ads());
        end(s);
        // Ending the splash shows the ad that was already loaded, with no second load.
        assertEquals(List.of("load", "show"), ads());
        // With remove_ads owned, the next two splash runs together add exactly one load and no
        // show, and record a single skip event with reason remove_ads.
        BillingClient.addOwnedProductForTest(s, "remove_ads");
        end(splash());
        end(splash());
        assertEquals(List.of("remove_ads"), events(INTERSTITIAL_SKIPPED));
        assertEquals(List.of("load", "show", "load"), ads());
        // A splash destroyed before its delay runs out must start nothing, even after two more
        // seconds on the main looper.
        var c = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> c.get().iapCheckDone);
        c.get().minDelayTime = new Date(0);
        c.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(next(c.get()));
    }

    /** Purchase check. */
    @Test public void purchaseCheck() {
        var m = startFromSplash();
        var f = f(m);
        waitFor(() -> items(m).containsAll(APPS));
        int answers = iapAnswers();
        m.initIap();
        waitFor(() -> iapAnswers() > answers);
        assertTrue(items(m).containsAll(APPS));
        var tab = f.rootView.findViewById(R.id.crosspomotion_initial_fragment);
        // Before the purchase at least one of the promotion tab and the ad container is visible;
        // after it both are gone and the menu drops its other-apps group.
        assertTrue(tab.getVisibility() == VISIBLE || f.adContainer.getVisibility() == VISIBLE);
        buy(m);
        assertEquals(List.of(GONE, GONE), List.of(tab.getVisibility(), f.adContainer.getVisibility()));
        var shown = items(m);
        assertFalse(shown.contains(m.getString(R.string.menu_group_other_apps)) || shown.contains(APPS.get(0)));
    }

    /** Main-screen banner. */
    @Test public void mainBanner() {
        var m = startMain();
        var f = f(m);
        // Without a completed consent check no banner loads; after consent is requested, loading
        // succeeds and the container shows the ad text.
        assertFalse(m.loadBanner(m, f.adContainer));
        ConsentManager.requestConsent(m, "", "", false, () -> {});
        waitFor(() -> m.loadBanner(m, f.adContainer));
        waitFor(() -> texts(f.adContainer).equals(List.of("Ad")));
        waitFor(() -> CrossPromotion.isCrossPromoAvailable(m));
        // Once a cross-promoted app is available, loading the banner again hides the ad container
        // and the tab shows that app's title; tapping the tab opens its store page.
        f.loadAdBanner();
        var tab = f.rootView.findViewById(R.id.crosspomotion_initial_fragment);
        var app = CrossPromotion.getCrossPromoApp(m);
        assertEquals(List.of(GONE, app.title), List.of(f.adContainer.getVisibility(), texts(tab).get(0)));
        tab.performClick();
        assertEquals(AppLinks.STORE_URL + app.packageName, next(m).getDataString());
        buy(m);
        assertFalse(m.loadBanner(m, f.adContainer));
        // Both refusals must be logged: the one before consent and the one after the purchase.
        assertTrue(ev(AD_NOT_LOADED, "reason").containsAll(List.of("gdp_check_not_completed", "remove_ads_bought")));
    }

    /** In-game banner. */
    @Test @Config(qualifiers = "xhdpi") public void gameBanner() throws Exception {
        var m = startFromSplash();
        // The grid opens while remote config disables the in-game banner, so no ad shows; enabling
        // it and reloading shows the ad, and after the purchase a further load logs exactly one
        // skip for banner_in_game.
        remote(m, "false");
        tap(f(m).packList);
        waitFor(() -> m.currentFragment instanceof PuzzleListFragment);
        tap(((PuzzleListFragment) m.currentFragment).puzzleList);
        waitFor(() -> m.currentFragment instanceof GameFragment);
        var g = (GameFragment) m.currentFragment;
        assertEquals(GONE, g.adContainer.getVisibility());
        remote(m, "true");
        g.loadBannerAd();
        waitFor(() -> texts(g.adContainer).equals(List.of("Ad")));
        buy(m);
        assertEquals(GONE, g.adContainer.getVisibility());
        g.loadBannerAd();
        assertEquals(List.of("banner_in_game"), events(BANNER_SKIPPED));
    }

    /** Other apps. */
    @Test public void otherApps() {
        var m = startFromSplash();
        waitFor(() -> items(m).containsAll(APPS));
        var c = new ComponentName("com.example.letterlink", "L");
        var pm = shadowOf(m.getPackageManager());
        // Registers a launcher activity for the third app's package, so picking that app starts it
        // directly, while the first app, not installed, opens its store page.
        pm.addActivityIfNotPresent(c);
        var l = new IntentFilter(Intent.ACTION_MAIN);
        l.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, l);
        pick(m, APPS.get(2));
        assertEquals(c, next(m).getComponent());
        pick(m, APPS.get(0));
        assertEquals(AppLinks.STORE_URL + "com.example.wordsearch", next(m).getDataString());
    }

    /** Privacy policy. */
    @Test public void privacyPolicy() {
        var m = startFromSplash();
        pick(m, m.getString(R.string.preferences_category_policy));
        assertEquals(Intent.ACTION_VIEW, next(m).getAction());
        assertEquals(1, events(PRIVACY_POLICY).size());
    }

    /** Analytics. */
    @Test public void analytics() {
        startMain();
        // Two main starts give two app-open events, and tapping the first pack logs its grid type
        // as daily.
        tap(f(startMain()).packList);
        assertEquals(2, events(APP_OPEN).size());
        assertEquals(List.of("daily"), ev(PACK_SELECTED, "grid_type"));
    }

    /** ContextHolderProvider.get(). */
    @Test public void contextHolder() {
        var p = new ContextHolderProvider(new ContextSupplier(app()));
        assertSame(app(), ((ContextHolder) p.get()).context);
        // Each get wraps the context in a new holder; a provider built from a plain lambda instead
        // of a ContextSupplier fails its cast inside get.
        assertNotSame(p.get(), p.get());
        assertThrows(ClassCastException.class, () -> new ContextHolderProvider(() -> app()).get());
    }

    /** Consent check, also through the privacy options form. */
    @Test public void consent() {
        var a = Robolectric.setupActivity(Activity.class);
        assertFalse(ConsentManager.isConsentCheckCompleted(a));
        // A plain Activity needs no privacy options form once the consent request completes.
        ConsentManager.requestConsent(a, "", "", true, () -> {});
        waitFor(() -> ConsentManager.isConsentCheckCompleted(a));
        assertFalse(ConsentManager.isPrivacyOptionsRequired(a));
    }

    /** CrossPromotion keeps its list when the server is unreachable. */
    @Test public void crossPromoOffline() {
        var a = app();
        int[] n = {0};
        var cb = new CrossPromotion.CrossPromotionCallback() { public void onLoaded() { n[0]++; } };
        CrossPromotion.loadCrossPromo(a, cb);
        waitFor(() -> n[0] == 1);
        // Points the server at a local port expected to refuse connections; the callback still
        // fires, and the three apps loaded earlier remain available.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString(AppPreferences.SERVER_URL_KEY, "http://127.0.0.1:1").commit();
        CrossPromotion.loadCrossPromo(a, cb);
        waitFor(() -> n[0] == 2);
        assertEquals(3, CrossPromotion.getApps(a).size());
        assertNotNull(CrossPromotion.getCrossPromoApp(a));
    }
}
