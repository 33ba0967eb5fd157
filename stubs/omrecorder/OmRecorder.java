// Stand-in for the OmRecorder audio recorder library (not served): makes a WAV recorder.
package omrecorder;

import java.io.File;

public class OmRecorder {
    public static Recorder wav(PullTransport.Default transport, File file) {
        return new Recorder(transport, file);
    }
}
