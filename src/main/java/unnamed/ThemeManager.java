/*
 * Serves single colours from a fixed table of four themes by sixteen colour slots. The row is
 * chosen on every call from the theme number stored in AppPreferences, not cached here. One
 * instance is shared per application context and is rebuilt when a different one arrives.
 */
package unnamed;

import android.content.Context;

/**
 * The colour sets of the game screen. The chosen set is kept as an index in AppPreferences, so
 * every getter reads the current one; switchToNextTheme moves to the next set and wraps. All sets
 * are light where the app draws dark text (timer, hint, keys, menu, cells).
 */
public class ThemeManager {

    /**
     * Column indexes into each THEMES row; getColor uses them as the second array index, so they
     * must stay within 0 to 15, matching the sixteen values in each row.
     */
    private static final int ACTION_BAR = 0;
    private static final int GRID_BACKGROUND = 1;
    private static final int HINT_BACKGROUND = 2;
    private static final int KEY = 3;
    private static final int KEYBOARD_BACKGROUND = 4;
    private static final int MENU_BACKGROUND = 5;
    private static final int SPECIAL_KEY = 6;
    private static final int BLOCKED_CELL = 7;
    private static final int CELL = 8;
    private static final int SELECTED_WORD = 9;
    private static final int SELECTED_CELL = 10;
    private static final int LETTER = 11;
    private static final int WRONG_LETTER = 12;
    private static final int SOLUTION_LETTER = 13;
    private static final int CELL_NUMBER = 14;
    private static final int CELL_BORDER = 15;

    /**
     * One row per theme, one column per constant above: blue, green, orange, slate.
     */
    private static final int[][] THEMES = {
            {0xFF90CAF9, 0xFFE3F2FD, 0xFFBBDEFB, 0xFFFFFFFF, 0xFFCFD8DC, 0xFFFFFFFF, 0xFF90A4AE, 0xFF263238,
                    0xFFFFFFFF, 0xFFB3E5FC, 0xFFFFEB3B, 0xFF000000, 0xFFD50000, 0xFF1565C0, 0xFF424242, 0xFF78909C},
            {0xFFA5D6A7, 0xFFE8F5E9, 0xFFC8E6C9, 0xFFF1F8E9, 0xFFB9DBB0, 0xFFF1F8E9, 0xFF81C784, 0xFF1B5E20,
                    0xFFFFFFFF, 0xFFDCEDC8, 0xFFFFCC80, 0xFF000000, 0xFFC62828, 0xFF6A1B9A, 0xFF33691E, 0xFF81C784},
            {0xFFFFCC80, 0xFFFFF3E0, 0xFFFFE0B2, 0xFFFFF8E1, 0xFFFFD8A8, 0xFFFFF8E1, 0xFFFFB74D, 0xFF4E342E,
                    0xFFFFFFFF, 0xFFFFECB3, 0xFF80DEEA, 0xFF000000, 0xFFD50000, 0xFF00695C, 0xFF5D4037, 0xFFBCAAA4},
            {0xFFB0BEC5, 0xFFCFD8DC, 0xFFECEFF1, 0xFFFFFFFF, 0xFF90A4AE, 0xFFECEFF1, 0xFFB0BEC5, 0xFF263238,
                    0xFFFFFFFF, 0xFFB2EBF2, 0xFFFFF59D, 0xFF000000, 0xFFD32F2F, 0xFF1565C0, 0xFF37474F, 0xFF546E7A}
    };

    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static ThemeManager instance = null;

    /**
     * Always the application context, because getInstance converts whatever it is given.
     */
    private final Context context;

    private ThemeManager(Context context) {
        this.context = context;
    }

    /**
     * Keys the singleton to the application context rather than the caller's, so an Activity
     * passed in is not held; if a different application context is seen, a new instance replaces
     * the old one.
     */
    public static ThemeManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new ThemeManager(appContext);
        return instance;
    }

    /**
     * Reduces the stored number modulo the theme count, so a stored 5 selects row 1 rather than
     * indexing past the end of THEMES.
     */
    public int getThemeIndex() {
        return AppPreferences.getInstance(this.context).getThemeIndex() % THEMES.length;
    }

    /**
     * Writes the successor of the current row back to AppPreferences: from row 3 it writes (3 + 1)
     * % 4 = 0, and every getter picks up the change on its next call.
     */
    public void switchToNextTheme() {
        AppPreferences.getInstance(this.context).setThemeIndex((getThemeIndex() + 1) % THEMES.length);
    }

    /**
     * Reads the preference afresh each time, so each colour getter reflects the latest switch
     * without any listener.
     */
    private int getColor(int slot) {
        return THEMES[getThemeIndex()][slot];
    }

    public int getActionBarColor() {
        return getColor(ACTION_BAR);
    }

    public int getGridBackgroundColor() {
        return getColor(GRID_BACKGROUND);
    }

    public int getHintBackgroundColor() {
        return getColor(HINT_BACKGROUND);
    }

    public int getKeyColor() {
        return getColor(KEY);
    }

    public int getKeyboardBackgroundColor() {
        return getColor(KEYBOARD_BACKGROUND);
    }

    public int getMenuBackgroundColor() {
        return getColor(MENU_BACKGROUND);
    }

    public int getSpecialKeyColor() {
        return getColor(SPECIAL_KEY);
    }

    public int getBlockedCellColor() {
        return getColor(BLOCKED_CELL);
    }

    public int getCellColor() {
        return getColor(CELL);
    }

    public int getSelectedWordColor() {
        return getColor(SELECTED_WORD);
    }

    public int getSelectedCellColor() {
        return getColor(SELECTED_CELL);
    }

    public int getLetterColor() {
        return getColor(LETTER);
    }

    public int getWrongLetterColor() {
        return getColor(WRONG_LETTER);
    }

    public int getSolutionLetterColor() {
        return getColor(SOLUTION_LETTER);
    }

    public int getCellNumberColor() {
        return getColor(CELL_NUMBER);
    }

    public int getCellBorderColor() {
        return getColor(CELL_BORDER);
    }
}
