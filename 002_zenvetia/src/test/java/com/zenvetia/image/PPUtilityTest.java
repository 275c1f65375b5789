/*
 * Runs PPUtility's file helpers against the app's cache and data folders under Robolectric with
 * native graphics, so BitmapFactory really decodes what they write. The bitmap tests build a
 * header-less 24-bit bitmap by hand, save it, and check that the file gains a 14-byte header which
 * readBitmap drops again; the JPEG tests check the size and MIME type of the output. The
 * copyDatabase tests check that raw resources land in the data folder, that a file already there
 * is left alone, and that a copy whose reads fail leaves no file so a later call copies it whole.
 */
package com.zenvetia.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zenvetia.camera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPUtilityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File file(String aName) {
        return new File(context.getCacheDir(), aName);
    }

    /** A bitmap buffer: BITMAPINFOHEADER, then 24-bit bottom-up rows (4 x 2, blue). */
    private static byte[] bitmapBuffer() {
        // 40 bytes of header plus two rows of 4 pixels at 3 bytes each; 12 is a multiple of 4, so
        // the rows need no padding, 64 bytes in all.
        byte[] bmp = new byte[40 + 2 * 12];
        // Header size 40, width 4, height 2, one plane and 24 bits per pixel, each the low byte of
        // a little-endian field whose other bytes stay 0.
        bmp[0] = 40;
        bmp[4] = 4;
        bmp[8] = 2;
        bmp[12] = 1;
        bmp[14] = 24;
        // Pixels are stored blue, green, red, so setting every third byte from 40 makes each pixel
        // pure blue.
        for (int p = 40; p < bmp.length; p += 3) {
            bmp[p] = (byte) 0xFF;
        }
        return bmp;
    }

    @Test
    public void bitmapFilesCarryTheHeaderThatReadBitmapStrips() throws Exception {
        byte[] bmp = bitmapBuffer();
        String path = file("frame.bmp").getPath();
        PPUtility.saveBitmapToFile(bmp, path);

        byte[] saved = Files.readAllBytes(file("frame.bmp").toPath());
        // The saved file is the buffer behind a 14-byte file header that starts with BM.
        assertEquals(14 + bmp.length, saved.length);
        assertEquals('B', saved[0]);
        assertEquals('M', saved[1]);
        assertArrayEquals(bmp, PPUtility.readBitmap(path));
        Bitmap decoded = BitmapFactory.decodeFile(path);
        assertEquals(Color.BLUE, decoded.getPixel(3, 1));

        // The overload with a length writes just the first 10 bytes and adds no header.
        PPUtility.saveBitmapToFile(bmp, 10, file("part").getPath());
        assertArrayEquals(Arrays.copyOf(bmp, 10), Files.readAllBytes(file("part").toPath()));
    }

    @Test
    public void bitmapsTurnIntoJpegsOfTheSameSize() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The input is encoded PNG bytes, and the JPEG written keeps the 64 x 48 size.
        PPUtility.LoadBitmapBufferToJpeg(png.toByteArray(), file("buffer.jpg").getPath());
        assertArrayEquals(new int[] { 64, 48 }, PPUtility.getBitmapWH(file("buffer.jpg").getPath()));
        assertEquals("image/jpeg", type(file("buffer.jpg")));

        PPUtility.saveBitmapToFile(bitmapBuffer(), file("card.bmp").getPath());
        PPUtility.LoadBitmapToJpeg(file("card.bmp").getPath(), file("card.jpg").getPath());
        assertArrayEquals(new int[] { 4, 2 }, PPUtility.getBitmapWH(file("card.jpg").getPath()));
        assertEquals("image/jpeg", type(file("card.jpg")));

        // A factor of 2 halves each side, so 64 x 48 loads as 32 x 24.
        Bitmap half = PPUtility.loadBitmap(file("buffer.jpg").getPath(), 2);
        assertEquals(32, half.getWidth());
        assertEquals(24, half.getHeight());
        assertNull(PPUtility.getBitmapWH(file("missing.jpg").getPath()));
    }

    private static String type(File aImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which is enough to fill outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aImage.getPath(), options);
        return options.outMimeType;
    }

    @Test
    public void renameFileMovesAnExistingFileOnly() throws Exception {
        Files.write(file("a.jpg").toPath(), new byte[] { 1 });
        PPUtility.renameFile(file("a.jpg").getPath(), file("b.jpg").getPath());
        assertFalse(file("a.jpg").exists());
        assertTrue(file("b.jpg").exists());

        // a.jpg is gone by now, so the second rename has nothing to move and c.jpg is never made.
        PPUtility.renameFile(file("a.jpg").getPath(), file("c.jpg").getPath());
        assertFalse(file("c.jpg").exists());
    }

    @Test
    public void copyDatabaseCopiesTheOcrDataOnceAndKeepsAnExistingFile() throws Exception {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        // A phb5.dat already present must come through copyDatabase unchanged.
        Files.write(new File(dataDir, "phb5.dat").toPath(), "mine".getBytes());

        PPUtility.copyDatabase(context);

        assertArrayEquals(raw(R.raw.bphrase1), Files.readAllBytes(new File(dataDir, "bphrase1.big").toPath()));
        assertArrayEquals(raw(R.raw.cocr_dts), Files.readAllBytes(new File(dataDir, "cocr_dts").toPath()));
        assertArrayEquals(raw(R.raw.cocr_trad), Files.readAllBytes(new File(dataDir, "cocr_trad").toPath()));
        assertArrayEquals(raw(R.raw.tab_b5), Files.readAllBytes(new File(dataDir, "tab_b5.dat").toPath()));
        assertArrayEquals("mine".getBytes(), Files.readAllBytes(new File(dataDir, "phb5.dat").toPath()));
    }

    @Test
    public void aCopyCutShortIsNotKeptSoTheNextStartCopiesItAgain() throws Exception {
        File data = new File(context.getApplicationInfo().dataDir, "bphrase1.big");
        // Resources whose raw streams all throw on the first read, handed to copyDatabase through
        // a ContextWrapper.
        Resources unreadable = new Resources(context.getAssets(), context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int aId) {
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("read error");
                    }
                };
            }
        };
        PPUtility.copyDatabase(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return unreadable;
            }
        });
        assertFalse(data.exists());

        PPUtility.copyDatabase(context);
        assertArrayEquals(raw(R.raw.bphrase1), Files.readAllBytes(data.toPath()));
    }

    private byte[] raw(int aId) throws Exception {
        try (InputStream in = context.getResources().openRawResource(aId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
