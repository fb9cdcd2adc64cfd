/*
 * Keeps each analytics event name as a string constant, ordered alphabetically by constant, so
 * every logging call uses one spelling. Each value is its constant's name in lower case:
 * RESUME_GAME is "resume_game".
 */
package unnamed;

/**
 * Names of the analytics events the app logs.
 */
public final class AnalyticsEvents {
    public static final String AD_NOT_LOADED = "ad_not_loaded";
    public static final String APP_OPEN = "app_open";
    public static final String BANNER_SKIPPED = "banner_skipped";
    public static final String CROSS_PROMO = "cross_promo";
    public static final String IAP_TEST_VIEWS = "iap_test_views";
    public static final String INTERSTITIAL_SKIPPED = "interstitial_skipped";
    public static final String LANGUAGE_CLICK = "language_click";
    public static final String OPEN_KEY_CHANGED = "open_key_changed";
    public static final String PACK_SELECTED = "pack_selected";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String PUZZLE_FINISHED = "puzzle_finished";
    public static final String RATE = "rate";
    public static final String RATE_APP = "rate_app";
    public static final String RESUME_GAME = "resume_game";
    public static final String SHARE = "share";
    public static final String THEME_CHANGED = "theme_changed";
    public static final String TUTORIAL_BEGIN = "tutorial_begin";
    public static final String TUTORIAL_END = "tutorial_end";

    /**
     * The private constructor, together with the final class, keeps anyone from creating or
     * extending it, so only the static fields are used.
     */
    private AnalyticsEvents() {
    }
}
