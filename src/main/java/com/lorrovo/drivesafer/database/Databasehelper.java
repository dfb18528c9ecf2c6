/*
 * Wraps one SQLite table of logged events: createTag inserts a Tag_GS as a row, and getTag_ByDate
 * reads rows back by day prefix and type. The table is created on first open, and any version
 * change drops it, losing every logged row.
 */
package com.lorrovo.drivesafer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged calls and messages in one table.
 */
public class Databasehelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "drivesafer.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_TAGS = "tags";
	/**
	 * Order matters: getTag_ByDate reads cursor columns by these indices, which must match the
	 * order of the Tag_GS constructor's parameters.
	 */
	private static final String[] COLUMNS = { "name", "number", "lat", "lang", "type", "msg", "date" };

	public Databasehelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_TAGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, number TEXT, lat TEXT, lang TEXT, type TEXT, msg TEXT, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAGS);
		onCreate(db);
	}

	/** Opens the database, creating its table on the first run. */
	public void createDatabase() {
		getWritableDatabase();
	}

	public long createTag(Tag_GS tag) {
		ContentValues values = new ContentValues();
		values.put("name", tag.getName());
		values.put("number", tag.getNumber());
		values.put("lat", tag.getLat());
		values.put("lang", tag.getLang());
		values.put("type", tag.getType());
		values.put("msg", tag.getMsg());
		values.put("date", tag.getDate());
		// Returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert(TABLE_TAGS, null, values);
	}

	/** The tags of this type whose date starts with day ("dd-MM-yyyy"), oldest first. */
	public List<Tag_GS> getTag_ByDate(String day, String type) {
		List<Tag_GS> tags = new ArrayList<Tag_GS>();
		// The day is bound twice because each ? takes the next argument. Comparing the first
		// length(day) characters of date with day lets a ten-character day match a stored
		// "dd-MM-yyyy HH:mm " value; results are ordered by id.
		Cursor c = getReadableDatabase().query(TABLE_TAGS, COLUMNS,
				"substr(date, 1, length(?)) = ? AND type = ?",
				new String[] { day, day, type }, null, null, "id");
		try {
			while (c.moveToNext()) {
				tags.add(new Tag_GS(c.getString(0), c.getString(1), c.getString(2),
						c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
			}
		} finally {
			// Closed in finally so the cursor is released even if building a tag throws; no
			// matching rows gives an empty list.
			c.close();
		}
		return tags;
	}
}
