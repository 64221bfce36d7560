package com.ellenex.budlightliving.imagechooser;

/**
 * A chosen video, the type VideoChooserListener and VideoProcessorListener name.
 */
public class ChosenVideo {
}
