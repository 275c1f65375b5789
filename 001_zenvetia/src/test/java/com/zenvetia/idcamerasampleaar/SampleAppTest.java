/*
 * Robolectric tests of the sample MainActivity and its round trip with the camera screen. They
 * cover the default store path and button, the intent started for result with its extras, and the
 * toast for an empty path. They also cover a full capture that stores a clipped card and shows its
 * name, and failure code 1 when the camera cannot open or preview. ShadowPhoneCamera is reset
 * before each test, and scenes or failures are scripted on it before the sample starts.
 */
package com.zenvetia.idcamerasampleaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.camera.Camera;
import com.zenvetia.image.PPUtility;
import com.zenvetia.stubs.ShadowPhoneCamera;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class SampleAppTest {

    @Before
    public void setUp() {
        ShadowPhoneCamera.reset();
    }

    @Test
    public void startsWithTheStorageRootAndTheCameraButton() {
        MainActivity sample = CameraRun.startSample();

        EditText path = sample.findViewById(R.id.store_path_edittext);
        assertEquals(Environment.getExternalStorageDirectory() + "/", path.getText().toString());
        assertTrue(sample.findViewById(R.id.camera_button).isShown());
    }

    @Test
    public void cameraButtonStartsTheCameraForResultWithItsExtras() {
        MainActivity sample = CameraRun.startSample();
        sample.findViewById(R.id.camera_button).performClick();

        ShadowActivity.IntentForResult started = shadowOf(sample).getNextStartedActivityForResult();
        // The sample requests code 2003 for the camera screen.
        assertEquals(2003, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Camera.class.getName(), intent.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory() + "/", intent.getStringExtra("STORE_PATH"));
        // The art and colour extras carry resource ids from the sample's own resources.
        assertEquals(R.drawable.ic_focus, intent.getIntExtra("FRAME_DRAWABLE", 0));
        assertEquals(R.drawable.camera_frontside, intent.getIntExtra("FRAME_CENTER_ICON", 0));
        assertEquals(R.color.tool_bar_color, intent.getIntExtra("TOOL_BAR_COLOR", 0));
    }

    @Test
    public void emptyPathShowsTheToastInsteadOfTheCamera() {
        MainActivity sample = CameraRun.startSample();
        ((EditText) sample.findViewById(R.id.store_path_edittext)).setText("");
        sample.findViewById(R.id.camera_button).performClick();

        // With an empty path nothing is started, so there is no recorded start to read.
        assertNull(shadowOf(sample).getNextStartedActivityForResult());
        assertEquals("請輸入儲存路徑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutterStoresTheClippedCardAndTheSampleShowsItsName() throws Exception {
        // A 1032 x 648 card in the middle of the 1920 x 1080 scene the camera will deliver.
        ShadowPhoneCamera.setScene(CameraRun.cardScene(1032, 648));
        MainActivity sample = CameraRun.startSample();
        String storePath = new File(Environment.getExternalStorageDirectory(), "cards").getPath() + "/";
        Intent intent = CameraRun.cameraIntent(sample, storePath);
        Camera camera = CameraRun.startCamera(intent).get();

        View shutter = camera.findViewById(com.zenvetia.camera.R.id.shutter_button);
        // Pressing, clicking and releasing like a finger makes ShutterButton report focus down,
        // the click, then focus up.
        shutter.setPressed(true);
        shutter.performClick();
        shutter.setPressed(false);
        CameraRun.untilFinishing(camera);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(0, result.getIntExtra("JUDGE_CODE_ID", -1));
        // The stored file is the store path followed by imagetemp.jpg.
        String image = storePath + "imagetemp.jpg";
        assertEquals(image, result.getStringExtra("IMAGE_NAME"));
        int[] size = PPUtility.getBitmapWH(image);
        // The stored picture is smaller than the full scene, so it was clipped. Each side must
        // then be within 4 px of the card.
        assertTrue(size[0] < 1920 && size[1] < 1080);
        assertEquals(1032, size[0], 4);
        assertEquals(648, size[1], 4);

        // Handing the camera's result back to the sample makes it show IMAGE_NAME.
        shadowOf(sample).receiveResult(intent, shadowOf(camera).getResultCode(), result);
        assertEquals(image, ((TextView) sample.findViewById(R.id.file_name_textview)).getText().toString());
    }

    @Test
    public void unavailableCameraEndsWithCode1AndTheSampleSaysSo() {
        // Camera id 0 cannot be opened.
        ShadowPhoneCamera.setUnavailable(0);
        MainActivity sample = CameraRun.startSample();
        Intent intent = CameraRun.cameraIntent(sample, null);
        Camera camera = CameraRun.startCamera(intent).get();

        assertTrue(camera.isFinishing());
        // The camera screen shows the library's own failure tip, and the sample then adds its own
        // toast for code 1.
        assertEquals(camera.getString(com.zenvetia.camera.R.string.Tip_failed_to_open_camera),
                ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(1, result.getIntExtra("JUDGE_CODE_ID", -1));

        shadowOf(sample).receiveResult(intent, shadowOf(camera).getResultCode(), result);
        assertEquals("Open Camera Fail!", ShadowToast.getTextOfLatestToast());

        // a camera whose preview fails to start ends the same way
        ShadowPhoneCamera.reset();
        // The reset clears the unavailable camera, so only the preview start fails this time. The
        // same intent is reused.
        ShadowPhoneCamera.setPreviewFails(true);
        camera = CameraRun.startCamera(intent).get();
        assertTrue(camera.isFinishing());
        assertEquals(1, shadowOf(camera).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
    }
}
