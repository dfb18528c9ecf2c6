/*
 * Stand-in for Google's map marker (see GoogleMap).
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	/**
	 * Google's Marker has no such getter.
	 */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}
}
