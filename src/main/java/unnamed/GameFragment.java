/*
 * Runs the screen for one crossword grid. It reads the pack's grid ids, completion percentages and
 * names from its arguments or saved state, builds the keyboard, and hands the grid area to a
 * GameEngine that holds the play logic. Clicks on word, letter and grid navigation buttons, on
 * keyboard keys and on the popup menu become engine calls or preference updates, and
 * onMenuItemChanged is the single dispatcher for both menu buttons and menu switches. A tutorial
 * drives a ShowcaseView through parallel arrays of texts, targets and anchors, which are built
 * once the engine exists. The fragment also decides per screen density whether to show a top
 * banner ad, shrinking the grid when it does, and puts an in-app review request in front of
 * leaving a finished puzzle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.solsavel.cw.crossword.MainActivity;
import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.solsavel.cw.crossword.core.keyboard.SquareImageView;
import com.solsavel.cw.crossword.core.view.ViewGrid;
import com.wordgames.crossword.crossword100.game.R;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment implements GameFragmentListener, ViewGrid.GameCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle keys used both by newInstance's arguments and by the savedInstanceState branch of
     * onCreateView. That branch is taken only when GRID_ID_KEY is present.
     */
    public static String PACK_GRID_NAMES_KEY = "packGridNameList";
    public static String GRID_ID_KEY = "gridId";
    public static String PACK_NAME_KEY = "packName";
    /**
     * Tags that AppUtils looks for in the inflated menu: every view tagged with MENU_BUTTON_TAG
     * gets onMenuActionClick, and every view tagged with MENU_SWITCH_BUTTON_TAG gets this fragment
     * as its checked listener.
     */
    public static String MENU_BUTTON_TAG = "menu_button";
    public static String MENU_SWITCH_BUTTON_TAG = "menu_switch_button";
    public static String END_MENU_BUTTON_TAG = "end_menu_button";

    public static String PACK_ID_LIST_KEY = "packIdList";
    public static String FINISH_PERCENT_LIST_KEY = "finishPercentList";

    /**
     * Looked up again on each shouldShowBanner call. It stays null when the layout has no such
     * container, which is why loadBannerAd and hideAdContainer check it before hiding it.
     */
    public LinearLayout adContainer = null;

    /**
     * Parallel to finishPercents and puzzleNames: index i describes the same grid in all three.
     * initGridTitles walks them with one index, so all three must have the same length and order.
     */
    public int[] packIds;
    public int[] finishPercents;

    public String[] puzzleNames;
    /**
     * Id of the grid being played; it defaults to 1 when the bundle lacks the key.
     */
    public int gridId;

    public String puzzlePackName;

    /**
     * Created on the first menu request and reused afterwards; null means the menu has never been
     * opened.
     */
    public PopupWindow menuPopup;

    public GameEngine engine;

    /**
     * Same-length arrays filled by buildTutorialSteps. Step i shows tutorialTexts[i], spotlights
     * tutorialTargets[i] (null means no spotlight), and is skipped while tutorialAnchors[i] is not
     * visible.
     */
    public String[] tutorialTexts = null;
    public View[] tutorialTargets = null;
    public View[] tutorialAnchors = null;
    /**
     * Built on the first showNextTutorialStep call and kept for later tutorial runs.
     */
    public ShowcaseView showcase = null;

    /**
     * Index of the next step to show, not the one on screen: showNextTutorialStep increments it
     * after displaying a step. beginTutorial and the end branch set it back to 0.
     */
    public int tutorialStep = 0;

    /**
     * Set by initGridTitles. It equals gridId when no later unfinished grid exists, and
     * hasNextPuzzle treats that, or the initial 0, as having no next puzzle.
     */
    public int nextGridId = 0;

    /**
     * Holds the pack name and the grid name separated by a newline. It stays empty if gridId is
     * not found in packIds.
     */
    public String puzzleTitle = "";
    /**
     * Theme index picked in the menu but not yet logged; -1 means nothing is pending.
     * hideMenuAndLogTheme logs only values above 0 and then resets it.
     */
    public int pendingThemeIndex = -1;
    /**
     * Only ever ORed with new results, so once any density check in shouldShowBanner sets it true,
     * it stays true for this fragment.
     */
    public boolean isBanner = false;

    /**
     * Passed as it stands to the host activity's loadBanner.
     */
    public AdView adView = null;

    @Override
    public String getPuzzleName() {
        return puzzleTitle;
    }

    @Override
    public void setSolutionShown(boolean shown) {

        View btnRevealSolution = rootView.findViewById(R.id.keyboard_bt_reveal_solution);

        AppCompatImageView img = (SquareImageView) btnRevealSolution;

        if (shown) {
            img.setImageResource(R.drawable.ic_reveal_button_solution_revealed);
            btnRevealSolution.setTag("reveal");
        } else {
            img.setImageResource(R.drawable.ic_reveal_button_solution);
            btnRevealSolution.setTag("");
        }
    }

    @Override
    public void onMenuRequested() {

        if (menuPopup == null) {

            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.game_menu, null);
            menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            menuPopup.setAnimationStyle(R.style.PoupMenuAnimation);
            menuPopup.setOutsideTouchable(true);
            menuPopup.getContentView().findViewById(R.id.menu_dismiss_area).setOnClickListener(this::dismissMenuClick);
            menuPopup.getContentView().findViewById(R.id.menu_non_dismiss_area).setOnClickListener(v -> { });
            view.findViewById(R.id.menu_background).setBackgroundColor(ThemeManager.getInstance(activity).getMenuBackgroundColor());
            TextView txtName = view.findViewById(R.id.menu_text_grid_name);
            if (getPuzzleName() != null) {
                txtName.setVisibility(View.VISIBLE);
                txtName.setText(getPuzzleName());
            } else {
                txtName.setVisibility(View.GONE);
            }

            // Listeners are attached before the switches are set. A Switch notifies its listener
            // only on a real change, so each switch whose stored value is true fires
            // onCheckedChanged here; that writes the same value back and runs the matching update,
            // such as engine.updateBoldLetters.
            AppUtils.setClickListenerByTag((ViewGroup) view.getRootView(), MENU_BUTTON_TAG, this::onMenuActionClick);
            AppUtils.setCheckedListenerByTag((ViewGroup) view.getRootView(), MENU_SWITCH_BUTTON_TAG, this);

            ((Switch) view.findViewById(R.id.menu_button_see_wrong_letters)).setChecked(AppPreferences.getInstance(activity).isSeeWrongLetters());
            ((Switch) view.findViewById(R.id.menu_button_move_to_next_word)).setChecked(AppPreferences.getInstance(activity).isMoveToNextWord());
            ((Switch) view.findViewById(R.id.menu_button_skip_filled_cells)).setChecked(AppPreferences.getInstance(activity).isSkipFilledCells());
            ((Switch) view.findViewById(R.id.menu_button_show_timer)).setChecked(AppPreferences.getInstance(activity).isShowTimer());
            ((Switch) view.findViewById(R.id.menu_button_bold_letters)).setChecked(AppPreferences.getInstance(activity).isBoldLetters());
            ((Switch) view.findViewById(R.id.menu_button_show_action_bar)).setChecked(AppPreferences.getInstance(activity).isShowActionBar());
            ((Switch) view.findViewById(R.id.menu_button_show_action_grid_nav_bar)).setChecked(AppPreferences.getInstance(activity).isShowGridNavBar());

            // The theme-change row is forced visible each time the popup is built.
            view.findViewById(R.id.menu_button_change_theme_container).setVisibility(View.VISIBLE);
        }

        // Runs for both a newly built popup and a cached one.
        PopupHelper.show(menuPopup);
    }

    /**
     * Menu buttons are not switches, so false is passed for isChecked, and the cases they hit do
     * not read it.
     */
    private void onMenuActionClick(View view) {
        onMenuItemChanged(view, false);
    }

    /**
     * Confirm callbacks for the dialogs opened in onMenuItemChanged. Clearing and resetting also
     * close the menu, and going back goes through exitGame, which closes it as well.
     */
    private void onClearWrongConfirmed(View v) {
        engine.clearWrongLetters();
        hideMenuAndLogTheme();
    }

    private void onResetGameConfirmed(View v) {
        resetGame();
        hideMenuAndLogTheme();
    }

    private void onBackToMenuConfirmed(View v) {
        exitGame();
    }

    /**
     * Puts the pack lists and the chosen grid into the arguments that onCreateView reads back. The
     * three arrays must be parallel, as described at packIds.
     */
    public static GameFragment newInstance(int[] packIdList, int[] finishPercentList, String[] puzzleNamesList, String puzzlePackName, int gridId) {

        GameFragment fragment = new GameFragment();

        Bundle args = new Bundle();
        args.putIntArray(PACK_ID_LIST_KEY, packIdList);
        args.putIntArray(FINISH_PERCENT_LIST_KEY, finishPercentList);
        args.putStringArray(PACK_GRID_NAMES_KEY, puzzleNamesList);
        args.putString(PACK_NAME_KEY, puzzlePackName);
        args.putInt(GRID_ID_KEY, gridId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds a KeyboardView that fills keyboard_container and has this fragment as its delegate. It
     * then applies the action-bar and grid-nav-bar visibility preferences to the bars in rootView.
     */
    public void addKeyboard(int isNewGame) {

        ViewGroup v = rootView.findViewById(R.id.keyboard_container);

        KeyboardView keyboard = new KeyboardView(activity, this, 1);
        keyboard.setDelegate(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        keyboard.setLayoutParams(params);
        v.addView(keyboard);

        updateActionBarVisibility();
    }

    /**
     * Switches the engine's word direction and then refreshes the word hint so it matches the new
     * direction.
     */
    public void onKeyboardActionClick(View v) {
        engine.toggleDirection();
        engine.updateWordHint();
        AppUtils.animateClick(v);
    }

    @Override
    public void onMenuButtonClick(View v) {

        switch (v.getId()) {
            case R.id.finished_menu_button_back:
                requestReviewThen(getLifecycleActivity(), () -> leaveGame());
                break;
            case R.id.finished_menu_button_next:
                requestReviewThen(getLifecycleActivity(), () -> openNextGrid());
                break;
        }
    }

    private void leaveGame() {
        exitGame();
    }

    private void openNextGrid() {
        // Passes nextGridId with the same pack lists. nextGridId equals gridId when initGridTitles
        // found no later unfinished grid.
        GameNavigator.openGrid(activity, this, packIds, finishPercents, puzzleNames, puzzlePackName, nextGridId);
    }

    public void keyboardButtonClick(View v) {
        Log.d("aaaaa", "keyboardButtonClick");
    }

    /**
     * Private wrappers so bindWordNavClicks can use method references; each forwards to the
     * matching public handler.
     */
    private void onWordNavHintClick(View v) {
        onKeyboardActionClick(v);
    }

    private void onPreviousWordClickInternal(View v) {
        hintNavPreviousWordClick(v);
    }

    private void onPreviousLetterClickInternal(View v) {
        hintNavPreviousLetterClick(v);
    }

    private void onNextLetterClickInternal(View v) {
        hintNavNextLetterClick(v);
    }

    private void onNextWordClickInternal(View v) {
        hintNavNextWordClick(v);
    }

    private void onGridDownClick(View v) {
        moveGridDown(v);
    }

    private void onGridUpClick(View v) {
        moveGridUp(v);
    }

    private void onGridLeftClick(View v) {
        moveGridLeft(v);
    }

    private void onGridRightClick(View v) {
        moveGridRight(v);
    }

    private void postTutorialStart() {
        // runOnUiThread runs the tutorial on the UI thread, directly when the caller is already on
        // it, so the showcase views are only touched there.
        activity.runOnUiThread(this::runTutorialOnUi);
    }

    private void runTutorialOnUi() {
        beginTutorial();
    }

    /**
     * Each hint-nav handler moves the engine's cursor, passing false to its move call, and then
     * plays the click animation on the pressed view.
     */
    public void hintNavPreviousWordClick(View v) {
        engine.moveToPreviousWord(false);
        AppUtils.animateClick(v);
    }

    public void hintNavPreviousLetterClick(View v) {
        engine.moveToPreviousLetter(false);
        AppUtils.animateClick(v);
    }

    public void hintNavNextLetterClick(View v) {
        engine.moveToNextLetter(false);
        AppUtils.animateClick(v);
    }

    public void hintNavNextWordClick(View v) {
        engine.moveToNextWord(false);
        AppUtils.animateClick(v);
    }

    /**
     * Grid-nav handlers move the engine's selection one step in the named direction and animate
     * the pressed key.
     */
    public void moveGridDown(View v) {
        engine.moveDown();
        AppUtils.animateClick(v);
    }

    public void moveGridUp(View v) {
        engine.moveUp();
        AppUtils.animateClick(v);
    }

    public void moveGridLeft(View v) {
        engine.moveLeft();
        AppUtils.animateClick(v);
    }

    public void moveGridRight(View v) {
        engine.moveRight();
        AppUtils.animateClick(v);
    }

    public void resetGame() {
        engine.reset();
    }

    public void beginTutorial() {
        // Logs the start together with the app language, then restarts from step 0.
        // buildTutorialSteps must already have filled the step arrays.
        Bundle bundle = new Bundle();
        bundle.putString("language", AppUtils.getLanguage());
        activity.getAnalytics().logEvent(AnalyticsEvents.TUTORIAL_BEGIN, bundle);
        tutorialStep = 0;
        showNextTutorialStep();
    }

    public void showNextTutorialStep() {
        // Each call, including every tap on the showcase button, which re-enters here, shows the
        // step at tutorialStep and then advances it. With the 17 steps built by
        // buildTutorialSteps, showing step 16 puts "finish" on the button and sets tutorialStep to
        // 17. The next tap then reaches the end branch, which logs TUTORIAL_END with step 17,
        // resets the counter and hides the showcase.
        if (showcase == null) {
            ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
            builder.setStyle(R.style.CustomShowcaseTheme);
            builder.setTarget(Target.NONE);
            builder.withMaterialShowcase();
            builder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNextTutorialStep();
                }
            });
            showcase = builder.build();
        }

        // skip steps whose anchor view is hidden; past the last step the tutorial ends
        for (int i = 0; i < tutorialTexts.length; i++) {
            if (tutorialStep >= tutorialTexts.length) {
                Bundle bundle = new Bundle();
                bundle.putString("language", AppUtils.getLanguage());
                bundle.putInt("step", tutorialStep);
                activity.getAnalytics().logEvent(AnalyticsEvents.TUTORIAL_END, bundle);
                tutorialStep = 0;
                showcase.hide();
                return;
            }

            if (tutorialAnchors[tutorialStep].getVisibility() == View.VISIBLE) {
                break;
            } else {
                tutorialStep++;
            }
        }

        boolean showcaseAnimate = false;

        // Spotlight animation and the extra view highlight are used only above API level 19
        // (KitKat).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            showcaseAnimate = true;
        }

        // A null target shows the text with no spotlight; intro and closing steps use this.
        if (tutorialTargets[tutorialStep] == null) {
            showcase.setShowcase(Target.NONE, false);
        } else {
            ViewTarget target = new ViewTarget(tutorialTargets[tutorialStep]);
            showcase.setShowcase(target, showcaseAnimate);
        }

        String nextButtonText = activity.getString(R.string.tutorial_button_next);
        // The last step's button reads "finish" instead of "next".
        if ((tutorialStep + 1) == tutorialTexts.length) {
            nextButtonText = activity.getString(R.string.tutorial_button_finish);
        }
        showcase.setContentText(tutorialTexts[tutorialStep]);
        showcase.setButtonText(nextButtonText);

        // The showcase is shown only when it is hidden; later steps just update the content that
        // is already visible.
        if (!showcase.isShowing()) {
            showcase.show();
        }

        if (tutorialTargets[tutorialStep] != null && showcaseAnimate) {
            AppUtils.highlightView(tutorialTargets[tutorialStep]);
        }

        // Moves on to the next step, so the following tap shows it or ends the tutorial.
        tutorialStep = tutorialStep + 1;
    }

    public void hideMenuAndLogTheme() {
        // Acts only when PopupHelper.dismiss returns true for the menu. It then refreshes the host
        // screen state and logs a pending theme change once. Because the check is "> 0", index 0
        // is never logged.
        if (PopupHelper.dismiss(menuPopup)) {
            activity.updateScreen(FragmentTypes.GAME, null, null);

            if (pendingThemeIndex > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("language", AppUtils.getLanguage());
                bundle.putString("item", pendingThemeIndex + "");
                activity.getAnalytics().logEvent(AnalyticsEvents.THEME_CHANGED, bundle);
                pendingThemeIndex = -1;
            }
        }
    }

    @Override
    public void onPuzzleFinished(String puzzleName) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppUtils.getLanguage());
        bundle.putString("item", puzzleName);
        activity.getAnalytics().logEvent(AnalyticsEvents.PUZZLE_FINISHED, bundle);
    }

    @Override
    public void onLetterEntered(String letter) {
        engine.enterLetter(letter);
    }

    /**
     * Empty hooks called near the end of onCreateView: onPostCreate right after the screen update,
     * and onInitComplete after the tutorial check.
     */
    public void onInitComplete() {
    }

    public void onPostCreate() {
    }

    @Override
    public boolean isSolutionUsed() {
        return ("" + rootView.findViewById(R.id.keyboard_bt_reveal_solution).getTag()).equals("reveal");
    }

    @Override
    public boolean hasNextPuzzle() {
        return (nextGridId != 0 && gridId != nextGridId);
    }

    @Override
    public View getMenuView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Appends to three lists in lockstep, so index i matches across texts, targets and anchors;
     * there are 17 steps in all. The cell steps capture engine.getSelectedCellView() at build
     * time, so the engine must already exist. The help and reveal steps are anchored on the action
     * bar, so hiding that bar skips all four of them. The grid-nav step is skipped when the grid
     * nav bar is hidden.
     */
    public void buildTutorialSteps() {
        List<String> texts = new ArrayList<String>();
        List<View> targets = new ArrayList<View>();
        List<View> anchors = new ArrayList<View>();

        texts.add(activity.getString(R.string.tutorial_intro));
        targets.add(null);
        anchors.add(rootView.findViewById(R.id.keyboard_key_menu));

        texts.add(activity.getString(R.string.tutorial_select_cell));
        targets.add(engine.getSelectedCellView());
        anchors.add(engine.getSelectedCellView());

        texts.add(activity.getString(R.string.tutorial_hint_box_change_direction));
        targets.add(rootView.findViewById(R.id.word_nav_hint));
        anchors.add(rootView.findViewById(R.id.word_nav_hint));

        texts.add(activity.getString(R.string.tutorial_cell_change_direction));
        targets.add(engine.getSelectedCellView());
        anchors.add(engine.getSelectedCellView());

        texts.add(activity.getString(R.string.tutorial_intro_word_letter_nav));
        targets.add(null);
        anchors.add(rootView.findViewById(R.id.word_nav_next_letter));

        texts.add(activity.getString(R.string.tutorial_move_letter_next));
        targets.add(rootView.findViewById(R.id.word_nav_next_letter));
        anchors.add(rootView.findViewById(R.id.word_nav_next_letter));

        texts.add(activity.getString(R.string.tutorial_move_letter_previous));
        targets.add(rootView.findViewById(R.id.word_nav_previous_letter));
        anchors.add(rootView.findViewById(R.id.word_nav_previous_letter));

        texts.add(activity.getString(R.string.tutorial_intro_word_nav));
        targets.add(null);
        anchors.add(rootView.findViewById(R.id.word_nav_next_word));

        texts.add(activity.getString(R.string.tutorial_move_word_next));
        targets.add(rootView.findViewById(R.id.word_nav_next_word));
        anchors.add(rootView.findViewById(R.id.word_nav_next_word));

        texts.add(activity.getString(R.string.tutorial_move_word_previous));
        targets.add(rootView.findViewById(R.id.word_nav_previous_word));
        anchors.add(rootView.findViewById(R.id.word_nav_previous_word));

        texts.add(activity.getString(R.string.tutorial_intro_help));
        targets.add(null);
        anchors.add(rootView.findViewById(R.id.keyboard_action_bar));

        texts.add(activity.getString(R.string.tutorial_reveal_letter));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_letter));
        anchors.add(rootView.findViewById(R.id.keyboard_action_bar));

        texts.add(activity.getString(R.string.tutorial_reveal_word));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_word));
        anchors.add(rootView.findViewById(R.id.keyboard_action_bar));

        texts.add(activity.getString(R.string.tutorial_reveal_solution));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_solution));
        anchors.add(rootView.findViewById(R.id.keyboard_action_bar));

        texts.add(activity.getString(R.string.tutorial_grid_nav_bar));
        targets.add(rootView.findViewById(R.id.keyboard_grid_nav_bar));
        anchors.add(rootView.findViewById(R.id.keyboard_grid_nav_bar));

        texts.add(activity.getString(R.string.tutorial_menu));
        targets.add(rootView.findViewById(R.id.keyboard_key_menu));
        anchors.add(rootView.findViewById(R.id.keyboard_key_menu));

        texts.add(activity.getString(R.string.tutorial_intro_end));
        targets.add(null);
        anchors.add(rootView.findViewById(R.id.keyboard_key_menu));

        // Copies into arrays of exactly the list size, so the three tutorial arrays always have
        // equal length.
        tutorialTexts = new String[texts.size()];
        tutorialTargets = new View[targets.size()];
        tutorialAnchors = new View[anchors.size()];

        texts.toArray(tutorialTexts);
        targets.toArray(tutorialTargets);
        anchors.toArray(tutorialAnchors);
    }

    // the in-game banner is enabled per screen density through remote config
    public final boolean shouldShowBanner() {
        // The cast requires the host to be a MainActivity, whose remoteConfig holds one flag per
        // density.
        MainActivity mainActivity = (MainActivity) activity;

        // Assigns adContainer as a side effect, which loadBannerAd relies on after calling this
        // method.
        adContainer = rootView.findViewById(R.id.adViewContainerTopInGame);
        if (adContainer == null) {
            return false;
        }

        // Each line ORs in one density: for example, an xhdpi device whose
        // remote_ingame_banner_xhdpi flag is true ends with true. A device matching no enabled
        // flag stays false unless isBanner was already true.
        isBanner = isBanner || (AppPreferences.getInstance(activity).isMdpi() && mainActivity.remoteConfig.getBoolean(BannerPlacement.Key.remote_ingame_banner_mdpi));
        Log.d("dddd", "Banner isMdpi: " + isBanner);

        isBanner = isBanner || (AppPreferences.getInstance(activity).isHdpi() && mainActivity.remoteConfig.getBoolean(BannerPlacement.Key.remote_ingame_banner_hdpi));
        Log.d("dddd", "Banner isHdpi: " + isBanner);

        isBanner = isBanner || (AppPreferences.getInstance(activity).isXhdpi() && mainActivity.remoteConfig.getBoolean(BannerPlacement.Key.remote_ingame_banner_xhdpi));
        Log.d("dddd", "Banner isXhdpi: " + isBanner);

        isBanner = isBanner || (AppPreferences.getInstance(activity).isXxhdpi() && mainActivity.remoteConfig.getBoolean(BannerPlacement.Key.remote_ingame_banner_xxhdpi));
        Log.d("dddd", "Banner isXxhdpi: " + isBanner);

        isBanner = isBanner || (AppPreferences.getInstance(activity).isXxxhdpi() && mainActivity.remoteConfig.getBoolean(BannerPlacement.Key.remote_ingame_banner_xxxhdpi));
        Log.d("dddd", "Banner isXxxhdpi: " + isBanner);

        return isBanner;
    }

    public void bindWordNavClicks() {
        // Navigation handlers call the engine, so these listeners are bound only after
        // GameEngine.create has succeeded in onCreateView.
        rootView.findViewById(R.id.word_nav_hint).setOnClickListener(this::onWordNavHintClick);
        rootView.findViewById(R.id.word_nav_previous_word).setOnClickListener(this::onPreviousWordClickInternal);
        rootView.findViewById(R.id.word_nav_previous_letter).setOnClickListener(this::onPreviousLetterClickInternal);
        rootView.findViewById(R.id.word_nav_next_letter).setOnClickListener(this::onNextLetterClickInternal);
        rootView.findViewById(R.id.word_nav_next_word).setOnClickListener(this::onNextWordClickInternal);

        rootView.findViewById(R.id.keyboard_key_grid_nav_down).setOnClickListener(this::onGridDownClick);
        rootView.findViewById(R.id.keyboard_key_grid_nav_up).setOnClickListener(this::onGridUpClick);
        rootView.findViewById(R.id.keyboard_key_grid_nav_left).setOnClickListener(this::onGridLeftClick);
        rootView.findViewById(R.id.keyboard_key_grid_nav_right).setOnClickListener(this::onGridRightClick);
    }

    public void updateActionBarVisibility() {
        // Called after the keyboard is added and whenever either bar's switch changes in the menu,
        // so the bars always follow the stored preferences.
        if (AppPreferences.getInstance(activity).isShowActionBar()) {
            rootView.findViewById(R.id.keyboard_action_bar).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.keyboard_action_bar).setVisibility(View.GONE);
        }

        if (AppPreferences.getInstance(activity).isShowGridNavBar()) {
            rootView.findViewById(R.id.keyboard_grid_nav_bar).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.keyboard_grid_nav_bar).setVisibility(View.GONE);
        }
    }

    // builds the title of the current grid and finds the next unfinished grid after it
    public void initGridTitles() {

        // nextGridId starts at gridId, meaning "none". For example, with packIds {5,7,9},
        // finishPercents {100,100,40} and gridId 5: i=0 sets the title; i=1 is skipped because
        // grid 7 is complete; i=2 sets nextGridId to 9.
        nextGridId = gridId;
        boolean titleAdded = false;
        boolean nextLevelAdded = false;

        for (int i = 0; i < packIds.length; i++) {
            // The next-grid check runs before the title check within each iteration, so the
            // current grid's own entry is never picked as the next one. Grids before the current
            // one are never considered.
            if (titleAdded && !nextLevelAdded) {
                if (finishPercents[i] < 100) {
                    nextGridId = packIds[i];
                    nextLevelAdded = true;
                }
            }
            if (!titleAdded) {
                if (packIds[i] == gridId) {
                    puzzleTitle = puzzlePackName + "\n" + puzzleNames[i];
                    titleAdded = true;
                }
            }
        }
    }

    private void dismissMenuClick(View v) {
        hideMenuAndLogTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a CrosswordParentActivity; every later call on activity depends on this
        // cast.
        activity = (CrosswordParentActivity) getLifecycleActivity();

        rootView = inflater.inflate(R.layout.activity_main_fragment_game, container, false);

        activity.setCurrentFragment(this);
        activity.setInGame(true);

        Pair<Integer, Integer> screenSize = AppUtils.getScreenSize(activity);
        int gridWidth = screenSize.first;
        // The grid gets 60% of the screen height, or 55% when a banner is shown, which leaves room
        // for the ad. The result is truncated: if the height is 1920, gridHeight is 1152, or 1056
        // with a banner.
        int gridHeight = (int) (screenSize.second * 0.6);

        // The banner decision is made before the engine is created, because it changes the height
        // the grid is given.
        if (shouldShowBanner()) {
            gridHeight = (int) (screenSize.second * 0.55);
        }

        LinearLayout gridContainer = rootView.findViewById(R.id.grid_container);

        AppCompatTextView wordNavHint = rootView.findViewById(R.id.word_nav_hint);

        // Saved state wins over the arguments, but only when it contains GRID_ID_KEY.
        if (savedInstanceState != null && savedInstanceState.containsKey(GRID_ID_KEY)) {
            Log.d("llllll", "A SavedInstanceState exists, using past values");
            packIds = savedInstanceState.getIntArray(PACK_ID_LIST_KEY);
            finishPercents = savedInstanceState.getIntArray(FINISH_PERCENT_LIST_KEY);
            puzzleNames = savedInstanceState.getStringArray(PACK_GRID_NAMES_KEY);
            gridId = savedInstanceState.getInt(GRID_ID_KEY, 1);
            puzzlePackName = savedInstanceState.getString(PACK_NAME_KEY);
        } else {
            Log.d("llllll", "A SavedInstanceState doesn't exist");
            packIds = getArguments().getIntArray(PACK_ID_LIST_KEY);
            finishPercents = getArguments().getIntArray(FINISH_PERCENT_LIST_KEY);
            puzzleNames = getArguments().getStringArray(PACK_GRID_NAMES_KEY);
            gridId = getArguments().getInt(GRID_ID_KEY, 1);
            puzzlePackName = getArguments().getString(PACK_NAME_KEY);
        }

        // Needs packIds, finishPercents, puzzleNames, gridId and puzzlePackName loaded above.
        initGridTitles();

        // The keyboard is added before the engine is created, and the grid-sizing values above are
        // passed to the engine next.
        addKeyboard(1);

        TextView timerView = rootView.findViewById(R.id.timer);

        try {
            // On failure the fragment removes itself and returns a null view. engine then stays
            // null, and onPause and onResume call exitGame in that case.
            engine = GameEngine.create(activity, this, gridContainer, wordNavHint, timerView, gridId, gridWidth, gridHeight);
        } catch (GameEngine.GameCreationException e) {
            e.printStackTrace();
            activity.removeFragment(this, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out);
            return null;
        }

        bindWordNavClicks();

        activity.updateScreen(FragmentTypes.GAME, null, null);

        onPostCreate();

        // Posting delays onGameViewCreated to a later pass of the UI loop, after this method has
        // returned the view.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                activity.onGameViewCreated();
            }
        });

        Log.d("yyyyyy", "oncreateView");
        // Needs the engine, because some tutorial steps target the selected cell view.
        buildTutorialSteps();

        // Needs both the engine and the keyboard views, so it runs after both exist.
        applyTheme(null);

        // The tutorial starts automatically only until it has been shown once; the flag is stored
        // right away.
        if (!AppPreferences.getInstance(activity).isTutorialShown()) {
            beginTutorial();
            AppPreferences.getInstance(activity).setTutorialShown(true);
        }

        onInitComplete();

        loadBannerAd();

        return rootView;
    }

    public final void loadBannerAd() {
        // Re-evaluates shouldShowBanner, which also refreshes adContainer. When no banner is
        // wanted, the container is hidden if it exists.
        if (!shouldShowBanner()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            return;
        }

        // When ad removal has been bought, no banner is loaded; the skip is logged together with
        // its reason.
        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "game.showBanner exiting");
            Bundle bundle = new Bundle();
            bundle.putString("item", "banner_in_game");
            bundle.putString("reason", "remove_ads_bought");
            activity.getAnalytics().logEvent(AnalyticsEvents.BANNER_SKIPPED, bundle);
        } else {
            ((MainActivity) activity).loadBanner(activity, adContainer, adView, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Log.d("aaaaaa", "onAdFailedToLoad");
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("aaaaaa", "onAdLoaded");
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("lll", "onCheckedChanged1: " + buttonView.getId() + ", isChecked: " + isChecked);
        onMenuItemChanged(buttonView, isChecked);
    }

    @Override
    public void onPause() {

        // A null engine means creation failed in onCreateView, so the fragment leaves instead of
        // pausing a game.
        if (engine != null) {
            engine.pause();
            super.onPause();
        } else {
            try {
                super.onPause();
                exitGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        Log.d("yyyyy", "isOnBackPressedHandled 1");
        if (PopupHelper.isDialogShowing()) {
            PopupHelper.dismissDialog();
            Log.d("yyyyy", "isOnBackPressedHandled 2");
            return true;
        }

        if (showcase != null) {
            if (showcase.isShowing()) {
                Log.d("yyyyy", "isOnBackPressedHandled 2 showcase");
                showcase.hide();
                return true;
            }
        }

        Log.d("yyyyy", "isOnBackPressedHandled 3");
        if (menuPopup == null || !menuPopup.isShowing()) {
            Log.d("yyyyy", "isOnBackPressedHandled 4");
            exitGame();
        }
        Log.d("yyyyy", "isOnBackPressedHandled 5");
        return true;
    }

    public void exitGame() {
        // The menu is closed first, so any pending theme change is logged before the fragment is
        // removed with fade animations.
        hideMenuAndLogTheme();
        activity.removeFragment(this, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out);
    }

    @Override
    public boolean onMenuKeyPressed(int keyCode, KeyEvent event) {
        // Only the hardware menu key is handled; it toggles the popup. Any other key returns false
        // so the caller can handle it.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        try {
            if (menuPopup != null && menuPopup.isShowing()) {
                hideMenuAndLogTheme();
            } else {
                onMenuRequested();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // As in onPause, a null engine means setup failed, so the fragment leaves.
        if (engine != null) {
            engine.resume();
        } else {
            try {
                exitGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void applyTheme(View v) {
        Log.d("yyyyyy", "applyTheme");
        // The engine re-themes and redraws the grid first; then the keyboard, bars and backgrounds
        // take their colors from ThemeManager.
        engine.applyTheme();
        engine.redraw();

        ViewGroup group = rootView.findViewById(R.id.keyboard_container);

        int keyColor = ThemeManager.getInstance(activity).getKeyColor();

        // Both gradient stops use the same color, giving a flat fill. All letter keys share this
        // one drawable instance, and setCornerRadius takes pixels.
        int[] gradientColor = new int[]{keyColor, keyColor};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColor);
        gradientDrawable.setCornerRadius(3);

        List<View> keyboardKeys = AppUtils.findViewsByTag(group, KeyboardView.LETTER_KEY_TAG);

        for (View key : keyboardKeys) {
            key.setBackgroundDrawable(gradientDrawable);
            // Only Button keys get text styling: black text sized in pixels to the engine's key
            // text size.
            if (key instanceof Button) {
                ((Button) key).setTextColor(Color.BLACK);
                ((Button) key).setTextSize(TypedValue.COMPLEX_UNIT_PX, engine.getKeyTextSize());
            }
        }

        gradientColor = new int[]{keyColor, keyColor};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColor);
        gradientDrawable.setCornerRadius(3);

        keyboardKeys = AppUtils.findViewsByTag(group, KeyboardView.ICON_KEY_TAG);

        for (View key : keyboardKeys) {
            key.setBackgroundDrawable(gradientDrawable);
        }

        // The overlay's drawable has no corner radius, unlike the key drawables.
        gradientColor = new int[]{keyColor, keyColor};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColor);

        AppCompatTextView buttonOverlay = rootView.findViewById(R.id.keyboard_overlay);
        buttonOverlay.setBackgroundDrawable(gradientDrawable);
        buttonOverlay.setTextColor(Color.BLACK);
        buttonOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, engine.getKeyTextSize());

        int color = ThemeManager.getInstance(activity).getSpecialKeyColor();

        // Special keys fade from the special-key color at the bottom to the normal key color at
        // the top.
        gradientColor = new int[]{color, keyColor};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColor);
        gradientDrawable.setCornerRadius(3);

        keyboardKeys = AppUtils.findViewsByTag(group, KeyboardView.SPECIAL_KEY_TAG);

        for (View key : keyboardKeys) {
            key.setBackgroundDrawable(gradientDrawable);
        }

        rootView.findViewById(R.id.grid_container).setBackgroundColor(ThemeManager.getInstance(activity).getGridBackgroundColor());
        rootView.findViewById(R.id.hint_controls_container).setBackgroundColor(ThemeManager.getInstance(activity).getHintBackgroundColor());
        rootView.findViewById(R.id.activity_main).setBackgroundColor(ThemeManager.getInstance(activity).getGridBackgroundColor());

        rootView.findViewById(R.id.keyboard_action_bar).setBackgroundColor(ThemeManager.getInstance(activity).getActionBarColor());
        rootView.findViewById(R.id.keyboard_container).setBackgroundColor(ThemeManager.getInstance(activity).getKeyboardBackgroundColor());

        // The menu background is updated only if the popup has already been built; a popup built
        // later takes the current color when it is created.
        if (menuPopup != null) {
            menuPopup.getContentView().findViewById(R.id.menu_background).setBackgroundColor(ThemeManager.getInstance(activity).getMenuBackgroundColor());
        }
    }

    public void onMenuItemChanged(View v, boolean isChecked) {
        // Dispatches by view id for both menu buttons and switches; for buttons isChecked is
        // always false. Switch cases store the new state and then refresh whatever depends on it.
        Bundle bundle;
        switch (v.getId()) {
            case R.id.menu_play:
                hideMenuAndLogTheme();
                break;
            case R.id.menu_button_change_theme:
                // Advances the theme, applies it at once, and records the new index so that
                // closing the menu logs it.
                ThemeManager.getInstance(activity).switchToNextTheme();
                applyTheme(v);
                pendingThemeIndex = ThemeManager.getInstance(activity).getThemeIndex();
                break;
            case R.id.menu_show_tutorial:
                hideMenuAndLogTheme();
                // The menu is closed first and the tutorial starts 200 ms later, through a Handler
                // on the current thread's looper.
                new Handler().postDelayed(this::postTutorialStart, 200);
                break;
            case R.id.menu_button_see_wrong_letters:
                AppPreferences.getInstance(activity).setSeeWrongLetters(isChecked);
                engine.updateWrongLetters();
                break;
            case R.id.menu_button_clear_wrong:
                // Clearing wrong letters needs confirmation; the cancel callback does nothing.
                AppUtils.showConfirmDialog(activity, activity.getString(R.string.menu_clear_wrong_message),
                        this::onClearWrongConfirmed, (vv) -> {
                        });
                break;
            case R.id.menu_button_skip_filled_cells:
                AppPreferences.getInstance(activity).setSkipFilledCells(isChecked);
                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_reset_game:
                AppUtils.showConfirmDialog(activity, activity.getString(R.string.menu_reset_this_game_message),
                        this::onResetGameConfirmed, (vv) -> {
                        });
                break;
            case R.id.menu_button_bold_letters:
                AppPreferences.getInstance(activity).setBoldLetters(isChecked);
                engine.updateBoldLetters();

                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_rate_app:
                // Logs the rate request, then opens the app's store page by package name.
                bundle = new Bundle();
                bundle.putString("language", AppUtils.getLanguage());
                bundle.putString("item", "ingame_rate_button");
                activity.getAnalytics().logEvent(AnalyticsEvents.RATE_APP, bundle);

                AppLinks.getInstance().openStorePage(this.activity, activity.getPackageName());
                break;
            case R.id.menu_button_move_to_next_word:
                AppPreferences.getInstance(activity).setMoveToNextWord(isChecked);
                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_show_timer:
                AppPreferences.getInstance(activity).setShowTimer(isChecked);
                GameTimer.updateVisibility();
                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_show_action_bar:
                AppPreferences.getInstance(activity).setShowActionBar(isChecked);
                updateActionBarVisibility();
                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_show_action_grid_nav_bar:
                AppPreferences.getInstance(activity).setShowGridNavBar(isChecked);
                updateActionBarVisibility();
                Log.d("lll", "menuItemClick: " + isChecked);
                break;
            case R.id.menu_button_back_to_main_menu:
                AppUtils.showConfirmDialog(activity, activity.getString(R.string.menu_back_to_list_message),
                        this::onBackToMenuConfirmed, (vv) -> {
                        });
                break;
        }
    }

    @Override
    public void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    // asks for an in-app review first, then runs the callback whatever the outcome
    public void requestReviewThen(Activity hostActivity, ReviewFlowCallback callback) {
        // With no activity, the review is skipped and the callback runs at once, with any
        // exception it throws caught and printed.
        if (hostActivity != null) {
            ReviewManager reviewManager = ReviewManagerFactory.create(hostActivity);
            // The request runs asynchronously, so the callback runs later, from the completion
            // listener. It runs whether the request succeeds or fails, and on success only after
            // the launched review flow has completed.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo info = task.getResult();
                    if (hostActivity != null && reviewManager != null) {
                        reviewManager.launchReviewFlow(hostActivity, info).addOnCompleteListener(task2 -> {
                            Log.d("lll", "review task2");
                            callback.onComplete();
                        });
                    } else {
                        callback.onComplete();
                    }
                } else {
                    Log.d("lll", "review task1");
                    callback.onComplete();
                }
            });
        } else {
            try {
                callback.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
