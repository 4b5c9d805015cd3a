package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands for the Qiniu short-video transcoder (not served; no served package transcodes): on its
 * own thread it writes the source's bytes to the output file unchanged, reporting progress as a
 * fraction, then success with the output path, or failure (code -1) when that cannot be done.
 */
public class PLShortVideoTranscoder {

    private final String src;
    private final String dst;

    public PLShortVideoTranscoder(Context context, String src, String dst) {
        this.src = src;
        this.dst = dst;
    }

    /** Starts the job; false when the source is missing. Size and bitrate are not applied. */
    public boolean transcode(int width, int height, int bitrate, int rotate, boolean reverse,
                             final PLVideoSaveListener listener) {
        // Rotate and reverse are ignored too, and the bytes are copied as they are, where the SDK
        // re-encodes.
        final File source = new File(src);
        if (!source.isFile()) {
            return false;
        }
        new Thread(() -> {
            File out = new File(dst);
            if (out.getAbsolutePath().equals(source.getAbsolutePath())) {
                listener.onSaveVideoSuccess(dst);
                return;
            }
            out.getParentFile().mkdirs();
            long total = source.length();
            long done = 0;
            try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    listener.onProgressUpdate(total == 0 ? 1f : (float) done / total);
                }
            } catch (IOException e) {
                listener.onSaveVideoFailed(-1);
                return;
            }
            listener.onSaveVideoSuccess(out.getAbsolutePath());
        }, "transcode").start();
        return true;
    }
}
