package com.ellenex.budlightliving.imagechooser;

/**
 * Interface used to let the activity or fragment know about the 
 * video chosen. This interface is also used to inform the caller 
 * of the error occurred, if any
 */
public interface VideoChooserListener {
    /**
     * Callback once a video is selected. 
     */
    void onVideoChosen(ChosenVideo chosenVideo);
    
    /**
     * Callback in case error occurs during the choosing process
     */
    void onError(String reason);
}
