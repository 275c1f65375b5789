/*
 * Reads settings from the default shared preferences, or first from the preferences file of a
 * single camera once setLocalId has chosen one. setLocalId can be called again later to switch
 * cameras, and getString then looks at that camera's file first.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The camera preferences: global ones for the app, and local ones for the camera chosen with
 * setLocalId. A value is read from the local preferences first, then from the global ones.
 */
public class ComboPreferences {
    private final SharedPreferences mGlobal;
    private SharedPreferences mLocal;

    public ComboPreferences(Context aContext) {
        mGlobal = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    public void setLocalId(Context aContext, int aCameraId) {
        // For example, package com.example and camera 1 give the file com.example_preferences_1.
        String name = aContext.getPackageName() + "_preferences_" + aCameraId;
        mLocal = aContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getGlobal() {
        return mGlobal;
    }

    public SharedPreferences getLocal() {
        return mLocal;
    }

    public String getString(String aKey, String aDefaultValue) {
        // Before setLocalId, mLocal is null and only the global value is used. Checking contains
        // means a key missing from the local file falls back to the global value instead of
        // returning the default.
        if (mLocal != null && mLocal.contains(aKey)) {
            return mLocal.getString(aKey, aDefaultValue);
        }
        return mGlobal.getString(aKey, aDefaultValue);
    }
}
