package adlog.more.transport;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class MoRE extends Application {

	private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

	public static String           AppId                   = "transport";

	public static LicenseInfo LicenseInfoHolder = new LicenseInfo();

	public static String LogfileDir                  = "log";
	
	public static String LogfileMoRE                 = "more_" + AppId + ".log";
	public static String ErrorLogfileMoRE            = "more_" + AppId + "_error.log";
	public static String MemoryStatusLogfileMoRE     = "more_" + AppId + "_memory.csv";
	public static String WebCallsStatusLogfileMoRE   = "more_" + AppId + "_webcalls.csv";
	public static String DirListingLogfileMoRE       = "more_" + AppId + "_dirlist.csv";
	public static String LogfileProcessTasks         = "processtasks_" + AppId + ".log";
	public static String LogfileGPSCapture           = "gpscapture_" + AppId + ".log";
	public static String LogfileBerichten            = "berichten_" + AppId + ".log";

	public static BerichtOverlayService mBerichtenService   = null;

	public static MediaPlayer MediaPlayerNotification;
	public static int NotificationSoundStatus  = 0;
	public static int NumFilesToDownLoad = 0;

	public interface NavAppClientDeadListener {
		void onDead();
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
		public boolean   finished;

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

	public static class ScreenItemInfo {
		String ScreenCode;
		String ItemCode;
		boolean Visible;
		boolean Mandatory;
		boolean SetDefaultScreenValue;
		String DefaultScreenValue;
		boolean IncludeInCopy;
		String InputType;
		boolean AllowTimeAdjustment;
		boolean QuestionOnFinish;

		public ScreenItemInfo () {
			this.ScreenCode = "";
			this.ItemCode = "";
			this.Visible = false;
			this.Mandatory = false;
            this.SetDefaultScreenValue = false;
            this.DefaultScreenValue = "";
            this.IncludeInCopy = false;
			this.InputType = "";
			this.AllowTimeAdjustment = false;
			this.QuestionOnFinish = false;
		}
	}

	public static class DisplayMetricsInfo {
		public int     widthPixels;
		public int     heightPixels;
		public int     widthDP;
		public int     heightDP;
		public float   density;
		public int     densityDpi;
		public float   scaledDensity;
		public float   xdpi;
		public float   ydpi;
		public String  deviceName;
		public int     screenlayoutSize;
		public String  screenLayoutSizeString;
		public int     maxNumOfActionbarIcons;
		public int     versionSDK;
		public String  versionRelease;
		public boolean valuesNotSet;

		public DisplayMetricsInfo () {
			this.widthPixels              = 0;
			this.heightPixels             = 0;
			this.widthDP                  = 0;
			this.heightDP                 = 0;
			this.density                  = 0;
			this.densityDpi               = 0;
			this.scaledDensity            = 0;
			this.xdpi                     = 0;
			this.ydpi                     = 0;
			this.deviceName               = "";
			this.screenlayoutSize         = 0;
			this.screenLayoutSizeString   = "";
			this.maxNumOfActionbarIcons   = 5;
			this.versionSDK               = Build.VERSION.SDK_INT;
			this.versionRelease           = Build.VERSION.RELEASE;
			this.valuesNotSet             = true;
		}
	}

	public static class AppUpdateInfo {
		public String VersionCode;
		public String VersionName;
		public String FileNameAPK;
		public int    FileSizeInBytes;
		public String DownloadURL;
		public String MessageText;
		public int    ToBeDownloaded;
		public long   DownloadDTT;
		public int    ToBeInstalled;
		public long   InstallDTT;
		public long   ID;
		public String DownloadFailureReason;
		public String MD5ValueDownloadFile;
		public int    NumberOfinstallSkips;
		public long   DownloadManagerRefId;
		public long   DownloadStatusDTT;
		public String DownloadStatus;
		public long   DownloadStartDTT;
		public long   DownloadFinishDTT;
		public int    NumOfAppInstallAttempts;

		public AppUpdateInfo () {
			this.VersionCode             = "";
			this.VersionName             = "";
			this.FileNameAPK             = "";
			this.FileSizeInBytes         = 0;
			this.DownloadURL             = "";
			this.MessageText             = "";
			this.ToBeDownloaded          = 0;
			this.DownloadDTT             = 0;
			this.ToBeInstalled           = 0;
			this.InstallDTT              = 0;
			this.ID                      = 0;
			this.DownloadFailureReason   = "";
			this.MD5ValueDownloadFile    = "";
			this.NumberOfinstallSkips    = 0;
			this.DownloadManagerRefId    = 0;
			this.DownloadStatusDTT       = 0;
			this.DownloadStatus          = "";
			this.DownloadStartDTT        = 0;
			this.DownloadFinishDTT       = 0;
			this.NumOfAppInstallAttempts = 0;
		}
	}

	public static class LicenseInfo {
		public String  ClientName;
		public String  ClientPhone;
		public String  ClientEmail;
		public String  ClientCode;
		public String  UserId;
		public String  AppServerDNS;
		public String  AppServerPort;
		public String  DateFrom;
		public String  DateUpto;
		public String  ValidityText;
		public int     Validity;
		public boolean ModuleDagstaat;
		public boolean ModuleTT;
		public boolean ModuleMedia;
		public int     WSCallSteps;
		public boolean LicenseBlocked;
		public String  LastActivationResult;
		public Long    CheckDTT;
		public Long    PrevCheckDTT;
		public Long    ActivationWSCallStartDTT;
		public Long    LastActivationDTT;
		public boolean ActivationError;

		public LicenseInfo () {
			this.ClientName                = "";
			this.ClientPhone               = "";
			this.ClientEmail               = "";
			this.WSCallSteps               = 0;
			this.LastActivationResult      = "";
			this.ClientCode                = "";
			this.UserId                    = "";
			this.AppServerDNS              = "";
			this.AppServerPort             = "";
			this.DateFrom                  = "";
			this.DateUpto                  = "";
			this.ValidityText              = "";
		}
	}

	public static class PDAPrincipalInfo {
		public long		ID;
		public String	DataSourceCode;
		public String	PrincipalCode;
		public String	Name;
		public String	Address;
		public String	Place;

		public PDAPrincipalInfo () {
			this.DataSourceCode = "";
			this.PrincipalCode = "";
			this.Name = "";
			this.Address = "";
			this.Place = "";
		}
	}

	public static class PDATrailerInfo {
		public long		ID;
		public String	DataSourceCode;
		public String	TrailerId;
		public String	Description;
		public String   LicensePlate;

		public PDATrailerInfo() {
			this.DataSourceCode = "";
			this.TrailerId = "";
			this.Description = "";
			this.LicensePlate = "";
		}
	}

	public static class TripInfo {
		public long     ID ;
		public String   DataSourceCode;
		public String	TripId;
		public String   PrincipalDataSourceCode;
		public String   PrincipalCode;
		public String   PrincipalName;
		public String   PrincipalAddress;
		public String   PrincipalPlace;
		public String   TripInfo;
		public String   Description;
		public String	DriverId;
		public String   TruckId;
		public long     PlanDate;
		public String   Instructions;
		public String   TripStatus;
		public String   strPlanDate;

		public TripInfo () {
			this.ID = 0;
			this.DataSourceCode = "";
			this.TripId = "";
			this.PrincipalDataSourceCode = "";
			this.PrincipalCode = "";
			this.PrincipalName = "";
			this.PrincipalAddress = "";
			this.PrincipalPlace = "";
			this.TripInfo = "";
			this.Description = "";
			this.DriverId = "";
			this.TruckId = "";
			this.PlanDate = 0;
			this.Instructions = "";
			this.TripStatus = "";
			this.strPlanDate = "";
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

	public static class MessageInfo {
		public String  MessageId;
		public String  UserName;
		public Long    CreateDTT;
		public String  CreateDate;
		public String  CreateTime;
		public String  Direction;
		public String  MessageRow1;
		public String  Subject;
	}

	public static class PDATaskInfo {
		public String TaskId;
		public String TaskAction;
		public String TaskValue;
	}

	public static class DocUploadInfo {
		public String FileName;
		public String FullFileName;
		public String Remarks;
	}

	public static class MediaInfo {
		Long    CreateDTT;
		Long    GPSLongitude;
		Long    GPSLatitude;
		String  Address1;
		String  Address2;
		String  PostalCode;
		String  Place;
		String  Region;
		String  Country;
		String  WeatherCondition;
		String  Temperature;
		String  Humidity;
		String  WindCondition;
		String  TextRemarks;
		String  Weathericonpath;

		public MediaInfo () {
			this.CreateDTT   = 0L;
			this.GPSLongitude = 0L;
			this.GPSLatitude = 0L;
			this.Address1    = "";
			this.Address2    = "";
			this.PostalCode  = "";
			this.Place       = "";
			this.Region      = "";
			this.Country     = "";
			this.WeatherCondition = "";
			this.Temperature = "";
			this.Humidity    = "";
			this.WindCondition = "";
			this.TextRemarks = "";
			this.Weathericonpath = "";
		}

	}

	class BerichtenServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName componentName, IBinder service){
			writeToLog(LOG_SOURCE + "berichten service connected");
			mBerichtenService = ((BerichtOverlayService.BerichtOverlayServiceBinder) service).getService  ();
		}

		public void onServiceDisconnected(ComponentName componentName){
			writeToLog(LOG_SOURCE + "berichten service DISconnected");
			mBerichtenService = null;
		}
	}

	public static class TomTomGeocodeInfo {
		public String  apartment_name;
		public String  building_name;
		public String  house_number;
		public String  street;
		public String  city;
		public String  province;
		public String  state;
		public String  state_code;
		public String  county;
		public String  district;
		public String  locality;
		public String  postal_code;
		public String  country;
		public String  country_code;
		public String  lat;
		public String  lon;
		public double  Latitude;
		public double  Longitude;
		public boolean AddressFound;

		public TomTomGeocodeInfo() {
			this.apartment_name  = "";
			this.building_name   = "";
			this.house_number    = "";
			this.street          = "";
			this.city            = "";
			this.province        = "";
			this.state           = "";
			this.state_code      = "";
			this.county          = "";
			this.district        = "";
			this.locality        = "";
			this.postal_code     = "";
			this.country         = "";
			this.country_code    = "";
			this.lat             = "";
			this.lon             = "";
			this.Latitude         = 0;
			this.Longitude        = 0;
			this.AddressFound     = false;
		}
	}

	class Pair implements Comparable {
		public long t;
		public File f;

		public Pair(File file) {
			f = file;
			t = file.lastModified();
		}

		public int compareTo(Object o) {
			long u = ((Pair) o).t;
			return t < u ? -1 : t == u ? 0 : 1;
		}
	};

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
				dst = new File(Environment.getExternalStorageDirectory(), "adlog/more" + AppId + "/db");
				if (!dst.exists()) {
					dst.mkdirs();
				}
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
				FileUtil.zip(AppInfoFiles, ZipAppFileName);
				MoRE.getInstance().createDocUpload(ZippedAppInfoFile, "App info:" + DTT.dateString + DTT.timeString + LicenseInfoHolder.UserId, "docupload", "");
			} catch (Exception ignored) {}

			return null;
		}
	}

	public class PlayNotificationTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... sounds) {
			try {
				if (NotificationSoundStatus != 2) Thread.sleep(500);

				MediaPlayerNotification.setLooping(false);
				MediaPlayerNotification.seekTo(0);
				MediaPlayerNotification.start();
			}
			catch (Exception e) {
				writeToLog(LOG_SOURCE + "play notification sound error=" + e.getMessage());
			}

			return sounds[0];
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				getInstance().playNotificationSoundComplete(result);
			}
			catch (Exception e) {
				writeToLog(LOG_SOURCE + " post execute error=" + e.getMessage());
			}
		}

	}

	private class DownloadFile extends AsyncTask<String, Void, String> {

		@Override
		protected void onProgressUpdate(Void... values) {}

		@Override
		protected void onPostExecute(String p) {
			try {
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

				DownLoadURL   = "http://" + LicenseInfoHolder.AppServerDNS + ":" + LicenseInfoHolder.AppServerPort + "/MoREDownloads/SoundFiles/" + sounds[0];
				SoundOutputDir = FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds");

				File soundDir = new File(SoundOutputDir);
				File soundFile = new File(soundDir, sounds[0]);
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
