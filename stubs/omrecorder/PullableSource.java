// Stand-in for the OmRecorder audio recorder library (not served): the PCM source reading an audio config.
package omrecorder;

import android.media.AudioRecord;

public class PullableSource {
    public static class Default {
        final AudioRecordConfig.Default config;

        public Default(AudioRecordConfig.Default config) {
            this.config = config;
        }

        AudioRecord open() {
            int size = AudioRecord.getMinBufferSize(config.rate, config.channel, config.encoding);
            return new AudioRecord(config.source, config.rate, config.channel, config.encoding, size);
        }
    }
}
