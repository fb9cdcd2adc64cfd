/*
 * Posts notifications through the system NotificationManager. from() always wraps the application
 * context, and post() registers the channel named by Notifications.CHANNEL_ID before every notify
 * on Android 8 and later, so notifications built with Notifications.Builder have a channel to land
 * in.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.wordgames.crossword.crossword100.game.R;

/**
 * Shows notifications, creating the app's notification channel first on Android 8 and later.
 */
public class NotificationPoster {

    private final Context context;

    private NotificationPoster(Context context) {
        this.context = context;
    }

    public static NotificationPoster from(Context context) {
        return new NotificationPoster(context.getApplicationContext());
    }

    public void post(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again does not create a second channel, so
            // repeating this on every post still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(Notifications.CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id names the notification: posting again with the same id replaces the one already
        // shown.
        manager.notify(id, notification);
    }
}
