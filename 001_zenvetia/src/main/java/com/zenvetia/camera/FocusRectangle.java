/*
 * Shows autofocus feedback by moving and switching three marker views held as static fields of
 * Camera, and by setting this view's own background. Each show method reads Camera.mIsTouchFocus
 * to choose between a centred position and the stored touch point. Surface size and touch
 * coordinates also come from Camera's static state. Success and failure both post a focus_finish
 * message to Camera.mCameraHandler, failure after a 200 ms delay. clearFocusPoint hides all three
 * markers.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class FocusRectangle extends View {

	public static final long serialVersionUID = 0L;

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Each show method calls this last, after the marker has been placed.
	 */
	private void setDrawable(int resid) {
		setBackgroundResource(resid);
	}

	/**
	 * In touch mode only mDrawOne is left visible; in centred mode the markers' visibility is not
	 * changed.
	 */
	public void showStart() {		
		if (!Camera.mIsTouchFocus) {
            // Centred position: x is half the surface width minus camera_focus_rect_space, and y
            // is half the height. With a width of 1080 and a spacing of 60 px, x is 480.
            Camera.setFocusRect(Camera.mDrawOne,
            		Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
            		Camera.mSurfaceHeight / 2);
        }
        else {
        	// This writes into the shared Camera.mStaticTouchFrame array, so later calls and other
        	// methods see the clamped x.
        	if (Camera.mStaticTouchFrame[0] > (Camera.mSurfaceWidth - 100)) {// keep the frame inside the right edge
        		Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
        	}
            // Both touch coordinates are shifted back by camera_manually_focus_rect_space_two, so
            // the marker sits around the touch point rather than starting at it.
            Camera.setFocusRect(Camera.mDrawOne,
            		Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
            		Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawThree.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.INVISIBLE);
            Camera.mDrawOne.setVisibility(View.VISIBLE);
        }
        setDrawable(R.drawable.ic_focus_focused);
	}

	public void showSuccess() {
    	if (!Camera.mIsTouchFocus) {
            Camera.setFocusRect(Camera.mDrawOne,
            		Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
            		Camera.mSurfaceHeight / 2);
        }
        else {
        	if (Camera.mStaticTouchFrame[0] > (Camera.mSurfaceWidth - 100)) {// keep the frame inside the right edge
        		Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
        	}
            // Success uses mDrawThree, failure uses mDrawTwo and start uses mDrawOne, so each
            // state has its own marker.
            Camera.setFocusRect(Camera.mDrawThree,
            		Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
            		Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawOne.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.INVISIBLE);
            Camera.mDrawThree.setVisibility(View.VISIBLE);
        }
    	// The success background comes from Camera.mFrameDrawable, not a fixed resource, so Camera
    	// must set it before focus succeeds.
    	setDrawable(Camera.mFrameDrawable);
    	
    	// Success tells the handler at once; failure waits 200 ms so the red frame stays briefly
    	// visible.
    	Message msg = new Message();
		msg.what = R.id.focus_finish;
		Camera.mCameraHandler.sendMessage(msg);
	}

    public void showFail() {   	
    	if (!Camera.mIsTouchFocus) {
            Camera.setFocusRect(Camera.mDrawOne,
            		Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
            		Camera.mSurfaceHeight / 2);
        }
        else {
        	if (Camera.mStaticTouchFrame[0] > (Camera.mSurfaceWidth - 100)) {// keep the frame inside the right edge
        		Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
        	}
            Camera.setFocusRect(Camera.mDrawTwo,
            		Camera.mStaticTouchFrame[0] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
            		Camera.mStaticTouchFrame[1] - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawOne.setVisibility(View.INVISIBLE);
            Camera.mDrawThree.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.VISIBLE);
        }
        setDrawable(R.drawable.ic_focus_focused_red);
        Message msg = new Message();
		msg.what = R.id.focus_finish;
		Camera.mCameraHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Only hides the markers; this view's own background is left as the last show method set it.
	 */
	public void clearFocusPoint() {
    	Camera.mDrawOne.setVisibility(View.INVISIBLE);
    	Camera.mDrawTwo.setVisibility(View.INVISIBLE);
    	Camera.mDrawThree.setVisibility(View.INVISIBLE);
	}
}
