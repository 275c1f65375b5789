/*
 * Custom view that draws one bitmap scaled to fit inside the view, rotated by mAngle degrees about
 * the view centre, and centred. Each onDraw rebuilds the zoom and offset matrices from the current
 * view and bitmap sizes. centerImage then maps the bitmap through the combined matrix and appends
 * a correcting shift to the offset matrix. getImageViewMatrix chains base, zoom and offset, in
 * that order, into the matrix the canvas draws with.
 */
package com.zenvetia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetia.camera.R;

public class PhotoView extends View
{
    /**
     * No code in this class modifies mBaseMatrix, so it stays the identity here.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    private Matrix mZoomMatrix = new Matrix();
    private Bitmap mBitmap = null;
    /**
     * mAngle is in degrees and goes to postRotate. At 0 or 180 the bitmap keeps its axes; any
     * other value takes the swapped-size branch in onDraw.
     */
    private float mAngle = 0;

    public PhotoView(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public PhotoView(Context aContext)
    {
        super(aContext);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * A null bitmap only hides the view. The previous bitmap stays referenced.
     */
    public void setBitmap(Bitmap aBitmap)
    {
        if(aBitmap != null)
        {
            mBitmap = aBitmap;

            setVisibility(View.VISIBLE);
        }
        else
            setVisibility(View.GONE);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mBitmap != null && getWidth() > 0 && getHeight() > 0)
        {
            // A recycled bitmap is skipped, because drawing one throws.
            if (mBitmap.isRecycled() == false)
            {
                float dx = (float)(getWidth() / 2);
                float dy = (float)(getHeight() / 2);
                if (mAngle == 0 || mAngle == 180)
                {
                    // Fit inside the view: for a 1000x800 view and a 2000x1000 bitmap, scaleX is
                    // 0.5 and scaleY is 0.8, so 0.5 is used.
                    float scaleX = (float)getWidth() / mBitmap.getWidth();
                    float scaleY = (float)getHeight() / mBitmap.getHeight();
                    float scaleFactor = scaleX > scaleY ? scaleY : scaleX;

                    mZoomMatrix.reset();
                    mZoomMatrix.postScale(scaleFactor, scaleFactor, getWidth()/2, getHeight()/2);

                    mOffsetMatrix.reset();
                    // Translating to the origin, rotating, and translating back rotates about the
                    // view centre.
                    mOffsetMatrix.postTranslate(-getWidth()/2, -getHeight()/2);
                    mOffsetMatrix.postRotate(mAngle);
                    mOffsetMatrix.postTranslate(dx, dy);

                    // This must follow the zoom and offset setup, because it reads their product
                    // and appends to the offset.
                    centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());

                    canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
                }
                else
                {
                    // Width and height swap because a quarter turn lays the bitmap sideways. For
                    // the same 1000x800 view and 2000x1000 bitmap, the scales are 1.0 and 0.4, so
                    // 0.4 is used.
                    float scaleX = (float)getWidth() / mBitmap.getHeight();
                    float scaleY = (float)getHeight() / mBitmap.getWidth();
                    float scaleFactor = scaleX > scaleY ? scaleY : scaleX;

                    mZoomMatrix.reset();
                    mZoomMatrix.postScale(scaleFactor, scaleFactor, getWidth()/2, getHeight()/2);

                    mOffsetMatrix.reset();
                    mOffsetMatrix.postTranslate(-getWidth()/2, -getHeight()/2);
                    mOffsetMatrix.postRotate(mAngle);
                    mOffsetMatrix.postTranslate(dx, dy);

                    centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());

                    canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
                }
            }
        }
    }

    protected void centerImage(boolean aHorizontal, boolean aVertical, float bmpWidth, float bmpHeight)
    {
        float deltaX = 0, deltaY = 0;
        RectF mapRect = new RectF(0, 0, bmpWidth, bmpHeight);
        Matrix matrix = getImageViewMatrix();
        matrix.mapRect(mapRect);

        // When the mapped image touches a side edge, the parent is allowed to intercept touch
        // events again.
        if (mapRect.right == getWidth() || mapRect.left == 0)
            getParent().requestDisallowInterceptTouchEvent(false);

        bmpWidth = mapRect.width();
        bmpHeight = mapRect.height();

        if(aHorizontal == true)
        {
            int viewWidth = getWidth();
            // For the 0.5 example, the scale pivots on (500, 400), so the bitmap maps to left 250,
            // right 1250, top 200, bottom 700. Its width of 1000 is not below 1000 and left is
            // above 0, so deltaX is -250. Its height of 500 is below 800, so deltaY is 150 - 200 =
            // -50, which places the top at 150.
            if(bmpWidth < viewWidth)// 居中
                deltaX = (viewWidth - bmpWidth) / 2 - mapRect.left;
            else if(mapRect.left > 0)
                deltaX = -mapRect.left;
            else if(mapRect.right < viewWidth)
                deltaX = viewWidth - mapRect.right;
        }

        if(aVertical == true)
        {
            int viewHeight = getHeight();
            if(bmpHeight < viewHeight)// 居中
                deltaY = (viewHeight - bmpHeight) / 2 - mapRect.top;
            else if(mapRect.top > 0)
                deltaY = -mapRect.top;
            else if(mapRect.bottom < viewHeight)
                deltaY = getHeight() - mapRect.bottom;
        }
        // The shift is appended after the rotation, so it acts in view coordinates.
        mOffsetMatrix.postTranslate(deltaX, deltaY);
    }

    public Matrix getImageViewMatrix()
    {
        // The same mDisplayMatrix is rebuilt and returned on every call, so the next call
        // overwrites what an earlier caller received.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }
}
