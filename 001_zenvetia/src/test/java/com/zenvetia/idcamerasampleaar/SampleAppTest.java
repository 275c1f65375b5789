package com.zenvetia.idcamerasampleaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SampleAppTest {

    @Test
    public void startsWithTheStorageRootAndTheCameraButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText path = activity.findViewById(R.id.store_path_edittext);
        assertEquals(Environment.getExternalStorageDirectory() + "/", path.getText().toString());
        Button camera = activity.findViewById(R.id.camera_button);
        assertTrue(camera.isShown());
    }
}
