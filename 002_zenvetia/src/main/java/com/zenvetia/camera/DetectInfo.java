/*
 * Mutable holder for detection state and user-action flags, with a fixed eight-slot rect array.
 */
package com.zenvetia.camera;

public class DetectInfo {
    //detect status
    public boolean mHasRect = false;
    public int[] mDetectionRect = new int[8];

    //user action status
    public boolean mIsAutoShutter = true;
    public boolean mIsCapture = false;
    public boolean mIsFrontCamera = false;
}
