/*
 * Reacts to connectivity broadcasts by loading pack statuses for every configured language and,
 * when a daily pack is dated today, posting a notification about the day's puzzle. A user
 * preference and a stored date key gate that notification, so repeated connectivity changes on the
 * same date key post it once. The static helpers check the active network and build the
 * notification, which opens MainActivity when tapped.
 */
package com.solsavel.cw.crossword;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.wordgames.crossword.crossword100.game.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.PackData;
import unnamed.LanguageConfig;
import unnamed.AppUtils;
import unnamed.PackStatusLoader;
import unnamed.Notifications;
import unnamed.NotificationPoster;

public class OnlineNetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * Every notification built by showNotification is posted under this one id.
     */
    public static int notificationId = 8;
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * A missing active network counts as disconnected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * awaken adds the default sound and showLongText switches to the expanded style; tapping the
     * notification opens MainActivity and auto-cancel removes it.
     */
    public static void showNotification(Context context, String notifString, boolean awaken, boolean showLongText) {
        Notifications.Builder builder = new Notifications.Builder(context);
        builder.setSmallIcon(R.drawable.ic_white_icon);
        builder.setContentTitle(context.getString(com.wang.avi.R.string.app_name));
        builder.setContentText(notifString);

        if (showLongText) {
            Notifications.ExpandedStyle expandedStyle = new Notifications.ExpandedStyle();
            expandedStyle.setExpanded(true);
            builder.setStyle(expandedStyle);
        }

        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        if (awaken) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        NotificationPoster.from(context)
                .post(notificationId, builder.build());
    }

    public final void showDailyPuzzleNotification(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting counts as enabled when the user has never changed it.
        if (!preferences.getBoolean("notify_daily_puzzles", true)) return;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyyMMdd");
        String actualKey = simpleDateFormat.format(new Date());
        // The key is the formatted current date, so once it is stored, later calls with the same
        // key return here; the key is saved before the notification is posted.
        if (actualKey.equals(preferences.getString("notif_aa_key", ""))) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notif_aa_key", actualKey);
        if (!editor.commit()) editor.apply();

        String localeCountry = context.getResources().getString(R.string.daily_puzzle_notification_msg_locale_country);
        String localeLanguage = context.getResources().getString(R.string.daily_puzzle_notification_msg_locale_language);
        // The weekday name uses a locale built from resources, so it follows the message's
        // language rather than the default locale.
        Locale locale = new Locale(localeLanguage, localeCountry);

        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);
        String stringRes = context.getResources().getString(R.string.daily_puzzle_notification_msg, day);
        // Only the first character is upper-cased, so a message that begins with a lower-case
        // weekday name starts with a capital.
        String notifString = stringRes.substring(0, 1).toUpperCase() + stringRes.substring(1);

        showNotification(context, notifString, false, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive without a connected network are ignored.
        if (!isNetworkConnected(context)) return;

        PackStatusLoader.Callback callback = new PackStatusLoader.Callback() {

            @Override
            public void onLoaded(List<PackData.PackStatus> result, boolean success) {
                // The first daily pack dated today triggers the notification and ends the scan, so
                // at most one call is made per load.
                for (PackData.PackStatus status : result) {
                    if ("daily".equals(status.type) && AppUtils.isSameDay(new Date(), status.date)) {
                        showDailyPuzzleNotification(context);
                        return;
                    }
                }
            }

            @Override
            public void onStatus(List<PackData.PackStatus> statusList) {
            }
        };

        new PackStatusLoader(context).load(callback, LanguageConfig.getLanguages(), 7);
    }
}
