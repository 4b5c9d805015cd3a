/*
 * Transcodes one local video to a cache path named after the input file, at no more than 960 px
 * wide and 2000 kbps, and passes the resulting path to a CallBack. compress checks the file, then
 * either returns at once or calls doTransCode, which starts the transcoder and may show a progress
 * dialog 200 ms later. The transcoder's listener updates that dialog, and when the transcode ends
 * it dismisses the dialog through destroyDialog and passes the output path or the original path.
 * Each instance serves one compression, because finished is never reset.
 */
package net.cylalix.app.upload;

import android.app.Activity;
import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.callback.CallBack;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.BaseAppLifeCycle;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.widget.UploadDialog;

public class VideoCompressUtils
{
    private final String filePath;
    private final Context context;
    private UploadDialog mCompressDialog;
    private boolean showProgress;
    /**
     * Written by destroyDialog and read by the delayed runnable, which skips creating the dialog
     * once the transcode has ended.
     */
    private volatile boolean finished;
    /**
     * Set only when the delayed runnable runs; until then checkProgressValid is false and progress
     * updates are dropped.
     */
    private Activity mActivity;
    private static final int NO_COMPRESS_SIZE = 0;
    private PLShortVideoTranscoder mShortVideoTranscoder;

    private VideoCompressUtils(Context context,String filePath)
    {
        this.context = context;
        this.filePath = filePath;
    }

    public static VideoCompressUtils getInstance(Context context,String filePath){
        return new VideoCompressUtils(context,filePath);
    }


    /**
     * A missing file yields null, and a length below NO_COMPRESS_SIZE yields the original path;
     * any other file is transcoded.
     */
    public void compress(boolean showProgress, CallBack<String> callBack){
        this.showProgress = showProgress;
        if(!FileUtil.checkFileExist(filePath)){
            callBack.doNext(null);
            return;
        }
        long length = FileUtils.getLength(filePath);
        if(length < NO_COMPRESS_SIZE){
            callBack.doNext(filePath);
            return;
        }
        doTransCode(callBack);
    }

    private void doTransCode(final CallBack<String> callBack)
    {
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        String cacheFilePath = net.cylalix.app.utils.FileUtil.getCacheFilePath(fileName);
        mShortVideoTranscoder = new PLShortVideoTranscoder(context, filePath, cacheFilePath);

        PLMediaFile mediaFile = new PLMediaFile(filePath);
        // Bitrate is handled in kbps and capped at 2000, then scaled back to bps: 4,500,000 bps
        // becomes 4500, is capped to 2000 and is passed as 2,000,000.
        int videoBitrate = mediaFile.getVideoBitrate() / 1000;
        int videoWidth = mediaFile.getVideoWidth();
        int videoHeight = mediaFile.getVideoHeight();
        //最大不超过2000kbps
        if(videoBitrate > 2000){
            videoBitrate = 2000;
        }
        // A wider video is scaled down to 960 px with its aspect ratio kept: 1920x1080 gives 1080
        // / 1920 * 960 = 540, so 960x540.
        if (videoWidth > 960)
        {
            videoHeight = (int) ((float) videoHeight / videoWidth * 960);
            videoWidth = 960;
        }

        boolean convert = mShortVideoTranscoder.transcode(videoWidth, videoHeight,videoBitrate * 1000, 0, false, new PLVideoSaveListener()
        {
            @Override
            public void onSaveVideoSuccess(String outputPath)
            {
                destroyDialog();

                callBack.doNext(outputPath);
            }

            @Override
            public void onSaveVideoFailed(int errorCode)
            {
                destroyDialog();
                callBack.doNext(filePath);
            }

            @Override
            public void onSaveVideoCanceled()
            {
                destroyDialog();
                callBack.doNext(filePath);
            }

            @Override
            public void onProgressUpdate(float percentage)
            {
                updateProgress(percentage);
            }
        });

        // If the transcoder does not start, the caller gets the original path, as after a failure.
        if(convert){
            //显示弹窗
            showDialog();
        }else{
            destroyDialog();
            callBack.doNext(filePath);
        }
    }

    private void showDialog(){
        // The dialog is created after 200 ms on the UI thread, on whatever activity is on top
        // then, unless the transcode has already finished.
        EyuApplication.I.postDelayOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                mActivity = BaseAppLifeCycle.getTopActivity();
                if(checkProgressValid() && !finished){
                    mCompressDialog = new UploadDialog(mActivity, R.style.NewLoading);
                    mCompressDialog.show();
                    mCompressDialog.setTips("压缩中");
                    mCompressDialog.setCurrent(1);
                    mCompressDialog.setTotal(1);
                    mCompressDialog.setCancelable(false);
                }
            }
        }, 200);

    }

    /**
     * Marks the work finished so that a dialog still pending from showDialog is never created, and
     * dismisses the dialog only while the activity is alive and the dialog is showing.
     */
    public void destroyDialog(){
        finished = true;
        if(checkProgressValid()){
            if(mCompressDialog != null && mCompressDialog.isShowing()){
                mCompressDialog.dismiss();
            }
        }
    }

    private void updateProgress(float percentage){
        if (checkProgressValid())
        {
            // Values outside 0 to 100 are dropped, and the rest are multiplied by 100 before they
            // reach the dialog, so 0.5 becomes 50.
            if (percentage < 0 || percentage > 100)
            {
                return;
            }
            if (mCompressDialog != null)
            {
                mCompressDialog.setProgress(percentage * 100);
            }
        }
    }

    /**
     * Progress UI is touched only when the caller asked for it and the activity captured by
     * showDialog exists and is not finishing.
     */
    private boolean checkProgressValid(){
        return mActivity != null && !mActivity.isFinishing() && showProgress;
    }
}
