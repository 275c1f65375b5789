/*
 * Draws an editable four-sided outline over its parent, with a filled circle on each corner, and
 * lets one finger reshape it by dragging a corner or slide it whole by dragging inside it. Touches
 * flow from onTouchEvent to isHitCorner on press, which records the grabbed target in mHitDirect,
 * then to moveCorner on each move, which clamps the point to mValidRegion, and to upCorner on
 * release, which checks the shape and either keeps it or restores the last accepted corners.
 * setValidRegion should run before setCornerFill or any drag, since both read that region.
 * setCornerRect and getCornerRect exchange the corners as eight ints in the order left-bottom,
 * right-bottom, left-top, right-top, each as x then y. setCornerFill and setCornerRect write both
 * the current and last-accepted sets, and a release after a grab copies the current set into the
 * accepted one unless the check rejects it.
 */
package com.zenvetia.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetia.camera.Define;
import com.zenvetia.camera.R;

public class CornerView extends View {
    /**
     * Which target the current press grabbed: one of the four corners, the whole frame, or
     * nothing.
     */
    private enum Direct {
        LeftTop, RightTop, LeftBottom, RightBottom, MoveFrame, None
    }

    /**
     * Set by isHitCorner on press and read by moveCorner during the drag and by upCorner on
     * release; it keeps its value after release until the next press sets it.
     */
    private Direct mHitDirect = Direct.None;

    /**
     * mButtonPaint keeps the default fill style and so paints solid circles, while mLinePaint
     * strokes the edges.
     */
    private Paint mButtonPaint, mLinePaint;

    // Button size, pixels value
    private float mSize = 25;
    /**
     * Circle radius and the unit of the hit zones; init replaces mSize with the corner_button_size
     * dimension truncated to whole pixels, so these defaults hold only until construction ends.
     */
    private float mHalfSize = mSize / 2;
    /**
     * Scratch rectangle reused by onDraw and isHitCorner so no RectF is allocated per frame or per
     * touch; its contents mean nothing between calls.
     */
    private RectF mTempRectF = new RectF();

    /**
     * Current corner positions in view pixels; each drag edits them directly, and upCorner may
     * overwrite all four from the mLast copies.
     */
    private PointF mLeftTop, mLeftBottom, mRightTop, mRightBottom;
    /**
     * Bounds that moveCorner clamps to and setCornerFill fills; it stays the empty rectangle
     * (0,0,0,0) until setValidRegion copies one in.
     */
    private RectF mValidRegion = new RectF();

    // Last accepted corner positions, restored when a drag produces an invalid shape
    private PointF mLastLeftTop, mLastLeftBottom, mLastRightTop,
            mLastRightBottom;

    /**
     * Time in milliseconds of the last press that grabbed no corner, or -1 before any; a second
     * such press within 250 ms counts as a double tap.
     */
    private long mLastTouchTime = -1;
    /**
     * True when the current press grabbed a corner or the frame; move events are ignored while it
     * is false.
     */
    private boolean mIsHitCorner = false;

    /**
     * Touch position of the event being handled, truncated to whole pixels by onTouchEvent.
     */
    private PointF mXYPoint;
    /**
     * Anchor of a frame drag; moveCorner advances each coordinate only when a shift along that
     * axis is applied, so a blocked shift is measured from the old anchor on the next move.
     */
    private float mMoveFrameX;
    private float mMoveFrameY;

    /**
     * Set the four-corner.
     *
     * @param aContext
     */
    public CornerView(Context aContext) {
        // Every constructor runs init because onDraw and the touch handlers use the corner points
        // and paints it creates.
        super(aContext);
        init();
    }

    /**
     * Set the four-corner.
     *
     * @param aContext
     * @param aAttrs
     */
    public CornerView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        init();
    }

    /**
     * Init the four-corner variable
     *
     * @param aContext
     * @param aAttrs
     * @param aDefStyleAttr
     */
    public CornerView(Context aContext, AttributeSet aAttrs, int aDefStyleAttr) {
        super(aContext, aAttrs, aDefStyleAttr);
        init();

    }

    /**
     * Reads the first pointer's position only; returning true keeps the rest of the gesture coming
     * to this view, and invalidate redraws after every event, handled or not.
     */
    public boolean onTouchEvent(MotionEvent aEvent) {
        mXYPoint.x = (int) aEvent.getX();
        mXYPoint.y = (int) aEvent.getY();
        // ACTION_MASK strips the pointer-index bits so a second finger's down and up match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int action = aEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                zoomAndDragDown(aEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only the last finger lifting ends the drag and triggers the shape check.
                zoomAndDragUp(MotionEvent.ACTION_UP);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                zoomAndDragUp(MotionEvent.ACTION_POINTER_UP);
                break;
            case MotionEvent.ACTION_MOVE:
                zoomAndDragMove(aEvent);
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Move events outside the view are dropped rather than clamped, so the grabbed point stays
     * where the last in-bounds event put it; points inside are then clamped to the valid region by
     * moveCorner.
     */
    private void zoomAndDragMove(MotionEvent aEvent) {
        if (mIsHitCorner) {
            if (mXYPoint.x >= 0 && mXYPoint.y >= 0
                    && mXYPoint.x < getWidth() && mXYPoint.y < getHeight()) {
                moveCorner(mXYPoint.x, mXYPoint.y);
            }
        }
    }

    /**
     * The grab flag is reset on every press, so a miss leaves moves inactive until the next press
     * hits.
     */
    private void zoomAndDragDown(MotionEvent event) {
        mIsHitCorner = false;
        if (isHitCorner(mXYPoint.x, mXYPoint.y)) {
            mIsHitCorner = true;
        } else {
            // A press that grabs nothing still records its time, so the 250 ms check in
            // isHitCorner is measured from it; both branches store the same value.
            long thisTime = System.currentTimeMillis();
            if (mLastTouchTime != -1 && thisTime - mLastTouchTime < 250) {
                // Double click
                mLastTouchTime = thisTime;
            } else {
                // Not DoubleClick, do nothing.
                mLastTouchTime = thisTime;
            }

        }
    }

    /**
     * Only ACTION_UP validates the shape; a secondary pointer lifting leaves it as it is.
     */
    private void zoomAndDragUp(int aUp) {

        switch (aUp) {
            case MotionEvent.ACTION_UP:
                upCorner();
                break;
            case MotionEvent.ACTION_POINTER_UP:

                break;
        }
        if (mIsHitCorner) {
            int[] cornerRect = new int[8];
            getCornerRect(cornerRect);
        }

    }

    /**
     * Handle parameter
     */
    @SuppressWarnings("deprecation")
    private void init() {
        // Runs inside the constructor, before layout, where getWidth and getHeight return 0, so
        // the starting corners set below last only until setCornerRect or setCornerFill places
        // them.
        mSize = (int) getResources().getDimension(R.dimen.corner_button_size);
        mHalfSize = mSize / 2;

        mLeftTop = new PointF();
        mRightTop = new PointF();
        mRightBottom = new PointF();
        mLeftBottom = new PointF();

        mLastLeftTop = new PointF();
        mLastRightTop = new PointF();
        mLastRightBottom = new PointF();
        mLastLeftBottom = new PointF();

        mLeftTop.set(mSize / 2, mSize / 2);
        mRightTop.set(getWidth() - (mSize / 2), mSize / 2);
        mLeftBottom.set(mSize / 2, getHeight() - (mSize / 2));
        mRightBottom.set(getWidth() - (mSize / 2), getHeight() - (mSize / 2));

        mButtonPaint = new Paint();
        // Colors are read once from Define.CustomAPI here; later changes to those fields do not
        // reach an existing view's paints.
        mButtonPaint.setColor(Define.CustomAPI.mDetectionCircleColor);

        mLinePaint = new Paint();
        mLinePaint.setColor(Define.CustomAPI.mDetectionLineColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(getResources().getDimension(
                R.dimen.corner_line_width));

        // Resources.getColor(int) is the deprecated call covered by the annotation on init.
        this.setBackgroundColor(getResources().getColor(R.color.transparent));

        mXYPoint = new PointF();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);

        // Nothing is drawn until layout gives the view a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Draw line
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y,
                mLinePaint);
        // Edges join LT–RT, LT–LB, LB–RB and RT–RB, so the outline follows the corners around and
        // only crosses itself if the corners do.
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y,
                mLinePaint);
        aCanvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x,
                mRightBottom.y, mLinePaint);
        aCanvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x,
                mRightBottom.y, mLinePaint);

        // Each circle has diameter mSize centered on its corner; e.g. with mSize 24 a corner at
        // (100,100) fills the box (88,88)–(112,112).
        mTempRectF.set(mLeftTop.x - mHalfSize, mLeftTop.y - mHalfSize,
                mLeftTop.x + mHalfSize, mLeftTop.y + mHalfSize);
        aCanvas.drawOval(mTempRectF, mButtonPaint);

        mTempRectF.set(mRightTop.x - mHalfSize, mRightTop.y - mHalfSize,
                mRightTop.x + mHalfSize, mRightTop.y + mHalfSize);
        aCanvas.drawOval(mTempRectF, mButtonPaint);

        mTempRectF.set(mLeftBottom.x - mHalfSize, mLeftBottom.y - mHalfSize,
                mLeftBottom.x + mHalfSize, mLeftBottom.y + mHalfSize);
        aCanvas.drawOval(mTempRectF, mButtonPaint);

        mTempRectF.set(mRightBottom.x - mHalfSize, mRightBottom.y - mHalfSize,
                mRightBottom.x + mHalfSize, mRightBottom.y + mHalfSize);
        aCanvas.drawOval(mTempRectF, mButtonPaint);
    }

    /**
     * Hit zones are squares of half-width three times the circle radius, tested left-top,
     * right-top, left-bottom, right-bottom, so where zones overlap the earlier corner wins; e.g.
     * with mSize 24 a corner at (100,100) grabs touches from 64 up to but not including 136 on
     * each axis.
     */
    public boolean isHitCorner(float aX, float aY) {
        mTempRectF.set(mLeftTop.x - (mHalfSize * 3), mLeftTop.y
                        - (mHalfSize * 3), mLeftTop.x + (mHalfSize * 3),
                mLeftTop.y + (mHalfSize * 3));

        if (mTempRectF.contains(aX, aY)) {
            mHitDirect = Direct.LeftTop;
            return true;
        }

        mTempRectF.set(mRightTop.x - (mHalfSize * 3), mRightTop.y
                        - (mHalfSize * 3), mRightTop.x + (mHalfSize * 3),
                mRightTop.y + (mHalfSize * 3));
        if (mTempRectF.contains(aX, aY)) {
            mHitDirect = Direct.RightTop;
            return true;
        }

        mTempRectF.set(mLeftBottom.x - (mHalfSize * 3), mLeftBottom.y
                        - (mHalfSize * 3), mLeftBottom.x + (mHalfSize * 3),
                mLeftBottom.y + (mHalfSize * 3));
        if (mTempRectF.contains(aX, aY)) {
            mHitDirect = Direct.LeftBottom;
            return true;
        }

        mTempRectF.set(mRightBottom.x - (mHalfSize * 3), mRightBottom.y
                        - (mHalfSize * 3), mRightBottom.x + (mHalfSize * 3),
                mRightBottom.y + (mHalfSize * 3));
        if (mTempRectF.contains(aX, aY)) {
            mHitDirect = Direct.RightBottom;
            return true;
        }

        // The frame zone is the axis-aligned box from the left-top to the right-bottom corner,
        // ignoring the other two; RectF.contains is false when that box is empty or inverted, e.g.
        // after left-top is dragged right of right-bottom.
        mTempRectF.set(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y);

        if (mTempRectF.contains(aX, aY)) {
            // A second press inside the frame within 250 ms of the previous recorded press counts
            // as a double tap and grabs nothing.
            long thisTime = System.currentTimeMillis();
            if (mLastTouchTime != -1 && thisTime - mLastTouchTime < 250) {
                // Double click, do not start moving the frame.
                mLastTouchTime = thisTime;
                return false;
            } else {
                mLastTouchTime = thisTime;
            }
            // The press point becomes the anchor that moveCorner measures frame shifts from.
            mHitDirect = Direct.MoveFrame;
            mMoveFrameX = aX;
            mMoveFrameY = aY;
            return true;
        }

        mHitDirect = Direct.None;
        return false;
    }

    /**
     * Fill the four corners to the valid region.
     */
    public void setCornerFill() {

        // Current and last-accepted corners are set alike, so a later rejected drag returns to
        // this filled shape rather than an older one.
        mLeftBottom.x = mValidRegion.left;
        mLeftBottom.y = mValidRegion.bottom;
        mRightBottom.x = mValidRegion.right;
        mRightBottom.y = mValidRegion.bottom;
        mLeftTop.x = mValidRegion.left;
        mLeftTop.y = mValidRegion.top;
        mRightTop.x = mValidRegion.right;
        mRightTop.y = mValidRegion.top;

        mLastLeftBottom.x = mValidRegion.left;
        mLastLeftBottom.y = mValidRegion.bottom;
        mLastRightBottom.x = mValidRegion.right;
        mLastRightBottom.y = mValidRegion.bottom;
        mLastLeftTop.x = mValidRegion.left;
        mLastLeftTop.y = mValidRegion.top;
        mLastRightTop.x = mValidRegion.right;
        mLastRightTop.y = mValidRegion.top;

        invalidate();
    }

    /**
     * Takes exactly eight values; a null or wrong-length array hides the view with GONE instead of
     * throwing. E.g. {0,100,100,100,0,0,100,0} gives left-bottom (0,100), right-bottom (100,100),
     * left-top (0,0), right-top (100,0).
     */
    public void setCornerRect(int[] aRect) {
        if (aRect != null && aRect.length == 8) {
            mLeftBottom.x = aRect[0];
            mLeftBottom.y = aRect[1];
            mRightBottom.x = aRect[2];
            mRightBottom.y = aRect[3];
            mLeftTop.x = aRect[4];
            mLeftTop.y = aRect[5];
            mRightTop.x = aRect[6];
            mRightTop.y = aRect[7];

            // Also store the values as the last accepted corners
            mLastLeftBottom.x = aRect[0];
            mLastLeftBottom.y = aRect[1];
            mLastRightBottom.x = aRect[2];
            mLastRightBottom.y = aRect[3];
            mLastLeftTop.x = aRect[4];
            mLastLeftTop.y = aRect[5];
            mLastRightTop.x = aRect[6];
            mLastRightTop.y = aRect[7];
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        invalidate();
    }

    /**
     * Writes in the order setCornerRect reads, truncating each float toward zero, so 99.7 becomes
     * 99; aRect needs at least eight slots or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void getCornerRect(int[] aRect) {
        aRect[0] = (int) mLeftBottom.x;
        aRect[1] = (int) mLeftBottom.y;
        aRect[2] = (int) mRightBottom.x;
        aRect[3] = (int) mRightBottom.y;
        aRect[4] = (int) mLeftTop.x;
        aRect[5] = (int) mLeftTop.y;
        aRect[6] = (int) mRightTop.x;
        aRect[7] = (int) mRightTop.y;
    }

    /**
     * Evaluate the line through two points at the check point; the sign tells
     * on which side of the line the check point lies.
     *
     * @param aX1 Origin point x
     * @param aY1 Origin point y
     * @param aX2 Destination point x
     * @param aY2 Destination point y
     * @param aCheckX x value of check point
     * @param aCheckY y value of check point
     * @return Calculation value.
     */
    public int calculationPoints(float aX1, float aY1, float aX2, float aY2,
                                 float aCheckX, float aCheckY) {
        // Fits y = a*x + b through the two points and returns the line's y at checkX minus checkY;
        // with y growing downward, a positive result means the point lies above the line. E.g.
        // through (0,0) and (100,100), a is 1 and b is 0, so (80,20) gives 80 - 20 = 60.
        float x = aX2 - aX1;
        float y = aY2 - aY1;
        // When both points share an x, this float division gives an infinity or NaN rather than
        // throwing; the int cast below turns NaN into 0 and infinities into Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        float a = y / x;
        float b = aY1 - a * aX1;

        float sum = ((a * aCheckX) - aCheckY) + b;

        // The cast truncates toward zero, so any result between -1 and 1 becomes 0, which upCorner
        // accepts in every corner case.
        return (int) (sum);
    }

    /**
     * Each corner case tests the released corner against the diagonal joining its two neighbours;
     * on the wrong side all four corners revert to the accepted set, otherwise the current set
     * becomes the accepted one. With LT(0,0), RT(100,0), LB(0,100), RB(100,100), the RT–LB line is
     * y = -x + 100, so LT scores 100 and stays, while LT dragged to (80,80) scores -60 and
     * reverts.
     */
    public void upCorner() {
        int checkCorner = 0;
        switch (mHitDirect) {
            case LeftTop:
                // ------------------Check Corner Value--------------------//
                checkCorner = calculationPoints(mRightTop.x, mRightTop.y,
                        mLeftBottom.x, mLeftBottom.y, mLeftTop.x, mLeftTop.y);
                if (checkCorner < 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            case RightTop:
                // -----------------Check Corner Value---------------------//
                checkCorner = calculationPoints(mLeftTop.x, mLeftTop.y,
                        mRightBottom.x, mRightBottom.y, mRightTop.x, mRightTop.y);

                // Right-top is scored against the LT–RB line, where the correct side is positive:
                // in the square above, RT (100,0) scores 100.
                if (checkCorner < 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            case LeftBottom:
                // -----------------Check Corner Value---------------------//
                checkCorner = calculationPoints(mLeftTop.x, mLeftTop.y,
                        mRightBottom.x, mRightBottom.y, mLeftBottom.x,
                        mLeftBottom.y);
                // The bottom corners lie below their diagonal, so here a positive score rejects;
                // in the square, LB (0,100) scores -100 against the LT–RB line and is kept.
                if (checkCorner > 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            case RightBottom:
                // -----------------Check Corner Value---------------------//
                checkCorner = calculationPoints(mRightTop.x, mRightTop.y,
                        mLeftBottom.x, mLeftBottom.y, mRightBottom.x,
                        mRightBottom.y);

                // In the square, RB (100,100) scores -100 against the RT–LB line, so it is kept.
                if (checkCorner > 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            // No corner or frame was grabbed, so the shape is neither checked nor saved.
            case None:
                break;
            case MoveFrame:
                // A moved frame is the shape that a later rejected corner goes back to.
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;
                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;
                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;
                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;
        }
        invalidate(); // Refresh the canvas
    }

    public void moveCorner(float aX, float aY) {

        // The low side allows the edge itself while the high side stops one pixel inside; e.g.
        // with left 0 and right 500, x -5 becomes 0 and x 600 becomes 499.
        aX = (aX > mValidRegion.left) ? aX : mValidRegion.left;
        aX = (aX < mValidRegion.right) ? aX : mValidRegion.right - 1;
        aY = (aY > mValidRegion.top) ? aY : mValidRegion.top;
        aY = (aY < mValidRegion.bottom) ? aY : mValidRegion.bottom - 1;

        switch (mHitDirect) {
            case LeftTop:
                /* Set the value */
                mLeftTop.x = aX;
                mLeftTop.y = aY;
                invalidate(); // Refresh the canvas
                break;
            case RightTop:
                /* Set the value */
                mRightTop.x = aX;
                mRightTop.y = aY;
                invalidate(); // Refresh the canvas
                break;
            case LeftBottom:
                /* Set the value */
                mLeftBottom.x = aX;
                mLeftBottom.y = aY;
                invalidate(); // Refresh the canvas
                break;
            case RightBottom:
                /* Set the value */
                mRightBottom.x = aX;
                mRightBottom.y = aY;
                invalidate(); // Refresh the canvas
                break;
            case MoveFrame:
                // A rightward shift applies only if the rightmost of the two right corners stays
                // strictly left of the region's right edge; e.g. with right 500, rightmost x 480
                // and anchor 100, a touch at 130 would reach 510, so nothing moves and the anchor
                // stays 100.
                if (aX - mMoveFrameX > 0) {
                    float limit = Math.max(mRightTop.x, mRightBottom.x);
                    if (aX - mMoveFrameX + limit < mValidRegion.right) {
                        mLeftTop.x = mLeftTop.x + (aX - mMoveFrameX);
                        mLeftBottom.x = mLeftBottom.x + (aX - mMoveFrameX);
                        mRightTop.x = mRightTop.x + (aX - mMoveFrameX);
                        mRightBottom.x = mRightBottom.x + (aX - mMoveFrameX);
                        mMoveFrameX = aX;
                    }
                } else {
                    // A zero shift also lands here; it passes when the leftmost left corner is
                    // right of the region's left edge and moves nothing.
                    float limit = Math.min(mLeftTop.x, mLeftBottom.x);
                    if (limit - (mMoveFrameX - aX) > mValidRegion.left) {
                        mLeftTop.x = mLeftTop.x - (mMoveFrameX - aX);
                        mLeftBottom.x = mLeftBottom.x - (mMoveFrameX - aX);
                        mRightTop.x = mRightTop.x - (mMoveFrameX - aX);
                        mRightBottom.x = mRightBottom.x - (mMoveFrameX - aX);
                        mMoveFrameX = aX;
                    }
                }

                // The vertical axis is handled on its own, so the frame can still slide along one
                // axis while the other is blocked.
                if (aY - mMoveFrameY > 0) {
                    float limit = Math.max(mLeftBottom.y, mRightBottom.y);
                    if (aY - mMoveFrameY + limit < mValidRegion.bottom) {
                        mLeftTop.y = mLeftTop.y + (aY - mMoveFrameY);
                        mLeftBottom.y = mLeftBottom.y + (aY - mMoveFrameY);
                        mRightTop.y = mRightTop.y + (aY - mMoveFrameY);
                        mRightBottom.y = mRightBottom.y + (aY - mMoveFrameY);
                        mMoveFrameY = aY;
                    }
                } else {
                    float limit = Math.min(mLeftTop.y, mRightTop.y);
                    if (limit - (mMoveFrameY - aY) > mValidRegion.top) {
                        mLeftTop.y = mLeftTop.y - (mMoveFrameY - aY);
                        mLeftBottom.y = mLeftBottom.y - (mMoveFrameY - aY);
                        mRightTop.y = mRightTop.y - (mMoveFrameY - aY);
                        mRightBottom.y = mRightBottom.y - (mMoveFrameY - aY);
                        mMoveFrameY = aY;
                    }
                }

                invalidate();
                break;
        }
    }

    /**
     * Copies the values, so later changes to the caller's RectF do not reach this view; it neither
     * moves the corners nor redraws.
     */
    public void setValidRegion(RectF validRegion) {
        mValidRegion.set(validRegion);
    }

    /**
     * Get the correspond to x
     *
     * @param aX1
     * @param aY1
     * @param aX2
     * @param aY2
     * @param aMoveY
     * @return
     */
    public float getCorrespondX(float aX1, float aY1, float aX2, float aY2,
                                float aMoveY) {

        float getX = 0;

        // Gives the x where the line through the two points reaches aMoveY, e.g. for (0,0) and
        // (100,200) at y 50: 50 * 100 / 200 + 0 = 25.
        if (aX1 != aX2) {
            if (aY1 != aY2) {
                getX = (aMoveY - aY1) * (aX2 - aX1) / (aY2 - aY1) + aX1;
            } else {
                getX = (aMoveY - aY1) * (aX2 - aX1) + aX1;
            }

        } else {
            // A vertical edge: every y has its x.
            getX = aX1;
        }
        return getX;
    }

    /**
     * Get the correspond to y
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param moveX
     * @return
     */
    public float getCorrespondY(float x1, float y1, float x2, float y2,
                                float moveX) {
        float getY = 0;

        if (x1 != x2) {
            if (y1 != y2) {
                // Gives the y where the line through the two points reaches moveX, e.g. for (0,0)
                // and (100,200) at x 25: 25 * (200 / 100) + 0 = 50.
                getY = (moveX - x1) * ((y2 - y1) / (x2 - x1)) + y1;
            } else {
                getY = (moveX - x1) * (y2 - y1) + y1;
            }
        } else {
            getY = (moveX - x1) / (x2 - x1) + y1;
        }

        return getY;
    }

}
