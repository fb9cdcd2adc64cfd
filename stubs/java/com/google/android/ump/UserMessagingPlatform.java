/*
 * Stand-in for the entry point of Google's User Messaging Platform (the UMP SDK is not served
 * here): gives the consent information of the app and "shows" the privacy options form. Where
 * privacy options are not required there is no form to show: it is reported dismissed at once,
 * on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";
    private static ConsentInformation consentInformation;

    public interface OnConsentFormDismissedListener { void onConsentFormDismissed(); }

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != appContext) {
            consentInformation = new ConsentInformation(appContext);
        }
        return consentInformation;
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation.PrivacyOptionsRequirementStatus status = getConsentInformation(activity).getPrivacyOptionsRequirementStatus();
        Log.d(TAG, "privacy options form: " + status + ", no form to show");
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormDismissed);
    }
}
