/*
 * Robolectric screen tests that start MainActivity through TestSupport, then tap, press keys and
 * check the texts, backgrounds and database rows that each screen shows. The tall h2000dp screen
 * lets the lists bind rows up to the positions that the tests read. Each tap or key press is
 * followed by a one-second run of the main looper, so posted and delayed work settles before the
 * asserts. reset clears the static popup and tutorial fields before each test, because static
 * state would otherwise carry one test's popups into the next. start must run first, because it
 * sets m and f, which the helpers use.
 */
package unnamed;

import static android.view.View.*;
import static com.wordgames.crossword.crossword100.game.R.drawable.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GameFragment.*;
import static unnamed.TestSupport.*;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Point;
import android.os.*;
import android.preference.SwitchPreference;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.solsavel.cw.crossword.*;
import com.wordgames.crossword.crossword100.game.R;
import java.lang.reflect.Field;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScreensTest {
    MainActivity m;
    /**
     * The fragment shown right after start. Tests compare m.currentFragment to it with assertSame
     * to show that going back restores this instance rather than building a new one.
     */
    InitialFragment f;

    @Before
    public void reset() {
        InitialFragment.showcaseShown = false;
        PopupHelper.shownPopup = null;
        PopupHelper.confirmDialog = null;
    }

    void start() { m = startMain(); f = (InitialFragment) m.currentFragment; }
    /**
     * idleFor moves the looper's clock forward one second, so delayed posts due within that second
     * also run, not only the ones already due.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
    void tap(View v) { v.performClick(); idle(); }
    /**
     * Looks up the id in the root view of the fragment shown now, so it only finds views of that
     * fragment.
     */
    void tap(int id) { tap(m.currentFragment.rootView.findViewById(id)); }
    void back(int n) { while (n-- > 0) { m.onBackPressed(); idle(); } }
    /**
     * 82 is KeyEvent.KEYCODE_MENU, and action 0 is ACTION_DOWN.
     */
    void menuKey() { m.onKeyDown(82, new KeyEvent(0, 82)); idle(); }
    /**
     * Gives the drawable resource that the view's background was inflated from, which is compared
     * with the tab background drawables.
     */
    int bg(int id) { return shadowOf(f.rootView.findViewById(id).getBackground()).getCreatedFromResId(); }
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so asking for an
     * unlaid row throws NullPointerException here.
     */
    View item(RecyclerView r, int i) { return r.findViewHolderForAdapterPosition(i).itemView; }
    String link() { return "details?id=" + m.getPackageName(); }
    /**
     * Checks that the next started activity's data ends with the store link for this package.
     */
    void store() { assertTrue(shadowOf(m).getNextStartedActivity().getDataString().endsWith(link())); }
    View popup() { return PopupHelper.shownPopup.getContentView(); }
    void sql(String q) { CrosswordDatabase.getInstance(m).getDatabase().execSQL(q); }

    /**
     * Returns one column of tb_crossword as strings, ordered by _id. The where clause is pasted
     * into the SQL as it stands, and the cursor is closed before returning.
     */
    List<String> q(String col, String where) {
        Cursor c = CrosswordDatabase.getInstance(m).getDatabase().rawQuery("select " + col + " from tb_crossword where " + where + " order by _id", null);
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals t exactly, or null if
     * there is none. The loop stops at the first match.
     */
    View find(View v, String t) {
        if (v instanceof TextView && t.equals("" + ((TextView) v).getText())) return v;
        View r = null;
        for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r = find(((ViewGroup) v).getChildAt(i), t);
        return r;
    }

    void menu(String item) {
        tap(R.id.actionbar_menu_icon);
        // The label's parent view is tapped, not the label itself.
        tap((View) find(popup(), item).getParent());
    }

    /**
     * Skips adapter items whose type is not "pack", opens the first pack, and then opens puzzle i.
     * With i of -1 it stays on the pack's list. Without any pack, items.get throws.
     */
    PuzzleListFragment openPack(int i) {
        int p = 0;
        while (!"pack".equals(f.packAdapter.items.get(p).type)) p++;
        tap(item(f.packList, p));
        PuzzleListFragment l = (PuzzleListFragment) m.currentFragment;
        if (i >= 0) tap(item(l.puzzleList, i));
        return l;
    }

    /** Main screen. */
    @Test
    public void mainScreen() {
        start();
        // Sets progress 51 on the first puzzle of the pack. The card then shows 25% for 2 puzzles,
        // which agrees with (51 + 0) / 2 = 25.5 cut down to 25.
        sql("update tb_crossword set int_progress=51 where _id=" + q("_id", "grid_type='pack'").get(0));
        tap(R.id.puzzle_tab_2);
        assertEquals(asList("Puzzle pack", "Starter pack", "25%", "2 puzzles"), texts(item(f.packList, 3)));
        assertEquals(asList(tab_inactive_name_bg, tab_active_name_bg), asList(bg(R.id.puzzle_tab_1), bg(R.id.puzzle_tab_2)));
        // After a fresh start, tab 2 is still the active one, so the chosen tab outlives the
        // activity.
        start();
        assertEquals(tab_active_name_bg, bg(R.id.puzzle_tab_2));
        // With every row deleted, tab 0 must show the empty layout and hide the list.
        sql("delete from tb_crossword");
        tap(R.id.puzzle_tab_0);
        assertEquals(asList(VISIBLE, GONE), asList(f.noItemsLayout.getVisibility(), f.packList.getVisibility()));
    }

    /** Pack to grid and back. */
    @Test
    public void packToGridAndBack() {
        start();
        PuzzleListFragment l = openPack(-1);
        List<String> names = q("grid_name", "grid_type='pack'"), ids = q("_id", "grid_type='pack'");
        assertEquals(asList("Starter pack", names.get(0), "0%", names.get(1), "0%"), texts(l.rootView));
        tap(item(l.puzzleList, 1));
        Bundle a = m.currentFragment.getArguments();
        // Tapping row 1 passes that puzzle's id, all ids of the pack in _id order, their names,
        // progress [0, 0] and the pack name to the game fragment.
        assertEquals(asList(ids.get(1), ids.toString(), names, "[0, 0]", "Starter pack"), asList("" + a.getInt(GRID_ID_KEY), Arrays.toString(a.getIntArray(PACK_ID_LIST_KEY)),
                asList(a.getStringArray(PACK_GRID_NAMES_KEY)), Arrays.toString(a.getIntArray(FINISH_PERCENT_LIST_KEY)), a.getString(PACK_NAME_KEY)));
        back(1);
        assertSame(l, m.currentFragment);
        back(1);
        assertSame(f, m.currentFragment);
    }

    /** Resume card. */
    @Test
    public void resumeCard() throws Exception {
        start();
        // The resume card stays hidden until some game has been opened.
        assertEquals(GONE, f.resumeLastGameView.getVisibility());
        openPack(1);
        back(2);
        // Opening puzzle 1 set its last_access, and the card reads that row.
        String id = q("_id", "last_access not null").get(0);
        assertEquals(asList("Continue playing", "Starter pack", q("grid_name", "_id=" + id).get(0)), texts(f.resumeLastGameView));
        // The slices field of PieGraph is private, so it is read by reflection. The expected
        // slices 0 and 100 are the progress and the rest.
        Field fs = PieGraph.class.getDeclaredField("slices");
        fs.setAccessible(true);
        List<PieSlice> p = (List) fs.get(f.pieGraph);
        assertEquals(asList(0f, 100f), asList(p.get(0).value, p.get(1).value));
        tap(f.resumeLastGameView);
        assertEquals(id, "" + m.currentFragment.getArguments().getInt(GRID_ID_KEY));
        // Going back from the resumed game lands on that game's pack list, not on the main screen.
        back(1);
        assertEquals("Starter pack", ((PuzzleListFragment) m.currentFragment).packName);
        back(1);
        // Once every puzzle is at 100, the card is hidden after the pack screen is left.
        sql("update tb_crossword set int_progress=100");
        openPack(-1);
        back(1);
        assertEquals(GONE, f.resumeLastGameView.getVisibility());
    }

    /** Language popup. */
    @Test
    public void languagePopup() {
        start();
        tap(f.languageButton);
        assertEquals(asList("Puzzle language", "English", "Español"), texts(popup()));
        tap(popup().findViewById(R.id.bt_change_language_spanish));
        assertTrue(!PopupHelper.isShowing() && "es".equals(AppPreferences.getInstance(m).getLanguage()));
        // The switch to Spanish reloads the pack list away from the main thread, so the test polls
        // until the Spanish name appears.
        waitFor(() -> texts(f.packList).contains("Paquete inicial"));
        assertFalse(texts(f.packList).contains("Starter pack"));
    }

    /** Side menu and RateAppFragment. */
    @Test
    public void sideMenu() {
        start();
        menu("Rate this app");
        store();
        // The menu popup is still shown after the store was opened, and its texts start with the
        // title and version.
        List<String> t = texts(popup());
        assertEquals(asList("Crossword", "v1.0"), t.subList(0, 2));
        assertTrue(t.containsAll(asList("Rate this app", "Reset all puzzles", "Settings", "Privacy policy", "Exit")));
        // refreshPacks is called directly, because the SQL change alone does not redraw the list.
        sql("update tb_crossword set int_progress=50, user_progress='x'");
        f.refreshPacks();
        idle();
        assertTrue(texts(item(f.packList, 0)).contains("50%"));
        menu("Reset all puzzles");
        tap(((AlertDialog) PopupHelper.confirmDialog).getButton(AlertDialog.BUTTON_POSITIVE));
        // The reset runs behind a progress dialog, and the row check must wait until the dialog
        // closes.
        waitFor(() -> !m.progressDialog.isShowing());
        assertEquals(asList("0"), q("count(*)", "int_progress>0 or user_progress not null"));
        assertTrue(texts(item(f.packList, 0)).contains("0%"));
        menu("Settings");
        // Builds the started settings intent into a PreferencesActivity and checks its
        // daily-puzzle preference.
        assertTrue(Robolectric.buildActivity(PreferencesActivity.class, shadowOf(m).getNextStartedActivity()).setup().get()
                .findPreference("notify_daily_puzzles") instanceof SwitchPreference);
        // Exit does not finish at once. It shows the rate screen, and its rate button finishes the
        // activity and opens the store.
        menu("Exit");
        assertFalse(m.isFinishing());
        tap(R.id.rate_app_button_rate);
        assertTrue(m.isFinishing());
        store();
    }

    /** Share and rate buttons. */
    @Test
    public void shareAndRate() {
        start();
        tap(R.id.top_button_share);
        String t = ((Intent) shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(t.startsWith(m.getString(R.string.share_game_text)) && t.endsWith(link()));
        // A full minute of looper time is enough for the rate button to pulse 4 times and stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(4, f.pulseCount);
        tap(f.rateSparkButton);
        store();
    }

    /** Back and Menu keys. */
    @Test
    public void backAndMenuKeys() {
        start();
        // With the tutorial marked as not shown, a showcase lies under the menu popup. Each back
        // press closes only the topmost layer: the popup first, then the showcase.
        AppPreferences.getInstance(m).setTutorialShown(false);
        tap(R.id.actionbar_menu_icon);
        back(1);
        assertTrue(!PopupHelper.isShowing() && f.showcaseView.isShowing());
        back(1);
        assertFalse(f.showcaseView.isShowing());
        openPack(0);
        GameFragment g = (GameFragment) m.currentFragment;
        menuKey();
        assertTrue(g.menuPopup.isShowing());
        menuKey();
        assertFalse(g.menuPopup.isShowing());
        // The third menu press opens the popup again, and the following back press closes the
        // popup while leaving the game's showcase up.
        menuKey();
        back(1);
        assertTrue(!g.menuPopup.isShowing() && g.showcase.isShowing());
        back(1);
        assertTrue(!g.showcase.isShowing() && g == m.currentFragment);
        back(1);
        assertTrue(m.currentFragment instanceof PuzzleListFragment);
        back(1);
        assertSame(f, m.currentFragment);
        // Back on the main screen shows the rate screen instead of finishing; "not now" then
        // finishes.
        back(1);
        assertFalse(m.isFinishing());
        tap(R.id.rate_app_button_not_now);
        assertTrue(m.isFinishing());
    }

    /** Main-screen tutorial. */
    @Test
    public void mainTutorial() {
        start();
        ShowcaseView sv = f.showcaseView;
        assertTrue(sv.isShowing());
        // The tutorial must be centred on the language button.
        assertEquals(new ViewTarget(f.languageButton).getPoint(), new Point(sv.getShowcaseX(), sv.getShowcaseY()));
        tap(find(sv, "OK"));
        assertFalse(sv.isShowing());
        // Only the static flag is cleared. The tutorial-shown preference stays set, so the next
        // start shows no showcase.
        InitialFragment.showcaseShown = false;
        start();
        assertNull(f.showcaseView);
    }

    /** Open key. */
    @Test
    public void openKey() {
        String now = AppUtils.getOpenKey(Calendar.getInstance());
        List<String> k = asList(AppUtils.getOpenKeys());
        // The key after now, cycling through 4 keys, so other always differs from now.
        String other = k.get((k.indexOf(now) + 1) % 4);
        start();
        assertEquals(now, AppPreferences.getInstance(m).getLastOpenKey());
        AppPreferences.getInstance(m).setLastOpenKey(other);
        start();
        // The first of these two starts finds other stored and logs "other,now". The second finds
        // now stored and logs nothing, so exactly one event is expected.
        start();
        assertEquals(asList(other + "," + now), events(AnalyticsEvents.OPEN_KEY_CHANGED));
    }

    /** Rules: daily dates, SQL placeholders, open keys. */
    @Test
    public void appUtilsRules() {
        String[] d = AppUtils.getDailyDates();
        assertEquals(7, d.length);
        // Entry i is today minus i days in ISO form, from today back to 6 days ago.
        for (int i = 0; i < 7; i++) assertEquals(LocalDate.now().minusDays(i).toString(), d[i]);
        assertEquals(asList("", "?,?,?"), asList(AppUtils.getSqlPlaceholders(0), AppUtils.getSqlPlaceholders(3)));
        Set<String> seen = new HashSet<>();
        // Taken over the 24 hours of one day, the keys cover the whole set of open keys.
        for (int h = 0; h < 24; h++) seen.add(AppUtils.getOpenKey(new GregorianCalendar(2024, 0, 1, h, 0)));
        assertEquals(new HashSet<>(asList(AppUtils.getOpenKeys())), seen);
    }

    /** Rules: PopupHelper dismiss and confirm dialog. */
    @Test
    public void popupRules() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindow w = new PopupWindow(new View(new ContextWrapper(a)), 10, 10);
        // dismiss returns false when nothing is shown, for a window that was never shown, and for
        // null.
        assertFalse(PopupHelper.dismiss() || PopupHelper.dismiss(w) || PopupHelper.dismiss(null));
        PopupHelper.show(w);
        // A dismiss after show returns true and closes the window, and a second dismiss finds
        // nothing and returns false.
        assertTrue(PopupHelper.isShowing() && PopupHelper.dismiss());
        assertFalse(w.isShowing() || PopupHelper.dismiss() || PopupHelper.isShowing());
        boolean[] no = {false};
        // The yes listener fails the test if called. The negative button must run only the no
        // listener and close the dialog.
        AppUtils.showConfirmDialog(a, "?", v -> fail(), v -> no[0] = true);
        assertTrue(PopupHelper.isDialogShowing());
        tap(((AlertDialog) PopupHelper.confirmDialog).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(no[0] && !PopupHelper.isDialogShowing());
    }
}
