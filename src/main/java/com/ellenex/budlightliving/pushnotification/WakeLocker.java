/*
 * Holds at most one wake lock: acquire releases any earlier one before taking a new one, and
 * release lets it go and clears it.
 */
package com.ellenex.budlightliving.pushnotification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while a push message is shown.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Turns the screen on when taken and keeps it lit a little after release.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "budlightliving:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
