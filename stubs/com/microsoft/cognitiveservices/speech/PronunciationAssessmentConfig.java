// Stand-in for the Speech SDK's PronunciationAssessmentConfig (not served here): it keeps what is set on it.
package com.microsoft.cognitiveservices.speech;

public final class PronunciationAssessmentConfig {
    private String referenceText;
    private final PronunciationAssessmentGradingSystem gradingSystem;
    private final PronunciationAssessmentGranularity granularity;
    private final boolean enableMiscue;
    private int nBestPhonemeCount;
    private boolean prosodyAssessment;

    public PronunciationAssessmentConfig(String referenceText,
            PronunciationAssessmentGradingSystem gradingSystem,
            PronunciationAssessmentGranularity granularity, boolean enableMiscue) {
        this.referenceText = referenceText;
        this.gradingSystem = gradingSystem;
        this.granularity = granularity;
        this.enableMiscue = enableMiscue;
    }

    public void setReferenceText(String referenceText) {
        this.referenceText = referenceText;
    }

    public void setNBestPhonemeCount(int count) {
        nBestPhonemeCount = count;
    }

    public void enableProsodyAssessment() {
        prosodyAssessment = true;
    }

    /**
     * Only stores this config on the recognizer; the SDK writes these settings into the
     * recognizer's properties for the service.
     */
    public void applyTo(SpeechRecognizer recognizer) {
        recognizer.pronunciationAssessment = this;
    }
}
