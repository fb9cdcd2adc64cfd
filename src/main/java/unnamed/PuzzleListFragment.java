package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.cw.crossword.CrosswordParentActivity;
import com.wordgames.crossword.crossword100.game.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the puzzles of one pack. A tap on a puzzle opens it in the game; a resume id opens that
 * puzzle at once, the first time the list is shown.
 */
public class PuzzleListFragment extends BaseFragment implements PackListAdapter.PackClickListener {

    public static String PACK_ID_KEY = "packId";
    public static String GRID_TYPE_KEY = "gridType";
    public static String LANGUAGE_KEY = "language";
    public static String PACK_NAME_KEY = "packName";
    public static String RESUME_ID_KEY = "resumeId";

    public int packId;
    public String gridType;
    public String language;
    public String packName;

    public PackListAdapter puzzleAdapter = null;
    public RecyclerView puzzleList = null;

    public static PuzzleListFragment newInstance(int packId, String gridType, String language, String packName, int resumeId) {
        PuzzleListFragment fragment = new PuzzleListFragment();

        Bundle args = new Bundle();
        args.putInt(PACK_ID_KEY, packId);
        args.putString(GRID_TYPE_KEY, gridType);
        args.putString(LANGUAGE_KEY, language);
        args.putString(PACK_NAME_KEY, packName);
        args.putInt(RESUME_ID_KEY, resumeId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_puzzle_list, container, false);
        activity = (CrosswordParentActivity) getLifecycleActivity();
        activity.setCurrentFragment(this);

        Bundle args = getArguments();
        packId = args.getInt(PACK_ID_KEY);
        gridType = args.getString(GRID_TYPE_KEY);
        language = args.getString(LANGUAGE_KEY);
        packName = args.getString(PACK_NAME_KEY);

        ((TextView) rootView.findViewById(R.id.puzzle_list_title)).setText(packName);

        puzzleList = rootView.findViewById(R.id.puzzle_list_recycler);
        puzzleAdapter = new PackListAdapter(R.layout.item_puzzle_list, 2, new ArrayList<>(), activity, this);
        puzzleList.setLayoutManager(new LinearLayoutManager(activity));
        puzzleList.setAdapter(puzzleAdapter);
        // Loaded once the view is in place: a game left by Back stores its percent only after
        // this list is shown again.
        rootView.post(this::refreshPuzzles);

        // The resume id is cleared from the arguments, so coming back from the game shows the
        // list instead of opening the grid again. The grid opens after this view is in place.
        final int resumeId = args.getInt(RESUME_ID_KEY);
        if (resumeId > 0) {
            args.putInt(RESUME_ID_KEY, 0);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    openGrid(puzzleAdapter.items, resumeId);
                }
            });
        }
        return rootView;
    }

    public void refreshPuzzles() {
        puzzleAdapter.setItems(getPuzzleItems(activity, packId, gridType, packName, language));
        puzzleAdapter.notifyChanged();
    }

    @Override
    public void onPackSelected(List<PackListAdapter.PackItem> items, int packId, String packName, String packType) {
        openGrid(items, packId);
    }

    /**
     * Opens gridId with the ids, percents and names of the whole list, so the game can find the
     * next unfinished puzzle.
     */
    public void openGrid(List<PackListAdapter.PackItem> items, int gridId) {
        int[] ids = new int[items.size()];
        int[] percents = new int[items.size()];
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
            percents[i] = items.get(i).progress;
            names[i] = items.get(i).getName();
        }
        GameNavigator.openGrid(activity, this, ids, percents, names, packName, gridId);
    }

    /**
     * One item per puzzle of the pack, in _id order. Like the pack list, daily and daily_reward
     * puzzles are limited to AppUtils.getDailyDates and daily_reward ones to unlocked rows.
     */
    public static List<PackListAdapter.PackItem> getPuzzleItems(Context context, int packId, String gridType, String puzzleName, String language) {
        List<PackListAdapter.PackItem> items = new ArrayList<>();
        List<String> args = new ArrayList<>(Arrays.asList(String.valueOf(packId), gridType, language));
        String where = "grid_pack_id=? and grid_type=? and grid_language=?";
        if ("daily_reward".equals(gridType)) {
            where = where + " and is_unlocked=1";
        }
        if ("daily".equals(gridType) || "daily_reward".equals(gridType)) {
            String[] dates = AppUtils.getDailyDates();
            where = where + " and grid_date in (" + AppUtils.getSqlPlaceholders(dates.length) + ")";
            args.addAll(Arrays.asList(dates));
        }
        String[] columns = new String[] { "_id", "grid_type", "grid_name", "int_progress" };
        Cursor c = CrosswordDatabase.getInstance(context).getDatabase().query("tb_crossword", columns, where, args.toArray(new String[args.size()]), null, null, "_id ASC");
        while (c.moveToNext()) {
            items.add(new PackListAdapter.PackItem(c.getString(c.getColumnIndex("grid_type")), c.getInt(c.getColumnIndex("_id")), "",
                    c.getString(c.getColumnIndex("grid_name")), c.getInt(c.getColumnIndex("int_progress")), 1, "", 0));
        }
        c.close();
        return items;
    }
}
