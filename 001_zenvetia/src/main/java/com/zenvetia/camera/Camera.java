/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API: it previews camera
 * 0, lets the user focus by key, shutter half-press or touch, captures one JPEG into a fixed
 * temporary file under the caller's STORE_PATH, then clips it and returns the file name in the
 * activity result. onCreate opens the camera, starts the preview on a worker thread and joins it;
 * surfaceChanged and onResume then drive first-time initialization, after which CameraHandler
 * enables the controls. Focus and capture are coordinated through mFocusState and mStatus:
 * autoFocus sets FOCUSING, doSnap either captures at once or marks FOCUSING_SNAP_ON_FINISH so
 * AutoFocusCallback captures, and JpegPictureCallback stores the image. mAddPageFinishHandler then
 * chains the clip task into finishCamera.
 */
package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Registered as the shutter-button listener and as the SurfaceHolder callback of mSurfaceView, so
 * those callbacks arrive on this activity.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {

	private static final String TAG = "Camera";

	// 決定拍照品質
	private int STANDARD_WIDTH = 1920;
	private int STANDARD_HEIGHT = 1080;
	/**
	 * Evaluated once, when the instance is built, from the initial values: 1920 × 1080 =
	 * 2,073,600. onCreate later replaces STANDARD_WIDTH and STANDARD_HEIGHT with the preview-area
	 * size, but this final value stays 2,073,600, and getOptimalPictureSize measures pixel
	 * distance against it.
	 */
	private final long STANDARD_PIXELS = STANDARD_WIDTH * STANDARD_HEIGHT;

	private static final int MIN_WIDTH = 1280;
	private static final int MIN_HEIGHT = 720;
	/**
	 * 1280 × 720 = 921,600. getOptimalPictureSize only considers sizes with strictly more pixels,
	 * so a 1280×720 size is never picked by the nearest-size rule.
	 */
	private static final long MIN_PIXELS = MIN_WIDTH * MIN_HEIGHT;

	/**
	 * Message codes for MainHandler; they only need to differ from each other within mHandler.
	 */
	private static final int FIRST_TIME_INIT = 2;
	private static final int RESTART_PREVIEW = 3;
	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
	/**
	 * Bit masks for setCameraParameters. UPDATE_PARAM_ALL has every bit set, so ANDed with
	 * UPDATE_PARAM_PREFERENCE it gives 4 and the preference step runs; a mask of 0 skips it.
	 */
	private static final int UPDATE_PARAM_PREFERENCE = 0x4;
	private static final int UPDATE_PARAM_ALL = 0xFFFFFFFF;
	/**
	 * 2 × 60 × 1000 = 120,000 ms, the time the keep-screen-on flag stays set after the last user
	 * interaction.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;
	private static final int FOCUS_BEEP_VOLUME = 60;

	// Status Type
	private static final int IDLE = 1;
	/**
	 * SNAPSHOT_IN_PROGRESS is set by ImageCapture.onSnap and blocks further snaps and auto-focus
	 * until startPreview, switchModeCameraSetting or the snap branch of AutoFocusCallback puts
	 * IDLE back.
	 */
	private static final int SNAPSHOT_IN_PROGRESS = 2;

	/**
	 * Static, so it holds the handler of the last created instance and stays set after that
	 * activity ends.
	 */
	public static Handler mAddPageFinishHandler = null;
	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

	// Camera屏幕變數
	public static int mSurfaceWidth;
	/**
	 * Preview surface size in pixels, zeroed in onCreate and filled by the first
	 * updateFocusIndicator pass that sees a laid-out surface; transCoor and setFocusRect treat it
	 * as the touch coordinate space.
	 */
	public static int mSurfaceHeight;

	// 相機旋轉角度的數據
	public static int mPicRotate;

	// 觸摸對焦的屏幕坐標
	public static int[] mStaticTouchFrame = new int[2]; // 用來判斷的屏幕坐標

	// 點擊到螢幕光到特定區域的特効
	public static int[] mStaticTouchFocusView = new int[4]; // 觸摸對焦的螢幕光顯示位置(Left,
															// Top , Width ,
															// Height)

	public static boolean mIsTouchFocus = false;

	/**
	 * Open camera from CameraHolder, or null before ensureCameraDevice succeeds and after
	 * closeCamera.
	 */
	private android.hardware.Camera mCameraDevice;

	public static Handler mCameraHandler; // 控制自動對焦

	public static ImageView mDrawThree;

	public static ImageView mDrawTwo;

	public static ImageView mDrawOne;

	/**
	 * Directory from the STORE_PATH extra. onCreate appends the file name imagetemp.jpg by plain
	 * string concatenation, so the path needs a trailing separator for the file to land inside the
	 * directory.
	 */
	private String mStorePath = "";

	// focus state
	static final int FOCUS_NOT_STARTED = 0;
	/**
	 * FOCUSING_SNAP_ON_FINISH means a snap was requested while focus was running;
	 * AutoFocusCallback takes the picture when focus ends.
	 */
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;

	private int mStatus = IDLE;
	int mFocusState = FOCUS_NOT_STARTED;

	private ImageEditTask.IPType mIPType;
	private String mFocusMode;
	private String mSceneMode;
	private String mCurrentImageName;

	/**
	 * Update bits gathered by setCameraParametersWhenIdle while the camera is busy; cleared once
	 * applied or when no camera is open.
	 */
	private int mUpdateSet;

	// camera pictrue width and height
	private int mPictureWidth;
	/**
	 * Picture size the device accepted, written by updateCameraParametersPreference and divided by
	 * the window size to get mRateW and mRateH.
	 */
	private int mPictureHeight;

	// camera preview width and height
	private int mPreviewWidth;
	private int mPreviewHeight;

	private int mWindowWidth, mWindowHeight;
	/**
	 * Long window side minus the camera_btn_height dimension: the span left for the preview beside
	 * the control bar.
	 */
	private int mCameraRemainPreviewSpace;

	private int[] mRect;

	/**
	 * Set to 1 by transCoor; the metering and focus-area calls apply an area only while it is
	 * non-zero, and setPreviewFocusAreaDetect sets it back to 0.
	 */
	private int mCheckTouchArea = 0;
	private int mPicWidth;
	private int[] mTouch;

	private float mRateW;
	/**
	 * Picture-to-window scale factors; 0 means not computed yet. updateFocusIndicator computes
	 * them on its sizing pass and doImageProcess only when one is still 0.
	 */
	private float mRateH;

	private FrameLayout mFrame;

	/**
	 * Resource ids from the intent extras; 0 means the extra was absent and init substitutes a
	 * default.
	 */
	public static int mFrameDrawable = 0;
	private int mFrameCenterIcon = 0;
	private int mCameraToolBarColor = 0;

	private int mOrientation = -1;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;

	private int mCameraID;

	/**
	 * Timestamps from System.currentTimeMillis used to derive the public latency figures below; a
	 * 0 value means that callback has not happened for the current capture.
	 */
	private long mFocusStartTime;
	private long mFocusCallbackTime;
	public long mAutoFocusTime;
	private long mJpegPictureCallbackTime;
	private long mShutterCallbackTime;
	private long mCaptureStartTime;
	private long mPostViewPictureCallbackTime;
	private long mRawPictureCallbackTime;
	public long mShutterLag;
	public long mJpegCallbackFinishTime;
	public long mShutterToPictureDisplayedTime;
	public long mPictureDisplayedToJpegCallbackTime;
	/**
	 * Written by CameraRunnable on the preview thread. onCreate reads it after join, and onResume
	 * does not restart the preview while it is set.
	 */
	boolean mStartPreviewFail = false;
	private boolean mPreviewing;
	private boolean mPausing;
	private boolean mFirstTimeInitialized;
	private boolean mIsAutoSnap = false;
	/**
	 * True when takePicture may be called. capture clears it and the JPEG callback sets it again,
	 * so a second snap before the JPEG arrives makes no extra takePicture call.
	 */
	private boolean mIsSafeTakePicture = true;
	private boolean mIsHeightBigThanWidth = false;
	/**
	 * Set by capture and while the shutter is held; onKeyDown ignores every key while it is true.
	 */
	boolean mIsTakingPicture = false;
	public boolean mIsViewPageAddPage = false;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder = null;
	private ToneGenerator mFocusToneGenerator;
	private ProgressDialog mLoadingDialog = null;

	private RelativeLayout mCameraControlBar;

	private RotateImageView mCancelButton;
	private ShutterButton mShutterButton;
	FocusRectangle mFocusRectangle;

	private SideRectangle mSideRectangle;

	/**
	 * Working copy of the device parameters. setCameraParameters reloads it from the device, and
	 * capture pushes it back before each picture.
	 */
	private android.hardware.Camera.Parameters mParameters;
	private ComboPreferences mPreferences;
	private ImageCapture mImageCapture = null;
	private final ErrorCallback mErrorCallback = new ErrorCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();
	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

	private ContentProviderClient mMediaProviderClient;

	private ContentResolver mContentResolver;

	/**
	 * Handles preview restarts, the screen timeout, deferred parameter updates and first-time
	 * init. onPause and resetScreenOn remove its pending messages.
	 */
	private final Handler mHandler = new MainHandler();

	/**
	 * Runs doPeriodicTask. Mode switches, touches, pause and finish remove pending runs first, so
	 * an old focus request cannot fire later.
	 */
	Handler mPeriodicEventHandler = new Handler();

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message aMessage) {
			// RESTART_PREVIEW also records how long after the JPEG callback the preview came back,
			// but only when a JPEG time is still pending.
			switch (aMessage.what) {

			case RESTART_PREVIEW:

				restartPreview();
				if (mJpegPictureCallbackTime != 0) {
					long now = System.currentTimeMillis();
					mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
					mJpegPictureCallbackTime = 0;
				}
				break;

			case CLEAR_SCREEN_DELAY: {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}

			case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
				setCameraParametersWhenIdle(0);
				break;
			}

			// Runs first-time init on the main thread, then sends camera_mode to mCameraHandler
			// after 1000 ms. onResume sends the same pair when it does the init itself.
			case FIRST_TIME_INIT: {
				initializeFirstTime();

				Message mesg = new Message();
				mesg.what = R.id.camera_mode;
				mCameraHandler.sendMessageDelayed(mesg, 1000);

				break;
			}
			}
		}
	}

	/**
	 * Acquires a MediaStore provider client only when none is held, so repeated calls from first-
	 * and second-time init keep a single client until onStop releases it.
	 */
	private void keepMediaProviderInstance() {
		// We want to keep a reference to MediaProvider in camera's lifecycle.
		if (mMediaProviderClient == null) {
			mMediaProviderClient = getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
		}
	}

	/**
	 * The result code is always RESULT_OK; callers tell outcomes apart by the JUDGE_CODE_ID value,
	 * and IMAGE_NAME, the full temp-file path, is added only on success. Pending doPeriodicTask
	 * runs are removed so no focus call reaches a finishing activity.
	 */
	void finishCamera(int aResultCode, boolean aHasCameraResult) {
		Bundle myBundle = new Bundle();
		myBundle.putInt("JUDGE_CODE_ID", aResultCode);
		if (aHasCameraResult) {
			myBundle.putString("IMAGE_NAME", mCurrentImageName);
		}
		Intent myI = new Intent();
		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		if (mPeriodicEventHandler != null && doPeriodicTask != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		finish();
	}

	/**
	 * Guarded by mFirstTimeInitialized, so surfaceChanged, the FIRST_TIME_INIT message and
	 * onResume may all reach it but the view setup runs once. updateFocusIndicator must come after
	 * mFocusRectangle is found, because it returns at once while the rectangle is null.
	 */
	private void initializeFirstTime() {
		if (mFirstTimeInitialized) return;

		keepMediaProviderInstance();
		mContentResolver = getContentResolver();
		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);

		mCancelButton = (RotateImageView) findViewById(R.id.btn_camera_done);
		mSideRectangle = ((SideRectangle) findViewById(R.id.side_rectangle));
		mSideRectangle.setLayoutParams(setPreviewCardImage());
		mSideRectangle.setDrawable(mFrameCenterIcon);

		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(new CameraClickListener(this));
		}
		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
		updateFocusIndicator();
		initializeScreenBrightness();
		initializeFocusTone();
		mFirstTimeInitialized = true;
		addIdleHandler();
	}

	private void addIdleHandler() {
		MessageQueue queue = Looper.myQueue();
		// The idle handler removes itself after its first run.
		queue.addIdleHandler(new CameraIdleHandler(this));
	}

	/**
	 * Repeated on each resume and surface change because onPause releases the tone generator and
	 * onStop releases the provider client.
	 */
	private void initializeSecondTime() {
		initializeFocusTone();
		keepMediaProviderInstance();
	}

	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		/**
		 * Shutter lag is the time from onSnap to this callback; for example, a snap at 1,000 ms
		 * and the shutter at 1,180 ms give 180 ms. Focus is cleared so the indicator stops showing
		 * the old result during capture.
		 */
		public void onShutter() {
			mShutterCallbackTime = System.currentTimeMillis();
			mShutterLag = mShutterCallbackTime - mCaptureStartTime;
			clearFocusState();
		}
	}

	private final class PostViewPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] aData, android.hardware.Camera aCamera) {
			mPostViewPictureCallbackTime = System.currentTimeMillis();
		}
	}

	private final class RawPictureCallback implements android.hardware.Camera.PictureCallback {
		public void onPictureTaken(byte[] aRawData, android.hardware.Camera aCamera) {
			mRawPictureCallbackTime = System.currentTimeMillis();
		}
	}

	private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
		public JpegPictureCallback() {
			super();
		}

		/**
		 * While pausing the image is dropped, but takePicture is re-allowed so a later session can
		 * snap.
		 */
		public void onPictureTaken(byte[] aJpegData, android.hardware.Camera aCamera) {
			if (mPausing) {
				mIsSafeTakePicture = true;
				return;
			}

			mJpegPictureCallbackTime = System.currentTimeMillis();
			// With a postview timestamp the delay is split at it; otherwise it is split at the
			// raw-callback timestamp.
			if (mPostViewPictureCallbackTime != 0) {
				mShutterToPictureDisplayedTime = mPostViewPictureCallbackTime - mShutterCallbackTime;
				mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mPostViewPictureCallbackTime;
			} else {
				mShutterToPictureDisplayedTime = mRawPictureCallbackTime - mShutterCallbackTime;
				mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mRawPictureCallbackTime;
			}

			// 儲存圖片
			mImageCapture.storeImage(aJpegData, mCurrentImageName);
			// 暫停預覽
			aCamera.stopPreview();
			// The preview was stopped after storing, so the frame stays frozen. mStatus stays
			// SNAPSHOT_IN_PROGRESS, which keeps further snaps and auto-focus blocked.
			mIsSafeTakePicture = true;
			mJpegPictureCallbackTime = 0;
		}
	}

	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {
		public void onAutoFocus(boolean aFocused, android.hardware.Camera aCamera) {

			Log.d("20160429devLog222", "AutoFocusCallback onAutoFocus mFocusState: " + mFocusState);

			mFocusCallbackTime = System.currentTimeMillis();
			mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;

			// When a snap is waiting, the focus result is recorded and the picture is taken either
			// way. mStatus is set to IDLE first because onSnap refuses to run during
			// SNAPSHOT_IN_PROGRESS.
			if (mFocusState == FOCUSING_SNAP_ON_FINISH || mIsAutoSnap) {
				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				}
				else {
					mFocusState = FOCUS_FAIL;
				}
				mStatus = IDLE;
				mImageCapture.onSnap();
				mIsAutoSnap = false;
			}

			else if (mFocusState == FOCUSING) {
				// Beeps only for a plain focus such as a key half-press or touch focus, not when a
				// snap follows.
				if (mFocusToneGenerator != null) {
					mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				}
				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				}
				else {
					mFocusState = FOCUS_FAIL;
				}
			} else if (mFocusState == FOCUS_NOT_STARTED) {
				// A result arriving after the state was cleared, for example by the shutter
				// callback, still sets success or fail.
				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				}
				else {
					mFocusState = FOCUS_FAIL;
				}
			}
			updateFocusIndicator();
		}
	}

	private final static class ErrorCallback implements android.hardware.Camera.ErrorCallback {
		public void onError(int aError, android.hardware.Camera aCamera) {
		}
	}

	/**
	 * Wraps one capture: onSnap gates it, initiate checks the device, capture calls takePicture,
	 * and storeImage writes the JPEG. A fresh instance is made on each onResume and dropped in
	 * onPause.
	 */
	private class ImageCapture {
		private int storeImage(byte[] aJpegData, String filename) {
			try {
				// The rotation for the saved file comes from the display and camera orientation at
				// storing time. Returns the degrees value addImage writes into the one-element
				// array, or 0 if anything throws.
				mPicRotate = Util.getCameraDisplayOrientation(Camera.this, mCameraID, mCameraDevice);
				String name = filename;

				int[] degrees = new int[1];

				ImageManager.addImage("", // directory where we are going to
											// store the picture
						name, // image name
						null, // image date(optional)
						aJpegData, // jpeg data of the image
						degrees, mPicRotate);

				return degrees[0];
			} catch (Exception ex) {
				Log.e(TAG, "Exception while compressing image.", ex);
				return 0;
			}
		}

		public void initiate() {
			if ((mCameraDevice == null))
				return;
			capture();
		}

		private void capture() {
			mIsTakingPicture = true;
			mCameraDevice.setParameters(mParameters);

			if (mIsSafeTakePicture) {
				mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
				mIsSafeTakePicture = false;
			}
			// The preview is marked stopped even when takePicture was skipped, so canTakePicture
			// stays false until the preview starts again.
			mPreviewing = false;
		}

		public void onSnap() {
			// Ignored while paused or during a snapshot. The postview timestamp is reset so the
			// JPEG callback can tell whether a postview arrived for this capture.
			if (mPausing || (mStatus == SNAPSHOT_IN_PROGRESS)) {
				return;
			} else {
				mCaptureStartTime = System.currentTimeMillis();
				mPostViewPictureCallbackTime = 0;
				mStatus = SNAPSHOT_IN_PROGRESS;
				mImageCapture.initiate();
			}
		}
	}

	public void onCreate(Bundle aBundle) {

		super.onCreate(aBundle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSurfaceWidth = 0;
		mSurfaceHeight = 0;

		setContentView(R.layout.camera);

		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.camera);
		getLayoutInflater().inflate(R.layout.camera_control, viewGroup);

		mWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		mWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
		Log.d("20160420devLogaaaaaaa", "mWindowWidth: " + mWindowWidth + " mWindowHeight: " + mWindowHeight);

		// 挖掉照相按鈕所需要的高度, 剩下拍照畫面(拍照預覽框)的高度
		if (mWindowWidth > mWindowHeight) {
			// Landscape: STANDARD_WIDTH gets the width minus the button strip and STANDARD_HEIGHT
			// gets the full height; for example, 1920×1080 with a 220 px strip gives 1700×1080.
			mCameraRemainPreviewSpace = mWindowWidth - (int) getResources().getDimension(R.dimen.camera_btn_height);
			// 剩下的預覽框可以標準拍照
			STANDARD_WIDTH = mCameraRemainPreviewSpace;
			STANDARD_HEIGHT = mWindowHeight;
		} else {

			// Portrait: the same values come from the height; for example, a 1080×1920 window with
			// a 200 px strip gives STANDARD_WIDTH 1720 and STANDARD_HEIGHT 1080.
			mIsHeightBigThanWidth = true;
			mCameraRemainPreviewSpace = mWindowHeight - (int) getResources().getDimension(R.dimen.camera_btn_height);

			// 剩下的預覽框可以標準拍照
			STANDARD_WIDTH = mCameraRemainPreviewSpace;
			STANDARD_HEIGHT = mWindowWidth;
		}

		Log.d("20160420devLog", "STANDARD_WIDTH: " + STANDARD_WIDTH);
		Log.d("20160420devLog", "STANDARD_HEIGHT: " + STANDARD_HEIGHT);
		Log.d("20160420devLog", "mCameraRemainPreviewSpace: " + mCameraRemainPreviewSpace);

		mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
		mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
		mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);

		// 設定觸摸事件
		mFrame = (FrameLayout) findViewById(R.id.frame);
		mFrame.setOnTouchListener(new MyTouchListener());

		// Without extras, mStorePath stays empty and the ids stay 0, which init replaces with
		// default resources.
		Bundle myBundle = getIntent().getExtras();

		if (myBundle != null) {
			mStorePath = myBundle.getString("STORE_PATH");
			mFrameDrawable = myBundle.getInt("FRAME_DRAWABLE");
			mFrameCenterIcon = myBundle.getInt("FRAME_CENTER_ICON");
			mCameraToolBarColor = myBundle.getInt("TOOL_BAR_COLOR");
		}

		mCameraControlBar = (RelativeLayout) findViewById(R.id.control_bar);

		// init needs mDrawThree and mCameraControlBar, found above, and the extras just read.
		init();

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		FrameLayout.LayoutParams layoutParams = null;
		// The surface is sized with the long window side as its width in both orientations, so a
		// 1080×1920 portrait window gives 1920×1080. This matches the 90-degree display rotation
		// set when the camera opens.
		if (mWindowWidth > mWindowHeight) {
			layoutParams = new FrameLayout.LayoutParams(mWindowWidth, mWindowHeight);
		} else {
			layoutParams = new FrameLayout.LayoutParams(mWindowHeight, mWindowWidth);
		}

		mSurfaceView.setLayoutParams(layoutParams);

		mPreferences = new ComboPreferences(this);
		CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());

		// Only camera 0 is used; the local preferences are keyed by this id.
		mCameraID = 0;
		mPreferences.setLocalId(this, mCameraID);

		CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

		Log.d("20160425devLog", "onCreate() mCameraID: " + mCameraID);

		// Non-cancelable dialog shown during the clip; onResume checks isShowing so it does not
		// restart the preview while the dialog is up.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		// 檢查拍照暫存檔案路徑
		File storeFolder = new File(mStorePath);
		if (!storeFolder.exists())
			storeFolder.mkdirs();

		mCurrentImageName = mStorePath + "imagetemp.jpg";

		// camera_mode shows the controls and posts doPeriodicTask, which runs autoFocus once. It
		// does not post itself again, so each postDelayed produces a single focus attempt.
		mCameraHandler = new CameraHandler(this);

		// Opening the camera before the preview thread starts lets a failure finish the activity
		// early.
		if (!ensureCameraDevice()) {
			Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}

		// The preview is started on a worker thread, but join blocks onCreate until it is done.
		// The join also makes mStartPreviewFail visible to this thread.
		// In an eng build the runnable throws on a failed start, so that test tools can detect it
		// and report it.
		Thread startPreviewThread = new Thread(new CameraRunnable(this));
		startPreviewThread.start();
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		try {
			startPreviewThread.join();
			if (mStartPreviewFail) {
				Log.d("20160425devLog", "onCreate() mStartPreviewFail: " + mStartPreviewFail);
				showCameraErrorAndFinish();
				return;
			}
		} catch (InterruptedException ex) {
		}

		// Post-capture chain: camera_save_pic_dialog starts doImageProcess, and ImageEditTask
		// receives this handler. image_processing_finish is re-posted as go_to_view_pager, which
		// closes the dialog and returns SUCCESS with the image name.
		mAddPageFinishHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == R.id.camera_save_pic_dialog) {
					doImageProcess();
				} else if (msg.what == R.id.image_processing_finish) {
					Message myMessage = new Message();
					myMessage.what = R.id.go_to_view_pager;
					mAddPageFinishHandler.sendMessage(myMessage);
				} else if (msg.what == R.id.go_to_view_pager) {
					mLoadingDialog.dismiss();
					finishCamera(Define.ResultCode.SUCCESS, true);
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Makes the shutter and cancel controls usable. It also resets focus and marks the preview as
	 * running (unless paused) and the status as IDLE, so autoFocus can proceed.
	 */
	void switchModeInterface() {
		mShutterButton.setOnShutterButtonListener(this);
		mShutterButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);

		mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
		
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		clearFocusState();
		switchModeCameraSetting();
	}

	/**
	 * Runs one auto-focus attempt, which autoFocus skips unless the camera is idle with a running
	 * preview.
	 */
	Runnable doPeriodicTask = new Runnable() {
		public void run() {
			autoFocus();
		}
	};

	/**
	 * Falls back to bundled resources for any id that is 0, then applies the frame drawable to the
	 * green focus view and the color to the toolbar.
	 */
	private void init() {
		if (mFrameDrawable == 0) {
			mFrameDrawable = R.drawable.ic_focus_focused_white;
		}
		mDrawThree.setImageDrawable(getResources().getDrawable(mFrameDrawable));

		if (mFrameCenterIcon == 0) {
			mFrameCenterIcon = R.drawable.camera_frontside;
		}

		if (mCameraToolBarColor == 0) {
			mCameraToolBarColor = R.color.camera_background;
		}
		mCameraControlBar.setBackgroundColor(getResources().getColor(mCameraToolBarColor));

	}

	protected void onDestroy() {
		super.onDestroy();
		// mIsTouchFocus is static, so it is reset here; otherwise a later instance would start
		// with a pending touch snap.
		mIsTouchFocus = false;
	}

	private void doImageProcess() {
		mLoadingDialog.show();

		// For Image Clip
		mIPType = ImageEditTask.IPType.CLIP;
		Log.d("20160429devLogaaa", "00");

		// 只在比例尚未計算時計算
		if (mRateW == 0.0f || mRateH == 0.0f) {
			// The rates map window pixels to picture pixels, with the long window side divided
			// into the picture width. For example, a 1080×1920 portrait window and a 1920×1080
			// picture give 1920/1920 = 1.0 and 1080/1080 = 1.0.
			if (mWindowWidth > mWindowHeight) {
				if (mIsHeightBigThanWidth == false) {
					mRateW = (float) mPictureWidth / mWindowWidth;
					mRateH = (float) mPictureHeight / mWindowHeight;
				} else {
					mRateW = (float) mPictureWidth / mWindowWidth;
					mRateH = (float) mPictureHeight / mWindowHeight;
				}

			} else {
				if (mIsHeightBigThanWidth == false) {
					mRateW = (float) mPictureWidth / mWindowHeight;
					mRateH = (float) mPictureHeight / mWindowWidth;
				} else {
					mRateW = (float) mPictureWidth / mWindowHeight;
					mRateH = (float) mPictureHeight / mWindowWidth;
				}
			}
			Log.d("20160429devLogaaa", "0 mWindowWidth: " + mWindowWidth + " mWindowHeight: " + mWindowHeight);
			Log.d("20160429devLogaaa", "0 mPictureWidth: " + mPictureWidth + " mPictureHeight: " + mPictureHeight);
			Log.d("20160429devLogaaa", "STANDARD_WIDTH: " + STANDARD_WIDTH + " STANDARD_HEIGHT: " + STANDARD_HEIGHT);
		}

		// Example: rates 1.0 and 1.0 with STANDARD 1700×1080 give W = 1700 and H = 1080, so the
		// clip is the 1700×1080 region starting at the picture origin.
		float W = 0f, H = 0f;
		if (STANDARD_WIDTH > STANDARD_HEIGHT) {
			W = STANDARD_WIDTH * mRateW;
			H = STANDARD_HEIGHT * mRateH;
		} else {
			W = STANDARD_HEIGHT * mRateW;
			H = STANDARD_WIDTH * mRateH;
		}

		// Eight values: four x,y corner pairs of a W×H rectangle with a corner at 0,0, in the
		// order (0,H), (W,H), (0,0), (W,0).
		int[] clipRect = new int[] { 0, // slC X
				(int) H, // slC Y
				(int) W, // srC X
				(int) H,// srC Y
				0, // srC X
				0, // srC Y
				(int) W, // srC X
				0, // srC Y
		};

		Log.d("20160429devLog", "STANDARD_WIDTH: " + STANDARD_WIDTH + " STANDARD_HEIGHT: " + STANDARD_HEIGHT);
		Log.d("20160429devLog", "W: " + W + " H: " + H);
		Log.d("20160429devLog", "a mRateW: " + mRateW + " mRateH: " + mRateH);

		// The task reads the temp file written by the JPEG callback and reports back through
		// mAddPageFinishHandler.
		ImageEditTask imageEditTask = new ImageEditTask(mIPType, mAddPageFinishHandler, mCurrentImageName, clipRect);
		imageEditTask.execute();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		// Releases the client kept by keepMediaProviderInstance; nulling it lets the next init
		// acquire a fresh one.
		if (mMediaProviderClient != null) {
			mMediaProviderClient.release();
			mMediaProviderClient = null;
		}
	}

	public void onShutterButtonFocus(ShutterButton aShutterButton, boolean aPressed) {

		if (mPausing)
			return;

		if (aPressed)
			mIsTakingPicture = true;
		else
			mIsTakingPicture = false;

		// After a touch focus, the half-press takes the picture at once and clears the touch flag.
		// Otherwise, pressing starts focus and releasing cancels it.
		if (aShutterButton.getId() == R.id.shutter_button) {
			if (mIsTouchFocus) {
				mImageCapture.onSnap();
				mIsTouchFocus = false;
			} else doFocus(aPressed);
		}
	}

	@Override
	public void onShutterButtonClick(ShutterButton aShutterButton) {

		if (mPausing)
			return;

		// A full click goes through doSnap, which may defer the picture until an ongoing focus
		// ends.
		if (aShutterButton.getId() == R.id.shutter_button) {
			doSnap();
		}
	}

	private void initializeFocusTone() {
		// Initialize the beep to indicate a focus has finished.
		try {
			// The tone generator can fail on some devices. A null generator just means no focus
			// beep. A second-time initialization releases the one made before.
			if (mFocusToneGenerator != null)
				mFocusToneGenerator.release();
			mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, FOCUS_BEEP_VOLUME);
		} catch (Throwable ex) {
			Log.w(TAG, "Exception caught while creating tone generator: ", ex);
			mFocusToneGenerator = null;
		}
	}

	private void initializeScreenBrightness() {
		int screenBrightnessMode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// The window brightness is fixed at 0.7 of maximum only under automatic brightness; a
		// missing setting counts as manual, which leaves the window's brightness alone.
		if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				if (layoutParams != null) {
					layoutParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
					window.setAttributes(layoutParams);
				}
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// While the clip dialog is up, the preview stays stopped. Otherwise a new ImageCapture
		// replaces the one dropped in onPause, and the preview restarts unless the first start in
		// onCreate failed.
		if (mLoadingDialog.isShowing()) {
			stopPreview();
		} else {
			mPausing = false;
			mJpegPictureCallbackTime = 0;
			mImageCapture = new ImageCapture();

			if (!mPreviewing && !mStartPreviewFail) {
				// restartPreview has already finished the activity when it returns false, so
				// nothing else runs.
				if (!restartPreview())
					return;
			}

			// mSurfaceHolder is only set by surfaceChanged; without it, surfaceChanged does the
			// init once the surface arrives.
			if (mSurfaceHolder != null) {
				// If first time initialization is not finished, do it now.
				if (!mFirstTimeInitialized) {

					initializeFirstTime();

					Message mesg = new Message();
					mesg.what = R.id.camera_mode;
					mCameraHandler.sendMessageDelayed(mesg, 1000);
				} else {
					initializeSecondTime();
				}
			}
			if (mSurfaceHolder == null) {
				Log.d("20160425devLog", "onResume() mSurfaceHolder == null");
			}

			keepScreenOnAwhile();
		}
		updateFocusIndicator();
	}

	@Override
	public void onConfigurationChanged(Configuration aConfig) {
		super.onConfigurationChanged(aConfig);
	}

	@Override
	protected void onPause() {
		// Set first so startPreview, surfaceChanged, onSnap and the JPEG callback all bail out
		// while the camera closes.
		mPausing = true;

		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

		try {
			// The device may throw while stopping; the exception is caught so the camera is still
			// closed below.
			stopPreview();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}

		// Close the camera now because other activities may need to use it.

		closeCamera();

		resetScreenOn();

		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.stopTone();
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}

		if (mImageCapture != null) {
			mImageCapture = null;
		}

		// Remove the messages in the event queue.
		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);
		super.onPause();
	}

	/**
	 * @return Ture if camera is idle, after last picture is stored.
	 */
	private boolean isCameraIdle() {
		return ((mStatus == IDLE)
				&& (mFocusState != FOCUSING) && (mFocusState != FOCUSING_SNAP_ON_FINISH));
	}

	/**
	 * @return Ture if camera can take a new picture.
	 */
	private boolean canTakePicture() {
		return (isCameraIdle() && mPreviewing);
	}

	/**
	 * Runs only when the camera is idle with a running preview. The indicator shows the start
	 * before the device call, and an exception resets the state so later focus attempts are not
	 * blocked.
	 */
	private void autoFocus() {
		if (canTakePicture()) {
			mFocusStartTime = System.currentTimeMillis();
			mFocusState = FOCUSING;
			Log.d("20160429devLog@@@", "autoFocus() mFocusState = FOCUSING");
			updateFocusIndicator();
			try {
				if (mCameraDevice != null) {
					mCameraDevice.autoFocus(mAutoFocusCallback);
				}
			} catch (Exception e) {
				Log.d("20160429devLog@@@", "autoFocus Exception: " + e);
				clearFocusState();
			}
		}
	}

	private void cancelAutoFocus() {
		// User releases half-pressed focus key.
		if ((mStatus != SNAPSHOT_IN_PROGRESS)
				&& ((mFocusState == FOCUSING) || (mFocusState == FOCUS_SUCCESS) || (mFocusState == FOCUS_FAIL))) {
			mCameraDevice.cancelAutoFocus();
		}

		// A pending snap is left alone, so releasing the key does not cancel the capture the
		// callback will make.
		if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
			clearFocusState();
		}
	}

	void clearFocusState() {
		mFocusState = FOCUS_NOT_STARTED;
		Log.d("20160429devLog@@@", "clearFocusState() mFocusState = FOCUS_NOT_STARTED");
		updateFocusIndicator();
	}

	/**
	 * mSurfaceWidth == 0 marks a sizing pass that records the surface size, computes mRateW and
	 * mRateH, and sizes the focus and side rectangles. If the surface is not laid out yet, its
	 * width is 0 and the pass repeats on the next call.
	 */
	private void updateFocusIndicator() {
		if (mFocusRectangle == null)
			return;

		if (mSurfaceWidth == 0) {
			int width = mSurfaceView.getWidth();
			int height = mSurfaceView.getHeight();

			mSurfaceWidth = width;
			mSurfaceHeight = height;

			if (mWindowWidth > mWindowHeight) {
				mRateW = (float) mPictureWidth / mWindowWidth;
				mRateH = (float) mPictureHeight / mWindowHeight;
			} else {
				mRateW = (float) mPictureWidth / mWindowHeight;
				mRateH = (float) mPictureHeight / mWindowWidth;
			}

			Log.d("20160429devLog", "mPictureWidth: " + mPictureWidth + " mPictureHeight: " + mPictureHeight);
			Log.d("20160429devLog", "mWindowWidth: " + mWindowWidth + " mWindowHeight: " + mWindowHeight);
			Log.d("20160429devLog", "mRateW: " + mRateW + " mRateH: " + mRateH);

			width = STANDARD_WIDTH;
			height = STANDARD_HEIGHT;

			FrameLayout.LayoutParams layoutParams = null;
			// The larger STANDARD value becomes the width, so 1720 and 1080 in either order give
			// 1720 by 1080.
			if (width > height) {
				layoutParams = new FrameLayout.LayoutParams(width, height);
			} else {
				layoutParams = new FrameLayout.LayoutParams(height, width);
			}
			Log.d("20160505devLog", "STANDARD_WIDTH: " + width + " STANDARD_HEIGHT: " + height);
			mFocusRectangle.setLayoutParams(layoutParams);

			mSideRectangle.setLayoutParams(setPreviewCardImage());
			mSideRectangle.setDrawable(mFrameCenterIcon);
		}

		// FOCUSING_SNAP_ON_FINISH is shown the same as plain focusing.
		if ((mFocusState == FOCUSING) || (mFocusState == FOCUSING_SNAP_ON_FINISH)) {
			mFocusRectangle.showStart();
		} else if (mFocusState == FOCUS_SUCCESS) {
			mFocusRectangle.showSuccess();
		} else if (mFocusState == FOCUS_FAIL) {
			mFocusRectangle.showFail();
		} else {
			mFocusRectangle.clearFocusPoint();
		}
	}

	private FrameLayout.LayoutParams setPreviewCardImage() {
		FrameLayout.LayoutParams layoutParams = null;
		// Uses dock_h as the width and dock_w as the height, centered in the frame.
		layoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_h), (int) getResources()
				.getDimension(R.dimen.dock_w));

		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	public void onBackPressed() {
		// Back is ignored while focusing or capturing.
		if (!isCameraIdle()) {
			// ignore backs while we're taking a picture
			return;
		}
		super.onBackPressed();
	}

	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// Do not handle any key while taking a picture.

		if (mIsTakingPicture) {
			return false;
		}

		if ((aKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (aKeyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return false;
		} else {
			// Any key other than volume and the camera keys of the switch below, pressed while not
			// focusing, finishes with code 2; back waits, as onBackPressed does, for an idle camera.
			if (mFocusState == FOCUSING || (aKeyCode == KeyEvent.KEYCODE_BACK && !isCameraIdle())) {
				return false;
			} else if (aKeyCode != KeyEvent.KEYCODE_DPAD_CENTER && aKeyCode != KeyEvent.KEYCODE_CAMERA
					&& aKeyCode != KeyEvent.KEYCODE_FOCUS) {
				finishCamera(Define.ResultCode.NONE, false);
				mIsViewPageAddPage = false;

			}
		}
		// These keys act only on the first press, so held-key repeats do not refocus or re-snap.
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (mFirstTimeInitialized && (aEvent.getRepeatCount() == 0)) {
				doFocus(true);
				if (mShutterButton.isInTouchMode()) {
					mShutterButton.requestFocusFromTouch();
				} else {
					mShutterButton.requestFocus();
				}
				mShutterButton.setPressed(true);
			}
			return true;

		case KeyEvent.KEYCODE_CAMERA:
			if (mFirstTimeInitialized && (aEvent.getRepeatCount() == 0)) {
				doSnap();
			}
			return true;

		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized && (aEvent.getRepeatCount() == 0)) {
				doFocus(true);
			}
			return true;
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}

	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		switch (aKeyCode) {
		// Releasing the focus key cancels auto-focus unless a snap is waiting for it.
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized) {
				doFocus(false);
			}
			return true;
		}
		return super.onKeyUp(aKeyCode, aEvent);
	}

	/**
	 * When the state is already FOCUSING_SNAP_ON_FINISH, no branch matches, so repeated clicks
	 * while focusing do not queue extra snaps.
	 */
	private void doSnap() {
		Log.v(TAG, "doSnap: mFocusState=" + mFocusState);
		// If the user has half-pressed the shutter and focus is completed, we
		// can take the photo right away. If the focus mode is infinity, we can
		// also take the photo.
		if (mFocusMode.equals("infinity") || mFocusMode.equals("fixed")
				|| mFocusMode.equals("edof") || (mFocusState == FOCUS_SUCCESS) || (mFocusState == FOCUS_FAIL)) {
			mImageCapture.onSnap();
		} else if (mFocusState == FOCUSING) {
			// Half pressing the shutter (i.e. the focus button event) will
			// already have requested AF for us, so just request capture on
			// focus here.

			mFocusState = FOCUSING_SNAP_ON_FINISH;
		} else if (mFocusState == FOCUS_NOT_STARTED) {
			Log.d("20160429devLo", "##@@@@@@@");
			// Focus was not started, take the picture directly.
			mImageCapture.onSnap();
		}
	}

	void doFocus(boolean aPressed) {
		// Do the focus if the mode is not infinity.
		if (mFocusMode.equals("infinity") || mFocusMode.equals("fixed")
				|| mFocusMode.equals("edof")) {
			// Do nothing.
		} else if (aPressed) { // Focus key down.
			autoFocus();
		} else { // Focus key up.
			cancelAutoFocus();
		}
	}

	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
		if (aHolder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			Log.d("20160425devLog", "surfaceChanged() getSurface() == null");
			return;
		}

		// Stored before the camera check so onResume and startPreview can use the surface even if
		// the camera opens later.
		mSurfaceHolder = aHolder;

		if (mCameraDevice == null) {
			Log.d("20160425devLog", "surfaceChanged() mCameraDevice == null");
			return;
		}

		Log.d("20160425devLog", "surfaceChanged() mPausing: " + mPausing + " isFinishing(): " + isFinishing());
		// Set preview display if the surface is being created, otherwise
		// restart the preview.

		if (mPausing || isFinishing()) {
			// Do not start preview as we are closing the app.
			return;
		}

		// A new surface with the preview already running only needs the display attached; any
		// other change restarts the preview, which also re-applies the parameters.
		if (mPreviewing && aHolder.isCreating()) {
			setPreviewDisplay(aHolder);
		} else {
			restartPreview();
		}

		// First-time init is posted rather than run inline, so it happens after this callback
		// returns.
		if (!mFirstTimeInitialized) {
			mHandler.sendEmptyMessage(FIRST_TIME_INIT);
		} else {
			initializeSecondTime();
		}
	}

	public void surfaceCreated(SurfaceHolder aHolder) {

		Log.d("20160425devLog", "surfaceCreated()");
	}

	public void surfaceDestroyed(SurfaceHolder aHolder) {
		Log.d("20160425devLog", "surfaceDestroyed()");
		// Clearing the holder makes onResume skip initialization until a new surface arrives.
		mSurfaceHolder = null;
	}

	/**
	 * Nulling the device makes the next ensureCameraDevice open it again, and clearing mPreviewing
	 * makes onResume restart the preview.
	 */
	private void closeCamera() {
		if (mPeriodicEventHandler != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		}
		if (mCameraDevice != null) {
			mCameraDevice.setPreviewCallback(null);
			CameraHolder.instance().release();
			mCameraDevice = null;
			mPreviewing = false;
		}
	}

	/**
	 * Opens camera 0 only when none is held. On failure it finishes with ERROR and returns false,
	 * whether or not device policy disables the camera. A newly opened device gets a 90-degree
	 * display orientation.
	 */
	private boolean ensureCameraDevice() {
		if (mCameraDevice == null) {
			Log.d("20160425devLog", "mCameraDevice == null");
		} else {
			Log.d("20160425devLog", "mCameraDevice != null)");
		}

		if (mCameraDevice == null) {
			try {
				mCameraDevice = CameraHolder.instance().open(mCameraID);
				if (mCameraDevice == null) {
					return false;
				}

				if (mCameraDevice != null) {
					Log.d("20160425devLog", "ensureCameraDevice() mCameraDevice != null");
				} else {
					Log.d("20160425devLog", "ensureCameraDevice() mCameraDevice == null");
				}

				if (mCameraDevice == null) {
					Log.d("20160425devLog", "ensureCameraDevice() Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
					Log.d("20160425devLog", "ensureCameraDevice() Build.VERSION_CODES.ICE_CREAM_SANDWICH: "
							+ Build.VERSION_CODES.ICE_CREAM_SANDWICH);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
						boolean isCameraDisabled = dpm.getCameraDisabled(null);
						Log.d("20160425devLog", "ensureCameraDevice() isCameraDisabled: " + isCameraDisabled);

						if (isCameraDisabled) {
							finishCamera(Define.ResultCode.ERROR, false);
							return false;
						}
					}
					finishCamera(Define.ResultCode.ERROR, false);
					return false;
				}
			} catch (CameraHardwareException e) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
					boolean disabled = dpm.getCameraDisabled(null);
					Log.d("20160425devLog", "ensureCameraDevice() catch isCameraDisabled: " + disabled + " e: " + e);
					if (disabled) {
						finishCamera(Define.ResultCode.ERROR, false);
						return false;
					}
				}
				finishCamera(Define.ResultCode.ERROR, false);
				return false;
			}
			mCameraDevice.setDisplayOrientation(90);
			return true;
		}
		return true;
	}

	private void showCameraErrorAndFinish() {
		Log.d("20160425devLog", "onCreate() showCameraErrorAndFinish()");
		Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
		finishCamera(Define.ResultCode.ERROR, false);
	}

	/**
	 * Either failure shows a toast, finishes with ERROR and returns false, so callers must stop
	 * when this returns false.
	 */
	private boolean restartPreview() {
		Log.d("20160425devLog", "restartPreview()");
		if (!ensureCameraDevice()) {
			Log.d("20160425devLog", "restartPreview() 無法開啟相機");
			Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
			finishCamera(Define.ResultCode.ERROR, false);
			return false;
		}
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			Log.d("20160425devLog", "restartPreview() catch e: " + e);
			showCameraErrorAndFinish();
			return false;
		}
		return true;
	}

	/**
	 * Any failure closes the camera before rethrowing, so the caller's catch sees no open device.
	 */
	private void setPreviewDisplay(SurfaceHolder aHolder) {
		Log.d("20160425devLog", "setPreviewDisplay()");
		try {
			mCameraDevice.setPreviewDisplay(aHolder);
		} catch (Throwable ex) {
			Log.d("20160425devLog", "setPreviewDisplay() catch ex: " + ex);
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	/**
	 * Detaches any preview callback and sets the status to IDLE, which allows autoFocus again
	 * after a capture.
	 */
	private void switchModeCameraSetting() {
		if (mCameraDevice != null) {
			mCameraDevice.setPreviewCallback(null);
		}

		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		// After onPause the camera is closed: the preview stays marked stopped for onResume.
		if (!mPausing)
			mPreviewing = true;
		mStatus = IDLE;
	}

	/**
	 * Order matters: the surface and orientation must be set, and the parameters applied with
	 * UPDATE_PARAM_ALL so sizes and modes are chosen, before startPreview. A running preview is
	 * stopped first, and on a device failure the camera is closed before the exception propagates.
	 */
	void startPreview() throws CameraHardwareException {
		Log.d("20160425devLog", "startPreview() mPausing: " + mPausing + " isFinishing(): " + isFinishing());
		if (mPausing || isFinishing())
			return;

		if (mPreviewing) {
			// already running preview
			stopPreview();
		}
		setPreviewDisplay(mSurfaceHolder);
		Util.setCameraDisplayOrientation(this, mCameraID, mCameraDevice);

		setCameraParameters(UPDATE_PARAM_ALL);
		mCameraDevice.setErrorCallback(mErrorCallback);

		try {
			Log.v(TAG, "startPreview");
			mCameraDevice.startPreview();
		} catch (Throwable ex) {
			Log.d("20160425devLog", "startPreview() catch ex: " + ex);
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
		mStatus = IDLE; // and ready to accept next user actions.
	}

	/**
	 * Marks the preview stopped and clears focus even without a device, so the flags agree after
	 * closeCamera.
	 */
	private void stopPreview() {
		if ((mCameraDevice != null) && mPreviewing) {
			Log.v(TAG, "stopPreview");
			mCameraDevice.stopPreview();
			mCameraDevice.cancelAutoFocus();
		}
		mPreviewing = false;
		clearFocusState();
	}

	/**
	 * Prefers a size exactly equal to the STANDARD size, larger value as width. Otherwise it takes
	 * the size with more than MIN_PIXELS whose pixel count is nearest STANDARD_PIXELS, the
	 * earliest on ties, and returns null if none qualifies. Example: from 1280×720, 1920×1080 and
	 * 2560×1440, 1280×720 is excluded and 1920×1080 wins with distance 0.
	 */
	private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> aSupportedPictureSizes) {
		Long minDiff = Long.MAX_VALUE;
		int bestIndex = -1;
		int i = 0;
		android.hardware.Camera.Size optimalSize = null;

		for (android.hardware.Camera.Size ptrSize : aSupportedPictureSizes) {

			Log.d("20160422devLog", "ptrSize.width: " + ptrSize.width + " ptrSize.height: " + ptrSize.height);
			// An exact match stops the scan at once, even if an earlier size was nearest by
			// pixels.
			if (STANDARD_WIDTH > STANDARD_HEIGHT) {
				if ((ptrSize.width == STANDARD_WIDTH) && (ptrSize.height == STANDARD_HEIGHT)) {
					optimalSize = ptrSize;
					break;
				}
			} else {
				if ((ptrSize.width == STANDARD_HEIGHT) && (ptrSize.height == STANDARD_WIDTH)) {
					optimalSize = ptrSize;
					break;
				}
			}

			Long pixels = Long.valueOf(ptrSize.width * ptrSize.height);

			// 容許介於1280*720~正常camera最大值
			if (pixels > MIN_PIXELS) {
				Long diff = Math.abs(pixels - STANDARD_PIXELS);

				if (diff < minDiff) {
					minDiff = diff;
					bestIndex = i;
				}
			}
			i++;
		}

		if ((optimalSize == null) && (bestIndex >= 0))
			optimalSize = aSupportedPictureSizes.get(bestIndex);

		if (optimalSize != null) {
			Log.d("20160425devLog", "getOptimalPictureSize() getOptimalSize != null");
		} else {
			Log.d("20160425devLog", "getOptimalPictureSize() getOptimalSize == null");
		}

		return optimalSize;
	}

	/**
	 * Among sizes whose width/height ratio is within 0.05 of the target, picks the one whose
	 * height is nearest the short display side, the first on ties. If none match the ratio, height
	 * alone decides. Example: for a target of 1.778 and a 1080 px short side, 1440×1080 (1.333) is
	 * skipped and 1920×1080 wins. An empty list gives null.
	 */
	private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> aSizes, double aTargetRatio) {
		final double ASPECT_TOLERANCE = 0.05;
		if (aSizes == null)
			return null;

		android.hardware.Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		Display display = getWindowManager().getDefaultDisplay();
		int targetHeight = Math.min(display.getHeight(), display.getWidth());

		// A zero display size falls back to the window-service display height.
		if (targetHeight <= 0) {
			// We don't know the size of SurfaceView, use screen height
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			targetHeight = windowManager.getDefaultDisplay().getHeight();
		}

		for (android.hardware.Camera.Size ptrSize : aSizes) {
			double ratio = (double) ptrSize.width / ptrSize.height;
			if (Math.abs(ratio - aTargetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(ptrSize.height - targetHeight) < minDiff) {
				optimalSize = ptrSize;
				minDiff = Math.abs(ptrSize.height - targetHeight);
			}
		}

		if (optimalSize == null) {
			Log.v(TAG, "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;

			for (android.hardware.Camera.Size size : aSizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		if (optimalSize != null) {
			Log.d("20160425devLog", "getOptimalPreviewSize() getOptimalSize != null");
		} else {
			Log.d("20160425devLog", "getOptimalPreviewSize() getOptimalSize == null");
		}

		return optimalSize;
	}

	/**
	 * A null list counts as unsupported.
	 */
	private static boolean isSupported(String aValue, List<String> aSupported) {
		return aSupported == null ? false : aSupported.indexOf(aValue) >= 0;
	}

	/**
	 * Each missing value finishes the activity with ERROR and returns. The picture size is chosen
	 * first, and its ratio selects the preview size, so preview and picture share an aspect ratio
	 * where the device allows it.
	 */
	private void updateCameraParametersPreference() {
		if ((mParameters == null) || (mCameraDevice == null)) {
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}

		List<android.hardware.Camera.Size> supportedPictureSizes = mParameters.getSupportedPictureSizes();

		// 設定拍照尺寸
		android.hardware.Camera.Size optimalSize = getOptimalPictureSize(supportedPictureSizes);

		if (optimalSize == null) {
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}

		mParameters.setPictureSize(optimalSize.width, optimalSize.height);
		android.hardware.Camera.Size pictureSize = mParameters.getPictureSize();

		if (pictureSize == null) {
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}

		PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
		// 取得preview
		List<android.hardware.Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();

		if (previewSizes == null) {
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}
		optimalSize = getOptimalPreviewSize(previewSizes, (double) pictureSize.width / pictureSize.height);
		if (optimalSize == null) {
			finishCamera(Define.ResultCode.ERROR, false);
			return;
		}

		// The preview frame gets the picture's ratio (1920×1080 gives 1.778) plus the preview
		// width.
		frameLayout.setAspectRatio((double) pictureSize.width / pictureSize.height, optimalSize.width);

		mPicWidth = optimalSize.width;

		Log.d("20160506devLog", "aa pictureSize.width: " + pictureSize.width + " pictureSize.height: " + pictureSize.height);

		if (optimalSize != null) {
			android.hardware.Camera.Size original = mParameters.getPreviewSize();
			if (!original.equals(optimalSize)) {
				mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
			}
			Log.d("20160506devLog", "getOptimalSize.width: " + optimalSize.width + " getOptimalSize.height: " + optimalSize.height);
			// The parameters are applied and read back so later steps see what the device
			// accepted; the stored sizes come from pictureSize and the chosen preview size.
			mCameraDevice.setParameters(mParameters);
			mParameters = mCameraDevice.getParameters();
			mPictureWidth = pictureSize.width;
			mPictureHeight = pictureSize.height;
			mPreviewWidth = optimalSize.width;
			mPreviewHeight = optimalSize.height;
		}

		// Set scene mode.
		mSceneMode =
				mPreferences.getString("pref_camera_imagemode_key", getString(R.string.pref_camera_scenemode_default));

		// A preferred scene mode the device lacks is replaced by the device's current mode, or by
		// auto if the device reports none.
		if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
			if (!mParameters.getSceneMode().equals(mSceneMode)) {
				mParameters.setSceneMode(mSceneMode);
				mCameraDevice.setParameters(mParameters);
				mParameters = mCameraDevice.getParameters();
			}
		} else {
			mSceneMode = mParameters.getSceneMode();
			if (mSceneMode == null) {
				mSceneMode = "auto";
			}
		}

		// Set focus mode.
		if ("auto".equals(mSceneMode)) {
			mFocusMode =
					mPreferences.getString("pref_camera_focusmode_key",
							getString(R.string.pref_camera_focusmode_default));

			if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
				mParameters.setFocusMode(mFocusMode);
			} else {
				mFocusMode = mParameters.getFocusMode();
				if (mFocusMode == null) {
					mFocusMode = "auto";
				}
			}
		} else { // Focus mode in manual mode equals to current focus mode.
			mFocusMode = mParameters.getFocusMode();
		}
	}

	private void setCameraParameters(int aUpdateSet) {
		// Parameters are always reread from the device first, so a mask without the preference
		// bit, such as 0 from MainHandler, just pushes back the device's current values.
		mParameters = mCameraDevice.getParameters();
		if ((aUpdateSet & UPDATE_PARAM_PREFERENCE) != 0) {
			updateCameraParametersPreference();
		}
		mCameraDevice.setParameters(mParameters);
	}

	// If the Camera is idle, update the parameters immediately, otherwise
	// accumulate them in mUpdateSet and update later.
	private void setCameraParametersWhenIdle(int aAdditionalUpdateSet) {
		// Example: bit 4 requested during a capture is kept in mUpdateSet, and one message is
		// queued for 1000 ms. That message calls back with 0, so the stored bits are applied once
		// the camera is idle.
		mUpdateSet |= aAdditionalUpdateSet;
		if (mCameraDevice == null) {
			// We will update all the parameters when we open the device, so
			// we don't need to do anything now.
			mUpdateSet = 0;
			return;
		} else if (isCameraIdle()) {
			setCameraParameters(mUpdateSet);
			mUpdateSet = 0;
		} else {
			if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
				mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	private void resetScreenOn() {
		// Removes the pending clear so it cannot fire later, then drops the flag at once.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void keepScreenOnAwhile() {
		// Each call restarts the 120,000 ms countdown. onUserInteraction calls it on every touch
		// or key, so the screen stays on until two minutes pass without input.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	public void onClick(View aView) {
	}

	/**
	 * Places the view by margins inside the recorded surface: negative values become 0, and values
	 * that would overrun the right or bottom edge are pulled back inside. The view must already
	 * have FrameLayout params.
	 */
	public static void setFocusRect(ImageView aFocusRect, int aLeft, int aTop) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) aFocusRect.getLayoutParams();

		if (aLeft < 0) {
			aLeft = 0;
		} else if ((aLeft + aFocusRect.getHeight()) > mSurfaceWidth) {
			aLeft = mSurfaceWidth - aFocusRect.getHeight();
		}

		if (aTop < 0) {
			aTop = 0;
		} else if ((aTop + aFocusRect.getWidth()) > mSurfaceHeight) {
			aTop = mSurfaceHeight - aFocusRect.getHeight();
		}

		layoutParams.leftMargin = aLeft;
		layoutParams.topMargin = aTop;
		aFocusRect.setLayoutParams(layoutParams);
		aFocusRect.setVisibility(View.VISIBLE);
	}

	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			int pointerCount = event.getPointerCount(); // 取得目前所有手指觸碰數量
			mStaticTouchFrame[0] = (int) event.getX();
			mStaticTouchFrame[1] = (int) event.getY();

			if (pointerCount == 1) {
				if (mFocusState == FOCUS_NOT_STARTED) {
					mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
					mIsTouchFocus = true;

					// Order matters here. transCoor sets mCheckTouchArea and mTouch, the metering
					// call reads them, and the focus-area call clears the flag.
					setPreviewMeteringAreaDetect(transCoor((int) event.getX(), (int) event.getY()));

					// Example: a touch at (50, 400) places the glow view at left 50 and top 500,
					// with size 100 by 100; abs keeps the left value non-negative near the edge.
					mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);
					mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
					mStaticTouchFocusView[2] = 100;
					mStaticTouchFocusView[3] = 100;

					setPreviewFocusAreaDetect(mTouch);
					// The state is cleared right before doFocus so autoFocus starts clean;
					// mIsTouchFocus makes the next shutter press snap directly.
					clearFocusState();
					doFocus(true);
				} else {
					Log.d("20160429devLog@@@", "onTouch() mFocusState: " + FOCUS_NOT_STARTED);
				}
			}

			return false;
		}
	}

	/**
	 * Sets one metering area with weight 400, but only when the device supports metering areas and
	 * transCoor marked the area valid. It writes straight to the device, not into mParameters.
	 */
	protected void setPreviewMeteringAreaDetect(int[] aTouchArea) {

		if (mCameraDevice != null) {

			android.hardware.Camera.Parameters param = mCameraDevice.getParameters();

			List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();
			if ((param.getMaxNumMeteringAreas() > 0) && (mCheckTouchArea != 0)) {

				Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
				meteringAreas.add(new android.hardware.Camera.Area(areaRect1, 400));

				param.setMeteringAreas(meteringAreas);
				mCameraDevice.setParameters(param);
			}
		}
	}

	/**
	 * Sets one focus area with weight 400 when the device supports focus areas, writing straight
	 * to the device. The flag reset at the end happens whether or not an area was set.
	 */
	protected void setPreviewFocusAreaDetect(int[] aTouchArea) {

		if (mCameraDevice != null) {
			android.hardware.Camera.Parameters param = mCameraDevice.getParameters();
			List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();

			if ((param.getMaxNumFocusAreas() > 0) && (mCheckTouchArea != 0)) {

				Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
				focusAreas.add(new android.hardware.Camera.Area(areaRect1, 400));

				param.setFocusAreas(focusAreas);
				mCameraDevice.setParameters(param);
			}
		}
		mCheckTouchArea = 0;
	}

	// 將觸碰座標轉換為相機區域座標 (-1000 ~ 1000)
	public int[] transCoor( int aTouchX, int aTouchY ) {
		int vHalfWidth = mSurfaceWidth / 2;
		int vHalfHeight = mSurfaceHeight / 2;
		int distX = 0;
		int distY = 0;
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		int vLen = 50;

		float tranAndroidPixelX = (float) 1000 / vHalfWidth;
		float tranAndroidPixelY = (float) 1000 / vHalfHeight;

		if (aTouchX < mSurfaceWidth && aTouchY < mSurfaceHeight) {
			mCheckTouchArea = 1;
			if (aTouchX >= 0 && aTouchX < vHalfWidth && aTouchY >= 0 && aTouchY < vHalfHeight) {// 左上區域
				if (aTouchX == 0 && aTouchY == 0) {
					aTouchX = 10;
					aTouchY = 10;
					vLen = 10;
				} else if (aTouchX != 0 && aTouchY != 0) {
					if (aTouchX >= vLen && aTouchY >= vLen) {
						if (vHalfWidth - aTouchX < vLen || vHalfHeight - aTouchY < vLen) {
							if ((vHalfWidth - aTouchX) < (vHalfHeight - aTouchY)) {
								vLen = vHalfWidth - aTouchX;
							} else if ((vHalfWidth - aTouchX) > (vHalfHeight - aTouchY)) {
								vLen = vHalfHeight - aTouchY;
							}
						}
					} else if (aTouchX <= aTouchY) {
						vLen = aTouchX;
					} else if (aTouchX >= aTouchY) {
						vLen = aTouchY;
					}
				} else if (aTouchX == 0) {
					aTouchX = 10;
					vLen = aTouchX;
				} else {
					aTouchY = 10;
					vLen = aTouchY;
				}
				// Example: a 1000×2000 surface gives scales 2.0 and 1.0. A touch at (200, 300)
				// keeps vLen 50, with distX = -(2.0 × 300) = -600 and distY = -(1.0 × 700) = -700,
				// so the area is -650, -750, -550, -650.
				distX = (int) (tranAndroidPixelX * (vHalfWidth - aTouchX));
				distY = (int) (tranAndroidPixelY * (vHalfHeight - aTouchY));
				distX *= -1;
				distY *= -1;
				left = distX - vLen;
				top = distY - vLen;
				right = distX + vLen;
				bottom = distY + vLen;
			} else if (aTouchX > vHalfWidth && aTouchY >= 0 && aTouchY < vHalfHeight) {// 右上區域
				if ((mSurfaceWidth - aTouchX) >= vLen && aTouchY >= vLen) {
					if ((aTouchX - vHalfWidth < vLen) || (vHalfHeight - aTouchY < vLen)) {
						if (aTouchX - vHalfWidth < vHalfHeight - aTouchY) {
							vLen = aTouchX - vHalfWidth;
						} else if (aTouchX - vHalfWidth > vHalfHeight - aTouchY) {
							vLen = vHalfHeight - aTouchY;
						}
					}
				} else if ((mSurfaceWidth - aTouchX) < vLen && aTouchY < vLen) {
					if ((mSurfaceWidth - aTouchX) < aTouchY) {
						vLen = mSurfaceWidth - aTouchX;
					} else {
						if (aTouchY == 0) {
							aTouchY = mSurfaceWidth - aTouchX;
							vLen = aTouchY;
						} else vLen = aTouchY;
					}
				} else if ((mSurfaceWidth - aTouchX) < aTouchY) {
					vLen = mSurfaceWidth - aTouchX;
				} else if ((mSurfaceWidth - aTouchX) > aTouchY) {
					if (aTouchY == 0) {
						aTouchY = 10;
						vLen = aTouchY;
					} else {
						vLen = aTouchY;
					}
				}
				distX = (int) (tranAndroidPixelX * (aTouchX - vHalfWidth));
				distY = (int) (tranAndroidPixelY * (vHalfHeight - aTouchY));
				distY *= -1;
				left = distX - vLen;
				top = distY - vLen;
				right = distX + vLen;
				bottom = distY + vLen;
			} else if (aTouchX >= 0 && aTouchX < vHalfWidth && aTouchY > vHalfHeight) {// 左下區域
				if (aTouchX >= vLen && mSurfaceHeight - aTouchY >= vLen) {
					if ((vHalfWidth - aTouchX < vLen) || (aTouchY - vHalfHeight < vLen)) {
						if (vHalfWidth - aTouchX < aTouchY - vHalfHeight) {
							vLen = vHalfWidth - aTouchX;
						}
					}
				} else {
					if (aTouchX < vLen && mSurfaceHeight - aTouchY < vLen) {
						if (aTouchX < mSurfaceHeight - aTouchY) {
							if (aTouchX == 0) {
								aTouchX = 10;
								vLen = aTouchX;
							} else vLen = aTouchX;
						} else {
							vLen = mSurfaceHeight - aTouchY;
						}
					} else if (mSurfaceHeight - aTouchY < vLen) {
						vLen = mSurfaceHeight - aTouchY;
					} else if (aTouchX < vLen) {
						if (aTouchX == 0) {
							aTouchX = 10;
							vLen = aTouchX;
						} else vLen = aTouchX;
					}
				}
				distX = (int) (tranAndroidPixelX * (vHalfWidth - aTouchX));
				distY = (int) (tranAndroidPixelY * (aTouchY - vHalfHeight));
				distX *= -1;
				left = distX - vLen;
				top = distY - vLen;
				right = distX + vLen;
				bottom = distY + vLen;
			} else if (aTouchX > vHalfWidth && aTouchY > vHalfHeight) {// 右下區域
				if ((mSurfaceWidth - aTouchX) >= vLen && (mSurfaceHeight - aTouchY) >= vLen) {
					if ((aTouchX - vHalfWidth < vLen) || (aTouchY - vHalfHeight < vLen)) {
						if (aTouchX - vHalfWidth < aTouchY - vHalfHeight) {
							vLen = aTouchX - vHalfWidth;
						} else {
							vLen = aTouchY - vHalfHeight;
						}
					}
				} else if ((mSurfaceWidth - aTouchX) < vLen) {
					if ((mSurfaceHeight - aTouchY) < vLen) {
						if ((mSurfaceWidth - aTouchX) < (mSurfaceHeight - aTouchY)) {
							vLen = mSurfaceWidth - aTouchX;
						} else {
							vLen = mSurfaceHeight - aTouchY;
						}
					} else {
						vLen = mSurfaceWidth - aTouchX;
					}
				} else if ((mSurfaceHeight - aTouchY) < vLen) {
					if ((mSurfaceWidth - aTouchX) < vLen) {
						if ((mSurfaceWidth - aTouchX) < (mSurfaceHeight - aTouchY)) {
							vLen = mSurfaceWidth - aTouchX;
						} else {
							vLen = mSurfaceHeight - aTouchY;
						}
					} else {
						vLen = mSurfaceHeight - aTouchY;
					}
				}
				distX = (int) (tranAndroidPixelX * (aTouchX - vHalfWidth));
				distY = (int) (tranAndroidPixelY * (aTouchY - vHalfHeight));
				left = distX - vLen;
				top = distY - vLen;
				right = distX + vLen;
				bottom = distY + vLen;
			}
		}

		// A touch outside the surface or exactly on a center line matches no quadrant and leaves
		// all four values at 0, so a fixed small area is used instead.
		if ((left == 0) && (top == 0) && (right == 0) && (bottom == 0)) {
			left = 203;
			top = -80;
			right = 205;
			bottom = -78;
		}

		// Each edge is clamped to -1000..1000; for example, a left of -1040 becomes -1000.
		if (left > 1000) {
			left = 1000;
		} else if (left < -1000) {
			left = -1000;
		}

		if (top > 1000) {
			top = 1000;
		} else if (top < -1000) {
			top = -1000;
		}

		if (right > 1000) {
			right = 1000;
		} else if (right < -1000) {
			right = -1000;
		}

		if (bottom > 1000) {
			bottom = 1000;
		} else if (bottom < -1000) {
			bottom = -1000;
		}

		// The flag is set even for the fallback area, and the result is kept in mTouch for
		// setPreviewFocusAreaDetect.
		mCheckTouchArea = 1;
		mTouch = new int[] { left, top, right, bottom };
		return mTouch;
	}

	private void collectLog() {
		ArrayList<String> commandLine = new ArrayList<String>();
		ArrayList<String> queryParams = new ArrayList<String>();
		queryParams.add("-v");
		queryParams.add("time");

		try {
			java.lang.Process process;
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.addAll(queryParams);
			process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			FileOutputStream fout = new FileOutputStream("/sdcard/IDCameraSampleLog.txt");
			String newline = "\n";

			String line = "";

			while ((line = bufferedReader.readLine()) != null) {
				fout.write(line.getBytes());
				fout.write(newline.getBytes());
			}

		} catch (IOException ex) {
		}
	}

	/**
	 * Formats the current time in aFormat by way of a whole-second timestamp and an intermediate
	 * yyyy/MM/dd HH:mm:ss string, so the result carries no milliseconds; both formatters use the
	 * default time zone.
	 */
	public static String getCurrentTimeString(String aFormat) {
		long cTime = currentTimeToUnixTimestamp();
		long adTimestamp = 1000 * cTime;
		String sFormat = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
		String sDateTime = sdf.format(adTimestamp);
		Date localTime = new Date(sDateTime);
		Format fFormat = new SimpleDateFormat(aFormat);
		return fFormat.format(localTime);
	}

	/**
	 * Seconds since the epoch. The UTC zone does not change getTimeInMillis, and the division
	 * truncates, so 12,999 ms gives 12.
	 */
	public static long currentTimeToUnixTimestamp() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		long unixTime = calendar.getTimeInMillis() / 1000;

		return unixTime;
	}
}
