/*
 * Extends Activity only to refuse search requests, returning false so no search starts.
 */
package com.zenvetia.camera;

import android.app.Activity;

public class NoSearchActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
