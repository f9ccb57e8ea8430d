package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import org.acra.annotation.ReportsCrashes;

/**
 * Application subclass whose onCreate runs once per process before any activity starts. Its static
 * fields hold process-wide state that other classes read and write directly, so values last until
 * the process dies.
 */
@ReportsCrashes
public class MoRE extends Application {
	private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";
	public static String AppId = "transport";
	public static String AppDeviceId = "";
	public static String AppCheckId = ""; // GUID
	public static LicenseInfo LicenseInfoHolder = new LicenseInfo();
	public static int ImageQualityPercentage;
	public static String VideoQuality;
	public static int ImageSizeWidth;
	public static int ImageSizeHeight;
	public static int MaxVideoFileSizeMb;
	private SharedPreferences Prefs;
	public static String PrincipalLevel;
	public static Integer TimerStatusBarSec;
	public static boolean ModuleTnT = false;
	public static boolean ModuleDagstaat = false;
	public static boolean ModuleMedia = false;

	// Data to check if more(driving activities) are running
	// vars to start NFC, dialog or signalize that local pars must be updated
	public static boolean RegisterDrivingActivity = false;
	public static boolean ServiceStarted = false;
	public static boolean DriverChange = false;
	public static boolean TruckChange = false;
	//
	public static String TrailerDataSourceCode = "";
	public static String TrailerDescription = "";
	public static String TrailerLicensePlate = "";
	public static String RunningDataSourceCode = "";
	public static String RunningTripId = "";
	public static Long RunningTripActionID = 0L;

    // Data view in client supporting (receive data only, short lived)
    public static String DriverId = "";
    public static String TruckId = "";
    public static String TrailerId = "";

    // Data saved by client for use on next client start
     public static String LocalParDriverId = "";
     public static String LocalParTruckId = "";
     public static String LocalParTrailerId = "";
     public static int LocalParKm = 0;
     public static boolean LocalParServiceStarted = false;

	// Parameter values Central
	public static Integer LogfileMaxSizeMb = 3;

	public static String MainMenuItem1 = "BD";
	public static String MainMenuItem2 = "LA";
	public static String MainMenuItem3 = "LO";
	public static String MainMenuItem4 = "OV";
	public static String MainMenuItem5 = "TA";
	public static String MainMenuItem6 = "PZ";
	public static String MainMenuItem7 = "";
	public static String MainMenuItem8 = "ED";

	public static String PlusMenuItem1 = "BO";
	public static String PlusMenuItem2 = "BV";
	public static String PlusMenuItem3 = "TB";
	public static String PlusMenuItem4 = "";
	public static String PlusMenuItem5 = "";
	public static String PlusMenuItem6 = "";
	public static String PlusMenuItem7 = "";
	public static String PlusMenuItem8 = "";

	// Storage and install parameter values
	public static int MinimumRequiredStorageSpaceMB = 50;
	public static int MaxNumberOfInstallSkips = 3;

	// Other public vars
	public static ActivityInfo ActivityInfoHolder = new ActivityInfo();
	public static String MoREVersion = "";
	public static int MoREVersionCode = 0;
	public static Resources res = null; // for strings not from sqlite
	public static int NumFilesToDownLoad = 0; // seedload

	private static MoRE singleton; // Singleton to assist getInstance

	// Seedload
	ArrayList<String> filesToDownLoad = new ArrayList<String>();

	// Method readConfig(), reads all required parameters from LocalDb
	public void readConfig() {
		boolean generatedcheckid = false;
		// One client serves both queries and the write-back. It is released at the end, which
		// every path reaches because query exceptions are caught.
		ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
		Uri CPURIcfg = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
		Uri CPURIdevpar = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");
		Cursor cPars = null; // CURSOR-1
		Cursor cPDAPars = null; // CURSOR-2
		try {
			cPars = cpc.query(CPURIcfg, null, null, null, null);
			// Only the first row is used. Without a row, only the log size and timer get defaults;
			// menu items, PrincipalLevel and storage limits keep their current values.
			if ((cPars != null) && (cPars.getCount() > 0)) {
				cPars.moveToFirst();
				LogfileMaxSizeMb = cPars.getInt(cPars.getColumnIndex("maxlogfilesizemb"));
				TimerStatusBarSec = cPars.getInt(cPars.getColumnIndex("timerstatusbarsec"));
				PrincipalLevel = cPars.getString(cPars.getColumnIndex("principallevel"));
				//
				MainMenuItem1 = cPars.getString(cPars.getColumnIndex("mainmenuitem1"));
				MainMenuItem2 = cPars.getString(cPars.getColumnIndex("mainmenuitem2"));
				MainMenuItem3 = cPars.getString(cPars.getColumnIndex("mainmenuitem3"));
				MainMenuItem4 = cPars.getString(cPars.getColumnIndex("mainmenuitem4"));
				MainMenuItem5 = cPars.getString(cPars.getColumnIndex("mainmenuitem5"));
				MainMenuItem6 = cPars.getString(cPars.getColumnIndex("mainmenuitem6"));
				MainMenuItem7 = cPars.getString(cPars.getColumnIndex("mainmenuitem7"));
				MainMenuItem8 = cPars.getString(cPars.getColumnIndex("mainmenuitem8"));
				//
				PlusMenuItem1 = cPars.getString(cPars.getColumnIndex("plusmenuitem1"));
				PlusMenuItem2 = cPars.getString(cPars.getColumnIndex("plusmenuitem2"));
				PlusMenuItem3 = cPars.getString(cPars.getColumnIndex("plusmenuitem3"));
				PlusMenuItem4 = cPars.getString(cPars.getColumnIndex("plusmenuitem4"));
				PlusMenuItem5 = cPars.getString(cPars.getColumnIndex("plusmenuitem5"));
				PlusMenuItem6 = cPars.getString(cPars.getColumnIndex("plusmenuitem6"));
				PlusMenuItem7 = cPars.getString(cPars.getColumnIndex("plusmenuitem7"));
				PlusMenuItem8 = cPars.getString(cPars.getColumnIndex("plusmenuitem8"));
				//
				MinimumRequiredStorageSpaceMB = cPars.getInt(cPars.getColumnIndex("minreqstoragespacemb"));
				MaxNumberOfInstallSkips = cPars.getInt(cPars.getColumnIndex("maxnumberofinstallskips"));
				//
				if (PrincipalLevel == null) {
					PrincipalLevel = "";
				}
				//
				if (MainMenuItem1 == null) {
					MainMenuItem1 = "";
				}
				if (MainMenuItem2 == null) {
					MainMenuItem2 = "";
				}
				if (MainMenuItem3 == null) {
					MainMenuItem3 = "";
				}
				if (MainMenuItem4 == null) {
					MainMenuItem4 = "";
				}
				if (MainMenuItem5 == null) {
					MainMenuItem5 = "";
				}
				if (MainMenuItem6 == null) {
					MainMenuItem6 = "";
				}
				if (MainMenuItem7 == null) {
					MainMenuItem7 = "";
				}
				if (MainMenuItem8 == null) {
					MainMenuItem8 = "";
				}
				//
				if (PlusMenuItem1 == null) {
					PlusMenuItem1 = "";
				}
				if (PlusMenuItem2 == null) {
					PlusMenuItem2 = "";
				}
				if (PlusMenuItem3 == null) {
					PlusMenuItem3 = "";
				}
				if (PlusMenuItem4 == null) {
					PlusMenuItem4 = "";
				}
				if (PlusMenuItem5 == null) {
					PlusMenuItem5 = "";
				}
				if (PlusMenuItem6 == null) {
					PlusMenuItem6 = "";	
				}
				if (PlusMenuItem7 == null) {
					PlusMenuItem7 = "";
				}
				if (PlusMenuItem8 == null) {
					PlusMenuItem8 = "";
				}
			} else {
				// Default values
				LogfileMaxSizeMb = 3;
				TimerStatusBarSec = 2;
			}
			writeToLog(LOG_SOURCE + " Config: MAXLOGFILESIZEMB   = " + LogfileMaxSizeMb);
			writeToLog(LOG_SOURCE + " Config: TIMERSTATUSBARSEC  = " + TimerStatusBarSec);
		} catch (Exception e) {
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen");
		}
		if (cPars != null) {
			cPars.close();
		}
		// PDA parameters
		try {
			cPDAPars = cpc.query(CPURIdevpar, null, null, null, null);
			if ((cPDAPars != null) && (cPDAPars.getCount() > 0)) {
				cPDAPars.moveToFirst();
				ImageQualityPercentage = cPDAPars.getInt(cPDAPars.getColumnIndex("imagequalitypercent"));
				VideoQuality = cPDAPars.getString(cPDAPars.getColumnIndex("videoquality"));
				ImageSizeWidth = cPDAPars.getInt(cPDAPars.getColumnIndex("imagesizewidth"));
				ImageSizeHeight = cPDAPars.getInt(cPDAPars.getColumnIndex("imagesizeheight"));
				MaxVideoFileSizeMb = cPDAPars.getInt(cPDAPars.getColumnIndex("maxvideofilesizemb"));
				// Module flags are on only when the column is exactly 1; any other value means
				// off. LicenseBlocked instead treats every non-zero value as blocked.
				ModuleTnT = cPDAPars.getInt(cPDAPars.getColumnIndex("moduletnt")) == 1;
				ModuleDagstaat = cPDAPars.getInt(cPDAPars.getColumnIndex("moduledagstaat")) == 1;
				ModuleMedia = cPDAPars.getInt(cPDAPars.getColumnIndex("modulemedia")) == 1;
				// Licensing
				AppDeviceId = cPDAPars.getString(cPDAPars.getColumnIndex("appdeviceid"));
				LicenseInfoHolder.AppServerDNS = cPDAPars.getString(cPDAPars.getColumnIndex("appserverdns"));
				LicenseInfoHolder.AppServerPort = cPDAPars.getString(cPDAPars.getColumnIndex("appserverport"));
				LicenseInfoHolder.ClientCode = cPDAPars.getString(cPDAPars.getColumnIndex("licclientcode"));
				LicenseInfoHolder.UserId = cPDAPars.getString(cPDAPars.getColumnIndex("licuserid"));
				LicenseInfoHolder.LicenseBlocked = cPDAPars.getInt(cPDAPars.getColumnIndex("liclicenseblocked")) != 0;
				LicenseInfoHolder.CheckDTT = cPDAPars.getLong(cPDAPars.getColumnIndex("liccheckdtt"));
				LicenseInfoHolder.DateFrom = cPDAPars.getString(cPDAPars.getColumnIndex("licdatefrom"));
				LicenseInfoHolder.DateUpto = cPDAPars.getString(cPDAPars.getColumnIndex("licdateupto"));
				LicenseInfoHolder.PrevCheckDTT = cPDAPars.getLong(cPDAPars.getColumnIndex("licprevcheckdtt"));
				LicenseInfoHolder.Validity = cPDAPars.getInt(cPDAPars.getColumnIndex("licvalidity"));
				LicenseInfoHolder.ValidityText = cPDAPars.getString(cPDAPars.getColumnIndex("licvaliditytext"));
				// A non-empty id from the table is passed to writeAppDeviceId. An empty or null
				// one is replaced by readAppDeviceId before the generation step below.
				if ((this.AppDeviceId != null) && (!this.AppDeviceId.isEmpty()))
					writeAppDeviceId(this.AppDeviceId);
				if ((this.AppDeviceId == null) || ((this.AppDeviceId != null) && this.AppDeviceId.isEmpty())) {
					this.AppDeviceId = readAppDeviceId();
				}
				// Initial values when no AppServerDNS is configured
				if ((LicenseInfoHolder.AppServerDNS == null) || (LicenseInfoHolder.AppServerDNS.equalsIgnoreCase(""))) {
					LicenseInfoHolder.AppServerDNS = "";
					LicenseInfoHolder.AppServerPort = "";
					LicenseInfoHolder.UserId = "000";
					LicenseInfoHolder.ClientCode = "mtr000";
					LicenseInfoHolder.LicenseBlocked = false;
					LicenseInfoHolder.CheckDTT = 0L;
					LicenseInfoHolder.PrevCheckDTT = 0L;
					LicenseInfoHolder.DateFrom = "";
					LicenseInfoHolder.DateUpto = "";
					LicenseInfoHolder.Validity = 0;
					LicenseInfoHolder.ValidityText = "";
				}
				// WSCallSteps restarts at zero on every read of a device row.
				LicenseInfoHolder.WSCallSteps = 0; // Reset to zero
				// Initial values, make sure its not null
				if (AppCheckId == null)
					AppCheckId = "";
				if (AppDeviceId == null)
					AppDeviceId = "";
				if (LicenseInfoHolder.AppServerDNS == null)
					LicenseInfoHolder.AppServerDNS = "";
				if (LicenseInfoHolder.AppServerPort == null)
					LicenseInfoHolder.AppServerPort = "";
				if (LicenseInfoHolder.ClientCode == null)
					LicenseInfoHolder.ClientCode = "";
				if (LicenseInfoHolder.ValidityText == null)
					LicenseInfoHolder.ValidityText = "";
				// Generate missing ids and signal that they must be stored
				if (AppCheckId.trim().equalsIgnoreCase("")) {
					AppCheckId = getInstance().generateCheckID();
					generatedcheckid = true; // signal update
				}
				if (AppDeviceId.trim().equalsIgnoreCase("")) {
					AppDeviceId = getInstance().generatePDAID();
					if (AppDeviceId.trim().equalsIgnoreCase("")) {
						AppDeviceId = AppCheckId;
					}
					generatedcheckid = true; // signal update
				}
			} else {
				// Default values
				ImageQualityPercentage = 90;
				VideoQuality = "QUALITY_LOW";
				ImageSizeWidth = 640;
				ImageSizeHeight = 480;
				MaxVideoFileSizeMb = 3;
			}
			writeToLog(LOG_SOURCE + " Config: IMAGEQUALITYPERCENT= " + ImageQualityPercentage);
			writeToLog(LOG_SOURCE + " Config: VIDEOQUALITY       = " + VideoQuality);
			writeToLog(LOG_SOURCE + " Config: IMAGESIZEWIDTH     = " + ImageSizeWidth);
			writeToLog(LOG_SOURCE + " Config: AppServerDNS \t\t = " + LicenseInfoHolder.AppServerDNS);
			writeToLog(LOG_SOURCE + " Config: AppServerPort \t = " + LicenseInfoHolder.AppServerPort);
			writeToLog(LOG_SOURCE + " Config: ClientCode \t\t = " + LicenseInfoHolder.ClientCode);
			writeToLog(LOG_SOURCE + " Config: UserId \t\t\t = " + LicenseInfoHolder.UserId);
			writeToLog(LOG_SOURCE + " Config: MAXVIDEOFILESIZEMB = " + MaxVideoFileSizeMb);
			writeToLog(LOG_SOURCE + " Config: LICENSEBLOCKED     = " + LicenseInfoHolder.LicenseBlocked);
			writeToLog(LOG_SOURCE + " Config: LICENSESTATUS      = " + LicenseInfoHolder.ValidityText);
		} catch (Exception e) {
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdadevicepar niet lezen");
		}
		if (cPDAPars != null) {
			cPDAPars.close();
		}
		// The write-back runs after both cursors are closed and before the client is released.
		if (generatedcheckid) { // signal AppCheckId or AppDeviceId was generated
			updateInitialValues(cpc);
		}
		cpc.release();
	}

	// Method updateInitialValues()
	// DIRECT STORE, only when values are empty (initial)
	public final void updateInitialValues(ContentProviderClient cpc) {
		// Only appdeviceid is written, and the update has no selection, so it applies to every row
		// of pdadevicepar.
		Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");
		ContentValues cv = new ContentValues();
		cv.put("appdeviceid", AppDeviceId);
		try {
			cpc.update(uri, cv, null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// Method generatePDAID()
	public String generatePDAID() {
		String serialnr = Build.SERIAL;
		// Fallback chain for a device id. Build.SERIAL is used unless it is null, empty or
		// "unknown". Next comes the "ro.serialno" system property, read by reflection. Any
		// reflection failure is swallowed and leaves serialnr as it was.
		if ((serialnr == null) || ((serialnr != null) && ((serialnr.isEmpty()) || (serialnr.equalsIgnoreCase("unknown"))))) {
			try {
				@SuppressWarnings("rawtypes")
				Class ABCClass = Class.forName("android.os.SystemProperties");
				Method m = ABCClass.getMethod("get", new Class[] { String.class });
				// SystemProperties.get is static, so the receiver passed to invoke is ignored.
				serialnr = (String) m.invoke(ABCClass, "ro.serialno");
			} catch (Exception e) {
			}
			// This step is reached only when the serial property lookup gave null or empty. It
			// then tries ANDROID_ID.
			if ((serialnr == null) || ((serialnr != null) && (serialnr.isEmpty()))) {
				serialnr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				// A null ANDROID_ID, the one literal listed here, or any value shorter than 15
				// characters is replaced by 64 random bits as hex. BigInteger.toString(16) drops
				// leading zeros, so the result has 1 to 16 characters. For example, 0x00ab...
				// yields 14. This method does not persist the value.
				if ((serialnr == null) || (serialnr.equals("9774d56d682e549c")) || (serialnr.length() < 15)) {
					SecureRandom random = new SecureRandom();
					serialnr = new BigInteger(64, random).toString(16);
				}
			}
		}
		return serialnr;
	}

	// Method generateCheckID()
	public String generateCheckID() {
		return UUID.randomUUID().toString();
	}

	// Method: readAppVars()
	public final void readAppVars() {
		// Prefs is assigned only here, so this must run before storeAppVars. The file name is
		// "MoRE" + AppId, which gives "MoREtransport".
		Prefs = getSharedPreferences("MoRE" + AppId, MODE_MULTI_PROCESS);

		LocalParDriverId = Prefs.getString("LocalParDriverId", "");
		LocalParTruckId = Prefs.getString("LocalParTruckId", "");
		LocalParKm = Prefs.getInt("LocalParKm", 0);
		LocalParServiceStarted = Prefs.getBoolean("LocalParServiceStarted", false);
		TrailerId = Prefs.getString("TrailerId", "");
		RunningDataSourceCode = Prefs.getString("RunningDataSourceCode", "");
		RunningTripId = Prefs.getString("RunningTripId", "");
		RunningTripActionID = Prefs.getLong("RunningTripActionID", 0L);
		// ServiceStarted is restored from the stored LocalParServiceStarted flag, not from a key
		// of its own.
		ServiceStarted = LocalParServiceStarted;
		RegisterDrivingActivity = Prefs.getBoolean("RegisterDrivingActivity", false);
	}

	// Method: storeAppVars()
	// Stores the values so they are available on next start
	public final void storeAppVars() {
		try {
			SharedPreferences.Editor prefsEditor = Prefs.edit();
			prefsEditor.putString("LocalParDriverId", LocalParDriverId);
			prefsEditor.putString("LocalParTruckId", LocalParTruckId);
			prefsEditor.putString("LocalParTrailerId", LocalParTrailerId);
			prefsEditor.putInt("LocalParKm", LocalParKm);
			prefsEditor.putBoolean("LocalParServiceStarted", LocalParServiceStarted);
			prefsEditor.putString("TrailerDataSourceCode", TrailerDataSourceCode);
			prefsEditor.putString("TrailerId", TrailerId);
			prefsEditor.putString("TrailerDescription", TrailerDescription);
			prefsEditor.putString("TrailerLicensePlate", TrailerLicensePlate);
			prefsEditor.putString("RunningDataSourceCode", RunningDataSourceCode);
			prefsEditor.putString("RunningTripId", RunningTripId);
			prefsEditor.putLong("RunningTripActionID", RunningTripActionID);	
			prefsEditor.putBoolean("RegisterDrivingActivity", RegisterDrivingActivity);
			// commit writes synchronously before returning. Its boolean result is not checked.
			prefsEditor.commit();
		} catch (Exception ex) {
			Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "fout in update local parameters", ex);
		}
	}

	// Method: updateAppVars(String from)
	public final void updateAppVars(String from) {
		// The caller code picks which fields move into the LocalPar copies. "LG" copies the
		// current ids. A driver change also clears the service flag, and a truck change resets km
		// to 0. from must be non-null. storeAppVars runs for every code, including unknown ones.
		if (from.equalsIgnoreCase("LG")) {
			LocalParDriverId = DriverId;
			LocalParTruckId = TruckId;
			LocalParTrailerId = TrailerId;
			if (MoRE.DriverChange) {
				LocalParServiceStarted = false;
				ServiceStarted = false;
			}
			if (MoRE.TruckChange) {
				LocalParKm = 0;
			}
		}
		if (from.equalsIgnoreCase("BD")) {
			// Begin and end take km unconditionally, so a 0 reading overwrites the stored value.
			LocalParKm = ActivityInfoHolder.Km;
			LocalParServiceStarted = ServiceStarted;
		}
		if (from.equalsIgnoreCase("ED")) {
			LocalParKm = ActivityInfoHolder.Km;
			LocalParServiceStarted = ServiceStarted;
		}
		if (from.equalsIgnoreCase("BR") || from.equalsIgnoreCase("ER") || from.equalsIgnoreCase("RD") || from.equalsIgnoreCase("TA")
				|| from.equalsIgnoreCase("LA") || from.equalsIgnoreCase("LO") || from.equalsIgnoreCase("AF") || from.equalsIgnoreCase("AN")) {
			// For these codes, only a positive km replaces the stored value, so a 0 reading keeps
			// the last known km.
			if ((ActivityInfoHolder.Km > 0)) {
				LocalParKm = ActivityInfoHolder.Km;
			}
		}
		storeAppVars();
	}

	// Method: onCreate()
	@Override
	public final void onCreate() {
		super.onCreate();
		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "OnCreate");
		// The singleton is set before readConfig, which calls getInstance() while generating ids.
		singleton = this;
		try {
			MoREVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			MoREVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Needed for strings not from contentprovider
		MoRE.res = getResources();
		// Define tables for replication
		filesToDownLoad.add("pdacentralpar"); // 0-parameters from BOffice
		filesToDownLoad.add("pdadevicepar"); // 1-parameters for PDA
		filesToDownLoad.add("pdaactivity"); // 2
		filesToDownLoad.add("pdadriver"); // 3
		filesToDownLoad.add("pdafillstation"); // 4
		filesToDownLoad.add("pdamsgtouser"); // 5
		filesToDownLoad.add("pdatelgroup"); // 6
		filesToDownLoad.add("pdatelnumber"); // 7
		filesToDownLoad.add("pdatruck"); // 8
		filesToDownLoad.add("pdadatasource"); // 9
		filesToDownLoad.add("pdaprincipal"); // 10
		filesToDownLoad.add("pdatrailer"); // 11
		filesToDownLoad.add("pdacleaning"); // 12
		filesToDownLoad.add("pdascreenitem"); // 13
		filesToDownLoad.add("pdaloadunloadlocation"); // 14

		// The 15 table names above plus 30 update files give 45 expected downloads. Adding a table
		// to the list raises the count automatically.
		NumFilesToDownLoad = filesToDownLoad.size() + 30; // add 30 for update files
		//
		checkDirs();
		readConfig();
		truncateLogfile();
		truncateErrorLogfile();
		createNavAppClient();
		// --- ACRA ---
		initACRACrashReporting();
		//
		getSeedDataLoad();
	}

	// Method checkDirs()
	private boolean checkDirs() {
		// Stops at the first directory that cannot be created. Base folders are created before
		// their subfolders. The app folder is "more" + AppId.
		if (createDirIfNotExists(FileUtil.buildExternalDirectoryPath(), "adlog") == false) {
			return false;
		}
		if (createDirIfNotExists(FileUtil.buildExternalDirectoryPath("adlog"), "more") == false) {
			return false;
		}
		String pathadlogmore = FileUtil.buildExternalDirectoryPath("adlog", "more");
		if (createDirIfNotExists(pathadlogmore, "log") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmore, "sounds") == false) {
			return false;
		}
		String pathadlogmoretransport = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
		if (createDirIfNotExists(pathadlogmoretransport, "db") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmoretransport, "log") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmoretransport, "media") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmoretransport, "docupload") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmoretransport, "temp") == false) {
			return false;
		}
		if (createDirIfNotExists(pathadlogmoretransport, "appupdate") == false) {
			return false;
		}
		return true;
	}

	// STATIC: Method createDirIfNotExists(String path, String dir)
	//
	public static boolean createDirIfNotExists(String path, String dir) {
		// Returns true whenever the path exists, even if it is a file. mkdirs also creates missing
		// parents.
		File file = new File(path, dir);
		if (!file.exists()) {
			Log.i(LOG_SOURCE, "createDirIfNotExists-1");
			if (!file.mkdirs()) {
				Log.i(LOG_SOURCE, "createDirIfNotExists-2");
				return false;
			}
		}
		return true;
	}

	// STATIC: Method checkDirIfExists(String path, String dir)
	//
	public static boolean checkDirIfExists(String path, String dir) {
		// Checks existence only, not whether the path is a directory.
		File file = new File(path, dir);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
}
