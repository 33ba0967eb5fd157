/*
 * Static bridge that records microphone audio to WAV files and plays them back with an optional
 * loudness boost, for calls from the JS side. init must run first: it sets the working directory
 * under the writable path, empties it, and checks for LoudnessEnhancer support. Recording is
 * prepare (builds the recorder for a file), then record (starts it), then stopRecording (finishes
 * and drops it). Playback keeps one shared MediaPlayer, an auto-pause Timer and an enhancer, and
 * every stop path goes through stopMediaPlayer, which releases them and clears the shared fields.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.LoudnessEnhancer;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.JSCallback;

public class AudioRecorder {
    public static AppActivity myActivity;
    /**
     * Set by prepare and cleared by stopRecording; record uses whatever prepare built since the
     * last stop.
     */
    private static Recorder recorder;
    /**
     * Non-null from playFromTo until the player stops, completes or fails, so it doubles as the
     * playing flag.
     */
    private static MediaPlayer mediaPlayer;
    private static Timer autoPauseTimer;
    private static LoudnessEnhancer enhancer;
    private static String directory;
    /**
     * Gain in decibels; playFromTo multiplies it by 100 because LoudnessEnhancer takes millibels,
     * so the default 30 becomes 3000.
     */
    private static float playerTargetGain = 30;
    private static boolean hasLoudnessEnhancer;

    /**
     * Removes the contents recursively and then the directory itself. Returns false without
     * deleting anything when an existing directory cannot be listed; otherwise returns the result
     * of the final delete.
     */
    static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null)
                return false;
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    public static float getCurrentPosition() {
        if (mediaPlayer == null)
            return 0;
        try {
            // Converts the player's milliseconds to seconds, so 1500 becomes 1.5; an exception
            // from a player in a bad state yields 0.
            return mediaPlayer.getCurrentPosition() / 1000f;
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static int hasPermission() {
        return PermissionHandler.hasPermission(
                new String[]{Manifest.permission.RECORD_AUDIO}
        );
    }

    public static void init() {
        // Runs once per process, because the non-null directory makes later calls return, so files
        // recorded after the first call are not wiped again.
        if (directory != null)
            return;
        directory = Cocos2dxHelper.getWritablePath() + File.separator
                + "audioRecorder" + File.separator;
        File dir = new File(directory);
        // Clears recordings left from earlier runs before recreating the empty folder.
        deleteDirectory(dir);
        dir.mkdir();

        hasLoudnessEnhancer = Helper.hasLoudnessEnhancer();
    }

    public static boolean isPlaying() {
        return mediaPlayer != null;
    }

    /**
     * from and to are milliseconds. With from=2000 and to=5000 the player seeks to 2 s and a stop
     * is scheduled 3000 ms after start. A to of 0, or a to not above from, plays to the end.
     */
    public static void playFromTo(String filename, int from, int to) {
        // Only one player exists at a time, so any current playback is stopped and released first.
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        mediaPlayer.setAudioAttributes(audioAttributes);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (from > 0)
                    mp.seekTo(from);
                mp.start();
                if (to > 0 && (to - from > 0)) {
                    // auto pause
                    TimerTask task = new TimerTask() {
                        public void run() {
                            stopMediaPlayer(mp);
                        }
                    };
                    // The timer thread calls stopMediaPlayer with this player, which releases it
                    // rather than just pausing.
                    autoPauseTimer = new Timer();
                    autoPauseTimer.schedule(task, to - from);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopMediaPlayer(mp);
            }
        });
        try {
            mediaPlayer.setDataSource(directory + filename);
            mediaPlayer.prepareAsync();

            // The enhancer attaches to the player's audio session id, so it is created right after
            // the data source is set, without waiting for onPrepared.
            if(hasLoudnessEnhancer) {
                enhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                enhancer.setTargetGain((int)(playerTargetGain * 100));
                enhancer.setEnabled(true);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On a bad file the half-built player is released and the shared fields are reset, so
            // isPlaying turns false.
            stopMediaPlayer(mediaPlayer);
        }
    }

    /**
     * Builds a 48 kHz, 16-bit mono WAV recorder fed by the microphone and writing to directory +
     * filename. Nothing is captured until record is called.
     */
    public static boolean prepare(String filename) {
        // Finishes any earlier recording so its file is closed before the recorder is replaced.
        stopRecording();

        AudioRecordConfig.Default format = new AudioRecordConfig.Default(
                MediaRecorder.AudioSource.MIC,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.CHANNEL_IN_MONO,
                48000
        );
        recorder = OmRecorder.wav(new PullTransport.Default(
                new PullableSource.Default(format),
                new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {
                    }
                }
                ),
                new File(directory + filename)
        );

        return true;
    }

    public static void requestPermission(){
        PermissionHandler.requestPermission(
                new String[]{Manifest.permission.RECORD_AUDIO},
                new PermissionHandler.PermissionCallback() {
                    @Override
                    public void onResult(boolean pass) {
                        ArrayList<String> list = new ArrayList<>();
                        // JS receives the grant result as the string "true" or "false".
                        list.add(Boolean.toString(pass));
                        JSCallback.invokeMethod("AudioRecorder.onRequestPermissionResult", list);
                    }
                }
        );
    }

    public static boolean record() {
        recorder.startRecording();
        return true;
    }

    /**
     * Takes effect at the next playFromTo, when a new enhancer is created.
     */
    public static void setPlayerGain(float gain){
        playerTargetGain = gain;
    }

    private static void stopMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.stop();
            } catch (Exception ignored) {
            }
            try {
                mp.release();
            } catch (Exception ignored) {
            }
            // Shared state is cleared only when mp is still the current player, so a late callback
            // from an older player cannot drop a newer one. The auto-pause timer below is
            // cancelled either way.
            if (mediaPlayer == mp) {
                mediaPlayer = null;
                if (enhancer != null) {
                    enhancer.release();
                    enhancer = null;
                }
            }
        }
        if (autoPauseTimer != null) {
            autoPauseTimer.cancel();
            autoPauseTimer = null;
        }
    }

    public static void stopPlaying() {
        stopMediaPlayer(mediaPlayer);
    }

    public static boolean stopRecording() {
        try {
            if (recorder != null) {
                recorder.stopRecording();
            }
        } catch(IOException e){
            e.printStackTrace();
            return false;
        } finally {
            // Runs even when stopping throws, so a failed stop still discards the recorder and the
            // next prepare starts fresh.
            recorder = null;
        }
        return true;
    }
}
