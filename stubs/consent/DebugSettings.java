// Stand-in for the consent SDK's DebugSettings (a consent service, not rebuilt here): the geography an update assumes.
package consent;

import android.content.Context;

public class DebugSettings {
    public static final int DEBUG_GEOGRAPHY_EEA = 1;

    final int debugGeography;

    private DebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static class Builder {
        private int debugGeography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public DebugSettings build() {
            return new DebugSettings(debugGeography);
        }
    }
}
