// Stand-in for the Speech SDK (not served here): a recognized text with the service's JSON.
package com.microsoft.cognitiveservices.speech;

public class RecognitionResult {
    private final ResultReason reason;
    private final String text;
    private final PropertyCollection properties = new PropertyCollection();

    public RecognitionResult(ResultReason reason, String text, String json) {
        this.reason = reason;
        this.text = text;
        properties.setProperty(PropertyId.SpeechServiceResponse_JsonResult, json);
    }

    public ResultReason getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public PropertyCollection getProperties() {
        return properties;
    }
}
