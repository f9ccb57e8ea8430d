package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.mediainfo;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.more.transport.services.GpsCaptureService;
import adlog.more.transport.services.IgpsCaptureService;
import adlog.more.transport.services.IprocessMoRETasksService;
import adlog.more.transport.services.ProcessMoRETasksService;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import java.io.File;
import java.util.List;
import java.util.Locale;
import org.acra.annotation.ReportsCrashes;

/**
 * Application subclass that holds the app's shared state in static fields, so every activity and
 * helper sees the same driver, truck, trip and service handles for as long as the process lives.
 */
@ReportsCrashes()
public class MoRE extends Application
{
    /**
     * Prefix for every log line from this class, for example "MoRE: ".
     */
    final private static String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    public static String MoREVersion = "";
    public static int MoREPrevVersionCode = 0;
    public static String AppId = "transport";
    public static String AppDeviceId = "";
    public static LicenseInfo LicenseInfoHolder = new LicenseInfo();
    public static String Password = "";
    public static int DayNightMode = 0;
    /**
     * Must match the default used when reading SoundFile from preferences.
     */
    public static String SoundFile = "14_fietsbel";
    public static Integer LogfileMaxSizeMb = 3;
    public static String Language = "NL";
    public static String DriverName = "";
    public static String RunningTripId = "";
    public static String DriverId = "";
    public static String TruckId = "";
    public static String TrailerId = "";
    public static String PrincipalLevel;
    public static Integer TimerStatusBarSec;
    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();
    public static TripInfo TripInfoHolder = new TripInfo();
    public static TripActionInfo TripActionInfoHolder = new TripActionInfo();
    public static IprocessMoRETasksService processTasksService = null;
    public static IgpsCaptureService gpsCaptureService = null;
    public static boolean processTasksServiceBound = false;
    public static boolean gpsCaptureServiceBound = false;
    public static boolean BerichtenServiceBound = false;
    public List<mediainfo> dataMediaInfo;
    private BerichtenServiceConnection mBerichtenServiceConnection = new BerichtenServiceConnection();

    /**************************************************************************/
    public static class TripInfo
    {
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

    /**************************************************************************/
    /**************************************************************************/
    public final void startMoRE()
    {
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start MoRE " + MoREVersion);
        // Preferences load first because they fill DriverId, TruckId and the other fields used
        // below. They also set Prefs, which saveMoREPreferences needs later.
        this.getMoREPreferences();
        this.bindServiceProcessTask();
        this.bindServiceGPSCapture();
        this.bindServiceBerichtenOverlay();
        this.readAppVars();

        // RunningTripId is read by readAppVars just above, so this check must stay after it.
        if (!RunningTripId.isEmpty())
        {
            checkRunningTripTripAction();
        }

        // The "Start" registration row is written after the services are bound and state is
        // loaded. Driver and truck are left empty here.
        this.saveRegis("Start", MoREVersion, "", "", "", "", "", "");
    }

    /**************************************************************************/
    public final void bindServiceGPSCapture()
    {
        writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start gpsCaptureService");
        try
        {
            Intent intent = new Intent(this, GpsCaptureService.class);
            // Starting the service before binding keeps it running after an unbind. This is why
            // each unbind method also calls stopService.
            startService(intent);
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start gpsCaptureService niet gelukt: " + e.getMessage());
        }

        try
        {
            bindService(new Intent(this, GpsCaptureService.class), serConnGpsCapture, Context.BIND_AUTO_CREATE);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Bind gpsCaptureService");
            // This flag means the bindService call returned without an exception, not that the
            // connection is live. Callers therefore also test the service reference for null.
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
            Intent intent = new Intent(this, ProcessMoRETasksService.class);
            startService(intent);
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start processMoRETasksService");
        } catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Start processMoRETasksService niet gelukt: " + e.getMessage());
        }

        try
        {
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

        // An empty list must return here, because splitting "" yields one empty name, and the path
        // built from it would point at the media directory itself.
        if (ActivityInfoHolder.MediaFileNames.equalsIgnoreCase(""))
        {
            return;
        }

        // The directory is built from AppId. With "transport" the parts are adlog, moretransport
        // and media, so changing AppId moves where media is looked for.
        String extDir = FileUtil.buildExternalDirectoryPath(new String[]{"adlog", "more" + AppId, "media"});
        // The bar is escaped because split takes a regular expression. For example,
        // "a_media.jpg|b_media.jpg" gives two names.
        String[] filenames = ActivityInfoHolder.MediaFileNames.split("\\|");

        // A value made only of separators, such as "||", splits to an empty array because trailing
        // empty strings are dropped, so the loop is skipped.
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

                // The thumbnail sits next to the media file with a fixed suffix swap. For example,
                // ".../123_media.jpg" becomes ".../123_thumb.png".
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
        // Every ActivityInfo field is reset to zero, "" or false. A field added to ActivityInfo
        // needs a line here, or its value carries over into the next activity.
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

        // Precondition: PrincipalLevel must be set before this runs, because equalsIgnoreCase is
        // called on it directly. When the level is "TRIP" the principal belongs to the whole trip,
        // so its fields are kept while the per-action fields are cleared.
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
        // Only the activity holder is reset here. The trip and trip-action holders keep their
        // values.
        this.clearActivityInfoHolder();
        // Ook mediafiles resetten
        if (dataMediaInfo != null)
        {
            // The list is emptied before the field is dropped, so any code still holding the same
            // list reference also sees it empty.
            MoRE.getInstance().dataMediaInfo.clear();
            dataMediaInfo = null;
        }
    }

    /**************************************************************************/
    public final static void checkAlive()
    {
        try
        {
            // Both conditions are needed: the flag is set before the connection delivers the
            // service object.
            if (processTasksService != null && processTasksServiceBound)
            {
                processTasksService.checkAlive();
            } else
            {
                writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: checkAlive() wachten op processTasksService...Start binding");
                // checkAlive recovers by binding again. Repeating startService on a service that
                // is already running does not create a second instance.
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
            if (processTasksService != null && processTasksServiceBound)
            {
                processTasksService.sendDirect();
            } else
            {
                // Unlike checkAlive, sendDirect does not rebind. The request is dropped and only
                // logged.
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
        // The screen stays on for whatever window is passed in. Each activity calls this with its
        // own window.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Locale.setDefault changes the default for the whole process, not only for this window.
        // With Language "NL" the language is Dutch with no country.
        final Locale locale = new Locale(MoRE.Language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        config.locale = locale;

        if (DayNightMode == 1)
        {
            // The night and type bits sit in separate masks, so adding them gives the same value
            // as OR-ing them. Mode 1 selects night plus car; any other value selects day plus
            // desk.
            config.uiMode = (Configuration.UI_MODE_NIGHT_YES + Configuration.UI_MODE_TYPE_CAR);
        } else
        {
            config.uiMode = (Configuration.UI_MODE_NIGHT_NO + Configuration.UI_MODE_TYPE_DESK);
        }

        // This updates the application's base resources, so strings and night resources resolved
        // afterwards follow the new locale and mode.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**************************************************************************/
    public final static Location getCurrPosition()
    {
        // Returns null when the GPS service is not connected or the remote call fails, so callers
        // must handle null.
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
        // saveTruckDriver decides whether the current driver and truck IDs are recorded in the
        // "Stop" row.
        if (saveTruckDriver)
        {
            this.saveRegis("Stop", MoREVersion, "", "", "", DriverId, TruckId, "");
        } else
        {
            this.saveRegis("Stop", MoREVersion, "", "", "", "", "", "");
        }

        // Preferences are saved before the services are stopped. Only MoREPrevVersionCode is
        // written back; the other preference values are never saved here.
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
                // Unbind comes first and then stopService. The service was also started, so
                // unbinding alone leaves it running.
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
                // Same unbind-then-stop order as the other services. An unbind that throws is only
                // logged, and the stop is still attempted.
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
                // A failed unbind leaves gpsCaptureServiceBound true, so getCurrPosition may still
                // try the old reference.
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

    /**************************************************************************/
    private SharedPreferences Prefs;

    private void getMoREPreferences()
    {
        // Preferences
        Prefs = getSharedPreferences("MoRE" + AppId, MODE_MULTI_PROCESS);
        DriverId = Prefs.getString("DriverId", "");
        DriverName = Prefs.getString("DriverName", "");
        TruckId = Prefs.getString("TruckId", "");
        Password = Prefs.getString("Password", "");
        DayNightMode = Prefs.getInt("DayNightMode", 0);
        // This default must match the field initializer of SoundFile, so a missing preference
        // gives the same sound as a fresh start.
        SoundFile = Prefs.getString("SoundFile", "14_fietsbel");
        MoREPrevVersionCode = Prefs.getInt("MoREPrevVersionCode", 0);
        TrailerId = Prefs.getString("TrailerId", "");
    }

    private void saveMoREPreferences()
    {
        try
        {
            SharedPreferences.Editor ed = Prefs.edit();
            ed.putInt("MoREPrevVersionCode", MoREPrevVersionCode);
            // commit writes synchronously, so the version code is on disk before the services are
            // stopped.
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
        // The client is released at the end. A RemoteException on insert is only printed, so the
        // release still runs.
        ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myuri = null;
        ContentValues cv = null;

        // regis
        myuri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/regis");
        cv = new ContentValues();
        cv.put("action", action);
        cv.put("moreversion", moreversion);
        // createdtt is wall-clock time in epoch milliseconds.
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
        ContentProviderClient mContentProviderClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myuri = null;
        ContentValues cv = null;

        // Create default pdacentralpar settings
        myuri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdacentralpar");
        cv = new ContentValues();
        // Defaults for the central parameters. The key suffix gives the unit: timerlogpositionssec
        // 120 is two minutes, and timercleanupdatamin 60 is one hour.
        cv.put("timerstatusbarsec", 2);
        // The 3 MB default matches the initial value of LogfileMaxSizeMb.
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
        // Default photo size is 1280 by 768, saved at 90 percent JPEG quality.
        cv.put("imagesizewidth", 1280);
        cv.put("imagesizeheight", 768);
        cv.put("maxvideofilesizemb", 3);
        cv.put("appdeviceid", AppDeviceId);

        // License values are copied at call time, so LicenseInfoHolder and AppDeviceId must be
        // filled before this runs.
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

        // These log the in-memory static fields, which the inserts above do not change.
        writeToLog(LOG_SOURCE + " Config: MAXLOGFILESIZEMB   = " + MoRE.LogfileMaxSizeMb);
        writeToLog(LOG_SOURCE + " Config: TIMERSTATUSBARSEC  = " + MoRE.TimerStatusBarSec);
    }

}
