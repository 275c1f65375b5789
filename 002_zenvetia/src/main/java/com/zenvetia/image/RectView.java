/*
 * Overlay view that outlines four corner points by drawing four straight lines between them; the
 * points need not form a rectangle. setCornerRect loads the corners from an eight-int array and
 * shows the view. setLinePaint replaces the stroke used for the lines. Both request a redraw, and
 * onDraw draws nothing while the view has no size.
 */
package com.zenvetia.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenvetia.camera.Define;
import com.zenvetia.camera.R;

public class RectView extends View
{
    private Point mLeftTop;
    private Point mRightTop;
    private Point mRightBottom;
    private Point mLeftBottom;
    private Paint mLinePaint;

    public RectView(Context aContext)
    {
        super(aContext);
        init();
    }

    public RectView(Context aContext, AttributeSet attrs)
    {
        super(aContext, attrs);
        init();
    }

    public RectView(Context aContext, AttributeSet attrs, int aDefStyleAttr)
    {
        super(aContext, attrs, aDefStyleAttr);
        init();
    }

    private void init()
    {
        mLeftTop = new Point();
        mRightTop = new Point();
        mRightBottom = new Point();
        mLeftBottom = new Point();

        // Before layout, getWidth() and getHeight() are 0, so all four corners start at the origin
        // until setCornerRect sets them.
        mLeftTop.set(0, 0);
        mRightTop.set(getWidth(), 0);
        mLeftBottom.set(0, getHeight());
        mRightBottom.set(getWidth(), getHeight());

        mLinePaint = new Paint();
        // Stroke style draws only the lines. The line width comes from a dimension resource.
        mLinePaint.setColor(Define.CustomAPI.mDetectionLineColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.corner_line_width));
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onDraw(Canvas aCanvas)
    {
        super.onDraw(aCanvas);
        Log.i("Dev20210710", "onDraw");

        if(getWidth() == 0 || getHeight() == 0)
            return;

        // The four lines are the top, left, bottom and right edges, in that order.
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLinePaint);
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLinePaint);
        aCanvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        aCanvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mLinePaint);
    }

    public void setLinePaint(Paint aLinePaint)
    {
        // The caller's Paint object itself is kept, so later changes to it appear at the next
        // redraw.
        mLinePaint = aLinePaint;
        invalidate();
        Log.i("Dev20210710", "setLinePaint");
    }

    public void setCornerRect(int[] aRect)
    {
        if(aRect != null)
        {
            // The array is laid out as x,y pairs: left-bottom, right-bottom, left-top, right-top.
            // {10,90,90,90,10,10,90,10} outlines the square from 10 to 90. With fewer than eight
            // entries, ArrayIndexOutOfBoundsException is thrown after some corners have already
            // changed.
            mLeftBottom.x = aRect[0];
            mLeftBottom.y = aRect[1];
            mRightBottom.x = aRect[2];
            mRightBottom.y = aRect[3];
            mLeftTop.x = aRect[4];
            mLeftTop.y = aRect[5];
            mRightTop.x = aRect[6];
            mRightTop.y = aRect[7];

            // The view is shown only once all eight values have been copied.
            setVisibility(View.VISIBLE);
            invalidate();
        }
        else
            setVisibility(View.GONE);
    }
}
