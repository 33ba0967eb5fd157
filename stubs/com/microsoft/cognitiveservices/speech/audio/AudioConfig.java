// Stand-in for the Speech SDK (not served here): where a recognizer's audio comes from.
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioConfig {
    private final PullAudioInputStreamCallback callback;
    /** A stream given without a format is 16 kHz, 16-bit mono PCM. */
    private final AudioStreamFormat format = AudioStreamFormat.getWaveFormatPCM(16000, (short) 16, (short) 1);

    private AudioConfig(PullAudioInputStreamCallback callback) {
        this.callback = callback;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        return new AudioConfig(callback);
    }

    /**
     * Pulls the stream at its real rate until the thread is interrupted or the stream ends.
     * The recognizer calls it; with no speech service here the audio is read and dropped.
     */
    public void pull() {
        long bytesPerSecond = format.bytesPerSecond();
        byte[] buffer = new byte[(int) (bytesPerSecond / 10)];
        long start = System.nanoTime();
        long total = 0;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int read = callback.read(buffer);
                if (read <= 0) {
                    return;
                }
                total += read;
                long ahead = total * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }
}
