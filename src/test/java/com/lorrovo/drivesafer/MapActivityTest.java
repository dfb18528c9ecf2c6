/*
 * Checks how MapActivity renders today's logged events. The @Before method writes two message rows
 * and one call row dated now, and each test reads the map container's child views, one per map
 * element, to see which rows became markers. Opened from the main screen's SMS row, the map shows
 * messages; opened with no extras, it shows calls.
 */
package com.lorrovo.drivesafer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrovo.drivesafer.database.Databasehelper;
import com.lorrovo.drivesafer.database.Tag_GS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	@Before
	public void logToday() {
		// Uses the same layout as the stored dates, trailing space included, so these rows count
		// as today.
		String now = new SimpleDateFormat("dd-MM-yyyy HH:mm ").format(new Date());
		Databasehelper db = new Databasehelper(RuntimeEnvironment.getApplication());
		db.createTag(new Tag_GS("Alice", "5551234", "12.5", "77.5", "msg", "hi", now));
		db.createTag(new Tag_GS("Bob", "5559876", "12.6", "77.6", "msg", "late", now));
		db.createTag(new Tag_GS("Carol", "5550000", "13.0", "78.0", "call", "", now));
	}

	/** The map's rows, top to bottom: camera, line, info window, then a row for each marker. */
	private static List<View> rows(MapActivity map) {
		ViewGroup list = (ViewGroup) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void daysMessagesShowAsMarkersAndTheInfoWindowCalls() {
		MainActivity main = MainActivityTest.open();
		// Discards the TTS check so the next started activity is the map.
		shadowOf(main).getNextStartedActivity(); // the TTS check
		main.findViewById(R.id.rel_sms_listner).performClick();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();

		List<View> rows = rows(map);
		// The camera centres on the first message's position.
		assertEquals("Camera on (12.5, 77.5) at zoom 16.0", text(rows.get(0)));
		assertEquals("Line through 2 points", text(rows.get(1)));
		// Three fixed rows plus one marker for each of the two messages; the call row is left out.
		assertEquals(5, rows.size());
		assertEquals("Alice\n5551234", text(rows.get(3)));
		assertEquals("Bob\n5559876", text(rows.get(4)));

		// Clicking a marker fills the info window with that row's name, number and upper-cased
		// type.
		rows.get(4).performClick();
		View window = ((ViewGroup) rows.get(2)).getChildAt(0);
		assertEquals("Bob", text(window.findViewById(R.id.tv_snippet_name)));
		assertEquals("5559876", text(window.findViewById(R.id.tv_snippet_number)));
		assertEquals("Type : MSG", text(window.findViewById(R.id.tv_snippet_type)));
		// Clicking the info window dials the number it shows.
		rows.get(2).performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5559876", call.getDataString());
	}

	@Test
	public void withoutExtrasTheMapShowsCalls() {
		List<View> rows = rows(Robolectric.buildActivity(MapActivity.class).setup().get());
		// Three fixed rows and the single call marker.
		assertEquals(4, rows.size());
		assertEquals("Carol\n5550000", text(rows.get(3)));
	}
}
