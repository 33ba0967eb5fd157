/*
 * Plays one fullscreen video ad and reports its events to JavaScript through JSCallback, calling
 * "HouseAdCallback.onAdEvent". onCreate reads the URL, transaction id and close delay from the
 * intent extras, then builds the views, then calls playVideo, which registers the player listeners
 * and sets the source. Once the video is prepared, a 100 ms progress poller runs and, if there is
 * a delay, a timer starts on the same Handler. The reward is granted once, by that timer or by
 * completion, and this also turns the button into a close button. A close click or a playback
 * error ends in finishWithResult, which sends the event, sets the activity result, cleans up and
 * finishes. Pause, resume and focus changes save the playback position, seek back to it and hold
 * the reward timer.
 */
package org.cocos2dx.javascript.housead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONObject;

/**
 * HouseAdPlayerActivity - 内部广告播放 Activity
 * 负责播放视频广告、显示进度按钮、处理关闭按钮逻辑
 */
public class HouseAdPlayerActivity extends Activity {
    private static final String TAG = "HouseAdPlayerActivity";

    private FrameLayout containerLayout;
    private VideoView videoView;
    private CircularProgressButton progressButton;
    private String videoUrl;
    private String transactionId;
    /**
     * A value of zero or less never starts the timer in onPrepared, so the reward then waits for
     * the video to complete.
     */
    private int closeButtonDelay = 0; // 关闭按钮延迟时间（秒）

    /**
     * This Handler runs both the progress poller and the close button timer, so removing them from
     * it in stopProgressUpdate, onPause and cleanup stops both; it is bound to the thread that
     * builds the activity.
     */
    private Handler progressHandler = new Handler();
    private Runnable progressRunnable;

    // The close button timer, once posted. It is held while the activity is paused and posted
    // again on resume for the time it had left, so the delay counts only time in front.
    private Runnable closeButtonRunnable;
    /**
     * Absolute time in SystemClock.uptimeMillis terms, as Handler.postAtTime expects: a delay of 5
     * posted at uptime 10000 gives 15000.
     */
    private long closeButtonDueTime;
    private long closeButtonTimeLeft;

    /**
     * isVideoCompleted stops focus regain from restarting a finished video; isRewardGranted makes
     * sure onRewardComplete is sent at most once, whether the timer or completion comes first, and
     * picks the close data.
     */
    private boolean isVideoCompleted = false;
    private boolean isRewardGranted = false;

    // Video playback state
    private int pausedPosition = 0;
    /**
     * Set in onPrepared and cleared only on completion, never on pause, so a later focus gain
     * knows playback should continue.
     */
    private boolean wasPlaying = false;
    /**
     * Null until onPrepared; onWindowFocusChanged checks it, so no seek is tried before the player
     * is ready.
     */
    private MediaPlayer mediaPlayer;

    // Target video aspect ratio (1080x1920 = 9:16)
    private static final float VIDEO_ASPECT_RATIO = 9f / 16f; // 0.5625
    private static final float VIDEO_WIDTH = 1080f;
    private static final float VIDEO_HEIGHT = 1920f;

    /**
     * requestWindow has to run before initializeUI calls setContentView. When the URL is missing,
     * the method returns before any view exists, so cleanup later sees a null videoView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        requestWindow();

        // 获取传递的参数
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        transactionId = intent.getStringExtra("transactionId");
        closeButtonDelay = intent.getIntExtra("closeButtonDelay", 0);

        Log.d(TAG, "Video URL: " + videoUrl);
        Log.d(TAG, "Transaction ID: " + transactionId);
        Log.d(TAG, "Close Button Delay: " + closeButtonDelay + " seconds");

        if (videoUrl == null || videoUrl.isEmpty()) {
            Log.e(TAG, "No video URL provided");
            finishWithResult("error", "No video URL");
            return;
        }

        initializeUI();
        playVideo();
    }

    /**
     * Not calling super swallows the back key, so the activity ends only through the close button,
     * an error or an external finish.
     */
    @Override
    public void onBackPressed() {
        // 完全禁用返回键
        Log.d(TAG, "Back button pressed - completely disabled for ads");
        // 不执行任何操作，返回键完全无效
    }

    /**
     * requestWindowFeature throws if it is called after content has been set, which is why
     * onCreate calls this first.
     */
    private void requestWindow() {
        // 全屏设置
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initializeUI() {
        // 创建主容器
        containerLayout = new FrameLayout(this);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        containerLayout.setBackgroundColor(Color.BLACK);

        // 创建视频播放器
        videoView = new VideoView(this);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        videoParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoParams);
        videoView.setZOrderOnTop(false); // 不要置顶，避免遮挡带透明度的UI

        // 创建进度按钮
        progressButton = new CircularProgressButton(this);
        // The button height is fixed at 25dp and its width wraps its content, so a longer reward
        // label widens it to the left from the top end corner.
        int buttonSize = dpToPx(25); // 25dp
        progressButton.setSize(buttonSize);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, // 宽度自适应
                buttonSize // 高度固定为按钮高度
        );
        buttonParams.gravity = Gravity.TOP | Gravity.END;
        // These params have to be set here, because adjustButtonToVideoArea casts and edits the
        // button's existing FrameLayout.LayoutParams.
        progressButton.setLayoutParams(buttonParams);
        progressButton.setVisibility(View.VISIBLE); // 确保按钮可见

        // 根据视频实际播放区域计算按钮位置
        adjustButtonToVideoArea();

        // 设置按钮点击监听
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the close button is shown; before then the button only
                // shows progress.
                if (progressButton.isShowingCloseButton()) {
                    Log.d(TAG, "Close button clicked, isRewardGranted: " + isRewardGranted);
                    stopProgressUpdate();
                    // 发送不同的事件：已发放奖励 vs 未发放奖励
                    String event = isRewardGranted ? "completed" : "skipped";
                    // The result event is "close" and its data is "completed" or "skipped",
                    // depending on whether a reward was sent before the click.
                    finishWithResult("close", event);
                }
            }
        });

        // The FrameLayout draws children in the order they are added, so the button, added second,
        // sits above the video.
        containerLayout.addView(videoView);
        containerLayout.addView(progressButton);

        setContentView(containerLayout);
    }

    /**
     * All listeners are registered before the source is set, so the asynchronous prepare,
     * completion and error callbacks find them in place. An unreachable local file exits early
     * with an error instead.
     */
    private void playVideo() {
        Log.d(TAG, "Playing video: " + videoUrl);

        // 设置视频播放器监听
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "Video prepared");
                // Kept so onWindowFocusChanged and cleanup can set or clear its seek listener.
                mediaPlayer = mp;
                mp.setLooping(false);

                // 初始化状态
                wasPlaying = true;
                pausedPosition = 0;

                videoView.start();
                startProgressUpdate();

                // 发送视频开始事件到 JavaScript
                sendJavaScriptCallback("videoStarted", "");

                // 启动关闭按钮延迟计时器
                // 如果 closeButtonDelay > 0，表示需要等待指定时间后才给奖励并显示关闭按钮
                // 如果 closeButtonDelay = 0，表示视频完播后才给奖励并显示关闭按钮
                if (closeButtonDelay > 0) {
                    Log.d(TAG, "Starting close button timer: " + closeButtonDelay + " seconds");
                    // The int seconds are turned into milliseconds: closeButtonDelay 5 at uptime
                    // 20000 gives a due time of 25000.
                    closeButtonDueTime = SystemClock.uptimeMillis() + closeButtonDelay * 1000;
                    // The assignment inside the call keeps the runnable so that onPause can remove
                    // it, onResume can post it again and cleanup can cancel it.
                    progressHandler.postAtTime(closeButtonRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // If completion has already granted the reward, the timer does
                            // nothing, so onRewardComplete is never sent twice.
                            if (!isVideoCompleted && !isRewardGranted) {
                                // 到达延迟时间，发放奖励并显示关闭按钮
                                Log.d(TAG, "Close button timer expired - granting reward");
                                isRewardGranted = true;
                                progressButton.setShowCloseButton(true);
                                // 更新标签文本为奖励文本
                                String rewardText = getResources().getString(R.string.ad_reward_text);
                                progressButton.setRewardText(rewardText);
                                // 发送完成事件（用户已观看部分视频并达到延迟时间）
                                sendJavaScriptCallback("onRewardComplete", transactionId);
                                Log.d(TAG, "Reward complete event sent after delay with transaction ID: "
                                        + transactionId);
                            }
                        }
                    }, closeButtonDueTime);
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "Video completed");
                // The poller stops here and its last sample may have been below 100, so progress
                // is forced to 100 before the close button appears.
                isVideoCompleted = true;
                wasPlaying = false;
                stopProgressUpdate();
                progressButton.setProgress(100);
                progressButton.setShowCloseButton(true);

                // 更新标签文本为奖励文本
                String rewardText = getResources().getString(R.string.ad_reward_text);
                progressButton.setRewardText(rewardText);

                // 发送视频完成事件
                sendJavaScriptCallback("videoCompleted", "");

                // 如果还没有触发奖励完成事件，现在触发
                if (!isRewardGranted) {
                    isRewardGranted = true;
                    sendJavaScriptCallback("onRewardComplete", transactionId);
                    Log.d(TAG, "Reward complete event sent on video completion with transaction ID: " + transactionId);
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The two codes are combined: what MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO
                // gives "Unknown media error - IO error (file not found?)", and an unmatched extra
                // leaves only the type text.
                String errorType = "";
                String errorMsg = "";

                // 错误类型
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    errorType = "Unknown media error";
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    errorType = "Media server died";
                } else {
                    errorType = "Unknown error";
                }

                // 详细错误
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    errorMsg = errorType + " - IO error (file not found?)";
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    errorMsg = errorType + " - Malformed media";
                } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    errorMsg = errorType + " - Unsupported format";
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    errorMsg = errorType + " - Timed out";
                } else if (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                    errorMsg = errorType + " - Low-level system error";
                } else {
                    errorMsg = errorType;
                }

                Log.e(TAG, "Video error - what: " + what + ", extra: " + extra + ", msg: " + errorMsg);
                Log.e(TAG, "Video URL was: " + videoUrl);

                stopProgressUpdate();
                finishWithResult("error", errorMsg);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener, which would grant the reward.
                return true;
            }
        });

        // 设置视频源
        if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
            // 在线视频URL
            try {
                // Remote URLs are given these headers; if parsing or setting the URI throws, the
                // raw string is passed to setVideoPath instead.
                Uri videoUri = Uri.parse(videoUrl);
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Android VideoView");
                headers.put("Connection", "keep-alive");
                videoView.setVideoURI(videoUri, headers);
            } catch (Exception e) {
                Log.e(TAG, "Error setting video URI", e);
                videoView.setVideoPath(videoUrl);
            }
        } else if (videoUrl.startsWith("assets/")) {
            // assets 资源
            String assetPath = "file:///android_asset/" + videoUrl.substring("assets/".length());
            Log.d(TAG, "Loading asset video: " + assetPath);
            videoView.setVideoPath(assetPath);
        } else if (videoUrl.startsWith("/")) {
            // 本地绝对路径
            File videoFile = new File(videoUrl);
            // A missing local file ends the activity with an error before any playback is tried,
            // and no prepare callback follows.
            if (videoFile.exists()) {
                Log.d(TAG, "Loading cached video: " + videoUrl);
                Uri videoUri = Uri.fromFile(videoFile);
                videoView.setVideoURI(videoUri);
            } else {
                Log.e(TAG, "Cached file not found: " + videoUrl);
                finishWithResult("error", "Cached file not found");
                return;
            }
        } else {
            // 尝试作为相对路径处理
            videoView.setVideoPath(videoUrl);
        }
    }

    /**
     * Each call replaces progressRunnable and posts it at once. It posts itself again every 100 ms
     * only while the video is playing, so after a pause it stops by itself and has to be started
     * again, as onPrepared and onSeekComplete do.
     */
    private void startProgressUpdate() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying()) {
                    int currentPosition = videoView.getCurrentPosition();
                    int duration = videoView.getDuration();

                    // getDuration can be zero or negative while the duration is unknown; skipping
                    // those samples avoids a division by zero.
                    if (duration > 0) {
                        // At 3000 ms into a 12000 ms video, progress is 3000 * 100 / 12000 = 25.
                        float progress = (currentPosition * 100f) / duration;
                        progressButton.setProgress(progress);
                    }

                    progressHandler.postDelayed(this, 100); // 每100ms更新一次
                }
            }
        };
        progressHandler.post(progressRunnable);
    }

    /**
     * Nulling the field makes repeated calls harmless, which matters because finishWithResult and
     * onDestroy both reach this through cleanup.
     */
    private void stopProgressUpdate() {
        if (progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    /**
     * The payload is a single JSON string {"event":..., "data":...} with null data sent as ""; any
     * failure is logged and swallowed, so the ad flow continues even if the bridge call throws.
     */
    private void sendJavaScriptCallback(String event, String data) {
        try {
            JSONObject result = new JSONObject();
            result.put("event", event);
            result.put("data", data != null ? data : "");

            ArrayList<String> args = new ArrayList<>();
            args.add(result.toString());

            // 调用JavaScript回调，调用 HouseAdCallback.onAdEvent 方法
            JSCallback.invokeMethod("HouseAdCallback.onAdEvent", args);
            Log.d(TAG, "JavaScript callback sent: " + event);
        } catch (Exception e) {
            Log.e(TAG, "Error sending JavaScript callback", e);
        }
    }

    /**
     * The JavaScript event is sent before finishing. An "error" event gives RESULT_CANCELED and
     * any other event gives RESULT_OK, with the same event and data placed in the result Intent.
     */
    private void finishWithResult(String event, String data) {
        // 发送事件回JavaScript
        sendJavaScriptCallback(event, data);

        // 发送结果
        Intent result = new Intent();
        result.putExtra("event", event);
        result.putExtra("data", data);

        if (event.equals("error")) {
            setResult(Activity.RESULT_CANCELED, result);
        } else {
            setResult(Activity.RESULT_OK, result);
        }

        cleanup();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause - wasPlaying: " + wasPlaying + ", isPlaying: " + (videoView != null && videoView.isPlaying()));
        stopProgressUpdate();
        // Time still due is saved while the timer is held: due 15000 and paused at 12000 leaves
        // 3000. If the timer has already fired, the value is negative, so onResume runs it at once
        // and its guard makes it do nothing.
        if (closeButtonRunnable != null) {
            progressHandler.removeCallbacks(closeButtonRunnable);
            closeButtonTimeLeft = closeButtonDueTime - SystemClock.uptimeMillis();
        }
        // 视频生命周期回调
        if (videoView != null && videoView.isPlaying()) {
            // 记录当前播放状态
            wasPlaying = true;
            // onResume does not restart the video; the saved position is used when the window
            // regains focus.
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
            Log.d(TAG, "Video paused in onPause at position: " + pausedPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Before onPrepared has run, there is no timer to post again; afterwards the remaining
        // time is counted from now: 3000 left at uptime 40000 gives a due time of 43000.
        if (closeButtonRunnable != null) {
            closeButtonDueTime = SystemClock.uptimeMillis() + closeButtonTimeLeft;
            progressHandler.postAtTime(closeButtonRunnable, closeButtonDueTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup may already have run from finishWithResult; each of its steps copes with running
        // twice.
        cleanup();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback resumes only after the player is prepared, if it should be playing and if it is
        // not finished. The seek listener starts the video and the poller only once the seek
        // lands, then removes itself.
        if (hasFocus) {
            Log.d(TAG, "Window gained focus - wasPlaying: " + wasPlaying + ", pausedPosition: " + pausedPosition
                    + ", isVideoCompleted: " + isVideoCompleted);

            // 窗口获得焦点时恢复播放（但不要在视频已完成时真正恢复）
            if (videoView != null && wasPlaying && !isVideoCompleted && mediaPlayer != null) {
                Log.d(TAG, "Seeking to position: " + pausedPosition + " and resuming");

                // 使用 MediaPlayer 的精准跳转
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        Log.d(TAG, "Seek completed, starting playback");
                        videoView.start();
                        startProgressUpdate();
                        // 移除监听器，避免重复调用
                        mediaPlayer.setOnSeekCompleteListener(null);
                    }
                });

                // 跳转到暂停位置
                videoView.seekTo(pausedPosition);
            }
        } else {
            Log.d(TAG, "Window lost focus - pausing video");
            stopProgressUpdate();

            // 窗口失去焦点时暂停视频并保存播放位置
            if (videoView != null) {
                // When onPause has already paused the video, isPlaying is false, so the position
                // is refreshed here as long as playback is still meant to resume.
                boolean isPlaying = videoView.isPlaying();
                Log.d(TAG, "isPlaying: " + isPlaying + ", current position: " + videoView.getCurrentPosition());

                if (isPlaying) {
                    wasPlaying = true;
                    pausedPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    Log.d(TAG, "Video paused at position: " + pausedPosition);
                } else {
                    // 如果视频已经暂停，也记录当前位置
                    if (wasPlaying) {
                        pausedPosition = videoView.getCurrentPosition();
                        Log.d(TAG, "Video already paused, updated position: " + pausedPosition);
                    }
                }
            }
        }
    }

    /**
     * Pixels are rounded: 25dp at density 2.75 is 68.75, which becomes 69.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * 根据视频实际播放区域调整按钮位置
     */
    private void adjustButtonToVideoArea() {
        // 获取屏幕尺寸
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 计算视频实际显示区域
        int videoWidth, videoHeight, videoLeft, videoTop;
        // The button is placed from the fixed 9:16 ratio, not from the loaded video's size. On a
        // 1080x2400 screen (ratio 0.45) the video area is 1080x1920 with 240 px bars at top and
        // bottom. On a 1600x2560 screen (ratio 0.625) it is 1440x2560 with 80 px bars at the
        // sides.
        float screenRatio = (float) screenWidth / screenHeight;

        if (VIDEO_ASPECT_RATIO > screenRatio) {
            // 视频比例更宽，上下有黑边
            videoWidth = screenWidth;
            videoHeight = (int) (screenWidth / VIDEO_ASPECT_RATIO);
            videoLeft = 0;
            videoTop = (screenHeight - videoHeight) / 2;
        } else {
            // 视频比例更高，左右有黑边
            videoHeight = screenHeight;
            videoWidth = (int) (screenHeight * VIDEO_ASPECT_RATIO);
            videoLeft = (screenWidth - videoWidth) / 2;
            videoTop = 0;
        }

        // 根据视频区域计算按钮位置（距离右侧和顶部 10dp）
        int marginFromEdge = dpToPx(10);
        // The margin is measured from the screen's right edge to the video's right edge, plus
        // 10dp: in the 1600-wide case this is 1600 - 1520 + 10dp, so the button stays inside the
        // picture and not in the bar.
        int rightMargin = screenWidth - (videoLeft + videoWidth) + marginFromEdge;
        int topMargin = videoTop + marginFromEdge;

        // 获取按钮的 LayoutParams
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) progressButton
                .getLayoutParams();
        params.setMargins(0, topMargin, rightMargin, 0);
        progressButton.setLayoutParams(params);

        Log.d(TAG, String.format("Video area: %dx%d at (%d, %d), Button margin: top=%d, right=%d",
                videoWidth, videoHeight, videoLeft, videoTop, topMargin, rightMargin));
    }

    /**
     * This runs from finishWithResult and again from onDestroy. Clearing the listeners stops late
     * prepared, completion or error callbacks from sending events to JavaScript after the activity
     * ends, and any exception is logged so finish() still runs.
     */
    private void cleanup() {
        try {
            stopProgressUpdate();
            progressHandler.removeCallbacks(closeButtonRunnable);

            if (mediaPlayer != null) {
                mediaPlayer.setOnSeekCompleteListener(null);
            }

            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                videoView.setOnPreparedListener(null);
                videoView.setOnCompletionListener(null);
                videoView.setOnErrorListener(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during cleanup", e);
        }
    }
}
