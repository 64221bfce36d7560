package com.ellenex.budlightliving.imagechooser;

/**
 * A chosen file, as FileChooserListener names it: its path.
 */
public class ChosenFile {

	private String filePath;

	public ChosenFile(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
