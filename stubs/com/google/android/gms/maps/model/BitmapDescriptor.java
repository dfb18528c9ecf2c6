/*
 * Stand-in for Google's marker image (see GoogleMap): a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	/**
	 * Google's class exposes no such field.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
