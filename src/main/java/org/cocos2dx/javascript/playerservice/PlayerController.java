/*
 * Plays a parsed queue of speech items through AudioTrackPlayer and reports progress to the
 * JavaScript side. It can move one item at a time or a whole seqId block at a time. Commands such
 * as skip, repeat, pause and stop do not act directly: they store an onCompleteAction and end the
 * current track, and onComplete then either parks the player or calls playNextTrack. playNextTrack
 * computes the next index and runs a job that plays it, either now or after the finished item's
 * delay. Completed seqIds are saved per queue name in default SharedPreferences, and the media
 * session, notification, audio focus and a partial wake lock follow the isPlay flag, while a
 * cookie-tagged background download queue fetches missing files.
 */
package org.cocos2dx.javascript.playerservice;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.cocos2dx.javascript.MyApplication;
import org.cocos2dx.javascript.PatchDownloader;
import org.cocos2dx.lib.JSCallback;

public class PlayerController
{
    private static final String TAG = "PlayerController";

    /**
     * Shared by all controllers; when true, running past the last item wraps to index 0 instead of
     * ending the queue.
     */
    static boolean modeRepeat;
    /**
     * When wrapping in repeat mode, true also clears this queue's saved completion list.
     */
    static boolean resetCompletionWhenLoop;

    /**
     * Focus levels kept in mCurrentAudioFocusState; play only requests focus when the level is not
     * AUDIO_FOCUSED.
     */
    private final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private final int AUDIO_FOCUSED  = 2;

    private PlayerService playerService;

    private PlayerNotificationManager notificationManager;
    private HashSet<String> downloaded;

    private AudioManager mAudioManager;
    private AudioFocusRequestCompat mAudioFocusRequestCompat;
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    private int mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;

    /**
     * Holds PlaybackStateCompat values plus the PlayerConstants PAUSING and STOPPING, which are
     * set while a pause or stop waits for onComplete.
     */
    public int state = PlaybackStateCompat.STATE_STOPPED;
    /**
     * Set on a transient focus loss that interrupted playback, so the next focus gain resumes it.
     */
    private boolean sPlayOnFocusGain = false;
    /**
     * Whether startForeground has been handled since the last setPaused; decides between entering
     * the foreground and only refreshing the notification.
     */
    private boolean sNotificationForeground = false;
    /**
     * The intended playing flag; a playNextTrack job only starts audio when it is true, and the
     * wake lock follows it.
     */
    private boolean isPlay = false;

    public int onCompleteAction = PlayerConstants.ON_COMPLETE_PLAY_NEXT;    // 1: play next track, 2: play prev track, 3: play current track, 4: end queue, 5: pause queue
    /**
     * Time of the last instantReset, used to tell a quick second press from a single one.
     */
    private long lastCommandTime = 0;

    private String queueName;
    private ArrayList<QueueItem> queue;
    /**
     * May equal queue.size() after running past the end; resumeMediaPlayer wraps it back to 0.
     */
    private int curQueueIndex = 0;
    /**
     * Created on the main looper the first time a delayed move is needed.
     */
    private Handler delayedJobHandler;
    /**
     * The posted but unrun job, kept so any new command can cancel it before it moves the index.
     */
    private Runnable delayedBlock;
    /**
     * Set by skip, repeat and setQueueIndex so the next playNextTrack moves by seqId blocks, with
     * no delay and no completion save.
     */
    private boolean moveByBlock = false;
    /**
     * One-shot flag that makes the next playNextTrack ignore the item delay.
     */
    private boolean noDelay;
    /**
     * seqId whose metadata the session and notification currently show; 0 means none yet, which
     * also suppresses a completion save.
     */
    private int lastNotificationSeq = 0;
    private LinkedList<QueueItem> downloadQueue;
    /**
     * Bumped for each new download run and by stopPlaybackService; download callbacks carrying an
     * older value are ignored.
     */
    private volatile int downloadQueueId = 0;
    private PowerManager.WakeLock wakeLock = null;

    public int lastType;

    public PlayerController(PlayerService playerService)
    {
        this.playerService = playerService;
        this.notificationManager = playerService.notificationManager;
        this.mAudioManager = (AudioManager) playerService.getSystemService(Context.AUDIO_SERVICE);
        this.downloaded = new HashSet<String>();

        PowerManager powerManager = (PowerManager) playerService.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "exampleco::PlayerController");
        // Not reference counted, so the acquire and release calls from notifyPlayStateChange need
        // not be balanced.
        wakeLock.setReferenceCounted(false);

        // Locks on the service object rather than on this controller.
        mOnAudioFocusChangeListener = focusChange -> {
            synchronized (playerService) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        // Permanent loss pauses without setting sPlayOnFocusGain, so focus coming
                        // back does not resume playback.
                        pauseMediaPlayer();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        mCurrentAudioFocusState = AUDIO_FOCUSED;
                        AudioTrackPlayer.setVolume(1.0f);
                        if (sPlayOnFocusGain) {
                            // Passing true makes startForeground only mark the foreground flag
                            // instead of posting a new notification.
                            resumeMediaPlayer(true);
                            sPlayOnFocusGain = false;
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        mCurrentAudioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                        // Ducks to 20% volume instead of pausing; the next gain restores 1.0.
                        AudioTrackPlayer.setVolume(0.2f);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        // Remember whether audio was playing so a later gain resumes only in that
                        // case.
                        sPlayOnFocusGain = (state == PlaybackStateCompat.STATE_PLAYING);
                        pauseMediaPlayer();
                        break;
                }
            }
        };
        // Registers this controller with the static player; release clears it again.
        AudioTrackPlayer.setPlayerController(this);
    }

    /**
     * Callers run this before any new move so a stale job cannot overwrite curQueueIndex.
     */
    private void cancelDelayedBlock()
    {
        if(delayedBlock != null) {
            delayedJobHandler.removeCallbacks(delayedBlock);
            delayedBlock = null;
        }
    }

    /**
     * Central entry for commands: stores what onComplete must do next and marks a pending pause or
     * stop with PAUSING or STOPPING. When nothing is playing, onComplete runs here so the action
     * takes effect at once; otherwise the current track is stopped and the stored action waits for
     * onComplete.
     */
    private synchronized void changeOnCompleteAction(int newAction)
    {
        cancelDelayedBlock();
        if(newAction == PlayerConstants.ON_COMPLETE_STOP) state = PlayerConstants.STOPPING;
        else if(newAction == PlayerConstants.ON_COMPLETE_PAUSE) state = PlayerConstants.PAUSING;
        onCompleteAction = newAction;
        if(AudioTrackPlayer.isPlaying()) AudioTrackPlayer.stop();
        else onComplete();
    }

    /**
     * Built on the first tryToGetAudioFocus with media and music attributes; every focus change is
     * delivered to mOnAudioFocusChangeListener.
     */
    private void initializeAudioFocusRequestCompat()
    {
        AudioAttributesCompat attributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();

        mAudioFocusRequestCompat = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                .build();

    }

    private void notifySeqCompletion(int seqId)
    {
        // Calls into JavaScript are skipped while the activity is paused; onResumeActivity resends
        // index and play state.
        if (PlayerBridge.activityPaused) return;
        ArrayList<String> argv = new ArrayList<String>();
        argv.add(JSCallback.escapeString(queueName));
        argv.add(Integer.toString(seqId));
        JSCallback.invokeMethod("SpeechQueuePlayer.onSeqCompletion", argv);
    }

    /**
     * Expects one item per line with exactly nine comma-separated fields: speechType, seqId,
     * variant, fileName, s3Key, artist, title, delayMillis, retryCount. A line with another field
     * count raises an Error, so empty data, which splits into one empty line, fails too, and a
     * non-numeric number field throws NumberFormatException.
     */
    private synchronized void parseQueue(String data)
    {
        queue = new ArrayList<QueueItem>();
        String[] lines = data.split("\n");
        int prevSeqId = 0;
        String artist = "", title = "";
        for(String line : lines) {
            String[] fields = line.split(",");
            if (fields.length != 9) throw(new Error("speech queue format error: " + line));
            int seqId = Integer.parseInt(fields[1]);
            // Artist and title come from the first line of each run of equal seqIds and are reused
            // for the rest of the run; a leading run with seqId 0 keeps empty strings.
            if(seqId != prevSeqId) {
                prevSeqId = seqId;
                artist = fields[5];
                title = fields[6];
            }
            QueueItem item = new QueueItem(Integer.parseInt(fields[0]), seqId, Integer.parseInt(fields[2]), fields[3], fields[4], artist, title
                    , Integer.parseInt(fields[7]), Integer.parseInt(fields[8]));
            queue.add(item);
        }
    }

    /**
     * Only acts while playing; the PAUSE action makes onComplete end in STATE_PAUSED.
     */
    private synchronized void pauseMediaPlayer()
    {
        if (!isPlay) return;
        isPlay = false;
        notifyPlayStateChange();
        changeOnCompleteAction(PlayerConstants.ON_COMPLETE_PAUSE);
    }

    /**
     * isPlay is set before startOrChangePlaybackSpeed so its job actually starts audio at the
     * current index; a refused focus request does not stop playback here.
     */
    private synchronized void play(boolean initialPlay)
    {
        if(isPlay) return;
        isPlay = true;
        notifyPlayStateChange();
        if (mCurrentAudioFocusState != AUDIO_FOCUSED) tryToGetAudioFocus();
        state = PlaybackStateCompat.STATE_PLAYING;
        startOrChangePlaybackSpeed();
        updatePlaybackStatus();
        startForeground(initialPlay);
    }

    /**
     * amount is +1 for next, -1 for previous and 0 for replay. In item mode the target is
     * curQueueIndex + amount, clamped at 0, and the move waits the current item's delayMillis; in
     * block mode it goes to the first index of a seqId block with no delay.
     */
    private synchronized void playNextTrack(int amount)
    {
        int nextSong;
        // Null when the index is outside the queue, for example after running past the end; then
        // the delay is 0 and nothing is saved for it.
        QueueItem item = (curQueueIndex >= 0 && curQueueIndex < queue.size()) ? queue.get(curQueueIndex) : null;
        // the job below needs the value from before it is cleared
        final boolean wasMoveByBlock = moveByBlock;

        int delay = 0;
        if(moveByBlock) {
            moveByBlock = false;
            int curSeqId = (item != null) ? item.seqId : 0;
            int seqId = curSeqId;
            int blockStart;
            // Example with seqIds [1,1,2,2,3] at index 0 and amount 1: amount drops to 0, index 1
            // has the same seqId, and index 2 differs, so blockStart is 2. If no later block is
            // found, blockStart stays queue.size(), which the job treats as the end of the queue.
            if(amount > 0) {
                amount--;
                blockStart = queue.size();
                for (nextSong = curQueueIndex + 1; nextSong < queue.size(); nextSong++) {
                    seqId = queue.get(nextSong).seqId;
                    if (seqId != curSeqId) {
                        if (amount == 0) {
                            blockStart = nextSong;
                            break;
                        }
                        amount--;
                        curSeqId = seqId;
                    }
                }
            } else {
                // Backward, where amount 0 means replay: at index 3 of [1,1,2,2,3], amount 0 stops
                // at index 1 (seqId 1) and gives blockStart 2, the start of the current block.
                // Amount -1 passes that change, counts down to 0, finds no earlier change and
                // falls back to 0.
                amount = -amount;
                blockStart = 0;
                for (nextSong = curQueueIndex - 1; nextSong >= 0; nextSong--) {
                    seqId = queue.get(nextSong).seqId;
                    if (seqId != curSeqId) {
                        if (amount == 0) {
                            blockStart = nextSong + 1;
                            break;
                        }
                        amount--;
                        curSeqId = seqId;
                    }
                }
            }
            nextSong = blockStart;
        } else {
            nextSong = curQueueIndex + amount;
            if (nextSong < 0) {
                nextSong = 0;
            }
            // Item mode waits the delay of the item just finished, not the one about to play.
            delay = (item != null) ? item.delayMillis : 0;
        }
        // Set by startOrChangePlaybackSpeed so starting or resuming plays at once.
        if(noDelay) {
            noDelay = false;
            delay = 0;
        }
        final int nextIndex = nextSong;
        // Runs under the controller lock whether it is called here or later from the handler.
        Runnable job = () -> {
            synchronized (this) {
                curQueueIndex = nextIndex;
                QueueItem previousItem = item;
                // Past the end, the last item's seqId is saved unless a block move got here. The
                // queue then ends, or in repeat mode restarts at 0 with previousItem cleared so
                // the wrap does not save again.
                if(nextIndex >= queue.size()) {
                    if(!wasMoveByBlock && previousItem != null) saveCompletion(previousItem.seqId);
                    if(!modeRepeat) {
                        endQueue();
                        return;
                    }
                    if(resetCompletionWhenLoop) PlayerBridge.resetCompletionList(queueName);
                    curQueueIndex = 0;
                    previousItem = null;
                }
                QueueItem newItem = queue.get(curQueueIndex);
                // Metadata, notification and completion change only when the seqId changes, so the
                // items of one block count as one entry; the seqId being left is saved only on
                // natural progression.
                if (lastNotificationSeq != newItem.seqId) {
                    updateMediaSessionMetaData(newItem);
                    notificationManager.updateNotification();
                    if (!wasMoveByBlock && lastNotificationSeq != 0 && previousItem != null) saveCompletion(lastNotificationSeq);
                    lastNotificationSeq = newItem.seqId;
                }
                // While paused or stopped the index still moves, but no audio starts.
                if (isPlay) {
                    // A false result from the player ends the queue.
                    if(!AudioTrackPlayer.playSeqType(newItem.speechType, newItem.seqId, newItem.variant)) {
                        endQueue();
                        return;
                    }
                    notifyQueueIndexChange();
                }
            }
        };
        // A newer move replaces any pending one.
        cancelDelayedBlock();        
        if(delay > 0) {
            if(delayedJobHandler == null) delayedJobHandler = new Handler(playerService.getMainLooper());
            delayedJobHandler.postDelayed(job, delay);
            delayedBlock = job;
        }
        else job.run();
    }

    /**
     * Each callback handles its result and then pulls the next item, so a run has one download in
     * flight at a time; cookie ties callbacks to the run that started them.
     */
    private synchronized void processDownloadQueue(int cookie)
    {
        QueueItem item = downloadQueue.pollFirst();
        if (item == null) return;
        String s3Key = item.s3Key;
        // Keys already fetched by this controller are skipped without a download.
        if (downloaded.contains(s3Key)) {
            processDownloadQueue(cookie);
            return;
        }
        PatchDownloader.downloadS3FileToSqlite(s3Key, 0, item.speechType, item.seqId, item.variant, item.fileName, (success) -> {
            if (cookie != downloadQueueId) return;
            if (success) {
                downloaded.add(s3Key);
                // 1 marks the item as present, so a later startDownloading leaves it out.
                item.retryCount = 1;
                Log.d(TAG, "download success: " + item.fileName);
            } else {
                // An item that starts at 0 is tried at 0, -1, -2 and -3 and is dropped after the
                // fourth failure, when the count reaches -4.
                int retryCount = --item.retryCount;
                Log.d(TAG, "download failure: " + item.fileName);
                if (retryCount >= -3) {
                    // A failed item goes back at position 5, behind the next five waiting items,
                    // or at the end of a shorter queue, so others proceed before it is retried.
                    if (downloadQueue.size() <= 5) {
                        downloadQueue.add(item);
                    } else {
                        downloadQueue.add(5, item);
                    }
                }
            }
            processDownloadQueue(cookie);
        });
    }

    /**
     * Only from a halted state; an index left past the end by a finished queue restarts at 0.
     */
    private synchronized void resumeMediaPlayer(boolean initialPlay)
    {
        if (!isHalt()) return;
        if (curQueueIndex >= queue.size()) curQueueIndex = 0;
        play(initialPlay);
    }

    /**
     * Keeps completed seqIds as one comma-joined string keyed by queue name, e.g. "3,5" plus 7
     * gives "3,5,7"; a seqId already listed is not added again, but JavaScript is notified either
     * way.
     */
    private void saveCompletion(int seqId)
    {
        String seqIdString = Integer.toString(seqId);
        Context context = MyApplication.applicationContext;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String completion = preferences.getString(queueName, "");
        ArrayList<String> completionList = new ArrayList<String>();
        if (!completion.isEmpty()) completionList.addAll(Arrays.asList(completion.split(",")));
        if(!completionList.contains(seqIdString)) {
            completionList.add(seqIdString);
            String completionStringNew = TextUtils.join(",", completionList);
            editor.putString(queueName, completionStringNew);
            editor.apply();
        }
        notifySeqCompletion(seqId);
    }

    /**
     * Ends a pause or stop from onComplete: true (stop action) gives STATE_STOPPED and false
     * (pause action) gives STATE_PAUSED, replacing PAUSING or STOPPING. The notification stays
     * posted but leaves the foreground, and once stopped it is no longer ongoing.
     */
    private synchronized void setPaused(boolean paused)
    {
        playerService.stopForeground(false);
        sNotificationForeground = false;
        state = paused ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PAUSED;
        updatePlaybackStatus();
        notificationManager.updatePlayPauseAction();
        notificationManager.updateNotification();
    }

    /**
     * Queues every item whose retryCount is not 1 and starts a run with a fresh cookie, which
     * makes callbacks from any earlier run stale.
     */
    private synchronized void startDownloading()
    {
        downloadQueue = new LinkedList<QueueItem>();
        for (int i = 0; i < queue.size(); i++) {
            QueueItem item = queue.get(i);
            if (item.retryCount == 1) continue;
            downloadQueue.add(item);
        }
        if (downloadQueue.size() > 0) {
            downloadQueueId++;
            processDownloadQueue(downloadQueueId);
        }
    }

    /**
     * With initialPlay true, as on resume after a focus gain, only the flag is set. Otherwise the
     * first call after a pause posts the notification in the foreground and later calls refresh
     * it, and a failure to enter the foreground is logged, not raised.
     */
    private synchronized void startForeground(boolean initialPlay)
    {
        if (!sNotificationForeground) {
            if (!initialPlay) {
                Notification notification = notificationManager.createNotification();
                try {
                    playerService.startForeground(PlayerNotificationManager.NOTIFICATION_ID, notification);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            sNotificationForeground = true;
        } else {
            notificationManager.updatePlayPauseAction();
            notificationManager.updateRepeatIcon();
            notificationManager.updateNotificationContent();
            notificationManager.updateNotification();
        }
    }

    /**
     * Resets the action to play-next and replays the current index at once through playNextTrack.
     */
    private synchronized void startOrChangePlaybackSpeed()
    {
        cancelDelayedBlock();
        onCompleteAction = PlayerConstants.ON_COMPLETE_PLAY_NEXT;   // 1: play next track
        noDelay = true;
        playNextTrack(0);
    }

    /**
     * Does nothing without a session; artist and title are those of the item's seqId run.
     */
    private void updateMediaSessionMetaData(QueueItem data)
    {
        MediaSessionCompat session = playerService.getMediaSession();
        if (session == null) return;
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, data.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, data.title)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, notificationManager.albumArt)
                .build());
    }

    /**
     * Reports PAUSED for halted states and PLAYING otherwise, so PAUSING and STOPPING still show
     * as playing; position is fixed at 0 and speed at 1.
     */
    private void updatePlaybackStatus()
    {
        MediaSessionCompat session = playerService.getMediaSession();
        long actions = PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SEEK_TO;

        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(isHalt() ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, 0, 1)
                .build());
    }

    /**
     * Only acts while playing; the STOP action makes onComplete end in STATE_STOPPED.
     */
    public synchronized void endQueue()
    {
        if (!isPlay) return;
        isPlay = false;
        notifyPlayStateChange();
        changeOnCompleteAction(PlayerConstants.ON_COMPLETE_STOP);
    }

    /**
     * Only acts if focus was ever requested.
     */
    public synchronized void giveUpAudioFocus()
    {
        if (mAudioFocusRequestCompat != null) {
            AudioManagerCompat.abandonAudioFocusRequest(mAudioManager, mAudioFocusRequestCompat);
            mCurrentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Two presses within 1000 ms: the first replays the current block and the second, say at 800
     * ms, goes to the previous block; presses further apart each replay.
     */
    synchronized void instantReset()
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCommandTime <= 1000) {
            skip(false);
        } else {
            repeatSong();
        }
        lastCommandTime = currentTime;
    }

    public boolean isHalt()
    {
        return state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED;
    }

    public boolean isStoppingOrStopped()
    {
        return state == PlayerConstants.STOPPING || state == PlaybackStateCompat.STATE_STOPPED;
    }

    /**
     * The wake lock follows isPlay even while the activity is paused; only the JavaScript call is
     * skipped.
     */
    public void notifyPlayStateChange()
    {
        if (isPlay) wakeLock.acquire();
        else wakeLock.release();
        if (PlayerBridge.activityPaused) return;
        ArrayList<String> argv = new ArrayList<String>();
        argv.add(JSCallback.escapeString(queueName));
        argv.add(Boolean.toString(isPlay));
        JSCallback.invokeMethod("SpeechQueuePlayer.onPlayStateChanged", argv);
    }

    public void notifyQueueIndexChange()
    {
        if (PlayerBridge.activityPaused) return;
        ArrayList<String> argv = new ArrayList<String>();
        argv.add(JSCallback.escapeString(queueName));
        argv.add(Integer.toString(curQueueIndex));
        JSCallback.invokeMethod("SpeechQueuePlayer.onQueueIndexChanged", argv);
    }

    /**
     * Unlike the other notifications, this is sent even while the activity is paused.
     */
    public void notifyTimerComplete()
    {
        JSCallback.invokeMethod("SpeechQueuePlayer.onTimerComplete", null);
    }

    /**
     * Pause and stop actions are left in place; every other action is reset to play-next before
     * the move, so the next natural end advances one item.
     */
    public synchronized void onComplete()
    {
        int action = onCompleteAction;
        if(action == PlayerConstants.ON_COMPLETE_PAUSE || action == PlayerConstants.ON_COMPLETE_STOP) {
            setPaused(action == PlayerConstants.ON_COMPLETE_STOP);
            return;
        } else onCompleteAction = PlayerConstants.ON_COMPLETE_PLAY_NEXT;
        switch(action) {
            case PlayerConstants.ON_COMPLETE_PLAY_NEXT: playNextTrack(1); break;
            case PlayerConstants.ON_COMPLETE_PLAY_PREV: playNextTrack(-1); break;
            case PlayerConstants.ON_COMPLETE_REPLAY: playNextTrack(0); break;
        }
    }

    /**
     * Resends index and play state without the activity-paused check, bringing JavaScript up to
     * date after it missed updates.
     */
    public void onResumeActivity()
    {
        ArrayList<String> argv = new ArrayList<String>();
        argv.add(JSCallback.escapeString(queueName));
        argv.add(Integer.toString(curQueueIndex));
        JSCallback.invokeMethod("SpeechQueuePlayer.onQueueIndexChanged", argv);

        argv = new ArrayList<String>();
        argv.add(JSCallback.escapeString(queueName));
        argv.add(Boolean.toString(isPlay));
        JSCallback.invokeMethod("SpeechQueuePlayer.onPlayStateChanged", argv);        
    }

    /**
     * Cancels pending moves, drops focus, detaches from the static player before stopping it, and
     * releases the wake lock.
     */
    public synchronized void release()
    {
        cancelDelayedBlock();
        giveUpAudioFocus();
        AudioTrackPlayer.setPlayerController(null);
        AudioTrackPlayer.stop();
        wakeLock.release();
    }

    /**
     * Replays the current seqId block from its first item.
     */
    public synchronized void repeatSong()
    {
        moveByBlock = true;
        changeOnCompleteAction(PlayerConstants.ON_COMPLETE_REPLAY);
    }

    /**
     * Ignored while a pause or stop is already pending.
     */
    public synchronized void requestMediaPause()
    {
        if(state == PlayerConstants.STOPPING || state == PlayerConstants.PAUSING) return;
        pauseMediaPlayer();
    }

    public synchronized void resumeOrPause()
    {
        if(state == PlayerConstants.STOPPING || state == PlayerConstants.PAUSING) return;
        if (isHalt()) {
            resumeMediaPlayer(false);
        } else {
            pauseMediaPlayer();
        }
    }

    /**
     * A block replay then moves to the start of the block containing position, e.g. position 3 in
     * [1,1,2,2,3] plays from index 2.
     */
    public synchronized void setQueueIndex(int position)
    {
        curQueueIndex = position;
        moveByBlock = true;
        changeOnCompleteAction(PlayerConstants.ON_COMPLETE_REPLAY);
    }

    /**
     * Moves to the start of the next or previous seqId block.
     */
    public synchronized void skip(boolean toNext)
    {
        int action = toNext ? PlayerConstants.ON_COMPLETE_PLAY_NEXT : PlayerConstants.ON_COMPLETE_PLAY_PREV;
        moveByBlock = true;
        changeOnCompleteAction(action);
    }

    /**
     * Only from a halted state; lastNotificationSeq is reset so the first item updates the
     * metadata, and playback starts before downloading begins.
     */
    public synchronized void startQueue(String name, String data, int index)
    {
        if (!isHalt()) return;
        queueName = name;
        parseQueue(data);
        curQueueIndex = index;
        lastNotificationSeq = 0;
        play(false);
        startDownloading();
    }

    /**
     * Always invalidates in-flight download callbacks; the service is stopped and its notification
     * removed only when asked and running.
     */
    public synchronized void stopPlaybackService(boolean removeNotification)
    {
        if (PlayerService.isRunning && removeNotification) {
            playerService.stopForeground(true);
            playerService.stopSelf();
        }
        downloadQueueId++;
    }

    /**
     * Records AUDIO_FOCUSED only for a granted request; any other result counts as no focus.
     */
    public synchronized void tryToGetAudioFocus()
    {
        if (mAudioFocusRequestCompat == null) initializeAudioFocusRequestCompat();
        int result = AudioManagerCompat.requestAudioFocus(mAudioManager, mAudioFocusRequestCompat);
        mCurrentAudioFocusState = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                ? AUDIO_FOCUSED
                : AUDIO_NO_FOCUS_NO_DUCK;
    }

    /**
     * One parsed queue line; retryCount also tracks download state, with 1 meaning present and
     * values below it falling by one per failed attempt.
     */
    private static class QueueItem
    {
        public int speechType;
        public int seqId;
        public String fileName;
        public String s3Key;
        public String artist;
        public String title;
        public int variant;
        public int delayMillis;
        public int retryCount;
        QueueItem(int _speechType, int _seqId, int _variant, String _fileName, String _s3Key, String _artist, String _title, int _delayMillis, int _retryCount)
        {
            speechType = _speechType;
            seqId = _seqId;
            variant = _variant;
            fileName = _fileName;
            s3Key = _s3Key;
            artist = _artist;
            title = _title;
            delayMillis = _delayMillis;
            retryCount = _retryCount;
        }
    }

}
