/*
 * Joins the image and video chooser callbacks, and their matching onError methods become one.
 */
package com.ellenex.budlightliving.imagechooser;

public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener {
}
