// Stand-in for the support library's PlaybackStateCompat (not served here): hands on to the platform's PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public class PlaybackStateCompat {
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_SEEK_TO = PlaybackState.ACTION_SEEK_TO;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;

    private final PlaybackState state;

    PlaybackStateCompat(PlaybackState state) {
        this.state = state;
    }

    /**
     * Typed PlaybackState here, whereas the support library declares this method's return type as
     * Object.
     */
    public PlaybackState getPlaybackState() {
        return state;
    }

    public static class Builder {
        private final PlaybackState.Builder platform = new PlaybackState.Builder();

        /** The actions the session supports. */
        public Builder setActions(long actions) {
            platform.setActions(actions);
            return this;
        }

        public Builder setState(int state, long position, float speed) {
            platform.setState(state, position, speed);
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(platform.build());
        }
    }
}
