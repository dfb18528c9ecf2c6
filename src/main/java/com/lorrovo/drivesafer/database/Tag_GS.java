/*
 * Immutable record of one logged event, passed from the code that logs a call or message into
 * Databasehelper and back out of its queries; the constructor's argument order is the column order
 * that getTag_ByDate reads.
 */
package com.lorrovo.drivesafer.database;

/**
 * One logged call or message: who, where ("lat" and "lang" as text), its type ("call" or "msg"),
 * the message body and the date as "dd-MM-yyyy HH:mm ".
 */
public class Tag_GS {
	private final String name, number, lat, lang, type, msg, date;

	public Tag_GS(String name, String number, String lat, String lang,
			String type, String msg, String date) {
		this.name = name;
		this.number = number;
		this.lat = lat;
		this.lang = lang;
		this.type = type;
		this.msg = msg;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getLat() {
		return lat;
	}

	public String getLang() {
		return lang;
	}

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}
}
