// Stand-in for AndroidX Media's NotificationCompat (not served here): MediaStyle, handed on to the platform's Notification.MediaStyle.
package androidx.media.app;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

public class NotificationCompat {
    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {
        private final Notification.MediaStyle style = new Notification.MediaStyle();

        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            style.setMediaSession(token.getToken());
            return this;
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            style.setShowActionsInCompactView(actions);
            return this;
        }

        @Override
        protected Notification.Style toPlatform() {
            return style;
        }
    }
}
