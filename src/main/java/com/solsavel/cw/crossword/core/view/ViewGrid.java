/*
 * Builds and drives an interactive crossword grid from the GameEngine's letters, words and any
 * saved answers. The grid is a vertical LinearLayout of row views, each holding one ViewCell per
 * column. The constructor links every Word to the cells it covers and selects the first across
 * word. After that, taps, arrow moves and keyboard keys all go through selectWord and selectCell,
 * which repaint the old and new selection and keep currentWord, currentCell and their indexes in
 * step. Typed and revealed letters change running correct and filled counts, which checkProgress
 * uses to highlight a full grid or, after a full recount, show the finish popup. The userAnswers
 * array is the saved state and is turned to and from JSON.
 */
package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.wordgames.crossword.crossword100.game.R;

import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.GameEngine;
import unnamed.GameFragment;
import unnamed.JsonHelper;
import unnamed.Letter;
import unnamed.PopupHelper;
import unnamed.ThemeManager;
import unnamed.Word;

public class ViewGrid extends LinearLayout {

    /**
     * Direction codes as stored in Word.direction, compared with equals throughout.
     */
    public static String ACROSS = "a";
    public static String DOWN = "d";
    /**
     * A letter whose value equals this marks a non-editable square; such cells get the blocked
     * colour and are left out of every count.
     */
    public static String BLOCKED_LETTER = ".";

    /**
     * Kept apart from the view's own context; ThemeManager lookups use this one, while the view
     * itself is built on the puzzle's context.
     */
    public Context context;
    public boolean allCellsFilled = false;
    /**
     * Running counts of correct, filled and editable cells. They are kept as floats so the
     * percentage division in getUserProgressPercent is done in floating point. Keystrokes and
     * reveals change them by one; getUserProgressPercent recounts all three from userAnswers.
     */
    public float correctCount = 0.0f;
    public float filledCount = 0.0f;
    /**
     * Indexed [line][column], matching userAnswers; filled once in the constructor.
     */
    public ViewCell[][] cells;
    public Word previousWord;
    public Word currentWord;
    public int currentWordIndex;
    public float totalCount = 0.0f;

    /**
     * Current typing direction, either ACROSS or DOWN; selection code falls back to the other
     * direction when a cell has no word in this one.
     */
    public String direction = ACROSS;
    public ViewCell previousCell = null;
    public ViewCell currentCell = null;
    /**
     * Position of currentCell inside currentWord's cell list; moveCursor steps from it.
     */
    public int cellIndexInWord = 0;
    /**
     * Weight 1 in a vertical layout lets every row take an equal share of any spare height.
     */
    public LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
    /**
     * Answers the player has entered, indexed [line][column]. The same Letter objects are handed
     * to the ViewCells, so changing a value here is seen by any holder of that reference.
     */
    public Letter[][] userAnswers;
    /**
     * Created on the first call to showFinishedMenu and reused afterwards.
     */
    public PopupWindow finishedMenu = null;
    public GameEngine puzzle;
    /**
     * Row and column used by the four arrow-move methods; updateSelectedPosition copies them from
     * currentCell before each move.
     */
    public int selectedRow = 0;
    public int selectedColumn = 0;

    public ViewGrid(Context context, GameCallback callback, GameEngine puzzle) {
        // The view is built on the puzzle's context, while the context argument is kept for theme
        // lookups.
        super(puzzle.getContext());
        this.context = context;
        this.callback = callback;
        this.puzzle = puzzle;
        // Runs before any ViewCell is created for this grid.
        ViewCell.resetStaticState();
        setOrientation(VERTICAL);
        this.cells = new ViewCell[puzzle.getLineCount()][puzzle.getColumnCount()];
        if (puzzle.getSavedProgress() != null) {
            // Saved progress is the JSON written by getUserProgress, so a saved game restores as
            // the same [line][column] array of Letters.
            this.userAnswers = new JsonHelper().fromJson(puzzle.getSavedProgress(), Letter[][].class);
        } else {
            this.userAnswers = new Letter[puzzle.getLineCount()][puzzle.getColumnCount()];
        }
        for (int line = 0; line < puzzle.getLineCount(); line++) {
            ViewLine viewLine = new ViewLine(puzzle, line);
            addView(viewLine, this.cellLayoutParams);
            for (int column = 0; column < puzzle.getColumnCount(); column++) {
                // The engine is queried column first, while both arrays here are indexed line
                // first.
                Letter letter = puzzle.getLetter(column, line);
                letter.rowNumber = column;
                letter.lineNumber = line;
                // Entries missing from saved data, or every entry of a fresh array, get an empty
                // Letter. Blocked squares copy the block marker so they read as blocked in the
                // answers too.
                if (this.userAnswers[line][column] == null) {
                    this.userAnswers[line][column] = new Letter();
                    if (BLOCKED_LETTER.equals(letter.value))
                        this.userAnswers[line][column].value = letter.value;
                }
                ViewCell viewCell = new ViewCell(puzzle.getContext(), letter, this.userAnswers[line][column], puzzle.getCellWidth(), puzzle.getCellHeight());
                viewLine.addView(viewCell);
                // Colours are set before initView builds the cell's content.
                setCellColors(viewCell);
                viewCell.initView();
                this.cells[line][column] = viewCell;
                viewCell.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ViewGrid.this.onCellClick((ViewCell) view);
                    }
                });
            }
        }
        Word[] words = puzzle.getWords();
        // attach every word to the cells it covers, starting at the cell with the word's number
        for (int i = 0; i < words.length; i++) {
            Word word = words[i];
            for (int line = 0; line < puzzle.getLineCount(); line++) {
                for (int column = 0; column < puzzle.getColumnCount(); column++) {
                    // Cells are matched by clue number, so an across and a down word with the same
                    // number both start at that cell.
                    if (this.cells[line][column].getLetter().number == word.number) {
                        int endColumn;
                        int endLine;
                        if (word.direction.equals(ACROSS)) {
                            endColumn = word.word.length() + column - 1;
                            endLine = line;
                        } else {
                            endLine = word.direction.equals(DOWN) ? word.word.length() + line - 1 : line;
                            endColumn = column;
                        }
                        for (int l = line; l <= endLine; l++) {
                            for (int c = column; c <= endColumn; c++) {
                                ViewCell viewCell = this.cells[l][c];
                                viewCell.setAcrossOrDownWord(word);
                                word.addViewCell(viewCell);
                            }
                        }
                    }
                }
            }
        }
        // Prefers the first across word and falls back to words[0]; the puzzle must have at least
        // one word with at least one cell.
        Word firstWord = words[0];
        for (int i = 0; i < words.length; i++) {
            if (words[i].direction.equals(ACROSS)) {
                firstWord = words[i];
                break;
            }
        }
        // Index -1 makes selectWord and selectCell find the word and cell positions themselves.
        selectWord(firstWord, -1);
        selectCell(firstWord.getAllCells().get(0), -1, false);
        updateWordViews();
        // Called here only to fill the three running counts from the loaded answers; the
        // percentage is not used.
        getUserProgressPercent();
        // Keeps the typing direction in line with the word that was selected.
        if (DOWN.equals(this.currentWord.direction)) {
            this.direction = DOWN;
        } else if (ACROSS.equals(this.currentWord.direction)) {
            this.direction = ACROSS;
        }
    }

    /**
     * Layout-inflation constructor; it builds no grid, so puzzle, cells and userAnswers stay null.
     */
    public ViewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A full recount is done only when the running correct count has reached the total. The popup
     * and saved percent appear only if that recount gives exactly 100. Otherwise, the first time
     * every editable cell is filled, all cells are highlighted once. allCellsFilled stops this
     * from repeating and is cleared again when the filled count drops.
     */
    public void checkProgress() {
        float correct = this.correctCount;
        float total = this.totalCount;
        if (correct >= total) {
            int percent = getUserProgressPercent();
            if (percent == 100) {
                Log.d("hhhhh", "Completed");
                this.puzzle.saveProgressPercent(percent);
                showFinishedMenu();
            } else {
                Log.d("hhhhh", "not Completed");
            }
        } else {
            float filled = this.filledCount;
            if (filled >= total) {
                if (!this.allCellsFilled) {
                    this.allCellsFilled = true;
                    setAllCellsHighlight(true);
                }
            } else if (filled < total) {
                this.allCellsFilled = false;
            }
        }
    }

    /**
     * Blanks every cell not already correct, then redraws it; cells with the right letter are
     * kept. The counters are not touched here.
     */
    public void clearAnswers() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells) {
                if (!viewCell.isCorrect()) {
                    viewCell.setUserAnswer("");
                    viewCell.refresh();
                }
            }
        }
    }


    public GameCallback callback;


    private List<ViewCell> getIterateWordCell() {
        List<ViewCell> list = this.currentWord.getAllCells();
        int size = list.size();
        for (int i = 0; i < size; i++)
            list.add(i + size, list.get(i));
        return list;
    }

    /**
     * Steps one cell at a time with wraparound and stops at the first editable cell. lineCount + 1
     * steps cover every position once and come back to the start. The other three move methods
     * work the same way.
     */
    public void moveDown() {
        // Syncs selectedRow and selectedColumn with currentCell first, so moves start from the
        // real selection even after taps or word jumps.
        updateSelectedPosition();
        int lineCount = this.puzzle.getLineCount();
        for (int i = 0; i <= lineCount; i++) {
            this.selectedRow++;
            if (this.selectedRow >= lineCount)
                this.selectedRow = 0;
            if (trySelectCell())
                break;
        }
    }

    public void moveLeft() {
        updateSelectedPosition();
        int columnCount = this.puzzle.getColumnCount();
        for (int i = 0; i <= columnCount; i++) {
            this.selectedColumn--;
            if (this.selectedColumn < 0)
                this.selectedColumn = columnCount - 1;
            if (trySelectCell())
                break;
        }
    }

    public void moveRight() {
        updateSelectedPosition();
        int columnCount = this.puzzle.getColumnCount();
        for (int i = 0; i <= columnCount; i++) {
            this.selectedColumn++;
            if (this.selectedColumn >= columnCount)
                this.selectedColumn = 0;
            if (trySelectCell())
                break;
        }
    }

    public void moveUp() {
        updateSelectedPosition();
        int lineCount = this.puzzle.getLineCount();
        for (int i = 0; i <= lineCount; i++) {
            this.selectedRow--;
            if (this.selectedRow < 0)
                this.selectedRow = lineCount - 1;
            if (trySelectCell())
                break;
        }
    }

    public void nextWord(boolean allowFilledGrid, boolean noSkip) {
        moveToWord(allowFilledGrid, 1, noSkip, false);
        updateWordViews();
    }

    public void movePreviousWord(boolean allowFilledGrid, boolean noSkip, boolean fromEnd) {
        moveToWord(allowFilledGrid, -1, noSkip, fromEnd);
        updateWordViews();
    }

    /**
     * Checks the cell at selectedRow, selectedColumn. If it is editable, it selects it and returns
     * true so the caller's loop stops. If the cell has no word in the current direction, the
     * direction flips to the other one. wordChanged is measured against the original direction and
     * decides how the previous cell is repainted.
     */
    public final boolean trySelectCell() {
        boolean editable = isEditableCell(this.cells[this.selectedRow][this.selectedColumn]);
        boolean wordChanged = false;
        if (editable) {
            if (this.cells[this.selectedRow][this.selectedColumn].getWord(this.direction) != this.currentWord)
                wordChanged = true;
            String newDirection = this.direction;
            if (this.cells[this.selectedRow][this.selectedColumn].getWord(newDirection) == null) {
                if (DOWN.equals(newDirection)) {
                    newDirection = ACROSS;
                } else {
                    newDirection = DOWN;
                }
            }
            this.direction = newDirection;
            selectWord(this.cells[this.selectedRow][this.selectedColumn].getWord(newDirection), -1);
            selectCell(this.cells[this.selectedRow][this.selectedColumn], -1, wordChanged);
            updateWordViews();
            Log.d("llll", "gridNavMoveDown break ");
            return true;
        }
        return false;
    }

    /**
     * Moves within the current word only; moveCursor below describes the flags, and a step off the
     * word can auto-advance to the next word.
     */
    public void moveNextCell(boolean simpleMove, boolean unusedFlag, boolean wrapToLast, boolean wrapToFirst, boolean unusedOption) {
        moveCursor(1, simpleMove, unusedFlag, wrapToLast, wrapToFirst, unusedOption);
        updateWordViews();
    }

    public void movePreviousCell(boolean simpleMove, boolean unusedFlag, boolean wrapToLast, boolean wrapToFirst, boolean unusedOption) {
        moveCursor(-1, simpleMove, unusedFlag, wrapToLast, wrapToFirst, unusedOption);
        updateWordViews();
    }

    /**
     * Walks currentWord's cells from cellIndexInWord by step, for at most size + 1 tries. Going
     * below 0 jumps to the last cell, which is taken at once when wrapToLast holds. Going past the
     * end goes to cell 0 when wrapToFirst holds. Otherwise, a non-simple move with auto-check off,
     * or with the whole word correct, stops with no cell, which hands over to nextWord or
     * movePreviousWord if auto-advance is on.
     */
    public final void moveCursor(int step, boolean simpleMove, boolean unusedFlag, boolean wrapToLast, boolean wrapToFirst, boolean unusedOption) {
        int index = this.cellIndexInWord;
        List<ViewCell> wordCells = this.currentWord.getAllCells();
        int attempt = 0;
        ViewCell viewCell;
        while (true) {
            viewCell = null;
            if (attempt > wordCells.size())
                break;
            index += step;
            boolean found = true;
            boolean wrapped;
            // Only the move before the first cell sets wrapped; a simple move that wraps this way
            // ends with no cell. That is how deleting from the first cell steps back into the
            // previous word.
            if (index < 0) {
                index = wordCells.size() - 1;
                if (wrapToLast) {
                    ViewCell lastCell = wordCells.get(index);
                    if (!AppPreferences.getInstance(getContext()).isAutoCheck() || !lastCell.isCorrect()) {
                        viewCell = wordCells.get(index);
                        break;
                    }
                }
                wrapped = true;
            } else {
                wrapped = false;
            }
            // With auto-check on and some cell still wrong, the search restarts at cell 0 to find
            // it. For example, past the end of a 4-letter word, index 4 becomes 0 and scanning
            // goes on from there.
            if (index >= wordCells.size()) {
                if (wrapToFirst) {
                    ViewCell firstCell = wordCells.get(0);
                    if (!AppPreferences.getInstance(getContext()).isAutoCheck() || !firstCell.isCorrect()) {
                        viewCell = wordCells.get(0);
                        index = 0;
                        break;
                    }
                }
                if (!simpleMove && (!AppPreferences.getInstance(getContext()).isAutoCheck() || this.currentWord.isAllCellsCorrectFilled())) {
                    index = 0;
                    break;
                }
                index = 0;
            }
            if (simpleMove && wrapped)
                break;
            viewCell = wordCells.get(index);
            // A simple move, or a player who does not skip filled cells, takes the very next cell.
            if (simpleMove || !AppPreferences.getInstance(getContext()).isSkipFilledCells())
                break;
            // cells that are already done are skipped while searching for the next one to fill
            if ((!AppPreferences.getInstance(getContext()).isAutoCheck() || viewCell.isCorrect())
                    && (AppPreferences.getInstance(getContext()).isAutoCheck() || viewCell.isFilled())
                    && (!wrapToLast && !wrapToFirst || !this.currentWord.isAllCellsFilled()
                    || AppPreferences.getInstance(getContext()).isAutoCheck() && viewCell.isCorrect()))
                found = false;
            // With auto-check on, correct cells are passed over. With it off, filled cells are
            // passed over, except when a wrap flag is set and the word is fully filled, in which
            // case filled cells can be taken.
            if (found)
                break;
            attempt++;
        }
        // A null cell means the search left the word or ran out of tries. Then the auto-advance
        // preference decides whether to jump to another word. Going backwards uses the simple-move
        // flag for both noSkip and fromEnd.
        if (viewCell != null) {
            selectCell(viewCell, index, false);
        } else if (step < 0) {
            if (AppPreferences.getInstance(getContext()).isAutoAdvanceWord())
                movePreviousWord(false, simpleMove, simpleMove);
        } else if (AppPreferences.getInstance(getContext()).isAutoAdvanceWord()) {
            nextWord(false, simpleMove);
        }
    }

    public void setHintText(String hint) {
        // On API levels 12 to 15 the hint is wrapped in an ideographic space on each side; other
        // levels get no padding.
        int sdk = Build.VERSION.SDK_INT;
        String padding;
        if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR1 && sdk <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            padding = "\u3000";
        } else {
            padding = "";
        }
        // In pixels, so the hint uses the same pixel size as the cell font.
        this.puzzle.getHintTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultFontSize());
        this.puzzle.getHintTextView().setText(padding + hint + padding);
    }

    /**
     * Blocked squares, and cells with no letter at all, get the blocked colour; all others get the
     * normal cell colour.
     */
    public void setCellColors(ViewCell viewCell) {
        if (!isEditableCell(viewCell)) {
            viewCell.setCellBackgroundColor(ThemeManager.getInstance(this.context).getBlockedCellColor());
        } else {
            viewCell.setCellBackgroundColor(ThemeManager.getInstance(this.context).getCellColor());
        }
    }

    /**
     * Repaints the old cell first. It goes back to the selected-word colour when it stays in the
     * same word, or to the plain cell colour when wordChanged says the word changed, and then the
     * new cell is painted as selected. With indexInWord -1, the cell's position is searched in
     * currentWord. If the cell is not in that word, cellIndexInWord keeps its old value.
     */
    public void selectCell(ViewCell viewCell, int indexInWord, boolean wordChanged) {
        this.previousCell = this.currentCell;
        this.currentCell = viewCell;
        if (this.previousCell != null) {
            int cellColor = ThemeManager.getInstance(this.context).getCellColor();
            int color = !wordChanged ? ThemeManager.getInstance(this.context).getSelectedWordColor() : cellColor;
            this.previousCell.setCellBackgroundColor(color);
        }
        this.currentCell.setCellBackgroundColor(ThemeManager.getInstance(this.context).getSelectedCellColor());
        if (indexInWord >= 0) {
            this.cellIndexInWord = indexInWord;
        } else {
            List<ViewCell> list = this.currentWord.getAllCells();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(this.currentCell))
                    this.cellIndexInWord = i;
            }
        }
    }

    /**
     * Unpaints the old word's cells before painting the new word's, so cells shared by both end up
     * in the selected-word colour. It then sets currentWordIndex, by search when wordIndex is -1,
     * and rebuilds the hint. A null word clears the hint.
     */
    public void selectWord(Word word, int wordIndex) {
        this.previousWord = this.currentWord;
        this.currentWord = word;
        if (this.previousWord != null)
            this.previousWord.setWordCellsColor(ThemeManager.getInstance(this.context).getCellColor());
        if (this.currentWord != null)
            this.currentWord.setWordCellsColor(ThemeManager.getInstance(this.context).getSelectedWordColor());
        if (wordIndex >= 0) {
            this.currentWordIndex = wordIndex;
        } else {
            Word[] words = this.puzzle.getWords();
            for (int i = 0; i < words.length; i++) {
                if (words[i].equals(this.currentWord))
                    this.currentWordIndex = i;
            }
        }
        if (this.currentWord == null) {
            setHintText("");
        } else {
            // The format string gets the clue number, the localised direction label and the hint.
            // Any wordLengths text is appended in parentheses after it.
            String hintText = this.puzzle.getContext().getResources().getString(R.string.game_hint_text_format, this.currentWord.number, getDirectionLabel(this.currentWord.direction), this.currentWord.hint);
            String lengths;
            if (this.currentWord.wordLengths != null) {
                lengths = " (" + this.currentWord.wordLengths + ")";
            } else {
                lengths = "";
            }
            setHintText(hintText + lengths);
        }
    }

    /**
     * Maps the literal codes "a" and "d" to localised labels; any other code is returned
     * unchanged.
     */
    public String getDirectionLabel(String wordDirection) {
        if (wordDirection.equals("a")) {
            return this.puzzle.getContext().getString(R.string.game_hint_text_direction_across);
        }
        return wordDirection.equals("d") ? this.puzzle.getContext().getString(R.string.game_hint_text_direction_down) : wordDirection;
    }

    /**
     * Both solution methods walk cells through the words, so a cell in both an across and a down
     * word is visited from each. Cells already correct are left alone, and each changed cell gets
     * a short swing animation.
     */
    public void showSolution() {
        for (Word word : this.puzzle.getWords()) {
            for (ViewCell viewCell : word.getAllCells()) {
                if (!viewCell.isCorrect()) {
                    viewCell.setCorrectText();
                    YoYo.with(Techniques.Swing).repeat(1).duration(300L).playOn(viewCell);
                }
            }
        }
    }

    /**
     * Same walk as showSolution but uses setTempCorrectText. addUserAnswer calls this on the first
     * solution request and showSolution on later ones.
     */
    public void setTempSolutionAnswer() {
        for (Word word : this.puzzle.getWords()) {
            for (ViewCell viewCell : word.getAllCells()) {
                if (!viewCell.isCorrect()) {
                    viewCell.setTempCorrectText();
                    YoYo.with(Techniques.Swing).repeat(1).duration(300L).playOn(viewCell);
                }
            }
        }
    }

    /**
     * Clears answers in place, so the Letters shared with the cells keep their identity, and puts
     * the block marker back on blocked squares. The counters are zeroed without a recount, since
     * every editable answer is now empty.
     */
    public void resetProgress() {
        for (int line = 0; line < this.puzzle.getLineCount(); line++) {
            for (int column = 0; column < this.puzzle.getColumnCount(); column++) {
                Letter letter = this.puzzle.getLetter(column, line);
                if (BLOCKED_LETTER.equals(letter.value)) {
                    this.userAnswers[line][column].value = letter.value;
                } else {
                    this.userAnswers[line][column].value = null;
                }
            }
        }
        this.correctCount = 0.0F;
        this.filledCount = 0.0F;
        this.totalCount = 0.0F;
        refreshAllCells();
    }

    /**
     * Repaints every cell with its base colour, then reselects the current word to paint the
     * selection colour again.
     */
    public void resetColors() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells)
                setCellColors(viewCell);
        }
        selectWord(this.currentWord, -1);
    }

    public void refreshAllCells() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells)
                viewCell.refresh();
        }
    }

    public ViewCell getCurrentSelectedCell() {
        return this.currentCell;
    }

    /**
     * Uses the first cell's font size; the grid must have at least one cell.
     */
    public int getDefaultFontSize() {
        return (int) this.cells[0][0].getFontSize();
    }

    /**
     * Produces the JSON string the constructor reads back through getSavedProgress.
     */
    public String getUserProgress() {
        return (new JsonHelper()).toJson(this.userAnswers);
    }

    /**
     * Recounts from scratch and skips blocked squares. Null or whitespace-only answers count as
     * empty, and correctness is an exact, case-sensitive match with the solution letter. For
     * example, 40 editable cells with 24 matching gives 24 / 40 * 100 = 60. The int cast
     * truncates, so 2 correct of 3 gives 66, and a grid with no editable cells gives 0 / 0 = NaN,
     * which casts to 0.
     */
    public int getUserProgressPercent() {
        this.correctCount = 0.0F;
        this.filledCount = 0.0F;
        this.totalCount = 0.0F;
        for (int line = 0; line < this.userAnswers.length; line++) {
            for (int column = 0; column < this.userAnswers[line].length; column++) {
                if (!BLOCKED_LETTER.equals(this.cells[line][column].getLetter().value)) {
                    if (this.userAnswers[line][column].value != null && !this.userAnswers[line][column].value.trim().equals("")) {
                        if (this.cells[line][column].getLetter().value.equals(this.userAnswers[line][column].value))
                            this.correctCount++;
                        this.filledCount++;
                    }
                    this.totalCount++;
                }
            }
        }
        return (int) (this.correctCount / this.totalCount * 100.0F);
    }

    public void showAllCellHints() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells)
                viewCell.showHint();
        }
    }

    public void hideAllCellHints() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells)
                viewCell.hideHint();
        }
    }

    /**
     * Counts the revealed cell as correct, and as filled if it was empty, then checks whether the
     * puzzle is now finished.
     */
    public void revealLetter(boolean confirmed) {
        boolean revealed = false;
        // Does nothing for a missing or already correct cell, so the counters are raised only when
        // a letter actually changes.
        ViewCell viewCell = this.currentCell;
        if (viewCell != null && !viewCell.isCorrect()) {
            if (!viewCell.isFilled())
                this.filledCount++;
            this.currentCell.revealLetter();
            YoYo.with(Techniques.FlipInY).repeat(1).duration(300L).playOn(this.currentCell);
            this.correctCount++;
            revealed = true;
        }
        if (revealed)
            checkProgress();
    }

    /**
     * Reveals each cell of the current word that is not yet correct. Each one adds to
     * correctCount, and adds to filledCount if it was empty, with one progress check at the end.
     */
    public void revealWord() {
        boolean revealed = false;
        Word word = this.currentWord;
        if (word != null) {
            for (ViewCell viewCell : word.getAllCells()) {
                if (!viewCell.isCorrect()) {
                    if (!viewCell.isFilled())
                        this.filledCount++;
                    viewCell.revealLetter();
                    YoYo.with(Techniques.FlipInY).repeat(1).duration(300L).playOn(viewCell);
                    this.correctCount++;
                    revealed = true;
                }
            }
        }
        if (revealed)
            checkProgress();
    }

    /**
     * The popup is inflated once. Each call refreshes the puzzle name, timer and Next button
     * before showing it, and then reports the finish to the callback, so every call reports again.
     */
    public void showFinishedMenu() {
        if (this.finishedMenu == null) {
            View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_finished_menu, null);
            this.finishedMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
            this.finishedMenu.setFocusable(false);
            this.finishedMenu.setAnimationStyle(R.style.PoupMenuAnimation);
            this.finishedMenu.setOutsideTouchable(true);
            view.findViewById(R.id.finished_menu_button_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    ViewGrid.this.dismissMenu();
                }
            });
        }
        View timeContainer = this.finishedMenu.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view_container);
        TextView puzzleNameView = this.finishedMenu.getContentView().findViewById(R.id.game_finished_menu_puzzle_name_text_view);
        puzzleNameView.setText(this.callback.getPuzzleName());

        if (AppPreferences.getInstance(getContext()).isShowTimer()) {
            // A hidden timer is INVISIBLE, so it still keeps its space in the layout.
            timeContainer.setVisibility(View.VISIBLE);
            TextView timeView = this.finishedMenu.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view);
            timeView.setText(this.puzzle.getElapsedTime());
            timeView.setTypeface(AppPreferences.getInstance(this.puzzle.getContext()).getTypeface());
        } else {
            timeContainer.setVisibility(View.INVISIBLE);
        }
        // GONE removes the Next button from the layout when there is no next puzzle.
        View nextButton = this.finishedMenu.getContentView().findViewById(R.id.finished_menu_button_next);
        if (this.callback.hasNextPuzzle()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        // Puts EndMenuClickListener on the popup's views for the end-menu button tag.
        AppUtils.setOnClickListeners((ViewGroup) this.finishedMenu.getContentView(), GameFragment.END_MENU_BUTTON_TAG, new EndMenuClickListener());
        PopupHelper.show(this.finishedMenu);
        this.callback.onPuzzleFinished(this.callback.getPuzzleName());
    }

    /**
     * Closes the finish popup before passing the pressed button on to the host.
     */
    class EndMenuClickListener implements View.OnClickListener {
        public void onClick(View view) {
            dismissMenu();
            callback.onMenuButtonClick(view);
        }
    }

    /**
     * Checks every cell, blocked squares included, and stops at the first one that does not report
     * filled.
     */
    public boolean isAllCellsFilled() {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells) {
                if (!viewCell.isFilled())
                    return false;
            }
        }
        return true;
    }

    /**
     * Cycles through the puzzle's words by step with wraparound, for at most one full round. For
     * example, from word 9 of 10 with step 1 the next try is word 0. The first word that gives a
     * usable cell is selected with its known index, and the typing direction follows it. If no
     * word qualifies, the selection stays as it was.
     */
    public void moveToWord(boolean allowFilledGrid, int step, boolean noSkip, boolean fromEnd) {
        int index = this.currentWordIndex;
        Word[] words = this.puzzle.getWords();
        boolean gridFilled = isAllCellsFilled();
        ViewCell viewCell = null;
        Word word = null;
        int attempt = 0;
        while (attempt < words.length) {
            index += step;
            if (index >= words.length)
                index = 0;
            if (index < 0)
                index = words.length - 1;
            Word candidate = words[index];
            int cellIndex;
            int cellStep;
            if (fromEnd) {
                cellIndex = candidate.getAllCells().size() - 1;
                cellStep = -1;
            } else {
                cellIndex = 0;
                cellStep = 1;
            }
            search:
            {
                // With skip-filled on and noSkip false, a word qualifies only if it has a cell
                // still to do: not correct under auto-check, or empty without it. When
                // allowFilledGrid is set and the whole grid is filled with auto-check off, the
                // starting cell is accepted. Breaking out of the search block leaves word null, so
                // the loop tries the next word.
                if (!noSkip && AppPreferences.getInstance(getContext()).isSkipFilledCells()) {
                    int checked = 0;
                    while (true) {
                        // no cell to fill in this word: try the next one
                        if (checked >= candidate.getAllCells().size() || cellStep < 0 || cellStep > candidate.getAllCells().size())
                            break search;
                        if ((AppPreferences.getInstance(getContext()).isAutoCheck() && !candidate.getAllCells().get(cellIndex).isCorrect())
                                || (!AppPreferences.getInstance(getContext()).isAutoCheck() && !candidate.getAllCells().get(cellIndex).isFilled())
                                || (allowFilledGrid && gridFilled && !AppPreferences.getInstance(getContext()).isAutoCheck())) {
                            viewCell = candidate.getAllCells().get(cellIndex);
                            break;
                        }
                        cellIndex += cellStep;
                        checked++;
                    }
                } else {
                    // Without skipping, the first cell, or the last one when fromEnd is set, is
                    // taken directly.
                    viewCell = candidate.getAllCells().get(cellIndex);
                }
                word = candidate;
            }
            if (word == null) {
                attempt++;
                continue;
            }
            selectWord(word, index);
            // wordChanged is true, so the cell left behind goes back to the plain cell colour.
            selectCell(viewCell, cellIndex, true);
            if (DOWN.equals(this.currentWord.direction)) {
                this.direction = DOWN;
            } else if (ACROSS.equals(this.currentWord.direction)) {
                this.direction = ACROSS;
            }
            break;
        }
    }

    /**
     * Switches only when the current cell also belongs to a word in the other direction; otherwise
     * direction and selection stay the same. currentCell must not be null.
     */
    public void toggleDirection() {
        if (ACROSS.equals(this.direction)) {
            if (this.currentCell.hasWord(DOWN)) {
                this.direction = DOWN;
                selectWord(this.currentCell.getWord(this.direction), -1);
                selectCell(this.currentCell, -1, false);
            }
        } else if (DOWN.equals(this.direction) && this.currentCell.hasWord(ACROSS)) {
            this.direction = ACROSS;
            selectWord(this.currentCell.getWord(this.direction), -1);
            selectCell(this.currentCell, -1, false);
        }
    }

    /**
     * Finds currentCell by identity. The break leaves only the inner loop, which is harmless
     * because each cell object appears once. If currentCell is not in the grid, the row and column
     * keep their old values.
     */
    public final void updateSelectedPosition() {
        for (int line = 0; line < this.puzzle.getLineCount(); line++) {
            for (int column = 0; column < this.puzzle.getColumnCount(); column++) {
                if (this.cells[line][column] == this.currentCell) {
                    this.selectedRow = line;
                    this.selectedColumn = column;
                    break;
                }
            }
        }
    }

    public void addUserAnswer(String key) {
        if (this.currentCell != null) {
            // Delete clears a filled current cell in place. On an empty cell it first steps back
            // one cell with a simple move and clears that cell only if it is still in the same
            // word. From the first cell of a word, the step back wraps, finds no cell and may move
            // to the previous word, so nothing is cleared there.
            if (KeyboardView.KEY_DELETE.equals(key)) {
                Word word = this.currentWord;
                ViewCell viewCell = this.currentCell;
                boolean wasFilled = viewCell.isFilled();
                boolean wasCorrect = this.currentCell.isCorrect();
                // Counts are lowered before the letter is removed, while isCorrect still reflects
                // the old letter.
                if (viewCell.isFilled()) {
                    if (wasFilled) {
                        if (wasCorrect)
                            this.correctCount--;
                        this.filledCount--;
                    }
                    this.currentCell.enterLetter("");
                } else {
                    movePreviousCell(true, false, false, false, false);
                    if (this.currentWord.equals(word)) {
                        if (this.currentCell.isFilled()) {
                            if (this.currentCell.isCorrect())
                                this.correctCount--;
                            this.filledCount--;
                        }
                        this.currentCell.enterLetter("");
                    }
                }
                updateWordViews();
            } else if (KeyboardView.KEY_REVEAL_LETTER.equals(key)) {
                // The reveal keys only act after confirmation; the cancel listeners do nothing.
                AppUtils.showConfirmDialog(getContext(), getResources().getString(R.string.reveal_letter_message), new View.OnClickListener() {
                    public void onClick(View view) {
                        ViewGrid.this.revealLetter(false);
                        ViewGrid.this.updateWordViews();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
            } else if (KeyboardView.KEY_REVEAL_WORD.equals(key)) {
                AppUtils.showConfirmDialog(getContext(), getResources().getString(R.string.reveal_word_message), new View.OnClickListener() {
                    public void onClick(View view) {
                        ViewGrid.this.revealWord();
                        ViewGrid.this.updateWordViews();
                    }
                }, new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
            } else if (KeyboardView.KEY_REVEAL_SOLUTION.equals(key)) {
                // The first solution request, after confirmation, fills in a temporary solution
                // and reports it as shown. Once the callback says the solution has been used, the
                // full solution is written directly and reported as not shown.
                if (!this.callback.isSolutionUsed()) {
                    AppUtils.showConfirmDialog(getContext(), getResources().getString(R.string.reveal_solution_message), new View.OnClickListener() {
                        public void onClick(View view) {
                            ViewGrid.this.setTempSolutionAnswer();
                            ViewGrid.this.refreshAllCells();
                            ViewGrid.this.callback.setSolutionShown(true);
                        }
                    }, new View.OnClickListener() {
                        public void onClick(View view) {
                        }
                    });
                } else {
                    showSolution();
                    refreshAllCells();
                    this.callback.setSolutionShown(false);
                }
            } else if (KeyboardView.KEY_MENU.equals(key)) {
                this.callback.onMenuRequested();
                updateWordViews();
            } else {
                // Filled state and the old letter are read before the new letter is entered, so
                // the counters can tell a new entry from a change. The counts are raised only when
                // the key differs, ignoring case, from the previous letter.
                boolean wasFilled = this.currentCell.isFilled();
                String previousLetter = this.currentCell.getUserAnswerLetter();
                this.currentCell.enterLetter(key);
                boolean correct = this.currentCell.isCorrect();
                // The cursor moves on right after entry. A correct letter then runs checkProgress,
                // which can show the finish popup.
                moveNextCell(false, false, false, false, false);
                updateWordViews();
                if (!key.equalsIgnoreCase(previousLetter)) {
                    if (correct)
                        this.correctCount++;
                    if (!wasFilled)
                        this.filledCount++;
                }
                updateWordViews();
                if (correct)
                    checkProgress();
            }
        }
    }

    /**
     * A cell is editable only if it has a letter and that letter is not the block marker.
     */
    public boolean isEditableCell(ViewCell viewCell) {
        return (viewCell.getLetter() != null && !BLOCKED_LETTER.equals(viewCell.getLetter().value));
    }

    /**
     * Taps on blocked squares are ignored. currentCell is set to the tapped cell before any
     * selection call. Tapping the selected cell again, or a cell with no word in the current
     * direction, toggles direction at that cell; otherwise the tapped cell's word in the current
     * direction is selected.
     */
    public void onCellClick(ViewCell clickedCell) {
        if (!isEditableCell(clickedCell))
            return;
        ViewCell viewCell = this.currentCell;
        this.currentCell = clickedCell;
        if (clickedCell != null && viewCell != null && viewCell.equals(clickedCell)) {
            toggleDirection();
        } else if (!this.currentCell.hasWord(this.direction)) {
            toggleDirection();
        } else {
            selectWord(this.currentCell.getWord(this.direction), -1);
            selectCell(this.currentCell, -1, false);
        }
        YoYo.with(Techniques.Tada).repeat(1).duration(200L).playOn(this.currentCell);
        updateWordViews();
    }

    /**
     * Redraws only the words that a selection change can affect, the one just left and the one now
     * current.
     */
    public void updateWordViews() {
        Word word = this.previousWord;
        if (word != null)
            word.updateView();
        word = this.currentWord;
        if (word != null)
            word.updateView();
    }


    public void dismissMenu() {
        PopupHelper.dismiss(this.finishedMenu);
    }


    /**
     * Ignores the parent's measure specs and uses the ones supplied by the puzzle for both
     * measuring children and the grid's own size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(puzzle.getWidthMeasureSpec(), puzzle.getHeightMeasureSpec());
        setMeasuredDimension(puzzle.getWidthMeasureSpec(), puzzle.getHeightMeasureSpec());
    }

    /**
     * Applies the same highlight flag to every cell, blocked squares included.
     */
    public void setAllCellsHighlight(boolean highlight) {
        for (ViewCell[] rowCells : this.cells) {
            for (ViewCell viewCell : rowCells)
                viewCell.setHighlight(highlight);
        }
    }


    /**
     * Lets the hosting screen supply the puzzle name and next-puzzle state, and receive the menu,
     * finish and solution events raised by this grid.
     */
    public interface GameCallback {
        boolean hasNextPuzzle();

        void onMenuRequested();

        void onPuzzleFinished(String puzzleName);

        String getPuzzleName();

        View getMenuView(int id);

        void onMenuButtonClick(View view);

        boolean isSolutionUsed();

        void setSolutionShown(boolean shown);

    }


}
