/*
 * Abstract base that reads one title string from XML attributes at construction and exposes it
 * unchanged through getTitle.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Base class of the camera preferences; holds the preference title.
 */
public abstract class CameraPreference {
    private final String mTitle;

    public CameraPreference(Context context, AttributeSet attrs) {
        // The title is copied out before recycle releases the styled array; an absent attribute
        // leaves it null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        mTitle = typedArray.getString(R.styleable.CameraPreference_titles);
        typedArray.recycle();
    }

    public String getTitle() {
        return mTitle;
    }
}
