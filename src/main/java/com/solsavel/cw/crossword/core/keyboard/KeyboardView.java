package com.solsavel.cw.crossword.core.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wordgames.crossword.crossword100.game.R;

import unnamed.AppUtils;
import unnamed.GameFragmentListener;

/**
 * The game keyboard (layout keyboard.xml): the action bar with the reveal keys, the grid
 * navigation bar, and the letter keys with menu and delete. Every key hands its letter or one of
 * the KEY_ codes to the delegate; ViewGrid.addUserAnswer tells them apart. The grid navigation
 * keys are bound by GameFragment. A pressed letter shows for a moment in the overlay above the
 * keys.
 */
public class KeyboardView extends LinearLayout {

    public static String KEY_DELETE = "key_delete";
    public static String KEY_REVEAL_LETTER = "key_reveal_letter";
    public static String KEY_REVEAL_WORD = "key_reveal_word";
    public static String KEY_REVEAL_SOLUTION = "key_reveal_solution";
    /**
     * Sent by the menu key; ViewGrid opens the game menu with it.
     */
    public static String KEY_MENU = "key_menu";

    /**
     * The tags keyboard.xml puts on the keys; GameFragment.applyTheme colours the keys by them.
     */
    public static String LETTER_KEY_TAG = "letter_key";
    public static String ICON_KEY_TAG = "icon_key";
    public static String SPECIAL_KEY_TAG = "special_key";

    private GameFragmentListener delegate;
    private final TextView overlay;

    private final Runnable hideOverlay = new Runnable() {
        public void run() {
            KeyboardView.this.overlay.setVisibility(View.GONE);
        }
    };

    /**
     * There is one keyboard layout, so the type (GameFragment passes 1) changes nothing.
     */
    public KeyboardView(Context context, GameFragmentListener delegate, int type) {
        super(context);
        this.delegate = delegate;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);
        this.overlay = findViewById(R.id.keyboard_overlay);
        AppUtils.setClickListenerByTag(this, LETTER_KEY_TAG, new View.OnClickListener() {
            public void onClick(View view) {
                KeyboardView.this.onLetterKeyClick(((Button) view).getText().toString());
            }
        });
        bindKey(R.id.keyboard_key_delete, KEY_DELETE);
        bindKey(R.id.keyboard_key_menu, KEY_MENU);
        bindKey(R.id.keyboard_bt_reveal_letter, KEY_REVEAL_LETTER);
        bindKey(R.id.keyboard_bt_reveal_word, KEY_REVEAL_WORD);
        bindKey(R.id.keyboard_bt_reveal_solution, KEY_REVEAL_SOLUTION);
        bindKey(R.id.keyboard_reveal_solution_label, KEY_REVEAL_SOLUTION);
    }

    public void setDelegate(GameFragmentListener delegate) {
        this.delegate = delegate;
    }

    private void bindKey(int id, final String key) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                KeyboardView.this.delegate.onLetterEntered(key);
            }
        });
    }

    private void onLetterKeyClick(String letter) {
        this.overlay.setText(letter);
        this.overlay.setVisibility(View.VISIBLE);
        removeCallbacks(this.hideOverlay);
        postDelayed(this.hideOverlay, 300L);
        this.delegate.onLetterEntered(letter);
    }
}
