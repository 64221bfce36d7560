/*
 * Holds one file path, set by the constructor and never changed afterwards; submit fills it with
 * the path it resolved.
 */
package com.ellenex.budlightliving.imagechooser;

/**
 * An image handed over by the ImageChooserManager: the path of its file.
 */
public class ChosenImage {

	private String filePathOriginal;

	public ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
