/*
 * Tests MyService with the service enabled and a limit of 20. Most tests call Notification_Service
 * with a speed and inspect two futures: mScheduledFuture for a pending silence and
 * mScheduledFuture_Enable for a pending restore of the ringer. The others feed location fixes or
 * destroy the service. A speed at or above the limit while the ringer is normal schedules a
 * silence; below the limit any silence is cancelled, and a silent ringer gets a restore.
 */
package com.lorrovo.drivesafer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** The speed from location fixes and the ringer rule in Notification_Service. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private MyService service;

	@Before
	public void startService() {
		// Committed synchronously so the values are in place before the service is built and used.
		prefs.edit().putBoolean(DAppConstants.SERVICE_STATUS, true)
				.putString(DAppConstants.SERVICE_SPEED_LIMIT, "20").commit();
		service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	@After
	public void cancelScheduledRingerChanges() {
		// The scheduled ringer changes could otherwise still fire after the test ends.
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
		// The ringer was normal, so slowing down has nothing to restore.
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
	public void finishedTasksLetTheNextCycleRun() throws Exception {
		ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
		// Runs an empty task to completion so its future reports isDone.
		ScheduledFuture<?> finished = pool.schedule(new Runnable() {
			public void run() {
			}
		}, 0, TimeUnit.SECONDS);
		finished.get();
		pool.shutdown();

		// Silenced again after an earlier restore: slowing down schedules a new restore.
		service.am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		service.mScheduledFuture_Enable = finished;
		service.Notification_Service(19);
		// A finished restore does not block a new one: a fresh, still pending future replaces it.
		assertFalse(service.mScheduledFuture_Enable.isDone());

		// Speeding up again after a silence has run: the pending restore is cancelled.
		service.mScheduledFuture = finished;
		service.Notification_Service(20);
		assertNull(service.mScheduledFuture_Enable);
	}

	@Test
	public void destroyStopsLocationUpdatesAndThePendingSilence() {
		service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		service.Notification_Service(20);
		service.onDestroy();
		// Destroying the service cancels the pending silence and removes its location listener.
		assertTrue(service.mScheduledFuture.isCancelled());
		LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void ringerIsLeftAloneWhileTheServiceIsOff() {
		prefs.edit().putBoolean(DAppConstants.SERVICE_STATUS, false).commit();
		service.am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With the service flag off, neither a high speed nor a low one while silent schedules
		// anything.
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
		shadowOf(locations).simulateLocation(MainActivityTest.fix(12.5, 77.5, 1000000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// 0.0003 degree north of the first fix, five seconds later.
		shadowOf(locations).simulateLocation(MainActivityTest.fix(12.5003, 77.5, 1005000));
		shadowOf(Looper.getMainLooper()).idle();

		// 33.2 m in 5 s is 23.9 km/h: over the limit of 20 as km/h, 14.9 as mph.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The broadcast carries the km/h value even when the unit is miles.
		assertEquals(23.9, Double.valueOf(sent.get(sent.size() - 1).getStringExtra("speed")), 0.1);
		// 23.9 / 1.609 is about 14.9, below 20, so no silence is scheduled.
		assertNull(service.mScheduledFuture);
	}
}
