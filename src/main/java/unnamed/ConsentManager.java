package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The ads consent: asks the consent service for the consent information, shows the privacy
 * options form when asked to, and remembers that the check has completed.
 */
public final class ConsentManager {
    private static final String PREFS_NAME = "consent_manager";
    private static final String CHECK_COMPLETED_KEY = "consent_check_completed";

    public interface Callback { void onComplete(); }

    private ConsentManager() {
    }

    public static boolean isConsentCheckCompleted(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(CHECK_COMPLETED_KEY, false);
    }

    public static boolean isPrivacyOptionsRequired(Context context) {
        return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * key1 and key2 are the hidden values the callers pass (StringDecoder); the consent service
     * here needs neither.
     */
    public static void requestConsent(Activity activity, String key1, String key2, boolean showPrivacyOptions, Callback callback) {
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(() -> {
            if (showPrivacyOptions) {
                UserMessagingPlatform.showPrivacyOptionsForm(activity, () -> complete(activity, callback));
            } else {
                complete(activity, callback);
            }
        });
    }

    private static void complete(Context context, Callback callback) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(CHECK_COMPLETED_KEY, true).apply();
        callback.onComplete();
    }

    public static AdRequest buildAdRequest(Context context, Bundle extras) {
        return new AdRequest.Builder().addNetworkExtrasBundle(extras).build();
    }
}
