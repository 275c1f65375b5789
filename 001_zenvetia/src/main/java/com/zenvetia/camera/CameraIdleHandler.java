/*
 * Runs ImageManager.ensureOSXCompatibleFolder once when the message queue it is added to runs out
 * of ready messages: queueIdle returns false, and a queue removes an IdleHandler after a false
 * return. When the static $change is set, queueIdle and the constructor hand their work to its
 * _access$dispatch. access$super and the super$ helpers let that dispatcher call the Object
 * methods of an instance, chosen by signature hash.
 */
package com.zenvetia.camera;

import android.os.MessageQueue;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CameraIdleHandler implements MessageQueue.IdleHandler {

    public static final long serialVersionUID = 0L;

    public static transient volatile IncrementalChange $change;

    public final Camera camera;

    public CameraIdleHandler(Camera camera) {
        IncrementalChange change = $change;

        this.camera = camera;
        if (change != null) {
            Object[] arg = {null, camera, new Object[0]};
            Object[] args = (Object[]) change._access$dispatch("init$args.([Lcom/zenvetia/camera/Camera$2;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)Ljava/lang/Object;", arg);
            Object[] bodyArgs = (Object[]) args[0];
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/zenvetia/camera/Camera$2;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)V", bodyArgs);
            // Leaves the constructor once init$body has run; camera was assigned above, so it is
            // set on this path too.
            return;
        }
    }

    @Override
    public boolean queueIdle() {
        IncrementalChange change = $change;
        if (change != null) {
            Object[] arg = {this};
            // The dispatcher's result is cast to Boolean and unboxed, so a null result throws
            // NullPointerException. The value decides whether the queue keeps this handler.
            return (Boolean) change._access$dispatch("queueIdle.()Z", arg);
        } else {
            ImageManager.ensureOSXCompatibleFolder();
            // False makes MessageQueue remove this handler after this call, so the folder check
            // does not repeat on later idle periods unless the handler is added again.
            return false;
        }
    }

    // Routes instant-run calls to the superclass methods by signature hash
    public static Object access$super(CameraIdleHandler instance, String methodSignature, Object... args) {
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
                            methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/zenvetia/camera/Camera$2"));
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Throws its argument unchanged. The cast to T only makes a checked Throwable legal to throw
     * here, and the declared return value is never produced.
     */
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
