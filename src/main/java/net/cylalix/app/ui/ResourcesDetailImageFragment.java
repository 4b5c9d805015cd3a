/*
 * Shows one image resource with pinch zoom through PhotoViewAttacher. onViewCreated finds the
 * image and progress views, and onActivityCreated attaches the zoom helper and starts loading. The
 * image comes from the downloaded file as a file URI when it exists, else from downUrl if
 * non-empty; if neither applies, nothing is loaded. ImageLoader callbacks toggle the progress bar,
 * show a failure toast, or refresh the attacher once the bitmap arrives. When the view is
 * destroyed the displayed bitmap is recycled, and the lifecycle overrides report to the analytics
 * helper.
 */
package net.cylalix.app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

import java.io.File;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.upload.ResourcesBean;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.photoview.PhotoViewAttacher;

public class ResourcesDetailImageFragment extends Fragment {
    ResourcesBean resourceInfo;
    String userId;

    private View mParentView;
    private BaseActivity mActivity;
    private JyUser mJyUser;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private PhotoViewAttacher mAttacher;

    public static ResourcesDetailImageFragment newInstance(ResourcesBean resourceInfo, String userId) {
        ResourcesDetailImageFragment fragment = new ResourcesDetailImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        args.putString("userId", userId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_image_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mJyUser = EyuApplication.I.getJyUser();
        mActivity = (BaseActivity) getActivity();
        mImageView = view.findViewById(R.id.imgView_preview);
        mProgressBar = view.findViewById(R.id.progressBar_image);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because mImageView is only set in onViewCreated, which runs first.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                // Taps are forwarded only when the host is a ResourcesDetailDefaultActivity; other
                // hosts ignore them.
                if (mActivity instanceof ResourcesDetailDefaultActivity) {
                    ((ResourcesDetailDefaultActivity) mActivity).onAttacher();
                }

            }
        });
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no other long-click handling runs.
                return true;
            }
        });

        loadImage();
    }

    private boolean isFileExists() {
        // new File throws NullPointerException on a null path, so resourceInfo must carry a
        // download path.
        String downLoadFilePath = resourceInfo.getDownLoadFilePath();
        File tempFile = new File(downLoadFilePath);
        return tempFile.exists();
    }

    private void loadImage() {
        String imgUrl = "";
        if (isFileExists()) {
            // ImageLoader needs the file scheme prefix to read a local path; the remote branch
            // passes downUrl unchanged.
            imgUrl = "file://" + resourceInfo.getDownLoadFilePath();
            openImage(imgUrl);
        } else {
            if (!TextUtils.isEmpty(resourceInfo.getDownUrl())) {
                imgUrl = resourceInfo.getDownUrl();
                openImage(imgUrl);
            }
        }
        Log.d("HKX",imgUrl);

    }

    /**
     * 加载大图
     */
    private void openImage(String uri) {

        // The listener's callbacks check that an activity exists and is not finishing before
        // touching views, so a result that arrives after the user leaves is dropped.
        ImageLoader.getInstance().displayImage(uri, mImageView, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    String message = null;
                    // Each known failure type picks its own toast text, and the spinner is hidden
                    // afterwards.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "下载错误";
                            break;
                        case DECODING_ERROR:
                            message = "图片无法显示";
                            break;
                        case NETWORK_DENIED:
                            message = "网络有问题，无法下载";
                            break;
                        case OUT_OF_MEMORY:
                            message = "图片太大无法显示";
                            break;
                        case UNKNOWN:
                            message = "未知的错误";
                            break;
                    }
                    Toast.makeText(getActivity(), message,
                            Toast.LENGTH_SHORT).show();
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mProgressBar.setVisibility(View.GONE);
                    // The attacher recomputes its scale for the new drawable's size; without this,
                    // zoom would use the placeholder's bounds.
                    mAttacher.update();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleImageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void recycleImageView() {
        // The drawable is read before it is cleared so that its bitmap can still be reached for
        // recycling.
        Drawable d = mImageView.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            b.recycle();
        }
        mImageView.setImageBitmap(null);
        if (d != null) {
            // Detaching the callback stops the old drawable from keeping a reference to this view.
            d.setCallback(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes in a pager reach the analytics helper, like pause and resume above.
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
