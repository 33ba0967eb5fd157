package org.cocos2dx.javascript.speechrecognition;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;

/**
 * Settings and error reporting shared by the engines. The setters keep what they receive, and the
 * engines read the fields when they start listening. The defaults match those SpeechRecognition
 * caches.
 */
abstract class AbstractSpeechRecognizer implements SpeechRecognitionEngine {

    protected Activity myActivity;
    protected String locale = "En-US";
    protected int listeningMode = 2;
    /** In seconds. */
    protected float listeningDuration = 2;
    protected boolean gracefulStopListening = false;
    protected boolean usePunctuation = false;
    protected boolean useTTS = false;
    /** 0 when a session starts, 1 after a finished sentence, 2 after a partial one. */
    protected int status = 0;
    /** The count of finished sentences in the current session. */
    protected int sentence_idx = 0;

    @Override
    public void setListeningMode(int mode) {
        listeningMode = mode;
    }

    @Override
    public void setGracefulStopListening(boolean bool) {
        gracefulStopListening = bool;
    }

    @Override
    public void setListeningDuration(float seconds) {
        listeningDuration = seconds;
    }

    @Override
    public void setTTS(boolean useTTS) {
        this.useTTS = useTTS;
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void setUsePunctuation(boolean usePunctuation) {
        this.usePunctuation = usePunctuation;
    }

    /**
     * Reports the message to JS as SpeechRecognition.onError("message").
     */
    protected void handleError(String message) {
        Log.e("SpeechRecognition", "" + message);
        ArrayList<String> params = new ArrayList<>();
        params.add(JSCallback.escapeString(String.valueOf(message)));
        JSCallback.invokeMethod("SpeechRecognition.onError", params);
    }

    /**
     * Sends SpeechRecognition.onResult(isFinal, key, transcriptions[, sentence index]).
     */
    protected abstract void sendRecognitionResult(boolean isFinal, JSONArray transcriptions, boolean sentenceCompleted);
}
