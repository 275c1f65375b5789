/*
 * A View that shows only its background: setDrawable sets a drawable resource as that background,
 * and clear removes it. Both methods first check the shared static $change and, when it is set,
 * forward the call to it instead of running their own body.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;

public class SideRectangle extends View {
    public static transient volatile IncrementalChange $change;

    public static final long serialVersionUID = 0L;

    public SideRectangle(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    /**
     * Sets the given drawable resource as the view's background and redraws.
     *
     * @param aResid drawable resource id
     */
    public void setDrawable(int aResid) {
        // The volatile field is read once, so the null check and the dispatch use the same object.
        IncrementalChange change = $change;
        if (null != change) {
            // The method is keyed by its name and JVM signature, and the arguments are the
            // receiver followed by the boxed parameter.
            change._access$dispatch("setDrawable.(I)V", new Object[]{this, new Integer(aResid)});
            return;
        }
        this.setBackgroundDrawable(getResources().getDrawable(aResid));
        invalidate();
    }

    /**
     * Removes the background drawable.
     */
    public void clear() {
        IncrementalChange change = $change;
        if (null != change) {
            change._access$dispatch("clear.()V", new Object[]{this});
            return;
        }
        setBackgroundDrawable(null);
    }
}
