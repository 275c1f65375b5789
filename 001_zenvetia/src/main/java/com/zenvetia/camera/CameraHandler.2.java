package com.zenvetia.camera;

import android.os.Handler;
import android.os.Message;

public class CameraHandler extends Handler {

	private final Camera camera;
	public static final long serialVersionUID = 0L;

	public CameraHandler(Camera camera) {
		super();
		this.camera = camera;
	}

	@Override
	public void handleMessage(Message msg) {
		Message msg1;
		// Messages with any other what value get no handling of their own here.
		if (msg.what == R.id.camera_save_pic_dialog)
			Camera.access$4000(camera);
		else if(msg.what == R.id.image_processing_finish) {
			// Processing done: ask the page handler to switch to the view pager
			msg1 = new Message();
			// A fresh Message is needed, because msg is still being dispatched and is recycled
			// afterwards, so it cannot be sent again.
			msg1.what = R.id.go_to_view_pager;
			Camera.mAddPageFinishHandler.sendMessage(msg1);
		}else if (msg.what == R.id.go_to_view_pager) {
			Camera.access$4100(camera).dismiss();
			Camera.access$900(camera, 0, true);
		}

		super.handleMessage(msg);
	}
	
}
