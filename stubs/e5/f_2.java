// Stand-in for the audio recorder library behind e5 (not served): the transport from a source to the recorder, telling its listener of each chunk.
package e5;

public class f_2 {
    public interface c_2 {
        void a(e5.b_2 chunk);
    }

    public static class b_2 {
        final g_2.a_2 source;
        final c_2 listener;

        public b_2(g_2.a_2 source, c_2 listener) {
            this.source = source;
            this.listener = listener;
        }
    }
}
