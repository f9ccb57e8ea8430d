package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.services.IprocessMoRETasksService;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class MoRE extends Application
{
	private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";
	public static String AppId = "transport";
	public static String AppDeviceId = "";
	public static String htmlfileName = "";
	public static String tagsString = "";
	public static String valuesString = "";
	/**
	 * Shared static state, read by setHTMLInfo and by the license update methods.
	 */
	public static LicenseInfo LicenseInfoHolder = new LicenseInfo();
	public static      String       SoundFile                   = "14_fietsbel";
	public static IprocessMoRETasksService processTasksService = null;
	public static boolean processTasksServiceBound      = false;

	/** Set up list with background task for each sound file in progress. */
	private Map<String, PlayNotificationTask> mNotificationSoundInProgress = new HashMap<String, PlayNotificationTask>();
	/**
	 * Background task for playing the Notification sound file.
	 */
	public class PlayNotificationTask extends AsyncTask<String, String, String>
	{
		/**
		 * Runs on a worker thread. The filename passed to execute is handed back so onPostExecute
		 * can report which file finished.
		 */
		@Override
		protected String doInBackground(String... arg0)
		{
			
			try
			{
				// wait 500 milliseconds unless the sound status is 2
				if (NotificationSoundStatus != 2) Thread.sleep(500);
				
				// Looping is switched off and playback is rewound each time, so every call plays
				// the sound once from the start.
				MediaPlayerNotification.setLooping(false);
				MediaPlayerNotification.seekTo(0);
				MediaPlayerNotification.start();
			}
			catch (Exception e)
			{
				writeToLog(LOG_SOURCE + "play notification sound error=" + e.getMessage());
			}

			return arg0[0];
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
			// no updating necessary
		}

		/**
		 * Runs on the main thread after doInBackground. Failures from the completion call are only
		 * logged.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				getInstance().playNotificationSoundComplete(result);
			}
			catch (Exception e)
			{
				writeToLog(LOG_SOURCE + " post execute error=" + e.getMessage());
			}
		}
	}

	//--------------------------------------------------------------------------
	public static class PDATaskInfo
	{
		/**
		 * Filled by getPDATask from the columns taskid, taskaction and taskvalue.
		 */
		public String TaskId;
		public String TaskAction;
		public String TaskValue;
	}

	//--------------------------------------------------------------------------
	/** Play notification sound */
	public void startPlayNotification()
	{
		// The map serves as the lock for the check-and-put below, so two callers cannot both start
		// a task for the same file.
		synchronized (mNotificationSoundInProgress)
		{
			// This full path is the map key. With the default SoundFile it ends in
			// 14_fietsbel.wav.
			String filename = FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds") + File.separatorChar + MoRE.SoundFile + ".wav";

			PlayNotificationTask notificationTask;

			// only start a task when this file isn't in progress already
			notificationTask = getNotificationSoundTask(filename);

			if (notificationTask == null)
			{
				notificationTask = new PlayNotificationTask();
				notificationTask.execute(filename);

				// The task is stored after execute, still inside the lock, so the next caller
				// finds it.
				mNotificationSoundInProgress.put(filename, notificationTask);
			}
		}
	}

	//--------------------------------------------------------------------------
	public final void startGetAppInfo()
	{
		GetAppInfo task = new GetAppInfo();
		task.execute();
	}

	//--------------------------------------------------------------------------
	public final void sendLicenseRequest()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri licenseRequestUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/requestlicense_ws");

		Cursor licenseRequestCursor = null;
		try
		{
			// Only the query itself matters here. The cursor is closed unread and any failure is
			// dropped.
			licenseRequestCursor = mContentProviderClient.query(licenseRequestUri, null, null, null, null);
		}
		catch (Exception e)
		{
			// errors are ignored here
		}

		if (licenseRequestCursor != null)
		{
			licenseRequestCursor.close();
		}

		mContentProviderClient.release();

	}

	//--------------------------------------------------------------------------
	public final void sendLicenseActivation()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri licenseRequestUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/activatelicense_ws");

		Cursor licenseRequestCursor = null;
		try
		{
			// Only the query itself matters here. The cursor is closed unread and any failure is
			// dropped.
			licenseRequestCursor = mContentProviderClient.query(licenseRequestUri, null, null, null, null);
		}
		catch (Exception e)
		{
			// errors are ignored here
		}

		if (licenseRequestCursor != null)
		{
			licenseRequestCursor.close();
		}

		mContentProviderClient.release();

	}

	//--------------------------------------------------------------------------
	public String getDevicePhoneNumber()
	{
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String ph = tMgr.getLine1Number();
		// A missing number becomes an empty string, so callers never get null.
		if (ph == null) ph = "";
		return ph;
	}

	//--------------------------------------------------------------------------
	public final boolean canfindMediaInfo(ContentProviderClient client, String filename_)
	{
		Uri mediainfoUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/mediainfo");

		boolean canfindMediaInfo = false;
		try
		{
			Cursor mediainfoCursor = client.query(mediainfoUri, null, "filename = ?", new String[] { filename_ }, null);

			if (mediainfoCursor != null && mediainfoCursor.getCount() > 0)
			{
				canfindMediaInfo = true;
				mediainfoCursor.close();
			}
			else if (mediainfoCursor != null)
			{
				mediainfoCursor.close();
			}

		}
		catch (Exception e)
		{
			// nothing to do here
		}

		return canfindMediaInfo;
	}

	//--------------------------------------------------------------------------
	public final long findMediaInfo(ContentProviderClient client, String filename_)
	{
		Uri mediainfoUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/mediainfo");

		// Returns 0 when there is no row, the cursor is null or the query fails. With several
		// matches, the first row's _id is used.
		long _mediainfoid = 0;
		try
		{
			Cursor mediainfoCursor = client.query(mediainfoUri, null, "filename = ?", new String[] { filename_ }, null);

			if (mediainfoCursor != null && mediainfoCursor.getCount() > 0)
			{
				// find first
				mediainfoCursor.moveToFirst();

				_mediainfoid = mediainfoCursor.getLong(mediainfoCursor.getColumnIndex("_id"));

				mediainfoCursor.close();
			}
			else if (mediainfoCursor != null)
			{
				mediainfoCursor.close();
			}

		}
		catch (Exception e)
		{
			// nothing to do here
		}

		return _mediainfoid;
	}

	//--------------------------------------------------------------------------
	public final boolean canfindDocUpload(ContentProviderClient client, String filename_)
	{
		Uri docuploadUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");

		boolean canfindDocUpload = false;
		try
		{
			Cursor docuploadCursor = client.query(docuploadUri, null, "filename = ?", new String[] { filename_ }, null);

			if (docuploadCursor != null && docuploadCursor.getCount() > 0)
			{
				canfindDocUpload = true;
				docuploadCursor.close();
			}
			else if (docuploadCursor != null)
			{
				docuploadCursor.close();
			}

		}
		catch (Exception e)
		{
			// nothing to do here
		}

		return canfindDocUpload;
	}

	//--------------------------------------------------------------------------
	public final boolean canfindPrincipal(String sOther, long id)
	{
		ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri principalUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");

		boolean canfindPrincipal = false;
		Cursor principalCursor = null;
		try
		{
			// Matches only DRIVER or PLANNING rows, ignores case in the name, and leaves out the
			// row with this id, so a record being edited does not count as a duplicate of itself.
			// The name is passed as a bound argument.
			principalCursor = client.query(principalUri, null,
					"(datasourcecode = 'DRIVER' OR datasourcecode = 'PLANNING') AND name = ? COLLATE NOCASE AND _id <> " + Long.toString(id), new String[] { sOther }, null);

			if (principalCursor != null && principalCursor.getCount() > 0)
			{
				canfindPrincipal = true;
			}
		}
		catch (Exception e)
		{
			// nothing to do here
		}

		if (principalCursor != null)
		{
			principalCursor.close();
		}

		client.release();

		return canfindPrincipal;
	}

	//--------------------------------------------------------------------------
	public final boolean canfindTrailer(String sOther, long id)
	{
		ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
		Uri trailerUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");

		boolean canfindTrailer = false;
		Cursor trailerCursor = null;
		try
		{
			// Same rule as canfindPrincipal, applied to the trailer description.
			trailerCursor = client.query(trailerUri, null,
					"(datasourcecode = 'DRIVER' OR datasourcecode = 'PLANNING') AND description = ? COLLATE NOCASE AND _id <> "
							+ Long.toString(id), new String[] { sOther }, null);

			if (trailerCursor != null && trailerCursor.getCount() > 0)
			{
				canfindTrailer = true;
			}
		}
		catch (Exception e)
		{
			// nothing to do here
		}

		if (trailerCursor != null)
		{
			trailerCursor.close();
		}

		client.release();

		return canfindTrailer;
	}

	//--------------------------------------------------------------------------
	public final long findDocUpload(ContentProviderClient client, String filename_)
	{
		Uri docuploadUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");

		// Returns 0 when there is no row, the cursor is null or the query fails. With several
		// matches, the first row's _id is used.
		long _docuploadid = 0;
		try
		{
			Cursor docuploadCursor = client.query(docuploadUri, null, "filename = ?", new String[] { filename_ }, null);

			if (docuploadCursor != null && docuploadCursor.getCount() > 0)
			{
				// find first
				docuploadCursor.moveToFirst();

				_docuploadid = docuploadCursor.getLong(docuploadCursor.getColumnIndex("_id"));

				docuploadCursor.close();
			}
			else if (docuploadCursor != null)
			{
				docuploadCursor.close();
			}

		}
		catch (Exception e)
		{
			// nothing to do here
		}

		return _docuploadid;
	}

	//--------------------------------------------------------------------------
	public final PDATaskInfo getPDATask(int taskId_)
	{
		ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri pdaTaskUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatask");

		// All three fields start as empty strings, so callers get "" when the task is missing or
		// the query fails.
		PDATaskInfo pdaTaskInfo = new PDATaskInfo();
		pdaTaskInfo.TaskId = "";
		pdaTaskInfo.TaskAction = "";
		pdaTaskInfo.TaskValue = "";

		Cursor pdaTaskCursor = null;
		try
		{
			pdaTaskCursor = client.query(pdaTaskUri, null, "_id = " + taskId_, null, null);

			if (pdaTaskCursor != null && pdaTaskCursor.getCount() > 0)
			{
				// find first
				pdaTaskCursor.moveToFirst();

				// get the fields
				pdaTaskInfo.TaskId = pdaTaskCursor.getString(pdaTaskCursor.getColumnIndex("taskid"));
				pdaTaskInfo.TaskAction = pdaTaskCursor.getString(pdaTaskCursor.getColumnIndex("taskaction"));
				pdaTaskInfo.TaskValue = pdaTaskCursor.getString(pdaTaskCursor.getColumnIndex("taskvalue"));
			}
		}
		catch (Exception e)
		{
			// nothing to do here
		}

		if (pdaTaskCursor != null)
		{
			pdaTaskCursor.close();
		}

		client.release();

		return pdaTaskInfo;
	}

	//--------------------------------------------------------------------------
	public int getNumOfRecordsToBeSend()
	{
		int nrows = 0;

		try
		{
			// Reports 0 until the service is bound.
			if (processTasksServiceBound && (processTasksService != null))
			{
				nrows = processTasksService.countRecords2Send();
			}

		}
		catch (RemoteException e)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan ToBeSend status niet opvragen:" + e.getMessage());
			// After a remote failure, bindServiceProcessTask is called and this call reports 0.
			MoRE.getInstance().bindServiceProcessTask();

			nrows = 0;
		}
		return nrows;
	}
	//--------------------------------------------------------------------------
	public boolean isConnectedToInternet()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			// Any network in the CONNECTED state counts, not only the active one.
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	//--------------------------------------------------------------------------
	/**
	 * Sends queued data immediately
	 */
	public static final void sendNow()
	{
		try
		{
			// When the service is not bound, the request is only logged and not kept for later.
			if ((processTasksService != null) && processTasksServiceBound)
			{
				processTasksService.sendDirect();
			}
			else
			{
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: "
						 + "sendNow() wachten op processTasksService...");
			}
		}
		catch (RemoteException ex)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "[1]Kan sound niet afspelen: " +  ex.getMessage());
		}
		catch (Exception ex)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "[2]Kan sound niet afspelen: " +  ex.getMessage());
		}
	}
	//--------------------------------------------------------------------------
	public String createContentHTMLFile(String htmlFileName, String tags, String values)
	{

		// With the default AppId this directory part is "moretransport". The asset read and the
		// file written share the name htmlFileName.
		String HTMLFilesDirPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId, "temp");

		String filePath = HTMLFilesDirPath + File.separator + htmlFileName;

		// Tags and values are paired by position, so values must split into at least as many parts
		// as tags.
		String[] tagsArray = tags.split("\\|");
		String[] valuesArray = values.split("\\|");


		try
		{

			// Input and output both use ISO-8859-1, so each character outside the tags is written
			// back as the same byte.
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(htmlFileName),Charset.forName("ISO-8859-1")));

			// Write the output to a file
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath),Charset.forName("ISO-8859-1")));

			String str = in.readLine();
			while (str != null)
			{
				// replace every tag with its value
				String strCopy = new String(str.substring(0));
				for (int i = 0; i < tagsArray.length; i++){
					// replaceAll reads each tag as a regular expression. The tags set in
					// setHTMLInfo hold only letters and underscores, so they match literally.
					strCopy = strCopy.replaceAll(tagsArray[i], valuesArray[i]);
				}
				// readLine drops line terminators and none are written back, so the output holds
				// the template's lines run together.
				out.write(strCopy);

				str = in.readLine();
			}
			in.close();
			out.close();
		}
		catch (IOException e)
		{

		}

		// The path is returned whether or not the file could be written.
		return filePath;

	}
	//--------------------------------------------------------------------------
	// Update License Check DTT
	public final void updateLicenseCheckDTT()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri checkDTTUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");

		ContentValues contentValues = new ContentValues();
		contentValues.put("liccheckdtt", LicenseInfoHolder.CheckDTT);

		try
		{
			mContentProviderClient.update(checkDTTUri, contentValues, null, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}


		mContentProviderClient.release();

	}

	//--------------------------------------------------------------------------
	// update license check info with the LicenseInfo
	public final void updateLicenseCheckInfo()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri mLicenseInfoUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");

		ContentValues contentValues = new ContentValues();
		contentValues.put("licvalidity", LicenseInfoHolder.Validity);
		contentValues.put("licvaliditytext", LicenseInfoHolder.ValidityText);
		contentValues.put("licdatefrom", LicenseInfoHolder.DateFrom);
		contentValues.put("licdateupto", LicenseInfoHolder.DateUpto);
		contentValues.put("liccheckdtt", LicenseInfoHolder.CheckDTT);
		contentValues.put("licprevcheckdtt", LicenseInfoHolder.PrevCheckDTT);
		// The flag is stored as 1 or 0.
		contentValues.put("liclicenseblocked", LicenseInfoHolder.LicenseBlocked ? 1 : 0);

		try
		{
			// A null selection applies the update to every pdadevicepar row.
			mContentProviderClient.update(mLicenseInfoUri, contentValues, null, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}


		mContentProviderClient.release();

	}

	//--------------------------------------------------------------------------
	// update license check info after an error (validity, text, blocked and check time only)
	public final void updateLicenseCheckInfoError()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri mLicenseInfoUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");

		// Only validity, text, the blocked flag and the check time change. The dates and the
		// previous check time keep their stored values.
		ContentValues contentValues = new ContentValues();
		contentValues.put("licvalidity", LicenseInfoHolder.Validity);
		contentValues.put("licvaliditytext", LicenseInfoHolder.ValidityText);
		contentValues.put("liclicenseblocked", LicenseInfoHolder.LicenseBlocked ? 1 : 0);
		contentValues.put("liccheckdtt", LicenseInfoHolder.CheckDTT);

		try
		{
			mContentProviderClient.update(mLicenseInfoUri, contentValues, null, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}


		mContentProviderClient.release();

	}
	//--------------------------------------------------------------------------

	public static void setHTMLInfo()
	{

		// An empty AppServerDNS selects the plain info page with no tags to fill. Otherwise,
		// Validity 0 picks the valid-license page and any other value picks the invalid one, which
		// also fills __REDEN__ with ValidityText.
		if (LicenseInfoHolder.AppServerDNS.equalsIgnoreCase(""))
		{
			htmlfileName = "-transport_info.html";
			tagsString = "";
			valuesString = "";

		}
		else if (LicenseInfoHolder.Validity == 0)
		{
			htmlfileName = "-licentie_actief_geldig.html";
			tagsString = "__APPDEVICEID__|__KLANTKODE__|__USERID__|__VALIDFROM__|__VALIDUPTO__";
			// Values are joined with "|" in the same order as tagsString, because
			// createContentHTMLFile pairs tags and values by index after splitting both on "|". A
			// value that itself holds "|" shifts every later value. Dates are read as yyyyMMdd and
			// shown as dd-MM-yyyy, so "12345678" becomes "78-56-1234". An empty or "???" date
			// becomes "--".
			valuesString = AppDeviceId + "|" +
					LicenseInfoHolder.ClientCode + "|" +
					LicenseInfoHolder.UserId+ "|" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(6, 8) : "") + "-" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(4, 6) : "") + "-" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(0, 4) : "") + "|" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(6, 8) : "") + "-" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(4, 6) : "") + "-" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(0, 4) : "");

		}
		else if (LicenseInfoHolder.Validity != 0)
		{
			htmlfileName = "-licentie_actief_ongeldig.html";
			tagsString = "__APPDEVICEID__|__KLANTKODE__|__USERID__|__VALIDFROM__|__VALIDUPTO__|__REDEN__";
			valuesString = AppDeviceId + "|" +
					LicenseInfoHolder.ClientCode + "|" +
					LicenseInfoHolder.UserId+ "|" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(6, 8) : "") + "-" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(4, 6) : "") + "-" +
					(!LicenseInfoHolder.DateFrom.isEmpty() && !LicenseInfoHolder.DateFrom.equalsIgnoreCase("???") && LicenseInfoHolder.DateFrom != null ? LicenseInfoHolder.DateFrom.substring(0, 4) : "") + "|" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(6, 8) : "") + "-" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(4, 6) : "") + "-" +
					(!LicenseInfoHolder.DateUpto.isEmpty() && !LicenseInfoHolder.DateUpto.equalsIgnoreCase("???") && LicenseInfoHolder.DateUpto != null ? LicenseInfoHolder.DateUpto.substring(0, 4) : "") + "|" +
					LicenseInfoHolder.ValidityText;

		}

	}

	//--------------------------------------------------------------------------
	public static int calcDiffDays(Long fromDate, Long toDate)
	{
		// Both arguments are unboxed when passed to setTimeInMillis, so a null argument throws
		// NullPointerException.
		Calendar startCal, endCal;

		// start date
		startCal = Calendar.getInstance();
		// Both ends are cut back to local midnight before subtracting, so only the calendar date
		// counts: 23:00 on one day to 01:00 on the next gives 1, not 0. Clearing HOUR_OF_DAY alone
		// can leave HOUR and AM_PM to fix the hour, so HOUR_OF_DAY is then set to 0 explicitly.
		startCal.setTimeInMillis(fromDate);
		// remove time
		startCal.clear(Calendar.HOUR_OF_DAY);
		startCal.clear(Calendar.MINUTE);
		startCal.clear(Calendar.SECOND);
		startCal.clear(Calendar.MILLISECOND);
		// must start on 0
		startCal.set(Calendar.HOUR_OF_DAY, 0);

		// end date
		endCal = Calendar.getInstance();
		endCal.setTimeInMillis(toDate);
		// remove time
		endCal.clear(Calendar.HOUR_OF_DAY);
		endCal.clear(Calendar.MINUTE);
		endCal.clear(Calendar.SECOND);
		endCal.clear(Calendar.MILLISECOND);
		// must start on 0
		endCal.set(Calendar.HOUR_OF_DAY, 0);
		// One day is 86,400,000 ms, so a difference of 259,200,000 ms gives 3. The division
		// truncates toward zero, and a toDate before fromDate gives a negative count.
		long diffDays = endCal.getTimeInMillis() - startCal.getTimeInMillis();
		// milliseconds to seconds to hours to days 
		long days = diffDays / 1000 / 60 / 60 / 24; 
		return (int)days;
	}
	//--------------------------------------------------------------------------
	public static final void checkLicense()
	{
		try
		{
			// When the service is not bound, the check is only logged and not kept for later.
			if ((processTasksService != null) && processTasksServiceBound)

			{
				processTasksService.checkLicense();
			}
			else
			{
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: "
							+ "service processTasksService niet beschikbaar...");
			}
		}
		catch (RemoteException ex)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "[1]Kan checllicense niet uitvoeren: " + ex.getMessage());
		}
		catch (Exception ex)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "[2]Kan checllicense niet uitvoeren: " + ex.getMessage());
		}
	}

}
//--------------------------------------------------------------------------
