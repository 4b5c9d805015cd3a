/*
 * Keeps one process-wide current player so only one plays at a time. Registering a different
 * player releases the old one, and page lifecycle code pauses or releases whichever player is
 * current.
 */
package net.cylalix.app.nicevideoplayer;

/**
 * 当前播放器：新的开始播放时释放上一个，页面暂停时暂停它，页面销毁时释放它
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;

    private NiceVideoPlayer mCurrentPlayer;

    private NiceVideoPlayerManager() {
    }

    /**
     * Creates the single instance on first use. It is synchronized so two threads calling at once
     * cannot build two managers.
     */
    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        // Registering the same player again does not release it. Only a different, earlier player
        // is released.
        if (mCurrentPlayer != null && mCurrentPlayer != player) {
            mCurrentPlayer.release();
        }
        mCurrentPlayer = player;
    }

    public void suspendNiceVideoPlayer() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.pause();
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.release();
            // After the reference is cleared, suspend and release do nothing until another player
            // registers.
            mCurrentPlayer = null;
        }
    }
}
