// Stand-in for Braze's configuration (the SDK is not served here).
package com.braze.configuration;

public class BrazeConfig {
    private final String text;

    private BrazeConfig(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        private Builder add(String name, Object value) {
            // Calling a setter twice appends a second name=value pair, so both values stay in the
            // text. In the real builder, the last call wins.
            text.append(text.length() > 0 ? " " : "").append(name).append('=').append(value);
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return add("apiKey", apiKey);
        }

        public Builder setCustomEndpoint(String endpoint) {
            return add("endpoint", endpoint);
        }

        public Builder setSessionTimeout(int seconds) {
            return add("sessionTimeout", seconds);
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            return add("fcmRegistration", enabled);
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            return add("fcmSenderId", senderId);
        }

        public BrazeConfig build() {
            return new BrazeConfig(text.toString());
        }
    }
}
