/*
 * Contract that SpeechRecognition calls on whichever engine it holds, with AzureSpeechRecognizer
 * meeting it through AbstractSpeechRecognizer; the setters run before init whenever an engine is
 * created.
 */
package org.cocos2dx.javascript.speechrecognition;

import android.app.Activity;

/**
 * Interface of the speech recognition engines
 */
interface SpeechRecognitionEngine {

    void init(Activity myActivity);

    boolean startListening();

    /**
     * The Azure engine uses this text as the pronunciation-assessment reference unless reference
     * text is turned off.
     */
    boolean startListening(String referenceText);

    void stopListening();

    void setListeningMode(int mode);

    void setGracefulStopListening(boolean bool);

    /**
     * Seconds of silence allowed before listening stops.
     */
    void setListeningDuration(float seconds);

    void setTTS(boolean useTTS);

    void setLocale(String locale);

    void setUsePronAssessment(boolean usePronAssessment);

    void setUseReferenceText(boolean useReferenceText);

    void setUsePunctuation(boolean usePunctuation);

    void release();

}
