/*
 * Initializes the image loader singleton with default settings when the process starts, so the
 * loader is ready before any screen calls displayImage.
 */
package com.ellenex.budlightliving;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared image loader once, before any screen displays an image.
 */
public class BudLightApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
