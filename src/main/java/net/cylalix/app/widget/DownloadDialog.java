/*
 * Dialog whose whole content is a horizontal progress bar, created in code with a maximum of 100.
 */
package net.cylalix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 下载进度对话框：一条 0~100 的进度条
 */
public class DownloadDialog extends Dialog {

    private final ProgressBar progressBar;

    public DownloadDialog(Context context, int theme) {
        super(context, theme);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        setContentView(progressBar);
    }

    public void setProgress(float progress) {
        // The cast drops the fraction, so 42.9 shows as 42.
        progressBar.setProgress((int) progress);
    }
}
