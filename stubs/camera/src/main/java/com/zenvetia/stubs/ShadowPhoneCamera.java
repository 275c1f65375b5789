/*
 * Static fields carry the runner's settings and the open camera across every instance, and only
 * reset clears most of them, so settings made in one test hold in the next until reset runs; each
 * camera keeps its Parameters as flattened text, rebuilt on every getParameters and replaced on
 * setParameters.
 */
package com.zenvetia.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a phone's camera, a device: a Robolectric shadow of android.hardware.Camera, for
 * the test class path only. Cameras 0 (back) and 1 (front), both mounted at 90 degrees, with a
 * phone's Parameters, handed out as copies as a phone does; autofocus calls back on the main
 * looper; pictures and preview frames show the scene that the runner sets (black until then).
 * The runner can also mark a camera busy, make its preview fail to start or give it other
 * picture sizes.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera {
    private static final String PICTURE_SIZES = "3264x2448,1920x1080,1280x720,640x480";
    private static final String PHONE_PARAMETERS = "picture-size=1920x1080"
            + ";preview-size=640x480;preview-size-values=1920x1080,1280x720,640x480"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp;picture-format=jpeg;picture-format-values=jpeg"
            + ";focus-mode=auto;focus-mode-values=auto,continuous-picture"
            + ";max-num-focus-areas=1;focus-areas=(0,0,0,0,0);max-num-metering-areas=1;metering-areas=(0,0,0,0,0)"
            + ";scene-mode=auto;scene-mode-values=auto,night;flash-mode=off;flash-mode-values=off,auto,on,torch"
            + ";zoom-supported=true;max-zoom=30;zoom=0";
    private static final Set<Integer> sUnavailable = new HashSet<>();
    private static BufferedImage sScene;
    private static boolean sFocusFails;
    private static boolean sPreviewFails;
    private static String sPictureSizes = PICTURE_SIZES;
    private static ShadowPhoneCamera sOpened;

    @RealObject
    private Camera mRealCamera;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mParameters = PHONE_PARAMETERS + ";picture-size-values=" + sPictureSizes;
    private Camera.PreviewCallback mPreviewCallback;
    private boolean mPreviewing;
    private Runnable mPendingFocus;

    /** The scene the camera looks at: an image file the runner gives. */
    public static void setScene(Path aImage) throws IOException {
        setScene(Files.readAllBytes(aImage));
    }

    /** The scene the camera looks at: encoded image bytes (JPEG, PNG). */
    public static void setScene(byte[] aImage) throws IOException {
        sScene = ImageIO.read(new ByteArrayInputStream(aImage));
    }

    /** Until reset, opening the camera throws, as on a phone whose camera is busy. */
    public static void setUnavailable(int aCameraId) {
        sUnavailable.add(aCameraId);
    }

    /** Whether autofocus reports a failure. */
    public static void setFocusFails(boolean aFails) {
        sFocusFails = aFails;
    }

    /** Until reset, startPreview throws, as on a phone whose camera errs. */
    public static void setPreviewFails(boolean aFails) {
        sPreviewFails = aFails;
    }

    /** Until reset, cameras opened from now on offer these picture sizes ("WxH,WxH"). */
    public static void setPictureSizes(String aSizes) {
        sPictureSizes = aSizes;
    }

    /** The camera that is open now, or null. */
    public static Camera getOpenCamera() {
        return sOpened == null ? null : sOpened.mRealCamera;
    }

    /** Hands the open camera's preview callback one NV21 frame of the scene; false when no preview runs with one. */
    public static boolean deliverPreviewFrame() {
        ShadowPhoneCamera camera = sOpened;
        if (camera == null || camera.mPreviewCallback == null || !camera.mPreviewing) {
            return false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.mPreviewCallback.onPreviewFrame(nv21(scene(size.width, size.height)), camera.mRealCamera);
        return true;
    }

    /** Back to a phone with both cameras free, no scene, its picture sizes, and focus and preview that succeed. */
    public static void reset() {
        sUnavailable.clear();
        sScene = null;
        sFocusFails = false;
        sPreviewFails = false;
        sPictureSizes = PICTURE_SIZES;
        sOpened = null;
    }

    @Implementation
    protected static Camera open(int aCameraId) {
        if (aCameraId < 0 || aCameraId >= getNumberOfCameras() || sUnavailable.contains(aCameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ReflectionHelpers.callConstructor(Camera.class);
        sOpened = Shadow.extract(camera);
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int aCameraId, Camera.CameraInfo aInfo) {
        aInfo.facing = aCameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        aInfo.orientation = 90;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, mRealCamera));
        parameters.unflatten(mParameters);
        return parameters;
    }

    @Implementation
    protected void setParameters(Camera.Parameters aParameters) {
        // The text is stored without any check, while android.hardware.Camera throws a
        // RuntimeException for a parameter that is invalid or not supported.
        mParameters = aParameters.flatten();
    }

    @Implementation
    protected void setPreviewDisplay(SurfaceHolder aHolder) {
    }

    @Implementation
    protected void setDisplayOrientation(int aDegrees) {
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback aCallback) {
        mPreviewCallback = aCallback;
    }

    @Implementation
    protected void startPreview() {
        if (sPreviewFails) {
            throw new RuntimeException("startPreview failed");
        }
        mPreviewing = true;
    }

    @Implementation
    protected void stopPreview() {
        mPreviewing = false;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback aCallback) {
        boolean focused = !sFocusFails;
        mPendingFocus = () -> aCallback.onAutoFocus(focused, mRealCamera);
        mMainHandler.post(mPendingFocus);
    }

    @Implementation
    protected void cancelAutoFocus() {
        if (mPendingFocus != null) {
            mMainHandler.removeCallbacks(mPendingFocus);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback aShutter, Camera.PictureCallback aRaw,
            Camera.PictureCallback aPostView, Camera.PictureCallback aJpeg) {
        Camera.Size size = getParameters().getPictureSize();
        byte[] jpeg = jpeg(scene(size.width, size.height));
        mPreviewing = false;
        mMainHandler.post(() -> {
            if (aShutter != null) {
                aShutter.onShutter();
            }
            if (aRaw != null) {
                aRaw.onPictureTaken(null, mRealCamera);
            }
            if (aPostView != null) {
                aPostView.onPictureTaken(null, mRealCamera);
            }
            if (aJpeg != null) {
                aJpeg.onPictureTaken(jpeg, mRealCamera);
            }
        });
    }

    @Implementation
    protected void release() {
        // Calls made after release still work here, while android.hardware.Camera throws once
        // released.
        mMainHandler.removeCallbacksAndMessages(null);
        mPreviewing = false;
        mPreviewCallback = null;
        if (sOpened == this) {
            sOpened = null;
        }
    }

    private static BufferedImage scene(int aWidth, int aHeight) {
        BufferedImage frame = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        if (sScene != null) {
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(sScene, 0, 0, aWidth, aHeight, null);
            g.dispose();
        }
        return frame;
    }

    private static byte[] jpeg(BufferedImage aFrame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(aFrame, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** NV21: the full-size Y plane, then V and U interleaved at half size. */
    private static byte[] nv21(BufferedImage aFrame) {
        int w = aFrame.getWidth();
        int h = aFrame.getHeight();
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = aFrame.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                yuv[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = w * h + (y / 2) * w + x;
                    yuv[chroma] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    yuv[chroma + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(double aValue) {
        return (int) Math.max(0, Math.min(255, Math.round(aValue)));
    }
}
