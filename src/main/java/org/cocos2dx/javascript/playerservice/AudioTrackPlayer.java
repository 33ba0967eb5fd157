/*
 * Plays one Opus-in-Ogg speech clip at a time through an Android AudioTrack and reports progress
 * and completion. playSeqType fetches the bytes from SpeechLoader and starts a PlaybackThread,
 * which first reads every packet to count samples, then decodes and streams the audio, waits for
 * the playhead to reach the end, and tears down. Volume, rate and gain live in static fields that
 * each new thread reads at startup; only volume is also pushed to a running track. On every exit
 * from the decode section the thread clears its playing flag and calls
 * playerController.onComplete().
 */
package org.cocos2dx.javascript.playerservice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;

import com.score.rahasak.utils.OpusDecoder;

import org.gagravarr.ogg.OggFile;

import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.cocos2dx.javascript.Helper;
import org.cocos2dx.javascript.SpeechLoader;

public class AudioTrackPlayer {
    /**
     * Output format for both decoder and track: 48 kHz mono, so one frame equals one 16-bit
     * sample.
     */
    static final int SAMPLE_RATE = 48000;
    static final int NUM_CHANNELS = 1;
    private static PlayerController playerController;
    private static boolean initialized = false;
    private static boolean hasLoudnessEnhancer;
    private static PlaybackThread thread;
    private static float volume = 1.0f, speechRate = 1.0f;
    /**
     * Read as decibels and converted to millibels for LoudnessEnhancer, so the default 30 becomes
     * a target gain of 3000.
     */
    private static float targetGain = 30;

    /**
     * Returns -1 when nothing is playing, so callers can tell idle apart from a clip at position
     * 0.
     */
    public static float getPlaybackProgress() {
        if (isPlaying())
            return thread.getProgress();
        else
            return -1;
    }

    public static void init(int speed) {
        // Only the first call does anything, so a later init with a different speed leaves
        // SpeechLoader as it was.
        if (initialized)
            return;
        SpeechLoader.init(speed);
        initialized = true;
        hasLoudnessEnhancer = Helper.hasLoudnessEnhancer();
    }

    public static boolean isPlaying() {
        return thread != null && thread.isAlive() && thread.playing;
    }

    /**
     * Returns false without starting a thread when the loader has no data for this key. The static
     * thread reference is replaced, so isPlaying, stop and setVolume act on the newest thread.
     */
    public static boolean playSeqType(int seq, int type, int field) {
        byte[] audioData = SpeechLoader.load(seq, type, field);
        if (audioData == null)
            return false;
        thread = new PlaybackThread(audioData);
        thread.start();
        return true;
    }

    public static void setGain(float gain) {
        targetGain = gain;
    }

    public static void setPlayerController(PlayerController playerController) {
        AudioTrackPlayer.playerController = playerController;
    }

    /**
     * Only read when a thread starts playing, so the change applies from the next clip on.
     */
    public static void setRate(float rate) {
        speechRate = rate;
    }

    public static void setVolume(float volume) {
        // Stored for future threads and also applied at once to a live track.
        AudioTrackPlayer.volume = volume;
        if (thread != null && thread.isAlive())
            thread.setTrackVolume(AudioTrackPlayer.volume);
    }

    /**
     * Interruption is the only stop signal; the thread checks it between packets and while waiting
     * for the tail, then runs its cleanup and onComplete.
     */
    public static void stop() {
        if (thread != null && thread.isAlive())
            thread.interrupt();
    }

    private static class PlaybackThread extends Thread {
        private final byte[] audioData;
        private AudioTrack track;
        private volatile boolean playing = true;
        /**
         * Total decoded samples of the clip, summed before playback starts so getProgress has its
         * denominator from the first write.
         */
        private int frameCount;

        PlaybackThread(byte[] audioData) {
            this.audioData = audioData;
        }

        public long getPlaybackPosition() {
            // Read once: the playback thread clears the field when it ends.
            AudioTrack track = this.track;
            if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED &&
                    track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                return track.getPlaybackHeadPosition();
            else
                return 0;
        }

        /**
         * Playhead frames divided by total samples, e.g. 12000 played of 48000 gives 0.25. A zero
         * frameCount returns 0 instead of dividing by zero.
         */
        public float getProgress() {
            long current = getPlaybackPosition();
            if (frameCount == 0 || current < 0)
                return 0;
            else
                return (float) getPlaybackPosition() / frameCount;
        }

        public void setTrackVolume(float volume) {
            AudioTrack track = this.track;
            if (track == null)
                return;
            track.setVolume(volume);
        }

        @Override
        public void run() {
            if (audioData == null)
                return;
            // A 24000-byte buffer holds 12000 mono 16-bit samples, the same count used for the
            // decode buffer and the silence padding below.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    24000,
                    AudioTrack.MODE_STREAM);
            setTrackVolume(AudioTrackPlayer.volume);
            LoudnessEnhancer enhancer = null;
            if (hasLoudnessEnhancer) {
                enhancer = new LoudnessEnhancer(track.getAudioSessionId());
                enhancer.setTargetGain((int)(targetGain * 100));
                enhancer.setEnabled(true);
            }
            try {
                OpusDecoder decoder = new OpusDecoder();
                decoder.init(SAMPLE_RATE, NUM_CHANNELS);
                ByteArrayInputStream in = new ByteArrayInputStream(audioData);
                OggFile source = new OggFile(in);
                OpusFile reader = new OpusFile(source);
                LinkedList<OpusAudioData> audioPackets = new LinkedList<>();
                OpusAudioData packet;
                // All packets are read up front so frameCount is complete before play() and
                // progress never exceeds 1 on account of an unknown length.
                while (!isInterrupted() && (packet = reader.getNextAudioPacket()) != null) {
                    audioPackets.offer(packet);
                    frameCount += packet.getNumberOfSamples();
                }
                if (isInterrupted())
                    return;
                track.play();
                // Speed is set after play(), from the rate current at this moment.
                track.setPlaybackParams(track.getPlaybackParams().setSpeed(AudioTrackPlayer.speechRate));
                // decode and feed the track
                short[] audioPcm = new short[12000];
                int written = 0;
                while (!isInterrupted() && !audioPackets.isEmpty()) {
                    packet = audioPackets.poll();
                    int frames = packet.getNumberOfSamples();
                    int sampleCount = decoder.decode(packet.getData(), audioPcm, frames);
                    track.write(audioPcm, 0, sampleCount);
                    written += sampleCount;
                }
                if (isInterrupted())
                    return;
                // pad with silence when fewer than 12000 samples were written
                if (written < 12000) {
                    short[] left = new short[12000 - written];
                    // This fills at least one full track buffer, e.g. 5000 written samples get
                    // 7000 zeros, so a very short clip is not left sitting in a partly filled
                    // buffer.
                    track.write(left, 0, 12000 - written);
                }
                // Polls every 20 ms until the playhead passes the real samples; the padding is not
                // counted, so completion fires when the speech itself has been heard.
                while (!isInterrupted()) {
                    try {
                        sleep(20);
                        if (track.getPlaybackHeadPosition() >= frameCount)
                            break;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleared first so isPlaying turns false before cleanup and the onComplete
                // callback.
                playing = false;
                try {
                    track.stop();
                } catch (Exception ignored) {
                }
                try {
                    track.release();
                } catch (Exception ignored) {
                }
                if (enhancer != null)
                    enhancer.release();
                // Nulled so getPlaybackPosition and setTrackVolume, which copy the field once, see
                // no released track afterwards.
                track = null;
                if (playerController != null)
                    playerController.onComplete();
            }
        }
    }
}
