/*
 * Robolectric tests of the pack data path. PackStatusLoader downloads from the content server into
 * tb_crossword and InitialFragment lists the packs; stored rows are used when the server is down,
 * and a language switch reloads the list. A connectivity broadcast can post the daily-puzzle
 * notification, and AppPreferences and the test server are checked against their rules. Small
 * helpers flatten query rows and pack items into strings for comparison.
 */
package unnamed;

import static android.content.Context.*;
import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestSupport.*;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import com.solsavel.cw.crossword.MainActivity;
import com.wordgames.crossword.crossword100.game.R;
import java.lang.reflect.Field;
import java.net.*;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    Application app;

    @Before
    public void reset() {
        app = app();
        InitialFragment.showcaseShown = true;
        PopupHelper.shownPopup = null;
    }

    /**
     * Flattens a query result into one string, with columns joined by commas and each row closed
     * by a semicolon: one row holding 25 gives 25; and a row (a, b) gives a,b;.
     */
    String q(String sql, String... args) {
        Cursor c = CrosswordDatabase.getInstance(app).getDatabase().rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
        c.close();
        return s.toString();
    }

    static InitialFragment f(MainActivity m) {
        return (InitialFragment) m.currentFragment;
    }

    SharedPreferences.Editor ed() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /**
     * One name count progress; entry per adapter item, the same format as EN.
     */
    static String list(MainActivity m) {
        StringBuilder s = new StringBuilder();
        for (PackListAdapter.PackItem p : f(m).packAdapter.items) s.append(p.name + " " + p.count + " " + p.progress + ";");
        return s.toString();
    }

    /**
     * Asks for English and seven days, then waits for the callback; the result is false only when
     * the loader reports failure and returns no statuses.
     */
    boolean load() {
        boolean[] r = new boolean[2];
        new PackStatusLoader(app).load(new PackStatusLoader.Callback() {
            public void onLoaded(List<PackData.PackStatus> l, boolean ok) { r[0] = true; r[1] = ok || !l.isEmpty(); }
            public void onStatus(List<PackData.PackStatus> l) {}
        }, new String[] {"en"}, 7);
        waitFor(() -> r[0]);
        return r[1];
    }

    MainActivity start(String url) {
        // The URL is stored before the activity is built, so the startup download uses it;
        // progress reaching 100 marks that download as finished.
        ed().putString(AppPreferences.SERVER_URL_KEY, url).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> f(m).progressBar.getProgress() == 100);
        return m;
    }

    /**
     * Expected English list: five packs, each with its grid count and zero progress.
     */
    static final String EN = "Daily puzzles 7 0;Daily bonus 7 0;Daily archive 7 0;Starter pack 2 0;Animals 1 0;";

    /** Download at start. */
    @Test
    public void downloadAtStart() {
        MainActivity m = startMain();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Tomorrow's grid must already be stored as a locked daily_reward in pack 2; the last
        // column is a SQL comparison that yields 1 when the grid's name ends in the date and its
        // content is a 5-column grid.
        assertEquals("daily_reward,2,Daily bonus,en," + tomorrow + ",0,1;", q("select grid_type,grid_pack_id,grid_pack_name,grid_language,grid_date,is_unlocked,"
                + "grid_name like '% " + tomorrow + "' and grid_content like '{\"columns\":5,%' from tb_crossword where grid_date=?", tomorrow));
        List<Integer> p = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (PackStatusLoader.ACTION_DOWNLOAD_PROGRESS.equals(i.getAction())) p.add(i.getIntExtra(PackStatusLoader.EXTRA_PROGRESS, -1));
        // Progress broadcasts must run from 0 to 100 with at least one step between.
        assertTrue(p.size() > 2 && p.get(0) == 0 && p.get(p.size() - 1) == 100);
        assertEquals(EN, list(m));
        SQLiteDatabase db = CrosswordDatabase.getInstance(app).getDatabase();
        // Sets progress to 50 on even ids and 25 on odd ids in pack 101; the expected 37 for the
        // two-grid starter pack is the mean of one 50 and one 25, 37.5, truncated.
        db.execSQL("update tb_crossword set int_progress=50-25*(_id%2) where grid_pack_id=101");
        db.execSQL("update tb_crossword set is_unlocked=0");
        assertEquals(EN.replace("2 0", "2 37"), list(startMain()));
        assertEquals("25;", q("select count(*) from tb_crossword"));
    }

    /** Server not reachable. */
    @Test
    public void serverNotReachable() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves a URL where connections
        // are expected to be refused.
        ServerSocket s = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + s.getLocalPort();
        s.close();
        MainActivity m = start(closed);
        assertFalse(load());
        // With nothing stored yet, the failed load shows the empty-list layout.
        assertEquals(View.VISIBLE, f(m).noItemsLayout.getVisibility());
        // A normal start fills the database, after which the unreachable server still yields the
        // full English list from stored rows.
        startMain();
        assertEquals(EN, list(start(closed)));
    }

    /** Another language. */
    @Test
    public void anotherLanguage() {
        InitialFragment f = f(startMain());
        f.languageButton.performClick();
        PopupHelper.shownPopup.getContentView().findViewById(R.id.bt_change_language_spanish).performClick();
        waitFor(() -> f.packAdapter.items.size() > 0);
        // In Spanish only some pack names change, and the starter pack has one grid rather than
        // two.
        assertEquals("Daily puzzles 7 0;Bonus del día 7 0;Daily archive 7 0;Paquete inicial 1 0;Animales 1 0;", list((MainActivity) f.activity));
    }

    /**
     * Sets the active network (null for none), broadcasts a connectivity change and idles the main
     * looper so receivers run, then loads statuses and returns how many notifications are posted.
     */
    int notifyCount(NetworkInfo n) {
        shadowOf((ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(n);
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        load();
        return shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).size();
    }

    /** Daily-puzzle notification. */
    @Test
    public void dailyNotification() {
        startMain();
        NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The steps run in order: the setting off posts none, on without a network posts none, and
        // on while connected posts one.
        ed().putBoolean("notify_daily_puzzles", false).commit();
        assertEquals(0, notifyCount(on));
        ed().putBoolean("notify_daily_puzzles", true).commit();
        assertEquals(0, notifyCount(null));
        assertEquals(1, notifyCount(on));
        NotificationManager nm = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(text.contains(new SimpleDateFormat("EEEE", Locale.US).format(new Date())));
        assertEquals(text, n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After cancelling, another connected broadcast posts nothing new.
        nm.cancelAll();
        assertEquals(0, notifyCount(on));
    }

    /** Rules: AppPreferences keeps each name pair as one value, read again by a new instance. */
    @Test
    public void preferences() throws Exception {
        AppPreferences p = AppPreferences.getInstance(app);
        p.setSeeWrongLetters(false);
        p.setMoveToNextWord(false);
        p.setRemoveAdsBought(true);
        p.setLanguage("es");
        // Clearing the static instance by reflection forces getInstance to build a new object, so
        // the values must come back from storage.
        Field f = AppPreferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        p = AppPreferences.getInstance(app);
        // Each getter must read the value written through its paired setter.
        assertEquals("false false true es es", p.isAutoCheck() + " " + p.isAutoAdvanceWord() + " " + p.hasRemoveAds() + " " + p.getContentLanguage() + " " + p.getLanguage());
    }

    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        // Returns the whole body for status 200, since the \A delimiter reads to the end of the
        // stream, and otherwise the status code as text, such as 404.
        return c.getResponseCode() == 200 ? new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next() : "" + c.getResponseCode();
    }

    /** Rules: the content server computes the packs from today's date and the languages and days asked. */
    @Test
    public void serverPacks() throws Exception {
        // Even with an unknown language and two days requested, the server returns two dailies,
        // three daily rewards from tomorrow backwards with only tomorrow's locked, two archives
        // before those days, and the fixed-date pack and themed entries.
        JSONArray a = new JSONArray(get("/packs?languages=es,xx&days=2"));
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            s += o.getString("type") + o.getString("date") + (o.getBoolean("unlocked") ? ";" : "!;");
        }
        LocalDate d = LocalDate.now();
        assertEquals("daily" + d + ";daily" + d.minusDays(1) + ";daily_reward" + d.plusDays(1) + "!;daily_reward" + d + ";daily_reward" + d.minusDays(1)
                + ";daily_archive" + d.minusDays(2) + ";daily_archive" + d.minusDays(3) + ";pack2024-03-01;themed2024-04-01;", s);
        assertTrue(a.toString().contains("Paquete inicial"));
        a = new JSONArray(get("/grids?language=es&packId=1&date=" + d));
        assertTrue(a.length() == 1 && a.getJSONObject(0).getString("name").endsWith(" " + d));
        assertEquals("404", get("/grids?language=es&packId=9&date=" + d));
    }
}
