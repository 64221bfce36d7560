/*
 * Exercises photo and video capture, local and album browsing, and sharing under Robolectric.
 * JpegCamera, applied to the whole class, answers takePicture with a real JPEG, and Media answers
 * MediaStore queries from a list of paths. setUp starts the backend, stores user id 2, registers
 * Media and writes three 16x16 JPEGs into an external MyTrip folder, adding their paths to Media.
 * Uploads are checked through the backend's recorded requests, whose Base64 fields are decoded and
 * compared byte for byte with files on disk. tearDown resets the shadow camera and camcorder
 * registries, Constant's album statics, the image loader switch and SimpleFacebook's instance, all
 * static state that would carry into the next test.
 */
package com.ellenex.budlightliving;

import static com.ellenex.budlightliving.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.ellenex.budlightliving.Utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnAlbumsListener;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import standin.BackendServer;

/** Photos and videos taken, local folders, the chooser, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PicturesTest.JpegCamera.class)
public class PicturesTest {

	/** The camera hardware: Robolectric's hands the jpeg callback no bytes, this one a 40x30 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow is attached to, handed back to the callback as the camera that
		 * took the picture.
		 */
		@RealObject Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(40, 30), real);
		}
	}

	/** A camera another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class HeldCamera extends JpegCamera {
		/**
		 * Both open overloads throw, so every attempt to open a camera fails.
		 */
		@Implementation protected static Camera open() { throw new RuntimeException("Fail to connect to camera service"); }
		@Implementation protected static Camera open(int id) { return open(); }
	}

	/** The host's MediaStore: the test's images, filtered by the folder in a "_data like" selection's first argument; scans nothing. */
	public static class Media extends ContentProvider {
		final List<String> paths = new ArrayList<>();

		/**
		 * Projection, selection text and sort order are ignored, and only args[0] filters. With
		 * args of %MyTrip% the % signs are stripped and paths containing MyTrip match; with null
		 * args every path is returned. _id is the row's position.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA });
			for (String path : paths) {
				if (args == null || path.contains(args[0].replace("%", ""))) cursor.addRow(new Object[] { cursor.getCount(), path });
			}
			return cursor;
		}
		/**
		 * Any method call gets an empty Bundle rather than null.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private BackendServer backend;
	private Media media;
	private File imageDir;

	@Before
	public void setUp() throws Exception {
		backend = startBackend("stubs/data/backend.json");
		// User id 2 is the account whose shared media and profile the backend assertions read.
		prefs().edit().putString(Constant.USERID, "2").putString(Constant.USERNAME, "Marc Tremblay").commit();
		// Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to this
		// provider instance, whose paths list the setup fills.
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File folder = new File(Environment.getExternalStorageDirectory(), "MyTrip");
		folder.mkdirs();
		for (String name : new String[] { "a", "b", "c" }) {
			File image = new File(folder, name + ".jpg");
			// Real JPEG bytes, so the folder's images decode like photos.
			Files.write(image.toPath(), jpeg(16, 16));
			media.paths.add(image.getPath());
		}
		// The app's private imageDir, where the capture screens are expected to save test.jpg,
		// profile.jpg and profile_fact_1.jpg.
		imageDir = context().getDir("imageDir", 0);
		// EditProfileActivity loads album covers from Facebook's servers; tests stay on this machine.
		ImageLoader.getInstance().denyNetworkDownloads(true);
	}

	@After
	public void tearDown() {
		if (backend != null) backend.stop();
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
		Constant.ALBUM_FLAG = Constant.ALBUM_ID = Constant.LOCAL_ALBUM_DIR_PATH = "";
		ImageLoader.getInstance().denyNetworkDownloads(false);
		ReflectionHelpers.setStaticField(SimpleFacebook.class, "sInstance", null);
	}

	/**
	 * Compresses a blank ARGB bitmap at quality 90, giving decodable JPEG bytes of exactly the
	 * given size.
	 */
	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("user_details", 0);
	}

	/** The system creating the surface of the camera view shown, then giving its size. */
	private static void createSurface(Activity camera) {
		// The preview is the first child of cameraSurfaceFrameLayout and itself implements
		// SurfaceHolder.Callback. Robolectric creates no surface, so its callbacks are called by
		// hand with a 480x800 portrait size.
		SurfaceView view = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.cameraSurfaceFrameLayout)).getChildAt(0);
		((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
		((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), PixelFormat.OPAQUE, 480, 800);
	}

	/**
	 * Builds and sets up the capture screen with the given cameraFlag, then creates its surface so
	 * a camera is opened before any tap.
	 */
	private static ActivityController<CaptureMediaActivity> camera(String cameraFlag) {
		ActivityController<CaptureMediaActivity> camera = Robolectric.buildActivity(CaptureMediaActivity.class,
				new Intent(context(), CaptureMediaActivity.class).putExtra("cameraFlag", cameraFlag)).setup();
		createSurface(camera.get());
		return camera;
	}

	/**
	 * Launches the share screen, taps share and then polls done through waitFor until it reports
	 * true.
	 */
	private static Activity share(Intent intent, Callable<Boolean> done) throws Exception {
		Activity share = launch(intent);
		share.findViewById(R.id.shareButton).performClick();
		waitFor(done);
		return share;
	}

	/**
	 * Base64-decodes one field of the latest request to a backend call, for example the media
	 * bytes sent with upload_media.
	 */
	private byte[] sent(String call, String field) {
		return Base64.getDecoder().decode(backend.lastRequest(call).get(field));
	}

	@Test
	public void dashboardPhotoIsSharedAndTheCameraCloses() throws Exception {
		ActivityController<CaptureMediaActivity> camera = camera("DashBoard");
		// JpegCamera answers synchronously, so the share intent is already queued when the click
		// returns.
		camera.get().findViewById(R.id.captureImageButton).performClick();
		Intent intent = nextStarted(camera.get());
		File photo = new File(imageDir, "test.jpg");
		assertEquals(SocialShareActivty.class.getName(), intent.getComponent().getClassName());
		assertEquals(photo.getPath(), intent.getStringExtra("result"));
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// Saved 30 wide and 40 high from the 40x30 capture: with the portrait surface the picture
		// is rotated.
		assertEquals(Arrays.asList(30, 40), Arrays.asList(saved.getWidth(), saved.getHeight())); // portrait: turned

		// The backend lists one shared media entry for user 2 once the upload completes.
		Activity share = share(intent, () -> backend.sharedMedias("2").size() == 1);
		assertEquals("image/jpeg", backend.sharedMedias("2").get(0).getAsJsonObject().get("media_type").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), sent("upload_media", "media"));
		waitFor(share::isFinishing);
		// Sharing leaves back_to_edit_profile_screen at 1. The camera reads it on resume,
		// finishes, and sets it to an empty string; the default x shows the key is present.
		assertEquals("1", prefs().getString("back_to_edit_profile_screen", ""));
		camera.pause().resume();
		assertTrue(camera.get().isFinishing());
		assertEquals("", prefs().getString("back_to_edit_profile_screen", "x"));
	}

	@Test
	public void profilePhotoBecomesTheProfilePicture() throws Exception {
		ActivityController<CaptureMediaActivity> camera = camera("EditProfile");
		// In the profile flow the video button is hidden.
		assertEquals(View.GONE, camera.get().findViewById(R.id.videoButton).getVisibility());
		camera.get().findViewById(R.id.captureImageButton).performClick();
		Intent intent = nextStarted(camera.get());
		File photo = new File(imageDir, "profile.jpg");
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(photo.getPath(), intent.getStringExtra("image_path"));

		// The backend's photo value before the submit, to show that the submit changes it.
		String before = backend.user("2").get("photo").getAsString();
		Activity profile = launch(intent);
		// Returning to the camera while the profile screen is open must close the camera.
		camera.pause().resume();
		assertTrue("the camera beneath closes on return", camera.get().isFinishing());
		profile.findViewById(R.id.submitButton).performClick();
		waitFor(profile::isFinishing);
		String after = backend.user("2").get("photo").getAsString();
		assertNotEquals(before, after);
		// The new photo value is also stored in user_details.
		assertEquals(after, prefs().getString("photo", ""));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), sent("update_user", "photo"));
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void cameraThatFailsToOpenCrashesNothing() throws Exception {
		// camera() already creates and sizes the surface, so the failing open happens here without
		// a crash.
		CaptureMediaActivity camera = camera("DashBoard").get(); // the surface is created and sized
		camera.findViewById(R.id.captureImageButton).performClick();
		// With no camera open, the capture tap starts nothing.
		assertNull(shadowOf(camera).getNextStartedActivity());
		// Switches to video mode, creates a new surface and taps capture, which tries to prepare
		// the recorder. A second of looper time lets the failure toast show and the screen finish.
		camera.findViewById(R.id.videoButton).performClick();
		createSurface(camera);
		camera.findViewById(R.id.captureImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Fail in prepareMediaRecorder()!\n - Ended -", ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void captureTapsKeepOneOrientationListenerWhileTheScreenIsShown() throws Exception {
		ActivityController<CaptureMediaActivity> camera = camera("DashBoard");
		// An accelerometer is added to the screen's SensorManager shadow so an orientation
		// listener can register.
		ShadowSensorManager sensors = shadowOf(camera.get().getSystemService(SensorManager.class));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (int tap = 0; tap < 2; tap++) {
			camera.get().findViewById(R.id.captureImageButton).performClick();
			nextStarted(camera.get());
		}
		// Two taps leave one listener, so a tap never adds a second one. Pause removes it and
		// resume restores exactly one.
		assertEquals(1, sensors.getListeners().size());
		camera.pause();
		assertEquals(0, sensors.getListeners().size());
		camera.resume();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void returningToTheCameraShowsTheRearOneAndTheToggleTurnsToTheFront() throws Exception {
		ActivityController<CaptureMediaActivity> camera = camera("DashBoard");
		// The toggle selects the front camera, which is opened when the next surface is created.
		camera.get().findViewById(R.id.rotateButton).performClick();
		createSurface(camera.get());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		// A full stop, restart and resume brings back the rear camera, and the toggle then turns
		// to the front again rather than staying on the rear.
		camera.pause().stop().restart().resume();
		createSurface(camera.get());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		camera.get().findViewById(R.id.rotateButton).performClick();
		createSurface(camera.get());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
	}

	/** The dashboard camera, recording a video since a second. */
	private static ActivityController<CaptureMediaActivity> recording() {
		// A rear camera with id 0 and a 480p camcorder profile for it, so the recorder can be
		// prepared.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(15, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
		ActivityController<CaptureMediaActivity> camera = camera("DashBoard");
		camera.get().findViewById(R.id.videoButton).performClick();
		createSurface(camera.get());
		camera.get().findViewById(R.id.captureImageButton).performClick();
		// One second of main-looper time for recording to start and the timer to begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return camera;
	}

	@Test
	public void leavingWhileRecordingStopsTheTimer() throws Exception {
		ActivityController<CaptureMediaActivity> camera = recording();
		TextView timer = camera.get().findViewById(R.id.timerTextview);
		// Waits for the timer's first text before pausing; pausing must freeze and hide the timer.
		waitFor(() -> timer.getText().length() > 0);
		camera.pause();
		shadowOf(Looper.getMainLooper()).idle();
		CharSequence shown = timer.getText();
		// 2.5 s of real time is more than two one-second ticks, so a running timer would have
		// changed the text.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, timer.getText());
		assertEquals(View.GONE, timer.getVisibility());
		// Leaving while recording must not start the share screen.
		assertNull(shadowOf(camera.get()).getNextStartedActivity());
	}

	@Test
	public void videoIsRecordedForFifteenSecondsAndShared() throws Exception {
		CaptureMediaActivity camera = recording().get();
		File video = new File(Environment.getExternalStorageDirectory(), "myvideos.mp4");
		// Written here in place of the recorder's output; these bytes are what the upload must
		// carry.
		Files.write(video.toPath(), "recorded frames".getBytes()); // what the recorder writes

		TextView timer = camera.findViewById(R.id.timerTextview);
		List<String> shown = new ArrayList<>();
		Intent[] next = new Intent[1];
		// Each poll records any timer text not seen before and reports whether the share screen
		// was started, keeping its intent in next[0].
		Callable<Boolean> watch = () -> {
			String text = timer.getText().toString();
			if (!text.isEmpty() && !shown.contains(text)) shown.add(text);
			return (next[0] = shadowOf(camera).getNextStartedActivity()) != null;
		};
		// A single wait is capped at 15 s, so the recording is watched in two waits: up to 00:07,
		// then until the share intent appears.
		waitFor(() -> watch.call() || shown.contains("00:07")); // a wait lasts 15 s at most
		waitFor(watch);
		List<String> seconds = new ArrayList<>();
		// Expected texts are 00:00 through 00:14, each once and in order, so recording ends before
		// 00:15 is shown.
		for (int second = 0; second < 15; second++) seconds.add(String.format("00:%02d", second));
		assertEquals(seconds, shown);
		assertEquals(video.getPath(), next[0].getStringExtra("result"));
		assertEquals(View.GONE, timer.getVisibility());

		share(next[0], () -> backend.sharedMedias("2").size() == 1);
		assertEquals("video/mp4", backend.lastRequest("upload_media").get("media_type"));
		assertArrayEquals("recorded frames".getBytes(), sent("upload_media", "media"));
		// The shared entry's thumb URL must answer 200, so a thumbnail for the video reached the
		// backend.
		String thumb = backend.sharedMedias("2").get(0).getAsJsonObject().get("thumb").getAsString();
		assertEquals("the thumb is served", 200, ((java.net.HttpURLConnection) new java.net.URL(thumb).openConnection()).getResponseCode());
	}

	@Test
	public void localFolderIsListedAndATapSharesItsImage() throws Exception {
		Activity albums = launch(new Intent(context(), EditProfileActivity.class).putExtra("imageFlag", "DashBoard"));
		ViewGroup list = albums.findViewById(R.id.albumScrollListview);
		List<String> texts = visibleTexts(list);
		// After Camera Roll comes the MyTrip folder that Media reported, with its three photos.
		assertEquals(Arrays.asList("Camera Roll", "MyTrip", "3 Photos"), texts.subList(texts.indexOf("Camera Roll"), texts.size()));
		// The last row is the MyTrip folder.
		list.getChildAt(list.getChildCount() - 1).performClick();

		Activity photos = launch(nextStarted(albums));
		// Runs the posted main-looper work before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = photos.findViewById(R.id.facebookAlbumPhotosActivityGridView);
		assertEquals(3, grid.getAdapter().getCount());
		// Tapping the second photo shares the path at media.paths index 1 and closes the grid
		// screen.
		grid.getChildAt(1).findViewById(R.id.selectedAlbumPicImageview).performClick();
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals(SocialShareActivty.class.getName(), intent.getComponent().getClassName());
		assertEquals(media.paths.get(1), intent.getStringExtra("result"));
		assertTrue(photos.isFinishing());
	}

	/** Through the album screens, the photo at index of stubs/data/facebook.json's first album; the intent it starts. */
	private static Intent pickAlbumPhoto(String imageFlag, int index) throws Exception {
		Activity albums = launch(new Intent(context(), EditProfileActivity.class).putExtra("imageFlag", imageFlag));
		((ViewGroup) albums.findViewById(R.id.albumScrollListview)).getChildAt(1).performClick();
		Activity photos = launch(nextStarted(albums));
		GridView grid = photos.findViewById(R.id.facebookAlbumPhotosActivityGridView);
		// getView builds the row for the index directly, so the photo need not be laid out on
		// screen.
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.selectedAlbumPicImageview).performClick();
		return shadowOf(photos).getNextStartedActivity();
	}

	@Test
	public void failedAlbumRequestStillListsTheLocalFolders() throws Exception {
		// Replaces the cached SimpleFacebook with one whose album request fails at once with not
		// logged in.
		ReflectionHelpers.setStaticField(SimpleFacebook.class, "sInstance", new SimpleFacebook() {
			@Override public void getAlbums(OnAlbumsListener listener) { listener.onFail("not logged in"); }
		});
		Activity albums = launch(new Intent(context(), EditProfileActivity.class).putExtra("imageFlag", "DashBoard"));
		// Only Camera Roll and MyTrip remain, with no FaceBook header either.
		assertEquals(Arrays.asList("Camera Roll", "MyTrip", "3 Photos"), visibleTexts(albums.findViewById(R.id.albumScrollListview)));
	}

	@Test
	public void albumPickInProfileFlowLeavesTheNextCameraOpen() throws Exception {
		// In the ProfileActivity flow the pick opens the profile screen. A camera or album screen
		// opened afterwards must not finish on resume.
		Intent intent = pickAlbumPhoto("ProfileActivity", 0);
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		launch(intent);
		ActivityController<CaptureMediaActivity> camera = camera("DashBoard");
		camera.pause().resume();
		assertFalse(camera.get().isFinishing());
		assertFalse(launch(new Intent(context(), EditProfileActivity.class).putExtra("imageFlag", "DashBoard")).isFinishing());
	}

	@Test
	public void facebookAlbumPhotoIsSharedWithItsBytes() throws Exception {
		Intent intent = pickAlbumPhoto("DashBoard", 1);
		// The second photo's source resolves to this drawable in the source tree.
		File picture = new File("src/main/res/drawable/audio.png"); // stubs/data/facebook.json's second photo
		assertTrue(intent.getStringExtra("result"), intent.getStringExtra("result").matches("file://.*/drawable/audio.png"));

		Activity share = launch(intent);
		ImageView shown = share.findViewById(R.id.sharedImageView);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		// A width of 48 px shows that the bitmap on screen was decoded from audio.png.
		assertEquals(48, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // audio.png's size
		share.findViewById(R.id.shareButton).performClick();
		waitFor(() -> backend.sharedMedias("2").size() == 1);
		assertEquals("image/png", backend.lastRequest("upload_media").get("media_type"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), sent("upload_media", "media"));
	}

	@Test
	public void chooserCaptureHandsProfileActivityThePicture() throws Exception {
		EditProfileActivity albums = launch(new Intent(context(), EditProfileActivity.class).putExtra("imageFlag", "ProfileActivity"));
		// Starts ACTION_IMAGE_CAPTURE for a result with request code 294, naming
		// profile_fact_1.jpg in imageDir as the output file.
		albums.openDefaultCamera();
		ShadowActivity.IntentForResult capture = shadowOf(albums).getNextStartedActivityForResult();
		File file = new File(imageDir, "profile_fact_1.jpg");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(294, capture.requestCode);
		// EXTRA_OUTPUT names the file: for a target below R the platform creates it, then asks MediaStore to scan it
		// (a private file is not scanned, so the extra ends null).
		assertTrue(file.exists());
		// Clears the queue so the checks below see only what the results start.
		shadowOf(albums).clearNextStartedActivities();

		// A cancelled result starts nothing.
		shadowOf(albums).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(albums).getNextStartedActivity());
		Files.write(file.toPath(), jpeg(16, 16)); // the camera app saves the picture
		// An OK result with the picture written opens ProfileActivity, passing profile.jpg as a
		// Serializable File in image_path even though the result carries no data intent.
		shadowOf(albums).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(albums).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(imageDir, "profile.jpg"), intent.getSerializableExtra("image_path"));
	}

	@Test
	public void failedShareShowsANoticeAndKeepsTheFlowOpen() throws Exception {
		// An empty file: the backend refuses the upload and the share screen shows the failure
		// toast.
		File empty = new File(imageDir, "empty.jpg");
		empty.createNewFile();
		share(new Intent(context(), SocialShareActivty.class).putExtra("result", empty),
				() -> "Sharing failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("an upload with no media is refused", 0, backend.sharedMedias("2").size());
		ShadowToast.reset();
		// With the backend stopped, a valid image also fails to upload. The screen keeps its
		// image, stays open and leaves back_to_edit_profile_screen unset.
		backend.stop();
		// Nulled so tearDown does not stop the backend a second time.
		backend = null;
		Activity share = share(new Intent(context(), SocialShareActivty.class).putExtra("result", new File(media.paths.get(0))),
				() -> "Sharing failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(((ImageView) share.findViewById(R.id.sharedImageView)).getDrawable());
		assertFalse(share.isFinishing());
		assertEquals("", prefs().getString("back_to_edit_profile_screen", ""));
	}
}
