/*
 * Manages the folder of the user's speech recordings under the engine's writable path. init builds
 * the folder path, optionally empties the folder, and creates it; delete removes one file by name,
 * and list returns the folder's entry names as a JSON array string. Until init runs, directory is
 * null.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;

public class UserSpeechRecording {
    static public AppActivity myActivity;
    static String directory = null;

    public static void deleteUserSpeechRecording(String fileName) {
        var recordingFilePath = UserSpeechRecording.directory + File.separator + fileName;
        var recordingFile = new File(recordingFilePath);
        if (recordingFile.exists()) {
            recordingFile.delete();
        }

        // Logged whether or not the file existed or was removed.
        Log.d("UserSpeechRecording", "delete user recording file " + fileName);
    }

    public static String getUserSpeechRecordingsDirectory() {
        return UserSpeechRecording.directory;
    }

    public static void init(boolean deleteExisting) {
        String gameRoot = Cocos2dxHelper.getWritablePath();
        UserSpeechRecording.directory = gameRoot + File.separator + "audioRecorder" + File.separator;

        var audioRecorderDirectory = new File(UserSpeechRecording.directory);
        if (deleteExisting) {
            AudioRecorder.deleteDirectory(audioRecorderDirectory);
        }
        // mkdir creates only the last folder level and returns false, ignored here, when the
        // folder already exists.
        audioRecorderDirectory.mkdir();
    }

    public static String listUserSpeechRecordings() {
        var files = new JSONArray();

        // Each early exit (no init, no folder, unreadable listing) returns "[]".
        if (UserSpeechRecording.directory == null) {
            return files.toString();
        }

        var audioRecorderDirectory = new File(UserSpeechRecording.directory);

        if (!audioRecorderDirectory.exists()) {
            return files.toString();
        }

        var recordingFiles = audioRecorderDirectory.listFiles();

        if (recordingFiles == null) {
            return files.toString();
        }

        for (var recordingFile : recordingFiles) {
            var recordingFileName = recordingFile.getName();
            files.put(recordingFileName);
        }

        return files.toString();
    }

}
