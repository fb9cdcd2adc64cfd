/*
 * Wraps the default SharedPreferences of the application context in one shared instance. Each
 * getter reads its own key with a fixed default, and each setter writes that key through apply(),
 * so the value outlives the process. Paired names such as isAutoCheck and isSeeWrongLetters call
 * the same getter. The language fallback, the ad request extras and the density buckets are worked
 * out rather than stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.wordgames.crossword.crossword100.game.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's settings and state, kept in the default SharedPreferences so that they survive a
 * restart. Where the code uses two names for one setting, both read the same value.
 */
public class AppPreferences {

    public static final String SERVER_URL_KEY = "server_url";

    /**
     * Holds only an application context, never the Activity handed to getInstance, so no Activity
     * is kept alive by it.
     */
    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so that two threads calling at once share one instance. A new one is built on
     * first use, or when the caller's application context is a different object from the stored
     * one.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    private void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, and no write error comes back to the caller.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSeeWrongLetters() {
        // Defaults to true, so wrong letters are coloured until the player turns this off;
        // ViewCell reads it through isAutoCheck.
        return preferences.getBoolean("see_wrong_letters", true);
    }

    public boolean isAutoCheck() {
        return isSeeWrongLetters();
    }

    public void setSeeWrongLetters(boolean value) {
        putBoolean("see_wrong_letters", value);
    }

    public boolean isMoveToNextWord() {
        return preferences.getBoolean("move_to_next_word", true);
    }

    public boolean isAutoAdvanceWord() {
        return isMoveToNextWord();
    }

    public void setMoveToNextWord(boolean value) {
        putBoolean("move_to_next_word", value);
    }

    public boolean isSkipFilledCells() {
        return preferences.getBoolean("skip_filled_cells", true);
    }

    public void setSkipFilledCells(boolean value) {
        putBoolean("skip_filled_cells", value);
    }

    public boolean isShowTimer() {
        return preferences.getBoolean("show_timer", true);
    }

    public void setShowTimer(boolean value) {
        putBoolean("show_timer", value);
    }

    public boolean isBoldLetters() {
        // Default false; ViewCell draws letters in DEFAULT_BOLD when this is true and in DEFAULT
        // otherwise.
        return preferences.getBoolean("bold_letters", false);
    }

    public void setBoldLetters(boolean value) {
        putBoolean("bold_letters", value);
    }

    public boolean isShowActionBar() {
        return preferences.getBoolean("show_action_bar", true);
    }

    public void setShowActionBar(boolean value) {
        putBoolean("show_action_bar", value);
    }

    public boolean isShowGridNavBar() {
        return preferences.getBoolean("show_grid_nav_bar", true);
    }

    public void setShowGridNavBar(boolean value) {
        putBoolean("show_grid_nav_bar", value);
    }

    public boolean isTutorialShown() {
        return preferences.getBoolean("tutorial_shown", false);
    }

    public void setTutorialShown(boolean value) {
        putBoolean("tutorial_shown", value);
    }

    public boolean isRemoveAdsBought() {
        // Default false, so ads are requested until a purchase is stored; IAPActivity's billing
        // listener writes the result of the billing check here.
        return preferences.getBoolean("remove_ads_bought", false);
    }

    public boolean hasRemoveAds() {
        return isRemoveAdsBought();
    }

    public void setRemoveAdsBought(boolean value) {
        putBoolean("remove_ads_bought", value);
    }

    public void setIapTestMode(boolean value) {
        putBoolean("iap_test_mode", value);
    }

    public int getTabNo() {
        return preferences.getInt("tab_no", 1);
    }

    public void setTabNo(int value) {
        putInt("tab_no", value);
    }

    public int getDownloadableTabNo() {
        return preferences.getInt("downloadable_tab_no", 1);
    }

    public void setDownloadableTabNo(int value) {
        putInt("downloadable_tab_no", value);
    }

    public int getThemeIndex() {
        return preferences.getInt("theme_index", 0);
    }

    public void setThemeIndex(int value) {
        putInt("theme_index", value);
    }

    /**
     * The content language: the one chosen, else the device's when the app offers it, else the
     * first one offered.
     */
    public String getLanguage() {
        // LanguageConfig must offer at least one language, since its first entry is the fallback.
        // Example: with a device language of "fr" that is offered, "fr" is returned until
        // setLanguage stores another; if "fr" is not offered, the first offered language is
        // returned.
        String deviceLanguage = Locale.getDefault().getLanguage();
        String defaultLanguage = Arrays.asList(LanguageConfig.getLanguages()).contains(deviceLanguage)
                ? deviceLanguage : LanguageConfig.getLanguages()[0];
        return preferences.getString("language", defaultLanguage);
    }

    public String getContentLanguage() {
        return getLanguage();
    }

    public void setLanguage(String language) {
        putString("language", language);
    }

    public String getLastOpenKey() {
        return preferences.getString("last_open_key", "");
    }

    public void setLastOpenKey(String key) {
        putString("last_open_key", key);
    }

    /**
     * The content server's base address, without a trailing slash.
     */
    public String getServerUrl() {
        // A value stored under SERVER_URL_KEY takes precedence over the content_server_url string
        // resource.
        return preferences.getString(SERVER_URL_KEY, context.getString(R.string.content_server_url));
    }

    /**
     * The extras sent with every ad request: ads suitable for all ages.
     */
    public static Bundle getAdRequestExtras() {
        // A new Bundle on each call, so a caller can add keys without changing the extras of other
        // requests.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        return extras;
    }

    private int getDensityDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The five checks split every density into ranges that include their upper bound (160, 240,
     * 320, 480), so exactly one is true: 420 dpi is above 320 and at most 480, so only isXxhdpi
     * holds.
     */
    public boolean isMdpi() {
        return getDensityDpi() <= 160;
    }

    public boolean isHdpi() {
        return getDensityDpi() > 160 && getDensityDpi() <= 240;
    }

    public boolean isXhdpi() {
        return getDensityDpi() > 240 && getDensityDpi() <= 320;
    }

    public boolean isXxhdpi() {
        return getDensityDpi() > 320 && getDensityDpi() <= 480;
    }

    public boolean isXxxhdpi() {
        return getDensityDpi() > 480;
    }

    /**
     * The typeface of the elapsed time: fixed-width digits.
     */
    public Typeface getTypeface() {
        return Typeface.MONOSPACE;
    }
}
