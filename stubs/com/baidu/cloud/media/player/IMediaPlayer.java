package com.baidu.cloud.media.player;

/**
 * Stand-in for the Baidu cloud player SDK's player interface (not served): the listener types
 * the app sets on {@link BDCloudMediaPlayer}.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
