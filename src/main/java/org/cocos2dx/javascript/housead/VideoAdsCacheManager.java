/*
 * Downloads video files by URL into a folder under the app's cache directory, and answers whether
 * and where a URL is cached. Each URL maps to a fixed file name from its MD5 hash, so lookups and
 * downloads agree on one path without any index. downloadVideo answers at once for cached URLs and
 * skips URLs already in flight. Otherwise it hands a DownloadTask to a three-thread pool, which
 * streams into a .tmp file and renames it on success. Progress, the result and the task's removal
 * from the in-flight map are all posted to the main thread.
 */
package org.cocos2dx.javascript.housead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 视频广告缓存管理器
 */
public class VideoAdsCacheManager {
    private static final String TAG = "VideoAdsCacheManager";
    private static final String CACHE_DIR = "video_ads_cache";
    /**
     * Created on the first getInstance call and kept afterwards; shutdown does not clear it.
     */
    private static VideoAdsCacheManager instance;
    private final ExecutorService executorService;
    private final Handler mainHandler;
    /**
     * In-flight downloads keyed by URL; an entry is removed when its task ends, whatever the
     * outcome, so a URL can be requested again after a failure.
     */
    private final Map<String, Future<?>> downloadTasks;

    private VideoAdsCacheManager() {
        // At most three downloads run at once; later ones wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());
        downloadTasks = new HashMap<>();
        // Runs only once, when the first instance is built; if no activity exists then, the
        // directory is not created here, but each download makes it.
        initCacheDir();
    }

    // 获取缓存文件对象
    private File getCacheFile(String url) {
        // With no activity there is no cache directory to resolve, so null is returned: isCached
        // then gives false and a download reports an error.
        Context context = Cocos2dxHelper.getActivity();
        if (context == null) {
            return null;
        }

        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        // The name depends only on the URL, e.g. <cache>/video_ads_cache/<32 hex chars>.mp4, so
        // every method resolves the same URL to the same file.
        String filename = urlToFileName(url);
        return new File(cacheDir, filename);
    }

    public static VideoAdsCacheManager getInstance() {
        if (instance == null) {
            instance = new VideoAdsCacheManager();
        }
        return instance;
    }

    /**
     * 初始化缓存目录
     */
    private void initCacheDir() {
        try {
            Context context = Cocos2dxHelper.getActivity();
            if (context == null) {
                return;
            }
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to init cache dir", e);
        }
    }

    /**
     * 将URL转换为文件名
     */
    private String urlToFileName(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each of the 16 digest bytes as two lowercase hex digits, a negative
                // byte such as -1 as "ff", giving 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString() + ".mp4";
        } catch (Exception e) {
            Log.e(TAG, "Failed to hash URL", e);
            return "video_" + System.currentTimeMillis() + ".mp4";
        }
    }

    /**
     * 清理缓存目录
     */
    public void clearCache() {
        try {
            Context context = Cocos2dxHelper.getActivity();
            if (context == null) {
                return;
            }
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
            // listFiles returns null when the folder is missing, treated as nothing to delete;
            // only its files are removed and the folder stays.
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to clear cache", e);
        }
    }

    /**
     * 下载视频
     */
    public void downloadVideo(String url, DownloadCallback callback) {
        // A cached URL gets onSuccess synchronously on the caller's thread, while download results
        // arrive through the main handler.
        if (isCached(url)) {
            Log.d(TAG, "Video already cached: " + url);
            if (callback != null) {
                callback.onSuccess(getCachedPath(url));
            }
            return;
        }

        // A second request for a URL in flight returns without using its callback, so only the
        // first caller hears the result.
        if (downloadTasks.containsKey(url)) {
            Log.d(TAG, "Already downloading: " + url);
            return;
        }

        Log.d(TAG, "Starting download: " + url);
        DownloadTask task = new DownloadTask(this, url, callback);
        Future<?> future = executorService.submit(task);
        // When this runs on the main thread, the task's removal, also posted there, cannot run
        // before this put.
        downloadTasks.put(url, future);
    }

    /**
     * 获取缓存目录大小
     */
    public long getCacheSize() {
        long size = 0;
        try {
            Context context = Cocos2dxHelper.getActivity();
            if (context == null) {
                return size;
            }
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
            File[] files = cacheDir.listFiles();
            if (files != null) {
                // Every entry is counted, including .tmp files of downloads still in progress.
                for (File file : files) {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get cache size", e);
        }
        return size;
    }

    /**
     * 获取缓存文件的绝对路径
     */
    public String getCachedPath(String url) {
        if (isCached(url)) {
            File file = getCacheFile(url);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * 检查视频是否已缓存
     */
    public boolean isCached(String url) {
        File file = getCacheFile(url);
        // A zero-length file counts as not cached.
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * 关闭缓存管理器
     */
    public void shutdown() {
        // Afterwards the pool rejects new tasks, so downloadVideo for an uncached URL throws
        // RejectedExecutionException; queued and running downloads still finish.
        executorService.shutdown();
    }

    /**
     * 下载任务
     */
    private static class DownloadTask implements Runnable {
        private final VideoAdsCacheManager manager;
        private final String url;
        private final DownloadCallback callback;

        DownloadTask(VideoAdsCacheManager manager, String url, DownloadCallback callback) {
            this.manager = manager;
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            File tempFile = null;

            try {
                File cacheFile = manager.getCacheFile(url);
                if (cacheFile == null) {
                    reportError("Failed to create cache file");
                    return;
                }

                // 创建临时文件
                tempFile = new File(cacheFile.getAbsolutePath() + ".tmp");

                // 开始下载
                URL videoUrl = new URL(url);
                connection = (HttpURLConnection) videoUrl.openConnection();
                connection.setRequestProperty("User-Agent", "Android VideoAds");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                // 检查响应码
                int responseCode = connection.getResponseCode();
                // Any status but 200, 206 included, is an error; the return still runs the finally
                // block, which cleans up and frees the URL.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    reportError("HTTP error: " + responseCode);
                    return;
                }

                // 获取文件总大小
                int fileSize = connection.getContentLength();
                // getContentLength returns -1 when the length is unknown, which turns off progress
                // reports below.
                Log.d(TAG, "File size: " + fileSize + " bytes");

                // 开始下载
                input = new BufferedInputStream(connection.getInputStream());
                // The folder may be missing (no activity when the manager was built, or the
                // system cleared the cache since), so it is made here.
                tempFile.getParentFile().mkdirs();
                // Writing under the .tmp name and renaming only after a full read keeps isCached
                // from seeing a partial video under the real name.
                output = new FileOutputStream(tempFile);

                byte[] buffer = new byte[4096];
                long total = 0;
                int count;
                int lastProgress = 0;

                while ((count = input.read(buffer)) != -1) {
                    // 检查是否取消
                    if (Thread.currentThread().isInterrupted()) {
                        reportError("Download cancelled");
                        return;
                    }

                    total += count;
                    output.write(buffer, 0, count);

                    // 报告进度
                    if (fileSize > 0) {
                        // Computed in long so large files do not overflow: 4096 of 10000 bytes
                        // gives 40, and a report is posted only when the whole percent rises.
                        int progress = (int) (total * 100 / fileSize);
                        if (progress > lastProgress) {
                            reportProgress(progress);
                            lastProgress = progress;
                        }
                    }
                }

                output.flush();
                // Closing before renameTo finishes all writes under the temp name; nulling it
                // keeps finally from closing it twice.
                output.close();
                output = null;

                // 下载完成，重命名文件
                if (tempFile.renameTo(cacheFile)) {
                    Log.d(TAG, "Download completed: " + cacheFile.getAbsolutePath());
                    reportSuccess(cacheFile.getAbsolutePath());
                } else {
                    reportError("Failed to rename temp file");
                }

            } catch (Exception e) {
                Log.e(TAG, "Download failed", e);
                reportError("Download error: " + e.getMessage());

            } finally {
                // 清理资源
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing resources", e);
                }

                // 删除临时文件
                if (tempFile != null && tempFile.exists()) {
                    // After a successful rename the temp file no longer exists, so this only
                    // removes leftovers of failed or cancelled downloads.
                    tempFile.delete();
                }

                // 清理任务
                manager.mainHandler.post(() -> manager.downloadTasks.remove(url));
            }
        }

        private void reportError(String error) {
            // Every report is posted to the main looper, so callbacks run on the main thread in
            // posting order, with progress before the final success or error.
            manager.mainHandler.post(() -> {
                if (callback != null) {
                    callback.onError(error);
                }
            });
        }

        private void reportProgress(int progress) {
            manager.mainHandler.post(() -> {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            });
        }

        private void reportSuccess(String path) {
            manager.mainHandler.post(() -> {
                if (callback != null) {
                    callback.onSuccess(path);
                }
            });
        }
    }

    /**
     * 下载回调接口
     */
    public interface DownloadCallback {
        /**
         * Receives whole percentages that only increase, and none when the server sends no length.
         */
        void onProgress(int progress);
        void onSuccess(String path);
        void onError(String error);
    }
}
