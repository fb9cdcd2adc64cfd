package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.solsavel.cw.crossword.core.view.ViewCell;
import com.solsavel.cw.crossword.core.view.ViewGrid;
import com.wordgames.crossword.crossword100.game.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One open grid: reads the tb_crossword row, builds the solution letters (with the crossword
 * numbering) and the words, puts a ViewGrid into the grid container and runs the game clock. The
 * game screen's actions go through ViewGrid's own methods; pause stores the answers, the percent,
 * the time and the access time back into the row.
 */
public class GameEngine {

    private static final String TABLE = "tb_crossword";
    private static final String LAST_ACCESS_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Thrown by create when the grid is not in the database or its content cannot be read.
     */
    public static class GameCreationException extends Exception {
        public GameCreationException(String message) {
            super(message);
        }

        public GameCreationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public interface ResetCallback {
        void onDone(String result);
    }

    /**
     * The grid_content JSON: rows holds one string per line, "." for a blocked cell.
     */
    private static class GridContent {
        int columns;
        int lines;
        String[] rows;
        Word[] words;
    }

    private final CrosswordParentActivity activity;
    private final ViewGrid.GameCallback callback;
    private final TextView hintTextView;
    private final int gridId;
    private int columnCount;
    private int lineCount;
    private int cellSize;
    /**
     * The solution, indexed [line][column].
     */
    private Letter[][] letters;
    private Word[] words;
    private String savedProgress;
    private ViewGrid viewGrid;
    private GameTimer timer;

    private GameEngine(CrosswordParentActivity activity, ViewGrid.GameCallback callback, TextView hintTextView, int gridId) {
        this.activity = activity;
        this.callback = callback;
        this.hintTextView = hintTextView;
        this.gridId = gridId;
    }

    /**
     * Square cells, as large as both width / columns and height / lines allow.
     */
    public static GameEngine create(CrosswordParentActivity activity, ViewGrid.GameCallback callback, LinearLayout gridContainer, TextView hintTextView, TextView timerTextView, int gridId, int width, int height) throws GameCreationException {
        GameEngine engine = new GameEngine(activity, callback, hintTextView, gridId);
        long elapsedTime;
        Cursor cursor = CrosswordDatabase.getInstance(activity).getDatabase().query(TABLE,
                new String[]{"grid_content", "user_progress", "elapsed_time"}, "_id = ?",
                new String[]{String.valueOf(gridId)}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                throw new GameCreationException("No grid with id " + gridId);
            engine.savedProgress = cursor.getString(cursor.getColumnIndexOrThrow("user_progress"));
            elapsedTime = cursor.getLong(cursor.getColumnIndexOrThrow("elapsed_time"));
            engine.readGrid(cursor.getString(cursor.getColumnIndexOrThrow("grid_content")));
            engine.cellSize = Math.min(width / engine.columnCount, height / engine.lineCount);
            // ViewGrid fails on a saved progress of another size or a word that does not fit; both
            // make the grid unreadable.
            engine.viewGrid = new ViewGrid(activity, callback, engine);
        } catch (RuntimeException e) {
            throw new GameCreationException("Grid " + gridId + " cannot be opened", e);
        } finally {
            cursor.close();
        }
        gridContainer.removeAllViews();
        gridContainer.addView(engine.viewGrid, new LinearLayout.LayoutParams(engine.cellSize * engine.columnCount, engine.cellSize * engine.lineCount));
        engine.timer = new GameTimer(timerTextView, elapsedTime);
        engine.timer.resume();
        return engine;
    }

    /**
     * Standard numbering: scanning lines top to bottom and columns left to right, an open cell
     * gets the next number when an across word (open to its right, not to its left) or a down
     * word (open below, not above) starts there.
     */
    private void readGrid(String content) throws GameCreationException {
        GridContent grid = new JsonHelper().fromJson(content, GridContent.class);
        if (grid == null || grid.rows == null || grid.words == null)
            throw new GameCreationException("Grid " + this.gridId + " has no rows or words");
        this.columnCount = grid.columns;
        this.lineCount = grid.lines;
        this.words = grid.words;
        this.letters = new Letter[this.lineCount][this.columnCount];
        int number = 0;
        for (int line = 0; line < this.lineCount; line++) {
            for (int column = 0; column < this.columnCount; column++) {
                Letter letter = new Letter();
                letter.value = String.valueOf(grid.rows[line].charAt(column));
                letter.rowNumber = column;
                letter.lineNumber = line;
                if (isOpen(grid.rows, line, column)) {
                    boolean startsAcross = !isOpen(grid.rows, line, column - 1) && isOpen(grid.rows, line, column + 1);
                    boolean startsDown = !isOpen(grid.rows, line - 1, column) && isOpen(grid.rows, line + 1, column);
                    if (startsAcross || startsDown)
                        letter.number = ++number;
                }
                this.letters[line][column] = letter;
            }
        }
    }

    private boolean isOpen(String[] rows, int line, int column) {
        return line >= 0 && line < this.lineCount && column >= 0 && column < this.columnCount
                && !ViewGrid.BLOCKED_LETTER.equals(String.valueOf(rows[line].charAt(column)));
    }

    /**
     * Clears every grid's answers, percent, time and last access on a worker thread; the callback
     * gets the number of grids cleared, on the main thread.
     */
    public static void resetAllGrids(Context context, final ResetCallback callback) {
        final SQLiteDatabase database = CrosswordDatabase.getInstance(context).getDatabase();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.putNull("user_progress");
                values.put("int_progress", 0);
                values.put("elapsed_time", 0);
                values.putNull("last_access");
                final int count = database.update(TABLE, values, null, null);
                handler.post(new Runnable() {
                    public void run() {
                        callback.onDone(String.valueOf(count));
                    }
                });
            }
        }).start();
    }

    private void updateRow(ContentValues values) {
        CrosswordDatabase.getInstance(this.activity).getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(this.gridId)});
    }

    public Context getContext() {
        return this.activity;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public String getSavedProgress() {
        return this.savedProgress;
    }

    public Letter getLetter(int column, int line) {
        return this.letters[line][column];
    }

    public int getCellWidth() {
        return this.cellSize;
    }

    public int getCellHeight() {
        return this.cellSize;
    }

    public Word[] getWords() {
        return this.words;
    }

    public void saveProgressPercent(int percent) {
        ContentValues values = new ContentValues();
        values.put("int_progress", percent);
        updateRow(values);
    }

    public String getElapsedTime() {
        return this.timer.getFormattedTime();
    }

    public TextView getHintTextView() {
        return this.hintTextView;
    }

    public int getWidthMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(this.cellSize * this.columnCount, View.MeasureSpec.EXACTLY);
    }

    public int getHeightMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(this.cellSize * this.lineCount, View.MeasureSpec.EXACTLY);
    }

    public void enterLetter(String letter) {
        this.viewGrid.addUserAnswer(letter);
    }

    public void toggleDirection() {
        this.viewGrid.toggleDirection();
        this.viewGrid.updateWordViews();
    }

    /**
     * Selects the current word and cell again, which writes the word's hint.
     */
    public void updateWordHint() {
        this.viewGrid.selectWord(this.viewGrid.currentWord, -1);
        this.viewGrid.selectCell(this.viewGrid.currentCell, -1, false);
        this.viewGrid.updateWordViews();
    }

    public void moveToNextLetter(boolean unusedFlag) {
        this.viewGrid.moveNextCell(true, unusedFlag, false, false, false);
    }

    public void moveToPreviousLetter(boolean unusedFlag) {
        this.viewGrid.movePreviousCell(true, unusedFlag, false, false, false);
    }

    public void moveToNextWord(boolean allowFilledGrid) {
        this.viewGrid.nextWord(allowFilledGrid, false);
    }

    public void moveToPreviousWord(boolean allowFilledGrid) {
        this.viewGrid.movePreviousWord(allowFilledGrid, false, false);
    }

    public void moveUp() {
        this.viewGrid.moveUp();
    }

    public void moveDown() {
        this.viewGrid.moveDown();
    }

    public void moveLeft() {
        this.viewGrid.moveLeft();
    }

    public void moveRight() {
        this.viewGrid.moveRight();
    }

    public void clearWrongLetters() {
        this.viewGrid.clearAnswers();
        this.viewGrid.getUserProgressPercent();
    }

    /**
     * Empties the grid, ends a shown solution and the full-grid highlight, and sets the clock
     * back to 0.
     */
    public void reset() {
        this.viewGrid.resetProgress();
        this.viewGrid.getUserProgressPercent();
        this.viewGrid.hideAllCellHints();
        this.viewGrid.setAllCellsHighlight(false);
        this.timer.reset();
        this.callback.setSolutionShown(false);
    }

    public ViewCell getSelectedCellView() {
        return this.viewGrid.getCurrentSelectedCell();
    }

    public void applyTheme() {
        this.viewGrid.resetColors();
        this.viewGrid.selectCell(this.viewGrid.currentCell, -1, false);
    }

    public void redraw() {
        this.viewGrid.refreshAllCells();
    }

    public float getKeyTextSize() {
        return this.activity.getResources().getDimension(R.dimen.keyboard_key_text_size);
    }

    public void pause() {
        this.timer.pause();
        ContentValues values = new ContentValues();
        values.put("user_progress", this.viewGrid.getUserProgress());
        values.put("int_progress", this.viewGrid.getUserProgressPercent());
        values.put("elapsed_time", this.timer.getElapsedSeconds());
        values.put("last_access", new SimpleDateFormat(LAST_ACCESS_FORMAT, Locale.US).format(new Date()));
        updateRow(values);
    }

    public void resume() {
        this.timer.resume();
    }

    public void updateWrongLetters() {
        this.viewGrid.refreshAllCells();
    }

    public void updateBoldLetters() {
        this.viewGrid.refreshAllCells();
    }
}
