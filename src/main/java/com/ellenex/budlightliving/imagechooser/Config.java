/*
 * Holds one compile-time flag, DEBUG, which is set to true.
 */
package com.ellenex.budlightliving.imagechooser;

public interface Config {
    public final boolean DEBUG = true;
}
