/*
 * Creates the SQLite schema the first time the database is opened. onCreate runs every
 * CREATE_TABLES statement in array order and then fills tripactivity with one row for each
 * activity in each language from the two tables below. The file name contains MoRE.AppId, so each
 * AppId gets its own database file. Because onCreate runs only for a database that does not exist
 * yet, and onUpgrade does nothing, a change to CREATE_TABLES or TRIPACTIVITIES reaches only newly
 * created databases unless DATABASE_VERSION is raised and onUpgrade handles it.
 */
package adlog.more.transport.data;

import adlog.more.transport.MoRE;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The MoRE database (more_&lt;AppId&gt;.db): one table per content provider table. Tripactivity
 * has no server file, so its rows are made here.
 */
public class MoREDatabase extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Raising it calls
	 * onUpgrade for existing databases, which does nothing here.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every table gets an _id INTEGER PRIMARY KEY AUTOINCREMENT column. None of the statements has
	 * a REFERENCES clause, so their order in the array does not matter for creation. Times such as
	 * createdtt are INTEGER columns, and many tables end with tobesend and senddtt. A new table
	 * must be added here and also be reachable through the content provider that uses the same
	 * table names.
	 */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE pdacentralpar (_id INTEGER PRIMARY KEY AUTOINCREMENT, timerstatusbarsec INTEGER, maxlogfilesizemb INTEGER, "
			+ "timergettaskssec INTEGER, timerlogpositionssec INTEGER, timergetpositionssec INTEGER, cleanupdaysshort INTEGER, "
			+ "cleanupdayslong INTEGER, timerprocesstaskssec INTEGER, timerresenddatamin INTEGER, timercleanupdatamin INTEGER, "
			+ "changedttallowed INTEGER, principallevel TEXT, mainmenuitem1 TEXT, mainmenuitem2 TEXT, mainmenuitem3 TEXT, "
			+ "mainmenuitem4 TEXT, mainmenuitem5 TEXT, mainmenuitem6 TEXT, mainmenuitem7 TEXT, mainmenuitem8 TEXT, "
			+ "plusmenuitem1 TEXT, plusmenuitem2 TEXT, plusmenuitem3 TEXT, plusmenuitem4 TEXT, plusmenuitem5 TEXT, "
			+ "plusmenuitem6 TEXT, plusmenuitem7 TEXT, plusmenuitem8 TEXT, minreqstoragespacemb INTEGER, "
			+ "maxnumberofinstallskips INTEGER, seeddataload INTEGER)",
		"CREATE TABLE pdadevicepar (_id INTEGER PRIMARY KEY AUTOINCREMENT, imagequalitypercent INTEGER, videoquality TEXT, "
			+ "imagesizewidth INTEGER, imagesizeheight INTEGER, maxvideofilesizemb INTEGER, moduletnt INTEGER, "
			+ "moduledagstaat INTEGER, modulemedia INTEGER, appdeviceid TEXT, appserverdns TEXT, appserverport TEXT, "
			+ "licclientcode TEXT, licuserid TEXT, licvalidity INTEGER, licvaliditytext TEXT, licdatefrom TEXT, "
			+ "licdateupto TEXT, liccheckdtt INTEGER, licprevcheckdtt INTEGER, liclicenseblocked INTEGER)",
		"CREATE TABLE pdaactivity (_id INTEGER PRIMARY KEY AUTOINCREMENT, activityid TEXT, description TEXT)",
		"CREATE TABLE pdadriver (_id INTEGER PRIMARY KEY AUTOINCREMENT, driverid TEXT, description TEXT, password TEXT)",
		"CREATE TABLE pdafillstation (_id INTEGER PRIMARY KEY AUTOINCREMENT, fillstationid TEXT, description TEXT)",
		"CREATE TABLE pdamsgtouser (_id INTEGER PRIMARY KEY AUTOINCREMENT, touserid TEXT, tousername TEXT)",
		"CREATE TABLE pdatelgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, telgroupid TEXT, description TEXT)",
		"CREATE TABLE pdatelnumber (_id INTEGER PRIMARY KEY AUTOINCREMENT, telnumberid TEXT, description TEXT, "
			+ "telnumber TEXT, telgroupid TEXT)",
		"CREATE TABLE pdatruck (_id INTEGER PRIMARY KEY AUTOINCREMENT, truckid TEXT, description TEXT, licenseplate TEXT)",
		"CREATE TABLE pdadatasource (_id INTEGER PRIMARY KEY AUTOINCREMENT, datasourcecode TEXT, description TEXT)",
		"CREATE TABLE pdaprincipal (_id INTEGER PRIMARY KEY AUTOINCREMENT, datasourcecode TEXT, principalcode TEXT, "
			+ "name TEXT, address1 TEXT, place TEXT)",
		"CREATE TABLE pdatrailer (_id INTEGER PRIMARY KEY AUTOINCREMENT, datasourcecode TEXT, trailerid TEXT, "
			+ "description TEXT, licenseplate TEXT)",
		"CREATE TABLE pdacleaning (_id INTEGER PRIMARY KEY AUTOINCREMENT, cleaningcode TEXT, description TEXT)",
		"CREATE TABLE pdascreenitem (_id INTEGER PRIMARY KEY AUTOINCREMENT, screencode TEXT, itemcode TEXT, visible INTEGER, "
			+ "mandatory INTEGER, setdefaultscreenvalue INTEGER, defaultscreenvalue TEXT, inputtype TEXT, "
			+ "includeincopy INTEGER, questiononfinish INTEGER, allowtimeadjustment INTEGER)",
		"CREATE TABLE pdaloadunloadlocation (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationcode TEXT, name TEXT, "
			+ "place TEXT, locationtype TEXT)",
		"CREATE TABLE tripactivity (_id INTEGER PRIMARY KEY AUTOINCREMENT, languagecode TEXT, tripactivityid TEXT, "
			+ "description TEXT)",
		"CREATE TABLE pdamsgin (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, createdtt INTEGER, fromuser TEXT, "
			+ "subject TEXT, messagetext TEXT, tobesend INTEGER, readdtt INTEGER, senddtt INTEGER)",
		"CREATE TABLE pdatask (_id INTEGER PRIMARY KEY AUTOINCREMENT, taskid TEXT, taskaction TEXT, taskvalue TEXT, "
			+ "tasktype INTEGER, timestamp INTEGER, status INTEGER, executionstartdtt INTEGER, executionfinishdtt INTEGER, "
			+ "tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE trip (_id INTEGER PRIMARY KEY AUTOINCREMENT, datasourcecode TEXT, tripid TEXT, "
			+ "principaldatasourcecode TEXT, principalcode TEXT, principalname TEXT, principaladdress TEXT, "
			+ "principalplace TEXT, tripinfo TEXT, description TEXT, driverid TEXT, truckid TEXT, plandate INTEGER, "
			+ "instructions TEXT, tripstatus TEXT)",
		"CREATE TABLE tripaction (_id INTEGER PRIMARY KEY AUTOINCREMENT, datasourcecode TEXT, tripid TEXT, tripactionid TEXT, "
			+ "plansequenceid INTEGER, tripactivityid TEXT, shipmentid TEXT, legid TEXT, fromorto TEXT, driverid TEXT, "
			+ "productdescription TEXT, actiondtt INTEGER, name TEXT, address1 TEXT, address2 TEXT, postalcode TEXT, "
			+ "place TEXT, countryid TEXT, phone TEXT, mobile TEXT, instructions TEXT, customerreference TEXT, "
			+ "weight INTEGER, principaldatasourcecode TEXT, principalcode TEXT, principalname TEXT, "
			+ "principaladdress TEXT, principalplace TEXT, customerinfo TEXT, loadunloadinfo TEXT, planstatus TEXT, "
			+ "actlogid INTEGER)",
		"CREATE TABLE regis (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, moreversion TEXT, createdtt INTEGER, "
			+ "driveridold TEXT, truckidold TEXT, driverid TEXT, truckid TEXT, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE gpspos (_id INTEGER PRIMARY KEY AUTOINCREMENT, createdtt INTEGER, driverid TEXT, truckid TEXT, "
			+ "trailerid TEXT, datasourcecode TEXT, tripid TEXT, gpsstatus INTEGER, gpslongitude INTEGER, "
			+ "gpslatitude INTEGER, direction INTEGER, speed INTEGER, distance INTEGER, gpsaccuracy REAL, "
			+ "gpssatellitesinview INTEGER, gpssatellitesinfix INTEGER, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE actlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, createdtt INTEGER, activityid TEXT, driverid TEXT, "
			+ "truckid TEXT, gpslongitude INTEGER, gpslatitude INTEGER, startdtt INTEGER, enddtt INTEGER, km INTEGER, "
			+ "fillstationid TEXT, fuelliters INTEGER, textremarks TEXT, mediafilenames TEXT, datasourcecode TEXT, "
			+ "tripid TEXT, tripactionid TEXT, tripactivityid TEXT, principalname TEXT, principaladdress TEXT, "
			+ "principalplace TEXT, tripinfo TEXT, documentnumber TEXT, weight INTEGER, tollcost REAL, trailerid TEXT, "
			+ "loadunloadinfo TEXT, fromplace TEXT, toplace TEXT, tripactionremarks TEXT, trailerdatasourcecode TEXT, "
			+ "trailerdescription TEXT, trailerlicenseplate TEXT, principaldatasourcecode TEXT, principalcode TEXT, "
			+ "tripdescription TEXT, startkm INTEGER, endkm INTEGER, cleaningcode TEXT, ontrailerdatasourcecode TEXT, "
			+ "ontrailerid TEXT, ontrailerdescription TEXT, ontrailerlicenseplate TEXT, truckfuellitersadblue INTEGER, "
			+ "coolerfuellitersdiesel INTEGER, cranefuellitersdiesel INTEGER, volumem3 REAL, nightspend INTEGER, "
			+ "locationname TEXT, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE msgout (_id INTEGER PRIMARY KEY AUTOINCREMENT, createdtt INTEGER, fromuserid TEXT, fromusername TEXT, "
			+ "touserid TEXT, tousername TEXT, subject TEXT, messagetext TEXT, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE mediainfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, createdtt INTEGER, "
			+ "gpslongitude INTEGER, gpslatitude INTEGER, address1 TEXT, address2 TEXT, postalcode TEXT, place TEXT, "
			+ "region TEXT, country TEXT, weathercondition TEXT, temperature TEXT, humidity TEXT, windcondition TEXT, "
			+ "weathericonpath TEXT, textremarks TEXT, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE docupload (_id INTEGER PRIMARY KEY AUTOINCREMENT, createdtt INTEGER, filename TEXT, docid TEXT, "
			+ "filetype TEXT, textremarks TEXT, tobesend INTEGER, senddtt INTEGER)",
		"CREATE TABLE pdadevicedisplaymetrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, createdtt INTEGER, licuserid TEXT, "
			+ "widthpixels INTEGER, heightpixels INTEGER, density REAL, densitydpi INTEGER, scaleddensity REAL, "
			+ "widthdp INTEGER, heightdp INTEGER, xdpi REAL, ydpi REAL, screenlayoutsize TEXT, tobesend INTEGER, "
			+ "senddtt INTEGER)",
		"CREATE TABLE installappupdate (_id INTEGER PRIMARY KEY AUTOINCREMENT, versioncode TEXT, versionname TEXT, "
			+ "filenameapk TEXT, downloadurl TEXT, filesizeinbytes INTEGER, messagetext TEXT, md5valuedownloadfile TEXT, "
			+ "createdtt INTEGER, tobedownloaded INTEGER, downloaddtt INTEGER, tobeinstalled INTEGER, installdtt INTEGER, "
			+ "downloadmanagerrefid INTEGER, downloadstartdtt INTEGER, downloadstatus TEXT, downloadstatusdtt INTEGER, "
			+ "downloadfinishdtt INTEGER, numberofinstallskips INTEGER)"
	};

	// Trip activities: id, then the description in NL, EN and DE
	private static final String[] LANGUAGES = { "NL", "EN", "DE" };
	/**
	 * Column 0 is the tripactivityid, and columns 1 to 3 follow the order of LANGUAGES. Each row
	 * therefore needs exactly LANGUAGES.length + 1 entries: a shorter row makes onCreate throw
	 * ArrayIndexOutOfBoundsException, and an extra entry is ignored. The 8 rows × 3 languages give
	 * 24 tripactivity rows.
	 */
	private static final String[][] TRIPACTIVITIES = {
		{ "BR", "Begin rit", "Start trip", "Fahrtbeginn" },
		{ "ER", "Einde rit", "End trip", "Fahrtende" },
		{ "LA", "Laden", "Loading", "Laden" },
		{ "LO", "Lossen", "Unloading", "Entladen" },
		{ "AN", "Aankoppelen", "Coupling", "Ankuppeln" },
		{ "AF", "Afkoppelen", "Uncoupling", "Abkuppeln" },
		{ "RD", "Rijden", "Driving", "Fahren" },
		{ "WA", "Wachten", "Waiting", "Warten" }
	};

	public MoREDatabase(Context context) {
		// The name is built when the helper is constructed, so MoRE.AppId must be set first. If it
		// is null at that moment, Java string concatenation gives the file name more_null.db.
		super(context, "more_" + MoRE.AppId + ".db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside one transaction, so an exception from any
		// statement rolls back the whole schema and the seeded rows, and the next open tries
		// again.
		for (String createTable : CREATE_TABLES) {
			db.execSQL(createTable);
		}
		for (String[] tripActivity : TRIPACTIVITIES) {
			// i indexes LANGUAGES, and its description is at i + 1. For example, row "LA" with i =
			// 1 stores languagecode EN with the description "Loading".
			for (int i = 0; i < LANGUAGES.length; i++) {
				ContentValues values = new ContentValues();
				values.put("languagecode", LANGUAGES[i]);
				values.put("tripactivityid", tripActivity[0]);
				values.put("description", tripActivity[i + 1]);
				// A fresh ContentValues is made for each row. The row id that insert returns, -1
				// on failure, is not checked, so a failed row is simply missing.
				db.insert("tripactivity", null, values);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema: nothing to upgrade.
	}
}
