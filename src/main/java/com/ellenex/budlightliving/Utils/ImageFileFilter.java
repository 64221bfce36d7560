/*
 * Accepts a file when its lowercased name ends with one of four image extensions, so "Photo.JPG"
 * passes the "jpg" check.
 */
package com.ellenex.budlightliving.Utils;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {
	private final String[] okFileExtensions = new String[] { "jpg", "png",
			"gif", "jpeg" };

	public boolean accept(File file) {

		boolean oKImage = false;
		for (String extension : okFileExtensions) {
			if (file.getName().toLowerCase().endsWith(extension)) {
				oKImage = true;
				break;
			}
		}
		return oKImage;
	}
}
