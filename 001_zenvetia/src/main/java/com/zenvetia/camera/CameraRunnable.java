/*
 * Starts the preview of the Camera it holds and records in that Camera's mStartPreviewFail whether
 * the start threw. run clears the flag, calls startPreview, and sets the flag on a
 * RuntimeException, or on a CameraHardwareException outside eng builds; on an eng build that
 * exception is wrapped and rethrown from run. When the static $change is set, run and the
 * constructor pass their work to its _access$dispatch instead. access$super and the super$ helpers
 * let that dispatcher reach the Object methods of an instance.
 */
package com.zenvetia.camera;

import android.os.Build;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

/**
 * Runnable bound to a Camera; its work is the Camera's preview start.
 */
public class CameraRunnable implements Runnable {

    public static final long serialVersionUID = 0L;
    /**
     * Read once into a local at the start of each call, so one call follows one path even if the
     * field changes meanwhile.
     */
    public static transient volatile IncrementalChange $change;
    public final Camera camera;

    public CameraRunnable(Camera camera) {
        IncrementalChange change = $change;

        this.camera = camera;
        if (change != null) {
            Object[] arg = {null, camera, new Object[0]};
            Object[] args = (Object[]) change._access$dispatch("init$args.([Lcom/zenvetia/camera/Camera$4;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)Ljava/lang/Object;", arg);
            Object[] bodyArgs = (Object[]) args[0];
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/zenvetia/camera/Camera$4;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void run() {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] arg = {this};
            // On this path startPreview is not called here, and mStartPreviewFail keeps its
            // previous value.
            change._access$dispatch("run.()V", arg);
        } else {
            try {
                // mStartPreviewFail is cleared before startPreview runs. It ends false on success
                // and true when the preview fails to start, except for a CameraHardwareException
                // on an eng build.
                this.camera.mStartPreviewFail = false;
                this.camera.startPreview();
            } catch (RuntimeException x) {
                this.camera.mStartPreviewFail = true;
            } catch (CameraHardwareException x){
                // Build.TYPE is the platform build variant string, and comparing from the literal
                // side cannot throw even if it were null. On eng the wrapped exception leaves run
                // and reaches whatever thread executes this Runnable.
                if ("eng".equals(Build.TYPE)) {
                    throw new RuntimeException(x);
                } else {
                    this.camera.mStartPreviewFail = true;
                }
            }
        }
    }

    // Routes instant-run calls to the superclass methods by signature hash
    public static Object access$super(CameraRunnable instance, String methodSignature, Object... args) {
        // Throwables from the helpers, and the InstantReloadException for an unknown hash, leave
        // through rethrow$ unchanged.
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
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/zenvetia/camera/Camera$4"));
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
