package adlog.more.transport;
import adlog.more.transport.model.FileDetails;
import adlog.more.transport.model.IncomingMessage;
import adlog.more.transport.model.mediainfo;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.more.transport.services.IgpsCaptureService;
import adlog.more.transport.services.IprocessMoRETasksService;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.DisplayMetrics;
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
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class MoRE extends Application {
    private static MoRE singleton;
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    public static String AppId = "transport";
    public static String LogfileDir = "log";


    public class PlayNotificationTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The half-second wait is skipped only when NotificationSoundStatus is 2.
                if (NotificationSoundStatus != 2) {
                    Thread.sleep(500);
                }
                // Looping is switched off and the position is reset to 0 before start, so each run
                // plays the sound once from the beginning.
                MediaPlayerNotification.setLooping(false);
                MediaPlayerNotification.seekTo(0);
                MediaPlayerNotification.start();
            } catch (Exception ex) {
                MoRE.writeToLog(LOG_SOURCE + "play notification sound error=" + ex.getMessage());
            }
            // params[0] is read outside the try, so execute must get at least one argument. The
            // key is returned even when playback failed, so its entry is still removed in
            // onPostExecute.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // onPostExecute runs on the main thread. It removes this task's key from
                // mNotificationSoundInProgress, which allows the same key to be queued again.
                MoRE.getInstance().playNotificationSoundComplete(result);
            } catch (Exception ex) {
                MoRE.writeToLog(LOG_SOURCE + " post execute error=" + ex.getMessage());
            }
        }

    }

    /**
     * A HashSet holds each listener once, even if it is registered twice.
     */
    private final Set<NavAppClientDeadListener> mNavAppClientDeadListeners = new HashSet<NavAppClientDeadListener>();
    public NavAppClient mNavAppClient = null;
    public Utils mSDKUtils = null;
    public LocationManager mLocationManager = null;
    public TripManager mTripManager = null;
    public Trip mOldTrip = null;
    public GeoCoder mGeoCoder = null;

    private ErrorCallback mErrorCallback = new ErrorCallback() {
        @Override
        public void onError(NavAppError error) {
            // When the NavApp reports an error, the client reference is dropped first. Listeners
            // that react can then see that mNavAppClient is null.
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
            // The constant comes first in the comparison, so a null result does not throw. A
            // failed plan leaves the previous mTrip in place.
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
        return singleton;
    }

    // Appends a timestamped line to the log file; the file is emptied first when it exceeds LogfileMaxSizeMb
    public static void writeToLog(String txt) {
        // Holding the class lock serialises appends from all threads. truncateLogfile holds the
        // same lock and then calls this method; Java monitors are reentrant, so that nested call
        // does not deadlock.
        synchronized(MoRE.class) {
            String fileTarget = "";
            Date logTime = new Date();
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String truncateEntry = "";
            long fileSize = 0;
            boolean truncateLog = false;
            try {
                // The path is rebuilt on every call, so changes to AppId or LogfileDir take effect
                // on the next line written.
                String externalDirectoryPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
                fileTarget = externalDirectoryPath + File.separatorChar + LogfileDir + File.separatorChar + LogfileMoRE;
                // report low storage space only once
                if (!StorageLowReported) {
                    // The report needs both low space (strictly below the minimum) and an
                    // initialised ACRA. Until both hold, the flag stays false and the check is
                    // repeated on every log call.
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
                // File.length() returns 0 for a missing file, so a missing log is never truncated.
                // The append writer below creates it, as long as the directory exists.
                fileSize = fileLogfile.length();
                // Worked example: 5,767,168 bytes / 1024 / 1024 = 5.5 MB. The check is strictly
                // greater than LogfileMaxSizeMb, so a file exactly at the limit is kept.
                double fileSizeMb = (double) fileSize / (double) 1024 / (double) 1024;
                if (fileSizeMb > (double) LogfileMaxSizeMb) {
                    //create new file
                    FileWriter fReplace = new FileWriter(fileTarget, false);
                    fReplace.close();
                    truncateEntry = formatter.format(logTime) + " Logfile truncated" + "\n";
                    truncateLog = true;
                }
                FileWriter f = new FileWriter(fileTarget, true);
                if (truncateLog) f.write(truncateEntry);
                String entry = formatter.format(logTime) + " " + txt + "\n";
                f.write(entry);
                f.close();
            } catch (Exception ex) {
                // Any failure, such as a missing directory, goes only to logcat. It is never
                // rethrown, so callers cannot tell that the line was lost.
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
                if (fileSizeMb > (double) LogfileMaxSizeMb) {
                    //create new file
                    FileWriter fReplace = new FileWriter(fileTarget, false);
                    fReplace.close();
                    // This re-enters writeToLog under the lock already held. Its line lands in the
                    // freshly emptied file, so writeToLog's own size check finds the file small
                    // and does not truncate again.
                    writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: " + "Logfile truncated");
                }
            } catch (Exception ex) {
                String msg = "Kan logfile niet truncaten";
                android.util.Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", msg, ex);
            }
        }
    }

    /**
     * Toast.makeText throws on a thread without a Looper. Such errors are swallowed, so the toast
     * simply does not appear.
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
     * Fields are package-private, so they can only be set and read from within
     * adlog.more.transport.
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

    public static class PDAPrincipalInfo {
        public long ID;
        public String DataSourceCode = "";
        public String PrincipalCode = "";
        public String Name = "";
        public String Address = "";
        public String Place = "";
    }

    public static class PDATrailerInfo {
        public long ID;
        public String DataSourceCode = "";
        public String TrailerId = "";
        public String Description  = "";
        public String LicensePlate = "";
    }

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
        /**
         * Defaults to 5 until other values are stored.
         */
        public int maxNumOfActionbarIcons = 5;
        /**
         * The SDK level and release are captured when the object is constructed.
         */
        public int versionSDK = android.os.Build.VERSION.SDK_INT;
        public String versionRelease = android.os.Build.VERSION.RELEASE;
    }

    public static class DocUploadInfo {
        public String FileName;
        public String FullFileName;
        public String Remarks;
    }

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
     * Threshold in MB for the one-time low-storage breadcrumb in writeToLog.
     */
    public static int MinimumRequiredStorageSpaceMB = 50;
    public static int MaxNumberOfInstallSkips = 3;
    public static int MaxNumberOfAppInstallAttempts = 5;
    public static boolean StorageLowReported = false; // report only once
    public static String RemarksMedia = "";
    public static boolean isInstallingNewAppVersion = false;

    public static List<FileDetails> MoREfilesOnSD = new ArrayList<FileDetails>();


    public static DisplayMetrics displaymetrics = new DisplayMetrics();
    public static DisplayMetricsInfo DisplayMetricsInfoHolder = new DisplayMetricsInfo();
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
     * Each holder is a single static instance shared by the whole process, so a change made by one
     * screen is seen by all the others.
     */
    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();
    public static PDAPrincipalInfo PDAPrincipalInfoHolder = new PDAPrincipalInfo();
    public static PDATrailerInfo PDATrailerInfoHolder = new PDATrailerInfo();
    public static TripInfo TripInfoHolder = new TripInfo();
    public static TripActionInfo TripActionInfoHolder = new TripActionInfo();
    public static MessageInfo MessageInfoHolder = new MessageInfo();
    public static DocUploadInfo DocUploadInfoHolder = new DocUploadInfo();
    public static MediaInfo MediaInfoHolder = new MediaInfo();

    public List<mediainfo> dataMediaInfo;

    public static String MoREVersion = "";
    public static int MoREVersionCode = 0;
    public static int MoREPrevVersionCode = 0;
    public static boolean MoREVersionChanged = false;
    public static boolean UserIsIdentified = false;
    public static boolean VehicleIsIdentified = false;

    public static IprocessMoRETasksService processTasksService = null;
    public static IgpsCaptureService gpsCaptureService = null;
    public static boolean processTasksServiceBound = false;
    public static boolean gpsCaptureServiceBound = false;

    private SharedPreferences Prefs;
    public static IncomingMessage currentMessage = null;
    public static int totalMessages = 0;
    /**
     * A plain HashMap, with no locking of its own.
     */
    public static Map<String, IncomingMessage> inkomendeBerichten = new HashMap<String, IncomingMessage>();
    public static BerichtOverlayService mBerichtenService = null;
    public static boolean BerichtenServiceBound = false;
    public static int NotificationSoundStatus = 0;
    public static Resources res = null;

    /**
     * Called when the NavApp client reports an error and mNavAppClient has been cleared.
     */
    public interface NavAppClientDeadListener {
        void onDead();
    }

    public static int NumFilesToDownLoad = 0;


    public void playNotificationSoundComplete(String task) {
        // Removing a key that is not present does nothing, so a duplicate completion is harmless.
        synchronized (mNotificationSoundInProgress) {
            mNotificationSoundInProgress.remove(task);
        }
    }

    private PlayNotificationTask getNotificationSoundTask(String task) {
        return mNotificationSoundInProgress.get(task);
    }

    class BerichtenServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            writeToLog(LOG_SOURCE + "berichten service connected");
            // The cast only works when the binder is the service's local binder class, which means
            // the service runs in the same process. Any other binder throws ClassCastException.
            mBerichtenService = ((BerichtOverlayService.BerichtOverlayServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            writeToLog(LOG_SOURCE + "berichten service DISconnected");
            // The service reference becomes null on disconnect, so callers must check it before
            // use.
            mBerichtenService = null;
        }
    }


    private BerichtenServiceConnection mBerichtenServiceConnection = new BerichtenServiceConnection();

    /**
     * playNotificationSoundComplete locks on this map object itself. Reassigning the field would
     * change which object callers lock on.
     */
    private Map<String, PlayNotificationTask> mNotificationSoundInProgress = new HashMap<String, PlayNotificationTask>();

    public boolean setIdentGpsCapture = false;
    public boolean initializedSound = false;
    public boolean seedsToBeLoaded = false;
    ArrayList<String> filesToDownLoad = new ArrayList<String>();
    /**
     * Stub.asInterface wraps the binder in the AIDL interface. On disconnect the static field is
     * set back to null. The processTasksServiceBound and gpsCaptureServiceBound flags are not
     * changed here.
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
}
