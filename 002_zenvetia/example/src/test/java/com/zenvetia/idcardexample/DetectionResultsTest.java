/*
 * Checks how Camera turns detection results into status codes, success counts and refocusing, and
 * how its recognition parser accepts a card side. Detection results are delivered by calling
 * Camera's mDrawRectHandler directly, so they take effect at once without waiting for a frame.
 * Private state is read and the private doParserData method is called through reflection on
 * Camera, which CardCameraActivity must therefore extend. Each test starts from a reset shadow
 * camera and a newly started activity.
 */
package com.zenvetia.idcardexample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Message;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CardInfo;
import com.zenvetia.camera.DetectInfo;
import com.zenvetia.camera.R;
import com.zenvetia.stubs.ShadowPhoneCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What Camera makes of detection and recognition results. Recognition is licensed and the
 * stand-in always refuses, so these feed Camera's result handler and parser directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class DetectionResultsTest {
    private CardCameraActivity camera;

    @Before
    public void setUp() {
        ShadowPhoneCamera.reset();
        // A new activity for every test, so success counts, blur counts and operate status never
        // carry over from one test to the next.
        camera = CardCameraRun.start(CardCameraRun.intent());
    }

    /**
     * Reads a private field declared on Camera itself; fields declared only in the subclass can't
     * be read this way.
     */
    private Object field(String aName) throws Exception {
        Field field = Camera.class.getDeclaredField(aName);
        field.setAccessible(true);
        return field.get(camera);
    }

    /** Hands Camera a detection result, as its detection task does; the status it reports. */
    private String report(int aArg1, int aArg2, boolean aAutoShutter, boolean aCapture) throws Exception {
        DetectInfo info = new DetectInfo();
        info.mIsAutoShutter = aAutoShutter;
        info.mIsCapture = aCapture;
        info.mHasRect = true;
        // The same fixed four-corner rectangle is sent every time, so only the two message
        // arguments and the flags change from one result to the next.
        info.mDetectionRect = new int[] { 100, 800, 1300, 800, 100, 100, 1300, 100 };
        Handler results = (Handler) field("mDrawRectHandler");
        // Called directly on the handler, so the status is recorded before report returns.
        results.handleMessage(Message.obtain(results, R.id.card_detection, aArg1, aArg2, info));
        List<String> statuses = CardCameraRun.statuses();
        return statuses.get(statuses.size() - 1);
    }

    private String code(int aArg1, int aArg2) throws Exception {
        String status = report(aArg1, aArg2, true, false);
        // The code is the status up to its first space; for example "4 " followed by the blurred
        // text gives "4".
        return status.substring(0, status.indexOf(' '));
    }

    @Test
    public void statusCodesFollowTheDetectionResult() throws Exception {
        // arg1 of -1 gives code 1 whatever arg2 is; with arg1 0, each arg2 maps to its own code,
        // and -900 shares code 1 while -2 and -3 both give 12.
        assertEquals("1", code(-1, 0));
        assertEquals("2", code(0, -903));
        assertEquals("3", code(0, -1));
        assertEquals("4", code(0, -200));
        assertEquals("5", code(0, -201));
        assertEquals("6", code(0, -901));
        assertEquals("7", code(0, -902));
        assertEquals("1", code(0, -900));
        assertEquals("11", code(0, -202));
        assertEquals("12", code(0, -2));
        assertEquals("12", code(0, -3));
    }

    @Test
    public void recognisedCardsAreCountedUpToTheDetectionTimes() throws Exception {
        camera.setDetectionTimes(3);
        // After the limit is set to 3, a later 0 leaves it at 3, as the reset on the third success
        // below shows.
        camera.setDetectionTimes(0);

        // Each auto-shutter success reports "8 " and counts one; the third reaches the limit and
        // the count goes back to 0.
        assertEquals("8 ", report(0, 0, true, false));
        assertEquals("8 ", report(0, 0, true, false));
        assertEquals(2, field("mDetectionSuccessTimes"));
        assertEquals("8 ", report(0, 0, true, false));
        assertEquals(0, field("mDetectionSuccessTimes"));
        // Without auto shutter a success reports 9 with the tap-to-capture tip, and still counts.
        assertEquals("9 " + camera.getString(R.string.tip_click_capture), report(0, 0, false, false));
        assertEquals(1, field("mDetectionSuccessTimes"));
        // A blurred result resets the success count.
        assertEquals("4 " + camera.getString(R.string.image_blurred), report(0, -200, true, false));
        assertEquals(0, field("mDetectionSuccessTimes"));
    }

    @Test
    public void anAutoCaptureEndsTheDetection() throws Exception {
        camera.doCapture();
        camera.setAutoCapture(true);

        // Once a capture has been asked for, a captured result reports "10 ", clears mIsDoCapture
        // and the count, and leaves the activity open.
        assertEquals("10 ", report(0, 0, true, true));
        assertEquals(0, field("mDetectionSuccessTimes"));
        assertFalse((Boolean) field("mIsDoCapture"));
        assertFalse(camera.isFinishing());
    }

    @Test
    public void focusRestartsAfterTheBlurredTimesInARow() throws Exception {
        camera.setImageBlurredTimes(2);
        Parameters parameters = ShadowPhoneCamera.getOpenCamera().getParameters();
        parameters.setFocusMode("continuous-picture");
        ShadowPhoneCamera.getOpenCamera().setParameters(parameters);

        // The -1 between the two blurred results breaks the run, so the count starts again and
        // only the next blurred result makes two in a row, which switches focus to auto.
        report(0, -200, true, false);
        report(0, -1, true, false);
        report(0, -200, true, false);
        assertEquals("continuous-picture", ShadowPhoneCamera.getOpenCamera().getParameters().getFocusMode());
        report(0, -200, true, false);
        assertEquals("auto", ShadowPhoneCamera.getOpenCamera().getParameters().getFocusMode());
    }

    /** A recognition result buffer: field id, length, characters, ..., then 0. */
    private static short[] fields(Object... aIdsAndTexts) {
        // The 64 shorts all start at 0, so the last field is always followed by a 0; for example
        // 5051, "WANG" gives 5051, 4, 'W', 'A', 'N', 'G', 0. More than 64 shorts of fields
        // overflow the array.
        short[] result = new short[64];
        int i = 0;
        for (int f = 0; f < aIdsAndTexts.length; f += 2) {
            String text = (String) aIdsAndTexts[f + 1];
            result[i++] = ((Integer) aIdsAndTexts[f]).shortValue();
            result[i++] = (short) text.length();
            for (char c : text.toCharArray()) {
                result[i++] = (short) c;
            }
        }
        return result;
    }

    private boolean parse(short[] aResult, boolean aCheckSide, boolean aCapture) throws Exception {
        Method parser = Camera.class.getDeclaredMethod("doParserData", int.class, short[].class, boolean.class, boolean.class);
        parser.setAccessible(true);
        // The leading 0 is passed as doParserData's int argument in every call.
        return (Boolean) parser.invoke(camera, 0, aResult, aCheckSide, aCapture);
    }

    @Test
    public void theSideCheckWantsTwoFieldsOfTheExpectedSide() throws Exception {
        short[] front = fields(5051, "WANG", 6005, "1990");
        short[] back = fields(6001, "LI", 6002, "CHEN", 5054, "TAIPEI");

        // Status 0 accepts the two-field front but not the back, and a front with a single field
        // is refused too.
        camera.setOperateStatus(0);
        assertTrue(parse(front, true, false));
        assertFalse(parse(back, true, false));
        assertFalse(parse(fields(5051, "WANG"), true, false));
        // Status 1 accepts the back and refuses the front, unless the side check is turned off.
        camera.setOperateStatus(1);
        assertTrue(parse(back, true, false));
        assertFalse(parse(front, true, false));
        assertTrue(parse(front, false, false));

        camera.setOperateStatus(0);
        // Only with the capture flag set are the fields stored in mCardInfo: 5051 fills mName and
        // 6005 fills mBirthday.
        assertTrue(parse(front, true, true));
        CardInfo card = (CardInfo) field("mCardInfo");
        assertEquals("WANG", card.mName);
        assertEquals("1990", card.mBirthday);
    }
}
