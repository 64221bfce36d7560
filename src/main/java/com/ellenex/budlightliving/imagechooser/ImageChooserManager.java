/*
 * Starts a camera or gallery request and later turns its result into a file path for the listener.
 * For a capture, choose fixes the target file and keeps its path in filePath, which submit reads
 * back. For a pick, submit resolves the returned URI instead. filePath lives only in this object,
 * so an activity recreated between the two calls must pass choose's return value to reinitialize.
 */
package com.ellenex.budlightliving.imagechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a picture with the camera app (REQUEST_CAPTURE_PICTURE) or picks one from the gallery
 * (REQUEST_PICK_PICTURE), and hands the resulting file to the ImageChooserListener once the
 * activity passes its result to submit. No thumbnails are made.
 */
public class ImageChooserManager {

	private Activity activity;
	private int type;
	private String foldername;
	private String imageName;
	private String filePath;
	private ImageChooserListener listener;

	/**
	 * foldername "" keeps captured pictures in the app's private "imageDir", any other value is
	 * the directory to use.
	 */
	public ImageChooserManager(Activity activity, int type, String foldername,
			boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.foldername = foldername;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Name of the captured file, without the ".jpg".
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Starts the camera or gallery for result with the type as request code. Returns the path the
	 * camera writes to, or null when picking.
	 */
	public String choose() {
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			File directory = foldername.length() == 0 ? activity.getDir(
					"imageDir", Context.MODE_PRIVATE) : new File(foldername);
			// Created if missing so the camera app has a directory to write into.
			directory.mkdirs();
			// Set imageName before choose: string concatenation turns an unset name into
			// "null.jpg".
			File file = new File(directory, imageName + ".jpg");
			filePath = file.getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, type);
			return filePath;
		} else if (type == ChooserType.REQUEST_PICK_PICTURE) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, type);
			return null;
		}
		throw new IllegalArgumentException("Unsupported chooser type " + type);
	}

	/**
	 * Hands the listener the captured file, or the file the gallery returned in data.
	 */
	public void submit(int requestCode, Intent data) {
		// Every request code except a pick counts as a capture and uses filePath, so data is read
		// only for a pick.
		String path = requestCode == ChooserType.REQUEST_PICK_PICTURE ? getPath(data
				.getData()) : filePath;
		// A path whose file does not exist, such as a capture that wrote nothing, goes to onError;
		// the listener must be set by now.
		if (path != null && new File(path).exists()) {
			listener.onImageChosen(new ChosenImage(path));
		} else {
			listener.onError("The image could not be found");
		}
	}

	/**
	 * Restores the capture path returned by choose after the activity was recreated.
	 */
	public void reinitialize(String path) {
		filePath = path;
	}

	private String getPath(Uri uri) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Asks the provider for the DATA column; no cursor or no row gives null, which submit
		// reports as an error.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
