/*
 * A plain ImageView subclass whose only constructor passes the context and layout attributes to
 * ImageView, so layouts can inflate it.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the camera's cancel button.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }
}
