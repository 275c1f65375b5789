/*
 * Helpers for the example's tests. intent builds a start intent with SIGNATURE and STORE_PATH, and
 * start builds CardCameraActivity and idles 1.5 s of looper time. statuses and awaitStatus read
 * back the statuses CardCameraActivity logs under its tag. idle advances Robolectric's main looper
 * in 15 ms frames, and cardScene draws the PNG scene for the camera.
 */
package com.zenvetia.idcardexample;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the example's camera screen as an app does, and reads the statuses it reports. */
final class CardCameraRun {
    /**
     * Built once when the class loads, and ends with "/".
     */
    static final String STORE_PATH = Environment.getExternalStorageDirectory() + "/cards/";

    private CardCameraRun() {
    }

    static Intent intent() {
        return new Intent().putExtra("SIGNATURE", "no-licence").putExtra("STORE_PATH", STORE_PATH);
    }

    /** The camera screen started with aIntent, once its preview runs and its first focus is done. */
    static CardCameraActivity start(Intent aIntent) {
        CardCameraActivity activity = Robolectric.buildActivity(CardCameraActivity.class, aIntent).setup().get();
        idle(1500);
        return activity;
    }

    /** Lets aMillis pass a frame at a time, as on a phone (the camera screen lays out on every frame). */
    static void idle(long aMillis) {
        for (long t = 0; t < aMillis; t += 15) {
            // The last frame is clipped to what remains; for example, idle(40) advances 15, 15,
            // then 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, aMillis - t)));
        }
    }

    /** The statuses reported so far, as "code message". */
    static List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Only log items starting with "status " count, and the prefix is cut off, leaving "code
        // message".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CardCameraActivity")) {
            if (item.msg.startsWith("status ")) {
                statuses.add(item.msg.substring("status ".length()));
            }
        }
        return statuses;
    }

    /** Lets detection run until a status beyond the aKnown first ones is reported (at most about 10 s); that status. */
    static String awaitStatus(int aKnown) throws InterruptedException {
        // aKnown is the count already seen, so index aKnown is the first new status. Each round
        // gives 15 ms of looper time plus 20 ms of real time for background detection.
        for (int i = 0; i < 300 && statuses().size() <= aKnown; i++) {
            idle(15);
            Thread.sleep(20);
        }
        List<String> statuses = statuses();
        // Null when no new status arrived within the rounds.
        return statuses.size() > aKnown ? statuses.get(aKnown) : null;
    }

    /** A scene: a light card of aCardWidth x aCardHeight in the middle of a dark plain background (none for 0). */
    static byte[] cardScene(int aCardWidth, int aCardHeight) throws IOException {
        BufferedImage scene = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        g.setColor(new Color(0x5D4037));
        g.fillRect(0, 0, 1920, 1080);
        g.setColor(new Color(0xE3F2FD));
        // The card is centred; for example, 1032 x 648 starts at (444, 216).
        g.fillRect((1920 - aCardWidth) / 2, (1080 - aCardHeight) / 2, aCardWidth, aCardHeight);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(scene, "png", png);
        return png.toByteArray();
    }
}
