/*
 * Wraps Notification.Builder so callers chain the same setters on any Android version. Builder
 * picks the channel-aware platform constructor on Android 8 and later and copies most setters
 * straight to the platform builder. It keeps the content text and an ExpandedStyle aside, and
 * build() turns them into a big-text style only when that style asked for expansion, using the
 * last text given.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds the app's notifications; on Android 8 and later they go to the app's channel, which
 * NotificationPoster creates.
 */
public class Notifications {

    /**
     * Must equal the id NotificationPoster registers, or notifications built here on Android 8 and
     * later point at a channel that does not exist.
     */
    public static final String CHANNEL_ID = "daily_puzzles";

    /**
     * Asks for the notification's text to show in full (a big-text notification).
     */
    public static class ExpandedStyle {
        private boolean expanded;

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;
        private CharSequence text;
        /**
         * Held until build(), because the big text needs the content text, which may be set before
         * or after the style.
         */
        private ExpandedStyle style;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(ExpandedStyle style) {
            this.style = style;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Notification build() {
            // With no style, or one left unexpanded, the notification keeps the platform's
            // single-line content text.
            if (style != null && style.expanded) {
                builder.setStyle(new Notification.BigTextStyle().bigText(text));
            }
            return builder.build();
        }
    }
}
