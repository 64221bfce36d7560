package com.ellenex.budlightliving;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
