/*
 * Runs the example app end to end: it points the shadow camera at the image file named by the
 * scene system property, then starts the package's launch activity with an added SIGNATURE extra.
 * It waits 1500 ms so the controls are set up, then delivers three preview frames, waiting for
 * each frame's status before sending the next, asks for a capture and delivers one more frame.
 * Afterwards it prints the activity's log messages and the size of every file in the store path.
 */
package com.zenvetia.idcardexample;

import android.content.Context;
import android.content.Intent;

import com.zenvetia.camera.Define;
import com.zenvetia.stubs.ShadowPhoneCamera;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The example's host here (README): starts its launcher activity under Robolectric with the
 * camera device stand-in looking at the image file given as -Dscene, delivers preview frames,
 * asks for doCapture, and prints the statuses and the files saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class ExampleLauncher {

    @Test
    public void launch() throws Exception {
        // Paths.get throws if the scene property is missing, so the launch needs it set.
        ShadowPhoneCamera.setScene(Paths.get(System.getProperty("scene")));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        CardCameraActivity camera = Robolectric.buildActivity(CardCameraActivity.class, launch.putExtra("SIGNATURE", ""))
                .setup().get();
        CardCameraRun.idle(1500);

        for (int frame = 0; frame < 3; frame++) {
            ShadowPhoneCamera.deliverPreviewFrame();
            // Status indexes count from 0 in delivery order, so frame n waits for status n.
            CardCameraRun.awaitStatus(frame);
        }
        camera.doCapture();
        ShadowPhoneCamera.deliverPreviewFrame();
        CardCameraRun.awaitStatus(3);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CardCameraActivity")) {
            System.out.println(item.msg);
        }
        // listFiles gives null, and the loop throws, if the store path is not a readable
        // directory.
        for (File file : new File(Define.CustomAPI.mStorePath).listFiles()) {
            System.out.println(file + ": " + file.length() + " bytes");
        }
    }
}
