/*
 * Covers LoginActivity's sign-up, EditProfileActivity's album list and
 * SelectedAlbumPhotosActivity's photo grid, all of which read albums through SimpleFacebook. setUp
 * writes a JSON albums file into a fresh temporary directory and points SimpleFacebook's data
 * property at it. The album names, photo counts and sources asserted below all come from that
 * file. tearDown clears the property, Constant's static album selection, SimpleFacebook's cached
 * instance and the image loader's network switch, then deletes the directory.
 */
package com.ellenex.budlightliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ellenex.budlightliving.Utils.Constant;
import com.sromku.simple.fb.SimpleFacebook;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The sign-in and album jobs that rest on the outside code (SimpleFacebook stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("fbdata").toFile();
		File data = new File(dir, "albums.json");
		// Two albums: 201 with three photos, two given as bare file names and one as a full URL,
		// and 202 with one photo. The bare names are expected to resolve inside this directory.
		Files.write(data.toPath(), ("{\"albums\":["
				+ "{\"id\":\"201\",\"name\":\"Lake Trip\",\"photos\":[{\"source\":\"a.png\"},{\"source\":\"b.png\"},"
				+ "{\"source\":\"http://localhost:1/c.png\"}]},"
				+ "{\"id\":\"202\",\"name\":\"Road Trip\",\"photos\":[{\"source\":\"d.png\"}]}]}")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty(SimpleFacebook.DATA_PROPERTY, data.getPath());
		// EditProfileActivity loads album covers from Facebook's servers; tests stay on this machine.
		ImageLoader.getInstance().denyNetworkDownloads(true);
		// An installed app always has a signing certificate; LoginActivity logs its hash.
		Context app = TestSupport.context();
		// Gives the package info for this app a signature, so code reading the signing
		// certificates finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty(SimpleFacebook.DATA_PROPERTY);
		ImageLoader.getInstance().denyNetworkDownloads(false);
		// ALBUM_FLAG and ALBUM_ID are static and are set by an album row click, so without this
		// reset they would carry into the next test.
		Constant.ALBUM_FLAG = "";
		Constant.ALBUM_ID = "";
		// Nulls SimpleFacebook's static sInstance so the next test gets a new instance.
		Field instance = SimpleFacebook.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	@Test
	public void signUpOnlineSignsInAndOpensNewProfile() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.signUpButton).performClick();
		Intent next = TestSupport.nextStarted(login);
		assertEquals(NewProfileActivity.class.getName(), next.getComponent().getClassName());
		// The extra is the four-letter string null, not a missing value.
		assertEquals("null", next.getStringExtra("update_user"));
		// Sign-up also records the next step of the app flow, enterAccessCode, under appFlowFlag
		// in initialDetails.
		assertEquals("enterAccessCode",
				login.getSharedPreferences("initialDetails", 0).getString("appFlowFlag", ""));
	}

	@Test
	public void signUpOfflineShowsAlertAndStartsNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity see no connection when sign-up is tapped.
		shadowOf(manager).setActiveNetworkInfo(null);
		login.findViewById(R.id.signUpButton).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("No Internet Connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// -1 is only the default, so facebookStates was never written under CHECK_FLAG.
		assertEquals(-1, login.getSharedPreferences(Constant.CHECK_FLAG, 0).getInt("facebookStates", -1));
	}

	@Test
	public void editProfileListsDataFileAlbumsAboveCameraRoll() throws Exception {
		Activity edit = editProfile();
		LinearLayout list = edit.findViewById(R.id.albumScrollListview);
		// Each album gives its name, then a count with a trailing space, for example Lake Trip
		// then 3 Photos. The FaceBook header comes first and Camera Roll last.
		assertEquals(Arrays.asList("FaceBook", "Lake Trip", "3 Photos ", "Road Trip", "1 Photos ", "Camera Roll"),
				TestSupport.visibleTexts(list));
	}

	@Test
	public void albumRowOpensGridOfItsPhotos() throws Exception {
		Activity edit = editProfile();
		LinearLayout list = edit.findViewById(R.id.albumScrollListview);
		// Child 0 is the FaceBook header, so child 1 is the Lake Trip row, album 201.
		list.getChildAt(1).performClick();
		Intent next = TestSupport.nextStarted(edit);
		assertEquals(SelectedAlbumPhotosActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DashBoard", next.getStringExtra("imageFlag"));
		assertEquals("true", Constant.ALBUM_FLAG);
		assertEquals("201", Constant.ALBUM_ID);
		Activity album = TestSupport.launch(next);
		GridView grid = album.findViewById(R.id.facebookAlbumPhotosActivityGridView);
		assertEquals(3, grid.getAdapter().getCount());
		String[] sources = new String[3];
		for (int i = 0; i < 3; i++) {
			sources[i] = (String) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.selectedAlbumPicImageview).getTag();
		}
		assertEquals(Arrays.asList("file://" + new File(dir, "a.png").getAbsolutePath(),
				"file://" + new File(dir, "b.png").getAbsolutePath(), "http://localhost:1/c.png"),
				Arrays.asList(sources));
	}

	@Test
	public void albumsMissingOrUnknownShowNothing() throws Exception {
		// An unknown album id, 999, leaves the grid with no adapter at all rather than an empty
		// one.
		Constant.ALBUM_FLAG = "true";
		Constant.ALBUM_ID = "999";
		Activity album = Robolectric.buildActivity(SelectedAlbumPhotosActivity.class).setup().get();
		assertNull(((GridView) album.findViewById(R.id.facebookAlbumPhotosActivityGridView)).getAdapter());

		// Pointing at a data file that does not exist leaves only the header and Camera Roll in
		// the list.
		System.setProperty(SimpleFacebook.DATA_PROPERTY, new File(dir, "none.json").getPath());
		LinearLayout list = editProfile().findViewById(R.id.albumScrollListview);
		assertEquals(Arrays.asList("FaceBook", "Camera Roll"), TestSupport.visibleTexts(list));
	}

	private Activity editProfile() throws Exception {
		Intent intent = new Intent(TestSupport.context(), EditProfileActivity.class);
		// The imageFlag extra names the flow that opened the album screen; here it is the
		// dashboard.
		intent.putExtra("imageFlag", "DashBoard");
		return TestSupport.launch(intent);
	}
}
