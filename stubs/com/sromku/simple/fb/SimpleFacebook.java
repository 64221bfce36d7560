// Stand-in for the Simple Facebook library (com.sromku.simple.fb): sign-in gives a local session at once, and
// albums and photos come from a JSON file named by the system property "simplefacebook.data"
// (default stubs/data/facebook.json, relative to the working directory).
package com.sromku.simple.fb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPhotosListener;

/**
 * Facebook sign-in and album access, answered locally; every callback runs on the caller's thread.
 */
public class SimpleFacebook {

	/** System property naming the data file of albums and photos. */
	public static final String DATA_PROPERTY = "simplefacebook.data";
	public static final String DEFAULT_DATA_PATH = "stubs/data/facebook.json";
	private static final String APPLICATION_ID = "local";

	private static SimpleFacebook sInstance;

	private Session mSession;

	/** A signed-in session. */
	public static final class Session {

		private final String mAccessToken;
		private final String mApplicationId;

		Session(String accessToken, String applicationId) {
			mAccessToken = accessToken;
			mApplicationId = applicationId;
		}

		public String getAccessToken() {
			return mAccessToken;
		}

		public String getApplicationId() {
			return mApplicationId;
		}
	}

	public static SimpleFacebook getInstance(Activity activity) {
		// The activity is ignored; the library keeps it for its login screens.
		return getInstance();
	}

	public static synchronized SimpleFacebook getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleFacebook();
		}
		return sInstance;
	}

	/**
	 * Opens a new local session and reports onLogin.
	 */
	public void login(OnLoginListener listener) {
		// Unlike the library, which opens Facebook's login flow and reports back later, this makes
		// a random token at once and always calls onLogin.
		mSession = new Session(UUID.randomUUID().toString(), APPLICATION_ID);
		listener.onLogin();
	}

	/**
	 * @return the session of the last login, or null before any login
	 */
	public Session getSession() {
		return mSession;
	}

	/**
	 * Nothing to do: the local sign-in opens no other screen.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void getAlbums(OnAlbumsListener listener) {
		listener.onThinking();
		List<Album> albums = new ArrayList<Album>();
		try {
			// Albums come from the local file, not from the Graph API the library queries.
			JSONArray array = readAlbums();
			for (int i = 0; i < array.length(); i++) {
				JSONObject album = array.getJSONObject(i);
				albums.add(new Album(album.getString("id"), album.getString("name"),
						album.getJSONArray("photos").length(), album.optString("coverPhotoId", null)));
			}
		} catch (IOException | JSONException e) {
			listener.onException(e);
			return;
		}
		listener.onComplete(albums);
	}

	/**
	 * Reports the photos of the album with the given id, or onFail when the data file has no such album.
	 */
	public void getPhotos(String albumId, OnPhotosListener listener) {
		listener.onThinking();
		List<Photo> photos = new ArrayList<Photo>();
		try {
			JSONArray array = readAlbums();
			for (int i = 0; i < array.length(); i++) {
				JSONObject album = array.getJSONObject(i);
				if (album.getString("id").equals(albumId)) {
					JSONArray sources = album.getJSONArray("photos");
					for (int j = 0; j < sources.length(); j++) {
						photos.add(new Photo(toUrl(sources.getJSONObject(j).getString("source"))));
					}
					listener.onComplete(photos);
					return;
				}
			}
		} catch (IOException | JSONException e) {
			listener.onException(e);
			return;
		}
		listener.onFail("No album with id " + albumId);
	}

	private static File dataFile() {
		return new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA_PATH));
	}

	/**
	 * @return the "albums" array of the data file, empty when the file does not exist
	 */
	private static JSONArray readAlbums() throws IOException, JSONException {
		File file = dataFile();
		if (!file.exists()) {
			return new JSONArray();
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return new JSONObject(text).getJSONArray("albums");
	}

	/**
	 * A source with a scheme is kept; a plain path is taken relative to the data file's folder.
	 */
	private static String toUrl(String source) {
		if (source.contains("://")) {
			return source;
		}
		return "file://" + new File(dataFile().getAbsoluteFile().getParentFile(), source).getAbsolutePath();
	}
}
