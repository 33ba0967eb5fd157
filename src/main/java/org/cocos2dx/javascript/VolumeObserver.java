/*
 * Watches a content URI and, on each change, recomputes the music stream volume as a fraction of
 * its maximum, sending it and its change from the last value to JavaScript as
 * "VolumeChangeListener.onChange". The constructor seeds the last value so the first report has a
 * real delta; changes that leave the volume the same send nothing.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;

import org.cocos2dx.lib.JSCallback;

public class VolumeObserver extends ContentObserver {
    private Context context;
    private float previousVolume;

    public VolumeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both operands are float, so level 7 of a maximum 15 gives about 0.4667 instead of
        // truncating to 0.
        this.previousVolume = currentVolume / maxVolume;
    }

    public float getPreviousVolume() {
        return this.previousVolume;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float newVolume = currentVolume / maxVolume;
        if (newVolume != this.previousVolume) {
            float delta = newVolume - this.previousVolume;
            this.previousVolume = newVolume;

            // invoke JS callback function to notify volume change
            // publish current volume and its change
            ArrayList<String> arguments = new ArrayList<String>();
            // Sent as strings, new value first, then delta; going from 0.5 to 0.4 sends "0.4" and
            // roughly "-0.1".
            arguments.add(Float.toString(newVolume));
            arguments.add(Float.toString(delta));
            JSCallback.invokeMethod("VolumeChangeListener.onChange", arguments);
        }
    }
}
