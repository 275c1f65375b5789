/*
 * Draws a dimmed overlay with a rounded, card-shaped window cut out of it, sized from the view's
 * visible bounds on every draw. onDraw hands the canvas to drawRectCanvas, which rebuilds the
 * shared path, limits drawing to the area outside the window and fills that area with the mask
 * colour from Define.CustomAPI.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MaskImageView extends View
{
    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private Path  mPath = new Path();

    public MaskImageView(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
        initPaints();
    }

    public MaskImageView(Context aContext)
    {
        super(aContext);
        initPaints();
    }

    private void initPaints()
    {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(android.graphics.Color.TRANSPARENT);
        mTransparentPaint.setStrokeWidth(1);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(android.graphics.Color.TRANSPARENT);
        mSemiBlackPaint.setStrokeWidth(1);
    }

    private void drawRectCanvas(Canvas aCanvas)
    {
        if (aCanvas != null)
        {
            // The path is a field reused on every draw, so it is cleared first; otherwise
            // rectangles from earlier frames would pile up in it.
            mPath.reset();

            final MaskImageView iv = (MaskImageView) findViewById(R.id.iv_mask);

            Rect rect = new Rect();

            iv.getLocalVisibleRect(rect);

            int[] location = new int[2];

            iv.getLocationInWindow(location);

            float mar = getResources().getDimension(R.dimen.camera_rect_margin);
            // Example: a visible height of 540 with a margin of 20 gives h = 500 and w ≈ 796.3, so
            // in a view 1080 wide the window spans about 141.9 to 938.1.
            float h = rect.height() - 2 * mar;
            // 86:54 card-shaped window, centred horizontally
            float w = 86 * h / 54;

            RectF rect2 = new RectF(rect.width() / 2 - w / 2, mar, rect.width() / 2 + w / 2, rect.height() - mar);
            mPath.addRoundRect(rect2, Define.CustomAPI.mMaskRoundX, Define.CustomAPI.mMaskRoundY, Path.Direction.CW);
            // Inverse even-odd fill makes the path cover everything outside the rounded rectangle,
            // so the clip below keeps drawColor out of the window.
            mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            aCanvas.drawRect(rect2, mTransparentPaint);
            aCanvas.drawPath(mPath, mSemiBlackPaint);
            aCanvas.clipPath(mPath);
            aCanvas.drawColor(Define.CustomAPI.mMaskColor);

        }
    }

    @Override
    protected void onDraw(Canvas aCanvas)
    {
        super.onDraw(aCanvas);

        drawRectCanvas(aCanvas);

    }
}
