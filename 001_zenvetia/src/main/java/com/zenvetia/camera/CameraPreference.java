package com.zenvetia.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Base class for camera preferences that carry a title.
 */
public abstract class CameraPreference {
    /**
     * The title read from the styled attributes.
     */
    private final String mTitle;

    /**
     * Reads the title from the given attributes.
     *
     * @param aContext The Context used to resolve the styled attributes.
     * @param anAttrs  An attribute set.
     */
    public CameraPreference(Context aContext, AttributeSet anAttrs) {
        TypedArray title = aContext.obtainStyledAttributes(anAttrs, R.styleable.CameraPreference, 0, 0);
        // getString yields null when titles is unset, so getTitle may return null.
        mTitle = title.getString(R.styleable.CameraPreference_titles);
        // The title is read before recycle, because the array must not be used afterwards.
        title.recycle();
    }

    /**
     * @return The title of this preference.
     */
    public String getTitle() {
        return mTitle;
    }
}
