/*
 * Stand-in for Google's map fragment: Google Play services draws maps on a phone, and no served
 * package holds this API. Its view is the plain GoogleMap stand-in's list, in a scroll view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		ScrollView scroll = new ScrollView(inflater.getContext());
		scroll.addView(map.view);
		return scroll;
	}

	public GoogleMap getMap() {
		return map;
	}
}
