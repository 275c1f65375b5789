/*
 * Checks how PreviewFrameLayout places its frame child and sizes the preview and the mask to match
 * it, and the two setups it refuses: an inflated layout with no child called frame, and an aspect
 * ratio of 0. The layout under test comes from the library's camera layout, with the frame padding
 * set by hand.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewFrameLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // picture 800 wide, both heights 600, frame padding 10 left and right, 5 top and bottom
    @Test
    public void layoutPlacesTheFrameAndSizesThePreviewAndMaskToIt() {
        View root = activity.getLayoutInflater().inflate(R.layout.camera, null);
        PreviewFrameLayout layout = root.findViewById(R.id.frame_layout);
        View frame = root.findViewById(R.id.frame);
        frame.setPadding(10, 5, 10, 5);
        layout.setAspectRatio(16.0 / 9.0, 800);

        // The checked positions are those after two measure and layout passes at 1000 x 600.
        for (int pass = 0; pass < 2; pass++) {
            layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
            layout.layout(0, 0, 1000, 600);
        }

        assertEquals(0, frame.getLeft());
        // The frame is 610 tall, the 600 height plus its 5 and 5 padding, and it sits 5 above the
        // parent's top so that the padding hangs outside the area.
        assertEquals(-5, frame.getTop());
        assertEquals(800, frame.getRight());
        assertEquals(605, frame.getBottom());
        for (int id : new int[] { R.id.camera_preview, R.id.iv_mask }) {
            ViewGroup.LayoutParams params = root.findViewById(id).getLayoutParams();
            // The preview and the mask both take the frame's full 800 x 610 outer size, padding
            // included.
            assertEquals(800, params.width);
            assertEquals(610, params.height);
        }

        // placed lower in its parent, as below a toolbar, it lays the frame out the same
        layout.layout(0, 100, 1000, 700);
        assertEquals(-5, frame.getTop());
        assertEquals(800, frame.getRight());
        assertEquals(605, frame.getBottom());
    }

    @Test
    public void aLayoutWithoutItsFrameIsRefused() {
        PreviewFrameLayout layout = new PreviewFrameLayout(activity, null);
        try {
            // Called directly on a layout built with no children, so the check for a frame child
            // fails at once.
            layout.onFinishInflate();
            throw new AssertionError("accepted a layout without its frame");
        } catch (IllegalStateException e) {
            assertEquals("must provide child with id as \"frame\"", e.getMessage());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRatioOfZeroIsRefused() {
        new PreviewFrameLayout(activity, null).setAspectRatio(0, 800);
    }
}
