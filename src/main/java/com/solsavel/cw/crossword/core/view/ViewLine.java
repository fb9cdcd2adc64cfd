package com.solsavel.cw.crossword.core.view;

import android.widget.LinearLayout;

import unnamed.GameEngine;

/**
 * One line of the grid: its cells side by side, from left to right.
 */
public class ViewLine extends LinearLayout {

    public int line;

    public ViewLine(GameEngine puzzle, int line) {
        super(puzzle.getContext());
        this.line = line;
        setOrientation(HORIZONTAL);
    }
}
