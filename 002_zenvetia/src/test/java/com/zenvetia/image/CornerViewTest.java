/*
 * Drives a CornerView laid out at 1000 x 800, whose corners must stay within 50..950 across and
 * 50..750 down, starting from FRAME, and every check reads all eight values back through
 * cornerRect. drag sends down, move and up straight to onTouchEvent, so whatever the down point
 * grabs moves by the whole offset in one step.
 */
package com.zenvetia.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CornerViewTest {
    // left-bottom, right-bottom, left-top, right-top
    private static final int[] FRAME = { 100, 700, 900, 700, 100, 100, 900, 100 };
    private CornerView corners;

    @Before
    public void setUp() {
        corners = new CornerView(RuntimeEnvironment.getApplication());
        corners.layout(0, 0, 1000, 800);
        corners.setValidRegion(new RectF(50, 50, 950, 750));
        corners.setCornerRect(FRAME);
    }

    private int[] cornerRect() {
        int[] rect = new int[8];
        corners.getCornerRect(rect);
        return rect;
    }

    private void touch(int aAction, float aX, float aY) {
        long now = SystemClock.uptimeMillis();
        corners.onTouchEvent(MotionEvent.obtain(now, now, aAction, aX, aY, 0));
    }

    private void drag(float aFromX, float aFromY, float aToX, float aToY) {
        touch(MotionEvent.ACTION_DOWN, aFromX, aFromY);
        touch(MotionEvent.ACTION_MOVE, aToX, aToY);
        touch(MotionEvent.ACTION_UP, aToX, aToY);
    }

    @Test
    public void cornersAreSetFilledAndReadInOneOrder() {
        assertArrayEquals(FRAME, cornerRect());
        assertEquals(View.VISIBLE, corners.getVisibility());

        corners.setCornerFill();
        // Filling puts the corners on the valid region's edges in the same order: 50 and 950
        // across, 750 at the bottom and 50 at the top.
        assertArrayEquals(new int[] { 50, 750, 950, 750, 50, 50, 950, 50 }, cornerRect());

        // An array that is not eight long hides the view and leaves the filled corners as they
        // were.
        corners.setCornerRect(new int[] { 1, 2, 3 });
        assertEquals(View.GONE, corners.getVisibility());
        assertArrayEquals(new int[] { 50, 750, 950, 750, 50, 50, 950, 50 }, cornerRect());
    }

    @Test
    public void aDraggedCornerStaysInsideTheValidRegion() {
        // Left-top is dragged from 100,100 toward 20,30 and stops at 50,50 on the region's edge,
        // while right-bottom dragged toward 990,790 stops at 949,749, one short of 950 and 750.
        drag(100, 100, 20, 30);
        drag(900, 700, 990, 790);

        assertArrayEquals(new int[] { 100, 700, 949, 749, 50, 50, 900, 100 }, cornerRect());
    }

    @Test
    public void aCornerDraggedAcrossItsDiagonalGoesBackToTheLastAcceptedShape() {
        drag(100, 100, 150, 120);
        assertArrayEquals(new int[] { 100, 700, 900, 700, 150, 120, 900, 100 }, cornerRect());

        // Left-top at 800,650 and then right-bottom at 300,200 would each lie on the far side of
        // the line from left-bottom 100,700 to right-top 900,100, so both drags are undone.
        drag(150, 120, 800, 650);
        assertArrayEquals(new int[] { 100, 700, 900, 700, 150, 120, 900, 100 }, cornerRect());
        drag(900, 700, 300, 200);
        assertArrayEquals(new int[] { 100, 700, 900, 700, 150, 120, 900, 100 }, cornerRect());
    }

    @Test
    public void aDragInsideTheFrameMovesAllFourCorners() {
        // A down at 500,400 is inside the frame, so the move of +30,+20 shifts every corner alike.
        drag(500, 400, 530, 420);

        assertArrayEquals(new int[] { 130, 720, 930, 720, 130, 120, 930, 120 }, cornerRect());
    }

    @Test
    public void calculationPointsTellsTheSideOfTheLine() {
        // The results equal the point's x minus the line's x at the point's height: 5-0, 5-10, and
        // 5-5.5, whose -0.5 comes back as 0.
        assertEquals(5, corners.calculationPoints(0, 0, 10, 10, 5, 0));
        assertEquals(-5, corners.calculationPoints(0, 0, 10, 10, 5, 10));
        assertEquals(0, corners.calculationPoints(0, 0, 10, 10, 5, 5.5f));
    }

    @Test
    public void correspondingPointsLieOnTheLine() {
        assertEquals(5f, corners.getCorrespondX(0, 0, 10, 20, 10), 0.001f);
        assertEquals(10f, corners.getCorrespondY(0, 0, 10, 20, 5), 0.001f);
        assertEquals(7f, corners.getCorrespondX(2, 4, 12, 14, 9), 0.001f);
    }
}
