/*
 * Works out the clockwise rotation that turns a camera's picture upright on the activity's current
 * display, and passes it to the device's display orientation.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.view.Surface;

public class Util {

    /**
     * The clockwise rotation, in degrees, that makes the camera's image upright on the activity's
     * display: the sensor's mounting against the display's rotation, mirrored for a front camera.
     */
    public static int getCameraDisplayOrientation(Activity aActivity, int aCameraId, android.hardware.Camera aCamera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // The sensor's mounting angle and which way it faces come from the static camera info for
        // the id, not from the open device.
        android.hardware.Camera.getCameraInfo(aCameraId, info);
        int degrees = 0;
        // ROTATION_0 and any other value keep degrees at 0.
        switch (aActivity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's picture is mirrored, so the sum is turned the other way; for
            // example, orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For example, a back sensor mounted at 90 on a display turned 90 gives (90 - 90 + 360) %
        // 360 = 0; adding 360 keeps the value from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    public static void setCameraDisplayOrientation(Activity aActivity, int aCameraId, android.hardware.Camera aCamera) {
        aCamera.setDisplayOrientation(getCameraDisplayOrientation(aActivity, aCameraId, aCamera));
    }
}
