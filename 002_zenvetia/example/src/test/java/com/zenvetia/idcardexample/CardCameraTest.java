/*
 * Drives CardCameraActivity under Robolectric against ShadowPhoneCamera on a 1920 x 1080 landscape
 * preview. Each test sets a scene, starts the activity through CardCameraRun, pushes preview
 * frames, then checks the numbered statuses, toasts, overlay pixels and saved JPEG files. Statuses
 * are awaited by their index in delivery order, so a frame must be pushed before its status is
 * awaited. Define.CustomAPI is static and shared by every test and the activity, and the shadow
 * camera keeps its scene and failure settings between calls, which is why both are reset around
 * each test.
 */
package com.zenvetia.idcardexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.media.MediaActionSound;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetia.camera.Define;
import com.zenvetia.camera.R;
import com.zenvetia.stubs.ShadowPhoneCamera;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;

/** The ID card library's Camera as the example app joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class CardCameraTest {

    @Before
    public void setUp() {
        // Clears the scene, the failure switches and the open device that an earlier test left in
        // the shadow camera.
        ShadowPhoneCamera.reset();
    }

    @After
    public void tearDown() {
        // The flag is static, so a test that turns on the front camera would otherwise start every
        // later test on camera 1.
        Define.CustomAPI.mIsFrontCamera = false;
    }

    /**
     * Works only on views whose background is a plain ColorDrawable; any other drawable fails the
     * cast.
     */
    private static int colorOf(View aView) {
        return ((ColorDrawable) aView.getBackground()).getColor();
    }

    @Test
    public void startsWithItsColoursOcrDataBackCameraAndMask() {
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        assertEquals(Define.CustomAPI.mBackgroundColor, colorOf(camera.findViewById(R.id.relative_layout_bar)));
        assertEquals(Define.CustomAPI.mToolBarColor, colorOf(camera.findViewById(R.id.relative_layout)));
        // Each OCR data file must be copied into the app's data directory with some content before
        // detection can run.
        for (String data : new String[] { "bphrase1.big", "cocr_dts", "cocr_trad", "phb5.dat", "tab_b5.dat" }) {
            assertTrue(data, new File(camera.getApplicationInfo().dataDir, data).length() > 0);
        }
        // With mIsFrontCamera false the activity opens camera 0 and keeps the device open.
        assertEquals(0, camera.mCameraID);
        assertNotNull(ShadowPhoneCamera.getOpenCamera());
        assertTrue(camera.findViewById(R.id.iv_mask).isShown());
        assertEquals("no-licence", Define.CustomAPI.mSignature);
        assertEquals(CardCameraRun.STORE_PATH, Define.CustomAPI.mStorePath);
        assertTrue(new File(CardCameraRun.STORE_PATH).isDirectory());
    }

    @Test
    public void storesUnderIdcardImageWithoutAStorePath() {
        android.content.Intent intent = CardCameraRun.intent();
        // Without the STORE_PATH extra the store path falls back to IDCARD_IMAGE under external
        // storage, with a trailing separator, and the folder is created.
        intent.removeExtra("STORE_PATH");
        CardCameraRun.start(intent);

        String folder = Environment.getExternalStorageDirectory() + File.separator + "IDCARD_IMAGE/";
        assertEquals(folder, Define.CustomAPI.mStorePath);
        assertTrue(new File(folder).isDirectory());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewFramesReportTheCardAndDrawItsCorners() throws Exception {
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(1300, 820));
        ShadowPhoneCamera.deliverPreviewFrame();
        // The first card frame reports code 2 with the licence failure text and shows the same
        // text as a toast.
        assertEquals("2 " + camera.getString(R.string.license_failure), CardCameraRun.awaitStatus(0));
        assertEquals(camera.getString(R.string.license_failure), ShadowToast.getTextOfLatestToast());
        // the overlay was hidden, so it has a size only from the second frame on
        ShadowPhoneCamera.deliverPreviewFrame();
        CardCameraRun.awaitStatus(1);
        // the card's top edge, from x 310 to 1609 at y 130 of the 1920 x 1080 preview, drawn on the RectView
        View corners = camera.findViewById(R.id.iv_card_image_rect);
        assertTrue(corners.isShown());
        Bitmap drawn = Bitmap.createBitmap(corners.getWidth(), corners.getHeight(), Bitmap.Config.ARGB_8888);
        corners.draw(new Canvas(drawn));
        // The middle of the top edge is at x 960 on y 130, the left edge is at x 310, and the
        // centre at (960, 540) stays transparent, so only the outline is drawn.
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(960, 130));
        assertEquals(Define.CustomAPI.mDetectionLineColor, drawn.getPixel(310, 540));
        assertEquals(0, drawn.getPixel(960, 540));

        // An empty scene gives code 1, not found.
        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(0, 0));
        ShadowPhoneCamera.deliverPreviewFrame();
        assertEquals("1 " + camera.getString(R.string.detection_fail_not_found), CardCameraRun.awaitStatus(2));

        // A 400 x 250 card is found but reported as code 3, too small.
        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(400, 250));
        ShadowPhoneCamera.deliverPreviewFrame();
        assertEquals("3 " + camera.getString(R.string.detection_fail_image_small), CardCameraRun.awaitStatus(3));
    }

    @Test
    public void doCaptureHandsOverTheCardAndTheOriginal() throws Exception {
        // The scene is set before the start so that the very first frame already shows the card.
        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(1300, 820));
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());
        // doCapture only marks the next frame; the frame delivered after it is the one that is
        // captured and reported as "10 " with no text.
        camera.doCapture();
        ShadowPhoneCamera.deliverPreviewFrame();

        assertEquals("10 ", CardCameraRun.awaitStatus(0));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        BitmapFactory.Options card = size(CardCameraRun.STORE_PATH + "card.jpg");
        // The cropped card comes out 1300 x 820, within 4 pixels, while the original frame is
        // larger in both directions.
        assertEquals(1300, card.outWidth, 4);
        assertEquals(820, card.outHeight, 4);
        BitmapFactory.Options original = size(CardCameraRun.STORE_PATH + "original.jpg");
        assertTrue(original.outWidth > card.outWidth && original.outHeight > card.outHeight);
        // A capture saves the files but leaves the activity open.
        assertFalse(camera.isFinishing());

        // with no card in sight, the card frame is handed over as both pictures
        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(0, 0));
        camera.doCapture();
        ShadowPhoneCamera.deliverPreviewFrame();
        assertEquals("10 ", CardCameraRun.awaitStatus(1));
        card = size(CardCameraRun.STORE_PATH + "card.jpg");
        original = size(CardCameraRun.STORE_PATH + "original.jpg");
        // With no card in view, card.jpg is wider than 1300 but narrower than the 1920 preview,
        // and original.jpg has exactly the same size.
        assertTrue(card.outWidth > 1300 && card.outWidth < 1920);
        assertEquals(card.outWidth, original.outWidth);
        assertEquals(card.outHeight, original.outHeight);
    }

    @Test
    public void aScreenLeftBeforeItsControlsAreSetUpDetectsAgainOnReturn() throws Exception {
        ActivityController<CardCameraActivity> controller = Robolectric
                .buildActivity(CardCameraActivity.class, CardCameraRun.intent()).setup();
        CardCameraRun.idle(300);
        // Pausing at 300 ms leaves the screen before its controls exist; idling 1500 ms then
        // passes the point where they would have been set up.
        controller.pause(); // the controls are set up 1 s after the start
        CardCameraRun.idle(1500);
        controller.resume();

        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(1300, 820));
        // After the resume the frame is still taken and detected, giving the same code 2 as a
        // fresh start.
        assertTrue(ShadowPhoneCamera.deliverPreviewFrame());
        assertEquals("2 " + controller.get().getString(R.string.license_failure), CardCameraRun.awaitStatus(0));
    }

    @Test
    public void frontCameraHidesTheMaskAndCapturesTheTurnedFrame() throws Exception {
        // Set before the start, because the activity reads this flag when it picks its camera.
        Define.CustomAPI.mIsFrontCamera = true;
        ShadowPhoneCamera.setScene(CardCameraRun.cardScene(1300, 820));
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        // The front camera is camera 1, and the card mask is hidden for it.
        assertEquals(1, camera.mCameraID);
        assertFalse(camera.findViewById(R.id.iv_mask).isShown());
        camera.doCapture();
        ShadowPhoneCamera.deliverPreviewFrame();
        assertEquals("10 ", CardCameraRun.awaitStatus(0));
        BitmapFactory.Options original = size(CardCameraRun.STORE_PATH + "original.jpg");
        // The saved original is taller than wide, so the landscape frame was turned before saving,
        // and no card.jpg is written.
        assertTrue(original.outHeight > original.outWidth);
        assertFalse(new File(CardCameraRun.STORE_PATH + "card.jpg").exists());
    }

    private static BitmapFactory.Options size(String aJpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the JPEG header into outWidth and outHeight, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aJpeg, options);
        return options;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publicControlsReachTheCameraAndTheOverlay() {
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        // Operate status 1 turns on the card side check and status 2 turns it off.
        camera.setOperateStatus(1);
        assertTrue(Define.CustomAPI.mIsCheckCardSide);
        camera.setOperateStatus(2);
        assertFalse(Define.CustomAPI.mIsCheckCardSide);
        camera.setAutoCapture(false);
        assertFalse(camera.getAutoCapture());
        // A capture requested while auto capture is off must not throw; nothing else is checked
        // about it.
        camera.doCapture();
        camera.setAutoCapture(true);
        assertTrue(camera.getAutoCapture());

        camera.turnLightOn();
        // Each check reads the parameters fresh from the open device, so it sees the value the
        // activity has just set.
        assertEquals("torch", parameters().getFlashMode());
        camera.turnLightOff();
        assertEquals("off", parameters().getFlashMode());
        assertTrue(camera.isSupportZoom());
        // Zoom steps 1 and 2 map to device zoom values 10 and 15, and step 0 goes back to 0.
        camera.setZoom(1);
        assertEquals(10, parameters().getZoom());
        camera.setZoom(2);
        assertEquals(15, parameters().getZoom());
        camera.setZoom(0);
        assertEquals(0, parameters().getZoom());

        View corners = camera.findViewById(R.id.iv_card_image_rect);
        // A null paint hides the corner overlay; a real paint makes it draw with that paint.
        camera.setDetectionLinePaint(null);
        assertFalse(corners.isShown());
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        green.setStrokeWidth(9);
        camera.setDetectionLinePaint(green);
        ((com.zenvetia.image.RectView) corners).setCornerRect(new int[] { 100, 500, 900, 500, 100, 100, 900, 100 });
        // Lays the view out by hand so that it has a 1920 x 1080 area to draw into, whatever its
        // state on screen.
        corners.layout(0, 0, 1920, 1080);
        Bitmap drawn = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        corners.draw(new Canvas(drawn));
        assertEquals(Color.GREEN, drawn.getPixel(500, 100));
    }

    private static Parameters parameters() {
        return ShadowPhoneCamera.getOpenCamera().getParameters();
    }

    // a quarter of the 1920 x 1080 preview across and half down, 100 each way
    private static void assertCardArea(List<Area> aAreas) {
        assertEquals(new Rect(380, 440, 580, 640), aAreas.get(0).rect);
        // Every area the activity sets carries weight 100.
        assertEquals(100, aAreas.get(0).weight);
    }

    /** Sets the device back to continuous focus with no areas, as if no focus had been asked for. */
    private static void unfocus() {
        // Puts the device back into continuous focus with empty areas, so each later check only
        // sees areas the activity has just written.
        Parameters parameters = parameters();
        parameters.setFocusMode("continuous-picture");
        parameters.set("focus-areas", "(0,0,0,0,0)");
        parameters.set("metering-areas", "(0,0,0,0,0)");
        ShadowPhoneCamera.getOpenCamera().setParameters(parameters);
    }

    @Test
    public void doFocusAndATouchFocusOnTheCardArea() {
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        unfocus();
        // The focus key is handled without finishing the activity and sets the card focus area.
        camera.onKeyDown(KeyEvent.KEYCODE_FOCUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
        assertFalse(camera.isFinishing());
        assertCardArea(parameters().getFocusAreas());
        CardCameraRun.idle(45);

        unfocus();
        // doFocus switches to auto focus and sets both the focus area and the metering area to the
        // card area.
        camera.doFocus();
        assertEquals("auto", parameters().getFocusMode());
        assertCardArea(parameters().getFocusAreas());
        assertCardArea(parameters().getMeteringAreas());

        CardCameraRun.idle(45);
        unfocus();
        long now = SystemClock.uptimeMillis();
        // A touch at (300, 300) still focuses on the card area rather than on the point touched.
        camera.findViewById(R.id.frame).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        assertEquals("auto", parameters().getFocusMode());
        assertCardArea(parameters().getFocusAreas());
    }

    @Test
    public void finishCameraHandsOverAndEndsWithCode0() {
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());
        // finishCamera writes the given bytes unchanged to card.jpg and original.jpg, so their
        // lengths are 2 and 1, then ends with RESULT_OK and JUDGE_CODE_ID 0.
        camera.finishCamera(true, new byte[] { 1, 2 }, new byte[] { 3 });

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(0, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        assertEquals(2, new File(CardCameraRun.STORE_PATH + "card.jpg").length());
        assertEquals(1, new File(CardCameraRun.STORE_PATH + "original.jpg").length());
    }

    @Test
    public void unavailableCameraShowsTheToastAndFinishes() {
        // If camera 0 can't be opened, the activity shows the failed-to-open toast and finishes.
        ShadowPhoneCamera.setUnavailable(0);
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        assertTrue(camera.isFinishing());
        assertEquals(camera.getString(R.string.Tip_failed_to_open_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPreviewThatFailsToStartShowsTheToastAndFinishes() {
        // A preview that fails to start is handled the same way as a camera that can't be opened.
        ShadowPhoneCamera.setPreviewFails(true);
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        assertTrue(camera.isFinishing());
        assertEquals(camera.getString(R.string.Tip_failed_to_open_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraWithNoPictureSizeOver1280x720Finishes() {
        // If no picture size is larger than 1280 x 720, the activity finishes with code 0 and
        // shows no toast.
        ShadowPhoneCamera.setPictureSizes("1280x720,640x480");
        CardCameraActivity camera = CardCameraRun.start(CardCameraRun.intent());

        assertTrue(camera.isFinishing());
        assertEquals(0, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        assertNull(ShadowToast.getLatestToast());
    }
}
