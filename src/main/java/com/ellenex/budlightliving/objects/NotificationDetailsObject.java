/*
 * Plain data holder without logic. Every field is a string, null until parsing or a setter fills
 * it, and getters hand it back unchanged.
 */
package com.ellenex.budlightliving.objects;

/**
 * One manual notification. Gson fills notification_settings (JSON text), added_on and type; the screens copy the settings into the other fields.
 */
public class NotificationDetailsObject {

	/**
	 * Kept as unparsed JSON text; nothing here reads it, so title, message and the other copied
	 * fields stay null until a caller sets them.
	 */
	private String notification_settings;
	/**
	 * The underscored names match JSON keys; Gson maps fields by name by default, so renaming a
	 * field stops that key from being read.
	 */
	private String added_on;
	private String type;
	private String title;
	private String message;
	private String mediaPath;
	private String mime_type;
	private String call_to_action;
	private String action_value;
	private String modified_on;

	public String getNotification_settings() {
		return notification_settings;
	}

	public String getAdded_on() {
		return added_on;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public String getCall_to_action() {
		return call_to_action;
	}

	public void setCall_to_action(String call_to_action) {
		this.call_to_action = call_to_action;
	}

	public String getAction_value() {
		return action_value;
	}

	public void setAction_value(String action_value) {
		this.action_value = action_value;
	}

	public String getModified_on() {
		return modified_on;
	}

	public void setModified_on(String modified_on) {
		this.modified_on = modified_on;
	}
}
