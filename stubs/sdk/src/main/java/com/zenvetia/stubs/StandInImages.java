package com.zenvetia.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image work shared by the stand-ins of the maker's native SDKs, in plain Java (javax.imageio):
 * the simple card finder that stands in for their Hough detector, and their "bitmap buffer",
 * a BMP without its 14-byte file header (40-byte BITMAPINFOHEADER, then 24-bit bottom-up rows).
 */
public final class StandInImages {
    private static final int INFO_HEADER_SIZE = 40;
    /** Sum of the three channel differences from the border colour that makes a pixel stand out. */
    private static final int STAND_OUT_DISTANCE = 90;

    private StandInImages() {
    }

    /**
     * Finds the card as the part of the image that stands out from the image's border: the
     * pixels that differ from the border's mean colour, in rows and columns where enough of them
     * do. Returns {left, top, right, bottom} (inclusive), or null when nothing stands out.
     */
    public static int[] findCard(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int ring = Math.max(1, Math.min(w, h) / 50);
        long[] sum = new long[3];
        long count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x >= ring && x < w - ring && y >= ring && y < h - ring) {
                    x = w - ring - 1;
                    continue;
                }
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xFF;
                sum[1] += (rgb >> 8) & 0xFF;
                sum[2] += rgb & 0xFF;
                count++;
            }
        }
        int[] border = { (int) (sum[0] / count), (int) (sum[1] / count), (int) (sum[2] / count) };
        int[] rowHits = new int[h];
        int[] columnHits = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int distance = Math.abs(((rgb >> 16) & 0xFF) - border[0])
                        + Math.abs(((rgb >> 8) & 0xFF) - border[1]) + Math.abs((rgb & 0xFF) - border[2]);
                if (distance > STAND_OUT_DISTANCE) {
                    rowHits[y]++;
                    columnHits[x]++;
                }
            }
        }
        int[] rows = span(rowHits, Math.max(2, w / 20));
        int[] columns = span(columnHits, Math.max(2, h / 20));
        if (rows == null || columns == null) {
            return null;
        }
        return new int[] { columns[0], rows[0], columns[1], rows[1] };
    }

    private static int[] span(int[] hits, int least) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < hits.length; i++) {
            if (hits[i] >= least) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[] { first, last };
    }

    /** Writes a box's corners in the SDKs' order: x,y of left-bottom, right-bottom, left-top, right-top. */
    public static void putCorners(int[] box, int[] rect) {
        int[] corners = { box[0], box[3], box[2], box[3], box[0], box[1], box[2], box[1] };
        System.arraycopy(corners, 0, rect, 0, corners.length);
    }

    /** The bounding box {left, top, right, bottom} of corners in the SDKs' order, clipped to the image. */
    public static int[] boxOf(int[] rect, BufferedImage image) {
        int left = Math.max(0, Math.min(rect[0], rect[4]));
        int right = Math.min(image.getWidth() - 1, Math.max(rect[2], rect[6]));
        int top = Math.max(0, Math.min(rect[5], rect[7]));
        int bottom = Math.min(image.getHeight() - 1, Math.max(rect[1], rect[3]));
        return right > left && bottom > top ? new int[] { left, top, right, bottom } : null;
    }

    public static BufferedImage crop(BufferedImage image, int[] box) {
        return image.getSubimage(box[0], box[1], box[2] - box[0] + 1, box[3] - box[1] + 1);
    }

    /** Turns clockwise by a multiple of 90 degrees. */
    public static BufferedImage rotate(BufferedImage image, int aDegrees) {
        int turns = ((aDegrees / 90) % 4 + 4) % 4;
        BufferedImage turned = image;
        for (int i = 0; i < turns; i++) {
            BufferedImage next = new BufferedImage(turned.getHeight(), turned.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < turned.getHeight(); y++) {
                for (int x = 0; x < turned.getWidth(); x++) {
                    next.setRGB(turned.getHeight() - 1 - y, x, turned.getRGB(x, y));
                }
            }
            turned = next;
        }
        return turned;
    }

    public static byte[] toBitmapBuffer(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int rowSize = (w * 3 + 3) & ~3;
        byte[] bmp = new byte[INFO_HEADER_SIZE + rowSize * h];
        putInt(bmp, 0, INFO_HEADER_SIZE);
        putInt(bmp, 4, w);
        putInt(bmp, 8, h);
        bmp[12] = 1; // planes
        bmp[14] = 24; // bits per pixel, no compression
        putInt(bmp, 20, rowSize * h);
        for (int y = 0; y < h; y++) {
            int row = INFO_HEADER_SIZE + (h - 1 - y) * rowSize;
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                bmp[row + x * 3] = (byte) rgb;
                bmp[row + x * 3 + 1] = (byte) (rgb >> 8);
                bmp[row + x * 3 + 2] = (byte) (rgb >> 16);
            }
        }
        return bmp;
    }

    /** Reads a bitmap buffer; null when it is not a 24-bit one. */
    public static BufferedImage fromBitmapBuffer(byte[] bmp) {
        if (bmp == null || bmp.length < INFO_HEADER_SIZE || getInt(bmp, 0) != INFO_HEADER_SIZE || bmp[14] != 24) {
            return null;
        }
        int w = getInt(bmp, 4);
        int h = Math.abs(getInt(bmp, 8));
        boolean bottomUp = getInt(bmp, 8) > 0;
        int rowSize = (w * 3 + 3) & ~3;
        if (w <= 0 || h <= 0 || bmp.length < INFO_HEADER_SIZE + (long) rowSize * h) {
            return null;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int row = INFO_HEADER_SIZE + (bottomUp ? h - 1 - y : y) * rowSize;
            for (int x = 0; x < w; x++) {
                int p = row + x * 3;
                image.setRGB(x, y, ((bmp[p + 2] & 0xFF) << 16) | ((bmp[p + 1] & 0xFF) << 8) | (bmp[p] & 0xFF));
            }
        }
        return image;
    }

    public static BufferedImage decode(byte[] encoded) {
        try {
            return encoded == null ? null : ImageIO.read(new ByteArrayInputStream(encoded));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] toJpeg(BufferedImage image) throws IOException {
        BufferedImage rgb = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Copies data to the front of out: its length, or -1 when it does not fit. */
    public static int copyOut(byte[] data, byte[] out) {
        if (out == null || data.length > out.length) {
            return -1;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return data.length;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8) | ((b[at + 2] & 0xFF) << 16) | (b[at + 3] << 24);
    }
}
