package unnamed;

import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.wordgames.crossword.crossword100.game.R;

/**
 * Opens a grid in the game screen in place of the given fragment.
 */
public class GameNavigator {

    /**
     * From a game (its "next" button) the finished game is removed first, so Back from the new
     * game returns to the puzzle list and not to the old game.
     */
    public static void openGrid(CrosswordParentActivity activity, BaseFragment from, int[] packIds, int[] finishPercents, String[] puzzleNames, String packName, int gridId) {
        GameFragment game = GameFragment.newInstance(packIds, finishPercents, puzzleNames, packName, gridId);
        if (from instanceof GameFragment) {
            activity.removeFragment(from, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out);
        }
        activity.showFragment(game, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);
    }
}
