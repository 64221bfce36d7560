/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ellenex.budlightliving;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ellenex.budlightliving.permission.C2D_MESSAGE";
    }
}
