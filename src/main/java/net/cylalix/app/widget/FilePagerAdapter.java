/*
 * Pages a list of image locations in a gallery pager. It builds one zoomable view per page and
 * records the primary page's image view on the pager. Each entry is URL-decoded before display. A
 * tap closes the hosting Activity unless the save dialog is up. A long press opens a dialog whose
 * one option reloads the image through ImageLoader, writes it as a JPEG into a "diandi" folder and
 * asks the media scanner to index it. The static saveDialogShown flag ties these together: a long
 * press sets it, dismissing the dialog clears it, and the tap handler reads it.
 */
package net.cylalix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.UIHelper;

public class FilePagerAdapter extends BasePagerAdapter {

    private final Context context;
    /**
     * Passed unchanged to every page's view in setUrl.
     */
    private final boolean isWebp;
    /**
     * Holds the latest scanner connection so that its client callbacks, created in the same step,
     * can reach it to scan and then disconnect; each save replaces it.
     */
    MediaScannerConnection msc=null;
    /**
     * Static, so it is shared by every adapter instance. It is set when the save dialog opens and
     * reset when the dialog is dismissed.
     */
    public static boolean saveDialogShown = false;

    public FilePagerAdapter(Context ctx, List<String> resources,boolean isWebp) {
        super(ctx, resources);
        this.isWebp=isWebp;
        this.context=ctx;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Both casts assume this adapter is attached only to a GalleryViewPager and that each page
        // object is the FileTouchImageView from instantiateItem; anything else throws
        // ClassCastException.
        GalleryViewPager pager = (GalleryViewPager)container;
        FileTouchImageView view =(FileTouchImageView) object;
        // Updated each time the primary page changes, so the pager always refers to the visible
        // page's image view.
        pager.mCurrentView = view.getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        FileTouchImageView view = new FileTouchImageView(mContext);
        String url = this.mResources.get(position);
        Log.i("ddd",url);
        try {
            // Turns percent escapes back into characters, so "a%20b.jpg" becomes "a b.jpg";
            // URLDecoder also turns '+' into a space, and if decoding fails the raw entry is kept.
            url= URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A final copy is needed because the listener classes below capture it, while url itself
        // was reassigned.
        final String decodedUrl = url;
        view.setUrl(url,isWebp);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 places the new page beneath any children already in the container.
        collection.addView(view, 0);

        view.getImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("nnn","onlongclick");
                // Guards against opening a second dialog on top of the first. The decoded url
                // shown on screen is passed, as the raw entry may name no file.
                if (!saveDialogShown) {
                    saveDialogShown=true;
                    showSaveDialog(decodedUrl);
                }
                // Returning false lets Android still deliver a click on release; by then
                // saveDialogShown is true, so the tap handler below does not close the Activity.
                return false;
            }
        });
        view.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity is closed only when the context is an Activity and no save dialog
                // is open; the click is reported to analytics either way.
                if(!saveDialogShown){
                    Log.i("nnn","onClick");
                    if(context instanceof Activity){
                        ((Activity)context).finish();
                    }
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return view;
    }
    private void showSaveDialog(final String url){

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        // Clearing the flag on dismiss re-enables both the long press and tap-to-close.
        dialogBuilder.setOnDismissListener(dialog -> saveDialogShown = false);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.msg_savepic_dialog_view, null);
        TextView savepic_tv=dialogView.findViewById(R.id.savepic_tv);
        savepic_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first clears saveDialogShown before the save begins.
                dialogBuilder.dismiss();
                savePicture(url);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialogBuilder.setCustomView(dialogView);
        dialogBuilder
                .withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();

    }

    private void savePicture(String imageurl){
       final String img;
        if(!imageurl.startsWith("file://")){
            img="file://"+imageurl;
        }else {
            img=imageurl;
        }

        // The bitmap is fetched again rather than taken from the page view; the writing happens
        // only in onLoadingComplete.
        ImageLoader.getInstance().loadImage(img, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                UIHelper.showDialog(mContext, "正在保存...");
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                UIHelper.dismissdialog();
            }
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                UIHelper.dismissdialog();
                try {
                    String rootPath;
                    // The flag picks the app's own home directory over the shared external storage
                    // root; either way the picture goes into a "diandi" subfolder, created if
                    // absent.
                    if (EyuApplication.notExternalStorageLegacy)
                        rootPath=EyuApplication.homeFile+"/diandi/";
                    else
                        rootPath=Environment.getExternalStorageDirectory()+"/diandi/";
                    File dirs = new File(rootPath);
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    // The name is year-month-day hours.minutes.seconds plus ".jpg", so two saves
                    // within the same second write to the same file.
                    String pictureName = DateFormat.format("yyyy-MM-dd HH.mm.ss",
                            System.currentTimeMillis()).toString()+".jpg";
                    final String photoNamePath = rootPath+pictureName;
                    try (FileOutputStream out = new FileOutputStream(
                                photoNamePath)) {
                        // JPEG at quality 100, the maximum. Any exception while writing is logged
                        // and returns before the toast and the media scan.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        Toast.makeText(mContext,"已保存到相册",Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("eee",e.toString());
                        return;
                    }


                    try {
                        // Two routes make the new file visible to gallery apps: the scan-file
                        // broadcast and a direct MediaScannerConnection.
                        context.sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://"
                                                + photoNamePath)));
                        msc = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {

                            @Override
                            public void onMediaScannerConnected() {
                                // Scanning can start only once connected, and disconnecting in
                                // onScanCompleted releases the connection once this file is done.
                                msc.scanFile(photoNamePath, "image/jpeg");
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                msc.disconnect();

                            }
                        });
                        msc.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("eee",e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }
}
