/*
 * Asks the content server for the pack units it offers and copies missing ones into tb_crossword.
 * load() queues a job on one shared daemon thread: it downloads the pack list and hands a copy to
 * onStatus. storeNewPacks then marks already-stored units unlocked when the server says so, and
 * downloads and inserts the grids of each absent unit in its own transaction. Progress goes out as
 * broadcasts and ends at 100 even when the load fails, and onLoaded is always posted to the main
 * thread with whatever pack list was parsed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the content server which packs it offers and stores the grids of every pack unit (one
 * language, pack id and date) that tb_crossword does not hold yet. The work runs on one
 * background thread, one load after the other; the callback and the progress broadcasts reach
 * the main thread.
 */
public class PackStatusLoader {

    public static final String ACTION_DOWNLOAD_PROGRESS = "com.wordgames.crossword.crossword100.game.downloadprogress";
    public static final String EXTRA_PROGRESS = "com.wordgames.crossword.crossword100.game.progress";
    private static final String TAG = "PackStatusLoader";
    private static final int TIMEOUT_MS = 10000;
    private static final String UNIT_WHERE = "grid_language=? and grid_pack_id=? and grid_date=?";
    /**
     * Static, so loads from any number of loader instances queue on the same thread and no two of
     * them run at once; daemon, so a queued load does not hold the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public interface Callback {
        void onLoaded(List<PackData.PackStatus> result, boolean success);

        void onStatus(List<PackData.PackStatus> statusList);
    }

    /** One grid as the server sends it. */
    private static class GridEntry {
        String name;
        JsonObject grid;
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Parses pack dates as yyyy-MM-dd, the same form storeNewPacks writes into grid_date and sends
     * as the date parameter.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    public PackStatusLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Callback callback, String[] languages, int days) {
        EXECUTOR.execute(() -> {
            List<PackData.PackStatus> list = new ArrayList<>();
            boolean success = false;
            try {
                String baseUrl = AppPreferences.getInstance(context).getServerUrl();
                list.addAll(Arrays.asList(gson.fromJson(download(baseUrl + "/packs?languages="
                        + TextUtils.join(",", languages) + "&days=" + days), PackData.PackStatus[].class)));
                // onStatus gets its own copy, because list is still read by storeNewPacks and then
                // handed to onLoaded.
                List<PackData.PackStatus> statusList = new ArrayList<>(list);
                mainHandler.post(() -> callback.onStatus(statusList));
                storeNewPacks(baseUrl, list);
                success = true;
            } catch (Exception e) {
                Log.w(TAG, "packs not loaded: " + e);
            }
            sendProgress(100);
            // Copied into a local that is never reassigned so the lambda can capture it.
            boolean loaded = success;
            mainHandler.post(() -> callback.onLoaded(list, loaded));
        });
    }

    private void storeNewPacks(String baseUrl, List<PackData.PackStatus> list) throws IOException {
        SQLiteDatabase db = CrosswordDatabase.getInstance(context).getDatabase();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<PackData.PackStatus> newPacks = new ArrayList<>();
        for (PackData.PackStatus status : list) {
            String[] unit = {status.language, String.valueOf(status.packId), format.format(status.date)};
            // A unit counts as stored when any row matches its language, pack id and date; an
            // existing unit is never downloaded again, only unlocked.
            if (DatabaseUtils.queryNumEntries(db, "tb_crossword", UNIT_WHERE, unit) == 0) {
                newPacks.add(status);
            } else if (status.unlocked) {
                // A unit stored while locked (tomorrow's bonus) opens once the server unlocks it.
                ContentValues values = new ContentValues();
                values.put("is_unlocked", 1);
                db.update("tb_crossword", values, UNIT_WHERE, unit);
            }
        }
        for (int i = 0; i < newPacks.size(); i++) {
            // Sent before each unit's download: with 4 new units the values are 0, 25, 50 and 75,
            // and load() adds 100 afterwards; with none, only 100 goes out.
            sendProgress(i * 100 / newPacks.size());
            PackData.PackStatus status = newPacks.get(i);
            String date = format.format(status.date);
            GridEntry[] grids = gson.fromJson(download(baseUrl + "/grids?language=" + status.language
                    + "&packId=" + status.packId + "&date=" + date), GridEntry[].class);
            // A throw inside the block skips setTransactionSuccessful, so that unit's rows roll
            // back. A failed download of a later unit stops the loop but keeps earlier units, and
            // the next load fetches the rest, since they still count zero rows.
            db.beginTransaction();
            try {
                for (GridEntry grid : grids) {
                    ContentValues values = new ContentValues();
                    values.put("grid_type", status.type);
                    values.put("grid_pack_id", status.packId);
                    values.put("grid_pack_name", status.packName);
                    values.put("grid_language", status.language);
                    values.put("grid_date", date);
                    values.put("is_unlocked", status.unlocked ? 1 : 0);
                    values.put("grid_name", grid.name);
                    // Stored as the grid object serialized back to JSON text.
                    values.put("grid_content", grid.grid.toString());
                    db.insert("tb_crossword", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private void sendProgress(int progress) {
        // Posted through the main handler, so the broadcasts go out in the same order as the
        // callbacks posted between them.
        mainHandler.post(() -> context.sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS).putExtra(EXTRA_PROGRESS, progress)));
    }

    /**
     * Reads the whole body and decodes it as UTF-8. The 10-second timeouts cover connecting and
     * each wait for data, not the whole transfer, and an error status makes getInputStream throw,
     * which ends the load in load()'s catch.
     */
    static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
