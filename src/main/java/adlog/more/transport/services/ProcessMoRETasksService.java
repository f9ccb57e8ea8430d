/*
 * Runs a foreground Android service that keeps local app data in step with a server through the
 * app's content provider. Seven java.util.Timer instances fire periodic tasks. Each task only
 * posts a Runnable to a main-thread Handler, which refreshes the notification and then calls one
 * or two workers: run new pdatask rows, restart stale ones, fetch new tasks, resend unsent records
 * and document uploads, clean old rows and files, or check the license. Most workers first check
 * the license block and their own in-progress flag, and they reach the server by querying or
 * inserting into provider URIs ending in _ws or _dbws. Configuration is read into static fields
 * before the timers are scheduled. Clients talk to the service through ServiceBinder, whose
 * sendDirect starts an AsyncTask that runs the two send workers on a background thread, so those
 * two workers guard their start with a synchronized check.
 */
package adlog.more.transport.services;

import adlog.more.transport.MoRE;
import adlog.more.transport.R;
import adlog.more.transport.data.MoREDatabase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessMoRETasksService extends Service
{
    /**
     * Prefix for every log line; most calls also add the current thread id in brackets, which
     * shows whether a worker ran on the main thread or on a background thread.
     */
    private static final String LOG_SOURCE = ProcessMoRETasksService.class.getSimpleName() + ": ";

    /**
     * The helper is opened in onCreate and closed in onDestroy. The writable database is used only
     * by freesql tasks; all other data access goes through the content provider.
     */
    private MoREDatabase dbHelper;
	private SQLiteDatabase moreDatabase;

	private NotificationManager mNM;
	/**
	 * Created while the service is constructed, so it is bound to the main thread's Looper. Every
	 * timer tick runs its worker there, one at a time, which is why most in-progress flags need no
	 * locking.
	 */
	private final Handler Handler = new Handler();
	/**
	 * Last connectivity result, written by isConnectedToInternet or by a client through the
	 * binder. It picks the notification icon and is returned by getConnectStatus.
	 */
	private boolean HasWebConnection = false;

	/**
	 * Defaults for the PDA task timers and batch size. readConfig overwrites
	 * TimerProcessPDATasksSec, and the others keep these values. The fields are static, so every
	 * instance shares them.
	 */
	public static Integer TimerProcessPDATasksSec = 30;
	public static Integer TimerProcessUnfinishedPDATasksMin = 10;
	public static Integer MaxQueueSizePDATasks = 5;
	public static Integer TimerGetNewTaskSec = 30;

	/**
	 * TimerResendDataMin is also used as the period of the cleanup timer. readConfig may overwrite
	 * it before scheduling.
	 */
	public static Integer TimerResendDataMin = 2;
	public static Integer TimerProcessQueued_RS_DL_UL_Min = 3;
	/**
	 * Batch limits. Each worker stops once its counter exceeds the limit, so a run handles up to
	 * limit + 1 rows; with 25 that is 26 resends.
	 */
	public static Integer MaxQueueSizeResends = 25;
	public static Integer MaxQueueSizeUploads = 5;
    public static Integer TimerCheckLicenseMin = 60;

	/**
	 * The log file lives in this subfolder of the app's external directory. writeToLog clears it
	 * once its size passes LogfileMaxSizeMb megabytes.
	 */
	public static String LogfileDir = "log";
	public static Integer LogfileMaxSizeMb = 3;

	public static String Server;
	public static String Port;

	/**
	 * Retention in days for sent rows. processCleanup multiplies these values by 1440 to get
	 * minutes; readConfig may replace both.
	 */
	public static int CleanupDaysShort = 1;
	public static int CleanupDaysLong = 31;

	/**
	 * In-progress flags that stop a timer tick from starting a worker again while it is still
	 * running. These are set and cleared only on the main thread.
	 */
	private boolean ProcessingPDATasksStarted = false;
	private boolean ProcessingUnfinishedPDATasksStarted = false;
	/**
	 * Set at the end of both PDA workers when a run hit the batch limit.
	 */
	private boolean processQueuePDATasks = false;

	private boolean GetNewTasksStarted = false;

	/**
	 * Volatile because SendDirectAll reads and writes this flag from an AsyncTask thread while the
	 * timers use it on the main thread.
	 */
	private volatile boolean ReProcessingSendsStarted = false;
	/**
	 * When true, the queue timer runs processResends again on its next tick to drain rows left
	 * over from a full batch.
	 */
	private boolean processQueueResends = false;

	/**
	 * Volatile for the same reason as ReProcessingSendsStarted. processReUploads guards it with a
	 * synchronized check-and-set.
	 */
	private volatile boolean ReProcessingUploadsStarted = false;
	private boolean processQueueUploads = false;

	private boolean ProcessingCleanupStarted = false;
    private boolean checkingLicense = false;

	/**
	 * A string resource id reused as the notification id. notify, startForeground and cancel all
	 * use it, so a single notification is updated in place.
	 */
	private int NOTIFICATION = R.string.local_service_processtasks;

	/**
	 * Static cache of the last pending-record count. CountRecords2Send returns it while a resend
	 * run is active.
	 */
	public static int lastCountRecords2Send = 0;

	/**
	 * Filled once by initVars. Its order decides which tables processResends drains first and how
	 * processCleanup carries its retention window from one table to the next.
	 */
	ArrayList<String> TableList = new ArrayList<String>();
	/**
	 * Shared buffers. insertRec2ValueReSends and insertRec2ValueDocUpload write into these fields,
	 * not into a parameter, so the caller must create or clear them and put _id before calling.
	 */
	ContentValues valuesReSends = null ;
	ContentValues valuesDocUpload = null ;

    /**
     * Returned from onBind to every client. onDestroy detaches it and sets it to null.
     */
    private ServiceBinder Binder = new ServiceBinder(this);

    @Override
    //**********************************************	
    public void onCreate()
    {
        super.onCreate();

    	try
    	{
    	    // Writable database opened here and kept for the life of the service, for freesql
    	    // tasks.
    	    dbHelper = new MoREDatabase(this);
    	    moreDatabase = dbHelper.getWritableDatabase();

	        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// The notification is shown, and the service promoted to foreground, before anything
			// else. A later failure in onCreate still leaves the service in foreground.
			showProcessTasksNotification("Start");

			//init vars
	        initVars();

	        try
			{
				// Logged before readConfig runs, so this line is checked against the default
				// LogfileMaxSizeMb of 3.
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);

				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start "  + pinfo.versionName);

			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			//config inlezen, zo niet dan de bijl erin
            //Dit gebeurd via de content provider
    		if (readConfig() == false)
			{
    			// Without configuration onCreate returns before any timer is scheduled. The
    			// service then stays in foreground with only its binder working until it is
    			// destroyed.
    			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan configuratie niet lezen");
    			return;
			}

			//controleer grote van logfile en truncate zo nodig
			truncateLogfile();

    		//Timer die status van PDA task bijwerkt en/of actie rond PDA task uivoert
    		timerProcessPDATasks.schedule(checkForPDATasks, 0L, TimerProcessPDATasksSec * 1000);

			//Timer die PDA tasks die nog niet verwerkt zijn of waarvan de dtt vooruit staan
			timerProcessUnfinishedPDATasks.schedule(checkForUnfinishedPDATasks, 0L, (TimerProcessUnfinishedPDATasksMin * 1000 * 60));

			//timer die nieuwe tasks ophaalt
			timerGetNewTasks.schedule(getNewTasks, 0L, TimerGetNewTaskSec * 1000);

    		//Timer resend data
    		timer_RS_DL_UL_Data.schedule(checkFor_RS_DL_UL, 0L, TimerResendDataMin * 1000 * 60);

    		//Timer processQueue
    		timerProcessQueue_RS_DL_UL.schedule(processQueue_RS_DL_UL, 0L, TimerProcessQueued_RS_DL_UL_Min * 1000 * 60);

    		//Timer cleanup
    		timerCleanup.schedule(checkForCleanup, 0L, TimerResendDataMin * 1000 * 60);

    		//Timer LicenseCheck
    		timerLicenseCheck.schedule(checkLicense, 0L, TimerCheckLicenseMin * 1000 * 60);
    	}
    	catch (Exception e)
		{
    		// Failures are logged through MoRE's logger. Timers scheduled before the failing step
    		// keep running, and later ones are never scheduled.
    		MoRE.writeToLog(LOG_SOURCE + "kan service niet creeeren error=" + e.getMessage());
		}
    }


    //**********************************************
    private void sendDirectAll()
    {

        // An AsyncTask instance can execute only once, so each call creates a new one. Its
        // doInBackground runs the send workers on a background thread, alongside the main-thread
        // timers.
        SendDirectAll task_send = new SendDirectAll();
        task_send.execute();
    }


    //**********************************************
    private void showProcessTasksNotification(String Later)
    {
    	String Message = "";
    	int BigIconRessource = R.drawable.processtasks;
    	Date now = new Date();

		// The icon reflects HasWebConnection as last recorded, not a fresh check. Workers that
		// call isConnectedToInternet update it for the next refresh.
		if (HasWebConnection == false)
		{
			BigIconRessource = R.drawable.processtasks_off;
		}

		// The text is the localized message, the current date in short form and the time in medium
		// form, then the caller's tag, which shows which timer last ran.
		Message  = getString(R.string.message_ProcessTask) + " " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(now) + " " + Later;
		Notification notification  = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.title_ProcessTasks))
		     	.setContentText(Message)
		     	.setSmallIcon(BigIconRessource)
		     	.setAutoCancel(true)
		     	.setOngoing(true)
		     	.build();

			// Calling startForeground again with the same id and a new notification updates it in
			// place, so every timer tick refreshes the foreground notification.
			mNM.notify(NOTIFICATION, notification);
			super.startForeground(NOTIFICATION, notification);
    }


	//**********************************************
    @Override
    public void onDestroy()
    {
		// Removes the foreground notification before the timers are stopped.
		mNM.cancel(NOTIFICATION);

    	//timers stoppen
    	checkForPDATasks = null;
    	// cancel ends each Timer's thread and drops its scheduled task, and purge clears cancelled
    	// entries. Runnables already posted to the Handler are not removed and can still run after
    	// this point.
    	timerProcessPDATasks.cancel();
    	timerProcessPDATasks.purge(); 

    	checkForUnfinishedPDATasks = null;
    	timerProcessUnfinishedPDATasks.cancel();
    	timerProcessUnfinishedPDATasks.purge(); 

		getNewTasks = null;
    	timerGetNewTasks.cancel();
    	timerGetNewTasks.purge();

    	checkFor_RS_DL_UL = null;
    	timer_RS_DL_UL_Data.cancel();
    	timer_RS_DL_UL_Data.purge();

    	processQueue_RS_DL_UL = null;
    	timerProcessQueue_RS_DL_UL.cancel();
    	timerProcessQueue_RS_DL_UL.purge(); 
    	   	
    	checkForCleanup = null;
    	timerCleanup.cancel();
    	timerCleanup.purge(); 

        checkLicense = null;
		timerLicenseCheck.cancel();
		timerLicenseCheck.purge();

        // Cuts the binder's link to the service, so clients that still hold the binder get the
        // null-guard defaults instead of reaching a destroyed service.
        Binder.detachFromService();
        Binder = null;

    	// Clears the static references in MoRE, so the rest of the app no longer treats the
    	// service as bound.
    	MoRE.processTasksService = null;
    	MoRE.processTasksServiceBound = false;
    	
    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Destroy processMoRETasksService");

    	// dbHelper is null when its constructor failed in onCreate, so the close is guarded.
    	if (dbHelper != null)
    	{
    		dbHelper.close();
    	}

    	super.onDestroy();
    }


    //**********************************************
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleStartCommand(intent, startId);
		// START_STICKY lets the system recreate the service after it is killed. The restart call
		// may pass a null intent, which is harmless because handleStartCommand only logs.
		return START_STICKY;
	}

	//**********************************************
	private void handleStartCommand(Intent intent, int startId)
	{
    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start processMoRETasksService");

	}


    //**********************************************
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns the same binder to every client. After onDestroy this field is null.
        return Binder;
    }
    
    //**********************************************
    @Override 
    public boolean onUnbind(Intent intent)
    {
    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind processMoRETasksService");
    	return super.onUnbind(intent);
    } 
    
    //**********************************************
    @Override 
    public boolean stopService(Intent name)
    {
    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop processMoRETasksService");
    	// This is the Context method called on the service object itself; it only adds a log line
    	// before delegating.
    	return super.stopService(name);
    } 

	//**********************************************
	// Aantal op te sturen/up te loaden records ophalen
	private int CountRecords2Send()
	{
		int recCount = 0;

		// While a resend run is active, this returns the value cached by the previous count
		// instead of querying tables that are being drained.
		if (ReProcessingSendsStarted)
		{
			return lastCountRecords2Send;
		}
		
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;		
		
	    try
	    {
		    for (String tableName : TableList)
		    {
		        // gpspos and trip are left out of the count. processResends does still send
		        // gpspos, and docupload rows are counted here even though they go out through
		        // processReUploads.
		        if (tableName.equalsIgnoreCase("gpspos") == false && tableName.equalsIgnoreCase("trip") == false)
		        {
					try
					{
					    Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + tableName);
					    
					    // A NULL tobesend counts as pending, as does 1. A row counts as unsent
					    // when senddtt is NULL or 0. processResends uses the same selection, so
					    // the count matches the rows it would pick up.
					    Cursor c = providerClient.query(uri, null, "((tobesend IS NULL) or (tobesend = 1)) and ((senddtt IS NULL) or (senddtt = 0))", null, null);
					    
					    if (c != null)
					    {
					    	// getCount walks the whole result, so the count costs a full query per
					    	// table on every call.
					    	recCount += c.getCount(); 
					        c.close();
					    }
					}
					catch (Exception e)
					{
				    	// A failing table is logged and skipped, and the total still includes
				    	// every other table.
				    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren get for count niet gelukt" + e);
					}
		        }
		    }
	    }
	    catch (Exception e)
		{
	    	writeToLog(LOG_SOURCE + "CountRecords2Send niet gelukt: " + e.getMessage());
		}

		providerClient.release();
		// The cache is updated only on a real count, so concurrent readers see the last finished
		// value.
		lastCountRecords2Send = recCount;

		return recCount;
	}


    //**********************************************  
	// de timer definitie
    private TimerTask checkForPDATasks = new TimerTask()
    {
        // Runs on the Timer's own thread every TimerProcessPDATasksSec seconds, starting
        // immediately; the default 30 gives a period of 30000 ms. It only posts the work to the
        // main thread.
        public void run()
        {
			//kies handler om de notificatie e refreshen
        	Handler.post( new Runnable()
    		{
        		public void run()
        		{
					showProcessTasksNotification("Taken verwerken[1]");
		        	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckForPDATasks, al bezig=" + ProcessingPDATasksStarted + " LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

		        	// A blocked license stops task processing. The in-progress flag prevents
		        	// overlapping runs when a batch takes longer than one period.
		        	if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
					{
			        	if (ProcessingPDATasksStarted == false)
						{
							processPDATasks();
						}
					}
        		}
        	 });

        }
    };

    // de timer e starten voor checkForPDATasks();
    private final Timer timerProcessPDATasks = new Timer();
    

    //**********************************************  
	// de timer definitie
    private TimerTask checkForUnfinishedPDATasks = new TimerTask()
    {
        // Fires every TimerProcessUnfinishedPDATasksMin minutes; the default 10 gives 10 * 1000 *
        // 60 = 600000 ms. The check itself runs on the main thread through the Handler.
        public void run()
        {
			//kies handler om de notificatie e refreshen
        	Handler.post( new Runnable()
    		{
        		public void run()
        		{
					showProcessTasksNotification("Taken verwerken[2]");
		        	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckForUnfinishedPDATasks, al bezig=" + ProcessingUnfinishedPDATasksStarted + " LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

		        	if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
					{
			        	if (ProcessingUnfinishedPDATasksStarted == false)
						{
							processUnfinishedPDATasks();
						}
					}
        		}
        	 });

        }
    };

    // de timer e starten voor checkForUnfinishedPDATasks();
    private final Timer timerProcessUnfinishedPDATasks = new Timer();


	//**********************************************
	// de timer definitie
	private TimerTask getNewTasks = new TimerTask()
	{
		// Fires every TimerGetNewTaskSec seconds; the default 30 gives 30000 ms. The fetch itself
		// runs on the main thread.
		public void run()
		{
			//kies handler om de notificatie e refreshen
			Handler.post( new Runnable()
			{
				public void run()
				{
					showProcessTasksNotification("nieuwe taken ophalen[1]");
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: getNewTasks, al bezig=" + GetNewTasksStarted + " LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

					if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
					{
						// getNewTasks never sets GetNewTasksStarted, so in practice this check
						// passes on every tick. The fetch still cannot overlap itself, because it
						// runs synchronously on the main thread.
						if (GetNewTasksStarted == false)
						{
							getNewTasks();
						}
					}
				}
			 });

		}
	};

	// de timer e starten voor getNewTasks();
	private final Timer timerGetNewTasks = new Timer();


	//**********************************************  
	// de timer definitie
    private TimerTask checkFor_RS_DL_UL = new TimerTask()
    {
        // Fires every TimerResendDataMin minutes; the default 2 gives 120000 ms. It is the regular
        // trigger for both send workers.
        public void run()
        {
        	//kies handler om de notificatie e refreshen
        	Handler.post( new Runnable() {
        		public void run() {

		        	showProcessTasksNotification("Verzenden info[1]");
		        	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckForResend al bezig=" + ReProcessingSendsStarted + " en uploads al bezig=" + ReProcessingUploadsStarted + " LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

				        if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
						{
							// Resends and uploads are gated independently, so one can start while
							// the other is still running from a SendDirectAll call.
							if (ReProcessingSendsStarted == false)
							{
								processResends();
							}

							if (ReProcessingUploadsStarted == false)
							{
								processReUploads();
							}
						}

        		}
        	 });
        }
    };

    // de timer e starten
    private final Timer timer_RS_DL_UL_Data = new Timer();


    //**********************************************
	// de timer definitie
	private TimerTask processQueue_RS_DL_UL = new TimerTask()
	{
		// Fires every TimerProcessQueued_RS_DL_UL_Min minutes; the default 3 gives 180000 ms. It
		// re-runs only the workers whose last batch overflowed.
		public void run()
		{
			//kies handler om de notificatie e refreshen
			Handler.post( new Runnable()
			{
				public void run()
				{
					showProcessTasksNotification("Verzenden info[2]");
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: checkQueueResends, downloads, uploads LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

					if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
					{
						// No in-progress flag is checked here. processResends and processReUploads
						// return early themselves when a run is already active.
						if (processQueueResends)
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: processQueueResends");
							processResends();
						}

						if (processQueueUploads)
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: processQueueReUploads");
							processReUploads();
						}
					}
				}
			 });

		}
	};

	// de timer e starten
	private final Timer timerProcessQueue_RS_DL_UL = new Timer();



    //**********************************************  
	// de timer definitie
    private TimerTask checkForCleanup = new TimerTask()
    {
        // The cleanup period is TimerResendDataMin minutes, the same value as the resend timer, so
        // cleanup runs as often as resends.
        public void run()
        {
	      	//kies handler om de notificatie e refreshen
      	  	Handler.post( new Runnable()
			{
        		public void run()
        		{
					showProcessTasksNotification("Opschonen");
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckForCleanup, al bezig=" + ProcessingCleanupStarted + " LicenseBlock=" + MoRE.LicenseInfoHolder.LicenseBlocked);

					if (MoRE.LicenseInfoHolder.LicenseBlocked == false)
					{
						if (ProcessingCleanupStarted == false)
						{
							processCleanup();
						}
					}
        		}
        	 });

        }
    };

    // de timer e starten voor checkForCleanup
    private final Timer timerCleanup = new Timer();

    /**
     * Fires the license check every TimerCheckLicenseMin minutes; the default 60 gives 3600000 ms.
     */
    private final Timer timerLicenseCheck = new Timer();

    private TimerTask checkLicense = new TimerTask()
    {
        public void run()
        {
            Handler.post(new Runnable()
            {
                public void run()
                {
                    // This check is not gated by LicenseBlocked, so a blocked license keeps being
                    // re-checked. It runs only when no check is in progress and a client code has
                    // been set.
                    if (checkingLicense == false && MoRE.LicenseInfoHolder.ClientCode.equalsIgnoreCase("") == false)
                    {
                        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckLicense");
                        checkLicense();
                    }
                }
            });
        }
    };


    //**********************************************  
	//De binder voor communicatie tussen client en service
    private static class ServiceBinder extends IprocessMoRETasksService.Stub
    {
	    /**
	     * Static nested class with an explicit service reference, so detachFromService can break
	     * the link. Every method except checkLicense returns a default when the link is gone.
	     */
	    private ProcessMoRETasksService service = null;
	
	    public ServiceBinder(ProcessMoRETasksService s)
	    {
	    	service = s;
	    }
	    
	    //het doorverwijs spul van de service wissen
	    public void detachFromService()
	    {
	    	service = null;
	    	// Clears the local interface that the Stub registered, so queryLocalInterface no
	    	// longer hands in-process callers this object.
	    	super.attachInterface(null, null);
	    }
	    
	    //**********************************************  
	    private void checkService()
	    {
	    }

        /***************************************************************************************
		 * Verzoeken om de directe verzending op te starten
		 */
	    @Override
	    public void sendDirect()
	    {
	        if (service == null) 
	        {
	        	return;
	        }
	
	        // Returns right away; the send runs on an AsyncTask thread.
	        service.sendDirectAll();
	    }    

	    //**********************************************  
	    //Controle of de service nog bereikbaar is
	    @Override
	    public void checkAlive()
	    {
			// Does nothing in either case. A call that returns tells the client only that the
			// service's binder can still be reached.
			if (service == null)
				return;
		}


	    @Override
	    public boolean getConnectStatus()
	    {
	    	if (service == null) 
	        {
	        	return false;
	        }
	
	    	// Returns the stored flag, not a fresh connectivity check.
	    	return service.HasWebConnection;
	    }


	    @Override
	    public void setConnectionStatus (boolean webConnectStatus)
	    {
	    	if (service == null) 
	        {
	        	return;
	        }
	
	    	// The value set here holds only until the next isConnectedToInternet call overwrites
	    	// it.
	    	service.HasWebConnection = webConnectStatus;
	    }

	    @Override
	    public int countRecords2Send()
	    {
	    	if (service == null) 
	        {
	        	return 0;
	        }
	
	    	// Runs the count synchronously on the caller's thread.
	    	return service.CountRecords2Send();
	    }

        /***************************************************************************************
		 * De licentie controleren
		 */
	    @Override
	    public void checkLicense()
	    {
	    	checkService();

            // Runs the whole license check, including its web service query, synchronously on the
            // calling thread.
            service.checkLicense();
	    }


    }//einde class ServiceBinder


	//***********************************************
    //Implementatie van AsyncTask voor het direct verzenden
    private class SendDirectAll extends AsyncTask <String, Void, String>
	{
        public SendDirectAll()
        {
        }
        
        @Override
        //***********************************************
        protected String doInBackground(String... params)
        {
        	// These flags are volatile, so the reads see the main thread's updates. The real
        	// mutual exclusion is the synchronized check inside each worker.
        	if ( MoRE.LicenseInfoHolder.LicenseBlocked == false)
        	{
        		if (ReProcessingSendsStarted == false)
        		{
        			processResends();
                }

				if (ReProcessingUploadsStarted == false)
				{
					processReUploads();
				}
        	}

        	// The result is not used; onPostExecute does nothing.
        	return null;
        }

        @Override
        //***********************************************
        protected void onProgressUpdate(Void... values)
        {
        }

        @Override
        //***********************************************
    	protected void onPostExecute(String msgResult)
        {
        	//not in use
        }
    }


	//***********************************************
	//Het verwerken van de nieuwe taken (status 1) naar de PDA
    private void processPDATasks()
	{
		// Works through pdatask rows with status 1 (new), at most MaxQueueSizePDATasks + 1 per
		// run. Each action is run through a provider URI, and the row is then written back with a
		// start time and a new status. On the main thread this runs only from the timer, but it
		// keeps its own flag.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";

		// Set before any work and cleared in the finally block, so an exception cannot leave the
		// flag stuck at true.
		ProcessingPDATasksStarted = true;
		// Called only for its side effect of refreshing HasWebConnection; the result is not used
		// here.
		isConnectedToInternet();

		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;
		Cursor cursor =  null;

		int queueSizePDATasks = 0;
		Uri uriBase = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask");
		// The trailing slash lets Uri.withAppendedPath build row URIs of the form pdatask/<_id>
		// for the updates.
		Uri uriBase4update = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask/");
		ContentValues values = new ContentValues();

		try
		{		
			//Neem de gevonden taken met status=1 van de pdatask en voer ze uit
			Uri uri = uriBase;

			// Status 1 marks new tasks. A null cursor throws on moveToFirst and ends in the outer
			// catch, with the flags still reset in finally.
			cursor = providerClient.query(uri, null, "status = 1", null, null);
			if (cursor.moveToFirst())
			{
				queueSizePDATasks = 0;

				//de status blijft staan van de vorige taak als de actie hem niet zet
				int _status = 1;

				do
				{	
					// Counter for the batch limit. With MaxQueueSizePDATasks at 5, the loop
					// condition fails after the sixth row because 6 <= 5 is false, so six tasks
					// run and the finally block sets processQueuePDATasks.
					queueSizePDATasks++;
					values.clear();

					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
					String taskAction = cursor.getString(cursor.getColumnIndex("taskaction"));
					String taskValue = cursor.getString(cursor.getColumnIndex("taskvalue"));
					long executionstartdtt = 0;

					//taak niet bijwerken als de actie mislukt of overgeslagen is
					boolean skipUpdate = false;

					// Connectivity is checked again for each task, so tasks after a drop are
					// skipped and stay at status 1 for the next tick.
					boolean internet = isConnectedToInternet();

					if (internet)
					{
						writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue + " internet=" + internet);
					}


					// Actions are compared case-insensitively in separate if blocks. An action
					// that matches none of them keeps skipUpdate false and is still written back.
					if (taskAction.equalsIgnoreCase("get"))
					{
						if (internet)
						{
							try
							{
								//ws benaderen
								uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + taskValue + "_ws?_id_pdatask=" + Long.toString(id));
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start ophalen uri=" + uri.toString());

								// The provider performs the web service call for <taskValue>_ws,
								// with the task's _id as a query parameter. This code does not
								// read the returned cursor.
								providerClient.query(uri, null, null, null, null);

								// The start time is what processUnfinishedPDATasks later measures
								// to decide whether a status-2 task has been pending long enough
								// to restart.
								executionstartdtt = System.currentTimeMillis();

								//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
								_status = 2;
							}
							catch (Exception e)
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren get taak niet gelukt" + e);
								// A failed call leaves the row at status 1, so the next tick tries
								// it again.
								skipUpdate = true;
							}
						}
						else
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue + " SKIP internet=" + internet);
							skipUpdate = true;
						}
					}

					if (taskAction.equalsIgnoreCase("put"))
					{
						if (internet)
						{
							try
							{
								//dbws benaderen
								uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + taskValue + "_dbws?_id_pdatask=" + Long.toString(id));
								// Pushes every tobesend row of the named table to its _dbws URI.
								// Any exception from putTable marks the task as skipped.
								putTable(providerClient, uri, taskValue);

								executionstartdtt = System.currentTimeMillis();

								//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
								_status = 2;
							}
							catch (Exception e)
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren put taak niet gelukt" + e);
								skipUpdate = true;
							}
						}
						else
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue + " SKIP internet=" + internet);
							skipUpdate = true;
						}
					}

					if (taskAction.equalsIgnoreCase("getappupdate"))
					{
						if (internet)
						{
							try
							{
								//ws benaderen
								uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/getappupdate_ws?_id_pdatask=" + Long.toString(id) + "&_taskvalue_pdatask=" + taskValue.toString());
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start ophalen uri=" + uri.toString());

								// The task value is passed as the _taskvalue_pdatask query
								// parameter of getappupdate_ws. The provider carries out the
								// update call.
								providerClient.query(uri, null, null, null, null);

								executionstartdtt = System.currentTimeMillis();
								//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
								_status = 2;
							}
							catch (Exception e)
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren getappupdate taak niet gelukt" + e);
								skipUpdate = true;
							}
						}
						else
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue + " SKIP internet=" + internet);
							skipUpdate = true;
						}
					}

					if (taskAction.equalsIgnoreCase("del"))
					{
						//er wordt geen record naar de web service gestuurd
						String[] temparList;
						String lastmod = "";
						ArrayList<String> delArgs = new ArrayList<String>();

						// The task value is a table name followed by column|value pairs. For
						// example, "msgout|subject|x|touserid|7" splits into five parts.
						temparList = taskValue.split("\\|");

						try
						{
							// The first part names the table. Deletes go to the plain table URI,
							// so no web service is involved.
							uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + temparList[0]);

							int rowsAffected;
							if (temparList.length > 1)
							{
								lastmod = "";
								//paren van kolom en waarde
								for (int i=1; i<temparList.length; i++)
								{
									// Builds the WHERE clause pair by pair. For the example above
									// it gives "subject = ?  AND touserid = ? " with arguments [x,
									// 7].
									if (lastmod.equalsIgnoreCase(""))
									{
										delArgs.add(temparList[i + 1]);
										lastmod = temparList[i] + " = ? ";
									}
									else
									{
										delArgs.add(temparList[i + 1]);
										lastmod += " AND " + temparList[i] + " = ? ";
									}

									// Together with the for loop's i++, this steps i by two, from
									// one column name to the next.
									i=i+1;

								}

								rowsAffected = providerClient.delete(uri, lastmod, delArgs.toArray(new String[delArgs.size()]));
							}
							else
							{
								// With only a table name and no pairs, the delete has no filter
								// and removes every row of that table.
								rowsAffected = providerClient.delete(uri, null, null);
							}

							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "delrec=" + uri.toString() + " filter=" + lastmod + " #deleted=" + rowsAffected);

							executionstartdtt = System.currentTimeMillis();

							// Status 0 marks the task as done. del needs no connection, so it runs
							// even offline.
							_status = 0;
						}
						catch (Exception e)
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren del taak niet gelukt e=" + e.getMessage());
							skipUpdate = true;
						}
					}

					if (taskAction.equalsIgnoreCase("freesql"))
					{
						try
						{
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "execute sql statement=" + taskValue);
							// Runs the task value as raw SQL on the writable database, bypassing
							// the content provider.
							moreDatabase.execSQL(taskValue);
						}
						catch (SQLException e)
						{
							MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: 1<" + taskValue + "> is niet uitgevoerd! e=" + e.getMessage());
						}
						catch (Exception e)
						{
							MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: 2<" + taskValue + "> is niet uitgevoerd! e=" + e.getMessage());
						}

						executionstartdtt = System.currentTimeMillis();

						// Status 0 is set whether or not the SQL succeeded, so a failing statement
						// is logged but not retried.
						_status = 0;
					}

					if (taskAction.equalsIgnoreCase("getappinfo"))
					{
						// Hands the work to MoRE and marks the task done at once, without waiting
						// for a result.
						MoRE.getInstance().startGetAppInfo();

						executionstartdtt = System.currentTimeMillis();

						_status = 0;
					}

					// Rows of unknown actions are also written here, with executionstartdtt 0 and
					// the _status left by the previous task. For example, after a successful get,
					// an unknown action's row gets status 2.
					if (!skipUpdate)
					{
						writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "[2] tibesend:=1 update uri=" + Uri.withAppendedPath(uriBase4update, Long.toString(id)).toString());

						values.put("executionstartdtt", executionstartdtt);
						values.put("status", _status);

						// The task fields are written back unchanged, next to the new start time
						// and status.
						values.put("taskid", taskId);
						values.put("taskaction", taskAction);
						values.put("taskvalue", taskValue);

						int count = providerClient.update(Uri.withAppendedPath(uriBase4update, Long.toString(id)), values, null, null);

						writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Aantal updates=" + count);
					}
				}
				while (cursor.moveToNext() == true && queueSizePDATasks <= MaxQueueSizePDATasks);
			}

			if (cursor != null)
			{
				// Closing here and again in the finally block (when not yet closed) also covers
				// the path where the loop throws.
				cursor.close();
			}
		}
		catch (Exception e)
		{
			writeToLog(LOG_SOURCE + "Kan processtask niet goed uitvoeren" + e);
		}			
		finally 
		{
			providerClient.release();
			
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "queueSizePDATasks=" + queueSizePDATasks);
			
			// Flags an overflowing batch. processUnfinishedPDATasks writes the same flag, so
			// whichever of the two finishes last decides its value.
			if (queueSizePDATasks > MaxQueueSizePDATasks)
				processQueuePDATasks = true;
			else
				processQueuePDATasks = false;
			
			ProcessingPDATasksStarted = false;

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}


	//***********************************************
	//Het opnieuw starten van onafgemaakte taken (status 2 of 3)
	private void processUnfinishedPDATasks()
	{
		// Looks at pdatask rows with status 2 or 3 and restarts those that were started more than
		// 10 minutes ago. A row is first marked done when a later completed task with the same
		// action and value exists. Only get, put and getappupdate are ever re-run.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";

		ProcessingUnfinishedPDATasksStarted = true;

		// With no connection nothing is restarted, and the flag is reset before the early return.
		if (isConnectedToInternet() == false)
		{
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Geen internet connectie, processUnfinishedPDATasks overslaan");
			ProcessingUnfinishedPDATasksStarted = false;
			return;
		}

		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Wel internet connectie, processUnfinishedPDATasks gestart");


		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;
		Cursor cursor =  null;

		int queueSizePDATasks = 0;
		Uri uriBase = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask");
		Uri uriBase4update = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask/");
		ContentValues values = new ContentValues();
		ContentValues values2 = new ContentValues();

		try
		{
			//Neem de taken met status 2 of 3 van de pdatask en start ze zo nodig opnieuw
			Uri uri = uriBase;

			// Status 2 is set when a web call has been started, and 3 comes from elsewhere. Both
			// count as unfinished.
			cursor = providerClient.query(uri, null, "status = 2 OR status = 3", null, null);
			if (cursor.moveToFirst())
			{
				queueSizePDATasks = 0;

				//de status blijft staan van de vorige taak als de actie hem niet zet
				int _status = 1;

				do
				{
					queueSizePDATasks++;

					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
					String taskAction = cursor.getString(cursor.getColumnIndex("taskaction"));
					String taskValue = cursor.getString(cursor.getColumnIndex("taskvalue"));
					Long executionstartdtt = cursor.getLong(cursor.getColumnIndex("executionstartdtt"));

					values.clear();
					values2.clear();

					boolean DoProcess = false;
					// The 10-minute window is fixed here and does not follow
					// TimerProcessUnfinishedPDATasksMin. Example: a start 12 minutes ago gives
					// 720000 ms, which is more than 600000, so the task is restarted.
					if (System.currentTimeMillis() - executionstartdtt> 10 * 60 * 1000)
					{
						DoProcess = true;
					}

					// Anything started less than 30 seconds ago (30000 ms) is left alone, because
					// its call may still be running.
					if (System.currentTimeMillis() - executionstartdtt < 1 * 30 * 1000)
					{
						//minder dan 30 sec oud, kan ook nog bezig zijn
						DoProcess = false;
					}

					if (DoProcess)
					{
						// If a completed pdatask with the same action and value finished after
						// this row's start time, the server already handled it. The row is set to
						// status 0 and not restarted.
						if (canfindPDATask(providerClient, taskAction, taskValue, executionstartdtt))
						{
							//zo ja => herstarten niet meer nodig (is gefixt door de webservice)
							//set status 0
							values.put("status", 0);
							DoProcess = false;
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Restart niet nodig update uri=" + Uri.withAppendedPath(uriBase4update, Long.toString(id)).toString());

							int count = providerClient.update(Uri.withAppendedPath(uriBase4update, Long.toString(id)), values, null, null);
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Aantal updates=" + count);
						}
					}

					// Checked for each row, so restarts stop once the connection drops and the
					// rows wait for the next tick.
					boolean internet = isConnectedToInternet();
					if (internet)
					{
						writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Restart? " + DoProcess + " Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue);
					}


					// Only the three web actions below are re-run. Other actions stuck at status 2
					// or 3 are left as they are.
					if (DoProcess == true)
					{
						//taak niet bijwerken als de actie mislukt of overgeslagen is
						boolean skipUpdate = false;

						if (taskAction.equalsIgnoreCase("get"))
						{
							if (internet)
							{
								try
								{
									//ws benaderen
									uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + taskValue + "_ws?_id_pdatask=" + Long.toString(id));
									writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start ophalen uri=" + uri.toString());

									providerClient.query(uri, null, null, null, null);

									// The new start time resets the 10-minute window, so a
									// restarted task is not retried again until that window has
									// passed.
									executionstartdtt = System.currentTimeMillis();

									//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
									_status = 2;
								}
								catch (Exception e)
								{
									writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren get taak niet gelukt" + e);
									skipUpdate = true;
								}
							}
							else
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Restart? " + DoProcess + " SKIP Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue);
								skipUpdate = true;
							}
						}

						if (taskAction.equalsIgnoreCase("put"))
						{
							if (internet)
							{
								try
								{
									//dbws benaderen
									uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + taskValue + "_dbws?_id_pdatask=" + Long.toString(id));
									putTable(providerClient, uri, taskValue);

									executionstartdtt = System.currentTimeMillis();
									//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
									_status = 2;
								}
								catch (Exception e)
								{
									writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren put taak niet gelukt" + e);
									skipUpdate = true;
								}
							}
							else
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Restart? " + DoProcess + " SKIP Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue);
								skipUpdate = true;
							}
						}

						if (taskAction.equalsIgnoreCase("getappupdate"))
						{
							if (internet)
							{
								try
								{
									//ws benaderen
									uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/getappupdate_ws?_id_pdatask=" + Long.toString(id) + "&_taskvalue_pdatask=" + taskValue.toString());

									writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Start ophalen uri=" + uri.toString());

									providerClient.query(uri, null, null, null, null);

									executionstartdtt = System.currentTimeMillis();
									//Altijd 2, de server webservice kan de oplossing of hebben, kan dan een foutcode zetten
									_status = 2;
								}
								catch (Exception e)
								{
									writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren getappupdate taak niet gelukt" + e);
									skipUpdate = true;
								}
							}
							else
							{
								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Restart? " + DoProcess + " SKIP Te verwerken task: " + Long.toString(id) + "," + taskId + ", " + taskAction + ", " + taskValue);
								skipUpdate = true;
							}
						}

						if (!skipUpdate)
						{
							// Unlike processPDATasks, only the start time and status are written;
							// the task fields are left as they are.
							values.put("executionstartdtt", executionstartdtt);
							values.put("status", _status);

							int count = providerClient.update(Uri.withAppendedPath(uriBase4update, Long.toString(id)), values, null, null);
							writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Aantal updates=" + count);
						}
					}
				} while (cursor.moveToNext() == true && queueSizePDATasks <= MaxQueueSizePDATasks);
			}

			if (cursor != null)
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			writeToLog(LOG_SOURCE + "Kan processtask niet goed uitvoeren" + e);
		}
		finally
		{
			providerClient.release();

			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "queueSizePDATasks=" + queueSizePDATasks);

			// Writes the same overflow flag as processPDATasks.
			if (queueSizePDATasks > MaxQueueSizePDATasks)
				processQueuePDATasks = true;
			else
				processQueuePDATasks = false;

			ProcessingUnfinishedPDATasksStarted = false;

			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}


	//***********************************************
	//Nieuwe taken ophalen via de webservice
	private void getNewTasks()
	{
		// Asks the provider to fetch new tasks from the server by querying pdatask_ws. The
		// returned cursor is only closed. Nothing runs when the device is offline.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";

		if (isConnectedToInternet() == false)
		{
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Geen internet connectie, getNewTasks overslaan");
			return;
		}

		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Wel internet connectie, getNewTasks gestart");

		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;

		Uri uri = null;

		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "getNewTasks");
		try
		{
			//ws benaderen
			uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask_ws");

			// The web call happens inside the provider's query. This code uses the result only to
			// close it.
			Cursor cursorWS = providerClient.query(uri, null, null, null, null);

			if (cursorWS != null)
			{
				cursorWS.close();
			}
		}
		catch (Exception e)
		{
			writeToLog(LOG_SOURCE + "getNewTasks niet gelukt: " + e.getMessage());
			Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "getNewTasks niet gelukt", e);
		}

		// Release is reached on both paths, because every exception in the try is caught above.
		providerClient.release();
	}


	//***********************************************
	//Taak put: de te versturen records van de tabel via de dbws aanbieden
	private void putTable(ContentProviderClient providerClient, Uri uri, String tableName) throws Exception
	{
		// Reads rows with tobesend = 1 from the table's _dbws URI. Unlike the resend selection,
		// NULL tobesend is not included here.
		Cursor c = providerClient.query(uri, null, "tobesend = 1", null, null);
		while (c != null && c.moveToNext())
		{
			// A fresh instance per row replaces the shared field, so a concurrent processResends
			// that reuses the field does not clear this row's values.
			valuesReSends = new ContentValues();
			valuesReSends.put("_id", c.getLong(c.getColumnIndex("_id")));
			insertRec2ValueReSends(c, tableName);
			// Inserting into the _dbws URI is how the provider sends the record. Exceptions
			// propagate to the caller, which then skips the task update.
			providerClient.insert(uri, valuesReSends);
		}
		if (c != null)
		{
			c.close();
		}
	}


	//***********************************************
	//Opnieuw aanbieden van nog niet verzonden records via de dbws
	private void processResends()
	{    
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
		
		// An atomic check-and-set on the service monitor. SendDirectAll runs this method on a
		// background thread while the timers run it on the main thread, so without the lock two
		// runs could both start.
		synchronized (this)
		{
			if (ReProcessingSendsStarted)
			{
				return;
			}
			ReProcessingSendsStarted = true;
		}

		// The flag must be reset before every early return, or no later run could start.
		if (isConnectedToInternet() == false)
		{
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Geen internet connectie, processResends overslaan");
			ReProcessingSendsStarted = false;
			return;
		}
		
		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Wel internet connectie, processResends gestart");

		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);

		int queueSizeResends = 0;
    	    
		try
		{		
		    for (String tableName : TableList)
		    {
		        // docupload rows are sent by processReUploads, and trip rows are never resent from
		        // here.
		        if (tableName.equalsIgnoreCase("docupload") || tableName.equalsIgnoreCase("trip"))
		        {
					//docupload gaat via processReUploads, trip wordt overgeslagen
		        }
		        else
		        {			    	
					Uri uri = null;

					try
					{
					    uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + tableName + "_dbws");
					    // Same pending selection as CountRecords2Send, but read from the table's
					    // _dbws URI. The rows are inserted back into that same URI to send them.
					    Cursor c = providerClient.query(uri, null, "((tobesend IS NULL) or (tobesend = 1)) and ((senddtt IS NULL) or (senddtt = 0))", null, null);
					    if (c != null && c.moveToFirst())
					    {
					    	do
					    	{
					    		// A single counter spans all tables, so the limit of
					    		// MaxQueueSizeResends + 1 rows applies to the whole run, not to
					    		// each table.
					    		queueSizeResends++;
					    		// The shared buffer is reused across rows; insertRec2ValueReSends
					    		// writes into it.
					    		if (valuesReSends == null)
					    			valuesReSends = new ContentValues();
					    		else
					    			valuesReSends.clear();
					    		    			    		
					    		long id = c.getLong(c.getColumnIndex("_id")); 
					    		
			    				valuesReSends.put("_id", c.getLong(c.getColumnIndex("_id")));

								writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "processResends resend table=" + tableName + " id=" + Long.toString(id));

			    				insertRec2ValueReSends(c, tableName);	
					    			
							   	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "processResends resend table=" + tableName + " id=" + Long.toString(id) + " filled valuesReSends ");					    		

								//INSERT
			    				providerClient.insert(uri, valuesReSends);

					    	}
					    	while (c.moveToNext() == true && queueSizeResends <= MaxQueueSizeResends);
					    }

					    if (c != null)
					    {
					        c.close();
					    }					    	
					}
					catch (Exception e)
					{
					   	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren put _dbws niet gelukt --> " + e);
					}
		        }

				// Example: if actlog has 30 pending rows, the inner loop stops after 26 (26 <= 25
				// is false). The run then breaks before the other tables, and processQueueResends
				// makes the queue timer continue after 3 minutes.
				if (queueSizeResends > MaxQueueSizeResends)
				{
					break;
				}
		    }
		}
		catch (Exception e)
		{
        	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan processresends niet goed uitvoeren --> " + e);
		}		
		finally 
		{
			providerClient.release();
			
	       	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "queueSizeResends=" + queueSizeResends);
	        
	        if (queueSizeResends > MaxQueueSizeResends)
	        	processQueueResends = true;
	        else
	        	processQueueResends = false;
	        
	        // Cleared in finally, so a failing run still lets the next tick start.
	        ReProcessingSendsStarted = false;
		}		
	}

	//***********************************************
	//de verwerken van een upload naar de PDA
	private void processReUploads()
	{
		// The client is acquired before the guard, so each early return below must release it.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";		
		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;		
		int queueSizeUploads = 0;

		synchronized (this)
		{
			// The same synchronized check-and-set as in processResends, for the upload flag.
			if (ReProcessingUploadsStarted)
			{
				providerClient.release();
				return;
			}
			ReProcessingUploadsStarted = true;
		}

		if (isConnectedToInternet() == false)
		{
	    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Geen internet connectie, processReUploads overslaan");
	    	providerClient.release();
	    	ReProcessingUploadsStarted = false;
	        return;
		}

		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]:" + " Wel internet connectie, processReUploads gestart");

		try
		{		
			// Pending rows are read from the plain docupload table but inserted into
			// docupload_dbws. processResends uses one _dbws URI for both steps.
			Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/docupload");

			//docupload records
			try
			{
                Uri uri_dbws = Uri  .parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/docupload_dbws");
				Cursor c = providerClient.query(uri, null, "((tobesend IS NULL) or (tobesend = 1)) and ((senddtt IS NULL) or (senddtt = 0))", null, null);
			    if (c != null && c.moveToFirst())
			    {
			    	queueSizeUploads = 0;
			    	
			    	do
			    	{
			    		// With MaxQueueSizeUploads at 5, at most six documents go out per run
			    		// before the overflow flag is set.
			    		queueSizeUploads++;
			    		
			       		if (valuesDocUpload == null)
			       			valuesDocUpload = new ContentValues();
			       		else
			       			valuesDocUpload.clear();			    		    			    		
			    		
		    			valuesDocUpload.put("_id", c.getLong(c.getColumnIndex("_id"))); 	   			
		    			insertRec2ValueDocUpload(c, "docupload");

		    			//INSERT
		    			providerClient.insert(uri_dbws, valuesDocUpload);
			    		
			    	}
			    	while (c.moveToNext() == true && queueSizeUploads <= MaxQueueSizeUploads);
			    	
			   	}
			    
			    if (c != null)
			    {
			    	c.close();
			    }
			}
			catch (Exception e)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren put _dbws niet gelukt" + e);
			}
		}
		catch (Exception e)
		{
        	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan processredownloads niet goed uitvoeren" + e);
		}		
		finally 
		{
			providerClient.release();
			
	       	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "queueSizeUploads=" + queueSizeUploads);

	        // Tells the queue timer to run uploads again after TimerProcessQueued_RS_DL_UL_Min
	        // minutes.
	        if (queueSizeUploads > MaxQueueSizeUploads)
	        	processQueueUploads = true;
	        else
	        	processQueueUploads = false;
	        
	        ReProcessingUploadsStarted = false;
		}		
	}	


	//***********************************************
    private void processCleanup()
	{    
		// Deletes rows that were sent long enough ago from each table in TableList, plus pdatask
		// rows stuck at status 2 for over a day, then cleans files. Runs on the main thread from
		// the cleanup timer.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
		
		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);
		ProcessingCleanupStarted = true;
    	    
		try
		{		
	       	// Starts at 31 days, 44640 minutes. The value is not reset per table, so a table in
	       	// neither list below keeps the window of the table before it. With the initVars order,
	       	// pdadevicedisplaymetrics follows trip and uses the short window.
	       	int tableAantalMin = 31 * 1440;

    		Iterator<String> tables = TableList.iterator();

 		    while (tables.hasNext()) 
 		    {
 		    	String tableName = tables.next();

				Uri uri = null;
 		    	try
 		    	{
 		    		uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/" + tableName);
 		    		// Most tables are aged by senddtt, the time they were sent. trip rows are aged
 		    		// by plandate instead.
 		    		String verzonddtt = "senddtt";
 		    		if (tableName.equalsIgnoreCase("pdatask"))
 		    			verzonddtt = "senddtt";
 		    		else if (tableName.equalsIgnoreCase("trip"))
 		    			verzonddtt = "plandate";
 		    		else
 			    		verzonddtt = "senddtt";

					// Short retention applies to pdatask, regis, actlog and trip; long retention
					// to pdamsgin, msgout, gpspos, mediainfo and docupload. Both come from the
					// config.
					if (tableName.equalsIgnoreCase("pdatask") || tableName.equalsIgnoreCase("regis") || tableName.equalsIgnoreCase("actlog")
							|| tableName.equalsIgnoreCase("trip"))
					{
						tableAantalMin = CleanupDaysShort * 1440;  //in minuten
					}
					if (tableName.equalsIgnoreCase("pdamsgin") || tableName.equalsIgnoreCase("msgout") || tableName.equalsIgnoreCase("gpspos")
							|| tableName.equalsIgnoreCase("mediainfo") || tableName.equalsIgnoreCase("docupload"))
					{
						tableAantalMin = CleanupDaysLong * 1440;  //in minuten
					}
 		    		
 		    		// Only rows with a send time are removed. With CleanupDaysShort at 1, the
 		    		// window is 1440 minutes, and SQLite's strftime('%s') seconds times 1000 gives
 		    		// the millisecond cutoff for one day ago.
 		    		int rowsAffected = providerClient.delete(uri, verzonddtt + " > 0 AND " + verzonddtt + " < strftime('%s', 'now', '-" + Integer.toString(tableAantalMin) + " minute') * 1000", null);
 		    		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + tableName + " Records deleted: " + rowsAffected);

 		    		if (tableName.equalsIgnoreCase("pdatask"))
 					{
						tableAantalMin = 24 * 60;
						// pdatask rows still at status 2 whose start is more than 24 hours old are
						// dropped as well, so a task that never completes does not stay forever.
						rowsAffected = providerClient.delete(uri, "executionstartdtt" + " IS NOT NULL AND " + "executionstartdtt" + " < strftime('%s', 'now', '-" + Integer.toString(tableAantalMin) + " minute') * 1000" + " AND " + "status" + " = " + 2, null);
						writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + tableName + " old status 2 Records deleted: " + rowsAffected);
					}
		    	}
		    	catch (Exception e)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Uitvoeren del niet gelukt" + e);
				}
 		    
 		    }

			// Runs after the table cleanup, so file checks see the docupload table as it is after
			// old rows were removed.
			cleanupFiles();
		}
		catch (Exception e)
		{
    		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan processcleanup niet goed uitvoeren" + e);
		}		
		finally 
		{
			ProcessingCleanupStarted = false;
			providerClient.release();
		}		
	}

	//***********************************************
	private void cleanupFiles()
	{
		// Deletes old crash-report files, and sign, media and docupload files that no docupload
		// row references once they are old enough. Each directory is listed separately, and a
		// missing directory gives an empty list.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";

		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);

		String filesDirPath = "";
		// Crash reports are kept for 5 days: 5 * 24 * 60 = 7200 minutes.
		int tableAantalMin = 5 * 24 * 60;
		String cleanupFile = "";
		boolean cleanUpSignFile = false;
		boolean fileDeleted = false;
		boolean filePresent = false;
		int i = 0;

		filesDirPath = buildExternalDirectoryPath("ACRA");
		String[] childFiles = new File(filesDirPath).list(null);
		// File.list returns null when the directory is missing or cannot be read, so it is treated
		// as empty.
		if (childFiles == null) childFiles = new String[0];
		for (i = 0; i < childFiles.length; i++)
		{
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga ACRA DELETEN: " + childFiles[i]);
			cleanupFile = filesDirPath + File.separator + childFiles[i];
			File f = new File(cleanupFile);

			try
			{
				if (f.exists())
				{
					//bestaat>5dagen dan deleten
					if (System.currentTimeMillis() - f.lastModified() > tableAantalMin * 60 * 1000)
					{
						cleanUpSignFile = true;
					}
					else
					{
						cleanUpSignFile = false;
					}

					if (cleanUpSignFile)
					{
						// delete returns false instead of throwing on failure; the check below
						// logs that case.
						fileDeleted = f.delete();
					}
				}
			}
			catch (Exception e)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan ACRA file niet verwijderen:" + cleanupFile + " err=" + e.getMessage());
			}

			if (cleanUpSignFile == true && fileDeleted == false)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan ACRA file niet verwijderen:" + cleanupFile);
			}

			if (cleanUpSignFile == false)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga ACRA file niet verwijderen, is nog niet oud genoeg");
			}

		}

		//sign, media en docupload bestanden na 1 dag opruimen
		tableAantalMin = 24 * 60;

		// From here on, files are kept while a docupload row names them. Unreferenced ones are
		// deleted once they are more than a day (86400000 ms) old.
		filesDirPath = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "sign");

		childFiles = new File(filesDirPath).list(null);
		if (childFiles == null) childFiles = new String[0];
		for (i = 0; i < childFiles.length; i++)
		{
			// A lookup that throws counts as not found, so the file then depends on its age alone.
			filePresent = canfindDocUpload(providerClient, childFiles[i]);
			if (filePresent == false)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga sign DELETEN: Niet gevonden in db:" + childFiles[i]);

				cleanupFile = filesDirPath + File.separator + childFiles[i];
				File f = new File(cleanupFile);

				try
				{
					if (f.exists())
					{
						//bestaat>1dag dan deleten
						if (System.currentTimeMillis() - f.lastModified() > tableAantalMin * 60 * 1000)
						{
							cleanUpSignFile = true;
						}
						else
						{
							cleanUpSignFile = false;
						}

						if (cleanUpSignFile)
						{
							fileDeleted = f.delete();
						}
					}
				}
				catch (Exception e)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan sign file niet verwijderen:" + cleanupFile + " err=" + e.getMessage());
				}

				if (cleanUpSignFile == true && fileDeleted == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan sign file niet verwijderen:" + cleanupFile);
				}

				if (cleanUpSignFile == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga sign file niet verwijderen, is nog niet oud genoeg");
				}

			}
			else
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Wel sign gevonden in db:" + childFiles[i]);
			}
		}

		filesDirPath = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "media");

		childFiles = new File(filesDirPath).list(null);
		if (childFiles == null) childFiles = new String[0];
		for (i = 0; i < childFiles.length; i++)
		{
			String tempChild = childFiles[i];
			// Thumbnails are matched to their media file. For example, "x_thumb.png" is looked up
			// as "x_media.jpg", so a thumbnail stays while its media file's row exists.
			if (tempChild.contains("thumb"))
			{
				//een thumbnail hoort bij het media bestand
				tempChild = tempChild.replace("thumb.png", "media.jpg");
			}

			filePresent = canfindDocUpload(providerClient, tempChild);
			if (filePresent == false)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga media DELETEN: Niet gevonden in db:" + childFiles[i]);

				cleanupFile = filesDirPath + File.separator + childFiles[i];
				File f = new File(cleanupFile);

				try
				{
					if (f.exists())
					{
						//bestaat>1dag dan deleten
						if (System.currentTimeMillis() - f.lastModified() > tableAantalMin * 60 * 1000)
						{
							cleanUpSignFile = true;
						}
						else
						{
							cleanUpSignFile = false;
						}

						if (cleanUpSignFile)
						{
							fileDeleted = f.delete();
						}
					}
				}
				catch (Exception e)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan media file niet verwijderen:" + cleanupFile + " err=" + e.getMessage());
				}

				if (cleanUpSignFile == true && fileDeleted == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan media file niet verwijderen:" + cleanupFile);
				}

				if (cleanUpSignFile == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan media file niet verwijderen, is nog niet oud genoeg");
				}
			}
			else
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Wel media gevonden in db:" + childFiles[i]);
			}
		}

		// Document files follow the same rule as sign files: kept while referenced, otherwise
		// deleted after one day.
		filesDirPath = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "docupload");

		childFiles = new File(filesDirPath).list(null);
		if (childFiles == null) childFiles = new String[0];
		for (i = 0; i < childFiles.length; i++)
		{
			filePresent = canfindDocUpload(providerClient, childFiles[i]);
			if (filePresent == false)
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Ga upload DELETEN: Niet gevonden in db:" + childFiles[i]);
				cleanupFile = filesDirPath + File.separator + childFiles[i];
				File f = new File(cleanupFile);

				try
				{
					if (f.exists())
					{
						//bestaat>1dag dan deleten
						if (System.currentTimeMillis() - f.lastModified() > tableAantalMin * 60 * 1000)
						{
							cleanUpSignFile = true;
						}
						else
						{
							cleanUpSignFile = false;
						}

						if (cleanUpSignFile)
						{
							fileDeleted = f.delete();
						}
					}
				}
				catch (Exception e)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan upload file niet verwijderen:" + cleanupFile + " err=" + e.getMessage());
				}

				if (cleanUpSignFile == true && fileDeleted == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan upload file niet verwijderen:" + cleanupFile);
				}

				if (cleanUpSignFile == false)
				{
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan upload file niet verwijderen, is nog niet oud genoeg");
				}
			}
			else
			{
				writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Wel upload gevonden in db:" + childFiles[i]);
			}
		}

		providerClient.release();
	}


    //**********************************************
    //Met regelmaat controleren of de licentie nog geldig is
    //Gekoppeld aan webservice checklicense
    public void checkLicense()
    {
		// Checks the license through the checklicense_ws provider URI, or, when offline, works out
		// how long since the last check and blocks the license after more than one day. The flag
		// lets the timer skip ticks while a check runs.
		String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
		ContentProviderClient providerClient = null;
		Cursor cursorWS_checklicense = null;

        int diffdays = 0;
        // Every path below resets the flag before returning.
        checkingLicense = true;

		if (isConnectedToInternet() == false)
		{
	    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Geen internet connectie, checkingLicense bijwerken");

			// Records the offline attempt as the current check time, and measures the gap from the
			// previous check with MoRE.calcDiffDays.
			MoRE.LicenseInfoHolder.CheckDTT = System.currentTimeMillis();

			diffdays = MoRE.calcDiffDays(MoRE.LicenseInfoHolder.PrevCheckDTT, MoRE.LicenseInfoHolder.CheckDTT);
			MoRE.writeToLog(LOG_SOURCE + "LicenseCheck: diffdays=" + diffdays); 

			// Example: a gap of 3 days gives diffdays 3, which is more than 1. Validity becomes 5
			// and the message shows "3" in place of __AANTALDAGEN__.
			if (diffdays > 1)
			{					
				MoRE.LicenseInfoHolder.Validity = 5;
				MoRE.LicenseInfoHolder.ValidityText = MoRE.res.getString(R.string.value_LicenseValid5).replace("__AANTALDAGEN__", Integer.toString(diffdays));
				// Once blocked, every timer worker except the license check stops at its
				// LicenseBlocked test.
				MoRE.LicenseInfoHolder.LicenseBlocked = true;
			}

			MoRE.getInstance().updateLicenseCheckInfoError();

            checkingLicense = false;
			return;
		}

		providerClient = getContentResolver().acquireContentProviderClient(authority);
		Uri uriCheckLicense = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/checklicense_ws");
		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: CheckLicense uriCheckLicense=" + uriCheckLicense.toString());

        try
	    {
	    	cursorWS_checklicense = null;
	    	// The provider performs the license web call inside this query and handles its
	    	// outcome. This code only closes the cursor.
	    	cursorWS_checklicense =  providerClient.query(uriCheckLicense, null, null, null, null);	    	
	    }
	    catch (Exception e)
	    {
	    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan webservice checklicense niet initieren");
	    }		
        
	    if (cursorWS_checklicense != null)
	    {
	    	cursorWS_checklicense.close();	    	
	    }

        checkingLicense = false;

        providerClient.release();
    }

	//************************************************
	private boolean canfindDocUpload(ContentProviderClient providerClient, String filename)
	{
		// True only when at least one docupload row has exactly this filename. Any exception gives
		// false.
		Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/docupload");
		try
		{
			// The filename is passed as a bound argument, so names with quotes are matched
			// literally.
			Cursor c = providerClient.query(uri, null, "filename = ?", new String[] { filename }, null);
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					c.close();
					return true;
				}
			}

			if (c != null)
			{
				c.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return false;
	}


	//************************************************
	private boolean canfindPDATask(ContentProviderClient providerClient, String taskAction, String taskValue, long lastCheckDTT)
	{
		//info opvragen op taskAction en taskValue
		Uri uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdatask");
		try
		{
			// Matches completed tasks (status 0) with the same action and value whose
			// executionfinishdtt is later than the stale row's start. The start time is appended
			// as a plain number.
			Cursor c = providerClient.query(uri, null, "taskaction = ?" + " AND taskvalue = ?" + " AND status = 0 AND executionfinishdtt > " + String.valueOf(lastCheckDTT), new String[] { taskAction, taskValue }, null);
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					c.close();
					return true;

				}
			}

			if (c != null)
			{
				c.close();
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return false;
	}


	//************************************************
	//Deze gaat over alle aan te bieden tabellen
	private void insertRec2ValueReSends(Cursor c, String tableName)
	{	
		// Copies the columns of the named table from the cursor into valuesReSends. Tables without
		// a branch here send only the _id the caller already put.
		if (tableName.equalsIgnoreCase("actlog"))
		{
			valuesReSends.put("createdtt", Long.valueOf(c.getLong(c.getColumnIndex("createdtt")))); 
			valuesReSends.put("activityid", c.getString(c.getColumnIndex("activityid"))); 
			valuesReSends.put("driverid", c.getString(c.getColumnIndex("driverid"))); 
			valuesReSends.put("truckid", c.getString(c.getColumnIndex("truckid"))); 
			valuesReSends.put("gpslongitude", Long.valueOf(c.getLong(c.getColumnIndex("gpslongitude")))); 
			valuesReSends.put("gpslatitude", Long.valueOf(c.getLong(c.getColumnIndex("gpslatitude")))); 
			valuesReSends.put("startdtt", Long.valueOf(c.getLong(c.getColumnIndex("startdtt")))); 
			valuesReSends.put("enddtt", Long.valueOf(c.getLong(c.getColumnIndex("enddtt")))); 
			valuesReSends.put("km", Integer.valueOf(c.getInt(c.getColumnIndex("km")))); 
			valuesReSends.put("fillstationid", c.getString(c.getColumnIndex("fillstationid"))); 
			valuesReSends.put("fuelliters", Integer.valueOf(c.getInt(c.getColumnIndex("fuelliters")))); 
			valuesReSends.put("textremarks", c.getString(c.getColumnIndex("textremarks"))); 
			valuesReSends.put("mediafilenames", c.getString(c.getColumnIndex("mediafilenames"))); 
            valuesReSends.put("datasourcecode", c.getString(c.getColumnIndex("datasourcecode"))); 
			valuesReSends.put("tripid", c.getString(c.getColumnIndex("tripid")));
			valuesReSends.put("tripactionid", c.getString(c.getColumnIndex("tripactionid")));
			valuesReSends.put("tripactivityid", c.getString(c.getColumnIndex("tripactivityid")));
			valuesReSends.put("principalname", c.getString(c.getColumnIndex("principalname")));
			valuesReSends.put("principaladdress", c.getString(c.getColumnIndex("principaladdress")));
			valuesReSends.put("principalplace", c.getString(c.getColumnIndex("principalplace")));
			valuesReSends.put("tripinfo", c.getString(c.getColumnIndex("tripinfo")));
			valuesReSends.put("documentnumber", c.getString(c.getColumnIndex("documentnumber")));
			valuesReSends.put("weight", c.getInt(c.getColumnIndex("weight")));
			valuesReSends.put("tollcost", c.getFloat(c.getColumnIndex("tollcost")));
			valuesReSends.put("trailerid", c.getString(c.getColumnIndex("trailerid")));
			valuesReSends.put("loadunloadinfo", c.getString(c.getColumnIndex("loadunloadinfo")));
			valuesReSends.put("fromplace", c.getString(c.getColumnIndex("fromplace")));
			valuesReSends.put("toplace", c.getString(c.getColumnIndex("toplace")));
			valuesReSends.put("tripactionremarks", c.getString(c.getColumnIndex("tripactionremarks")));
			valuesReSends.put("trailerdatasourcecode", c.getString(c.getColumnIndex("trailerdatasourcecode")));
			valuesReSends.put("trailerdescription", c.getString(c.getColumnIndex("trailerdescription")));
			valuesReSends.put("trailerlicenseplate", c.getString(c.getColumnIndex("trailerlicenseplate")));
			valuesReSends.put("principaldatasourcecode", c.getString(c.getColumnIndex("principaldatasourcecode")));
			valuesReSends.put("principalcode", c.getString(c.getColumnIndex("principalcode")));
			valuesReSends.put("tripdescription", c.getString(c.getColumnIndex("tripdescription")));
			valuesReSends.put("startkm", c.getInt(c.getColumnIndex("startkm")));
			valuesReSends.put("endkm", c.getInt(c.getColumnIndex("endkm")));
			valuesReSends.put("cleaningcode", c.getString(c.getColumnIndex("cleaningcode")));
			valuesReSends.put("ontrailerdatasourcecode", c.getString(c.getColumnIndex("ontrailerdatasourcecode")));
			valuesReSends.put("ontrailerid", c.getString(c.getColumnIndex("ontrailerid")));
			valuesReSends.put("ontrailerdescription", c.getString(c.getColumnIndex("ontrailerdescription")));
			valuesReSends.put("ontrailerlicenseplate", c.getString(c.getColumnIndex("ontrailerlicenseplate")));
			valuesReSends.put("truckfuellitersadblue", c.getInt(c.getColumnIndex("truckfuellitersadblue")));
			valuesReSends.put("coolerfuellitersdiesel", c.getInt(c.getColumnIndex("coolerfuellitersdiesel")));
			valuesReSends.put("cranefuellitersdiesel", c.getInt(c.getColumnIndex("cranefuellitersdiesel")));
			valuesReSends.put("volumem3", c.getFloat(c.getColumnIndex("volumem3")));
			valuesReSends.put("nightspend", c.getInt(c.getColumnIndex("nightspend")));
			valuesReSends.put("locationname", c.getString(c.getColumnIndex("locationname")));
		}
		
		if (tableName.equalsIgnoreCase("mediainfo"))
		{
			valuesReSends.put("filename", c.getString(c.getColumnIndex("filename")));
			valuesReSends.put("createdtt", Long.valueOf(c.getLong(c.getColumnIndex("createdtt")))); 
			valuesReSends.put("gpslongitude", Long.valueOf(c.getLong(c.getColumnIndex("gpslongitude")))); 
			valuesReSends.put("gpslatitude", Long.valueOf(c.getLong(c.getColumnIndex("gpslatitude")))); 
			valuesReSends.put("address1", c.getString(c.getColumnIndex("address1")));
			valuesReSends.put("address2", c.getString(c.getColumnIndex("address2")));
			valuesReSends.put("postalcode", c.getString(c.getColumnIndex("postalcode")));
			valuesReSends.put("place", c.getString(c.getColumnIndex("place")));
			valuesReSends.put("region", c.getString(c.getColumnIndex("region")));
			valuesReSends.put("country", c.getString(c.getColumnIndex("country")));

			valuesReSends.put("weathercondition", c.getString(c.getColumnIndex("weathercondition")));
			valuesReSends.put("temperature", c.getString(c.getColumnIndex("temperature")));
			valuesReSends.put("humidity", c.getString(c.getColumnIndex("humidity")));
			valuesReSends.put("windcondition", c.getString(c.getColumnIndex("windcondition")));
			valuesReSends.put("weathericonpath", c.getString(c.getColumnIndex("weathericonpath")));

			valuesReSends.put("textremarks", c.getString(c.getColumnIndex("textremarks")));
		}

		if (tableName.equalsIgnoreCase("gpspos"))
		{
			valuesReSends.put("createdtt", c.getLong(c.getColumnIndex("createdtt")));
			valuesReSends.put("driverid", c.getString(c.getColumnIndex("driverid")));
            valuesReSends.put("truckid", c.getString(c.getColumnIndex("truckid"))); 
            valuesReSends.put("gpsstatus", c.getInt(c.getColumnIndex("gpsstatus")));
            valuesReSends.put("gpslongitude", c.getInt(c.getColumnIndex("gpslongitude")));
            valuesReSends.put("gpslatitude", c.getInt(c.getColumnIndex("gpslatitude")));
            valuesReSends.put("direction", c.getInt(c.getColumnIndex("direction"))); 
            valuesReSends.put("speed", c.getInt(c.getColumnIndex("speed")));
            valuesReSends.put("distance", c.getInt(c.getColumnIndex("distance")));
            valuesReSends.put("gpsaccuracy", c.getFloat(c.getColumnIndex("gpsaccuracy")));
            valuesReSends.put("gpssatellitesinview", c.getInt(c.getColumnIndex("gpssatellitesinview")));
            valuesReSends.put("gpssatellitesinfix", c.getInt(c.getColumnIndex("gpssatellitesinfix")));
            valuesReSends.put("datasourcecode", c.getString(c.getColumnIndex("datasourcecode")));
            valuesReSends.put("tripid", c.getString(c.getColumnIndex("tripid")));
            valuesReSends.put("trailerid", c.getString(c.getColumnIndex("trailerid")));
		}
		
		if (tableName.equalsIgnoreCase("pdamsgin"))
		{
			valuesReSends.put("readdtt", Long.valueOf(c.getLong(c.getColumnIndex("readdtt")))); 
			valuesReSends.put("messageid", c.getString(c.getColumnIndex("messageid"))); 
		}

		if (tableName.equalsIgnoreCase("pdatask"))
		{
			valuesReSends.put("taskid", c.getString(c.getColumnIndex("taskid"))); 
			valuesReSends.put("taskaction", c.getString(c.getColumnIndex("taskaction"))); 
			valuesReSends.put("taskvalue", c.getString(c.getColumnIndex("taskvalue"))); 
		}
		
		if (tableName.equalsIgnoreCase("regis"))
		{
			valuesReSends.put("createdtt", Long.valueOf(c.getLong(c.getColumnIndex("createdtt")))); 
			valuesReSends.put("action", c.getString(c.getColumnIndex("action"))); 
            valuesReSends.put("moreversion", c.getString(c.getColumnIndex("moreversion")));
			valuesReSends.put("driverid", c.getString(c.getColumnIndex("driverid"))); 
			valuesReSends.put("truckid", c.getString(c.getColumnIndex("truckid"))); 
			valuesReSends.put("driveridold", c.getString(c.getColumnIndex("driveridold"))); 
			valuesReSends.put("truckidold", c.getString(c.getColumnIndex("truckidold"))); 
		}
		
		if (tableName.equalsIgnoreCase("msgout"))
		{
			valuesReSends.put("createdtt", Long.valueOf(c.getLong(c.getColumnIndex("createdtt")))); 
			valuesReSends.put("fromuserid", c.getString(c.getColumnIndex("fromuserid"))); 
			valuesReSends.put("fromusername", c.getString(c.getColumnIndex("fromusername"))); 
			valuesReSends.put("touserid", c.getString(c.getColumnIndex("touserid"))); 
			valuesReSends.put("tousername", c.getString(c.getColumnIndex("tousername"))); 
			valuesReSends.put("subject", c.getString(c.getColumnIndex("subject"))); 
			valuesReSends.put("messagetext", c.getString(c.getColumnIndex("messagetext"))); 
		}

		if (tableName.equalsIgnoreCase("pdadevicedisplaymetrics"))
		{
			// Unlike the other tables, createdtt is read as a string here.
			valuesReSends.put("createdtt", c.getString(c.getColumnIndex("createdtt")));
			valuesReSends.put("licuserid", c.getString(c.getColumnIndex("licuserid")));
			valuesReSends.put("widthpixels", c.getInt(c.getColumnIndex("widthpixels")));
			valuesReSends.put("heightpixels", c.getInt(c.getColumnIndex("heightpixels")));
			valuesReSends.put("density", c.getFloat(c.getColumnIndex("density")));
			valuesReSends.put("densitydpi", c.getInt(c.getColumnIndex("densitydpi")));
			valuesReSends.put("scaleddensity", c.getFloat(c.getColumnIndex("scaleddensity")));
			valuesReSends.put("widthdp", c.getInt(c.getColumnIndex("widthdp")));
			valuesReSends.put("heightdp", c.getInt(c.getColumnIndex("heightdp")));
			valuesReSends.put("xdpi", c.getFloat(c.getColumnIndex("xdpi")));
			valuesReSends.put("ydpi", c.getFloat(c.getColumnIndex("ydpi")));
			valuesReSends.put("screenlayoutsize", c.getString(c.getColumnIndex("screenlayoutsize")));
		}
	}


	//************************************************
	//Deze gaat over docupload
	private void insertRec2ValueDocUpload(Cursor c, String tableName)
	{	
		// Copies the five document columns into valuesDocUpload. Any other table name leaves only
		// the caller's _id.
		if (tableName.equalsIgnoreCase("docupload"))
		{
			valuesDocUpload.put("filename", c.getString(c.getColumnIndex("filename")));
			valuesDocUpload.put("createdtt", Long.valueOf(c.getLong(c.getColumnIndex("createdtt")))); 
			valuesDocUpload.put("docid", c.getString(c.getColumnIndex("docid"))); 
			valuesDocUpload.put("filetype", c.getString(c.getColumnIndex("filetype"))); 
			valuesDocUpload.put("textremarks", c.getString(c.getColumnIndex("textremarks"))); 			
		}
	}


    //**********************************************  
	//Config inlezen
	public boolean readConfig()
	{
		// Reads the first row of pdacentralpar into the static config fields. It returns false
		// when the table is empty or the query fails, and onCreate then schedules nothing.
		boolean result = true;
        String authority = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
		ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(authority);;
		Uri uri = null;
		Cursor cursor = null;

	    try 
	    {
	        uri = Uri.parse("content://adlog.more." + MoRE.AppId + ".data.MoREContentProvider/pdacentralpar");
	    	cursor = providerClient.query(uri, null, null, null, null);
	    	// Only the first row is read. Values not read here keep their defaults.
	    	if (cursor != null && cursor.getCount() > 0)
	    	{
	    		cursor.moveToFirst();
			    LogfileMaxSizeMb = cursor.getInt(cursor.getColumnIndex("maxlogfilesizemb"));
			    
			    TimerProcessPDATasksSec = cursor.getInt(cursor.getColumnIndex("timerprocesstaskssec"));
			    TimerResendDataMin = cursor.getInt(cursor.getColumnIndex("timerresenddatamin"));

                CleanupDaysShort = cursor.getInt(cursor.getColumnIndex("cleanupdaysshort"));
                CleanupDaysLong = cursor.getInt(cursor.getColumnIndex("cleanupdayslong"));
	    	}
	    	else
	    	{
	    		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen-1");
	    		result = false;
	    	}
	    } 
	    catch (Exception e) 
	    {
	    	writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen-2");
	    	result = false;	    
	    }
	    
		if (cursor != null) 
		{
			cursor.close();
		}

		if (result == false)
		{
			// The early return releases the provider client itself, since the release at the end
			// is skipped.
			providerClient.release();
			return result;
		}

		writeToLog(LOG_SOURCE + " Config: MAXLOGFILESIZEMB    = " + LogfileMaxSizeMb);

		writeToLog(LOG_SOURCE + " Config: TIMERPROCESSTASKSSEC= " + TimerProcessPDATasksSec);
		writeToLog(LOG_SOURCE + " Config: TIMERRESENDDATAMIN  = " + TimerResendDataMin);

        writeToLog(LOG_SOURCE + " Config: CLEANUPDAYSSHORT    = " + CleanupDaysShort);
        writeToLog(LOG_SOURCE + " Config: CLEANUPDAYSLONG     = " + CleanupDaysLong);

		providerClient.release();

		return result;
	}


	//***********************************************
	//Initializatie van alle vars
	//Tabellen toevoegen die wel verstuurd moeten worden
	private void initVars()
	{  
        // Called once from onCreate and never cleared, so calling it again would add every table
        // twice. The order matters for resend priority and for the cleanup window carry-over.
        TableList.add("actlog");
		TableList.add("gpspos");
        TableList.add("pdamsgin");
        TableList.add("pdatask");
        TableList.add("regis");
        TableList.add("msgout");
		TableList.add("mediainfo");
		TableList.add("docupload");
		TableList.add("trip");
        TableList.add("pdadevicedisplaymetrics");
	}

    //**********************************************
    public void writeToLog(String message)
    {
    	// Appends a timestamped line to the process-tasks log, clearing the file first when it has
    	// grown past LogfileMaxSizeMb. It holds the service monitor, the same one the send workers
    	// use for their start guards.
    	synchronized(this)
    	{
	    	Date date = new Date();
			boolean clearFile = false;
	
	    	try
	    	{
	    		// The log path is <external
	    		// storage>/adlog/more<AppId>/log/<MoRE.LogfileProcessTasks>.
	    		String filesDirPath = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId);
	    		long filesize = (new File(filesDirPath + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileProcessTasks)).length();
	
	    		// Example: a file of 3355443 bytes is 3.2 MB, which is more than 3, so it is
	    		// emptied before this message is written.
	    		if (((filesize / 1024.0) / 1024.0) > LogfileMaxSizeMb) 
	    		{ 
	    			//clear all items
	    			new FileWriter(filesDirPath + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileProcessTasks, clearFile).close();
	    			// Marks that the file was just emptied, so a "Logfile truncated" line goes in
	    			// before the message.
	    			clearFile = true;
	    		}

	    		// Opened in append mode, so each call adds one line; the file is emptied only by
	    		// the size check above.
	    		FileWriter errorFW = new FileWriter(filesDirPath + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileProcessTasks, true);

	    		try
	    		{
	    			if (clearFile) errorFW.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(date) + " Logfile truncated" + "\n");
	    			errorFW.write(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(date) + " " + message + "\n");
	    		}
	    		finally
	    		{
	    			errorFW.close();
	    		}
	    	}
	    	catch (Exception e)
			{
	    		Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", e);
	    		// FileWriter fails when the log directory does not exist or cannot be written, and
	    		// any such failure stops the whole service.
	    		this.stopSelf();
			}
    	}
    }


	//**********************************************
	//Logbestand truncaten als deze te groot wordt
	public void truncateLogfile()
	{
		// Runs once in onCreate after readConfig, so the size limit from the config applies. It
		// empties the file when it is too large.
		synchronized(this)
		{
			try
			{
				String filesDirPath = buildExternalDirectoryPath("adlog", "more" + MoRE.AppId);
				long filesize = (new File(filesDirPath + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileProcessTasks)).length();

				if (((filesize / 1024.0) / 1024.0) > LogfileMaxSizeMb)
				{
					//clear all items
					new FileWriter(filesDirPath + File.separatorChar + LogfileDir + File.separatorChar + MoRE.LogfileProcessTasks, false).close();
					// writeToLog takes the same monitor again, which Java's reentrant locks allow.
					writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Logfile truncated");
				}
			}
			catch (Exception e)
			{
				Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan logfile niet truncaten", e);
				this.stopSelf();
			}
		}
	}


    //****************************
    public String buildExternalDirectoryPath(String... subfolders)
    {
        // Example: ("adlog", "more" + AppId, "sign") gives <external
        // storage>/adlog/more<AppId>/sign. No directory is created.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory());

        for(String subfolder : subfolders)
        {
            sb.append(File.separatorChar);
            sb.append(subfolder);
        }

        return sb.toString();
    }


    //**********************************************  
	//is aangeloged op het web of niet, zet indien niet de global variable
	public boolean isConnectedToInternet()
	{
	    // Returns true when any network reported by getAllNetworkInfo is CONNECTED, whatever its
	    // type, and stores the result in HasWebConnection.
	    ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

	    if (conMgr != null)
	    {
		    NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
	        
	        if (netInfo != null)
	        {
	            for (int i=0; i< netInfo.length; i++)
	            {
	                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                	//internet wel beschikbaar
	                	HasWebConnection = true;
	                	return true;
	                }
	            }
	        }
	    }

    	// Reached when there is no ConnectivityManager, no network list or no connected network;
    	// all three count as offline.
    	HasWebConnection = false;
    	return false;
	}
}
