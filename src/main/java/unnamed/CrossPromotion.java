package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

/**
 * The app's other apps: the list is loaded from the content server off the UI thread and kept in
 * SharedPreferences, so that it is there at once on later calls and later starts.
 */
public final class CrossPromotion {
    private static final String TAG = "CrossPromotion";
    private static final String PREFS_NAME = "cross_promotion";
    private static final String DATA_KEY = "cross_promo_data";
    private static final Gson GSON = new Gson();

    public static class CrossPromotionCallback {
        public void onLoaded() {
        }
    }

    private CrossPromotion() {
    }

    public static void init(Context context, CrossPromotionCallback callback) {
        loadCrossPromo(context, callback);
    }

    /**
     * Asks the content server for the list and stores it; the callback runs on the main thread
     * when done, also when the server could not be reached (the list kept before stays).
     */
    public static void loadCrossPromo(Context context, CrossPromotionCallback callback) {
        Context appContext = context.getApplicationContext();
        String url = AppPreferences.getInstance(appContext).getServerUrl() + "/crosspromo";
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String json = PackStatusLoader.download(url);
                if (GSON.fromJson(json, CrossPromoData.class) != null) {
                    prefs(appContext).edit().putString(DATA_KEY, json).apply();
                }
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "cross promotion not loaded from " + url + ": " + e);
            }
            mainHandler.post(callback::onLoaded);
        }).start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static CrossPromoData getData(Context context) {
        String json = prefs(context).getString(DATA_KEY, null);
        CrossPromoData data = json == null ? null : GSON.fromJson(json, CrossPromoData.class);
        return data == null ? new CrossPromoData() : data;
    }

    public static List<CrossPromoData.CrossPromoApp> getCrossPromoApps(Context context) {
        return getData(context).apps;
    }

    public static List<CrossPromoData.CrossPromoApp> getApps(Context context) {
        return getCrossPromoApps(context);
    }

    public static boolean hasCrossPromoApps(Context context) {
        return !getCrossPromoApps(context).isEmpty();
    }

    public static boolean isAvailable(Context context) {
        return hasCrossPromoApps(context);
    }

    /** The app of the day, or null when the server named none of its apps. */
    public static CrossPromoData.CrossPromoApp getCrossPromoApp(Context context) {
        CrossPromoData data = getData(context);
        for (CrossPromoData.CrossPromoApp app : data.apps) {
            if (app.packageName.equals(data.appOfTheDay)) {
                return app;
            }
        }
        return null;
    }

    public static boolean isCrossPromoAvailable(Context context) {
        return getCrossPromoApp(context) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName, boolean newTask, CrossPromoData.CrossPromoApp app) {
        Log.d(TAG, "open " + app.title);
        launchApp(context, packageName, newTask, isAppInstalled(context, packageName));
    }

    /**
     * Starts the app when it is installed (in a task of its own when newTask), else opens its
     * store page.
     */
    public static void launchApp(Context context, String packageName, boolean newTask, boolean installed) {
        Intent intent = installed ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (intent == null) {
            AppLinks.getInstance().openStorePage(context, packageName);
            return;
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
