/*
 * Estimates travel speed from successive location fixes and broadcasts it. When a preference
 * switch is on, it silences the ringer 30 seconds after the speed reaches a stored limit and
 * restores it 30 seconds after the speed falls below. onStartCommand loads the AudioManager and
 * preferences, registers the listener through location(), and posts a task that registers it again
 * every 5 seconds. The listener removes itself on each fix, derives speed from distance and
 * timestamp difference, then hands it to Notification_Service, which keeps at most one pending
 * silence and one pending restore.
 */
package com.lorrovo.drivesafer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MyService extends Service {
    private static final int TEN_METERS = 10;
    private static final int ONE_SECOND = 1000;
    private static final String TAG = "MyService";
    private LocationManager locManager;
    private LocationListener locListener = new myLocationListener();
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    /**
     * Action of the broadcast that carries the latest speed as the string extra "speed".
     */
    public static final String BROADCAST_ACTION = "com.lorrovo.drivesafer";
    Intent intent;
    SharedPreferences prefs;
    AudioManager am;

    // earth radius in miles
    static final Double EARTH_RADIUS = 3958.0;

    private Handler handler = new Handler();
    Thread t;
    Runnable r;
    int counter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        try {
            // An exception at any step, such as a null locManager or future, skips the steps after
            // it and is ignored.
            handler.removeCallbacks(r);
            locManager.removeUpdates(locListener);
            // A pending silence would change the ringer after the service is gone. A pending
            // restore still runs, so the ringer that the service silenced comes back.
            mScheduledFuture.cancel(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart(Intent intent, int startid) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ringer manager and preferences must be set before location() registers the listener,
        // since each fix reads both.
        am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toast.makeText(getBaseContext(), "Service Started", Toast.LENGTH_SHORT).show();
        location();

        // A repeated start command replaces the task, so only one keeps reposting itself.
        handler.removeCallbacks(r);
        r = new Runnable() {
            @Override
            public void run() {
                Log.v("Debug", "Hello");
                // Asks for a fresh fix, then reposts itself every 5000 ms until onDestroy removes it.
                location();
                handler.postDelayed(this, 5000);
            }
        };
        handler.postDelayed(r, 5000);

        // START_STICKY asks the system to recreate the service after it is killed; this method
        // does not read the intent.
        return START_STICKY;
    }

    /**
     * Fetches the LocationManager again on each call and registers the same listener with each
     * enabled provider; registering an already registered listener replaces its earlier request.
     * If a provider check throws, its flag keeps the value from the previous call.
     */
    public void location() {

        locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        Log.v("Debug", "in on create.. 2");
        if (gps_enabled) {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ONE_SECOND, TEN_METERS, locListener);
            Log.v("Debug", "Enabled..");
        }
        if (network_enabled) {
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_SECOND, TEN_METERS, locListener);
            Log.v("Debug", "Disabled..");
        }
        Log.v("Debug", "in on create..3");

    }

    /**
     * One instance lives for the whole service, so the previous fix, its time and its speed carry
     * over across re-registrations.
     */
    private class myLocationListener implements LocationListener {

        /**
         * Zero for both coordinates doubles as the sign that no fix has arrived yet.
         */
        double lat_old = 0.0;
        double lon_old = 0.0;

        double time = 10.0;
        /**
         * Zero before the first fix, so the first interval spans from the epoch; with the distance
         * also zero the first speed is 0.
         */
        long time_old = 0;
        double speed = 0.0;
        double old_speed = 0.0;

        double lat_new;
        double lon_new;

        @Override
        public void onLocationChanged(Location location) {
            Log.v("Debug", "in onLocation changed..");
            if (location != null) {
                // The listener unregisters itself on each non-null fix; the task that
                // onStartCommand posts registers it again every 5 s.
                locManager.removeUpdates(locListener);

                lat_new = location.getLatitude();
                lon_new = location.getLongitude();
                // The first fix has no earlier one to measure from, so it is its own start.
                if (lat_old == 0.0 && lon_old == 0.0) {
                    lat_old = lat_new;
                    lon_old = lon_new;
                }

                double dis = CalculationByDistance(lat_new, lon_new, lat_old, lon_old);

                Location loc1 = new Location("");
                loc1.setLatitude(lat_new);
                loc1.setLongitude(lon_new);

                Location loc2 = new Location("");
                loc2.setLatitude(lat_old);
                loc2.setLongitude(lon_old);


                double distanceInMeters = loc1.distanceTo(loc2);
                // Metres per second times 3.6 give km/h: 25 m in 5 s is 18 km/h.
                distanceInMeters = distanceInMeters * 3.6;
                // Seconds between the timestamps of this fix and the previous one, e.g. 5000 ms
                // gives 5.0. If both share a timestamp the double division yields Infinity, or NaN
                // when the distance is also zero.
                time = (location.getTime() - time_old) / 1000.0;

                speed = distanceInMeters / time; //speed = distance / time

                intent = new Intent(BROADCAST_ACTION);
                // Speed rises always pass; a drop of more than 60 from the previous speed skips
                // the ringer logic, e.g. 80 to 15 is a drop of 65. The broadcast below is sent
                // either way.
                if (((old_speed - speed) <= 60)) {
                    // With the default unit "2" the speed goes to Notification_Service unchanged;
                    // any other value scales it by 0.621371 first. The broadcast carries the
                    // unscaled value.
                    String unit = prefs.getString(DAppConstants.SERVICE_SPEED_UNIT, "2");
                    if (unit.equals("2")) {
                        Notification_Service(speed);
                    } else
                        Notification_Service(speed * 0.621371);
                }
                intent.putExtra("speed", String.valueOf(speed));
                sendBroadcast(intent);

                lat_old = lat_new;
                lon_old = lon_new;
                time_old = location.getTime();
                old_speed = speed;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    }

    /**
     * Static single-thread schedulers, one for silence tasks and one for restore tasks; each is
     * shut down and replaced when its pending task is cancelled.
     */
    private static ScheduledExecutorService existQueuePool = Executors
            .newScheduledThreadPool(1);
    ScheduledFuture<?> mScheduledFuture;
    private static ScheduledExecutorService existQueuePool_Enable = Executors
            .newScheduledThreadPool(1);
    ScheduledFuture<?> mScheduledFuture_Enable;

    /**
     * Does nothing unless the SERVICE_STATUS preference is true, and the limit preference must
     * hold a decimal string, since Double.valueOf(null) throws. With limit 50 and speed 62, while
     * no silence task is pending, a ringer that is not silent gets a silence task in 30 seconds
     * and a silent one has any pending restore cancelled. Below the limit, a silent ringer gets a
     * restore task unless one is pending, and any other mode has a pending silence cancelled.
     */
    public void Notification_Service(double speed) {
        boolean servicestatus = prefs.getBoolean(DAppConstants.SERVICE_STATUS, false);
        if (servicestatus) {
            String speedlimit = prefs.getString(DAppConstants.SERVICE_SPEED_LIMIT, null);
            if (speed >= Double.valueOf(speedlimit)) {
                // At most one silence task is pending. Once it has run, the next fix above the
                // limit may schedule another or cancel a pending restore.
                if (mScheduledFuture == null || mScheduledFuture.isDone()) {
                    final int mode = am.getRingerMode();
                    // The ringer is silenced 30 seconds after the limit is reached.
                    if (mode != AudioManager.RINGER_MODE_SILENT) {

                        final long start = System.currentTimeMillis();
                        System.out.println("Before execution: " + start);
                        int timerdelay = 30;
                        mScheduledFuture = existQueuePool
                                .schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        DisableSounds();
                                    }
                                }, timerdelay, TimeUnit.SECONDS);
                    } else {
                        try {
                            // With no restore scheduled the future is null, the cancel throws and
                            // the catch prints it; the pool is still replaced in the next block.
                            mScheduledFuture_Enable.cancel(true);
                            mScheduledFuture_Enable = null;
                        } catch (Exception es) {
                            es.printStackTrace();
                        }
                        try {
                            // A fresh pool replaces the shut-down one, which would reject new
                            // tasks, so later restores can still be scheduled.
                            existQueuePool_Enable.shutdown();
                            existQueuePool_Enable = Executors
                                    .newScheduledThreadPool(1);
                        } catch (Exception ess) {
                            Log.e("existQueuePool Error", ess.getMessage());
                        }
                    }
                }
            } else {
                int mode = am.getRingerMode();
                if (mode == AudioManager.RINGER_MODE_SILENT) {
                    if (mScheduledFuture_Enable == null || mScheduledFuture_Enable.isDone()) {
                        final long start = System.currentTimeMillis();
                        System.out.println("Before execution: " + start);
                        int timerdelay = 30;
                        mScheduledFuture_Enable = existQueuePool_Enable
                                .schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        EnableSounds();
                                    }
                                }, timerdelay, TimeUnit.SECONDS);
                    }
                } else {
                    try {
                        // Clears any pending silence so dropping back under the limit within 30
                        // seconds leaves the ringer as it is; a null future throws and is only
                        // printed.
                        mScheduledFuture.cancel(true);
                        mScheduledFuture = null;
                    } catch (Exception es) {
                        es.printStackTrace();
                    }
                    try {
                        existQueuePool.shutdown();
                        existQueuePool = Executors.newScheduledThreadPool(1);
                    } catch (Exception ess) {
                        Log.e("existQueuePool Error", ess.getMessage());
                    }
                }
            }
        }
    }

    protected void EnableSounds() {
        Log.e("EnableSounds", "EnableSounds");
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    protected void DisableSounds() {
        Log.e("DisableSounds", "DisableSounds");
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Great-circle distance by the spherical law of cosines, with the central angle converted to
     * degrees and scaled by 60 and 1.1515. For identical points rounding can push the cosine just
     * above 1, where Math.acos returns NaN.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Haversine formula returning EARTH_RADIUS times the central angle. Example: one degree of
     * latitude apart gives a as sin(0.008727) squared, about 7.615e-5, c about 0.017453, result
     * about 69.08; identical points give 0.
     */
    public double CalculationByDistance(double lat1, double lon1, double lat2,
                                        double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return EARTH_RADIUS * c;
    }
}
