/*
 * Starts the sample's launcher activity under Robolectric and prints the text of every shown
 * TextView on its first screen. launch asks the package manager for the launch intent, loads the
 * named class as an Activity and builds it through setup. print then walks the decor view
 * depth-first.
 */
package com.zenvetia.idcamerasampleaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sample app's host here (README): starts its manifest's launcher activity under Robolectric,
 * with the camera device stand-in in place, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class SampleAppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + launcher.getName() + "; its first screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View aView) {
        // A hidden view is skipped together with its whole subtree.
        if (!aView.isShown()) {
            return;
        }
        // TextView is checked first, so TextView subclasses such as EditText and Button are
        // printed rather than walked.
        if (aView instanceof TextView) {
            // Views without an id are printed with no name; the others show their resource entry
            // name.
            String id = aView.getId() == View.NO_ID ? "" : " " + aView.getResources().getResourceEntryName(aView.getId());
            System.out.println("  " + aView.getClass().getSimpleName() + id + ": " + ((TextView) aView).getText());
        } else if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                print(((ViewGroup) aView).getChildAt(i));
            }
        }
    }
}
