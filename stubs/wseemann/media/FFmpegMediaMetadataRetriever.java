package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Stands for FFmpegMediaMetadataRetriever, whose FFmpeg core is native code that can't load here:
 * it hands on to Android's MediaMetadataRetriever, reading URLs (http, https, ...)
 * through its URL form and anything else as a file path.
 */
public class FFmpegMediaMetadataRetriever {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path != null && path.contains("://")) {
            // Android's retriever reads fewer formats and protocols than FFmpeg.
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    /** {@code option} takes MediaMetadataRetriever's OPTION_* values. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
