/*
 * Handles messages for a Camera on the thread of the looper this Handler was bound to, choosing
 * the action by the message's what. focus_finish resets the Camera's focus state and clears the
 * point on its focus rectangle, change_focus_mode clears focus state and calls doFocus, and
 * camera_mode switches the mode interface and schedules doPeriodicTask on mPeriodicEventHandler.
 * The constructor calls Handler's no-argument constructor implicitly, so the Handler binds to the
 * creating thread's looper, and creating it on a thread without a looper throws. When the static
 * $change is set, handleMessage forwards the whole message to its _access$dispatch instead.
 * access$super and the private super$ helpers let that dispatcher call this instance's Handler and
 * Object methods, chosen by a signature hash.
 */
package com.zenvetia.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Printer;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CameraHandler extends Handler {

    public static final long serialVersionUID = 0L;

    /**
     * Read once into a local at the start of each call, so a message is handled by one path even
     * if the field changes concurrently; volatile makes a newly stored value visible across
     * threads.
     */
    public static transient volatile IncrementalChange $change;

    /**
     * Each of the three matching branches in handleMessage dereferences this. It is final and set
     * once in the constructor, before the $change check.
     */
    public final Camera camera;

    public CameraHandler(Camera camera) {
        IncrementalChange change = $change;

        // Stored on both paths. With $change set, init$args returns an array whose first element
        // becomes the argument array for init$body, with this placed at index 0.
        this.camera = camera;
        if (change != null) {
            Object[] arg = {null, camera, new Object[0]};
            Object[] args = (Object[]) change._access$dispatch("init$args.([Lcom/zenvetia/camera/Camera$3;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)Ljava/lang/Object;", arg);
            Object[] bodyArgs = (Object[]) args[0];
            bodyArgs[0] = this;
            change._access$dispatch("init$body.(Lcom/zenvetia/camera/Camera$3;Lcom/zenvetia/camera/Camera;[Ljava/lang/Object;)V", bodyArgs);
        }
    }

    @Override
    public void handleMessage(Message m) {
        IncrementalChange change = $change;
        // The message goes to the dispatcher, and super.handleMessage is not called on this path.
        if (change != null) {
            Object[] arg = {this, m};
            change._access$dispatch("handleMessage.(Landroid/os/Message;)V", arg);
        } else {
            // The what codes are tested as an if/else-if chain, so one message runs at most one
            // branch. A message that matches none of them reaches only super.handleMessage.
            if (m.what == R.id.focus_finish) {
                // Logs at debug level the reset that the next lines perform.
                Log.d("20160429devLog@@@", "msg.what == R.id.focus_finish mFocusState = FOCUS_NOT_STARTED");
                // mFocusState is set to 0 (FOCUS_NOT_STARTED) before clearFocusPoint runs on
                // mFocusRectangle.
                camera.mFocusState = Camera.FOCUS_NOT_STARTED;
                camera.mFocusRectangle.clearFocusPoint();
            } else if (m.what == R.id.change_focus_mode) {
                // clearFocusState runs first and doFocus(true) second, back to back on this
                // handler's thread, with no other message handled between them.
                camera.clearFocusState();
                camera.doFocus(true);
            } else if (m.what == R.id.camera_mode) {
                Log.d("20160429devLog222", "R.id.camera_mode");
                // Runs to completion before the periodic task is queued, so doPeriodicTask is
                // first eligible to run 1500 ms after the switch returns.
                camera.switchModeInterface();
                // The delay runs on the uptime clock, which does not advance in deep sleep. No
                // pending post is removed first, so two camera_mode messages within 1500 ms
                // schedule doPeriodicTask twice. The boolean from postDelayed, false when the
                // looper is quitting, is ignored.
                camera.mPeriodicEventHandler.postDelayed(camera.doPeriodicTask, 1500L);
            }

            // Runs for every message on this path, after any matching branch. Handler's own
            // handleMessage is empty, so the call adds nothing here.
            super.handleMessage(m);
        }
    }

    // Routes instant-run calls to the superclass methods by signature hash
    public static Object access$super(CameraHandler instance, String methodSignature, Object... args) {
        // Each case calls one super$ helper. It takes arguments from args by casting to Number or
        // to the expected type, and boxes a primitive result as Integer or Boolean; void helpers
        // return null. A wrong argument type or a too-short args array throws ClassCastException
        // or ArrayIndexOutOfBoundsException, which the catch below rethrows unchanged.
        try {
            // Keyed on the int hash of methodSignature. Overloads such as the four obtainMessage
            // forms are told apart only by their case, and each reads its own number of entries
            // from args.
            switch (methodSignature.hashCode()) {
                case -2128160755:
                    return instance.super$toString();
                case -2100490980:
                    instance.super$removeCallbacksAndMessages(args[0]);
                    return null;
                case -1943593085: {
                    // postAtTime takes an absolute time on the uptime clock, while postDelayed
                    // takes a delay from now.
                    boolean postAtTime = instance.super$postAtTime((Runnable) args[0], ((Number) args[1]).longValue());
                    return new Boolean(postAtTime);
                }
                case -1921215897: {
                    boolean postAtTime = instance.super$postAtTime((Runnable) args[0], args[1], ((Number) args[2]).longValue());
                    return new Boolean(postAtTime);
                }
                case -1829913693:
                    // Returns the looper bound at construction, which decides the thread that runs
                    // handleMessage.
                    return instance.super$getLooper();
                case -1759533234: {
                    boolean sendEmptyMessageAtTime = instance.super$sendEmptyMessageAtTime(((Number) args[0]).intValue(),
                            ((Number) args[1]).longValue());
                    return new Boolean(sendEmptyMessageAtTime);
                }
                case -1554832987:
                    instance.super$finalize();
                    return null;
                case -1021472056:
                    instance.super$wait(((Number) args[0]).longValue());
                    return null;
                case -842766737:
                    return instance.super$obtainMessage(((Number) args[0]).intValue());
                case -756875587: {
                    boolean sendMessage = instance.super$sendMessage((Message) args[0]);
                    return new Boolean(sendMessage);
                }
                case -732574752:
                    return instance.super$obtainMessage();
                case -686646420:
                    instance.super$removeMessages(((Number) args[0]).intValue());
                    return null;
                case -580870615: {
                    boolean post = instance.super$post((Runnable) args[0]);
                    return new Boolean(post);
                }
                case -430052461:
                    return instance.super$obtainMessage(((Number) args[0]).intValue(), args[1]);
                case -99070389:
                    instance.super$removeCallbacks((Runnable) args[0], args[1]);
                    return null;
                case 40891567: {
                    boolean sendMessageAtTime = instance.super$sendMessageAtTime((Message) args[0],
                            ((Number) args[1]).longValue());
                    return new Boolean(sendMessageAtTime);
                }
                case 72182663:
                    instance.super$dispatchMessage((Message) args[0]);
                    return null;
                case 201261558:
                    return instance.super$getClass();
                case 312901767:
                    instance.super$dump((Printer) args[0], (String) args[1]);
                    return null;
                case 417794120:
                    instance.super$removeMessages(((Number) args[0]).intValue(), args[1]);
                    return null;
                case 459287294: {
                    boolean sendEmptyMessage = instance.super$sendEmptyMessage(((Number) args[0]).intValue());
                    return new Boolean(sendEmptyMessage);
                }
                case 474783820: {
                    boolean sendEmptyMessageDelayed = instance.super$sendEmptyMessageDelayed(((Number) args[0]).intValue(),
                            ((Number) args[1]).longValue());
                    return new Boolean(sendEmptyMessageDelayed);
                }
                case 620931958: {
                    boolean hasMessages = instance.super$hasMessages(((Number) args[0]).intValue(), args[1]);
                    return new Boolean(hasMessages);
                }
                case 655322159:
                    instance.super$removeCallbacks((Runnable) args[0]);
                    return null;
                case 673877017:
                    instance.super$handleMessage((Message) args[0]);
                    return null;
                case 684780417: {
                    boolean sendMessageAtFrontOfQueue = instance.super$sendMessageAtFrontOfQueue((Message) args[0]);
                    return new Boolean(sendMessageAtFrontOfQueue);
                }
                case 729126170: {
                    boolean hasMessages = instance.super$hasMessages(((Number) args[0]).intValue());
                    return new Boolean(hasMessages);
                }
                case 739937715:
                    return instance.super$obtainMessage(((Number) args[0]).intValue(), ((Number) args[1]).intValue(),
                            ((Number) args[2]).intValue(), args[3]);
                case 794156929: {
                    boolean postDelayed = instance.super$postDelayed((Runnable) args[0], ((Number) args[1]).longValue());
                    return new Boolean(postDelayed);
                }
                case 876961291: {
                    boolean sendMessageDelayed = instance.super$sendMessageDelayed((Message) args[0],
                            ((Number) args[1]).longValue());
                    return new Boolean(sendMessageDelayed);
                }
                case 1115937034:
                    return instance.super$getMessageName((Message) args[0]);
                case 1306133805: {
                    boolean postAtFrontOfQueue = instance.super$postAtFrontOfQueue((Runnable) args[0]);
                    return new Boolean(postAtFrontOfQueue);
                }
                case 1403628309: {
                    int hashCode = instance.super$hashCode();
                    return new Integer(hashCode);
                }
                case 1515933839:
                    return instance.super$obtainMessage(((Number) args[0]).intValue(), ((Number) args[1]).intValue(),
                            ((Number) args[2]).intValue());
                case 1814730534: {
                    boolean equals = instance.super$equals(args[0]);
                    return new Boolean(equals);
                }
                case 2025021518:
                    return instance.super$clone();
                default:
                    // Any signature hash not listed above ends here; the message gives the
                    // signature, its hash and a class string.
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/zenvetia/camera/Camera$3"));
            }
        } catch (Throwable undeclared) {
            // Every Throwable, checked or not, leaves through rethrow$, which throws it as it is
            // instead of wrapping it.
            throw rethrow$(undeclared);
        }
    }

    /**
     * The unchecked cast to the type parameter T lets a checked Throwable be thrown without a
     * throws clause at the call site. The RuntimeException return type is never produced; it only
     * lets callers write throw rethrow$(x), which needs no return after it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$removeCallbacksAndMessages(Object token) {
        super.removeCallbacksAndMessages(token);
    }

    private boolean super$postAtTime(Runnable runnable, long uptimeMillis) {
        return super.postAtTime(runnable, uptimeMillis);
    }

    private boolean super$postAtTime(Runnable runnable, Object token, long uptimeMillis) {
        return super.postAtTime(runnable, token, uptimeMillis);
    }

    private Looper super$getLooper() {
        return super.getLooper();
    }

    private boolean super$sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return super.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    /**
     * Declared throws Throwable like Object.finalize, so only the catch in access$super keeps
     * access$super free of a throws clause.
     */
    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private Message super$obtainMessage(int what) {
        return super.obtainMessage(what);
    }

    private boolean super$sendMessage(Message message) {
        return super.sendMessage(message);
    }

    private Message super$obtainMessage() {
        return super.obtainMessage();
    }

    private void super$removeMessages(int what) {
        super.removeMessages(what);
    }

    private boolean super$post(Runnable runnable) {
        return super.post(runnable);
    }

    private Message super$obtainMessage(int what, Object obj) {
        return super.obtainMessage(what, obj);
    }

    private void super$removeCallbacks(Runnable runnable, Object token) {
        super.removeCallbacks(runnable, token);
    }

    private boolean super$sendMessageAtTime(Message message, long uptimeMillis) {
        return super.sendMessageAtTime(message, uptimeMillis);
    }

    /**
     * Handler.dispatchMessage runs the message's callback if it has one and may otherwise reach
     * handleMessage, so calling it can re-enter the camera branches of this class.
     */
    private void super$dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }

    private Class super$getClass() {
        return super.getClass();
    }

    private void super$dump(Printer printer, String prefix) {
        super.dump(printer, prefix);
    }

    private void super$removeMessages(int what, Object obj) {
        super.removeMessages(what, obj);
    }

    private boolean super$sendEmptyMessage(int what) {
        return super.sendEmptyMessage(what);
    }

    private boolean super$sendEmptyMessageDelayed(int what, long delayMillis) {
        return super.sendEmptyMessageDelayed(what, delayMillis);
    }

    private boolean super$hasMessages(int what, Object obj) {
        return super.hasMessages(what, obj);
    }

    private void super$removeCallbacks(Runnable runnable) {
        super.removeCallbacks(runnable);
    }

    /**
     * Calls Handler's empty handleMessage directly, bypassing the camera branches in this class.
     */
    private void super$handleMessage(Message message) {
        super.handleMessage(message);
    }

    private boolean super$sendMessageAtFrontOfQueue(Message message) {
        return super.sendMessageAtFrontOfQueue(message);
    }

    private boolean super$hasMessages(int what) {
        return super.hasMessages(what);
    }

    private Message super$obtainMessage(int what, int arg1, int arg2, Object obj) {
        return super.obtainMessage(what, arg1, arg2, obj);
    }

    /**
     * delayMillis counts on the uptime clock, the same clock as the 1500 ms delay used in
     * handleMessage.
     */
    private boolean super$postDelayed(Runnable runnable, long delayMillis) {
        return super.postDelayed(runnable, delayMillis);
    }

    private boolean super$sendMessageDelayed(Message message, long delayMillis) {
        return super.sendMessageDelayed(message, delayMillis);
    }

    private String super$getMessageName(Message message) {
        return super.getMessageName(message);
    }

    private boolean super$postAtFrontOfQueue(Runnable runnable) {
        return super.postAtFrontOfQueue(runnable);
    }

    private int super$hashCode() {
        return super.hashCode();
    }

    private Message super$obtainMessage(int what, int arg1, int arg2) {
        return super.obtainMessage(what, arg1, arg2);
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
