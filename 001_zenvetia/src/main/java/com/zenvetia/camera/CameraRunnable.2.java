package com.zenvetia.camera;

public class CameraRunnable implements Runnable {


	private final Camera camera;
	public static final long serialVersionUID = 0L;
	
	public CameraRunnable(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		// Every run() acts on the Camera passed at construction.
		Camera.access$4200(camera);
	}

}
