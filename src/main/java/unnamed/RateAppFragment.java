/*
 * Inflates the rate prompt, registers the fragment as the host activity's current fragment, and
 * gives each of its two buttons a click handler that ends the activity. The rate button first asks
 * AppLinks to open the store page for this app's own package.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.wordgames.crossword.crossword100.game.R;

/**
 * The rate prompt shown before the app closes: rate opens the store page, both buttons finish.
 */
public class RateAppFragment extends BaseFragment {

    public static RateAppFragment newInstance() {
        return new RateAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rate_app, container, false);
        // The host must be a CrosswordParentActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (CrosswordParentActivity) getLifecycleActivity();
        activity.setCurrentFragment(this);

        rootView.findViewById(R.id.rate_app_button_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinks.getInstance().openStorePage(activity, activity.getPackageName());
                activity.finish();
            }
        });
        rootView.findViewById(R.id.rate_app_button_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return rootView;
    }
}
