/*
 * Shows local images and videos in a three-column grid, lets the user pick some, and returns the
 * picks to the calling screen as a "urls" list or a single "videos" path. onCreate reads the
 * limits from the intent, builds the grid and asks for storage permission; once it is granted,
 * readLocalMedia fills the grid. Taps on the grid go through changeCheckboxState, which applies
 * the selection rules and then refreshes the bottom bar through onChange and updateDoneButton. The
 * static ImageListContent lists carry picks to ImagePreviewActivity and back, and transferData
 * rebuilds the local selection from them. EventBus messages and the cancel, next and confirm
 * buttons end the screen.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cylalix.app.adapter.ImageSelectedAdapter;
import net.cylalix.app.eyu.R;
import net.cylalix.app.http.subscriber.BaseSubscriber;
import net.cylalix.app.imageselect.CompleteSelectedEvent;
import net.cylalix.app.imageselect.FolderListContent;
import net.cylalix.app.imageselect.ImageEditEvent;
import net.cylalix.app.imageselect.ImageItem;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.imageselect.NoDoubleChildClickListener;
import net.cylalix.app.imageselect.OnImageRecyclerViewInteractionListener;
import net.cylalix.app.manager.UploadFileManager;
import net.cylalix.app.upload.CompressImage;
import net.cylalix.app.upload.GridSpacingItemDecoration;
import net.cylalix.app.upload.ImagePopupWindow;
import net.cylalix.app.upload.ImageVideoAdapter;
import net.cylalix.app.upload.PictureImageGridAdapter;
import net.cylalix.app.upload.TimeUtil;
import net.cylalix.app.upload.loadhelper.LocalMedia;
import net.cylalix.app.upload.loadhelper.LocalMediaFolder;
import net.cylalix.app.upload.loadhelper.LocalMediaLoader;
import net.cylalix.app.upload.loadhelper.PictureMimeType;
import net.cylalix.app.utils.AnimUtils;
import net.cylalix.app.utils.DisplayUtil;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.EventBusWrapper;
import net.cylalix.app.utils.EventMsg;
import net.cylalix.app.utils.FileUtils;
import net.cylalix.app.utils.MiscUtils;
import net.cylalix.app.utils.ObjectUtils;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.WorkExtraUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片和视频选择器的页面
 */
public class ImagesVideoChooseActivity extends BaseActivity implements OnImageRecyclerViewInteractionListener, ImagePopupWindow.FolderChange, PictureImageGridAdapter.OnPhotoSelectChangedListener, View.OnClickListener {

    /**
     * 最大的选图数
     */
    public static final String MAX_SELECT_IMAGE_COUNT = "max_count";
    /**
     * 最小选择图片
     */
    public static final String SELECTOR_MIN_IMAGE_SIZE = "selector_min_image_size";
    /**
     * 是否显示相机
     */
    public static final String SHOW_CAMERA = "show_camera";
    /**
     * Used as the pick limit when the intent carries no MAX_SELECT_IMAGE_COUNT extra.
     */
    public static final int DEFAULT_IMAGE_NUMBER = 9;
    //最少需要选择的图片数
    public static final int MIN_IMAGE_SIZE = 0;
    String mAction;
    private static final String TAG = "ImagesVideoSelector";
    private TextView photoName;
    private LinearLayout showPhotoFolder;
    private ImageView arrow;
    private ImagePopupWindow mFolderPopupWindow;
    /**
     * Set to the empty string in onCreate and sent as "path" to ImagePreviewActivity. No code here
     * changes it later, including a folder switch.
     */
    private String currentFolderPath;
    private TextView next;
    /**
     * Filled by readLocalMedia from the loader's folders. The first entry is the one marked
     * checked at load and the one ImageEditEvent edits. A size of one makes the folder header do
     * nothing.
     */
    ArrayList<LocalMediaFolder> foldersList = new ArrayList<>();
    private TextView tv_empty;
    private boolean select;
    /**
     * 视频时长
     */
    public long maxDuration = -1;
    /**
     * 限制大小
     */
    long maxSize = -1;
    private TextView confirm;
    private ImageButton cancel;
    private TextView preview;
    private CheckBox check_original;
    View shadow;
    /**
     * An empty value shows the next button, and any other value shows the confirm button.
     * "from_webview" also changes what cancel and EventMsg return.
     */
    private String comeFrom;
    //相机请求码
    private static final int CAMERA_REQUEST_CODE = 0x2B6;
    /**
     * The file the camera app writes into. launchCamera sets it, and onActivityResult either adds
     * it to the grid or deletes it on a failed capture.
     */
    private File mTempImageFile;
    /**
     * Each request code tells onRequestPermissionsResult or onActivityResult which flow a callback
     * belongs to.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 0x155;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 0xC5;
    private static final int PREVIEW_CODE = 0x3E8;

    private RecyclerView recyclerView;
    private ImageVideoAdapter adapter;
    /**
     * The list the grid shows. A grid position from the adapter's click listener indexes into it,
     * so it must stay in step with adapter.setNewData.
     */
    private List<LocalMedia> images = new ArrayList<LocalMedia>();
    /**
     * Picks in the order they were made, each with setNum holding its 1-based rank.
     * changeImageNumber can swap this field for the list it is given.
     */
    private List<LocalMedia> selectImages = new ArrayList<LocalMedia>();
    private final int mColumnCount = 3;
    /**
     * 最大选择照片数
     */
    private int maxSelectNumber;
    private boolean showCamera;
    private int minImageSize;
    /**
     * One map per captured photo, with "key" holding its path and "pos" holding 1. When only one
     * pick is allowed, the last entry names the earlier capture to drop.
     */
    private final List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Holds -1 until the first photo is captured and 1 afterward. That tells the single-pick
     * branch in onActivityResult that an earlier capture exists.
     */
    private int prePosition = -1;

    private final String[] projections = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID};

    boolean mLoading = false;
    private final UploadFileManager mUploadManager = new UploadFileManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.app_color, 0.5f)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_images_selector);

        // Clears any picks left in the static list by an earlier use of the picker before this
        // session starts.
        ImageListContent.SELECTED_IMAGES.clear();
        // Subscribes to CompleteSelectedEvent, EventMsg and ImageEditEvent. onDestroy removes the
        // subscription.
        EventBusWrapper.register(this);
        FolderListContent.clear();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent intent = getIntent();
        mAction = intent.getAction();
        comeFrom = intent.getStringExtra("come_from");
        select = intent.getBooleanExtra("select", false);
        // The -1 defaults turn the limits off, because each size and duration check requires a
        // value above 0.
        maxSize = intent.getLongExtra("maxSize", -1);
        maxDuration = intent.getLongExtra("maxDuration", -1);
        maxSelectNumber = intent.getIntExtra(MAX_SELECT_IMAGE_COUNT, DEFAULT_IMAGE_NUMBER);
        showCamera = intent.getBooleanExtra(SHOW_CAMERA, true);
        minImageSize = intent.getIntExtra(SELECTOR_MIN_IMAGE_SIZE, MIN_IMAGE_SIZE);
        showPhotoFolder = findViewById(R.id.show_photo_folder);
        photoName = findViewById(R.id.p_name);
        arrow = findViewById(R.id.p_arrow);
        tv_empty = findViewById(R.id.tv_empty);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        preview = findViewById(R.id.pre_view);
        preview.setOnClickListener(this);
        shadow = findViewById(R.id.shadow);
        check_original = findViewById(R.id.check_original);
        if (TextUtils.isEmpty(comeFrom)) {
            confirm.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);
        }

        View imageRv = findViewById(R.id.image_recycerview);
        // If the layout view is not a RecyclerView, recyclerView and adapter stay null.
        // readLocalMedia checks adapter for null before using it.
        if (imageRv instanceof RecyclerView) {
            Context context = imageRv.getContext();
            recyclerView = (RecyclerView) imageRv;
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(mColumnCount, DisplayUtil.dip2px(this, 2), false));
            adapter = new ImageVideoAdapter(this, selectImages, R.layout.picture_image_grid_item);
            // With showCamera set, a one-item camera tile comes before the media cells in a
            // ConcatAdapter. Otherwise the media adapter is the whole grid.
            recyclerView.setAdapter(showCamera ? new ConcatAdapter(cameraTile(), adapter) : adapter);
            // Without an item animator, the notifyItemChanged calls that redraw pick numbers
            // repaint cells with no change animation.
            recyclerView.setItemAnimator(null);
            adapter.setOnItemChildClickListener(new NoDoubleChildClickListener(R.id.iv_picture) {
                @Override
                public void onNoDoubleChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // A tap on the thumbnail opens a preview, and a tap on ll_check toggles the
                    // pick through selectItem.
                    if (view.getId() == R.id.iv_picture) {
                        LocalMedia media = images.get(position);
                        int pictureType = PictureMimeType.isPictureType(media.getPictureType());
                        if (pictureType == PictureMimeType.ofVideo()) {
                            // Videos over the limits cannot be previewed. For example, maxSize of
                            // 10 MB and a 12 MB file show the size toast, and a duration over
                            // maxDuration shows the time toast.
                            if (maxSize > 0 && media.fileSize > maxSize) {//判断视频大小
                                Toast.makeText(ImagesVideoChooseActivity.this, "所选文件大小总和不能超过" + WorkExtraUtil.formatFileSizeNoPoint(maxSize), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (maxDuration > 0) {
                                if (media.getDuration() > maxDuration) {
                                    // Divides maxDuration by 1000 before TimeUtil formats it.
                                    ToastUtil.showToast(ImagesVideoChooseActivity.this, getString(R.string.video_beyond_limit_just_time, TimeUtil.getVideoLimitStr(maxDuration / 1000)));
                                    return;
                                }
                            }
                            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                            intent.putExtra("path", media.getPath());
                            startActivity(intent);
                        } else {
                            // Fills the static lists on an io thread. SELECTED_IMAGES gets only
                            // the image picks. IMAGES gets every image in the grid, skipping
                            // videos, and pos is the tapped item's index among images only. For a
                            // grid of [video, A, B], tapping B gives pos 1.
                            Flowable.create((FlowableOnSubscribe<Integer>) e -> {
                                ImageListContent.SELECTED_IMAGES.clear();
                                for (LocalMedia imageItem : selectImages) {
                                    int itemPictureType = PictureMimeType.isPictureType(imageItem.getPictureType());
                                    if (PictureMimeType.ofImage() == itemPictureType) {
                                        ImageItem previewItem = new ImageItem(imageItem.title, imageItem.getPath(), imageItem.modifyDate, imageItem.fileSize);
                                        previewItem.pos = imageItem.position;
                                        ImageListContent.SELECTED_IMAGES.add(previewItem);
                                    }
                                }
                                ImageListContent.IMAGES.clear();
                                int pos = 0;
                                for (LocalMedia imageItem : images) {
                                    int itemPictureType = PictureMimeType.isPictureType(imageItem.getPictureType());
                                    if (PictureMimeType.ofImage() == itemPictureType) {
                                        // If a path appears more than once, the last match sets
                                        // pos.
                                        if (media.getPath().equals(imageItem.getPath())) {
                                            pos = ImageListContent.IMAGES.size();
                                        }
                                        ImageItem previewItem = new ImageItem(imageItem.title, imageItem.getPath(), imageItem.modifyDate, imageItem.fileSize);
                                        previewItem.pos = imageItem.position;
                                        ImageListContent.IMAGES.add(previewItem);
                                    }
                                }
                                e.onNext(pos);
                                e.onComplete();
                            }, BackpressureStrategy.ERROR)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .subscribe(new BaseSubscriber<Integer>() {
                                        @Override
                                        public void doOnNext(Integer pos) {
                                            // Sends selected=false and the tapped index so the
                                            // preview browses all images. The result comes back
                                            // under PREVIEW_CODE.
                                            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                                            intent.putExtra("path", currentFolderPath);
                                            intent.putExtra("selected", false);
                                            intent.putExtra("position", pos);
                                            intent.putExtra("come_from", comeFrom);
                                            intent.putExtra("original", check_original.isChecked());
                                            intent.putExtra(MAX_SELECT_IMAGE_COUNT, maxSelectNumber);
                                            intent.putExtra(SELECTOR_MIN_IMAGE_SIZE, minImageSize);
                                            startActivityForResult(intent, PREVIEW_CODE);
                                        }
                                    });
                        }
                    } else if (view.getId() == R.id.ll_check) {
                        selectItem(adapter, view, position);
                    }
                }
            });
        }
        photoName.setText("图片和视频");
        showPhotoFolder.setOnClickListener(v -> {
            // Only the all-media folder exists, so there is nothing to choose. The click is still
            // tracked before returning.
            if (foldersList.size() == 1) {//只有全部的时候
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int[] location = new int[2];
            View interceptView = findViewById(R.id.linear);
            interceptView.getLocationOnScreen(location);
            if (mFolderPopupWindow == null) {
                mFolderPopupWindow = new ImagePopupWindow();
                mFolderPopupWindow.initPopupWindow(this, foldersList);
            }
            if (mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            } else {
                // Places the popup so its bottom lines up with the bottom of the linear view. For
                // a top of 1800, a height of 120 and a popup of 900, y is 1020.
                mFolderPopupWindow.showAtLocation(interceptView, Gravity.NO_GRAVITY, 0, location[1] + interceptView.getHeight() - mFolderPopupWindow.getHeight());
                // After 300 ms, shows the shadow, flips the arrow and tints the status bar while
                // the popup is open.
                shadow.postDelayed(() -> {
                    shadow.setVisibility(View.VISIBLE);
                    arrow.setRotation(180);
                    AnimUtils.rotateArrow(arrow, true);
                    ImmersionBar.with(ImagesVideoChooseActivity.this)
                            .statusBarColor(R.color.app_main_color, 0.5f)
                            .fitsSystemWindows(true)
                            .init();
                }, 300);

            }
            // Set on every click. Dismissing, whether by the header or by a folder pick, hides the
            // shadow, turns the arrow back and clears the status bar tint.
            mFolderPopupWindow.setOnDismissListener(() -> {
                shadow.setVisibility(View.GONE);
                arrow.setRotation(0f);
                AnimUtils.rotateArrow(arrow, false);
                ImmersionBar.with(ImagesVideoChooseActivity.this)
                        .statusBarColor(R.color.app_main_color, 0.0f)
                        .fitsSystemWindows(true)
                        .init();
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        currentFolderPath = "";
        FolderListContent.clear();
        ImageListContent.clear();
        // Puts the bottom bar into its empty state before any media loads.
        updateDoneButton();

        /*
         * 动态获得存储卡权限
         */
        requestReadStorageRuntimePermission();
    }


    /**
     * Refuses to toggle a path that no longer exists on disk, then passes the item to
     * changeCheckboxState.
     */
    private void selectItem(BaseQuickAdapter adapter, View view, int position) {
        LocalMedia imageItem = images.get(position);
        File file = new File(imageItem.getPath());
        if (!file.exists()) {
            Toast.makeText(ImagesVideoChooseActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        PictureMimeType.isPictureType(imageItem.getPictureType());
        changeCheckboxState(position, imageItem);

    }


    /**
     * Sums fileSize over all picks, and returns 0 when nothing is picked.
     */
    private long getAllFileLength() {
        long length = 0;
        for (int i = 0; i < selectImages.size(); i++) {
            length += selectImages.get(i).fileSize;
        }
        return length;
    }

    /**
     * Toggles one item under these rules, checked in this order. Images and videos never mix,
     * judged by the first selected item. Images are capped at maxSelectNumber. Only one video may
     * be chosen. Adding must keep the total of the chosen files within maxSize. On an empty
     * selection pictureType is "", so the branch below treats it as a video and the check passes
     * because size is 0.
     */
    private void changeCheckboxState(int position, LocalMedia imageItem) {

        boolean isChecked = isSelected(imageItem);
        String pictureType = "";
        if (selectImages.size() > 0) {
            pictureType = selectImages.get(0).getPictureType();
        }
        if (!TextUtils.isEmpty(pictureType)) {
            if (!PictureMimeType.mimeToEqual(pictureType, imageItem.getPictureType())) {
                Toast.makeText(ImagesVideoChooseActivity.this, "不能同时选择图片和视频", Toast.LENGTH_LONG).show();
                return;
            }
        }
        //判断选择数量问题
        if (pictureType.startsWith("image")) {
            // Blocks only adding. With a cap of 9 and 9 picked, a tenth pick is refused, but any
            // of the nine can still be unchecked.
            if (selectImages.size() >= maxSelectNumber && !isChecked) {
                Toast.makeText(ImagesVideoChooseActivity.this, "你最多可以选择" + maxSelectNumber + "张图片", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // Mixed types were rejected above, so this branch means a video is already picked or
            // nothing is picked. Any existing pick blocks adding another.
            if (selectImages.size() > 0 && !isChecked) {//视频只能单选
                Toast.makeText(ImagesVideoChooseActivity.this, "只能选择一个视频", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // When adding, sums the files already chosen and the one being added; unchecking is never
        // blocked.
        if (maxSize > 0 && !isChecked && getAllFileLength() + imageItem.fileSize > maxSize) {
            Toast.makeText(ImagesVideoChooseActivity.this, "所选文件大小总和不能超过" + WorkExtraUtil.formatFileSizeNoPoint(maxSize), Toast.LENGTH_LONG).show();
            return;
        }
        if (isChecked) {

            // Breaking right after remove stops the for-each loop before it can throw
            // ConcurrentModificationException.
            for (LocalMedia media : selectImages) {
                if (media.getPath().equals(imageItem.getPath())) {
                    selectImages.remove(media);
                    break;
                }

            }
            // Renumbers the remaining picks 1..n and redraws each at its stored position. With
            // A(1), B(2), C(3), unchecking B gives A(1), C(2).
            int length = selectImages.size();
            for (int i = 0; i < length; i++) {
                LocalMedia media = selectImages.get(i);
                media.setNum(i + 1);
                adapter.notifyItemChanged(media.position);
            }
        } else {
            // The new pick goes last, so its rank equals the new list size.
            selectImages.add(imageItem);
            imageItem.setNum(selectImages.size());
        }
        // Redraws the toggled cell, then onChange passes the list to changeImageNumber, which
        // refreshes the bottom bar.
        adapter.notifyItemChanged(position);
        onChange(selectImages);

    }

    /**
     * Matches by path, not by object, so a rebuilt LocalMedia for the same file counts as
     * selected.
     */
    public boolean isSelected(LocalMedia image) {
        for (LocalMedia media : selectImages) {
            if (media.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 请求存储权限
     */
    public void requestReadStorageRuntimePermission() {
        int hasReadPermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadPermissionStatus == PackageManager.PERMISSION_GRANTED) {
            readLocalMedia();
        } else {
            String[] strings = {Manifest.permission.READ_EXTERNAL_STORAGE};
            // checkPermissions comes from BaseActivity. Its answer returns to
            // onRequestPermissionsResult under the storage code.
            checkPermissions(MY_PERMISSIONS_REQUEST_STORAGE_CODE, strings);
        }
    }

    /**
     * The callback takes the first folder as the grid source and marks it checked. It swaps images
     * only when the new list is at least as long, so a reload with fewer entries keeps the current
     * list. A loading dialog is shown until the callback runs.
     */
    protected void readLocalMedia() {

        LocalMediaLoader mediaLoader = new LocalMediaLoader(this, mediaType(), true, 0L);
        showDialog();
        mediaLoader.loadMedia((folders) -> {
            int size = folders.size();
            if (size > 0) {
                foldersList.clear();
                foldersList.addAll(folders);
                LocalMediaFolder folder = folders.get(0);
                folder.setChecked(true);
                List<LocalMedia> localImg = folder.getImages();
                // Compares sizes only, not contents.
                if (localImg.size() >= images.size()) {
                    images = localImg;
                }
            }
            if (adapter != null) {
                if (images == null) {
                    images = new ArrayList<>();
                }
                adapter.setNewData(images);
                // Shows the empty-state text exactly when the grid has no media.
                tv_empty.setVisibility(images.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            }
            dismissdialog();
        });
    }


    /**
     * 列出的媒体类型：0为图片和视频
     */
    protected int mediaType() {
        // Returns 0, meaning images and videos. Being protected, a subclass can override it to
        // load another type.
        return 0;
    }

    /**
     * 网格最前面的拍照入口
     */
    private ImageSelectedAdapter cameraTile() {
        ImageItem camera = new ImageItem("", "", 0, 0);
        ImageSelectedAdapter tile = new ImageSelectedAdapter(R.layout.image_selected_item, new ArrayList<>(Collections.singletonList(camera)));
        tile.setOnItemChildClickListener((a, view, position) -> onImageItemInteraction(camera));
        return tile;
    }

    /**
     * Both the camera and write-storage permissions are needed. If either is missing,
     * createPermissionTipsDialog from BaseActivity asks for both under the camera code.
     */
    public void requestCameraRuntimePermissions() {
        boolean permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (permissionCamera && permissionWrite) {
            launchCamera();
        } else {
            String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            createPermissionTipsDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_CAMERA_CODE, strings);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE_CODE:
                // Exactly one result is expected, matching the single permission requested.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //加载本地图片
                    readLocalMedia();
                } else {
                    Toast.makeText(this, getString(R.string.storage_permission_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA_CODE:
                // Two results are expected in request order, write-storage then camera, and both
                // must be granted.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    Toast.makeText(this, getString(R.string.camera_permission_error), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Empty selection disables preview and confirm and shows plain labels. Otherwise it shows
     * counts and the total size. For 2 picks with a cap of 9, the button reads "发送(2/9)", and
     * files of 1.5 MB and 0.5 MB give FileUtils' format of 2 MB beside "原图".
     */
    public void updateDoneButton() {

        if (selectImages.size() == 0) {
            // empty selected image array, disable widget
            preview.setEnabled(false);

            preview.setTextColor(getResources().getColor(R.color.text_dimmed));
            next.setText(R.string.enter_directly);
            confirm.setText("发送");
            confirm.setTextColor(Color.parseColor("#898A8A"));
            confirm.setEnabled(false);
            check_original.setText("原图");
        } else {

            preview.setTextColor(Color.WHITE);
            // not empyt
            preview.setEnabled(true);

            next.setText(getString(R.string.next_, selectImages.size()));
            confirm.setText(String.format(Locale.getDefault(),
                    "发送(%d/%d)", selectImages.size(), maxSelectNumber));
            confirm.setTextColor(Color.WHITE);
            confirm.setEnabled(true);
            // The same total that getAllFileLength computes.
            long length = 0;
            for (LocalMedia media : selectImages) {
                length += media.fileSize;
            }
            check_original.setText("原图(" + FileUtils.formatFileSize(length) + ")");
        }
    }

    // 顶部文件夹点击
    @Override
    public void OnFolderChange(LocalMediaFolder folder) {
        // Requires the popup to exist, because it is dismissed first. Swaps the grid to the
        // folder's list and keeps the current picks.
        mFolderPopupWindow.dismiss();
        photoName.setText(folder.getName());
        images = folder.getImages();
        adapter.setNewData(images);

    }

    @Override
    public void onFolderItemInteraction(LocalMediaFolder item) {
        // Folder taps from the list interface go through the same path as the popup callback.
        OnFolderChange(item);
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {

        // The flag is set outside this class. It shows the cap toast once and then resets.
        if (ImageListContent.bReachMaxNumber) {
            Toast.makeText(this, getResources().getString(R.string.selector_reach_max_image_hint, maxSelectNumber), Toast.LENGTH_SHORT).show();
            ImageListContent.bReachMaxNumber = false;  //reset the flag
        }

        // Only the camera tile opens the camera. Every call refreshes the bottom bar either way.
        if (item.isCamera()) { //使用系统拍照调用
            requestCameraRuntimePermissions();
        }
        updateDoneButton();
    }

    /**
     * 拍照
     */
    public void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an app to handle the capture intent, it shows msg_no_camera instead.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // If temp file creation throws, the error is logged, and the existence check below
                // decides whether capture goes ahead.
                mTempImageFile = FileUtils.createTmpFile(this);
            } catch (IOException e) {
                Log.e(TAG, "launchCamera: ", e);
            }
            if (mTempImageFile != null && mTempImageFile.exists()) {
                // The camera app writes into the temp file through this URI. The read grant flag
                // goes along with it.
                Uri uri = MiscUtils.getCameraUri(getActivity(), mTempImageFile);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(ImagesVideoChooseActivity.this, R.string.camera_temp_file_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ImagesVideoChooseActivity.this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) { //收到相机拍照的回调
            if (Activity.RESULT_OK == resultCode) {//拿到拍照 的结果
                if (mTempImageFile != null) { //更新系统相册
                    // Asks the media scanner to index the new photo so it shows up in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTempImageFile)));
                    ImageItem addedImage = new ImageItem(mTempImageFile.getName(), mTempImageFile.getAbsolutePath(), System.currentTimeMillis(), mTempImageFile.length());
                    // 新拍的照片放到网格最前面并选上
                    LocalMedia photo = new LocalMedia(addedImage.path, 0, PictureMimeType.ofImage(), "image/jpeg");
                    photo.fileSize = addedImage.filesize;
                    // Puts the photo first in the grid and runs it through the normal selection
                    // rules. A picked video or a full cap can therefore leave it unselected.
                    images.add(0, photo);
                    adapter.notifyItemInserted(0);
                    changeCheckboxState(0, photo);
                    //在这里加入一张新拍的图片
                    int selectedCount = ImageListContent.SELECTED_IMAGES.size();
                    // Adds the capture to the static picks when under the cap. In single-pick mode
                    // it is always added.
                    if (selectedCount < maxSelectNumber || maxSelectNumber == 1) {
                        ImageListContent.addSortItem(addedImage, 1);

                        ImageListContent.SELECTED_IMAGES.add(addedImage);

                        if (maxSelectNumber == 1) {
                            if (prePosition != -1) {
                                // prePosition marks an earlier capture, whose path is the last one
                                // recorded in mapList; the new photo now sits at its old index.
                                ImageItem item = new ImageItem("", mapList.get(mapList.size() - 1).get("key").toString(), 0, 0);
                                if (ImageListContent.isImageSelected(item)) {
                                    ImageListContent.toggleImageSelected(item);
                                    int pos = indexOfCapture(item.path);
                                    mapList.remove(pos);
                                }
                            }
                        }
                        // Records this capture so a later capture in single-pick mode can find and
                        // unselect it.
                        prePosition = 1;
                        Map<String, Object> map = new HashMap<>();
                        map.put("key", addedImage.path);
                        map.put("pos", 1);
                        mapList.add(map);
                        updateDoneButton();
                    }
                    // Refreshes the whole grid, camera tile included, through the outer adapter.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else { //拍照未成功时删除临时文件
                // Removes the unused temp file after a failed or cancelled capture and clears the
                // field once the delete succeeds.
                while (mTempImageFile != null && mTempImageFile.exists()) {
                    boolean deleted = mTempImageFile.delete();
                    if (deleted) {
                        mTempImageFile = null;
                    }
                }

            }
        } else if (requestCode == PREVIEW_CODE && resultCode == Activity.RESULT_OK) {
            // The preview can change the original-size choice, and the current state is the
            // fallback. transferData then rebuilds the picks from the static list the preview
            // edited.
            boolean checked = data.getBooleanExtra("original", check_original.isChecked());
            boolean selected = data.getBooleanExtra("selected", false);
            check_original.setChecked(checked);
            transferData(selected);
            updateDoneButton();
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Turns each static pick into an image LocalMedia numbered 1..n in list order, keeping its
     * grid position in position. Both static lists are then cleared so the next preview starts
     * empty.
     */
    private void transferData(boolean selected) {
        selectImages.clear();
        for (ImageItem item : ImageListContent.SELECTED_IMAGES) {
            LocalMedia media = new LocalMedia(item.path, 0, 0, "image/jpeg");
            media.fileSize = item.filesize;
            media.setNum(selectImages.size() + 1);
            media.position = item.pos;
            selectImages.add(media);
        }
        ImageListContent.SELECTED_IMAGES.clear();
        ImageListContent.IMAGES.clear();
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            // A web caller gets RESULT_OK with an empty "urls" list. Other callers get no result
            // set, which leaves Activity's default RESULT_CANCELED.
            if ("from_webview".equals(comeFrom)) {
                Intent data = new Intent();
                data.putStringArrayListExtra("urls", new ArrayList<String>());
                setResult(RESULT_OK, data);
            }
            ImageListContent.SELECTED_IMAGES.clear();
            finish();
        } else if (v == preview) {
            // A picked video opens the video preview. Images are copied into the static list and
            // opened from index 0 with selected=true, so only the picks are browsed.
            if (selectImages != null && selectImages.size() > 0) {
                int pictureType = PictureMimeType.isPictureType(selectImages.get(0).getPictureType());
                if (pictureType == PictureMimeType.ofVideo()) {
                    Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                    intent.putExtra("path", selectImages.get(0).getPath());
                    startActivity(intent);
                } else {
                    ImageListContent.SELECTED_IMAGES.clear();
                    for (LocalMedia media : selectImages) {
                        ImageItem imageItem = new ImageItem(media.title, media.getPath(), media.modifyDate, media.fileSize);
                        ImageListContent.SELECTED_IMAGES.add(imageItem);
                    }

                    Intent intent = new Intent(this, ImagePreviewActivity.class);
                    intent.putExtra("path", currentFolderPath);
                    intent.putExtra("selected", true);
                    intent.putExtra("position", 0);
                    intent.putExtra("come_from", comeFrom);
                    intent.putExtra("original", check_original.isChecked());
                    intent.putExtra(MAX_SELECT_IMAGE_COUNT, maxSelectNumber);
                    intent.putExtra(SELECTOR_MIN_IMAGE_SIZE, minImageSize);
                    startActivityForResult(intent, PREVIEW_CODE);
                }
            }
        } else if (v == next) {
            doNext();
        } else if (v == confirm) {
            // Next and confirm both finish through doNext. Only one of them is visible, depending
            // on comeFrom.
            doNext();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * With no picks, dealSelected sets no result before the screen closes.
     */
    private void doNext() {
        dealSelected();
        finish();
    }

    /**
     * 选择完成后关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CompleteSelectedEvent event) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unRegister(this);
        // Dismisses a showing popup so its window does not outlive the activity.
        if (mFolderPopupWindow != null) {
            if (mFolderPopupWindow.isShowing()) {
                mFolderPopupWindow.dismiss();
            }
        }
    }

    /**
     * Linear search over captured paths. Returns -1 when the path is absent.
     */
    private int indexOfCapture(String path) {
        for (int i = 0; i < mapList.size(); i++) {
            if (path.equals(mapList.get(i).get("key").toString())) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMsg message) {
        // The web flow passes the original-size flag in value and the selected flag in value2, and
        // both are cast to Boolean. The picks are rebuilt from the static list before they are
        // returned.
        if ("from_webview".equals(comeFrom) && "image_select_finish".equals(message.msg)) {
            if (message.value != null) {
                boolean checked = ((Boolean) message.value).booleanValue();
                boolean selected = ((Boolean) message.value2).booleanValue();
                check_original.setChecked(checked);
                transferData(selected);
            }
            dealSelected();
            finish();
        } else if ("video_select_finish".equals(message.msg)) {
            Intent data = new Intent();
            data.putExtra("videos", (String) message.value);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * edit模块中对图片的修改
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageEditEvent event) {
        // 在第一个文件夹中把原图路径替换为编辑后的图片路径
        if (event != null && EmptyUtils.isNotEmpty(foldersList)) {
            // Only the first folder's list is searched, and only the first matching path is
            // replaced. The grid is not redrawn here.
            List<LocalMedia> imageList = foldersList.get(0).getImages();
            if (EmptyUtils.isNotEmpty(imageList)) {
                for (int i = 0; i < imageList.size(); i++) {
                    if (ObjectUtils.equals(imageList.get(i).getPath(), event.srcImgPath)) {
                        imageList.get(i).setPath(event.doodleImgPath);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 传递选择图片给前一个Activity
     */
    private void dealSelected() {

        // Returns without setting a result when nothing is picked. The first pick's type decides
        // the result: one video path under "videos", or every image path in pick order under
        // "urls".
        Intent data = new Intent();
        if (selectImages == null || selectImages.size() == 0) {
            return;
        }
        int pictureType = PictureMimeType.isPictureType(selectImages.get(0).getPictureType());
        if (pictureType == PictureMimeType.ofVideo()) {
            data.putExtra("videos", selectImages.get(0).getPath());
        } else {
            final ArrayList<String> resultImages = new ArrayList<>();
            for (LocalMedia image : selectImages) {
                resultImages.add(image.getPath());
            }
            data.putStringArrayListExtra("urls", resultImages);
        }
        setResult(RESULT_OK, data);
        // Clears the static picks so they do not carry over into the next use of the picker.
        ImageListContent.SELECTED_IMAGES.clear();
    }


    // 从已选图片中移除该路径的图片，返回剩余的第一张图片路径
    private String getNextImgPath(String path) {
        // Only the first entry with a matching path is removed. It returns the empty string when
        // no picks remain.
        int size = ImageListContent.SELECTED_IMAGES.size();
        for (int i = 0; i < ImageListContent.SELECTED_IMAGES.size(); i++) {
            ImageItem item = ImageListContent.SELECTED_IMAGES.get(i);
            if (path.equals(item.path)) {
                ImageListContent.SELECTED_IMAGES.remove(i);
                break;
            }
        }
        // 此时selectedImages 的图片已经是剩余的
        if (ImageListContent.SELECTED_IMAGES.size() == 0) {
            return "";
        } else {
            ImageItem item = ImageListContent.SELECTED_IMAGES.get(0);
            return item.path;
        }
    }

    /**
     * Posts a Bundle with the upload outcome, the local path and the network URL on the default
     * EventBus, where it reaches subscribers for Bundle.
     */
    private void sendFeedbackStatus(boolean success, String url, String localPath) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("upload_img_success", success);
        bundle.putString("local_path", localPath);
        bundle.putString("net_url", url);
        EventBus.getDefault().post(bundle);
    }


    /**
     * Scratch list reused by compressedPath and cleared on each call.
     */
    ArrayList<String> photos = new ArrayList<String>();

    /**
     * Compresses one path through CompressImage. It falls back to the original path when the
     * result is null or empty.
     */
    private String compressedPath(String path) {
        photos.clear();
        photos.add(path);
        ArrayList<String> compressed = CompressImage.compressedImagesPaths(photos);
        if (compressed != null && compressed.size() > 0) {
            return compressed.get(0);
        } else {
            return path;
        }
    }

    @Override
    public void onChange(List<LocalMedia> selectImages) {
        changeImageNumber(selectImages);
    }

    @Override
    public void onPictureClick(LocalMedia media, int position) {

    }

    @Override
    public void onTakePhoto() {

    }

    /**
     * Replaces the selection field with the given list, which is the same list when called from
     * changeCheckboxState, then redraws the bottom bar.
     */
    public void changeImageNumber(List<LocalMedia> selectImages) {
        this.selectImages = selectImages;
        String pictureType = "";
        if (selectImages.size() > 0) {
            pictureType = selectImages.get(0).getPictureType();
        }
        updateDoneButton();
    }

}
