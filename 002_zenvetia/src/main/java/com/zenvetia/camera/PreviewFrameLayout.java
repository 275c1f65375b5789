/*
 * Lays out the single child with id frame, using a width scaled from the picture width given to
 * setAspectRatio. It then sizes the camera preview surface and the mask view to match the frame.
 * onFinishInflate finds the frame and throws if it is absent. onLayout centres the frame
 * vertically and trims its right edge when the layout is wider than the picture.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PreviewFrameLayout extends ViewGroup
{
    private final DisplayMetrics mMetrics;
    private double               mAspectRatio = 4.0 / 3.0;
    private FrameLayout          mFrame;
    private int                  mPicWidth;

    public PreviewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be an Activity, or the cast below throws ClassCastException.
        mMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mFrame = (FrameLayout) findViewById(R.id.frame);
        if (mFrame == null)
            throw new IllegalStateException("must provide child with id as \"frame\"");
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas)
    {
        super.dispatchDraw(aCanvas);
    }

    /**
     * mPicWidth is stored before the ratio is checked, so it is kept even when a ratio of zero or
     * less throws.
     */
    public void setAspectRatio(double aRatio, int aPicWidth)
    {
        mPicWidth = aPicWidth;
        if (aRatio <= 0.0)
            throw new IllegalArgumentException();

        if (mAspectRatio != aRatio)
        {
            mAspectRatio = aRatio;
        }
    }

    @Override
    protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB)
    {
        int previewWidth = 0;
        int previewHeight = 0;
        previewHeight = getHeight();
        // mFrame's height here comes from its previous layout, because the frame is measured and
        // laid out only further down. The integer division by getHeight() needs a nonzero height.
        previewWidth = mPicWidth * mFrame.getHeight() / getHeight();
        int rw = mFrame.getPaddingLeft() + mFrame.getPaddingRight();
        int rh = mFrame.getPaddingBottom() + mFrame.getPaddingTop();
        previewHeight = previewHeight - rh;
        previewWidth = previewWidth - rw;
        // Net result: height becomes getHeight() plus the vertical padding, and width becomes the
        // scaled picture width minus the right padding.
        previewHeight = previewHeight + rh + rh;
        previewWidth = previewWidth + mFrame.getPaddingLeft();
        // vertical centring offset and extra width on the right
        int start = (aB - aT - previewHeight) / 2;
        int w_start = 0;
        // Example: a layout 1920 wide with mPicWidth 1440 gives w_start 480, so the frame is laid
        // out 1440 wide from x = 0.
        if (getWidth() > mPicWidth)
            w_start = (getWidth() - mPicWidth);

        mFrame.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
        // A child is placed in this view's own coordinates, whatever its offset in its parent.
        mFrame.layout(0, start, aR - aL - w_start, aB - aT - start);

        SurfaceView camera_preview = (SurfaceView) findViewById(R.id.camera_preview);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(mFrame.getWidth(), mFrame.getHeight());
        camera_preview.setLayoutParams(layoutParam);

        View iv_mask = findViewById(R.id.iv_mask);
        iv_mask.setLayoutParams(new FrameLayout.LayoutParams(mFrame.getWidth(), mFrame.getHeight()));
        iv_mask.invalidate();

    }
}
