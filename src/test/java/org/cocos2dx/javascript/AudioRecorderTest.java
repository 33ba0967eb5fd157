/*
 * Robolectric tests for AudioRecorder and UserSpeechRecording. They cover the microphone
 * permission flow, recording a WAV file from a fake audio source, ranged playback through the
 * shadowed MediaPlayer, and listing, deleting and wiping saved recordings. AudioRecorder's static
 * directory is reset to null before each test so that no path from an earlier test's app carries
 * over.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ReflectionHelpers.setStaticField(AudioRecorder.class, "directory", null);
    }

    @Test
    public void thePermissionIsAskedAndReportedToTheScript() throws Exception {
        // Permission starts denied, and a denied answer to the request reaches the script as
        // false.
        assertEquals(PackageManager.PERMISSION_DENIED, AudioRecorder.hasPermission());
        AudioRecorder.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        EngineTestSupport.awaitScript("callbacks.AudioRecorder.onRequestPermissionResult(false)");

        // Once the permission is granted, requesting again reports true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PackageManager.PERMISSION_GRANTED, AudioRecorder.hasPermission());
        AudioRecorder.requestPermission();
        EngineTestSupport.awaitScript("callbacks.AudioRecorder.onRequestPermissionResult(true)");
    }

    @Test
    @Config(shadows = EngineTestSupport.ShadowOpenAudioEffects.class)
    public void recordsAWavFileAndPlaysItBack() throws Exception {
        // A microphone that gives the sample 1000 at 48 kHz, 16-bit mono, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                ByteBuffer pcm = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
                while (pcm.remaining() >= 2) {
                    pcm.putShort((short) 1000);
                }
                try {
                    // At 48000 samples of 2 bytes, 96 bytes last 1 ms, so sleeping size / 96 ms
                    // paces reads like a real microphone.
                    Thread.sleep(size / 96);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        // Makes a loudness enhancer available to playback; the shadow tracks how many are open.
        EngineTestSupport.ShadowOpenAudioEffects.offerLoudnessEnhancer();
        AudioRecorder.init();
        assertTrue(AudioRecorder.prepare("take.wav"));
        assertTrue(AudioRecorder.record());
        // 500 ms at 96000 bytes per second is about 48000 bytes, well above the 9600 bytes (100
        // ms) checked below.
        Thread.sleep(500);
        assertTrue(AudioRecorder.stopRecording());

        UserSpeechRecording.init(false);
        File file = new File(UserSpeechRecording.getUserSpeechRecordingsDirectory(), "take.wav");
        assertEquals("[\"take.wav\"]", UserSpeechRecording.listUserSpeechRecordings());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Checks the standard 44-byte WAV header: the RIFF tag, the sample rate at offset 24, and
        // at offset 40 a data size equal to everything after the header; the first sample follows
        // at 44.
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(48000, wav.getInt(24));
        assertEquals(wav.capacity() - 44, wav.getInt(40));
        assertTrue(wav.getInt(40) >= 9600);
        assertEquals(1000, wav.getShort(44));

        // Registers the file with the shadow MediaPlayer as 300 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ReflectionHelpers.getStaticField(AudioRecorder.class, "directory") + "take.wav"), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Plays from 100 to 200 ms. The position reads 0.1, so getCurrentPosition is in seconds;
        // playback stops itself at the end point and resets the position to 0.
        AudioRecorder.playFromTo("take.wav", 100, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioRecorder.isPlaying());
        assertEquals(0.1f, AudioRecorder.getCurrentPosition(), 0.01f);
        // Polls in real time for up to 5 seconds.
        for (int i = 0; i < 500 && AudioRecorder.isPlaying(); i++) Thread.sleep(10);
        assertFalse("stopped at `to`", AudioRecorder.isPlaying());
        assertEquals(0, AudioRecorder.getCurrentPosition(), 0);

        // Playing 0 to 0 runs until completion, which 400 ms of looper time past the 300 ms length
        // reaches.
        AudioRecorder.playFromTo("take.wav", 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse("completed", AudioRecorder.isPlaying());
        AudioRecorder.playFromTo("take.wav", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioRecorder.isPlaying());
        // One enhancer is open during playback and none after stopPlaying.
        assertEquals(1, EngineTestSupport.ShadowOpenAudioEffects.open.size());
        AudioRecorder.stopPlaying();
        assertFalse(AudioRecorder.isPlaying());
        assertEquals("each playback's loudness enhancer is released", 0, EngineTestSupport.ShadowOpenAudioEffects.open.size());

        String gone = ReflectionHelpers.getStaticField(AudioRecorder.class, "directory") + "gone.wav";
        // A data source that throws IOException on open leaves nothing playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("no such file"));
        AudioRecorder.playFromTo("gone.wav", 0, 0);
        assertFalse("a file that cannot be opened does not play", AudioRecorder.isPlaying());
    }

    @Test
    public void userRecordingsAreListedDeletedAndWiped() throws Exception {
        ReflectionHelpers.setStaticField(UserSpeechRecording.class, "directory", null);
        // With no directory set, listing gives an empty array rather than failing.
        assertEquals("[]", UserSpeechRecording.listUserSpeechRecordings());
        UserSpeechRecording.init(false);
        String directory = UserSpeechRecording.getUserSpeechRecordingsDirectory();
        assertTrue(new File(directory, "a.wav").createNewFile());
        assertTrue(new File(directory, "b.wav").createNewFile());
        UserSpeechRecording.deleteUserSpeechRecording("a.wav");
        // Deleting a missing file is ignored.
        UserSpeechRecording.deleteUserSpeechRecording("missing.wav");
        UserSpeechRecording.init(false);
        assertEquals("[\"b.wav\"]", UserSpeechRecording.listUserSpeechRecordings());
        // init(true) removes the recordings but keeps the directory, whereas init(false) left
        // b.wav in place.
        UserSpeechRecording.init(true);
        assertEquals(0, new JSONArray(UserSpeechRecording.listUserSpeechRecordings()).length());
        assertTrue(new File(directory).isDirectory());
    }
}
