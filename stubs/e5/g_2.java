// Stand-in for the audio recorder library behind e5 (not served): the PCM source reading an audio config.
package e5;

import android.media.AudioRecord;

public class g_2 {
    public static class a_2 {
        final c_2.a_2 config;

        public a_2(c_2.a_2 config) {
            this.config = config;
        }

        AudioRecord open() {
            int size = AudioRecord.getMinBufferSize(config.rate, config.channel, config.encoding);
            return new AudioRecord(config.source, config.rate, config.channel, config.encoding, size);
        }
    }
}
