/*
 * Keeps the app's process-wide state in static fields and offers the helpers that screens and
 * services call for file logging, configuration, activities, trips, media, uploads and messages.
 * onCreate prepares the app in a fixed order: it registers the seed tables, creates the storage
 * folders, loads configuration from the content provider, trims oversized logs, connects the
 * navigation client, sets up crash reporting and reads the seed flag. startMoRE later starts and
 * binds the three background services, restores the saved driver, truck and running trip, and
 * writes a Start row; stopMoRE reverses this. Activity data moves through ActivityInfoHolder:
 * screens fill it, storeActLog writes it to actlog, and storeMediaInfo2DB renames the temporary
 * media files and registers them for upload, with the finished flag choosing the tobesend value.
 * Most database helpers take an optional ContentProviderClient and release it only when they
 * acquired it themselves.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.FileDetails;
import adlog.more.transport.model.IncomingMessage;
import adlog.more.transport.model.mediainfo;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.more.transport.services.GpsCaptureService;
import adlog.more.transport.services.IgpsCaptureService;
import adlog.more.transport.services.IprocessMoRETasksService;
import adlog.more.transport.services.ProcessMoRETasksService;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.util.FileUtil;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripEventManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.Utils;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

/**
 * Application subclass whose onCreate runs once per process before any activity starts. Its static
 * fields hold process-wide state that other classes read and write directly, so values last until
 * the process dies.
 * That state covers the driver, truck, trip, activity, message, media and license holders, the
 * service bindings and the per-screen field settings.
 * ACRA reads its crash-report settings from this annotation on the Application subclass. No
 * attributes are given, so all of them take their defaults.
 */
@ReportsCrashes
public class MoRE extends Application
{

    // define info holder classes
    public static class LicenseInfo
    {
        /**
         * The license, server and user fields of this holder are filled by readConfig from the
         * first pdadevicepar row, and readConfig replaces them with defaults when that row has no
         * AppServerDNS; the client name, phone and email fields are not touched there.
         */
        public String ClientName = "";
        public String ClientPhone = "";
        public String ClientEmail = "";
        /**
         * Boxed Long that stays null until readConfig reads liccheckdtt from the device row, or
         * sets it to 0 when no server is configured; updateLicenseCheckDTT and the two license
         * update methods write it back to liccheckdtt.
         */
        public Long CheckDTT;
        public Long PrevCheckDTT;
        /**
         * Read as blocked when the stored integer is nonzero, and written back as 1 or 0 by
         * updateLicenseCheckInfo and updateLicenseCheckInfoError.
         */
        public boolean LicenseBlocked;
        /**
         * Compare with the LICENSEVALIDITY_ constants below, where 0 is LICENSEVALIDITY_VALID;
         * setHTMLInfo only tells zero from nonzero, picking the valid page for zero and the
         * invalid page, which also shows ValidityText, for any other value.
         */
        public int Validity;
        /**
         * readConfig resets this step counter to 0 each time it loads the device row.
         */
        public int WSCallSteps = 0;
        public String LastActivationResult = "";
        public Long ActivationWSCallStartDTT;   // starttijd WS call
        public Long LastActivationDTT;
        public boolean ActivationError;
        public String ClientCode = "";
        public String UserId = "";
        /**
         * Host and port for both outgoing URLs built in this class, the crash-report endpoint and
         * the sound-file downloads. An empty host means no server is configured: readConfig then
         * fills in the default client code and user id, and setHTMLInfo chooses the plain info
         * page instead of a license page.
         */
        public String AppServerDNS = "";
        public String AppServerPort = "";
        public String DateFrom = "";
        public String DateUpto = "";
        public String ValidityText = "";
        public boolean ModuleTT;
        public boolean ModuleDagstaat;
        public boolean ModuleMedia;
    }
    /**
     * One shared instance that readConfig and the license update methods change in place; other
     * classes read and write its fields directly.
     */
    public static LicenseInfo LicenseInfoHolder = new LicenseInfo();


    /**
     * Mirror of one installappupdate row: getLastAppUpdateInfo fills it from the row with the
     * highest versioncode, and updateInstallAppUpdateInfo writes chosen fields back to the row
     * whose _id is held in ID.
     */
    public static class AppUpdateInfo
    {
        public String VersionCode = "";
        public String VersionName = "";
        public String FileNameAPK = "";             // filename van APK
        public int FileSizeInBytes = 0;
        public String DownloadURL = "";             // download url endpoint
        public String MessageText = "";             // message
        /**
         * 0 or 1, mirroring the tobedownloaded column; the RESET case of
         * updateInstallAppUpdateInfo sets it back to 1 and ToBeInstalled to 0.
         */
        public int ToBeDownloaded = 0;
        public long DownloadDTT = 0L;
        /**
         * 0 or 1, mirroring tobeinstalled; getLastAppUpdateInfo clears it when the running build
         * already has this version and sets it again when the stored update is newer than the
         * running build.
         */
        public int ToBeInstalled = 0;
        public long InstallDTT = 0L;
        /**
         * Row id of the loaded update; 0 means no row was found, and getLastAppUpdateInfo then
         * skips its reinstall check and never parses an empty VersionCode.
         */
        public long ID = 0L;
        public String DownloadFailureReason = "";
        public String MD5ValueDownloadFile = "";
        public int NumberOfinstallSkips = 0;
        public long DownloadManagerRefId = 0L;
        public long DownloadStatusDTT = 0L;
        public String DownloadStatus = "";
        public long DownloadStartDTT = 0L;
        public long DownloadFinishDTT = 0L;
        public int NumOfAppInstallAttempts = 0;
    }
    public static AppUpdateInfo AppUpdateInfoHolder = new AppUpdateInfo();


    /**
     * Address parts of one geocoding result kept as strings, plus numeric coordinates and a found
     * flag; a static reset method further down sets every field back to empty, zero or false.
     */
    public static class TomTomGeocodeInfo
    {
        public String apartment_name ="";
        public String building_name ="";
        public String house_number ="";
        public String street ="";
        public String city ="";
        public String province ="";
        public String state ="";
        public String state_code ="";
        public String county ="";
        public String district ="";
        public String locality ="";
        public String postal_code ="";
        public String country ="";
        public String country_code ="";
        public String lat ="";
        public String lon ="";
        public double Latitude = 0d;
        public double Longitude = 0d;
        public boolean AddressFound = false;
    }
    public static TomTomGeocodeInfo TomTomGeocodeInfoHolder = new TomTomGeocodeInfo();


    public static BerichtOverlayView overlayView;

    /**
     * Player that PlayNotificationTask rewinds and starts; it must be assigned before
     * startPlayNotification is called, otherwise the play attempt throws inside the task and is
     * only written to the log.
     */
    public static MediaPlayer MediaPlayerNotification;

    /******************************
    * define global variables     *
    *******************************/

    private static MoRE singleton;

    /**
     * Prefix put in front of log lines; for this class it is "MoRE: ", and the debug variant below
     * is "MoRE[DEBUG] :".
     */
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";
    private static final String LOG_DEBUG = MoRE.class.getSimpleName() + "[DEBUG] :";

    /**
     * Same value as the framework's Context.MODE_MULTI_PROCESS flag; it is passed to
     * getSharedPreferences so changes that another process makes to the preference file are
     * reloaded here.
     */
    public static final int MODE_MULTI_PROCESS = 4;

    /**
     * Feeds the storage folder name and the file names: with "transport" the folder is
     * adlog/moretransport, the main log more_transport.log and the preference file MoREtransport.
     * The log file-name fields below are built from it once, when the class is initialized, so
     * changing AppId later does not rename them.
     */
    public static String AppId = "transport";    // wordt gebruikt in de namen van de logbestanden
    /**
     * Device id shown on license pages and stored in pdadevicepar.appdeviceid; readConfig mirrors
     * it to a file in the db folder and regenerates it when both the column and that file are
     * empty.
     */
    public static String AppDeviceId = ""; // uniek id van dit device
    /**
     * Random UUID created by readConfig when empty; readConfig also uses it as the device id when
     * generatePDAID returns an empty string.
     */
    public static String AppCheckId = "";

    public static String LicenseServerDNS = "licenseserver.example";
    public static String LicenseServerPort = "16050";

    /**
     * Output of setHTMLInfo for createContentHTMLFile: the asset page name, and pipe-separated
     * tags and values that are paired by position, so both strings must hold the same number of
     * entries.
     */
    public static String htmlfileName = "";
    public static String tagsString = "";
    public static String valuesString = "";

    // delimiters
    public static final char delimiter_char2 = 2;
    public static final char delimiter_char1 = 1;
    public static final String delimiter_pipe = "|";

    /**
     * Input-type names stored in pdascreenitem.inputtype; getInputType turns each into Android
     * InputType flags, and DEFAULT, like any name the switch there does not list, maps to 0.
     */
    public static final String INPUTTYPE_TEXTPASSWORD = "TEXTPASSWORD";
    public static final String INPUTTYPE_NUMBERPASSWORD = "NUMBERPASSWORD";
    public static final String  INPUTTYPE_TEXTCAPCHARACTERS = "TEXTCAPCHARACTERS";
    public static final String INPUTTYPE_NUMBER = "NUMBER";
    public static final String INPUTTYPE_TEXT = "TEXT";
    public static final String INPUTTYPE_DEFAULT = "DEFAULT";

    public static final String SCREENCONTEXT_BEGINRIT = "BEGINRIT";
    public static final String SCREENCONTEXT_LOSSEN = "LOSSEN";
    public static final String SCREENCONTEXT_EINDERIT = "EINDERIT";
    public static final String SCREENCONTEXT_LADEN = "LADEN";

    /*************************
    // ***     TripStatus    **
    // **************************/
    public static final String TRIPSTATUS_INITIAL = "INITIAL";
    /**
     * Values of trip.tripstatus; checkRunningTripTripAction selects the trip whose status is the
     * literal STARTED, so these strings must match what is stored.
     */
    public static final String TRIPSTATUS_FINISHED = "FINISHED";
    public static final String TRIPSTATUS_STARTED = "STARTED";

    /**
     * Values of tripaction.planstatus; hasUnfinishedTripActions counts NULL and anything but
     * FINISHED as open, and hasOtherStartedTripAction and checkRunningTripTripAction look for
     * STARTED.
     */
    public static final String TRIPACTIONPLANSTATUS_FINISHED = "FINISHED";
    public static final String TRIPACTIONPLANSTATUS_INITIAL = "INITIAL";
    public static final String TRIPACTIONPLANSTATUS_STARTED = "STARTED";

    /**
     * Set by readConfig from the pdadevicepar row, where only the stored integer 1 switches a
     * module on; any other number leaves it off.
     */
    public static boolean ModuleTnT = false;        // true= tnt licentie actief
    public static boolean ModuleDagstaat = false;   // true= dagstaat licentie actief
    public static boolean ModuleMedia = false;      // true= media licentie actief

    /**
     * Persisted by storeAppVars and restored by readAppVars under its own key, so it survives a
     * restart of the process.
     */
    public static boolean RegisterDrivingActivity = false;
    /**
     * readAppVars copies it from LocalParServiceStarted rather than from a key of its own;
     * updateAppVars("LG") clears it on a driver change, and the BD and ED branches copy it back
     * into LocalParServiceStarted.
     */
    public static boolean ServiceStarted = false;
    /**
     * Both change flags are read only by the LG branch of updateAppVars: a driver change resets
     * the started service, and a truck change resets the stored odometer to 0.
     */
    public static boolean DriverChange = false;             // drivernaam-change
    public static boolean TruckChange = false;              // truck-kenteken-change
    public static boolean loggingAan = false;               // true= logging data wordt naar logfile geschreven

    /**
     * Loaded from preferences by getMoREPreferences; saveMoREPreferences does not write it back.
     */
    public static String Password = "";

    /* **********************
    // define operative ScreenCodes
    // ********************* */

    public static final String SCREENMODE_INSERT = "INSERT";
    public static final String SCREENMODE_UPDATE = "UPDATE";
    public static final String SCREENMODE_INFO = "INFO";
    public static final String SCREENMODE_GEREEDMELDEN = "FINISH";

    public static final String INFOSCREEN_BUTTON_TERUG = "TERUG";
    public static final String INFOSCREEN_BUTTON_OK = "OK";

    /**
     * applyScreenConfig treats 1 as night mode with the car UI type and any other value as day
     * mode with the desk UI type; getMoREPreferences loads it with 0 as the default.
     */
    public static int DayNightMode = 0;
    /**
     * Base name only; startPlayNotification appends .wav and looks in the shared adlog/more/sounds
     * folder, the same folder startSeedLoad downloads the sound set into.
     */
    public static String SoundFile = "14_fietsbel";

    /**
     * Upper-case code passed to new Locale in applyScreenConfig and used as the languagecode
     * filter in getTripActivityDescription, so it must match the codes stored in the trip activity
     * table.
     */
    public static String Language = "NL";
    public static final String LANGUAGECODE_NL = "NL";
    public static final String LANGUAGECODE_DE = "DE";
    public static final String LANGUAGECODE_EN = "EN";
    public static String DriverName = "";
    public static String TruckDescription = "";
    /**
     * The trailer and running-trip fields are persisted by storeAppVars; readAppVars restores only
     * TrailerId and the three Running fields, so the trailer data source, description and plate
     * start empty after a restart.
     */
    public static String TrailerDataSourceCode = "";
    public static String TrailerDescription = "";
    public static String TrailerLicensePlate = "";
    public static String CoupledTrailerDescription = ""; // gekoppelde oplegger
    /**
     * Identify the trip in progress; startMoRE calls checkRunningTripTripAction when RunningTripId
     * is not empty after readAppVars, and that method re-reads all three from the trip tables and
     * stores them again.
     */
    public static String RunningDataSourceCode = "";
    public static String RunningTripId = "";
    /**
     * Row id of the started trip action within the running trip, 0 when no action is started.
     */
    public static Long RunningTripActionID=0L;

    /**
     * The driver.
     */
    public static String DriverId = "";
    /**
     * Live login choices; getMoREPreferences loads DriverId and TruckId from preferences, and
     * DriverId filters the unfinished and previous activity lookups on actlog.
     */
    public static String TruckId = "";
    public static String TrailerId = "";
    /**
     * Values confirmed at the last login or activity; updateAppVars copies the live ids into them
     * and storeAppVars writes them to preferences.
     */
    public static String LocalParDriverId = "";
    public static String LocalParTruckId = "";
    public static String LocalParTrailerId = "";
    /**
     * Last recorded odometer reading; updateAppVars sets it to 0 on a truck change, copies it from
     * BD and ED, and lets ordinary activities overwrite it only with positive readings.
     */
    public static int LocalParKm = 0;
    public static boolean LocalParServiceStarted = false;

    /**
     * Data source codes; rows created on the device carry DRIVER, as written by createPDAPrincipal
     * and createPDATrailer and searched by getNewTripId and getNewTripActionId.
     */
    public static final String DATASOURCECODE_PLANNING = "PLANNING";
    public static final String DATASOURCECODE_CUST_VLT = "VLT";
    public static final String DATASOURCECODE_DRIVER = "DRIVER";
    /**
     * Principal levels; when PrincipalLevel equals TRIP the principal belongs to the whole trip,
     * and clearTripActionInfoHolder then keeps the principal fields between actions.
     */
    public static final String PRINCIPALLEVEL_TRIP = "TRIP";
    public static final String PRINCIPALLEVEL_TRIPACTION = "TRIPACTION";

    /**
     * Null until readConfig reads a central row, which turns a null column into an empty string;
     * clearTripActionInfoHolder calls equalsIgnoreCase on it, so it must be set before that call.
     */
    public static String PrincipalLevel;

    public static final int LOOKUP_TRAILER=0;
    public static final int LOOKUP_SOUNDFILE=1;
    public static final int LOOKUP_TRUCK=2;
    public static final int LOOKUP_DRIVER=3;
    public static final int LOOKUP_PRINCIPAL = 4;
    public static final int REMARKS_MEDIA = 5;
    public static final int STARTSERVICE_SCREEN = 6;
    public static final int ENDSERVICE_SCREEN = 7;
    public static final int ACTIVITYDETAIL_SCREEN = 8;
    public static final int CREATEMEDIA_SCREEN = 9;
    public static final int CONFIG_SCREEN = 10;
    public static final int DOCUMENTSCAN_SCREEN = 11;
    public static final int INSTELLINGEN_SCREEN = 12;
    public static final int INFOSCREEN_SCREEN = 13;
    public static final int UPDATEINFO_SCREEN = 14;
    public static final int TRIPACTIONINFO2_SCREEN = 15;
    public static final int TRIPACTIONINFO3_SCREEN = 16;
    public static final int MAINFUNCTIONS_SCREEN = 17;  // hoofd menu screen
    public static final int LOOKUP_ONTRAILER = 18;
    public static final int LOOKUP_LOCATION = 19;
    public static final int LOOKUP_BONNUMMER = 20;

    // lookup types
    public static final String LOOKUP_DATASOURCE = "LOOKUPDATASOURCE";
    public static final String LOOKUP_FOR = "LOOKUPFOR";                // TRUCK, DRIVER, TRAILER, PRINCIPAL, SOUNDFILE etc.
    public static final String LOOKUP_TYPE = "LOOKUPTYPE";              // ALL,OWN etc;
    public static final String LOOKUP_LOCATIONTYPE = "LOOKUPLOCATIONTYPE";

    public static final String LOOKUPFOR_TRUCK = "TRUCK";
    public static final String LOOKUPFOR_DRIVER = "DRIVER";
    public static final String LOOKUPFOR_TRAILER = "TRAILER";
    public static final String LOOKUPFOR_PRINCIPAL = "PRINCIPAL";
    public static final String LOOKUPFOR_SOUNDFILE = "SOUNDFILE";
    public static final String LOOKUPFOR_LOCATION = "LOCATION";
    public static final String LOOKUPFOR_BONNUMMER = "BONNUMMER";



    public static final int LOOKUPTYPE_ALL = 0;
    public static final int LOOKUPTYPE_OWN = 1;
    public static final int LOOKUPTYPE_CUSTOMER = 2;

    public static final String LOCATIONTYPE_LAAD = "LAAD";
    public static final String LOCATIONTYPE_LOS = "LOS";
    public static final String LOCATIONTYPE_BEIDE = "BEIDE";


    /* webservice related */

    public static final String WEBSERVICE_FILEUPLOAD = "fileupload";
    public static final String WEBSERVICE_XFERPDADATAFILE = "xferpdadatafile";
    public static final String WEBSERVICE_GETTASKS="gettasks";
    public static final String WEBSERVICE_CHECKLICENSE="checklicense";
    public static final String WEBSERVICE_SENDLICENSEREQUEST = "sendlicenserequest";
    public static final String WEBSERVICE_GETLICENSEINFO="getlicenseinfo";

    public static final String WEBSERVICE_GETAPPUPDATE = "getappupdate";

    /**
     * Task actions for pdatask rows; createLocalTaskGetTable writes "get" with tasktype 1, status
     * 1 and tobesend 0, which equal TASKTYPE_LOCAL, TASKSTATUS_TOBESTARTED and TOBESEND_NO below.
     */
    public static final String TASKACTION_PUT = "put";
    public static final String TASKACTION_GET = "get";
    public static final String TASKACTION_DEL = "del";
    public static final String TASKACTION_FREESQL = "freesql";
    public static final String TASKACTION_GETAPPUPDATE = "getappupdate";
    public static final String TASKACTION_GETAPPINFO = "getappinfo";

    public static final int TASKTYPE_REMOTE = 0;
    public static final int TASKTYPE_LOCAL = 1;
    public static final int TASKSTATUS_FINISHED = 0;
    public static final int TASKSTATUS_TOBESTARTED = 1;
    public static final int TASKSTATUS_BUSY = 2;
    public static final int TASKSTATUS_PREPROCESSING = 3;
    /**
     * tobesend values: storeActLog and the media and upload writers put -1 while the activity is
     * not finished and 1 once it is, getUnfinishedActivity only looks at -1 rows, and
     * createLocalMessage and createLocalTaskGetTable write 0.
     */
    public static final int TOBESEND_NOTYET = -1;
    public static final int TOBESEND_NO = 0;
    public static final int TOBESEND_YES = 1;
    public static final int TOBEUPLOADED_NOTYET = -1;
    public static final int TOBEUPLOADED_NO = 0;
    public static final int TOBEUPLOADED_YES = 1;
    public static final int TOBEDOWNLOADED_NOTYET = -1;
    public static final int TOBEDOWNLOADED_NO = 0;
    public static final int TOBEDOWNLOADED_YES = 1;
    public static final int TOBEINSTALLED_NOTYET = -1;
    public static final int TOBEINSTALLED_NO = 0;
    public static final int TOBEINSTALLED_YES = 1;

    /**
     * License validity codes; setHTMLInfo treats 0 as the only valid value and shows ValidityText
     * for any other.
     */
    public static final int LICENSEVALIDITY_ERROR_SERVERSIDE = -1;
    public static final int LICENSEVALIDITY_VALID = 0;
    public static final int LICENSEVALIDITY_DEVICE_NOTREGISTERED = 1;
    public static final int LICENSEVALIDITY_PERIOD_EXPIRED = 2;
    public static final int LICENSEVALIDITY_PERIOD_NOTSTARTEDYET = 3;
    public static final int LICENSEVALIDITY_UNKNOWN_NOCONNECTION = 4;
    public static final int LICENSEVALIDITY_UNABLE_TOCHECK_EXCEEDED = 5;


    // defines the times in days the MoRE license is valid after there is not any
    // connection anymore with the license-server

    public static final int LICENSE_MAXDAYS_UNABLETOCHECK = 1;


    /**
     * File type labels; storeMediaInfo2DB passes media and GetAppInfo passes docupload as the
     * filetype of docupload rows, and every name except sign matches a folder that checkDirs
     * creates.
     */
    public static final String FILETYPE_SOUNDS = "sounds";
    public static final String FILETYPE_MEDIA = "media";
    public static final String FILETYPE_SIGN = "sign";
    public static final String FILETYPE_DOCUPLOAD = "docupload";
    public static final String FILETYPE_APPUPDATE = "appupdate";
    public static final String FILETYPE_LOG = "log";
    public static final String FILETYPE_TEMP = "temp";
    public static final String FILETYPE_DB = "db";

    public static final String MODULE_DAGSTAAT = "dagstaat";
    public static final String MODULE_TNT = "tnt";
    public static final String MODULE_MEDIA =  "media" ;

    /**
     * Subfolder of adlog/more<AppId> that holds the main, error, memory, web-call and
     * directory-listing files written in this class.
     */
    public static String LogfileDir = "log";
    /**
     * Size limit per log file in MB: a file is emptied once its length passes LogfileMaxSizeMb *
     * 1024 * 1024 bytes, so the default 3 allows 3145728 bytes. readConfig replaces it from
     * maxlogfilesizemb.
     */
    public static Integer LogfileMaxSizeMb = 3;
    public static String LogfileMoRE = "more_" + MoRE.AppId + ".log";
    /**
     * Written to and read from the db subfolder of adlog/more<AppId> by writeAppDeviceId and
     * readAppDeviceId.
     */
    public static String AppDeviceFileName = "appdevice.dat";
    public static String ErrorLogfileMoRE = "more_"+ MoRE.AppId + "_error.log";
    public static String MemoryStatusLogfileMoRE = "more_"+ MoRE.AppId +"_memory.csv";
    public static String WebCallsStatusLogfileMoRE = "more_"+ MoRE.AppId +"_webcalls.csv";
    public static String DirListingLogfileMoRE = "more_"+ MoRE.AppId +"_dirlist.csv";

    /**
     * In this class these three names are only used to pack those logs into the app-info zip built
     * by GetAppInfo.
     */
    public static String LogfileProcessTasks = "processtasks_"+ MoRE.AppId + ".log";
    public static String LogfileGPSCapture = "gpscapture_"+ MoRE.AppId + ".log";
    public static String LogfileBerichten = "berichten_"+ MoRE.AppId + ".log";

    // constants used in InstallUpdate processing
    public static final String INSTALLUPDATE_DG_DOWNLOADSTATUS="DOWNLOADSTATUS";
    /**
     * Service-type keys for updateInstallAppUpdateInfo; the switch there matches the same literal
     * strings, so a value changed here no longer matches any case and that call writes nothing
     * specific.
     */
    public static final String INSTALLUPDATE_DG_DOWNLOADFAILED="DOWNLOADFAILED";
    public static final String INSTALLUPDATE_DG_DOWNLOADSUCCESS="DOWNLOADSUCCESS";
    public static final String INSTALLUPDATE_DG_REFID="REFID";
    public static final String INSTALLUPDATE_DG_RESET="RESET";
    public static final String INSTALLUPDATE_DG_INSTALLSTATUS="INSTALLSTATUS";
    public static final String INSTALLUPDATE_DG_INSTALLSTATUSSKIPPED="INSTALLSTATUSSKIPPED";



    // constants gebruikt voor extra velden in taken
    public static final String FIELD_GEWICHT = "GEWICHT";
    public static final String FIELD_VOLUMEM3 = "VOLUMEM3";
    public static final String FIELD_KMSTANDSTART = "KMSTANDSTART";
    public static final String FIELD_KMSTANDEIND = "KMSTANDEIND";
    public static final String FIELD_KMSTAND = "KMSTAND";
    public static final String FIELD_KOELERLITERSDIESEL = "KOELERLITERSDIESEL";
    public static final String FIELD_TREKKERLITERSDIESEL = "TREKKERLITERSDIESEL";
    public static final String FIELD_KRAANLITERSDIESEL = "KRAANLITERSDIESEL";
    public static final String FIELD_TOLKOSTEN = "TOLKOSTEN";
    public static final String FIELD_TREKKERLITERSADBLUE = "TREKKERLITERSADBLUE";

    // item codes
    public static final String ITEMCODE_LAADOPMERKING_EDITOR = "LAADOPMERKING_EDITOR";
    /**
     * Item codes as stored in pdascreenitem.itemcode; getScreenItemsInfo queries them by literal,
     * and the value of ITEMCODE_KOPIEERENITEMS_BUTTON ends in BUTTONS to match the literal used
     * there.
     */
    public static final String ITEMCODE_LOSOPMERKING_EDITOR = "LOSOPMERKING_EDITOR";
    public static final String ITEMCODE_OMKOPPELENOPMERKING_EDITOR = "OMKOPPELENOPMERKING_EDITOR";
    public static final String ITEMCODE_OPMERKING_EDITOR = "OPMERKING_EDITOR";
    public static final String ITEMCODE_ORDERNUMMER_TEXT = "ORDERNUMMER_TEXT";
    public static final String ITEMCODE_PLAATS_TEXT = "PLAATS_TEXT";
    public static final String ITEMCODE_LOCATIENAAM_TEXT = "LOCATIENAAM_TEXT";
    public static final String ITEMCODE_BONNUMMER_LOOKUP = "BONNUMMER_LOOKUP";
    public static final String ITEMCODE_BONNUMMER_TEXT = "BONNUMMER_TEXT";
    public static final String ITEMCODE_OPDRACHTGEVER_LOOKUP = "OPDRACHTGEVER_LOOKUP";
    public static final String ITEMCODE_KOELERLITERSDIESEL_NUMBER = "KOELERLITERSDIESEL_NUMBER";
    public static final String ITEMCODE_KRAANLITERSDIESEL_NUMBER = "KRAANLITERSDIESEL_NUMBER";
    public static final String ITEMCODE_TANKSTATION_LOOKUP = "TANKSTATION_LOOKUP";
    public static final String ITEMCODE_KMSTAND_NUMBER = "KMSTAND_NUMBER";
    public static final String ITEMCODE_TOLKOSTEN_AMOUNT = "TOLKOSTEN_AMOUNT";
    public static final String ITEMCODE_TREKKERLITERSDIESEL_NUMBER = "TREKKERLITERSDIESEL_NUMBER";
    public static final String ITEMCODE_TREKKERLITERSADBLUE_NUMBER = "TREKKERLITERSADBLUE_NUMBER";
    public static final String ITEMCODE_VOLUMEM3_NUMBER = "VOLUMEM3_NUMBER";
    public static final String ITEMCODE_GEWICHT_NUMBER = "GEWICHT_NUMBER";
    public static final String ITEMCODE_OPLEGGER_LOOKUP = "OPLEGGER_LOOKUP";
    public static final String ITEMCODE_OPLEGGERAFKOPPELEN_LOOKUP = "OPLEGGERAFKOPPELEN_LOOKUP";
    public static final String ITEMCODE_OPLEGGERAANKOPPELEN_LOOKUP = "OPLEGGERAANKOPPELEN_LOOKUP";
    public static final String ITEMCODE_GEKOPPELDEOPLEGGER_TEXT = "GEKOPPELDEOPLEGGER_TEXT";
    public static final String ITEMCODE_AANPASSENTIJDENTOESTAAN_AUTH = "AANPASSENTIJDENTOESTAAN_AUTH";
    public static final String ITEMCODE_VASTEPLAATS_LOOKUP = "VASTEPLAATS_LOOKUP";
    public static final String ITEMCODE_OVERNACHTING_QUESTION = "OVERNACHTING_QUESTION";
    public static final String ITEMCODE_KOPIEERENITEMS_BUTTON = "KOPIEERENITEMS_BUTTONS";
    /**
     * Two-letter codes stored in actlog.activityid; getUnfinishedActivity picks the screen label
     * and auto-close rule from them, and updateAppVars decides from them which local values to
     * copy.
     */
    public static final String ACTIVITYID_BEGINRIT = "BR";
    public static final String ACTIVITYID_LOSSEN = "LO";
    public static final String ACTIVITYID_PAUZE = "PZ";
    public static final String ACTIVITYID_WACHTEN = "WA";
    public static final String ACTIVITYID_TANKEN = "TA";
    public static final String ACTIVITYID_RIJDEN = "RD";
    public static final String ACTIVITYID_GEREEDMELDEN = "GM";
    public static final String ACTIVITYID_AANKOPPELEN = "AN";
    public static final String ACTIVITYID_AFKOPPELEN = "AF";
    public static final String ACTIVITYID_OMKOPPELEN = "OK";
    public static final String ACTIVITYID_TOLKOSTEN = "TK";
    public static final String ACTIVITYID_EINDERIT = "ER";
    public static final String ACTIVITYID_EINDEDIENST = "ED";
    public static final String ACTIVITYID_BEGINDIENST = "BD";
    public static final String ACTIVITYID_OTHER = "OT";
    public static final String ACTIVITYID_LADEN = "LA";
    public static final String ACTIVITYID_DOCSCAN = "DS";

    /**
     * Screen codes stored in pdascreenitem.screencode and matched by the switch in
     * getScreenItemsInfo.
     */
    public static final String SCREENCODE_BEGINDIENST = "BEGINDIENST";
    public static final String SCREENCODE_AANMELDEN = "AANMELDEN";
    public static final String SCREENCODE_OVERIG = "OVERIG";
    public static final String SCREENCODE_PAUZE = "PAUZE";
    public static final String SCREENCODE_TANKEN = "TANKEN";
    public static final String SCREENCODE_RIJDEN = "RIJDEN";
    public static final String SCREENCODE_TOLKOSTEN = "TOLKOSTEN";
    public static final String SCREENCODE_LADEN = "LADEN";
    public static final String SCREENCODE_LOSSEN = "LOSSEN";
    public static final String SCREENCODE_OMKOPPELEN = "OMKOPPELEN";
    public static final String SCREENCODE_DOCUMENTSCAN= "DOCUMENTSCAN";
    public static final String SCREENCODE_EINDEDIENST = "EINDEDIENST";
    public static final String SCREENCODE_RITACTIELADEN = "RITACTIELADEN";
    public static final String SCREENCODE_RITACTIELOSSEN = "RITACTIELOSSEN";

    /**
     * Menu function codes; MainMenuItem1 to 3 start with three of them, and readConfig replaces
     * all eight main and eight plus slots from pdacentralpar when a central row exists.
     */
    public static final String MAINMENUFUNCTION_BD="BD"; // BD: Begin Dienst
    public static final String MAINMENUFUNCTION_OK="OK";// OK: Omkoppelen
    public static final String MAINMENUFUNCTION_ED="ED"; // ED: Einde Dienst
    public static final String MAINMENUFUNCTION_LO="LO"; // LO: Lossen
    public static final String MAINMENUFUNCTION_TK="TK"; // TK: Tolkosten
    public static final String MAINMENUFUNCTION_DS="DS"; // DS: Document Scan
    public static final String MAINMENUFUNCTION_PZ="PZ"; // PZ: Pauze
    public static final String MAINMENUFUNCTION_LA="LA"; // LA: Laden
    public static final String MAINMENUFUNCTION_RD="RD";
    public static final String MAINMENUFUNCTION_OV="OV";
    public static final String MAINMENUFUNCTION_RT="RT";
    public static final String MAINMENUFUNCTION_TA="TA";

    public static final String PLUSMENUFUNCTION_BI="BI";
    public static final String PLUSMENUFUNCTION_BO="BO";
    public static final String PLUSMENUFUNCTION_WO="WO";
    public static final String PLUSMENUFUNCTION_BV="BV";
    public static final String PLUSMENUFUNCTION_TB="TB";

    public static String MainMenuItem1 = MAINMENUFUNCTION_BD;
    public static String MainMenuItem2 = MAINMENUFUNCTION_LA;
    public static String MainMenuItem3 = MAINMENUFUNCTION_LO;


    /* tracking indicators */

    public static int FastUpdateStepsMs = 100;     // als GPS actief is, is dit de interval in ms voor de GPS-Capturestap in de Processtasks
    public static int FastUpdateValueMin = 30;

    /**
     * Media limits set by readConfig from pdadevicepar; with no device row readConfig uses 640 by
     * 480 at 90 percent quality, while createConfigRecords seeds a new device row with 1280 by
     * 768.
     */
    public static int MaxVideoFileSizeMb;
    public static int ImageSizeWidth;
    public static int ImageSizeHeight;
    public static int ImageQualityPercentage;
    public static String VideoQuality;

    /**
     * Boxed and null until readConfig runs, which sets 2 when pdacentralpar has no row.
     */
    public static Integer TimerStatusBarSec;

    /**
     * Notified by informNavAppDeadListeners each time the navigation error callback fires.
     */
    private final Set<NavAppClientDeadListener> mNavAppClientDeadListeners = new HashSet<NavAppClientDeadListener>();
    /**
     * Null means no navigation connection; createNavAppClient builds one only while this is null,
     * and the error callback sets it back to null so the next createNavAppClient call builds a new
     * client.
     */
    public NavAppClient mNavAppClient = null;
    public Utils mSDKUtils = null;
    public LocationManager mLocationManager = null;
    public TripManager mTripManager = null;
    public Trip mOldTrip = null;
    public GeoCoder mGeoCoder = null;

    /**
     * On any navigation client error the message and stack text go to the log, the client
     * reference is dropped and the dead listeners are told.
     */
    private ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onError(NavAppError error) {
            writeToLog(LOG_SOURCE + "onError(" + error.getErrorMessage() + ")\n" + error.getStackTraceString());
            mNavAppClient = null;
            informNavAppDeadListeners();
        }
    };

    public Trip mTrip = null;
    public TripEventManager mTripEventManager = null;

    // keeps the planned trip when planning succeeded
    public Trip.PlanListener mPlanListener = new Trip.PlanListener() {
        @Override
        public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
            writeToLog(LOG_SOURCE + "onTripPlanResult result[" + result + "]");
            // Only PLAN_OK replaces mTrip; any other plan result leaves the previously planned
            // trip in place.
            if (Trip.PlanResult.PLAN_OK.equals(result)) {
                MoRE.this.mTrip = trip;
            }
        }
    };

    /**
     * Returns the static instance of the Application object.
     *
     * @return The static instance of the Application object.
     */
    public static MoRE getInstance() {
        // Set at the start of onCreate, so helpers that go through getInstance work only once the
        // Application object has been created.
        return singleton;
    }

    // Appends a timestamped line to the log file; the file is emptied first when it exceeds LogfileMaxSizeMb
    public static void writeToLog(String txt) {
        // Locks the class object, the same monitor that the static synchronized log writers and
        // truncateLogfile hold, so entries from different threads do not interleave and a size
        // truncation cannot run in the middle of a write.
        synchronized(MoRE.class) {
            String fileTarget = "";
            Date logTime = new Date();
            // SimpleDateFormat is not thread-safe, so each call creates its own formatter; entries
            // read like yyyy-MM-dd HH:mm:ss.SSS followed by the text.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String truncateEntry = "";
            long fileSize = 0;
            boolean truncateLog = false;
            try {
                // The path is rebuilt on each call from the current static names; with the
                // defaults it ends in log/more_transport.log under adlog/moretransport.
                String externalDirectoryPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
                fileTarget = externalDirectoryPath + File.separatorChar + LogfileDir + File.separatorChar + LogfileMoRE;
                // report low storage space only once
                if (!StorageLowReported) {
                    // ACRA.isInitialised guards the breadcrumb because onCreate already logs
                    // before initACRACrashReporting runs; once the report is sent the flag stops
                    // further checks for the life of the process.
                    if (FileUtil.freeSpaceMb(true) < MinimumRequiredStorageSpaceMB && ACRA.isInitialised()) {
                        String msg = "Weinig opslag ruimte!"
                                + " totaal #MB=" + FileUtil.totalSpace(true)
                                + " beschikbaar #MB=" + FileUtil.freeSpaceMb(true)
                                + " minimum grens #MB=" + MinimumRequiredStorageSpaceMB;
                        MoRE.trackBreadcrumb("OpslagRuimte", msg);
                        StorageLowReported = true;
                    }
                }
                File fileLogfile = new File(fileTarget);
                // File.length returns 0 for a missing file, so the first write creates the file
                // and never truncates it.
                fileSize = fileLogfile.length();
                // Example: 3670016 bytes / 1024 / 1024 = 3.5, which is above the default limit of
                // 3, so the file is emptied before this entry is written.
                double fileSizeMb = (double) fileSize / (double) 1024 / (double) 1024;
                if (fileSizeMb > (double) LogfileMaxSizeMb) {
                    //create new file
                    FileWriter fReplace = new FileWriter(fileTarget, false);
                    // Opening with append set to false empties the file; this writer is closed
                    // straight away and the entry is added by the appending writer below.
                    fReplace.close();
                    truncateEntry = formatter.format(logTime) + " Logfile truncated" + "\n";
                    truncateLog = true;
                }
                FileWriter f = new FileWriter(fileTarget, true);
                // The marker goes first so the emptied log begins by saying it was truncated,
                // followed by the current entry with the same time.
                if (truncateLog) f.write(truncateEntry);
                String entry = formatter.format(logTime) + " " + txt + "\n";
                f.write(entry);
                f.close();
            } catch (Exception ex) {
                // Failures go only to the Android log, since logging them through this method
                // would hit the same file again.
                android.util.Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", ex);
            }
        }
    }

    // Empties the log file when it exceeds LogfileMaxSizeMb
    public static void truncateLogfile() {
        synchronized(MoRE.class) {
            String fileTarget = "";
            long fileSize = 0;
            try {
                String externalDirectoryPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
                fileTarget = externalDirectoryPath + File.separatorChar + LogfileDir + File.separatorChar + LogfileMoRE;
                File fileLogfile = new File(fileTarget);
                fileSize = fileLogfile.length();
                double fileSizeMb = (double) fileSize / (double) 1024 / (double) 1024;
                // Unlike writeToLog this only empties an oversized file and writes nothing
                // otherwise; onCreate calls it after readConfig so the configured limit applies.
                if (fileSizeMb > (double) LogfileMaxSizeMb) {
                    //create new file
                    FileWriter fReplace = new FileWriter(fileTarget, false);
                    fReplace.close();
                    // writeToLog takes the same class monitor again, which Java allows for the
                    // thread already holding it, and its line becomes the first entry of the
                    // emptied file.
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Logfile truncated");
                }
            } catch (Exception ex) {
                String msg = "Kan logfile niet truncaten";
                android.util.Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", msg, ex);
            }
        }
    }

    /**
     * Shows a long toast; any exception, such as a call from a thread without a Looper, is
     * swallowed so the caller never fails because of a toast.
     */
    public final void showToast(String message) {
        try {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    public final void showToastShort(String message) {
        try {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Settings for one field on one screen, read from pdascreenitem by getScreenItemInfo; when no
     * row matches, every flag stays false and both strings stay empty, so a missing row means a
     * hidden, optional field with no default.
     */
    public static class ScreenItemInfo {
        String ScreenCode = "";
        String ItemCode = "";
        boolean Visible = false;
        boolean Mandatory = false;
        boolean SetDefaultScreenValue = false;
        String DefaultScreenValue = "";
        boolean IncludeInCopy = false;
        String InputType = "";
        boolean AllowTimeAdjustment = false;
        boolean QuestionOnFinish = false;
    }

    /**
     * Editing buffer for a principal; createPDAPrincipal inserts Name, Address and Place under
     * datasource DRIVER, and updatePDAPrincipal writes the same three fields to the row whose id
     * is in ID.
     */
    public static class PDAPrincipalInfo {
        public long ID;
        public String DataSourceCode = "";
        public String PrincipalCode = "";
        public String Name = "";
        public String Address = "";
        public String Place = "";
    }

    /**
     * Editing buffer for a trailer; createPDATrailer inserts Description and LicensePlate under
     * datasource DRIVER, and updatePDATrailer writes them to the row whose id is in ID.
     */
    public static class PDATrailerInfo {
        public long ID;
        public String DataSourceCode = "";
        public String TrailerId = "";
        public String Description  = "";
        public String LicensePlate = "";
    }

    /**
     * Editing buffer for a trip; createTrip inserts it as a new trip row, and updateTrip writes
     * its principal, info, description and plan date to a given row id.
     */
    public static class TripInfo {
        public long ID = 0;
        public String DataSourceCode = "";
        public String TripId = "";
        public String PrincipalDataSourceCode = "";
        public String PrincipalCode = "";
        public String PrincipalName = "";
        public String PrincipalAddress = "";
        public String PrincipalPlace = "";
        public String TripInfo = "";
        public String Description = "";
        public String DriverId = "";
        public String TruckId = "";
        public long PlanDate = 0;
        public String Instructions = "";
        public String TripStatus = "";
        public String strPlanDate = "";
    }

    public static class MessageInfo {
        public Long CreateDTT;
        public String CreateDate;
        public String CreateTime;
        public String Direction;
        public String MessageId;
        public String MessageRow1;
        public String Subject;
        public String UserName;
    }

    /**
     * Display values stored by createPDADeviceDisplayMetrics; versionSDK and versionRelease are
     * taken from Build when the object is created, the rest start at zero or empty and
     * valuesNotSet starts true.
     */
    public static class DisplayMetricsInfo {
        public boolean valuesNotSet = true;
        public int widthPixels = 0;
        public int heightPixels = 0;
        public int widthDP = 0;
        public int heightDP = 0;
        public float density = 0;
        public int densityDpi = 0;
        public float scaledDensity = 0;
        public float xdpi = 0;
        public float ydpi = 0;
        public String deviceName = "";
        public int screenlayoutSize = 0;
        public String screenLayoutSizeString = "";
        public int maxNumOfActionbarIcons = 5;
        public int versionSDK = android.os.Build.VERSION.SDK_INT;
        public String versionRelease = android.os.Build.VERSION.RELEASE;
    }

    public static class DocUploadInfo {
        public String FileName;
        public String FullFileName;
        public String Remarks;
    }

    /**
     * Holder filled by getMediaInfo for one file at a time; rebuildDataMediaInfo copies its values
     * into a new mediainfo right after each lookup, before the next lookup overwrites them.
     */
    public static class MediaInfo {
        Long CreateDTT = 0L;
        Long GPSLongitude = 0L;
        Long GPSLatitude = 0L;
        String Address1 = "";
        String Address2 = "";
        String PostalCode = "";
        String Place = "";
        String Region = "";
        String Country = "";
        String WeatherCondition = "";
        String Temperature = "";
        String Humidity = "";
        String WindCondition = "";
        String TextRemarks = "";
        String Weathericonpath = "";
    }

    /**
     * Defaults for the remaining menu slots; readConfig overwrites all of them from pdacentralpar
     * and turns null columns into empty strings.
     */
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
    /**
     * Free-space threshold in MB checked by writeToLog and printed in the directory listing;
     * readConfig loads it from minreqstoragespacemb.
     */
    public static int MinimumRequiredStorageSpaceMB = 50;
    /**
     * readConfig loads this from maxnumberofinstallskips.
     */
    public static int MaxNumberOfInstallSkips = 3;
    public static int MaxNumberOfAppInstallAttempts = 5;
    public static boolean StorageLowReported = false; // report only once
    public static String RemarksMedia = "";
    /**
     * Set by setIsInstallingNewAppVersion; while true, getLastAppUpdateInfo does not flag the
     * newest update for installation again.
     */
    public static boolean isInstallingNewAppVersion = false;

    /**
     * File list built by walkDirTree and written by writeDirListing2File; logDirListing clears it
     * before each walk because walkDirTree only appends.
     */
    public static List<FileDetails> MoREfilesOnSD = new ArrayList<FileDetails>();


    /**
     * dpToPx multiplies by density, which is 0 in a new DisplayMetrics, so its results stay 0
     * until other code fills this object.
     */
    public static DisplayMetrics displaymetrics = new DisplayMetrics();
    public static DisplayMetricsInfo DisplayMetricsInfoHolder = new DisplayMetricsInfo();
    /**
     * Per-screen item settings, null until getScreenItemsInfo loads the matching screen;
     * getUnfinishedActivity loads a screen just before reading Mandatory from its items. The
     * RITACTIELADEN and RITACTIELOSSEN screens load into these Laden and Lossen fields as well.
     */
    public static ScreenItemInfo screenItemLaden_OPDRACHTGEVER_LOOKUP = null;
    public static ScreenItemInfo screenItemLaden_LOCATIENAAM_TEXT = null;
    public static ScreenItemInfo screenItemLaden_PLAATS_TEXT = null;
    public static ScreenItemInfo screenItemLaden_OPLEGGER_LOOKUP = null;
    public static ScreenItemInfo screenItemLaden_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemLaden_TOLKOSTEN_AMOUNT = null;
    public static ScreenItemInfo screenItemLaden_GEWICHT_NUMBER = null;
    public static ScreenItemInfo screenItemLaden_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemLaden_LAADOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemLaden_VOLUMEM3_AMOUNT = null;
    public static ScreenItemInfo screenItemLaden_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemLaden_KOPIEERVORIGE = null;
    public static ScreenItemInfo screenItemLaden_VASTEPLAATS_LOOKUP = null;
    public static ScreenItemInfo screenItemLossen_OPDRACHTGEVER_LOOKUP = null;
    public static ScreenItemInfo screenItemLossen_LOCATIENAAM_TEXT = null;
    public static ScreenItemInfo screenItemLossen_PLAATS_TEXT = null;
    public static ScreenItemInfo screenItemLossen_OPLEGGER_LOOKUP = null;
    public static ScreenItemInfo screenItemLossen_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemLossen_TOLKOSTEN_AMOUNT = null;
    public static ScreenItemInfo screenItemLossen_GEWICHT_NUMBER = null;
    public static ScreenItemInfo screenItemLossen_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemLossen_LOSOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemLossen_VOLUMEM3_AMOUNT = null;
    public static ScreenItemInfo screenItemLossen_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemlossen_KOPIEERVORIGE = null;
    public static ScreenItemInfo screenItemLossen_VASTEPLAATS_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAF_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAAN_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemPauze_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemDocumentScan_ORDERNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemEindeDienst_KMSTAND_NUMBER  = null;
    public static ScreenItemInfo screenItemEindeDienst_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemEindeDienst_VRAAGOVERNACHTING = null;
    public static ScreenItemInfo screenItemTanken_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSADBLUE_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KOELERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KRAANLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_GEKOPPELDEOPLEGGER_TEXT = null;
    public static ScreenItemInfo screenItemTanken_TANKSTATION_LOOKUP = null;
    public static ScreenItemInfo screenItemTanken_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemOverig_OPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemOverig_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemRijden_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemBeginDienst_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemBeginDienst_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemTolkosten_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemTolkosten_BONNUMMER_LOOKUP = null;
    public static ScreenItemInfo screenItemTolkosten_OPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemAanmelden_OPLEGGER_LOOKUP = null;
    public static int KMStand = 0;
    public static double TolKosten = 0;
    public static int Gewicht = 0;
    public static double VolumeM3 = 0;
    public static int LitersTrekkerDiesel = 0;
    public static int LitersTrekkerAdBlue = 0;
    public static int LitersKoelerDiesel = 0;
    public static int LitersKraanDiesel = 0;
    public static int KMStandStart = 0;
    public static int KMStandEind = 0;

    /**
     * Activity being edited or resumed; getUnfinishedActivity and getTripActionActLog replace this
     * instance while clearActivityInfoHolder resets it in place, so code that kept an old
     * reference can see stale values.
     */
    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();
    public static PDAPrincipalInfo PDAPrincipalInfoHolder = new PDAPrincipalInfo();
    public static PDATrailerInfo PDATrailerInfoHolder = new PDATrailerInfo();
    public static TripInfo TripInfoHolder = new TripInfo();
    public static TripActionInfo TripActionInfoHolder = new TripActionInfo();
    public static MessageInfo MessageInfoHolder = new MessageInfo();
    public static DocUploadInfo DocUploadInfoHolder = new DocUploadInfo();
    public static MediaInfo MediaInfoHolder = new MediaInfo();

    /**
     * Media entries of the current activity; null means none are loaded. getScannedFiles appends
     * to it, so it must exist before that call, and storeMediaInfo2DB clears and nulls it after
     * writing.
     */
    public List<mediainfo> dataMediaInfo;

    /**
     * MoREVersion and MoREVersionCode come from the package info in onCreate; getLastAppUpdateInfo
     * compares update rows with the code, and the version name goes into the Start and Stop regis
     * rows.
     */
    public static String MoREVersion = "";
    public static int MoREVersionCode = 0;
    /**
     * Read from and saved to preferences; nothing in this class assigns it another value.
     */
    public static int MoREPrevVersionCode = 0;
    public static boolean MoREVersionChanged = false;
    public static boolean UserIsIdentified = false;
    public static boolean VehicleIsIdentified = false;

    /**
     * AIDL proxies set by the service connections below and null until connected; the Bound flags
     * are set as soon as bindService returns, so callers test both the flag and the proxy.
     */
    public static IprocessMoRETasksService processTasksService = null;
    public static IgpsCaptureService gpsCaptureService = null;
    public static boolean processTasksServiceBound = false;
    public static boolean gpsCaptureServiceBound = false;

    /**
     * Preference handle created by getMoREPreferences or readAppVars; storeAppVars and
     * saveMoREPreferences use it, so one of those two must run first.
     */
    private SharedPreferences Prefs;
    /**
     * Message chosen for display; updateIncomingMessages marks it, or every planning message when
     * it comes from planning, as read.
     */
    public static IncomingMessage currentMessage = null;
    public static int totalMessages = 0;
    /**
     * Unread messages keyed by messageid and rebuilt by readIncomingMessages; a HashMap keeps no
     * order, so the newest-first order of the query is not preserved here.
     */
    public static Map<String, IncomingMessage> inkomendeBerichten = new HashMap<String, IncomingMessage>();
    public static BerichtOverlayService mBerichtenService = null;
    public static boolean BerichtenServiceBound = false;
    public static int NotificationSoundStatus = 0;
    /**
     * Resources captured in onCreate for code that reads strings without a Context at hand, such
     * as getUnfinishedActivity and createLocalMessage.
     */
    public static Resources res = null;

    /**
     * Called by informNavAppDeadListeners after the navigation error callback has dropped the
     * client.
     */
    public interface NavAppClientDeadListener {
        void onDead();
    }

    /**
     * Progress counter for the seed load: onCreate sets it to 15 tables plus 30 sound files, 45 in
     * total; each DownloadFile decrements it when it ends, and startSeedLoad subtracts the 30 when
     * the sounds are already present.
     */
    public static int NumFilesToDownLoad = 0;


    /**
     * Called from PlayNotificationTask.onPostExecute; removing the path lets the same sound be
     * started again.
     */
    public void playNotificationSoundComplete(String task) {
        synchronized (mNotificationSoundInProgress) {
            mNotificationSoundInProgress.remove(task);
        }
    }

    /**
     * Callers must hold the mNotificationSoundInProgress lock, as startPlayNotification does.
     */
    private PlayNotificationTask getNotificationSoundTask(String task) {
        return mNotificationSoundInProgress.get(task);
    }

    /**
     * Casts the binder to the overlay service's own binder class, which only works when the
     * service runs in this process; a disconnect clears the shared service reference.
     */
    class BerichtenServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            writeToLog(LOG_SOURCE + "berichten service connected");
            mBerichtenService = ((BerichtOverlayService.BerichtOverlayServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            writeToLog(LOG_SOURCE + "berichten service DISconnected");
            mBerichtenService = null;
        }
    }


    private BerichtenServiceConnection mBerichtenServiceConnection = new BerichtenServiceConnection();

    /**
     * Running sound tasks keyed by full file path and guarded by synchronizing on the map itself;
     * a path stays here from execute until onPostExecute removes it.
     */
    private Map<String, PlayNotificationTask> mNotificationSoundInProgress = new HashMap<String, PlayNotificationTask>();

    public boolean setIdentGpsCapture = false;
    public boolean initializedSound = false;
    /**
     * Set by getSeedDataLoad and written back by updateSeedDataLoad; true means the seed tables
     * still have to be loaded.
     */
    public boolean seedsToBeLoaded = false;
    /**
     * Table names registered by onCreate; startSeedLoad queries each with a _ws suffix in this
     * order, and their count feeds NumFilesToDownLoad.
     */
    ArrayList<String> filesToDownLoad = new ArrayList<String>();
    /**
     * Static connection shared by bind and unbind; the binder is wrapped in the AIDL proxy, and a
     * disconnect nulls it so checkAlive and the other callers notice and rebind.
     */
    public static final ServiceConnection serConnProcessTasks = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            processTasksService = IprocessMoRETasksService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            processTasksService = null;
        }
    };
    /**
     * Same pattern for the GPS service: the proxy is set on connect and cleared on disconnect.
     */
    public static final ServiceConnection serConnGpsCapture = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpsCaptureService = IgpsCaptureService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpsCaptureService = null;
        }
    };

	// Method readConfig(), reads all required parameters from LocalDb
	public void readConfig() {
		// Set when an id had to be generated; only then is appdeviceid written back at the end
		// through updateInitialValues.
		boolean generatedcheckid = false;
		// One client serves both queries and the optional write-back and is released at the very
		// end.
		ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
		Uri CPURIcfg = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
		Uri CPURIdevpar = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");
		Cursor cPars = null; // CURSOR-1
		Cursor cPDAPars = null; // CURSOR-2
		try {
			// Only the first row of pdacentralpar is read.
			cPars = cpc.query(CPURIcfg, null, null, null, null);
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
					// Null columns become empty strings so later equalsIgnoreCase calls on these
					// fields do not fail.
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
				// With no central row only these two get defaults; PrincipalLevel and the menu
				// slots keep their current values, so PrincipalLevel stays null on a first start.
				TimerStatusBarSec = 2;
			}
			writeToLog(LOG_SOURCE + " Config: MAXLOGFILESIZEMB   = " + LogfileMaxSizeMb);
			writeToLog(LOG_SOURCE + " Config: TIMERSTATUSBARSEC  = " + TimerStatusBarSec);
		} catch (Exception e) {
			writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Kan config pdacentralpar niet lezen");
		}
		// Closed outside the try so the cursor is released even when reading a column threw.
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
				// Module flags are true only for the stored integer 1.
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
				// A non-empty id from the database is mirrored to the appdevice file on external
				// storage; an empty one is replaced by the id read from that file, so the id
				// survives a cleared database.
				if ((this.AppDeviceId != null) && (!this.AppDeviceId.isEmpty()))
					writeAppDeviceId(this.AppDeviceId);
				if ((this.AppDeviceId == null) || ((this.AppDeviceId != null) && this.AppDeviceId.isEmpty())) {
					// readAppDeviceId returns null when the file is missing; the null checks
					// further down turn that into an empty string before the id is generated.
					this.AppDeviceId = readAppDeviceId();
				}
				// Initial values when no AppServerDNS is configured
				if ((LicenseInfoHolder.AppServerDNS == null) || (LicenseInfoHolder.AppServerDNS.equalsIgnoreCase(""))) {
					// Without a configured server the device falls back to client code mtr000 and
					// user id 000, with no license dates, an unblocked license and check times of
					// 0.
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
				if (LicenseInfoHolder.DateFrom == null)
					LicenseInfoHolder.DateFrom = "";
				if (LicenseInfoHolder.DateUpto == null)
					LicenseInfoHolder.DateUpto = "";
				// Generate missing ids and signal that they must be stored
				if (AppCheckId.trim().equalsIgnoreCase("")) {
					// The check id is generated as a UUID when empty; updateInitialValues writes
					// only appdeviceid, so the check id itself is not stored.
					AppCheckId = getInstance().generateCheckID();
					generatedcheckid = true; // signal update
				}
				if (AppDeviceId.trim().equalsIgnoreCase("")) {
					// An empty device id is generated from hardware ids; when that also yields an
					// empty string the UUID check id is used instead.
					AppDeviceId = getInstance().generatePDAID();
					if (AppDeviceId.trim().equalsIgnoreCase("")) {
						AppDeviceId = AppCheckId;
					}
					generatedcheckid = true; // signal update
				}
			} else {
				// Default values
				ImageQualityPercentage = 90;
				// With no device row the media settings fall back to these values, while the
				// license fields and the device id keep their previous content.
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
		// Written back only when an id was generated, so a normal start performs no update.
		if (generatedcheckid) { // signal AppCheckId or AppDeviceId was generated
			updateInitialValues(cpc);
		}
		cpc.release();
	}

	// Method updateInitialValues()
	// DIRECT STORE, only when values are empty (initial)
	public final void updateInitialValues(ContentProviderClient cpc) {
		// Writes only appdeviceid, passing no selection; readConfig reads just the first
		// pdadevicepar row. The caller owns the client and releases it.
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
		// Tries Build.SERIAL first; a null, empty or unknown value sends it to the fallbacks
		// below.
		String serialnr = Build.SERIAL;
		if ((serialnr == null) || ((serialnr != null) && ((serialnr.isEmpty()) || (serialnr.equalsIgnoreCase("unknown"))))) {
			try {
				// android.os.SystemProperties is hidden from apps, so it is reached by reflection;
				// any failure is ignored and the next fallback is tried.
				@SuppressWarnings("rawtypes")
				Class ABCClass = Class.forName("android.os.SystemProperties");
				Method m = ABCClass.getMethod("get", new Class[] { String.class });
				// get is a static method, so the receiver passed to invoke is ignored.
				serialnr = (String) m.invoke(ABCClass, "ro.serialno");
			} catch (Exception e) {
			}
			if ((serialnr == null) || ((serialnr != null) && (serialnr.isEmpty()))) {
				// ANDROID_ID is rejected when null, equal to one specific fixed value, or shorter
				// than 15 characters.
				serialnr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				if ((serialnr == null) || (serialnr.equals("9774d56d682e549c")) || (serialnr.length() < 15)) {
					SecureRandom random = new SecureRandom();
					// Last resort: 64 random bits printed in hexadecimal, at most 16 digits and
					// fewer when the top bits are zero.
					serialnr = new BigInteger(64, random).toString(16);
				}
			}
		}
		return serialnr;
	}

	// Method generateCheckID()
	public String generateCheckID() {
		// Random version 4 UUID in its 36-character text form.
		return UUID.randomUUID().toString();
	}

	// Method: readAppVars()
	public final void readAppVars() {
		// Also creates Prefs, so storeAppVars can be called after this alone.
		Prefs = getSharedPreferences("MoRE" + AppId, MODE_MULTI_PROCESS);

		LocalParDriverId = Prefs.getString("LocalParDriverId", "");
		LocalParTruckId = Prefs.getString("LocalParTruckId", "");
		LocalParKm = Prefs.getInt("LocalParKm", 0);
		LocalParServiceStarted = Prefs.getBoolean("LocalParServiceStarted", false);
		TrailerId = Prefs.getString("TrailerId", "");
		RunningDataSourceCode = Prefs.getString("RunningDataSourceCode", "");
		RunningTripId = Prefs.getString("RunningTripId", "");
		RunningTripActionID = Prefs.getLong("RunningTripActionID", 0L);
		// ServiceStarted follows the stored LocalParServiceStarted value rather than a key of its
		// own.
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
			// commit writes synchronously on the calling thread; any exception, including Prefs
			// still being null, is only logged.
			prefsEditor.commit();
		} catch (Exception ex) {
			Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "fout in update local parameters", ex);
		}
	}

	// Method: updateAppVars(String from)
	public final void updateAppVars(String from) {
		// LG copies the current ids and applies the change flags; from must not be null because
		// equalsIgnoreCase is called on it.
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
		// Begin and end of service take the entered km and the started state exactly as entered,
		// including a km of 0.
		if (from.equalsIgnoreCase("BD")) {
			LocalParKm = ActivityInfoHolder.Km;
			LocalParServiceStarted = ServiceStarted;
		}
		if (from.equalsIgnoreCase("ED")) {
			LocalParKm = ActivityInfoHolder.Km;
			LocalParServiceStarted = ServiceStarted;
		}
		// For ordinary activity codes only positive readings replace the stored km: Km 0 on LA
		// leaves a stored 125000 unchanged, while Km 125300 replaces it.
		if (from.equalsIgnoreCase("BR") || from.equalsIgnoreCase("ER") || from.equalsIgnoreCase("RD") || from.equalsIgnoreCase("TA")
				|| from.equalsIgnoreCase("LA") || from.equalsIgnoreCase("LO") || from.equalsIgnoreCase("AF") || from.equalsIgnoreCase("AN")) {
			if ((ActivityInfoHolder.Km > 0)) {
				LocalParKm = ActivityInfoHolder.Km;
			}
		}
		// Every call ends by persisting, even for codes that match no branch.
		storeAppVars();
	}

	// Method: onCreate()
	@Override
	public final void onCreate() {
		super.onCreate();
		// Logged before singleton is set; writeToLog is static and needs no instance.
		writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "OnCreate");
		// Set early so helpers called below through getInstance see this object.
		singleton = this;
		try {
			// A lookup failure leaves MoREVersion empty and MoREVersionCode 0.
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

		// The 30 equals the number of sound files that startSeedLoad queues when the sound set is
		// missing.
		NumFilesToDownLoad = filesToDownLoad.size() + 30; // add 30 for update files
		//
		checkDirs();
		// checkDirs runs first so readConfig can write the device id file into db; readConfig runs
		// before the log truncation because it sets LogfileMaxSizeMb, and before crash reporting
		// because the report URL uses the server and license fields it loads.
		readConfig();
		truncateLogfile();
		truncateErrorLogfile();
		// Connects the navigation client once; a failure is only logged and the app starts without
		// it.
		createNavAppClient();
		// --- ACRA ---
		initACRACrashReporting();
		//
		getSeedDataLoad();
	}

	// Method checkDirs()
	private boolean checkDirs() {
		// Creates the shared adlog/more log and sounds folders and the app folders under
		// adlog/more<AppId>; it stops at the first folder it cannot create and returns false.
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
		// True when the path already exists or mkdirs creates it together with any missing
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
		File file = new File(path, dir);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

    /**************************************************************************/
    /**************************************************************************/
    public final void startMoRE()
    {
        // Starts the app session: loads preferences, starts and binds the three services, restores
        // the running state and records the start.
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start MoRE " + MoREVersion);
        // Loads driver, truck, password, display mode, sound and previous version code from
        // preferences.
        this.getMoREPreferences();
        this.bindServiceProcessTask();
        this.bindServiceGPSCapture();
        this.bindServiceBerichtenOverlay();
        // Restores RunningTripId before the check below, so a started trip is re-read only when
        // one was stored.
        this.readAppVars();

        if (!RunningTripId.isEmpty())
        {
            checkRunningTripTripAction();
        }

        // Records a Start entry with only the version filled in.
        this.saveRegis("Start", MoREVersion, "", "", "", "", "", "");
    }

    /**************************************************************************/
    public final void bindServiceGPSCapture()
    {
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start gpsCaptureService");
        try
        {
            // Started before binding so the service keeps running after the unbind in stopMoRE,
            // until stopService is called.
            Intent intent = new Intent(this, GpsCaptureService.class);
            startService(intent);
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start gpsCaptureService niet gelukt: " + e.getMessage());
        }

        try
        {
            bindService(new Intent(this, GpsCaptureService.class), serConnGpsCapture, Context.BIND_AUTO_CREATE);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind gpsCaptureService");
            // Marks the bind request only; gpsCaptureService stays null until onServiceConnected
            // runs on the main thread.
            gpsCaptureServiceBound = true;
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind gpsCaptureService niet gelukt: " + e.getMessage());
        }
    }

    /**************************************************************************/
    public final void bindServiceProcessTask()
    {
        try
        {
            // Also used to rebind after a failed remote call; starting or binding an already
            // running service does not create a second instance.
            Intent intent = new Intent(this, ProcessMoRETasksService.class);
            startService(intent);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start processMoRETasksService");
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start processMoRETasksService niet gelukt: " + e.getMessage());
        }

        try
        {
            // As with the GPS service, the flag only records that the bind call returned.
            bindService(new Intent(this, ProcessMoRETasksService.class), serConnProcessTasks, Context.BIND_AUTO_CREATE);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind processMoRETasksService");
            processTasksServiceBound = true;
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind processMoRETasksService niet gelukt: " + e.getMessage());
        }
    }

    /**************************************************************************/
    public void removeFiles()
    {
        int i;
        File mediaFile;

        // Nothing to delete when no media names are recorded.
        if (ActivityInfoHolder.MediaFileNames.equalsIgnoreCase(""))
        {
            return;
        }

        // Media files live in adlog/more<AppId>/media; names are split on the pipe, which is
        // escaped because split takes a regular expression.
        String extDir = FileUtil.buildExternalDirectoryPath(new String[]{"adlog", "more" + AppId, "media"});
        String[] filenames = ActivityInfoHolder.MediaFileNames.split("\\|");

        if (filenames.length > 0)
        {
            boolean deleted = false;
            String filename = "";
            for (i = 0; i < filenames.length; i++)
            {
                filename = extDir + File.separator + filenames[i];

                mediaFile = new File(filename);
                try
                {
                    if (mediaFile.exists())
                    {
                        deleted = mediaFile.delete();
                    }
                } catch (Exception e)
                {
                    writeToLog(LOG_SOURCE + "Kan file niet verwijderen:" + filename + " err=" + e.getMessage());
                }

                if (!deleted)
                {
                    writeToLog(LOG_SOURCE + "Kan file niet verwijderen:" + filename);
                }

                // The thumbnail shares the media file's name with media.jpg replaced by thumb.png,
                // so abc_media.jpg has abc_thumb.png next to it.
                String thumbNailFileName = filename.replace("media.jpg", "thumb.png");
                mediaFile = new File(thumbNailFileName);
                try
                {
                    if (mediaFile.exists())
                    {
                        deleted = mediaFile.delete();
                    }
                } catch (Exception e)
                {
                    writeToLog(LOG_SOURCE + "Kan file niet verwijderen:" + thumbNailFileName + " err=" + e.getMessage());
                }

                if (!deleted)
                {
                    writeToLog(LOG_SOURCE + "Kan file niet verwijderen:" + thumbNailFileName);
                }
            }
        }
    }

    /**************************************************************************/
    public final void clearActivityInfoHolder()
    {
        // Resets the shared holder in place, so references held elsewhere see the cleared values
        // too.
        ActivityInfoHolder.ID = 0L;
        ActivityInfoHolder.CreateDTT = 0L;
        ActivityInfoHolder.ActivityId = "";
        ActivityInfoHolder.StartDTT = 0L;
        ActivityInfoHolder.EndDTT = 0L;
        ActivityInfoHolder.Km = 0;
        ActivityInfoHolder.FillStationId = "";
        ActivityInfoHolder.TruckFuelLitersDiesel = 0;
        ActivityInfoHolder.TruckFuelLitersAdBlue = 0;
        ActivityInfoHolder.CoolerFuelLitersDiesel = 0;
        ActivityInfoHolder.CraneFuelLitersDiesel = 0;
        ActivityInfoHolder.TextRemarks = "";
        ActivityInfoHolder.MediaFileNames = "";
        ActivityInfoHolder.StartTime = "";
        ActivityInfoHolder.EndTime = "";
        ActivityInfoHolder.StartDate = "";
        ActivityInfoHolder.EndDate = "";
        ActivityInfoHolder.Description = "";
        ActivityInfoHolder.Activity = "";
        ActivityInfoHolder.canAutoClose = false;
        ActivityInfoHolder.StartKm = 0;
        ActivityInfoHolder.EndKm = 0;

        ActivityInfoHolder.CleaningCode = "";
        ActivityInfoHolder.VolumeM3 = 0.0;
        ActivityInfoHolder.NightSpend = false;
        ActivityInfoHolder.LocationName = "";
        ActivityInfoHolder.GPSLon = 0;
        ActivityInfoHolder.GPSLat = 0;

        ActivityInfoHolder.DataSourceCode = "";
        ActivityInfoHolder.TripId = "";
        ActivityInfoHolder.TripActionId = "";
        ActivityInfoHolder.TripActivityId = "";
        ActivityInfoHolder.PrincipalDataSourceCode = "";
        ActivityInfoHolder.PrincipalCode = "";
        ActivityInfoHolder.PrincipalName = "";
        ActivityInfoHolder.PrincipalAddress = "";
        ActivityInfoHolder.PrincipalPlace = "";
        ActivityInfoHolder.TripInfo = "";
        ActivityInfoHolder.DocumentNumber = "";
        ActivityInfoHolder.Weight = 0;
        ActivityInfoHolder.TollCost = 0.0;

        ActivityInfoHolder.TrailerDataSourceCode = "";
        ActivityInfoHolder.TrailerId = "";
        ActivityInfoHolder.TrailerDescription = "";
        ActivityInfoHolder.TrailerLicensePlate = "";

        ActivityInfoHolder.OnTrailerDataSourceCode = "";
        ActivityInfoHolder.OnTrailerId = "";
        ActivityInfoHolder.OnTrailerDescription = "";
        ActivityInfoHolder.OnTrailerLicensePlate = "";

        ActivityInfoHolder.LoadUnloadInfo = "";
        ActivityInfoHolder.FromPlace = "";
        ActivityInfoHolder.ToPlace = "";

        ActivityInfoHolder.TripActionRemarks = "";

        ActivityInfoHolder.finished = false;
    }

    /**************************************************************************/
    public final void clearTripInfoHolder()
    {
        TripInfoHolder.ID = 0;
        TripInfoHolder.DataSourceCode = "";
        TripInfoHolder.TripId = "";
        TripInfoHolder.Description = "";
        TripInfoHolder.TruckId = "";
        TripInfoHolder.DriverId = "";
        TripInfoHolder.Instructions = "";
        TripInfoHolder.PlanDate = 0;
        TripInfoHolder.PrincipalDataSourceCode = "";
        TripInfoHolder.PrincipalCode = "";
        TripInfoHolder.PrincipalName = "";
        TripInfoHolder.PrincipalAddress = "";
        TripInfoHolder.PrincipalPlace = "";
        TripInfoHolder.strPlanDate = "";
        TripInfoHolder.TripInfo = "";
        TripInfoHolder.TripStatus = "";
    }

    /**************************************************************************/
    public final void clearTripActionInfoHolder()
    {
        TripActionInfoHolder.ID = 0L;
        TripActionInfoHolder.DataSourceCode = "";
        TripActionInfoHolder.TripId = "";
        TripActionInfoHolder.TripActionId = "";
        TripActionInfoHolder.PlanSequenceId = 0;
        TripActionInfoHolder.TripActivityId = "";
        TripActionInfoHolder.ShipmentId = "";
        TripActionInfoHolder.LegId = "";
        TripActionInfoHolder.FromOrTo = "";
        TripActionInfoHolder.ProductDescription = "";
        TripActionInfoHolder.ActionDTT = 0L;
        TripActionInfoHolder.Name = "";
        TripActionInfoHolder.Address1 = "";
        TripActionInfoHolder.Address2 = "";
        TripActionInfoHolder.PostalCode = "";
        TripActionInfoHolder.Place = "";
        TripActionInfoHolder.CountryId = "";
        TripActionInfoHolder.Phone = "";
        TripActionInfoHolder.Mobile = "";
        TripActionInfoHolder.Instructions = "";
        TripActionInfoHolder.CustomerReference = "";
        TripActionInfoHolder.Weight = 0;

        // With PrincipalLevel TRIP the principal belongs to the trip, so it is kept for the next
        // action of the same trip.
        if (!PrincipalLevel.equalsIgnoreCase("TRIP"))
        {
            TripActionInfoHolder.PrincipalDataSourceCode = "";
            TripActionInfoHolder.PrincipalCode = "";
            TripActionInfoHolder.PrincipalName = "";
            TripActionInfoHolder.PrincipalAddress = "";
            TripActionInfoHolder.PrincipalPlace = "";
        }

        TripActionInfoHolder.CustomerInfo = "";
        TripActionInfoHolder.LoadUnloadInfo = "";
        TripActionInfoHolder.PlanStatus = "";
        TripActionInfoHolder.ActlogID = 0L;
        TripActionInfoHolder.Info1 = "";
        TripActionInfoHolder.Info2 = "";
    }

    /**************************************************************************/
    public final void clearLogData()
    {
        this.clearActivityInfoHolder();
        // Ook mediafiles resetten
        if (dataMediaInfo != null)
        {
            // Reached through getInstance, which is this object once onCreate has run; the list is
            // emptied and then dropped, so the next storeActLog rebuilds it when names are
            // present.
            MoRE.getInstance().dataMediaInfo.clear();
            dataMediaInfo = null;
        }
    }

    /**************************************************************************/
    public final static void checkAlive()
    {
        try
        {
            // Asks the task service whether it is alive; when it is not bound or the remote call
            // fails, binding starts again, and the check itself only happens on a later call.
            if (processTasksService != null && processTasksServiceBound)
            {
                processTasksService.checkAlive();
            } else
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: checkAlive() wachten op processTasksService...Start binding");
                MoRE.getInstance().bindServiceProcessTask();
            }
        } catch (RemoteException re)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [1]Kan checkAlive niet uitvoeren: " + re.getMessage() + " Start binding");
            MoRE.getInstance().bindServiceProcessTask();
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [2]Kan checkAlive niet uitvoeren: " + e.getMessage() + " Start binding");
            MoRE.getInstance().bindServiceProcessTask();
        }
    }

    /**************************************************************************/
    public final static void sendDirect()
    {
        try
        {
            // Requests an immediate send; unlike checkAlive it does not rebind when the service is
            // missing, it only logs.
            if (processTasksService != null && processTasksServiceBound)
            {
                processTasksService.sendDirect();
            } else
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: sendDirect() wachten op processTasksService...");
            }
        } catch (RemoteException re)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [1]Kan sendDirect niet uitvoeren: " + re.getMessage());
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [2]Kan sendDirect niet afspelen: " + e.getMessage());
        }
    }

    /**************************************************************************/
    public final void applyScreenConfig(Window window)
    {
        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Locale locale = new Locale(MoRE.Language);
        // Changes the JVM default locale as well as the resource locale.
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        config.locale = locale;

        // UI mode combines a night flag and a type: night plus car gives 0x20 + 0x03 = 0x23, day
        // plus desk gives 0x10 + 0x02 = 0x12; the two parts use separate bits, so adding them
        // equals OR.
        if (DayNightMode == 1)
        {
            config.uiMode = (Configuration.UI_MODE_NIGHT_YES + Configuration.UI_MODE_TYPE_CAR);
        } else
        {
            config.uiMode = (Configuration.UI_MODE_NIGHT_NO + Configuration.UI_MODE_TYPE_DESK);
        }

        // Pushes the changed configuration into the base context's resources so later resource
        // lookups use the new locale and mode.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**************************************************************************/
    public final static Location getCurrPosition()
    {
        // Null when the GPS service is not connected or the remote call fails.
        Location retval = null;
        try
        {
            if (gpsCaptureService != null && gpsCaptureServiceBound)
            {
                retval = gpsCaptureService.getCurrentPosition();
            } else
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: service gpsCaptureService niet beschikbaar...");
            }
        } catch (RemoteException re)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [1]Kan locatie niet lezen: " + re.getMessage());
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: [2]Kan locatie niet lezen: " + e.getMessage());
        }

        return retval;
    }

    /**************************************************************************/
    @Override
    public final void onTerminate()
    {
        // Android calls onTerminate only in emulated processes; on a device the process is killed
        // without it, so these lines are not logged there.
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: terminate MoRE-1");

        super.onTerminate();

        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: terminate MoRE-2");
    }

    /**************************************************************************/
    @Override
    public final void onLowMemory()
    {
        super.onLowMemory();
        writeToLog(LOG_SOURCE + "onLowMemory");
    }

    /**************************************************************************/
    @Override
    public final void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**************************************************************************/
    public final void stopMoRE(boolean saveTruckDriver)
    {
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop MoRE " + MoREVersion);
        // saveTruckDriver puts the current driver and truck into the Stop row; otherwise only the
        // version is recorded.
        if (saveTruckDriver)
        {
            this.saveRegis("Stop", MoREVersion, "", "", "", DriverId, TruckId, "");
        } else
        {
            this.saveRegis("Stop", MoREVersion, "", "", "", "", "", "");
        }

        // Reverses startMoRE: saves the version code, then unbinds and stops each service.
        this.saveMoREPreferences();
        this.unbindProcessTasks();
        this.unbindGpsCapture();
        this.unbindBerichtenServiceOverlay();
    }

    /**************************************************************************/
    public void unbindProcessTasks()
    {
        if (serConnProcessTasks != null) // BIND
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind ProcessTasks");
            try
            {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // which the catch absorbs.
                unbindService(serConnProcessTasks);
                processTasksServiceBound = false;
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind ProcessTasksService niet gelukt: " + e.getMessage());
            }
        }

        if (serConnProcessTasks != null) // START
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop ProcessTasksService");
            try
            {
                // Stopping is needed on top of unbinding because bindServiceProcessTask also
                // started the service.
                stopService(new Intent(this, ProcessMoRETasksService.class));
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop ProcessTasksService niet gelukt: " + e.getMessage());
            }
        }
    }

    public void unbindBerichtenServiceOverlay()
    {
        if (mBerichtenServiceConnection != null)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind Berichten Service");
            try
            {
                unbindService(mBerichtenServiceConnection);
                BerichtenServiceBound = false;
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind Berichten Service niet gelukt: " + e.getMessage());
            }
        }

        if (mBerichtenServiceConnection != null) // START
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop Berichten Service");
            try
            {
                stopService(new Intent(this, BerichtOverlayService.class));
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop Berichten Service niet gelukt: " + e.getMessage());
            }
        }
    }

    /**************************************************************************/
    public void unbindGpsCapture()
    {
        if (serConnGpsCapture != null) // BIND
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind GpsCaptureService");
            try
            {
                unbindService(serConnGpsCapture);
                gpsCaptureServiceBound = false;
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Unbind GpsCaptureService niet gelukt: " + e.getMessage());
            }
        }

        if (serConnGpsCapture != null) // START
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop GpsCaptureService");
            try
            {
                stopService(new Intent(this, GpsCaptureService.class));
            } catch (Exception e)
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Stop GpsCaptureService niet gelukt: " + e.getMessage());
            }
        }
    }

    private void getMoREPreferences()
    {
        // Preferences
        Prefs = getSharedPreferences("MoRE" + AppId, MODE_MULTI_PROCESS);
        // Together with readAppVars this restores the login; TrailerId is read here and again
        // there under the same key.
        DriverId = Prefs.getString("DriverId", "");
        DriverName = Prefs.getString("DriverName", "");
        TruckId = Prefs.getString("TruckId", "");
        Password = Prefs.getString("Password", "");
        DayNightMode = Prefs.getInt("DayNightMode", 0);
        SoundFile = Prefs.getString("SoundFile", "14_fietsbel");
        MoREPrevVersionCode = Prefs.getInt("MoREPrevVersionCode", 0);
        TrailerId = Prefs.getString("TrailerId", "");
    }

    private void saveMoREPreferences()
    {
        try
        {
            SharedPreferences.Editor ed = Prefs.edit();
            // Only the version code is written here; the other preferences are saved by
            // storeAppVars.
            ed.putInt("MoREPrevVersionCode", MoREPrevVersionCode);
            ed.commit();
        } catch (Exception e)
        {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "fout in save", e);
        }
    }

    /**************************************************************************/
    public final void saveRegis(String action,
                                String moreversion,
                                String driveridold,
                                String truckidold,
                                String driverrole,
                                String driverid,
                                String truckid,
                                String truckplateid)
    {
        // Writes one regis row stamped with the current time; the client is acquired and released
        // here.
        ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myuri = null;
        ContentValues cv = null;

        // regis
        myuri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/regis");
        cv = new ContentValues();
        cv.put("action", action);
        cv.put("moreversion", moreversion);
        cv.put("createdtt", System.currentTimeMillis());
        cv.put("driveridold", driveridold);
        cv.put("truckidold", truckidold);
        cv.put("driverid", driverid);
        cv.put("truckid", truckid);
        try
        {
            mContentProviderClient.insert(myuri, cv);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        mContentProviderClient.release();
    }

    /**************************************************************************/
    public final void createConfigRecords()
    {
        // Inserts one default row into pdacentralpar and one into pdadevicepar; the device row
        // carries the current device id and license server fields.
        ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myuri = null;
        ContentValues cv = null;

        // Create default pdacentralpar settings
        myuri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
        cv = new ContentValues();
        cv.put("timerstatusbarsec", 2);
        cv.put("maxlogfilesizemb", 3);

        cv.put("timergettaskssec", 30);
        cv.put("timerlogpositionssec", 120);
        cv.put("timergetpositionssec", 10);
        cv.put("cleanupdaysshort", 3);
        cv.put("cleanupdayslong", 60);

        cv.put("timerprocesstaskssec", 30);
        cv.put("timerresenddatamin", 2);
        cv.put("timercleanupdatamin", 60);

        try
        {
            mContentProviderClient.insert(myuri, cv);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        // Create default pdadevicepar settings
        myuri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");
        cv = new ContentValues();
        cv.put("imagequalitypercent", 90);
        cv.put("videoquality", "QUALITY_LOW");
        cv.put("imagesizewidth", 1280);
        cv.put("imagesizeheight", 768);
        cv.put("maxvideofilesizemb", 3);
        cv.put("appdeviceid", AppDeviceId);

        cv.put("appserverdns", MoRE.LicenseInfoHolder.AppServerDNS);
        cv.put("appserverport", MoRE.LicenseInfoHolder.AppServerPort);
        cv.put("licclientcode", MoRE.LicenseInfoHolder.ClientCode);
        cv.put("licuserid", MoRE.LicenseInfoHolder.UserId);

        try
        {
            mContentProviderClient.insert(myuri, cv);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        mContentProviderClient.release();

        writeToLog(LOG_SOURCE + " Config: MAXLOGFILESIZEMB   = " + MoRE.LogfileMaxSizeMb);
        writeToLog(LOG_SOURCE + " Config: TIMERSTATUSBARSEC  = " + MoRE.TimerStatusBarSec);
    }

    public final void getSeedDataLoad() {

        ContentProviderClient client = getContentResolver().
                acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri uri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/pdacentralpar");

        Cursor doRecord = null;
        try {
            doRecord = client.query(uri,
                    null, null, null, null);

            // A nonzero seeddataload means the seed tables were loaded; an empty table means they
            // still have to be.
            if (doRecord != null && doRecord.getCount() > 0) {
                doRecord.moveToFirst();
                if (doRecord.getInt(doRecord.getColumnIndex("seeddataload")) != 0)
                    seedsToBeLoaded = false;
                else
                    seedsToBeLoaded = true;
                // This path closes and releases on its own before returning; the code below covers
                // the empty and failing cases.
                doRecord.close();
                client.release();
                return;
            } else {
                seedsToBeLoaded = true;
            }
        } catch (Exception ignored) {
        }

        if (doRecord != null) {
            doRecord.close();
        }
        client.release();
    }

    public final void updateSeedDataLoad() {

        ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // Update
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
        ContentValues values = new ContentValues();
        // Stores the inverse of seedsToBeLoaded, true as 0 and false as 1, matching the reading in
        // getSeedDataLoad; no selection is passed.
        int data = 1;
        if (seedsToBeLoaded)
            data = 0;

        values.put("seeddataload", data);
        try {
            client.update(myUri,values,null,null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        client.release();

    }

    public final void startSeedLoad(){

        ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // Queries each registered table through its _ws path, one after another on the calling
        // thread.
        for (String src : filesToDownLoad) {
            Uri smpUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + src + "_ws");
            try {
                client.query(smpUri, null, null, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        client.release();

        // Sound files live in the shared adlog/more/sounds folder, not in the AppId folder.
        File dirFiles = new File(FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds"));
        // Get a list of all files in the directory
        File[] files = dirFiles.listFiles();
        List<String> filesInFolder = new ArrayList<>();

        // Sorted by name so the listing has a fixed order.
        Arrays.sort(files);

        for ( File file : files )
            filesInFolder.add( file.getName() );

                DownloadFile df = new DownloadFile();
                // The first sound file is the marker for the whole set: when it is missing all 30
                // are downloaded, otherwise none is and the 30 expected downloads are taken off
                // the counter.
                if (!filesInFolder.contains("01_afmail.wav")) {
                    // Each download needs a new task because an AsyncTask instance can run only
                    // once; execute queues them on the shared serial executor, so they run one
                    // after another.
                    df.execute("01_afmail.wav");
                    df = new DownloadFile();
                    df.execute("02_alert.wav");
                    df = new DownloadFile();
                    df.execute("03_aooga.wav");
                    df = new DownloadFile();
                    df.execute("04_auto-rem.wav");
                    df = new DownloadFile();
                    df.execute("05_bingbing.wav");
                    df = new DownloadFile();
                    df.execute("06_blowback.wav");
                    df = new DownloadFile();
                    df.execute("07_brandalarm.wav");
                    df = new DownloadFile();
                    df.execute("08_deboer.wav");
                    df = new DownloadFile();
                    df.execute("09_deedle.wav");
                    df = new DownloadFile();
                    df.execute("10_piet-visser.wav");
                    df = new DownloadFile();
                    df.execute("11_diamand.wav");
                    df = new DownloadFile();
                    df.execute("12_dingdong.wav");
                    df = new DownloadFile();
                    df.execute("13_dinkdink.wav");
                    df = new DownloadFile();
                    df.execute("14_fietsbel.wav");
                    df = new DownloadFile();
                    df.execute("15_kees-bakker.wav");
                    df = new DownloadFile();
                    df.execute("16_hond-blaft.wav");
                    df = new DownloadFile();
                    df.execute("17_inbezet.wav");
                    df = new DownloadFile();
                    df.execute("18_insekt.wav");
                    df = new DownloadFile();
                    df.execute("19_klanger.wav");
                    df = new DownloadFile();
                    df.execute("20_klok.wav");
                    df = new DownloadFile();
                    df.execute("21_tom-smit.wav");
                    df = new DownloadFile();
                    df.execute("22_prout.wav");
                    df = new DownloadFile();
                    df.execute("23_rook-detector.wav");
                    df = new DownloadFile();
                    df.execute("24_simpson.wav");
                    df = new DownloadFile();
                    df.execute("25_telefoon1.wav");
                    df = new DownloadFile();
                    df.execute("26_telefoon2.wav");
                    df = new DownloadFile();
                    df.execute("28_telefoon3.wav");
                    df = new DownloadFile();
                    df.execute("29_twilightzone.wav");
                    df = new DownloadFile();
                    df.execute("30_wavesweep.wav");
                    df = new DownloadFile();
                    df.execute("31_yoda.wav");
                }
                else
                {
                    NumFilesToDownLoad=NumFilesToDownLoad-30;
                }
    }

    public final void storeActLog() {

        ContentProviderClient client = getContentResolver().
                acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri uri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog");

        Uri upduri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog/");

        ContentValues values = new ContentValues();

        // Names are switched to their final _media form first, matching the renaming on disk that
        // storeMediaInfo2DB performs below.
        ActivityInfoHolder.MediaFileNames =ActivityInfoHolder.MediaFileNames .
                replaceAll("_tempmedia", "_media");

        values.put("activityid", ActivityInfoHolder.ActivityId);
        values.put("driverid", DriverId);
        values.put("truckid", TruckId);
        values.put("gpslongitude", ActivityInfoHolder.GPSLon);
        values.put("gpslatitude", ActivityInfoHolder.GPSLat);
        values.put("startdtt", ActivityInfoHolder.StartDTT);
        values.put("enddtt", ActivityInfoHolder.EndDTT);
        values.put("km", ActivityInfoHolder.Km);
        values.put("fillstationid", ActivityInfoHolder.FillStationId);
        values.put("fuelliters", ActivityInfoHolder.TruckFuelLitersDiesel);
        values.put("textremarks", ActivityInfoHolder.TextRemarks);
        values.put("mediafilenames", ActivityInfoHolder.MediaFileNames);
        values.put("datasourcecode", ActivityInfoHolder.DataSourceCode);
        values.put("tripid", ActivityInfoHolder.TripId);
        values.put("tripactionid", ActivityInfoHolder.TripActionId);
        values.put("tripactivityid", ActivityInfoHolder.TripActivityId);
        values.put("principalname", ActivityInfoHolder.PrincipalName);
        values.put("principaladdress", ActivityInfoHolder.PrincipalAddress);
        values.put("principalplace", ActivityInfoHolder.PrincipalPlace);
        values.put("tripinfo", ActivityInfoHolder.TripInfo);
        values.put("documentnumber", ActivityInfoHolder.DocumentNumber);
        values.put("weight", ActivityInfoHolder.Weight);
        values.put("tollcost", ActivityInfoHolder.TollCost);
        values.put("trailerid", ActivityInfoHolder.TrailerId);
        values.put("loadunloadinfo", ActivityInfoHolder.LoadUnloadInfo);
        values.put("fromplace", ActivityInfoHolder.FromPlace);
        values.put("toplace", ActivityInfoHolder.ToPlace);
        values.put("tripactionremarks", ActivityInfoHolder.TripActionRemarks);
        values.put("trailerdatasourcecode", ActivityInfoHolder.TrailerDataSourceCode);
        values.put("trailerdescription", ActivityInfoHolder.TrailerDescription);
        values.put("trailerlicenseplate", ActivityInfoHolder.TrailerLicensePlate);
        values.put("principaldatasourcecode", ActivityInfoHolder.PrincipalDataSourceCode);
        values.put("principalcode", ActivityInfoHolder.PrincipalCode);
        values.put("tripdescription", ActivityInfoHolder.TripDescription);
        values.put("startkm", ActivityInfoHolder.StartKm);
        values.put("endkm", ActivityInfoHolder.EndKm);
        values.put("cleaningcode", ActivityInfoHolder.CleaningCode);
        values.put("ontrailerdatasourcecode", ActivityInfoHolder.OnTrailerDataSourceCode);
        values.put("ontrailerid", ActivityInfoHolder.OnTrailerId);
        values.put("ontrailerdescription", ActivityInfoHolder.OnTrailerDescription);
        values.put("ontrailerlicenseplate", ActivityInfoHolder.OnTrailerLicensePlate);
        values.put("truckfuellitersadblue", ActivityInfoHolder.TruckFuelLitersAdBlue);
        values.put("coolerfuellitersdiesel", ActivityInfoHolder.CoolerFuelLitersDiesel);
        values.put("cranefuellitersdiesel", ActivityInfoHolder.CraneFuelLitersDiesel);
        values.put("volumem3", ActivityInfoHolder.VolumeM3);
        values.put("nightspend", ActivityInfoHolder.NightSpend ? 1:0);
        values.put("locationname", ActivityInfoHolder.LocationName);

        // A finished activity is queued for sending with senddtt reset to 0; an open one gets -1,
        // which is what getUnfinishedActivity looks for on the next start.
        if(ActivityInfoHolder.finished) {
            values.put("tobesend", 1);
            values.put("senddtt", 0);
        } else
            values.put("tobesend", -1);

        // sendStraight becomes true after an update or a failed insert; a finished activity that
        // was just inserted is left to the task service's normal cycle.
        boolean sendStraight = false;

        // A known row id means the existing actlog row is updated.
        if (ActivityInfoHolder.ID != 0){

            try {
                client.update(Uri.withAppendedPath(upduri, Long.toString(ActivityInfoHolder.ID)), values, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // A new row gets its createdtt and takes the id returned by insert, which createTripAction
        // and updateTripAction then use to link the trip action.
        if (ActivityInfoHolder.ID == 0) {
            /*
            * Create a new entry for activity informatie
             */

            values.put("createdtt", System.currentTimeMillis());

            Uri doUri;
            try {
                // parseId reads the trailing number of the returned Uri.
                doUri = client.insert(uri, values);
                ActivityInfoHolder.ID = ContentUris.parseId(doUri);
            } catch (RemoteException e) {
                e.printStackTrace();
                sendStraight = true;
            }
        } else {
            sendStraight = true;
        }

        // The media list is rebuilt from the mediainfo table when it is missing or its size
        // differs from the number of names; names a|b with one loaded entry force a rebuild.
        if ((!ActivityInfoHolder.MediaFileNames .isEmpty() && dataMediaInfo == null) ||
                (!ActivityInfoHolder.MediaFileNames .isEmpty() &&
                        MoRE.numEntries(ActivityInfoHolder.MediaFileNames ,"|") !=
                dataMediaInfo.size()))
            rebuildDataMediaInfo(client);

        // Runs even without media; it writes nothing when dataMediaInfo is null.
        storeMediaInfo2DB(client);

        client.release();

        // Only finished activities trigger an immediate send.
        if (sendStraight && ActivityInfoHolder.finished)
            MoRE.sendDirect();
    }

    private void rebuildDataMediaInfo(ContentProviderClient client) {

        // A null client is acquired here and released at the end; a client passed in stays with
        // the caller.
        boolean releaseOnEnd = false;

        if (client == null) {
            client = this.getContentResolver().
                    acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnEnd = true;
        }

        // The list is reused when present so other references see the rebuilt contents.
        if (dataMediaInfo != null)
            dataMediaInfo.clear();
        else
            dataMediaInfo = new ArrayList<>(10);

        String delims = "\\|";
        // An empty name string still splits into one empty token, for which getMediaInfo finds no
        // row, so the list stays empty.
        String[] tokens = MoRE.ActivityInfoHolder.MediaFileNames .split(delims);

        if (tokens.length > 0) {
            for (int iDx = 0; iDx < tokens.length; iDx++) {

                // getMediaInfo loads the row into MediaInfoHolder; names without a mediainfo row
                // are skipped.
                boolean res = getMediaInfo(client, tokens[iDx]);

                if (res) {
                    MoRE.getInstance().dataMediaInfo.add(new mediainfo(
                            "",
                            MediaInfoHolder.CreateDTT ,
                            tokens[iDx],
                            MediaInfoHolder.CreateDTT,
                            MediaInfoHolder.GPSLongitude,
                            MediaInfoHolder.GPSLatitude,
                            MediaInfoHolder.Address1,
                            MediaInfoHolder.Address2,
                            MediaInfoHolder.PostalCode,
                            MediaInfoHolder.Place,
                            MediaInfoHolder.Region,
                            MediaInfoHolder.Country,
                            MediaInfoHolder.WeatherCondition,
                            MediaInfoHolder.Temperature,
                            MediaInfoHolder.Humidity,
                            MediaInfoHolder.WindCondition,
                            "",
                            MediaInfoHolder.TextRemarks));
                }
            }
        }
        if (releaseOnEnd)
            client.release();
    }

    public void sendMediaInfo(ContentProviderClient client) {

        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/mediainfo");

        ContentValues contentValues = new ContentValues();
        // Marks the mediainfo row of each current media name for sending.
        contentValues.put("tobesend", 1);

        boolean releaseOnExit = false;
        if (client == null) {
            client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnExit = true;
        }

        String delims = "\\|";
        String[] tokens = MoRE.ActivityInfoHolder.MediaFileNames .split(delims);

        if (tokens.length > 0) {
            for (int iDx = 0; iDx < tokens.length; iDx++) {
                try {
                    client.update(uri, contentValues,
                            "filename = ?", new String[]{tokens[iDx]});
                } catch (Exception e) {
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan update niet goed uitvoeren: " + e);
                }
            }
        }

        if (releaseOnExit)
            client.release();
    }

    public void deleteActLogData(ContentProviderClient client) {

        Uri uriactlog = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog");

        Uri urimediainfo = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/mediainfo");

        Uri uridocupload = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/docupload");

        // Deletes the mediainfo and docupload rows of each current name, then the actlog row by
        // ActivityInfoHolder.ID, then the files on disk, so the holder must still describe the
        // activity being deleted.
        boolean releaseOnExit = false;
        if (client == null) {
            client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnExit = true;
        }

        String delims = "\\|";
        String[] tokens = MoRE.ActivityInfoHolder.MediaFileNames .split(delims);

        if (tokens.length > 0) {
            for (int iDx = 0; iDx < tokens.length; iDx++) {
                try {
                    client.delete(urimediainfo, "filename = ?", new String[]{tokens[iDx]});
                    client.delete(uridocupload, "filename = ?", new String[]{tokens[iDx]});
                } catch (Exception e) {
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan delete niet goed uitvoeren: " + e);
                }
            }
        }
        // The actlog row goes after its media rows; a failure is logged and the file removal still
        // runs.
        try {
            client.delete(Uri.withAppendedPath(uriactlog, Long.toString(ActivityInfoHolder.ID)), null, null);
        } catch (Exception e) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan delete niet goed uitvoeren: " + e);
        }
        removeFiles();

        if (releaseOnExit)
            client.release();
    }

    public void deleteMediaInfo(ContentProviderClient client) {

        Uri uri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/mediainfo");

        boolean releaseOnExit = false;
        if (client == null) {
            client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnExit = true;
        }

        String delims = "\\|";
        String[] tokens = MoRE.ActivityInfoHolder.MediaFileNames .split(delims);

        if (tokens.length > 0) {
            for (int iDx = 0; iDx < tokens.length; iDx++) {
                try {
                    client.delete(uri, "filename = ?", new String[]{tokens[iDx]});
                } catch (Exception e) {
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan update niet goed uitvoeren: " + e);
                }
            }
        }

        if (releaseOnExit)
            client.release();
    }

    public void storeMediaInfo2DB(ContentProviderClient client) {

        ContentValues values = new ContentValues();

        boolean releaseOnEnd = false;

        if (client == null) {
            client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnEnd = true;
        }

        // Nothing is written when no media list is loaded.
        if (dataMediaInfo != null) {

            Uri uri = Uri.parse("content://" +
                    MoREContentProvider.AUTHORITY + "/mediainfo");

            Uri upduri = Uri.parse("content://" +
                    MoREContentProvider.AUTHORITY + "/mediainfo/");

            int size = MoRE.getInstance().dataMediaInfo.size();
            if (size > 0) {
                // Shared by all files and thumbnails in this run
                boolean renamed = false;
                for (int i = 0; i < size ; i++) {

                    values.clear();

                    String strPathExt = FileUtil.buildExternalDirectoryPath("adlog",
                            "more"+MoRE.AppId,
                            "media");
                    String pat = MoRE.getInstance().dataMediaInfo.get(i).getFileName();
                    // The stored name is the final form: abc_tempmedia.jpg becomes abc_media.jpg,
                    // and a name without _tempmedia stays as it is.
                    String itens = pat.replace("_tempmedia","_media");

                    final String path1 = strPathExt + File.separator + pat;
                    final String path2 = strPathExt + File.separator + itens;

                    final File refrom = new File(path1);
                    final File reTo = new File(path2);

                    try {
                        // Renames only when the temporary file exists and the final one does not,
                        // so a second run over an already renamed file leaves it alone.
                        if (refrom.exists() && !reTo.exists())
                            renamed = refrom.renameTo(reTo);
                    } catch (Exception e) {
                        writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1 + " err=" + e.getMessage());
                    }

                    if (!renamed)
                        writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1);

                    // A photo's thumbnail is renamed the same way: abc_tempthumb.png becomes
                    // abc_thumb.png.
                    if (path1.contains("_tempmedia.jpg")) {
                        final String path1video = path1.replace("_tempmedia.jpg", "_tempthumb.png");
                        final String path2video = path2.replace("_media.jpg", "_thumb.png");

                        final File refromvideo = new File(path1video);
                        final File reTovideo = new File(path2video);
                        try {
                            if (refromvideo.exists() && !reTovideo.exists())
                                renamed = refromvideo.renameTo(reTovideo);
                        } catch (Exception e) {
                            writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1video + " err=" + e.getMessage());
                        }

                        if (!renamed)
                            writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1video);
                    }

                    // The tobesend value follows the activity: 1 once finished, -1 while it is
                    // still open.
                    if(MoRE.ActivityInfoHolder.finished) {
                        values.put("tobesend", 1);
                    } else
                        values.put("tobesend", -1);

                    // Looks up the row by final name; 0 means no row exists yet.
                    long count = findMediaInfo(client, itens);

                    // An existing row gets only new remarks and tobesend; its location and weather
                    // data stay as first stored.
                    if (count != 0) {

                        values.put("textremarks", MoRE.getInstance().dataMediaInfo.get(i).getTextRemarks());

                        try {
                            client.update(Uri.withAppendedPath(upduri, Long.toString(count)), values, null, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // A new row copies the whole in-memory entry under the final name.
                    if (count == 0) {
                        /*
                         * Create a new entry for media keuring in the content provider
                         */
                        values.put("filename", itens);
                        values.put("createdtt", MoRE.getInstance().dataMediaInfo.get(i).getCreateDTT());
                        values.put("gpslongitude", MoRE.getInstance().dataMediaInfo.get(i).getGPSLongitude());
                        values.put("gpslatitude", MoRE.getInstance().dataMediaInfo.get(i).getGPSLatitude());
                        values.put("address1", MoRE.getInstance().dataMediaInfo.get(i).getAddress1());
                        values.put("address2", MoRE.getInstance().dataMediaInfo.get(i).getAddress2());
                        values.put("postalcode", MoRE.getInstance().dataMediaInfo.get(i).getPostalCode());
                        values.put("place", MoRE.getInstance().dataMediaInfo.get(i).getPlace());
                        values.put("region", MoRE.getInstance().dataMediaInfo.get(i).getRegion());
                        values.put("country", MoRE.getInstance().dataMediaInfo.get(i).getCountry());
                        values.put("weathercondition", MoRE.getInstance().dataMediaInfo.get(i).getWeatherCondition());
                        values.put("temperature", MoRE.getInstance().dataMediaInfo.get(i).getTemperature());
                        values.put("humidity", MoRE.getInstance().dataMediaInfo.get(i).getHumidity());
                        values.put("windcondition", MoRE.getInstance().dataMediaInfo.get(i).getWindCondition());
                        values.put("weathericonpath", MoRE.getInstance().dataMediaInfo.get(i).getWeatherIconPath());
                        values.put("textremarks", MoRE.getInstance().dataMediaInfo.get(i).getTextRemarks());

                        try {
                            client.insert(uri, values);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Register the media file and its info for upload
                    storeDocUpload(client, itens, "Media info:" + ActivityInfoHolder.ActivityId +
                                    "-" + LicenseInfoHolder.UserId,
                            "media", MoRE.getInstance().dataMediaInfo.get(i).getTextRemarks());
                }
            }
            // The list is dropped after writing, so the next storeActLog rebuilds it from the
            // table when names are present.
            dataMediaInfo.clear();
            dataMediaInfo = null;
        }
        if (releaseOnEnd)
            client.release();
    }

    public final void storeDocUpload(ContentProviderClient providerClient, String pathname, String filename, String filetype, String textremarks) {
        // pathname is both the lookup key and the filename column, while filename is stored as
        // docid; a client passed in stays with the caller.
        boolean weAcquired = false;
        if (providerClient == null) {
            providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            weAcquired = true;
        }
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");
        Uri uri2 = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload/");
        ContentValues values = new ContentValues();

        values.put("textremarks", textremarks);
        if (ActivityInfoHolder.finished)
            values.put("tobesend", 1);
        else
            values.put("tobesend", -1);

        // An existing row gets only new remarks and tobesend; a new row also records time, name,
        // docid and file type.
        long docid = findDocUpload(providerClient, pathname);
        if (docid != 0)
            try {
                providerClient.update(Uri.withAppendedPath(uri2, Long.toString(docid)), values, null, null);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        if (docid == 0){
            values.put("createdtt", System.currentTimeMillis());
            values.put("filename", pathname);
            values.put("docid", filename);
            values.put("filetype", filetype);
            values.put("textremarks", textremarks);

            try {
                providerClient.insert(uri, values);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        if (weAcquired) {providerClient.release();}
    }

    public final void createDocUpload(String pathname, String filename, String filetype, String textremarks) {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");

        // Inserts only when no row has this filename, so repeated calls for the same file add
        // nothing.
        if (!canfindDocUpload(providerClient, pathname))   {
            ContentValues values = new ContentValues();
            values.put("createdtt", System.currentTimeMillis());
            values.put("filename", pathname);
            values.put("docid", filename);
            values.put("filetype", filetype);
            values.put("textremarks", textremarks);
            try {
                providerClient.insert(uri, values);
            } catch (RemoteException ex) { ex.printStackTrace(); }
        }
        providerClient.release();
    }

    public final void createPDAPrincipal() {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");
        ContentValues values = new ContentValues();

        // Principals entered on the device get datasource DRIVER and an empty principal code.
        values.put("datasourcecode", "DRIVER");
        values.put("principalcode", "");
        values.put("name", PDAPrincipalInfoHolder.Name);
        values.put("address1", PDAPrincipalInfoHolder.Address);
        values.put("place", PDAPrincipalInfoHolder.Place);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) { ex.printStackTrace(); }
        providerClient.release();
    }

    public final void createPDATrailer() {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");
        ContentValues values = new ContentValues();

        // Trailers entered on the device get datasource DRIVER and an empty trailer id.
        values.put("datasourcecode", "DRIVER");
        values.put("trailerid", "");
        values.put("description", PDATrailerInfoHolder.Description);
        values.put("licenseplate", PDATrailerInfoHolder.LicensePlate);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) { ex.printStackTrace(); }
        providerClient.release();
    }
    public final void createTrip() {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        ContentValues values = new ContentValues();

        values.put("datasourcecode", TripInfoHolder.DataSourceCode);
        values.put("tripid", TripInfoHolder.TripId);
        values.put("principaldatasourcecode", TripInfoHolder.PrincipalDataSourceCode);
        values.put("principalcode", TripInfoHolder.PrincipalCode);
        values.put("principalname", TripInfoHolder.PrincipalName);
        values.put("principaladdress", TripInfoHolder.PrincipalAddress);
        values.put("principalplace", TripInfoHolder.PrincipalPlace);
        values.put("tripinfo", TripInfoHolder.TripInfo);
        values.put("description", TripInfoHolder.Description);
        values.put("driverid", TripInfoHolder.DriverId);
        values.put("truckid", TripInfoHolder.TruckId);
        values.put("plandate", TripInfoHolder.PlanDate);
        values.put("tripstatus", TripInfoHolder.TripStatus);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) { ex.printStackTrace(); }
        providerClient.release();
    }

    public final void createTripAction() {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");

        // storeActLog runs first so ActivityInfoHolder.ID holds the actlog row that actlogid links
        // to.
        storeActLog();

        ContentValues values = new ContentValues();
        values.put("datasourcecode", TripActionInfoHolder.DataSourceCode);
        values.put("tripid", TripActionInfoHolder.TripId);
        values.put("tripactionid", TripActionInfoHolder.TripActionId);
        values.put("tripactivityid", TripActionInfoHolder.TripActivityId);
        values.put("principaldatasourcecode", TripActionInfoHolder.PrincipalDataSourceCode);
        values.put("principalcode", TripActionInfoHolder.PrincipalCode);
        values.put("principalname", TripActionInfoHolder.PrincipalName);
        values.put("principaladdress", TripActionInfoHolder.PrincipalAddress);
        values.put("principalplace", TripActionInfoHolder.PrincipalPlace);
        values.put("loadunloadinfo", TripActionInfoHolder.LoadUnloadInfo);
        values.put("actiondtt", System.currentTimeMillis());
        // TripActionId must be numeric: "003" gives plan sequence 3, while a non-number throws
        // NumberFormatException out of this method.
        values.put("plansequenceid", Integer.parseInt(TripActionInfoHolder.TripActionId));
        values.put("actlogid", (long) ActivityInfoHolder.ID);
        values.put("planstatus", TripActionInfoHolder.PlanStatus);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) { ex.printStackTrace(); }
        providerClient.release();
    }

    public final long getDTTBoundry(Calendar calendar, String type, String limit) {
        // Moves the given calendar in place to a boundary and returns its millis; start means
        // 00:00:00.000 of the day and end 23:59:59.999.
        if (limit.equalsIgnoreCase("start")) {
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (limit.equalsIgnoreCase("end")) {
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        }
        // Week start goes to the calendar's first day of the week and week end to that day plus 6,
        // so with Sunday (1) as first day the end is Saturday (7).
        if (type.equalsIgnoreCase("week") && limit.equalsIgnoreCase("start")) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        }
        if (type.equalsIgnoreCase("week") && limit.equalsIgnoreCase("end")) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
        }
        // Month bounds use day 1 and the month's actual last day, 28 to 31.
        if (type.equalsIgnoreCase("month") && limit.equalsIgnoreCase("start")) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);  // middernacht op eerste van de maand
        }
        if (type.equalsIgnoreCase("month") && limit.equalsIgnoreCase("end")) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Any other type leaves the day itself as the bound.
        return calendar.getTimeInMillis();
    }

    public static String getLastEntry(String entries, String delimiter){

        // delimiter is a regular expression here, unlike in Entry, so a pipe must be passed as
        // "\\|". split drops trailing empty parts: a|b| gives b, and an empty input gives an empty
        // string.
        if (entries.split(delimiter).length > 0)
            return entries.split(delimiter)[entries.split(delimiter).length - 1];
        else
            return "";

    }

    public final void cleanupScanFiles ()   {
        // Empties four fixed subfolders of the MDScan folder, deleting the entries directly inside
        // them; delete fails on a non-empty folder, so nested content stays.
        String path = FileUtil.buildExternalDirectoryPath("MDScan");

        if (checkDirIfExists(path, "Pages"))  {
            File dir = new File(FileUtil.buildExternalDirectoryPath("MDScan","Pages"));
            File[] dirContents = dir.listFiles();
            for (int index=0; index < dirContents.length; index++)   {
                dirContents[index].delete();
            }
        }

        if (checkDirIfExists(path, "Temp"))  {
            File dir = new File(FileUtil.buildExternalDirectoryPath("MDScan","Temp"));
            File[] dirContents = dir.listFiles();
            for (int index=0; index < dirContents.length; index++)   {
                dirContents[index].delete();
            }
        }

        if (checkDirIfExists(path, "Projects"))  {
            File dir = new File(FileUtil.buildExternalDirectoryPath("MDScan","Projects"));
            File[] dirContents = dir.listFiles();
            for (int index=0; index < dirContents.length; index++)   {
                dirContents[index].delete();
            }
        }

        if (checkDirIfExists(path, "shots"))  {
            File dir = new File(FileUtil.buildExternalDirectoryPath("MDScan","shots"));
            File[] dirContents = dir.listFiles();
            for (int index=0; index < dirContents.length; index++)   {
                dirContents[index].delete();
            }
        }
    }

    /**
     * Wraps a file with its modification time captured once; pairs order oldest first.
     */
    class Pair implements Comparable {
        public long t;
        public File f;

        public Pair(File file) {
            f = file;
            t = file.lastModified();
        }

        @Override
        public int compareTo(Object o) {
            long u = ((Pair) o).t;
            // Explicit comparison rather than subtraction gives a correct sign for any two long
            // values.
            return t < u ? -1 : t == u ? 0 : 1;
        }
    }

    public final void getScannedFiles(String editFileNames)   {
        // Moves each file of the given external folder into the media folder under a generated
        // temporary name, oldest first, and records each moved file in dataMediaInfo and
        // MediaFileNames.
        File    dirSourceFile = new File(FileUtil.buildExternalDirectoryPath(editFileNames));
        File[]  sourceFile = dirSourceFile.listFiles();
        String  filename = "";
        String  foldername = "";
        boolean fErr = false;
        File    theDestinationFile = null;
        MoREFrameWork.progressDateTime progress = new MoREFrameWork.progressDateTime();

        Pair[] dir = new Pair[sourceFile.length];
        String PhotosDir = FileUtil.buildExternalDirectoryPath("adlog","more" + MoRE.AppId, "media");

        writeToLog(LOG_SOURCE + "aantal eye-fi files=" + sourceFile.length);
        // sorteren op laatste wijziging, oudste eerst
        for (int i = 0; i < sourceFile.length; i++) {
            dir[i] = new Pair(sourceFile[i]);
        }
        // Sorting the pairs and copying back puts sourceFile in modification order.
        Arrays.sort(dir);
        for (int i = 0; i < sourceFile.length; i++) {
            sourceFile[i] = dir[i].f;
        }

        for (int i = 0; i < sourceFile.length; i++) {
            if (! sourceFile[i].isDirectory()) {
                writeToLog(LOG_SOURCE + "file gevonden: " + i + " dir=" + sourceFile[i].getAbsolutePath() + " naam=" + sourceFile[i].getName());
                fErr = false;
                long epoch =  sourceFile[i].lastModified();
                progress.epochTime=epoch;
                MoREFrameWork.calcProgressDTT(progress);
                filename = sourceFile[i].getName();
                String removeUntil = ".";
                // The extension starts after the first dot and is lower-cased: IMG.0001.JPG gives
                // 0001.jpg, and a name without a dot yields the whole name.
                String extension = filename.substring(filename.indexOf(removeUntil) + 1);
                extension = extension.toLowerCase();
                // The new name is the date and time of the file's modification time, client code
                // and user id, ending in _tempmedia plus the extension; storeMediaInfo2DB later
                // turns _tempmedia into _media.
                filename = progress.dateString + progress.timeString + "_" + LicenseInfoHolder.ClientCode +"_" + LicenseInfoHolder.UserId + "_tempmedia." + extension;
                foldername = PhotosDir;

                theDestinationFile =  new File(foldername + File.separator + filename);
                try {
                    writeToLog(LOG_SOURCE + "ga hernoemen[1]");
                    // A destination that already exists is left alone and the source is not moved.
                    if (sourceFile[i].exists() && (! theDestinationFile.exists()))  {
                        writeToLog(LOG_SOURCE + "ga hernoemen[2]");
                        fErr =  sourceFile[i].renameTo(theDestinationFile);
                        writeToLog(LOG_SOURCE + "ga hernoemen[3] = " + fErr);
                    } else {
                        fErr = false;
                    }
                } catch (Exception exe) {
                    writeToLog(LOG_SOURCE + "Kan file niet renamen[1]:" + foldername + File.separator + filename + " err=" + exe.getMessage());
                }

                if (! fErr)  {
                    writeToLog(LOG_SOURCE + "Kan file niet renamen[2]:" + foldername + File.separator + filename);
                } else {
                    // Only moved files are recorded; dataMediaInfo must be non-null here.
                    MoRE.getInstance().dataMediaInfo.add(new mediainfo("I", epoch, filename, epoch, (long) 0, (long) 0,"", "", "", "", "", "", "", "","","","",""));
                    // Names are joined with a pipe, with no leading pipe before the first one.
                    ActivityInfoHolder.MediaFileNames += ((!ActivityInfoHolder.MediaFileNames.trim().equalsIgnoreCase("")) ? "|" + filename : filename);
                }
            }
        }
    }

    public final boolean isAppInstalled(String appName) {
        // NameNotFoundException is the only signal for a missing package.
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    // *********************************************************************************************
    // * GPS data en capture                                                                       *
    // *********************************************************************************************

    public int getGPSStatus() {
        // 0 is returned when the service is not connected or the remote call fails; a remote
        // failure also starts rebinding.
        int status = 0;
        try {
            if (gpsCaptureServiceBound && gpsCaptureService != null)
                status = gpsCaptureService.getGPSStatus();

        } catch (RemoteException ex) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan gps status niet opvragen:" + ex.getMessage());
            getInstance().bindServiceGPSCapture();
        }
        return status;
    }
    public void storeActLogData() {
        Location loc;
        // The position is stored as integer micro-degrees: 52.370216 times 1E6 gives 52370216,
        // with any remaining fraction cut off by the cast.
        if (getGPSStatus() != 0)  {
            loc = getGPSPosition();
            ActivityInfoHolder.GPSLon = (int) (loc.getLongitude() * 1E6);
            ActivityInfoHolder.GPSLat = (int) (loc.getLatitude() * 1E6);
        } else {
            ActivityInfoHolder.GPSLon = 0;
            ActivityInfoHolder.GPSLat = 0;
        }
        storeActLog();
    }
    public Location getGPSPosition() {
        // Null when not connected or the remote call fails; unlike getGPSStatus this does not
        // rebind.
        Location loc = null;
        try {
            if (gpsCaptureServiceBound && gpsCaptureService != null)
                loc = gpsCaptureService.getCurrentPosition();
        } catch (RemoteException ex) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan gps positie niet opvragen:" + ex.getMessage());
        }
        return loc;
    }

    // Slaat een uitgaand bericht op in msgout
    public final void createMsgOut(String mailToUserID, String mailToUserName, String subject, String msg) {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/msgout");
        ContentValues values = new ContentValues();

        // The sender fields come from the current DriverId and DriverName.
        values.put("createdtt", System.currentTimeMillis());
        values.put("fromuserid", MoRE.DriverId);
        values.put("fromusername", MoRE.DriverName);
        values.put("touserid", mailToUserID);
        values.put("tousername", mailToUserName);
        values.put("subject", subject);
        values.put("messagetext", msg);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) {ex.printStackTrace();}
        providerClient.release();
    }

    /* *********************************************************************************************
     * Utilities
     * *********************************************************************************************
     */

    public static int dpToPx(int dp)  {
        // Example: density 2.0 turns 16 dp into 32 px; Math.round gives the nearest whole pixel.
        return Math.round(dp*(displaymetrics.density));
    }

    public static final String Entry(int entry, String pField, String delimiter)  {
        String tmpreturn;

        // 1-based: Entry(2, "a|b|c", "|") gives b. The delimiter is quoted and matched literally;
        // an index past the end gives an empty string, and entry must be at least 1.
        String[] tmpString = pField.split(Pattern.quote(delimiter));
        if (tmpString.length >= entry)  {
            tmpreturn = tmpString[entry-1];
        } else {
            tmpreturn = "";
        }
        return tmpreturn;
    }

    public static final int numEntries(String pField, String delimiter)  {
        // An empty string counts as one entry and trailing empty parts are dropped, so a|b| counts
        // 2.
        String[] tmpString = pField.split(Pattern.quote(delimiter));
        return tmpString.length;
    }

    public static final String replaceEntry(int entry, String pField, String substitute, String delimiter)  {
        String tmpreturn;
        entry--;  // Java begin met 0 als eerste..

        String[] tmpString = pField.split(Pattern.quote(delimiter));
        if (tmpString.length >= entry)  {
            tmpreturn = "";
            // Rebuilds the list joined with pipes, with substitute at the chosen slot:
            // replaceEntry(2, "a|b|c", "X", "|") gives a|X|c.
            for(int i = 0; i < tmpString.length; i++) {
                if (i==entry) {
                    tmpreturn = tmpreturn + ((i==0) ? "" : "|") + substitute;
                } else {
                    tmpreturn = tmpreturn + ((i==0) ? "" : "|") + (String) tmpString[i];
                }
            }
        } else {
            tmpreturn = "";
        }
        // An empty rebuild falls back to the input unchanged.
        return tmpreturn.equalsIgnoreCase("") ? pField : tmpreturn;
    }

    public void updateIncomingMessages ()   {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdamsgin");
        ContentValues values = new ContentValues();
        values.put("readdtt", System.currentTimeMillis());
        values.put("tobesend", 1);

        try {
            // A planning message marks every planning row as read, matched case-insensitively; any
            // other message marks only its own row by database id. tobesend 1 queues the read time
            // for sending, and a null currentMessage ends in the catch.
            if (currentMessage.getFromUser().equalsIgnoreCase("planning")) {
                // update complete planning bericht(en)
                providerClient.update(uri, values, "fromuser = 'Planning' COLLATE NOCASE", null);
            } else {
                // update specifiek bericht
                values.put("messageid", currentMessage.getMessageId());
                providerClient.update(Uri.withAppendedPath(uri, Long.toString(currentMessage.getDBId())), values, null, null);
            }
        } catch (Exception ex) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan update niet goed uitvoeren: " + ex);
        }
        providerClient.release();
    }

    // Binding to the berichten overlay service
    public final void bindServiceBerichtenOverlay() {

        try {
            // Same start-then-bind pattern as the other services; the bound flag again only means
            // that the bind call returned.
            startService(new Intent(this, BerichtOverlayService.class));
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start Berichten Service");
        } catch (Exception ex) {writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start Berichten Service niet gelukt: " + ex.getMessage()); }
        try {
            bindService(new Intent(this, BerichtOverlayService.class), mBerichtenServiceConnection, Context.BIND_AUTO_CREATE);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind BerichtenService");
            BerichtenServiceBound = true;
        } catch (Exception ex) {writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind BerichtenService niet gelukt: " + ex.getMessage()); }
    }

    public void addIncomingMessage (IncomingMessage... messages)    {
        for (IncomingMessage msg:messages)  {
            // Keyed by message id, so a repeated id replaces the earlier entry.
            inkomendeBerichten.put(msg.getMessageId(), msg);
        }
    }

    public void readIncomingMessages ()   {
        // Starts from an empty map, so messages read earlier and since marked read are dropped.
        inkomendeBerichten.clear();

        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdamsgin");
        Cursor cur = null;

        try {
            // alle ongelezen berichten, nieuwste eerst
            cur = providerClient.query(uri, null, "readdtt IS NULL", null, "createdtt DESC");
            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    boolean first = true;
                    do {
                        String fromuser;
                        String subject;
                        String messagetext;
                        long pdamsegid = 0;
                        String msgid;
                        String dateShort = "";

                        pdamsegid = cur.getLong(cur.getColumnIndex("_id"));
                        msgid = cur.getString(cur.getColumnIndex("messageid"));
                        MoREFrameWork.progressDateTime progress = new MoREFrameWork.progressDateTime();
                        progress.epochTime = cur.getLong(cur.getColumnIndex("createdtt"));
                        MoREFrameWork.calcProgressDTT(progress);
                        dateShort = progress.dateStringShort + " " + progress.timeStringShort;
                        fromuser = cur.getString(cur.getColumnIndex("fromuser"));
                        subject = cur.getString(cur.getColumnIndex("subject"));
                        // The stored text holds backslash-n pairs; the regex turns each pair into
                        // a real line break.
                        messagetext = cur.getString(cur.getColumnIndex("messagetext")).replaceAll("\\\\n","\\\n");
                        // een planningbericht wordt alleen toegevoegd zolang er nog geen bericht is toegevoegd
                        if ((fromuser.equalsIgnoreCase("planning") && first) || (!fromuser.equalsIgnoreCase("planning"))) {
                            // Example: newest rows planning, driver, planning give the first
                            // planning and the driver message; rows driver, planning give only the
                            // driver message.
                            MoRE.getInstance().addIncomingMessage(new IncomingMessage(pdamsegid, msgid, dateShort, fromuser, subject, messagetext));
                            first = false;
                        }
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception ex) {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan pdamsgin niet lezen");
        }
        if (cur!=null)
            cur.close();
        providerClient.release();
    }

	/**
	 * Background task for playing the Notification sound file.
	 */
	public class PlayNotificationTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{
			
			try
			{
				// wait 500 milliseconds unless the sound status is 2
				if (NotificationSoundStatus != 2) Thread.sleep(500);
				
				// Rewound each time so a repeat starts from the beginning; a null or released
				// player lands in the catch.
				MediaPlayerNotification.setLooping(false);
				MediaPlayerNotification.seekTo(0);
				MediaPlayerNotification.start();
			}
			catch (Exception e)
			{
				writeToLog(LOG_SOURCE + "play notification sound error=" + e.getMessage());
			}

			// Returns the path it was given so onPostExecute removes exactly that key.
			return arg0[0];
		}

		@Override
		protected void onProgressUpdate(String... progress)
		{
			// no updating necessary
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// Runs on the main thread right after start returns, so the key is freed when
				// playback begins rather than when it ends.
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
		public String TaskId;
		public String TaskAction;
		public String TaskValue;
	}

	//--------------------------------------------------------------------------
	/** Play notification sound */
	public void startPlayNotification()
	{
		synchronized (mNotificationSoundInProgress)
		{
			// The full path is the map key, so a second request for the same sound is ignored
			// until the first task has posted its result.
			String filename = FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds") + File.separatorChar + MoRE.SoundFile + ".wav";

			PlayNotificationTask notificationTask;

			// only start a task when this file isn't in progress already
			notificationTask = getNotificationSoundTask(filename);

			// A missing entry means no task for this file is running.
			if (notificationTask == null)
			{
				notificationTask = new PlayNotificationTask();
				notificationTask.execute(filename);

				mNotificationSoundInProgress.put(filename, notificationTask);
			}
		}
	}

	//--------------------------------------------------------------------------
	public final void startGetAppInfo()
	{
		// Runs the app-info collection off the main thread.
		GetAppInfo task = new GetAppInfo();
		task.execute();
	}

	//--------------------------------------------------------------------------
	public final void sendLicenseRequest()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		// Querying this _ws path is the whole request; the cursor is only closed afterward and
		// errors are ignored.
		Uri licenseRequestUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/requestlicense_ws");

		Cursor licenseRequestCursor = null;
		try
		{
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

		// Same pattern as sendLicenseRequest, through the activation path.
		Uri licenseRequestUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/activatelicense_ws");

		Cursor licenseRequestCursor = null;
		try
		{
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
		// getLine1Number may return null, for example when no number is stored on the SIM; that
		// becomes an empty string.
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
			// True when at least one mediainfo row has this exact file name; a failed query reads
			// as false.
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

		// The first matching row's _id is returned; 0 doubles as not found.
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
			// Case-insensitive name match among DRIVER and PLANNING principals that excludes the
			// row with id, so an edited principal does not find itself; an id of 0 excludes no
			// existing row.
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
			// Same rule for trailer descriptions.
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

		// Empty strings come back when the task row is missing or the query fails.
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
			// 0 while the task service is not connected; a remote failure also starts rebinding.
			if (processTasksServiceBound && (processTasksService != null))
			{
				nrows = processTasksService.countRecords2Send();
			}

		}
		catch (RemoteException e)
		{
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan ToBeSend status niet opvragen:" + e.getMessage());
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
			// True as soon as any network reports CONNECTED; it does not test whether a server can
			// be reached.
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
			// Same request as sendDirect.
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

		// Copies an asset page to adlog/more<AppId>/temp under the same name, replacing each tag
		// by the value at the same position; the output path is returned even if copying failed.
		String HTMLFilesDirPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId, "temp");

		String filePath = HTMLFilesDirPath + File.separator + htmlFileName;

		String[] tagsArray = tags.split("\\|");
		String[] valuesArray = values.split("\\|");


		try
		{

			// Read and written as ISO-8859-1 so each byte maps to one character and passes through
			// unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(htmlFileName),Charset.forName("ISO-8859-1")));

			// Write the output to a file
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath),Charset.forName("ISO-8859-1")));

			String str = in.readLine();
			while (str != null)
			{
				// replace every tag with its value
				String strCopy = new String(str.substring(0));
				for (int i = 0; i < tagsArray.length; i++){
					// replaceAll treats the tag as a regular expression and the value as a
					// replacement string, where $ and backslash are special; valuesArray needs at
					// least as many entries as tagsArray.
					strCopy = strCopy.replaceAll(tagsArray[i], valuesArray[i]);
				}
				// readLine strips line endings and none are written back, so the copy is a single
				// line.
				out.write(strCopy);

				str = in.readLine();
			}
			in.close();
			out.close();
		}
		catch (IOException e)
		{

		}

		// The caller receives this path even when the asset was missing.
		return filePath;

	}
	//--------------------------------------------------------------------------
	// Update License Check DTT
	public final void updateLicenseCheckDTT()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri checkDTTUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");

		ContentValues contentValues = new ContentValues();
		// Writes only the check time to pdadevicepar.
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
		// Writes the full license result, including date range and previous check time, to
		// pdadevicepar.
		contentValues.put("licvalidity", LicenseInfoHolder.Validity);
		contentValues.put("licvaliditytext", LicenseInfoHolder.ValidityText);
		contentValues.put("licdatefrom", LicenseInfoHolder.DateFrom);
		contentValues.put("licdateupto", LicenseInfoHolder.DateUpto);
		contentValues.put("liccheckdtt", LicenseInfoHolder.CheckDTT);
		contentValues.put("licprevcheckdtt", LicenseInfoHolder.PrevCheckDTT);
		contentValues.put("liclicenseblocked", LicenseInfoHolder.LicenseBlocked ? 1 : 0);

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
	// update license check info after an error (validity, text, blocked and check time only)
	public final void updateLicenseCheckInfoError()
	{
		ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		Uri mLicenseInfoUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar");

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

		// No server gives the plain info page with no tags; then Validity 0 selects the valid page
		// and any other value the invalid page, which adds the reason text as a sixth tag.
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
			// Dates are stored as yyyyMMdd and shown as dd-MM-yyyy by taking characters 6-8, 4-6
			// and 0-4; an empty or ??? date gives -- because the dashes are always added.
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
		Calendar startCal, endCal;

		// start date
		startCal = Calendar.getInstance();
		// Both times are moved to local midnight of their day before subtracting, so only calendar
		// days count: 23:50 to 00:10 the next day gives 1, and a toDate before fromDate gives a
		// negative result.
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
		// Whole days come from the midnight difference, with any remainder cut off by integer
		// division.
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
			// Delegates the license check to the task service; when that is not connected the
			// request is only logged.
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

    public final boolean getUnfinishedActivity() {
        Cursor dbCursor = null;
        boolean gotAnActivity = false;
        ContentProviderClient cpc = null;
        cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri contentUriPath = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        // Cleared first so a false result leaves an empty holder.
        MoRE.getInstance().clearActivityInfoHolder();
        try {
            // An open activity is started, not ended, still at tobesend -1 and owned by the
            // current driver; the newest such row wins, and DriverId is escaped as an SQL literal.
            dbCursor =
                    cpc.query(contentUriPath, null,
                            "startdtt <> 0 AND enddtt = 0 AND tobesend = -1 AND driverid = "
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)), null, "_id DESC");
            if (dbCursor != null) {
                if (dbCursor.getCount() <= 0) {
                    gotAnActivity = false;
                } else {
                    dbCursor.moveToFirst();
                    gotAnActivity = true;
                    // Replaces the holder object, so earlier references keep the cleared one.
                    ActivityInfoHolder = fillActivityFromDatabase(dbCursor);

                    MoREFrameWork.progressDateTime dtt = new MoREFrameWork.progressDateTime();
                    dtt.epochTime = ActivityInfoHolder.StartDTT;
                    MoREFrameWork.calcProgressDTT(dtt);
                    ActivityInfoHolder.StartTime = dtt.timeStringShort;
                    ActivityInfoHolder.StartDate = dtt.dateStringShort;

                    // Activities without a trip get their label from string resources; BD and ED
                    // never auto-close, since canAutoClose keeps the false set by the new
                    // ActivityInfo.
                    if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("BD")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_BeginDienst);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("ED")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_EindeDienst);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Rijden);
                        // Driving can close automatically only when start and end km are both
                        // known and the start time is set and already past.
                        ActivityInfoHolder.canAutoClose = ActivityInfoHolder.StartKm != 0 && ActivityInfoHolder.EndKm != 0
                                && ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();

                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("LA")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Laden);
                        // Loads the LADEN settings just before their Mandatory flags are read;
                        // each mandatory field must be filled, text non-empty and numbers above 0,
                        // so a mandatory weight of 0 blocks auto-close.
                        getScreenItemsInfo("LADEN");
                        ActivityInfoHolder.canAutoClose = ((screenItemLaden_LAADOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemLaden_LAADOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemLaden_OPDRACHTGEVER_LOOKUP.Mandatory && !ActivityInfoHolder.PrincipalName.isEmpty()) || !screenItemLaden_OPDRACHTGEVER_LOOKUP.Mandatory) &&
                                ((screenItemLaden_LOCATIENAAM_TEXT.Mandatory && !ActivityInfoHolder.LocationName.isEmpty()) || !screenItemLaden_LOCATIENAAM_TEXT.Mandatory) &&
                                ((screenItemLaden_PLAATS_TEXT.Mandatory && !ActivityInfoHolder.FromPlace.isEmpty()) || !screenItemLaden_PLAATS_TEXT.Mandatory) &&
                                ((screenItemLaden_OPLEGGER_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemLaden_OPLEGGER_LOOKUP.Mandatory) &&
                                ((screenItemLaden_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemLaden_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory && ActivityInfoHolder.TollCost > 0) || !screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory) &&
                                ((screenItemLaden_VOLUMEM3_AMOUNT.Mandatory && ActivityInfoHolder.VolumeM3 > 0) || !screenItemLaden_VOLUMEM3_AMOUNT.Mandatory) &&
                                ((screenItemLaden_GEWICHT_NUMBER.Mandatory && ActivityInfoHolder.Weight > 0) || !screenItemLaden_GEWICHT_NUMBER.Mandatory) &&
                                ((screenItemLaden_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemLaden_BONNUMMER_TEXT.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("LO")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Lossen);
                        // Same rule with the LOSSEN settings, except that the place checked is
                        // ToPlace instead of FromPlace.
                        getScreenItemsInfo("LOSSEN");
                        ActivityInfoHolder.canAutoClose = ((screenItemLossen_LOSOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemLossen_LOSOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemLossen_OPDRACHTGEVER_LOOKUP.Mandatory && !ActivityInfoHolder.PrincipalName.isEmpty()) || !screenItemLossen_OPDRACHTGEVER_LOOKUP.Mandatory) &&
                                ((screenItemLossen_LOCATIENAAM_TEXT.Mandatory && !ActivityInfoHolder.LocationName.isEmpty()) || !screenItemLossen_LOCATIENAAM_TEXT.Mandatory) &&
                                ((screenItemLossen_PLAATS_TEXT.Mandatory && !ActivityInfoHolder.ToPlace.isEmpty()) || !screenItemLossen_PLAATS_TEXT.Mandatory) &&
                                ((screenItemLossen_OPLEGGER_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemLossen_OPLEGGER_LOOKUP.Mandatory) &&
                                ((screenItemLossen_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemLossen_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory && ActivityInfoHolder.TollCost > 0) || !screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory) &&
                                ((screenItemLossen_VOLUMEM3_AMOUNT.Mandatory && ActivityInfoHolder.VolumeM3 > 0) || !screenItemLossen_VOLUMEM3_AMOUNT.Mandatory) &&
                                ((screenItemLossen_GEWICHT_NUMBER.Mandatory && ActivityInfoHolder.Weight > 0) || !screenItemLossen_GEWICHT_NUMBER.Mandatory) &&
                                ((screenItemLossen_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemLossen_BONNUMMER_TEXT.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("OK")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Omkoppelen);
                        getScreenItemsInfo("OMKOPPELEN");
                        // Both trailer items are checked against the same TrailerDescription
                        // field.
                        ActivityInfoHolder.canAutoClose = ((screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Mandatory) &&
                                ((screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Mandatory) &&
                                ((screenItemOmkoppelen_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemOmkoppelen_KMSTAND_NUMBER.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("TK")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Tolkosten);
                        getScreenItemsInfo("TOLKOSTEN");
                        // Toll entries need only their mandatory remark and document number; the
                        // start time is not checked.
                        ActivityInfoHolder.canAutoClose = ((screenItemTolkosten_OPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemTolkosten_OPMERKING_EDITOR.Mandatory) &&
                                ((screenItemTolkosten_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemTolkosten_BONNUMMER_TEXT.Mandatory);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("PZ")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Pauze);
                        // A pause needs only a start time that is set and already past.
                        ActivityInfoHolder.canAutoClose = ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("TA")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Tanken);
                        getScreenItemsInfo("TANKEN");
                        // Refuelling checks the station and each mandatory fuel quantity as well
                        // as the start time.
                        ActivityInfoHolder.canAutoClose = ((screenItemTanken_TANKSTATION_LOOKUP.Mandatory && !ActivityInfoHolder.FillStationId.isEmpty()) || !screenItemTanken_TANKSTATION_LOOKUP.Mandatory) &&
                                ((screenItemTanken_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemTanken_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.TruckFuelLitersDiesel > 0) || !screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Mandatory) &&
                                ((screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Mandatory && ActivityInfoHolder.TruckFuelLitersAdBlue > 0) || !screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Mandatory) &&
                                ((screenItemTanken_KOELERLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.CoolerFuelLitersDiesel > 0) || !screenItemTanken_KOELERLITERSDIESEL_NUMBER.Mandatory) &&
                                ((screenItemTanken_KRAANLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.CraneFuelLitersDiesel > 0) || !screenItemTanken_KRAANLITERSDIESEL_NUMBER.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()) {
                        // This is a PDA activity
                        ActivityInfoHolder.Activity =
                                getPDAActivityDescription(cpc, ActivityInfoHolder.ActivityId);
                        // Any other code without a trip is a device-defined activity whose label
                        // comes from pdaactivity through the same client; only its remark can be
                        // mandatory.
                        getScreenItemsInfo("OVERIG");
                        ActivityInfoHolder.canAutoClose =
                                !ActivityInfoHolder.ActivityId.isEmpty() && ((screenItemOverig_OPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemOverig_OPMERKING_EDITOR.Mandatory) &&
                                        ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else {
                        // This is a trip activity
                        ActivityInfoHolder.Activity =
                                getTripActivityDescription(cpc, ActivityInfoHolder.TripActivityId);
                        // Trip activities take their label from the trip activity table and are
                        // never closed automatically.
                        ActivityInfoHolder.canAutoClose = false;
                    }
                }
            }
        } catch (Exception e) {
            // once an activity row has been read the result stays true
        } finally {
            try {
                if (dbCursor != null)
                    dbCursor.close();
            } catch (Exception e) {
                // shouldn't happen.
            }
            // Released in finally so the client is returned on every path.
            cpc.release();
        }


        return gotAnActivity;
    }


    public final ActivityInfo getPreviousActivity(Long rowID, String activityId) {
        ActivityInfo previousactivity = null;
        Cursor dbCursor = null;
        ContentProviderClient cpc = null;

        cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri contentUriPath = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        // A nonzero rowID is excluded so the row being edited is not returned as its own
        // predecessor.
        if (rowID != 0L) {
            try {
                dbCursor = cpc.query(
                        contentUriPath,
                        null,
                        "activityid = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId)) + " AND _id <> " + Long.toString(rowID) + " AND enddtt <> 0 AND driverid = " + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)),
                        null, "enddtt DESC");
            } catch (Exception e) {
                dbCursor = null;
            }
        } else {
            try {
                dbCursor = cpc.query(contentUriPath, null, "activityid = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId)) + " AND enddtt <> 0 AND driverid = " + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)), null, "enddtt DESC");
            } catch (Exception e) {
                dbCursor = null;
            }
        }
        try {
            // The most recently ended matching row is returned, or null when none exists or the
            // query failed.
            if (dbCursor != null && !(dbCursor.getCount() <= 0)) {
                dbCursor.moveToFirst();
                previousactivity = fillActivityFromDatabase(dbCursor);
            }

            if (dbCursor != null)
                dbCursor.close();
        } catch (Exception e) {

        }
        cpc.release();

        return previousactivity;
    }


    public final ActivityInfo fillActivityFromDatabase(Cursor cursor)
    {
        // The cursor must already be on a row; the values go into a new object that callers assign
        // themselves.
        ActivityInfo LocalActivityInfo = new ActivityInfo();

        LocalActivityInfo.ID = cursor.getLong(cursor.getColumnIndex("_id"));
        LocalActivityInfo.CreateDTT = cursor.getLong(cursor.getColumnIndex("createdtt"));
        LocalActivityInfo.ActivityId = cursor.getString(cursor.getColumnIndex("activityid"));
        LocalActivityInfo.StartDTT = cursor.getLong(cursor.getColumnIndex("startdtt"));
        LocalActivityInfo.EndDTT = cursor.getLong(cursor.getColumnIndex("enddtt"));
        LocalActivityInfo.Km = cursor.getInt(cursor.getColumnIndex("km"));
        LocalActivityInfo.TextRemarks = cursor.getString(cursor.getColumnIndex("textremarks"));
        LocalActivityInfo.MediaFileNames = cursor.getString(cursor.getColumnIndex("mediafilenames"));
        LocalActivityInfo.StartKm = cursor.getInt(cursor.getColumnIndex("startkm"));
        LocalActivityInfo.EndKm = cursor.getInt(cursor.getColumnIndex("endkm"));
        LocalActivityInfo.CleaningCode = cursor.getString(cursor.getColumnIndex("cleaningcode"));
        LocalActivityInfo.NightSpend = cursor.getInt(cursor.getColumnIndex("nightspend")) == 1;

        MoREFrameWork.progressDateTime dtt1 = new MoREFrameWork.progressDateTime();
        dtt1.epochTime = LocalActivityInfo.StartDTT;
        MoREFrameWork.calcProgressDTT(dtt1);
        LocalActivityInfo.StartTime = dtt1.timeStringShort;
        LocalActivityInfo.StartDate = dtt1.dateStringShort;
        // An open activity shows ... as its end time and date.
        if (LocalActivityInfo.EndDTT == 0)
        {
            LocalActivityInfo.EndTime = "...";
            LocalActivityInfo.EndDate = "...";
        }
        else
        {
            dtt1.epochTime = LocalActivityInfo.EndDTT;
            MoREFrameWork.calcProgressDTT(dtt1);
            LocalActivityInfo.EndTime = dtt1.timeStringShort;
            LocalActivityInfo.EndDate = dtt1.dateStringShort;
        }

        LocalActivityInfo.FillStationId = cursor.getString(cursor.getColumnIndex("fillstationid"));
        LocalActivityInfo.TruckFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("fuelliters"));
        LocalActivityInfo.TruckFuelLitersAdBlue = cursor.getInt(cursor.getColumnIndex("truckfuellitersadblue"));
        LocalActivityInfo.CoolerFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("coolerfuellitersdiesel"));
        LocalActivityInfo.CraneFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("cranefuellitersdiesel"));

        LocalActivityInfo.DataSourceCode = cursor.getString(cursor.getColumnIndex("datasourcecode"));
        LocalActivityInfo.TripId = cursor.getString(cursor.getColumnIndex("tripid"));
        LocalActivityInfo.TripActionId = cursor.getString(cursor.getColumnIndex("tripactionid"));
        LocalActivityInfo.TripActivityId = cursor.getString(cursor.getColumnIndex("tripactivityid"));

        LocalActivityInfo.PrincipalDataSourceCode = cursor.getString(cursor.getColumnIndex("principaldatasourcecode"));
        LocalActivityInfo.PrincipalCode = cursor.getString(cursor.getColumnIndex("principalcode"));
        LocalActivityInfo.PrincipalName = cursor.getString(cursor.getColumnIndex("principalname"));
        LocalActivityInfo.PrincipalAddress = cursor.getString(cursor.getColumnIndex("principaladdress"));
        LocalActivityInfo.PrincipalPlace = cursor.getString(cursor.getColumnIndex("principalplace"));
        LocalActivityInfo.TripInfo = cursor.getString(cursor.getColumnIndex("tripinfo"));
        LocalActivityInfo.DocumentNumber = cursor.getString(cursor.getColumnIndex("documentnumber"));
        LocalActivityInfo.Weight = cursor.getInt(cursor.getColumnIndex("weight"));
        LocalActivityInfo.TollCost = cursor.getDouble(cursor.getColumnIndex("tollcost"));

        LocalActivityInfo.TrailerDataSourceCode = cursor.getString(cursor.getColumnIndex("trailerdatasourcecode"));
        LocalActivityInfo.TrailerId = cursor.getString(cursor.getColumnIndex("trailerid"));
        LocalActivityInfo.TrailerDescription = cursor.getString(cursor.getColumnIndex("trailerdescription"));
        LocalActivityInfo.TrailerLicensePlate = cursor.getString(cursor.getColumnIndex("trailerlicenseplate"));

        LocalActivityInfo.LoadUnloadInfo = cursor.getString(cursor.getColumnIndex("loadunloadinfo"));
        LocalActivityInfo.FromPlace = cursor.getString(cursor.getColumnIndex("fromplace"));
        LocalActivityInfo.ToPlace = cursor.getString(cursor.getColumnIndex("toplace"));

        LocalActivityInfo.TripActionRemarks = cursor.getString(cursor.getColumnIndex("tripactionremarks"));

        LocalActivityInfo.OnTrailerDataSourceCode = cursor.getString(cursor.getColumnIndex("ontrailerdatasourcecode"));
        LocalActivityInfo.OnTrailerId = cursor.getString(cursor.getColumnIndex("ontrailerid"));
        LocalActivityInfo.OnTrailerDescription = cursor.getString(cursor.getColumnIndex("ontrailerdescription"));
        LocalActivityInfo.OnTrailerLicensePlate = cursor.getString(cursor.getColumnIndex("ontrailerlicenseplate"));

        LocalActivityInfo.LocationName = cursor.getString(cursor.getColumnIndex("locationname"));
        LocalActivityInfo.VolumeM3 = cursor.getDouble(cursor.getColumnIndex("volumem3"));

        // Null text columns become empty strings so callers can use isEmpty and equalsIgnoreCase
        // without checks.
        if (LocalActivityInfo.TextRemarks == null) LocalActivityInfo.TextRemarks ="";
        if (LocalActivityInfo.MediaFileNames == null) LocalActivityInfo.MediaFileNames ="";

        if (LocalActivityInfo.FillStationId == null) LocalActivityInfo.FillStationId ="";

        if (LocalActivityInfo.DataSourceCode == null) LocalActivityInfo.DataSourceCode ="";
        if (LocalActivityInfo.TripId == null) LocalActivityInfo.TripId ="";
        if (LocalActivityInfo.TripActionId == null) LocalActivityInfo.TripActionId ="";
        if (LocalActivityInfo.TripActivityId == null) LocalActivityInfo.TripActivityId ="";

        if (LocalActivityInfo.PrincipalDataSourceCode == null) LocalActivityInfo.PrincipalDataSourceCode = "";
        if (LocalActivityInfo.PrincipalCode == null) LocalActivityInfo.PrincipalCode ="";
        if (LocalActivityInfo.PrincipalName == null) LocalActivityInfo.PrincipalName ="";
        if (LocalActivityInfo.PrincipalAddress == null) LocalActivityInfo.PrincipalAddress ="";
        if (LocalActivityInfo.PrincipalPlace == null) LocalActivityInfo.PrincipalPlace ="";
        if (LocalActivityInfo.TripInfo == null) LocalActivityInfo.TripInfo ="";
        if (LocalActivityInfo.DocumentNumber == null) LocalActivityInfo.DocumentNumber ="";

        if (LocalActivityInfo.TrailerDataSourceCode == null) LocalActivityInfo.TrailerDataSourceCode = "";
        if (LocalActivityInfo.TrailerId == null) LocalActivityInfo.TrailerId ="";
        if (LocalActivityInfo.TrailerDescription == null) LocalActivityInfo.TrailerDescription ="";
        if (LocalActivityInfo.TrailerLicensePlate == null) LocalActivityInfo.TrailerLicensePlate ="";

        if (LocalActivityInfo.LoadUnloadInfo == null) LocalActivityInfo.LoadUnloadInfo ="";
        if (LocalActivityInfo.FromPlace == null) LocalActivityInfo.FromPlace ="";
        if (LocalActivityInfo.ToPlace == null) LocalActivityInfo.ToPlace ="";

        if (LocalActivityInfo.TripActionRemarks == null) LocalActivityInfo.TripActionRemarks ="";

        if (LocalActivityInfo.OnTrailerDataSourceCode == null) LocalActivityInfo.OnTrailerDataSourceCode = "";
        if (LocalActivityInfo.OnTrailerId == null) LocalActivityInfo.OnTrailerId ="";
        if (LocalActivityInfo.OnTrailerDescription == null) LocalActivityInfo.OnTrailerDescription ="";
        if (LocalActivityInfo.OnTrailerLicensePlate == null) LocalActivityInfo.OnTrailerLicensePlate ="";

        if (LocalActivityInfo.LocationName == null) LocalActivityInfo.LocationName ="";

        return(LocalActivityInfo);
    }

    public final void getTripActionActLog(Long ActivityID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        try
        {
            // Loads one actlog row by id into a new holder; a missing row leaves the current
            // holder unchanged.
            Cursor cursor = onDemandContentProvider.query(Uri.withAppendedPath(myUri, Long.toString(ActivityID)), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                ActivityInfoHolder = fillActivityFromDatabase(cursor);
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        onDemandContentProvider.release();
    }

    public String getPDAActivityDescription(ContentProviderClient onDemandContentProvider, String zID)
    {
        String val= "" ;

        // a client acquired here is released here as well
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = MoREContentProvider.CONTENT_URIPDAACTIVITY;
        try
        {
            // Empty string when the code has no pdaactivity row.
            Cursor cursor = onDemandContentProvider.query(myUri, null, "activityid = ?", new String[] { zID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                val = cursor.getString(cursor.getColumnIndex("description"));
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }

        return val;
    }

    public String getTripActivityDescription(ContentProviderClient onDemandContentProvider, String zID)
    {
        String val= "" ;

        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = MoREContentProvider.CONTENT_URITRIPACTIVITY;
        try
        {
            // Filtered by the current Language, so a missing translation yields an empty label.
            Cursor cursor = onDemandContentProvider.query(myUri, null, "languagecode = ? AND tripactivityid = ?", new String[] { Language, zID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                val = cursor.getString(cursor.getColumnIndex("description"));
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }

        return val;
    }

    public final void createLocalTaskGetTable(String from)
    {
        // The task id is a minus sign followed by the current epoch millis, so calls at least one
        // millisecond apart get distinct ids.
        String subject = "-" + Long.toString(System.currentTimeMillis());
        final ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri mUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatask");
        ContentValues values = null;
        values = new ContentValues();
        values.put("taskid", subject);
        values.put("taskaction", "get");
        values.put("taskvalue", from);
        // tasktype 1, status 1 and tobesend 0 equal TASKTYPE_LOCAL, TASKSTATUS_TOBESTARTED and
        // TOBESEND_NO: a local get task for the table named in from, waiting to start and not to
        // be sent.
        values.put("tasktype", Integer.valueOf(1));
        values.put("status", Integer.valueOf(1));
        values.put("tobesend", Integer.valueOf(0));
        try
        {
            onDemandContentProvider.insert(mUri, values);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void special_v5_1()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        ContentValues values = new ContentValues();
        values.put("tobesend", Integer.valueOf(1));

        try
        {
            // Moves every open begin and end of service row from tobesend -1 to 1, queueing it for
            // sending, and logs how many rows changed.
            int NoUpdated = onDemandContentProvider.update(myUri, values, "(activityid = 'BD' OR activityid = 'ED') AND tobesend = -1", null);
            writeToLog(LOG_SOURCE + "special_v5_1: " + NoUpdated + " records ge-update");
        }
        catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan update niet goed uitvoeren: " + e);
        }
        onDemandContentProvider.release();
    }

    public boolean hasUnfinishedTripActions(String zDataSourceCode, String zTripID)
    {
        boolean niet_af = true;
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        Cursor cursor = null;
        try
        {
            // An action with NULL planstatus counts as unfinished; a query error returns false,
            // which reads as all finished.
            cursor = onDemandContentProvider.query(myUri, null, "datasourcecode = ? AND tripid = ? AND (planstatus IS NULL OR planstatus <> 'FINISHED')", new String[] { zDataSourceCode, zTripID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                niet_af = true;
            }
            else
                niet_af = false;
        }
        catch (Exception e)
        {
            niet_af = false;
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan tripaction niet lezen");
        } // try
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        onDemandContentProvider.release();

        return(niet_af);
    }

    public boolean hasOtherStartedTripAction(String zDataSourceCode, String zTripID, long actionID)
    {
        boolean gestart = true;
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        Cursor cursor = null;
        try
        {
            // Excludes actionID so the caller's own started action is not counted; errors return
            // false.
            cursor = onDemandContentProvider.query(myUri, null, "datasourcecode = ? AND _id <> " + Long.toString(actionID) + " AND tripid = ? AND planstatus = 'STARTED'", new String[] { zDataSourceCode, zTripID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                gestart = true;
            }
            else
                gestart = false;
        }
        catch (Exception e)
        {
            gestart = false;
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan tripaction niet lezen");
        } // try
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        onDemandContentProvider.release();

        return(gestart);
    }

    public void updateTripStatus(ContentProviderClient onDemandContentProvider, String zDataSourceCode, String zTripID, String zTripStatus)
    {
        boolean onDemand = false;
        // A null client is acquired and released here; a client passed in stays with the caller,
        // as in the other update helpers.
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        ContentValues values = null;
        values = new ContentValues();
        values.put("tripstatus", zTripStatus);
        try
        {
            // Matched by data source and trip id, so each row of that trip gets the new status.
            onDemandContentProvider.update(myUri, values, "datasourcecode = ? AND tripid = ?", new String[] { zDataSourceCode, zTripID });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void updateTripActionStatus(ContentProviderClient onDemandContentProvider, String zDataSourceCode, String zTripID, String zTripActionID, String zActionStatus)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("planstatus", zActionStatus);
        try
        {
            // Matched by data source, trip and action id rather than by row id.
            onDemandContentProvider.update(myUri, values, "datasourcecode = ? AND tripid = ? AND tripactionid = ?", new String[] { zDataSourceCode, zTripID, zTripActionID });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void updateTripActionActLogID(ContentProviderClient onDemandContentProvider, Long oldActLogID, Long newActLogID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("actlogid", newActLogID);
        try
        {
            // Each trip action linked to the old actlog id is moved to the new one.
            onDemandContentProvider.update(myUri, values, "actlogid = " + Long.toString(oldActLogID), null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void updateTrip(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        ContentValues values = null;
        values = new ContentValues();
        values.put("principaldatasourcecode", TripInfoHolder.PrincipalDataSourceCode );
        values.put("principalcode", TripInfoHolder.PrincipalCode);
        values.put("principalname", TripInfoHolder.PrincipalName);
        values.put("principaladdress", TripInfoHolder.PrincipalAddress);
        values.put("principalplace", TripInfoHolder.PrincipalPlace);
        values.put("tripinfo", TripInfoHolder.TripInfo);
        values.put("description", TripInfoHolder.Description);
        values.put("plandate", TripInfoHolder.PlanDate);

        try
        {
            // Writes the trip buffer's principal, info, description and plan date to the row with
            // myID.
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(myID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void updateTripAction(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        //actlogid linken
        storeActLogData();

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("principaldatasourcecode", TripActionInfoHolder.PrincipalDataSourceCode );
        values.put("principalcode", TripActionInfoHolder.PrincipalCode);
        values.put("principalname", TripActionInfoHolder.PrincipalName);
        values.put("principaladdress", TripActionInfoHolder.PrincipalAddress);
        values.put("principalplace", TripActionInfoHolder.PrincipalPlace);
        values.put("loadunloadinfo", TripActionInfoHolder.LoadUnloadInfo);
        values.put("planstatus", TripActionInfoHolder.PlanStatus);
        // ActivityInfoHolder.ID is valid here because storeActLogData above inserted or updated
        // the actlog row first.
        values.put("actlogid",ActivityInfoHolder.ID);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(myID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void updatePDAPrincipal()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");
        ContentValues values = null;
        values = new ContentValues();
        values.put("name", PDAPrincipalInfoHolder.Name);
        values.put("address1", PDAPrincipalInfoHolder.Address);
        values.put("place", PDAPrincipalInfoHolder.Place);

        try
        {
            // Writes to the row whose id is in PDAPrincipalInfoHolder.ID.
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(PDAPrincipalInfoHolder.ID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void updatePDATrailer()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");
        ContentValues values = null;
        values = new ContentValues();
        values.put("description", PDATrailerInfoHolder.Description);
        values.put("licenseplate", PDATrailerInfoHolder.LicensePlate);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(PDATrailerInfoHolder.ID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void deletePDAPrincipal(Long myID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void deletePDATrailer(Long myID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void deleteTrip(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    public void deleteTripAction(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }


    public void deleteActLog(ContentProviderClient pdaClient, Long RowID) {
        Uri        dirURI           = null;
        boolean    PDAClientIsLocal;

        // A null client is acquired and released here; a passed client stays with the caller.
        if (pdaClient == null) {
            pdaClient        = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            PDAClientIsLocal = true;
        } else {
            PDAClientIsLocal = false;
        }

        dirURI = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog" );
        try {
            pdaClient.delete(Uri.withAppendedPath(dirURI, Long.toString(RowID)), null, null);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        if (PDAClientIsLocal == true) {
            pdaClient.release();
        }

    }

    public String getDataSourceDescription(ContentProviderClient pdaClient, String DataSourceCode) {
        String         orderBy          = null;
        String         selection        = null;
        String         ReturnString     = "";
        boolean        PDAClientIsLocal;

        // Empty string when the code is unknown or the query fails.
        Uri dirURI = MoREContentProvider.CONTENT_URIPDADATASOURCE;

        if (pdaClient == null) {
            pdaClient        = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            PDAClientIsLocal = true;
        } else {
            PDAClientIsLocal = false;
        }

        // single quotes are doubled so the value stays inside the SQL literal
        selection = "datasourcecode = '" + String.valueOf(DataSourceCode).replace("'", "''") + "'";
        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToFirst();
                ReturnString  = c.getString(c.getColumnIndex("description"));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }

        if (PDAClientIsLocal == true) {
            pdaClient.release();
        }

        return ReturnString;
    }

    public boolean getMediaInfo(ContentProviderClient pdaClient, String MediaFileName) {
        String         orderBy          = null;
        String         selection        = null;
        boolean        ReturnBoolean    = false;
        boolean        PDAClientIsLocal;

        Uri dirURI = MoREContentProvider.CONTENT_URIMEDIAINFO;

        if (pdaClient == null) {
            pdaClient        = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            PDAClientIsLocal = true;
        } else {
            PDAClientIsLocal = false;
        }

        // Quotes are doubled inside the literal, as in getDataSourceDescription.
        selection = "filename = '" + String.valueOf(MediaFileName).replace("'", "''") + "'";
        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToFirst();
                MediaInfoHolder.CreateDTT       = c.getLong(c.getColumnIndex("createdtt"));
                MediaInfoHolder.GPSLongitude    = c.getLong(c.getColumnIndex("gpslongitude"));
                MediaInfoHolder.GPSLatitude     = c.getLong(c.getColumnIndex("gpslatitude"));
                MediaInfoHolder.Address1        = c.getString(c.getColumnIndex("address1"));
                MediaInfoHolder.Address2        = c.getString(c.getColumnIndex("address2"));
                MediaInfoHolder.PostalCode      = c.getString(c.getColumnIndex("postalcode"));
                MediaInfoHolder.Place           = c.getString(c.getColumnIndex("place"));
                MediaInfoHolder.Region          = c.getString(c.getColumnIndex("region"));
                MediaInfoHolder.Country         = c.getString(c.getColumnIndex("country"));
                MediaInfoHolder.WeatherCondition = c.getString(c.getColumnIndex("weathercondition"));
                MediaInfoHolder.Temperature     = c.getString(c.getColumnIndex("temperature"));
                MediaInfoHolder.Humidity        = c.getString(c.getColumnIndex("humidity"));
                MediaInfoHolder.WindCondition   = c.getString(c.getColumnIndex("windcondition"));
                MediaInfoHolder.TextRemarks     = c.getString(c.getColumnIndex("textremarks"));

                // True only when a row was found; otherwise the holder keeps the values of the
                // previous lookup.
                ReturnBoolean  = true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {

        }

        if (PDAClientIsLocal == true) {
            pdaClient.release();
        }

        return ReturnBoolean;
    }

    public String getNewTripId() {
        String         orderBy          = null;
        String         selection        = null;
        String         ReturnString     = "";

        ContentProviderClient pdaClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri dirURI = MoREContentProvider.CONTENT_URITRIP;
        NumberFormat  df             = new DecimalFormat("00");

        MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
        MoRE              More = MoRE.getInstance();
        // Rounded to the whole minute before formatting.
        pdt.epochTime = More.roundToMinutes(System.currentTimeMillis());
        MoREFrameWork.calcProgressDTT(pdt);

        // Date part of the new id.
        String DateString = pdt.dateStringShort2;

        selection = "datasourcecode = 'DRIVER'" ;

        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                // The last DRIVER trip in the provider's row order is taken as the latest one.
                c.moveToLast();
                String LastTripId    = c.getString(c.getColumnIndex("tripid"));
                // TripId is made of 6 posistion date + 2 posistion running number
                if (LastTripId.substring(0, 6).equalsIgnoreCase(DateString)) {
                    // Same date: counter plus one, so 07 becomes 08; a different date starts again
                    // at 00.
                    ReturnString = DateString + df.format(Integer.parseInt(LastTripId.substring(6, 8)) + 1);
                } else {
                    ReturnString = DateString + "00";
                }
            } else {
                ReturnString = DateString + "00";
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }

        pdaClient.release();

        // A failed query also falls back to counter 00.
        if (ReturnString.isEmpty()) {
            ReturnString = DateString + "00";
        }

        return ReturnString;

    }

    public void checkRunningTripTripAction() {
        String         orderBy          = null;
        String         selection        = null;
        ContentProviderClient pdaClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri dirURITrip = MoREContentProvider.CONTENT_URITRIP;
        Uri dirURITripAction = MoREContentProvider.CONTENT_URITRIPACTION;

        selection = "tripstatus = 'STARTED'" ;

        try {
            // The first trip with status STARTED becomes the running trip and its STARTED action,
            // if any, the running action; with no started trip all three are cleared.
            Cursor c = pdaClient.query(dirURITrip, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToFirst();
                RunningDataSourceCode       = c.getString(c.getColumnIndex("datasourcecode"));
                RunningTripId               = c.getString(c.getColumnIndex("tripid"));

                Cursor e = pdaClient.query(dirURITripAction, null, "datasourcecode = '" + String.valueOf(RunningDataSourceCode).replace("'", "''") + "' AND " +
                                                                    "tripid = '" + String.valueOf(RunningTripId).replace("'", "''") + "' AND " +
                                                                    "planstatus = 'STARTED'", null, null);
                if ( e != null && e.getCount() > 0) {
                    e.moveToFirst();
                    RunningTripActionID         = e.getLong(e.getColumnIndex("_id"));
                } else {
                    RunningTripActionID         = 0L;
                }

                if (e != null) {
                    e.close();
                }
            } else {
                RunningDataSourceCode       = "";
                RunningTripId               = "";
                RunningTripActionID         = 0L;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }

        pdaClient.release();

        // Persists the result so the next start restores it.
        storeAppVars();

    }

    public String getNewTripActionId() {
        String         orderBy          = null;
        String         selection        = null;
        String         ReturnString     = "001";
        ContentProviderClient pdaClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri dirURI = MoREContentProvider.CONTENT_URITRIPACTION;
        NumberFormat  df               = new DecimalFormat("000");

        // Numbered within the current DRIVER trip in TripInfoHolder.
        selection = "datasourcecode = 'DRIVER' AND tripid = '" + String.valueOf(TripInfoHolder.TripId).replace("'", "''") + "'" ;

        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToLast();
                String LastTripActionId    = c.getString(c.getColumnIndex("tripactionid"));
                // Last action id plus one in three digits, so 007 gives 008; a non-numeric id ends
                // in the catch and keeps 001.
                ReturnString = df.format(Integer.parseInt(LastTripActionId) + 1);
            } else {
                ReturnString = "001";
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }

        pdaClient.release();

        if (ReturnString.isEmpty()) {
            ReturnString = "001";
        }

        return ReturnString;
    }

    public int getTripActionPlanSequence(String DataSourceCode, String TripId, String TripActionId) {
        String         orderBy          = null;
        String         selection        = null;
        int            ReturnInt        = 0;

        ContentProviderClient pdaClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri dirURI = MoREContentProvider.CONTENT_URITRIPACTION;

        selection = "datasourcecode = '" + String.valueOf(DataSourceCode).replace("'", "''") + "' AND " +
                    "tripid = '" + String.valueOf(TripId).replace("'", "''") + "' AND " +
                    "tripactionid = '" + String.valueOf(TripActionId).replace("'", "''") + "'" ;

        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToLast();
                // 0 when the action is not found.
                ReturnInt    = c.getInt(c.getColumnIndex("plansequenceid"));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }

        pdaClient.release();

        return ReturnInt;
    }

    public static synchronized Long roundToMinutes(Long rundDateTime) {
        Long rounddt = 0L;
        // Drops milliseconds, then seconds: 125678 becomes 125000, minus 5 * 1000 gives 120000.
        rounddt = ((Long)(rundDateTime/1000))*1000;
        rounddt = rounddt - (((rounddt/1000) % 60) * 1000);
        return rounddt;
    }

    public final void createPDADeviceDisplayMetrics(){
        ContentProviderClient  pdaClient        = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri            dirURI  = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicedisplaymetrics" );
        ContentValues     cv      = new ContentValues();

        cv.put("createdtt",             System.currentTimeMillis());
        cv.put("licuserid",             LicenseInfoHolder.UserId);
        cv.put("widthpixels",           DisplayMetricsInfoHolder.widthPixels);
        cv.put("heightpixels",          DisplayMetricsInfoHolder.heightPixels);
        cv.put("density",               DisplayMetricsInfoHolder.density);
        cv.put("densitydpi",            DisplayMetricsInfoHolder.densityDpi);
        cv.put("scaleddensity",         DisplayMetricsInfoHolder.scaledDensity);
        cv.put("widthdp",               DisplayMetricsInfoHolder.widthDP);
        cv.put("heightdp",              DisplayMetricsInfoHolder.heightDP);
        cv.put("xdpi",                  DisplayMetricsInfoHolder.xdpi);
        cv.put("ydpi",                  DisplayMetricsInfoHolder.ydpi);
        cv.put("screenlayoutsize",      DisplayMetricsInfoHolder.screenLayoutSizeString);
        // Queued for sending at once with tobesend 1.
        cv.put("tobesend",              1);
        try {
            pdaClient.insert(dirURI, cv);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        pdaClient.release();

    }

    public synchronized void updateInstallAppUpdateInfo(String Servicetype) {
        ContentProviderClient  pdaClient        = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri            dirURI  = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/installappupdate" );
        ContentValues cv = new ContentValues();

        // Each service type writes only its own columns to the row with AppUpdateInfoHolder.ID, so
        // getLastAppUpdateInfo must have loaded that id first.
        switch (Servicetype) {
            case "REFID":
                cv.put("downloadmanagerrefid", AppUpdateInfoHolder.DownloadManagerRefId);
                cv.put("downloadstartdtt",     AppUpdateInfoHolder.DownloadStartDTT);
                cv.put("downloadstatus",       "DOWNLOADMANAGERSTARTED");
                cv.put("downloadstatusdtt",    System.currentTimeMillis());
                break;
            case "DOWNLOADFAILED":
                cv.put("tobedownloaded",       AppUpdateInfoHolder.ToBeDownloaded);
                cv.put("downloadmanagerrefid", AppUpdateInfoHolder.DownloadManagerRefId);
                cv.put("downloadstatus",       AppUpdateInfoHolder.DownloadStatus);
                cv.put("downloadstatusdtt",    AppUpdateInfoHolder.DownloadStatusDTT);
                break;
            case "DOWNLOADSUCCESS":
                cv.put("tobedownloaded",       AppUpdateInfoHolder.ToBeDownloaded);
                cv.put("downloadstatus",       AppUpdateInfoHolder.DownloadStatus);
                cv.put("downloadstatusdtt",    AppUpdateInfoHolder.DownloadStatusDTT);
                cv.put("downloadfinishdtt",    AppUpdateInfoHolder.DownloadFinishDTT);
                cv.put("tobeinstalled",        AppUpdateInfoHolder.ToBeInstalled);
                break;
            case "INSTALLSTATUS":
                cv.put("tobeinstalled",        AppUpdateInfoHolder.ToBeInstalled);
                cv.put("installdtt",           AppUpdateInfoHolder.InstallDTT);
                break;
            case "INSTALLSTATUSSKIPPED":
                cv.put("tobeinstalled",        AppUpdateInfoHolder.ToBeInstalled);
                cv.put("installdtt",           AppUpdateInfoHolder.InstallDTT);
                cv.put("numberofinstallskips", AppUpdateInfoHolder.NumberOfinstallSkips);
                break;
            case "RESET":
                cv.put("tobedownloaded",       1);
                cv.put("downloadmanagerrefid", 0);
                cv.put("downloadstatus",       "");
                cv.put("downloadstatusdtt",    0);
                cv.put("downloadstartdtt",     0);
                cv.put("downloadfinishdtt",    0);
                cv.put("tobeinstalled",        0);
                cv.put("installdtt",           0);
                cv.put("numberofinstallskips", 0);

                // RESET also resets the holder so memory and table agree.
                AppUpdateInfoHolder.ToBeDownloaded          = 1;
                AppUpdateInfoHolder.DownloadManagerRefId    = 0L;
                AppUpdateInfoHolder.DownloadStatus          = "";
                AppUpdateInfoHolder.DownloadDTT             = 0L;
                AppUpdateInfoHolder.DownloadStartDTT        = 0L;
                AppUpdateInfoHolder.DownloadFinishDTT       = 0L;
                AppUpdateInfoHolder.ToBeInstalled           = 0;
                AppUpdateInfoHolder.InstallDTT              = 0L;
                AppUpdateInfoHolder.NumberOfinstallSkips    = 0;

                break;
            default:
                break;
        }

        try {
            pdaClient.update(Uri.withAppendedPath(dirURI, Long.toString(AppUpdateInfoHolder.ID)), cv, null, null);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        pdaClient.release();

    }



    /*
     * Used to create a connection with the NavApp if one doesn't exist and
     * initialize its interfaces
     * */
    public boolean createNavAppClient() {

        // An existing client is kept; only a missing one is created.
        if( mNavAppClient == null ) {

            try {
                mNavAppClient = NavAppClient.Factory.make(this, mErrorCallback);
            } catch (RuntimeException e) {
                writeToLog(LOG_SOURCE + "Couldn't create the NavAppClient e=" + e.getMessage());
                return false;
            }

            writeToLog(LOG_SOURCE + "TomTom BRIDGE " + "NavAppClient created");

            initInterfaces();
        }

        return true;

    }


    /*
     * Informs all registered listeners that the NavAppClient is dead
     * */
    private void informNavAppDeadListeners() {
        for (NavAppClientDeadListener nacdl : mNavAppClientDeadListeners) {
            nacdl.onDead();
        }
    }

    /*
     * Initializes all of the NavApp interfaces
     * */
    private void initInterfaces() {

        if( mNavAppClient == null ) {
            return;
        }

        // Caches the client's interfaces in public fields for other code.
        mSDKUtils = mNavAppClient.getUtils();

        mTripManager = mNavAppClient.getTripManager();

        mLocationManager = mNavAppClient.getLocationManager();

        mGeoCoder = mNavAppClient.getGeoCoder();

        mTripEventManager = mNavAppClient.getTripEventManager();

        writeToLog(LOG_SOURCE + "TomTom BRIDGE " + "interfaces initialized");

    }

    public static final void clearTomTominfo() {
        // Resets every field of the shared geocode holder.
        TomTomGeocodeInfoHolder.apartment_name         = "";
        TomTomGeocodeInfoHolder.building_name          = "";
        TomTomGeocodeInfoHolder.house_number           = "";
        TomTomGeocodeInfoHolder.street                 = "";
        TomTomGeocodeInfoHolder.city                   = "";
        TomTomGeocodeInfoHolder.province               = "";
        TomTomGeocodeInfoHolder.state                  = "";
        TomTomGeocodeInfoHolder.state_code             = "";
        TomTomGeocodeInfoHolder.county                 = "";
        TomTomGeocodeInfoHolder.district               = "";
        TomTomGeocodeInfoHolder.locality               = "";
        TomTomGeocodeInfoHolder.postal_code            = "";
        TomTomGeocodeInfoHolder.country                = "";
        TomTomGeocodeInfoHolder.country_code           = "";
        TomTomGeocodeInfoHolder.lat                    = "";
        TomTomGeocodeInfoHolder.lon                    = "";
        TomTomGeocodeInfoHolder.AddressFound           = false;
        TomTomGeocodeInfoHolder.Latitude               = 0;
        TomTomGeocodeInfoHolder.Longitude              = 0;
    }

    public void initACRACrashReporting() {

        try {
            // Reports go as JSON by POST over plain HTTP to the configured server, with client
            // code and user id in the query string and without asking the user; the URL uses the
            // license fields loaded by readConfig.
            ACRA.init(this, new ConfigurationBuilder(this)
                    .setFormUri("http://" + LicenseInfoHolder.AppServerDNS + ":" + LicenseInfoHolder.AppServerPort + "/MoREAppsWebServer/rest/postCrashReport?clientcode=" + LicenseInfoHolder.ClientCode + "&userid=" + LicenseInfoHolder.UserId)
                    .setReportType(HttpSender.Type.JSON)
                    .setHttpMethod(HttpSender.Method.POST)
                    .setReportingInteractionMode(ReportingInteractionMode.SILENT)
                    .build());
        } catch (Exception e) {}
        ACRA.init(this);

    }

    public static void trackBreadcrumb(String KeyName, String Breadcrumb) {
        // Attaches the value as custom data and sends a silent report named after the key, so it
        // reaches the crash server without the app crashing; ACRA must be initialised, which
        // writeToLog checks first.
        ACRA.getErrorReporter().putCustomData(KeyName, Breadcrumb);
        ACRA.getErrorReporter().handleSilentException(new Exception(KeyName));
    }

    // region "Logging"
    //---------------------------------------------------------------------------------------------
    public static synchronized void writeToErrorLog(String s) {

        // Same size rule as writeToLog for the error log; being static synchronized, it shares the
        // class monitor with the other writers.
        boolean truncate = false;
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
            File file = new File(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE);
            long length = file.length();

            double fileSizeMb = (double) length / 1024 / 1024;

            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE, false);
                f2.close();
                truncate = true;
            }

            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE, true);
            if (truncate) {
                f2.write(dateFormat.format(date) + " Logfile truncated" + "\n");
            }
            f2.write(dateFormat.format(date) + " " + s + "\n");
            f2.close();


        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", ex);
        }
    }

   public final void getLastAppUpdateInfo() {

        // Laad de laatste/nieuwste InstallAppUpdates gegevens in
        ContentProviderClient contentProviderClient;
        contentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // get data from local DB content-provider-installappupdates
        // using content provider client
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + "installappupdate");

        Cursor c = null;

        // Resets the holder first so a missing or unreadable table leaves ID at 0.
        AppUpdateInfoHolder.VersionCode = "";
        AppUpdateInfoHolder.VersionName = "";
        AppUpdateInfoHolder.FileNameAPK = "";
        AppUpdateInfoHolder.FileSizeInBytes = 0;
        AppUpdateInfoHolder.DownloadURL = "";
        AppUpdateInfoHolder.MessageText = "";
        AppUpdateInfoHolder.ToBeDownloaded = 0;
        AppUpdateInfoHolder.DownloadDTT = 0L;
        AppUpdateInfoHolder.ToBeInstalled = 0;
        AppUpdateInfoHolder.InstallDTT = 0L;
        AppUpdateInfoHolder.ID = 0L;
        AppUpdateInfoHolder.MD5ValueDownloadFile = "";
        AppUpdateInfoHolder.NumberOfinstallSkips = 0;
        AppUpdateInfoHolder.DownloadManagerRefId = 0;

        // data ophalen uit de local DB content-provider-installappupdates
        try {
            c = contentProviderClient.query(uri, null, null, null, null);
            if (c != null && c.getCount() > 0) {

                int MaxVersionCode = 0;
                int position = 0;
                int VersionCode = 0;

                c.moveToFirst();

                // just get the highest version/the newest version
                do {
                    // versioncode is stored as text and parsed; the row with the largest value is
                    // kept, and the first row is used when none exceeds 0.
                    VersionCode = Integer.parseInt(c.getString(c.getColumnIndex("versioncode")));
                    if (VersionCode > MaxVersionCode) {
                        position = c.getPosition();
                        MaxVersionCode = VersionCode;
                    }
                } while (c.moveToNext());

                // Returns to the chosen row before reading its columns.
                c.moveToPosition(position);
                AppUpdateInfoHolder.ID = c.getLong(c.getColumnIndex("_id"));
                AppUpdateInfoHolder.VersionCode = c.getString(c.getColumnIndex("versioncode"));
                AppUpdateInfoHolder.VersionName = c.getString(c.getColumnIndex("versionname"));
                AppUpdateInfoHolder.FileNameAPK = c.getString(c.getColumnIndex("filenameapk"));
                AppUpdateInfoHolder.FileSizeInBytes = c.getInt(c.getColumnIndex("filesizeinbytes"));
                AppUpdateInfoHolder.DownloadURL = c.getString(c.getColumnIndex("downloadurl"));
                AppUpdateInfoHolder.MessageText = c.getString(c.getColumnIndex("messagetext"));
                AppUpdateInfoHolder.ToBeDownloaded = c.getInt(c.getColumnIndex("tobedownloaded"));
                AppUpdateInfoHolder.DownloadDTT = c.getLong(c.getColumnIndex("downloaddtt"));
                AppUpdateInfoHolder.ToBeInstalled = c.getInt(c.getColumnIndex("tobeinstalled"));
                AppUpdateInfoHolder.InstallDTT = c.getLong(c.getColumnIndex("installdtt"));
                AppUpdateInfoHolder.DownloadManagerRefId = c.getLong(c.getColumnIndex("downloadmanagerrefid"));
                AppUpdateInfoHolder.MD5ValueDownloadFile = c.getString(c.getColumnIndex("md5valuedownloadfile")) == null ? "" : c.getString(c.getColumnIndex("md5valuedownloadfile"));
                AppUpdateInfoHolder.NumberOfinstallSkips = c.getInt(c.getColumnIndex("numberofinstallskips"));

                // If current AppVersion and requested VersionCode are equal then the newer AppVersion is installed, so installappupdates.tobeinstalled = 0 and installappupdates.installdtt = -1
                if (Integer.parseInt(AppUpdateInfoHolder.VersionCode) == MoREVersionCode && AppUpdateInfoHolder.ToBeInstalled == 1) {
                    AppUpdateInfoHolder.ToBeInstalled = 0;
                    AppUpdateInfoHolder.InstallDTT = -1;
                    getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
                }
                writeToLog(LOG_SOURCE + "Laatste InstallUpdate info " + "VersionCode=" + AppUpdateInfoHolder.VersionCode + " VersionName=" + AppUpdateInfoHolder.VersionName);
            }
        } catch (Exception ex) {
            // ignored
        }
        if (c != null) {
            c.close();
        }
        contentProviderClient.release();

        // If the requested InstallUpdate is newer than the current AppVersion it has not been installed yet, so set installappupdates.tobeinstalled = 1
        if (!isInstallingNewAppVersion && AppUpdateInfoHolder.ID != 0 && MoREVersionCode < Integer.parseInt(AppUpdateInfoHolder.VersionCode) && AppUpdateInfoHolder.InstallDTT != 0) {
            // Example: a stored row newer than the running build whose InstallDTT is -1 or a past
            // time is flagged for installation again, unless an install is already under way.
            AppUpdateInfoHolder.ToBeInstalled = 1;
            AppUpdateInfoHolder.InstallDTT = 0;
            getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
        }
    }

   public synchronized void setIsInstallingNewAppVersion() {
        isInstallingNewAppVersion = true;
    }

   public ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    // Logging to LogMemoryStatusLog
    public void logMemoryData(String event) {

        DecimalFormat df = new DecimalFormat("0.00");
        ActivityManager.MemoryInfo mi = getAvailableMemory();

        // Get java memory
        double javaHeapMax = (double) Runtime.getRuntime().maxMemory() / 1048576;
        // Each figure is bytes / 1048576, so 268435456 bytes prints as 256.00.
        double javaHeapTotal = (double) Runtime.getRuntime().totalMemory() / 1048576;
        double javaHeapFree = (double) Runtime.getRuntime().freeMemory() / 1048576;

        // Get native memory
        double nativeHeapSize = (double) Debug.getNativeHeapSize() / 1048576;
        double nativeHeapAllocated = (double) Debug.getNativeHeapAllocatedSize() / 1048576;
        double nativeHeapFree = (double) Debug.getNativeHeapFreeSize() / 1048576;


        double memTotal = (double) mi.totalMem / 1048576;
        double memAvail = (double) mi.availMem / 1048576;
        double memThreshold = (double) mi.threshold / 1048576;

        boolean memLow = mi.lowMemory;

        // Ten semicolon-separated values follow the event, in the column order of the header
        // written by writeToMemoryStatusLog.
        String memLogString = event + ";" +
        df.format(javaHeapMax) + ";" +
        df.format(javaHeapTotal) + ";" +
        df.format(javaHeapFree) + ";" +
        df.format(nativeHeapSize) + ";" +
        df.format(nativeHeapAllocated) + ";" +
        df.format(nativeHeapFree) + ";" +
        df.format(memTotal) + ";" +
        df.format(memAvail) + ";" +
        df.format(memThreshold) + ";" +
        memLow;

        writeToMemoryStatusLog(memLogString);
    }


    // Logging of the directory listing
    public void logDirListing() {

        String path = FileUtil.buildExternalDirectoryPath("adlog",  "more" + AppId);
        File rootFolder = new File(path);

        // Cleared first because walkDirTree only appends.
        MoREfilesOnSD.clear();

        walkDirTree(rootFolder);
        writeDirListing2File();
    }

    public void walkDirTree(File dir) {
        String itemCount = "";

        // listFiles returns null for an unreadable folder, which is checked before looping.
        File[] listFile = dir.listFiles();
        try {
        if (listFile != null) {
            for (File aListFile : listFile) {
                String FileName = aListFile.getName();
                Date date = new Date(aListFile.lastModified());
                DateFormat dfm = DateFormat.getDateTimeInstance();
                String DateModified = dfm.format(date);

                // Folders are descended into but not listed; only files are added, with path,
                // formatted date and size in bytes.
                if (aListFile.isDirectory()) {
                    int count;
                    File[] list = aListFile.listFiles();
                    if (list != null)
                        count = list.length;
                    else
                        count = 0;

                    itemCount = String.valueOf(count);
                    if (count == 0)
                        itemCount = itemCount + " item";
                    else
                        itemCount = itemCount + " items";
                    walkDirTree(aListFile); // recursive look again
                } else {
                    String Path = aListFile.getAbsolutePath();
                    String Size = "" + aListFile.length();
                    MoREfilesOnSD.add(new FileDetails(Path, DateModified, Size));
                }
            }
        }

        } catch (Exception ex) {
              // ignored
        }
        // Sorted after each folder level, using the ordering of FileDetails.
        Collections.sort(MoREfilesOnSD);
    }

    public static synchronized void writeToMemoryStatusLog(String s) {

        boolean truncate = false;
        boolean addcolumnnames = false;
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog",  "more" + AppId);
            File file = new File(path + File.separatorChar + LogfileDir + File.separatorChar + MemoryStatusLogfileMoRE);
            long length = file.length();

            // An empty file gets the header line first, and so does a file just emptied for size.
            if (length == 0)
                addcolumnnames = true;

            double fileSizeMb = (double) length / 1024 / 1024;

            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + MemoryStatusLogfileMoRE, false);
                f2.close();
                truncate = true;
            }

            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + MemoryStatusLogfileMoRE, true);

            if (truncate || addcolumnnames) {
                String header = "dtt;" +
                        "event;" +
                        "gc.maxmem;" +
                        "gc.totmem;" +
                        "gc.freemem;" +
                        "gc.nativeheap;" +
                        "gc.nativeheapalloc;" +
                        "gc.nativeheapfree;" +
                        "mi.totMem;" +
                        "mi.availMem;" +
                        "mi.threshold;" +
                        "mi.lowMemory";
                f2.write(header + "\n");
            }

            f2.write(dateFormat.format(date) + ";" + s + "\n");
            f2.close();

        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", ex);
        }
    }

    public static synchronized void writeToWebCallsStatusLog(String s) {

        boolean truncate = false;
        boolean addcolumnnames = false;
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog",  "more" + AppId);
            File file = new File(path + File.separatorChar + LogfileDir + File.separatorChar + WebCallsStatusLogfileMoRE);
            long length = file.length();

            if (length == 0)
                addcolumnnames = true;

            double fileSizeMb = (double) length / 1024 / 1024;

            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + WebCallsStatusLogfileMoRE, false);
                f2.close();
                truncate = true;
            }

            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + WebCallsStatusLogfileMoRE, true);

            // The header names the four columns; the time column is added here, the rest come in
            // s.
            if (truncate || addcolumnnames) {
                f2.write("dtt;event;uri;response" + "\n");
            }
            f2.write(dateFormat.format(date) + ";" + s + "\n");
            f2.close();

        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", ex);
        }
    }

    public static void writeDirListing2File() {

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog",  "more" + AppId);
            // Overwritten on each call, starting with a header and three storage summary lines in
            // MB.
            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + DirListingLogfileMoRE, false);
            f2.write("file;datemodified;filesize (bytes)" + "\n");
            f2.write("TOTALSPACE (MB);;" + FileUtil.totalSpace(true) + "\n");
            f2.write("FREESPACE (MB);;" + FileUtil.freeSpaceMb(true) + "\n");
            f2.write("CONFIGLIMIT (MB);;" + MinimumRequiredStorageSpaceMB + "\n");
            for (int i = 0; i < MoREfilesOnSD.size(); i++) {
                FileDetails filedetails = MoREfilesOnSD.get(i);
                f2.write(filedetails.getPath() + ";" + filedetails.getDatemodified() + ";" + filedetails.getSize() + "\n");
            }
            f2.close();

        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan niet schrijven naar logfile", ex);
        }
    }


    public static synchronized void truncateErrorLogfile() {

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog",  "more" + AppId);
            File file = new File(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE);
            long length = file.length();

            double fileSizeMb = (double) length / 1024 / 1024;

            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE, false);
                f2.close();
                // The truncation is noted in the main log, not in the emptied error log.
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Logfile truncated");
            }

        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan logfile niet truncaten", ex);
        }

    }

    //---------------------------------------------------------------------------------------------
    // endregion "Logging"

   public final void createLocalMessage(String Message, String Subject) {

        // Create a messageentity and send it to the local message store on the pda
        // so users gets informed they have a new message on the pda
        ContentProviderClient contentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // insert messageentity
        Uri newMessage = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + "pdamsgin");
        ContentValues values = new ContentValues();
        values.put("createdtt", System.currentTimeMillis());
        values.put("messageid", "");
        // Shown as coming from the app itself.
        values.put("fromuser", res.getString(R.string.app_name));
        values.put("subject", Subject);
        values.put("messagetext", Message);
        // tobesend 0 keeps the row on the device.
        values.put("tobesend", 0);
        try {
            contentProviderClient.insert(newMessage, values);
        } catch (RemoteException ex1) {
            ex1.printStackTrace();
        }

        contentProviderClient.release();
    }

    public final ScreenItemInfo getScreenItemInfo(String screenCode, String itemCode) {
        final ContentProviderClient mloCPClient =
                getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        final Uri moUri =
                Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdascreenitem");
        Cursor moCursor = null;
        // Starts from defaults so a missing row or failed query means a hidden, optional item.
        final ScreenItemInfo mloScreenItemInfo = new ScreenItemInfo();
        mloScreenItemInfo.ScreenCode = screenCode;
        mloScreenItemInfo.ItemCode = itemCode;
        try {
            final String[] loSelArgs = {screenCode, itemCode};
            moCursor =
                    mloCPClient.query(
                            moUri,
                            null,
                            "screencode = ? AND itemcode = ?",
                            loSelArgs,
                            null);
            if (moCursor != null && moCursor.getCount() > 0) {
                moCursor.moveToFirst();
                mloScreenItemInfo.Visible = moCursor.getInt(moCursor.getColumnIndex("visible")) == 1;
                mloScreenItemInfo.Mandatory =
                        moCursor.getInt(moCursor.getColumnIndex("mandatory")) == 1;
                mloScreenItemInfo.SetDefaultScreenValue =
                        moCursor.getInt(moCursor.getColumnIndex("setdefaultscreenvalue")) == 1;
                mloScreenItemInfo.DefaultScreenValue =
                        moCursor.getString(moCursor.getColumnIndex("defaultscreenvalue"));
                mloScreenItemInfo.IncludeInCopy =
                        moCursor.getInt(moCursor.getColumnIndex("includeincopy")) == 1;
                mloScreenItemInfo.InputType =
                        moCursor.getString(moCursor.getColumnIndex("inputtype"));
                mloScreenItemInfo.AllowTimeAdjustment = moCursor.getInt(moCursor.getColumnIndex("allowtimeadjustment")) == 1;
                mloScreenItemInfo.QuestionOnFinish = moCursor.getInt(moCursor.getColumnIndex("questiononfinish")) == 1;
                moCursor.close();
            }
        } catch (final Exception ignored) {

        }
        if (moCursor != null)
            moCursor.close();
        mloCPClient.release();
        return mloScreenItemInfo;
    }

    public static final int getInputType(final String asInputType) {
        // Unknown input types map to 0
        int mlnInputTypeValue = 0;
        switch (asInputType) {
            case "TEXT":
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT;
                break;
            case "TEXTCAPCHARACTERS":
                // Flags are combined with OR, for example the text class plus the cap-characters
                // flag.
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case "TEXTPASSWORD":
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case "NUMBER":
                mlnInputTypeValue = InputType.TYPE_CLASS_NUMBER;
                break;
            case "NUMBERPASSWORD":
                mlnInputTypeValue = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        return mlnInputTypeValue;
    }

    public void getScreenItemsInfo(final String aosScreenCode) {
        // Unknown screen codes load nothing.
        switch (aosScreenCode) {
            case "AANMELDEN":
                screenItemAanmelden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("AANMELDEN", "OPLEGGER_LOOKUP");
                break;
            case "LADEN":
                screenItemLaden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("LADEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLaden_OPDRACHTGEVER_LOOKUP =
                        getScreenItemInfo("LADEN", "OPDRACHTGEVER_LOOKUP");
                screenItemLaden_PLAATS_TEXT =
                        getScreenItemInfo("LADEN", "PLAATS_TEXT");
                screenItemLaden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("LADEN", "OPLEGGER_LOOKUP");
                screenItemLaden_KMSTAND_NUMBER =
                        getScreenItemInfo("LADEN", "KMSTAND_NUMBER");
                screenItemLaden_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("LADEN", "TOLKOSTEN_AMOUNT");
                screenItemLaden_GEWICHT_NUMBER =
                        getScreenItemInfo("LADEN", "GEWICHT_NUMBER");
                screenItemLaden_BONNUMMER_TEXT =
                        getScreenItemInfo("LADEN", "BONNUMMER_TEXT");
                screenItemLaden_LAADOPMERKING_EDITOR =
                        getScreenItemInfo("LADEN", "LAADOPMERKING_EDITOR");
                screenItemLaden_LOCATIENAAM_TEXT =
                        getScreenItemInfo("LADEN", "LOCATIENAAM_TEXT");
                screenItemLaden_VOLUMEM3_AMOUNT =
                        getScreenItemInfo("LADEN", "VOLUMEM3_NUMBER");
                screenItemLaden_KOPIEERVORIGE =
                        getScreenItemInfo("LADEN", "KOPIEERENITEMS_BUTTONS");
                screenItemLaden_VASTEPLAATS_LOOKUP =
                        getScreenItemInfo("LADEN", "VASTEPLAATS_LOOKUP");
                break;
            case "LOSSEN":
                screenItemLossen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("LOSSEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLossen_OPDRACHTGEVER_LOOKUP =
                        getScreenItemInfo("LOSSEN", "OPDRACHTGEVER_LOOKUP");
                screenItemLossen_PLAATS_TEXT =
                        getScreenItemInfo("LOSSEN", "PLAATS_TEXT");
                screenItemLossen_OPLEGGER_LOOKUP =
                        getScreenItemInfo("LOSSEN", "OPLEGGER_LOOKUP");
                screenItemLossen_KMSTAND_NUMBER =
                        getScreenItemInfo("LOSSEN", "KMSTAND_NUMBER");
                screenItemLossen_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("LOSSEN", "TOLKOSTEN_AMOUNT");
                screenItemLossen_GEWICHT_NUMBER =
                        getScreenItemInfo("LOSSEN", "GEWICHT_NUMBER");
                screenItemLossen_BONNUMMER_TEXT =
                        getScreenItemInfo("LOSSEN", "BONNUMMER_TEXT");
                screenItemLossen_LOSOPMERKING_EDITOR =
                        getScreenItemInfo("LOSSEN", "LOSOPMERKING_EDITOR");
                screenItemLossen_LOCATIENAAM_TEXT =
                        getScreenItemInfo("LOSSEN", "LOCATIENAAM_TEXT");
                screenItemLossen_VOLUMEM3_AMOUNT =
                        getScreenItemInfo("LOSSEN", "VOLUMEM3_NUMBER");
                screenItemlossen_KOPIEERVORIGE =
                        getScreenItemInfo("LOSSEN", "KOPIEERENITEMS_BUTTONS");
                screenItemLossen_VASTEPLAATS_LOOKUP =
                        getScreenItemInfo("LOSSEN", "VASTEPLAATS_LOOKUP");
                break;
            case "OMKOPPELEN":
                screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("OMKOPPELEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemOmkoppelen_OPLEGGERAF_LOOKUP =
                        getScreenItemInfo("OMKOPPELEN", "OPLEGGERAFKOPPELEN_LOOKUP");
                screenItemOmkoppelen_OPLEGGERAAN_LOOKUP =
                        getScreenItemInfo("OMKOPPELEN", "OPLEGGERAANKOPPELEN_LOOKUP");
                screenItemOmkoppelen_KMSTAND_NUMBER =
                        getScreenItemInfo("OMKOPPELEN", "KMSTAND_NUMBER");
                screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR =
                        getScreenItemInfo("OMKOPPELEN", "OMKOPPELENOPMERKING_EDITOR");
                break;
            case "PAUZE":
                screenItemPauze_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("PAUZE", "AANPASSENTIJDENTOESTAAN_AUTH");
                break;
            case "DOCUMENTSCAN":
                screenItemDocumentScan_ORDERNUMMER_TEXT =
                        getScreenItemInfo("DOCUMENTSCAN", "ORDERNUMMER_TEXT");
                break;
            case "EINDEDIENST":
                screenItemEindeDienst_KMSTAND_NUMBER =
                        getScreenItemInfo("EINDEDIENST", "KMSTAND_NUMBER");
                screenItemEindeDienst_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("EINDEDIENST", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemEindeDienst_VRAAGOVERNACHTING =
                        getScreenItemInfo("EINDEDIENST", "OVERNACHTING_QUESTION");
                break;
            case "TANKEN":
                screenItemTanken_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("TANKEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemTanken_KMSTAND_NUMBER =
                        getScreenItemInfo("TANKEN", "KMSTAND_NUMBER");
                screenItemTanken_TREKKERLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "TREKKERLITERSDIESEL_NUMBER");
                screenItemTanken_TREKKERLITERSADBLUE_NUMBER =
                        getScreenItemInfo("TANKEN", "TREKKERLITERSADBLUE_NUMBER");
                screenItemTanken_KOELERLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "KOELERLITERSDIESEL_NUMBER");
                screenItemTanken_KRAANLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "KRAANLITERSDIESEL_NUMBER");
                screenItemTanken_GEKOPPELDEOPLEGGER_TEXT =
                        getScreenItemInfo("TANKEN", "GEKOPPELDEOPLEGGER_TEXT");
                screenItemTanken_TANKSTATION_LOOKUP =
                        getScreenItemInfo("TANKEN", "TANKSTATION_LOOKUP");
                break;
            case "TOLKOSTEN":
                screenItemTolkosten_BONNUMMER_TEXT =
                        getScreenItemInfo("TOLKOSTEN", "BONNUMMER_TEXT");
                screenItemTolkosten_BONNUMMER_LOOKUP =
                        getScreenItemInfo("TOLKOSTEN", "BONNUMMER_LOOKUP");
                screenItemTolkosten_OPMERKING_EDITOR =
                        getScreenItemInfo("TOLKOSTEN", "OPMERKING_EDITOR");
                break;
            case "OVERIG":
                screenItemOverig_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("OVERIG", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemOverig_OPMERKING_EDITOR =
                        getScreenItemInfo("OVERIG", "OPMERKING_EDITOR");
                break;
            case "RIJDEN":
                screenItemRijden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RIJDEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                break;
            case "BEGINDIENST":
                screenItemBeginDienst_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("BEGINDIENST", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemBeginDienst_KMSTAND_NUMBER =
                        getScreenItemInfo("BEGINDIENST", "KMSTAND_NUMBER");
                break;
            case "RITACTIELADEN":
                // Trip-action screens reuse the Laden fields, overwriting what LADEN loaded
                // before.
                screenItemLaden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RITACTIELADEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLaden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("RITACTIELADEN", "OPLEGGER_LOOKUP");
                screenItemLaden_KMSTAND_NUMBER =
                        getScreenItemInfo("RITACTIELADEN", "KMSTAND_NUMBER");
                screenItemLaden_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("RITACTIELADEN", "TOLKOSTEN_AMOUNT");
                screenItemLaden_GEWICHT_NUMBER =
                        getScreenItemInfo("RITACTIELADEN", "GEWICHT_NUMBER");
                screenItemLaden_BONNUMMER_TEXT =
                        getScreenItemInfo("RITACTIELADEN", "BONNUMMER_TEXT");
                screenItemLaden_LAADOPMERKING_EDITOR =
                        getScreenItemInfo("RITACTIELADEN", "LAADOPMERKING_EDITOR");
                break;
            case "RITACTIELOSSEN":
                screenItemLossen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RITACTIELOSSEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLossen_OPLEGGER_LOOKUP =
                        getScreenItemInfo("RITACTIELOSSEN", "OPLEGGER_LOOKUP");
                screenItemLossen_KMSTAND_NUMBER =
                        getScreenItemInfo("RITACTIELOSSEN", "KMSTAND_NUMBER");
                screenItemLossen_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("RITACTIELOSSEN", "TOLKOSTEN_AMOUNT");
                screenItemLossen_GEWICHT_NUMBER =
                        getScreenItemInfo("RITACTIELOSSEN", "GEWICHT_NUMBER");
                screenItemLossen_BONNUMMER_TEXT =
                        getScreenItemInfo("RITACTIELOSSEN", "BONNUMMER_TEXT");
                screenItemLossen_LOSOPMERKING_EDITOR =
                        getScreenItemInfo("RITACTIELOSSEN", "LOSOPMERKING_EDITOR");
                break;
        }
    }

    public static synchronized void writeAppDeviceId(final String appDeviceId) {
        try {
            final String lsAdLogDirectory = FileUtil.buildExternalDirectoryPath("adlog",
                    "more" + AppId);
            final String lsfAppDeviceFilePath =
                    lsAdLogDirectory + File.separatorChar + "db" + File.separatorChar + AppDeviceFileName;
            // Overwrites the file with the id and no line break.
            final FileWriter loAppDeviceFW = new FileWriter(lsfAppDeviceFilePath, false);
            loAppDeviceFW.write(appDeviceId);
            loAppDeviceFW.close();
        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet schrijven naar AppDeviceFileName", ex);
        }
    }

    public static synchronized String readAppDeviceId() {
        final String lsAdLogDirectory = FileUtil.buildExternalDirectoryPath("adlog",
                "more" + AppId);
        final String lsfAppDeviceFilePath =
                lsAdLogDirectory + File.separatorChar + "db" + File.separatorChar + AppDeviceFileName;
        try {
            FileInputStream loAppDeviceFS = new FileInputStream(new File(lsfAppDeviceFilePath));
            InputStreamReader loAppDeviceISR = new InputStreamReader(loAppDeviceFS);
            BufferedReader loAppDeviceBR = new BufferedReader(loAppDeviceISR);
            String lsLineText = "";
            StringBuilder loSB = new StringBuilder();
            // Only the first line is read; an empty file gives an empty string and a missing file
            // null.
            lsLineText = loAppDeviceBR.readLine();
            if (lsLineText == null) {
                lsLineText = "";
            }
            loAppDeviceFS.close();
            loAppDeviceBR.close();
            return lsLineText;
        } catch (FileNotFoundException fnfe) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet lezen van AppDeviceFileName" + fnfe.getMessage());
            return null;
        } catch (IOException ioe) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet lezen van AppDeviceFileName " + ioe.getMessage());
            return null;
        }
    }

	public static class ActivityInfo {
		public long      ID;
		public Long      CreateDTT;
		public String    ActivityId;
		public Long      StartDTT;
		public Long      EndDTT;
		public int       Km;
		public String    FillStationId;
		public int       TruckFuelLitersDiesel;
		public int       TruckFuelLitersAdBlue;
		public int       CoolerFuelLitersDiesel;
		public int       CraneFuelLitersDiesel;
		public String    TextRemarks;
		public String    MediaFileNames;
		public int       GPSLon;
		public int       GPSLat;
		public int       StartKm;
		public int       EndKm;
		public String    CleaningCode;
		public Double    VolumeM3;
		public boolean	 NightSpend;
		public String    LocationName;
		public String    DataSourceCode;
		public String    TripId;
		public String    TripActionId;
		public String    TripActivityId;
		public String    PrincipalDataSourceCode;
		public String    PrincipalCode;
		public String    PrincipalName;
		public String    PrincipalAddress;
		public String    PrincipalPlace;
		public String    TripInfo;
		public String    DocumentNumber;
		public int       Weight;
		public Double    TollCost;
		public String    TrailerId;
		public String    LoadUnloadInfo;
		public String    FromPlace;
		public String    ToPlace;
		public String    TripActionRemarks;
		public String    TrailerDataSourceCode;
		public String    TrailerDescription;
		public String    TrailerLicensePlate;
		public String    TripDescription;
		public String    OnTrailerDataSourceCode;
		public String    OnTrailerId;
		public String    OnTrailerDescription;
		public String    OnTrailerLicensePlate;
		public String    StartTime;
		public String    EndTime;
		public String    StartDate;
		public String    EndDate;
		public String    Description;
		public String    Activity;
		public boolean   canAutoClose;
		/**
		 * Decides tobesend for the actlog, media and docupload rows written by storeActLog and the
		 * media methods.
		 */
		public boolean   finished;

		/**
		 * Boxed fields such as StartDTT and VolumeM3 start non-null, so comparisons such as
		 * StartDTT != 0L do not fail on a fresh object.
		 */
		public ActivityInfo () {
			this.ID = 0;
			this.CreateDTT = 0L;
			this.ActivityId = "";
			this.StartDTT = 0L;
			this.EndDTT = 0L;
			this.Km = 0;
			this.FillStationId = "";
			this.TruckFuelLitersDiesel = 0;
			this.TruckFuelLitersAdBlue = 0;
			this.CoolerFuelLitersDiesel = 0;
			this.CraneFuelLitersDiesel = 0;
			this.TextRemarks = "";
			this.MediaFileNames = "";
			this.GPSLon = 0;
			this.GPSLat = 0;
			this.StartKm = 0;
			this.EndKm = 0;
			this.CleaningCode = "";
			this.VolumeM3 = 0.0;
			this.NightSpend = false;
			this.LocationName = "";
			this.DataSourceCode = "";
			this.TripId = "";
			this.TripActionId = "";
			this.TripActivityId = "";
			this.PrincipalDataSourceCode = "";
			this.PrincipalCode = "";
			this.PrincipalName = "";
			this.PrincipalAddress = "";
			this.PrincipalPlace = "";
			this.TripInfo = "";
			this.DocumentNumber = "";
			this.Weight = 0;
			this.TollCost  = 0.0;
			this.TrailerId = "";
			this.LoadUnloadInfo = "";
			this.FromPlace = "";
			this.ToPlace = "";
			this.TripActionRemarks = "";
			this.TrailerDataSourceCode = "";
			this.TrailerDescription = "";
			this.TrailerLicensePlate = "";
			this.TripDescription = "";
			this.OnTrailerDataSourceCode = "";
			this.OnTrailerId = "";
			this.OnTrailerDescription = "";
			this.OnTrailerLicensePlate = "";
			this.StartTime = "";
			this.EndTime = "";
			this.StartDate = "";
			this.EndDate = "";
			this.Description = "";
			this.Activity = "";
			this.canAutoClose  = false;
			this.finished      = false;
		}

	}

	public static class TripActionInfo {
		public long   	ID;
		public String	DataSourceCode;
		public String	TripId;
		public String	TripActionId;
		public int		PlanSequenceId;
		public String	TripActivityId;
		public String	ShipmentId;
		public String	LegId;
		public String	FromOrTo;
		public String	ProductDescription;
		public Long		ActionDTT;
		public String	Name;
		public String	Address1;
		public String	Address2;
		public String	PostalCode;
		public String	Place;
		public String	CountryId;
		public String	Phone;
		public String	Mobile;
		public String	Instructions;
		public String	CustomerReference;
		public int		Weight;
		public String	PrincipalDataSourceCode;
		public String	PrincipalCode;
		public String	PrincipalName;
		public String	PrincipalAddress;
		public String	PrincipalPlace;
		public String	CustomerInfo;
		public String	LoadUnloadInfo;
		public String	PlanStatus;
		public Long		ActlogID;
		public String	Info1;
		public String	Info2;

		/**
		 * Starts with empty strings and zeros, the same values clearTripActionInfoHolder sets.
		 */
		public TripActionInfo () {
			this.ID = 0;
			this.DataSourceCode = "";
			this.TripId = "";
			this.TripActionId = "";
			this.PlanSequenceId = 0;
			this.TripActivityId = "";
			this.ShipmentId = "";
			this.LegId = "";
			this.FromOrTo = "";
			this.ProductDescription = "";
			this.ActionDTT = 0L;
			this.Name = "";
			this.Address1 = "";
			this.Address2 = "";
			this.PostalCode = "";
			this.Place = "";
			this.CountryId = "";
			this.Phone = "";
			this.Mobile = "";
			this.Instructions = "";
			this.CustomerReference = "";
			this.Weight = 0;
			this.PrincipalDataSourceCode = "";
			this.PrincipalCode = "";
			this.PrincipalName = "";
			this.PrincipalAddress = "";
			this.PrincipalPlace = "";
			this.CustomerInfo = "";
			this.LoadUnloadInfo = "";
			this.PlanStatus = "";
			this.ActlogID = 0L;
			this.Info1 = "";
			this.Info2 = "";
		}
	}

	private class GetAppInfo extends AsyncTask<Void, Void, Void> {
		protected void onProgressUpdate(Void... values) {}

		protected void onPostExecute(Void result) {}

		protected Void doInBackground(Void... arg0) {
			try {
				String  DirListingDir;
				File src;
				File dst;
				MoREFrameWork.progressDateTime DTT = new MoREFrameWork.progressDateTime();

				// Copy database file first
				src = new File(Environment.getDataDirectory() + "/data/adlog.more." + AppId + "/databases/more_" + AppId + ".db");
				// The app's private database file, found by its absolute data path, is copied into
				// the external db folder so it can be zipped.
				dst = new File(Environment.getExternalStorageDirectory(), "adlog/more" + AppId + "/db");
				if (!dst.exists()) {
					dst.mkdirs();
				}
				// Same file name inside the db folder.
				dst = new File(dst, src.getName());
				try {
					dst.createNewFile();
					FileUtil.copyFile(src, dst);
				} catch (IOException e) {
					Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", e.getMessage(), e);
				}

				logDirListing();

				DTT.epochTime = System.currentTimeMillis();
				MoREFrameWork.calcProgressDTT(DTT);
 
				DirListingDir = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId, LogfileDir);
				String[] AppInfoFiles = {"", "", "", "", "", "", "", "", ""};
				// The zip name is date, time and user id followed by _appinfo.zip, placed in the
				// docupload folder.
				String ZippedAppInfoFile = DTT.dateString + DTT.timeString + LicenseInfoHolder.UserId + "_appinfo.zip";
				String ZipAppFileName = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId, "docupload") + File.separatorChar + ZippedAppInfoFile;
				AppInfoFiles[0] = DirListingDir + File.separatorChar + DirListingLogfileMoRE;
				AppInfoFiles[1] = DirListingDir + File.separatorChar + MemoryStatusLogfileMoRE;
				AppInfoFiles[2] = DirListingDir + File.separatorChar + ErrorLogfileMoRE;
				AppInfoFiles[3] = DirListingDir + File.separatorChar + LogfileMoRE;
				AppInfoFiles[4] = DirListingDir + File.separatorChar + LogfileProcessTasks;
				AppInfoFiles[5] = DirListingDir + File.separatorChar + LogfileGPSCapture;
				AppInfoFiles[6] = DirListingDir + File.separatorChar + LogfileBerichten;
				AppInfoFiles[7] = DirListingDir + File.separatorChar + WebCallsStatusLogfileMoRE;
				AppInfoFiles[8] = dst.getAbsolutePath();
				// Nine files go into the zip: the directory listing, six logs, the web-call log
				// and the database copy.
				FileUtil.zip(AppInfoFiles, ZipAppFileName);
				// Registered for upload with the zip's bare name as the lookup key.
				MoRE.getInstance().createDocUpload(ZippedAppInfoFile, "App info:" + DTT.dateString + DTT.timeString + LicenseInfoHolder.UserId, "docupload", "");
			} catch (Exception ignored) {}

			return null;
		}
	}

	private class DownloadFile extends AsyncTask<String, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(String p) {
			try {
				// Decrements on the main thread after each attempt, successful or not, since
				// doInBackground returns null on both paths.
				NumFilesToDownLoad--;
			}
			catch (Exception ignored) {}
		}

		@Override
		protected String doInBackground(String... sounds) {
			try {
				int count;
				String DownLoadURL;
				String SoundOutputDir;

				// Files come from the configured app server under MoREDownloads/SoundFiles.
				DownLoadURL   = "http://" + LicenseInfoHolder.AppServerDNS + ":" + LicenseInfoHolder.AppServerPort + "/MoREDownloads/SoundFiles/" + sounds[0];
				SoundOutputDir = FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds");

				File soundDir = new File(SoundOutputDir);
				File soundFile = new File(soundDir, sounds[0]);
				// Rejects names whose canonical path leaves the sounds folder, such as ../x.wav.
				if (!soundFile.getCanonicalPath().startsWith(soundDir.getCanonicalPath() + File.separator)) {
					return null;
				}

				URL url = new URL(DownLoadURL);
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(soundFile);

				byte data[] = new byte[1024];

				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception ignored) {}

			return null;
		}
	}
}
//--------------------------------------------------------------------------
