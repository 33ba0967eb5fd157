// Stand-in for the audio recorder library behind e5 (not served): the audio config of a recording.
package e5;

public class c_2 {
    /** Audio source, PCM encoding, channel mask and sample rate, as AudioRecord takes them. */
    public static class a_2 {
        final int source;
        final int encoding;
        final int channel;
        final int rate;

        public a_2(int source, int encoding, int channel, int rate) {
            this.source = source;
            this.encoding = encoding;
            this.channel = channel;
            this.rate = rate;
        }
    }
}
