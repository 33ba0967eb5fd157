package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
    @Test
    public void speaksThroughThePlatformEngine() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        ReflectionHelpers.setStaticField(TextToSpeech.class, "initialized", false);
        TextToSpeech.init();
        ShadowTextToSpeech engine = shadowOf(TextToSpeech.tts);
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.ERROR);
        EngineTestSupport.awaitScript("callbacks.TextToSpeech.initialized(false)");
        engine.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        EngineTestSupport.awaitScript("callbacks.TextToSpeech.initialized(true)");

        TextToSpeech.setPitch(1.2f);
        TextToSpeech.setSpeechRate(0.8f);
        TextToSpeech.speak("hello world");
        assertEquals("hello world", engine.getLastSpokenText());
        assertTrue(TextToSpeech.isSpeaking());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TextToSpeech.isSpeaking());
        TextToSpeech.speak("again");
        TextToSpeech.stop();
        assertTrue(engine.isStopped());
        // A stopped utterance reports neither done nor error.
        assertFalse(TextToSpeech.isSpeaking());
    }
}
