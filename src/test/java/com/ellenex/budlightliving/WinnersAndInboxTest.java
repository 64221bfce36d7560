/*
 * Exercises the past-winners list, a winner's shared photos and videos, the notifications inbox,
 * and the popups and alerts NotificationMessageActivity shows. Each runs against a local backend
 * whose seed data is edited per test. serve restarts that backend with one top-level key replaced.
 * Small builders make winners, media and notification JSON whose values come back in the screens,
 * intents and requests the tests check. View searches walk the window's tree to find tiles, cells
 * and texts by type and click listener, and MediaPlayer shadows are captured as they are made so
 * the audio tests can follow each player from preparing to release.
 */
package com.ellenex.budlightliving;

import static com.ellenex.budlightliving.Utils.Constant.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ellenex.budlightliving.Utils.BudLightUtils;
import com.ellenex.budlightliving.custom.MagicTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import standin.BackendServer;

/** Past winners, a winner's shared medias, the inbox and pushed notification messages. */
@RunWith(RobolectricTestRunner.class)
public class WinnersAndInboxTest {

	/**
	 * Holds the edited seed files and the generated photo, and removes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private BackendServer backend;

	@After
	public void tearDown() throws Exception {
		// A test that never calls serve has no backend to stop.
		if (backend != null) {
			backend.stop();
		}
		BudLightUtils.dimissProgress();
		// ImageLoader and EasyTracker are process-wide singletons; destroying one and clearing the
		// other keeps one test's instances out of the next.
		ImageLoader.getInstance().destroy();
		Field tracker = EasyTracker.class.getDeclaredField("sInstance");
		tracker.setAccessible(true);
		tracker.set(null, null);
	}

	private static String base() {
		// Media URLs are built on the backend URL from resources, so the local server is the one
		// asked for them.
		return TestSupport.context().getString(R.string.backend_base_url);
	}

	/** Serves the seed data with one part replaced by the given JSON. */
	private void serve(String key, Object json) throws Exception {
		if (backend != null) {
			backend.stop();
		}
		// Starts from the shared seed every time, so two serve calls in one test do not stack
		// their changes.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/backend.json")), "UTF-8")).getAsJsonObject();
		// Replaces the key's whole value; json is reparsed from toString, so a JsonElement or a
		// JSON string both work.
		data.add(key, JsonParser.parseString(json.toString()));
		File file = tmp.newFile();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		backend = TestSupport.startBackend(file.getPath());
	}

	private static JsonObject json(String... keyValues) {
		JsonObject object = new JsonObject();
		// Arguments are read in key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			object.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return object;
	}

	/** A notification added on that day, titled with its media's name, its message "title text". */
	private static JsonObject notification(int day, String type, String title, String mime, String action, String value) {
		// The day is appended to a fixed prefix, so only days 1 to 9 give a well-formed added_on.
		JsonObject notification = json("type", type, "added_on", "2015-07-0" + day + " 20:15:00");
		// mediaPath names a backend file after the title, so the title doubles as the media file
		// name.
		notification.add("notification_settings", json("title", title, "message", title + " text", "mediaPath",
				base() + "media/" + title, "mime_type", mime, "call_to_action", action, "action_value", value));
		return notification;
	}

	/** Views matching the rule (not looking inside them), in layout order. */
	private static List<View> find(View view, Predicate<View> rule, List<View> into) {
		// A match is collected without searching inside it, so views nested in a tile are not
		// counted as further tiles.
		if (rule.test(view)) {
			into.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), rule, into);
			}
		}
		return into;
	}

	private static List<View> tiles(View view) {
		// A tile is a clickable RelativeLayout, which tells tiles apart from the plain layouts
		// that hold them.
		return find(view, v -> v instanceof RelativeLayout && v.hasOnClickListeners(), new ArrayList<View>());
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static Intent open(Class<?> screen) {
		return new Intent(TestSupport.context(), screen);
	}

	private LinearLayout winnersList(int count) throws Exception {
		JsonArray winners = new JsonArray();
		for (int i = 1; i <= count; i++) {
			// Names have three words, and the tiles are expected to show them with the last word
			// dropped and the rest upper-cased, as "ANN 1".
			winners.add(json("photo", base() + "media/none.jpg", "userName", "Ann " + i + " Lee", "prize", "Prize " + i,
					"userId", "" + i, "eventId", "E" + i));
		}
		serve("winners", winners);
		LinearLayout list = (LinearLayout) TestSupport.launch(open(PastWinnersListActivity.class)).findViewById(R.id.pastWinnersScrolingLinearLayout);
		// Waits until the winners response has added at least one row.
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	@Test
	public void winnersListsOfOneThreeAndSevenAreTiledOneThreeTwo() throws Exception {
		// Each array is the tile count per row and its sum is the winner count, so 1, 3 and 7
		// winners must give rows of 1; of 1 and 2; and of 1, 3, 2 and 1.
		for (int[] expected : new int[][] { { 1 }, { 1, 2 }, { 1, 3, 2, 1 } }) {
			LinearLayout list = winnersList(IntStream.of(expected).sum());
			int[] rows = new int[list.getChildCount()];
			int i = 0;
			for (int row = 0; row < rows.length; row++) {
				for (View tile : tiles(list.getChildAt(row))) {
					rows[row]++;
					MagicTextView name = (MagicTextView) find(tile, v -> v instanceof MagicTextView, new ArrayList<View>()).get(0);
					// i counts tiles across all rows, so the names must run from 1 to n in row
					// order.
					assertEquals("ANN " + ++i, text(name));
					// The prize is the second child of the name's parent.
					assertEquals("Prize " + i, text(((ViewGroup) name.getParent()).getChildAt(1)));
					// The shade is the first view in a tile with a ColorDrawable background, and
					// every tile must use the same colour.
					View shade = find(tile, v -> v.getBackground() instanceof ColorDrawable, new ArrayList<View>()).get(0);
					assertEquals(0x80000000, ((ColorDrawable) shade.getBackground()).getColor());
				}
			}
			assertArrayEquals(expected, rows);
		}
	}

	@Test
	public void eachWinnerTileOpensThatWinnersMedias() throws Exception {
		LinearLayout list = winnersList(7);
		List<View> tiles = tiles(list);
		assertEquals(7, tiles.size());
		for (int i = 1; i <= 7; i++) {
			// Tiles are clicked in layout order, which must follow the data, so tile i opens
			// winner i's userId, eventId and userName.
			tiles.get(i - 1).performClick();
			// The list's context is the activity hosting it, which is the one that starts the next
			// screen.
			Intent next = TestSupport.nextStarted((Activity) list.getContext());
			assertEquals(PastWinnerSharedMediasActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("" + i, next.getStringExtra(USERID));
			assertEquals("E" + i, next.getStringExtra(EVENT_ID));
			assertEquals("Ann " + i + " Lee", next.getStringExtra(USERNAME));
		}
	}

	@Test
	public void winnersPhotoAndVideoOpenTheirViewers() throws Exception {
		File png = tmp.newFile("photo.png");
		// A real 37 by 23 PNG on disk gives the image loader something to decode, so the viewer's
		// bitmap width can be checked.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", png);
		// A file URL keeps the photo off the network, while the video and its thumbnail come from
		// backend URLs.
		String photo = "file://" + png.getAbsolutePath();
		String video = base() + "media/clip.mp4";
		JsonObject byUser = new JsonObject();
		// shared_medias is keyed by user id, and user 3 gets one photo and one video.
		byUser.add("3", array(json("z_mediaid_pk", "1", "media_type", "image/png", "url", photo, "thumb", photo),
				json("z_mediaid_pk", "2", "media_type", "video/mp4", "url", video, "thumb", base() + "media/clip.jpg")));
		serve("shared_medias", byUser);

		Activity screen = TestSupport.launch(open(PastWinnerSharedMediasActivity.class).putExtra(USERID, "3")
				.putExtra(EVENT_ID, "17").putExtra(USERNAME, "Jenna Lee Moore"));
		List<View> cells = new ArrayList<View>();
		// Waits until the two media cells, clickable LinearLayouts, are laid out.
		TestSupport.waitFor(() -> find(screen.getWindow().getDecorView(),
				v -> v instanceof LinearLayout && v.hasOnClickListeners(), cells).size() == 2);
		// The header shows the three-word userName cut to its first two words and upper-cased.
		assertEquals("JENNA LEE", text(screen.findViewById(R.id.userNameTextview)));
		cells.get(0).performClick();
		Intent photoIntent = TestSupport.nextStarted(screen);
		assertEquals(SharedPhotoView.class.getName(), photoIntent.getComponent().getClassName());
		assertEquals(photo, photoIntent.getStringExtra(SHARED_PHOTO_URL));
		cells.get(1).performClick();
		Intent videoIntent = TestSupport.nextStarted(screen);
		assertEquals(SharedVideoPlayActivity.class.getName(), videoIntent.getComponent().getClassName());
		assertEquals(video, videoIntent.getStringExtra(SHARED_VIDEO_URL));
		// The video intent carries the thumbnail and the shortened name for the player's header.
		assertEquals(base() + "media/clip.jpg", videoIntent.getStringExtra(SHARED_PHOTO_THUMBNAIL));
		assertEquals("JENNA LEE", videoIntent.getStringExtra(USERNAME));

		Activity photoView = TestSupport.launch(photoIntent);
		ImageView shown = (ImageView) photoView.findViewById(R.id.sharedPhotoView);
		TestSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		// A width of 37 shows that the bitmap on screen is the generated file.
		assertEquals(37, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		shown.performClick();
		// Tapping the photo closes its viewer.
		assertTrue(photoView.isFinishing());

		Activity player = TestSupport.launch(videoIntent);
		assertEquals("JENNA LEE", text(player.findViewById(R.id.userNameTextview)));
		ShadowVideoView playing = shadowOf((VideoView) player.findViewById(R.id.sharedVideoView));
		assertEquals(video, playing.getVideoURIString());
		// The video must be started as soon as the player screen is launched.
		assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());
	}

	@Test
	public void winnerWithNoMediasShowsNoDataText() throws Exception {
		// An empty object gives no user any shared medias, so user 3 gets none.
		serve("shared_medias", new JsonObject());
		Activity screen = TestSupport.launch(open(PastWinnerSharedMediasActivity.class).putExtra(USERID, "3")
				.putExtra(EVENT_ID, "17").putExtra(USERNAME, "Jenna Lee Moore"));
		// The empty-state layout appears only after the request returns.
		TestSupport.waitFor(() -> screen.findViewById(R.id.noMediaLinearLayout).isShown());
		assertEquals("The user has not shared any pictures yet.", text(screen.findViewById(R.id.textNoDataFoundTextView)));
	}

	private static JsonArray array(JsonObject... items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array;
	}

	private ListView inbox(JsonObject... notifications) throws Exception {
		serve("notifications", array(notifications));
		TestSupport.context().getSharedPreferences("user_details", 0).edit().putString(USERID, "42").commit();
		ListView view = (ListView) TestSupport.launch(open(MediaList.class)).findViewById(R.id.listView1);
		// The adapter is set only once the notifications have arrived.
		TestSupport.waitFor(() -> view.getAdapter() != null);
		assertEquals("42", backend.lastRequest("manual_notifications").get("user_id"));
		return view;
	}

	private static Dialog tap(ListView list, int row) {
		// The row click goes through the list's item listener, and the popup it opens is the
		// latest dialog.
		shadowOf(list).performItemClick(row);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void inboxListsNotificationsAndVideoRowOpensPopup() throws Exception {
		// Rows keep the order given; an app notification shows its title, while the text
		// notification shows its message, "doors text".
		ListView list = inbox(notification(3, "app", "anthem.mp4", "video/mp4", "Camera", ""),
				notification(2, "app", "rules.jpg", "image/jpeg", "Go to Link", "http://example.com/rules"),
				notification(1, "text", "doors", "", "", ""));
		String[] names = { "anthem.mp4", "rules.jpg", "doors text" };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row.findViewById(R.id.textName)));
			// The date text is added_on as sent: days 3, 2 and 1 down the list.
			assertEquals("2015-07-0" + (3 - i) + " 20:15:00", text(row.findViewById(R.id.textDate)));
		}
		View fresh = list.getAdapter().getView(0, null, list);
		// Row 0 built into the recycled view of the text row must still show the arrow and give
		// the name the same gravity as a freshly built row.
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.imageViewArrow).getVisibility());
		assertEquals(((TextView) fresh.findViewById(R.id.textName)).getGravity(), ((TextView) reused.findViewById(R.id.textName)).getGravity());
		Dialog popup = tap(list, 0);
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.customButton).getVisibility());
		assertEquals("Camera", text(popup.findViewById(R.id.customButton)));
		// The popup's video plays the mediaPath built from the title.
		assertEquals(base() + "media/anthem.mp4", shadowOf((VideoView) popup.findViewById(R.id.tutorialVideoView)).getVideoURIString());
		popup.findViewById(R.id.skipButton).performClick();
		assertFalse(popup.isShowing());
		// Skipping closes only the popup, not the inbox.
		assertFalse(((Activity) list.getContext()).isFinishing());
	}

	@Test
	public void eachCallToActionDoesWhatItsLabelSays() throws Exception {
		// Parallel arrays, one entry per notification: the label, its action_value, the intent
		// action expected and the data expected. Call turns the value into a tel: URI, while Close
		// and Camera start nothing.
		String[] labels = { "Rate Us", "Go to Link", "Call", "Close", "Camera" };
		String[] values = { "market://details?id=com.ellenex.budlightliving", "http://example.com/rules", "5551234", "", "" };
		String[] actions = { Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CALL, null, null };
		String[] data = { values[0], values[1], "tel:5551234", null, null };
		JsonObject[] notifications = new JsonObject[5];
		for (int i = 0; i < 5; i++) {
			notifications[i] = notification(1, "app", "n" + i + ".jpg", "image/jpeg", labels[i], values[i]);
		}
		ListView list = inbox(notifications);
		Activity screen = (Activity) list.getContext();
		for (int i = 0; i < 5; i++) {
			Dialog popup = tap(list, i);
			assertEquals(labels[i], text(popup.findViewById(R.id.customButton)));
			popup.findViewById(R.id.customButton).performClick();
			assertFalse(popup.isShowing());
			Intent next = shadowOf(screen).getNextStartedActivity();
			// getNextStartedActivity consumes the intent, so each pass sees only what its own
			// button started.
			assertEquals(actions[i], next == null ? null : next.getAction());
			assertEquals(data[i], next == null ? null : next.getDataString());
			// Only Camera finishes the inbox; it also stores openCamera in otherSettings, which is
			// checked after the loop.
			assertEquals(labels[i].equals("Camera"), screen.isFinishing());
		}
		assertEquals("1", TestSupport.context().getSharedPreferences("otherSettings", 0).getString("openCamera", ""));
	}

	/** The shadows of the players made from now on; the audio at url takes 500 ms to prepare. */
	private static List<ShadowMediaPlayer> players(String url) {
		// Registers the URL as 60000 ms long and 500 ms to prepare, so a player stays PREPARING
		// until the clock moves 500 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The create listener is global and replaces any earlier one; shadows are added in the
		// order the players are made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** Taps a popup's button and runs the dismiss message it sends. */
	private static void close(View button) {
		button.performClick();
		// The dismiss is posted to the main looper, so the looper must be idled before the player
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void audioPlaysOncePreparedAndEachPopupReleasesItsPlayer() throws Exception {
		List<ShadowMediaPlayer> players = players(base() + "media/song.mp3");
		ListView list = inbox(notification(2, "app", "song.mp3", "audio/mpeg", "Close", ""),
				notification(1, "app", "rules.jpg", "image/jpeg", "Close", ""));
		Dialog popup = tap(list, 0);
		// Audio starts preparing when the popup opens and plays only after the 500 ms preparation.
		assertEquals(State.PREPARING, players.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(State.STARTED, players.get(0).getState());
		close(popup.findViewById(R.id.customButton));
		// END means the player was released when the popup closed.
		assertEquals(State.END, players.get(0).getState());
		// The image popup makes a player too, the second in the list, and skipping must release
		// it.
		close(tap(list, 1).findViewById(R.id.skipButton));
		assertEquals(State.END, players.get(1).getState());
	}

	@Test
	public void inAppAudioPopupPlaysOncePreparedAndReleasesItsPlayer() throws Exception {
		List<ShadowMediaPlayer> players = players(base() + "media/song.mp3");
		serve("notifications", array(notification(1, "app", "song.mp3", "audio/mpeg", "Close", "")));
		TestSupport.launch(open(NotificationMessageActivity.class).putExtra(NOTIFICATION_TYPE, IN_APP_PNOTIFICATION_TYPE));
		// The in-app type makes the screen fetch the notifications itself; the wait ends once it
		// has made a player for the first one's audio.
		TestSupport.waitFor(() -> !players.isEmpty());
		assertEquals(State.PREPARING, players.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(State.STARTED, players.get(0).getState());
		close(ShadowDialog.getLatestDialog().findViewById(R.id.skipButton));
		assertEquals(State.END, players.get(0).getState());
	}

	@Test
	public void inAppPushFetchesNotificationsAndOpensTheFirst() throws Exception {
		serve("notifications", array(notification(2, "app", "party.jpg", "image/jpeg", "Go to Link", "http://example.com/party"),
				notification(1, "app", "other.jpg", "image/jpeg", "Close", "")));
		Activity screen = TestSupport.launch(open(NotificationMessageActivity.class)
				.putExtra(NOTIFICATION_TYPE, IN_APP_PNOTIFICATION_TYPE).putExtra("PushNotifcationEventId", "17"));
		// Requiring the custom button skips any other dialog shown meanwhile and waits for the
		// notification popup.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.customButton) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("17", backend.lastRequest("manual_notifications").get("push_id"));
		// Only the first notification in the list is shown.
		assertEquals("party.jpg", text(popup.findViewById(R.id.dialogTitle)));
		assertEquals("party.jpg text", text(popup.findViewById(R.id.dialogDescription)));
		assertEquals("Go to Link", text(popup.findViewById(R.id.customButton)));
		popup.findViewById(R.id.customButton).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://example.com/party", next.getDataString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void inAppRateUsAndCallUseTheNotificationsActionValue() throws Exception {
		String[][] cases = { { "Rate Us", "market://details?id=com.ellenex.budlightliving", Intent.ACTION_VIEW, "market://details?id=com.ellenex.budlightliving" },
				{ "Call", "5551234", Intent.ACTION_CALL, "tel:5551234" } };
		for (String[] c : cases) {
			// The previous case's dialog stays the latest until the new screen shows its own, so
			// the wait compares against it.
			Dialog before = ShadowDialog.getLatestDialog();
			serve("notifications", array(notification(1, "app", "n.jpg", "image/jpeg", c[0], c[1])));
			Activity screen = TestSupport.launch(open(NotificationMessageActivity.class).putExtra(NOTIFICATION_TYPE, IN_APP_PNOTIFICATION_TYPE));
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
					&& ShadowDialog.getLatestDialog().findViewById(R.id.customButton) != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.customButton).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(c[2], next.getAction());
			assertEquals(c[3], next.getDataString());
		}
	}

	private static Activity alertPush(String type) throws Exception {
		Activity screen = TestSupport.launch(open(NotificationMessageActivity.class).putExtra(NOTIFICATION_TYPE, type)
				.putExtra("PushNotifcationMessage", "Meet us at the bar").putExtra("PushNotifcationUserId", "9")
				.putExtra("PushNotifcationEventId", "17"));
		// The alert, carrying the push message, is shown as soon as the screen starts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALL US ASAP", shadowOf(dialog).getTitle().toString());
		assertEquals("Meet us at the bar", shadowOf(dialog).getMessage().toString());
		// The positive button finishes the screen, and a winner type also starts the dashboard.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(screen::isFinishing);
		return screen;
	}

	@Test
	public void otherPushesShowAlertAndWinnerTypesGoOnToDashboard() throws Exception {
		// Type 3 only finishes, while NOTIFICATION_TYPE_WINNER_ANNOUNCE forwards the push extras
		// to the dashboard.
		assertNull(shadowOf(alertPush("3")).getNextStartedActivity());
		Intent next = shadowOf(alertPush(NOTIFICATION_TYPE_WINNER_ANNOUNCE)).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(IS_FROM_PUSH_NOTIFICATION));
		assertEquals(NOTIFICATION_TYPE_WINNER_ANNOUNCE, next.getStringExtra(NOTIFICATION_TYPE));
		assertEquals("Meet us at the bar", next.getStringExtra("PushNotifcationMessage"));
		assertEquals("9", next.getStringExtra("PushNotifcationUserId"));
		assertEquals("17", next.getStringExtra("PushNotifcationEventId"));
	}
}
