// Stand-in for the OmRecorder audio recorder library (not served): the audio config of a recording.
package omrecorder;

public class AudioRecordConfig {
    /** Audio source, PCM encoding, channel mask and sample rate, as AudioRecord takes them. */
    public static class Default {
        final int source;
        final int encoding;
        final int channel;
        final int rate;

        public Default(int source, int encoding, int channel, int rate) {
            this.source = source;
            this.encoding = encoding;
            this.channel = channel;
            this.rate = rate;
        }
    }
}
