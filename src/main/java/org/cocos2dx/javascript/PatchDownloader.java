package org.cocos2dx.javascript;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches speech files from the speech file storage into the speech store (SpeechLoader).
 */
public class PatchDownloader {
    private static final String TAG = "PatchDownloader";
    private static final OkHttpClient client = new OkHttpClient();
    /** The storage address; the setting speech_storage_url unless set here. */
    public static String storageUrl;

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Fetches storage/s3Key off the main thread, saves it under (speechType, seqId, variant) with
     * fileName, and reports on the download thread whether both worked. The caller passes 0 as
     * the second argument.
     */
    public static void downloadS3FileToSqlite(String s3Key, int unused, int speechType, int seqId, int variant, String fileName, Callback callback) {
        String base = storageUrl != null ? storageUrl : MyApplication.applicationContext.getString(R.string.speech_storage_url);
        Request request = new Request.Builder().url(base + s3Key).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download failed: " + s3Key, e);
                callback.onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful())
                        saved = SpeechLoader.save(speechType, seqId, variant, fileName, body.bytes());
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + s3Key, e);
                }
                callback.onResult(saved);
            }
        });
    }
}
