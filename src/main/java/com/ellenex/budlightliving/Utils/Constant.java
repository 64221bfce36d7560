/*
 * String constants shared across screens, backend JSON parsing and push handling, plus three
 * mutable static fields. The static fields carry which album the photo picker opens. The response
 * keys are matched with equalsIgnoreCase against the backend's values. The notification types are
 * numeric codes kept as strings, so they are compared as strings.
 */
package com.ellenex.budlightliving.Utils;

/**
 * Keys and values shared by the screens, the backend responses and the push messages.
 */
public class Constant {

	// backend response keys and values
	public static final String RESULT = "result";
	public static final String SUCCESS = "success";
	public static final String RESPONSE = "response";
	public static final String FLAG = "flag";
	/**
	 * Key under which payloads are read from backend responses.
	 */
	public static final String DATA = "data";

	// intent extras and preference keys
	public static final String USERID = "userId";
	public static final String USERNAME = "userName";
	public static final String EVENT_ID = "eventId";
	public static final String ACCESS_CODE = "accessCode";
	public static final String PROIVINCE_ID = "provinceId";
	public static final String IS_LOGIN = "isLogin";
	public static final String CHECK_FLAG = "checkFlag";
	public static final String GPS_LOCATION = "gpsLocation";
	public static final String SHARED_PREF_SETTINGS = "settings";
	public static final String SHARED_PHOTO_URL = "sharedPhotoUrl";
	public static final String SHARED_PHOTO_THUMBNAIL = "sharedPhotoThumbnail";
	public static final String SHARED_VIDEO_URL = "sharedVideoUrl";

	// push notifications
	public static final String IS_FROM_PUSH_NOTIFICATION = "isFromPushNotification";
	public static final String NOTIFICATION_TYPE = "notificationType";
	/**
	 * Compared as strings, so "05" would not match.
	 */
	public static final String NOTIFICATION_TYPE_WINNER_ANNOUNCE = "5";
	public static final String NOTIFICATION_TYPE_WINNER_ANNOUNCE_FOR_OTHER_USERS = "6";
	public static final String IN_APP_PNOTIFICATION_TYPE = "7";

	/**
	 * Set by the album screens before SelectedAlbumPhotosActivity opens: "true" for a Facebook
	 * album (ALBUM_ID), "falsh" for a local folder (LOCAL_ALBUM_DIR_PATH).
	 */
	public static String ALBUM_FLAG = "";
	/**
	 * Mutable statics: they persist only while the process lives. They must be set before the
	 * album screen reads them.
	 */
	public static String ALBUM_ID = "";
	public static String LOCAL_ALBUM_DIR_PATH = "";
}
