/*
 * Read-only record of one winner: with no setters or constructor, its fields can only be filled by
 * a parser that matches them by name.
 */
package com.ellenex.budlightliving.objects;

/**
 * One past winner as the backend lists it.
 */
public class PastWinnersDetailsObject {

	private String photo;
	private String userName;
	private String prize;
	private String userId;
	private String eventId;

	public String getPhoto() {
		return photo;
	}

	public String getUserName() {
		return userName;
	}

	public String getPrize() {
		return prize;
	}

	public String getUserId() {
		return userId;
	}

	public String getEventId() {
		return eventId;
	}
}
