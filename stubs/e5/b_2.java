// Stand-in for the audio recorder library behind e5 (not served): one chunk of recorded PCM.
package e5;

public class b_2 {
    final byte[] data;

    b_2(byte[] data) {
        this.data = data;
    }
}
