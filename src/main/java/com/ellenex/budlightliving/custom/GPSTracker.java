/*
 * Reads the location once, in the constructor. The getters report only that snapshot and never
 * update it. Callers check canGetLocation first, because the coordinate getters return 0.0 when
 * nothing is known.
 */
package com.ellenex.budlightliving.custom;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, taken when constructed: from GPS if it has one, otherwise
 * from the network provider. Only enabled providers are read.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first. The network provider is read only when GPS is disabled or has no
		// last fix, because location must still be null.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (location == null && manager.isProviderEnabled(provider)) {
				// getLastKnownLocation may return null even for an enabled provider. The loop then
				// moves on to the network provider.
				location = manager.getLastKnownLocation(provider);
			}
		}
	}

	/** Whether an enabled provider knows a location. */
	public boolean canGetLocation() {
		return location != null;
	}

	/** Latitude of the location, 0.0 if none is known. */
	public double getLatitude() {
		// 0.0 is also a real coordinate, so it cannot signal "no location" by itself.
		return location != null ? location.getLatitude() : 0.0;
	}

	/** Longitude of the location, 0.0 if none is known. */
	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}
}
