/*
 * Plays one audio URL at a time through a shared MediaPlayer, doing player setup and release on a
 * dedicated HandlerThread and delivering most listener callbacks through a Handler on the thread
 * that built the manager. Callers begin with startAudioPlayer(url, listener, needDownload), which
 * either downloads the URL into an MD5-named cache file first or queues a prepare message
 * directly. The prepare step plays the cached file when it exists and otherwise streams the URL.
 * Player events arrive on this object, which is registered as every MediaPlayer listener, and are
 * re-posted to the current IAudioMediaListener. The current URL, listener and cached duration are
 * shared state that releaseLastData clears whenever playback is released.
 */
package net.cylalix.app.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.whty.apigateway.security.login.MD5Util;

import java.io.File;
import java.util.TimerTask;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.client.util.HttpUtils;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.utils.log.Log;

public class AudioMediaManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    public static String TAG = "AudioMediaManager";
    /**
     * Lazily created by instance(); every caller of instance() shares this one manager and its
     * player.
     */
    private static AudioMediaManager mMediaManager;
    private IAudioMediaListener mListener;
    MediaHandler mMediaHandler;
    HandlerThread mMediaHandlerThread;
    Handler mainThreadHandler;
    /**
     * Volatile because the handler thread replaces this player while public methods read it from
     * the caller's thread.
     */
    private volatile MediaPlayer mediaPlayer = new MediaPlayer();
    private String currentPlayingUrl;
    private boolean needListenerPregress;
    /**
     * Last positive duration seen, returned when the player reports none; reset to 0 by
     * releaseLastData.
     */
    private int mp3Duration = 0;
    public static final int HANDLER_PREPARE = 0;
    public static final int HANDLER_RELEASE = 2;

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one; that thread then receives the listener callbacks.
     */
    public AudioMediaManager() {
        super();
        mMediaHandlerThread = new HandlerThread(TAG);
        mMediaHandlerThread.start();
        mMediaHandler = new MediaHandler(mMediaHandlerThread.getLooper());
        mainThreadHandler = new Handler();
    }

    public static AudioMediaManager instance() {
        if (mMediaManager == null) {
            mMediaManager = new AudioMediaManager();
        }
        return mMediaManager;
    }

    public void startAudioPlayer(String url, IAudioMediaListener lister,
            boolean needDownload) {
        Log.d(TAG, "initAudioPlayer url - " + url);
        // The previous listener is told playback ended before its state is cleared, even when the
        // same URL is requested again.
        if (mListener != null) {
            mListener.onCompletion();
        }
        // 正在播放这条音频，不需要startPlayer
        if (currentPlayingUrl != null && currentPlayingUrl.equals(url)) {
            releaseMediaPlayer();
            return;
        }
        // The release message is queued ahead of the prepare message on the same looper, so the
        // old player is released before the new one is built.
        releaseMediaPlayer();
        currentPlayingUrl = url;
        mListener = lister;
        needListenerPregress = needDownload;
        if (needDownload && url.startsWith("http")) {
            downLoadMp3(url);
        } else {
            startAudioPlayer();
        }
    }

    /**
     * The handler reads currentPlayingUrl when the message runs, not when it is queued.
     */
    private void startAudioPlayer() {
        Message message = new Message();
        message.what = HANDLER_PREPARE;
        mMediaHandler.sendMessage(message);
    }

    public void releaseMediaPlayer() {
        Log.d(TAG, "releaseMediaPlayer");
        // State is cleared at once on the caller's thread, so callbacks posted after this find no
        // listener.
        releaseLastData();
        Message message = new Message();
        message.what = HANDLER_RELEASE;
        mMediaHandler.sendMessage(message);
    }


    public void releaseLastData() {
        currentPlayingUrl = null;
        mListener = null;
        needListenerPregress = false;
        mp3Duration = 0;
    }

    // onPrepared回调时才能开始播放
    public void startPlayer() {
        try {
            Log.d(TAG, "startPlayer");
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    public void pausePlayer() {
        try {
            Log.d(TAG, "pausePlayer");
            mediaPlayer.pause();
        } catch (Exception e) {
        }
    }

    public void stopPlayer() {
        try {
            Log.d(TAG, "stopPlayer");
            mediaPlayer.stop();
            releaseMediaPlayer();
        } catch (Exception e) {
        }
    }

    /**
     * A released player counts as not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Seeking is ignored unless audio is currently playing, so a paused or released player cannot
     * be seeked.
     */
    public void seekTo(int time) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * MediaPlayer delivers callbacks on the Looper of the thread that created it, here the handler
     * thread, so playback starts there and only the listener call moves to mainThreadHandler.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        startPlayer();
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a release in between drops this
                // notification.
                if (mListener != null) {
                    mListener.onPrepared();
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        Log.d(TAG, "onBufferingUpdate");
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete");
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        Log.d(TAG, "onError what - " + what + " extra - " + extra);
        // error codes 38 / -38 are not reported to the listener
        if (what == 38 || what == -38) {

        } else {

            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(what, extra);
                    }
                }
            });
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
        Log.d(TAG, "onInfo what - " + what + " extra - " + extra);
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInfo(what, extra);
                }
            }
        });
        // Returning false leaves the info event unhandled; it is only forwarded.
        return false;
    }

    public int getCurrentPosition() {
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the last positive duration: after 185000 was seen, a later call reporting 0 still
     * returns 185000. An IllegalStateException returns 0 without touching the cached value.
     */
    public int getDuration() {
        int current = 0;
        try {
            current = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }
        Log.d(TAG, "getDuration - " + current);
        if (current > 0) {
            mp3Duration = current;
        }
        return mp3Duration;
    }

    /**
     * Runs on mMediaHandlerThread, so prepare and release messages are handled one at a time in
     * the order sent.
     */
    public class MediaHandler extends Handler {
        public MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case HANDLER_PREPARE:
                try {
                    // Same name scheme as downLoadMp3, so a finished download is found here and
                    // played from disk.
                    String mp3name = MD5Util.getMD5(currentPlayingUrl);
                    String filePath = FileUtil.getAudioCacheFilePath()
                            + File.separator + mp3name + ".mp3";
                    // A fresh player is built on each prepare because a released MediaPlayer
                    // cannot be reused.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    if (new File(filePath).exists()) {
                        mediaPlayer.setDataSource(filePath);

                    } else {
                        // Streaming fallback: the URI is opened with the application context.
                        mediaPlayer.setDataSource(EyuApplication.I
                                .getApplicationContext(),
                                Uri.parse(currentPlayingUrl));
                    }
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnPreparedListener(AudioMediaManager.this);
                    mediaPlayer
                            .setOnCompletionListener(AudioMediaManager.this);
                    mediaPlayer
                            .setOnBufferingUpdateListener(AudioMediaManager.this);
                    mediaPlayer
                            .setOnSeekCompleteListener(AudioMediaManager.this);
                    mediaPlayer.setOnErrorListener(AudioMediaManager.this);
                    mediaPlayer.setOnInfoListener(AudioMediaManager.this);
                    // Preparation is asynchronous so the handler thread is not blocked; playback
                    // begins in onPrepared.
                    mediaPlayer.prepareAsync();
                    // Records the duration early only if the player already reports a positive
                    // value.
                    getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HANDLER_RELEASE:
                mediaPlayer.release();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Downloads the URL into the audio cache as MD5(url).mp3, the path the prepare step checks,
     * and queues a prepare once the file is there.
     */
    void downLoadMp3(final String mp3url) {
        Log.d("AudioMediaManager", "downLoadMp3:" + mp3url);
        HttpUtils httpUtils = new HttpUtils();

        String fileName = MD5Util.getMD5(mp3url);
        String mp3Path = FileUtil.getAudioCacheFilePath() + File.separator
                + fileName + ".mp3";
        {
            File mp3File = new File(mp3Path);
            // 已经下载过就直接读取本次的数据
            if (mp3File.exists()) {
                startAudioPlayer();
                return;
            }
        }

        // A failed download is reported to the listener as an I/O error.
        httpUtils.download(mp3url, mp3Path, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File file = responseInfo.result;

                // Playback starts only if this URL is still current; if the caller switched away,
                // the file stays cached for a later request.
                if (currentPlayingUrl != null
                        && currentPlayingUrl.equals(mp3url)) {
                    startAudioPlayer();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A partly written file would be taken for a finished download next time.
                new File(mp3Path).delete();
                if (currentPlayingUrl != null
                        && currentPlayingUrl.equals(mp3url)) {
                    IAudioMediaListener listener = mListener;
                    // Cleared so that the next call with this URL downloads it again.
                    releaseLastData();
                    if (listener != null) {
                        listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            }
        });
    }

    /**
     * Runs on a Timer thread, so each run posts onProgressChanged to mainThreadHandler for
     * whichever listener is current at that moment.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onProgressChanged();
                    }
                }
            });

        }
    }
}
