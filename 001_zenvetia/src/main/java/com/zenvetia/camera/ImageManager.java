/*
 * Two static helpers for the camera's stored pictures. One makes the DCIM/100ANDRO folder under
 * external storage. The other writes a JPEG byte array to a file, passes the rotation back through
 * a one-element array, and then signals Camera's add-page handler. The two calls share nothing but
 * the log tag.
 */
package com.zenvetia.camera;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the camera's pictures.
 */
public class ImageManager {
    private static final String TAG = "ImageManager";

    /**
     * Makes the camera folder under DCIM with a name that a Mac's photo import recognises as a
     * camera's. Returns false when it cannot be made.
     */
    public static boolean ensureOSXCompatibleFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDRO");
        // mkdirs runs only when the folder is missing, so a folder that already exists counts as
        // success.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cannot make " + folder.getPath());
            return false;
        }
        return true;
    }

    /**
     * Writes the JPEG to aDirectory + aName and gives aDegrees[0] the rotation it was taken at,
     * then hands the stored picture on to the camera's image processing.
     */
    public static void addImage(String aDirectory, String aName, Long aDateTaken, byte[] aJpegData, int[] aDegrees,
            int aRotate) throws IOException {
        // The path is plain concatenation, so aDirectory must already end with a separator.
        FileOutputStream out = new FileOutputStream(aDirectory + aName);
        try {
            out.write(aJpegData);
        } finally {
            // The stream is closed even when the write throws. The exception then propagates, so
            // aDegrees is left unset and no message is sent.
            out.close();
        }
        // aDegrees needs at least one element; the caller reads the rotation back from index 0.
        aDegrees[0] = aRotate;
        // The handler is a static field on Camera, and the message goes out only while it is set.
        if (Camera.mAddPageFinishHandler != null) {
            Camera.mAddPageFinishHandler.sendEmptyMessage(R.id.camera_save_pic_dialog);
        }
    }
}
