/*
 * Each public method names its backend call and lists its form fields in pairs. post then encodes
 * them as a UTF-8 form, sends them and reads the body only on status 200. encodePhoto and
 * encodeFile first turn files into inline Base64 text. Every failure path, from an unreadable file
 * to a timeout or another status, is caught and logged, so callers can tell a failure only by the
 * empty answer.
 */
package com.ellenex.budlightliving.services;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ellenex.budlightliving.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls of the backend. Each one posts its arguments as a form to the backend base URL (the
 * backend_base_url setting) plus the call's name, and returns the response text, or "" when the
 * request fails. Run them off the main thread.
 */
public class Services {

	private static final String TAG = "Services";

	public static String retrieveDefaultSettings(Context context, String companyId, String deviceId) {
		return post(context, "default_settings", "company_id", companyId, "device_id", deviceId);
	}

	public static String validateAccessCode(Context context, String accessCode, String provinceId, String companyId,
			String deviceId) {
		return post(context, "validate_access_code", "access_code", accessCode, "province_id", provinceId,
				"company_id", companyId, "device_id", deviceId);
	}

	public static String retrieveManualNotification(Context context, String userId, String companyId, String pushId) {
		return post(context, "manual_notifications", "user_id", userId, "company_id", companyId, "push_id", pushId);
	}

	public static String retrieveEventDetails(Context context, String companyId, String provinceId, String gpsLocation,
			String userId, String deviceId, String accessCode, String latitude, String longitude, String gmt,
			String timezone) {
		return post(context, "event_details", "company_id", companyId, "province_id", provinceId, "gps_location",
				gpsLocation, "user_id", userId, "device_id", deviceId, "access_code", accessCode, "latitude", latitude,
				"longitude", longitude, "gmt", gmt, "timezone", timezone);
	}

	public static String retrievePastWinners(Context context, String companyId, String userId, String deviceId,
			String eventId) {
		return post(context, "past_winners", "company_id", companyId, "user_id", userId, "device_id", deviceId,
				"event_id", eventId);
	}

	public static String retrievePastWinnersSharedMadias(Context context, String userId, String companyId,
			String offset, String limit, String deviceId, String eventId, String mediaType) {
		return post(context, "shared_medias", "user_id", userId, "company_id", companyId, "offset", offset, "limit",
				limit, "device_id", deviceId, "event_id", eventId, "media_type", mediaType);
	}

	/**
	 * photo is a picture file's path or a URL; a file is sent as its Base64 content.
	 */
	public static String registerUser(Context context, String name, String provinceId, String accessCode,
			String deviceId, String photo) {
		return post(context, "register_user", "name", name, "province_id", provinceId, "access_code", accessCode,
				"device_id", deviceId, "photo", encodePhoto(photo));
	}

	public static String updateUser(Context context, String userId, String name, String photo) {
		return post(context, "update_user", "user_id", userId, "name", name, "photo", encodePhoto(photo));
	}

	/**
	 * Shares a photo or video file: it joins the user's shared medias.
	 */
	public static String uploadMedia(Context context, String userId, File media, String mediaType) {
		return post(context, "upload_media", "user_id", userId, "media_type", mediaType, "file_name",
				media.getName(), "media", encodeFile(media));
	}

	public static String registerPushId(Context context, String userId, String registrationId, String deviceId) {
		return post(context, "register_push", "user_id", userId, "registration_id", registrationId, "device_id",
				deviceId);
	}

	public static String unregisterPushId(Context context, String userId, String registrationId) {
		return post(context, "unregister_push", "user_id", userId, "registration_id", registrationId);
	}

	private static String encodePhoto(String photo) {
		// Only a path to an existing regular file is read; anything else, such as a URL, is sent
		// as given, and null becomes "" in post.
		if (photo != null && new File(photo).isFile()) {
			return encodeFile(new File(photo));
		}
		return photo;
	}

	/**
	 * The whole file is held in memory, and Base64 adds a third: a 3 MB video becomes 4 MB of form
	 * text before URL encoding.
	 */
	private static String encodeFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				// NO_WRAP keeps the text on one line, without the line breaks the default mode
				// inserts.
				return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + file, e);
			// The call still goes out, with an empty value for the file.
			return "";
		}
	}

	/**
	 * keyValues holds names and values in turn; a null value is sent as "".
	 */
	private static String post(Context context, String call, String... keyValues) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// keyValues needs an even length: an odd one runs past the end at i + 1, and the catch
			// turns that into "".
			for (int i = 0; i < keyValues.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
				// Only values are URL-encoded, so names must already be form-safe. A user_id of "a
				// b" gives "user_id=a+b", and a null photo gives "photo=".
				form.append(keyValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			// The call name is appended with no separator, so the base URL setting decides how the
			// two join.
			URL url = new URL(context.getString(R.string.backend_base_url) + call);
			connection = (HttpURLConnection) url.openConnection();
			// 15 s to connect and 30 s of silence while reading; either timeout throws and ends as
			// "".
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, call + " answered " + connection.getResponseCode());
				return "";
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(readAll(connection.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, call + " failed: " + e);
			return "";
		} finally {
			// Runs on every path, including the early "" returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Copies in 8 KB chunks until read returns -1 at end of stream; closing is left to the
		// caller.
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}
}
