/*
 * Ends the camera screen on a view click: onClick calls finishCamera on the Camera given to the
 * constructor, with Define.ResultCode.NONE and false, but only while that Camera's
 * mIsTakingPicture is false. The constructor and onClick first read the static $change. When it is
 * non-null, onClick hands its work to _access$dispatch under a method-signature string, and the
 * constructor does the same after storing camera. access$super lets that dispatcher reach the
 * Object methods of an instance through private super$ helpers, chosen by the hash of a signature
 * string.
 */
package com.zenvetia.camera;

import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CameraClickListener implements View.OnClickListener {

    public static final long serialVersionUID = 0L;

    /**
     * Shared by all instances. Each method reads it once into a local, so one call follows one
     * path even if the field changes meanwhile; volatile makes a newly stored value visible to
     * other threads.
     */
    public static transient volatile IncrementalChange $change;

    public final Camera camera;

    public CameraClickListener(Camera camera) {
        IncrementalChange change = $change;

        // Assigned before $change is checked, so camera is set on both paths. With $change set,
        // init$args returns an array whose first element becomes the argument array for init$body,
        // with this placed at index 0.
        this.camera = camera;
        if (change != null) {
            Object[] arg = {null, camera, new Object[0]};
            Object[] args = (Object[]) change._access$dispatch("init$args.([Lcom/zenvetia/camera/Camera$1;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)Ljava/lang/Object;", arg);
            Object[] bodyArgs = (Object[]) args[0];
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/zenvetia/camera/Camera$1;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)V", bodyArgs);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] arg = {this, view};
            // On this path the mIsTakingPicture check and finishCamera are skipped here.
            change._access$dispatch("onClick.(Landroid/view/View;)V", arg);
        } else if (!this.camera.mIsTakingPicture) {
            // Reached only with no $change set and while the shutter is not held down; otherwise
            // the click has no local effect.
            this.camera.finishCamera(Define.ResultCode.NONE, false);
        }
    }

    // Routes instant-run calls to the superclass methods by signature hash
    public static Object access$super(CameraClickListener instance, String methodSignature, Object... args) {
        try {
            switch (methodSignature.hashCode()) {
                case -2128160755:
                    return instance.super$toString();
                case -1554832987:
                    instance.super$finalize();
                    return null;
                case -1021472056:
                    instance.super$wait(((Number) args[0]).longValue());
                    return null;
                case 201261558:
                    return instance.super$getClass();
                case 1403628309: {
                    int hashCode = instance.super$hashCode();
                    return new Integer(hashCode);
                }
                case 1814730534: {
                    boolean equals = instance.super$equals(args[0]);
                    return new Boolean(equals);
                }
                case 2025021518:
                    return instance.super$clone();
                default:
                    // Reached for any signature whose hash has no case; the message names the
                    // signature, its hash and a class string.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/zenvetia/camera/Camera$1"));
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private Class super$getClass() {
        return super.getClass();
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
