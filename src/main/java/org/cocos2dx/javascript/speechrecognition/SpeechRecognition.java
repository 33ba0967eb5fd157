/*
 * Static entry points called from the game's JavaScript layer that hold at most one speech engine,
 * either Azure or the platform recognizer, and forward calls to it. Locale, mode, duration,
 * punctuation, engine choice and the Azure JSON configs are cached in static fields so that init,
 * and the engine swap in setUseAzureSTTRecognitionConfigPronAssessConfig, can apply them to a new
 * engine. myActivity must be set, and for Azure the credential and configs supplied, before init.
 * Calls that need an engine do nothing, or return false, until init has created one.
 */
package org.cocos2dx.javascript.speechrecognition;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.cocos2dx.javascript.PermissionHandler;
import org.cocos2dx.lib.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * # Manage speech recognition engines
 */
public class SpeechRecognition {

    public static Activity myActivity;

    private static SpeechRecognitionEngine recognizer;
    /**
     * Cached so they can be copied onto a new or replacement engine. The graceful-stop,
     * assessment, reference-text and TTS settings are not cached.
     */
    private static Boolean usePunctuation = false, useAzure = false;
    /**
     * In seconds; the Azure engine converts it to milliseconds for its silence timer.
     */
    private static float listeningDuration = 2;
    private static String locale = "En-US";
    /**
     * Passed unchanged to setListeningMode; the engines define what each value means.
     */
    private static int mode = 2;
    private static JSONObject recognitionConfig ;
    private static JSONObject pronAssessConfig ;


    /*
     *
     * Public API
     *
     */

    /**
     * Start listening
     */
    public static boolean startListening() {
        // False when init has not run or when the engine refuses, as Azure does while a session is
        // already active.
        return recognizer != null && recognizer.startListening();
    }

    /**
     * Start listening with reference text
     */
    public static boolean startListening(String referenceText) {
        return recognizer != null && recognizer.startListening(referenceText);
    }

    /**
     * Change language
     */
    public static void changeLocale(String languageTag) {
        locale = languageTag;
        if (recognizer != null) {
            recognizer.setLocale(languageTag);
        }
    }

    /**
     * Returns whatever PermissionHandler reports for the RECORD_AUDIO check.
     */
    public static int hasPermission() {
        String[] permissions = {
                "android.permission.RECORD_AUDIO"
        };
        return PermissionHandler.hasPermission(permissions);
    }

    /**
     * Initialize speech recognition
     */
    public static void init(boolean useTTS) {
        // Only the first call creates an engine; later calls change nothing, even with a different
        // useTTS.
        if (recognizer != null) return;

        // The choice depends on useAzure at this moment, so to start on Azure the Azure setter
        // must run before init.
        recognizer = (useAzure)? new AzureSpeechRecognizer() : new AndroidSpeechRecognizer();
        if(useAzure && recognizer instanceof AzureSpeechRecognizer){
            ((AzureSpeechRecognizer) recognizer).setConfigs(recognitionConfig, pronAssessConfig);
        }
        // Settings made before init are cached; the new engine starts with them.
        recognizer.setListeningMode(mode);
        recognizer.setLocale(locale);
        recognizer.setListeningDuration(listeningDuration);
        recognizer.setUsePunctuation(usePunctuation);
        recognizer.setTTS(useTTS);
        recognizer.init(myActivity);
    }

    /**
     * Request microphone recording permission
     */
    public static void requestPermission() {
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO
        };
        // The grant result reaches JavaScript as a single "true" or "false" string.
        PermissionHandler.requestPermission(permissions, new PermissionHandler.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                ArrayList<String> params = new ArrayList<>();
                params.add(Boolean.toString(isGranted));
                JSCallback.invokeMethod("SpeechRecognition.onRequestPermissionResult", params);
            }
        });
    }

    public static void setAzureCredential(String credential){
        AzureSpeechRecognizer.setCredential(credential);
    }

    public static void setGracefulStopListening(boolean gracefulStopListening) {
        if (recognizer != null) {
            recognizer.setGracefulStopListening(gracefulStopListening);
        }
    }

    public static void setListeningDuration(float duration) {
        listeningDuration = duration;
        if (recognizer != null) {
            recognizer.setListeningDuration(duration);
        }
    }

    public static void setListeningMode(int mode) {
        SpeechRecognition.mode = mode;
        if (recognizer != null) {
            recognizer.setListeningMode(mode);
        }
    }

    public static void setUseAzureSTTRecognitionConfigPronAssessConfig(
            boolean useAzureSTT, String recognitionConfigStr, String pronAssessConfigStr){
        // The engine choice is updated even if parsing fails; if only the second string is bad,
        // recognitionConfig already holds the new object while pronAssessConfig keeps its old one.
        useAzure = useAzureSTT;
        try {
            SpeechRecognition.recognitionConfig = new JSONObject(recognitionConfigStr);
            SpeechRecognition.pronAssessConfig = new JSONObject(pronAssessConfigStr);
        }
        catch (JSONException e) {
            Log.e("SpeechRecognition", "failed to parse azureConfig: "+recognitionConfigStr+pronAssessConfigStr);
            e.printStackTrace();
        }

        // switch engines only when one already exists of the other kind
        if ((recognizer != null && useAzure && recognizer instanceof AndroidSpeechRecognizer) ||
                (!useAzure && recognizer instanceof AzureSpeechRecognizer)) {
            // The old engine is released first so its recognizer, timer and microphone stream are
            // freed before the replacement is built.
            recognizer.release();
            recognizer = (useAzure)? new AzureSpeechRecognizer() : new AndroidSpeechRecognizer();
            if(useAzure && recognizer instanceof AzureSpeechRecognizer){
                ((AzureSpeechRecognizer) recognizer).setConfigs(recognitionConfig, pronAssessConfig);
            }
            recognizer.setListeningMode(mode);
            recognizer.setLocale(locale);
            recognizer.setListeningDuration(listeningDuration);
            recognizer.setUsePunctuation(usePunctuation);
            recognizer.init(myActivity);
        }
    }

    public static void setUsePronAssessment(boolean usePronAssessment) {
        if (recognizer != null) {
            recognizer.setUsePronAssessment(usePronAssessment);
        }
    }

    public static void setUsePunctuation(boolean usePunctuation) {
        SpeechRecognition.usePunctuation = usePunctuation;
        if (recognizer != null){
            recognizer.setUsePunctuation(usePunctuation);
        }
    }

    public static void setUseReferenceText(boolean useReferenceText) {
        if (recognizer != null) {
            recognizer.setUseReferenceText(useReferenceText);
        }
    }

    public static void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
