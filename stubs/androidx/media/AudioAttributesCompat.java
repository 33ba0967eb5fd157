// Stand-in for AndroidX Media's AudioAttributesCompat (not served here): hands on to the platform's AudioAttributes.
package androidx.media;

import android.media.AudioAttributes;

public class AudioAttributesCompat {
    public static final int CONTENT_TYPE_MUSIC = AudioAttributes.CONTENT_TYPE_MUSIC;
    public static final int USAGE_MEDIA = AudioAttributes.USAGE_MEDIA;

    final AudioAttributes attributes;

    AudioAttributesCompat(AudioAttributes attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final AudioAttributes.Builder platform = new AudioAttributes.Builder();

        /** The usage, e.g. USAGE_MEDIA. */
        public Builder setUsage(int usage) {
            platform.setUsage(usage);
            return this;
        }

        /** The content type, e.g. CONTENT_TYPE_MUSIC. */
        public Builder setContentType(int contentType) {
            platform.setContentType(contentType);
            return this;
        }

        public AudioAttributesCompat build() {
            return new AudioAttributesCompat(platform.build());
        }
    }
}
