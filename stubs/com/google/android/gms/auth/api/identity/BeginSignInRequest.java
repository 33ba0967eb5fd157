// Stand-in for Google One Tap's sign-in request (a sign-in service, not rebuilt here), with the
// builders the app calls.
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    public final GoogleIdTokenRequestOptions googleIdTokenRequestOptions;

    private BeginSignInRequest(GoogleIdTokenRequestOptions googleIdTokenRequestOptions) {
        this.googleIdTokenRequestOptions = googleIdTokenRequestOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private GoogleIdTokenRequestOptions googleIdTokenRequestOptions;

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            googleIdTokenRequestOptions = options;
            return this;
        }

        /** Auto-select: whether a single account is picked without a tap; no picker is drawn here. */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(googleIdTokenRequestOptions);
        }
    }

    public static class GoogleIdTokenRequestOptions {
        public final boolean supported;
        public final String serverClientId;

        private GoogleIdTokenRequestOptions(boolean supported, String serverClientId) {
            this.supported = supported;
            this.serverClientId = serverClientId;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private boolean supported;
            private String serverClientId;

            /** Whether ID tokens are asked for. */
            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            /** The server's client id, the audience of the ID token. */
            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /** Filter by authorized accounts: every account on the device is offered here. */
            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported, serverClientId);
            }
        }
    }
}
