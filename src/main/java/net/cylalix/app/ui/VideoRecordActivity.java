/*
 * Records a video with the device camera, then lets the user upload it or hand it back to the
 * caller. Once the preview surface exists and permissions are granted, initCameraRecorder opens a
 * camera, starts the preview and prepares a MediaRecorder that writes a new MP4 file. The record
 * button starts that recorder. Stopping, whether by the button, reaching the duration limit or the
 * screen turning off, checks the file and opens VideoUploadActivity. When that screen returns,
 * onActivityResult puts the file into the static VideoUtils.sImageItems list. Upload then walks
 * that list one path at a time through UploadCallback and uploadNext, posting an EventBus Bundle
 * for each success. Otherwise checkAndCallback returns the paths as this activity's result.
 */
package net.cylalix.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.EyuApplication;
import net.cylalix.app.bean.JyUser;
import net.cylalix.app.eyu.R;
import net.cylalix.app.manager.UploadFileManager;
import net.cylalix.app.upload.DateUtil;
import net.cylalix.app.upload.ImageItem;
import net.cylalix.app.upload.LocalFileControl;
import net.cylalix.app.upload.TimeUtil;
import net.cylalix.app.upload.VideoUtils;
import net.cylalix.app.upload.WorkUtil;
import net.cylalix.app.http2.http.HttpException;
import net.cylalix.app.http2.http.callback.RequestCallBack;
import net.cylalix.app.http2.http.ResponseInfo;
import net.cylalix.app.utils.NetWorkUtil;
import net.cylalix.app.utils.ToastUtil;
import net.cylalix.app.utils.WorkExtraUtil;
import net.cylalix.app.utils.log.Log;
import net.cylalix.app.widget.NiftyDialogBuilder;
import net.cylalix.app.widget.UploadDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoRecordActivity extends BaseActivity implements
		OnClickListener, SurfaceHolder.Callback {

	/**
	 * Request code for VideoChooseActivity; when it comes back with RESULT_OK, onActivityResult
	 * passes that intent on as this activity's own result.
	 */
	public static final int REQUEST_SEL_VIDEO = 0x0001;
	/**
	 * Request code for the camera, microphone and storage permission check started in
	 * surfaceCreated; both permission callbacks switch on it.
	 */
	public static final int PERMISSION_REQUESTCODE_CAMERA_VIDEO = 101;

	private SurfaceView surfaceview;
	private SurfaceHolder surfaceHolder;

	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * True from a successful record tap until doStopRecord; releaseMediaRecorder calls stop only
	 * while it is set.
	 */
	private boolean isRecording = false;

	/**
	 * Rebuilt on every initCameraRecorder call, so it always names the file of the latest prepared
	 * recorder; empty before any camera setup.
	 */
	private String outputFilePath = "";
	private Chronometer chronometer;
	private Camera.Size previewSize;
	public Camera.Size pictureSize;
	/**
	 * Recording size picked in initCameraRecorder; both zero means no supported video size
	 * matched, and the preview size is used instead.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * From the "uploadVideo" extra (default true); decides between startUpload and
	 * checkAndCallback once the upload screen returns.
	 */
	private boolean uploadVideo = true;
	/**
	 * Size limit in bytes; any value not above zero means no size check in startUpload and
	 * checkAndCallback.
	 */
	private long maxSize = -1L;
	private Intent mIntent;
	private UploadDialog mUploadDialog;
	/**
	 * One-based index of the file being uploaded, shown in the progress dialog; showMyDialog
	 * resets it and getNextVideoPath advances it.
	 */
	private int mCurrentUploadCount = 1;
	private String mAction;
	/**
	 * Upload gate: set just before the first upload, cleared on failure, offline or abandon;
	 * upLoadFileinner does nothing while it is false.
	 */
	private boolean mLoading = false;
	private UploadFileManager manager = new UploadFileManager();
	private List<JSONObject> mFileList = new ArrayList<JSONObject>();
	private JyUser mJyUser;
	/**
	 * Duration limit in milliseconds. It comes from the "maxLength" extra, default 180000 (three
	 * minutes). It feeds the recorder's max duration, the label text and the duration checks.
	 */
	private long maxLength;
	private TextView tvLimit;

	/**
	 * Stops an active recording when the screen turns off, so the file is closed before the device
	 * sleeps; the 1.5 second guard in doStopRecord still applies.
	 */
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (isRecording) {
					doStopRecord(false);
				}
			}
		}
	};
	int cameraCount = 0;
	private int cameraPosition = 1;// 1代表后置摄像头，0代表前置摄像头
	/**
	 * Set right after recorder.start succeeds and cleared in doStopRecord; displayState hides or
	 * shows the controls from it.
	 */
	private boolean needStopRecord;
	private String courseChapterId;
	private String courseChapterName;
	private String parentCatalogId;
	/**
	 * Disposed, if set and still live, when a recording stops and in onDestroy.
	 */
	Disposable timeDisposable;

	/**
	 * Returns false only when the output file opens but has no bytes available; it then shows the
	 * audio permission toast and finishes. An IOException, including a missing file, is caught,
	 * and the method returns true.
	 */
	private boolean checkMp4Workable() {
		File file = new File(outputFilePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			if (fis.available() == 0) {
				Toast.makeText(VideoRecordActivity.this, "录像失败,请检查是否打开录音权限",
						Toast.LENGTH_SHORT).show();
				try {
					fis.close();
					finish();
				} catch (IOException e) {
				}
				return false;
			}
			fis.close();
		} catch (IOException e) {
		}
		return true;
	}

	/**
	 * Starts this screen for a result with VideoChooseActivity.RESULT_VIDEO_RECORD as the request
	 * code, without extras, so initData keeps its defaults.
	 */
	public static void launch(Activity context) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		context.startActivityForResult(intent, VideoChooseActivity.RESULT_VIDEO_RECORD);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 100 is the one VideoUploadActivity.launch uses; the path it handles is the file most
			// recently recorded, and it is the only entry to upload or return.
			if (100 == requestCode) {
				// Asks the media scanner to index the new file so other apps and pickers can see
				// it.
				File file = new File(outputFilePath);
				Intent intentTmp = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(file));
				sendBroadcast(intentTmp);
				// Builds the single entry for the recorded file; the duration is read from the
				// file itself.
				ImageItem imageItem = new ImageItem();
				imageItem.setId(0);
				imageItem.setTitle(file.getName());
				imageItem.setSubtitle("image");
				imageItem
						.setDuration(VideoChooseActivity.getVideoTime(outputFilePath));
				imageItem.setPath(outputFilePath);
				// The list is static and shared with other screens, so it is cleared first to
				// leave only this recording in it.
				VideoUtils.sImageItems.clear();
				VideoUtils.sImageItems.add(imageItem);

				if (uploadVideo) {
					startUpload();
				} else {
					checkAndCallback();
				}
			} else if (REQUEST_SEL_VIDEO == requestCode) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent window format lets the camera preview in the SurfaceView show through the
		// layout.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_record);

		mJyUser = EyuApplication.I.getJyUser();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(screenOffReceiver, filter);
		initData();
		// Screen size must be known before the camera is set up, because calcPreviewPercent and
		// getPreviewMaxSize read it.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Zero only if the extra was given as 0 or there was no intent; it then becomes
		// 1000*60*60*2 = 7,200,000 ms, two hours. This runs before initUI, which prints the limit.
		if (0 == maxLength) {
			maxLength = 1000 * 60 * 60 * 2;
		}
		initUI();
	}

	/**
	 * Reads the launch extras into fields, and writes the "limit" extra (default 1) into the
	 * static VideoChooseActivity.mLimit that the chooser reads.
	 */
	private void initData() {
		mIntent = getIntent();
		VideoChooseActivity.mLimit = 1;
		if (mIntent != null) {
			VideoChooseActivity.mLimit = mIntent.getIntExtra(
					"limit", 1);
			courseChapterId = getIntent().getStringExtra(
					"courseChapterId");
			courseChapterName = getIntent().getStringExtra(
					"courseChapterName");
			parentCatalogId = getIntent().getStringExtra(
					"parentCatalogId");
			uploadVideo = mIntent.getBooleanExtra("uploadVideo", true);
			maxSize = mIntent.getLongExtra("maxSize", -1);
			maxLength = mIntent.getLongExtra("maxLength",
					180000L);
		}
		// Null when the launching intent had no action; it is forwarded to the chooser and
		// compared in startUpload.
		mAction = getIntent().getAction();
	}

	private ImageView btnRecord;
	private ImageView btnFlash, btnCancel;
	// 控制面板
	private View btnSwithCamera;
	private View btnSelVideo;
	// 两个选择方式

	private int screenWidth;
	private int screenHeight;

	/**
	 * Binds the controls and registers this activity as the surface callback; the camera itself is
	 * not opened here but after surfaceCreated and the permission grant.
	 */
	private void initUI() {
		cameraCount = Camera.getNumberOfCameras();
		btnSwithCamera = findViewById(R.id.btn_swith_camera);
		btnSwithCamera.setOnClickListener(this);
		// With a single camera there is nothing to switch to, so the button is hidden.
		if (cameraCount < 2) {
			btnSwithCamera.setVisibility(View.GONE);
		}

		btnSelVideo = findViewById(R.id.btn_sel_video);
		btnSelVideo.setOnClickListener(this);

		btnCancel = findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnFlash = findViewById(R.id.btn_flash);
		btnFlash.setOnClickListener(this);
		btnRecord = findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);

		surfaceview = this.findViewById(R.id.surfaceview);
		surfaceview.getHolder().addCallback(this);
		// Push-buffer type is needed for camera preview on older platform versions; newer ones
		// ignore it.
		surfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceview.getHolder().setKeepScreenOn(true);

		chronometer = this.findViewById(R.id.chronometer);
		tvLimit = findViewById(R.id.tv_limit);
		// The limit is given in seconds, for example 180000 ms becomes 180.
		tvLimit.setText("点击开始录像，最长"
				+ TimeUtil.getVideoLimitStr(maxLength / 1000));
	}

	/**
	 * Searches the camera list for the first camera facing the other way and rebuilds camera and
	 * recorder on its index; if none faces that way, nothing changes.
	 */
	private void switchCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, info);
				// Tears down recorder and camera, in that order, and rebuilds them for the new
				// index. cameraPosition is updated only when a camera with the wanted facing exists.
				if (cameraPosition == 1) {// 现在是后置，变更为前置
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
						releaseMediaRecorder();
						releaseCamera();
						initCameraRecorder(i);
						cameraPosition = 0;
						break;
					}
				} else {// 现在是前置， 变更为后置
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						releaseMediaRecorder();
						releaseCamera();
						initCameraRecorder(i);
						cameraPosition = 1;
						break;
					}
				}

			}

		} catch (Exception e) {
			Log.e(e.getMessage());
		}

	}

	@Override
	public void onClick(View view) {
		// Cancel deletes the last prepared output file, recorded or not, before closing.
		if (view.getId() == R.id.btn_cancel) {
			if (!TextUtils.isEmpty(outputFilePath)) {
				File file = new File(outputFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			finish();
		} else if (view.getId() == R.id.btn_flash) {

			// The camera is unlocked while bound to the recorder, so it is locked to change
			// parameters and unlocked again for the recorder. Off goes to torch, and torch or on
			// go to off; other flash modes are left alone. A null camera throws and is caught
			// here.
			try {
				camera.lock();
				Parameters params = camera.getParameters();
				if (Camera.Parameters.FLASH_MODE_OFF.equals(params
						.getFlashMode())) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					btnFlash.setImageResource(R.drawable.camera_icon_flash_on);
				} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(params
						.getFlashMode())) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					btnFlash.setImageResource(R.drawable.camera_icon_flash_off);
				} else if (Camera.Parameters.FLASH_MODE_ON.equals(params
						.getFlashMode())) {

					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					btnFlash.setImageResource(R.drawable.camera_icon_flash_off);
				}
				camera.unlock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.btn_swith_camera) {
			// Switching tears down the recorder, so it is refused while recording.
			if (isRecording) {
				Toast.makeText(this, "视频录制中，请先停止录制。", Toast.LENGTH_LONG).show();
			} else {
				switchCamera();
			}

		} else if (view.getId() == R.id.btn_sel_video) {

			// Passes this screen's extras and action on, so the chooser sees the same limits.
			VideoChooseActivity.launchForResult(VideoRecordActivity.this,
					getIntent().getExtras(), mAction, REQUEST_SEL_VIDEO);
		} else if (view.getId() == R.id.btn_record) {
			// The recorder is null until initCameraRecorder has succeeded, so the tap is only
			// tracked.
			if(recorder==null){
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}
			if (isRecording) {

				doStopRecord(false);
			} else {

				try {
					// needStopRecord is set only after start returns, so a failed start never
					// makes the stop path or the listener act.
					recorder.start();
					needStopRecord=true;
					if (maxLength > 0) {

						// The listener is attached after start. The recorder's limit is maxLength
						// minus 1000 ms, so this fires just before maxLength is reached.
						recorder.setOnInfoListener(new OnInfoListener() {
							@Override
							public void onInfo(MediaRecorder mr, int what,
									int extra) {
								if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
									ToastUtil.showToast(
											VideoRecordActivity.this,
											"视频时长需小于"
													+ TimeUtil
															.getVideoLimitStr(maxLength / 1000));
									// Skips a stop already done by the button or screen-off, since
									// doStopRecord clears needStopRecord first.
									if (recorder != null&&needStopRecord) {
										
										doStopRecord(true);
									}
								}

							}
						});

					}
				} catch (Exception e) {
					// finish only schedules the close, so the UI updates below still run on this
					// path.
					Toast.makeText(this,
							"开启录像失败\n请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
					finish();
					
				}
				chronometer.setVisibility(View.VISIBLE);
				// The base is the start time that doStopRecord measures its 1.5 second minimum
				// against.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				isRecording = true;
				btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
				// needStopRecord is true here, so the switch, choose, limit and cancel controls
				// are hidden while recording.
				displayState();
			}

		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	/**
	 * Shows the side controls only when no recording is running.
	 */
	private void displayState() {
		if (needStopRecord) {
			btnSwithCamera.setVisibility(View.GONE);
			btnSelVideo.setVisibility(View.GONE);
			tvLimit.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		} else {
			btnSwithCamera.setVisibility(View.VISIBLE);
			btnSelVideo.setVisibility(View.VISIBLE);
			tvLimit.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ignores stops within 1500 ms of the start; for example, base 10,000 and now 11,200 gives
	 * 1,200, so recording continues. This applies to the button, the duration limit and screen-off
	 * alike.
	 */
	private void doStopRecord(boolean auto) {
		if (SystemClock.elapsedRealtime() - chronometer.getBase() < 1500) {
			return;
		}
		// Clearing this before stop keeps the max-duration listener from calling doStopRecord a
		// second time. displayState also reads it to show the controls again. isRecording is
		// cleared too, so a later screen-off does not stop the stopped recorder again.
		needStopRecord=false;
		isRecording = false;
		if (timeDisposable != null&&!timeDisposable.isDisposed()) {
			timeDisposable.dispose();
		}
		try {
			// Removing the listener first keeps stop from delivering further info callbacks.
			recorder.setOnInfoListener(null);
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded; that
			// is caught and the file check below decides what happens next.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		chronometer.stop();
		chronometer.setVisibility(View.GONE);
		// The record button is hidden rather than gone; onResume restores it when the upload
		// screen returns.
		btnRecord.setVisibility(View.INVISIBLE);
		tvLimit.setVisibility(View.INVISIBLE);
		// A failed check has already finished the activity, so the upload screen opens only for a
		// non-empty file.
		if (checkMp4Workable()) {
			if (!TextUtils.isEmpty(outputFilePath)) {
				File file = new File(outputFilePath);
				if (file != null && file.exists()) {
					VideoUtils.scanFileAsync(this, outputFilePath);
				}
			}
			launchVideoUploadActivity();

		}
		displayState();
	}

	/**
	 * INVISIBLE is set only by doStopRecord, so this restores the idle record icon, the button and
	 * the limit label after returning from the upload screen.
	 */
	protected void onResume() {
		super.onResume();

		if (android.view.View.INVISIBLE == btnRecord.getVisibility()) {
			btnRecord
					.setBackgroundResource(R.drawable.icon_video_record_1);
			btnRecord.setVisibility(View.VISIBLE);
			tvLimit.setVisibility(View.VISIBLE);

		}

	}

	/** Surface释放 */
	private void releaseSurfaceView() {
		// Releases the preview surface; called first in onDestroy, before recorder and camera.
		Surface surface = surfaceview.getHolder().getSurface();
		surface.release();
	}

	/** 释放MediaRecorder */
	private void releaseMediaRecorder() {
		// Detaches the preview, stops only while recording, releases and nulls the recorder, then
		// relocks the camera so releaseCamera can own it. Each step has its own try, so a failure
		// does not skip the later ones.
		Log.d("releaseMediaRecorder");
		if (recorder != null) {
			try {
				recorder.setPreviewDisplay(null);
			} catch (Exception e) {
				Log.e("recorder.setPreviewDisplay:", e);
				e.printStackTrace();
			}
			try {
				if (isRecording) {
					recorder.stop();
				}
			} catch (Exception e) {
				Log.e("recorder.stop:", e);
				e.printStackTrace();
			}
			try {
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				Log.e("recorder.release():", e);
				e.printStackTrace();
			}
			if (null != camera) {
				camera.lock();
			}
		}
	}

	/** 释放Camera */
	private void releaseCamera() {
		// Clears the callback and stops the preview, then locks before release because the camera
		// may still be unlocked for the recorder.
		Log.d("releaseCamera:");
		try {
			if (null != camera) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases in the order surface, recorder, camera, so the camera is relocked before it is
	 * released.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
		chronometer.setVisibility(View.GONE);
		if (timeDisposable != null&&!timeDisposable.isDisposed()) {
			timeDisposable.dispose();
		}
		releaseSurfaceView();
		releaseMediaRecorder();
		releaseCamera();
		if (isRecording) {
			chronometer.stop();
			isRecording = false;
		}

	}

	/**
	 * VideoUploadActivity.launch uses request code 100, which onActivityResult handles; nothing
	 * opens if the file is missing.
	 */
	private void launchVideoUploadActivity() {
		if (!TextUtils.isEmpty(outputFilePath)) {
			File file = new File(outputFilePath);
			if (file.exists()) {
				VideoUploadActivity.launch(this, outputFilePath);
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Camera setup waits for the permission result, so it happens in
		// onRequestPermissionsSuccess; this runs each time the surface is recreated, such as after
		// returning to the foreground.
		checkPermissions(PERMISSION_REQUESTCODE_CAMERA_VIDEO,
				permissions_camera);
		this.surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Runs when the surface goes away, for example when leaving the screen; surfaceCreated
		// sets them up again on return.
		releaseMediaRecorder();
		releaseCamera();
	}

	/**
	 * Opens the camera at index cameraPos and prepares a recorder for it. Any exception shows the
	 * camera failure toast and finishes. The camera and MediaRecorder calls must keep this order:
	 * set parameters, start preview, unlock, setCamera, sources, format, encoders, size, output
	 * file, prepare.
	 */
	private void initCameraRecorder(int cameraPos) {
		try {
			isRecording = false;
			camera = Camera.open(cameraPos);
			recorder = new MediaRecorder();
			recorder.reset();
			if (null != camera && null != recorder) {
				// Rotates the preview by 90 degrees for a portrait screen.
				camera.setDisplayOrientation(90);
				Camera.Parameters parameters = camera.getParameters();

				// 设置聚焦模式
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				// Screen height over width, for example 1920/1080 ≈ 1.778; camera sizes are
				// landscape, so their width/height is compared against it.
				float previewSizePercent = calcPreviewPercent();

				List<Size> previewSizes = parameters
						.getSupportedPreviewSizes();
				List<Camera.Size> videoSizes = parameters
						.getSupportedVideoSizes();

				previewSize = getPreviewMaxSize(previewSizes,
						previewSizePercent);

				videoWidth = 0;
				videoHeight = 0;
				if (videoSizes != null) {
					// Keeps the last listed size within 0.1 of the screen ratio that fits inside
					// the preview; for a 1920x1080 preview with 1280x720 and 1920x1080 listed,
					// whichever comes later wins.
					for (Camera.Size size : videoSizes) {
						if (Math.abs((float) size.width / size.height
								- previewSizePercent) < 0.1
								&& size.width <= previewSize.width
								&& size.height <= previewSize.height) {
							videoWidth = size.width;
							videoHeight = size.height;
						}
					}
				}
				if (videoWidth == 0 && videoHeight == 0) {
					videoWidth = previewSize.width;
					videoHeight = previewSize.height;
				}

				List<Size> pictureSizes = parameters
						.getSupportedPictureSizes();
				// Prefers a picture size equal to the preview, else the smallest non-square one at
				// least as large.
				pictureSize = findSizeFromList(pictureSizes, previewSize);

				if (pictureSize == null) {
					pictureSize = getPictureMaxSize(pictureSizes, previewSize);
				}

				parameters.setPictureSize(pictureSize.width,
						pictureSize.height);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				// JPEG quality 70 out of 100.
				parameters.setJpegQuality(70);

				camera.setParameters(parameters);

				try {

					camera.setPreviewDisplay(surfaceview.getHolder());
				} catch (IOException e) {
					Log.e("camera.setPreviewDisplay:", e);
					e.printStackTrace();
				}
				camera.startPreview();
				// Unlock must follow startPreview and come before recorder.setCamera, or the
				// recorder cannot take the camera.
				camera.unlock();

				recorder.setCamera(camera);
				recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setVideoSize(videoWidth, videoHeight);
				// 2 * 1024 * 1024 = 2,097,152 bits per second.
				recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
				// Sets the hint from the camera index: index 1 gets 270 degrees and any other gets
				// 90.
				if (cameraPos == 1) {
					recorder.setOrientationHint(270);
				} else {
					recorder.setOrientationHint(90);
				}

				// A timestamped name in the app's video folder, so each setup targets a new file.
				outputFilePath = LocalFileControl.getInstance(this)
						.getVideoPath() + "/" + DateUtil.getCurDateTimeString()
						+ ".mp4";

				recorder.setOutputFile(outputFilePath);
				if (maxLength > 0) {
					// One second is kept in hand, for example 180000 gives 179000 ms, which stays
					// under the maxLength + 1000 check in startUpload.
					recorder.setMaxDuration((int) (maxLength - 1000));
				}
				recorder.prepare();
			}
		} catch (Exception e) {
			Toast.makeText(
					VideoRecordActivity.this,
					"开启摄像头失败,请检查是否打开相关权限",
					Toast.LENGTH_SHORT).show();
			Log.d("camera:", e);
			finish();
		}
	}

	/**
	 * Ratio used to match camera sizes to the screen shape.
	 */
	private float calcPreviewPercent() {
		return (float) screenHeight / (float) screenWidth;

	}

	/**
	 * Returns the entry with exactly the given width and height, or null when none matches or the
	 * list is null or empty.
	 */
	private Size findSizeFromList(List<Size> pictureSizes, Size videoSize) {
		if (pictureSizes == null || pictureSizes.isEmpty()) {
			return null;
		}
		for (Size size : pictureSizes) {
			if (videoSize.width == size.width
					&& videoSize.height == size.height) {
				return size;
			}
		}
		return null;

	}

	/**
	 * Among sizes whose area is at least the screen area, picks the one closest to the screen
	 * ratio, with the wider one winning a tie. For a 1080x1920 screen, 1920x1080 qualifies with
	 * difference 0. If none qualifies, index stays 0 and the first size is returned.
	 */
	private Size getPreviewMaxSize(List<Size> previewSizes,
			float previewSizePercent) {
		int max = 0;
		int index = 0;
		float minPercent = 100;
		for (int i = 0; i < previewSizes.size(); i++) {
			int width = previewSizes.get(i).width;
			int height = previewSizes.get(i).height;
			if (width * height >= screenHeight * screenWidth) {
				float percent = Math.abs((float) width / (float) height
						- previewSizePercent);

				if (percent < minPercent || percent == minPercent
						&& width > max) {
					index = i;
					max = width;
					minPercent = percent;
				}

			}
		}
		return previewSizes.get(index);

	}

	/**
	 * Returns the smallest-area non-square size at least as wide and tall as videoSize, or null
	 * when none qualifies.
	 */
	private Size getPictureMaxSize(List<Size> pictureSizes, Size videoSize) {

		Size size = null;
		for (int i = 0; i < pictureSizes.size(); i++) {
			if (pictureSizes.get(i).width >= videoSize.width
					&& pictureSizes.get(i).height >= videoSize.height
					&& pictureSizes.get(i).height != pictureSizes.get(i).width) {
				if (size == null) {
					size = pictureSizes.get(i);
				} else if (size.height * size.width > pictureSizes.get(i).width
						* pictureSizes.get(i).height) {
					size = pictureSizes.get(i);
				}

			}
		}

		return size;
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean request,
			int requestCode) {

		Log.d("onRequestPermissionsResult request:" + request);
		switch (requestCode) {

		case PERMISSION_REQUESTCODE_CAMERA_VIDEO:
			// Setup always starts on camera index 0, while cameraPosition keeps its initial value
			// of 1.
			initCameraRecorder(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Microphone, camera and storage are requested together; the storage permission covers the
	 * output file.
	 */
	final String[] permissions_camera = { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] results) {
		switch (requestCode) {
		case PERMISSION_REQUESTCODE_CAMERA_VIDEO:
			Toast.makeText(VideoRecordActivity.this,
					"开启摄像头失败,请检查是否打开相关权限",
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Emits maxLength/1000 + 1 ticks, one per second, for example 181 ticks for 180000 ms, and
	 * stops the chronometer once elapsed time reaches maxLength. The subscription is bound to the
	 * activity lifecycle.
	 */
	private void startCountDown() {
		Observable.interval(0, 1, TimeUnit.SECONDS)
				.take(maxLength / 1000 + 1).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<Long> bindToLifecycle()).subscribe(
				new Observer<Long>() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Long tick) {
						if (chronometer.getBase() > 0
								&& SystemClock.elapsedRealtime()
										- chronometer.getBase() >= maxLength) {
							chronometer.stop();
						}

					}

					@Override
					public void onSubscribe(Disposable d) {

					}

				});

	}

	/** 开始上传 */
	private void startUpload() {
		// An empty list closes the screen, unlike checkAndCallback, which stays.
		if (VideoUtils.sImageItems.size() == 0) {
			Toast.makeText(VideoRecordActivity.this, "请选择上传的视频", Toast.LENGTH_LONG).show();
			VideoRecordActivity.this.finish();
			return;
		}
		// With both limits set, an item fails on size at or above maxSize or on duration at or
		// above maxLength + 1000. For maxLength 180000, a duration of 180999 passes and 181000
		// fails. The first failing item shows a toast and stops here, leaving the screen open.
		if (maxLength > 0 || maxSize > 0) {
			for (ImageItem item : VideoUtils.sImageItems) {

				if (maxSize > 0 && maxLength > 0) {
					if (item.getFileSize() >= maxSize
							|| item.getDuration() >= maxLength + 1000) {
						ToastUtil.showToast(
								VideoRecordActivity.this,
								VideoRecordActivity.this.getString(
										R.string.video_beyond_limit_with_size_time,
										TimeUtil.getVideoLimitStr(maxLength / 1000),
										WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				} else {

					if (maxLength > 0
							&& item.getDuration() >= maxLength + 1000) {
						ToastUtil
								.showToast(
										VideoRecordActivity.this,
										VideoRecordActivity.this
												.getString(
														R.string.video_beyond_limit_just_time,
														TimeUtil.getVideoLimitStr(maxLength / 1000)));
						return;
					} else if (maxSize > 0 && item.getFileSize() >= maxSize) {
						ToastUtil.showToast(VideoRecordActivity.this,
								VideoRecordActivity.this.getString(
										R.string.video_beyond_limit_just_size,
										WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}

			}
		}

		// A pick action returns the paths to the caller without uploading. mAction is null when
		// the launching intent had no action, as with launch().
		if ("net.cylalix.app.eyu.ACTION_VIDEO_PICK".equalsIgnoreCase(mAction)) {
			List<String> paths = new ArrayList<>();
			for (ImageItem item : VideoUtils.sImageItems) {
				paths.add(item.getPath());
			}
			Intent intent = new Intent();
			// The cast is needed because putExtra takes a serializable ArrayList here, and paths
			// was built as one.
			intent.putExtra("paths", (ArrayList<String>) paths);
			VideoRecordActivity.this.setResult(Activity.RESULT_OK, intent);
			VideoRecordActivity.this.finish();
		} else {
			// mLoading must be true before upLoadFile, since upLoadFileinner returns early
			// otherwise. Only the head of the list is started; uploadNext chains the rest.
			showMyDialog();
			mLoading = true;
			upLoadFile(VideoUtils.sImageItems.get(0).getPath());
		}

	}

	/**
	 * Applies the same limit checks as startUpload, then returns the paths as "videoUrls" and the
	 * items as "videoList". An empty list only shows a toast.
	 */
	private void checkAndCallback() {
		if (VideoUtils.sImageItems.size() == 0) {
			ToastUtil.showToast(this, "您还没有选择视频");
			return;
		}
		if (maxSize > 0 || maxLength > 0) {
			for (ImageItem item : VideoUtils.sImageItems) {

				if (maxSize > 0 && maxLength > 0) {
					if (item.getFileSize() >= maxSize
							|| item.getDuration() >= maxLength + 1000) {
						ToastUtil.showToast(
								VideoRecordActivity.this,
								VideoRecordActivity.this.getString(
										R.string.video_beyond_limit_with_size_time,
										TimeUtil.getVideoLimitStr(maxLength / 1000),
										WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				} else {

					if (maxLength > 0
							&& item.getDuration() >= maxLength + 1000) {
						ToastUtil
								.showToast(
										VideoRecordActivity.this,
										VideoRecordActivity.this
												.getString(
														R.string.video_beyond_limit_just_time,
														TimeUtil.getVideoLimitStr(maxLength / 1000)));
						return;
					} else if (maxSize > 0 && item.getFileSize() >= maxSize) {
						ToastUtil.showToast(VideoRecordActivity.this,
								VideoRecordActivity.this.getString(
										R.string.video_beyond_limit_just_size,
										WorkExtraUtil.formatFileSizeNoPoint(maxSize)));
						return;
					}
				}

			}
		}
		ArrayList<String> list = new ArrayList<>();
		ArrayList<ImageItem> videoList = new ArrayList<>();
		for (ImageItem item : VideoUtils.sImageItems) {
			list.add(item.getPath());
			videoList.add(item);
		}
		// For a single video whose file is flagged as rotated, width and height are swapped so the
		// caller sees the displayed shape.
		if (videoList.size() == 1) {
			ImageItem imageItem = videoList.get(0);
			if (VideoUtils.isRotation(imageItem.getPath())) {

				int w = imageItem.getWidth();
				imageItem.setWidth(imageItem.getHeight());
				imageItem.setHeight(w);
			}
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("videoUrls", list);
		intent.putExtra("videoList", videoList);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void showMyDialog() {
		// Cancelling the base dialog also leads to the abandon prompt.
		setOnDialogCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				showInterruptDialog();
			}
		});

		// Each call resets the shown index to 1 and builds a new progress dialog over the current
		// list size.
		mCurrentUploadCount = 1;

		mUploadDialog = new UploadDialog(this,
				R.style.NewLoading);

		mUploadDialog.show();
		mUploadDialog.setCurrent(mCurrentUploadCount);
		mUploadDialog.setTotal(VideoUtils.sImageItems.size());
		mUploadDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key swaps the progress dialog for the confirmation
				// dialog, and returning false still lets the key continue.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					showInterruptDialog();
				}

				return false;
			}
		});

	}

	/**
	 * Abandon clears mLoading, so a pending upLoadFileinner call returns, and asks the manager to
	 * cancel its multipart upload. Continue reopens the progress dialog.
	 */
	private void showInterruptDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(VideoRecordActivity.this);
		dialogBuilder.withTitle("视频正在上传，确定放弃吗？").withMessage(null)
				.withDividerColor(null).withButtonLeftText("放弃上传")
				.withButtonRightText("继续上传")
				.setButtonLeftClick(view -> {

						dialogBuilder.dismiss();
						mLoading = false;
						if (manager != null) {
							manager.cancelBaiduCloudMultipartUpload();
						}
						Toast.makeText(VideoRecordActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);

				}).setButtonRightClick(view -> {

						dialogBuilder.dismiss();
						showMyDialog();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);

				}).show();
	}

	private void dismissMyDialog() {
		// Dismisses both the base class dialog and the progress dialog.
		dismissdialog();
		mUploadDialog.dismiss();

	}

	private void upLoadFile(final String currentPath) {
		// Mobile data asks first, wifi uploads at once, and any other network state counts as
		// offline and ends the upload.
		if (NetWorkUtil.networkType(VideoRecordActivity.this) == NetWorkUtil.TYPE_MOBILE) {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(VideoRecordActivity.this);
			dialogBuilder
					.isCancelable(false)
					.withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？")
					.withMessage(null).withDividerColor(null)
					.withButtonLeftText("继续上传").withButtonRightText("取消上传")
					.setButtonLeftClick(new OnClickListener() {
						@Override
						public void onClick(View view) {
							upLoadFileinner(currentPath);
							dialogBuilder.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);

						}
					}).setButtonRightClick(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogBuilder.dismiss();
							dismissMyDialog();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);

						}
					}).show();
		} else if (NetWorkUtil.TYPE_WIFI == NetWorkUtil.networkType(VideoRecordActivity.this)) {
			upLoadFileinner(currentPath);
		} else {
			Toast.makeText(VideoRecordActivity.this, R.string.network_offline, Toast.LENGTH_LONG)
					.show();
			mLoading = false;
			dismissMyDialog();
		}
	}

	@SuppressWarnings("unchecked")
	private void upLoadFileinner(String currentPath) {
		// False after abandon or failure, so a confirmation arriving late does not start an
		// upload.
		if (!mLoading) {
			return;// 点击了取消上传
		}
		if (TextUtils.isEmpty(currentPath)) {
			ToastUtil.showLongToast(this, "视频上传异常");
			mLoading = false;
			dismissMyDialog();
			return;
		}
		File file = new File(currentPath);
		// No upload starts when there is no launching intent.
		if (mIntent != null) {
			manager.setAliYun(false);
			manager.uploadNetdiskBaiduCloud(file,
					new UploadCallback(currentPath));

		}

	}

	/**
	 * Ends the whole batch; the remaining files in the list are not tried.
	 */
	private void onUploadFailed() {
		ToastUtil.showLongToast(VideoRecordActivity.this, "上传失败，请稍后再试");
		mLoading = false;
		dismissMyDialog();
	}

	/**
	 * Upload callbacks may arrive off the main thread, so dialog updates are posted to it; a
	 * negative count leaves the shown index unchanged.
	 */
	private void loadMyDialogProgress(final int progress, final int count) {
		if (mUploadDialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mUploadDialog.setProgress(progress);
					if (count >= 0) {
						mUploadDialog.setCurrent(count);
					}

				}
			});
		}
	}

	/** eventbus */
	private void sendDefaultSuccessMsg(String resourceId, String currentPath) {
		Bundle data = new Bundle();
		data.putString("upload_status", "success");
		data.putString("extra_info", resourceId);
		data.putString("path", currentPath);
		data.putInt("extra_type", 3);

		EventBus.getDefault().post(data);
		VideoRecordActivity.this.finish();
	}

	/** 上传下一个视频 */
	public void uploadNext(String currentPath) {

		// An empty next path means the batch is done, so the dialog closes along with the screen.
		String nextPath = getNextVideoPath(currentPath);
		if (TextUtils.isEmpty(nextPath)) {
			dismissMyDialog();
			VideoRecordActivity.this.finish();
		} else {
			upLoadFile(nextPath);
		}
	}

	/**
	 * Removes the finished path from the shared list and returns the new head, or "" when the list
	 * is empty. For [a, b] after a, it returns b, moves the count from 1 to 2 and resets progress
	 * to 0.
	 */
	private String getNextVideoPath(String preVideoPath) {
		String nextVideoPath;
		int size = VideoUtils.sImageItems.size();

		for (int i = 0; i < size; i++) {
			ImageItem item = VideoUtils.sImageItems.get(i);
			if (preVideoPath.equals(item.getPath())) {
				VideoUtils.sImageItems.remove(item);
				break;
			}
		}
		if (VideoUtils.sImageItems.size() == 0) {
			return "";
		} else {

			nextVideoPath = VideoUtils.sImageItems.get(0).getPath();
		}
		if (!TextUtils.isEmpty(nextVideoPath)) {
			mCurrentUploadCount++;
			loadMyDialogProgress(0, mCurrentUploadCount);
		}
		return nextVideoPath;
	}

	/**
	 * Returns the text after the last dot, for example "clip.mp4" gives "mp4", or "" when there is
	 * no dot.
	 */
	private String getFileExit(String path) {
		int index = path.lastIndexOf(".");
		if (index >= 0 && index < path.length()) {
			return path.substring(index + 1);
		}
		return "";
	}

	/**
	 * Carries the path of the upload it was created for, so success and progress refer to that
	 * file.
	 */
	class UploadCallback extends RequestCallBack<String> {
		private String currentVideoPath;

		public UploadCallback(String currentPath) {
			currentVideoPath = currentPath;
		}

		public void finishCurrentPage() {
			dismissMyDialog();
			finish();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.e("peng",
					"upLoadFile onSuccess, msg =" + responseInfo.result);
			// Results that arrive after the screen has started closing are dropped.
			if (isFinishing()) {
				return;
			}
			// Reports this file, then moves to the next, which closes the screen once the list is
			// empty.
			sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result),
					currentVideoPath);
			uploadNext(currentVideoPath);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (isFinishing()) {
				return;
			}
			Log.e("peng", "onFailure, msg =" + msg);
			onUploadFailed();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			float progress;
			if (isUploading) {

				// The division is on longs before the float cast, so the percent is whole: current
				// 512 of total 2048 gives 25.
				progress = (float) (current * 100 / total);
				Log.e("peng", " progress =" + progress);
				if (progress >= 0) {
					loadMyDialogProgress((int) progress, mCurrentUploadCount);
				}

			}

		}
	}

	/**
	 * Posts an EventBus Bundle with the resource id under "work_video", the local path and
	 * extra_type 3; any subscriber to Bundle receives it.
	 */
	private void sendSuccessMsg(String resourceId, String currentPath) {
		Bundle data = new Bundle();
		data.putString("upload_status", "success");
		data.putString("work_video", resourceId);
		data.putString("path", currentPath);
		data.putInt("extra_type", 3);

		EventBus.getDefault().post(data);
	}

}
