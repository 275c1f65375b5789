/*
 * Checked exception whose only role is to carry another throwable as its cause.
 */
package com.zenvetia.camera;

public class CameraHardwareException extends Exception {
	private static final long serialVersionUID = 5038660157458475537L;
	
	public CameraHardwareException(Throwable aThrowable) { super(aThrowable); }	
}
