// Stand-in for the Speech SDK's recognizer (no speech service here): sessions start, pull the audio and stop; nothing is recognized.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class SpeechRecognizer implements AutoCloseable {
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStarted = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();

    private final SpeechConfig speechConfig;
    private final AudioConfig audioConfig;
    /** Taken from the config when the recognizer is built; later config changes do not reach it. */
    private final String language;
    PronunciationAssessmentConfig pronunciationAssessment;
    private Thread session;

    public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
        this.speechConfig = speechConfig;
        this.audioConfig = audioConfig;
        this.language = speechConfig.getSpeechRecognitionLanguage();
    }

    public String getSpeechRecognitionLanguage() {
        return language;
    }

    /** Fires sessionStarted, then pulls the audio on a thread of its own until stopped. */
    public synchronized Future<Void> startContinuousRecognitionAsync() {
        if (session == null) {
            sessionStarted.fireEvent(this, new SessionEventArgs());
            session = new Thread(audioConfig::pull, "SpeechRecognizer");
            session.start();
        }
        return CompletableFuture.completedFuture(null);
    }

    /** Stops pulling, then fires sessionStopped. */
    public Future<Void> stopContinuousRecognitionAsync() {
        if (endSession()) {
            sessionStopped.fireEvent(this, new SessionEventArgs());
        }
        return CompletableFuture.completedFuture(null);
    }

    private synchronized boolean endSession() {
        if (session == null) {
            return false;
        }
        session.interrupt();
        try {
            session.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        session = null;
        return true;
    }

    @Override
    public void close() {
        endSession();
    }
}
