package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap draw(View aView, int aWidth, int aHeight) {
        aView.layout(0, 0, aWidth, aHeight);
        Bitmap drawn = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(drawn));
        return drawn;
    }

    // 1000 x 600 with a 20 px margin: a card window of 892 x 560 in the middle
    @Test
    public void maskImageViewMasksAllButTheCardWindow() {
        MaskImageView mask = new MaskImageView(activity);
        mask.setId(R.id.iv_mask);

        Bitmap drawn = draw(mask, 1000, 600);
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
        assertEquals(Color.BLUE, drawn.getPixel(215, 450));
        assertEquals(Color.BLUE, drawn.getPixel(1000, 15));
        assertEquals(0, drawn.getPixel(1000, 450));
        assertEquals(0, drawn.getPixel(240, 450));
        int outside = drawn.getPixel(100, 450);
        assertTrue(Color.alpha(outside) == 255 && Color.blue(outside) < 0x80);
    }
}
