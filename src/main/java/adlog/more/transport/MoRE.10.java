package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoREFrameWork;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.TripEventManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.Utils;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

@ReportsCrashes()
public class MoRE extends Application{

    // Prefix for log messages written by this class
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    /*
     * Define globals that will be shared between MoRE application and
     * activities
     */
    public static class TomTomGeocodeInfo {
        public String   apartment_name      = "";
        public String   building_name       = "";
        public String   house_number        = "";
        public String   street              = "";
        public String   city                = "";
        public String   province            = "";
        public String   state               = "";
        public String   state_code          = "";
        public String   county              = "";
        public String   district            = "";
        public String   locality            = "";
        public String   postal_code         = "";
        public String   country             = "";
        public String   country_code        = "";
        public String   lat                 = "";
        public String   lon                 = "";
        public double   Latitude            = 0;
        public double   Longitude           = 0;
        public boolean  AddressFound        = false;
    }
    public static TomTomGeocodeInfo TomTomGeocodeInfoHolder = new TomTomGeocodeInfo();

    public static LicenseInfo LicenseInfoHolder = new LicenseInfo();

    public static AppUpdateInfo AppUpdateInfoHolder     = new AppUpdateInfo();

    public static DisplayMetricsInfo    DisplayMetricsInfoHolder = new DisplayMetricsInfo();

    public static TripInfo   TripInfoHolder     = new TripInfo();

    public static MediaInfo  MediaInfoHolder    = new MediaInfo();

    public static String    RunningDataSourceCode   = "";
    public static String    RunningTripId           = "";
    public static Long      RunningTripActionID     = 0L;


    public interface NavAppClientDeadListener {
        void onDead();
    }

    private final Set<NavAppClientDeadListener> mNavAppClientDeadListeners = new HashSet<>();

    public  NavAppClient    mNavAppClient   = null;
    public  Utils           mSDKUtils       = null;
    public  LocationManager mLocationManager= null;
    public  TripManager     mTripManager    = null;
    public  GeoCoder        mGeoCoder       = null;
    public  TripEventManager mTripEventManager = null;


    public void deleteActLog(ContentProviderClient pdaClient, Long RowID) {
        Uri        dirURI           = null;
        boolean    PDAClientIsLocal;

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
        pdt.epochTime = More.roundToMinutes(System.currentTimeMillis());
        MoREFrameWork.calcProgressDTT(pdt);

        String DateString = pdt.dateStringShort2;

        selection = "datasourcecode = 'DRIVER'" ;

        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToLast();
                String LastTripId    = c.getString(c.getColumnIndex("tripid"));
                // TripId is made of 6 posistion date + 2 posistion running number
                if (LastTripId.substring(0, 6).equalsIgnoreCase(DateString)) {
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

        storeAppVars();

    }

    public String getNewTripActionId() {
        String         orderBy          = null;
        String         selection        = null;
        String         ReturnString     = "001";
        ContentProviderClient pdaClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        Uri dirURI = MoREContentProvider.CONTENT_URITRIPACTION;
        NumberFormat  df               = new DecimalFormat("000");

        selection = "datasourcecode = 'DRIVER' AND tripid = '" + String.valueOf(TripInfoHolder.TripId).replace("'", "''") + "'" ;

        try {
            Cursor c = pdaClient.query(dirURI, null, selection, null, orderBy);
            if ( c != null && c.getCount() > 0) {
                c.moveToLast();
                String LastTripActionId    = c.getString(c.getColumnIndex("tripactionid"));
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

        mSDKUtils = mNavAppClient.getUtils();

        mTripManager = mNavAppClient.getTripManager();

        mLocationManager = mNavAppClient.getLocationManager();

        mGeoCoder = mNavAppClient.getGeoCoder();

        mTripEventManager = mNavAppClient.getTripEventManager();

        writeToLog(LOG_SOURCE + "TomTom BRIDGE " + "interfaces initialized");

    }

    public static final void clearTomTominfo() {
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
        ACRA.getErrorReporter().putCustomData(KeyName, Breadcrumb);
        ACRA.getErrorReporter().handleSilentException(new Exception(KeyName));
    }
}
