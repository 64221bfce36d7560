/*
 * Ties the camera to the preview surface's life. surfaceCreated opens the default camera, turns
 * its preview 90 degrees for portrait and starts it on this surface; surfaceDestroyed stops and
 * releases it. Failures while opening are only printed.
 */
package com.ellenex.budlightliving.custom;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Preview for video recording: the rear camera is open in mCamera and previewing while the
 * surface lives, so a MediaRecorder can be handed mCamera.
 */
@SuppressWarnings("deprecation")
public class VideoSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public Camera mCamera;

	public VideoSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Push buffers, which older Android versions need for a camera preview; newer ones ignore
		// this setting.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
