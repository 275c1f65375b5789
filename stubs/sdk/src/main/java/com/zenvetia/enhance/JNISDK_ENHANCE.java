package com.zenvetia.enhance;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.zenvetia.stubs.StandInImages;

/**
 * Stand-in for the maker's native image enhance SDK (not to be had), in plain Java: finds the
 * card in a JPEG and clips it. Corner arrays are 8 ints, x,y of left-bottom, right-bottom,
 * left-top, right-top.
 */
public class JNISDK_ENHANCE {

    /**
     * Finds the card as the part of the picture that stands out from its border and writes its
     * corners into aRect. Returns 0, or -1 when nothing stands out.
     */
    public static int HoughTrans_Color(byte[] aJpeg, int aMode, int[] aRect) {
        BufferedImage picture = StandInImages.decode(aJpeg);
        int[] card = picture == null ? null : StandInImages.findCard(picture);
        if (card == null) {
            return -1;
        }
        StandInImages.putCorners(card, aRect);
        return 0;
    }

    /**
     * Crops the picture to aRect, turns it by aNeedRot degrees when set, scales it so that its
     * longer side is at most aMaxSide and writes it as a JPEG to aSavePath. Returns 0, or a
     * negative value when it fails.
     */
    public static int AutoImageProcess2(byte[] aJpeg, int aA, int aB, int[] aRect, byte[] aX, byte[] aSavePath,
            int aNeedRot, int aMaxSide) {
        BufferedImage picture = StandInImages.decode(aJpeg);
        if (picture == null) {
            return -1;
        }
        int[] box = StandInImages.boxOf(aRect, picture);
        if (box == null) {
            return -2;
        }
        BufferedImage result = StandInImages.crop(picture, box);
        if (aNeedRot % 360 != 0) {
            result = StandInImages.rotate(result, aNeedRot);
        }
        double scale = Math.min(1.0, (double) aMaxSide / Math.max(result.getWidth(), result.getHeight()));
        int w = Math.max(1, (int) Math.round(result.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(result.getHeight() * scale));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(result, 0, 0, w, h, null);
        g.dispose();
        try (OutputStream out = new FileOutputStream(new String(aSavePath))) {
            out.write(StandInImages.toJpeg(scaled));
        } catch (IOException e) {
            return -3;
        }
        return 0;
    }
}
