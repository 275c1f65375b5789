/*
 * A Camera subclass that fills in its callbacks. Detection statuses are logged with a "status "
 * prefix and toasted when they carry a message, and the flash report is ignored. captureResult
 * writes the card and original JPEGs to card.jpg and original.jpg in Define.CustomAPI.mStorePath.
 */
package com.zenvetia.idcardexample;

import android.util.Log;
import android.widget.Toast;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An app's camera screen on the ID card library: it shows each detection status and saves the
 * captured card and the original picture under the store path.
 */
public class CardCameraActivity extends Camera {
    private static final String TAG = "CardCameraActivity";

    @Override
    public void onDetectCardStatus(int aStatus, String aMessage) {
        // CardCameraRun reads statuses back by this "status " prefix, so changing the format
        // breaks its parsing.
        Log.i(TAG, "status " + aStatus + " " + aMessage);
        if (aMessage != null && aMessage.length() > 0) {
            Toast.makeText(this, aMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void isSupportFlash(boolean aIsSupportFlash) {
        // This screen has no flash button to show or hide.
    }

    @Override
    public void captureResult(int aStatus, byte[] aCardImage, byte[] aOrgImage) {
        save(aCardImage, "card.jpg");
        save(aOrgImage, "original.jpg");
    }

    private void save(byte[] aJpeg, String aName) {
        // A null image is skipped, so a missing card image does not stop the original from being
        // saved.
        if (aJpeg == null) {
            return;
        }
        // File(parent, child) adds the separator, so the store path works with or without a
        // trailing "/".
        File file = new File(Define.CustomAPI.mStorePath, aName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(aJpeg);
            } finally {
                out.close();
            }
            Log.i(TAG, "saved " + file);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
        }
    }
}
