/*
 * Feeds a RecyclerView from a list of PackItem, either packs or the puzzles of one pack, as chosen
 * by listType. The same listType picks which views ItemHolder looks up and whether
 * onBindViewHolder fills the type name and count, so it has to agree with layoutRes. A tap reads
 * the holder's position at that moment and passes the adapter's current list and that item to the
 * listener. GridSpacingDecoration is a separate helper for spacing grid layouts.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wordgames.crossword.crossword100.game.R;

import java.util.List;

/**
 * Lists packs (listType 1, item_grid_pack_list) or the puzzles of one pack (listType 2,
 * item_puzzle_list). A tap on an item hands the whole list and the item to the listener.
 */
public class PackListAdapter extends RecyclerView.Adapter<PackListAdapter.ItemHolder> {

    public static final int LIST_TYPE_PACKS = 1;
    public static final int LIST_TYPE_PUZZLES = 2;

    /**
     * Receives the adapter's own list reference, not a copy, so the receiver sees the items as
     * they are at the tap.
     */
    public interface PackClickListener {
        void onPackSelected(List<PackItem> items, int packId, String packName, String packType);
    }

    public int layoutRes;
    public int listType;
    public List<PackItem> items;
    public Activity activity;
    public PackClickListener listener;

    public PackListAdapter(int layoutRes, int listType, List<PackItem> items, Activity activity, PackClickListener listener) {
        this.layoutRes = layoutRes;
        this.listType = listType;
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; rows show the new items after notifyChanged().
     */
    public void setItems(List<PackItem> items) {
        this.items = items;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        final ItemHolder holder = new ItemHolder(view, listType);
        // One listener per created view; the position is looked up on each tap rather than
        // captured here, because a recycled holder is later bound to other positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder whose item is being removed, or whose data changed before the next
                // layout, has no position, and the tap is then ignored.
                if (position == RecyclerView.NO_POSITION) return;
                PackItem item = items.get(position);
                listener.onPackSelected(items, item.getId(), item.getName(), item.type);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        PackItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.percent.setText(activity.getString(R.string.pack_item_percent_format, item.progress));
        // Puzzle holders leave typeName and count null, so only the pack list touches them.
        if (listType == LIST_TYPE_PACKS) {
            holder.typeName.setText(item.displayName);
            holder.count.setText(activity.getString(R.string.pack_item_count_format, item.count));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView typeName, name, percent, count;

        public ItemHolder(View view, int listType) {
            super(view);
            // Any listType other than LIST_TYPE_PACKS takes the puzzle view ids.
            if (listType == LIST_TYPE_PACKS) {
                typeName = view.findViewById(R.id.pack_item_type_name);
                name = view.findViewById(R.id.pack_item_name);
                percent = view.findViewById(R.id.pack_item_percent);
                count = view.findViewById(R.id.pack_item_count);
            } else {
                name = view.findViewById(R.id.puzzle_item_name);
                percent = view.findViewById(R.id.puzzle_item_percent);
            }
        }
    }

    /**
     * One pack (id = grid_pack_id, count = its puzzles, progress = their average percent) or one
     * puzzle (id = the row's _id, progress = its percent).
     */
    public static class PackItem {
        public String type;
        public int id;
        public String displayName;
        public String name;
        public int progress;
        public int count;
        public String extra;
        public int extraInt;

        public PackItem(String type, int id, String displayName, String name, int progress, int count, String extra, int extraInt) {
            this.type = type;
            this.id = id;
            this.displayName = displayName;
            this.name = name;
            this.progress = progress;
            this.count = count;
            this.extra = extra;
            this.extraInt = extraInt;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Equal spacing between the items of a grid of spanCount columns; includeEdge also puts it
     * around the outer edges.
     */
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Assumes every item takes one column; position 7 with spanCount 3 is column 1.
            int column = position % spanCount;
            if (includeEdge) {
                // Each column gets left plus right equal to spacing plus spacing/spanCount, and
                // neighbours add up to one spacing. Spacing 12 and 3 columns: column 0 is 12 and
                // 4, column 1 is 8 and 8, column 2 is 4 and 12, so the gaps are 4+8 and 8+4, and
                // both edges are 12.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top offset here; every row gets a bottom one, so rows
                // sit one spacing apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges the outer sides get nothing: spacing 12 and 3 columns gives 0 and
                // 8, 4 and 4, 8 and 0, still 12 between neighbours.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Top spacing goes on every row but the first, so nothing sits above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
