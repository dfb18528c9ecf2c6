/*
 * Stand-in for Google's map, which Google Play services draws on a phone and no machine here has.
 * It keeps what it is given and lists it: the camera, the line's point count and a row for each
 * marker. A tap on a row shows the adapter's info window for that marker, and a tap on the window
 * goes to the OnInfoWindowClickListener, as on a map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final LinearLayout view;
	private final TextView camera;
	private final TextView line;
	private final FrameLayout infoWindow;
	private InfoWindowAdapter adapter;
	private OnInfoWindowClickListener listener;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(16, 16, 16, 16);
		camera = new TextView(context);
		line = new TextView(context);
		infoWindow = new FrameLayout(context);
		view.addView(camera);
		view.addView(line);
		view.addView(infoWindow);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(view.getContext());
		row.setText(marker.getTitle() + "\n" + marker.getSnippet());
		row.setPadding(0, 16, 0, 16);
		row.setCompoundDrawablePadding(16);
		// A marker made without an icon throws here, where Google's map draws its default marker.
		row.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().resourceId, 0, 0, 0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoWindow(marker);
			}
		});
		view.addView(row);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		line.setText("Line through " + options.getPoints().size() + " points");
	}

	public void moveCamera(CameraUpdate update) {
		camera.setText("Camera on " + update.target + " at zoom " + update.zoom);
	}

	/**
	 * Fixed here; Google's map returns the maximum for the current camera position and map type.
	 */
	public float getMaxZoomLevel() {
		return 21f;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	private void showInfoWindow(final Marker marker) {
		// Throws when no adapter is set or both methods give null, where Google's map falls back
		// to its default info window.
		View window = adapter.getInfoWindow(marker);
		if (window == null) {
			window = adapter.getInfoContents(marker);
		}
		infoWindow.removeAllViews();
		infoWindow.addView(window);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInfoWindowClick(marker);
				}
			}
		});
	}
}
