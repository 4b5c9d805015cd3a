/*
 * Pages through a copied list of image items, while the selection lives in the shared
 * ImageListContent.SELECTED_IMAGES list that the launching page also reads. refresh is the one
 * place that matches the title, check box, thumbnail highlight and send label to the current page,
 * and page changes and check toggles both call it. The edit button toggles the DoodleView overlay:
 * the first press loads the current image into it, and the second saves the composite and rewrites
 * paths in both lists. complete and onBackPressed both build their intent through result, which
 * differs only in the selected flag.
 */
package net.cylalix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.adapter.ImagePreviewAdapter;
import net.cylalix.app.adapter.ShowImageViewPageAdapter;
import net.cylalix.app.eyu.R;
import net.cylalix.app.imageloader.GlideLoader;
import net.cylalix.app.imageselect.CompleteSelectedEvent;
import net.cylalix.app.imageselect.ImageEditEvent;
import net.cylalix.app.imageselect.ImageItem;
import net.cylalix.app.imageselect.ImageListContent;
import net.cylalix.app.imageselect.PreviewImgsEvent;
import net.cylalix.app.upload.FileUtil;
import net.cylalix.app.utils.EventMsg;
import net.cylalix.app.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片预览：左右滑动看图（selected为true时看已选的图，否则看ImageListContent.IMAGES，从position开始），
 * 勾选当前图（最多max_count张，记在ImageListContent.SELECTED_IMAGES）、原图、编辑（涂鸦后另存），
 * 底部是已选图片的缩略图条。返回时交回original、selected；“完成”时按来源交出选择：
 * from_webview发image_select_finish，from_jcamera发PreviewImgsEvent和CompleteSelectedEvent，
 * 其他返回结果（编辑过的图在doodlePath）
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot filled in onCreate; later selection changes do not change which pages exist.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private ViewPager viewPager;
    private DoodleView doodleView;
    private CheckBox check;
    private CheckBox checkOriginal;
    private TextView title;
    private TextView edit;
    private TextView send;
    private ImagePreviewAdapter thumbAdapter;
    /**
     * Chooses, in complete, whether the selection is also posted as events or only returned as the
     * activity result.
     */
    private String comeFrom;
    /**
     * When true, back press sets no result.
     */
    private boolean fromJcamera;
    private int maxCount;
    /**
     * Path of the last saved doodle, null until one is saved; result always includes it.
     */
    private String doodlePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Intent intent = getIntent();
        boolean selected = intent.getBooleanExtra("selected", false);
        comeFrom = intent.getStringExtra("come_from");
        fromJcamera = intent.getBooleanExtra("from_Jcamera", false);
        // Falls back to the chooser's default limit when the caller passes none.
        maxCount = intent.getIntExtra(ImagesVideoChooseActivity.MAX_SELECT_IMAGE_COUNT, ImagesVideoChooseActivity.DEFAULT_IMAGE_NUMBER);
        // Because the items are copied into a separate list, deselecting an image here keeps its
        // page in the pager.
        images.addAll(selected ? ImageListContent.SELECTED_IMAGES : ImageListContent.IMAGES);

        title = findViewById(R.id.title);
        check = findViewById(R.id.check);
        checkOriginal = findViewById(R.id.check_original);
        checkOriginal.setChecked(intent.getBooleanExtra("original", false));
        edit = findViewById(R.id.edit);
        send = findViewById(R.id.send);
        doodleView = findViewById(R.id.doodle);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        check.setOnClickListener(this);
        edit.setOnClickListener(this);
        send.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ShowImageViewPageAdapter(images, this, null));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        // The strip is backed by the shared selected list itself, not a copy.
        thumbAdapter = new ImagePreviewAdapter(this, R.layout.image_preview_thumb_item, ImageListContent.SELECTED_IMAGES, -1);
        thumbAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Maps the tapped thumbnail to its page by path. A selected image that is not in this
            // pager's list (index -1) is ignored.
            int index = indexOf(images, ImageListContent.SELECTED_IMAGES.get(position).path);
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        });
        RecyclerView thumbs = findViewById(R.id.thumb_recyclerview);
        thumbs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbs.setAdapter(thumbAdapter);
        // Jumps to the start page without animation. refresh is then called directly, so the
        // screen is filled even if no page-change callback fires for that position.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0), false);
        refresh();
    }

    private ImageItem current() {
        return images.get(viewPager.getCurrentItem());
    }

    /**
     * Returns the first item whose path equals the given one, or -1. The argument is the receiver
     * of equals, so items with a null path just fail to match.
     */
    private static int indexOf(List<ImageItem> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(list.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 标题、勾选状态、缩略图条里的当前图、完成按钮上的张数
     */
    private void refresh() {
        // index is the current image's place in the selection, or -1. Example: on the first of 8
        // pages, if that image was picked second, index is 1, the title reads 1/8, the box is
        // ticked and thumbnail 1 is highlighted.
        int index = indexOf(ImageListContent.SELECTED_IMAGES, current().path);
        title.setText((viewPager.getCurrentItem() + 1) + "/" + images.size());
        check.setChecked(index != -1);
        thumbAdapter.setSelectIndex(index);
        send.setText(getString(R.string.preview_finish, ImageListContent.SELECTED_IMAGES.size(), maxCount));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftBtn) {
            onBackPressed();
        } else if (id == R.id.check) {
            ImageItem item = current();
            // Only adding past the limit is blocked. With maxCount 9 and 9 selected, ticking a new
            // image shows the toast, while unticking a chosen one still works.
            if (!ImageListContent.isImageSelected(item) && ImageListContent.SELECTED_IMAGES.size() >= maxCount) {
                ToastUtil.showToast(this, getString(R.string.selector_reach_max_image_hint, maxCount));
            } else {
                ImageListContent.toggleImageSelected(item);
            }
            // refresh runs in both branches, so a rejected click does not leave the box ticked by
            // the click itself.
            refresh();
        } else if (id == R.id.edit) {
            // The overlay's visibility is the edit-mode state: visible means a doodle is in
            // progress, and this press saves it.
            if (doodleView.getVisibility() == View.VISIBLE) {
                saveDoodle();
            } else {
                // Clears strokes from any earlier session before the new image loads.
                doodleView.clear();
                // fitCenter keeps the whole image inside the overlay, whose size is also the size
                // of the saved bitmap.
                GlideLoader.with(this).load(current().path).fitCenter().into(doodleView);
                doodleView.setVisibility(View.VISIBLE);
                edit.setText("保存");
            }
        } else if (id == R.id.send) {
            complete();
        }
    }

    /**
     * 图和笔迹合成一张另存，替换预览和已选里的原图，并通知选择页面
     */
    private void saveDoodle() {
        // A null path means the save failed. The overlay is then closed without touching either
        // list.
        String path = FileUtil.saveBitmap(doodleView.toBitmap());
        if (path != null) {
            String src = current().path;
            // Every pager entry with the old path is rewritten, so duplicates all point to the new
            // file.
            for (ImageItem item : images) {
                if (src.equals(item.path)) {
                    item.path = path;
                    item.state = 1;
                }
            }
            // Selected entries with the old path are rewritten too, so the strip and the returned
            // selection refer to the edited file.
            for (ImageItem item : ImageListContent.SELECTED_IMAGES) {
                if (src.equals(item.path)) {
                    item.path = path;
                }
            }
            doodlePath = path;
            // Posts the old and new path to EventBus subscribers.
            EventBus.getDefault().post(new ImageEditEvent(src, path));
            // Both adapters are notified, so the pager and the strip redraw from the new paths.
            viewPager.getAdapter().notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
        }
        doodleView.setVisibility(View.GONE);
        edit.setText("编辑");
    }

    /**
     * 完成：一张没选时选当前这张
     */
    private void complete() {
        // An empty selection becomes the current image, so completing always hands over at least
        // one image.
        if (ImageListContent.SELECTED_IMAGES.isEmpty()) {
            ImageListContent.SELECTED_IMAGES.add(current());
        }
        boolean sent = false;
        if ("from_webview".equals(comeFrom)) {
            // For the web view route, the event carries only the original flag and the finish tag,
            // with value2 set true; it carries no paths.
            EventMsg msg = new EventMsg(checkOriginal.isChecked(), "image_select_finish");
            msg.value2 = true;
            EventBus.getDefault().post(msg);
        } else if ("from_jcamera".equals(comeFrom)) {
            // The camera route posts every selected path in list order, followed by a separate
            // completion event.
            ArrayList<String> urls = new ArrayList<>();
            for (ImageItem item : ImageListContent.SELECTED_IMAGES) {
                urls.add(item.path);
            }
            EventBus.getDefault().post(new PreviewImgsEvent(urls));
            EventBus.getDefault().post(new CompleteSelectedEvent());
            // sent is true only on the camera route, and it reaches the caller as isSended.
            sent = true;
        }
        // Every route, whether or not it posted events, still ends with RESULT_OK and selected set
        // to true.
        setResult(RESULT_OK, result(true).putExtra("isSended", sent));
        finish();
    }

    private Intent result(boolean selected) {
        return new Intent()
                .putExtra("original", checkOriginal.isChecked())
                .putExtra("selected", selected)
                .putExtra("doodlePath", doodlePath);
    }

    /**
     * 返回选择页面时带回勾选；相机拍的照片返回时算放弃
     */
    @Override
    public void onBackPressed() {
        if (!fromJcamera) {
            // selected false marks this as a plain return rather than a completed choice.
            setResult(RESULT_OK, result(false));
        }
        finish();
    }

    /**
     * 涂鸦：在图上用手指画红线
     */
    public static class DoodleView extends AppCompatImageView {

        /**
         * One path collects every stroke until clear resets it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public DoodleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width is 4 dp in pixels; for example, it is 12 px at density 3.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every action other than down extends the line, so each move and the final up add a
            // segment to the current stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // super draws the image first, and the strokes go on top of it.
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            // Captures the view at its on-screen size, not at the image's own resolution.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The black fill shows in the bands that fitCenter leaves around the image.
            canvas.drawColor(Color.BLACK);
            draw(canvas);
            return bitmap;
        }
    }
}
