// Stand-in for the Speech SDK (not served here): audio that the recognizer pulls from the app.
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
    /** Fills the buffer and gives the count of bytes read; 0 ends the stream. */
    public abstract int read(byte[] dataBuffer);

    public abstract void close();
}
