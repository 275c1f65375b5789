/*
 * Loads a JPEG file into memory and crops it with native enhancement calls. getJpegBuffer gives
 * the file's bytes, or null when the file is absent or the read throws an Exception. clipImage
 * runs edge detection on those bytes and crops with the detected rect, or with the caller's rect
 * when detection returns -1. Errors in either method are printed, not thrown.
 */
package com.zenvetia.camera;

import android.util.Log;

import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageProcessingLib {


    public ImageProcessingLib() {
        super();
    }


    /**
     * Sizes the array from available() and fills it with one read call; a missing file returns
     * null without opening a stream.
     */
    @SuppressWarnings("resource")
    public static byte[] getJpegBuffer(String aPath) {
        byte[] rawImage = null;

        //read file
        File myFile = new File(aPath);
        if (myFile != null && myFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(myFile);
                if (fis != null) {
                    rawImage = new byte[fis.available()];
                    if (rawImage != null) {
                        fis.read(rawImage);
                        fis.close();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

            } catch (Exception e) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
                // A buffer that was not read whole is no picture.
                rawImage = null;

            }
        }
        return rawImage;
    }

    /**
     * Returns the AutoImageProcess2 result, or 0 when an Exception or OutOfMemoryError is caught
     * before that call returns.
     */
    public static int clipImage(byte[] aRawImage, String aSavePath, int[] aRect) {
        int rt = 0;
        try {
            int[] clipRect = new int[8];
            clipRect[0] = -1;
            clipRect[1] = -1;
            clipRect[2] = -1;
            clipRect[3] = -1;
            clipRect[4] = -1;
            clipRect[5] = -1;
            clipRect[6] = -1;
            clipRect[7] = -1;
            int[] detectedRect = new int[8];
            int needRotate = 0;
            // HoughTrans_Color writes the eight detected values into detectedRect; the code below
            // treats a return of -1 as failed detection.
            int result = JNISDK_ENHANCE.HoughTrans_Color(aRawImage, 1, detectedRect);

            Log.d("20160429robinLog", "result: " + result);

            // Fall back to the caller's rect when edge detection fails
            if( result == -1 ) {
                // aRect is passed on as it is, and its length is not checked against the eight
                // slots of detectedRect.
                clipRect = aRect;
            }
            // When detection fails, this prints the caller's array, so its length sets how many
            // entries are logged.
            for(int i=0; i<clipRect.length;i++) {
                Log.d("20160429robinLog", "clipRect["+i+"]: " + clipRect[i] );
            }
            for(int i=0; i<detectedRect.length;i++) {
                Log.d("20160429robinLog", "detectedRect["+i+"]: " + detectedRect[i] );
            }
            // Passes aRect on failure, otherwise the detected rect; the save path goes as its
            // bytes in the platform default charset.
            if( result == -1 )
                rt = JNISDK_ENHANCE.AutoImageProcess2(aRawImage, 1, 1, clipRect, "".getBytes(), aSavePath.getBytes(), needRotate, 1600);
            else
                rt = JNISDK_ENHANCE.AutoImageProcess2(aRawImage, 1, 1, detectedRect, "".getBytes(), aSavePath.getBytes(), needRotate, 1600);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

}
