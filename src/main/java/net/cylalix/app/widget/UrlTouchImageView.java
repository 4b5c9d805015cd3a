/*
 * Zoomable image page that shows a large progress bar until an image loads, then swaps in the
 * image. setUrl picks decoding options by whether the address contains ".webp" and loads the
 * bitmap through ImageLoader. On completion or failure it hides the bar and shows either the
 * bitmap or a default icon. The context, bar and image view are protected, and init can be
 * overridden, so subclasses can reuse the layout.
 */
package net.cylalix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.R;
import net.cylalix.app.utils.ArchivesUtil;

public class UrlTouchImageView extends RelativeLayout {

    protected Context mContext;
    protected ProgressBar mProgressBar;
    protected TouchImageView mImageView;

    public UrlTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * The image view is added first and the bar second, so the bar draws on top; the image stays
     * GONE until a load finishes.
     */
    protected void init() {
        mImageView = new TouchImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        this.addView(mImageView);
        mImageView.setVisibility(View.GONE);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        // Margins are raw pixels, not dp: the bar spans the width less 30 px on each side and is
        // centred vertically.
        params.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setIndeterminate(false);

        this.addView(mProgressBar);

    }

    public void setUrl(String imgUrl,boolean isWebp) {

        DisplayImageOptions options;
        // Any address containing ".webp" anywhere, such as "a.webp?x=1", gets the webp options
        // with the isWebp flag; all others, such as "a.png", get the jpg/png options, and isWebp
        // is ignored for them.
        if(imgUrl.contains(".webp")){
            options =ArchivesUtil.defaultOptions(isWebp);
        }else {
            options =ArchivesUtil.jpgORpngOptions();
        }
        // loadImage binds to no view, so the listener must set the bitmap itself; the view
        // argument of the callbacks is unused.
        ImageLoader.getInstance().loadImage(imgUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            // A failed load shows the placeholder, like a completed load with a null bitmap.
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                onLoadingComplete(imageUri, view, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // Null covers a failed load as well as a completed one without a bitmap. The
                // default icon is centred unscaled, while a real image gets MATRIX so the view's
                // image matrix controls how it is drawn.
                if (loadedImage == null) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    Bitmap error = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_collection_default);
                    mImageView.setImageBitmap(error);
                } else {
                    mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    mImageView.setImageBitmap(loadedImage);
                }
                // onLoadingCancelled changes nothing, so after a cancelled load the bar stays
                // visible and the image stays hidden.
                mImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Replaces the scale type picked by the load, until the next load completes and sets it again.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

}
