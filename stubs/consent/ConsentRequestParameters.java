// Stand-in for the consent SDK's ConsentRequestParameters (a consent service, not rebuilt here).
package consent;

public class ConsentRequestParameters {
    final DebugSettings debugSettings;

    private ConsentRequestParameters(DebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private DebugSettings debugSettings;

        public Builder setConsentDebugSettings(DebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            // The flag is dropped in this stub, so an update never sees it; the real builder keeps
            // it in the request parameters.
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings);
        }
    }
}
