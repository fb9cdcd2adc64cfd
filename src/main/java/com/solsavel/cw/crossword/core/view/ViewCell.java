package com.solsavel.cw.crossword.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.wordgames.crossword.crossword100.game.R;

import unnamed.AppPreferences;
import unnamed.Letter;
import unnamed.ThemeManager;
import unnamed.Word;

/**
 * One square of the grid. It draws its background colour (set by ViewGrid), a thin border, the
 * cell number small in the top-left corner and the player's letter in the middle; a blocked cell
 * is its background colour only. Wrong letters take the theme's wrong colour while auto-check is
 * on or the cell is highlighted. The answer Letter is the object kept in ViewGrid.userAnswers, so
 * writing its value here is what gets saved.
 */
public class ViewCell extends View {

    /**
     * Shared by every cell of the grid and sized from its cells; ViewGrid resets them for each new
     * grid.
     */
    private static Paint letterPaint = null;
    private static Paint numberPaint = null;
    private static Paint borderPaint = null;

    private final Letter solution;
    private final Letter userAnswer;
    private final int cellWidth;
    private final int cellHeight;
    private Word acrossWord = null;
    private Word downWord = null;
    private boolean highlight = false;
    /**
     * Set while the solution is shown in place of a wrong or empty answer, without changing the
     * answer. Entering a letter or hiding the hint ends it.
     */
    private boolean showSolution = false;

    public ViewCell(Context context, Letter solution, Letter userAnswer, int cellWidth, int cellHeight) {
        super(context);
        this.solution = solution;
        this.userAnswer = userAnswer;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public static void resetStaticState() {
        letterPaint = null;
        numberPaint = null;
        borderPaint = null;
    }

    /**
     * The letter takes 60% of the cell's height, at most the cell_max_font_size dimension.
     */
    public void initView() {
        if (letterPaint == null) {
            letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            letterPaint.setTextAlign(Paint.Align.CENTER);
            letterPaint.setTextSize(Math.min(this.cellHeight * 0.6f, getResources().getDimension(R.dimen.cell_max_font_size)));
            numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            numberPaint.setTextSize(this.cellHeight * 0.25f);
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.0f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.cellWidth, this.cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ThemeManager theme = ThemeManager.getInstance(getContext());
        borderPaint.setColor(theme.getCellBorderColor());
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
        if (ViewGrid.BLOCKED_LETTER.equals(this.solution.value))
            return;
        if (this.solution.number > 0) {
            numberPaint.setColor(theme.getCellNumberColor());
            canvas.drawText(String.valueOf(this.solution.number), getWidth() * 0.06f, numberPaint.getTextSize(), numberPaint);
        }
        String text = this.userAnswer.value;
        int color = theme.getLetterColor();
        if (this.showSolution && !isCorrect()) {
            text = this.solution.value;
            color = theme.getSolutionLetterColor();
        } else if (isFilled() && !isCorrect() && (this.highlight || AppPreferences.getInstance(getContext()).isAutoCheck())) {
            color = theme.getWrongLetterColor();
        }
        if (text == null || text.trim().equals(""))
            return;
        letterPaint.setColor(color);
        letterPaint.setTypeface(AppPreferences.getInstance(getContext()).isBoldLetters() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // The number takes the top quarter, so the letter is centred a little below the middle.
        float y = getHeight() * 0.58f - (letterPaint.ascent() + letterPaint.descent()) / 2;
        canvas.drawText(text, getWidth() / 2.0f, y, letterPaint);
    }

    public void setCellBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public Letter getLetter() {
        return this.solution;
    }

    public void setAcrossOrDownWord(Word word) {
        if (ViewGrid.ACROSS.equals(word.direction)) {
            this.acrossWord = word;
        } else if (ViewGrid.DOWN.equals(word.direction)) {
            this.downWord = word;
        }
    }

    public Word getWord(String direction) {
        if (ViewGrid.ACROSS.equals(direction))
            return this.acrossWord;
        if (ViewGrid.DOWN.equals(direction))
            return this.downWord;
        return null;
    }

    public boolean hasWord(String direction) {
        return getWord(direction) != null;
    }

    /**
     * Case-sensitive, like ViewGrid.getUserProgressPercent. A blocked cell holds "." in both
     * letters, so it counts as correct and filled.
     */
    public boolean isCorrect() {
        return this.solution.value != null && this.solution.value.equals(this.userAnswer.value);
    }

    public boolean isFilled() {
        return this.userAnswer.value != null && !this.userAnswer.value.trim().equals("");
    }

    public void setUserAnswer(String value) {
        this.userAnswer.value = value;
    }

    public void refresh() {
        invalidate();
    }

    public void enterLetter(String value) {
        this.userAnswer.value = value;
        this.showSolution = false;
        invalidate();
    }

    public String getUserAnswerLetter() {
        return this.userAnswer.value;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        invalidate();
    }

    public void setCorrectText() {
        enterLetter(this.solution.value);
    }

    public void setTempCorrectText() {
        this.showSolution = true;
        invalidate();
    }

    public float getFontSize() {
        return letterPaint.getTextSize();
    }

    public void showHint() {
        setTempCorrectText();
    }

    public void hideHint() {
        this.showSolution = false;
        invalidate();
    }

    public void revealLetter() {
        setCorrectText();
    }
}
