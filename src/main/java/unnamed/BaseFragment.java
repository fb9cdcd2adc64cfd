package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.solsavel.cw.crossword.CrosswordParentActivity;

/**
 * Base of the app's screens. The activity routes Back, key presses and the end of the purchase
 * check to the current fragment through the handle/on pairs below.
 */
public class BaseFragment extends Fragment {
    public View rootView;
    public CrosswordParentActivity activity;

    public Activity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Returns true when the fragment consumed the Back press.
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns true when the fragment consumed the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onMenuKeyPressed(keyCode, event);
    }

    public boolean onMenuKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }

    public void onIapCheckDone() {
        onIabUpdated();
    }

    public void onIabUpdated() {
        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            hideAdContainer();
        }
    }

    public void hideAdContainer() {
    }
}
