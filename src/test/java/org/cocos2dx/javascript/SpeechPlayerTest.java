/*
 * Checks SpeechPlayer playback of Ogg Opus blobs that oggOpusTone builds on the fly and that are
 * saved through SpeechLoader or ShadowSpeechLoader. Playback runs on its own thread, so the tests
 * poll getPlaybackProgress and isPlaying with short sleeps. Progress reads -1 while nothing is
 * tracked and runs between 0 and 1 while a blob plays. Setup clears the static initialized flag
 * before init so each test starts a new init, and teardown calls stop so no playback carries into
 * the next test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;
import org.gagravarr.opus.OpusInfo;
import org.gagravarr.opus.OpusTags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeechPlayerTest {
    /** A 440 Hz tone of the given number of 20 ms packets, as Ogg Opus. */
    static byte[] oggOpusTone(int packets) throws Exception {
        // 48 kHz mono. At that rate a 20 ms packet is 960 samples, so 25 packets make half a
        // second.
        OpusEncoder encoder = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_AUDIO);
        OpusInfo info = new OpusInfo();
        info.setNumChannels(1);
        info.setSampleRate(48000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OpusFile file = new OpusFile(out, info, new OpusTags());
        short[] pcm = new short[960];
        // 1275 bytes is the largest Opus packet, so any single encode fits.
        byte[] packet = new byte[1275];
        for (int p = 0; p < packets; p++) {
            for (int i = 0; i < pcm.length; i++) {
                // The phase uses the absolute sample index p * 960 + i, so the sine continues
                // across packet boundaries. The amplitude is 8000 out of the 16-bit range.
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (p * 960 + i) / 48000.0));
            }
            // encode returns the packet length, and only that many bytes are written to the file.
            int length = encoder.encode(pcm, 0, 960, packet, 0, packet.length);
            file.writeAudioData(new OpusAudioData(Arrays.copyOf(packet, length)));
        }
        // Closing writes the last Ogg page into the buffer before toByteArray reads it.
        file.close();
        return out.toByteArray();
    }

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ReflectionHelpers.setStaticField(SpeechPlayer.class, "initialized", false);
        SpeechPlayer.init(7);
    }

    @After
    public void stop() {
        SpeechPlayer.stop();
    }

    /** Polls until the tracked playback has started and gives its progress. */
    private static float awaitProgress() throws InterruptedException {
        float progress = 0;
        // At most 600 polls of 5 ms each, about 3 s. Returns 0 if no progress was ever seen.
        for (int i = 0; i < 600 && progress <= 0; i++) {
            Thread.sleep(5);
            progress = SpeechPlayer.getPlaybackProgress();
        }
        return progress;
    }

    /**
     * Polls until playback ends and gives the highest progress seen, which must have risen from a
     * lower one. The track reads 0 for a moment between its stop and the thread's end.
     */
    private static float awaitEnd() throws InterruptedException {
        float first = 0;
        float last = 0;
        for (int i = 0; i < 500 && SpeechPlayer.isPlaying(); i++) {
            float progress = SpeechPlayer.getPlaybackProgress();
            assertTrue(progress + " out of range", progress == -1 || (progress >= 0 && progress <= 1));
            // first keeps the first reading other than 0.
            first = first == 0 ? progress : first;
            last = Math.max(last, progress);
            Thread.sleep(10);
        }
        assertTrue(first + " then " + last, first < last);
        assertFalse(SpeechPlayer.isPlaying());
        // Once isPlaying is false nothing is tracked, which reads as -1.
        assertEquals(-1, SpeechPlayer.getPlaybackProgress(), 0);
        return last;
    }

    @Test
    public void playsAStoredBlobToTheEnd() throws Exception {
        SpeechLoader.save(1, 5, 0, "tone.opus", oggOpusTone(25));
        assertEquals(-1, SpeechPlayer.getPlaybackProgress(), 0);
        // The third argument, 9, matches no saved blob, because only 0 was saved, so nothing
        // plays.
        SpeechPlayer.playSeqTypeOffsetAdditional(1, 5, 9, 0, false);
        assertFalse("a missing blob plays nothing", SpeechPlayer.isPlaying());
        SpeechPlayer.playSeqTypeOffsetAdditional(1, 5, 0, 0, false);
        assertTrue(SpeechPlayer.isPlaying());
        // The 0.8 floor allows for the last reading coming somewhat before the true end.
        assertTrue(awaitEnd() > 0.8f);
    }

    @Test
    @Config(shadows = EngineTestSupport.ShadowOpenAudioEffects.class)
    public void theLoudnessEnhancerIsReleasedWithItsPlayback() throws Exception {
        EngineTestSupport.ShadowOpenAudioEffects.offerLoudnessEnhancer();
        // setup already ran init before the effect was offered, so the flag is cleared and init
        // runs again.
        ReflectionHelpers.setStaticField(SpeechPlayer.class, "initialized", false);
        SpeechPlayer.init(7);
        SpeechLoader.save(1, 6, 0, "tone.opus", oggOpusTone(25));
        SpeechPlayer.playSeqTypeOffsetAdditional(1, 6, 0, 0, false);
        assertTrue(awaitProgress() > 0);
        // One effect is open during playback and none after it ends.
        assertEquals(1, EngineTestSupport.ShadowOpenAudioEffects.open.size());
        awaitEnd();
        assertEquals(0, EngineTestSupport.ShadowOpenAudioEffects.open.size());
    }

    @Test
    public void theOffsetSkipsPacketsOfATextBlob() throws Exception {
        ShadowSpeechLoader.saveText(7, "hello", oggOpusTone(25));
        // An offset of 0.5 starts half way, so shortly after playback starts, progress must
        // already be at least 0.45.
        SpeechPlayer.playTextOffsetAdditional("hello", 0.5f, false);
        awaitProgress();
        Thread.sleep(20);
        assertTrue("progress " + SpeechPlayer.getPlaybackProgress(), SpeechPlayer.getPlaybackProgress() >= 0.45f);
        assertTrue(awaitEnd() > 0.8f);
    }

    @Test
    public void additionalPlaysOverTheTrackedOneAndStopEndsIt() throws Exception {
        SpeechLoader.save(2, 1, 0, "long.opus", oggOpusTone(100));
        ShadowSpeechLoader.saveText(7, "ding", oggOpusTone(5));
        SpeechPlayer.playSeqTypeOffsetAdditional(2, 1, 0, 0, false);
        SpeechPlayer.setVolume(0.5f);
        // true plays the 5-packet ding alongside the tracked blob. That blob's 100 packets, 2 s,
        // outlast the 300 ms wait.
        SpeechPlayer.playTextOffsetAdditional("ding", 0, true);
        assertTrue(awaitProgress() > 0);
        Thread.sleep(300);
        assertTrue("the tracked one still plays", SpeechPlayer.isPlaying());
        // stop ends the tracked playback at once.
        SpeechPlayer.stop();
        assertFalse(SpeechPlayer.isPlaying());
        assertEquals(-1, SpeechPlayer.getPlaybackProgress(), 0);
    }
}
