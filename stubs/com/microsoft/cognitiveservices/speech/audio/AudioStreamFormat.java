// Stand-in for the Speech SDK (not served here): the PCM format of an input stream.
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioStreamFormat {
    private final long samplesPerSecond;
    private final short bitsPerSample;
    private final short channels;

    private AudioStreamFormat(long samplesPerSecond, short bitsPerSample, short channels) {
        this.samplesPerSecond = samplesPerSecond;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
        return new AudioStreamFormat(samplesPerSecond, bitsPerSample, channels);
    }

    long bytesPerSecond() {
        return samplesPerSecond * bitsPerSample / 8 * channels;
    }
}
