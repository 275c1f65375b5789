/*
 * Robolectric tests of the Camera activity as started from the sample's intent, on a 360 x 640 dp
 * xxhdpi portrait screen (1080 x 1920 px). ShadowPhoneCamera plays the camera device, and failures
 * are scripted on it per test. Each test starts the sample, takes the intent its button starts and
 * launches the camera with it. It then checks views, camera parameters, result codes and how
 * transCoor maps a touch to a focus area.
 */
package com.zenvetia.idcamerasampleaar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.R;
import com.zenvetia.stubs.ShadowPhoneCamera;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The ID camera v1 screen, started from the sample's intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class CameraTest {

    @Before
    public void setUp() {
        // Clears the open camera and any scripted failure, such as setFocusFails, so one test
        // cannot leak into the next.
        ShadowPhoneCamera.reset();
    }

    private static Camera start(String aStorePath) {
        // Sample, then its intent (a null path keeps the sample's default), then the camera screen
        // started and idled past its first focus.
        return CameraRun.startCamera(CameraRun.cameraIntent(CameraRun.startSample(), aStorePath)).get();
    }

    private static int resourceOf(android.graphics.drawable.Drawable aDrawable) {
        // The resource id the drawable was created from, as recorded by its shadow.
        return shadowOf(aDrawable).getCreatedFromResId();
    }

    @Test
    public void screenShowsTheExtrasAndMakesTheStoreFolder() {
        // The path ends with "/", like the sample's default path.
        String storePath = new File(Environment.getExternalStorageDirectory(), "shots").getPath() + "/";
        Camera camera = start(storePath);

        // The folder did not exist before the screen started, so starting the camera must have
        // made it.
        assertTrue(new File(storePath).isDirectory());
        View bar = camera.findViewById(R.id.control_bar);
        // The sample sends R.color.tool_bar_color as TOOL_BAR_COLOR; the bar must take that
        // colour.
        assertEquals(camera.getResources().getColor(com.zenvetia.idcamerasampleaar.R.color.tool_bar_color),
                ((ColorDrawable) bar.getBackground()).getColor());
        ImageView focusFrame = camera.findViewById(R.id.iv_focus_green);
        assertEquals(com.zenvetia.idcamerasampleaar.R.drawable.ic_focus, resourceOf(focusFrame.getDrawable()));
        View cardGuide = camera.findViewById(R.id.side_rectangle);
        assertEquals(com.zenvetia.idcamerasampleaar.R.drawable.camera_frontside, resourceOf(cardGuide.getBackground()));
        assertTrue(camera.findViewById(R.id.shutter_button).isShown());
        assertTrue(camera.findViewById(R.id.btn_camera_done).isShown());
    }

    @Test
    public void screenUsesItsOwnArtWhenTheExtrasAreMissing() {
        // Only STORE_PATH is set; none of the art or colour extras are sent.
        Intent intent = new Intent().putExtra("STORE_PATH", Environment.getExternalStorageDirectory() + "/");
        // setClass aims the intent at Camera, using the sample activity as the package context.
        Camera camera = CameraRun.startCamera(intent.setClass(CameraRun.startSample(), Camera.class)).get();

        View bar = camera.findViewById(R.id.control_bar);
        // Without the extras, the bar uses the library's camera_background and the focus frame its
        // own ic_focus_focused_white.
        assertEquals(camera.getResources().getColor(R.color.camera_background), ((ColorDrawable) bar.getBackground()).getColor());
        ImageView focusFrame = camera.findViewById(R.id.iv_focus_green);
        assertEquals(R.drawable.ic_focus_focused_white, resourceOf(focusFrame.getDrawable()));
    }

    @Test
    public void focusesByItselfAfterStart() {
        Camera camera = start(null);

        Parameters parameters = ShadowPhoneCamera.getOpenCamera().getParameters();
        // After the idle in start, the open camera has been put in "auto" focus mode.
        assertEquals("auto", parameters.getFocusMode());
        // a successful focus leaves the focus frame of the extras behind its markers
        View focusRectangle = camera.findViewById(R.id.focus_rectangle);
        assertEquals(com.zenvetia.idcamerasampleaar.R.drawable.ic_focus, resourceOf(focusRectangle.getBackground()));
    }

    @Test
    public void touchFocusesThereAndShowsTheMarkers() {
        Camera camera = start(null);
        View white = camera.findViewById(R.id.iv_focus_white);
        View red = camera.findViewById(R.id.iv_focus_red);
        View green = camera.findViewById(R.id.iv_focus_green);

        touch(camera, 270, 480);
        // While the touch focus runs, the white marker shows and the green one does not.
        assertTrue(white.isShown() && !green.isShown());
        Parameters parameters = ShadowPhoneCamera.getOpenCamera().getParameters();
        // The expected rect is transCoor's result for the same point. Both focus and metering
        // areas must be exactly that one rect with weight 400.
        Rect expected = rect(camera.transCoor(270, 480));
        assertArea(expected, parameters.getFocusAreas());
        assertArea(expected, parameters.getMeteringAreas());
        CameraRun.idle(45); // the camera reports focus: the green marker goes to the touch, then all are cleared
        // The green marker's margins put its top-left corner this many pixels up and left of the
        // touch point.
        int space = (int) camera.getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) green.getLayoutParams();
        assertEquals(270 - space, at.leftMargin);
        assertEquals(480 - space, at.topMargin);
        assertFalse(white.isShown() || green.isShown());

        // Makes the next focus report failure, so the red marker path is taken.
        ShadowPhoneCamera.setFocusFails(true);
        touch(camera, 800, 1500);
        CameraRun.idle(45);
        assertTrue(red.isShown() && !green.isShown());
        // After a further 300 ms the red marker is hidden again.
        CameraRun.idle(300);
        assertFalse(red.isShown());
    }

    private static void touch(Camera aCamera, int aX, int aY) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN on the frame view is enough to start a touch focus.
        aCamera.findViewById(R.id.frame).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, aX, aY, 0));
    }

    /**
     * transCoor returns left, top, right, bottom in that order.
     */
    private static Rect rect(int[] aArea) {
        return new Rect(aArea[0], aArea[1], aArea[2], aArea[3]);
    }

    private static void assertArea(Rect aExpected, List<Area> aAreas) {
        assertEquals(1, aAreas.size());
        assertEquals(aExpected, aAreas.get(0).rect);
        assertEquals(400, aAreas.get(0).weight);
    }

    @Test
    public void cancelButtonEndsWithCode2() {
        Camera camera = start(null);
        // btn_camera_done acts as cancel: code 2 and no IMAGE_NAME in the result.
        camera.findViewById(R.id.btn_camera_done).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(2, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        assertFalse(shadowOf(camera).getResultIntent().hasExtra("IMAGE_NAME"));
    }

    @Test
    public void volumeKeysAreIgnoredAndAnyOtherKeyEndsWithCode2() {
        Camera camera = start(null);
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(camera.isFinishing());

        // MENU is not a volume key, so it ends the screen with code 2.
        camera.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(camera.isFinishing());
        assertEquals(2, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
    }

    @Test
    public void cameraKeysFocusAndSnapAndBackWaitsForTheQueuedPicture() throws Exception {
        // A store path is given so the queued picture can be written.
        Camera camera = start(Environment.getExternalStorageDirectory() + "/");
        camera.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.shutter_button).performClick(); // the picture waits for the focus
        // BACK while a picture is queued does not finish at once. The screen ends only after the
        // picture, with code 0.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(camera.isFinishing());

        CameraRun.untilFinishing(camera);
        assertEquals(0, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));

        camera = start(null);
        // The CAMERA key alone takes a picture and ends with code 0.
        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        CameraRun.untilFinishing(camera);
        assertEquals(0, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
    }

    @Test
    public void leavingBeforeTheControlsShowStartsThePreviewAgainOnReturn() {
        Intent intent = CameraRun.cameraIntent(CameraRun.startSample(), null);
        // setup without the 3 s idle, so the pause comes before the controls show. Resuming must
        // reopen the camera and show the shutter.
        ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class, intent).setup();
        controller.pause();
        CameraRun.idle(3000);
        controller.resume();

        assertNotNull(ShadowPhoneCamera.getOpenCamera());
        assertTrue(controller.get().findViewById(R.id.shutter_button).isShown());
    }

    // 1080 x 1920 with a 240 px control bar: the standard is 1680 x 1080, which no size matches.
    @Test
    public void picksThePictureSizeNearestTheStandardPixelsAndAPreviewOfItsShape() {
        start(null);

        Parameters parameters = ShadowPhoneCamera.getOpenCamera().getParameters();
        assertEquals("1920x1080", size(parameters.getPictureSize()));
        assertEquals("1920x1080", size(parameters.getPreviewSize()));
    }

    // 720 x 1440 with a 160 px control bar: the standard is 1280 x 720, which a size matches.
    @Test
    @Config(qualifiers = "w360dp-h720dp-port-xhdpi")
    public void picksThePictureSizeThatMatchesTheStandardExactly() {
        start(null);

        Parameters parameters = ShadowPhoneCamera.getOpenCamera().getParameters();
        assertEquals("1280x720", size(parameters.getPictureSize()));
        assertEquals("1280x720", size(parameters.getPreviewSize()));
    }

    private static String size(android.hardware.Camera.Size aSize) {
        return aSize.width + "x" + aSize.height;
    }

    @Test
    public void transCoorMapsEachQuadrantToCameraAreaUnitsAndClamps() {
        Camera camera = start(null);
        // The surface size fields are static, so these values override what the started screen
        // laid out and apply to every call below.
        Camera.mSurfaceWidth = 1000;
        Camera.mSurfaceHeight = 2000;

        // For example, (250, 500) on 1000 x 2000 is the point (-500, -500) on the -1000..1000
        // grid, with 50 on each side.
        assertArrayEquals(new int[] { -550, -550, -450, -450 }, camera.transCoor(250, 500));
        assertArrayEquals(new int[] { 450, -550, 550, -450 }, camera.transCoor(750, 500));
        assertArrayEquals(new int[] { -550, 450, -450, 550 }, camera.transCoor(250, 1500));
        assertArrayEquals(new int[] { 450, 450, 550, 550 }, camera.transCoor(750, 1500));
        // near the left edge the area shrinks to the distance from the edge
        assertArrayEquals(new int[] { -990, -510, -970, -490 }, camera.transCoor(10, 500));
        // outside the surface: the fixed small area
        assertArrayEquals(new int[] { 203, -80, 205, -78 }, camera.transCoor(1000, 300));

        Camera.mSurfaceWidth = 4000;
        Camera.mSurfaceHeight = 4000;
        // (60, 100) on 4000 x 4000 centres at (-970, -950). Fifty either side would cross -1000,
        // so left and top clamp to -1000 while right and bottom stay at centre + 50.
        assertArrayEquals(new int[] { -1000, -1000, -920, -900 }, camera.transCoor(60, 100));
    }
}
