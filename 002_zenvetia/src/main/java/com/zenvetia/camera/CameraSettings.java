/*
 * Static helpers over SharedPreferences: two methods stamp a stored version number to its current
 * value, and one reads the saved camera id. Neither upgrade method migrates any other key; each
 * only rewrites its own version key when it differs.
 */
package com.zenvetia.camera;

import android.content.SharedPreferences;

/**
 * Provides utilities and keys for Camera settings.
 */
public class CameraSettings {

    public static final int CURRENT_VERSION = 4;
    public static final int CURRENT_LOCAL_VERSION = 1;

	public static final String KEY_VERSION = "pref_version_key";
	public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focus_mode_key";
    public static final String KEY_FLASH_MODE = "pref_camera_flash_mode_key";
    public static final String KEY_IMAGE_MODE = "pref_camera_image_mode_key";   
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    public static void upgradeLocalPreferences(SharedPreferences pref) {
    	int version;
    	// A value stored under this key with another type makes getInt throw, so any read failure
    	// is treated like a missing key, version 0.
    	try {
	    	version = pref.getInt(KEY_LOCAL_VERSION, 0);
    	} catch (Exception ex) {
    		version = 0;
    	}
    	
		if (version == CURRENT_LOCAL_VERSION) {
            return;
        }
		
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
        	editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
        	editor.apply();
        }
    }
    
	public static void upgradeGlobalPreferences(SharedPreferences pref) {
		int version;
		try {
			version = pref.getInt(KEY_VERSION, 0);
		} catch (Exception ex) {
			version = 0;
		}

		// For example, a stored 2 differs from 4, so the editor overwrites it with 4 using the
		// asynchronous apply.
		if (version == CURRENT_VERSION) {
			return;
		}

		// If fresh install, it will be taken as version 1.
		if (version == 0) {
			version = 1;
		}

		SharedPreferences.Editor editor = pref.edit();
		if (editor != null) {
			editor.putInt(KEY_VERSION, CURRENT_VERSION);
			editor.apply();
		}
	}
    
	public static int readPreferredCameraId(SharedPreferences pref) {
		// A missing key yields camera 0, while a stored non-numeric string makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(pref.getString(
                KEY_CAMERA_ID, "0"));
	}
}
