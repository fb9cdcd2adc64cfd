package unnamed;

/**
 * Remote config keys of the ad placements (their in-app defaults are in res/xml/remote_config_defaults.xml).
 */
public final class BannerPlacement {

    /** In-game banner on or off, per screen density bucket. */
    public static final class Key {
        public static final String remote_ingame_banner_mdpi = "remote_ingame_banner_mdpi";
        public static final String remote_ingame_banner_hdpi = "remote_ingame_banner_hdpi";
        public static final String remote_ingame_banner_xhdpi = "remote_ingame_banner_xhdpi";
        public static final String remote_ingame_banner_xxhdpi = "remote_ingame_banner_xxhdpi";
        public static final String remote_ingame_banner_xxxhdpi = "remote_ingame_banner_xxxhdpi";
    }

    public static final class RemoteKey {
        public static final String remote_interstitial_show_control = "remote_interstitial_show_control";
        public static final String remote_show_rate_app_before_close = "remote_show_rate_app_before_close";
    }

    private BannerPlacement() {
    }
}
