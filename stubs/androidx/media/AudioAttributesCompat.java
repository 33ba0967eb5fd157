// Stand-in for AndroidX Media's AudioAttributesCompat (not served here): hands on to the platform's AudioAttributes.
package androidx.media;

import android.media.AudioAttributes;

public class AudioAttributesCompat {
    final AudioAttributes attributes;

    AudioAttributesCompat(AudioAttributes attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final AudioAttributes.Builder platform = new AudioAttributes.Builder();

        /** The usage, e.g. 1 for media. */
        public Builder c(int usage) {
            platform.setUsage(usage);
            return this;
        }

        /** The content type, e.g. 2 for music. */
        public Builder b(int contentType) {
            platform.setContentType(contentType);
            return this;
        }

        public AudioAttributesCompat build() {
            return new AudioAttributesCompat(platform.build());
        }
    }
}
