/*
 * Abstract card-capture activity that opens the back or front camera, runs a preview, and sends
 * preview frames through native card detection and recognition. Each result becomes an overlay
 * outline, a status callback and, on capture, JPEG bytes for the subclass. onCreate opens the
 * camera and starts the preview; surfaceChanged or onResume then run first-time setup, and one
 * second later a camera_mode message installs the preview callback. That callback lets one frame
 * at a time through the mIsDetecting gate and hands it to a CardDetectionTask on the thread pool,
 * which reports back through mDrawRectHandler; that handler reopens the gate. mIsDoCapture,
 * mIsFinish and mIsDetectRunning are shared between the main thread and the task, and subclasses
 * supply onDetectCardStatus, isSupportFlash and captureResult.
 */
package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvetia.card.detection.JNISDK_DETECTION;
import com.zenvetia.idcard.JNIIDCARD;
import com.zenvetia.image.PPUtility;
import com.zenvetia.image.RectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Camera extends AppCompatActivity implements
		SurfaceHolder.Callback {
	private static final String TAG = "Camera";
	private static final boolean ENABLE_SAVE_ORG_IMAGE = true;
	/**
	 * The detection task writes these error codes into msg.arg2 and mDrawRectHandler decodes them.
	 * Other arg2 values also occur: -1 when an outline is too small, and recognition return codes
	 * such as -200 passed through unchanged.
	 */
	private static final int ERR_DETECTION_NOT_FOUND = -900;
	private static final int ERR_TURN_TO_FRONT_SIDE = -901;
	private static final int ERR_TURN_TO_BACK_SIDE = -902;
	private static final int ERR_LICENSE = -903;
	/**
	 * Target picture size for getOptimalPictureSize, and as 1920/1080 the aspect ratio
	 * getOptimalPreviewSize matches. Because STANDARD_WIDTH exceeds STANDARD_HEIGHT, the exact
	 * match looked for is a landscape 1920x1080.
	 */
	private int STANDARD_WIDTH = 1920;
	private int STANDARD_HEIGHT = 1080;
	/**
	 * Lower bound for the picture-size fallback: a size needs strictly more pixels than 1280x720
	 * to be a candidate.
	 */
	private static final int MIN_WIDTH = 1280;
	private static final int MIN_HEIGHT = 720;
	/**
	 * Message.what codes for MainHandler. CLEAR_SCREEN_DELAY and UPDATE_PARAM_PREFERENCE share the
	 * value 4 but never meet: one is a message code, the other a bit in the parameter update mask.
	 */
	private static final int FIRST_TIME_INIT = 2;
	private static final int RESTART_PREVIEW = 3;
	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
	private static final int UPDATE_PARAM_PREFERENCE = 4;
	/**
	 * With every bit set, the mask test against UPDATE_PARAM_PREFERENCE in setCameraParameters
	 * always passes.
	 */
	private static final int UPDATE_PARAM_ALL = -1;
	/**
	 * 2 * 60 * 1000 = 120000 ms, how long keepScreenOnAwhile keeps the screen on after the last
	 * interaction.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;
	private static final int FOCUS_BEEP_VOLUME = 60;
	/**
	 * Values of mStatus; isCameraIdle requires IDLE, and cancelAutoFocus skips the device cancel
	 * during SNAPSHOT_IN_PROGRESS.
	 */
	private static final int IDLE = 1;
	private static final int SNAPSHOT_IN_PROGRESS = 2;
	/**
	 * Focus state machine: autoFocus moves to FOCUSING, the focus callback to FOCUS_SUCCESS or
	 * FOCUS_FAIL, and clearFocusState back to FOCUS_NOT_STARTED. isCameraIdle treats FOCUSING and
	 * FOCUSING_SNAP_ON_FINISH as busy.
	 */
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;
	
	/**
	 * Pixel counts for the picture-size search: 1920 * 1080 = 2,073,600 and 1280 * 720 = 921,600.
	 * The products are computed in int and then widened, which fits easily for these sizes.
	 */
	private final long STANDARD_PIXELS = STANDARD_WIDTH * STANDARD_HEIGHT;
	private final long MIN_PIXELS = MIN_WIDTH * MIN_HEIGHT;

	/**
	 * Window brightness on the 0.0 to 1.0 scale, applied by initializeScreenBrightness only when
	 * the system uses automatic brightness.
	 */
	private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private String mFocusMode;
	private String mSceneMode;
	private int mUpdateSet;
	private int mStatus = IDLE;
	private int mFocusState = FOCUS_NOT_STARTED;
	/**
	 * Touch-area flag. transCoordinate sets it to 1, the metering and focus area setters apply
	 * their area only while it is nonzero, and setPreviewFocusAreaDetect resets it to 0.
	 */
	private int mCheckTouchArea = 0;

	/**
	 * Camera facing constant, CAMERA_FACING_BACK or CAMERA_FACING_FRONT. It is used as the id
	 * passed to CameraHolder.open and is compared in the preview callback and the task to choose
	 * the back or front path.
	 */
	public int mCameraID;
	/**
	 * Preview frame size in pixels, taken from the chosen preview size in
	 * updateCameraParametersPreference. The native calls, the crop geometry and the overlay
	 * scaling all rely on it.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Last area built by transCoordinate, as left, top, right, bottom in camera area units.
	 */
	private int[] mTouch;
	/**
	 * Written by the startPreview thread in onCreate and read after join(). onResume also reads it
	 * so it does not retry a preview that already failed.
	 */
	private boolean mStartPreviewFail = false;
	private boolean mPreviewing;
	private boolean mPausing;
	private boolean mFirstTimeInitialized;
	private boolean mIsAutoSnap = false;
	private boolean mIsTakingPicture = false;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder = null;
	private ToneGenerator mFocusToneGenerator;
	private final MediaActionSound mShutterSound = new MediaActionSound();
	private ProgressDialog mLoadingDialog = null;
	private FrameLayout mFrame;
	private ContentProviderClient mMediaProviderClient;
	private android.hardware.Camera mCameraDevice;
	private android.hardware.Camera.Parameters mParameters;
	private ComboPreferences mPreferences;
	private ErrorCallback mErrorCallback = new ErrorCallback();
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private Handler mHandler = new MainHandler();
	private Handler mPeriodicEventHandler = new Handler();
	/**
	 * Counts consecutive frames whose detection succeeded. Every error path in mDrawRectHandler
	 * resets it to 0, and the task reads it to decide when automatic capture fires.
	 */
	private int mDetectionSuccessTimes = 0;
	/**
	 * Auto capture is on by default; doCapture and the front-camera path turn it off. mIsDoCapture
	 * is set by doCapture and cleared when a capture attempt ends in an error or a finished
	 * capture.
	 */
	private boolean mIsAutoCapture = true;
	private boolean mIsDoCapture = false;
	private boolean mIsFrontCard = true;
	private String mFilePath;
	/**
	 * Collects recognised card fields across captures. doParserData merges into it only when
	 * called with aIsCapture true.
	 */
	private CardInfo mCardInfo = new CardInfo();
	/**
	 * Consecutive blurred frames; reaching mMaxImageBlurredTimes triggers a refocus.
	 */
	private int mImageBlurredCount = 0;
	/**
	 * Card side being scanned, set through setOperateStatus and compared with
	 * Define.STATUS.CARD_FRONT and CARD_BACK.
	 */
	private int mOperateStatus = 0;
	/**
	 * Passed as aIsFinish when a capture completes. While it is false, finishCamera reports the
	 * result but the activity keeps running.
	 */
	private boolean mIsCaptureToFinish = false;
	/**
	 * Thresholds start from Define; setDetectionTimes and setImageBlurredTimes accept only
	 * positive values.
	 */
	private int mMaxDetectionTimes = Define.DETECTION_SUCCESS_TIMES;
	private int mMaxImageBlurredTimes = Define.MAX_IMAGE_BLURRED_TIMES;
	private boolean mIsPlaySound = true;
	private boolean mIsPlayFocusSound = false;
	/**
	 * mIsFinish is set by finishCamera. While it is true, the preview callback starts no new task
	 * and a running task returns at its next check. mIsDetectRunning stays true for the life of
	 * doInBackground, and finishCamera polls it before ending the activity.
	 */
	private boolean mIsFinish = false;
	private boolean mIsDetectRunning = false;

	/**
	 * Handles two messages from CardDetectionTask on the main thread. draw_card_detection is sent
	 * as soon as an outline passes the size check and only redraws the overlay. card_detection is
	 * sent once at the end of each task; it sets status, counters and capture flags, then reopens
	 * the mIsDetecting gate.
	 */
	private Handler mDrawRectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.draw_card_detection) {
				DetectInfo obj = (DetectInfo) msg.obj;
				RectView rect_view = (RectView) findViewById(R.id.iv_card_image_rect);
				// Front-camera frames get no outline.
				if (obj.mIsFrontCamera)
					;
				else {
					// Converts corner points from preview pixels to overlay pixels. The on-screen
					// card frame keeps an 86:54 width-to-height ratio inside a vertical margin and
					// is centred horizontally. Each x is scaled and shifted by the frame's left
					// edge, and each y by the margin. Example: overlay 1000x600 with margin 30
					// gives view_height 540, view_width 860, rect_x_offset 500 - 430 = 70 and
					// rect_y_offset 30.
					float scale_x = (float) rect_view.getWidth()
							/ mPreviewWidth;
					float scale_y = (float) rect_view.getHeight()
							/ mPreviewHeight;
					float view_height = rect_view.getHeight() - 2
							* getResources().getDimension(
									R.dimen.camera_rect_margin);
					float view_width = view_height * 86 / 54;
					float rect_x_offset = rect_view.getWidth() / 2
							- view_width / 2;

					float rect_y_offset = getResources().getDimension(
							R.dimen.camera_rect_margin);
					// Eight ints holding the x,y pairs of four corners, in the order the detector
					// fills mDetectionRect.
					int[] rect_view_rect = new int[8];
					// While an automatic capture is under way, the outline is left as it is.
					if (obj.mIsCapture == true && obj.mIsAutoShutter == true)
						;
					else {
						if (obj.mHasRect == true) {
							rect_view_rect[0] = (int) (obj.mDetectionRect[0]
									* scale_x + rect_x_offset);
							rect_view_rect[1] = (int) (obj.mDetectionRect[1]
									* scale_y + rect_y_offset);
							rect_view_rect[2] = (int) (obj.mDetectionRect[2]
									* scale_x + rect_x_offset);
							rect_view_rect[3] = (int) (obj.mDetectionRect[3]
									* scale_y + rect_y_offset);
							rect_view_rect[4] = (int) (obj.mDetectionRect[4]
									* scale_x + rect_x_offset);
							rect_view_rect[5] = (int) (obj.mDetectionRect[5]
									* scale_y + rect_y_offset);
							rect_view_rect[6] = (int) (obj.mDetectionRect[6]
									* scale_x + rect_x_offset);
							rect_view_rect[7] = (int) (obj.mDetectionRect[7]
									* scale_y + rect_y_offset);
							// A stopped preview clears the overlay rather than drawing the
							// outline.
							if(mPreviewing==false) rect_view.setCornerRect(null);
							else rect_view.setCornerRect(rect_view_rect);
						}
					}
				}
			} else if (msg.what == R.id.card_detection) {
				DetectInfo obj = (DetectInfo) msg.obj;
				RectView rect_view = (RectView) findViewById(R.id.iv_card_image_rect);
				// arg1 carries the outline detector's return code and is negative when no outline
				// was found. Auto mode just clears the overlay. In manual capture the task
				// supplies a fallback outline inset from the frame corners, which is drawn here.
				if (msg.arg1 < 0) {

					mDetectionSuccessTimes = 0;
					if (obj.mIsAutoShutter) {
						rect_view.setCornerRect(null);
					} else {
						float scale_x = (float) rect_view.getWidth()
								/ mPreviewWidth;
						float scale_y = (float) rect_view.getHeight()
								/ mPreviewHeight;
						int[] rect_view_rect = new int[8];
						if (obj.mHasRect == true) {
							float view_height = rect_view.getHeight() - 2
									* getResources().getDimension(
											R.dimen.camera_rect_margin);
							float view_width = view_height * 86 / 54;
							float rect_x_offset = rect_view.getWidth() / 2
									- view_width / 2;
							float rect_y_offset = getResources().getDimension(
									R.dimen.camera_rect_margin);
							rect_view_rect[0] = (int) (obj.mDetectionRect[0]
									* scale_x + rect_x_offset);
							rect_view_rect[1] = (int) (obj.mDetectionRect[1]
									* scale_y + rect_y_offset);
							rect_view_rect[2] = (int) (obj.mDetectionRect[2]
									* scale_x + rect_x_offset);
							rect_view_rect[3] = (int) (obj.mDetectionRect[3]
									* scale_y + rect_y_offset);
							rect_view_rect[4] = (int) (obj.mDetectionRect[4]
									* scale_x + rect_x_offset);
							rect_view_rect[5] = (int) (obj.mDetectionRect[5]
									* scale_y + rect_y_offset);
							rect_view_rect[6] = (int) (obj.mDetectionRect[6]
									* scale_x + rect_x_offset);
							rect_view_rect[7] = (int) (obj.mDetectionRect[7]
									* scale_y + rect_y_offset);
							rect_view.setCornerRect(rect_view_rect);
						}

					}
					onDetectCardStatus(Define.DetectCode.NOT_FOUND,
							getResources().getString(
									R.string.detection_fail_not_found));

				} else if (msg.arg2 == ERR_LICENSE) {
					mDetectionSuccessTimes = 0;
					onDetectCardStatus(Define.DetectCode.NOT_LICENSE,
							getResources().getString(R.string.license_failure));
				} else {
					// Front-camera results carry no outline, so only a completed capture matters
					// here.
					if (obj.mIsFrontCamera) {
						mImageBlurredCount = 0;
						if (obj.mIsCapture) {
							mIsDoCapture = false;
							onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
							mDetectionSuccessTimes = 0;
							if (mIsCaptureToFinish) {
								if (mPeriodicEventHandler != null
										&& doPeriodicTask != null)
									mPeriodicEventHandler
											.removeCallbacks(doPeriodicTask);
							}
							// Null images are passed here. The task has already given the rotated
							// JPEG to captureResult, so this second call reports SUCCESS with no
							// image data.
							finishCamera(mIsCaptureToFinish, null, null);
						}
					} else {

						float scale_x = (float) rect_view.getWidth()
								/ mPreviewWidth;
						float scale_y = (float) rect_view.getHeight()
								/ mPreviewHeight;
						float view_height = rect_view.getHeight() - 2
								* getResources().getDimension(
										R.dimen.camera_rect_margin);
						float view_width = view_height * 86 / 54;
						float rect_x_offset = rect_view.getWidth() / 2
								- view_width / 2;
						float rect_y_offset = getResources().getDimension(
								R.dimen.camera_rect_margin);
						int[] rect_view_rect = new int[8];
						if (obj.mIsCapture == true && obj.mIsAutoShutter == true)
							;
						else {
							if (obj.mHasRect == true) {
								rect_view_rect[0] = (int) (obj.mDetectionRect[0]
										* scale_x + rect_x_offset);
								rect_view_rect[1] = (int) (obj.mDetectionRect[1]
										* scale_y + rect_y_offset);
								rect_view_rect[2] = (int) (obj.mDetectionRect[2]
										* scale_x + rect_x_offset);
								rect_view_rect[3] = (int) (obj.mDetectionRect[3]
										* scale_y + rect_y_offset);
								rect_view_rect[4] = (int) (obj.mDetectionRect[4]
										* scale_x + rect_x_offset);
								rect_view_rect[5] = (int) (obj.mDetectionRect[5]
										* scale_y + rect_y_offset);
								rect_view_rect[6] = (int) (obj.mDetectionRect[6]
										* scale_x + rect_x_offset);
								rect_view_rect[7] = (int) (obj.mDetectionRect[7]
										* scale_y + rect_y_offset);
								rect_view.setCornerRect(rect_view_rect);
							}
						}
						// arg2 selects the outcome. The task sets -1 when a side of the outline is
						// too short; -2, -3, -200, -201 and -202 are recognition return codes
						// passed through; the ERR_ constants are the task's own. Each error path
						// resets the success counter and, during an automatic capture, clears
						// mIsDoCapture so detection continues.
						if (msg.arg2 == -1) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.IMAGE_SMALL,
									getResources().getString(
											R.string.detection_fail_image_small));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == -3 || msg.arg2 == -2) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.IMAGE_FAILED,
									getResources().getString(
											R.string.detection_fail_invalid_rect));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == -200) {
							// Blurred frames count up. With mMaxImageBlurredTimes of 3, the third
							// blurred frame in a row starts autoFocus and resets the count; any
							// other outcome also resets it.
							mImageBlurredCount++;
							if (mImageBlurredCount >= mMaxImageBlurredTimes){
								autoFocus();
								mImageBlurredCount = 0;
							}

							mDetectionSuccessTimes = 0;
							onDetectCardStatus(Define.DetectCode.IMAGE_BLURRED,
									getResources().getString(
											R.string.image_blurred));

							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == -201) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							// Reflection refocuses at once rather than waiting for a count.
							autoFocus();
							onDetectCardStatus(Define.DetectCode.IMAGE_REFLECTION,
									getResources().getString(
											R.string.image_reflection));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == -202) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.ID_FAILED,
									getResources().getString(
											R.string.id_failed));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == ERR_TURN_TO_FRONT_SIDE) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.TURN_CARD_FRONT,
									getResources().getString(
											R.string.tip_turn_to_the_front));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == ERR_TURN_TO_BACK_SIDE) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.TURN_CARD_BACK,
									getResources().getString(
											R.string.tip_turn_to_the_back));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else if (msg.arg2 == ERR_DETECTION_NOT_FOUND) {
							mDetectionSuccessTimes = 0;
							mImageBlurredCount = 0;
							onDetectCardStatus(Define.DetectCode.NOT_FOUND,
									getResources().getString(
											R.string.detection_fail_not_found));
							if (obj.mIsCapture && obj.mIsAutoShutter) {
								mIsDoCapture = false;
							}
						} else {
							// Any other arg2, including 0, counts as a good frame. A capture in
							// progress is reported as finished; otherwise the success counter
							// rises.
							mImageBlurredCount = 0;
							if (obj.mIsCapture) {
								mIsDoCapture = false;
								onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
								mDetectionSuccessTimes = 0;
								finishCamera(mIsCaptureToFinish, null, null);
							} else {
								mDetectionSuccessTimes++;
								// Both branches report the same status; reaching the threshold
								// only resets the counter. With mMaxDetectionTimes 3, the third
								// good frame in a row sets it back to 0. The task fires automatic
								// capture on a frame it sees while the counter is 2, that is max -
								// 1, before this increment.
								if (mDetectionSuccessTimes >= mMaxDetectionTimes) {
									if (obj.mIsAutoShutter) {
										onDetectCardStatus(Define.DetectCode.READY_CAPTURE, "");
									} else if (!obj.mIsCapture) {
										if (mPreviewing) {
											onDetectCardStatus(Define.DetectCode.DO_CAPTURE,
													getResources()
															.getString(
																	R.string.tip_click_capture));
										} else {
											onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
										}
									} else {
										onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
									}
									mDetectionSuccessTimes = 0;
								} else {

									if (obj.mIsAutoShutter) {
										onDetectCardStatus(Define.DetectCode.READY_CAPTURE, "");
									} else if (!obj.mIsCapture) {
										if (mPreviewing) {
											onDetectCardStatus(Define.DetectCode.DO_CAPTURE,
													getResources()
															.getString(
																	R.string.tip_click_capture));
										} else {
											onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
										}
									} else {
										onDetectCardStatus(Define.DetectCode.FINISH_CAPTURE, "");
									}

								}

							}
						}
					}
				}
				// The gate reopens only here, so one frame is analysed at a time. onPreviewFrame
				// skips frames until the previous task's result has been handled.
				mIsDetecting = false;
			}
		}
	};

	/**
	 * Main-thread handler for focus and mode messages. camera_mode arrives one second after
	 * first-time setup; it installs the preview callback, then posts doPeriodicTask with no delay,
	 * which starts autofocus.
	 */
	private Handler mCameraHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == R.id.focus_finish) {
				mFocusState = FOCUS_NOT_STARTED;
			} else if (msg.what == R.id.change_focus_mode) {
				// change_focus_mode restarts autofocus from a cleared focus state.
				clearFocusState();
				doFocus(true);
			} else if (msg.what == R.id.camera_mode) {
				switchModeInterface();
				mPeriodicEventHandler.postDelayed(doPeriodicTask, 0);

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Main-thread handler for lifecycle messages: first-time setup, preview restart, ending the
	 * keep-screen-on period and deferred parameter updates.
	 */
	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message aMessage) {
			switch (aMessage.what) {
			// After first-time setup, a camera_mode message is queued for one second later; it
			// starts frame detection.
			case FIRST_TIME_INIT:
				initializeFirstTime();
				Message msg1 = new Message();
				msg1.what = R.id.camera_mode;
				mCameraHandler.sendMessageDelayed(msg1, 1000);

				break;
			case RESTART_PREVIEW:
				restartPreview();
				break;
			// Posted by keepScreenOnAwhile; once it arrives the window may sleep again.
			case CLEAR_SCREEN_DELAY:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			case SET_CAMERA_PARAMETERS_WHEN_IDLE:
				// Passes 0, so only the bits already collected in mUpdateSet are applied.
				setCameraParametersWhenIdle(0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acquires a MediaStore provider client once and holds it until onStop releases it; repeated
	 * calls reuse the held client.
	 */
	private void keepMediaProviderInstance() {
		if (mMediaProviderClient == null) {
			mMediaProviderClient = getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
		}
	}

	private void clearCornerRect() {
		RectView rect_view = (RectView) findViewById(R.id.iv_card_image_rect);
		rect_view.setCornerRect(null);
	}

	/**
	 * Runs once per activity instance. The flag then steers onResume and surfaceChanged into
	 * initializeSecondTime.
	 */
	private void initializeFirstTime() {
		if (mFirstTimeInitialized) {
			return;
		}

		keepMediaProviderInstance();
		clearCornerRect();
		initializeScreenBrightness();
		initializeFocusTone();
		mFirstTimeInitialized = true;
	}

	public void setPlaySound(boolean aIsEnableSound) {
		mIsPlaySound = aIsEnableSound;
	}

	public void setPlayFocusSound(boolean aIsEnableSound) {
		mIsPlayFocusSound = aIsEnableSound;

	}

	/**
	 * Zero or negative values are ignored, so the previous threshold stays.
	 */
	public void setDetectionTimes(int aMaxDetectionTimes) {
		if (aMaxDetectionTimes > 0)
			mMaxDetectionTimes = aMaxDetectionTimes;
	}

	public void setImageBlurredTimes(int aMaxImageBlurredTimes) {
		if (aMaxImageBlurredTimes > 0)
			mMaxImageBlurredTimes = aMaxImageBlurredTimes;
	}

	/**
	 * Reads fresh parameters from the device and writes flash off only when it is not already off
	 * and FLASH_MODE_OFF is listed. A camera reporting no flash modes, a null list, is left
	 * untouched.
	 */
	public void turnLightOff() {
		if (mCameraDevice == null)
			return;

		final android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
		if (parameters == null)
			return;

		final List<String> flashModes = parameters.getSupportedFlashModes();
		final String flashMode = parameters.getFlashMode();
		if (flashModes == null)
			return;

		if (!android.hardware.Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {

			if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				mCameraDevice.setParameters(parameters);
			}
		}

	}

	/**
	 * Zoom queries need API level 8 (FROYO) or later; with no open camera the answer is false.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public boolean isSupportZoom() {
		if (mCameraDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			if (mCameraDevice.getParameters().isZoomSupported())
				return true;
		return false;
	}

	/**
	 * Maps a level to a zoom index: 0 gives 0, 1 gives 10, and any other level gives half the
	 * range. For example, getMaxZoom 30 gives (30 + 1) / 2 = 15. The value is written through
	 * mParameters, and the method returns false on every path.
	 */
	public boolean setZoom(int aZoomLevel) {
		if (mCameraDevice != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (isSupportZoom()) {
				final int ZOOM_FAR = 0;
				final int ZOOM_MID = 10;
				int zoom = mCameraDevice.getParameters().getZoom();
				if (ZOOM_FAR == aZoomLevel) {
					zoom = ZOOM_FAR; 
				} else if (1 == aZoomLevel) { 
					zoom = ZOOM_MID;
				} else {
					zoom = (mCameraDevice.getParameters().getMaxZoom() + 1) / 2;
				}
				mParameters = mCameraDevice.getParameters();
				mParameters.setZoom(zoom);
				mCameraDevice.setParameters(mParameters);
			}
		}
		return false;
	}

	/**
	 * Switches to torch when it is supported and not already on, then calls startPreview on the
	 * device again after writing the parameters.
	 */
	public void turnLightOn() {
		if (mCameraDevice == null)
			return;

		final android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
		if (parameters == null)
			return;

		final List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null)
			return;

		final String flashMode = parameters.getFlashMode();
		if (!android.hardware.Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				mCameraDevice.setParameters(parameters);
				mCameraDevice.startPreview();
			}
		}

	}

	/**
	 * Same pattern as turnLightOn with FLASH_MODE_AUTO, including restarting the device preview
	 * after the write.
	 */
	private void turnLightAuto() {
		if (mCameraDevice == null)
			return;

		final android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();
		if (parameters == null)
			return;

		final List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null)
			return;

		final String flashMode = parameters.getFlashMode();
		if (!android.hardware.Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
			if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_AUTO);
				mCameraDevice.setParameters(parameters);
				mCameraDevice.startPreview();
			}
		}

	}

	/**
	 * On later resumes only the tone generator and provider client are rebuilt, since onPause and
	 * onStop released them.
	 */
	private void initializeSecondTime() {
		initializeFocusTone();
		keepMediaProviderInstance();
	}

	/**
	 * Records the focus result in mFocusState. The state stays FOCUS_SUCCESS or FOCUS_FAIL, and
	 * isCameraIdle counts both as idle, so the next autoFocus can start without a reset.
	 */
	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

		public void onAutoFocus(boolean aFocused, android.hardware.Camera aCamera) {

			// In snap-on-finish or auto-snap, the callback also returns mStatus to IDLE and clears
			// mIsAutoSnap.
			if (mFocusState == FOCUSING_SNAP_ON_FINISH || mIsAutoSnap) {
				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
				mStatus = IDLE;
				mIsAutoSnap = false;

			} else if (mFocusState == FOCUSING) {
				// The beep plays only for an ordinary focus pass, and only when setPlayFocusSound
				// has enabled it.
				if (mIsPlayFocusSound) {
					if (mFocusToneGenerator != null) {
						mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
					}
				}

				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}


			} else if (mFocusState == FOCUS_NOT_STARTED) {
				if (aFocused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}


			}
		}
	}

	/**
	 * Registered in startPreview; camera errors are received and ignored.
	 */
	private static final class ErrorCallback implements android.hardware.Camera.ErrorCallback {
		public void onError(int aError, android.hardware.Camera aCamera) {
		}
	}
	
	/**
	 * Builds the IDCARD_IMAGE folder path under external storage and creates the folder when it is
	 * missing. onCreate evaluates this as the getString default, so the folder is created even
	 * when a STORE_PATH extra is supplied.
	 */
	private String setDefaultPath() {
		String path =
		        Environment.getExternalStorageDirectory() 
		        +File.separator
		        +"IDCARD_IMAGE/";
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return path;
	}

	/**
	 * Setup runs in a fixed order. Intent extras fill the shared Define.CustomAPI settings, the
	 * layout is inflated, and the recognition database is copied before JNIIDCARD.Init reads the
	 * data directory. The camera is then opened, and the preview is started on a separate thread
	 * that onCreate joins before returning.
	 */
	@SuppressLint({ "HandlerLeak", "NewApi", "MissingInflatedId" })
	@Override
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);
		// With no extras, mSignature and mStorePath keep whatever Define.CustomAPI already held.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The signature is later passed as bytes to the native recognition call.
			Define.CustomAPI.mSignature = extras.getString("SIGNATURE", "");
			Define.CustomAPI.mStorePath = extras.getString("STORE_PATH", setDefaultPath());
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.control_bar);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relative_layout_bar);
		layout.setBackgroundColor(Define.CustomAPI.mBackgroundColor);
		getLayoutInflater().inflate(R.layout.camera, layout, true);
		// The database copy must finish before JNIIDCARD.Init, which receives the app's data
		// directory as a byte array.
		PPUtility.copyDatabase(this);
		RelativeLayout work_view = (RelativeLayout) layout.findViewById(R.id.relative_layout);
		work_view.setBackgroundColor(Define.CustomAPI.mToolBarColor);
		String databasePath = getApplicationInfo().dataDir;
		JNIIDCARD.Init(databasePath.getBytes());
		mFrame = (FrameLayout) findViewById(R.id.frame);
		mFrame.setOnTouchListener(new MyTouchListener());
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		// Read again at each touch, once laid out; transCoordinate uses these values.
		mSurfaceWidth = mSurfaceView.getWidth();
		mSurfaceHeight = mSurfaceView.getHeight();
		mPreferences = new ComboPreferences(this);
		CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
		// The back camera shows the mask overlay and the front camera hides it; switchCamera
		// applies the same rule.
		if (Define.CustomAPI.mIsFrontCamera == false){
			mCameraID = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
			View mask = findViewById(R.id.iv_mask);
			if (mask != null)
				mask.setVisibility(View.VISIBLE);
		} else {
			mCameraID = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
			View mask = findViewById(R.id.iv_mask);
			if (mask != null)
				mask.setVisibility(View.GONE);
		}
		// Local preferences are keyed by camera id, so the id must be chosen before this call.
		mPreferences.setLocalId(this, mCameraID);
		CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		// Output goes under mStorePath, so the folder is created up front.
		File storeFolder = new File(Define.CustomAPI.mStorePath);
		if (!storeFolder.exists()) {
			storeFolder.mkdirs();
		}

		// ensureCameraDevice already finishes the activity when opening throws. Here a toast is
		// shown and finishCamera runs as well.
		if (!ensureCameraDevice()) {
			Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
			finishCamera(true, null, null);		
			return;
		}
		// startPreview throws RuntimeException when attaching the display or starting fails. The
		// thread records that in mStartPreviewFail rather than letting it escape; only
		// RuntimeException is caught.
		Thread startPreviewThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mStartPreviewFail = false;
				try {
					startPreview();
				} catch (RuntimeException e) {
					mStartPreviewFail = true;
				}
				
			}	
		});
		startPreviewThread.start();
		// The surface callback is registered while the preview thread runs. surfaceChanged later
		// stores the holder and restarts the preview on it.
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		// join makes onCreate wait for startPreview, and a recorded failure shows the error toast
		// and finishes. An interrupt skips that check.
		try{
			startPreviewThread.join();
			if(mStartPreviewFail == false) return;
			showCameraErrorAndFinish();
		}
		catch(InterruptedException e) {
			e.printStackTrace();			
		}		
	}

	/**
	 * Cancels the pending focus task, resets the focus state and installs the preview callback
	 * through switchModeCameraSetting; mCameraHandler posts the focus task again afterwards.
	 */
	private void switchModeInterface() {
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		clearFocusState();
		switchModeCameraSetting();

	}

	/**
	 * A single autofocus pass that nothing reposts, so it runs once per post. closeCamera,
	 * onPause, switchModeInterface and finishCamera remove any pending post.
	 */
	private Runnable doPeriodicTask = new Runnable() {
		public void run() {
				autoFocus();
		}
	};
	/**
	 * Card crop in preview pixels, recomputed for each admitted frame in onPreviewFrame and read
	 * by the task for its native calls.
	 */
	private RectF mCardRect;
	private int mCardWidth;
	private int mCardHeight;

	@Override
	protected void onDestroy() {
		// Releases the shutter sound player before the activity is destroyed.
		mShutterSound.release();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the MediaStore client held by keepMediaProviderInstance; initialization in
		// onResume or surfaceChanged acquires it again.
		if (mMediaProviderClient != null) {
			mMediaProviderClient.release();
			mMediaProviderClient = null;
		}
	}

	private void initializeFocusTone() {
		try {
			if (mFocusToneGenerator != null)
				mFocusToneGenerator.release();
			// Any existing generator is released first, so only one is held. On failure the field
			// is set to null, and the focus beep checks for null before playing.
			mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, FOCUS_BEEP_VOLUME);
		} catch (Throwable throwable) {
			Log.w(TAG, "Exception caught while creating tone generator: ", throwable);
			mFocusToneGenerator = null;
		}
	}

	private void initializeScreenBrightness() {
		// Reads the brightness mode, defaulting to manual when the setting is absent.
		int screenBrightnessMode = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

		// Only under automatic brightness is the window set to DEFAULT_CAMERA_BRIGHTNESS; a manual
		// brightness choice is left as it is.
		if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == screenBrightnessMode) {
			final Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams winLayoutParams = window.getAttributes();
				if (winLayoutParams != null) {
					winLayoutParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
					window.setAttributes(winLayoutParams);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the loading dialog is showing, the preview is stopped and the rest of resume is
		// skipped.
		if (mLoadingDialog.isShowing() == true) {
			stopPreview();
			return;
		}

		mPausing = false;

		// onPause closed the camera, so resume reopens it and restarts the preview; a preview that
		// failed in onCreate is not retried. A failed restart has already finished the activity.
		if (!mPreviewing && !mStartPreviewFail) {
			if (restartPreview() == false)
				return;
		}

		// Without a surface yet, setup waits for surfaceChanged, which does the same work.
		if (mSurfaceHolder != null) {
			if (!mFirstTimeInitialized) {
				initializeFirstTime();
				Message msg = new Message();
				msg.what = R.id.camera_mode;
				mCameraHandler.sendMessageDelayed(msg, 1000);

			} else {
				initializeSecondTime();
			}
		}
		// Keeps the screen on for SCREEN_DELAY after resuming.
		keepScreenOnAwhile();
	}

	@Override
	protected void onPause() {
		// Sets mPausing first, so startPreview and surfaceChanged return early from now on. Then
		// it cancels the focus task, stops the preview with errors only logged, releases the
		// camera, drops keep-screen-on and releases the tone generator. Pending restart and
		// first-init messages are removed so they do not run after the camera is closed.
		mPausing = true;
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		try {
			stopPreview();
		}
		catch(RuntimeException ex) {
			ex.printStackTrace();
		}
		closeCamera();
		resetScreenOn();
		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.stopTone();
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}

		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);
		super.onPause();
	}

	/**
	 * Idle means mStatus is IDLE and no focus pass is running; FOCUS_SUCCESS and FOCUS_FAIL count
	 * as idle.
	 */
	private boolean isCameraIdle() {
		return (mStatus == IDLE && mFocusState != FOCUSING && mFocusState != FOCUSING_SNAP_ON_FINISH);
	}

	/**
	 * Taking a picture also requires a running preview.
	 */
	private boolean canTakePicture() {
		return isCameraIdle() && mPreviewing;
	}

	/**
	 * Starts a focus pass only when idle and previewing; otherwise the call does nothing. The
	 * state moves to FOCUSING before the device call, so a second request is refused until the
	 * callback arrives.
	 */
	private void autoFocus() {
		if (canTakePicture()) {
			mFocusState = FOCUSING;

			try {
				if (mCameraDevice != null) {
					// Builds one 200x200 area centred at (preview width / 4, preview height / 2),
					// using preview pixel values directly as area coordinates. Camera.Area
					// coordinates must lie in -1000..1000, hence the clamps. Example: a 1920x1080
					// preview gives left 380, top 440, right 580 and bottom 640, all within range.
					List<android.hardware.Camera.Area> focusList = new ArrayList<android.hardware.Camera.Area>();
					int left_focus = mPreviewWidth / 4 - 100;
					int top_focus = mPreviewHeight / 2 - 100;
					int right_focus = mPreviewWidth / 4 + 100;
					int bottom_focus = mPreviewHeight / 2 + 100;
					if (left_focus < -1000)
						left_focus = -1000;
					if (top_focus < -1000)
						top_focus = -1000;
					if (right_focus > 1000)
						right_focus = 1000;
					if (bottom_focus > 1000)
						bottom_focus = 1000;
					android.hardware.Camera.Area area = new android.hardware.Camera.Area(new Rect(left_focus, top_focus,
							right_focus, bottom_focus), 100);
					focusList.add(area);

					// Areas are set only when the camera reports support for at least one.
					if (mParameters.getMaxNumFocusAreas() > 0) {
						mParameters.setFocusAreas(focusList);
					}
					if (mParameters.getMaxNumMeteringAreas() > 0) {
						mParameters.setMeteringAreas(focusList);
					}
					// Forces FOCUS_MODE_AUTO on mParameters for this pass. mParameters must
					// already hold the device parameters read by setCameraParameters during
					// startPreview.
					mParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
					isSupportZoom();

					mCameraDevice.setParameters(mParameters);

					mCameraDevice.autoFocus(mAutoFocusCallback);
				}

			} catch (Exception e) {
				// Any failure, such as the device rejecting the parameters, returns the state to
				// FOCUS_NOT_STARTED so the camera counts as idle again.
				e.printStackTrace();
				clearFocusState();
			}

		}
	}

	/**
	 * Cancels on the device only when a pass has started or finished and no snapshot is in
	 * progress. FOCUSING_SNAP_ON_FINISH is kept; every other state returns to FOCUS_NOT_STARTED.
	 */
	private void cancelAutoFocus() {
		if (mStatus != SNAPSHOT_IN_PROGRESS) {
			if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
				mCameraDevice.cancelAutoFocus();
			}
		}
		if (mFocusState != FOCUSING_SNAP_ON_FINISH)
			clearFocusState();
	}

	private void clearFocusState() {
		mFocusState = FOCUS_NOT_STARTED;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a focus pass or snapshot is running.
		if (!isCameraIdle()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// During a capture or focus pass keys are left unhandled, and volume keys are always
		// passed on by returning false.
		if (mIsTakingPicture || mFocusState == FOCUSING)
			return false;

		if ((aKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (aKeyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return false;
		}

		// Any other key but focus ends the activity first; the cases below run after
		// finishCamera(true) has set the result and called finish().
		if (aKeyCode != KeyEvent.KEYCODE_FOCUS)
			finishCamera(true, null, null);
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			// Repeat events are ignored, so holding the focus key starts only one pass.
			if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
				doFocus(true);
			}
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			return true;

		}
		return super.onKeyDown(aKeyCode, aEvent);

	}

	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
		switch (aKeyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			// Releasing the focus key cancels the pass through doFocus(false).
			if (mFirstTimeInitialized) {
				doFocus(false);
			}
			return true;
		}
		return super.onKeyUp(aKeyCode, aEvent);
	}

	/**
	 * Fixed-focus modes (infinity, fixed, EDOF) have nothing to drive, so press and release do
	 * nothing. mFocusMode is set in updateCameraParametersPreference, which must have run first.
	 */
	private void doFocus(boolean aPressed) {
		if (!mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)
				&& !mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)
				&& !mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)) {
			if (aPressed) {
				autoFocus();
			} else { 

				cancelAutoFocus();
			}
		}
	}

	/**
	 * The holder is stored before the other checks, so a later startPreview can attach to it even
	 * when the camera is not open yet.
	 */
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
		if (aHolder.getSurface() == null) {
			return;
		}
		mSurfaceHolder = aHolder;
		if (mCameraDevice == null) {
			return;
		}
		if (mPausing || isFinishing()) {
			return;
		}

		// When a surface is being created under a running preview, only the display is reattached.
		// Any other change restarts the preview, which also reinstalls the frame callback.
		if (mPreviewing && aHolder.isCreating()) {
			setPreviewDisplay(aHolder);
		} else {
			restartPreview();
		}
		// First-time setup goes through mHandler, which also schedules the camera_mode message;
		// later changes only rebuild the tone generator and provider client.
		if (!mFirstTimeInitialized) {
			mHandler.sendEmptyMessage(FIRST_TIME_INIT);
		} else {
			initializeSecondTime();
		}
	}

	public void surfaceCreated(SurfaceHolder aHolder) {
		Log.d(TAG, "surfaceCreated()");
	}

	public void surfaceDestroyed(SurfaceHolder aHolder) {
		Log.d(TAG, "surfaceDestroyed()");
		// After this, startPreview hands the null holder to setPreviewDisplay until a new surface
		// arrives.
		mSurfaceHolder = null;
	}

	/**
	 * Stops and releases the current camera, then records the new facing in mCameraID and in the
	 * shared Define.CustomAPI.mIsFrontCamera that onCreate reads. It then updates the mask and
	 * opens the new camera rotated 90 degrees. An open failure is only logged and leaves
	 * mCameraDevice null.
	 */
	private void switchCamera(int aCameraID) {
		if (mPreviewing)
			mCameraDevice.stopPreview();
		closeCamera();
		mCameraID = aCameraID;
		if (mCameraID == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
			Define.CustomAPI.mIsFrontCamera = false;
		else
			Define.CustomAPI.mIsFrontCamera = true;
		View mask = findViewById(R.id.iv_mask);
		if (mask != null) {
			if (Define.CustomAPI.mIsFrontCamera == false)
				mask.setVisibility(View.VISIBLE);
			else
				mask.setVisibility(View.GONE);
		}
		try {
			mCameraDevice = CameraHolder.instance().open(mCameraID);
			mCameraDevice.setDisplayOrientation(90);
			startPreview();

		} catch (CameraHardwareException e) {
			e.printStackTrace();

		}

	}

	/**
	 * The preview callback is removed before CameraHolder releases the device, so no frame reaches
	 * detection afterwards; mPreviewing goes false with it. A second call only removes the focus
	 * task again.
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
	 * Opens the camera only when none is held; an already open device returns true untouched. A
	 * freshly opened device gets 90-degree display orientation. On CameraHardwareException the
	 * device policy is checked when the API allows, and the activity is finished either way.
	 */
	private boolean ensureCameraDevice() {
		if (mCameraDevice == null) {
			try {
				mCameraDevice = CameraHolder.instance().open(mCameraID);
				if (mCameraDevice == null) {
					return false;
				}

				if (mCameraDevice == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						DevicePolicyManager dpm = (DevicePolicyManager) this
								.getSystemService(Context.DEVICE_POLICY_SERVICE);
						boolean disable = dpm.getCameraDisabled(null);

						if (disable) {

							finishCamera(true, null, null);		
							return false;
						}
					}
					finishCamera(true, null, null);		
					return false;
				}

			} catch (CameraHardwareException e) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					DevicePolicyManager dpm = (DevicePolicyManager) this
							.getSystemService(Context.DEVICE_POLICY_SERVICE);
					boolean disable = dpm.getCameraDisabled(null);

					if (disable) {

						finishCamera(true, null, null);		
						return false;
					}
				}
				finishCamera(true, null, null);		
				return false;
			}
			mCameraDevice.setDisplayOrientation(90);
			return true;
		}
		return true;
	}

	private void showCameraErrorAndFinish() {
		Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_SHORT).show();
		finishCamera(true, null, null);		
	}
	

	/**
	 * Reopens the camera if needed, restarts the preview and reinstalls the frame callback.
	 * Returns false, after finishing the activity, when the camera cannot be opened.
	 */
	private boolean restartPreview() {
		if (!ensureCameraDevice()) {
			Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_SHORT).show();
			finishCamera(true, null, null);		
			return false;
		}

		startPreview();

		switchModeCameraSetting();
		return true;
	}

	/**
	 * A failure to attach the surface releases the camera and is rethrown as RuntimeException, the
	 * type the onCreate preview thread catches.
	 */
	private void setPreviewDisplay(SurfaceHolder aHolder) {
		try {
			mCameraDevice.setPreviewDisplay(aHolder);
		} catch (Throwable ex) {
			closeCamera();
			throw new RuntimeException("setPreviewDisplay failed", ex);
		}
	}

	// The result buffer holds entries of [field id, length, characters...], ending at a field id of 0.
	private boolean doParserData(int aOperateStatus, short[] aResult, boolean aIsCheckCardSide, boolean aIsCapture) {
		// A null or empty buffer parses to nothing and returns true.
		if (aResult != null && aResult.length > 0) {
			CardInfo cardInfo = new CardInfo();
			// Each field id selects the CardInfo string its characters are appended to. Example:
			// {5051, 2, 'A', 'B', 0} appends "AB" to mName, and the 0 id then ends the loop; a
			// buffer with no 0 id is read to its end.
			for (int i = 0; i < aResult.length;) {
				int field_id = aResult[i++];
				if (field_id == 0)
					break;
				int field_len = aResult[i++];
				for (int j = 0; j < field_len; j++) {
					switch (field_id) {
					case 5051:
						cardInfo.mName += (char) aResult[i++];
						break;
					case 5054:
						cardInfo.mAddress += (char) aResult[i++];
						break;
					case 6001:
						cardInfo.mFather += (char) aResult[i++];
						break;
					case 6002:
						cardInfo.mMother += (char) aResult[i++];
						break;
					case 6004:
						cardInfo.mSex += (char) aResult[i++];
						break;
					case 6005:
						cardInfo.mBirthday += (char) aResult[i++];
						break;
					case 6007:
						cardInfo.mPartner += (char) aResult[i++];
						break;
					case 6008:
						cardInfo.mMilitary += (char) aResult[i++];
						break;
					case 6009:
						cardInfo.mBirthplace += (char) aResult[i++];
						break;
					case 6010:
						cardInfo.mIDNo += (char) aResult[i++];
						break;
					case 6011:
						cardInfo.mIssueDate += (char) aResult[i++];
						break;
					case 6012:
						cardInfo.mIDSn += (char) aResult[i++];
						break;

					}
				}
			}
			
			// The side check counts how many of the side's fields came back non-empty and rejects
			// the result when fewer than 2 did. Example: a front scan returning only the ID number
			// counts 1 and returns false, which the task turns into ERR_TURN_TO_FRONT_SIDE.
			// Statuses other than front and back skip the check.
			if (aIsCheckCardSide) {
				
				if (mOperateStatus == Define.STATUS.CARD_FRONT) {

					int count = 0;
					if (cardInfo.mName != null && cardInfo.mName.length() > 0)
						count++;

					if (cardInfo.mBirthday != null && cardInfo.mBirthday.length() > 0)
						count++;

					if (cardInfo.mSex != null && cardInfo.mSex.length() > 0)
						count++;

					if (cardInfo.mIssueDate != null && cardInfo.mIssueDate.length() > 0)
						count++;

					if (cardInfo.mIDNo != null && cardInfo.mIDNo.length() > 0)
						count++;

					if (count < 2)
						return false;

				} else if (mOperateStatus == Define.STATUS.CARD_BACK) {
					int count = 0;
					if (cardInfo.mFather != null && cardInfo.mFather.length() > 0)
						count++;

					if (cardInfo.mMother != null && cardInfo.mMother.length() > 0)
						count++;

					if (cardInfo.mAddress != null && cardInfo.mAddress.length() > 0)
						count++;

					if (cardInfo.mPartner != null && cardInfo.mPartner.length() > 0)
						count++;

					if (cardInfo.mMilitary != null && cardInfo.mMilitary.length() > 0)
						count++;

					if (cardInfo.mBirthplace != null && cardInfo.mBirthplace.length() > 0)
						count++;

					if (count < 2)
						return false;
				}

			}

			// Results merge into the activity's mCardInfo only on capture. Status 0 keeps the
			// front fields and status 1 keeps the back fields, plus the ID number when one was
			// read; any other status copies every field.
			if (aIsCapture) {
				if (mOperateStatus == Define.STATUS.CARD_FRONT) {
					mCardInfo.clear(CardInfo.FRONT);
					mCardInfo.mName = cardInfo.mName;
					mCardInfo.mBirthday = cardInfo.mBirthday;
					mCardInfo.mSex = cardInfo.mSex;
					mCardInfo.mIssueDate = cardInfo.mIssueDate;
					mCardInfo.mIDNo = cardInfo.mIDNo;
				} else if (mOperateStatus == Define.STATUS.CARD_BACK) {
					mCardInfo.clear(CardInfo.BACK);
					if (cardInfo.mIDNo != null && cardInfo.mIDNo.length() > 0)
						mCardInfo.mIDNo = cardInfo.mIDNo;
					mCardInfo.mFather = cardInfo.mFather;
					mCardInfo.mMother = cardInfo.mMother;
					mCardInfo.mAddress = cardInfo.mAddress;
					mCardInfo.mPartner = cardInfo.mPartner;
					mCardInfo.mMilitary = cardInfo.mMilitary;
					mCardInfo.mBirthplace = cardInfo.mBirthplace;
					mCardInfo.mIDSn = cardInfo.mIDSn;

				} else {
					mCardInfo.clear(CardInfo.ALL);
					mCardInfo.mName = cardInfo.mName;
					mCardInfo.mBirthday = cardInfo.mBirthday;
					mCardInfo.mSex = cardInfo.mSex;
					mCardInfo.mIssueDate = cardInfo.mIssueDate;
					mCardInfo.mIDNo = cardInfo.mIDNo;
					mCardInfo.mFather = cardInfo.mFather;
					mCardInfo.mMother = cardInfo.mMother;
					mCardInfo.mAddress = cardInfo.mAddress;
					mCardInfo.mPartner = cardInfo.mPartner;
					mCardInfo.mMilitary = cardInfo.mMilitary;
					mCardInfo.mBirthplace = cardInfo.mBirthplace;
					mCardInfo.mIDSn = cardInfo.mIDSn;

				}
			}
		}
		return true;
	}

	/**
	 * One task per admitted preview frame. setData must be called before executeOnExecutor, and
	 * mYUV holds a reference to the caller's frame array.
	 */
	private class CardDetectionTask extends AsyncTask<Void, Integer, String> {
		private byte[] mYUV;
		private boolean mIsAuto = true;
		/**
		 * Recognition output in the id, length, characters layout that doParserData reads; it is
		 * zeroed before each native call.
		 */
		private short[] mResult = new short[2048];

		private void setData(byte[] aYUV, boolean aIsAutoCapture) {
			mYUV = aYUV;
			mIsAuto = aIsAutoCapture;
		}

		@Override
		protected String doInBackground(Void... params) {
			// mIsDetectRunning marks the task as live for finishCamera, and every early return on
			// mIsFinish clears it first. Those early returns send no card_detection message, so
			// mIsDetecting stays true and no further frame is admitted.
			mIsDetectRunning = true;
			int rtn = 0;
			DetectInfo rect_info = new DetectInfo();
			rect_info.mIsAutoShutter = mIsAuto;
			// mIsCapture copies mIsDoCapture at the start; later branches read the live field,
			// which the main thread may change meanwhile.
			rect_info.mIsCapture = mIsDoCapture;
			byte[] orgBmp = null, bmpData = null;
			Message msg = new Message();
			msg.what = R.id.card_detection;
			msg.obj = rect_info;

			// The native output buffer is twice the frame size. For example, a 1920x1080 frame in
			// the 12-bit NV21 layout is 3,110,400 bytes, giving 6,220,800. Native calls return the
			// number of bytes written, or a negative code.
			byte[] resultBuffer = new byte[mYUV.length * 2];
			if (mCameraID == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
				rect_info.mIsFrontCamera = false;
				// In detection mode the task finds the card outline inside the crop, straightens
				// it and runs recognition; capture mode is handled in the else branch.
				if (mIsDoCapture != true) {
					if (mIsFinish) {
						mIsDetectRunning = false;
						return null;
					}
					rtn = JNISDK_DETECTION.HoughTrans_Color_New_Buffer(mYUV, mPreviewWidth, mPreviewHeight,
							(int) mCardRect.left, mCardWidth, (int) mCardRect.top, mCardHeight,
							rect_info.mDetectionRect, resultBuffer);
					// A non-negative return is the byte length of the cropped image, and the
					// outline corners are in rect_info.mDetectionRect.
					if (rtn >= 0) {
						rect_info.mHasRect = true;
						msg.arg1 = 0;
						msg.obj = rect_info;
						int[] detectionRect = rect_info.mDetectionRect;
						// Every side must exceed MIN_CARD_WIDTH. The bottom and top edges are x
						// differences and the left and right edges are y differences, with corners
						// ordered bottom-left, bottom-right, top-left, top-right, as the manual
						// fallback writes them. A smaller outline gives arg2 -1.
						if ((detectionRect[2] - detectionRect[0]) > Define.MIN_CARD_WIDTH
								&& (detectionRect[6] - detectionRect[4]) > Define.MIN_CARD_WIDTH
								&& (detectionRect[1] - detectionRect[5]) > Define.MIN_CARD_WIDTH
								&& (detectionRect[3] - detectionRect[7]) > Define.MIN_CARD_WIDTH) {
							msg.arg2 = 0;
							// The overlay update is sent right away, before the slower
							// straightening and recognition steps.
							Message msgDetection = new Message();
							msgDetection.what = R.id.draw_card_detection;
							msgDetection.obj = rect_info;
							mDrawRectHandler.sendMessage(msgDetection);
							orgBmp = new byte[rtn];
							System.arraycopy(resultBuffer, 0, orgBmp, 0, rtn);
							resultBuffer = null;
							if (mIsFinish) {
								mIsDetectRunning = false;
								return null;
							}
							byte[] cardBuffer = new byte[rtn * 2];
							// Straightens the detected quadrilateral into a rectangular card
							// bitmap.
							rtn = JNISDK_DETECTION.QuadrToRectBuffer(orgBmp, detectionRect, cardBuffer);
							if (rtn >= 0) {
								bmpData = new byte[rtn];
								System.arraycopy(cardBuffer, 0, bmpData, 0, rtn);
								cardBuffer = null;
								if (mIsDoCapture != true) {

									for (int ii = 0; ii < mResult.length; ii++)
										mResult[ii] = 0;
									int sec = 1;

									if (mIsFinish) {
										mIsDetectRunning = false;
										return null;
									}

									// Recognition fills mResult; the signature from the intent
									// extras is passed as bytes.
									rtn = JNIIDCARD.IDCard_UnderstandingDetectBS_Bmp_Buffer(bmpData, mResult,
											mResult.length, sec, Define.CustomAPI.mSignature.getBytes());

									if (mIsFinish) {
										mIsDetectRunning = false;
										return null;
									}
									if (rtn >= 0) {
										boolean isParserSuccess = doParserData(mOperateStatus, mResult,
												Define.CustomAPI.mIsCheckCardSide, mIsDoCapture);

										// When the side check is on and the fields do not fit the
										// requested side, arg2 asks the user to turn the card.
										if (Define.CustomAPI.mIsCheckCardSide) {
											if (isParserSuccess == false) {
												if (mOperateStatus == Define.STATUS.CARD_FRONT)
													msg.arg2 = ERR_TURN_TO_FRONT_SIDE;
												else if (mOperateStatus == Define.STATUS.CARD_BACK)
													msg.arg2 = ERR_TURN_TO_BACK_SIDE;
											}
										}

									} else if (rtn == -5)
										msg.arg2 = ERR_LICENSE;
									else if (rtn == -200) {
										rtn = -200;
										// On -200 the fields are still parsed, but arg2 is then
										// overwritten with -200, so the blurred result takes
										// precedence over a turn-card hint.
										boolean isParserSuccess = doParserData(mOperateStatus, mResult,
												Define.CustomAPI.mIsCheckCardSide, mIsDoCapture);

										if (Define.CustomAPI.mIsCheckCardSide) {
											if (isParserSuccess == false) {
												if (mOperateStatus == Define.STATUS.CARD_FRONT)
													msg.arg2 = ERR_TURN_TO_FRONT_SIDE;
												else if (mOperateStatus == Define.STATUS.CARD_BACK)
													msg.arg2 = ERR_TURN_TO_BACK_SIDE;
											}
										}
										msg.arg2 = rtn;
									} else
										msg.arg2 = rtn;
								}
							} else {
								// When straightening fails, -9999 maps to ERR_LICENSE and any
								// other code to ERR_DETECTION_NOT_FOUND.
								if (rtn == -9999)
									msg.arg2 = ERR_LICENSE;
								else
									msg.arg2 = ERR_DETECTION_NOT_FOUND;
							}
						} else
							msg.arg2 = -1;
					} else {
						// No outline found: arg1 takes the negative code, so the handler takes its
						// not-found branch.
						if (rtn == -9999)
							msg.arg2 = ERR_LICENSE;
						else {
							msg.arg1 = rtn;
							// Manual capture with no outline gets a fallback outline inset by half
							// a corner-button size. Example: button 40 and card 800x500 give
							// corners (20,480), (780,480), (20,20) and (780,20).
							if (!mIsAuto && mIsDoCapture) {
								rect_info.mHasRect = true;
								int button_size = (int) getResources()
										.getDimension(R.dimen.corner_button_size);
								rect_info.mDetectionRect[0] = button_size / 2;
								rect_info.mDetectionRect[1] = mCardHeight
										- button_size / 2;
								rect_info.mDetectionRect[2] = mCardWidth
										- button_size / 2;
								rect_info.mDetectionRect[3] = mCardHeight
										- button_size / 2;
								rect_info.mDetectionRect[4] = button_size / 2;
								rect_info.mDetectionRect[5] = button_size / 2;
								rect_info.mDetectionRect[6] = mCardWidth
										- button_size / 2;
								rect_info.mDetectionRect[7] = button_size / 2;
								msg.obj = rect_info;
							}
							if (rtn > 0) {
								orgBmp = new byte[rtn];
								System.arraycopy(resultBuffer, 0, orgBmp, 0, rtn);
							} else
								msg.arg2 = ERR_DETECTION_NOT_FOUND;
							resultBuffer = null;
						}
					}
				} else {

					if (mIsFinish) {
						mIsDetectRunning = false;
						return null;
					}
					// Capture mode runs detection again on this frame. If straightening fails, or
					// no outline is found at all, the plain card-frame crop from YUVtoBMPBuffer is
					// used instead.
					rtn = JNISDK_DETECTION.HoughTrans_Color_New_Buffer(mYUV, mPreviewWidth, mPreviewHeight,
							(int) mCardRect.left, mCardWidth, (int) mCardRect.top, mCardHeight,
							rect_info.mDetectionRect, resultBuffer);
					if (rtn >= 0) {
						int[] detectionRect = rect_info.mDetectionRect;

						orgBmp = new byte[rtn];
						System.arraycopy(resultBuffer, 0, orgBmp, 0, rtn);
						resultBuffer = null;
						if (mIsFinish) {
							mIsDetectRunning = false;
							return null;
						}
						byte[] cardBuffer = new byte[rtn * 2];
						rtn = JNISDK_DETECTION.QuadrToRectBuffer(orgBmp, detectionRect, cardBuffer);

						if (rtn < 0) {
							if (mIsFinish) {
								mIsDetectRunning = false;
								return null;
							}
							// The first buffer was dropped once the outline was copied out.
							resultBuffer = new byte[mYUV.length * 2];
							rtn = JNISDK_DETECTION.YUVtoBMPBuffer(mYUV, mPreviewWidth, mPreviewHeight,
									(int) mCardRect.left, mCardWidth, (int) mCardRect.top, mCardHeight, resultBuffer);
							cardBuffer = null;
							if (rtn >= 0) {
								bmpData = new byte[rtn];
								System.arraycopy(resultBuffer, 0, bmpData, 0, rtn);
							}
							resultBuffer = null;
						} else {
							bmpData = new byte[rtn];
							System.arraycopy(cardBuffer, 0, bmpData, 0, rtn);
							cardBuffer = null;

						}

					} else {
						// No outline: the plain card-frame crop, unless the licence refused.
						if (rtn != -9999) {
							if (mIsFinish) {
								mIsDetectRunning = false;
								return null;
							}
							rtn = JNISDK_DETECTION.YUVtoBMPBuffer(mYUV, mPreviewWidth, mPreviewHeight,
									(int) mCardRect.left, mCardWidth, (int) mCardRect.top, mCardHeight, resultBuffer);

							if (rtn >= 0) {

								bmpData = new byte[rtn];
								System.arraycopy(resultBuffer, 0, bmpData, 0, rtn);
								resultBuffer = null;
							}
						}
						// A -9999 from detection leaves no image and marks ERR_LICENSE.
						if (rtn == -9999)
							msg.arg2 = ERR_LICENSE;
					}

				}

				
				if (mIsFinish) {
					mIsDetectRunning = false;
					return null;
				}
				// Nothing is delivered after a licence error.
				if (msg.arg2 != ERR_LICENSE) {
					// Automatic capture fires on a clean frame (arg2 0) when a capture was
					// requested or the success counter is one short of mMaxDetectionTimes. With a
					// maximum of 3 it fires on the frame seen while the counter is 2.
					if (mIsAuto && (mIsDoCapture || mDetectionSuccessTimes >= (mMaxDetectionTimes - 1))
							&& msg.arg2 == 0) {
						if (mIsPlaySound) {
							mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
						}
						
						if (mIsFinish) {
							mIsDetectRunning = false;
							return null;
						}
						
						// orgBmp is the detector's crop and bmpData the straightened card. JPEG
						// buffers are half the bitmap length, and BitmapToJpegBuffer returns the
						// encoded size; only a positive size is kept. With no straightened image,
						// the card JPEG is a copy of the crop JPEG.
						byte[] detect_org_jpeg = null, detect_jpeg = null;
						if (orgBmp != null) {
							byte[] jpeg_org_buffer = new byte[orgBmp.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(orgBmp, jpeg_org_buffer);
							if (jpeg_size > 0) {
								detect_org_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_org_buffer, 0, detect_org_jpeg, 0, detect_org_jpeg.length);
								jpeg_org_buffer = null;
							}
						}
						if (mIsFinish) {
							mIsDetectRunning = false;
							return null;
						}

						if (bmpData != null) {
							byte[] jpeg_buffer = new byte[bmpData.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(bmpData, jpeg_buffer);
							if (jpeg_size > 0) {

								detect_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_buffer, 0, detect_jpeg, 0, detect_jpeg.length);
								jpeg_buffer = null;
							}
							
						} else if (detect_org_jpeg != null && detect_org_jpeg.length > 0) {
							detect_jpeg = new byte[detect_org_jpeg.length];
							System.arraycopy(detect_org_jpeg, 0, detect_jpeg, 0, detect_org_jpeg.length);
						}
						
						// finishCamera(false) reports through captureResult on this worker thread
						// without ending the activity, and it also sets mIsFinish to false.
						finishCamera(false, detect_jpeg, detect_org_jpeg);
						rect_info.mIsCapture = mIsDoCapture;
					}

					// Manual capture encodes JPEGs as above, except the original falls back to the
					// straightened image when there is no crop. arg1 and arg2 are then set to 0 so
					// the handler takes its finished-capture branch.
					if (mIsAuto != true && mIsDoCapture) {
						if (mIsPlaySound) {
							mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
						}

						byte[] org_jpeg = null, detect_jpeg = null;
						
						if (mIsFinish) {
							mIsDetectRunning = false;
							return null;
						}

						if (orgBmp != null) {
							byte[] jpeg_org_buffer = new byte[orgBmp.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(orgBmp, jpeg_org_buffer);

							if (jpeg_size > 0) {

								org_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_org_buffer, 0, org_jpeg, 0, org_jpeg.length);
								jpeg_org_buffer = null;
							}
						} else if (bmpData != null && bmpData.length > 0) {
							byte[] jpeg_org_buffer = new byte[bmpData.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(bmpData, jpeg_org_buffer);

							if (jpeg_size > 0) {
								org_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_org_buffer, 0, org_jpeg, 0, org_jpeg.length);
								jpeg_org_buffer = null;
							}
						}
						
						if (bmpData != null) {
							if (mIsFinish) {
								mIsDetectRunning = false;
								return null;
							}
							byte[] jpeg_buffer = new byte[bmpData.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(bmpData, jpeg_buffer);
							if (jpeg_size > 0) {
								detect_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_buffer, 0, detect_jpeg, 0, detect_jpeg.length);
								jpeg_buffer = null;
							}
						} else {
							if (org_jpeg != null && org_jpeg.length > 0) {
								detect_jpeg = new byte[org_jpeg.length];
								System.arraycopy(org_jpeg, 0, detect_jpeg, 0, org_jpeg.length);
							}
						}

						finishCamera(false, detect_jpeg, org_jpeg);

						rect_info.mIsCapture = mIsDoCapture;
						msg.arg1 = 0;
						msg.arg2 = 0;
						msg.obj = rect_info;
					}
				}

			} else {

				// The front camera analyses nothing. A requested capture crops the whole frame,
				// since mCardRect covers the full preview, rotates it, encodes it and hands it to
				// captureResult as the original image with no card image.
				rect_info.mIsFrontCamera = true;
				if (mIsDoCapture) {
					if (mIsPlaySound) {
						mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
					}
					if (mIsFinish) {
						mIsDetectRunning = false;
						return null;
					}
					byte[] detect_jpeg = null;
					rtn = JNISDK_DETECTION.YUVtoBMPBuffer(mYUV, mPreviewWidth, mPreviewHeight, (int) mCardRect.left,
							mCardWidth, (int) mCardRect.top, mCardHeight, resultBuffer);
					if (rtn > 0) {
						orgBmp = new byte[rtn];
						System.arraycopy(resultBuffer, 0, orgBmp, 0, rtn);
						if (mIsFinish) {
							mIsDetectRunning = false;
							return null;
						}
						byte[] cardBuffer = new byte[rtn * 2];
						// Rotates the crop by 270 degrees; a non-positive return leaves bmpData
						// null, so no JPEG is produced.
						rtn = JNISDK_DETECTION.RotateBitmapBuffer(orgBmp, 270, cardBuffer);
						if (rtn > 0) {
							bmpData = new byte[rtn];
							System.arraycopy(cardBuffer, 0, bmpData, 0, rtn);
						}

						if (bmpData != null) {
							if (mIsFinish) {
								mIsDetectRunning = false;
								return null;
							}
							byte[] jpeg_buffer = new byte[bmpData.length / 2];
							int jpeg_size = JNISDK_DETECTION.BitmapToJpegBuffer(bmpData, jpeg_buffer);
							if (jpeg_size > 0) {
								detect_jpeg = new byte[jpeg_size];
								System.arraycopy(jpeg_buffer, 0, detect_jpeg, 0, detect_jpeg.length);
							}
						}

						rect_info.mIsCapture = mIsDoCapture;

					}
					msg.arg1 = 0;
					msg.arg2 = 0;
					msg.obj = rect_info;
					// The focus task is cancelled before the result is delivered.
					if (mPeriodicEventHandler != null && doPeriodicTask != null)
						mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
					finishCamera(mIsCaptureToFinish, null, detect_jpeg);
					
				}
			}
			// Each task that runs to the end sends exactly one card_detection message;
			// mDrawRectHandler handles it and reopens the frame gate.
			mDrawRectHandler.sendMessage(msg);
			mIsDetectRunning = false;
			return null;
		}
	}

	/**
	 * Builds the path for a .bmp file named by the millisecond time, inside an error-type folder
	 * under the store path, and creates the folder. A separator is appended only when the last '/'
	 * is at index 0 or absent: "/ids" becomes "/ids/", while "/sdcard/ids/" is kept as is. Unknown
	 * error types add no subfolder.
	 */
	private String getDefaultPath(int aErrorType) {
		String path =
		        Define.CustomAPI.mStorePath;
		if(Define.CustomAPI.mStorePath.lastIndexOf("/")<=0)
			path = Define.CustomAPI.mStorePath + File.separator;
		if (aErrorType == Define.ERROR_TYPE.DETECTION_FAILED) {
			path += "DETECTION_FAILED/";
		} else if (aErrorType == Define.ERROR_TYPE.SIZE_SMALL) {
			path += "SIZE_SMALL/";
		} else if (aErrorType == Define.ERROR_TYPE.BLURRED) {
			path += "BLURRED/";
		} else if (aErrorType == Define.ERROR_TYPE.REFLECTION) {
			path += "REFLECTION/";
		} else if (aErrorType == Define.ERROR_TYPE.RECOGNIZE_FAILED) {
			path += "RECOGNIZE_FAILED/";
		} else if (aErrorType == Define.ERROR_TYPE.QUADR_FAILED) {
			path += "QUADR_FAILED/";
		}

		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		path += new Date().getTime() + ".bmp";
		return path;
	}

	/**
	 * Frame gate: set in onPreviewFrame when a frame is admitted and cleared only by
	 * mDrawRectHandler after the task's result. The scale fields hold preview pixels per surface
	 * pixel and are computed for each admitted frame.
	 */
	private boolean mIsDetecting = false;
	private float mScaleY = 1.0f;
	private float mScaleX = 1.0f;

	/**
	 * Installs the preview callback that feeds detection, marks the preview running unless paused,
	 * and returns mStatus to IDLE. Frames arriving while a task is in flight are dropped.
	 */
	private void switchModeCameraSetting() {
		if (mCameraDevice != null)
			mCameraDevice.setPreviewCallback(new android.hardware.Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] bytes, android.hardware.Camera camera) {

					if (mIsDetecting != true && mCameraID == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
						mIsDetecting = true;
						// Back camera: the card frame is measured in preview pixels. Example:
						// preview 1920x1080, surface 1600x900 and margin 50 give scales of 1.2,
						// view_height 800, view_width 1274.07, mCardHeight 960 and mCardWidth
						// 1528. Integer division gives left (1920 - 1528) / 2 = 196, then right
						// 1724, top 60 and bottom 960 - 60 = 900.
						SurfaceView surface_view = (SurfaceView) findViewById(R.id.camera_preview);
						mScaleY = (float) mPreviewHeight / surface_view.getHeight();
						mScaleX = (float) mPreviewWidth / surface_view.getWidth();
						float view_height = surface_view.getHeight()
								- 2 * getResources().getDimension(R.dimen.camera_rect_margin);
						float view_width = view_height * 86 / 54;
						mCardHeight = (int) (view_height * mScaleY);
						mCardWidth = (int) (view_width * mScaleX);
						float left = (mPreviewWidth - mCardWidth) / 2;
						float right = left + mCardWidth;
						float top = getResources().getDimension(R.dimen.camera_rect_margin) * mScaleY;
						float bottom = mCardHeight - top;
						// Both branches end with a new rect holding the same bounds.
						if (mCardRect == null)
							mCardRect = new RectF(left, top, right, bottom);
						else {
							mCardRect = new RectF(left, top, right, bottom);
							mCardRect.left = left;
							mCardRect.top = top;
							mCardRect.right = right;
							mCardRect.bottom = bottom;
						}
						// No task starts once finishCamera(true) has set mIsFinish.
						if (mIsFinish != true) {
							CardDetectionTask task = new CardDetectionTask();
							task.setData(bytes, mIsAutoCapture);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else if (mIsDetecting != true
							&& mCameraID == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mIsDetecting = true;
						// The front camera switches to manual capture; the card size is still
						// computed, but the crop spans the whole preview.
						mIsAutoCapture = false;
						SurfaceView surface_view = (SurfaceView) findViewById(R.id.camera_preview);
						mScaleY = (float) mPreviewHeight / surface_view.getHeight();
						mScaleX = (float) mPreviewWidth / surface_view.getWidth();
						float view_height = surface_view.getHeight()
								- 2 * getResources().getDimension(R.dimen.camera_rect_margin);
						float view_width = view_height * 86 / 54;
						mCardHeight = (int) (view_height * mScaleY);
						mCardWidth = (int) (view_width * mScaleX);
						mCardRect = new RectF(0, 0, mPreviewWidth, mPreviewHeight);
						if (mIsFinish != true) {
							CardDetectionTask task = new CardDetectionTask();
							task.setData(bytes, mIsAutoCapture);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			});
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		// After onPause the camera is closed: the preview stays marked stopped for onResume.
		if (!mPausing)
			mPreviewing = true;
		mStatus = IDLE;

	}

	/**
	 * Does nothing while pausing or finishing. Otherwise it stops a running preview, attaches the
	 * surface, sets orientation and all parameters, registers the error callback and starts the
	 * preview. A start failure releases the camera and throws RuntimeException.
	 */
	public void startPreview() {
		if (mPausing || isFinishing()) {
			return;
		}
		if (mPreviewing) {
			stopPreview();
		}

		setPreviewDisplay(mSurfaceHolder);
		Util.setCameraDisplayOrientation(this, mCameraID, mCameraDevice);

		setCameraParameters(UPDATE_PARAM_ALL);
		mCameraDevice.setErrorCallback(mErrorCallback);


		try {
			mCameraDevice.startPreview();
		} catch (Throwable ex) {

			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
		mStatus = IDLE;
		// A fresh preview starts with no outline drawn.
		RectView rect_view = (RectView) findViewById(R.id.iv_card_image_rect);
		if (rect_view != null)
			rect_view.setCornerRect(null);

	}

	/**
	 * Also cancels autofocus and clears the focus state; with no open camera it only resets the
	 * flags.
	 */
	public void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			mCameraDevice.stopPreview();
			mCameraDevice.cancelAutoFocus();
		}
		mPreviewing = false;
		clearFocusState();

	}

	/**
	 * An exact 1920x1080 entry wins at once. Otherwise the size whose pixel count is closest to
	 * 2,073,600 among those above 921,600 wins, with the earlier entry kept on ties. Example:
	 * 1280x720 is excluded, 1600x1200 differs by 153,600 and 2048x1536 by 1,072,128, so 1600x1200
	 * is chosen. Returns null when nothing qualifies.
	 */
	private android.hardware.Camera.Size getOptimalPictureSize(List<android.hardware.Camera.Size> aSupportedPictureSizes) {
		Long minPixelsDiff = Long.MAX_VALUE;
		int bestDiffIndex = -1;
		int currentIndex = 0;
		android.hardware.Camera.Size targetSize = null;
		for (android.hardware.Camera.Size size : aSupportedPictureSizes) {
			if (STANDARD_WIDTH > STANDARD_HEIGHT) {
				if (size.width == STANDARD_WIDTH && size.height == STANDARD_HEIGHT) {
					targetSize = size;
					break;
				}
			} else {
				if (size.width == STANDARD_HEIGHT && size.height == STANDARD_WIDTH) {
					targetSize = size;
					break;
				}
			}
			Long pixels = (long) (size.width * size.height);
			if (pixels > MIN_PIXELS) {
				Long diff = Math.abs(pixels - STANDARD_PIXELS);
				if (diff < minPixelsDiff) {
					minPixelsDiff = diff;
					bestDiffIndex = currentIndex;
				}
			}
			currentIndex++;
		}

		if (targetSize == null && bestDiffIndex >= 0) {
			targetSize = aSupportedPictureSizes.get(bestDiffIndex);
		}
		return targetSize;

	}

	/**
	 * Among sizes within 0.05 of the target ratio, picks the one whose height is closest to the
	 * shorter display side. Example: target 1.778 and a 1080-pixel side choose 1920x1080 over
	 * 1280x720. A null list returns null, and so does an empty one.
	 */
	private android.hardware.Camera.Size getOptimalPreviewSize(List<android.hardware.Camera.Size> aSizes, double aTargetRatio) {
		final double ASPECT_TOLERANCE = 0.05;
		if (aSizes == null)
			return null;

		android.hardware.Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		Display display = getWindowManager().getDefaultDisplay();
		// The shorter display side is the target height for the landscape preview sizes; a zero or
		// negative reading falls back to the window manager's height.
		int targetHeight = Math.min(display.getHeight(), display.getWidth());

		if (targetHeight <= 0) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			targetHeight = windowManager.getDefaultDisplay().getHeight();
		}

		for (android.hardware.Camera.Size size : aSizes) {
			double ratio = (double) size.width/size.height;
			if (Math.abs(ratio - aTargetRatio) > ASPECT_TOLERANCE) {
				continue;
			}

			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// When no size is within tolerance, the closest height is taken regardless of ratio.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (android.hardware.Camera.Size size : aSizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * A null list, meaning the feature is not reported, counts as unsupported.
	 */
	private boolean isSupported(String aValue, List<String> aSupported) {
		return (aSupported == null)? false : (aSupported.indexOf(aValue) >= 0);
	}

	/**
	 * Picks the picture and preview sizes and resizes the preview layout to match, then sets zoom,
	 * reports torch support and chooses scene and focus modes. Each missing size or parameter ends
	 * the activity through finishCamera(true). It expects mParameters freshly read from the
	 * device, as setCameraParameters provides.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void updateCameraParametersPreference() {
		if (mParameters == null || mCameraDevice == null) {
			finishCamera(true, null, null);		
			return;			
		}
		List<android.hardware.Camera.Size> list = mParameters.getSupportedPictureSizes();
		android.hardware.Camera.Size s = getOptimalPictureSize(list);
		if (s == null) {
			finishCamera(true, null, null);
			return;
		}
		mParameters.setPictureSize(s.width, s.height); 
		android.hardware.Camera.Size size = mParameters.getPictureSize();
		if (size == null) {
			finishCamera(true, null, null);		
			return;	
		} 
		List<android.hardware.Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
		if (sizes == null) {
			finishCamera(true, null, null);		
			return;	
		}
		double targetRatio = (double) STANDARD_WIDTH / STANDARD_HEIGHT;			
		android.hardware.Camera.Size optimalSize = getOptimalPreviewSize(sizes, targetRatio);
		if (optimalSize == null) {
			finishCamera(true, null, null);		
			return;	
		}
		
		// The layout height keeps the preview's aspect ratio at the configured width, using int
		// arithmetic. Example: width 1080 with a 1920x1080 preview gives 1080 * 1080 / 1920 = 607.
		int preview_height = Define.CustomAPI.mPreviewWidth*optimalSize.height/optimalSize.width;
		RelativeLayout work_view = (RelativeLayout) findViewById(R.id.relative_layout);
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(Define.CustomAPI.mPreviewWidth, preview_height);
		layout_params.leftMargin = Define.CustomAPI.mPreviewLeft;
		layout_params.topMargin = Define.CustomAPI.mPreviewTop;
		work_view.setLayoutParams(layout_params);
		PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
		frameLayout.setAspectRatio((double) optimalSize.width / optimalSize.height, Define.CustomAPI.mPreviewWidth);
		if (optimalSize != null) {
			android.hardware.Camera.Size original = mParameters.getPreviewSize();
			if (!original.equals(optimalSize)) {
				mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
			}

			
			// Parameters are written and read back so mParameters matches what the device
			// accepted. mPreviewWidth and mPreviewHeight take the chosen size, which detection and
			// overlay scaling then use.
			mCameraDevice.setParameters(mParameters);

			mParameters = mCameraDevice.getParameters();
			mPreviewWidth = optimalSize.width;
			mPreviewHeight = optimalSize.height;
		}

		
		// Zoom index 10 is set on mParameters, and setCameraParameters writes it afterwards. When
		// the current zoom already equals the maximum, the method returns here, so flash, scene
		// and focus setup are skipped in that call.
		final int ZOOM_MID = 10;
		if (mParameters.isZoomSupported()) {

			if (mParameters.getZoom() >= mParameters.getMaxZoom())
				return;
			mParameters.setZoom(ZOOM_MID);
		}
		
		// The subclass learns whether the torch that turnLightOn uses is there.
		isSupportFlash(isSupported(android.hardware.Camera.Parameters.FLASH_MODE_TORCH,
				mParameters.getSupportedFlashModes()));
		// The scene mode comes from preferences when supported; otherwise the device's current
		// mode is used, defaulting to auto.
		mSceneMode = mPreferences
				.getString("pref_camera_image_mode_key", getString(R.string.pref_camera_scenemode_default));
		if (isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
			if (!mParameters.getSceneMode().equals(mSceneMode)) {
				mParameters.setSceneMode(mSceneMode);
				mCameraDevice.setParameters(mParameters);
				mParameters = mCameraDevice.getParameters();
			}
		} else {
			mSceneMode = mParameters.getSceneMode();
			if (mSceneMode == null)
				mSceneMode = android.hardware.Camera.Parameters.SCENE_MODE_AUTO;

		}

		// Under auto scene, continuous-picture focus is preferred, then auto, else the device's
		// current mode; other scene modes keep the device's focus mode. Every branch overwrites
		// the value read from preferences.
		if (android.hardware.Camera.Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
			mFocusMode = mPreferences.getString("pref_camera_focus_mode_key",
					getString(R.string.pref_camera_focusmode_default));
			if (isSupported(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
					mParameters.getSupportedFocusModes())) {
				mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
				mParameters.setFocusMode(mFocusMode);

			} else if (isSupported(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO,
					mParameters.getSupportedFocusModes())) {
				mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
				mParameters.setFocusMode(mFocusMode);
			} else {
				mFocusMode = mParameters.getFocusMode();
				if (mFocusMode == null)
					mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
			}
		} else {
			mFocusMode = mParameters.getFocusMode();
		}

	}

	/**
	 * Re-reads the device parameters, applies the preference update when its bit is in the mask,
	 * and writes everything back in one call.
	 */
	private void setCameraParameters(int aUpdateSet) {
	
		mParameters = mCameraDevice.getParameters();

		if ((aUpdateSet & UPDATE_PARAM_PREFERENCE) != 0) {
			updateCameraParametersPreference();
		}

		mCameraDevice.setParameters(mParameters);
	}

	/**
	 * Collects update bits in mUpdateSet. With no camera they are dropped, and when idle they are
	 * applied at once. Otherwise one retry message is queued for a second later, and it applies
	 * the collected bits.
	 */
	private void setCameraParametersWhenIdle(int aAdditionalUpdateSet) {
		mUpdateSet |= aAdditionalUpdateSet;
		if (mCameraDevice == null) {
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
		// Every interaction restarts the two-minute keep-screen-on period.
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	/**
	 * Cancels the pending timeout and lets the screen sleep now.
	 */
	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Replaces any pending clear message, so the two minutes count from this call.
	 */
	private void keepScreenOnAwhile() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	/**
	 * A single-finger touch while no capture is requested focuses at the touched point; every
	 * touch is consumed.
	 */
	private class MyTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			int point_num = event.getPointerCount();
			if (point_num == 1 && mIsDoCapture != true) {
					mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
					mSurfaceWidth = mSurfaceView.getWidth();
					mSurfaceHeight = mSurfaceView.getHeight();
					// Metering must run first, because setPreviewFocusAreaDetect resets
					// mCheckTouchArea and both calls require it nonzero.
					setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
					setPreviewFocusAreaDetect(mTouch);
					clearFocusState();
					// doFocus leads to autoFocus, which writes its own central area from
					// mParameters and replaces the touched areas when it runs.
					doFocus(true);
			}
			return true;
		}

	}

	/**
	 * Applies the touch rectangle as a single metering area with weight 400 when the camera
	 * supports metering areas and the flag is set.
	 */
	protected void setPreviewMeteringAreaDetect(int[] aTouchArea) {
		if (mCameraDevice != null) {
			android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
			List<android.hardware.Camera.Area> meteringAreas = new ArrayList<android.hardware.Camera.Area>();
			if (params.getMaxNumMeteringAreas() > 0 && mCheckTouchArea != 0) {
				Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
				meteringAreas.add(new android.hardware.Camera.Area(areaRect1, 400));
				params.setMeteringAreas(meteringAreas);
				mCameraDevice.setParameters(params);
			}
		}
	}

	/**
	 * Same as metering for the focus area, then clears the flag whether or not an area was
	 * applied.
	 */
	protected void setPreviewFocusAreaDetect(int[] aTouchArea) {
		if (mCameraDevice != null) {
			android.hardware.Camera.Parameters params = mCameraDevice.getParameters();
			List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
			if (params.getMaxNumFocusAreas() > 0 && mCheckTouchArea != 0) {
				Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
				focusAreas.add(new android.hardware.Camera.Area(areaRect1, 400));
				params.setFocusAreas(focusAreas);
				mCameraDevice.setParameters(params);
			}
		}
		mCheckTouchArea = 0;
	}

	// Maps a touch point on the surface to a camera area rectangle in the -1000..1000 coordinate space.
	public int[] transCoordinate(int touchX, int touchY) {

		// The scale factors convert surface pixels to area units, 2000 across the full width and
		// height. rectSize starts at 50, shrinks near the centre lines and edges, and is then used
		// as the half-size of the area in area units.
		int vHalfWidth = mSurfaceWidth / 2;
		int vHalfHeight = mSurfaceHeight / 2;
		int left = 0, top = 0, right = 0, bottom = 0;
		int rectSize = 50;

		float tranAndroidPixelX = 2000f / (vHalfWidth * 2);
		float tranAndroidPixelY = 2000f / (vHalfHeight * 2);

		// Touches at or past the right or bottom edge skip every branch and get the default area
		// below. So do touches exactly on a centre line, since the quadrant tests are strict
		// there.
		if (touchX >= mSurfaceWidth || touchY >= mSurfaceHeight)
			;
		else {
			mCheckTouchArea = 1;
			// In the top-left quadrant, a touch on the left or top edge is moved 10 pixels in and
			// the half-size becomes 10.
			if ((touchX >= 0 && touchX < vHalfWidth) && (touchY >= 0 && touchY < vHalfHeight)) {
				if (touchX == 0 && touchY == 0) {
					touchX = 10;
					touchY = touchX;
					rectSize = touchX;
				} else if (touchX == 0 || touchY == 0) {

					if (touchX == 0) {
						touchX = 10;
						rectSize = touchX;
					} else {
						touchY = 10;
						rectSize = touchY;
					}

				} else {
					if (touchX >= rectSize && touchY >= rectSize) {
						if ((vHalfWidth - touchX) >= rectSize && (vHalfHeight - touchY) >= rectSize)
							;
						else if ((vHalfWidth - touchX) < rectSize || (vHalfHeight - touchY) < rectSize) {
							if ((vHalfWidth - touchX) < (vHalfHeight - touchY))
								rectSize = vHalfWidth - touchX;
							else if ((vHalfWidth - touchX) > (vHalfHeight - touchY))
								rectSize = vHalfHeight - touchY;
						}
					} else {

						if (touchX <= touchY) {

							rectSize = touchX;

						} else if (touchX >= touchY) {

							rectSize = touchY;
						}
					}
				}
				// Example: surface 1000x500 gives factors 2.0 and 4.0. Touch (250,125) keeps
				// rectSize 50; distX = (500 - 250) * 2.0 = 500 and distY = (250 - 125) * 4.0 =
				// 500, both negated, giving (-550, -550, -450, -450).
				int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
				int distY = (int) ((vHalfHeight - touchY) * tranAndroidPixelY);
				distX *= -1;
				distY *= -1;
				left = distX - rectSize;
				top = distY - rectSize;
				right = distX + rectSize;
				bottom = distY + rectSize;

			} else if ((touchX > vHalfWidth) && (touchY >= 0 && touchY < vHalfHeight)) {
				if ((mSurfaceWidth - touchX) >= rectSize && touchY >= rectSize) {
					if ((touchX - vHalfWidth) < rectSize || (vHalfHeight - touchY) < rectSize) {
						if ((touchX - vHalfWidth) < (vHalfHeight - touchY))
							rectSize = touchX - vHalfWidth;
						else if ((touchX - vHalfWidth) > (vHalfHeight - touchY))
							rectSize = vHalfHeight - touchY;
					}
				} else if ((mSurfaceWidth - touchX) < rectSize && touchY < rectSize) {
					if ((mSurfaceWidth - touchX) < touchY)
						rectSize = mSurfaceWidth - touchX;
					else {
						if (touchY == 0) {
							touchY = mSurfaceWidth - touchX;
							rectSize = touchY;
						} else
							rectSize = touchY;
					}
				} else if ((mSurfaceWidth - touchX) < touchY) {
					rectSize = mSurfaceWidth - touchX;
				} else if ((mSurfaceWidth - touchX) > touchY) {
					if (touchY == 0) {
						touchY = 10;
						rectSize = touchY;
					} else
						rectSize = touchY;

				}

				int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
				int distY = (int) ((vHalfHeight - touchY) * tranAndroidPixelY);
				distY *= -1;
				left = distX - rectSize;
				top = distY - rectSize;
				right = distX + rectSize;
				bottom = distY + rectSize;

			} else if ((touchX >= 0 && touchX < vHalfWidth) && (touchY > vHalfHeight)) {

				if (touchX >= rectSize && (mSurfaceHeight - touchY) >= rectSize) {
					if (((vHalfWidth - touchX) < rectSize || (touchY - vHalfHeight) < rectSize)
							&& (vHalfWidth - touchX) < (touchY - vHalfHeight))
						rectSize = vHalfWidth - touchX;
				} else if (touchX < rectSize && (mSurfaceHeight - touchY) < rectSize) {
					if (touchX < (mSurfaceHeight - touchY)) {
						if (touchX == 0) {
							touchX = 10;
							rectSize = touchX;
						} else
							rectSize = touchX;
					} else
						rectSize = mSurfaceHeight - touchY;
				}

				else if ((mSurfaceHeight - touchY) < rectSize) {
					rectSize = (mSurfaceHeight - touchY);
				} else if (touchX < rectSize) {
					if (touchX == 0) {
						touchX = 10;
						rectSize = touchX;
					} else
						rectSize = touchX;

				}
				int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
				int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);
				distX *= -1;
				left = distX - rectSize;
				top = distY - rectSize;
				right = distX + rectSize;
				bottom = distY + rectSize;

			} else if ((touchX > vHalfWidth) && touchY > vHalfHeight) {
				if ((mSurfaceWidth - touchX) >= rectSize && (mSurfaceHeight - touchY) >= rectSize) {
					if ((touchX - vHalfWidth) < rectSize || (touchY - vHalfHeight) < rectSize) {
						if ((touchX - vHalfWidth) < (touchY - vHalfHeight))
							rectSize = touchX - vHalfWidth;
						else
							rectSize = touchY - vHalfHeight;
					}
				} else if ((mSurfaceWidth - touchX) < rectSize) {
					if ((mSurfaceHeight - touchY) < rectSize) {
						if ((mSurfaceWidth - touchX) < (mSurfaceHeight - touchY))
							rectSize = mSurfaceWidth - touchX;
						else
							rectSize = mSurfaceHeight - touchY;
					} else
						rectSize = (mSurfaceWidth - touchX);
				}

				else if ((mSurfaceHeight - touchY) < rectSize) {
					if ((mSurfaceWidth - touchX) < rectSize) {
						if ((mSurfaceWidth - touchX) < (mSurfaceHeight - touchY))
							rectSize = mSurfaceWidth - touchX;
						else
							rectSize = mSurfaceHeight - touchY;
					} else
						rectSize = mSurfaceHeight - touchY;

				}

				int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
				int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);
				left = distX - rectSize;
				top = distY - rectSize;
				right = distX + rectSize;
				bottom = distY + rectSize;

			}
		}
		// An all-zero rectangle, from a skipped or unmatched touch, is replaced by a fixed 2x2
		// area.
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			left = 203;
			top = -80;
			right = 205;
			bottom = -78;
		}
		// Each edge is clamped to the -1000..1000 range that Camera.Area accepts.
		if (left > 1000)
			left = 1000;
		else if (left < -1000)
			left = -1000;
		if (top > 1000)
			top = 1000;
		else if (top < -1000)
			top = -1000;
		if (right > 1000)
			right = 1000;
		else if (right < -1000)
			right = -1000;
		if (bottom > 1000)
			bottom = 1000;
		else if (bottom < -1000)
			bottom = -1000;
		// The flag is set even for skipped touches, so the default area is applied as well.
		mCheckTouchArea = 1;
		mTouch = new int[] { left, top, right, bottom };

		return mTouch;
	}

	/**
	 * Only CARD_FRONT and CARD_BACK turn on the side check. Any other status turns it off, so
	 * turn-card errors are not raised and doParserData merges every field on capture.
	 */
	public void setOperateStatus(int aStatus) {
		mOperateStatus = aStatus;
		if (mOperateStatus == Define.STATUS.CARD_FRONT || mOperateStatus == Define.STATUS.CARD_BACK)
			Define.CustomAPI.mIsCheckCardSide = true;
		else
			Define.CustomAPI.mIsCheckCardSide = false;
	}

	/**
	 * A null paint clears the overlay instead of changing the line style.
	 */
	public void setDetectionLinePaint(Paint aPaint) {
		RectView rect_view = (RectView) findViewById(R.id.iv_card_image_rect);
		if (rect_view != null) {
			if (aPaint != null)
				rect_view.setLinePaint(aPaint);
			else
				rect_view.setCornerRect(null);
		}
	}

	/**
	 * Also withdraws any pending manual capture request.
	 */
	public void setAutoCapture(boolean aIsAutoCapture) {
		mIsAutoCapture = aIsAutoCapture;
		mIsDoCapture = false;
	}

	public boolean getAutoCapture() {
		return mIsAutoCapture;
	}

	/**
	 * The next admitted frame takes the capture path; auto capture stays off until
	 * setAutoCapture(true).
	 */
	public void doCapture() {
		mIsDoCapture = true;
		mIsAutoCapture = false;
	}
	
	/**
	 * Subject to the same guards as autoFocus, so it does nothing while busy or not previewing.
	 */
	public void doFocus() {
	    autoFocus();
	}

	/**
	 * mIsFinish takes aIsFinish, so a call with false clears an earlier true. The focus task is
	 * cancelled in both cases.
	 */
	public void finishCamera(boolean aIsFinish, byte[] aCardJpeg, byte[] aPhotoJpeg) {
		mIsFinish = aIsFinish;
		if (mPeriodicEventHandler != null && doPeriodicTask != null) {
			mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

		}
		
		// captureResult always receives SUCCESS, even when both images are null.
		captureResult(Define.ResultCode.SUCCESS, aCardJpeg, aPhotoJpeg);
		if (aIsFinish) {
			Log.i("DetectTrace","mIsDetectRunning1="+mIsDetectRunning);
			int retry_times = 0;
			// Waits for a running task by polling every 100 ms on the calling thread and gives up
			// after 41 polls, about 4.1 s. It then returns SUCCESS in JUDGE_CODE_ID with RESULT_OK
			// and finishes.
			while(mIsDetectRunning) {

				try {
					Thread.sleep(100);
				}
				catch (Exception e) {
				    e.printStackTrace();
				}
				retry_times++;
				if(retry_times>40) {
					mIsDetectRunning=false;
					break;
				}
			}
			Log.i("DetectTrace","retryTimes="+retry_times);
	        Intent returnIntent = new Intent();
	        returnIntent.putExtra("JUDGE_CODE_ID", Define.ResultCode.SUCCESS);
	        setResult(RESULT_OK, returnIntent);        
            finish();     
		}
	}


	/**
	 * Called on the main thread from mDrawRectHandler with a Define.DetectCode value and a
	 * message, which is empty for capture states.
	 */
	public abstract void onDetectCardStatus(int aStatus, String aMessage);


	/**
	 * Called during parameter setup with whether torch mode is listed.
	 */
	public abstract void isSupportFlash(boolean isSupportFlash);


	/**
	 * Called from finishCamera, which runs on the main thread or on the detection task's worker
	 * thread. The images are JPEG bytes or null.
	 */
	public abstract void captureResult(int aStatus, byte[] aCardImage, byte[] aOrgImage);
		
}
