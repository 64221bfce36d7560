/*
 * Read-only record of one shared photo or video; without setters, a parser fills the fields by
 * name, so they keep the backend's spelling.
 */
package com.ellenex.budlightliving.objects;

/**
 * One photo or video a winner shared.
 */
public class PastWinnersSharedMadiasDetailsObject {

	private String media_type;
	private String url;
	private String thumb;
	private String z_mediaid_pk;

	public String getMedia_type() {
		return media_type;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}

	public String getZ_mediaid_pk() {
		return z_mediaid_pk;
	}
}
