// Stand-in for the Speech SDK (not served here): a partial or finished recognition.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs {
    private final RecognitionResult result;

    public SpeechRecognitionEventArgs(RecognitionResult result) {
        this.result = result;
    }

    public RecognitionResult getResult() {
        return result;
    }
}
