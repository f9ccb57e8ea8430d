package adlog.more.transport;

import android.app.Application;
import android.media.MediaPlayer;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads its crash-report settings from this annotation on the Application subclass. No
 * attributes are given, so all of them take their defaults.
 */
@ReportsCrashes
public class MoRE extends Application
{

    // define info holder classes
    public static class LicenseInfo
    {
        public String ClientName = "";
        public String ClientPhone = "";
        public String ClientEmail = "";
        /**
         * Both timestamps are boxed and stay null until assigned. Unboxing either one before then
         * throws NullPointerException.
         */
        public Long CheckDTT;
        public Long PrevCheckDTT;
        public boolean LicenseBlocked;
        /**
         * The Java default 0 is the same value as LICENSEVALIDITY_VALID, so a holder that was
         * never filled in reads as that code.
         */
        public int Validity;
        public int WSCallSteps = 0;
        public String LastActivationResult = "";
        public Long ActivationWSCallStartDTT;   // starttijd WS call
        public Long LastActivationDTT;
        public boolean ActivationError;
        public String ClientCode = "";
        public String UserId = "";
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
     * One instance is shared by the whole process and lasts only as long as the process. Nothing
     * in this class saves or restores it, and the same holds for the two holders below.
     */
    public static LicenseInfo LicenseInfoHolder = new LicenseInfo();


    /**
     * Download and install state of one app update. The holder below is shared process-wide.
     */
    public static class AppUpdateInfo
    {
        public String VersionCode = "";
        public String VersionName = "";
        public String FileNameAPK = "";             // filename van APK
        /**
         * As an int this caps at 2,147,483,647 bytes, just under 2 GiB.
         */
        public int FileSizeInBytes = 0;
        public String DownloadURL = "";             // download url endpoint
        public String MessageText = "";             // message
        /**
         * The default 0 equals TOBEDOWNLOADED_NO, not TOBEDOWNLOADED_NOTYET (-1).
         */
        public int ToBeDownloaded = 0;
        public long DownloadDTT = 0L;
        /**
         * The default 0 equals TOBEINSTALLED_NO, not TOBEINSTALLED_NOTYET (-1).
         */
        public int ToBeInstalled = 0;
        public long InstallDTT = 0L;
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
     * Address parts as strings plus parsed coordinates. The holder below is shared process-wide.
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
        /**
         * Text forms of the coordinates. They are held apart from Latitude and Longitude below,
         * and nothing here keeps the two in step.
         */
        public String lat ="";
        public String lon ="";
        /**
         * (0, 0) is a real coordinate, so check AddressFound to tell whether a lookup found an
         * address, not zero values here.
         */
        public double Latitude = 0d;
        public double Longitude = 0d;
        public boolean AddressFound = false;
    }
    public static TomTomGeocodeInfo TomTomGeocodeInfoHolder = new TomTomGeocodeInfo();


    public static BerichtOverlayView overlayView;

    /**
     * Null until assigned. A MediaPlayer keeps native resources until release() is called, so
     * replacing this reference without releasing the old player leaves those resources held.
     */
    public static MediaPlayer MediaPlayerNotification;

    /******************************
    * define global variables     *
    *******************************/

    private static MoRE singleton;

    /**
     * Gives "MoRE: " here and "MoRE[DEBUG] :" below. The space sits on a different side of the
     * colon in each.
     */
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";
    private static final String LOG_DEBUG = MoRE.class.getSimpleName() + "[DEBUG] :";

    /**
     * Same value as the platform flag Context.MODE_MULTI_PROCESS used with getSharedPreferences.
     */
    public static final int MODE_MULTI_PROCESS = 4;

    /**
     * Static initialisers run in source order, so this value is already set when the log file
     * names further down are built from it.
     */
    public static String AppId = "transport";    // wordt gebruikt in de namen van de logbestanden
    public static String AppDeviceId = ""; // uniek id van dit device
    public static String AppCheckId = "";

    public static String LicenseServerDNS = "licenseserver.example";
    public static String LicenseServerPort = "16050";

    public static String htmlfileName = "";
    public static String tagsString = "";
    public static String valuesString = "";

    // delimiters
    public static final char delimiter_char2 = 2;
    /**
     * These are the control characters U+0001 and U+0002, not the digits '1' and '2'.
     */
    public static final char delimiter_char1 = 1;
    /**
     * As a regular expression "|" matches the empty string, so String.split with this value splits
     * between every character. A literal split needs Pattern.quote or "\\|".
     */
    public static final String delimiter_pipe = "|";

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
     * Trip and trip-action-plan statuses use the same strings, so a bare value does not show which
     * set it came from.
     */
    public static final String TRIPSTATUS_FINISHED = "FINISHED";
    public static final String TRIPSTATUS_STARTED = "STARTED";

    public static final String TRIPACTIONPLANSTATUS_FINISHED = "FINISHED";
    public static final String TRIPACTIONPLANSTATUS_INITIAL = "INITIAL";
    public static final String TRIPACTIONPLANSTATUS_STARTED = "STARTED";

    /**
     * These flags are separate from the Module fields in LicenseInfoHolder, where this one is
     * named ModuleTT. Nothing in this class copies one set into the other.
     */
    public static boolean ModuleTnT = false;        // true= tnt licentie actief
    public static boolean ModuleDagstaat = false;   // true= dagstaat licentie actief
    public static boolean ModuleMedia = false;      // true= media licentie actief

    public static boolean RegisterDrivingActivity = false;
    public static boolean ServiceStarted = false;
    public static boolean DriverChange = false;             // drivernaam-change
    public static boolean TruckChange = false;              // truck-kenteken-change
    public static boolean loggingAan = false;               // true= logging data wordt naar logfile geschreven

    public static String Password = "";

    /* **********************
    // define operative ScreenCodes
    // ********************* */

    public static final String SCREENMODE_INSERT = "INSERT";
    public static final String SCREENMODE_UPDATE = "UPDATE";
    public static final String SCREENMODE_INFO = "INFO";
    /**
     * The stored value is "FINISH", which is not the Dutch word in the constant's name.
     */
    public static final String SCREENMODE_GEREEDMELDEN = "FINISH";

    public static final String INFOSCREEN_BUTTON_TERUG = "TERUG";
    public static final String INFOSCREEN_BUTTON_OK = "OK";

    public static int DayNightMode = 0;
    public static String SoundFile = "14_fietsbel";

    public static String Language = "NL";       // startwaarde
    public static final String LANGUAGECODE_NL = "NL";
    public static final String LANGUAGECODE_DE = "DE";
    public static final String LANGUAGECODE_EN = "EN";
    public static String DriverName = "";
    public static String TruckDescription = "";
    public static String TrailerDataSourceCode = "";
    public static String TrailerDescription = "";
    public static String TrailerLicensePlate = "";
    public static String CoupledTrailerDescription = ""; // gekoppelde oplegger
    public static String RunningDataSourceCode = "";
    public static String RunningTripId = "";
    /**
     * Boxed Long. Compare it with equals, because == between boxed values is only certain to match
     * inside the cached range of -128 to 127.
     */
    public static Long RunningTripActionID=0L;

    public static String DriverId = "";
    public static String TruckId = "";
    public static String TrailerId = "";
    public static String LocalParDriverId = "";
    public static String LocalParTruckId = "";
    public static String LocalParTrailerId = "";
    public static int LocalParKm = 0;
    public static boolean LocalParServiceStarted = false;

    public static final String DATASOURCECODE_PLANNING = "PLANNING";
    public static final String DATASOURCECODE_CUST_VLT = "VLT";
    /**
     * Same string as LOOKUPFOR_DRIVER.
     */
    public static final String DATASOURCECODE_DRIVER = "DRIVER";
    public static final String PRINCIPALLEVEL_TRIP = "TRIP";
    public static final String PRINCIPALLEVEL_TRIPACTION = "TRIPACTION";

    /**
     * Null until assigned. Call equals on the constant, as in
     * PRINCIPALLEVEL_TRIP.equals(PrincipalLevel), so a null here gives false instead of an
     * exception.
     */
    public static String PrincipalLevel;

    /**
     * Each value from 0 to 20 in this block is used exactly once.
     */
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

    public static final String TASKACTION_PUT = "put";
    public static final String TASKACTION_GET = "get";
    public static final String TASKACTION_DEL = "del";
    public static final String TASKACTION_FREESQL = "freesql";
    /**
     * Same string as WEBSERVICE_GETAPPUPDATE.
     */
    public static final String TASKACTION_GETAPPUPDATE = "getappupdate";
    public static final String TASKACTION_GETAPPINFO = "getappinfo";

    public static final int TASKTYPE_REMOTE = 0;
    public static final int TASKTYPE_LOCAL = 1;
    /**
     * FINISHED is 0, so an int status that was never assigned reads as finished.
     */
    public static final int TASKSTATUS_FINISHED = 0;
    public static final int TASKSTATUS_TOBESTARTED = 1;
    public static final int TASKSTATUS_BUSY = 2;
    public static final int TASKSTATUS_PREPROCESSING = 3;
    /**
     * Each TOBE* set uses -1, 0 and 1 for NOTYET, NO and YES. Only NOTYET is negative.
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
     * Only 0 means valid. The negative code marks a server-side error, and the positive codes name
     * the other outcomes.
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

    public static String LogfileDir = "log";
    public static Integer LogfileMaxSizeMb = 3;
    /**
     * Built once at class initialisation from AppId, giving "more_transport.log". Assigning AppId
     * later does not rename this file or any of the other log file names below.
     */
    public static String LogfileMoRE = "more_" + MoRE.AppId + ".log";
    public static String AppDeviceFileName = "appdevice.dat";
    public static String ErrorLogfileMoRE = "more_"+ MoRE.AppId + "_error.log";
    public static String MemoryStatusLogfileMoRE = "more_"+ MoRE.AppId +"_memory.csv";
    public static String WebCallsStatusLogfileMoRE = "more_"+ MoRE.AppId +"_webcalls.csv";
    public static String DirListingLogfileMoRE = "more_"+ MoRE.AppId +"_dirlist.csv";

    /**
     * Gives "processtasks_transport.log", "gpscapture_transport.log" and
     * "berichten_transport.log". Like the names above, they are fixed at class initialisation.
     */
    public static String LogfileProcessTasks = "processtasks_"+ MoRE.AppId + ".log";
    public static String LogfileGPSCapture = "gpscapture_"+ MoRE.AppId + ".log";
    public static String LogfileBerichten = "berichten_"+ MoRE.AppId + ".log";

    // constants used in InstallUpdate processing
    public static final String INSTALLUPDATE_DG_DOWNLOADSTATUS="DOWNLOADSTATUS";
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
    /**
     * The value ends in "BUTTONS", while the constant's name ends in BUTTON. Comparisons only see
     * the value.
     */
    public static final String ITEMCODE_KOPIEERENITEMS_BUTTON = "KOPIEERENITEMS_BUTTONS";
    public static final String ACTIVITYID_BEGINRIT = "BR";
    public static final String ACTIVITYID_LOSSEN = "LO";
    public static final String ACTIVITYID_PAUZE = "PZ";
    public static final String ACTIVITYID_WACHTEN = "WA";
    public static final String ACTIVITYID_TANKEN = "TA";
    public static final String ACTIVITYID_RIJDEN = "RD";
    public static final String ACTIVITYID_GEREEDMELDEN = "GM";
    public static final String ACTIVITYID_AANKOPPELEN = "AN";
    public static final String ACTIVITYID_AFKOPPELEN = "AF";
    /**
     * "OK" is also the value of INFOSCREEN_BUTTON_OK and MAINMENUFUNCTION_OK, so a bare "OK" could
     * belong to any of these sets.
     */
    public static final String ACTIVITYID_OMKOPPELEN = "OK";
    public static final String ACTIVITYID_TOLKOSTEN = "TK";
    public static final String ACTIVITYID_EINDERIT = "ER";
    public static final String ACTIVITYID_EINDEDIENST = "ED";
    public static final String ACTIVITYID_BEGINDIENST = "BD";
    public static final String ACTIVITYID_OTHER = "OT";
    public static final String ACTIVITYID_LADEN = "LA";
    public static final String ACTIVITYID_DOCSCAN = "DS";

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

    /**
     * These start as BD, LA and LO. They are not final, so they can be reassigned at run time.
     */
    public static String MainMenuItem1 = MAINMENUFUNCTION_BD;
    public static String MainMenuItem2 = MAINMENUFUNCTION_LA;
    public static String MainMenuItem3 = MAINMENUFUNCTION_LO;


    /* tracking indicators */

    public static int FastUpdateStepsMs = 100;     // als GPS actief is, is dit de interval in ms voor de GPS-Capturestap in de Processtasks
    public static int FastUpdateValueMin = 30;

    public static int MaxVideoFileSizeMb;
    public static int ImageSizeWidth;
    public static int ImageSizeHeight;
    public static int ImageQualityPercentage;
    public static String VideoQuality;

    /**
     * Null until assigned, and unboxing it to int before then throws NullPointerException. The int
     * fields above start at 0, and VideoQuality starts as null.
     */
    public static Integer TimerStatusBarSec;


}
