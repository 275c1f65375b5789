/*
 * Holds the preference key strings and version numbers for camera settings, and stamps stored
 * preferences with the current version. Each upgrade method reads the stored version, treating a
 * missing or unreadable value as 0. It returns early when that value already matches, and
 * otherwise writes the current version back without touching other keys.
 */
package com.zenvetia.camera;

import android.content.SharedPreferences;

/**
 * Provides utilities and keys for Camera settings.
 */
public class CameraSettings {
    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
    public static final String KEY_IMAGE_MODE = "pref_camera_imagemode_key";
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    public static final int CURRENT_VERSION = 4;
    public static final int CURRENT_LOCAL_VERSION = 1;

    public static void upgradeLocalPreferences(SharedPreferences preferences) {
        int version;
        try {
            version = preferences.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        if (version == CameraSettings.CURRENT_LOCAL_VERSION) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putInt(KEY_LOCAL_VERSION, CameraSettings.CURRENT_LOCAL_VERSION);
            // apply writes asynchronously, so the method can return before the new version reaches
            // storage.
            editor.apply();
        }
    }

    public static void upgradeGlobalPreferences(SharedPreferences preferences) {
        int version;
        try {
            version = preferences.getInt(KEY_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }

        if (version == CameraSettings.CURRENT_VERSION) {
            return;
        }

        if (version == 0) {
            version = 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putInt(KEY_VERSION, CameraSettings.CURRENT_VERSION);
            editor.apply();
        }
    }

    public static int readPreferredCameraId(SharedPreferences preferences) {
        // The ID is stored as a string, so with no saved value the default "0" gives camera ID 0,
        // while a non-numeric stored string makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences.getString(KEY_CAMERA_ID, "0"));
    }
}
