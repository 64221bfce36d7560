/*
 * Represents one installation of the app to the backend: it keeps the push token and the device id
 * in preferences from PreferenceStore, builds the JSON registration payload and builds the v4 API
 * paths. The stored device-id key ends with the current app key, so each app key has its own id;
 * the only older key without that ending is moved once when first read. Every path except postPath
 * depends on that id and is null until one is stored. The static cachedDevice holds the last
 * instance passed through cache(), and the static uniqueId is shared by all instances.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device represents a mobile installation of your application. This class contains all the necessary information in order to uniquely identify it.
 */
public class Device extends PreferenceStore {

	private static String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
	/**
	 * Used as a prefix: the stored key is this text followed by the current app key.
	 */
	private static String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";
	/**
	 * Holds the last instance passed to cache(); clearCache, called from stopEngine, empties it.
	 */
	private static Device cachedDevice;

	private List<String> tags = new ArrayList<String>();
	private int badge = 0;
	/**
	 * Static, so setting it on any instance changes it for all; Carnival.setUniqueId depends on
	 * this before the engine starts.
	 */
	private static String uniqueId;

	protected enum ContentType {
		HTML, JSON
	}

	/**
	 * Expects {"device":{"id":..., "tags":[...]}}; the id is written to preferences at once. If
	 * "device" or "id" is missing, the exception is printed and tags keep their empty default.
	 */
	protected Device(JSONObject json) {
		try {

			JSONObject deviceJson = json.getJSONObject("device");
			setDeviceId(deviceJson.getString("id"));

			setTags(deviceJson.optJSONArray("tags"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected Device() {

	}

	protected static Device fromCache() {
		return cachedDevice;
	}

	protected static void clearCache() {
		cachedDevice = null;
	}

	protected String getToken() {
		return this.getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
	}

	protected void setToken(String token) {
		// An empty or null token is ignored, so the previous token stays stored.
		if (!TextUtils.isEmpty(token))
			getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
	}

	protected String getUniqueId() {
		return uniqueId;
	}

	protected void setUniqueId(String val) {
		uniqueId = val;
	}

	protected String getDeviceId() {
		
		//Migrate Old Device Id
		String oldDeviceId = getSharedPreferences().getString(PREFS_KEY_DEVICE_ID, null);
 		// Moves an id saved under the old key to the key for the current app key, then removes the
 		// old entry, so this runs only once.
 		if(!TextUtils.isEmpty(oldDeviceId)){
 			setDeviceId(oldDeviceId);
 			getSharedPreferences().edit().remove(PREFS_KEY_DEVICE_ID).commit();
 		}

		return this.getSharedPreferences().getString(PREFS_KEY_DEVICE_ID+Carnival.getInstance().getAppKey(), null);
	}

	protected void setDeviceId(String val) {
		// Before startEngine has set an app key the write is skipped without any error.
		if (!TextUtils.isEmpty(Carnival.getInstance().getAppKey()) )
			getSharedPreferences().edit().putString(PREFS_KEY_DEVICE_ID+Carnival.getInstance().getAppKey(), val).commit();
	}

	protected boolean hasDeviceId() {
		return !TextUtils.isEmpty(this.getDeviceId());
	}

	private String getAppVersion() {
		Context context = Carnival.getInstance().getApplicationContext();
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo.versionName;
	}

	private String getLocale() {
		return Locale.getDefault().toString();
	}

	private String getHardwareName() {
		return Build.MODEL;
	}

	private String getHardwareVersion() {
		return Build.HARDWARE;
	}

	private String getOsName() {
		return "Android";
	}

	private String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private String getSdkVersion() {
		return "2.2.4";
	}

	private String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	protected List<String> getTags() {
		return tags;
	}

	protected void setTags(JSONArray tagJson) {
		// Replaces the list each time; a null array gives an empty list, and elements whose
		// getString throws are left out.
		tags = new ArrayList<String>();
		if (tagJson != null) {
			for (int i = 0; i < tagJson.length(); i++) {
				try {
					String tag = tagJson.getString(i);
					tags.add(tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void setTags(List<String> tags) {
		// Copies the list so later changes by the caller don't reach this device.
		this.tags = new ArrayList<String>(tags);
	}

	protected JSONArray getTagsJSONArray() {
		return new JSONArray(tags);
	}

	protected int getBadge() {
		return this.badge;
	}

	/** Determines if app is authorized to access location data from device. */
	protected boolean getLocationAuthorization() {

		int coarseLocationPermissionCheck;
		int fineLocationPermissionCheck;
		int permissionCheck;

		Context context = Carnival.getInstance().getApplicationContext();

		fineLocationPermissionCheck = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
		coarseLocationPermissionCheck = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

		// A fine-location grant is enough; otherwise the coarse-location result decides, so the
		// result is true if either is granted.
		permissionCheck = fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED ? fineLocationPermissionCheck : coarseLocationPermissionCheck;

		return permissionCheck == PackageManager.PERMISSION_GRANTED ? true : false;
	}

	protected void setBadge(int badge) {

		this.badge = badge;
	}

	protected JSONObject toJson() {
		JSONObject jsonParams = new JSONObject();

		try {
			// Everything sits under the "device" key; JSONObject.put drops a key whose value is
			// null, such as the token before registration.
			jsonParams.putOpt("device", new JSONObject()
					.put("token", this.getToken())
					.put("locale", this.getLocale())
					.put("time_zone", this.getTimeZone())
					.put("hardware_name", this.getHardwareName())
					.put("hardware_version", this.getHardwareVersion())
					.put("os_name", this.getOsName())
					.put("os_version", this.getOsVersion())
					.put("sdk_version", this.getSdkVersion())
					.put("badge", this.getBadge())
					.put("advertiser_id", this.getUniqueId())
					.put("tags", this.getTagsJSONArray())
					.put("app_version", this.getAppVersion())
					.put("api_version", "4"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonParams;

	}

	protected Device cache() {
		// Logs only when no device was cached yet and this one has an id; the cache is replaced in
		// every case.
		if (cachedDevice == null && !TextUtils.isEmpty(this.getDeviceId())) {
			Log.d("Carnival", "Device Registered with Carnival: " + this.getDeviceId());
		}
		cachedDevice = this;
		return cachedDevice;

	}

	protected String getPath() {
		if (this.hasDeviceId()) {
			// With id abc this gives /v4/devices/abc.json; without an id callers get null and must
			// handle it.
			return String.format("/v%s/devices/%s.json", "4",
					this.getDeviceId());
		} else {
			return null;
		}

	}

	protected String getMessagesPath(ContentType format) {
		if (this.hasDeviceId()) {
			// The enum name is lowercased, so HTML with id abc gives
			// /v4/devices/abc/messages.html.
			return String.format("/v%s/devices/%s/messages.%s",
					"4", this.getDeviceId(),
					format.toString().toLowerCase());
		} else {
			return null;
		}

	}

	protected String getMessagesPath() {
		return this.getMessagesPath(ContentType.JSON);
	}

	protected String postSessionPath() {

		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/sessions.json",
					"4", this.getDeviceId());
		} else {
			return null;
		}
	}

	protected String postPath() {

		// The one path that needs no device id, so it can be built before an id is known.
		return String.format("/v%s/devices.json", "4");

	}

	protected String putPath() {
		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s.json", "4",
					this.getDeviceId());
		} else {
			return null;
		}
	}

	protected String getInAppMessagePath() {

		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/messages/in_app_message.json",
					"4", this.getDeviceId());
		} else {
			return null;
		}

	}

	public String getMessagePath(String messageID) {

		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/messages/%s.json",
					"4", this.getDeviceId(), messageID);
		} else {
			return null;
		}

	}

	protected String getNotificationMessagePath(String notificationID) {
		if (this.hasDeviceId()) {
			// With id abc and notification 7 this gives
			// /v4/devices/abc/notifications/7/message.json.
			return String.format("/v%s/devices/%s/notifications/%s/message.json",
					"4", this.getDeviceId(), notificationID);
		} else {
			return null;
		}
	}

	public String postMessageMarkAsReadPath(String messageID) {
		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/messages/%s/mark_as_read.json",
					"4", this.getDeviceId(), messageID);
		} else {
			return null;
		}
	}

	public String getMessageUnreadCountPath() {
		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/messages/unread_count.json",
					"4", this.getDeviceId());
		} else {
			return null;
		}
	}

	public String postLocationPath() {
		if (this.hasDeviceId()) {
			return String.format("/v%s/devices/%s/locations.json", "4", this.getDeviceId());
		} else {
			return null;
		}
	}

}
