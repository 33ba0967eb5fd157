// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a provider's sign-in flow such
// as apple.com. No browser is shown: the flow signs in the one account of that provider on this
// device, made the first time the provider is asked for in the run.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthProvider {
    private static final Map<String, String> deviceAccounts = new HashMap<>();
    private final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    AuthCredential credential() {
        String subject;
        synchronized (deviceAccounts) {
            subject = deviceAccounts.computeIfAbsent(providerId, p -> UUID.randomUUID().toString());
        }
        return new AuthCredential(providerId, subject, subject.substring(0, 8) + "@privaterelay." + providerId, null);
    }

    public static class Builder {
        private final String providerId;

        Builder(String providerId) {
            this.providerId = providerId;
        }

        /** Parameters such as the locale only change the provider's page, which is not shown here. */
        public Builder addCustomParameter(String key, String value) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
