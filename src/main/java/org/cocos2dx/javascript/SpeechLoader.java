/*
 * Forwards speech-audio lookups and saves to native code, tagging each call with the database id
 * held in a static field. init must run before load or save, because until then every call passes
 * the int field's default; SpeechPlayer.init calls it once.
 */
package org.cocos2dx.javascript;

public class SpeechLoader {
    private static final String TAG = "SpeechLoader";
    private static int _dbId;

    private static native byte[] nativeLoad(int dbId, int category, int seq, int alt);
    private static native byte[] nativeLoadText(int dbId, String text);
    private static native boolean nativeSave(int dbId, int category, int seq, int alt, String audioFileName, byte[] data);

    /**
     * Returns whatever the native side yields; SpeechPlayer treats a null result as nothing to
     * play.
     */
    public static byte[] load(int category, int seq, int alt) {
        return nativeLoad(_dbId, category, seq, alt);
    }

    public static byte[] load(String text) {
        return nativeLoadText(_dbId, text);
    }

    public static void init(int dbId) {
        _dbId = dbId;
    }

    public static boolean save(int category, int seq, int alt, String audioFileName, byte[] data) {
        return nativeSave(_dbId, category, seq, alt, audioFileName, data);
    }

}
