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
     * Sets this view's background only; the markers are separate views.
     */
    private void setDrawable(int resid) {
        setBackgroundResource(resid);
    }

    /**
     * In touch mode each state shows exactly one marker: mDrawOne for start, mDrawThree for
     * success, mDrawTwo for fail. The other two are hidden.
     */
    public void showStart() {
        // Without touch focus, mDrawOne is placed left of the surface center by a dimen, and no
        // marker's visibility is changed.
        if (!Camera.mIsTouchFocus) {
            Camera.setFocusRect(
                    Camera.mDrawOne,
                    Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
                    Camera.mSurfaceHeight / 2);
        } else {
            // Touch x within 100 px of the right edge is pulled back to the width minus a dimen.
            // The clamped value is written into the shared static array, so later calls see it
            // too.
            if (Camera.mStaticTouchFrame[0] > Camera.mSurfaceWidth - 100) {
                Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth
                        - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
            }
            // getDimension returns pixels as a float, and the int cast truncates them.
            Camera.setFocusRect(Camera.mDrawOne,
                    Camera.mStaticTouchFrame[0]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
                    Camera.mStaticTouchFrame[1]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawThree.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.INVISIBLE);
            Camera.mDrawOne.setVisibility(View.VISIBLE);
        }

        setDrawable(R.drawable.ic_focus_focused);
    }

    public void showSuccess() {
        if (!Camera.mIsTouchFocus) {
            Camera.setFocusRect(
                    Camera.mDrawOne,
                    Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
                    Camera.mSurfaceHeight / 2);
        } else {
            if (Camera.mStaticTouchFrame[0] > Camera.mSurfaceWidth - 100) {
                Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth
                        - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
            }
            Camera.setFocusRect(Camera.mDrawThree,
                    Camera.mStaticTouchFrame[0]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
                    Camera.mStaticTouchFrame[1]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawOne.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.INVISIBLE);
            Camera.mDrawThree.setVisibility(View.VISIBLE);
        }

        setDrawable(Camera.mFrameDrawable);
        Message msg = new Message();
        msg.what = R.id.focus_finish;
        Camera.mCameraHandler.sendMessage(msg);
    }

    public void showFail() {
        if (!Camera.mIsTouchFocus) {
            Camera.setFocusRect(
                    Camera.mDrawOne,
                    Camera.mSurfaceWidth / 2 - (int) getResources().getDimension(R.dimen.camera_focus_rect_space),
                    Camera.mSurfaceHeight / 2);
        } else {
            if (Camera.mStaticTouchFrame[0] > Camera.mSurfaceWidth - 100) {
                Camera.mStaticTouchFrame[0] = Camera.mSurfaceWidth
                        - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
            }
            Camera.setFocusRect(Camera.mDrawTwo,
                    Camera.mStaticTouchFrame[0]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
                    Camera.mStaticTouchFrame[1]
                            - (int) getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
            Camera.mDrawOne.setVisibility(View.INVISIBLE);
            Camera.mDrawThree.setVisibility(View.INVISIBLE);
            Camera.mDrawTwo.setVisibility(View.VISIBLE);
        }

        setDrawable(R.drawable.ic_focus_focused_red);
        Message msg = new Message();
        msg.what = R.id.focus_finish;
        // Failure delays focus_finish by 200 ms, so the red frame stays visible briefly. Success
        // sends the same message at once.
        Camera.mCameraHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Hides all three markers but leaves this view's own background unchanged.
     */
    public void clearFocusPoint() {
        Camera.mDrawOne.setVisibility(View.INVISIBLE);
        Camera.mDrawTwo.setVisibility(View.INVISIBLE);
        Camera.mDrawThree.setVisibility(View.INVISIBLE);
    }
}
