// Stand-in for the audio device behind AudioTrack (the host's shadow does not count write(short[])): a Robolectric shadow that counts the frames written and plays them out in real time from play().
package org.cocos2dx.javascript;

import android.media.AudioTrack;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioTrack.class)
public class ShadowAudioTrackDevice {
    @RealObject
    private AudioTrack track;
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);
    private volatile long framesWritten;
    private volatile long startNanos = -1;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        framesWritten += size / track.getChannelCount();
        return size;
    }

    @Implementation
    protected void native_start() {
        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
    }

    @Implementation
    protected int getPlaybackHeadPosition() {
        if (startNanos < 0) {
            return 0;
        }
        double played = (System.nanoTime() - startNanos) / 1e9 * track.getSampleRate() * params.getSpeed();
        return (int) Math.min(framesWritten, (long) played);
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
