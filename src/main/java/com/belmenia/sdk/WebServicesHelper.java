/*
 * Every public and package method queues a Runnable on AsyncTask's serial executor. Each task gets
 * the current device from device(), builds a path from it and goes through send, open and read.
 * Device requests share deviceRequest, which caches the returned device and refreshes the unread
 * count, so a successful registration, tag change or mark-read is followed by a count broadcast.
 * Failures reach handlers with status 0 when no response arrived; calls without a handler only
 * log.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the messaging service (JSON over HTTP at Global.getBaseURL(), the app key sent as
 * "Authorization: Token KEY"). Requests run one after another on AsyncTask's serial background
 * thread, which also calls the handlers; getHtml alone blocks its caller.
 */
public class WebServicesHelper {

	private static final String TAG = "Carnival";

	/**
	 * Callbacks run on the background thread, so an implementation must post to the UI thread
	 * before it touches views.
	 */
	public interface DeviceResponseHandler {
		void onSuccess(int statusCode, Device device);

		void onFailure(int statusCode, Error error);
	}

	public interface MessageResponseHandler {
		void onSuccess(int statusCode, Message message);

		void onFailure(int statusCode, Error error);
	}

	/**
	 * Gets the GCM registration id (registering with GCM when there is none yet), stores it as the
	 * device token and registers the device: POST when it has no id yet, else PUT.
	 */
	public static void getGCMToken(final Context context, final String senderId) {
		// AsyncTask.execute uses the serial executor, so this runs only after every request queued
		// earlier has finished.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// GCMRegistrar gives an empty string, not null, when no registration id is stored.
				String token = GCMRegistrar.getRegistrationId(context);
				if (token.isEmpty()) {
					GCMRegistrar.register(context, senderId);
					token = GCMRegistrar.getRegistrationId(context);
				}
				try {
					Device device = device();
					device.setToken(token);
					// A device that has an id is updated in place; one without an id is created.
					// deviceRequest caches the device the service returns, new id included.
					if (device.hasDeviceId()) {
						deviceRequest("PUT", device.putPath(), withoutTags(device.toJson()), null);
					} else {
						deviceRequest("POST", device.postPath(), device.toJson(), null);
					}
				} catch (IOException e) {
					Log.e(TAG, "Device registration failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Fetches the device from the service.
	 */
	public static void getDevice(final DeviceResponseHandler handler) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The device's own resource path is used for GET too. Before registration that
					// path is null, so send throws and the handler gets status 0.
					deviceRequest("GET", device().putPath(), null, handler);
				} catch (IOException e) {
					// Status 0 means no HTTP response was received.
					handler.onFailure(0, new Error(e.getMessage(), e));
				}
			}
		});
	}

	/**
	 * Tags come inside the device object, so reading them is a plain device fetch.
	 */
	public static void getTags(DeviceResponseHandler handler) {
		getDevice(handler);
	}

	/**
	 * Replaces the device's tags; handler may be null.
	 */
	public static void setTags(final List<String> tags, final DeviceResponseHandler handler) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Device device = device();
					// The full tag list is sent here, so it replaces whatever tags the service
					// held.
					device.setTags(tags);
					deviceRequest("PUT", device.putPath(), device.toJson(), handler);
				} catch (IOException e) {
					if (handler != null) {
						handler.onFailure(0, new Error(e.getMessage(), e));
					}
				}
			}
		});
	}

	public static void putUniqueId(final String uniqueId) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Device device = device();
					device.setUniqueId(uniqueId);
					deviceRequest("PUT", device.putPath(), withoutTags(device.toJson()), null);
				} catch (IOException e) {
					Log.e(TAG, "Unique id update failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Posts {"location":{"latitude":..,"longitude":..}}.
	 */
	public static void postLocation(Location location) {
		// The coordinates are read now, on the caller's thread, so later changes to the Location
		// object do not affect the request.
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject().put("location",
							new JSONObject().put("latitude", latitude).put("longitude", longitude));
					call("POST", device().postLocationPath(), body);
				} catch (IOException | JSONException e) {
					Log.e(TAG, "Location update failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Blocking GET of a page of the service; its body, or "" when the request fails.
	 */
	public static String getHtml(String url) {
		try {
			HttpURLConnection connection = open("GET", url, null);
			String text = read(connection);
			// read runs before the status check, so an error body is consumed too. Any answer
			// other than 200, even another 2xx, gives "".
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return text;
			}
			Log.e(TAG, url + " answered " + connection.getResponseCode());
		} catch (IOException e) {
			Log.e(TAG, url + " failed: " + e.getMessage());
		}
		return "";
	}

	/**
	 * Fetches one message ({"message":{...}}).
	 */
	public static void getMessage(final String messageId, final MessageResponseHandler handler) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if the request throws before a status is known, and the handler then
				// gets 0.
				int status = 0;
				try {
					HttpURLConnection connection = send("GET", device().getMessagePath(messageId), null);
					status = connection.getResponseCode();
					String text = read(connection);
					// Only 200 counts as success here, while deviceRequest and call accept any
					// status below 300.
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status + " " + text);
					}
					// A body without a "message" object throws JSONException, which reaches
					// onFailure with status 200.
					handler.onSuccess(status, new Message(new JSONObject(text).getJSONObject("message")));
				} catch (IOException | JSONException e) {
					handler.onFailure(status, new Error(e.getMessage(), e));
				}
			}
		});
	}

	/**
	 * Marks a message read, then refreshes the unread count.
	 */
	static void markAsRead(final String messageId) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Device device = device();
					call("POST", device.postMessageMarkAsReadPath(messageId), new JSONObject());
					// Runs only after the mark-read POST succeeded; a failed POST throws past it.
					updateUnreadCount(device);
				} catch (IOException e) {
					Log.e(TAG, "Marking " + messageId + " read failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Posts a session of the registered device (EventTracker, when the app comes to the foreground).
	 */
	static void postSession() {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					call("POST", device().postSessionPath(), new JSONObject());
				} catch (IOException e) {
					Log.e(TAG, "Session post failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * The Authorization header value the service expects.
	 */
	static String authorization() {
		// With the app key abc, the header value is "Token abc".
		return "Token " + Carnival.getInstance().getAppKey();
	}

	/**
	 * The cached device (it knows the tags), else one read from preferences.
	 */
	private static Device device() throws IOException {
		// Every queued call goes through here, so none reaches the network before the SDK is
		// started. The IOException takes each caller's usual failure path.
		if (!Carnival.getInstance().isStarted()) {
			throw new IOException("Carnival has not been started");
		}
		return Device.fromCache() != null ? Device.fromCache() : new Device();
	}

	/**
	 * Only setTags sends tags, so registering again does not clear the service's tags.
	 */
	private static JSONObject withoutTags(JSONObject json) {
		json.optJSONObject("device").remove("tags");
		return json;
	}

	/**
	 * Sends a request whose answer is {"device":{...}}: the device is made from it and cached, the
	 * unread count refreshed, then the handler (may be null) called.
	 */
	private static void deviceRequest(String method, String path, JSONObject body, DeviceResponseHandler handler) {
		int status = 0;
		try {
			HttpURLConnection connection = send(method, path, body);
			status = connection.getResponseCode();
			String text = read(connection);
			// A status of 300 or more is a failure, and the service's body goes into the exception
			// message.
			if (status >= 300) {
				throw new IOException("HTTP " + status + " " + text);
			}
			// The cached device is what device() returns to later calls, so its id and tags carry
			// over to the next request.
			Device device = new Device(new JSONObject(text)).cache();
			// Runs before the handler, so Message.getUnreadMessageCount already holds the new
			// count when onSuccess is called.
			updateUnreadCount(device);
			if (handler != null) {
				handler.onSuccess(status, device);
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, method + " " + path + " failed: " + e.getMessage());
			if (handler != null) {
				handler.onFailure(status, new Error(e.getMessage(), e));
			}
		}
	}

	/**
	 * Fetches {"unread_count":N}, keeps it in Message and broadcasts ACTION_MESSAGE_COUNT_UPDATE
	 * within the app.
	 */
	private static void updateUnreadCount(Device device) {
		try {
			HttpURLConnection connection = send("GET", device.getMessageUnreadCountPath(), null);
			String text = read(connection);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// A body that lacks "unread_count" or holds a non-number throws JSONException, and the
			// stored count stays as it was.
			int count = new JSONObject(text).getInt("unread_count");
			Message.setUnreadMessageCount(count);
			Context context = Carnival.getInstance().getApplicationContext();
			// setPackage limits the broadcast to receivers inside this app.
			context.sendBroadcast(new Intent(Carnival.ACTION_MESSAGE_COUNT_UPDATE)
					.putExtra(Carnival.EXTRA_UNREAD_MESSAGE_COUNT, count).setPackage(context.getPackageName()));
		} catch (IOException | JSONException e) {
			Log.e(TAG, "Unread count update failed: " + e.getMessage());
		}
	}

	/**
	 * A request whose answer is not needed; throws when it fails.
	 */
	private static void call(String method, String path, JSONObject body) throws IOException {
		HttpURLConnection connection = send(method, path, body);
		String text = read(connection);
		// read comes first so the error body can go into the exception message.
		if (connection.getResponseCode() >= 300) {
			throw new IOException("HTTP " + connection.getResponseCode() + " " + text);
		}
	}

	/**
	 * path is null when the device has no id yet.
	 */
	private static HttpURLConnection send(String method, String path, JSONObject body) throws IOException {
		if (path == null) {
			throw new IOException("The device is not registered");
		}
		// The path is appended to the base URL exactly as given, so each path must supply any
		// separator the base URL lacks.
		return open(method, Global.getBaseURL() + path, body);
	}

	private static HttpURLConnection open(String method, String url, JSONObject body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds: 15 s to connect, and 30 s between reads.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", authorization());
		if (body != null) {
			// setDoOutput must come before getOutputStream, and getOutputStream opens the
			// connection, so all headers are set before the body is written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// For status 400 and up the body is on the error stream; getInputStream would throw there.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		// getErrorStream returns null when there is no error body, and the result is then "".
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// Bytes are decoded only at the end, so a multibyte UTF-8 character split across two
		// 8192-byte reads still decodes whole.
		return bytes.toString("UTF-8");
	}
}
