/*
 * Robolectric tests for the camera library's helpers. They cover CameraSettings upgrading and
 * reading values through ComboPreferences' global and per-camera stores, Camera's time helpers,
 * SideRectangle's background drawable and CameraPreference's title attribute. Each test builds its
 * own objects over the application context.
 */
package com.zenvetia.idcamerasampleaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPreference;
import com.zenvetia.camera.CameraSettings;
import com.zenvetia.camera.ComboPreferences;
import com.zenvetia.camera.R;
import com.zenvetia.camera.SideRectangle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsUpgradeTheStoredVersions() {
        ComboPreferences preferences = new ComboPreferences(context);
        // The local store is chosen by camera id, so an id must be set before getLocal is used.
        preferences.setLocalId(context, 0);
        SharedPreferences global = preferences.getGlobal();
        // The version is stored as a string, so the upgrade has to replace a value of the wrong
        // type; the asserts then read it back as an int.
        global.edit().putString(CameraSettings.KEY_VERSION, "old").commit();

        CameraSettings.upgradeGlobalPreferences(global);
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());

        assertEquals(CameraSettings.CURRENT_VERSION, global.getInt(CameraSettings.KEY_VERSION, 0));
        assertEquals(CameraSettings.CURRENT_LOCAL_VERSION, preferences.getLocal().getInt(CameraSettings.KEY_LOCAL_VERSION, 0));
    }

    @Test
    public void preferredCameraIdIsZeroUnlessStored() {
        SharedPreferences global = new ComboPreferences(context).getGlobal();
        // With nothing stored, the preferred id reads as 0.
        assertEquals(0, CameraSettings.readPreferredCameraId(global));

        global.edit().putString(CameraSettings.KEY_CAMERA_ID, "1").commit();
        assertEquals(1, CameraSettings.readPreferredCameraId(global));
    }

    /**
     * The stored id is parsed as an integer, so a name such as "back" throws
     * NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void preferredCameraIdRefusesAStoredName() {
        SharedPreferences global = new ComboPreferences(context).getGlobal();
        global.edit().putString(CameraSettings.KEY_CAMERA_ID, "back").commit();
        CameraSettings.readPreferredCameraId(global);
    }

    @Test
    public void comboPreferencesReadTheCamerasOwnValueThenTheGlobalOne() {
        ComboPreferences preferences = new ComboPreferences(context);
        preferences.getGlobal().edit().putString(CameraSettings.KEY_FOCUS_MODE, "auto").commit();
        preferences.setLocalId(context, 1);
        preferences.getLocal().edit().putString(CameraSettings.KEY_FOCUS_MODE, "macro").commit();
        // Camera 1's own "macro" wins over the global "auto".
        assertEquals("macro", preferences.getString(CameraSettings.KEY_FOCUS_MODE, "fixed"));

        preferences.setLocalId(context, 0);
        // Camera 0's store has no focus mode, so the global value is used. A key absent from both
        // stores gives the default.
        assertEquals("auto", preferences.getString(CameraSettings.KEY_FOCUS_MODE, "fixed"));
        assertEquals("fixed", preferences.getString(CameraSettings.KEY_IMAGE_MODE, "fixed"));
    }

    @Test
    public void timeStringsAreTheCurrentTime() {
        long before = System.currentTimeMillis() / 1000;
        long stamp = Camera.currentTimeToUnixTimestamp();
        // The stamp is in seconds, so it must lie between the seconds read just before and just
        // after the call.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis() / 1000);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today = format.format(new Date());
        String time = Camera.getCurrentTimeString("yyyyMMdd");
        // The second format call covers a day change between the first format and
        // getCurrentTimeString.
        assertTrue(time.equals(today) || time.equals(format.format(new Date())));
    }

    @Test
    public void sideRectangleShowsAndClearsItsDrawable() {
        // SideRectangle is given a real started Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideRectangle side = new SideRectangle(activity, null);

        side.setDrawable(com.zenvetia.idcamerasampleaar.R.drawable.camera_frontside);
        // The shadow records which resource the background drawable was created from.
        assertEquals(com.zenvetia.idcamerasampleaar.R.drawable.camera_frontside,
                shadowOf(side.getBackground()).getCreatedFromResId());
        side.clear();
        assertNull(side.getBackground());
    }

    /**
     * A minimal subclass, so the test can construct a CameraPreference with its own attribute set.
     */
    static class ScenePreference extends CameraPreference {
        ScenePreference(Context aContext, AttributeSet aAttrs) {
            super(aContext, aAttrs);
        }
    }

    @Test
    public void cameraPreferenceTitleComesFromItsTitlesAttribute() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titles, "Scene mode").build();
        assertEquals("Scene mode", new ScenePreference(context, attrs).getTitle());
        // Without a titles attribute the title is null.
        assertNull(new ScenePreference(context, Robolectric.buildAttributeSet().build()).getTitle());
    }
}
