// Stand-in for the support library's MediaMetadataCompat (not served here): hands on to the platform's MediaMetadata.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

public class MediaMetadataCompat {
    public static final String METADATA_KEY_DURATION = MediaMetadata.METADATA_KEY_DURATION;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;

    private final MediaMetadata metadata;

    MediaMetadataCompat(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Typed MediaMetadata here, whereas the support library declares this method's return type as
     * Object.
     */
    public MediaMetadata getMediaMetadata() {
        return metadata;
    }

    public static class Builder {
        private final MediaMetadata.Builder platform = new MediaMetadata.Builder();

        public Builder putLong(String key, long value) {
            platform.putLong(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            platform.putString(key, value);
            return this;
        }

        public Builder putBitmap(String key, Bitmap value) {
            platform.putBitmap(key, value);
            return this;
        }

        public MediaMetadataCompat build() {
            return new MediaMetadataCompat(platform.build());
        }
    }
}
