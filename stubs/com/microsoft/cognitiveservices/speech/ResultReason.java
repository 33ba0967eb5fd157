// Stand-in for the Speech SDK (not served here): what a recognition result holds.
package com.microsoft.cognitiveservices.speech;

public enum ResultReason {
    RecognizingSpeech, RecognizedSpeech
}
