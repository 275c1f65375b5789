/*
 * Checked exception that wraps another throwable as its cause, reporting a camera hardware
 * failure.
 */
package com.zenvetia.camera;

public class CameraHardwareException extends Exception {

    private static final long serialVersionUID = 5038660157458475537L;

    public CameraHardwareException(Throwable aThrowable) {
        super(aThrowable);
    }

}
