/*
 * Turns the view's pressed-state changes and clicks into calls on one registered listener.
 * drawableStateChanged reports only real transitions of the pressed flag, which it tracks in
 * mOldPressed, so repeated state refreshes while the button is held do not repeat the focus call.
 * performClick runs the normal click handling first and then notifies the listener.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter: pressing it down or letting it go calls onShutterButtonFocus, a click calls
 * onShutterButtonClick.
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton aShutterButton, boolean aPressed);

        void onShutterButtonClick(ShutterButton aShutterButton);
    }

    private OnShutterButtonListener mListener;
    /**
     * Starts false, so the first press always counts as a change and is reported.
     */
    private boolean mOldPressed;

    public ShutterButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener aListener) {
        mListener = aListener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (mListener != null) {
                mListener.onShutterButtonFocus(this, pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        // super runs first, so any ordinary OnClickListener fires before the shutter callback, and
        // its result is returned unchanged.
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
