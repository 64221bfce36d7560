/*
 * Chooses how to preview the "result" extra, then uploads it when Share is tapped. A URL is shown
 * through the image loader. A video path plays in the VideoView. Any other path is decoded at a
 * reduced size. mediaFile and mimeType are fixed in initializeDetails and read later by the
 * background upload. For a URL, the upload first copies the photo into the cache file, then posts
 * it. parseUploadResponse runs on the UI thread and either finishes the screen or leaves it open
 * with a failure toast.
 */
package com.ellenex.budlightliving;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.services.Services;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * Shows the photo or video handed over under "result" (a path String, a File, or the URL of an
 * album photo) and shares it: the file is uploaded for the signed-in user and joins that user's
 * shared medias.
 */
public class SocialShareActivty extends Activity {

	/**
	 * Preference file name; the signed-in user's id is read from it and the success flag is
	 * written to it.
	 */
	private static final String USER_DATAILS = "user_details";
	/**
	 * Largest side, in pixels, the photo is decoded at.
	 */
	private static final int IMAGE_MAX_SIZE = 1024;
	private TextView backTextview;
	private ImageView sharedImageView;
	private VideoView sharedVideoView;
	private Button shareButton;
	private File mediaFile;
	/**
	 * The "result" when it is a photo's URL; the photo is saved to mediaFile before the upload.
	 */
	private String photoUrl;
	private String mimeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_social_share);
		initializeDetails();
	}

	private void initializeDetails() {
		backTextview = (TextView) findViewById(R.id.backTextview);
		sharedImageView = (ImageView) findViewById(R.id.sharedImageView);
		sharedVideoView = (VideoView) findViewById(R.id.sharedVideoView);
		shareButton = (Button) findViewById(R.id.shareButton);

		Serializable result = getIntent().getSerializableExtra("result");
		// A missing extra gives String.valueOf(null), i.e. a File named "null". Its mime type is
		// then jpeg, and decoding it yields a null bitmap.
		mediaFile = result instanceof File ? (File) result : new File(String.valueOf(result));
		// Anything with a scheme separator counts as a URL. mediaFile is then moved to the cache
		// dir under the URL's last path segment, so "…/album/pic.png" is uploaded as pic.png.
		if (String.valueOf(result).contains("://")) {
			photoUrl = (String) result;
			mediaFile = new File(getCacheDir(), Uri.parse(photoUrl).getLastPathSegment());
		}
		// Derived from the file name, so a URL's mime type comes from its last path segment.
		mimeType = getMimeType(mediaFile.getName());

		// A URL is always previewed as a photo, even if its extension names a video.
		if (photoUrl != null) {
			ImageLoader.getInstance().displayImage(photoUrl, sharedImageView);
		} else if (mimeType.startsWith("video/")) {
			sharedImageView.setVisibility(View.GONE);
			sharedVideoView.setVisibility(View.VISIBLE);
			sharedVideoView.setVideoPath(mediaFile.getPath());
			sharedVideoView.start();
		} else {
			sharedImageView.setImageBitmap(decodeSampledBitmap(mediaFile.getPath()));
		}

		backTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
	}

	protected void onShare() {
		if (!BudLightUtils.isNetworkAvailable(getContext())) {
			BudLightUtils.showAlertDialog(getContext());
		} else {
			// The upload uses a fresh task per tap. A tap while one is running starts a second
			// upload, which the shared progress dialog replaces.
			new AsyncTaskUploadMedia().execute();
		}
	}

	/**
	 * Jpeg unless the extension names another photo or video type.
	 */
	private static String getMimeType(String fileName) {
		String name = fileName.toLowerCase(Locale.US);
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}

	/**
	 * Decodes the photo halved until neither side exceeds IMAGE_MAX_SIZE; null when it cannot be
	 * decoded.
	 */
	private Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// For 3000x2000, scale 2 still leaves 1500 over the limit, so scale becomes 4 (750x500).
		// An undecodable file leaves the sizes at -1, so scale stays 1 and the next decode returns
		// null.
		while (options.outWidth / scale > IMAGE_MAX_SIZE
				|| options.outHeight / scale > IMAGE_MAX_SIZE) {
			scale *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so the second decode allocates the subsampled
		// bitmap.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the photo at photoUrl to mediaFile, read by the image loader's downloader (file and
	 * http(s) URLs alike).
	 */
	private void savePhoto() throws IOException {
		InputStream in = new BaseImageDownloader(getContext()).getStream(photoUrl, null);
		FileOutputStream out = new FileOutputStream(mediaFile);
		try {
			IoUtils.copyStream(in, out, null);
		} finally {
			in.close();
			out.close();
		}
	}

	private class AsyncTaskUploadMedia extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BudLightUtils.showProgress(getContext(), "Please wait....", "Sharing....");
		}

		@Override
		protected String doInBackground(Void... params) {
			// The user id defaults to "" when nobody is stored and is sent as is.
			String userId = getSharedPreferences(USER_DATAILS, MODE_PRIVATE)
					.getString(Constant.USERID, "");
			// The photo is copied here, off the UI thread, because it may be downloaded over the
			// network.
			if (photoUrl != null) {
				try {
					savePhoto();
				} catch (IOException e) {
					e.printStackTrace();
					// An empty response makes the JSONObject constructor throw in
					// parseUploadResponse, which shows the failure toast.
					return "";
				}
			}
			return Services.uploadMedia(getContext(), userId, mediaFile, mimeType);
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog is dismissed before parsing, so it closes on both success and failure.
			BudLightUtils.dimissProgress();
			parseUploadResponse(response);
		}
	}

	/**
	 * Success is {result: success, response: {flag: "true"}}: the picture flow screens are told
	 * to close and this one finishes. Anything else shows a failure toast.
	 */
	public void parseUploadResponse(String response) {
		boolean shared = false;
		try {
			JSONObject jsonobj = new JSONObject(response);
			// Both conditions are needed. A missing "response" object makes getJSONObject throw,
			// and the catch leaves shared false.
			shared = jsonobj.optString(Constant.RESULT).equalsIgnoreCase(Constant.SUCCESS)
					&& jsonobj.getJSONObject(Constant.RESPONSE).optString(Constant.FLAG)
							.equalsIgnoreCase("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (shared) {
			SharedPreferences.Editor editor = getSharedPreferences(USER_DATAILS,
					MODE_PRIVATE).edit();
			editor.putString("back_to_edit_profile_screen", "1");
			editor.commit();
			Toast.makeText(getContext(), "Shared", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getContext(), "Sharing failed. Please try again.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the activity itself, so BudLightUtils.showAlertDialog shows a dialog rather than a
	 * toast.
	 */
	protected Context getContext() {
		return SocialShareActivty.this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
