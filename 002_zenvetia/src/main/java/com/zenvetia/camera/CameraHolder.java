/*
 * Keeps at most one open camera device for the whole process behind a lazily created singleton.
 * Its methods are synchronized, so an open and a release from different threads can't interleave.
 * open always releases the current device before opening the one asked for.
 */
package com.zenvetia.camera;

/**
 * Holds the one camera device the process has open. open wraps the device's RuntimeException
 * (a missing, busy or disabled camera) in a CameraHardwareException.
 */
public class CameraHolder {
    private static CameraHolder sHolder;
    private android.hardware.Camera mCameraDevice;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    public synchronized android.hardware.Camera open(int aCameraId) throws CameraHardwareException {
        // Releasing first frees the device this holder already has, so opening another id, or the
        // same id again, doesn't fail just because this holder has it open.
        release();
        try {
            mCameraDevice = android.hardware.Camera.open(aCameraId);
        } catch (RuntimeException e) {
            // The earlier release left mCameraDevice null, so after a failed open the holder has
            // no device at all.
            throw new CameraHardwareException(e);
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }
}
