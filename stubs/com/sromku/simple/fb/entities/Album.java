// Stand-in for the Simple Facebook library (com.sromku.simple.fb): an album read from the stand-in's data file.
package com.sromku.simple.fb.entities;

/**
 * A photo album: its id, name, number of photos and cover photo id.
 */
public class Album {

	/**
	 * This stub keeps only four fields; the library's Album also carries others, such as a
	 * description.
	 */
	private final String mId;
	private final String mName;
	private final Integer mCount;
	private final String mCoverPhotoId;

	public Album(String id, String name, Integer count, String coverPhotoId) {
		mId = id;
		mName = name;
		mCount = count;
		mCoverPhotoId = coverPhotoId;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public Integer getCount() {
		return mCount;
	}

	public String getCoverPhotoId() {
		return mCoverPhotoId;
	}

	@Override
	public String toString() {
		return mName + " (" + mCount + ")";
	}
}
