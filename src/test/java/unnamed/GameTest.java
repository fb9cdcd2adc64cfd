/*
 * Robolectric tests that play grids through MainActivity: opening a pack and grid, typing on the
 * on-screen keyboard, moving between cells and words, and revealing letters behind confirmation
 * dialogs. They also cover the finished popup, saving and restoring, the game menu, the tutorial,
 * and how words are assigned to cells. Helpers click real views and read state back from the
 * ViewGrid cells, the current cell and the grid's row in tb_crossword. Most of them assume the 5
 * by 5 grids of the starter pack.
 */
package unnamed;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static com.wordgames.crossword.crossword100.game.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AnalyticsEvents.*;
import static unnamed.TestSupport.*;

import android.database.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.cw.crossword.MainActivity;
import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.solsavel.cw.crossword.core.view.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    MainActivity m;
    GameFragment f;
    ViewGrid g;

    /**
     * Static popup and dialog fields are cleared so that a reference left by an earlier test is
     * not reused; the showcase flag starts false.
     */
    @Before
    public void reset() { InitialFragment.showcaseShown = false; PopupHelper.shownPopup = null; PopupHelper.confirmDialog = null; }
    /**
     * Advances the main looper clock by s seconds, running every task due by then; idle(0) runs
     * only what is already due.
     */
    void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s)); }
    /**
     * A fixed measure and layout give the list bounds so that it binds view holders; without them
     * findViewHolderForAdapterPosition can return null.
     */
    RecyclerView laid(RecyclerView r) { r.measure(0, 0); r.layout(0, 0, 1000, 3000); return r; }
    void pick(RecyclerView r, int i) { laid(r).findViewHolderForAdapterPosition(i).itemView.performClick(); }
    void open() { open("Starter pack"); }
    /**
     * Finds the pack's position by name, throwing IndexOutOfBoundsException if it is absent, then
     * opens the pack and its first grid.
     */
    void open(String pack) {
        m = startMain();
        InitialFragment in = (InitialFragment) m.currentFragment;
        int p = 0; while (!in.packAdapter.items.get(p).name.equals(pack)) p++;
        pick(in.packList, p); to(PuzzleListFragment.class); play(0);
    }
    void play(int i) {
        GameFragment old = f;
        // A negative index clicks nothing and only waits for a new GameFragment, as after the
        // finished popup's next button; the grid is the first child of grid_container.
        if (i >= 0) pick(list().puzzleList, i);
        waitFor(() -> m.currentFragment instanceof GameFragment && m.currentFragment != old);
        f = (GameFragment) m.currentFragment; g = (ViewGrid) ((ViewGroup) v(grid_container)).getChildAt(0);
    }
    PuzzleListFragment list() { return (PuzzleListFragment) m.currentFragment; }
    void to(Class<?> c) { waitFor(() -> c.isInstance(m.currentFragment)); }
    void back(Class<?> c) { m.onBackPressed(); to(c); }
    String row(String col) { return DatabaseUtils.stringForQuery(CrosswordDatabase.getInstance(m).getDatabase(), "select " + col + " from tb_crossword where _id=" + f.gridId, null); }
    JSONObject grid() throws Exception { return new JSONObject(row("grid_content")); }
    void keys(String s) {
        // split("") yields one string per character, and every letter key whose text matches that
        // character is clicked.
        for (String k : s.split(""))
            for (View b : AppUtils.findViewsByTag((ViewGroup) f.rootView, KeyboardView.LETTER_KEY_TAG))
                if (((Button) b).getText().toString().equals(k)) b.performClick();
    }
    View v(int id) { return f.rootView.findViewById(id); }
    void click(int id) { v(id).performClick(); idle(0); }
    void nav(int id, int l, int c) { click(id); cur(l, c); }
    void menu(int id) { f.menuPopup.getContentView().findViewById(id).performClick(); idle(0); }
    void menuKey() { m.onKeyDown(KeyEvent.KEYCODE_MENU, null); }
    void answer(boolean yes) { ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? BUTTON_POSITIVE : BUTTON_NEGATIVE).performClick(); idle(0); }
    void tap(int l, int c) { g.cells[l][c].performClick(); }
    String at(int l, int c) { return g.cells[l][c].getUserAnswerLetter(); }
    void cur(int l, int c) { assertSame(g.cells[l][c], g.currentCell); }
    void hint(String s) { assertTrue(text(f.rootView, word_nav_hint).startsWith(s)); }
    String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    int color(View v, int id) { return ((ColorDrawable) v.findViewById(id).getBackground()).getColor(); }
    /**
     * Reads the answer from the stored grid_content and fills each cell; position i maps to row i
     * / 5 and column i % 5, so i = 7 is cell (1, 2), and '.' cells are skipped as blocked.
     */
    View solve() throws Exception {
        for (int i = 0; i < 25; i++) {
            char s = grid().getJSONArray("rows").getString(i / 5).charAt(i % 5);
            if (s != '.') { tap(i / 5, i % 5); keys("" + s); }
        }
        return g.finishedMenu.getContentView();
    }

    /** Open a grid; a missing grid id closes only the game. */
    @Test
    public void openGrid() throws Exception {
        open();
        back(PuzzleListFragment.class);
        GameNavigator.openGrid(m, list(), new int[]{999}, new int[]{0}, new String[]{"x"}, "p", 999);
        idle(1);
        play(0);
        androidx.core.util.Pair<Integer, Integer> s = AppUtils.getScreenSize(m);
        // The grid is square, with a side of five cells; a cell is the smaller of a fifth of the
        // screen width and a fifth of 55% of its height (with a banner) or 60% (without one). A
        // 480 by 800 screen without a banner gives min(96, 96) = 96, so 480.
        assertEquals(5 * Math.min(s.first / 5, (int) (s.second * (f.isBanner ? .55 : .6)) / 5), g.getLayoutParams().width);
        cur(0, 0);
        hint("1 Across: " + grid().getJSONArray("words").getJSONObject(0).getString("hint"));
    }

    /** Type, delete, tap cells, word and grid nav. */
    @Test
    public void type() {
        open();
        // Deleting on a filled current cell clears it and keeps the cursor there.
        keys("V"); tap(0, 0); nav(keyboard_key_delete, 0, 0); assertEquals("", at(0, 0));
        // Deleting after VX steps back to (0, 1) and clears the X, leaving V.
        keys("VX"); nav(keyboard_key_delete, 0, 1); assertEquals("V", at(0, 0) + at(0, 1));
        // Completing the first word moves the cursor to the start of the next word, (2, 0) in 4
        // Across.
        keys("IDEO"); cur(2, 0); hint("4 Across");
        // Tapping the current cell again switches from the across word to the down word.
        keys("O"); tap(0, 0); hint("1 Across"); tap(0, 0); hint("1 Down");
        keys("VI"); cur(3, 0); nav(word_nav_next_word, 1, 2); hint("2 Down");
        nav(word_nav_previous_word, 3, 0); nav(word_nav_next_letter, 4, 0); nav(word_nav_previous_letter, 3, 0);
        nav(keyboard_key_grid_nav_right, 3, 2); nav(keyboard_key_grid_nav_down, 4, 2);
        click(word_nav_hint); hint("5 Across");
        nav(keyboard_key_grid_nav_up, 3, 2); nav(keyboard_key_grid_nav_left, 3, 0);
        // In the other pack, grid moves wrap: down from (3, 0) reaches (0, 0), and left from (0,
        // 0) reaches (0, 4).
        open("Animals"); tap(3, 0); nav(keyboard_key_grid_nav_down, 0, 0); nav(keyboard_key_grid_nav_left, 0, 4);
    }

    /** Reveal letter, word, solution after confirm. */
    @Test
    public void reveal() {
        open();
        // Declining each confirmation must leave the grid empty and the solution flag unset.
        for (int id : new int[]{keyboard_bt_reveal_letter, keyboard_bt_reveal_word, keyboard_bt_reveal_solution}) { click(id); answer(false); }
        assertFalse(at(0, 0) != null || f.isSolutionUsed());
        keys("XX"); tap(0, 0);
        // Revealing a letter replaces only the wrong X at (0, 0); (0, 1) keeps its X.
        click(keyboard_bt_reveal_letter); answer(true); assertEquals("VX", at(0, 0) + at(0, 1));
        // Revealing the word fills (0, 4) but leaves (4, 4) empty, hence Onull.
        click(keyboard_bt_reveal_word); answer(true); assertEquals("Onull", at(0, 4) + at(4, 4));
        assertEquals(5, g.filledCount, 0);
        click(keyboard_bt_reveal_solution); answer(true); assertTrue(f.isSolutionUsed() && at(4, 4) == null);
        click(keyboard_bt_reveal_solution);
        assertFalse(f.isSolutionUsed() || at(4, 4) == null);
    }

    /** Finished popup: ok, next, back. */
    @Test
    public void finish() throws Exception {
        open();
        String t = f.puzzleTitle; View p = solve();
        assertTrue(g.finishedMenu.isShowing());
        assertEquals(t, text(p, game_finished_menu_puzzle_name_text_view));
        assertEquals(text(f.rootView, timer), text(p, game_finished_menu_elapsed_time_text_view));
        // OK closes the popup and play continues; after an edit, that popup's next button opens
        // another grid.
        p.findViewById(finished_menu_button_ok).performClick(); assertFalse(g.finishedMenu.isShowing());
        click(keyboard_key_delete); keys("A");
        p.findViewById(finished_menu_button_next).performClick(); play(-1);
        // Solving that grid hides the next button, so it is the pack's last grid.
        p = solve(); assertEquals(GONE, p.findViewById(finished_menu_button_next).getVisibility());
        p.findViewById(finished_menu_button_back).performClick(); to(PuzzleListFragment.class);
        // Finish events list the first grid's title twice and the second grid's once.
        assertEquals(Arrays.asList(t, t, f.puzzleTitle), events(PUZZLE_FINISHED));
    }

    /** Save on leaving, restore on reopening. */
    @Test
    public void saveRestore() {
        open();
        keys("VX"); idle(5); back(PuzzleListFragment.class);
        // After five idle seconds the row holds progress 4 and elapsed time 5, and a last_access
        // value that compares above the string 2.
        assertEquals("4 5 1", row("int_progress||' '||elapsed_time||' '||(last_access>'2')"));
        idle(0); assertTrue(texts(list().puzzleList).contains("4%"));
        play(0); assertEquals("VX00:05", at(0, 0) + at(0, 1) + text(f.rootView, timer));
        m = startMain();
        // The pack list shows 2%, the mean of this grid's 4% and the untouched grid's 0%.
        assertTrue(texts(laid(((InitialFragment) m.currentFragment).packList)).contains("2%"));
    }

    /** The game menu. */
    @Test
    public void menu() {
        open();
        keys("XI"); click(keyboard_key_menu);
        // Each option is toggled once from its default; the assertions expect all of them off
        // afterwards except bold letters, which turns on.
        for (int id : new int[]{menu_button_see_wrong_letters, menu_button_move_to_next_word, menu_button_skip_filled_cells,
                menu_button_show_timer, menu_button_bold_letters, menu_button_show_action_bar, menu_button_show_action_grid_nav_bar})
            menu(id);
        AppPreferences p = AppPreferences.getInstance(m);
        assertFalse(p.isSeeWrongLetters() || p.isMoveToNextWord() || p.isSkipFilledCells() || p.isShowTimer() || p.isShowActionBar() || p.isShowGridNavBar() || !p.isBoldLetters());
        // Compares sums of visibility constants: the timer must be INVISIBLE and both bars GONE.
        assertEquals(INVISIBLE + GONE + GONE, v(timer).getVisibility() + v(keyboard_action_bar).getVisibility() + v(keyboard_grid_nav_bar).getVisibility());
        menu(menu_button_change_theme); menu(menu_button_change_theme);
        ThemeManager t = ThemeManager.getInstance(m);
        // After two theme switches the grid and menu backgrounds must use the colours ThemeManager
        // now returns.
        assertEquals(t.getGridBackgroundColor(), color(f.rootView, grid_container));
        assertEquals(t.getMenuBackgroundColor(), color(f.menuPopup.getContentView(), menu_background));
        menu(menu_button_clear_wrong); answer(true); assertEquals("I", at(0, 0) + at(0, 1));
        assertEquals("[2]", events(THEME_CHANGED) + "");
        // The menu key reopens the popup; after reset is confirmed, (0, 1) is empty again.
        menuKey(); menu(menu_button_reset_game); answer(true); assertNull(at(0, 1));
        menuKey(); menu(menu_button_rate_app);
        assertTrue(shadowOf(m).getNextStartedActivity().getDataString().contains(m.getPackageName()));
        menu(menu_button_back_to_main_menu); answer(true); to(PuzzleListFragment.class);
        assertEquals("[2]", events(THEME_CHANGED) + "");
    }

    /** The tutorial. */
    @Test
    public void tutorial() {
        InitialFragment.showcaseShown = true;
        AppPreferences.getInstance(app()).setShowActionBar(false);
        open();
        // With the showcase flag set, opening a grid starts the tutorial, and back hides it
        // without leaving the game.
        assertTrue(f.showcase.isShowing());
        back(GameFragment.class); idle(1); assertFalse(f.showcase.isShowing());
        menuKey(); menu(menu_show_tutorial);
        // The tutorial has 13 steps, each shown after a second and advanced by its button; after
        // the last step it closes and logs one end event.
        for (int i = 0; i < 13; i++) { idle(1); assertTrue(f.showcase.isShowing()); f.showcase.findViewById(showcase_button).performClick(); }
        idle(1);
        assertFalse(f.showcase.isShowing() || events(TUTORIAL_END).size() != 1);
        back(PuzzleListFragment.class); play(1); assertNull(f.showcase);
    }

    /** Rules: grid numbering, auto-check, auto-advance, percent. */
    @Test
    public void rules() throws Exception {
        open();
        // Takes the lowest id of each distinct grid content, builds each grid through GameEngine,
        // and checks that every word's cells, in order, spell the word.
        Cursor c = CrosswordDatabase.getInstance(m).getDatabase().rawQuery("select min(_id) from tb_crossword group by grid_content", null);
        while (c.moveToNext())
            for (Word w : GameEngine.create(m, f, new LinearLayout(m), new TextView(m), new TextView(m), c.getInt(0), 500, 500).getWords()) {
                String s = "";
                for (ViewCell v : w.getAllCells()) s += v.getLetter().value;
                assertEquals(w.word, s);
            }
        c.close();
        // With auto-advance on, retyping the correct V at (0, 0) moves the cursor to (0, 1).
        keys("VX"); tap(0, 0); keys("V"); cur(0, 1);
        AppPreferences p = AppPreferences.getInstance(m);
        p.setSeeWrongLetters(false); p.setMoveToNextWord(false);
        // With both options off, the cursor stays on the last typed cell, (0, 4), and the percent
        // reads 19.
        tap(0, 0); keys("VDEO"); cur(0, 4); assertEquals(19, g.getUserProgressPercent());
    }
}
