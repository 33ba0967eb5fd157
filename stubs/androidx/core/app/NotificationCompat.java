// Stand-in for AndroidX Core's NotificationCompat (not served here): the members the player calls, handed on to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public class NotificationCompat {
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

    /** What a style adds to the platform builder. */
    public abstract static class Style {
        protected abstract Notification.Style toPlatform();
    }

    public static class Action {
        final int icon;
        final CharSequence title;
        final PendingIntent intent;

        Action(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }

        public static class Builder {
            private final Action action;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                action = new Action(icon, title, intent);
            }

            public Action build() {
                return action;
            }
        }
    }

    /** The setters the callers use; build() builds. */
    public static class Builder {
        private final Context context;
        private final Notification.Builder platform;
        /** The actions, in the order they show. */
        public ArrayList<Action> mActions = new ArrayList<>();

        public Builder(Context context, String channelId) {
            this.context = context;
            platform = new Notification.Builder(context, channelId);
        }

        public Builder addAction(Action action) {
            mActions.add(action);
            return this;
        }

        public Builder setStyle(Style style) {
            platform.setStyle(style.toPlatform());
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            platform.setLargeIcon(icon);
            return this;
        }

        /** The content intent. */
        public Builder setContentIntent(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        /** Shows the time or not. */
        public Builder setShowWhen(boolean show) {
            platform.setShowWhen(show);
            return this;
        }

        /** Ongoing. */
        public Builder setOngoing(boolean ongoing) {
            platform.setOngoing(ongoing);
            return this;
        }

        /** Visibility on the lock screen. */
        public Builder setVisibility(int visibility) {
            platform.setVisibility(visibility);
            return this;
        }

        /** The content text. */
        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        /** The content title. */
        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        /** The sub text. */
        public Builder setSubText(CharSequence text) {
            platform.setSubText(text);
            return this;
        }

        /** Colorized. */
        public Builder setColorized(boolean colorized) {
            platform.setColorized(colorized);
            return this;
        }

        /** The small icon. */
        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        /** Builds the notification with the current action list. */
        public Notification build() {
            Notification.Action[] actions = new Notification.Action[mActions.size()];
            for (int i = 0; i < actions.length; i++) {
                Action action = mActions.get(i);
                actions[i] = new Notification.Action.Builder(Icon.createWithResource(context, action.icon), action.title, action.intent).build();
            }
            return platform.setActions(actions).build();
        }
    }
}
