// Stand-in for the Speech SDK (not served here): the scale of assessment scores.
package com.microsoft.cognitiveservices.speech;

public enum PronunciationAssessmentGradingSystem {
    HundredMark
}
