/*
 * Checks three library data classes on their own, each with the application context and no
 * activity: how CardInfo.clear empties one or both sides of a card, how CameraSettings upgrades
 * stored versions in the global and per-camera preferences built by ComboPreferences and reads the
 * camera id, and where CameraPreference takes its title from.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CardInfo, the library's CameraSettings and CameraPreference. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills two front fields, the name and the ID number, and two back fields, so each clear can
     * be seen emptying one side and leaving the other.
     */
    private static CardInfo filledCard() {
        CardInfo card = new CardInfo();
        card.mName = "WANG";
        card.mIDNo = "A123";
        card.mFather = "LI";
        card.mIDSn = "S9";
        return card;
    }

    @Test
    public void clearEmptiesTheChosenSide() {
        CardInfo front = filledCard();
        front.clear(CardInfo.FRONT);
        assertEquals("", front.mName);
        assertEquals("", front.mIDNo);
        assertEquals("LI", front.mFather);

        CardInfo back = filledCard();
        back.clear(CardInfo.BACK);
        assertEquals("WANG", back.mName);
        assertEquals("", back.mFather);
        assertEquals("", back.mIDSn);

        CardInfo all = filledCard();
        all.clear(CardInfo.ALL);
        assertEquals("", all.mName);
        assertEquals("", all.mFather);
    }

    @Test
    public void settingsUpgradeTheStoredVersionsAndReadTheCameraId() {
        ComboPreferences preferences = new ComboPreferences(context);
        preferences.setLocalId(context, 1);
        SharedPreferences global = preferences.getGlobal();
        // The global version starts at 2 and the camera id is stored as the string "1".
        global.edit().putInt(CameraSettings.KEY_VERSION, 2).putString(CameraSettings.KEY_CAMERA_ID, "1").commit();
        // The local version is stored as a string, and the upgrade has to replace it with the
        // current int version before getInt can read it.
        preferences.getLocal().edit().putString(CameraSettings.KEY_LOCAL_VERSION, "x").commit();

        CameraSettings.upgradeGlobalPreferences(global);
        CameraSettings.upgradeLocalPreferences(preferences.getLocal());

        assertEquals(CameraSettings.CURRENT_VERSION, global.getInt(CameraSettings.KEY_VERSION, 0));
        assertEquals(CameraSettings.CURRENT_LOCAL_VERSION, preferences.getLocal().getInt(CameraSettings.KEY_LOCAL_VERSION, 0));
        // The camera id is read back as the int 1, parsed from the stored string.
        assertEquals(1, CameraSettings.readPreferredCameraId(global));
    }

    /**
     * Builds a preference only through CameraPreference's own constructor, so the test sees the
     * title that the constructor reads from its attributes.
     */
    static class FocusPreference extends CameraPreference {
        FocusPreference(Context aContext, AttributeSet aAttrs) {
            super(aContext, aAttrs);
        }
    }

    @Test
    public void cameraPreferenceTitleComesFromItsTitlesAttribute() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titles, "Focus mode").build();
        assertEquals("Focus mode", new FocusPreference(context, attrs).getTitle());
        // Without a titles attribute the title is null.
        assertNull(new FocusPreference(context, Robolectric.buildAttributeSet().build()).getTitle());
    }
}
