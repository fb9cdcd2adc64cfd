/*
 * Builds a full-screen side menu from ordered sections and items, and tracks popups through
 * statics shared by the app. Callers add sections, then items into them by section name; both
 * lists are re-sorted by order as they grow. Each tap of the menu icon makes showMenu() inflate a
 * new view from them, skipping hidden sections and items. show() records the last popup it
 * displayed in shownPopup so dismiss() and isShowing() can act on it without a reference, while
 * confirmDialog is only checked and cleared here.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wordgames.crossword.crossword100.game.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The side menu opened by the menu icon (a header, then the visible sections and their items in
 * order), and the statics that show and close the app's popups and its confirm dialog.
 */
public class PopupHelper {

    public interface Listener {
        void onMenuItemSelected(MenuItem item);
    }

    /**
     * Adds no methods; any MenuListener can be passed where a Listener is expected.
     */
    public interface MenuListener extends Listener {
    }

    public static class MenuItem {
        public String title;
        public int iconRes;
        /**
         * Sort key within its section; Collections.sort is stable, so items with equal order stay
         * in the order they were added.
         */
        public int order;
        public boolean visible;

        public MenuItem(int iconRes, String title, int order, boolean visible) {
            this.iconRes = iconRes;
            this.title = title;
            this.order = order;
            this.visible = visible;
        }
    }

    static class Section {
        public String name;
        public int order;
        public boolean showTitle;
        /**
         * When false, the section's title and all its items are skipped, whatever the items' own
         * flags say.
         */
        public boolean visible;
        public List<MenuItem> items = new ArrayList<>();

        public Section(String name, int order, boolean showTitle, boolean visible) {
            this.name = name;
            this.order = order;
            this.showTitle = showTitle;
            this.visible = visible;
        }
    }

    /**
     * The popup that show() displayed last, closed by dismiss().
     */
    static PopupWindow shownPopup = null;
    /**
     * The open confirm dialog, set by AppUtils.showConfirmDialog.
     */
    static Dialog confirmDialog = null;

    public Activity activity;
    public String title;
    public String subtitle;
    public int iconRes;
    public Listener listener;
    List<Section> sections = new ArrayList<>();
    /**
     * Replaced by each showMenu() call; the menu's own click listeners read this field when
     * tapped, so they close the latest menu built.
     */
    public PopupWindow menuPopup = null;

    /**
     * Setting the listener replaces any click listener menuIconView already had; sections and
     * items can be added afterwards, since the menu is built only on a tap.
     */
    public PopupHelper(Activity activity, String title, String subtitle, int iconRes, View container, Listener listener, View menuIconView) {
        this.activity = activity;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.listener = listener;
        menuIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public void addSection(String name, int order, boolean showTitle, boolean visible) {
        sections.add(new Section(name, order, showTitle, visible));
        // Names are not checked for duplicates; with two sections of one name, findSection returns
        // whichever comes first after sorting.
        Collections.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.order, b.order);
            }
        });
    }

    /**
     * Items are told apart by their title (the listener matches on it), so a title added twice to
     * one section is kept once. A section that was never added takes no items.
     */
    public void addItem(int iconRes, String section, String title, int order, boolean visible) {
        Section s = findSection(section);
        if (s == null) return;
        for (MenuItem item : s.items) {
            if (item.title.equals(title)) return;
        }
        s.items.add(new MenuItem(iconRes, title, order, visible));
        Collections.sort(s.items, new Comparator<MenuItem>() {
            @Override
            public int compare(MenuItem a, MenuItem b) {
                return Integer.compare(a.order, b.order);
            }
        });
    }

    /**
     * Unknown names are ignored, and a menu already open does not change; the flag counts from the
     * next showMenu().
     */
    public void setGroupVisible(String section, boolean visible) {
        Section s = findSection(section);
        if (s != null) {
            s.visible = visible;
        }
    }

    private Section findSection(String name) {
        for (Section s : sections) {
            if (s.name.equals(name)) return s;
        }
        return null;
    }

    /**
     * Builds the menu from the current sections and items, so items added later show too.
     */
    public void showMenu() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the popup's MATCH_PARENT size decides the view's size.
        View view = inflater.inflate(R.layout.side_menu, null);
        ((ImageView) view.findViewById(R.id.side_menu_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.side_menu_title)).setText(title);
        ((TextView) view.findViewById(R.id.side_menu_subtitle)).setText(subtitle);

        LinearLayout list = view.findViewById(R.id.side_menu_items);
        for (Section section : sections) {
            if (!section.visible) continue;
            if (section.showTitle) {
                TextView sectionTitle = (TextView) inflater.inflate(R.layout.side_menu_section, list, false);
                sectionTitle.setText(section.name);
                list.addView(sectionTitle);
            }
            for (final MenuItem item : section.items) {
                if (!item.visible) continue;
                View row = inflater.inflate(R.layout.side_menu_item, list, false);
                ImageView icon = row.findViewById(R.id.side_menu_item_icon);
                // An icon of 0 is hidden as INVISIBLE, not GONE, so it keeps its space and the
                // title lines up with the other rows.
                if (item.iconRes != 0) {
                    icon.setImageResource(item.iconRes);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }
                ((TextView) row.findViewById(R.id.side_menu_item_title)).setText(item.title);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the listener runs. dismissPopup leaves shownPopup
                        // pointing at the closed menu, so a later dismiss() finds it not showing
                        // and returns false.
                        dismissPopup(menuPopup);
                        listener.onMenuItemSelected(item);
                    }
                });
                list.addView(row);
            }
        }

        // Not focusable, so Back reaches the activity, which closes the menu through dismiss().
        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        menuPopup.setAnimationStyle(R.style.PoupMenuAnimation);
        // PopupWindow on older Android versions reacts to outside touches only when it has a
        // background, hence the empty ColorDrawable.
        menuPopup.setBackgroundDrawable(new ColorDrawable());
        menuPopup.setOutsideTouchable(true);
        // A tap on this view closes the menu like an item tap, but calls no listener.
        view.findViewById(R.id.side_menu_dismiss_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(menuPopup);
            }
        });
        show(menuPopup);
    }

    /**
     * Shows the popup in the middle of the window of the Activity its content view belongs to.
     */
    public static void show(PopupWindow popup) {
        Context context = popup.getContentView().getContext();
        // Walks down ContextWrapper layers until an Activity appears; a context that is neither
        // stops the loop, and the cast below then throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // The decor view only supplies the window to attach to; CENTER with zero offsets puts the
        // popup in the middle.
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Overwrites any earlier record without closing that popup; from here on only this one is
        // reached through dismiss().
        shownPopup = popup;
    }

    public static void showPopup(PopupWindow popup) {
        show(popup);
    }

    /**
     * Closes the popup that show() displayed last; returns whether one was open.
     */
    public static boolean dismiss() {
        boolean closed = dismiss(shownPopup);
        // Cleared even when nothing was showing, so isShowing() stays false until the next show().
        shownPopup = null;
        return closed;
    }

    /**
     * Closes the popup if it is showing; returns whether it was.
     */
    public static boolean dismiss(PopupWindow popup) {
        // A null popup, or one already closed, returns false and changes nothing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    public static boolean dismissPopup(PopupWindow popup) {
        return dismiss(popup);
    }

    public static boolean isShowing() {
        return shownPopup != null && shownPopup.isShowing();
    }

    public static boolean isDialogShowing() {
        // Can be false while the field still holds a dialog that closed some other way;
        // dismissDialog clears it either way.
        return confirmDialog != null && confirmDialog.isShowing();
    }

    public static void dismissDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
