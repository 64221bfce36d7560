package com.ellenex.budlightliving.imagechooser;

/**
 * Interface to let the activity or fragment know 
 * about error occurred and when the processing was done
 */
public interface ImageProcessorListener {
	/**
	 * Image has been processed and is available
	 * for use
	 */
	void onProcessedImage(ChosenImage image);

	/**
	 * If error occurs
	 */
	void onError(String reason);

}
