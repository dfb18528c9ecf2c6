/*
 * Runs the main screen of a driving mode: a switch turns a background service on and off, the
 * speed it broadcasts drives a speedometer and a status notification, and today's logged calls and
 * messages are counted on screen. Turning the switch on saves SERVICE_STATUS, starts MyService,
 * and registers the speed receiver, the call-state listener and the SMS receiver; turning it off
 * unregisters both receivers and stops the service, so the two must stay paired. While enabled,
 * incoming calls can trigger an SMS auto-reply and spoken announcements, incoming messages can be
 * read aloud, and each is stored with the current location through Databasehelper. The handlers
 * share state through the default SharedPreferences.
 */
package com.lorrovo.drivesafer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevex.floatingactionbutton.FloatingActionButton;
import com.lorrovo.drivesafer.database.Databasehelper;
import com.lorrovo.drivesafer.database.Tag_GS;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	SharedPreferences prefs;
	private String MY_PREFS_NAME = "DriveSafer_Ganesh";
	/**
	 * Request code for the settings screen; onActivityResult refreshes the speed limit label when
	 * it returns.
	 */
	private static final int RESULT_SETTINGS = 5;
	Speedometer speedometer;
	private Intent myIntent;
	AudioManager am;
	private static final String TAG = "BroadcastTest";
	private Switch slideSwitch_Service;

	GPSTracker gps;
	/**
	 * Last speed string received from the service, starting at "35"; it fills the %speed%
	 * placeholder of the call auto-reply.
	 */
	String speedmain = "35";

	/**
	 * Receives the service's speed broadcasts; it is registered only between Service_Enabled and
	 * Service_Disabled or onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};
	TextView tv_missedmsg, tv_missedcalles, tv_speed_limit;
	RelativeLayout rel_sms_listner, rel_call_listner;
	CountDownTimer tim_speed;
	private TextView tv_status;
	FloatingActionButton mFab;
	/**
	 * Timers for the needle sweep: tim runs the upward phase and tim2 the downward one.
	 */
	Timer tim, tim2;
	private AdView mAdView;
	Databasehelper db;
	NotificationManager mNotificationManager;
	private Speaker speaker;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		mFab = (FloatingActionButton) findViewById(R.id.fabbutton);
		tv_speed_limit = (TextView) findViewById(R.id.tv_speed_limit);
		tv_missedmsg = (TextView) findViewById(R.id.tv_missedmsg);
		tv_missedcalles = (TextView) findViewById(R.id.tv_missedcalles);
		rel_sms_listner = (RelativeLayout) findViewById(R.id.rel_sms_listner);
		rel_call_listner = (RelativeLayout) findViewById(R.id.rel_call_listner);
		int holoBlue = getResources().getColor(R.color.holo_blue_light);
		mFab.setColor(holoBlue);
		myIntent = new Intent(MainActivity.this, MyService.class);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		am = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		speedometer = (Speedometer) findViewById(R.id.Speedometer);
		slideSwitch_Service = (Switch) findViewById(R.id.slideSwitch_Service);
		tv_status = (TextView) findViewById(R.id.tv_status);
		db = new Databasehelper(this);

		// A failure to create the database is ignored, so the screen still opens.
		try {
			db.createDatabase();
		} catch (Exception e1) {
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String currentDateandTime = sdf.format(new Date());
		db.getTag_ByDate(currentDateandTime, "msg");

		slideSwitch_Service
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both counters drop to 0 on every toggle; enabling then recounts them
						// from today's database records.
						tv_missedcalles.setText("0");
						tv_missedmsg.setText("0");
						if (isChecked) {
							Service_Enabled(false);
							// Notifications default to on when the preference has never been set,
							// so a first enable shows the notification with speed "0".
							boolean isnotify = prefs.getBoolean(
									DAppConstants.NOTIFICATION_STATUS, true);
							if (isnotify) {
								NotificationShow(true, "0");
							}
						} else {
							try {
								// Id 1 is the same id NotificationShow posts under, so this
								// removes the status notification.
								mNotificationManager.cancel(1);
							} catch (Exception e) {
							}
							Service_Disabled();
						}
					}
				});

		// The custom action bar is optional; any failure, including running out of memory, is
		// swallowed and the screen opens without it.
		try {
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
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			actionBar.setCustomView(cView);
			TextView tv_title = (TextView) cView.findViewById(R.id.title_name);
			tv_title.setText(getString(R.string.app_name));
			ImageView img_title = (ImageView) cView.findViewById(R.id.img_title);
			img_title.setImageResource(R.drawable.ic_launcher);
		} catch (OutOfMemoryError e) {
		} catch (Exception r) {
		}

		// Checking the switch here fires its listener, which runs Service_Enabled again, so an
		// enabled mode is restored when the activity is created anew.
		boolean isrunning = prefs.getBoolean(DAppConstants.SERVICE_STATUS,
				false);
		if (isrunning) {
			slideSwitch_Service.setChecked(true);
		}
		// Writes default settings before any handler reads them.
		showUserSettings();

		// The extra "type" matches the record type ("call" or "msg") that the listeners store, so
		// the map shows one kind of record.
		rel_call_listner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), MapActivity.class);
				i.putExtra("type", "call");
				startActivity(i);
			}
		});
		rel_sms_listner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(getBaseContext(), MapActivity.class);
					i.putExtra("type", "msg");
					startActivity(i);

				} catch (Exception c) {
					Toast.makeText(
							getBaseContext(),
							"Unable to open this time, please check messages manualy",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Starts the text-to-speech data check; speaker stays null until onActivityResult gets the
		// answer, and every use of it sits inside a try block.
		checkTTS();
		try {
			// The headset receiver lives for the whole activity and is unregistered in onDestroy.
			headsetReceiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headsetReceiver, filter);
		} catch (Exception x) {
		}

		mAdView = (AdView) findViewById(R.id.ad_view);

		// The emulator is registered as a test device for the banner.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_start));
		mInterstitialAd_exit = new InterstitialAd(this);
		mInterstitialAd_exit.setAdUnitId(getString(R.string.admob_end));

		// On the first call the interstitial is not loaded yet, so this only starts loading it.
		showInterstitial();

	}

	@Override
	public void onBackPressed() {
		// Shows the interstitial if a load has finished by now, otherwise starts another load,
		// then leaves.
		showInterstitial();
		super.onBackPressed();
	}

	/**
	 * Builds a custom RemoteViews notification under id 1, so each call replaces the previous one;
	 * with b true it shows GPS status from isLocationEnabled in green or red, with b false a
	 * stopped status.
	 */
	protected void NotificationShow(boolean b, String speed) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon,
				getString(R.string.app_name), when);

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_xml);

		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		String speed_notify = "Speed : " + speed;
		contentView.setTextViewText(R.id.textView_speed, speed_notify);
		if (b) {
			boolean isgpson = isLocationEnabled(getBaseContext());

			if (isgpson) {
				String text = "<font color=#000000>GPS status :</font> <font color=#17FF2E>Enabled</font>";
				contentView.setTextViewText(R.id.textView_status,
						Html.fromHtml(text));
			} else {
				String text = "<font color=#000000>GPS status :</font> <font color=#FF5257>Disabled</font>";
				contentView.setTextViewText(R.id.textView_status,
						Html.fromHtml(text));
			}

		} else {
			contentView.setTextViewText(R.id.textView_status,
					"Service status : Stopped");
		}

		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this, MainActivity.class);
		// Tapping the notification reopens this activity; FLAG_AUTO_CANCEL then removes the
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Precondition: both receivers are still registered from Service_Enabled, since unregistering
	 * one that is not registered throws IllegalArgumentException; the flag is saved first so
	 * handlers see the mode as off.
	 */
	protected void Service_Disabled() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(DAppConstants.SERVICE_STATUS, false);
		editor.commit();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		stopService(myIntent);

		tv_status.setText("OFF");
		speedometer.onSpeedChanged(0);
	}

	/**
	 * Saves the flag before starting anything, so listeners firing right away already read the
	 * mode as on.
	 */
	protected void Service_Enabled(boolean isOncreate) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(DAppConstants.SERVICE_STATUS, true);
		editor.commit();

		tv_status.setText("ON");
		try {
			// On the first enable the list is created and the needle set to 0; later enables play
			// a sweep instead: +10 every 10 ms from 0 to 110 (11 ticks), then -2 every 40 ms back
			// to 0 (55 ticks, about 2.2 s), if the gauge reports back the values it was given.
			if (speed_list == null) {
				speed_list = new ArrayList<Double>();
				speedometer.onSpeedChanged(0);
			} else {
				Start_Animation_UP();
			}
		} catch (Exception j) {
			speed_list = new ArrayList<Double>();
			speedometer.onSpeedChanged(0);

		}
		// The service is started before registering for its "com.lorrovo.drivesafer" broadcasts,
		// which carry the speed extra read in updateUI.
		startService(myIntent);

		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.lorrovo.drivesafer"));
		// Must run after startService, because it also registers the SMS receiver that
		// Service_Disabled later unregisters.
		InCommingCall_Listner();
		// Counts come from today's stored records, not from the phone's call or message logs.
		tv_missedmsg.setText("" + getSMSCount());
		tv_missedcalles.setText("" + getMissCallCount());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from settings refreshes the speed limit label and fills in any missing
		// defaults.
		case RESULT_SETTINGS:
			showUserSettings();
			break;
		}
		// The TTS check creates the speaker whatever result code comes back.
		if (requestCode == MY_DATA_CHECK_CODE) {
			speaker = new Speaker(MainActivity.this);
		}

	}

	/**
	 * Writes defaults only for keys that are absent (speed limit "20", unit "2") and commits once
	 * at the end, so saved user choices are never overwritten.
	 */
	private void showUserSettings() {
		try {
			SharedPreferences.Editor editor = prefs.edit();

			String speedlimit = prefs.getString(
					DAppConstants.SERVICE_SPEED_LIMIT, null);
			if (speedlimit == null) {
				editor.putString(DAppConstants.SERVICE_SPEED_LIMIT, "20");
				tv_speed_limit.setText("20");
			} else {
				tv_speed_limit.setText(speedlimit);
			}
			prefs.getBoolean(DAppConstants.SERVICE_ALLOW_CALLS, false);
			String speedunit = prefs.getString(
					DAppConstants.SERVICE_SPEED_UNIT, null);
			if (speedunit == null) {
				editor.putString(DAppConstants.SERVICE_SPEED_UNIT, "2");
			}
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles one speed broadcast: stores the raw string for auto-replies, refreshes or removes
	 * the notification, moves the needle and feeds the rolling window.
	 */
	protected void updateUI(Intent intent) {
		String speed = intent.getStringExtra("speed");

		try {
			// A null or non-numeric string is stored as is; it only matters for the auto-reply
			// text.
			speedmain = speed;
		} catch (Exception e) {
		}

		try {
			boolean isnotify = prefs.getBoolean(
					DAppConstants.NOTIFICATION_STATUS, true);
			if (isnotify) {
				NotificationShow(true, speed);
			} else {
				mNotificationManager.cancel(1);
			}
		} catch (Exception x) {
		}

		try {
			// Double.valueOf throws for null or non-numeric text, which is caught, so a bad
			// broadcast skips both the needle and the window.
			Double ll = Double.valueOf(speed);

			// A speed of 0 or less leaves the needle where it was but still enters the window.
			if (ll > 0) {
				try {
					speedometer.onSpeedChanged(ll.intValue());
				} catch (Exception f) {
					f.printStackTrace();
				}

			}

			// keeps a rolling window of recent speeds once the list is full
			if (speed_list.size() > 10) {
				// The list grows by add to 11 entries, then indexes 0 to 9 are overwritten in
				// turn; for example the 12th speed lands at 0, the 21st at 9 and the 22nd at 0
				// again, while index 10 keeps the 11th speed.
				speed_list.set(replaceindex, ll);
				replaceindex++;
				if (replaceindex == 10) {
					replaceindex = 0;
				}

				double largestNumber = Double.MIN_NORMAL;
				for (int i = 0; i < speed_list.size(); i++) {
					if (speed_list.get(i) > largestNumber) {
						largestNumber = speed_list.get(i);
					}
				}
			} else {

				speed_list.add(ll);
			}

		} catch (Exception s) {
		}

	}

	/**
	 * Registers call handling through the telephony listener and SMS handling through a receiver
	 * for SMS_RECEIVED.
	 */
	private void InCommingCall_Listner() {

		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The listener field is static, so calls are still answered after this activity is gone.
		// Each enable hands it to the current activity. The SMS receiver below is registered anew
		// on every enable.
		if (phoneStateListener != null) {
			// Any earlier listener is stopped first, so calls are handled by one listener at a
			// time.
			TelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneStateListener = new TeleListener();
		TelephonyMgr
				.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The Handler binds to the thread running this method, which is the UI thread when it
		// comes from the switch listener, so posted work can touch views.
		receiver = new SmsListener(new Handler());
		registerReceiver(receiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));

	}

	static TeleListener phoneStateListener;
	/**
	 * Replaced on each enable; Service_Disabled and onDestroy unregister the latest one.
	 */
	SmsListener receiver;

	@Override
	protected void onDestroy() {
		// All unregister failures are swallowed so that the ad view is destroyed and
		// super.onDestroy runs anyway.
		try {
			unregisterReceiver(headsetReceiver);
			boolean isrunning = prefs.getBoolean(DAppConstants.SERVICE_STATUS,
					false);
			// While the service flag is on, the speed and SMS receivers are still registered. The
			// next start registers them again.
			if (isrunning) {
				unregisterReceiver(broadcastReceiver);
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Reacts to call states while the mode is on: ringing either lets the call ring or answers
	 * with auto-reply and speech, then logs it; idle silences the ringer again and refreshes the
	 * count.
	 */
	class TeleListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				boolean isrunning = prefs.getBoolean(
						DAppConstants.SERVICE_STATUS, false);
				if (isrunning) {
					boolean servicestatus = prefs.getBoolean(
							DAppConstants.SERVICE_STATUS, false);
					if (servicestatus) {
						boolean allowcals = prefs.getBoolean(
								DAppConstants.SERVICE_ALLOW_CALLS, false);
						if (allowcals) {
							// With calls allowed, the ringer goes silent when the phone returns to
							// idle and back to normal on the next ring, so it sounds only while a
							// call is ringing.
							am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						}
					}
					tv_missedcalles.setText("" + getMissCallCount());
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				boolean isrunning1 = prefs.getBoolean(
						DAppConstants.SERVICE_STATUS, false);
				if (isrunning1) {

					boolean allowcals = prefs.getBoolean(
							DAppConstants.SERVICE_ALLOW_CALLS, false);
					if (allowcals) {
						am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

					} else {
						boolean isautosmsreplay = prefs.getBoolean(
								DAppConstants.AUTOREPLY_STATUS, false);
						if (isautosmsreplay) {
							String replymsg = prefs
									.getString(
											DAppConstants.AUTOREPLY_MSG,
											MainActivity.this
													.getString(R.string.pref_default_sms));
							// For example a reply text containing %speed% with speedmain "42" is
							// sent with 42 in place of the placeholder.
							replymsg = replymsg.replace("%speed%", ""
									+ speedmain);
							DAppConstants.sendSMS(incomingNumber, replymsg,
									MainActivity.this);
						}

						try {
							boolean isAutoreadEnabled = prefs.getBoolean(
									DAppConstants.AUTO_READ_MSG, false);
							if (isAutoreadEnabled) {
								// Waits 5000 ms before announcing the caller.
								speaker.pause(LONG_DURATION);
								speaker.speak("You have a call from"
										+ incomingNumber + "!");
							}

						} catch (Exception e) {
						}
					}
					try {

						// The flag keeps repeated RINGING events for one call from creating
						// several records.
						if (!isSaveingCalls) {
							// Without a location the record is kept with no place, and the map
							// leaves it out.
							LatLng loc = GetMyLocation();

							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd-MM-yyyy HH:mm ");
							String currentDateandTime = sdf.format(new Date());
							db.createTag(new Tag_GS(
									getContactNameFromNumber(incomingNumber),
									incomingNumber, loc == null ? "" : String.valueOf(loc.latitude),
									loc == null ? "" : String.valueOf(loc.longitude), "call", "",
									currentDateandTime));
							isSaveingCalls = true;
						}
						final Runnable _r_call = new Runnable() {
							public void run() {
								isSaveingCalls = false;
							}
						};
						// Clears the flag 8 seconds later on a single-thread executor shared by
						// all instances; each ring schedules another clear, not only the one that
						// saved.
						mScheduledFuture_call = existQueuePool_call.schedule(_r_call, 8, TimeUnit.SECONDS);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Upward needle sweep; TimerTask runs on a timer thread, so each step is posted to the UI
	 * thread.
	 */
	protected void Start_Animation_UP() {

		tim = new Timer();

		tim.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (speedometer.getCurrentSpeed() <= 100) {
							speedometer
									.onSpeedChanged((speedometer
											.getCurrentSpeed() + 10));
						} else {
							try {
								// Past 100 the upward timer stops itself and hands over to the
								// downward sweep.
								tim.cancel();
								tim = null;
								Start_Animation_Down();
							} catch (Exception e) {
							}
						}
					}
				});
			}

		}, 0, 10);
	}

	/**
	 * Downward needle sweep, 2 units every 40 ms until the gauge reads 0, when the timer stops
	 * itself.
	 */
	private void Start_Animation_Down() {

		tim2 = new Timer();

		tim2.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (speedometer.getCurrentSpeed() != 0) {
							speedometer.onSpeedChanged((speedometer
									.getCurrentSpeed() - 2));
						} else {
							try {
								tim2.cancel();
								tim2 = null;
							} catch (Exception e) {
							}
						}
					}
				});
			}

		}, 0, 40);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Opens settings for a result, so that returning refreshes the speed limit label.
	 */
	public void fabClicked(View view) {
		Intent i = new Intent(this, UserSettingActivity.class);
		startActivityForResult(i, RESULT_SETTINGS);
	}

	/**
	 * Builds a new GPSTracker on each call and returns null when it reports no location; callers
	 * then store empty coordinates.
	 */
	public LatLng GetMyLocation() {

		try {
			gps = new GPSTracker(this);
		} catch (Exception e) {
		}

		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			LatLng loc = new LatLng(latitude, longitude);
			return loc;
		}
		return null;
	}

	ScheduledFuture<?> mScheduledFuture_call;
	ScheduledFuture<?> mScheduledFuture_sms;
	boolean isSaveingCalls = false;
	boolean isSaveingSMS = false;
	private static ScheduledExecutorService existQueuePool_call = Executors.newScheduledThreadPool(1);
	private static ScheduledExecutorService existQueuePool_sms = Executors.newScheduledThreadPool(1);

	/**
	 * Also builds a fresh GPSTracker and returns 0 when no location can be had.
	 */
	public float GetSpeed() {

		float speed = 0;
		try {
			gps = new GPSTracker(this);
		} catch (Exception e) {
		}

		if (gps.canGetLocation()) {
			speed = gps.getSpeed();
		}
		return speed;

	}

	/**
	 * Looks the number up in contacts through PhoneLookup; "0" marks no match, and the number
	 * itself is returned then, e.g. an unknown caller is logged by number.
	 */
	private String getContactNameFromNumber(String contactNumber) {

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));

		String contactName = "0";

		// querying contact data store
		Cursor cursor = this.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (cursor.moveToFirst()) {

			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

		}
		cursor.close();
		if (contactName.equals("0")) {
			return contactNumber;
		} else {
			return contactName;
		}

	}

	/**
	 * Counts today's "call" records, matching on a day-month-year string.
	 */
	protected int getMissCallCount() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String currentDateandTime = sdf.format(new Date());
		List<Tag_GS> temp = db.getTag_ByDate(currentDateandTime, "call");
		return temp.size();

	}

	/**
	 * Same count for "msg" records; any database error yields 0 instead of an exception.
	 */
	protected int getSMSCount() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String currentDateandTime = sdf.format(new Date());
			List<Tag_GS> temp = db.getTag_ByDate(currentDateandTime, "msg");
			return temp.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Pauses in milliseconds passed to speaker.pause: a long one before an announcement, a short
	 * one between sender and message text.
	 */
	private final int LONG_DURATION = 5000;
	private final int SHORT_DURATION = 1200;

	@Override
	protected void onPause() {
		// The FAB is hidden while paused and shown again in onResume; the banner is paused and
		// resumed with the activity.
		mFab.hide(true);
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFab.hide(false);
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	/**
	 * Handles incoming SMS while the mode is on: updates the count, shows a toast, logs the
	 * message with its location, and reads it aloud if auto-read is on.
	 */
	public class SmsListener extends BroadcastReceiver {
		private final Handler handler;
		private SharedPreferences preferences;
		String msg_from;

		public SmsListener(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs;

				try {
					if (bundle != null) {

						// A multipart SMS arrives as several PDUs, and each one is handled as its
						// own message here.
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							msg_from = msgs[i].getOriginatingAddress();
							final String msgBody = msgs[i].getMessageBody();
							Log.e("Msg_Recived", msg_from + " - " + msgBody);

							boolean isrunning = prefs.getBoolean(DAppConstants.SERVICE_STATUS, false);
							if (isrunning) {
								// The count is refreshed at once and again after the posted save,
								// so the label can include the new record.
								tv_missedmsg.setText("" + getSMSCount());
								// The save and toast run later on the handler's thread, after
								// onReceive has returned.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), SmsListener.this.msg_from + " - " + msgBody,
												Toast.LENGTH_SHORT).show();

										try {

											// Same 8-second guard as for calls, so several PDUs of
											// one message are stored as at most one record.
											if (!isSaveingSMS) {
												LatLng loc = GetMyLocation();
												SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm ");
												String currentDateandTime = sdf
														.format(new Date());
												db.createTag(
														new Tag_GS(
																getContactNameFromNumber(SmsListener.this.msg_from),
																SmsListener.this.msg_from, loc == null ? "" : String
																		.valueOf(loc.latitude), loc == null ? "" : String
																		.valueOf(loc.longitude),
																"msg", msgBody, currentDateandTime));
												isSaveingSMS = true;
											}
											final Runnable _r_sms = new Runnable() {
												public void run() {
													isSaveingSMS = false;
												}
											};
											mScheduledFuture_sms = existQueuePool_sms.schedule(
													_r_sms, 8, TimeUnit.SECONDS);

										} catch (Exception e) {
											e.printStackTrace();
										}
										tv_missedmsg.setText("" + getSMSCount());
									}
								});
								boolean isAutoreadEnabled = prefs
										.getBoolean(DAppConstants.AUTO_READ_MSG, false);

								if (isAutoreadEnabled) {
									try {
										speaker.pause(LONG_DURATION);
										speaker.speak("You have a new message from" + msg_from + "!");
										speaker.pause(SHORT_DURATION);
										speaker.speak(msgBody);
									} catch (Exception e) {
									}
								}

							}
						}
					}

				} catch (Exception e) {
					Log.d("Exception caught", e.getMessage());
				}
			}
		}

	}

	/**
	 * Request code for the text-to-speech data check started by checkTTS.
	 */
	private final int MY_DATA_CHECK_CODE = 1;
	private InterstitialAd mInterstitialAd_exit;
	/**
	 * Null until the first enable; later it holds the rolling window of received speeds, and its
	 * presence selects the sweep animation on enable.
	 */
	List<Double> speed_list;
	/**
	 * Next slot to overwrite in the window, kept between 0 and 9.
	 */
	int replaceindex = 0;

	private void checkTTS() {
		Intent check = new Intent();
		check.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(check, MY_DATA_CHECK_CODE);
	}

	private HeadsetPlugReceiver headsetReceiver;

	/**
	 * State 0 (unplugged) stops speech, state 1 (plugged) allows it and speaks a prompt; -1 is the
	 * fallback when the extra is missing.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					Log.d(TAG, "Headset is unplugged");
					try {
						speaker.allow(false);
					} catch (Exception r) {
						r.printStackTrace();
					}
					break;
				case 1:
					try {
						Log.d(TAG, "Headset is plugged");
						speaker.allow(true);
						speaker.speak(getString(R.string.start_speaking));
					} catch (Exception r) {
					}
					break;
				default:
					Log.d(TAG, "I have no idea what the headset state is");
				}
			}
		}
	}

	/**
	 * From KitKat on reads LOCATION_MODE, where a missing setting counts as off; before that,
	 * location counts as on when the allowed-providers list is not empty.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;
		String locationProviders;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * Shows the start interstitial if loaded, otherwise requests a new one, so a later call can
	 * show it.
	 */
	private void showInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			loadInterstitial();
		}

	}

	private void loadInterstitial() {
		// Unlike the banner request, this one registers no test device.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

	}

}
