// Stand-in for the OmRecorder audio recorder library (not served): the transport from a source to the recorder, telling its listener of each chunk.
package omrecorder;

public class PullTransport {
    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    public static class Default {
        final PullableSource.Default source;
        final OnAudioChunkPulledListener listener;

        public Default(PullableSource.Default source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }
    }
}
