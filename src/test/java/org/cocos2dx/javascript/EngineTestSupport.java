package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.Parcel;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for the engine thread and reads the scripts the app sent to the script side. */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    public static void drainEngineThread(Cocos2dxActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("engine thread did not run");
        }
    }

    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Runs main-looper work and waits until a script starting with the prefix arrived. */
    public static String awaitScript(String prefix) throws InterruptedException {
        return new ScriptReader().next(prefix);
    }

    /**
     * Keeps the audio effects made and not yet released, which the host's shadow does not see on
     * SDK 35. A test lists it in its {@code @Config} shadows.
     */
    @Implements(AudioEffect.class)
    public static class ShadowOpenAudioEffects extends ShadowAudioEffect {
        public static final Set<AudioEffect> open = ConcurrentHashMap.newKeySet();
        @RealObject private AudioEffect effect;

        /** Makes the device offer a loudness enhancer. */
        public static void offerLoudnessEnhancer() {
            open.clear();
            addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER.toString(),
                    UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "loudness", "test"));
        }

        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
            open.add(effect);
            return AudioEffect.SUCCESS;
        }

        @Implementation
        @Override
        protected void native_release() {
            open.remove(effect);
        }
    }

    /** Reads the scripts in order, each script once. */
    public static final class ScriptReader {
        private int seen;

        /** Whether a script came after the last one read. */
        public boolean hasUnread() {
            return seen < scripts().size();
        }

        /** Runs main-looper work until a script after those already read starts with the prefix. */
        public String next(String prefix) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                List<String> scripts = scripts();
                for (int i = seen; i < scripts.size(); i++) {
                    if (scripts.get(i).startsWith(prefix)) {
                        seen = i + 1;
                        return scripts.get(i);
                    }
                }
            }
            throw new AssertionError("no script " + prefix + " in " + scripts());
        }
    }
}
