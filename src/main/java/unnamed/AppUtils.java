/*
 * Static helpers that keep no state, apart from the confirm dialog handed to PopupHelper. They
 * cover short YoYo animations, a recursive search by tag that the listener setters build on, dates
 * and time-of-day keys from the device calendar, and thin wrappers over platform calls.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.util.Pair;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wordgames.crossword.crossword100.game.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * One short pulse as tap feedback; pulseView repeats a slower pulse and highlightView flashes,
     * to draw the eye rather than confirm a tap.
     */
    public static void animateClick(View view) {
        YoYo.with(Techniques.Pulse).duration(150L).playOn(view);
    }

    public static void pulseView(View view) {
        YoYo.with(Techniques.Pulse).repeat(2).duration(800L).playOn(view);
    }

    public static void highlightView(View view) {
        YoYo.with(Techniques.Flash).duration(700L).playOn(view);
    }

    /**
     * Every view below root whose tag equals the given tag, at any depth.
     */
    public static List<View> findViewsByTag(ViewGroup root, Object tag) {
        // Depth-first in child order: a match is listed before the matches inside it, and a
        // matching ViewGroup is still searched. root itself is not tested. tag.equals is called on
        // the argument, so an untagged child just fails to match, while tag must not be null.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }
        }
        return views;
    }

    public static void setClickListenerByTag(ViewGroup root, String tag, View.OnClickListener listener) {
        // Every match shares the one listener object, which replaces any listener it had;
        // KeyboardView's letter keys work this way and read the letter from the clicked Button.
        for (View view : findViewsByTag(root, tag)) {
            view.setOnClickListener(listener);
        }
    }

    public static void setOnClickListeners(ViewGroup root, String tag, View.OnClickListener listener) {
        setClickListenerByTag(root, tag, listener);
    }

    public static void setTabClickListener(ViewGroup root, String tag, View.OnClickListener listener) {
        setClickListenerByTag(root, tag, listener);
    }

    public static void setCheckedListenerByTag(ViewGroup root, String tag, CompoundButton.OnCheckedChangeListener listener) {
        for (View view : findViewsByTag(root, tag)) {
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(listener);
            }
        }
    }

    /**
     * Today and the 6 days before, in grid_date's format (yyyy-MM-dd).
     */
    public static String[] getDailyDates() {
        // Locale.US keeps the digits ASCII whatever the device locale. Index 0 is today and index
        // 6 is six days ago. Moving DAY_OF_YEAR back lets Calendar cross month and year ends, so
        // on the first of a month index 1 is the last day of the previous month.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String[] dates = new String[7];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return dates;
    }

    /**
     * n comma-separated SQL placeholders: 3 gives "?,?,?".
     */
    public static String getSqlPlaceholders(int n) {
        // An n of zero or less gives an empty string; only the first ? lacks a leading comma, so
        // no comma trails.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < n; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return placeholders.toString();
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Compares in the default time zone and ignores the time of day: 23:59 and 00:01 on
        // consecutive days are different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Always the device language, unlike AppPreferences.getLanguage, which prefers the player's
     * stored choice.
     */
    public static String getLanguage() {
        return getDeviceLanguage();
    }

    /**
     * The part of the day the app was opened in: one key per 6 hours.
     */
    public static String[] getOpenKeys() {
        return new String[] {"night", "morning", "afternoon", "evening"};
    }

    public static String getOpenKey(Calendar calendar) {
        // HOUR_OF_DAY runs from 0 to 23, so dividing by 6 gives 0 to 3: hour 14 gives 2,
        // "afternoon", and hour 5 gives 0, "night".
        return getOpenKeys()[calendar.get(Calendar.HOUR_OF_DAY) / 6];
    }

    public static String getPackDisplayName(Context context, String packType) {
        // A switch on a String throws NullPointerException for null; an unknown type is returned
        // as is, so its raw name is shown.
        switch (packType) {
            case "daily":
                return context.getString(R.string.pack_type_daily);
            case "daily_reward":
                return context.getString(R.string.pack_type_daily_reward);
            case "daily_archive":
                return context.getString(R.string.pack_type_daily_archive);
            case "pack":
                return context.getString(R.string.pack_type_pack);
            case "themed":
                return context.getString(R.string.pack_type_themed);
            default:
                return packType;
        }
    }

    /**
     * The display's width (first) and height (second) in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getVersionName(Context context) {
        try {
            // Looks up the running app's own package; NameNotFoundException is a checked
            // exception, so it is caught here and yields an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Asks a yes/no question; the callbacks get the tapped button. PopupHelper keeps the dialog,
     * so Back can close it (isDialogShowing, dismissDialog).
     */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener yes, final View.OnClickListener no) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // getButton(which) turns the dialog callback into the View that
                        // View.OnClickListener takes; yes and no are called without a null check,
                        // so both must be given.
                        yes.onClick(((AlertDialog) d).getButton(which));
                    }
                })
                .setNegativeButton(R.string.confirm_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        no.onClick(((AlertDialog) d).getButton(which));
                    }
                })
                .create();
        // Stored before show(); each call overwrites PopupHelper.confirmDialog, so only the latest
        // dialog is the one Back can close.
        PopupHelper.confirmDialog = dialog;
        dialog.show();
    }
}
