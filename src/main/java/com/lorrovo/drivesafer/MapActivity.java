/*
 * Shows on a map the records the database helper returns for today's date and the requested type,
 * one marker per located record, joined in order by a red line. onCreate prepares the map, reads
 * the type extra and styles the action bar. It then turns the records into three index-aligned
 * lists that Polyline_Tags draws. Each marker has the record's name as title and its number as
 * snippet. Tapping an info window starts a direct phone call to that snippet, and googleMap, set
 * only by initilizeMap, is shared by every drawing method.
 */
package com.lorrovo.drivesafer;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrovo.drivesafer.database.Databasehelper;
import com.lorrovo.drivesafer.database.Tag_GS;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapActivity extends ActionBarActivity {
	/**
	 * Read by the info window adapter to print the type line; it falls back to "call" when the
	 * intent has no extras.
	 */
	public String msgtype;
	Databasehelper db;
	GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapxml);
		db = new Databasehelper(this);

		// The map is set up before the tags are drawn. A failure is only printed, and Polyline_Tags
		// uses googleMap directly.
		try {
			// Loading map
			initilizeMap();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// With no extras bundle getExtras() returns null, the call throws, and the catch
			// supplies "call".
			msgtype = getIntent().getExtras().getString("type");
		} catch (Exception es) {
			msgtype = "call";
		}
		try {

			// Any failure while building the custom title bar, including running out of memory, is
			// ignored, and onCreate goes on to draw the map.
			ActionBar actionBar = getActionBar();
			View cView = getLayoutInflater().inflate(R.layout.title_bar, null);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#FFFFFF")));

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			actionBar.setCustomView(cView);

			TextView tv_title = (TextView) cView.findViewById(R.id.title_name);
			tv_title.setText(getString(R.string.app_name));
			ImageView img_main = (ImageView) cView.findViewById(R.id.img_title);
			img_main.setImageResource(R.drawable.ic_launcher);

		} catch (OutOfMemoryError e) {

		} catch (Exception e) {

		}

		// Today's date as dash-separated day, month and four-digit year is the key the helper is
		// queried with, so only today's records are drawn.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String currentDateandTime = sdf.format(new Date());

		List<Tag_GS> tags = db.getTag_ByDate(currentDateandTime, msgtype);
		List<LatLng> locationlist = new ArrayList<LatLng>();
		List<String> titlelist = new ArrayList<String>();
		List<String> numberlist = new ArrayList<String>();
		// The three lists stay index-aligned. Polyline_Tags reads element k of each together.
		for (int i = 0; i < tags.size(); i++) {
			// A record that came with no location has no place to mark.
			if (tags.get(i).getLat().isEmpty()) {
				continue;
			}
			// Lat and Lang must be decimal strings; any other text throws NumberFormatException
			// out of onCreate.
			locationlist.add(new LatLng(Double.valueOf(tags.get(i).getLat()),
					Double.valueOf(tags.get(i).getLang())));
			titlelist.add(tags.get(i).getName());

			numberlist.add(tags.get(i).getNumber());
		}
		Polyline_Tags(locationlist, titlelist, numberlist);

	}

	/**
	 * Fills the map's default info window frame: getInfoWindow returns null, so the map calls
	 * getInfoContents and frames the view it returns.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Inflated once per adapter and refilled for whichever marker is shown, so every info
		 * window shares this one view.
		 */
		private final View v = getLayoutInflater().inflate(
				R.layout.infowindow, null);

		@Override
		public View getInfoContents(final Marker marker) {

			ImageView img_snippet_call = (ImageView) v
					.findViewById(R.id.img_snippet_call);
			ImageView img_snippet_msg = (ImageView) v
					.findViewById(R.id.img_snippet_msg);

			final TextView tv_snippet_name = (TextView) v
					.findViewById(R.id.tv_snippet_name);
			final TextView tv_snippet_number = (TextView) v
					.findViewById(R.id.tv_snippet_number);
			TextView tv_snippet_type = (TextView) v
					.findViewById(R.id.tv_snippet_type);
			final TextView tv_snippet_extra = (TextView) v
					.findViewById(R.id.tv_snippet_extra);

			tv_snippet_name.setText(marker.getTitle());
			tv_snippet_type.setText("Type : " + msgtype.toUpperCase());
			tv_snippet_number.setText(marker.getSnippet());

			img_snippet_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// ACTION_CALL places the call directly rather than opening the dialer, using
					// the number shown in the window when it is tapped.
					callIntent.setData(Uri.parse("tel:"
							+ tv_snippet_number.getText().toString()));
					startActivity(callIntent);
				}
			});

			img_snippet_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return v;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}

	/**
	 * Builds a new tracker on each call and returns its coordinates, or null when canGetLocation
	 * reports no location.
	 */
	public LatLng GetMyLocation() {
		LatLng my = null;
		try {
			// Create class object
			gps = new GPSTracker(this);
		} catch (Exception e) {

		}

		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			my = new LatLng(latitude, longitude);

		}
		return my;
	}

	private void Polyline_Tags(List<LatLng> locationlist, List<String> namelist,
			List<String> numberlist) {
		PolylineOptions rectLine = new PolylineOptions().width(5).color(
				Color.RED).geodesic(true);
		for (int k = 0; k < locationlist.size(); k++) {
			Log.e("GeoPoint", locationlist.get(k).toString());
			LatLng point = locationlist.get(k);
			String title = namelist.get(k);
			String number = numberlist.get(k);
			if (k == 0)
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,
						googleMap.getMaxZoomLevel() - 5));
			AddMarker(title, number, point, R.drawable.map44);
			rectLine.add(point);
		}
		googleMap.addPolyline(rectLine);

		// The adapter and click listener apply to every marker on the map, not only the ones added
		// here.
		googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
		googleMap
				.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ marker.getSnippet()));
						startActivity(callIntent);

					}
				});
	}

	/**
	 * Null until initilizeMap obtains the map; the drawing methods dereference it without a check.
	 */
	private GoogleMap googleMap;

	/**
	 * Uses the fixed title "Instructions"; Html.fromHtml followed by toString keeps only the text
	 * of Instruction, without its markup, as the snippet.
	 */
	private void AddMarker(String Instruction, LatLng point, int icon) {
		googleMap.addMarker(new MarkerOptions().position(point)
				.title("Instructions")
				.snippet(Html.fromHtml(Instruction).toString())
				.icon(BitmapDescriptorFactory.fromResource(icon)));

	}

	private void AddMarker(String Title, String Instruction, LatLng point,
			int icon) {

		googleMap.addMarker(new MarkerOptions().position(point).title(Title)
				.snippet(Html.fromHtml(Instruction).toString())
				.icon(BitmapDescriptorFactory.fromResource(icon)));

	}

	private void AddMarker(LatLng point, int icon) {
		googleMap.addMarker(new MarkerOptions().position(point).icon(
				BitmapDescriptorFactory.fromResource(icon)));

	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		// Only fetches the map while it is still null, so a map that failed to load shows a toast
		// and is tried again on the next resume.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}
}
