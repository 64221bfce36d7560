package com.ellenex.budlightliving.imagechooser;

/**
 * Interface to let the activity or fragment know 
 * about error occurred and when the processing was done
 */
public interface VideoProcessorListener {
    /**
     * Video has been processed and is available for use
     */
    void onProcessedVideo(ChosenVideo chosenVideo);

    /**
     * If error occurs
     */
    void onError(String reason);
}
