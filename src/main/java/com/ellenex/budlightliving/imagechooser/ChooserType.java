package com.ellenex.budlightliving.imagechooser;

/**
 * Request codes to represent whether user is trying to pick an image or capture an image from camera or pick a video or capture a video
 */
public interface ChooserType {
    /**
     * Distinct request codes let the result handler tell which request returned.
     */
    int REQUEST_PICK_PICTURE = 291;

    int REQUEST_CAPTURE_PICTURE = 294;

    int REQUEST_CAPTURE_VIDEO = 292;

    int REQUEST_PICK_VIDEO = 295;

    int REQUEST_PICK_PICTURE_OR_VIDEO = 300;

    int REQUEST_PICK_FILE = 500;
}
