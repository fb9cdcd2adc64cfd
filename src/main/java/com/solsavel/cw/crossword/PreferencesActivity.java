package com.solsavel.cw.crossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.wordgames.crossword.crossword100.game.R;

/**
 * The settings screen of the side menu. Its values live in the default SharedPreferences, where
 * OnlineNetworkStateChangeReceiver reads notify_daily_puzzles.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
