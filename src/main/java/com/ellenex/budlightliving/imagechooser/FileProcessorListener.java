package com.ellenex.budlightliving.imagechooser;

/**
 * Interface to let the activity or fragment know 
 * about error occurred and when the processing was done
 */
public interface FileProcessorListener {
    /**
     * File has been processed and is available for use
     */
    void onProcessedFile(ChosenFile chosenFile);

    /**
     * If error occurs
     */
    void onError(String reason);
}
