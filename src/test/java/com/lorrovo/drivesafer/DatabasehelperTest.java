/*
 * Inserts three rows, two on one day with different types and one on the next day. It then checks
 * that getTag_ByDate filters on both day and type and maps each column to its getter.
 */
package com.lorrovo.drivesafer;

import static org.junit.Assert.assertEquals;

import com.lorrovo.drivesafer.database.Databasehelper;
import com.lorrovo.drivesafer.database.Tag_GS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabasehelperTest {
	@Test
	public void tagsAreFoundByTheirDayAndType() {
		Databasehelper db = new Databasehelper(RuntimeEnvironment.getApplication());
		db.createDatabase();
		db.createTag(new Tag_GS("Alice", "5551234", "12.5", "77.5", "call", "", "16-12-2026 09:15 "));
		db.createTag(new Tag_GS("Bob", "5559876", "12.6", "77.6", "msg", "late", "16-12-2026 10:00 "));
		db.createTag(new Tag_GS("Carol", "5550000", "13.0", "78.0", "call", "", "17-12-2026 08:00 "));

		List<Tag_GS> calls = db.getTag_ByDate("16-12-2026", "call");
		assertEquals(1, calls.size());
		assertEquals("Alice", calls.get(0).getName());
		assertEquals("5551234", calls.get(0).getNumber());
		assertEquals("77.5", calls.get(0).getLang());
		assertEquals("Bob", db.getTag_ByDate("16-12-2026", "msg").get(0).getName());
		assertEquals("Carol", db.getTag_ByDate("17-12-2026", "call").get(0).getName());
		// A day that has rows, but none of this type, yields an empty list rather than null.
		assertEquals(0, db.getTag_ByDate("17-12-2026", "msg").size());
		// Same day of the month in another month: the prefix compares all ten characters, so
		// nothing matches.
		assertEquals(0, db.getTag_ByDate("16-11-2026", "call").size());
	}
}
