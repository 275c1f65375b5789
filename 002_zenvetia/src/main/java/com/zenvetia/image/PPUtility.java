/*
 * Static helpers for image files on local storage and for unpacking bundled data files. Bitmaps
 * are either decoded downsampled or only measured, with no pixel memory used for measuring. Raw
 * byte buffers are written with or without a fixed 14-byte header, and readBitmap drops 14 leading
 * bytes when reading one back. Encoded images, from a buffer or a file, are re-saved as JPEG.
 * copyDatabase copies five raw resources into the app's data directory when they are absent, and
 * deleteDatabase removes the same five names. Most failures are caught and printed, so callers see
 * only null or nothing.
 */
package com.zenvetia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zenvetia.camera.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PPUtility
{
    public static Bitmap loadBitmap(String aPath, int aInSampleSize)
    {
        try
        {
            // System.gc() is only a request to the VM, and decoding goes ahead whatever it frees.
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 keeps 2 bytes per pixel. With aInSampleSize 4, a 4000x3000 file decodes to
            // 1000x750, about 1.5 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = aInSampleSize;

            return BitmapFactory.decodeFile(aPath, options);
        }
        catch(OutOfMemoryError e)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
            // catches end in the null return below.
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Null means an OutOfMemoryError or exception was caught. decodeFile also returns null by
        // itself when the file can't be decoded.
        return null;
    }

    public static int[] getBitmapWH(String aPath)
    {
        int[] widthHeight = new  int[2];
        try
        {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight and allocates no pixels;
            // decodeFile returns null in this mode.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            File check = new File(aPath);
            // A missing file gives null rather than an array, so callers must check before
            // indexing.
            if (check != null && check.exists()){
                BitmapFactory.decodeFile(aPath, options);

                // If the file exists but can't be decoded, BitmapFactory sets both sizes to -1,
                // and the array holds -1 twice.
                widthHeight[0] = options.outWidth;
                widthHeight[1] = options.outHeight;

                return widthHeight;
            }
            else
                return null;
        }
        catch(OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readBitmap(String aFilePath)
    {
        byte[] imageWithoutHeader = null;
        try
        {
            FileInputStream fin = new FileInputStream(aFilePath);
            try
            {
                // available() on a freshly opened FileInputStream serves as the file size here.
                int length = fin.available();
                // A file shorter than the header holds no bitmap.
                if (length < 14)
                    return null;
                byte [] header = new byte[14];
                // A 100-byte file gives an 86-byte result.
                imageWithoutHeader = new byte[length - 14];
                // The first 14 bytes are read only to skip them. This matches the 14-byte header
                // that saveBitmapToFile(byte[], String) writes.
                fin.read(header);
                fin.read(imageWithoutHeader);
                return imageWithoutHeader;
            }
            finally
            {
                // The finally also runs on the early null return, so the stream is closed on every
                // path.
                fin.close();
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveBitmapToFile(byte[] aBitmap, String aBitmapFile)
    {
        FileOutputStream fos = null;

        try
        {
            // All 14 header bytes are constants, and the same header goes before every buffer this
            // method writes.
            byte[] header = new byte[14];
            header[0] = 0x42;
            header[1] = 0x4D;
            header[2] = 0x36;
            header[3] = (byte)0xEC;
            header[4] = 0x5E;
            header[5] = 0x00;
            header[6] = 0x00;
            header[7] = 0x00;
            header[8] = 0x00;
            header[9] = 0x00;
            header[10] = 0x36;
            header[11] = 0x00;
            header[12] = 0x00;
            header[13] = 0x00;

            // FileOutputStream truncates an existing file, so earlier contents are replaced.
            fos = new FileOutputStream(aBitmapFile);
            try
            {
                fos.write(header);
                fos.write(aBitmap);
            }
            finally
            {
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // Errors are only logged; the method returns nothing, so the caller can't tell a
            // failed write.
            Log.i("Dev20210824a", "FileNotFoundException=" + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.i("Dev20210824a", "IOException=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void saveBitmapToFile(byte[] aBitmap, int length, String aBitmapFile)
    {
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(aBitmapFile);
            try
            {
                // Only the first length bytes are written, with no header. If length is larger
                // than the array, an IndexOutOfBoundsException leaves this method uncaught, after
                // the finally has closed the file.
                fos.write(aBitmap, 0, length);
            }
            finally
            {
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void LoadBitmapBufferToJpeg(byte[] aBitmapBuffer, String aJpegFile)
    {
        // The buffer must hold an encoded image that BitmapFactory can read, not raw pixels. A
        // null buffer throws NullPointerException at .length, and an undecodable one yields null,
        // so no file is created.
        Bitmap bitmap = BitmapFactory.decodeByteArray(aBitmapBuffer, 0, aBitmapBuffer.length);
        if (bitmap != null)
        {
            FileOutputStream fOut = null;

            try
            {
                fOut = new FileOutputStream(aJpegFile);
                // Quality 100 is the highest JPEG setting the compress call accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Log.i("Dev20210708", "FileNotFoundException=" + e.getMessage());
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.i("Dev20210708", "IOException=" + e.getMessage());
            }
            finally
            {
                if (fOut != null)
                {
                    try
                    {
                        fOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Recycling in finally frees the pixels whether or not the write worked; the
                // bitmap is local, so nothing else holds it.
                bitmap.recycle();
            }
        }
    }

    public static void LoadBitmapToJpeg(String aBitmapFile, String aJpegFile)
    {
        // decodeFile without options decodes at full size, in the default pixel format.
        Bitmap bitmap = BitmapFactory.decodeFile(aBitmapFile);
        if (bitmap != null)
        {
            FileOutputStream fOut = null;

            try
            {
                fOut = new FileOutputStream(aJpegFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fOut != null)
                {
                    try
                    {
                        fOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                bitmap.recycle();
            }
        }
    }

    public static void renameFile(String aSrcPath, String aDstPath)
    {
        File from = new File(aSrcPath);
        File to = new File(aDstPath);

        // The boolean from renameTo is ignored. A missing source makes this a no-op.
        if (from != null && from.exists())
            from.renameTo(to);
    }

    public static void copyDatabase(Context aContext)
    {
        // Each call passes one resource id and -1 for the other three slots, so each target file
        // is a copy of one resource.
        copyRawToDevice(aContext, R.raw.bphrase1, -1, -1, -1, "bphrase1.big");
        copyRawToDevice(aContext, R.raw.cocr_dts, -1, -1, -1, "cocr_dts");
        copyRawToDevice(aContext, R.raw.cocr_trad, -1, -1, -1, "cocr_trad");
        copyRawToDevice(aContext, R.raw.phb5, -1, -1, -1, "phb5.dat");
        copyRawToDevice(aContext, R.raw.tab_b5, -1, -1, -1, "tab_b5.dat");
    }

    private static void copyRawToDevice(Context aContext, int aRawResId1, int aRawResId2, int aRawResId3, int aRawResId4, String aRawName)
    {
        // Targets sit directly in the app's private data directory, under the names given.
        String filename = aContext.getApplicationInfo().dataDir + File.separator + aRawName;
        File file_new = new File(filename);

        // An existing file is never overwritten, so each target is copied only while it is absent.
        if(!file_new.exists())
        {
            try
            {
                OutputStream out = new FileOutputStream(file_new);
                BufferedOutputStream outBuffer = new BufferedOutputStream(out, 2048);

                // The ids are appended in slot order, and -1 skips a slot.
                if(aRawResId1 != -1)
                    copyFile(aContext, outBuffer, aRawResId1);
                if(aRawResId2 != -1)
                    copyFile(aContext, outBuffer, aRawResId2);
                if(aRawResId3 != -1)
                    copyFile(aContext, outBuffer, aRawResId3);
                if(aRawResId4 != -1)
                    copyFile(aContext, outBuffer, aRawResId4);

                // Closing the buffered stream first flushes its last bytes into out before out
                // itself is closed.
                outBuffer.close();
                out.close();
            }
            catch(FileNotFoundException e)
            {
                // Here the target couldn't be opened, so no partial file exists to remove.
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A file cut short is not kept, so that the next start copies it again.
                file_new.delete();
            }
        }
    }

    /**
     * Appends one raw resource to aOut in 2048-byte chunks. aOut stays open so several resources
     * can be written in sequence; the caller closes it. A read or write error goes to the caller.
     */
    private static void copyFile(Context aContext, BufferedOutputStream aOut, int aRawResId) throws IOException
    {
        InputStream in = aContext.getResources().openRawResource(aRawResId);
        BufferedInputStream inBuffer = new BufferedInputStream(in, 2048);
        try
        {
            byte buf[] = new byte[2048];
            int len = 0;
            // read may return fewer than 2048 bytes, so only len bytes go out. It returns -1 at
            // the end of the resource.
            while ((len = inBuffer.read(buf)) != -1)
                aOut.write(buf, 0, len);
        }
        finally
        {
            inBuffer.close();
        }
    }

    @SuppressWarnings("unused")
    private static void deleteDatabase(Context aContext)
    {
        // These are the five names copyDatabase writes, so a later copyDatabase copies them all
        // afresh.
        String fileName = aContext.getApplicationInfo().dataDir + File.separator + "bphrase1.big";
        deleteFile(new File(fileName));

        fileName = aContext.getApplicationInfo().dataDir + File.separator + "cocr_dts";
        deleteFile(new File(fileName));

        fileName = aContext.getApplicationInfo().dataDir + File.separator + "cocr_trad";
        deleteFile(new File(fileName));

        fileName = aContext.getApplicationInfo().dataDir + File.separator + "phb5.dat";
        deleteFile(new File(fileName));

        fileName = aContext.getApplicationInfo().dataDir + File.separator + "tab_b5.dat";
        deleteFile(new File(fileName));
    }

    private static boolean deleteFile(File aFile)
    {
        if (aFile != null && aFile.exists())
        {
            // Directories are emptied first, because delete fails on a non-empty one. listFiles
            // can return null, and failures on children are ignored.
            if (aFile.isDirectory() && aFile.listFiles() != null)
            {
                for (File child : aFile.listFiles())
                {
                    deleteFile(child);
                }
            }
            // The result covers only aFile itself, not its children.
            return aFile.delete();
        }
        return false;
    }
}
