// Stand-in for the Simple Facebook library (com.sromku.simple.fb): a photo read from the stand-in's data file.
package com.sromku.simple.fb.entities;

/**
 * A photo of an album; its source is a file or http URL of the picture.
 */
public class Photo {

	/**
	 * This stub keeps only the source; the library's Photo also has other fields, such as its id
	 * and name.
	 */
	private final String mSource;

	public Photo(String source) {
		mSource = source;
	}

	public String getSource() {
		return mSource;
	}

	@Override
	public String toString() {
		return mSource;
	}
}
