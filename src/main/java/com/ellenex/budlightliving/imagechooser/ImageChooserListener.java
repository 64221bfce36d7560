package com.ellenex.budlightliving.imagechooser;

/**
 * Interface used to let the activity or fragment know about the 
 * image chosen. This interface is also used to inform the caller 
 * of the error occurred, if any
 */
public interface ImageChooserListener {
    /**
     * Callback once a image is selected.
     */
    void onImageChosen(ChosenImage chosenImage);
    
    /**
     * Callback in case error occurs during the choosing process
     */
    void onError(String reason);
}
