/*
 * Wraps the platform text-to-speech engine behind static methods. init creates the engine once;
 * its listener sets US English and normal rate on success and reports the outcome to JavaScript as
 * "TextToSpeech.initialized" with "true" or "false". speak and stop keep the isSpeaking flag,
 * which the utterance listener clears when an utterance finishes or fails. setPitch,
 * setSpeechRate, speak and stop use tts without a check, so init must have run first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.JSCallback;

public class TextToSpeech {
    public static Activity myActivity;
    private static boolean initialized = false;
    static android.speech.tts.TextToSpeech tts;
    /**
     * True from a speak call until onDone, onError or stop clears it.
     */
    static boolean isSpeaking;

    public static void init() {
        // Repeat calls do nothing; the flag is set before the engine reports back, so a failed
        // start is not retried by calling init again.
        if (initialized) {
            return;
        }

        initialized = true;
        TextToSpeech.tts = new android.speech.tts.TextToSpeech(
                TextToSpeech.myActivity.getApplicationContext(),
                new android.speech.tts.TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        boolean success = status == android.speech.tts.TextToSpeech.SUCCESS;
                        if (success) {
                            // set US English as language for tts
                            TextToSpeech.tts.setLanguage(Locale.US);

                            TextToSpeech.tts.setSpeechRate(1.0f);

                            TextToSpeech.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onDone(String utteranceId) {
                                    android.util.Log.d("TTS", "done");
                                    TextToSpeech.isSpeaking = false;
                                }

                                @Override
                                public void onError(String utteranceId) {
                                    android.util.Log.d("TTS", "error");
                                    TextToSpeech.isSpeaking = false;
                                }

                                @Override
                                public void onStart(String utteranceId) {
                                    android.util.Log.d("TTS", "started");
                                }
                            });
                        }
                        // Runs whether or not setup succeeded, so the JavaScript side gets one
                        // reply per engine start.
                        ArrayList<String> data = new ArrayList<String>();
                        data.add(success ? "true" : "false");
                        JSCallback.invokeMethod("TextToSpeech.initialized", data);
                }}, "com.google.android.tts");
    }

    public static boolean isSpeaking() {
        return TextToSpeech.isSpeaking;
    }

    public static void setPitch(float pitch) {
        tts.setPitch(pitch);
    }

    public static void setSpeechRate(float rate) {
        tts.setSpeechRate(rate);
    }

    public static void speak(final String txt) {
        // Set before queuing so isSpeaking() reads true at once; QUEUE_FLUSH drops any utterance
        // still queued, and every utterance carries the same id.
        TextToSpeech.isSpeaking = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        TextToSpeech.tts.speak(txt, android.speech.tts.TextToSpeech.QUEUE_FLUSH, params);
    }

    public static void stop() {
        // A stopped utterance reports neither done nor error.
        TextToSpeech.isSpeaking = false;
        TextToSpeech.tts.stop();
    }

}
