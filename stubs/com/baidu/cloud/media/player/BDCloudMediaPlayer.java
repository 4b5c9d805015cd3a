package com.baidu.cloud.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the Baidu cloud player SDK (not served; its player is native code): the app's
 * credentials for the player, and a player that hands each call on to Android's MediaPlayer.
 * Times are in milliseconds; listeners are called on the thread that created the player.
 */
public class BDCloudMediaPlayer implements IMediaPlayer {

    private static String appId;
    private static String accessKey;

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAK(String ak) {
        accessKey = ak;
    }

    public BDCloudMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        player.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) ->
                errorListener != null && errorListener.onError(this, what, extra));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** A local path or a URL. */
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    /** A URL requested with the given headers. */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        player.setDataSource(context, Uri.parse(path), headers);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    /** Like the SDK's player, a call in a state that can't pause or stop does nothing. */
    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException ignored) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }
}
