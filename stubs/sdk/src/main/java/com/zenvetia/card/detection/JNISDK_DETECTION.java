/*
 * Every public method decodes its input, works on a BufferedImage through StandInImages and writes
 * the resulting bytes into aOut, returning what copyOut returns, or -1 when an input is rejected
 * or no card or box is found. region clips the requested rectangle to the frame and turns NV21
 * into RGB, taking each pixel's V and U from the pair shared by its 2 x 2 block.
 */
package com.zenvetia.card.detection;

import java.awt.image.BufferedImage;
import java.io.IOException;

import com.zenvetia.stubs.StandInImages;

/**
 * Stand-in for the maker's native card detection SDK (not to be had), in plain Java. Its
 * "bitmap buffer" is a BMP without the 14-byte file header; corner arrays are 8 ints, x,y of
 * left-bottom, right-bottom, left-top, right-top, relative to the card region. The detector is
 * the simple one of StandInImages, not a Hough transform.
 */
public class JNISDK_DETECTION {

    /** The card region of an NV21 frame as a bitmap; its length, or a negative value when it does not fit aOut. */
    public static int YUVtoBMPBuffer(byte[] aNv21, int aWidth, int aHeight, int aLeft, int aCardWidth, int aTop,
            int aCardHeight, byte[] aOut) {
        BufferedImage region = region(aNv21, aWidth, aHeight, aLeft, aCardWidth, aTop, aCardHeight);
        return region == null ? -1 : StandInImages.copyOut(StandInImages.toBitmapBuffer(region), aOut);
    }

    /**
     * The card region of an NV21 frame as a bitmap into aOut and the card's corners into aRect.
     * Returns the bitmap's length, or -1 when nothing in the region stands out.
     */
    public static int HoughTrans_Color_New_Buffer(byte[] aNv21, int aWidth, int aHeight, int aLeft, int aCardWidth,
            int aTop, int aCardHeight, int[] aRect, byte[] aOut) {
        BufferedImage region = region(aNv21, aWidth, aHeight, aLeft, aCardWidth, aTop, aCardHeight);
        int[] card = region == null ? null : StandInImages.findCard(region);
        if (card == null) {
            return -1;
        }
        StandInImages.putCorners(card, aRect);
        return StandInImages.copyOut(StandInImages.toBitmapBuffer(region), aOut);
    }

    /** The quadrilateral aRect cut out of the bitmap as an upright rectangle (its bounding box). */
    public static int QuadrToRectBuffer(byte[] aBitmap, int[] aRect, byte[] aOut) {
        BufferedImage image = StandInImages.fromBitmapBuffer(aBitmap);
        int[] box = image == null ? null : StandInImages.boxOf(aRect, image);
        if (box == null) {
            return -1;
        }
        return StandInImages.copyOut(StandInImages.toBitmapBuffer(StandInImages.crop(image, box)), aOut);
    }

    /** The bitmap turned clockwise by 90, 180 or 270 degrees. */
    public static int RotateBitmapBuffer(byte[] aBitmap, int aDegrees, byte[] aOut) {
        BufferedImage image = StandInImages.fromBitmapBuffer(aBitmap);
        if (image == null || aDegrees % 90 != 0) {
            return -1;
        }
        return StandInImages.copyOut(StandInImages.toBitmapBuffer(StandInImages.rotate(image, aDegrees)), aOut);
    }

    /** The bitmap as JPEG bytes in aOut: their count, or 0 or less when they do not fit. */
    public static int BitmapToJpegBuffer(byte[] aBitmap, byte[] aOut) {
        BufferedImage image = StandInImages.fromBitmapBuffer(aBitmap);
        if (image == null) {
            return -1;
        }
        try {
            return StandInImages.copyOut(StandInImages.toJpeg(image), aOut);
        } catch (IOException e) {
            return -1;
        }
    }

    /** The region of an NV21 frame in RGB, clipped to the frame; null when nothing of it is inside. */
    private static BufferedImage region(byte[] aNv21, int aWidth, int aHeight, int aLeft, int aCardWidth, int aTop,
            int aCardHeight) {
        int left = Math.max(0, aLeft);
        int top = Math.max(0, aTop);
        int right = Math.min(aWidth, aLeft + aCardWidth);
        int bottom = Math.min(aHeight, aTop + aCardHeight);
        if (aNv21 == null || aNv21.length < aWidth * aHeight * 3 / 2 || right <= left || bottom <= top) {
            return null;
        }
        BufferedImage image = new BufferedImage(right - left, bottom - top, BufferedImage.TYPE_INT_RGB);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int luma = aNv21[y * aWidth + x] & 0xFF;
                int chroma = aWidth * aHeight + (y / 2) * aWidth + (x / 2) * 2;
                int v = (aNv21[chroma] & 0xFF) - 128;
                int u = (aNv21[chroma + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x - left, y - top, (r << 16) | (g << 8) | b);
            }
        }
        return image;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
