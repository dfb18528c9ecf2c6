/*
 * Holds the SharedPreferences key names that the main screen, the settings screen and the service
 * must agree on, and a helper that sends one text message.
 */
package com.lorrovo.drivesafer;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Preference keys shared by the screens, the settings and the service, and the SMS sender.
 * The limit, the unit and the message are stored as Strings, the rest as booleans.
 */
public class DAppConstants {
	public static final String SERVICE_STATUS = "service_status";
	public static final String SERVICE_SPEED_LIMIT = "speed_limit";
	public static final String SERVICE_SPEED_UNIT = "speed_unit";
	public static final String SERVICE_ALLOW_CALLS = "allow_calls";
	public static final String NOTIFICATION_STATUS = "notification_status";
	public static final String AUTOREPLY_STATUS = "autoreply_status";
	public static final String AUTOREPLY_MSG = "autoreply_msg";
	public static final String AUTO_READ_MSG = "auto_read_msg";

	public static void sendSMS(String number, String message, Context context) {
		// No service centre and no sent or delivery intents are given, so the default centre is
		// used and no result comes back.
		SmsManager.getDefault().sendTextMessage(number, null, message, null, null);
	}
}
