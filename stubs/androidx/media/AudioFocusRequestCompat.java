// Stand-in for AndroidX Media's AudioFocusRequestCompat (not served here): hands on to the platform's AudioFocusRequest.
package androidx.media;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class AudioFocusRequestCompat {
    final AudioFocusRequest request;

    AudioFocusRequestCompat(AudioFocusRequest request) {
        this.request = request;
    }

    public static class Builder {
        private final AudioFocusRequest.Builder platform;

        public Builder(int focusGain) {
            platform = new AudioFocusRequest.Builder(focusGain);
        }

        public Builder setAudioAttributes(AudioAttributesCompat attributes) {
            platform.setAudioAttributes(attributes.attributes);
            return this;
        }

        public Builder setWillPauseWhenDucked(boolean pause) {
            platform.setWillPauseWhenDucked(pause);
            return this;
        }

        public Builder setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
            platform.setOnAudioFocusChangeListener(listener);
            return this;
        }

        /**
         * Builds with no listener set unless pausing when ducked was asked for, whereas AndroidX's
         * build() throws IllegalStateException without a listener.
         */
        public AudioFocusRequestCompat build() {
            return new AudioFocusRequestCompat(platform.build());
        }
    }
}
