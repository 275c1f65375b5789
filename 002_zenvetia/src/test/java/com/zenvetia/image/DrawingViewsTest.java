/*
 * Lays out each drawing view, draws it into an ARGB bitmap under Robolectric's native graphics and
 * reads single pixels, where a drawn pixel holds the expected colour and an untouched one stays 0,
 * fully transparent. Each probe sits just inside or just outside an edge computed from the view's
 * size, and the photo and rect tests also check that a null input hides the view.
 */
package com.zenvetia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.camera.Define;
import com.zenvetia.camera.MaskImageView;
import com.zenvetia.camera.R;
import com.zenvetia.camera.RectMaskImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PhotoView, RectView and the camera's mask views, drawn into bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Layout runs first so the view has its size when draw runs; the new bitmap starts all
     * transparent.
     */
    private static Bitmap draw(View aView, int aWidth, int aHeight) {
        aView.layout(0, 0, aWidth, aHeight);
        Bitmap drawn = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void photoViewDrawsTheBitmapScaledToFitAndCentred() {
        PhotoView photo = new PhotoView(activity);
        new FrameLayout(activity).addView(photo);
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        photo.setBitmap(picture);

        // The 200 x 100 picture is scaled by 2 to fill the 400 width, giving 400 x 200 centred at
        // y 100..300, so points just inside that band are red and the ones at y 95 and 305 stay
        // untouched.
        Bitmap drawn = draw(photo, 400, 400);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(Color.RED, drawn.getPixel(2, 102));
        assertEquals(Color.RED, drawn.getPixel(397, 297));
        assertEquals(0, drawn.getPixel(200, 95));
        assertEquals(0, drawn.getPixel(200, 305));

        photo.setBitmap(null);
        assertEquals(View.GONE, photo.getVisibility());
    }

    @Test
    public void rectViewDrawsTheFourSidesOfItsCorners() {
        RectView rect = new RectView(activity);
        rect.setCornerRect(new int[] { 50, 250, 350, 250, 50, 50, 350, 50 });

        Bitmap drawn = draw(rect, 400, 300);
        // The corners make a box from 50 to 350 across and 50 to 250 down; each probe is the
        // midpoint of one side, and the centre stays empty.
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(200, 50));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(200, 250));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(50, 150));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(350, 150));
        assertEquals(0, drawn.getPixel(200, 150));

        Paint green = new Paint();
        green.setColor(Color.GREEN);
        green.setStrokeWidth(5);
        // A new paint replaces the line colour on the next draw.
        rect.setLinePaint(green);
        assertEquals(Color.GREEN, draw(rect, 400, 300).getPixel(200, 50));

        rect.setCornerRect(null);
        assertEquals(View.GONE, rect.getVisibility());
    }

    // 1000 x 600 with a 20 px margin: a card window of 892 x 560 in the middle
    @Test
    public void maskImageViewMasksAllButTheCardWindow() {
        MaskImageView mask = new MaskImageView(activity);
        mask.setId(R.id.iv_mask);

        Bitmap drawn = draw(mask, 1000, 600);
        // The window starts at (1000 - 892) / 2 = 54 across and 20 down, so x 30 and y 10 are
        // masked while x 80 is already inside it.
        assertEquals(Define.CustomAPI.mMaskColor, drawn.getPixel(30, 300));
        assertEquals(Define.CustomAPI.mMaskColor, drawn.getPixel(500, 10));
        assertEquals(0, drawn.getPixel(500, 300));
        assertEquals(0, drawn.getPixel(80, 300));
    }

    // 2000 x 900: a 16:9 window of 1600 x 900 in the middle, its band inside the window's edge
    @Test
    public void rectMaskImageViewDrawsTheBandOfItsPaint() {
        RectMaskImageView mask = new RectMaskImageView(activity);
        mask.setId(R.id.iv_rect_mask);
        Paint band = new Paint();
        band.setColor(Color.BLUE);
        band.setStrokeWidth(30);
        mask.setPaint(band);

        Bitmap drawn = draw(mask, 2000, 900);
        // The window runs from x 200 to 1800 and the 30 px band lies within its edge, so x 215 and
        // y 15 are blue while x 240 is past the band, and x 100, outside the window, is opaque but
        // not the band's blue.
        assertEquals(Color.BLUE, drawn.getPixel(215, 450));
        assertEquals(Color.BLUE, drawn.getPixel(1000, 15));
        assertEquals(0, drawn.getPixel(1000, 450));
        assertEquals(0, drawn.getPixel(240, 450));
        int outside = drawn.getPixel(100, 450);
        assertTrue(Color.alpha(outside) == 255 && Color.blue(outside) < 0x80);
    }
}
