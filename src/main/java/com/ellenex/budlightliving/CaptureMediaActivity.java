/*
 * An Android screen that shows a live camera preview and lets the user take a still photo or
 * record a video of up to 15 seconds. It then opens the next screen, chosen by the "cameraFlag"
 * intent extra. onStart rebuilds the whole screen through initializeDetails, which wires the
 * buttons through onClickMethods. A photo goes from the capture button through takePicture to
 * jpegCallback, which scales and rotates it with rotateBitmapImage on a worker thread, writes it
 * to the app-private imageDir and starts the next activity on the UI thread. A video goes through
 * onVideoCapture, prepareMediaRecorder and Start15SecTimer into a fixed myvideos.mp4 on external
 * storage, while an orientation listener keeps isLandscape and video_capture_degree up to date.
 */
package com.ellenex.budlightliving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ellenex.budlightliving.Utils.Constant;
import com.ellenex.budlightliving.Utils.ImageFileFilter;
import com.ellenex.budlightliving.custom.CameraSurfaceView;
import com.ellenex.budlightliving.custom.VideoSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CaptureMediaActivity extends Activity  {

	/**
	 * 0 for photo mode and 1 for video mode. The video button toggles it and onStart resets it to
	 * 0. The capture button uses it to choose between takePicture and onVideoCapture, and the
	 * saving thread uses it to choose the rotation branch.
	 */
	private int cameraVideoFlag = 0;
	private FrameLayout cameraSurfaceFrameLayout;
	private CameraSurfaceView cameraSurfaceView;
	private VideoSurfaceView videoSurfaceView;
	private MediaRecorder mediaRecorder;
	private TextView timerTextview; 
	private ImageView rotateButton,captureImageButton,openGalleryButton,videoButton,flashButton,closeCameraImageview;
	private RelativeLayout relativeLayout;
	private LinearLayout horizontalGridLinearLayout, verticalGridLinearLayout;
	private SharedPreferences userDetailsSharedPreference;
	private static final String USER_DATAILS = "user_details";
	private String userId;
	private EasyTracker easyTracker;

	/**
	 * "0" while changeCameraView(1) is in use and "1" after onRotation switches to
	 * changeCameraView(2). For portrait photos, rotateBitmapImage reads it to choose between +90
	 * and -90 degrees.
	 */
	private String cameraModeFlag = "0";
	private Camera camera = null;
	/**
	 * True from mediaRecorder.start until a second capture tap, the fifteenth timer tick or
	 * onPause ends the recording. onVideoCapture branches on it.
	 */
	private boolean recording;

	/**
	 * 0 or 1, toggled by the flash button and passed to CameraSurfaceView.setFlashMode. onStart
	 * does not reset it, so initializeDetails applies the last choice to the new view.
	 */
	private int flashFlag = 0;
	/**
	 * 0 while the grid layouts are hidden and 1 while they are shown. showGridLines flips the flag
	 * together with both layouts' visibility.
	 */
	private int gridFlag = 0;

	/**
	 * Copy of the "cameraFlag" extra, compared against "DashBoard" and "NewProfileActivity".
	 * equalsIgnoreCase is called on it, so the extra has to be present.
	 */
	private String cameraFlag1;
	/**
	 * Set to 1 when the orientation listener last reported landscape and 0 for portrait. onStart
	 * resets it, and the photo-saving thread reads it after the picture is taken.
	 */
	private int isLandscape = 0;

	/**
	 * Non-cancelable dialog shown while a photo is being saved. It is dismissed on the UI thread
	 * after the next activity has been started.
	 */
	private ProgressDialog pdialog = null;
	/**
	 * Orientation hint given to MediaRecorder: 90 after a portrait report and 0 after a landscape
	 * report from the video-mode listener.
	 */
	private int video_capture_degree = 90;

	private SimpleOrientationListener mOrientationListener;
	/**
	 * Request code that onActivityResult matches before reading a picked image.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	/**
	 * Number of failed rotateBitmapImage attempts. jpegCallback resets it before each save, each
	 * failure handler adds one, and the retry loop stops once it reaches 3.
	 */
	private int out_of_memory_try = 0;

	/**
	 * Sets up only the layout, tracker, user id and dialog. The view lookups and camera surfaces
	 * are built in onStart, so they are rebuilt each time the screen becomes visible again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture_media);
		easyTracker = EasyTracker.getInstance(this);
		userDetailsSharedPreference=getContext().getSharedPreferences(USER_DATAILS, MODE_PRIVATE);
		// Falls back to an empty string when no user id is stored. The id becomes part of every
		// analytics event category as "Android_" + userId.
		userId=userDetailsSharedPreference.getString(Constant.USERID, "");
		pdialog = new ProgressDialog(getContext());
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setCancelable(false);
		pdialog.setTitle("Loading...");
		pdialog.setMessage("Please Wait...");

	}

	/**
	 * Runs on every onStart. It fills the gallery thumbnail, sets button visibility for the
	 * current mode, replaces the preview with fresh surface views and then attaches the listeners.
	 * onStart sets cameraVideoFlag to 0 first, so the screen always comes back in photo mode.
	 */
	private void initializeDetails() {
		closeCameraImageview=(ImageView)findViewById(R.id.closeCameraImageview);
		timerTextview = (TextView) findViewById(R.id.timerTextview);

		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		cameraSurfaceFrameLayout=(FrameLayout)findViewById(R.id.cameraSurfaceFrameLayout);

		captureImageButton=(ImageView)findViewById(R.id.captureImageButton);
		openGalleryButton=(ImageView)findViewById(R.id.openGalleryButton);
		rotateButton=(ImageView)findViewById(R.id.rotateButton);
		videoButton=(ImageView)findViewById(R.id.videoButton);
		flashButton=(ImageView)findViewById(R.id.flashButton);

		videoButton.setVisibility(View.VISIBLE);

		relativeLayout.bringToFront();

		videoButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_switch_to_video));

		// listFiles returns null when the DCIM/Camera folder is missing or unreadable, which is
		// why files is null-checked below.
		String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String targetPath = ExternalStorageDirectoryPath + "/DCIM/Camera";

		File targetDirector = new File(targetPath);

		File[] files = targetDirector.listFiles();

		ArrayList<String> imageList=new ArrayList<String>();
		if (files != null)
		{
			for (File file : files) 
			{
				// Files are kept in listFiles order, which is not sorted, so imageList.get(0) is
				// whichever accepted file came first rather than the newest.
				if(new ImageFileFilter().accept(file))
				{
					imageList.add(file.getAbsolutePath());
				}
			}
		}

		// no image in the camera folder: fall back to the newest image in the media store
		if(imageList.size() ==0)
		{
			String[] projection = new String[] {MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.MIME_TYPE};
			// Sorting by DATE_TAKEN descending puts the most recent image in the first row. Only
			// that row is checked, and its path is used only if the file still exists.
			Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection , null, null,MediaStore.Images.Media.DATE_TAKEN + " DESC");

			if (cur.moveToFirst()) {
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				String imageLocation = cur.getString(dataColumn);
				File imageFile = new File(imageLocation);
				if (imageFile.exists()) {
					imageList.add(imageFile.getAbsolutePath());
				}
			}
			cur.close();
		}

		if(imageList.size() !=0)
		{
			// Decodes a small thumbnail rather than the full image, using the two-pass sampling in
			// decodeSampledBitmapFromUri.
			Bitmap bm = decodeSampledBitmapFromUri(imageList.get(0), 160, 160);
			openGalleryButton.setImageBitmap(bm);
		}

		openGalleryButton.setVisibility(View.VISIBLE);

		// Releases any camera held in the camera field before the new surface views are created.
		if(camera!= null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		System.out.println("camera flash == " + getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
		System.out.println("cameraVideoFlag ==" + cameraVideoFlag);

		// In photo mode the flash button is shown only if the device reports a flash. Video mode
		// hides both the capture and flash buttons.
		if(cameraVideoFlag == 0)
		{
			if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
				flashButton.setVisibility(View.VISIBLE);
			else 
				flashButton.setVisibility(View.GONE);

			captureImageButton.setVisibility(View.VISIBLE);
		}
		else
		{
			captureImageButton.setVisibility(View.GONE);
			flashButton.setVisibility(View.GONE);

		}
		//open the default camera
		cameraSurfaceView = new CameraSurfaceView(this);
		cameraSurfaceView.setFlashMode(flashFlag);
		videoSurfaceView = new VideoSurfaceView(this);

		// changeCameraView(1) and cameraModeFlag "0" are set together so that onRotation and
		// rotateBitmapImage see the same mode.
		cameraSurfaceView.changeCameraView(1);
		cameraModeFlag = "0";
		cameraSurfaceFrameLayout.removeAllViews();
		cameraSurfaceFrameLayout.addView(cameraSurfaceView);
		captureImageButton.setImageResource(R.drawable.camera_capture);

		System.out.println("no of camera == " + Camera.getNumberOfCameras());

		recording = false;

		cameraFlag1 = getIntent().getStringExtra("cameraFlag");
		System.out.println("cameraFlag1 == " + cameraFlag1);
		// Only a launch from "DashBoard" offers the video button. Every other caller gets photo
		// capture only.
		if(cameraFlag1.equalsIgnoreCase("DashBoard")){
			videoButton.setVisibility(View.VISIBLE);
		}else{
			videoButton.setVisibility(View.GONE);
		}

		// Listeners are attached last, after every view field has been looked up. Each onStart
		// replaces them.
		onClickMethods();
	}

	/**
	 * The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight without
	 * allocating pixels. The second decode uses the computed sample size. The result is null if
	 * BitmapFactory cannot decode the file.
	 */
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(path, options);

		return bm;
	}

	/**
	 * Divides the shorter side by its requested size and rounds. For example, 4000x3000 with
	 * 160x160 takes the width > height branch, and 3000/160 = 18.75 rounds to 19. An image no
	 * larger than the request in both sides returns 1. A thin image can round to 0, such as 300x70
	 * giving round(0.4375) = 0, and BitmapFactory treats a sample size below 1 as 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if(width > height)
				inSampleSize = Math.round((float) height / reqHeight);
			else
				inSampleSize = Math.round((float) width / reqWidth);
		}
		return inSampleSize;
	}

	private void onClickMethods() {
		
		// Closing the screen just finishes the activity. The camera surface views are left to deal
		// with their own cameras.
		closeCameraImageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//Onclick Capture
		captureImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new orientation listener is created on each tap, in place of the last one. The
				// photo is taken at once, so isLandscape is read later on the saving thread with
				// whatever value it holds by then.
				if(mOrientationListener != null)
					mOrientationListener.disable();
				// Photo mode enables the listener and takes the picture at once. Video mode, on
				// both the start and the stop tap, posts onVideoCapture 1000 ms later on the UI
				// thread. That gives the new listener a second to set video_capture_degree before
				// prepareMediaRecorder passes it as the orientation hint.
				if(cameraVideoFlag == 0)
				{
					mOrientationListener  = new SimpleOrientationListener(getContext()) {

						@Override
						public void onSimpleOrientationChanged(int orientation)
						{
							System.out.println("safhojfsgobl/");
							// The listener only ever reports ORIENTATION_LANDSCAPE or
							// ORIENTATION_PORTRAIT. Any other value leaves the fields unchanged.
							if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
							{

								System.out.println("ORIENTATION_LANDSCAPE");
								isLandscape = 1;

							}
							else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
							{
								System.out.println("ORIENTATION_PORTRAIT");
								isLandscape = 0;
							}
						}

					};

					mOrientationListener.enable();
					takePicture();
				}
				else
				{
					mOrientationListener  = new SimpleOrientationListener(getContext()) {

						@Override
						public void onSimpleOrientationChanged(int orientation)
						{
							System.out.println("safhojfsgobl/");
							if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
							{
								System.out.println("ORIENTATION_LANDSCAPE");
								isLandscape = 1;
								// A landscape hold records with hint 0. A portrait hold records
								// with hint 90.
								video_capture_degree = 0;

							}
							else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
							{
								System.out.println("ORIENTATION_PORTRAIT");
								isLandscape = 0;
								video_capture_degree = 90;
							}
						}

					};

					mOrientationListener.enable();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							onVideoCapture();
						}
					}, 1000);
				}
			}
		});

		//Onclick openGalleryButton
		openGalleryButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onGallery();	
			} 
		});

		//Onclick rotateButton
		rotateButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onRotation();	
			} 
		});

		//Onclick videoButton
		videoButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try{
					// Analytics failures are swallowed so they never block the mode switch.
					easyTracker.send(MapBuilder.createEvent("Android_"+userId, "SelectVideoMode", "Video", null).build());

				}
				catch(Exception e){}
				System.out.println("cameraVideoFlag == " + cameraVideoFlag);

				// Swaps the frame's single child between the video and camera surface views
				// created in initializeDetails. The capture icon and the switch icon change to
				// show the current mode.
				if(cameraVideoFlag == 0)
				{
					cameraVideoFlag = 1;
					cameraSurfaceFrameLayout.removeAllViews();
					cameraSurfaceFrameLayout.addView(videoSurfaceView);
					captureImageButton.setImageResource(R.drawable.icon_record);
					flashButton.setVisibility(View.GONE);

					videoButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.camera));
				}
				else
				{
					cameraVideoFlag = 0;
					cameraSurfaceFrameLayout.removeAllViews();
					captureImageButton.setImageResource(R.drawable.camera_capture);
					cameraSurfaceFrameLayout.addView(cameraSurfaceView);

					videoButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_switch_to_video));
					// On the way back to photo mode, flash is offered again only on devices that
					// report a flash.
					if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
					{
						flashButton.setVisibility(View.VISIBLE);
					}
					else
					{
						flashButton.setVisibility(View.GONE);
					}
				}

			} 
		});

		flashButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try{
					easyTracker.send(MapBuilder.createEvent("Android_"+userId,	"Flash", "Flash", null).build());
				}
				catch(Exception e){}

				// The flash button is hidden in video mode and in camera mode "1", so this toggle
				// runs only while the photo view is shown. The icon shows flash_off when flashFlag
				// is 1.
				if(flashFlag == 0)
				{
					flashFlag = 1;
					flashButton.setImageResource(R.drawable.flash_off);
				}
				else
				{
					flashFlag = 0;
					flashButton.setImageResource(R.drawable.icon_flash);
				}


				// The new flash mode is applied before the view is taken out of the frame and
				// added back.
				cameraSurfaceView.setFlashMode(flashFlag);
				cameraSurfaceFrameLayout.removeAllViews();
				cameraSurfaceFrameLayout.addView(cameraSurfaceView);
			} 
		});
	}

	protected void onVideoCapture()
	{
		try{
			easyTracker.send(MapBuilder.createEvent("Android_"+userId,	"VideoCapture", "RedRoundImage", null).build());

		}
		catch(Exception e){}
		// The same capture button both starts and stops a recording, depending on the recording
		// field.
		if (recording) 
		{					

			// stop recording and release camera
			boolean recorded = true;
			try
			{
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded. The
				// release below still runs, but the share screen opens only for a recorded video.
				mediaRecorder.stop();  // stop the recording
			}
			catch(RuntimeException e){ recorded = false; }
			// releaseMediaRecorder also locks the camera again for the video preview.
			releaseMediaRecorder(); // release the MediaRecorder object
			timerTextview.setVisibility(View.GONE);
			
			// Opens the share screen with the fixed output path that prepareMediaRecorder set.
			if(recorded)
				showSocialShareActivity(Environment.getExternalStorageDirectory() + "/myvideos.mp4");

			recording = false;

			// Cancelling the timer here stops it from releasing the recorder again or opening a
			// second share screen.
			if(videoTimer != null){
				videoTimer.cancel();
				videoTimer = null;
			}

		} 
		else 
		{
			System.out.println("recording == " + recording);
			//stop the camera
			releaseCamera();

			// The gallery button stays hidden after recording until initializeDetails shows it
			// again on the next onStart.
			openGalleryButton.setVisibility(View.GONE);

			timerTextview.setVisibility(View.VISIBLE);

			// initialize video camera
			if (!prepareMediaRecorder()) 
			{
				Toast.makeText(this, "Fail in prepareMediaRecorder()!\n - Ended -",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			System.out.println("1" +mediaRecorder);
			// Camera is available and unlocked, MediaRecorder is prepared,
			// now you can start recording
			mediaRecorder.start();

			// The timer starts right after the recorder starts, so its count matches the recording
			// time.
			Start15SecTimer();

			recording = true;
		}
	}

	/**
	 * Null whenever no recording timer is running. Start15SecTimer sets it, and every stop path
	 * cancels it and clears it.
	 */
	Timer videoTimer;
	/**
	 * Counts the timer's ticks and is reset at the start of each recording.
	 */
	int secondsElapsed = 0;


	/**
	 * Schedules a tick every 1000 ms, with the first one at once. Each tick moves to the UI
	 * thread, so the text view and recorder are only touched there. Ticks 0 to 14 display "00:00"
	 * to "00:14". Tick 15, about 15 s in, cancels the timer, releases the recorder and opens the
	 * share screen.
	 */
	private void Start15SecTimer()
	{
		secondsElapsed = 0;
		videoTimer = new Timer();
		videoTimer.schedule(new TimerTask() 
		{
			public void run() 
			{
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("123"+ secondsElapsed);
						if(secondsElapsed == 15)
						{
							if(videoTimer!= null){
								videoTimer.cancel();
								videoTimer = null;
							}
							releaseMediaRecorder(); // release the MediaRecorder object
							timerTextview.setVisibility(View.GONE);
							
							showSocialShareActivity(Environment.getExternalStorageDirectory() + "/myvideos.mp4");

							recording = false;
						}
						else
						{
							timerTextview.setText("00:" + String.format("%02d", secondsElapsed));
						}
						secondsElapsed++;
					}
				});
			}
		}, 0, 1000);
	}


	/**
	 * Does nothing when mediaRecorder is already null, so repeated calls from the stop paths and
	 * onPause release only once. Locking mCamera undoes the unlock in prepareMediaRecorder.
	 * Exceptions are printed and swallowed.
	 */
	private void releaseMediaRecorder() 
	{
		try{
			if (mediaRecorder != null) 
			{
				mediaRecorder.reset();   // clear recorder configuration
				mediaRecorder.release(); // release the recorder object
				mediaRecorder = null;
				videoSurfaceView.mCamera.lock();           // lock camera for later use
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void releaseCamera()
	{
		if (camera != null)
		{
			// The preview callback is cleared before release so no callback reaches a released
			// camera.
			camera.setPreviewCallback(null);
			camera.release();        // release the camera for other applications
			camera = null;
		}
	}

	/**
	 * The MediaRecorder calls must stay in this order. The camera is unlocked before setCamera,
	 * the sources are set before setProfile, and the output, duration and preview are set before
	 * prepare. It returns false when the video view could not open the camera, and, with the
	 * recorder already released, when prepare fails.
	 */
	private boolean prepareMediaRecorder() 
	{
		if (videoSurfaceView.mCamera == null)
			return false;
		mediaRecorder = new MediaRecorder();
		videoSurfaceView.mCamera.unlock();
		mediaRecorder.setCamera(videoSurfaceView.mCamera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		try 
		{
			// If getting or setting the 480p profile throws, the recorder falls back to the
			// low-quality profile. The audio and video sources are already set at that point.
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		}

		try
		{
			// Any old recording at the fixed path is deleted first. A failure there is printed and
			// ignored.
			File video_file = new File(Environment.getExternalStorageDirectory() + "/myvideos.mp4");
			if (video_file.exists())
			{
				video_file.delete();

			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}


		mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory() + "/myvideos.mp4");
		// The 15000 ms limit matches the 15-tick timer in Start15SecTimer.
		mediaRecorder.setMaxDuration(15000);

		mediaRecorder.setPreviewDisplay(videoSurfaceView.getHolder().getSurface());
		// video_capture_degree is read here, at prepare time, so later orientation changes do not
		// affect the recording.
		mediaRecorder.setOrientationHint(video_capture_degree);

		if (mediaRecorder != null) 
		{
			try 
			{
				System.out.println("1");
				// If prepare fails, the recorder is released, which relocks the camera, and false
				// tells onVideoCapture to close the screen.
				mediaRecorder.prepare();
			} 
			catch (IllegalStateException e) 
			{
				System.out.println("2");
				releaseMediaRecorder();
				return false;
			} 
			catch (IOException e) 
			{
				System.out.println("3");
				releaseMediaRecorder();
				return false;
			}
		}
		return true;
	}

	protected void showGridLines() {

		// The thirds of the frame width are computed only for the log line. For example, a width
		// of 1080 gives a=360, a1=720 and a2=360.
		int width = cameraSurfaceFrameLayout.getWidth();
		int a = width / 3;
		int a1 = width - (a );
		int a2 = (width) - (a * 2);

		System.out.println("width =" + width + " = a =" + a + " = a1 = " + a1 + " = a2 = " + a2);

		if(gridFlag == 0)
		{
			horizontalGridLinearLayout.setVisibility(View.VISIBLE);
			verticalGridLinearLayout.setVisibility(View.VISIBLE);
			gridFlag = 1;
		}
		else
		{
			horizontalGridLinearLayout.setVisibility(View.GONE);
			verticalGridLinearLayout.setVisibility(View.GONE);
			gridFlag = 0;
		}
	}

	protected void onGallery() {
		try{
			easyTracker.send(MapBuilder.createEvent("Android_"+userId,	"openGallery", "Gallery", null).build());

		}
		catch(Exception e){}

		// The imageFlag extra copies cameraFlag1 for "DashBoard" and "NewProfileActivity". Any
		// other value becomes "ProfileActivity".
		Intent intent = new Intent(getContext(), EditProfileActivity.class);
		if(cameraFlag1.equalsIgnoreCase("DashBoard")){
			intent.putExtra("imageFlag", "DashBoard");

		}else if(cameraFlag1.equalsIgnoreCase("NewProfileActivity")){
			intent.putExtra("imageFlag", "NewProfileActivity");

		}else{
			intent.putExtra("imageFlag", "ProfileActivity");
		}

		startActivity(intent);
	}

	/**
	 * For a content URI, returns the DATA column of the first row. For any other scheme, such as
	 * file, returns the URI's path. The finally block closes the cursor even after an early
	 * return.
	 */
	public String getRealPathFromURI  (Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			if ("content".equals(contentUri.getScheme())) {
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
			return contentUri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	protected void onRotation() {
		try{
			easyTracker.send(MapBuilder.createEvent("Android_"+userId,	"ChanegeCameraMode", "CameraView", null).build());
		}
		catch(Exception e){}
		// Toggles cameraModeFlag between "0" and "1" together with changeCameraView(1) and (2).
		// Flash is offered only in mode "0" on devices with a flash. The view is then put back
		// into the frame.
		if(cameraModeFlag.equalsIgnoreCase("0"))
		{
			cameraSurfaceView.changeCameraView(2);
			cameraModeFlag = "1";
			flashButton.setVisibility(View.GONE);
		}
		else
		{
			cameraSurfaceView.changeCameraView(1);
			cameraModeFlag = "0";
			if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
				flashButton.setVisibility(View.VISIBLE);
			else 
				flashButton.setVisibility(View.GONE);
		}

		cameraSurfaceFrameLayout.removeAllViews();
		cameraSurfaceFrameLayout.addView(cameraSurfaceView);
	}

	private void takePicture() {
		try{
			easyTracker.send(MapBuilder.createEvent("Android_"+userId,"ImageCapture", "BlueRoundImage", null).build());

		}
		catch(Exception e){}
		// Any Exception or Error from takePicture is printed and swallowed, so a failed capture
		// leaves the preview showing and opens no dialog.
		try {
			cameraSurfaceView.getCamera().takePicture(shutterCallback, rawCallback,	jpegCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}

	/** Handles the shutter event */
	ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	// raw data
	PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/** Handles data for jpeg picture */
	PictureCallback jpegCallback = new PictureCallback() {
		// The preview is stopped and the dialog shown before the worker thread starts. Decoding,
		// rotating and writing the image then happen off the UI thread.
		public void onPictureTaken(final byte[] aData, final Camera aCamera) {
			aCamera.stopPreview();
			pdialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {

					byte[] data = aData;

					ContextWrapper cw = new ContextWrapper(getApplicationContext());
					// getDir returns the app-private "imageDir" folder and creates it if it is
					// missing.
					File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
					File photo;

					String cameraFlag =getIntent().getStringExtra("cameraFlag");
					System.out.println("cameraFlag == " + cameraFlag);
					// "DashBoard" saves to test.jpg. Both profile paths save to profile.jpg and
					// also set Constant.ALBUM_FLAG.
					if (cameraFlag.equalsIgnoreCase("DashBoard")) 
					{
						File mypath = new File(directory, "test.jpg");
						photo = new File(mypath.toString());
					} 
					else if (cameraFlag.equalsIgnoreCase("NewProfileActivity")) 
					{
						File mypath = new File(directory, "profile.jpg");
						photo = new File(mypath.toString());
						Constant.ALBUM_FLAG = "falsh";
					}
					else
					{
						File mypath = new File(directory, "profile.jpg");
						photo = new File(mypath.toString());
						Constant.ALBUM_FLAG = "falsh";
					}

					// Any previous file of the same name is deleted before writing.
					if (photo.exists()) 
					{
						photo.delete();
					} 

					FileOutputStream fos = null;
					try 
					{
						fos = new FileOutputStream(photo.getPath());

						// rotateBitmapImage adds to out_of_memory_try on each failure, so the loop
						// makes at most three attempts. For example, fail, fail, success writes
						// the third result. Three failures write the original camera bytes
						// unrotated.
						if(cameraVideoFlag == 0)
						{
							byte[] rotet_data = null;

							// retry the rotation up to three times before keeping the original data
							out_of_memory_try = 0;
							do
							{
								rotet_data = rotateBitmapImage(data,0,isLandscape);
							}while(rotet_data == null && out_of_memory_try < 3);

							if(rotet_data == null)
								rotet_data = data;
							fos.write(rotet_data);
						}
						else
						{
							fos.write(rotateBitmapImage(data,1,isLandscape));
						}

						Log.e("dax", "done saving");
					} catch (IOException e) {
						Log.e("PictureDemo", "Exception in photoCallback", e);
					} finally {
						// The stream is closed in every case, and errors on close are ignored.
						try { if (fos != null) fos.close(); } catch (IOException e) {}
					}
					System.out.println("image path ==== " + photo.getPath());
					

					final File savedPhoto  = photo;
					// Back on the UI thread, the camera that took the picture is released, the
					// next activity is started with the saved path and the dialog is dismissed.
					// This activity itself stays open.
					runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() 
						{
							aCamera.release(); // release the camera
							
							String cameraFlag =getIntent().getStringExtra("cameraFlag");
							if (cameraFlag.equalsIgnoreCase("DashBoard")) 
							{
								Intent returnIntent = new Intent(CaptureMediaActivity.this,SocialShareActivty.class);
								int rotate = getCameraPhotoOrientation(getContext(), savedPhoto.getPath());
								System.out.println("rotate 123== "+ rotate);
								
								// The dashboard share screen gets the path as "result". The
								// profile screens get it as "image_path", with "update_user" set
								// to "edit_details".
								returnIntent.putExtra("result", savedPhoto.getPath());
								startActivity(returnIntent);
							} 
							else if (cameraFlag.equalsIgnoreCase("NewProfileActivity")) 
							{
								Intent returnIntent = new Intent(CaptureMediaActivity.this,NewProfileActivity.class);
								returnIntent.putExtra("image_path", savedPhoto.getPath());
								returnIntent.putExtra("update_user", "edit_details");
								startActivity(returnIntent);
							}
							else
							{
								Intent returnIntent = new Intent(CaptureMediaActivity.this,ProfileActivity.class);
								returnIntent.putExtra("image_path", savedPhoto.getPath());
								returnIntent.putExtra("update_user", "edit_details");
								startActivity(returnIntent);
							}

							pdialog.dismiss();
						}
					});

				}
			}).start();

		}
	};


	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, missing and any other tag
	 * values, such as flips, give 0, and so does any exception while reading the file.
	 */
	public int getCameraPhotoOrientation(Context context, String imagePath)
	{
		int rotate = 0;
		try 
		{
			File imageFile = new File(imagePath);
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) 
			{
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

			Log.i("RotateImage", "Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}


	/**
	 * Decodes the JPEG, shrinks it by a power of two, rotates it and compresses it back to JPEG at
	 * quality 100. It returns the bytes, or null after any failure. A count of 0 is the photo path
	 * and 1 is the video path, which is never rotated. Portrait photos are rotated +90 in camera
	 * mode "0" and -90 in mode "1". Landscape photos are not rotated.
	 */
	public byte[] rotateBitmapImage(byte[] data,int count,final int landscapeFlag)
	{
		
		Bitmap temp_bitmap = null,temp_bitmap1 = null;
		byte[] bs = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// No bounds-only flag is set, so this allocates the full bitmap. It also fills
			// outWidth and outHeight, which the loop below reads.
			temp_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,opts);

			// decodeByteArray returns null for bytes it cannot decode. getWidth then throws a
			// NullPointerException, which the Exception handler turns into a null result.
			int width_temp = temp_bitmap.getWidth();
			int height_temp = temp_bitmap.getHeight();

			// halve the size until either side would drop below 1000 pixels
			int scale = 1;
			int IMAGE_MAX_SIZE_temp = 1000;
			// For 4000x3000, the first check passes with 2000 and 1500, so scale becomes 2. The
			// next check fails on 1000 and 750, so the result is 2000x1500. For 1920x1080, 960 is
			// already below 1000, so scale stays 1.
			while (opts.outWidth / scale / 2 >= IMAGE_MAX_SIZE_temp && opts.outHeight / scale / 2 >= IMAGE_MAX_SIZE_temp) 
			{  
				scale *= 2;  
			} 

			int width_temp_2 = width_temp / scale;
			int height_temp_2 = height_temp / scale;

			try{
				// If scaling throws an Exception, the unscaled bitmap is kept. An OutOfMemoryError
				// falls through to the outer handlers instead.
				temp_bitmap = Bitmap.createScaledBitmap(temp_bitmap, width_temp_2,height_temp_2, true);
			}catch(Exception e){
				e.printStackTrace();
			}

			int width = temp_bitmap.getWidth();
			int height = temp_bitmap.getHeight();

			Matrix matrix = new Matrix();

			// rotate the Bitmap

			if(count == 0)
			{
				System.out.println("Image 123 = " + landscapeFlag);
				if(landscapeFlag == 1)
				{
					System.out.println("isLandscape1");

					matrix.postRotate(0f); 
				}
				else
				{
					System.out.println("isLandscape2");

					if(cameraModeFlag.equalsIgnoreCase("0"))
					{
						System.out.println("isLandscape2 +90");

						matrix.postRotate(90f); 
					}
					else
					{
						System.out.println("isLandscape2 -90");

						matrix.postRotate(-90f); 
					}
				}
			}
			else
			{
				System.out.println("Video 123");

				matrix.postRotate(0f);
			}

			// A 90-degree matrix swaps the output's sides, so 2000x1500 becomes 1500x2000. The
			// second argument list covers the whole scaled bitmap.
			temp_bitmap1 = Bitmap.createBitmap(temp_bitmap, 0, 0,width,height,matrix, false);
			temp_bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			try{
				// Both bitmaps can be recycled once compress has copied the image into the byte
				// stream.
				temp_bitmap.recycle();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			temp_bitmap = null;

			try{
				temp_bitmap1.recycle();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			temp_bitmap1 = null;

			bs = bytes.toByteArray();
		}catch (Exception e){
			// Every failure handler adds one to out_of_memory_try, tries to recycle both bitmaps
			// and returns null. Recycling a bitmap that is still null throws, and that is caught.
			// OutOfMemoryError has to be caught before Error because it is a subclass.
			out_of_memory_try = out_of_memory_try +1;
			Log.d("MMMMMMM", "nn"+count+" Exception");
			e.printStackTrace();
			try{temp_bitmap.recycle();}catch(Exception e2){e.printStackTrace();}
			try{temp_bitmap1.recycle();}catch(Exception e2){e.printStackTrace();}
			bs = null;
		}
		catch (java.lang.OutOfMemoryError e)
		{
			Log.d("MMMMMMM", "nn"+count+" OutOfMemoryError : "+out_of_memory_try);
			e.printStackTrace();
			try{temp_bitmap.recycle();}catch(Exception e2){e.printStackTrace();}
			try{temp_bitmap1.recycle();}catch(Exception e2){e.printStackTrace();}
			out_of_memory_try = out_of_memory_try +1;
			try{
				// After an out-of-memory failure, the garbage collector is asked to run so the
				// retry in jpegCallback has a better chance of finding free memory.
				System.gc();
			}catch (Error e1) {e.printStackTrace();}
			catch (Exception e2) {e.printStackTrace();}
			try{
				Runtime.getRuntime().gc();
			}catch (Error e1) {e.printStackTrace();}
			catch (Exception e2) {e.printStackTrace();}
			bs = null;
		} catch (Error e) {
			out_of_memory_try = out_of_memory_try +1;
			Log.d("MMMMMMM", "nn"+count+" Error");
			e.printStackTrace();
			try{temp_bitmap.recycle();}catch(Exception e2){e.printStackTrace();}
			try{temp_bitmap1.recycle();}catch(Exception e2){e.printStackTrace();}
			bs = null;
		}catch (Throwable e) {
			out_of_memory_try = out_of_memory_try +1;
			Log.d("MMMMMMM", "nn"+count+" Throwable");
			e.printStackTrace();
			try{temp_bitmap.recycle();}catch(Exception e2){e.printStackTrace();}
			try{temp_bitmap1.recycle();}catch(Exception e2){e.printStackTrace();}
			bs = null;
		}
		return bs;

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only the RESULT_LOAD_IMAGE code with RESULT_OK and non-null data. It looks up
		// the picked image's file path and opens the share screen with it.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			showSocialShareActivity(picturePath);
		}
	}

	private void showSocialShareActivity(String picturePath) {
		// The private directory is looked up only for the log lines. getDir also creates it if it
		// is missing.
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		System.out.println("directory.toString() ==" + directory.toString());
		System.out.println("Environment.getExternalStorageDirectory().getAbsolutePath() ==" + Environment.getExternalStorageDirectory().getAbsolutePath());

		Intent returnIntent = new Intent(CaptureMediaActivity.this,SocialShareActivty.class);
		returnIntent.putExtra("result", picturePath);
		startActivity(returnIntent);
	}

	/**
	 * Returns the activity itself. Inner listeners call it too, including
	 * SimpleOrientationListener, which has no getContext of its own.
	 */
	protected Context getContext() {

		return this;
	}

	@Override
	protected void onStart() {
		// activityStart here pairs with activityStop in onStop. The mode and orientation are reset
		// before the screen is rebuilt, so each return starts in photo, portrait-assumed state.
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		cameraVideoFlag = 0;
		isLandscape = 0;
		initializeDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		// Turns the orientation listener back on after onPause disabled it.
		if(mOrientationListener != null)
			mOrientationListener.enable();

		userDetailsSharedPreference=getContext().getSharedPreferences(USER_DATAILS, MODE_PRIVATE);

		String backtoeditprofile = userDetailsSharedPreference.getString("back_to_edit_profile_screen", "");

		// A stored value of "1" is cleared with commit and closes this screen, so it is acted on
		// only once.
		if(backtoeditprofile.equalsIgnoreCase("1")){
			SharedPreferences.Editor e = userDetailsSharedPreference.edit();
			e.putString("back_to_edit_profile_screen", "");
			e.commit();
			finish();
		}
	}


	/**
	 * Leaving the screen stops a recording under way, as the capture button does but without the
	 * share screen, and the orientation listener until onResume. onStart then rebuilds the screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mOrientationListener != null)
			mOrientationListener.disable();
		if(videoTimer != null){
			videoTimer.cancel();
			videoTimer = null;
		}
		releaseMediaRecorder();
		timerTextview.setVisibility(View.GONE);
		recording = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}


	/**
	 * Turns the degree readings of OrientationEventListener into ORIENTATION_LANDSCAPE or
	 * ORIENTATION_PORTRAIT calls to onSimpleOrientationChanged, and only when the quadrant
	 * changes. It is an inner class so it can reach the activity's getContext.
	 */
	public abstract class SimpleOrientationListener extends OrientationEventListener
	{
		public static final int CONFIGURATION_ORIENTATION_UNDEFINED = Configuration.ORIENTATION_UNDEFINED;

		/**
		 * Worked out lazily on first use and then cached for this listener. It is volatile because
		 * sensor callbacks and the lock in getDeviceDefaultOrientation read it.
		 */
		private volatile int defaultScreenOrientation = CONFIGURATION_ORIENTATION_UNDEFINED;

		/**
		 * Starts at -1, so the first quadrant seen is always reported.
		 */
		public int prevOrientation = -1;

		private Context ctx;

		private ReentrantLock lock = new ReentrantLock(true);

		public SimpleOrientationListener(Context context)
		{
			super(context);
			ctx = context;
		}

		public SimpleOrientationListener(Context context, int rate)
		{
			super(context, rate);
			ctx = context;
		}


		@Override
		public void onOrientationChanged(int orientation)
		{
			int currentOrientation = -1;

			// map the angle to one of four quadrants; angles between quadrants stay -1
			if ((orientation < 330) && (orientation >= 30))
			{
				// For example, 90 gives quadrant 1, 180 gives 2 and 270 gives 3, while 350 and 10
				// give 0. 45 stays -1, which is stored as prevOrientation but not reported, so
				// turning from 90 to 45 and back to 90 reports quadrant 1 twice.
				if ((orientation >= 60) && (orientation < 120))
				{
					currentOrientation = 1;
				}
				else if ((orientation >= 150) && (orientation < 210))
				{
					currentOrientation = 2;
				}
				else if ((orientation >= 240) && (orientation < 300))
				{
					currentOrientation = 3;
				}
			}
			else
			{
				currentOrientation = 0;
			}

			// The ORIENTATION_UNKNOWN check has to stay. That angle, -1, is below 30, so the branch
			// above maps it to quadrant 0 and would report a false change.
			if ( (this.prevOrientation == currentOrientation) || (orientation == ORIENTATION_UNKNOWN) )
			{
				// ignore repeated or unknown orientations
				return;
			}

			this.prevOrientation = currentOrientation;

			if (currentOrientation != -1)
				reportOrientationChanged(currentOrientation);
		}

		/**
		 * Quadrants 0 and 2 lie along the device's natural axis and report its default
		 * orientation. Quadrants 1 and 3 report the other one. For example, a portrait-default
		 * phone at 90 degrees is in quadrant 1 and reports ORIENTATION_LANDSCAPE.
		 */
		private void reportOrientationChanged(int currentOrientation)
		{
			int defaultOrientation = getDeviceDefaultOrientation();

			int orthogonalOrientation;

			if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
				orthogonalOrientation = Configuration.ORIENTATION_PORTRAIT;
			else
				orthogonalOrientation = Configuration.ORIENTATION_LANDSCAPE;

			int toReportOrientation;

			if ((currentOrientation == 0) || (currentOrientation == 2))
				toReportOrientation = defaultOrientation;
			else
				toReportOrientation = orthogonalOrientation;

			onSimpleOrientationChanged(toReportOrientation);
		}

		private int getDeviceDefaultOrientation()
		{
			// The lock is taken only while the cached value is still undefined, around the
			// one-time lookup.
			if (defaultScreenOrientation == CONFIGURATION_ORIENTATION_UNDEFINED)
			{
				lock.lock();
				defaultScreenOrientation = initDeviceDefaultOrientation(ctx);
				lock.unlock();
			}

			return defaultScreenOrientation;
		}

		/**
		 * Combines the current configuration orientation with the display rotation. Rotation 0 in
		 * portrait gives PORTRAIT. Rotation 90 in portrait means the device is held off its
		 * natural axis, so LANDSCAPE is its default.
		 */
		private int initDeviceDefaultOrientation(Context context)
		{
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			Configuration config = getContext().getResources().getConfiguration();

			int rotation = windowManager.getDefaultDisplay().getRotation();

			boolean isLand = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);

			boolean isDefaultAxis = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);

			// landscape on the natural axis (or portrait on the rotated one) means a landscape-default device
			if ( isDefaultAxis && isLand || !isDefaultAxis && !isLand )
			{
				return Configuration.ORIENTATION_LANDSCAPE;
			}
			else
			{
				return Configuration.ORIENTATION_PORTRAIT;
			}
		}

		public abstract void onSimpleOrientationChanged(int orientation);
	}


}
