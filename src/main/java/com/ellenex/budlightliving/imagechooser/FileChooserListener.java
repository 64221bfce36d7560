package com.ellenex.budlightliving.imagechooser;

/**
 * Interface used to let the activity or fragment know about the 
 * file chosen. This interface is also used to inform the caller 
 * of the error occurred, if any
 */
public interface FileChooserListener {
    /**
     * Callback once a file is selected.
     */
    void onFileChosen(ChosenFile chosenFile);
    
    /**
     * Callback in case any error occurs.
     */
    void onError(String reason);
}
