// Stand-in for the support library's MediaSessionCompat (not served here): hands on to the platform's MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    private final MediaSession session;
    private final Token token;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
        token = new Token(session.getSessionToken());
    }

    public Token getSessionToken() {
        return token;
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    /** The media buttons (and controllers) reach the callback. */
    public void setCallback(Callback callback) {
        // In this stub a null callback throws a NullPointerException, while the support library
        // takes null to stop callbacks.
        session.setCallback(callback.platform);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        // Null metadata throws here too, while the support library passes null on to the platform
        // session.
        session.setMetadata(metadata.getMediaMetadata());
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state.getPlaybackState());
    }

    public void release() {
        session.release();
    }

    public static final class Token {
        private final MediaSession.Token token;

        Token(MediaSession.Token token) {
            this.token = token;
        }

        public MediaSession.Token getToken() {
            return token;
        }
    }

    public abstract static class Callback {
        final MediaSession.Callback platform = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                Callback.this.onPlay();
            }

            @Override
            public void onPause() {
                Callback.this.onPause();
            }

            @Override
            public void onSkipToNext() {
                Callback.this.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                Callback.this.onSkipToPrevious();
            }

            @Override
            public void onStop() {
                Callback.this.onStop();
            }
        };

        public void onPlay() {
        }

        public void onPause() {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onStop() {
        }
    }
}
