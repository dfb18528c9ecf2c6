/*
 * Takes a single location snapshot at construction, preferring GPS over the network provider; the
 * getters read that snapshot and never refresh it.
 */
package com.lorrovo.drivesafer;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's current location: the last fix of the GPS provider, else of the network provider.
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			// Once GPS has yielded a fix the network provider is skipped; a disabled GPS or a null
			// last fix falls through to it.
			if (location == null && locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call only after canGetLocation returns true, since location stays null when neither provider
	 * had a fix.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getSpeed() {
		return location.getSpeed();
	}
}
