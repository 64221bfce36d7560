/*
 * Lists photo albums the user can pick a picture from. On creation it asks SimpleFacebook for the
 * user's albums and builds one row per album under a "FaceBook" heading, then scans the device
 * MediaStore for folders holding images and adds them under "Camera Roll". If the album request
 * fails, only the local folders are listed. Tapping a row stores the album id or folder path in
 * static Constant fields and opens SelectedAlbumPhotosActivity; the camera icon opens
 * CaptureMediaActivity instead. Image chooser results come back through onActivityResult to
 * ImageChooserManager, and onImageChosen forwards a file in the app's private "imageDir" to a
 * share or profile screen, chosen by imageName.
 */
package com.ellenex.budlightliving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.imagechooser.ChooserType;
import com.ellenex.budlightliving.imagechooser.ChosenImage;
import com.ellenex.budlightliving.imagechooser.ImageChooserListener;
import com.ellenex.budlightliving.imagechooser.ImageChooserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.listeners.OnAlbumsListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <h>EditProfileActivity</h>
 * <p>
 * Edit profile activity scroll view dynamically splits the views into
 * facebook albums and photos they are stored in phone gallery.
 * </p>
 */
@SuppressLint("ResourceAsColor")
public class EditProfileActivity extends Activity implements
		ImageChooserListener {

	/**
	 * albumScrollView holds every header and album row. parentLinearLayout is reused as the row
	 * currently being built, so after a build it points to the last row added.
	 */
	private LinearLayout albumScrollView, parentLinearLayout;
	private TextView backTextView;
	private ImageView cameraImageView;
	/**
	 * External storage root path. A folder whose path equals this value is left out of the local
	 * album list.
	 */
	private String rootSDCard = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Arrow size is in raw pixels, while the other sizes go through pxFromDp.
	 */
	private int arrowHeight = 30;
	private int arrowWidth = 30;
	private ImageChooserManager imageChooserManager;
	private String filePath;
	/**
	 * Name given to the chooser. onImageChosen compares it with IMAGE_NAME_SHARE to pick the
	 * target screen, and reinitializeImageChooser reuses it.
	 */
	private String imageName = "";
	/**
	 * chooserType and filePath are kept so reinitializeImageChooser can rebuild the manager for
	 * the same request.
	 */
	private int chooserType;
	private static String IMAGE_NAME_PROFILE = "profile_fact_1";
	private static String IMAGE_NAME_SHARE = "test_fact_1";
	/**
	 * Name of the private SharedPreferences file read for the user id and the back-to-edit flag.
	 */
	private static final String USER_DATAILS = "user_details";
	private SharedPreferences userDetailsSharedPreference;
	private EasyTracker easyTracker;
	private String userId;
	/**
	 * Caller name from the "imageFlag" extra. It is compared with "DashBoard" and
	 * "NewProfileActivity" and forwarded unchanged to SelectedAlbumPhotosActivity.
	 */
	private String imageFlag;
	// Display options that cache images in memory and on disc.
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Three parallel lists filled together in getallDirectorywithGalleryimages. Index i in each
	 * describes the same local folder: its path, the first image path seen in it (used as the
	 * thumbnail), and its image count as text.
	 */
	private ArrayList<String> directorywithimages = new ArrayList<String>();
	private ArrayList<String> albumSizeArrayList = new ArrayList<String>();
	private ArrayList<String> directorywithimagesThumbnail = new ArrayList<String>();
	/**
	 * Created on the first showDialog call and reused afterwards.
	 */
	private ProgressDialog mProgressDialog;

	// On create initialize the views.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_profile);
		initializeDetails();

	}

	/**
	 * This method initialize views.
	 */
	private void initializeDetails() {
		albumScrollView = (LinearLayout) findViewById(R.id.albumScrollListview);
		backTextView = (TextView) findViewById(R.id.backTextview);
		cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
		imageFlag = getIntent().getStringExtra("imageFlag");
		System.out.println("imageFlag   ===  " + imageFlag);
		easyTracker = EasyTracker.getInstance(this);
		userDetailsSharedPreference = getContext().getSharedPreferences(
				USER_DATAILS, Context.MODE_PRIVATE);
		// Empty string when no user id is stored. The value is only used to label analytics
		// events.
		userId = userDetailsSharedPreference.getString(Constant.USERID, "");
		onClickMethod();
		// If starting the request throws here, nothing is listed, because the local folder scan is
		// only reached from the listener callbacks.
		try {
			getFaceBookAlbums();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method implements the onClick listener.
	 */
	private void onClickMethod() {
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A "DashBoard" caller is closed with finish; any other caller goes through
				// onBackPressed.
				if (imageFlag.toString().equalsIgnoreCase("DashBoard")) {
					finish();
				} else {
					onBackPressed();
				}
			}
		});
		cameraImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Constant.ALBUM_FLAG is set to "true" only when a Facebook album row is tapped,
				// and to "falsh" on every other path in this class.
				Constant.ALBUM_FLAG = "falsh";
				showCaptureMediaActivity();
			}
		});
	}

	protected void openDefaultCameraForShare() {
		// Both open methods capture a picture. Only the image name differs, and onImageChosen
		// routes by that name.
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		// The listener is registered on the new manager, so the chosen image comes back to
		// onImageChosen.
		imageChooserManager = new ImageChooserManager(EditProfileActivity.this,
				ChooserType.REQUEST_CAPTURE_PICTURE, "", true);
		imageChooserManager.setImageChooserListener(EditProfileActivity.this);
		imageChooserManager.setImageName(IMAGE_NAME_SHARE);
		imageName = IMAGE_NAME_SHARE;
		try {
			// The path returned by choose() is kept in filePath for reinitializeImageChooser.
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as openDefaultCameraForShare, but with IMAGE_NAME_PROFILE, so onImageChosen sends
	 * the result to ProfileActivity.
	 */
	protected void openDefaultCamera() {
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(EditProfileActivity.this,
				ChooserType.REQUEST_CAPTURE_PICTURE, "", true);
		imageChooserManager.setImageChooserListener(EditProfileActivity.this);
		imageChooserManager.setImageName(IMAGE_NAME_PROFILE);
		imageName = IMAGE_NAME_PROFILE;
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method calls CaptureMediaActivity
	 */
	protected void showCaptureMediaActivity() {
		try {
			// Analytics event labeled with the user id. Any failure is swallowed, so sending never
			// stops the camera screen from opening.
			easyTracker
					.send(MapBuilder
							.createEvent("Android_" + userId, "OpenCamera",
									"OpenCamera", null).build());
		} catch (Exception e) {
		}
		Intent intent = new Intent(EditProfileActivity.this,
				CaptureMediaActivity.class);
		// Maps the caller to the "cameraFlag" extra. "DashBoard" and "NewProfileActivity" pass
		// through as they are, and any other value becomes "EditProfile".
		if (imageFlag.toString().equalsIgnoreCase("DashBoard")) {
			intent.putExtra("cameraFlag", "DashBoard");
		} else if (imageFlag.toString()
				.equalsIgnoreCase("NewProfileActivity")) {
			intent.putExtra("cameraFlag", "NewProfileActivity");
		} else {
			intent.putExtra("cameraFlag", "EditProfile");
		}
		EditProfileActivity.this.startActivity(intent);
	}

	// To get facebook albums list of facebook.
	private void getFaceBookAlbums() {
		SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance();
		mSimpleFacebook.getAlbums(new OnAlbumsListener() {
			@Override
			public void onThinking() {
				// The dialog shows while the request runs. Each of the three result callbacks
				// hides it first.
				showDialog("Please  wait....", "Retrieve albums....");
			}

			@Override
			public void onException(Throwable throwable) {
				// Both failure callbacks fall back to listing only local folders, so the
				// "FaceBook" heading is not added.
				hideDialog();
				System.out.println("get albums throwable == "
						+ throwable.getMessage());
				// call local gallery images
				getallDirectorywithGalleryimages(rootSDCard);
			}

			@Override
			public void onFail(String reason) {
				hideDialog();
				System.out.println("get albums failed reason == " + reason);
				// call local gallery images
				getallDirectorywithGalleryimages(rootSDCard);
			}

			@Override
			public void onComplete(List<Album> response) {
				hideDialog();
				System.out.println("get albums response ==123 " + response);
				// On success the Facebook rows are built, and dynamicAlbumsList then starts the
				// local scan itself. The local section is therefore built once on every path that
				// reaches a callback.
				dynamicAlbumsList("FaceBook", response);
			}
		});
	}

	/**
	 * This method dynamically adds the facebook album views to scroll view
	 * and then the gallery albums.
	 * 
	 * @param albums
	 *            - heading title.
	 * @param response
	 *            - list of albums
	 */
	@SuppressLint("ResourceAsColor")
	protected void dynamicAlbumsList(String albums, List<Album> response) {
		// Header row 40dp tall. For example, at density 2.0 pxFromDp gives 80 pixels.
		parentLinearLayout = new LinearLayout(getContext());
		parentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) pxFromDp(getContext(), 40)));
		parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentLinearLayout.setGravity(Gravity.CENTER);
		parentLinearLayout.setBackgroundColor(getResources().getColor(
				R.color.albumTitleColor));

		TextView albumTitleTextView = new TextView(getContext());
		albumTitleTextView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		albumTitleTextView.setTextColor(getResources().getColor(
				R.color.text_color));
		albumTitleTextView.setPadding((int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5));
		albumTitleTextView.setText(albums);

		BudLightUtils.setFontStyleDinNextLTProRegular(getContext(),
				albumTitleTextView, 22.0f);

		parentLinearLayout.addView(albumTitleTextView);
		albumScrollView.addView(parentLinearLayout);

		// One row per album: thumbnail, then name and count stacked, then arrow. The album id is
		// stored as the row's tag so the click listener can read which album was tapped.
		for (int i = 0; i < response.size(); i++) {
			parentLinearLayout = new LinearLayout(getContext());
			parentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			parentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			parentLinearLayout.setPadding((int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10));
			ImageView albumThumbImageView = new ImageView(getContext());
			albumThumbImageView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) pxFromDp(getContext(), 50),
					(int) pxFromDp(getContext(), 50)));
			albumThumbImageView.setScaleType(ScaleType.FIT_XY);
			// Thumbnail address built from the album id with the Graph API picture endpoint.
			// ImageLoader fetches it asynchronously and caches it according to defaultOptions.
			String imageUrl = "https://graph.facebook.com/"
					+ response.get(i).getId() + "/picture?type=album"
					+ "&access_token=";
			ImageLoader.getInstance().displayImage(imageUrl,
					albumThumbImageView, defaultOptions);

			LinearLayout textLinearLayout = new LinearLayout(getContext());
			// The weight of 1.0 gives the text column the remaining width, which pushes the arrow
			// to the right edge.
			textLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			textLinearLayout.setOrientation(LinearLayout.VERTICAL);

			TextView albumNameTextView = new TextView(getContext());
			albumNameTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			albumNameTextView.setTextColor(getResources().getColor(
					R.color.text_color));
			albumNameTextView.setText(response.get(i).getName());
			albumNameTextView.setPadding(10, 0, 5, 0);

			TextView albumsizeTextView = new TextView(getContext());
			albumsizeTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			albumsizeTextView.setTextColor(getResources().getColor(
					R.color.text_color));
			albumsizeTextView.setText(response.get(i).getCount().toString()
					+ " Photos ");
			albumsizeTextView.setPadding(10, 0, 5, 0);

			ImageView arrowImageView = new ImageView(getContext());
			arrowImageView.setLayoutParams(new LinearLayout.LayoutParams(
					arrowWidth, arrowHeight));
			arrowImageView.setPadding(5, 5, 10, 5);
			arrowImageView.setImageResource(R.drawable.album_arrow);

			// Set custom font for text views.
			BudLightUtils.setFontStyleDinNextLTProMedium(getContext(),
					albumNameTextView, 18.0f);
			BudLightUtils.setFontStyleDinNextLTProLight(getContext(),
					albumsizeTextView, 15.0f);

			parentLinearLayout.addView(albumThumbImageView);

			textLinearLayout.addView(albumNameTextView);
			textLinearLayout.addView(albumsizeTextView);
			parentLinearLayout.addView(textLinearLayout);

			parentLinearLayout.addView(arrowImageView);
			parentLinearLayout.setTag(response.get(i).getId());
			parentLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection reaches SelectedAlbumPhotosActivity through static Constant
					// fields. Only imageFlag travels as an intent extra.
					Constant.ALBUM_FLAG = "true";
					Constant.ALBUM_ID = v.getTag().toString();
					Intent intent = new Intent(getContext(),
							SelectedAlbumPhotosActivity.class);
					intent.putExtra("imageFlag", imageFlag);
					startActivity(intent);
				}
			});
			albumScrollView.addView(parentLinearLayout);
		}
		// Local folder rows are appended after the Facebook rows.
		getallDirectorywithGalleryimages(rootSDCard);
	}

	/**
	 * This method gets the gallery albums.
	 * 
	 * @param filepath
	 *            - directory to leave out
	 */
	public void getallDirectorywithGalleryimages(String filepath) {
		try {
			// Queries the file path of every image in external MediaStore. managedQuery ties the
			// cursor to this activity's lifecycle.
			final String[] columns = { Media.DATA };
			Cursor imagecursor = managedQuery(Media.EXTERNAL_CONTENT_URI,
					columns, null, null, null);
			if (imagecursor != null) {
				for (int i = 0; i < imagecursor.getCount(); i++) {
					imagecursor.moveToPosition(i);
					int dataColumnIndex = imagecursor
							.getColumnIndexOrThrow(Media.DATA);
					String data = imagecursor.getString(dataColumnIndex);
					// Parent folder of the image, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
					// "/sdcard/DCIM/Camera". A path with no '/' makes substring throw; the outer
					// catch then ends the scan, and the "Camera Roll" section is not built.
					String imgDtr = data.substring(0, data.lastIndexOf("/"));
					// Only the first image seen in each folder is kept, as that folder's
					// thumbnail. Later images from the same folder fail the contains check.
					if (!directorywithimages.contains(imgDtr)) {
						try {
							// Thumbnail, count and folder path are appended in the same pass, so
							// the three lists keep matching indexes.
							if (!filepath.equals(imgDtr)) {
								directorywithimagesThumbnail.add(data);
								getGelleryAlbumDetail(imgDtr);
								directorywithimages.add(imgDtr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Runs even when the cursor is null; in that case only the "Camera Roll" heading
			// appears.
			dynamicAlbumsList("Camera Roll");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method gets the album details of local album.
	 * 
	 * @param albumDirPath
	 *            - local album path.
	 */
	private void getGelleryAlbumDetail(String albumDirPath) {
		String filedirectorypath = albumDirPath;
		new File(filedirectorypath);
		final String[] columns = { Media.DATA };
		// The images directly in the folder: not those of its subfolders or of other folders whose
		// path starts with the same text.
		Cursor mcursor = managedQuery(Media.EXTERNAL_CONTENT_URI, columns,
				"_data like ? and _data not like ? ", new String[] {
						filedirectorypath + "/%", filedirectorypath + "/%/%" },
				null);
		mcursor.getColumnIndexOrThrow(Media.DATA);
		// The count is stored as text; for example, a folder with 12 direct images adds "12".
		albumSizeArrayList.add(String.valueOf(mcursor.getCount()));
	}

	/**
	 * This method dynamically adds the gallery album views to scroll view
	 * 
	 * @param albums
	 *            - heading title.
	 */
	private void dynamicAlbumsList(String albums) {
		// Header built with the same layout as in the Facebook version.
		parentLinearLayout = new LinearLayout(getContext());
		parentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) pxFromDp(getContext(), 40)));
		parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		parentLinearLayout.setGravity(Gravity.CENTER);
		parentLinearLayout.setBackgroundColor(getResources().getColor(
				R.color.albumTitleColor));

		TextView albumTitleTextView = new TextView(getContext());
		albumTitleTextView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		albumTitleTextView.setTextColor(getResources().getColor(
				R.color.text_color));
		albumTitleTextView.setPadding((int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5),
				(int) pxFromDp(getContext(), 5));
		albumTitleTextView.setText(albums);

		BudLightUtils.setFontStyleDinNextLTProRegular(getContext(),
				albumTitleTextView, 22.0f);

		parentLinearLayout.addView(albumTitleTextView);
		albumScrollView.addView(parentLinearLayout);

		// Rows are built by index over the three parallel lists filled in
		// getallDirectorywithGalleryimages.
		for (int i = 0; i < directorywithimages.size(); i++) {
			parentLinearLayout = new LinearLayout(getContext());
			parentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			parentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			parentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			parentLinearLayout.setPadding((int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10),
					(int) pxFromDp(getContext(), 10));

			LinearLayout textLinearLayout = new LinearLayout(getContext());
			textLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			textLinearLayout.setOrientation(LinearLayout.VERTICAL);

			ImageView albumThumbImageView = new ImageView(getContext());
			albumThumbImageView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) pxFromDp(getContext(), 50),
					(int) pxFromDp(getContext(), 50)));
			albumThumbImageView.setScaleType(ScaleType.FIT_XY);
			// The thumbnail is decoded synchronously on the UI thread from the folder's first
			// image. A null result from decodeFile leaves the image view empty.
			File imageFile = new File(directorywithimagesThumbnail.get(i)
					.toString());
			albumThumbImageView.setImageBitmap(decodeFile(imageFile));

			TextView albumNameTextView = new TextView(getContext());
			albumNameTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			albumNameTextView.setTextColor(getResources().getColor(
					R.color.text_color));
			String url = directorywithimages.get(i).toString();
			albumNameTextView.setPadding(10, 0, 5, 0);
			// Folder name is the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
			String fileName = url.substring(url.lastIndexOf('/') + 1,
					url.length());
			albumNameTextView.setText(fileName);

			TextView albumsizeTextView = new TextView(getContext());
			albumsizeTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			albumsizeTextView.setTextColor(getResources().getColor(
					R.color.text_color));
			albumsizeTextView.setText(albumSizeArrayList.get(i).toString()
					+ " Photos");
			albumsizeTextView.setPadding(10, 0, 5, 0);

			ImageView arrowImageView = new ImageView(getContext());
			arrowImageView.setLayoutParams(new LinearLayout.LayoutParams(
					arrowWidth, arrowHeight));
			arrowImageView.setPadding(5, 5, 10, 5);
			arrowImageView.setImageResource(R.drawable.album_arrow);

			// Set custom font for text views.
			BudLightUtils.setFontStyleDinNextLTProMedium(getContext(),
					albumNameTextView, 18.0f);
			BudLightUtils.setFontStyleDinNextLTProLight(getContext(),
					albumsizeTextView, 15.0f);

			parentLinearLayout.addView(albumThumbImageView);

			textLinearLayout.addView(albumNameTextView);
			textLinearLayout.addView(albumsizeTextView);
			parentLinearLayout.addView(textLinearLayout);
			parentLinearLayout.addView(arrowImageView);
			// The tag holds the full folder path, which the click listener copies to
			// Constant.LOCAL_ALBUM_DIR_PATH.
			parentLinearLayout.setTag(directorywithimages.get(i).toString());
			parentLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Constant.ALBUM_FLAG = "falsh";
					Constant.LOCAL_ALBUM_DIR_PATH = v.getTag().toString();
					Intent intent = new Intent(getContext(),
							SelectedAlbumPhotosActivity.class);
					intent.putExtra("imageFlag", imageFlag);
					startActivity(intent);
				}
			});
			albumScrollView.addView(parentLinearLayout);
		}
	}

	/**
	 * This method decodes a downsampled bitmap from the image file.
	 * 
	 * @param f
	 *            image file.
	 * 
	 * @return bitmap to imageview, or null if the file is missing.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		final int IMAGE_MAX_SIZE = 70;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// Halve the size while both sides stay at least IMAGE_MAX_SIZE
			int scale;
			// For a 1000x800 image, scale doubles 1, 2, 4, 8. It stops at 8 because 1000/8/2 is
			// 62, below 70, so the image is decoded at about 125x100. An image of 100x100 keeps
			// scale 1.
			for (scale = 1; o.outWidth / scale / 2 >= IMAGE_MAX_SIZE
					&& o.outHeight / scale / 2 >= IMAGE_MAX_SIZE; scale *= 2) {
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Scale is always a power of two, which inSampleSize handles exactly.
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}
		// Null when opening or reading the file throws an IOException, for example when the file
		// is missing.
		return b;
	}

	/**
	 * This method showing progress dialog.
	 * 
	 * @param title
	 *            - title of dialog.
	 * @param message
	 *            - message of text.
	 */
	protected void showDialog(String title, String message) {
		// The dialog is built once with the first title and message. Later calls reuse it and
		// ignore the new text.
		if (mProgressDialog == null) {
			setProgressDialog(title, message);
		}
		mProgressDialog.show();
	}

	/**
	 * This method hides the progress dialog.
	 */
	protected void hideDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * This method sets the progress dialog properties.
	 * 
	 * @param title
	 *            - title of dialog box.
	 * @param message
	 *            - message about the action.
	 */
	private void setProgressDialog(String title, String message) {
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
	}

	/**
	 * This method returns current context.
	 * 
	 * @return Current Context
	 */
	protected Context getContext() {
		// Returns this activity, used wherever a Context is needed.
		return this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("dax", "onStart");

		// activityStart and the activityStop in onStop bracket the visible period for analytics
		// screen tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("dax", "onResume");
		userDetailsSharedPreference = getContext().getSharedPreferences(
				USER_DATAILS, Context.MODE_PRIVATE);
		String backToEditScreen = userDetailsSharedPreference.getString(
				"back_to_edit_profile_screen", "");

		// When "1" is stored under this key, the flag is reset to "0" and this screen closes.
		// Returning here then passes straight through to the screen below.
		if (backToEditScreen != null && backToEditScreen.length() > 0
				&& backToEditScreen.equalsIgnoreCase("1")) {

			// Reset the flag and leave this screen.
			userDetailsSharedPreference = getContext().getSharedPreferences(
					USER_DATAILS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userDetailsSharedPreference.edit();
			editor.putString("back_to_edit_profile_screen", "0");
			// commit writes synchronously, so the reset is saved before finish runs.
			editor.commit();
			EditProfileActivity.this.finish();
		}
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("dax", "onStart");
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Resolves a content Uri to a file path by reading the DATA column of the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("imagepath === " + resultCode);
		System.gc();
		if (resultCode == RESULT_OK) {
			// Other codes and non-OK results are ignored.
			if (requestCode == ChooserType.REQUEST_PICK_PICTURE
					|| requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				// A null manager means the activity was recreated while the camera was open. The
				// manager is rebuilt from chooserType, imageName and filePath before the result is
				// passed to submit.
				if (imageChooserManager == null) {
					reinitializeImageChooser();
				}
				imageChooserManager.submit(requestCode, data);
			}
		}
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The work is posted to the UI thread because starting activities and showing toasts need
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ContextWrapper cw = new ContextWrapper(
						getApplicationContext());
				// getDir returns, creating it if needed, the app-private "imageDir" folder. Both
				// branches pass a file in it, test.jpg or profile.jpg; the image object is only
				// checked for null.
				File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
				if (image != null) {
					// The share name routes to SocialShareActivty with the "result" extra. Any
					// other name routes to ProfileActivity with "image_path" and "update_user" set
					// to "edit_details".
					if (imageName
							.equalsIgnoreCase(IMAGE_NAME_SHARE)) {
						Constant.ALBUM_FLAG = "falsh";
						File mypath = new File(directory, "test.jpg");
						Intent returnIntent = new Intent(
								EditProfileActivity.this,
								SocialShareActivty.class);
						// File is Serializable, so it travels through putExtra as a Serializable
						// extra.
						returnIntent.putExtra("result", mypath);
						EditProfileActivity.this.startActivity(returnIntent);
						System.out.println("147");
					} else {
						File mypath = new File(directory, "profile.jpg");
						Constant.ALBUM_FLAG = "falsh";
						Intent returnIntent = new Intent(EditProfileActivity.this,
								ProfileActivity.class);
						returnIntent.putExtra("image_path", mypath);
						returnIntent.putExtra("update_user","edit_details");
						EditProfileActivity.this.startActivity(returnIntent);
					}
				} else {
					// A null image ends in a toast, and no screen is opened.
					Toast.makeText(
							EditProfileActivity.this.getContext(),
							"Error occured while loading the image. Please try again later",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * This method displays the error message on the screen.
	 * 
	 * @param reason
	 *            - error message
	 */
	@Override
	public void onError(final String reason) {
		// Posted to the UI thread because Toast needs it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EditProfileActivity.this.getContext(),
						reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Try to recreate the image chooser and reinitialize it. This will be
	 * called when activity was killed in background
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(
				EditProfileActivity.this, chooserType, "", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.setImageName(imageName);
		// Restores the pending capture path so submit can find the captured file.
		imageChooserManager.reinitialize(filePath);
	}

	public static float pxFromDp(final Context context, final float dp) {
		// Converts dp to pixels by density. At density 1.5, 50dp gives 75.0; callers cast to int,
		// which truncates, so 5dp (7.5) becomes 7.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * This method destroys the views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BudLightUtils.unbindDrawables(findViewById(R.id.albumScrollListview));
		System.gc();
	}
}
