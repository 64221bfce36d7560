/*
 * A plain value holder for one service message, built from the service's JSON or left empty, with
 * getters and toJSON to write it back. A static field shared by all messages holds the last unread
 * count, and only code in this package can set it.
 */
package com.belmenia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the messaging service; also holds the device's unread message count last fetched.
 */
public class Message {

	/**
	 * Written by WebServicesHelper after each successful unread-count fetch; it is 0 until the
	 * first one.
	 */
	private static int unreadMessageCount;

	/**
	 * Fields start as empty strings, so a message from the no-argument constructor never returns
	 * null from its getters.
	 */
	private String messageID = "";
	private String title = "";
	private String text = "";
	private String imageURL = "";
	private String type = "";

	public Message() {
	}

	/**
	 * From the service's message object (keys id, title, text, image_url, type); missing keys give "".
	 */
	protected Message(JSONObject json) {
		messageID = json.optString("id");
		title = json.optString("title");
		text = json.optString("text");
		imageURL = json.optString("image_url");
		type = json.optString("type");
	}

	public String getMessageID() {
		return messageID;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * The same keys the service uses.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", messageID).put("title", title).put("text", text).put("image_url", imageURL)
					.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	static void setUnreadMessageCount(int count) {
		unreadMessageCount = count;
	}
}
