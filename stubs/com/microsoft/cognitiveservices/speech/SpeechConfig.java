// Stand-in for the Speech SDK's SpeechConfig (not served here): recognizer settings; it keeps what is set on it.
package com.microsoft.cognitiveservices.speech;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpeechConfig {
    private final String subscriptionKey;
    private final String region;
    private final PropertyCollection properties = new PropertyCollection();
    private final Map<String, String> serviceProperties = new LinkedHashMap<>();
    private final Map<String, ServicePropertyChannel> serviceChannels = new LinkedHashMap<>();
    private OutputFormat outputFormat = OutputFormat.Simple;
    private String language = "en-US";

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechConfig(subscriptionKey, region);
    }

    public void setOutputFormat(OutputFormat format) {
        outputFormat = format;
    }

    public void setProperty(PropertyId id, String value) {
        properties.setProperty(id, value);
    }

    /**
     * Only stored, never sent; the SDK passes it to the service as a query parameter or HTTP
     * header, per channel.
     */
    public void setServiceProperty(String name, String value, ServicePropertyChannel channel) {
        serviceProperties.put(name, value);
        serviceChannels.put(name, channel);
    }

    public void setSpeechRecognitionLanguage(String language) {
        this.language = language;
    }

    public String getSpeechRecognitionLanguage() {
        return language;
    }
}
