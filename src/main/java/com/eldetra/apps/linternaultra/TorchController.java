package com.eldetra.apps.linternaultra;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;

/**
 * System camera controller helper. Using API deprecated methods. Class that allows us to control
 * the system camera LED flash mode, turning it on and off.
 * */
@SuppressWarnings("deprecation")
public class TorchController {

	/**
	 * One shared camera for the whole app; null means not opened or already released.
	 */
	private static Camera camera;
	private static Camera.Parameters baseParameters;
	private static Camera.Parameters torchOnParameters;
	private static Camera.Parameters torchOffParameters;
	private static SurfaceTexture previewTexture;

	// Useful method for opening the camera
	public static void openCamera() {
		if (camera == null) {
			try {
				// Get the system camera and parameters, for storing them
				camera = Camera.open();
				baseParameters = camera.getParameters();
				// Both parameter sets are built once from the opened camera so turnOn and turnOff
				// only apply them.
				prepareParameters();
				// Preview assignation, needed to controll the LED
				// in devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Android 3.0+
					// A dummy preview texture is attached because some devices light the torch
					// only while a preview is running.
					previewTexture = new SurfaceTexture(0);

					try {
						camera.setPreviewTexture(previewTexture);
					} catch (IOException e) {

						e.printStackTrace();
					}

				}

			} catch (RuntimeException e) {
				// Flash device not supported, machine without camera
				// or used by other process; a camera already opened is released
				release();
			}
		}

	}

	@SuppressLint("newApi")
	// Tuns on the camera LED
	public static void turnOn() {
		try
		{
			// The preview must be running before the torch mode takes effect; errors are logged
			// and the light stays as it was.
			camera.startPreview(); // Start camera.
			camera.setParameters(torchOnParameters);// Turn on the flash.
		} catch
		(RuntimeException run)
		{
			run.printStackTrace();
		}
	}

	// Turns off the Led

	@SuppressLint("newApi")
	public static void turnOff() {
		// Requires openCamera to have succeeded, since camera is not checked for null here.
		camera.setParameters(torchOffParameters);

	}

	/**
	 * Safe to call more than once; later calls do nothing until the camera is opened again.
	 */
	public static void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (previewTexture != null) {
			previewTexture.release();
			previewTexture = null;
		}
	}

	// Returns true if the camera is not open
	public static boolean isReleased() {
		if (camera == null) {
			return true;
		} else {
			return false;
		}
	}

	// Stops the camera preview
	public static void stopPreview() {
		camera.stopPreview();
	}

	// Prepares the parameters for setting the led later
	// using the stored parameters
	private static void prepareParameters() {

		// On parameters
		torchOnParameters = camera.getParameters();
		// Two separate copies are fetched so setting the torch mode on one does not change the
		// other.
		torchOffParameters = camera.getParameters();
		torchOnParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		// Off parameters
		torchOffParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

	}

}
