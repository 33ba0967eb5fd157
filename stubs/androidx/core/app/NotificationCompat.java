// Stand-in for AndroidX Core's NotificationCompat (not served here): the members the player calls, handed on to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public class NotificationCompat {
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

    /** Setters under the short names the callers use; c() builds. */
    public static class Builder {
        private final Context context;
        private final Notification.Builder platform;
        /** The actions, in the order they show. */
        public ArrayList<Action> b = new ArrayList<>();

        public Builder(Context context, String channelId) {
            this.context = context;
            platform = new Notification.Builder(context, channelId);
        }

        public Builder addAction(Action action) {
            b.add(action);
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
        public Builder k(PendingIntent intent) {
            platform.setContentIntent(intent);
            return this;
        }

        /** Shows the time or not. */
        public Builder B(boolean show) {
            platform.setShowWhen(show);
            return this;
        }

        /** Ongoing. */
        public Builder w(boolean ongoing) {
            platform.setOngoing(ongoing);
            return this;
        }

        /** Visibility on the lock screen. */
        public Builder I(int visibility) {
            platform.setVisibility(visibility);
            return this;
        }

        /** The content text. */
        public Builder l(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        /** The content title. */
        public Builder m(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        /** The sub text. */
        public Builder F(CharSequence text) {
            platform.setSubText(text);
            return this;
        }

        /** Colorized. */
        public Builder j(boolean colorized) {
            platform.setColorized(colorized);
            return this;
        }

        /** The small icon. */
        public Builder C(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        /** Builds the notification with the current action list. */
        public Notification c() {
            Notification.Action[] actions = new Notification.Action[b.size()];
            for (int i = 0; i < actions.length; i++) {
                Action a = b.get(i);
                actions[i] = new Notification.Action.Builder(Icon.createWithResource(context, a.icon), a.title, a.intent).build();
            }
            return platform.setActions(actions).build();
        }
    }
}
