/*
 * Shows a live camera preview on this SurfaceView, opening the rear or front camera when the
 * surface is created and releasing it when the surface is destroyed. changeCameraView and
 * setFlashMode stop any running preview and store the choices as strings, which take effect at the
 * next surfaceCreated. surfaceCreated opens no camera unless a camera view was chosen first, and
 * it applies no parameters unless a flash mode was chosen. After opening, it sets auto white
 * balance, auto scene mode, the flash and a 90-degree rotation, and surfaceChanged then sets the
 * preview size and starts the preview.
 */
package com.ellenex.budlightliving.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera.open(int), used for the front camera, needs API level 9.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Shared by all surface callbacks and the setters; null while no camera is held.
	 */
	private Camera camera = null;

	/**
	 * Holds "Rear" or "Front" once changeCameraView has run, and null before that.
	 */
	private String camearaView = null;
	/**
	 * Holds "OFF" or "ON" once setFlashMode has run with 0 or 1, and null before that.
	 */
	private String flashMode = null;

	public CameraSurfaceView(Context context) {
		super(context);

		SurfaceHolder holder = getHolder();

		holder.addCallback(this);

		// Camera previews need push buffers on old Android versions, and later versions ignore
		// this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	/**
	 * Runs after surfaceCreated has opened the camera, and does nothing when it could not. It
	 * always takes the first listed preview size, whatever w and h are.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		Log.e("dax", "surfaceChanged start1");

		if (camera == null) {
			return;
		}

		// use the first supported preview size

		Camera.Parameters parameters = camera.getParameters();

		Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
		parameters.setPreviewSize(size.width, size.height);

		// The size is applied before startPreview, so the preview starts at that size.
		camera.setParameters(parameters);

		camera.startPreview();

		Log.e("dax", "surfaceChanged end1");

	}

	public void surfaceCreated(SurfaceHolder holder) {

		Log.e("dax", "surfaceCreated start");

		try {

			// A camera still held from an earlier surface is released first, because Camera.open
			// fails while that camera is open.
			if (camera != null) {
				try {

					camera.setPreviewCallback(null);
					camera.release();
					camera = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Any value other than "Rear" opens the front camera, and Camera.open() with no
			// argument opens the first back-facing camera.
			if (camearaView.equalsIgnoreCase("Rear")) {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);

			} else {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				camera.setPreviewDisplay(holder);
			}

		} catch (IOException e) {

			e.printStackTrace(System.out);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Kept in a separate try, so a failure while opening is logged and this step is still
			// attempted.
			Camera.Parameters parameters = camera.getParameters();

			parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			parameters
					.setSceneMode(android.hardware.Camera.Parameters.SCENE_MODE_AUTO);

			// Any other flash string leaves the camera's current flash mode as it is.
			if (flashMode.equalsIgnoreCase("OFF")) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			} else if (flashMode.equalsIgnoreCase("ON")) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			}

			camera.setParameters(parameters);

			camera.setPreviewDisplay(holder);

			// Preview frames go to a callback that ignores them, and the setters and
			// surfaceDestroyed clear it with null.
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera cameraView) {

				}
			});

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Has its own try, so a failure here skips only the clockwise rotation of the preview.
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("dax", "surfaceCreated end");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.e("dax", "surfaceDestroyed start");

		try {

			if (camera != null) {

				// Both branches release the camera the same way, so the chosen view does not
				// change teardown.
				if (camearaView.equalsIgnoreCase("Rear")) {
					camera.setPreviewCallback(null);
					camera.release();
					camera = null;
				} else {
					camera.setPreviewCallback(null);
					camera.release();
					camera = null;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}

		Log.e("dax", "surfaceDestroyed end");
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}

	/**
	 * Keeps the camera open. The new choice is used when surfaceCreated next releases and reopens
	 * it, and 1 selects "Rear".
	 */
	public void changeCameraView(int cameraView) {

		try {

			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 1 selects the rear camera, anything else the front camera
		if (cameraView == 1) {
			camearaView = "Rear";
		} else {
			camearaView = "Front";
		}
	}

	public Camera getCamera() {

		return camera;

	}

	/**
	 * surfaceCreated and surfaceDestroyed release whichever camera is held when they run.
	 */
	public void setCamera(Camera camera) {

		this.camera = camera;

	}

	/**
	 * Works like changeCameraView, and values other than 0 or 1 keep the previous flash mode.
	 */
	public void setFlashMode(int flashReference) {

		System.out.println("setFlashMode ==" + flashReference);

		try {

			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (flashReference == 0) {
			flashMode = "OFF";
		} else if (flashReference == 1) {
			flashMode = "ON";
		}

	}

}
