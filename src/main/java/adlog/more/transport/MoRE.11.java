package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.FileDetails;
import adlog.moreframework.util.FileUtil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.os.RemoteException;
import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class MoRE extends Application {

    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    public static String AppId = "transport";

    /**
     * Every field starts as "" or 0, so a holder that was never loaded has no null strings. ID 0
     * means no update row was found.
     */
    public static class AppUpdateInfo {
        public String VersionCode = "";
        public String VersionName = "";
        public String FileNameAPK = "";
        public int FileSizeInBytes = 0;
        public String DownloadURL = "";
        public String MessageText = "";
        public int ToBeDownloaded = 0;
        public long DownloadDTT = 0L;
        public int ToBeInstalled = 0;
        public long InstallDTT = 0L;
        public long ID = 0L;
        public String DownloadFailureReason = "";
        public String MD5ValueDownloadFile = "";
        public int NumberOfinstallSkips = 0;
        public long DownloadManagerRefId = 0;
        public long DownloadStatusDTT = 0;
        public String DownloadStatus = "";
        public long DownloadStartDTT = 0;
        public long DownloadFinishDTT = 0;
        public int NumOfAppInstallAttempts = 0;
    }

    // LOGGING
    public static String LogfileDir = "log";
    public static Integer LogfileMaxSizeMb = 3;
    /**
     * These names are built from AppId once, at class initialisation. Changing AppId later does
     * not rename the files.
     */
    public static String ErrorLogfileMoRE = "more_" + AppId + "_error.log";
    public static String MemoryStatusLogfileMoRE = "more_" + AppId + "_memory.csv";
    public static String WebCallsStatusLogfileMoRE = "more_" + AppId + "_webcalls.csv";
    public static String DirListingLogfileMoRE = "more_" + AppId + "_dirlist.csv";

    public static int MinimumRequiredStorageSpaceMB = 50;
    public static boolean isInstallingNewAppVersion = false;

    // Lists
    public static List<FileDetails> MoREfilesOnSD = new ArrayList<>();

    // AppUpdateInfo
    public static AppUpdateInfo AppUpdateInfoHolder = new AppUpdateInfo();

    /**
     * Must be set to the running app's version code before getLastAppUpdateInfo runs. At 0, every
     * stored row with a positive versioncode counts as newer.
     */
    public static int MoREVersionCode = 0;
    public static Resources res = null;

    // region "Logging"
    //---------------------------------------------------------------------------------------------
    public static synchronized void writeToErrorLog(String s) {

        boolean truncate = false;
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        try {
            String path = FileUtil.buildExternalDirectoryPath("adlog", "more" + AppId);
            File file = new File(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE);
            long length = file.length();

            double fileSizeMb = (double) length / 1024 / 1024;

            // The size is compared in MB: 3,145,729 bytes is about 3.0000010 MB, which is over the
            // limit of 3. The whole file is cleared, not trimmed.
            if (fileSizeMb > LogfileMaxSizeMb) {
                // Opening with append=false and closing straight away empties the file. The append
                // writer below then starts from zero bytes.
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
            // Failures go to Logcat only and are never rethrown, since this method is the error
            // log itself.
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

        // Resets the shared holder first so that no values from an earlier call survive when the
        // table is empty or the query fails.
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

                // Starting at 0 with a strict greater-than means the first row wins a tie, and row
                // 0 is used when no versioncode is above 0.
                int MaxVersionCode = 0;
                int position = 0;
                int VersionCode = 0;

                c.moveToFirst();

                // just get the highest version/the newest version
                do {
                    // A non-numeric versioncode throws here. The catch below swallows it, which
                    // leaves the holder partly filled.
                    VersionCode = Integer.parseInt(c.getString(c.getColumnIndex("versioncode")));
                    if (VersionCode > MaxVersionCode) {
                        position = c.getPosition();
                        MaxVersionCode = VersionCode;
                    }
                } while (c.moveToNext());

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
        // Closed after the try, because the catch swallows every exception and would otherwise
        // skip the cleanup.
        if (c != null) {
            c.close();
        }
        contentProviderClient.release();

        // If the requested InstallUpdate is newer than the current AppVersion it has not been installed yet, so set installappupdates.tobeinstalled = 1
        if (!isInstallingNewAppVersion && AppUpdateInfoHolder.ID != 0 && MoREVersionCode < Integer.parseInt(AppUpdateInfoHolder.VersionCode) && AppUpdateInfoHolder.InstallDTT != 0) {
            AppUpdateInfoHolder.ToBeInstalled = 1;
            AppUpdateInfoHolder.InstallDTT = 0;
            getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
        }
    }

   /**
    * Once set, getLastAppUpdateInfo no longer re-flags the pending update for install.
    */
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

        // DecimalFormat uses the default locale, so the decimal mark may be a comma. The ";"
        // separator keeps such values from splitting columns.
        DecimalFormat df = new DecimalFormat("0.00");
        ActivityManager.MemoryInfo mi = getAvailableMemory();

        // Get java memory
        double javaHeapMax = (double) Runtime.getRuntime().maxMemory() / 1048576;
        // 1048576 = 1024 * 1024, so bytes become MB, e.g. 268435456 bytes -> "256.00".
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

        // The field order here must match the header in writeToMemoryStatusLog.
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

        // Emptied first, because walkDirTree only ever adds to this list and a second run would
        // list every file twice.
        MoREfilesOnSD.clear();

        walkDirTree(rootFolder);
        writeDirListing2File();
    }

    public void walkDirTree(File dir) {
        String itemCount = "";

        // listFiles() returns null for a path that is not a readable directory, so such a folder
        // adds nothing.
        File[] listFile = dir.listFiles();
        try {
        if (listFile != null) {
            for (File aListFile : listFile) {
                String FileName = aListFile.getName();
                Date date = new Date(aListFile.lastModified());
                DateFormat dfm = DateFormat.getDateTimeInstance();
                String DateModified = dfm.format(date);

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
                    // Only regular files are added to the list. Directories are descended into but
                    // get no row of their own.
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
        // Runs after every recursive call, so the shared list is re-sorted at each level using the
        // order FileDetails defines.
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

            // File.length() also returns 0 for a file that does not exist yet, so a new file gets
            // the header too.
            if (length == 0)
                addcolumnnames = true;

            double fileSizeMb = (double) length / 1024 / 1024;

            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + MemoryStatusLogfileMoRE, false);
                f2.close();
                truncate = true;
            }

            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + MemoryStatusLogfileMoRE, true);

            // The header has 12 columns: dtt, the event and the 10 values that logMemoryData
            // writes. Its order must match that method's output.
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

            if (truncate || addcolumnnames) {
                // The caller's string must supply the remaining three fields, event;uri;response,
                // to match this header.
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
            // append=false: the listing is rewritten in full on each call rather than appended.
            FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + DirListingLogfileMoRE, false);
            f2.write("file;datemodified;filesize (bytes)" + "\n");
            // The middle field is left empty so that these summary rows keep the three-column
            // layout of the header.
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

            // Uses the same size rule as writeToErrorLog. Both methods are static synchronized, so
            // they never truncate and write at the same time.
            if (fileSizeMb > LogfileMaxSizeMb) {
                FileWriter f2 = new FileWriter(path + File.separatorChar + LogfileDir + File.separatorChar + ErrorLogfileMoRE, false);
                f2.close();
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
        // res starts as null and must be assigned before this is called, or this line throws.
        values.put("fromuser", res.getString(R.string.app_name));
        values.put("subject", Subject);
        values.put("messagetext", Message);
        // 0 marks the message as local only, so it is not queued for sending.
        values.put("tobesend", 0);
        try {
            contentProviderClient.insert(newMessage, values);
        } catch (RemoteException ex1) {
            // The failure is only printed. The client is still released below.
            ex1.printStackTrace();
        }

        contentProviderClient.release();
    }

}
