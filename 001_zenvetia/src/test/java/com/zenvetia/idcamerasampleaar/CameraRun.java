/*
 * Test helpers that drive the sample as a user would. startSample builds MainActivity;
 * cameraIntent optionally types a store path and clicks the camera button to capture the intent it
 * starts for result; startCamera builds the Camera activity from that intent and advances 3 s so
 * the first autofocus runs. idle and untilFinishing advance Robolectric's main looper in 15 ms
 * frames, and cardScene draws the PNG scene handed to the camera.
 */
package com.zenvetia.idcamerasampleaar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zenvetia.camera.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the sample as a user does: its launcher, its camera button, then the camera screen it asks for. */
final class CameraRun {

    /**
     * Static helpers only; never instantiated.
     */
    private CameraRun() {
    }

    static MainActivity startSample() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent the sample's camera button starts, with aStorePath typed in (null keeps the default). */
    static Intent cameraIntent(MainActivity aSample, String aStorePath) {
        if (aStorePath != null) {
            ((EditText) aSample.findViewById(R.id.store_path_edittext)).setText(aStorePath);
        }
        aSample.findViewById(R.id.camera_button).performClick();
        // Reading the next started activity consumes it. If the click started nothing, this is
        // null and .intent throws.
        return shadowOf(aSample).getNextStartedActivityForResult().intent;
    }

    /** The camera screen started with aIntent, once its first autofocus has run. */
    static ActivityController<Camera> startCamera(Intent aIntent) {
        ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class, aIntent).setup();
        idle(3000);
        return controller;
    }

    /** Lets aMillis pass a frame at a time, as on a phone (the camera screen lays out on every frame). */
    static void idle(long aMillis) {
        // The last step is clipped to what remains; for example, idle(40) advances 15, 15, then 10
        // ms.
        for (long t = 0; t < aMillis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, aMillis - t)));
        }
    }

    /** Lets the main looper and background work run until aActivity finishes (at most about 10 s). */
    static void untilFinishing(Activity aActivity) throws InterruptedException {
        for (int i = 0; i < 200 && !aActivity.isFinishing(); i++) {
            idle(45);
            // Each round advances the looper clock 45 ms and also sleeps 10 ms of real time, so
            // background threads get wall-clock time to finish their work.
            Thread.sleep(10);
        }
    }

    /** A scene: a light card of aCardWidth x aCardHeight in the middle of a dark plain background. */
    static byte[] cardScene(int aCardWidth, int aCardHeight) throws IOException {
        BufferedImage scene = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        g.setColor(new Color(0x5D4037));
        g.fillRect(0, 0, 1920, 1080);
        g.setColor(new Color(0xE3F2FD));
        // The card is centred; for example, 1032 x 648 starts at (444, 216) on the fixed 1920 x
        // 1080 scene.
        g.fillRect((1920 - aCardWidth) / 2, (1080 - aCardHeight) / 2, aCardWidth, aCardHeight);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the two colours and the card's edges reach the camera exactly as
        // drawn.
        ImageIO.write(scene, "png", png);
        return png.toByteArray();
    }
}
