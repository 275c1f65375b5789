/*
 * Surface callbacks come from a global layout listener, so they fire only after a pass with a
 * non-zero size that differs from the last one.
 */
package com.zenvetia.stubs;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a phone's preview surface, a device: a Robolectric shadow of SurfaceView, for the
 * test class path only. Its holder has a Surface, and once the view is attached and laid out the
 * holder calls surfaceCreated, then surfaceChanged(format, width, height) at each new size, as a
 * phone's display does. Like a phone's display it draws a frame per vsync: once a surface is
 * attached, frames wait for the clock (Robolectric's choreographer is paused), so a layout that
 * asks for another layout on every pass, as PreviewFrameLayout's does, runs once a frame.
 */
@Implements(SurfaceView.class)
public class ShadowPhoneSurfaceView extends ShadowSurfaceView {
    private final PhoneSurfaceHolder mHolder = new PhoneSurfaceHolder();
    private boolean mCreated;
    private int mWidth;
    private int mHeight;

    @Implementation
    protected void onAttachedToWindow() {
        // The pause is global, and nothing here lifts it.
        ShadowChoreographer.setPaused(true);
        realView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLaidOut);
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    private void onLaidOut() {
        int width = realView.getWidth();
        int height = realView.getHeight();
        if (width == 0 || height == 0 || (width == mWidth && height == mHeight)) {
            return;
        }
        mWidth = width;
        mHeight = height;
        if (!mCreated) {
            mCreated = true;
            for (SurfaceHolder.Callback callback : new ArrayList<>(mHolder.getCallbacks())) {
                callback.surfaceCreated(mHolder);
            }
        }
        mHolder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    }

    private static class PhoneSurfaceHolder extends FakeSurfaceHolder {
        private final Surface mSurface = new Surface();

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }
}
