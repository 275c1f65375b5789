package com.zenvetia.image;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.camera.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** PhotoView and RectView, drawn into bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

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
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(200, 50));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(200, 250));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(50, 150));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(350, 150));
        assertEquals(0, drawn.getPixel(200, 150));

        Paint green = new Paint();
        green.setColor(Color.GREEN);
        green.setStrokeWidth(5);
        rect.setLinePaint(green);
        assertEquals(Color.GREEN, draw(rect, 400, 300).getPixel(200, 50));

        rect.setCornerRect(null);
        assertEquals(View.GONE, rect.getVisibility());
    }
}
