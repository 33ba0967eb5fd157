// Stand-in for the engine's native speech store behind SpeechLoader (the native library is not here): a Robolectric shadow, registered in robolectric.properties, that keeps blobs in memory per database id.
package org.cocos2dx.javascript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(SpeechLoader.class)
public class ShadowSpeechLoader {
    private static final Map<String, byte[]> store = new HashMap<>();

    private static String key(int dbId, int category, int seq, int alt) {
        return dbId + "/" + category + "/" + seq + "/" + alt;
    }

    @Implementation
    protected static byte[] nativeLoad(int dbId, int category, int seq, int alt) {
        synchronized (store) {
            return store.get(key(dbId, category, seq, alt));
        }
    }

    @Implementation
    protected static byte[] nativeLoadText(int dbId, String text) {
        synchronized (store) {
            return store.get(dbId + "#" + text);
        }
    }

    @Implementation
    protected static boolean nativeSave(int dbId, int category, int seq, int alt, String audioFileName, byte[] data) {
        synchronized (store) {
            store.put(key(dbId, category, seq, alt), data.clone());
        }
        return true;
    }

    /** Fills a text entry, as the game's downloaded data does. */
    public static void saveText(int dbId, String text, byte[] data) {
        synchronized (store) {
            store.put(dbId + "#" + text, data.clone());
        }
    }

    @Resetter
    public static void reset() {
        synchronized (store) {
            store.clear();
        }
    }
}
