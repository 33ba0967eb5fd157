/*
 * Preloads one video ad into a cache, tracks whether it is ready, and launches a full-screen
 * player for it, reporting events to script callbacks. All state is static and shared:
 * currentAdUrl names the ad that preloadAd last requested, and isAdReady records whether that ad
 * is playable. Callers must preload first, because showAd refuses to run until the ready flag is
 * set and the cache returns a path. Preload results go to HouseAdCallback.onPreloadEvent, while
 * show failures go to HouseAdCallback.onAdEvent.
 */
package org.cocos2dx.javascript.housead;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.JSCallback;
import org.json.JSONObject;

public class HouseAdHelper {
    private static final String TAG = "HouseAdHelper";
    /**
     * One cache manager instance serves every method, so clearing the cache here also affects any
     * other user of it.
     */
    private static VideoAdsCacheManager cacheManager = VideoAdsCacheManager.getInstance();
    private static boolean isAdReady = false;
    private static String currentTransactionId;
    private static String currentAdUrl;

    // 预加载广告
    public static void preloadAd(String url) {
        Log.d(TAG, "Preloading ad: " + url);
        currentAdUrl = url;
        // The flag is reset before the cache check, so a previous ad is never reported ready for a
        // new URL.
        isAdReady = false;

        // 检查缓存
        if (cacheManager.isCached(url)) {
            Log.d(TAG, "Ad already cached");
            isAdReady = true;
            // A cache hit reports ready at once with "100" and skips the download callbacks
            // entirely.
            sendCallback("ready", "100");
            return;
        }

        // 下载视频
        cacheManager.downloadVideo(url, new VideoAdsCacheManager.DownloadCallback() {
            // Progress events carry no URL check, so a download that has been superseded still
            // reports progress.
            @Override
            public void onProgress(int progress) {
                Log.d(TAG, "Download progress: " + progress + "%");
                sendCallback("progress", String.valueOf(progress));
            }

            @Override
            public void onSuccess(String filePath) {
                Log.d(TAG, "Ad preloaded successfully: " + filePath);
                // A newer preload has replaced this URL; its own result sets the flag.
                if (!Objects.equals(url, currentAdUrl)) return;
                isAdReady = true;
                sendCallback("ready", "100");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Failed to preload ad: " + error);
                if (!Objects.equals(url, currentAdUrl)) return;
                isAdReady = false;
                sendCallback("error", error);
            }
        });
    }

    // 显示广告
    public static void showAd(int closeButtonDelay) {
        Log.d(TAG, "Attempting to show ad");

        // Both checks are needed, because clearCache nulls the URL and preloadAd resets the flag.
        if (!isAdReady || currentAdUrl == null) {
            Log.e(TAG, "Ad not ready");
            sendAdCallback("error", "Ad not ready");
            return;
        }

        // The cache is queried again because a file may have been removed after the ready event.
        final String videoPath = cacheManager.getCachedPath(currentAdUrl);
        if (videoPath == null) {
            Log.e(TAG, "Cached file not found");
            sendAdCallback("error", "Cached file not found");
            return;
        }

        // 生成交易ID
        currentTransactionId = generateTransactionId();
        Log.d(TAG, "Generated transaction ID: " + currentTransactionId);
        Log.d(TAG, "Playing cached video: " + videoPath);

        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            sendAdCallback("error", "Activity is null");
            return;
        }

        // 传递关闭按钮延迟时间
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(activity, HouseAdPlayerActivity.class);
                    intent.putExtra("videoUrl", videoPath);
                    intent.putExtra("transactionId", currentTransactionId);
                    // The delay is an int parameter captured by the anonymous class, so the posted
                    // value is the one passed to this call.
                    intent.putExtra("closeButtonDelay", closeButtonDelay); // 传递延迟时间
                    activity.startActivity(intent);
                    activity.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    );
                    Log.d(TAG, "HouseAdPlayerActivity started with transaction ID: " + currentTransactionId + ", closeButtonDelay: " + closeButtonDelay);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start activity", e);
                    sendAdCallback("error", "Failed to start activity: " + e.getMessage());
                }
            }
        });
    }

    // 生成交易ID
    private static String generateTransactionId() {
        // IDs take the form house_<millis>_<8 hex>; %08x prints a negative int as its
        // two's-complement bits, so -1 becomes ffffffff.
        return String.format(Locale.US, "house_%d_%s",
                System.currentTimeMillis(),
                String.format(Locale.US, "%08x", new Random().nextInt())
        );
    }

    // 清除缓存
    public static void clearCache() {
        Log.d(TAG, "Clearing cache");
        cacheManager.clearCache();
        isAdReady = false;
        currentAdUrl = null;
    }

    // 广告是否准备好
    public static boolean isAdReady() {
        // Unlike the bare flag, this also re-checks the cache, so a file evicted after the ready
        // event reads as not ready.
        return isAdReady && currentAdUrl != null && cacheManager.isCached(currentAdUrl);
    }

    // 获取缓存大小
    public static float getCacheSizeMB() {
        // The result is divided by 1,048,576, so 5,242,880 becomes 5.0.
        return cacheManager.getCacheSize() / (1024f * 1024f);
    }

    /**
     * A null data value is sent as an empty string, so the script side always sees both keys.
     */
    private static void sendAdCallback(String event, String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("data", data != null ? data : "");
            
            ArrayList<String> args = new ArrayList<>();
            args.add(json.toString());
            JSCallback.invokeMethod("HouseAdCallback.onAdEvent", args);
            Log.d(TAG, "Ad callback sent: " + event);
        } catch (Exception e) {
            Log.e(TAG, "Error sending ad callback", e);
        }
    }

    /**
     * This is the same as sendAdCallback except for the target method, which keeps preload and
     * show events apart.
     */
    private static void sendCallback(String event, String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("data", data != null ? data : "");
            
            ArrayList<String> args = new ArrayList<>();
            args.add(json.toString());
            JSCallback.invokeMethod("HouseAdCallback.onPreloadEvent", args);
            Log.d(TAG, "Preload callback sent: " + event);
        } catch (Exception e) {
            Log.e(TAG, "Error sending preload callback", e);
        }
    }
}
