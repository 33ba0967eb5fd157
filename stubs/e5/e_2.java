// Stand-in for the audio recorder library behind e5 (not served): makes a WAV recorder.
package e5;

import java.io.File;

public class e_2 {
    public static h_2 a(f_2.b_2 transport, File file) {
        return new h_2(transport, file);
    }
}
