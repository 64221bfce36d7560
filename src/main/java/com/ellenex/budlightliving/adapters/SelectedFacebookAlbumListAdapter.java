/*
 * Shows the photos of one album as image rows and, when a photo is tapped, sends its source URL to
 * another screen chosen by the flag passed to the constructor. getView loads each photo's source
 * URL through the shared ImageLoader, showing the row's progress bar while loading and a bundled
 * placeholder on failure. It also binds a click handler that calls showProfileActivity, which
 * starts the target activity and finishes the current one. The adapter also offers a public helper
 * that writes a bitmap to a private JPEG file and opens the share screen, and a static helper that
 * downloads a bitmap over HTTP.
 */
package com.ellenex.budlightliving.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellenex.budlightliving.NewProfileActivity;
import com.ellenex.budlightliving.ProfileActivity;
import com.ellenex.budlightliving.R;
import com.ellenex.budlightliving.SocialShareActivty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sromku.simple.fb.entities.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SelectedFacebookAlbumListAdapter extends BaseAdapter {

	Context context;
	List<Photo> response;
	LayoutInflater inflater = null;
	ViewHolder holder = null;

	ImageLoaderConfiguration config;

	/**
	 * Selects where a tap goes: "DashBoard" or "NewProfileActivity", compared ignoring case, or
	 * anything else for the profile screen.
	 */
	String imageFlag;

	public static final String DASHBOARD_FLAG = "dashboard_flag";
	SharedPreferences dashBoardPrefs;

	public SelectedFacebookAlbumListAdapter(Context context,
			List<Photo> response, String imageFlag) {

		this.context = context;
		this.response = response;
		this.imageFlag = imageFlag;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return response.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {

		ProgressBar progressBar;
		ImageView selectedAlbumPicImageview;
	}

	DisplayImageOptions defaultOptions;
	String imageUrl;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_selected_album_list,
					parent, false);

			holder = new ViewHolder();

			holder.selectedAlbumPicImageview = (ImageView) convertView
					.findViewById(R.id.selectedAlbumPicImageview);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressDialog1);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

	
			// Each bind starts a load for this row's source URL into the holder's image view.
			imageUrl = response.get(position).getSource();
			displayImage(holder.selectedAlbumPicImageview, holder.progressBar,
					imageUrl);

			holder.selectedAlbumPicImageview.setTag(imageUrl);
			holder.selectedAlbumPicImageview
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							showProfileActivity(response.get(position)
									.getSource());
						}
					});

	

		System.out.println(response.get(position).getSource());

		return convertView;
	}

	private void displayImage(final ImageView selectedAlbumPicImageview,
			final ProgressBar progressBar, String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl,
				selectedAlbumPicImageview, defaultOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						progressBar.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						// fall back to the placeholder drawable
						String imageUrl = "drawable://" + R.drawable.no_image;
						ImageLoader.getInstance().displayImage(imageUrl,
								selectedAlbumPicImageview, defaultOptions);
						progressBar.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}

				});
	}

	/**
	 * Every branch ends by finishing the context, so the adapter must be built with an Activity
	 * context; a plain Context fails the cast.
	 */
	protected void showProfileActivity(String imagePath) {

		// Example: a flag of "dashboard" takes the first branch, writes "dashboard" into the
		// preferences and sends the URL as the "result" extra to the share activity. The other two
		// branches send it as "image_path" with "update_user" set to "edit_details".
		if (imageFlag.toString().equalsIgnoreCase("DashBoard")) {
			dashBoardPrefs = context.getSharedPreferences(DASHBOARD_FLAG,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = dashBoardPrefs.edit();
			editor.putString(DASHBOARD_FLAG, "dashboard");
			// commit writes synchronously, so the value is stored before the share activity
			// starts.
			editor.commit();

			Intent intent = new Intent(context, SocialShareActivty.class);
			intent.putExtra("result", imagePath);

			context.startActivity(intent);
		} else

		if (imageFlag.toString().equalsIgnoreCase("NewProfileActivity")) {
			Intent intent = new Intent(context, NewProfileActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target, if there is
			// one, and drops the activities above it in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("update_user", "edit_details");
			intent.putExtra("image_path", imagePath);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, ProfileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("update_user", "edit_details");
			intent.putExtra("image_path", imagePath);
			context.startActivity(intent);
		}
		((Activity) context).finish();

	}

	// save image in the app's private image directory
	public void saveImageOnLocalSDCard(Bitmap bitmap) {
		File pictureFile = null;

		try {
			// Convert to byte array
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// JPEG quality 40 out of 100 trades image detail for a smaller file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			// The name is fixed, so each call overwrites the same test.jpg in the private
			// directory.
			pictureFile = new File(directory, "test" + ".jpg");
			pictureFile.createNewFile();

			// write the bytes in file
			FileOutputStream fo = new FileOutputStream(pictureFile);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {

			try {
				e.printStackTrace();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Returning here skips the share activity, and the caller gets no error.
			return;
		}

		// Runs only after the file was written.
		Intent intent = new Intent(context, SocialShareActivty.class);
		// The File object itself goes in the extra, unlike showProfileActivity, which sends a URL
		// string under the same key.
		intent.putExtra("result", pictureFile);

		context.startActivity(intent);
	}

	/* used for get bitmap from url */
	public static Bitmap getBitmapFromURL(String src) {
		// Returns null when the URL is malformed, the connection fails, or the stream is not a
		// decodable image.
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

}
