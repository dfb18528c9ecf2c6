package com.lorrovo.drivesafer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Future;

/** The ringer rule in Notification_Service. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private MyService service;

	@Before
	public void startService() {
		prefs.edit().putBoolean(DAppConstants.SERVICE_STATUS, true)
				.putString(DAppConstants.SERVICE_SPEED_LIMIT, "20").commit();
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	@After
	public void cancelScheduledRingerChanges() {
		for (Future<?> f : new Future<?>[] {
				service.mScheduledFuture, service.mScheduledFuture_Enable }) {
			if (f != null) {
				f.cancel(true);
			}
		}
	}

	@Test
	public void silenceIsScheduledAtTheLimitAndCancelledBelowIt() {
		service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		service.Notification_Service(20);
		assertNotNull(service.mScheduledFuture);
		service.Notification_Service(19);
		assertNull(service.mScheduledFuture);
		assertNull(service.mScheduledFuture_Enable);
	}

	@Test
	public void ringerIsRestoredBelowTheLimitWhileSilent() {
		service.am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		service.Notification_Service(19);
		assertNotNull(service.mScheduledFuture_Enable);
		assertNull(service.mScheduledFuture);
	}

	@Test
	public void ringerIsLeftAloneWhileTheServiceIsOff() {
		prefs.edit().putBoolean(DAppConstants.SERVICE_STATUS, false).commit();
		service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		service.Notification_Service(100);
		service.am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		service.Notification_Service(0);
		assertNull(service.mScheduledFuture);
		assertNull(service.mScheduledFuture_Enable);
	}

	@Test
	public void anotherUnitConvertsKilometresToMiles() {
		prefs.edit().putString(DAppConstants.SERVICE_SPEED_UNIT, "1").commit();
		service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(MainActivityTest.fix(0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(locations).simulateLocation(MainActivityTest.fix(0.0002, 0));
		shadowOf(Looper.getMainLooper()).idle();

		// 0.0002 degrees is 22.2 m: over the limit of 20 as km/h, 13.8 as mph.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(22.2, Double.valueOf(sent.get(sent.size() - 1).getStringExtra("speed")), 0.1);
		assertNull(service.mScheduledFuture);
	}
}
