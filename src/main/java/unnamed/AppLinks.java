package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the app's store page.
 */
public class AppLinks {

    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private static AppLinks instance = null;

    public static AppLinks getInstance() {
        if (instance == null) {
            instance = new AppLinks();
        }
        return instance;
    }

    public boolean isDebugMode() {
        return false;
    }

    /**
     * "share_app" is the app's store link; other keys have none.
     */
    public String getLink(Context context, String key) {
        if ("share_app".equals(key)) {
            return STORE_URL + context.getPackageName();
        }
        return "";
    }

    /**
     * Opens the store app on the package's page, or its web page when no store app is installed.
     */
    public void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName));
        }
        context.startActivity(intent);
    }

    public void openRatePage(Context context, String packageName) {
        openStorePage(context, packageName);
    }

    public void rateApp(Context context, String packageName) {
        openStorePage(context, packageName);
    }
}
