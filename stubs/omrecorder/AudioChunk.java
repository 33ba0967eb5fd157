// Stand-in for the OmRecorder audio recorder library (not served): one chunk of recorded PCM.
package omrecorder;

public class AudioChunk {
    final byte[] data;

    AudioChunk(byte[] data) {
        this.data = data;
    }
}
