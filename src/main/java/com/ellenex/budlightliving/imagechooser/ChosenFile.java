package com.ellenex.budlightliving.imagechooser;

/**
 * A chosen file, the type FileChooserListener and FileProcessorListener name.
 */
public class ChosenFile {
}
