package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.mediainfo;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.acra.annotation.ReportsCrashes;

/**
 * Shared process-wide state: the static holders below carry the current activity, media and
 * license data between screens, and the methods here read and write them directly.
 */
@ReportsCrashes
public class MoRE extends Application {
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    /**
     * Becomes part of the media directory name, so with the default the path is
     * adlog/moretransport/media.
     */
    public static String AppId = "transport";//Default is transport

    public static LicenseInfo LicenseInfoHolder = new LicenseInfo();
    public static String DriverId = "";
    public static String TruckId = "";

    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();
    public static MediaInfo MediaInfoHolder = new MediaInfo();

    public List<mediainfo> dataMediaInfo;

    public boolean seedsToBeLoaded = false;

    public static int NumFilesToDownLoad = 0;
    ArrayList<String> filesToDownLoad= new ArrayList<>();

    /**
     * Sets seedsToBeLoaded from the single pdacentralpar row. It is true when no row exists or
     * when seeddataload is 0, and false for any non-zero value. If the query throws, the flag
     * keeps its previous value.
     */
    public final void getSeedDataLoad() {

        ContentProviderClient client = getContentResolver().
                acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri uri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/pdacentralpar");

        Cursor doRecord = null;
        try {
            doRecord = client.query(uri,
                    null, null, null, null);

            if (doRecord != null && doRecord.getCount() > 0) {
                // Only the first row is read.
                doRecord.moveToFirst();
                if (doRecord.getInt(doRecord.getColumnIndex("seeddataload")) != 0)
                    seedsToBeLoaded = false;
                else
                    seedsToBeLoaded = true;
                // This early-return path must close the cursor and release the client itself,
                // because the cleanup at the end of the method is skipped.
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

    /**
     * Writes the inverse of seedsToBeLoaded, so "still to load" is stored as 0 and "loaded" as 1,
     * matching how getSeedDataLoad reads it. With a null selection the update applies to every row
     * at that path.
     */
    public final void updateSeedDataLoad() {

        ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // Update
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
        ContentValues values = new ContentValues();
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

    /**
     * Triggers one query per name in filesToDownLoad and then fetches the sound files if they are
     * absent.
     */
    public final void startSeedLoad(){

        ContentProviderClient client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        for (String src : filesToDownLoad) {
            // For example, a name "foo" gives the path "/foo_ws". The returned cursor is not used;
            // only the call matters.
            Uri smpUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + src + "_ws");
            try {
                client.query(smpUri, null, null, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        client.release();

        // This path has no AppId in it, unlike the media directory used in storeMediaInfo2DB.
        File dirFiles = new File(FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds"));
        // Get a list of all files in the directory
        File[] files = dirFiles.listFiles();
        List<String> filesInFolder = new ArrayList<>();

        Arrays.sort(files);

        for ( File file : files )
            filesInFolder.add( file.getName() );

                DownloadFile df = new DownloadFile();
                // Only the first file is checked. If 01_afmail.wav is present, none of the 30
                // files are fetched, even if some of the others are absent.
                if (!filesInFolder.contains("01_afmail.wav")) {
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
                    // Number 27 is not in the list. The 30 calls here must stay in step with the
                    // 30 subtracted below.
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
                    // This counts all 30 sound files as already done. It must be changed together
                    // with the number of execute calls above.
                    NumFilesToDownLoad=NumFilesToDownLoad-30;
                }
    }

    /**
     * Saves the current ActivityInfoHolder as an actlog row. It updates the row when ID is set and
     * inserts one otherwise. It then syncs the media rows and may send straight away.
     */
    public final void storeActLog() {

        ContentProviderClient client = getContentResolver().
                acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri uri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog");

        Uri upduri = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog/");

        ContentValues values = new ContentValues();

        // This must match the rename in storeMediaInfo2DB, which moves files from "_tempmedia" to
        // "_media". The stored names then point at the renamed files, e.g. "a_tempmedia.jpg"
        // becomes "a_media.jpg".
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

        // 1 marks a finished activity for sending, and senddtt 0 clears any earlier send time. -1
        // keeps an unfinished activity out of the send set.
        if(ActivityInfoHolder.finished) {
            values.put("tobesend", 1);
            values.put("senddtt", 0);
        } else
            values.put("tobesend", -1);

        boolean sendStraight = false;

        // An ID of 0 means no row exists yet. Any other value is used as the row id in the actlog
        // URI.
        if (ActivityInfoHolder.ID != 0){

            try {
                client.update(Uri.withAppendedPath(upduri, Long.toString(ActivityInfoHolder.ID)), values, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // createdtt is written only on insert, so updates keep the original creation time.
        if (ActivityInfoHolder.ID == 0) {
            /*
            * Create a new entry for activity informatie
             */

            values.put("createdtt", System.currentTimeMillis());

            Uri doUri;
            try {
                doUri = client.insert(uri, values);
                // Stores the new row id so the next call updates this row instead of inserting
                // again.
                ActivityInfoHolder.ID = ContentUris.parseId(doUri);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The insert failed, so there is no row to send from.
                sendStraight = true;
            }
        } else {
            // For an existing row, a finished activity is also sent directly.
            sendStraight = true;
        }

        // The media list is rebuilt when there are media names and either no list exists or its
        // size differs from the number of "|"-separated names. storeMediaInfo2DB sets the list to
        // null, so every later call with media names rebuilds it.
        if ((!ActivityInfoHolder.MediaFileNames .isEmpty() && dataMediaInfo == null) ||
                (!ActivityInfoHolder.MediaFileNames .isEmpty() &&
                        MoRE.numEntries(ActivityInfoHolder.MediaFileNames ,"|") !=
                dataMediaInfo.size()))
            rebuildDataMediaInfo(client);

        storeMediaInfo2DB(client);

        client.release();

        if (sendStraight && ActivityInfoHolder.finished)
            MoRE.sendDirect();
    }

    /**
     * Creates one list entry per media name for which getMediaInfo returns true. The entry is
     * filled from MediaInfoHolder as it stands after that call. A client acquired here is released
     * here; a client passed in stays owned by the caller.
     */
    private void rebuildDataMediaInfo(ContentProviderClient client) {

        boolean releaseOnEnd = false;

        if (client == null) {
            client = this.getContentResolver().
                    acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnEnd = true;
        }

        if (dataMediaInfo != null)
            dataMediaInfo.clear();
        else
            dataMediaInfo = new ArrayList<>(10);

        // split takes a regex, so the pipe must be escaped. A bare "|" would split between every
        // character.
        String delims = "\\|";
        String[] tokens = MoRE.ActivityInfoHolder.MediaFileNames .split(delims);

        // split always returns at least one element, even for an empty string, so this check is
        // always true.
        if (tokens.length > 0) {
            for (int iDx = 0; iDx < tokens.length; iDx++) {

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

    /**
     * Sets tobesend to 1 on the mediainfo row of each media name of the current activity.
     */
    public void sendMediaInfo(ContentProviderClient client) {

        Uri uri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/mediainfo");

        ContentValues contentValues = new ContentValues();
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

    /**
     * Removes the current activity's mediainfo and docupload rows by file name, then its actlog
     * row by ID, then the files. Because both deletes share one try, a failure on mediainfo skips
     * the docupload delete for that name. The other names and the actlog delete still run.
     */
    public void deleteActLogData(ContentProviderClient client) {

        Uri uriactlog = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/actlog");

        Uri urimediainfo = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/mediainfo");

        Uri uridocupload = Uri.parse("content://" +
                MoREContentProvider.AUTHORITY + "/docupload");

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

    /**
     * Renames each listed file from "_tempmedia" to "_media", inserts or updates its mediainfo
     * row, and registers it for upload. It consumes dataMediaInfo and leaves it null.
     */
    public void storeMediaInfo2DB(ContentProviderClient client) {

        ContentValues values = new ContentValues();

        boolean releaseOnEnd = false;

        if (client == null) {
            client = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
            releaseOnEnd = true;
        }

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

                    // The ContentValues object is reused for every item, so it must be emptied
                    // first. Otherwise insert-only columns from the previous item would leak into
                    // an update.
                    values.clear();

                    String strPathExt = FileUtil.buildExternalDirectoryPath("adlog",
                            "more"+MoRE.AppId,
                            "media");
                    String pat = MoRE.getInstance().dataMediaInfo.get(i).getFileName();
                    String itens = pat.replace("_tempmedia","_media");

                    final String path1 = strPathExt + File.separator + pat;
                    final String path2 = strPathExt + File.separator + itens;

                    final File refrom = new File(path1);
                    final File reTo = new File(path2);

                    try {
                        // A rename is attempted only when the target does not exist yet. If it is
                        // skipped, renamed keeps the value from the last attempt.
                        if (refrom.exists() && !reTo.exists())
                            renamed = refrom.renameTo(reTo);
                    } catch (Exception e) {
                        writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1 + " err=" + e.getMessage());
                    }

                    if (!renamed)
                        writeToLog(LOG_SOURCE + "Kan file niet renamen:" + path1);

                    // A "_tempmedia.jpg" file has a thumbnail that is renamed with it. For
                    // example, "x_tempthumb.png" becomes "x_thumb.png".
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

                    if(MoRE.ActivityInfoHolder.finished) {
                        values.put("tobesend", 1);
                    } else
                        values.put("tobesend", -1);

                    // Rows are looked up by the renamed "_media" name. The result is used as the
                    // row id, and 0 means no row exists.
                    long count = findMediaInfo(client, itens);

                    // An existing row gets only tobesend and textremarks. Its location and weather
                    // columns are left as first stored.
                    if (count != 0) {

                        values.put("textremarks", MoRE.getInstance().dataMediaInfo.get(i).getTextRemarks());

                        try {
                            client.update(Uri.withAppendedPath(upduri, Long.toString(count)), values, null, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    if (count == 0) {
                        /*
                         * Create a new entry for media keuring in the content provider
                         */
                        values.put("filename", itens);
                        // The list of insert columns is kept separate from the update, so changing
                        // a column means editing both branches.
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
            // Clearing and nulling the list forces the next storeActLog with media names to
            // rebuild it.
            dataMediaInfo.clear();
            dataMediaInfo = null;
        }
        if (releaseOnEnd)
            client.release();
    }
}
