/*
 * Exercises MainActivity end to end under Robolectric. The tests drive it through its service
 * switch, its round button and broadcasts, and fake the phone with shadows for location, contacts,
 * telephony, SMS and text-to-speech. Results are read back from the screen's TextViews, the
 * notification's remote views, the last sent SMS, started services and activities, and the log
 * database. Most steps that post work or deliver broadcasts need idle() afterwards, because their
 * effects land only once the main looper runs. open and fix are static so other test classes reuse
 * them.
 */
package com.lorrovo.drivesafer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorrovo.drivesafer.database.Databasehelper;
import com.lorrovo.drivesafer.database.Tag_GS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Uses the same day-only layout as the start of each logged date, so getTag_ByDate(today, ...)
	 * finds rows the activity logs during a test.
	 */
	private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

	static MainActivity open() {
		// setup() takes the activity through create, start and resume so its views and listeners
		// are live.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Consecutive fixes in these tests get times 5000 ms apart, matching the 5 s the main looper
	 * is advanced between them.
	 */
	static Location fix(double lat, double lng, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs every task already due on the main looper, which is where delivered broadcasts and
		// posted callbacks wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setService(MainActivity activity, boolean on) {
		((Switch) activity.findViewById(R.id.slideSwitch_Service)).setChecked(on);
		idle();
	}

	private int smsReceivers() {
		// Counts receivers registered for incoming SMS, showing whether the activity registered or
		// dropped its listener.
		return shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size();
	}

	private String notificationSpeed() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 carries custom remote views; applying them inflates real views so the
		// speed TextView can be read.
		return ((TextView) shadowOf(manager).getNotification(1).contentView.apply(app, null)
				.findViewById(R.id.textView_speed)).getText().toString();
	}

	/** The phone's last fix, and the contact that the phone book finds (null for none). */
	private static void phone(MainActivity activity, Location here, final String contact) {
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Every query on this resolver gets this cursor. moveToFirst reports a row only when a
		// contact is given, every column maps to index 0, getString returns the contact, and close
		// does nothing so the code under test can close it.
		shadowOf(activity.getContentResolver()).setCursor(new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return contact != null;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return contact;
			}

			@Override
			public void close() {
			}
		});
	}

	/** An SMS-DELIVER PDU from a national number, with a UCS-2 body. */
	private static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		// Digits are packed two per byte, with the second digit in the high nibble and 0xF filling
		// the high nibble of a last odd digit: "123" gives 0x21 then 0xF3.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 });
		byte[] text = body.getBytes("UTF-16BE");
		// One length byte counts the bytes of the UTF-16 body, so "Running late" gives 24.
		out.write(text.length);
		out.write(text);
		return out.toByteArray();
	}

	@Test
	public void opensWithDefaultsAndTheAd() {
		MainActivity activity = open();
		// Both defaults are already in preferences right after the first open, before any settings
		// screen has been shown.
		assertEquals("20", prefs.getString(DAppConstants.SERVICE_SPEED_LIMIT, null));
		assertEquals("2", prefs.getString(DAppConstants.SERVICE_SPEED_UNIT, null));
		assertEquals("20", text(activity, R.id.tv_speed_limit));
		assertEquals("OFF", text(activity, R.id.tv_status));
		assertEquals("ca-app-pub-3940256099942544/6300978111",
				((AdView) activity.findViewById(R.id.ad_view)).getAdUnitId());
	}

	@Test
	public void switchStartsAndStopsTheService() throws Exception {
		MainActivity activity = open();
		setService(activity, true);
		assertEquals("ON", text(activity, R.id.tv_status));
		// The switch starts MyService; Robolectric records the request, which is what this reads.
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Speed : 0", notificationSpeed());

		setService(activity, false);
		assertEquals("OFF", text(activity, R.id.tv_status));
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
		// The default here is true, so reading false proves the switch wrote the flag.
		assertFalse(prefs.getBoolean(DAppConstants.SERVICE_STATUS, true));
		// Turning the service off also unregisters the SMS receiver.
		assertEquals(0, smsReceivers());

		// On for the second time, the needle sweeps up past 100 and back to 0.
		setService(activity, true);
		Speedometer gauge = (Speedometer) activity.findViewById(R.id.Speedometer);
		float highest = 0;
		// Runs up to 500 rounds of about 20 ms; the loop ends only once the reading has been above
		// 100 and is back at 0.
		for (int i = 0; i < 500 && (highest <= 100 || gauge.getCurrentSpeed() != 0); i++) {
			Thread.sleep(20); // the sweep's timers tick in real time
			idle();
			highest = Math.max(highest, gauge.getCurrentSpeed());
		}
		assertTrue(highest > 100);
		assertEquals(0, gauge.getCurrentSpeed(), 0);

		int registered = smsReceivers();
		// The earlier activity is still alive, so its receiver stays and the new one adds exactly
		// one; the switch comes back checked from the saved status.
		MainActivity reopened = open();
		assertTrue(((Switch) reopened.findViewById(R.id.slideSwitch_Service)).isChecked());
		assertEquals(registered + 1, smsReceivers());
	}

	@Test
	public void speedFromTheServiceReachesGaugeAndNotification() {
		MainActivity activity = open();
		setService(activity, true);
		// startService is only recorded, so the service is built and started by hand to get a
		// running location listener.
		MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		// Counts the broadcasts already sent, so the checks below look only at those caused by the
		// two fixes.
		int before = shadowOf(app).getBroadcastIntents().size();

		shadowOf(locations).simulateLocation(fix(12.5, 77.5, 1000000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(locations).simulateLocation(fix(12.5001, 77.5, 1005000));
		idle();

		// The first fix only sets the start; 11.1 m in 5 s is 8 km/h.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(before + 2, sent.size());
		// Each fix sends one broadcast, and the first carries speed "0.0".
		assertEquals("0.0", sent.get(before).getStringExtra("speed"));
		assertEquals(MyService.BROADCAST_ACTION, sent.get(before + 1).getAction());
		double speed = Double.valueOf(sent.get(before + 1).getStringExtra("speed"));
		// 2.22 m/s times 3.6 is about 8.0 km/h.
		assertEquals(8.0, speed, 0.1);
		// The gauge gets the whole-number part, while the notification shows the full value.
		assertEquals((int) speed, ((Speedometer) activity.findViewById(R.id.Speedometer)).getCurrentSpeed(), 0);
		assertEquals("Speed : " + speed, notificationSpeed());
	}

	@Test
	public void incomingCallIsAnsweredBySmsAndLogged() {
		prefs.edit().putBoolean(DAppConstants.AUTOREPLY_STATUS, true).commit();
		// The first activity turns the service on and is destroyed, so the checks run against a
		// fresh instance that must pick up the saved state and listeners.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		setService(first.get(), true);
		first.destroy();
		MainActivity activity = open(); // opened again, as after a rotation
		phone(activity, fix(12.5, 77.5, 0), "Alice");
		app.sendBroadcast(new Intent(MyService.BROADCAST_ACTION).putExtra("speed", "42.0"));
		idle();

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing followed by idle with no answer in between is a missed call, which triggers the
		// reply and the log entry.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sms.getDestinationAddress());
		// The reply is the default message with %speed% replaced by the last broadcast speed.
		assertEquals(app.getString(R.string.pref_default_sms).replace("%speed%", "42.0"), sms.getText());
		List<Tag_GS> calls = new Databasehelper(app).getTag_ByDate(today, "call");
		assertEquals(1, calls.size());
		assertEquals("Alice", calls.get(0).getName());
		// The name comes from the contact lookup and the position from the last fix.
		assertEquals("12.5", calls.get(0).getLat());
		assertEquals("1", text(activity, R.id.tv_missedcalles));
	}

	@Test
	public void allowedCallRingsThenTheRingerIsSilencedAgain() {
		// With calls allowed, ringing switches the ringer to normal and sends no reply, and going
		// idle puts the ringer back to silent.
		prefs.edit().putBoolean(DAppConstants.SERVICE_ALLOW_CALLS, true)
				.putBoolean(DAppConstants.AUTOREPLY_STATUS, true).commit();
		MainActivity activity = open();
		setService(activity, true);
		AudioManager audio = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void incomingSmsIsLoggedWhereItCame() throws Exception {
		MainActivity activity = open();
		phone(activity, fix(12.5, 77.5, 0), null);
		setService(activity, true);

		// The raw PDU goes in the pdus extra, the form in which the platform's SMS_RECEIVED
		// broadcast carries it.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("5559876", "Running late") }));
		idle();

		List<Tag_GS> messages = new Databasehelper(app).getTag_ByDate(today, "msg");
		assertEquals(1, messages.size());
		// With no contact found, the sender's number is also used as the name.
		assertEquals("5559876", messages.get(0).getName());
		assertEquals("5559876", messages.get(0).getNumber());
		assertEquals("Running late", messages.get(0).getMsg());
		// The "lang" column holds the fix's longitude.
		assertEquals("77.5", messages.get(0).getLang());
		assertEquals("1", text(activity, R.id.tv_missedmsg));
	}

	@Test
	public void callAndSmsWithoutALocationAreStillLogged() throws Exception {
		MainActivity activity = open();
		// With no last fix and no contact, the events must still be logged and counted.
		phone(activity, null, null);
		setService(activity, true);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("5559876", "Running late") }));
		idle();

		assertEquals("1", text(activity, R.id.tv_missedcalles));
		assertEquals("1", text(activity, R.id.tv_missedmsg));
		// Opening the map without extras lists calls, so it must build even though the call
		// carries no position.
		Robolectric.buildActivity(MapActivity.class).setup(); // the call has no place to mark
	}

	@Test
	public void roundButtonOpensSettingsAndTheNewLimitShows() {
		MainActivity activity = open();
		// Drops that request so the next one read is the settings screen.
		shadowOf(activity).getNextStartedActivityForResult(); // the TTS check
		activity.findViewById(R.id.fabbutton).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());

		UserSettingActivity screen = Robolectric.buildActivity(UserSettingActivity.class, settings).setup().get();
		for (String key : new String[] { DAppConstants.SERVICE_SPEED_UNIT, DAppConstants.SERVICE_ALLOW_CALLS,
				DAppConstants.NOTIFICATION_STATUS, DAppConstants.AUTOREPLY_STATUS, DAppConstants.AUTOREPLY_MSG,
				DAppConstants.AUTO_READ_MSG }) {
			assertTrue(key, screen.findPreference(key) != null);
		}
		((EditTextPreference) screen.findPreference(DAppConstants.SERVICE_SPEED_LIMIT)).setText("80");
		// Even a cancelled result makes the activity reread the limit from preferences.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("80", text(activity, R.id.tv_speed_limit));
	}

	@Test
	public void pluggedHeadsetMakesTheAppSpeak() {
		MainActivity activity = open();
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);

		// A plugged headset (state 1) allows speech, and the activity then speaks its start
		// message.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertEquals(app.getString(R.string.start_speaking),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}
}
