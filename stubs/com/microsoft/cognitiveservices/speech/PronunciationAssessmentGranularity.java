// Stand-in for the Speech SDK (not served here): how finely pronunciation is assessed.
package com.microsoft.cognitiveservices.speech;

public enum PronunciationAssessmentGranularity {
    Phoneme(1), Word(2), FullText(3);

    private final int value;

    PronunciationAssessmentGranularity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
