// Stand-in for AndroidX Media's AudioManagerCompat (not served here): audio focus, handed on to the platform's AudioManager.
package androidx.media;

import android.media.AudioManager;

public class AudioManagerCompat {
    /** Gives up the focus. */
    public static int abandonAudioFocusRequest(AudioManager manager, AudioFocusRequestCompat request) {
        return manager.abandonAudioFocusRequest(request.request);
    }

    /** Requests the focus. */
    public static int requestAudioFocus(AudioManager manager, AudioFocusRequestCompat request) {
        return manager.requestAudioFocus(request.request);
    }
}
