// Stand-in for the com.score.rahasak Opus bindings (not served): hands on to the concentus Opus decoder.
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    /** Sets the decoder up for the sample rate and channel count. */
    public void init(int sampleRate, int channels) {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Decodes one packet into pcm and gives the samples per channel, or a negative error code. */
    public int decode(byte[] packet, short[] pcm, int frameSize) {
        try {
            return decoder.decode(packet, 0, packet.length, pcm, 0, frameSize, false);
        } catch (OpusException e) {
            return -1;
        }
    }
}
