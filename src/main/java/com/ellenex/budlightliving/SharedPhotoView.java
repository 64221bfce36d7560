/*
 * Shows a single shared photo full screen in a zoomable PhotoView, loaded from a URL passed in the
 * intent under Constant.SHARED_PHOTO_URL. Universal Image Loader fetches the image and caches it
 * both in memory and on disk. A progress bar is visible while loading and is hidden when loading
 * succeeds or fails. Tapping the photo or the layout around it closes the screen.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ellenex.budlightliving.Utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class SharedPhotoView extends Activity 
{
	private PhotoView photoview;
	private ProgressBar progressBar;
	private String imageUrl;
	private RelativeLayout photoRelativeLayout;

	/**
	 * Shared by every load in this activity. The disk cache lets a photo that was opened before
	 * show again without downloading it.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple);
		initialization();
	}
	
	/**
	 * initialization of views
	 */
	private void initialization()
	{
		photoview = (PhotoView) findViewById(R.id.sharedPhotoView);
		progressBar = (ProgressBar) findViewById(R.id.progressDialog);
		photoRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
		// The listeners are set before loading starts, so the user can close the screen while the
		// image is still downloading.
		OnClickMethods();
		// If the key is absent, the URL is "", and the image loader gets an empty address.
		imageUrl = getIntent().getExtras().getString(Constant.SHARED_PHOTO_URL, "");
		loadOriginalImage();
	}
	
	/**
	 * ONclick methods
	 */
	private void OnClickMethods()
    {
		photoRelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		photoview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
    }
	
	
	/**
	 * Image loader method to display the large image
	 */
	private void loadOriginalImage() 
	{
		// Runs asynchronously. The listener only toggles the progress bar and then defers to the
		// default listener behaviour.
		ImageLoader.getInstance().displayImage(imageUrl, photoview, defaultOptions, new SimpleImageLoadingListener() 
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) 
			{
				progressBar.setVisibility(View.VISIBLE);
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) 
			{
				progressBar.setVisibility(View.GONE);
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason)
			{
				// Hidden on failure too, so a failed load leaves an empty photo view rather than a
				// spinner that never stops.
				progressBar.setVisibility(View.GONE);
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
	}

}
