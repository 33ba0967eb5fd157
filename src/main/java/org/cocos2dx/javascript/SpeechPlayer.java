package org.cocos2dx.javascript;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;

import com.score.rahasak.utils.OpusDecoder;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;

import java.io.ByteArrayInputStream;
import java.util.LinkedList;

/**
 * Plays Opus packet streams as 48 kHz mono 16-bit PCM, one background thread per playback. Only
 * the thread started without `additional` is tracked; additional threads are not stored, so
 * stop(), setVolume() and getPlaybackProgress() never reach them.
 */
public class SpeechPlayer {
    static final int NUM_CHANNELS = 1;
    static final int SAMPLE_RATE = 48000;
    private static final String TAG = "SpeechPlayer";

    static public Activity myActivity;
    private static boolean initialized = false;
    private static boolean hasLoudnessEnhancer = false;
    private static PlaybackThread thread;
    private static float speechRate = 1.0f;
    private static float volume = 1.0f;
    private static float targetGain = 30.0f;

    /**
     * Get playback position of current audio being played.
     *
     * @return Position of currently playing file. It is a floating number
     * between 0.0 to 1.0. 1.0 means completed playing. -1 means nothing is
     * playing, -2 means the audio track could not be initialized.
     */
    public static float getPlaybackProgress() {
        if (isPlaying()) {
            return SpeechPlayer.thread.getProgress();
        }
        return -1;
    }

    /**
     * Only the first call counts: later calls keep the first dbId and the first loudness check
     * result.
     */
    public static void init(int dbId) {
        if (!initialized) {
            SpeechLoader.init(dbId);
            initialized = true;

            hasLoudnessEnhancer = Helper.hasLoudnessEnhancer();
        }
    }

    public static boolean isPlaying() {
        return SpeechPlayer.thread != null && SpeechPlayer.thread.isAlive();
    }

    /**
     * Play audio from audio data.
     *
     * @param audioData    Binary data of audio to be played back.
     * @param label        Name of the audio for debugging.
     * @param offset       Play offset, between 0 to 1. Offset measured from
     *                     start of played audio.
     * @param additional   If set to true, play on top of other audio.
     *                     Otherwise, stop other audio upon playback.
     */
    private static void play(byte[] audioData, String label, float offset, boolean additional) {
        // stop() runs before the new thread is stored, so the previous tracked playback is
        // interrupted first.
        if (!additional) {
            SpeechPlayer.stop();
            SpeechPlayer.thread = new PlaybackThread(audioData, label, offset);
            SpeechPlayer.thread.start();
        } else {
            new PlaybackThread(audioData, label, offset).start();
        }
    }

    /**
     * Play audio from category, sequence and type.
     *
     * @param category     Category of audio.
     * @param seq          Sequence of audio.
     * @param type         Type of audio.
     * @param offset       Play offset, between 0 to 1. Offset measured from
     *                     start of played audio.
     * @param additional   If set to true, play on top of other audio.
     *                     Otherwise, stop other audio upon playback.
     */
    public static void playSeqTypeOffsetAdditional(int category, int seq, int type, float offset, boolean additional) {
        byte[] blob = SpeechLoader.load(category, seq, type);

        if (blob == null) {
            return;
        }

        String label = String.format("category=%d, seq=%d, type=%d", category, seq, type);
        SpeechPlayer.play(blob, label, offset, additional);
    }

    /**
     * Play audio of the text.
     *
     * @param text         Text to be synthesized into audio.
     * @param offset       Play offset, between 0 to 1. Offset measured from
     *                     start of played audio.
     * @param additional   If set to true, play on top of other audio.
     *                     Otherwise, stop other audio upon playback.
     */
    public static void playTextOffsetAdditional(String text, float offset, boolean additional) {
        byte[] blob = SpeechLoader.load(text);

        if (blob == null) {
            return;
        }

        String label = "text: " + text;
        SpeechPlayer.play(blob, label, offset, additional);
    }

    /**
     * Set target gain in decibel, which is a way to represent volume of the
     * audio being played back. 0 dB is 1x volume. +6 dB is 2x volume.
     */
    public static void setGain(float targetGain) {
        // Read when a playback thread starts, so it applies from the next playback, not the
        // current one.
        SpeechPlayer.targetGain = targetGain;
    }

    public static void setRate(float rate) {
        // Same as the gain: the rate is applied once per playback, right after play().
        SpeechPlayer.speechRate = rate;
    }

    /**
     * Set volume of the audio from 0 to 1.
     * This is a way to reduce volume so that audio can be played at the same
     * time as other short sound effects.
     */
    public static void setVolume(float volume) {
        SpeechPlayer.volume = volume;
        // Unlike gain and rate, volume also reaches the tracked playback right away.
        if (SpeechPlayer.isPlaying()) {
            SpeechPlayer.thread.setTrackVolume(volume);
        }
    }

    /**
     * Stop audio if it is being played back currently.
     */
    public static void stop() {
        if (SpeechPlayer.isPlaying()) {
            // Interrupting lets run() leave at its next isInterrupted check; its finally block
            // stops and releases the track.
            SpeechPlayer.thread.interrupt();
            SpeechPlayer.thread = null;
        }
    }

    private static class PlaybackThread extends Thread {
        private final byte[] audioData;
        private final String description;
        private final float startFraction;
        private AudioTrack track;
        private int sampleCount;
        private int startSample;

        PlaybackThread(byte[] audioData, String description, float startFraction) {
            this.audioData = audioData;
            this.description = description;
            this.startFraction = startFraction;
        }

        /**
         * Returns 0 while packets are still being counted, before the track exists, and when it is
         * not playing. Example: 96000 samples total and startSample 48000, with the head at 24000,
         * give 0.75.
         */
        public float getProgress() {
            // Read once: the playback thread clears the field when it ends.
            AudioTrack track = this.track;
            if (sampleCount == 0) {
                return 0.0f;
            }

            if (track == null) {
                return 0;
            }

            if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return -2.0f;
            }
            
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                return 0;
            }

            return Math.min((float)(startSample + Math.max(0, track.getPlaybackHeadPosition())) / sampleCount, 1.0f);
        }

        public void setTrackVolume(float volume) {
            AudioTrack track = this.track;
            if (track == null) {
                return;
            }
            track.setVolume(volume);
        }

        @Override
        public void run() {
            // buffer size in bytes; the PCM buffer holds half as many 16-bit samples
            int bufferSize = 24000;
            // 24000 bytes hold 12000 16-bit samples, a quarter second at 48 kHz mono.
            int bufferSamples = bufferSize / 2;

            track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    NUM_CHANNELS == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );

            if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                track.release();
                return;
            }

            // The shared volume is applied before any data is written.
            setTrackVolume(SpeechPlayer.volume);
            LoudnessEnhancer loudnessEnhancer = null;
            if (SpeechPlayer.hasLoudnessEnhancer) {
                loudnessEnhancer = new LoudnessEnhancer(track.getAudioSessionId());
                // setTargetGain takes millibels, so the default 30 dB becomes 3000.
                loudnessEnhancer.setTargetGain((int)(SpeechPlayer.targetGain * 100));
                loudnessEnhancer.setEnabled(true);
            }

            try {
                var decoder = new OpusDecoder();
                decoder.init(SAMPLE_RATE, NUM_CHANNELS);

                var inputStream = new ByteArrayInputStream(audioData);
                var source = new OggFile(inputStream);
                var reader = new OpusFile(source);
                var packets = new LinkedList<OpusAudioData>();
                OpusAudioData nextPacket;

                // All packets are read and counted before playback, because sampleCount is needed
                // for the start offset and for progress.
                while (!isInterrupted() && (nextPacket = reader.getNextAudioPacket()) != null) {
                    packets.offer(nextPacket);
                    sampleCount += nextPacket.getNumberOfSamples();
                }

                if (isInterrupted()) {
                    return;
                }

                track.play();
                track.setPlaybackParams(track.getPlaybackParams().setSpeed(SpeechPlayer.speechRate));

                // Example: 96000 samples with startFraction 0.25 gives startSample 24000.
                startSample = (int)(sampleCount * startFraction);
                var pcmBuffer = new short[bufferSamples];
                int sinkSize = 0;
                int sampleStartSeek = 0;

                while (!isInterrupted() && !packets.isEmpty()) {
                    var packet = packets.poll();
                    var packetSize = packet.getNumberOfSamples();

                    // skip packets that end before the start offset
                    if (startSample < sampleStartSeek + packetSize) {
                        // Snaps startSample back to the start of the first decoded packet, since
                        // decoding begins at that boundary and progress counts from there.
                        // Example: with 960-sample packets and startSample 1000, packet two is the
                        // first decoded and startSample becomes 960.
                        startSample = Math.min(startSample, sampleStartSeek);
                        int written = decoder.decode(packet.getData(), pcmBuffer, packetSize);
                        track.write(pcmBuffer, 0, written);
                        sinkSize += written;
                    }

                    sampleStartSeek += packetSize;
                }

                if (isInterrupted()) {
                    return;
                }

                // pad short audio with silence so that the buffer gets played
                if (sinkSize < bufferSamples) {
                    // Example: 5000 samples written leaves 7000 zero samples of padding.
                    int remain = bufferSamples - sinkSize;
                    var zero = new short[remain];
                    track.write(zero, 0, remain);
                }

                // Polls every 20 ms until the head plus the skipped samples reaches the counted
                // total; the padded silence is not part of that total.
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(20);

                        if (startSample + track.getPlaybackHeadPosition() >= sampleCount) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each call is wrapped on its own so a failing stop() still lets release() run.
                try { track.stop(); } catch (Exception e) {  }
                try { track.release(); } catch (Exception e) {  }
                if (loudnessEnhancer != null) loudnessEnhancer.release();

                // Cleared so getProgress() and setTrackVolume() ignore a released track.
                track = null;
            }
        }
    }
}
