/*
 * Holds one static Context that any class can set and read.
 */
package com.ellenex.budlightliving.Utils;

import android.content.Context;

public class SharedObjects {

	public static Context context;

}
