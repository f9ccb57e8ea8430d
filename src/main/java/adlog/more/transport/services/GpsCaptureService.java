/*
 * Keeps a GPS location feed running in an Android service and turns the latest good fix into rows
 * in a content provider. Location and GPS status callbacks keep the newest kept fix, the distance
 * since the last insert, a 0–5 reception grade and satellite counts. Several Timer tasks post
 * their work through one Handler, so registration, inserts and notifications run on the thread
 * that built the service rather than on timer threads. Every second the static PowerOn flag
 * decides whether location updates stay registered. A repeating insert task writes the last fix,
 * and readConfig can reschedule that task with a new period. A bound AIDL stub reports the grade
 * and the last fix, and diagnostic lines go to a size-capped log file on external storage.
 */
package adlog.more.transport.services;

import adlog.gpsutils.GpsCaptureUtils;
import adlog.more.transport.MoRE;
import adlog.more.transport.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GpsCaptureService extends Service implements LocationListener {
    /**
     * Static variable for log messages
     */
    private static final String LOG_SOURCE = GpsCaptureService.class.getSimpleName() + ": ";

    /* Debug */
    public static String LogfileDir    = "log";

    /* Configuratie parameters uit database */
    public static Integer LogfileMaxSizeMb    = 3;
    public static Integer TimerGetPositionSec = 10;
    /**
     * Period in seconds of the position insert timer; onCreate schedules with the value it has at
     * that moment and readConfig reschedules with the value it reads, so 120 gives a tick every
     * 120000 ms.
     */
    public static Integer TimerLogPositionSec = 120;
    /**
     * Static, so it is shared by every instance; the timer tasks and onLocationChanged read it on
     * each run, and changes act within about a second through checkPower.
     */
    public static boolean PowerOn             = true;

    ContentValues values = new ContentValues();

    /**
     * Created while the service is constructed, so it is bound to that thread's Looper; timer
     * tasks post through it so their work does not run on Timer threads.
     */
    final private Handler handler = new Handler();

    /**
     * Fixes whose accuracy radius is above this many meters still update the grade and timestamp
     * but are not kept as lastLocation.
     */
    private int minRequiredAccuracy = 200; // meters

    /**
     * Meters summed between consecutive kept fixes, written as the distance column of each insert
     * and cleared only after an insert succeeds.
     */
    private float logDistance = 0;    // will be set in onLocationchanged

    private Location lastLocation;
    /**
     * Set for every non-null fix while power is on, including those later rejected for accuracy;
     * the timers treat a gap over 60 s as no reception, and the status listener treats a gap under
     * 3 s as a fix.
     */
    private long LastLocationMillis; // The value of this instant in the elapsedRealtime() timebase.

    /**
     * Reception grade from 0 (none) to 5 (accuracy of 5 m or better), set from fix accuracy and
     * forced to 0 by power off, loss of fix or a stale fix.
     */
    private int sGPSStatus = 0;
    private int sNumOfSatellitesInView = 0;
    private int sNumOfSatellitesInFix = 0;

    /**
     * Polling interval last passed to requestLocationUpdates; onLocationChanged compares it with
     * the policy to decide whether to re-register.
     */
    private long currentRecordingInterval;

    private ServiceBinder binder = new ServiceBinder(this);

    private NotificationManager mNM;
    /**
     * The same id is passed to notify and startForeground, so each call replaces the one ongoing
     * notification instead of adding another.
     */
    private int NOTIFICATION = R.string.local_service_gpscaptureservice; // Unique Identification Number for the Notification. We use it on Notification start, and to cancel it.

    public LocationManager locationManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Supplies the polling interval handed to requestLocationUpdates.
     */
    private LocationListenerPolicy locationListenerPolicy = new AbsoluteLocationListenerPolicy(0);
    private boolean isGPSFix = false;

    /**
     * Switch the position capture on or off
     *
     * @param power true to capture positions
     */
    public static void SetPower(boolean power) {
    	// Only the flag changes here; checkPower registers or drops updates on its next one-second
    	// tick.
    	PowerOn = power;

        writeToLog(LOG_SOURCE + " Power: " + PowerOn);
    }

    // Timer
    public boolean RegisteredLocationManager = false;

    /**
     * Runs every minute after a five minute delay and re-issues the location request while power
     * is on.
     */
    private TimerTask checkLocationListener = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If Power On then register otherwise DeRegister
                    if (PowerOn) {
                        // Unregistering first clears RegisteredLocationManager; without it
                        // registerLocationListener would return early and no new request would be
                        // made.
                        unregisterLocationListener();
                        registerLocationListener();
                    }
                    if (!PowerOn) {
                        unregisterLocationListener();
                    }
                }
            });
        }
    };

    // Timer
    private TimerTask checkPower = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If Power On then register otherwise DeRegister
                    if (PowerOn) {
                        // Runs every second; registerLocationListener does nothing when already
                        // registered, so this only acts after power returns or after a failed
                        // registration.
                        registerLocationListener();
                    }
                    if (!PowerOn) {
                        // Cleared so the notification icon and the binder report no reception
                        // while capture is off.
                        sGPSStatus = 0;
                        unregisterLocationListener();
                    }
                }
            });
        }
    };


    /**
     * Each Timer owns its own background thread; onDestroy cancels all three.
     */
    private final Timer timerCheckPower = new Timer();
    private final Timer timerCheckListener = new Timer();


    // Timer
    private TimerTask writeToDB = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Als PowerOn = true dan alle schrijven toestaan
                    if (PowerOn) {
                        // Log alleen als er al een positie bekend is en een truckId
                        // en Module TnT
                        if (lastLocation != null && MoRE.TruckId != null && !MoRE.TruckId.equalsIgnoreCase("") && MoRE.ModuleTnT) {

                            if (SystemClock.elapsedRealtime() - LastLocationMillis > 60 * 1000) {
                                sGPSStatus = 0;
                            }

                            writeToLog(LOG_SOURCE + ": [3]Positie schrijven naar DB voor: " + MoRE.DriverId + " GPSStatus: " + sGPSStatus);
                            insertLocation(lastLocation);
                        }
                    }

                    // Als Power OFF is content niet meegeven aan DB
                    if (!PowerOn) {
                        writeToLog(LOG_SOURCE + ": Power: OFF. Geen Positie schrijven naar DB voor: " + MoRE.DriverId);
                    }
                }
            });
        }
    };

    // Maak nieuwe Timer
    private Timer timerLogGPS = new Timer();

    /**
     * Keeps isGPSFix current: the first-fix event sets it, and each satellite status event sets it
     * again from the age of the last fix.
     */
    private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    isGPSFix = true;
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (lastLocation != null) {
                        // A fix received 2500 ms ago counts as fixed; one 4000 ms old does not, so
                        // the grade drops to 0 below.
                        isGPSFix = (SystemClock.elapsedRealtime() - LastLocationMillis < 3000);
                    }
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    //okay
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    //okay
                    break;
            }

            if (!isGPSFix) { // No fix available.
                // Loss of fix overrides the grade that onLocationChanged derived from accuracy.
                sGPSStatus = 0;
            } else { // A fix has been acquired; count the satellites.

                if (locationManager != null) {
                    // Counts are zeroed and recounted only while a fix is held; without a fix the
                    // previous counts stay and insertLocation writes them.
                    sNumOfSatellitesInView = 0;
                    sNumOfSatellitesInFix = 0;


                    if (locationManager.getGpsStatus(null).getSatellites() != null) {

                        for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
                            sNumOfSatellitesInView += 1;

                            if (sat.usedInFix()) {
                                sNumOfSatellitesInFix += 1;
                            }

                        }
                    }
                }

            }
        }
    };


    /**
     * Registers the GPS status listener and requests location updates
     */
    public void registerLocationListener() {
        // The flag makes repeated calls from the one-second checkPower timer harmless.
        if (RegisteredLocationManager) {
            return;
        }

        // locationManager is null before onCreate assigns it and after onDestroy clears it.
        if (locationManager == null) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Er is geen location manager");
            RegisteredLocationManager = false;
            return;
        }

        try {
            locationManager.addGpsStatusListener(gpsListener);
            final long desiredPollingInterval = locationListenerPolicy.getDesiredPollingInterval();
            // A minimum distance of 0 means updates are driven by time alone, at the policy's
            // interval.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, desiredPollingInterval, 0, this);
            currentRecordingInterval = desiredPollingInterval;

            // Set only when both calls above succeed; after a RuntimeException (for example a
            // SecurityException without location permission) the flag stays false, so checkPower
            // retries on its next tick.
            RegisteredLocationManager = true;

        } catch (RuntimeException x) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kon niet aanmelden bij location listener: " + x.getMessage());
        }
        return;
    }

    public void unregisterLocationListener() {
        if (locationManager == null) return;
        // Clearing the flag lets the next registerLocationListener call request updates again.
        locationManager.removeGpsStatusListener(gpsListener);
        locationManager.removeUpdates(this);

        RegisteredLocationManager = false;
    }


    /**
     * Writes one gpspos row for the given fix through the app's content provider, whose authority
     * is built from MoRE.AppId; returns true on success, and also when the license is blocked even
     * though nothing is written then.
     */
    private boolean insertLocation(Location location) {
        if (MoRE.LicenseInfoHolder.LicenseBlocked) return true; // simulate succes.

        final String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";

        final ContentProviderClient client = getContentResolver().acquireContentProviderClient(authority);
        final Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/gpspos/");
        try {
            final ContentValues values = new ContentValues();
            values.put("createdtt", Long.valueOf(System.currentTimeMillis()));
            values.put("driverid", MoRE.DriverId);
            values.put("truckid", MoRE.TruckId);
            values.put("trailerid", MoRE.TrailerId);
            values.put("datasourcecode", MoRE.RunningDataSourceCode);
            values.put("tripid", MoRE.RunningTripId);
            // The row's status scale is not the grade scale: 5 means a reception problem and 0
            // means good, so a valid fix with grade 3 is written as 0 and any fix with grade 0 as
            // 5.
            values.put("gpsstatus", (!GpsCaptureUtils.isValidLocation(location) || (sGPSStatus <= 0)) ? 5 : 0); /* Status: Reception problem (5)status of the location satellite reception or 0 when available */
            // Degrees are scaled to microdegrees and truncated, e.g. 4.8951680 becomes 4895168;
            // ±180 degrees still fits in an int.
            values.put("gpslongitude", (int) (location.getLongitude() * 1000000)); // longitude * 1000000 as integer
            values.put("gpslatitude", (int) (location.getLatitude() * 1000000));  // Latitude * 1000000 as integer
            if (location.hasBearing()) {
                values.put("direction", location.getBearing());
            }

            if (location.hasSpeed()) {
                // Converts m/s to km/h: 13.9 m/s gives 3600 * 13.9 / 1000 = 50.04, rounded to 50.
                values.put("speed", Math.round((3600 * location.getSpeed()) / 1000));
            }
            // Distance since the last successful insert, in meters.
            values.put("distance", logDistance);

            values.put("gpsaccuracy", location.getAccuracy());
            values.put("gpssatellitesinview", sNumOfSatellitesInView);
            values.put("gpssatellitesinfix", sNumOfSatellitesInFix);
            values.put("tobesend", Integer.valueOf(1)); // tobesend=1
            try {
                // The client is released on each way out: after success, after a RemoteException
                // and after a SQLiteException.
                client.insert(uri, values);
            } catch (RemoteException e) {
                e.printStackTrace();
                client.release();
                return false;
            }
            client.release();

            // Reset only after success, so a failed insert carries its distance into the next row.
            logDistance = 0; // reset the distance after the insert is done.

            return true;
        } catch (SQLiteException x) {
            client.release();
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Afgevangen SQLiteException: " + x.getMessage());
            return false;
        }
    }


    /**
     * Takes a partial wake lock so the CPU keeps running the timers and location callbacks while
     * the screen is off; the lock object is created once and reused.
     */
    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm == null) {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Power manager niet gevonden!");
                return;
            }
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gpsCapture");
                if (wakeLock == null) {
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kon geen wake lock creeeren (null).");
                    return;
                }
            }

            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                // acquire can return without the lock being held, so it is checked again and
                // logged.
                if (!wakeLock.isHeld()) {
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Geen wake lock kunnen verkrijgen.");
                }
            }
        } catch (RuntimeException x) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Afgevangen unexpected exception: " + x.getMessage());
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                // Nulled only when the lock was held, so a later acquireWakeLock can create a new
                // one.
                wakeLock = null;
            }
        }
    }

    /**
     * Handles each new fix: power off drops the listener, null is ignored, then the grade and
     * timestamp are set, inaccurate fixes are rejected, the registration is refreshed if the
     * polling interval changed, the distance is added and the fix becomes lastLocation.
     */
    @Override
    public void onLocationChanged(Location l) {
        try {

            /**
             * Controleer de schakelaar
             */
            if (!PowerOn) {
                // Cancel auto refresh locations as well, AND DeRegister listeners
                unregisterLocationListener();
                return;
            }

            if (l == null) {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Location changed, but location is null.");
                return;
            }

            // FOR LATER USE:
            final Bundle extras = l.getExtras();
            if (extras != null) {
                extras.getInt("satellites");
            } else {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "kon extra bundle niet opvragen");
            }

            /**
             * Zet status als locatie bekent is,
             */
            if (l.hasAccuracy()) {
                // Grade table by accuracy radius: 4 m gives 5, 8 m gives 4, 12 m gives 3, 18 m
                // gives 2, 150 m gives 1, 250 m gives 0; without accuracy the grade is left
                // unchanged.
                if (l.getAccuracy() <= 5) {
                    sGPSStatus = 5;
                }// GPS Lock
                if ((l.getAccuracy() > 5) && (l.getAccuracy() <= 10)) {
                    sGPSStatus = 4;
                }
                if ((l.getAccuracy() > 10) && (l.getAccuracy() <= 15)) {
                    sGPSStatus = 3;
                }
                if ((l.getAccuracy() > 15) && (l.getAccuracy() <= 20)) {
                    sGPSStatus = 2;
                }
                if ((l.getAccuracy() > 20) && (l.getAccuracy() <= 200)) {
                    sGPSStatus = 1;
                }
                if (l.getAccuracy() > 200) {
                    sGPSStatus = 0;
                }

            }

            LastLocationMillis = SystemClock.elapsedRealtime();

            /**
             * Only keep the location if an accurate fix could be obtained.
             */
            if (l.getAccuracy() > minRequiredAccuracy) {
                // Returning here also skips storing the fix, so the previous kept fix stays as
                // lastLocation and no distance is added.
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Not recording. Bad accuracy.");
                return;
            }

            // by changing the interval we might have to re-register!
            if (currentRecordingInterval != locationListenerPolicy.getDesiredPollingInterval()) {
                // A new interval only takes effect through a fresh requestLocationUpdates, so
                // updates are dropped and requested again.
                unregisterLocationListener();
                registerLocationListener();
            }

            // let's capture the distance to the last location
            // this simple version may be subject to jitter when stationary
            if (lastLocation != null) {
                // Adds the straight-line meters from the previous kept fix; the first fix after
                // start adds nothing.
                logDistance = logDistance + l.distanceTo(lastLocation);
            }


        } catch (Error x) {
            // Errors and runtime exceptions are logged and then fall through, so the fix is still
            // stored below.
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Error in onLocationChanged: " + x.getMessage());
        } catch (RuntimeException x) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Trapping exception in onLocationChanged: " + x.getMessage());
        }

        lastLocation = l;
    }

    /**
     * Show a notification while this service is running.
     */
    private void showGPSCaptureNotification(String data) {
        // Builds an ongoing notification with a timestamp and the caller's text, and picks the
        // icon from the current grade.
        CharSequence title = getString(R.string.title_gpsCapture);
        CharSequence text = (getString(R.string.message_BerichtenService)) + " " +
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date()) + " " + data;

        int iconresource;
        if (sGPSStatus > 0) {
            iconresource = R.drawable.capturegps;
        } else {
            iconresource = R.drawable.capturegps_off;
        }

        Notification not = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconresource)
                .setAutoCancel(true)
                .setOngoing(true)
                .build();

        // Send the notification.
        mNM.notify(NOTIFICATION, not);
        // Makes the service a foreground service under the same notification, which is updated on
        // each later call.
        super.startForeground(NOTIFICATION, not);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The notification manager and the first notification are set up inside this try,
            // after the version lookup.
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            // Get the notification manager.
            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Show the initial notification.
            showGPSCaptureNotification("start");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Check if the logfile has to be truncated
        truncateLogfile();

        // The manager must be set before registerLocationListener, which otherwise logs and
        // returns without registering.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        registerLocationListener();

        // Definieer de timertask om de locatielistener te checken na 5 min, daarna elke minuut
        timerCheckListener.schedule(checkLocationListener, 1000 * 60 * 5, 1000 * 60);

        // Timer om GPS te activeren
        timerCheckPower.schedule(checkPower, 1000, 1000);

        // Schedules the insert task with no initial delay and a period of TimerLogPositionSec
        // seconds; with 120 the first tick runs at once and then every two minutes.
        timerLogGPS.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Als PowerOn = true dan alle schrijven toestaan
                        if (PowerOn) {
                            // Log alleen als er al een positie bekend is en een truckId
                            // en Module TnT
                            if (lastLocation != null && MoRE.TruckId != null && !MoRE.TruckId.equalsIgnoreCase("") && MoRE.ModuleTnT) {

                                // A last fix older than 60 s drops the grade to 0, so the row is
                                // written with status 5.
                                if (SystemClock.elapsedRealtime() - LastLocationMillis > 60 * 1000) {
                                    sGPSStatus = 0;
                                }

                                writeToLog(LOG_SOURCE + ": [3]Positie schrijven naar DB voor: " + MoRE.DriverId + " GPSStatus: " + sGPSStatus);
                                insertLocation(lastLocation);
                                // Refreshes the notification so its icon shows the grade used for
                                // this insert.
                                showGPSCaptureNotification("pos schrijven");
                            }
                        }

                        // Als Power OFF is content niet meegeven aan DB en de listener afmelden
                        if (!PowerOn) {
                            writeToLog(LOG_SOURCE + ": Power OFF. Geen Positie schrijven naar DB voor: " + MoRE.DriverId);
                            // Unlike the power timer, this tick also drops the listener when power
                            // is off.
                            unregisterLocationListener();
                        }
                    }
                });
            }

        }, 0, TimerLogPositionSec * 1000); // elke TimerLogPositionSec seconden

        // Taken last, after the listener and timers are in place.
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);

        // The tasks and timers are cancelled before the listener is removed, so no queued tick
        // registers it again afterwards.
        checkLocationListener.cancel();
        // Deze heel rigoureus opruimen
        checkLocationListener = null;

        // Timer.cancel ends the timer thread and purge drops the cancelled tasks.
        timerLogGPS.cancel();
        timerLogGPS.purge();
        timerCheckListener.cancel();
        timerCheckListener.purge();
        timerCheckPower.cancel();
        timerCheckPower.purge();

        unregisterLocationListener();
        Log.i(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Alles is gedestroyed");
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Destroy gpsCaptureService");
        // Cleared after unregistering; later register or unregister calls then return at once.
        locationManager = null;

        // After detaching, binder calls throw IllegalStateException from checkService instead of
        // reaching the service.
        binder.detachFromService();
        binder = null;

        releaseWakeLock();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        handleStartCommand(intent, startId);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    private void handleStartCommand(Intent intent, int startId) {
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start gpsCaptureService");
    }

    @Override
    public IBinder onBind(Intent intent) {
      writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Bind gpsCaptureService");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
      writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Unbind gpsCaptureService");
        return super.onUnbind(intent);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean stopService(Intent name) {
        // Drops location updates before handing the stop request to the platform.
        Log.i(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "service wordt gestopt");
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Stop gpsCaptureService");
        unregisterLocationListener();
        return super.stopService(name);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Read the config from the pdacentralpar table
     *
     * @return true when the config could be read
     */
    public boolean readConfig() {
        // Reads the first row of pdacentralpar into the static config fields, then always rebuilds
        // the insert timer with the current TimerLogPositionSec, even when the read failed.
        String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
        ContentProviderClient client = getContentResolver().acquireContentProviderClient(authority);
        Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdacentralpar");

        Cursor resultConfig = null;
        boolean rc = false;

        try {
            resultConfig = client.query(uri, null, null, null, null);

            if (resultConfig != null && resultConfig.getCount() > 0) {
                resultConfig.moveToFirst();

                // A missing column gives index -1 and getInt throws; the catch below logs it, and
                // fields already assigned keep their new values.
                LogfileMaxSizeMb = resultConfig.getInt(resultConfig.getColumnIndex("maxlogfilesizemb"));

                TimerGetPositionSec = resultConfig.getInt(resultConfig.getColumnIndex("timergetpositionssec"));
                TimerLogPositionSec = resultConfig.getInt(resultConfig.getColumnIndex("timerlogpositionssec"));
                rc = true;
            } else
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen-1");
        } catch (Exception x) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen-2");
        }
        // Cursor and client are released whether the read succeeded or threw.
        if (resultConfig != null) resultConfig.close();
        client.release();

        writeToLog(LOG_SOURCE + ": Config: MAXLOGFILESIZEMB    = " + LogfileMaxSizeMb);
        writeToLog(LOG_SOURCE + ": Config: TIMERGETPOSITIONSSEC= " + TimerGetPositionSec);
        writeToLog(LOG_SOURCE + ": Config: TIMERLOGPOSITIONSSEC= " + TimerLogPositionSec);

        // Cancel the timer that could be running
        timerLogGPS.cancel();
        // A cancelled java.util.Timer cannot schedule again, so a new Timer is needed for the new
        // period.
        timerLogGPS.purge();
        // Maak een nieuwe timer
        timerLogGPS = new Timer();

        // Nu launchen met de nieuwe timer
        timerLogGPS.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Als PowerOn = true dan alle schrijven toestaan
                        if (PowerOn) {

                            // Log alleen als er al een positie bekend is en een truckId
                            if (lastLocation != null && MoRE.TruckId != null && !MoRE.TruckId.equalsIgnoreCase("") && MoRE.ModuleTnT) {

                                if (SystemClock.elapsedRealtime() - LastLocationMillis > 60 * 1000) {
                                    sGPSStatus = 0;
                                }

                                writeToLog(LOG_SOURCE + ": [3]Positie schrijven naar DB voor: " + MoRE.DriverId + " GPSStatus: " + sGPSStatus);
                                insertLocation(lastLocation);
                            }
                        }

                        // Als Power OFF is content niet meegeven aan DB
                        if (!PowerOn) {
                            writeToLog(LOG_SOURCE + ": Power OFF. Geen Positie schrijven naar DB voor: " + MoRE.DriverId);
                        }
                    }
                });
            }
        }, 0, TimerLogPositionSec * 1000);


        return rc;
    }

    /**
     * Append a line to the GPS capture logfile on external storage
     *
     * @param logitem the text to write
     */
    public static void writeToLog(String logitem) {
        // Locked on the class, so the size check, possible truncation and append from several
        // threads do not interleave.
        synchronized (GpsCaptureService.class) {
            // Datum opvragen
            Date date = new Date();
            boolean Truncate = false;

            try {
                String sdCard = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId);
                File Logfile = new File(sdCard + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileGPSCapture);
                double logfilesize = (double) Logfile.length();
                // Bytes converted to megabytes: a 3.5 MB file exceeds the default limit of 3 and
                // is emptied first; a missing file has length 0.
                logfilesize = (((logfilesize / 1024) / 1024));

                if (logfilesize > LogfileMaxSizeMb) {
                    // Opening with append set to false empties the file before the new line is
                    // added.
                    new FileWriter(sdCard + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileGPSCapture, false).close();
                    Truncate = true;
                }

                // Nu schrijven naar logfile
                FileWriter writer = new FileWriter(sdCard + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileGPSCapture, true);
                try {
                    if (Truncate) {
                        writer.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(date) + " Logfile truncated" + "\n");
                    }
                    writer.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(date) + " " + logitem + "\n");
                } finally {
                    writer.close();
                }
            } catch (Exception x) {
                // Failures go only to logcat, so logging problems do not reach the caller.
                Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", x);
            }
        }
    }

    /**
     * Empty the logfile when it exceeds the maximum size
     */
    public void truncateLogfile() {
        // Empties the log when it is larger than LogfileMaxSizeMb; it locks on the instance and
        // then takes the class lock inside writeToLog.
        synchronized (this) {
            try {
                String sdCard = buildExternalDirectoryPath("adlog", "more");
                File Logfile = new File(sdCard + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileGPSCapture);
                double logfilesize = (double) Logfile.length();
                logfilesize = (((logfilesize / 1024) / 1024));

                if (logfilesize > LogfileMaxSizeMb) {
                    new FileWriter(sdCard + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileGPSCapture, false).close();

                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Logfile truncated");
                }
            } catch (Exception x) {
                Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan logfile niet truncaten", x);
            }
        }
    }

    /**
     * Joins the external storage root with each part, e.g. adlog and more5 give <external
     * root>/adlog/more5.
     */
    public static String buildExternalDirectoryPath(String... parts) {
        StringBuilder b = new StringBuilder();
        b.append(Environment.getExternalStorageDirectory());
        for (String p : parts) {
            b.append(File.separatorChar);
            b.append(p);
        }
        return b.toString();
    }

    /**
     * AIDL stub class. We use this stub to allow other applications to get position data.
     */
    private static class ServiceBinder extends IgpsCaptureService.Stub {

        /**
         * Cleared by detachFromService so the binder no longer holds the destroyed service.
         */
        private GpsCaptureService service;

        public ServiceBinder(GpsCaptureService service) {
            this.service = service;
        }

        public void detachFromService() {
            service = null;
            // Removes the local interface, so queryLocalInterface no longer returns this stub.
            attachInterface(null, null);
        }

        public int getGPSStatus() {
            checkService();

            // Each status query also refreshes the notification.
            service.showGPSCaptureNotification("check gpsstatus");

            // Return the GPS status
            return service.sGPSStatus;

        }

        private void checkService() {
            if (service == null) {
                throw new IllegalStateException("The service has been already detached!");
            }
        }

        /**
         * Returns the last kept fix, or null before any fix has passed the accuracy check.
         */
        public Location getCurrentPosition() {
            checkService();
            return service.lastLocation;
        }

    }
}
