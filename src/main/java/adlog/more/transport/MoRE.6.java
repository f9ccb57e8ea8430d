package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.IncomingMessage;
import adlog.more.transport.model.mediainfo;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.more.transport.services.IgpsCaptureService;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.acra.annotation.ReportsCrashes;

/**
 * Application subclass holding process-wide static state: driver, activity, trip and message
 * holders, and the GPS service binding. Its helpers write rows through MoREContentProvider.
 * Crashes are reported through ACRA.
 */
@ReportsCrashes
public class MoRE extends Application
{
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";
    public  static String AppId = "transport";

    public static LicenseInfo    LicenseInfoHolder = new LicenseInfo();     // app specifieke license informatie
    public static String         DriverName = "";
    public static String         DriverId = "";
    //*** DisplayMetrics ***
    public static DisplayMetrics displaymetrics = new DisplayMetrics();      // display informatie
    //*** Variabelen gerelateerd aan data datastructuren ***
    public static ActivityInfo   ActivityInfoHolder = new ActivityInfo();
    public static PDAPrincipalInfo PDAPrincipalInfoHolder = new PDAPrincipalInfo();
    public static PDATrailerInfo PDATrailerInfoHolder = new PDATrailerInfo();
    public static TripInfo       TripInfoHolder = new TripInfo();
    public static TripActionInfo TripActionInfoHolder = new TripActionInfo();
    //*** Variabelen gerelateerd aan GPS/service ***
    public static IgpsCaptureService gpsCaptureService = null;
    public static boolean        gpsCaptureServiceBound = false;
    //*** Variabelen gerelateerd aan Berichten dialog/service ***
    public static IncomingMessage currentMessage = null; // te tonen bericht
    public static Map<String, IncomingMessage> inkomendeBerichten = new HashMap<String,IncomingMessage>(); // lijst inkomende berichten
    public static boolean        BerichtenServiceBound = false; // service binding geslaagd {true/false}
    private BerichtenServiceConnection mBerichtenServiceConnection = new BerichtenServiceConnection();

    public final void storeDocUpload(ContentProviderClient providerClient, String pathname, String filename, String filetype, String textremarks) {
        boolean weAcquired = false;
        if (providerClient == null) {
            providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            weAcquired = true;
        }
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");
        Uri uri2 = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload/");
        ContentValues values = new ContentValues();

        values.put("textremarks", textremarks);
        // tobesend is 1 when the current activity is finished and -1 otherwise.
        if (ActivityInfoHolder.finished)
            values.put("tobesend", 1);
        else
            values.put("tobesend", -1);

        long docid = findDocUpload(providerClient, pathname);
        if (docid != 0)
            try {
                // Only textremarks and tobesend are changed on an existing row. A result of 0 from
                // findDocUpload is taken to mean no row exists yet.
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

        // A client passed in by the caller stays the caller's to release; only one acquired here
        // is released.
        if (weAcquired) {providerClient.release();}
    }

    public final void createDocUpload(String pathname, String filename, String filetype, String textremarks) {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/docupload");

        // Inserts only when no row for this pathname exists, and leaves tobesend unset, unlike
        // storeDocUpload.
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

        // Rows created here always carry source code DRIVER and an empty principal code;
        // createPDATrailer does the same with an empty trailer id.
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

        // Runs before the values are built, so actlogid picks up ActivityInfoHolder.ID as it
        // stands after storeActLog.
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
        // TripActionId must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException before the insert.
        values.put("plansequenceid", Integer.parseInt(TripActionInfoHolder.TripActionId));
        values.put("actlogid", (long) ActivityInfoHolder.ID);
        values.put("planstatus", TripActionInfoHolder.PlanStatus);

        try {
            providerClient.insert(uri, values);
        } catch (RemoteException ex) { ex.printStackTrace(); }
        providerClient.release();
    }

    /**
     * Changes the calendar passed in, so callers that still need its old value must pass a copy.
     * limit start sets 00:00:00.000 and end sets 23:59:59.999; any other limit leaves the time of
     * day as it is. Month start on 15 March 14:30 gives 1 March 00:00:00.000.
     */
    public final long getDTTBoundry(Calendar calendar, String type, String limit) {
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
        if (type.equalsIgnoreCase("week") && limit.equalsIgnoreCase("start")) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        }
        if (type.equalsIgnoreCase("week") && limit.equalsIgnoreCase("end")) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
        }
        if (type.equalsIgnoreCase("month") && limit.equalsIgnoreCase("start")) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);  // middernacht op eerste van de maand
        }
        if (type.equalsIgnoreCase("month") && limit.equalsIgnoreCase("end")) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The delimiter is used as a regular expression here, so characters such as | or . must be
     * escaped. getLastEntry("a,b,c", ",") gives c. Input made only of delimiters splits to an
     * empty array and gives "".
     */
    public static String getLastEntry(String entries, String delimiter){

        if (entries.split(delimiter).length > 0)
            return entries.split(delimiter)[entries.split(delimiter).length - 1];
        else
            return "";

    }

    /**
     * Deletes only the direct entries of the four MDScan subfolders. A non-empty subdirectory
     * stays, because File.delete does not remove non-empty directories.
     */
    public final void cleanupScanFiles ()   {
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

    class Pair implements Comparable {
        public long t;
        public File f;

        public Pair(File file) {
            f = file;
            t = file.lastModified();
        }

        /**
         * Compares explicitly rather than subtracting, so a large time difference cannot overflow
         * the int result. Sorting with this puts the oldest file first.
         */
        @Override
        public int compareTo(Object o) {
            long u = ((Pair) o).t;
            return t < u ? -1 : t == u ? 0 : 1;
        }
    }

    public final void getScannedFiles(String editFileNames)   {
        File    dirSourceFile = new File(FileUtil.buildExternalDirectoryPath(editFileNames));
        File[]  sourceFile = dirSourceFile.listFiles();
        String  filename = "";
        String  foldername = "";
        boolean fErr = false;
        File    theDestinationFile = null;
        MoREFrameWork.progressDateTime progress = new MoREFrameWork.progressDateTime();

        Pair[] dir = new Pair[sourceFile.length];
        // With AppId transport this is the folder adlog/moretransport/media.
        String PhotosDir = FileUtil.buildExternalDirectoryPath("adlog","more" + MoRE.AppId, "media");

        writeToLog(LOG_SOURCE + "aantal eye-fi files=" + sourceFile.length);
        // sorteren op laatste wijziging, oudste eerst
        for (int i = 0; i < sourceFile.length; i++) {
            dir[i] = new Pair(sourceFile[i]);
        }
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
                // The extension is everything after the first dot, lower-cased: IMG.0001.JPG gives
                // 0001.jpg. With no dot, indexOf returns -1 and the whole name is used.
                String extension = filename.substring(filename.indexOf(removeUntil) + 1);
                extension = extension.toLowerCase();
                // The new name is date and time from the file's lastModified, then client code,
                // user id and _tempmedia. Two files that give the same name make the second one be
                // skipped by the exists check below.
                filename = progress.dateString + progress.timeString + "_" + LicenseInfoHolder.ClientCode +"_" + LicenseInfoHolder.UserId + "_tempmedia." + extension;
                foldername = PhotosDir;

                theDestinationFile =  new File(foldername + File.separator + filename);
                try {
                    writeToLog(LOG_SOURCE + "ga hernoemen[1]");
                    if (sourceFile[i].exists() && (! theDestinationFile.exists()))  {
                        writeToLog(LOG_SOURCE + "ga hernoemen[2]");
                        // fErr holds true when the rename succeeded; a file that was not renamed
                        // stays where it was.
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
                    MoRE.getInstance().dataMediaInfo.add(new mediainfo("I", epoch, filename, epoch, (long) 0, (long) 0,"", "", "", "", "", "", "", "","","","",""));
                    // MediaFileNames is pipe-separated with no leading pipe: a then b gives a|b.
                    ActivityInfoHolder.MediaFileNames += ((!ActivityInfoHolder.MediaFileNames.trim().equalsIgnoreCase("")) ? "|" + filename : filename);
                }
            }
        }
    }

    public final boolean isAppInstalled(String appName) {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            // Looks up by package name; NameNotFoundException means not installed.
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
        // Stays 0 when the service is not bound or the remote call fails; after a RemoteException
        // a new bind to the GPS service is started.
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
        if (getGPSStatus() != 0)  {
            loc = getGPSPosition();
            // Stored as integer microdegrees, truncated toward zero: 52.370216 becomes 52370216.
            // When the GPS status is 0 both coordinates are stored as 0.
            ActivityInfoHolder.GPSLon = (int) (loc.getLongitude() * 1E6);
            ActivityInfoHolder.GPSLat = (int) (loc.getLatitude() * 1E6);
        } else {
            ActivityInfoHolder.GPSLon = 0;
            ActivityInfoHolder.GPSLat = 0;
        }
        storeActLog();
    }
    public Location getGPSPosition() {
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
        // Rounds to the nearest pixel: density 1.5 turns 10 dp into 15 px. Until displaymetrics is
        // filled its density is 0, and every result is 0.
        return Math.round(dp*(displaymetrics.density));
    }

    /**
     * entry is 1-based and must be at least 1: Entry(2, "a|b|c", "|") gives b, and an entry past
     * the end gives "". The delimiter is taken literally.
     */
    public static final String Entry(int entry, String pField, String delimiter)  {
        String tmpreturn;

        String[] tmpString = pField.split(Pattern.quote(delimiter));
        if (tmpString.length >= entry)  {
            tmpreturn = tmpString[entry-1];
        } else {
            tmpreturn = "";
        }
        return tmpreturn;
    }

    public static final int numEntries(String pField, String delimiter)  {
        // split drops trailing empty fields, so "a|b||" counts 2 and an empty string counts 1.
        String[] tmpString = pField.split(Pattern.quote(delimiter));
        return tmpString.length;
    }

    public static final String replaceEntry(int entry, String pField, String substitute, String delimiter)  {
        String tmpreturn;
        // Converted to a 0-based index. replaceEntry(2, "a|X|c"... from "a|b|c", "X", "|") gives
        // a|X|c; an entry past the end matches nothing and leaves the fields as they were.
        entry--;  // Java begin met 0 als eerste..

        String[] tmpString = pField.split(Pattern.quote(delimiter));
        if (tmpString.length >= entry)  {
            tmpreturn = "";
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
        // An empty rebuilt result falls back to the input unchanged.
        return tmpreturn.equalsIgnoreCase("") ? pField : tmpreturn;
    }

    public void updateIncomingMessages ()   {
        ContentProviderClient providerClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdamsgin");
        ContentValues values = new ContentValues();
        values.put("readdtt", System.currentTimeMillis());
        values.put("tobesend", 1);

        try {
            // Needs currentMessage to be set; any exception here, null included, is caught and
            // logged. A planning message marks every row from Planning, matched
            // case-insensitively, as read in one update. Any other message updates only its own
            // row, looked up by database id.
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
            // Started as well as bound, so under Android's service rules it keeps running when the
            // binding is dropped.
            startService(new Intent(this, BerichtOverlayService.class));
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start Berichten Service");
        } catch (Exception ex) {writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start Berichten Service niet gelukt: " + ex.getMessage()); }
        try {
            bindService(new Intent(this, BerichtOverlayService.class), mBerichtenServiceConnection, Context.BIND_AUTO_CREATE);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind BerichtenService");
            // Set once bindService has returned without throwing.
            BerichtenServiceBound = true;
        } catch (Exception ex) {writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind BerichtenService niet gelukt: " + ex.getMessage()); }
    }

    public void addIncomingMessage (IncomingMessage... messages)    {
        for (IncomingMessage msg:messages)  {
            // Keyed by message id, so a second message with the same id replaces the first. The
            // map's iteration order does not follow the order messages were added.
            inkomendeBerichten.put(msg.getMessageId(), msg);
        }
    }

    public void readIncomingMessages ()   {
        // Cleared first so the map holds only the rows read below, which are the ones with no
        // readdtt yet.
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
                        // The pattern matches a literal backslash followed by n, and the
                        // replacement is a real newline, so the stored four characters a,
                        // backslash, n, b become two lines.
                        messagetext = cur.getString(cur.getColumnIndex("messagetext")).replaceAll("\\\\n","\\\n");
                        // een planningbericht wordt alleen toegevoegd zolang er nog geen bericht is toegevoegd
                        if ((fromuser.equalsIgnoreCase("planning") && first) || (!fromuser.equalsIgnoreCase("planning"))) {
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

}
