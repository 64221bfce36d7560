package com.ellenex.budlightliving.imagechooser;

/**
 * A chosen video, as VideoChooserListener names it: the path of its file.
 */
public class ChosenVideo {

	private String videoFilePath;

	public ChosenVideo(String videoFilePath) {
		this.videoFilePath = videoFilePath;
	}

	public String getVideoFilePath() {
		return videoFilePath;
	}
}
