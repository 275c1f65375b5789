/*
 * Draws an overlay with a rounded 16:9 window that spans the view's full height, centred
 * horizontally, with a border band just inside the window's edge. drawRectCanvas runs on every
 * onDraw and rebuilds two inverse-filled paths: the window, and a copy inset by mBorderWidth. The
 * border paint fills the area outside the inset path. Drawing is then clipped to the area outside
 * the window, which is filled with the rect mask colour. setPaint swaps the border paint and its
 * width and requests a redraw.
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

public class RectMaskImageView extends View {
	private Paint mTransparentPaint;
	private Paint mSemiBlackPaint;
	private Paint mBorderPaint;
	private Path mPath = new Path();
	private Path mInnerPath = new Path();

	public RectMaskImageView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initPaints();
	}

	public RectMaskImageView(Context aContext) {
		super(aContext);
		initPaints();
	}

	private void initPaints() {
		mTransparentPaint = new Paint();
		mTransparentPaint.setColor(android.graphics.Color.TRANSPARENT);
		mTransparentPaint.setStrokeWidth(10);

		mSemiBlackPaint = new Paint();
		mSemiBlackPaint.setColor(android.graphics.Color.TRANSPARENT);
		mSemiBlackPaint.setStrokeWidth(10);

		mBorderPaint = new Paint();
		mBorderPaint.setColor(android.graphics.Color.RED);
		mBorderPaint.setStrokeWidth(10);

	}
	/**
	 * A whole-pixel inset taken from the border paint's stroke width; a width of 2.5 truncates to
	 * 2.
	 */
	private int mBorderWidth = 0;
	
	public void setPaint(Paint aPaint) {
		mBorderPaint = aPaint;
		mBorderWidth = (int)mBorderPaint.getStrokeWidth();
		invalidate();
	}
	
	private void drawRectCanvas(Canvas aCanvas) {
		if (aCanvas != null) {
			mPath.reset();
			mInnerPath.reset();

			final RectMaskImageView iv = (RectMaskImageView) findViewById(R.id.iv_rect_mask);

			Rect rect = new Rect();

			iv.getLocalVisibleRect(rect);

			int[] location = new int[2];

			iv.getLocationInWindow(location);

			float h = rect.height();
			// Example: a height of 720 gives w = 1280, so in a view 1080 wide the window spans
			// -100 to 1180, wider than the view.
			float w = 16 * h / 9;

			RectF rect2 = new RectF(rect.width() / 2 - w / 2, 0, rect.width()
					/ 2 + w / 2, rect.height() - 0);
			mPath.addRoundRect(rect2, Define.CustomAPI.mMaskRoundX,
					Define.CustomAPI.mMaskRoundY, Path.Direction.CW);
			mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						
			
			// inner outline, inset by the stroke width
			RectF rect3 = new RectF(rect2.left + mBorderWidth, rect2.top+mBorderWidth, rect2.right-mBorderWidth,
					rect2.bottom - mBorderWidth);

			// Until setPaint runs, mBorderWidth is 0, so rect3 equals rect2 and no band appears.
			mInnerPath.addRoundRect(rect3, Define.CustomAPI.mMaskRoundX, Define.CustomAPI.mMaskRoundY, Path.Direction.CW);
			mInnerPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

			aCanvas.drawRect(rect2, mTransparentPaint);

			aCanvas.drawPath(mPath, mSemiBlackPaint);

			// With a fill style, which is the Paint default, this covers every point outside rect3
			// rather than only an outline.
			aCanvas.drawPath(mInnerPath, mBorderPaint);

			// Intersecting both inverse clips leaves only the area outside rect2. drawColor
			// therefore spares the band between rect2 and rect3, and the band keeps
			// mBorderPaint's fill.
			aCanvas.clipPath(mInnerPath);
			aCanvas.clipPath(mPath);
			aCanvas.drawColor(Define.CustomAPI.mRectMaskColor);
		}
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		drawRectCanvas(aCanvas);
	}
}
