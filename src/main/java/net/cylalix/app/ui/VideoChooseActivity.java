/*
 * Lets the user pick videos from device storage in a grid, then either hands the chosen paths back
 * to the caller or uploads them one after another. The selection lives in the static list
 * VideoUtils.sImageItems, which is shared by the adapter callback, the buttons, the limit checks
 * and the upload loop, and is cleared when the screen is created and destroyed. The flow is
 * onCreate reading the extras, then the storage permission request, then initUI, then a background
 * load that fills the grid and preselects videoPath. An upload runs startUpload, then upLoadFile,
 * upLoadFileinner and UploadCallback. Each success posts an EventBus bundle and calls uploadNext,
 * which drops the finished file and starts the next one until the list is empty. mLoading gates
 * every step, so a cancel stops the chain.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.manager.UploadFileManager;
import net.cylalix.app.upload.ImageItem;
import net.cylalix.app.upload.TimeUtil;
import net.cylalix.app.upload.VideoChooseAdatper;
import net.cylalix.app.upload.VideoUtils;
import net.cylalix.app.upload.WorkUtil;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.utils.EmptyUtils;
import net.cylalix.app.utils.NetWorkUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.WorkExtraUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.NiftyDialogBuilder;
import net.cylalix.app.widget.UploadDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoChooseActivity extends BaseActivity implements
		View.OnClickListener, VideoChooseAdatper.OnItemCheckListener {
	/**
	 * Request code for a recorder screen; an OK result carries "outputFilePath", handled in
	 * onActivityResult.
	 */
	public static int RESULT_VIDEO_RECORD = 111;
	/**
	 * Request code whose OK result simply closes this screen.
	 */
	public static int RESULT_CLASSFICATION = 112;
	private GridView mGridGallery;
	private VideoChooseAdatper mAdapter;
	/**
	 * True from the first upload until the batch finishes, fails, is cancelled or finds no
	 * network; upLoadFileinner returns early when it is false, and back press asks before leaving
	 * while it is true.
	 */
	private boolean mLoading = false;

	private UploadDialog mUploadDialog;
	/**
	 * One-based number of the file being uploaded, shown in the upload dialog; showMyDialog resets
	 * it to 1 and getNextVideoPath increments it.
	 */
	private int mCurrentUploadCount = 1;
	private JyUser mJyUser;

	/**
	 * Maximum number of selected videos. It is static, reset to 1 in initData, then read from the
	 * "limit" extra; a value of 1 makes each check replace the selection instead of adding to it.
	 */
	public static int mLimit = 1;
	/**
	 * Set by initAdapter to the grid position of the preselected video.
	 */
	public static int lastClickPos = -1;
	private String courseChapterId;
	private String courseChapterName;
	private String parentCatalogId;
	/**
	 * Path to preselect when the grid loads; onCheck updates it to the last video checked.
	 */
	private String videoPath;

	private TextView mUploadBtn;
	private TextView mPreBtn;

	/**
	 * Duration limit in milliseconds, 180000 unless the "maxLength" extra says otherwise; 0 or
	 * less turns the duration check off.
	 */
	public long maxLength = 0;

	/**
	 * Size limit compared with ImageItem.getFileSize; the default -1 turns the size check off.
	 */
	private long maxSize = -1;

	private List<Map<String, Object>> mapList;

	private Intent mIntent;
	/**
	 * A single instance for the screen, so the cancel in showInterruptDialog acts on the same
	 * manager that started the upload.
	 */
	private final UploadFileManager manager = new UploadFileManager();

	public final static int PERMISSION_START = 150;
	final static String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Action of the launching intent; the pick action makes startUpload return paths instead of
	 * uploading.
	 */
	private String mAction;

	private final List<JSONObject> mFileList = new ArrayList<>();
	/**
	 * From the "uploadVideo" extra, default true. When true, the main button uploads and a
	 * recorded video is uploaded at once. When false, the button returns the selection through
	 * checkAndCallback and a recording just reloads the grid.
	 */
	private boolean uploadVideo = true;

	/**
	 * Starts this screen for a result, with its extras replaced by bundle and its action set, so
	 * that mAction and the limits come from the caller.
	 */
	public static void launchForResult(Activity context, Bundle bundle, String action, int requestCode) {
		// bundle is null when the caller's own intent had no extras.
		final Intent intent = new Intent(context, VideoChooseActivity.class)
				.replaceExtras(bundle).setAction(action);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean isAllGranted,
											   int requestCode) {
		// Views are wired only after the storage permission is granted, because the grid is filled
		// from videos on storage; until then mUploadBtn and the other views are null.
		if (requestCode == PERMISSION_START) {
			initUI();
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode,
											  int[] neverAskedPermissionIndexes) {
		// Without the permission the screen cannot list videos, so it shows a toast and closes
		// unless it is already finishing.
		if (requestCode == PERMISSION_START) {
			if (!isFinishing()) {
				ToastUtil.showLongToast(VideoChooseActivity.this,
						"无法打开,请查看是否打开读写手机存储权限");
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selection list is static, so it is emptied here to keep picks from an earlier
		// instance out of this one.
		VideoUtils.sImageItems.clear();
		mapList = new ArrayList<Map<String, Object>>();
		initParams();
		setContentView(R.layout.activity_video_choose);
		initData();
		// initUI runs later, from onRequestPermissionsSuccess, and not directly here.
		checkPermissions(PERMISSION_START, permissions);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Emptied again so the static list does not keep items after this screen is gone.
		VideoUtils.sImageItems.clear();
	}

	@Override
	public void onBackPressed() {
		// While an upload runs, back asks first whether to give it up.
		if (mLoading) {
			showInterruptDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void initParams() {
		mJyUser = EyuApplication.I.getJyUser();
	}

	private void initData() {
		mIntent = getIntent();
		// The static limit is reset before the extras are read, so a value left by an earlier
		// launch never carries over.
		mLimit = 1;
		if (mIntent != null) {
			mLimit = mIntent.getIntExtra("limit", 1);
			courseChapterId = getIntent().getStringExtra("courseChapterId");
			courseChapterName = getIntent().getStringExtra("courseChapterName");
			parentCatalogId = getIntent().getStringExtra("parentCatalogId");
			uploadVideo = mIntent.getBooleanExtra("uploadVideo", true);
			videoPath = mIntent.getStringExtra("videoPath");
			maxSize = mIntent.getLongExtra("maxSize", -1);
			maxLength = mIntent.getLongExtra("maxLength", 180000);//单位毫秒
		}
		mAction = getIntent().getAction();
	}

	private void initUI() {
		ImageButton leftBtn  = findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		mUploadBtn = findViewById(R.id.btn_upload);
		if(uploadVideo)
			mUploadBtn.setText("上传");
		else
			mUploadBtn.setText("确定");
		mUploadBtn.setOnClickListener(this);
		mPreBtn = findViewById(R.id.btn_pre);
		mPreBtn.setOnClickListener(this);
		mGridGallery = findViewById(R.id.gridGallery);
		mGridGallery.setFastScrollEnabled(false);
		mAdapter = new VideoChooseAdatper(getApplicationContext(),
				ImageLoader.getInstance(), mapList);
		mAdapter.setOnItemCheckListener(this);
		// Pauses image loading while the grid scrolls and while it flings, then resumes when it
		// stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		mGridGallery.setOnScrollListener(listener);
		mGridGallery.setAdapter(mAdapter);
		mGridGallery.setOnItemClickListener(mItemMulClickListener);
		mGridGallery.setEmptyView(findViewById(R.id.tv_empty));

		// The video query runs in the background; refreshBtnView then sets the buttons from the
		// selection, which is empty after onCreate cleared it.
		loadVideo();
		refreshBtnView();
	}

	private void loadVideo() {
		// Shows a progress dialog, queries the videos off the main thread, then fills the adapter
		// and refreshes the buttons back on the main thread.
		new AsyncTask<Void, Void, List<ImageItem>>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				showDialog("读取视频中...");
			}
			@Override
			protected List<ImageItem> doInBackground(Void... params) {
				return VideoUtils.getImageItems(VideoChooseActivity.this);
			}

			@Override
			protected void onPostExecute(List<ImageItem> imageItems) {
				super.onPostExecute(imageItems);
				dismissdialog();
				initAdapter(imageItems);
				refreshBtnView();

			}
		}.execute();
	}


	/**
	 * Marks the first loaded item whose path equals videoPath as selected and adds it to the
	 * shared selection unless that path is already there, then hands the whole list to the
	 * adapter. When videoPath is null, no item matches.
	 */
	protected void initAdapter(List<ImageItem> imgList) {
		for (int i = 0; i < imgList.size(); i++) {
			ImageItem imgItem = imgList.get(i);
			if (imgItem.getPath().equals(videoPath)) {
				imgItem.setSelected(true);
				if(!isExist(imgItem.getPath())){
					VideoUtils.sImageItems.add(imgItem);
				}
				lastClickPos =i;
				break;
			}
		}
		mAdapter.addAll((ArrayList<ImageItem>) imgList);
	}
	/**
	 * Reports whether a non-empty path equals the path of any selected item; an empty or null path
	 * always gives false.
	 */
	private boolean isExist(String path){
		for (ImageItem item:VideoUtils.sImageItems) {
			if(!EmptyUtils.isEmpty(path)&&path.equals(item.getPath())){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onCheck(int position,ImageItem imageItem) {
		if (VideoUtils.sImageItems.contains(imageItem)) {
			VideoUtils.sImageItems.remove(imageItem);
		} else {
			if (mLimit == 1) {
				VideoUtils.sImageItems.clear();
				videoPath = imageItem.getPath();
				VideoUtils.sImageItems.add(imageItem);
			} else {
				if (VideoUtils.sImageItems.size() < mLimit) {
					videoPath = imageItem.getPath();
					VideoUtils.sImageItems.add(imageItem);
				} else {
					ToastUtil.showToast("最多只能上传" + mLimit + "个视频");
					return;
				}
			}
		}
		refreshBtnView();
	}

	private void refreshBtnView() {
		// With items selected, both buttons are enabled and the label shows a counter; for
		// example, two picks with limit 3 read "发送(2/3)".
		if (VideoUtils.sImageItems.size() > 0) {
			mUploadBtn.setTextColor(Color.WHITE);
			mUploadBtn.setText(String.format(Locale.getDefault(),
					"发送" + "(%d/%d)", VideoUtils.sImageItems.size(), mLimit));
			mUploadBtn.setEnabled(true);
			mPreBtn.setTextColor(Color.parseColor("#ffffff"));
			mPreBtn.setEnabled(true);
		} else {
			mUploadBtn.setText("发送");
			mUploadBtn.setTextColor(Color.parseColor("#898A8A"));
			mUploadBtn.setEnabled(false);
			mPreBtn.setEnabled(false);
			mPreBtn.setTextColor(getResources()
					.getColor(R.color.text_dimmed));
		}
	}

	/**
	 * Tapping a cell plays that video; selecting goes through the adapter's onCheck callback
	 * instead.
	 */
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
			WorkExtraUtil.openVideo(VideoChooseActivity.this, mAdapter.getItem(position).getPath());
			SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.leftBtn){
			finish();
		}else if (id == R.id.btn_upload) {
			if(uploadVideo){
				startUpload();
			}else{
				checkAndCallback();
			}

		} else if (id == R.id.btn_pre) {
			// Plays the first selected video; refreshBtnView enables this button only when the
			// selection is not empty.
			WorkExtraUtil.openVideo(VideoChooseActivity.this, VideoUtils.sImageItems.get(0).getPath());
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_VIDEO_RECORD) {//录制视频

				// A media-scan broadcast for the recorded file is sent before its existence is
				// checked.
				String videoPath = data.getStringExtra("outputFilePath");
				File f = new File(videoPath);
				Uri localUri = Uri.fromFile(f);
				Intent localIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						localUri);
				sendBroadcast(localIntent);

				if (f.exists()) {

					// In upload mode, the recording becomes the only selection, with its duration
					// read through MediaPlayer, and is uploaded at once.
					if(uploadVideo){
						ImageItem videoItem = new ImageItem();
						videoItem.setId(0);
						videoItem.setTitle(f.getName());
						videoItem.setSubtitle("image");

						int time = getVideoTime(videoPath);
						videoItem.setDuration(time);
						videoItem.setPath(videoPath);

						VideoUtils.sImageItems.clear();
						VideoUtils.sImageItems.add(videoItem);
						startUpload();
					}else{
						loadVideo();
					}

				}
			} else if (requestCode == RESULT_CLASSFICATION) {
				finish();
			}
		}
	}


	/**
	 * Left button gives up: it clears mLoading so no further file starts and cancels the manager's
	 * multipart upload. Right button reopens the progress dialog; showMyDialog resets the counter
	 * to 1 and sets the total to the files still selected.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder
				.withTitle("视频正在上传，确定放弃吗？")
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("放弃上传").withButtonRightText("继续上传")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						mLoading = false;
						mUploadBtn.setEnabled(true);
						if(manager!=null) {
							manager.cancelBaiduCloudMultipartUpload();
						}
						Toast.makeText(VideoChooseActivity.this, "已取消上传",
								Toast.LENGTH_SHORT).show();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						showMyDialog();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}).show();

	}

	/**
	 * Removes the finished path from the selection and returns the new first path, or "" when none
	 * remain. For example, with [a, b, c] and a finished, a is removed, b is returned, the dialog
	 * progress resets to 0 and the counter goes from 1 to 2.
	 */
	private String getNextVideoPath(String currentPath) {
		int size = VideoUtils.sImageItems.size();
		for (int i = 0; i < size; i++) {
			ImageItem video = VideoUtils.sImageItems.get(i);
			if (currentPath.equals(video.getPath())) {
				VideoUtils.sImageItems.remove(video);
				break;
			}
		}
		if(VideoUtils.sImageItems.size() == 0){
			return "";
		}

		String nextVideo = VideoUtils.sImageItems.get(0).getPath();

		if (!TextUtils.isEmpty(nextVideo)) {
			loadMyDialogProgress(0, ++mCurrentUploadCount);
		}
		return nextVideo;
	}

	/**
	 * An empty selection shows a toast and closes the screen.
	 */
	private void startUpload() {
		if (VideoUtils.sImageItems.size() == 0) {
			Toast.makeText(this, "请选择上传的视频", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		// Each item is checked against whichever limits are set, and the first item that breaks
		// one stops everything. Duration gets one second of slack: with maxLength 180000, a 180999
		// ms clip passes and a 181000 ms clip is rejected.
		if(maxLength > 0 || maxSize>0){
			for (ImageItem item : VideoUtils.sImageItems) {
				if(maxSize>0&&maxLength>0) {
					if (item.getFileSize() >= maxSize || item.getDuration() >= (maxLength + 1000)) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_with_size_time, TimeUtil.getVideoLimitStr(maxLength / 1000) , WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}else if(maxLength>0){
					if (item.getDuration() >= (maxLength + 1000)) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_just_time, TimeUtil.getVideoLimitStr(maxLength / 1000)));
						return;
					}
				}else if(maxSize>0) {
					if (item.getFileSize() >= maxSize) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_just_size, WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}
			}
		}

		// With the pick action, nothing is uploaded. The selected paths go back to the caller as
		// "paths". mAction comes from the launching intent and is null when it had no action.
		if ("net.cylalix.app.eyu.ACTION_VIDEO_PICK".equalsIgnoreCase(mAction)) {
			ArrayList<String> selectPaths = new ArrayList<String>();
			for (ImageItem item : VideoUtils.sImageItems) {
				selectPaths.add(item.getPath());
			}

			Intent intent = new Intent();
			intent.putExtra("paths", selectPaths);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;

		}

		// The dialog is shown first so progress updates have a dialog to reach. mLoading is set
		// before upLoadFile because upLoadFileinner returns at once when it is false.
		showMyDialog();
		mUploadBtn.setEnabled(false);
		mLoading = true;
		upLoadFile(VideoUtils.sImageItems.get(0).getPath());  //要传输的文件的路径

	}

	/**
	 * Uses the same limit checks as startUpload, but an empty selection only shows a toast and
	 * keeps the screen open.
	 */
	private void checkAndCallback(){
		if (VideoUtils.sImageItems.size() == 0) {
			ToastUtil.showToast(VideoChooseActivity.this, "您还没有选择视频");
			return;
		}
		if(maxSize>0||maxLength>0){
			for (ImageItem item : VideoUtils.sImageItems) {
				if(maxSize>0&&maxLength>0) {
					if (item.getFileSize() >= maxSize || item.getDuration() >= (maxLength + 1000)) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_with_size_time, TimeUtil.getVideoLimitStr(maxLength / 1000) , WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}else if(maxLength>0){
					if (item.getDuration() >= (maxLength + 1000)) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_just_time, TimeUtil.getVideoLimitStr(maxLength / 1000)));
						return;
					}
				}else if(maxSize>0) {
					if (item.getFileSize() >= maxSize) {
						ToastUtil.showToast(VideoChooseActivity.this, getString(R.string.video_beyond_limit_just_size, WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}
			}
		}

		ArrayList<String> videoSelectPaths = new ArrayList<>();
		ArrayList<ImageItem> videoSelectList = new ArrayList<>();
		for (ImageItem item : VideoUtils.sImageItems) {
			videoSelectPaths.add(item.getPath());
			videoSelectList.add(item);
		}
		// Only a single selection is adjusted: if VideoUtils.isRotation reports the path as
		// rotated, width and height are swapped in the shared item, so 1920x1080 becomes
		// 1080x1920.
		if(videoSelectList.size()==1){
			ImageItem videoItem = videoSelectList.get(0);
			String path = videoItem.getPath();
			if(VideoUtils.isRotation(path)){//旋转的视频交换宽高
				int width = videoItem.getWidth();
				videoItem.setWidth(videoItem.getHeight());
				videoItem.setHeight(width);
			}
		}

		Intent intent = new Intent();
		intent.putStringArrayListExtra("videoUrls", videoSelectPaths);
		intent.putExtra("videoList",  videoSelectList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns MediaPlayer's duration in milliseconds, or 0 when setting the source or preparing
	 * throws; the player is stopped and released in finally either way.
	 */
	public static int getVideoTime(String videoPath)

	{
		MediaPlayer mp = new MediaPlayer();
		int time = 0;
		try {
			mp.setDataSource(videoPath);
			mp.prepare();
			time = mp.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mp.stop();
			mp.release();
		}
		return time;
	}

	/**
	 * Returns silently when the batch was cancelled, for example while the network dialog was
	 * open. An empty path ends the batch with an error toast, and the upload only starts when the
	 * launching intent was present.
	 */
	private void upLoadFileinner(final String currentVideoPath) {

		if (!mLoading) {
			return;
		}

		if (TextUtils.isEmpty(currentVideoPath)) {
			ToastUtil.showLongToast(VideoChooseActivity.this, "视频上传异常");
			mUploadBtn.setEnabled(true);
			mLoading = false;
			dismissMyDialog();
			return ;
		}
		File file = new File(currentVideoPath);

		if(mIntent!= null) {
			manager.setAliYun(false);
			manager.uploadNetdiskBaiduCloud(file, new UploadCallback(currentVideoPath));
		}
	}

	private void upLoadFile(final String currentVideoPath) {
		// networkType 0 is treated as a non-wifi connection and asks first, 1 uploads directly,
		// and any other value is treated as offline, which ends the upload as a cancel does.
		if(NetWorkUtil.networkType(this) == NetWorkUtil.TYPE_MOBILE){//非wifi网络时先询问用户
			// The dialog cannot be cancelled, so one of its two buttons must be pressed.
			// Cancelling resets the button, the dialog and mLoading in the same way a failure
			// does.
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
			dialogBuilder.isCancelable(false).withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？").withMessage(null).withDividerColor(null)
					.withButtonLeftText("继续上传").withButtonRightText("取消上传")
					.setButtonLeftClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							upLoadFileinner(currentVideoPath);
							dialogBuilder.dismiss();
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
						}
					})
					.setButtonRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							dismissMyDialog();
							mUploadBtn.setEnabled(true);
							mLoading = false;
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
						}
					}).show();
		}else if(NetWorkUtil.TYPE_WIFI == NetWorkUtil.networkType(this)) {
			upLoadFileinner(currentVideoPath);
		}else{
			Toast.makeText(VideoChooseActivity.this, R.string.network_offline,Toast.LENGTH_LONG).show();
			dismissMyDialog();
			mUploadBtn.setEnabled(true);
			mLoading = false;
		}


	}

	/**
	 * Bound to a single path, so a success can report that exact file and remove it from the
	 * selection.
	 */
	class UploadCallback extends RequestCallBack<String> {

		private final String currentVideoPath;

		public UploadCallback(final String currentVideoPath) {
			this.currentVideoPath = currentVideoPath;
		}

		public void finishCurrentPage() {
			dismissMyDialog();
			finish();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.e("peng", "upLoadFile onSuccess, msg ="+responseInfo.result);
			// Once the screen is finishing, a late result neither touches the views nor starts the
			// next file.
			if(isFinishing()){
				return;
			}

			mUploadBtn.setEnabled(true);
			sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentVideoPath);
			uploadNext(currentVideoPath);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if(isFinishing()){
				return;
			}
			Log.e("peng", "onFailure, msg ="+msg);
			onUploadFailed();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if(isUploading){
				current = current*100;
				float progress = current/total; //计算当前上传的百分比
				Log.e("peng", " progress ="+progress);
				if(progress >= 0){
					loadMyDialogProgress((int) progress, mCurrentUploadCount);
				}
			}
		}
	}

	/**
	 * Goes back through upLoadFile, so the network check repeats for every file; the screen closes
	 * once nothing is left.
	 */
	public void uploadNext(final String currentVideoPath) {
		final String next = getNextVideoPath(currentVideoPath);
		if (TextUtils.isEmpty(next)) {
			dismissMyDialog();
			finish();
		} else {

			upLoadFile(next);
		}
	}

	/**
	 * Returns the text after the last dot: "clip.mp4" gives "mp4", and a name without a dot gives
	 * "".
	 */
	private String getFileExit(final String filename) {
		int index = filename.lastIndexOf(".");
		if (index >= 0 && index < filename.length()) {
			return filename.substring(index + 1);
		}
		return "";
	}

	/**
	 * Stops the batch. Files that already succeeded were removed by getNextVideoPath, so pressing
	 * upload again starts from the first file left.
	 */
	private void onUploadFailed() {
		ToastUtil.showLongToast(VideoChooseActivity.this, "上传失败，请稍后再试");
		mUploadBtn.setEnabled(true);
		mLoading = false;
		dismissMyDialog();
	}

	/**
	 * Posts one EventBus bundle per uploaded file, with the resource id that WorkUtil parsed from
	 * the response and the local path.
	 */
	private void sendSuccessMsg(final String id, final String path) {
		Bundle bundle = new Bundle();
		bundle.putString("upload_status", "success");
		bundle.putString("work_video", id);
		bundle.putString("path", path);
		bundle.putInt("extra_type", 3);

		EventBus.getDefault().post(bundle);
	}

	/**
	 * Notice dialog with a single button that only closes it.
	 */
	private void showMaxUploadDialog(String title) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder
				.withTitle(title)
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("确定")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialogBuilder.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				}).show();
	}
	/**
	 * Creates a fresh upload dialog with the counter at 1 and the total set to the current
	 * selection size. Cancelling it or pressing back opens the give-up prompt.
	 */
	private void showMyDialog() {
		setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showInterruptDialog();
			}
		});

		mCurrentUploadCount = 1;
		mUploadDialog = new UploadDialog(this, R.style.NewLoading);
		mUploadDialog.show();
		mUploadDialog.setCurrent(mCurrentUploadCount);
		mUploadDialog.setTotal(VideoUtils.sImageItems.size());
		mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					showInterruptDialog();
				}
				return false;
			}
		});
	}

	/**
	 * Closes both the base-class dialog and the upload dialog; showMyDialog must have run first so
	 * that mUploadDialog is set.
	 */
	private void dismissMyDialog() {
		dismissdialog();
		mUploadDialog.dismiss();
	}

	/**
	 * Posts the update to the main thread so any thread can call it; a negative current leaves the
	 * counter unchanged.
	 */
	private void loadMyDialogProgress(final int progress, final int current) {
		if (mUploadDialog != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mUploadDialog.setProgress(progress);
					if(current >=0){
						mUploadDialog.setCurrent(current);
					}
				}
			});
		}
	}

}
