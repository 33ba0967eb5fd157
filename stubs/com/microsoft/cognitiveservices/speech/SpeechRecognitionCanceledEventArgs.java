// Stand-in for the Speech SDK (not served here): a recognition canceled, with the reason.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionCanceledEventArgs {
    private final CancellationReason reason;
    private final String errorDetails;

    public SpeechRecognitionCanceledEventArgs(CancellationReason reason, String errorDetails) {
        this.reason = reason;
        this.errorDetails = errorDetails;
    }

    public CancellationReason getReason() {
        return reason;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
