/*
 * Runs as a background Android service that checks for incoming messages every
 * TimerProcessNotificationsSec seconds. When messages exist and no overlay is shown, it plays a
 * notification sound if one is ready and opens a BerichtOverlayView. A java.util.Timer fires on
 * its own thread but posts each check to handlerNotification, so the notification and overlay work
 * runs on the thread that constructed the service. The service keeps a status notification
 * current, holds a partial wake lock from onCreate to onDestroy, and writes a size-capped log file
 * under external storage. Sound readiness is shared through MoRE.NotificationSoundStatus:
 * prepareSound sets 0, onPrepared sets 2, and processNotifications plays only at 2.
 */
package adlog.more.transport.services;

import adlog.more.transport.BerichtOverlayView;
import adlog.more.transport.BerichtShowPopup;
import adlog.more.transport.MoRE;
import adlog.more.transport.R;
import adlog.moreframework.util.FileUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BerichtOverlayService extends OverlayService implements MediaPlayer.OnPreparedListener {
    /**
     * Prefix put before every log line from this class, for example "BerichtOverlayService: Start
     * berichten service".
     */
    private static final String LOG_SOURCE = BerichtOverlayService.class.getSimpleName() + ": ";
	public static final int MODE_MULTI_PROCESS = 0x0004;
    public static String LogfileDir = "log";
    /**
     * Compared with the file length divided by 1024 * 1024, so with 3 a log of 3,200,000 bytes
     * (about 3.05 MB) is emptied on the next write.
     */
    public static Integer LogfileMaxSizeMb = 3; // Maximale grootte van logfile in Mb

	/**
	 * Read only in onCreate, where it is multiplied by 1000 for the Timer period (10 gives 10000
	 * ms), so changing it later does not affect a running service.
	 */
	public static Integer TimerProcessNotificationsSec = 10;
	/**
	 * Assigned in onCreate and used by the static stop() to reach the running service.
	 */
	public static BerichtOverlayService instance = null;

	private String textBericht = "";

    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.local_service_berichtenoverlayservice;
    /**
     * Set in onCreate before the first status notification, which depends on it; onDestroy uses it
     * to cancel that notification.
     */
    private NotificationManager mNM;
    /**
     * True while processNotifications runs; the posted check skips a new pass while it is set.
     */
    private boolean ProcessingNotificationsStarted = false;
    /**
     * Set in onDestroy; a runnable still queued on the handler then does nothing.
     */
    private boolean destroyed = false;
	/**
	 * A Handler made without a Looper binds to the constructing thread's looper, so every posted
	 * check runs on that thread.
	 */
	private final Handler handlerNotification = new Handler();

	Calendar calCurrentDTT = null;
    public static Integer lopendeInterval = 0;

    /**
     * Returned from onBind; getService hands a bound client in the same process the service object
     * itself.
     */
    private IBinder mBinder = new BerichtOverlayServiceBinder();
	private int tellerAantalBerichten = 0;

	// Controleert periodiek op berichten; de verwerking zelf gebeurt via de handler
	private TimerTask checkForNotificationsTask = new TimerTask() {
		@Override
		public void run() {
			// The timer thread only posts to the handler, so the notification and overlay work
			// never runs on the timer thread.
			handlerNotification.post(new Runnable() {
				@Override
				public void run() {
					// The timer can still post during onDestroy, after the queue has been cleared;
					// this flag turns those late runnables into no-ops.
					if (destroyed) {
						return;
					}
					// Refreshes the status notification on every tick, even when a pass is
					// skipped.
					showBerichtenServiceNotification("Controleren berichten");
					if (!ProcessingNotificationsStarted) {
						processNotifications();
					}
				}
			});
		}
	};

	/**
	 * A single background thread that fires checkForNotificationsTask; it is cancelled in
	 * onDestroy.
	 */
	private final Timer timerProcessNotifications = new Timer();
	private PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate() {
		super.onCreate();
 		// mNM must be set before showBerichtenServiceNotification, and truncateLogfile runs before
 		// the first writeToLog so an oversized log is emptied first.
 		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	showBerichtenServiceNotification("Start");
		truncateLogfile();
		instance = this;

        writeToLog(LOG_SOURCE + "Start berichten service");
		// Delay 0 makes the first check fire at once; the sound is prepared afterwards and
		// asynchronously, so early checks may show the overlay without sound.
		timerProcessNotifications.schedule(checkForNotificationsTask, 0, TimerProcessNotificationsSec * 1000); // Every x seconds
		// The wake lock keeps the CPU running so the timer keeps firing while the screen is off.
		acquireWakeLock();
		prepareSound();
	}
	
  /**
   * Show a notification while this service is running.
   */
  private void showBerichtenServiceNotification(String statusText) {
    Date d = new Date();
    
    // Tapping the notification opens BerichtShowPopup; FLAG_UPDATE_CURRENT reuses a matching
    // existing PendingIntent.
    PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, BerichtShowPopup.class), PendingIntent.FLAG_UPDATE_CURRENT);
    
    try {
	    String heading = getString(R.string.title_BerichtenService);
	    
	    // Text is the message resource, a short date with a medium time, then the status, for
	    // example "<message> <date time> Controleren berichten".
	    CharSequence text = getString(R.string.message_BerichtenService)
	    		+ " " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(d)
	    + " " + statusText;
	    
	    NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this);
	    notificationCompatBuilder
	    .setContentTitle(heading)
	     .setContentText(text)
	     .setSmallIcon(R.drawable.berichten)
	     .setAutoCancel(true)
	     .setOngoing(true)
	     .setContentIntent(pi);
	    
	    Notification notification = notificationCompatBuilder.build();
	    // The same id is used every time, so each call replaces the previous status notification
	    // instead of adding a new one.
	    mNM.notify(NOTIFICATION, notification);
    }
    catch (Exception e) {
		// Failures go to MoRE's log with the full stack trace; the service keeps running.
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		String error = errors.toString();
		MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Error showberichten notificatie e=" + error );
   	}
  }

    @Override
 	public void onDestroy() {
 		// Set before clearing the queue so that runnables posted later by the still-running timer
 		// do nothing.
 		destroyed = true;
 		handlerNotification.removeCallbacksAndMessages(null);
 		releaseWakeLock();
 		mNM.cancel(NOTIFICATION);
		checkForNotificationsTask = null;

		if (timerProcessNotifications != null) {
			// cancel stops future timer runs; purge drops the cancelled task from the timer queue.
			timerProcessNotifications.cancel();
			timerProcessNotifications.purge();
		} // if
		// Tears down any overlay still on screen.
		if (MoRE.overlayView != null)
			MoRE.overlayView.destory();

 		super.onDestroy();
 	}
  
	/**
	 * Does nothing when no instance has been created yet.
	 */
	public static void stop() {
		MoRE.writeToLog(LOG_SOURCE + "Stop berichten service");
		BerichtOverlayService os = BerichtOverlayService.instance;
		if (os != null) {
			os.stopSelf();
		}
	}

  @Override
  protected Notification foregroundNotification(int item) {
    Notification notification = new Notification(R.drawable.more_icon, getString(R.string.title_notification), System.currentTimeMillis());
    // 0 turns off the default sound, vibration and lights for this notification.
    notification.defaults = 0;
    
    if (item != -1) {
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
       
 		  NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  		  Notification ledNotification = new Notification();
	  	  ledNotification.ledARGB = Color.RED;
		    ledNotification.flags = Notification.FLAG_SHOW_LIGHTS;
		    ledNotification.ledOnMS = 100;
		    ledNotification.ledOffMS = 100;
		    notificationManager.notify(2, ledNotification);
       
        notification.setLatestEventInfo(this, getString(R.string.title_notification), getString(R.string.message_notification), notificationIntent());
    } else
      notification = null;
    
    return notification;
  }
  
	private PendingIntent notificationIntent() {
		return PendingIntent.getActivity(this, 0, new Intent(this, BerichtShowPopup.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}

	/**
	 * Runs on the handler thread. It reads messages only when no overlay exists; if any arrive, it
	 * updates the status, plays the sound when it is ready, and opens the overlay.
	 */
	public void processNotifications() {
		ProcessingNotificationsStarted = true;

		// An existing overlay means a message is already shown; while overlayView stays non-null,
		// no new messages are read.
		if (MoRE.overlayView == null) {
			MoRE.getInstance().readIncomingMessages();
			if (!MoRE.inkomendeBerichten.isEmpty()) {
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: aantal berichten=" + MoRE.inkomendeBerichten.size());
				showBerichtenServiceNotification("Bericht tonen");
				// A sound failure is only logged, so the overlay is still created.
				try {
					// 2 = geluid gereed
					if (MoRE.NotificationSoundStatus == 2) {
						MoRE.getInstance().startPlayNotification();
					}
				} catch (Exception e) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					String error = errors.toString();
					MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: kan geen geluid afspelen. e=" + error);
				}

				// Once this is assigned, later passes skip reading until overlayView is null
				// again.
				MoRE.overlayView = new BerichtOverlayView(this, 1);
			} // if
		} // if
		// Cleared so the next timer tick can start a new pass.
		ProcessingNotificationsStarted = false;
		} // method processNotifications


	/**
	 * Creates the lock once and reuses it. A missing PowerManager, a null lock or a failed acquire
	 * is logged and not thrown, so onCreate continues.
	 */
	private void acquireWakeLock() {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (pm == null) {
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Power manager niet gevonden!");
				return;
			}
			
			if (wakeLock == null) {
				// A partial wake lock keeps the CPU on while the screen may turn off.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gpsCapture");
				if (wakeLock == null) {
					MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kon geen wake lock creeeren (null).");
					return;
				}
			}
			
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
				if (!wakeLock.isHeld()) {
					MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Geen wake lock kunnen verkrijgen.");
				}
			}
		} catch (RuntimeException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String error = errors.toString();
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Afgevangen unexpected exception: " + error);
		}
	}

	/**
	 * Releases the lock only if it is held; clearing the field makes the next acquire create a new
	 * lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public class BerichtOverlayServiceBinder extends Binder {
		public BerichtOverlayService getService() {
			return BerichtOverlayService.this;
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

	// Geluid van notificatie bericht asynchroon inlezen
	public void prepareSound() {

		// Sets the status to 0 first, so no sound plays until onPrepared reports 2; after any
		// caught error the status stays 0.
		try {
			// 0 = geluid niet gereed
			MoRE.NotificationSoundStatus = 0;
			if (MoRE.MediaPlayerNotification != null) {
				// reset returns the existing player to its idle state, where setDataSource is
				// allowed again.
				MoRE.MediaPlayerNotification.reset();
			} else {
				MoRE.MediaPlayerNotification = new MediaPlayer();
			}
			// With SoundFile "alarm" the path becomes <external
			// storage>/adlog/more/sounds/alarm.wav.
			String NotificationSoundFile = FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds") + File.separatorChar + MoRE.SoundFile + ".wav";
			MoRE.MediaPlayerNotification.setAudioStreamType(AudioManager.STREAM_MUSIC);
			MoRE.MediaPlayerNotification.setDataSource(NotificationSoundFile);
			MoRE.MediaPlayerNotification.setOnPreparedListener(this);
			// Returns at once; onPrepared is called when loading finishes.
			MoRE.MediaPlayerNotification.prepareAsync(); // prepare async to not block main thread
			} catch (IllegalArgumentException e) {
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: prepSound error1 e=" + e.getMessage());
			} catch (IllegalStateException e) {
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: prepSound error2 e=" + e.getMessage());
			} catch (IOException e) {
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: prepSound error3 e=" + e.getMessage());
			}

		}

	/**
	 * Marks the sound as ready for processNotifications.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) { // Geluid is opgehaald
		// 2 = geluid gereed
		MoRE.NotificationSoundStatus = 2;
		}

	/**
	 * Synchronized on the service, so writes and truncateLogfile never interleave. The path is
	 * <external storage>/adlog/more<AppId>/log/<LogfileBerichten>. File.length gives 0 for a
	 * missing file, so a new log is never treated as too large.
	 */
	public void writeToLog(String text) {
		synchronized (this) {
			FileWriter writer = null;
			Date datetime = new Date();
			boolean truncateMelding = false;

			try {
				String logDir = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId);
				File logFile = new File(logDir + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileBerichten);
				long fileSize = logFile.length();
				// For example, 4,194,304 bytes gives 4.0, which is over a cap of 3, so the file is
				// emptied first.
				double mbSize = (double) ((double) fileSize / (1024 * 1024));

				if (mbSize > LogfileMaxSizeMb) {
					writer = new FileWriter(logDir + File.separatorChar + LogfileDir + File.separatorChar
							+ MoRE.LogfileBerichten, false);
					writer.close();
					// Nulling the writer leaves finally to close only the append writer, or
					// nothing if reopening fails.
					writer = null;

					truncateMelding = true;
				}
				writer = new FileWriter(logDir + File.separatorChar + LogfileDir + File.separatorChar
						+ MoRE.LogfileBerichten, true);
				if (truncateMelding) {
					// After emptying, a "Logfile truncated" line is written before the caller's
					// text.
					writer.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(datetime) + " Logfile truncated" + "\n");
				}

				writer.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(datetime) + " " + text + "\n");

			} catch (Exception e) {
				Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", e);
				// Any write failure stops the service, for example when the log directory is
				// missing, since FileWriter does not create directories.
				stopSelf();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException ioe) {
				}
			} // try
		} // synchronized
	}

	/*
	 * check file size
	 * if maxfilesize reached truncate file
	 *
	 */
	public void truncateLogfile() {

		// Applies the same size check as writeToLog, but only empties the file and records that.
		synchronized (this) {
			FileWriter writer = null;
			try {
				String logDir = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId);
				File logFile = new File(logDir + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileBerichten);
				long fileSize = logFile.length();
				double mbSize = (double)((double)fileSize / (1024 * 1024));
				if (mbSize > LogfileMaxSizeMb) {
					writer = new FileWriter(logDir + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileBerichten, false);
					writer.close();

					// Calls writeToLog while holding this monitor; Java monitors are reentrant, so
					// this does not deadlock.
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Logfile truncated");
				}
			} catch (Exception e) {
				Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan logfile niet truncaten", e);
				stopSelf();
			}
			 finally {
				try {
					if (writer != null)
						writer.close();
				}
				catch (IOException ioe) {}
			}
		}
	}

	/**
	 * Appends a separator and then each component to the external storage root; ("adlog", "more7")
	 * gives <root>/adlog/more7, and no components give the root.
	 */
	public String buildExternalDirectoryPath(String... components) {
		StringBuilder directoryPath = new StringBuilder();
		directoryPath.append(Environment.getExternalStorageDirectory());
		for (String component : components) {
				directoryPath.append(File.separatorChar);
				directoryPath.append(component);
				}
		return directoryPath.toString();
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public void showPopup() {
	}

	public void checkAlive() {
	}
}// einde klasse BerichtOverlayService
