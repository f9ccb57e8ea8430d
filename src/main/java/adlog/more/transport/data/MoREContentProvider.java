package adlog.more.transport.data;

import adlog.more.transport.MoRE;
import adlog.more.transport.R;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.rest.FileHandlerFactory;
import adlog.moreframework.rest.RESTfulContentProvider;
import adlog.moreframework.rest.ResponseHandler;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide access content providers for the MoRE task database.<br>
 * <i>* Note:</i> delegated heavy lifting to MoRE Framework=>{@link adlog.moreframework.rest.RESTfulContentProvider}
 */

public class MoREContentProvider extends RESTfulContentProvider {
  private MoREDatabase DB;
  private SQLiteDatabase DbSql;

  /**
   * Overwrite default value for cache dir.
   */
  private final static String FILE_CACHE_DIR = "/data/data/adlog.more." + MoRE.AppId + ".data/file_cache";

  public MoREContentProvider() {
    super(new FileHandlerFactory(FILE_CACHE_DIR));
  }

  public MoREContentProvider(Context context) {
    super(new FileHandlerFactory(FILE_CACHE_DIR));
    init();
  }

  private void init() {
    this.mFileHandlerFactory = new FileHandlerFactory(FILE_CACHE_DIR);
  }

  @Override
  public boolean onCreate() {
    DB = new MoREDatabase(getContext());
    DbSql = DB.getWritableDatabase();
    init();
    return (DB == null) ? false : true;
  }

  @Override
  public SQLiteDatabase getDatabase() {
    return (DbSql);
  }

  /**
   * Determine the MIME type of the requested URI.
   * @param uri
   * @return
   */
  @Override
  public String getType(Uri uri) {
    String MimeType = null;
    switch (sURIMatcher.match(uri)) {
    case CLOSE_DB:
      MimeType = CONTENT_TYPE_CLOSE_DB;
      break;
    case OPEN_DB:
      MimeType = CONTENT_TYPE_OPEN_DB;
      break;
    case TRIPACTIVITY:
      MimeType = CONTENT_TYPE_TRIPACTIVITY;
      break;
    case TRIPACTIVITY_ID:
      MimeType = CONTENT_ITEM_TYPE_TRIPACTIVITY;
      break;
    case PDAACTIVITY:
      MimeType = CONTENT_TYPE_PDAACTIVITY;
      break;
    case PDAACTIVITY_ID:
      MimeType = CONTENT_ITEM_TYPE_PDAACTIVITY;
      break;
    case PDAACTIVITY_WS:
      MimeType = CONTENT_TYPE_PDAACTIVITY_WS;
      break;
    case PDACENTRALPAR:
      MimeType = CONTENT_TYPE_PDACENTRALPAR;
      break;
    case PDACENTRALPAR_ID:
      MimeType = CONTENT_ITEM_TYPE_PDACENTRALPAR;
      break;
    case PDACENTRALPAR_WS:
      MimeType = CONTENT_TYPE_PDACENTRALPAR_WS;
      break;
    case PDADEVICEPAR:
      MimeType = CONTENT_TYPE_PDADEVICEPAR;
      break;
    case PDADEVICEPAR_ID:
      MimeType = CONTENT_ITEM_TYPE_PDADEVICEPAR;
      break;
    case PDADEVICEPAR_WS:
      MimeType = CONTENT_TYPE_PDADEVICEPAR_WS;
      break;
    case PDADRIVER:
      MimeType = CONTENT_TYPE_PDADRIVER;
      break;
    case PDADRIVER_ID:
      MimeType = CONTENT_ITEM_TYPE_PDADRIVER;
      break;
    case PDADRIVER_WS:
      MimeType = CONTENT_TYPE_PDADRIVER_WS;
      break;
    case PDAFILLSTATION:
      MimeType = CONTENT_TYPE_PDAFILLSTATION;
      break;
    case PDAFILLSTATION_ID:
      MimeType = CONTENT_ITEM_TYPE_PDAFILLSTATION;
      break;
    case PDAFILLSTATION_WS:
      MimeType = CONTENT_TYPE_PDAFILLSTATION_WS;
      break;
    case PDATELGROUP:
      MimeType = CONTENT_TYPE_PDATELGROUP;
      break;
    case PDATELGROUP_ID:
      MimeType = CONTENT_ITEM_TYPE_PDATELGROUP;
      break;
    case PDATELGROUP_WS:
      MimeType = CONTENT_TYPE_PDATELGROUP_WS;
      break;
    case PDAMSGTOUSER:
      MimeType = CONTENT_TYPE_PDAMSGTOUSER;
      break;
    case PDAMSGTOUSER_ID:
      MimeType = CONTENT_ITEM_TYPE_PDAMSGTOUSER;
      break;
    case PDAMSGTOUSER_WS:
      MimeType = CONTENT_TYPE_PDAMSGTOUSER_WS;
      break;
    case PDATELNUMBER:
      MimeType = CONTENT_TYPE_PDATELNUMBER;
      break;
    case PDATELNUMBER_ID:
      MimeType = CONTENT_ITEM_TYPE_PDATELNUMBER;
      break;
    case PDATELNUMBER_WS:
      MimeType = CONTENT_TYPE_PDATELNUMBER_WS;
      break;
    case PDATRUCK:
      MimeType = CONTENT_TYPE_PDATRUCK;
      break;
    case PDATRUCK_ID:
      MimeType = CONTENT_ITEM_TYPE_PDATRUCK;
      break;
    case PDATRUCK_WS:
      MimeType = CONTENT_TYPE_PDATRUCK_WS;
      break;
    case PDADATASOURCE:
      MimeType = CONTENT_TYPE_PDADATASOURCE;
      break;
    case PDADATASOURCE_ID:
      MimeType = CONTENT_ITEM_TYPE_PDADATASOURCE;
      break;
    case PDADATASOURCE_WS:
      MimeType = CONTENT_TYPE_PDADATASOURCE_WS;
      break;
    case PDAPRINCIPAL:
      MimeType = CONTENT_TYPE_PDAPRINCIPAL;
      break;
    case PDAPRINCIPAL_ID:
      MimeType = CONTENT_ITEM_TYPE_PDAPRINCIPAL;
      break;
    case PDAPRINCIPAL_WS:
      MimeType = CONTENT_TYPE_PDAPRINCIPAL_WS;
      break;
    case PDATRAILER:
      MimeType = CONTENT_TYPE_PDATRAILER;
      break;
    case PDATRAILER_ID:
      MimeType = CONTENT_ITEM_TYPE_PDATRAILER;
      break;
    case PDATRAILER_WS:
      MimeType = CONTENT_TYPE_PDATRAILER_WS;
      break;
    case PDACLEANING:
      MimeType = CONTENT_TYPE_PDACLEANING;
      break;
    case PDACLEANING_ID:
      MimeType = CONTENT_ITEM_TYPE_PDACLEANING;
      break;
    case PDACLEANING_WS:
      MimeType = CONTENT_TYPE_PDACLEANING_WS;
      break;
    case PDASCREENITEM:
      MimeType = CONTENT_TYPE_PDASCREENITEM;
      break;
    case PDASCREENITEM_ID:
      MimeType = CONTENT_ITEM_TYPE_PDASCREENITEM;
      break;
    case PDASCREENITEM_WS:
      MimeType = CONTENT_TYPE_PDASCREENITEM_WS;
      break;
    case PDALOADUNLOADLOCATION:
      MimeType = CONTENT_TYPE_PDALOADUNLOADLOCATION;
      break;
    case PDALOADUNLOADLOCATION_ID:
      MimeType = CONTENT_ITEM_TYPE_PDALOADUNLOADLOCATION;
      break;
    case PDALOADUNLOADLOCATION_WS:
      MimeType = CONTENT_TYPE_PDALOADUNLOADLOCATION_WS;
      break;
    case PDATASK:
      MimeType = CONTENT_TYPE_PDATASK;
      break;
    case PDATASK_ID:
      MimeType = CONTENT_ITEM_TYPE_PDATASK;
      break;
    case PDATASK_WS:
      MimeType = CONTENT_TYPE_PDATASK_WS;
      break;
    case PDATASK_DBWS:
      MimeType = CONTENT_TYPE_PDATASK_DBWS;
      break;
    case PDAMSGIN:
      MimeType = CONTENT_TYPE_PDAMSGIN;
      break;
    case PDAMSGIN_ID:
      MimeType = CONTENT_ITEM_TYPE_PDAMSGIN;
      break;
    case PDAMSGIN_WS:
      MimeType = CONTENT_TYPE_PDAMSGIN_WS;
      break;
    case PDAMSGIN_DBWS:
      MimeType = CONTENT_TYPE_PDAMSGIN_DBWS;
      break;
    case TRIP:
      MimeType = CONTENT_TYPE_TRIP;
      break;
    case TRIP_ID:
      MimeType = CONTENT_ITEM_TYPE_TRIP;
      break;
    case TRIP_WS:
      MimeType = CONTENT_TYPE_TRIP_WS;
      break;
    case TRIPACTION:
      MimeType = CONTENT_TYPE_TRIPACTION;
      break;
    case TRIPACTION_ID:
      MimeType = CONTENT_ITEM_TYPE_TRIPACTION;
      break;
    case TRIPACTION_WS:
      MimeType = CONTENT_TYPE_TRIPACTION_WS;
      break;
    case INSTALLAPPUPDATE:
      MimeType = CONTENT_TYPE_INSTALLAPPUPDATE;
      break;
    case INSTALLAPPUPDATE_ID:
      MimeType = CONTENT_ITEM_TYPE_INSTALLAPPUPDATE;
      break;
    case REQUESTLICENSE_WS:
      MimeType = CONTENT_TYPE_REQUESTLICENSE_WS;
      break;
    case ACTIVATELICENSE_WS:
      MimeType = CONTENT_TYPE_ACTIVATELICENSE_WS;
      break;
    case CHECKLICENSE_WS:
      MimeType = CONTENT_TYPE_CHECKLICENSE_WS;
      break;
    case GETAPPUPDATE_WS:
      MimeType = CONTENT_TYPE_GETAPPUPDATE_WS;
      break;
    case REGIS:
      MimeType = CONTENT_TYPE_REGIS;
      break;
    case REGIS_ID:
      MimeType = CONTENT_ITEM_TYPE_REGIS;
      break;
    case REGIS_DBWS:
      MimeType = CONTENT_TYPE_REGIS_DBWS;
      break;
    case GPSPOS:
      MimeType = CONTENT_TYPE_GPSPOS;
      break;
    case GPSPOS_ID:
      MimeType = CONTENT_ITEM_TYPE_GPSPOS;
      break;
    case GPSPOS_DBWS:
      MimeType = CONTENT_TYPE_GPSPOS_DBWS;
      break;
    case ACTLOG:
      MimeType = CONTENT_TYPE_ACTLOG;
      break;
    case ACTLOG_ID:
      MimeType = CONTENT_ITEM_TYPE_ACTLOG;
      break;
    case ACTLOG_DBWS:
      MimeType = CONTENT_TYPE_ACTLOG_DBWS;
      break;
    case MSGOUT:
      MimeType = CONTENT_TYPE_MSGOUT;
      break;
    case MSGOUT_ID:
      MimeType = CONTENT_ITEM_TYPE_MSGOUT;
      break;
    case MSGOUT_DBWS:
      MimeType = CONTENT_TYPE_MSGOUT_DBWS;
      break;
    case MEDIAINFO:
      MimeType = CONTENT_TYPE_MEDIAINFO;
      break;
    case MEDIAINFO_ID:
      MimeType = CONTENT_ITEM_TYPE_MEDIAINFO;
      break;
    case MEDIAINFO_DBWS:
      MimeType = CONTENT_TYPE_MEDIAINFO_DBWS;
      break;
    case DOCUPLOAD:
      MimeType = CONTENT_TYPE_DOCUPLOAD;
      break;
    case DOCUPLOAD_ID:
      MimeType = CONTENT_ITEM_TYPE_DOCUPLOAD;
      break;
    case DOCUPLOAD_DBWS:
      MimeType = CONTENT_TYPE_DOCUPLOAD_DBWS;
      break;
    case PDADEVICEDISPLAYMETRICS:
      MimeType = CONTENT_TYPE_PDADEVICEDISPLAYMETRICS;
      break;
    case PDADEVICEDISPLAYMETRICS_ID:
      MimeType = CONTENT_ITEM_TYPE_PDADEVICEDISPLAYMETRICS;
      break;
    case PDADEVICEDISPLAYMETRICS_DBWS:
      MimeType = CONTENT_TYPE_PDADEVICEDISPLAYMETRICS_DBWS;
      break;
    case ACTLOG_BONNUMMER:
      MimeType = CONTENT_TYPE_ACTLOG_BONNUMMER;
      break;
    }
    return MimeType;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int rowsDeleted = 0;
    String id = null;
    String cTable1 = "<LEEG>", cTable2 = "<LEEG>";
    List<String> segs = new ArrayList<String>();
    segs = uri.getPathSegments();
    cTable1 = segs.get(segs.size() - 1);
    if (segs.size() > 1)
      cTable2 = segs.get(segs.size() - 2);
    MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                        + "]: DELETE: table=" + cTable1 + " cTable2=" + cTable2 + " selection=" + selection);
    int uriType = sURIMatcher.match(uri);
    switch (uriType) {
    case PDASCREENITEM:
    case PDATRUCK:
    case PDATELNUMBER:
    case PDATELGROUP:
    case PDADRIVER:
    case PDAFILLSTATION:
    case PDACENTRALPAR:
    case PDAMSGTOUSER:
    case PDAACTIVITY:
    case TRIPACTIVITY:
    case PDATASK:
    case PDAMSGIN:
    case TRIP:
    case TRIPACTION:
    case REGIS:
    case GPSPOS:
    case ACTLOG:
    case PDADEVICEPAR:
    case MSGOUT:
    case DOCUPLOAD:
    case MEDIAINFO:
    case PDAPRINCIPAL:
    case PDATRAILER:
    case PDACLEANING:
    case PDADATASOURCE:
    case PDALOADUNLOADLOCATION:
    case PDADEVICEDISPLAYMETRICS:
    case INSTALLAPPUPDATE:
      rowsDeleted = DbSql.delete(cTable1, selection, selectionArgs);
      getContext().getContentResolver().notifyChange(uri, null);
      break;
    case PDASCREENITEM_ID:
    case PDATRUCK_ID:
    case PDATELNUMBER_ID:
    case PDATELGROUP_ID:
    case PDADRIVER_ID:
    case PDAFILLSTATION_ID:
    case PDACENTRALPAR_ID:
    case PDAMSGTOUSER_ID:
    case PDAACTIVITY_ID:
    case TRIPACTIVITY_ID:
    case PDATASK_ID:
    case PDAMSGIN_ID:
    case TRIP_ID:
    case TRIPACTION_ID:
    case REGIS_ID:
    case GPSPOS_ID:
    case ACTLOG_ID:
    case PDADEVICEPAR_ID:
    case MSGOUT_ID:
    case DOCUPLOAD_ID:
    case MEDIAINFO_ID:
    case PDAPRINCIPAL_ID:
    case PDATRAILER_ID:
    case PDACLEANING_ID:
    case PDADATASOURCE_ID:
    case PDALOADUNLOADLOCATION_ID:
    case INSTALLAPPUPDATE_ID:
    case PDADEVICEDISPLAYMETRICS_ID:
      id = uri.getLastPathSegment();
      if (TextUtils.isEmpty(selection)) {
        rowsDeleted = DbSql.delete(cTable2, "_id=" + id, null);
      } else {
        rowsDeleted = DbSql.delete(cTable2, selection + " and _id=" + id, selectionArgs);
      }
      getContext().getContentResolver().notifyChange(uri, null);
      break;
    default:
      throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
    }
    return rowsDeleted;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = 0;
    String _id_pdatask = uri.getQueryParameter("_id_pdatask") != null ? uri.getQueryParameter("_id_pdatask") : "";
    String cTable = "";
    List<String> segs = new ArrayList<String>();
    segs = uri.getPathSegments();
    cTable = segs.get(segs.size() - 1);
    MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                        + "]: INSERT: table=" + cTable);
    MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                        + "]: " + uri.toString());

    try {
      switch (sURIMatcher.match(uri)) {
      /* Plain inserts */
      case PDASCREENITEM:
      case PDATRUCK:
      case PDATELNUMBER:
      case PDATELGROUP:
      case PDADRIVER:
      case PDAFILLSTATION:
      case PDACENTRALPAR:
      case PDAMSGTOUSER:
      case PDAACTIVITY:
      case TRIPACTIVITY:
      case PDATASK:
      case PDAMSGIN:
      case TRIP:
      case TRIPACTION:
      case GPSPOS:
      case PDADEVICEPAR:
      case PDAPRINCIPAL:
      case PDATRAILER:
      case PDACLEANING:
      case PDADATASOURCE:
      case PDALOADUNLOADLOCATION:
      case INSTALLAPPUPDATE:
        id = DbSql.insertOrThrow(cTable, null, values);
        break;
      /* Inserts die ook naar de server verstuurd worden (behalve mediainfo) */
      case REGIS:
      case ACTLOG:
      case MSGOUT:
      case MEDIAINFO:
      case DOCUPLOAD:
      case PDADEVICEDISPLAYMETRICS:
        id = DbSql.insertOrThrow(cTable, null, values);
        if ((id > 0) && (sURIMatcher.match(uri) != MEDIAINFO)) {
          values.put("_id", id);
          try {
            processUpdates(cTable, values, _id_pdatask);
          } catch (Exception e) {
            MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                                + "]: " + cTable + " err=" + e.getMessage());
          }
        }
        break;
      case CLOSE_DB:
        DbSql.close();
        break;
      case OPEN_DB:
        DbSql = SQLiteDatabase.openDatabase("/data/data/adlog.more." + MoRE.AppId
                                        + "/databases/more_" + MoRE.AppId + ".db", null, SQLiteDatabase.OPEN_READWRITE);
        break;
      }
      if (id > 0) {
        Uri newUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
      }
    } catch (SQLiteConstraintException e) {
      MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                          + "]: " + cTable
                          + " Constraint fout. Record kan niet toegevoegd worden! err="
                          + e.getMessage());
    } catch (Exception e) {
      MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                          + "]: " + cTable + " err=" + e.getMessage());
    }
    if ((sURIMatcher.match(uri) == REGIS_DBWS) ||
        (sURIMatcher.match(uri) == ACTLOG_DBWS) ||
        (sURIMatcher.match(uri) == GPSPOS_DBWS) ||
        (sURIMatcher.match(uri) == MSGOUT_DBWS) ||
        (sURIMatcher.match(uri) == MEDIAINFO_DBWS) ||
        (sURIMatcher.match(uri) == PDAMSGIN_DBWS) ||
        (sURIMatcher.match(uri) == DOCUPLOAD_DBWS) ||
        (sURIMatcher.match(uri) == PDADEVICEDISPLAYMETRICS_DBWS) ||
        (sURIMatcher.match(uri) == PDATASK_DBWS)) {
      // tabelnaam zonder "_dbws"
      cTable = uri.getLastPathSegment().substring(0,
                                                  uri.getLastPathSegment()
                                                      .length() - 5);
      processUpdates(cTable, values, _id_pdatask);
    }
    return null;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    Cursor cursor = null;
    String id = null;
    String cTable1 = "<LEEG>", cTable2 = "<LEEG>";
    String _id_pdatask = uri.getQueryParameter("_id_pdatask") != null ? uri.getQueryParameter("_id_pdatask") : "";
    String _taskvalue_pdatask = uri.getQueryParameter("_taskvalue_pdatask") != null ? uri.getQueryParameter("_taskvalue_pdatask") : "";
    List<String> segs = new ArrayList<String>();

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    segs = uri.getPathSegments();
    cTable1 = segs.get(segs.size() - 1);
    if (segs.size() > 1)
      cTable2 = segs.get(segs.size() - 2);
    boolean webServiceCall = (cTable1.endsWith("_ws") || cTable2.endsWith("_ws")) ? true : false;
    /*
     * actlog_bonnummer: actlog gegroepeerd op documentnumber
     */
    String groupBy = null;
    if (cTable1.equalsIgnoreCase("actlog_bonnummer")) {
      cTable1 = "actlog";
      groupBy = "documentnumber";
    }

    /* initial query builder setup */
    try {
      switch (sURIMatcher.match(uri)) {
      case PDASCREENITEM:
      case PDATRUCK:
      case PDATELNUMBER:
      case PDATELGROUP:
      case PDADRIVER:
      case PDAFILLSTATION:
      case PDACENTRALPAR:
      case PDAMSGTOUSER:
      case PDAACTIVITY:
      case TRIPACTIVITY:
      case PDATASK:
      case PDAMSGIN:
      case TRIP:
      case TRIPACTION:
      case REGIS:
      case GPSPOS:
      case ACTLOG:
      case PDADEVICEPAR:
      case MSGOUT:
      case MEDIAINFO:
      case DOCUPLOAD:
      case PDAPRINCIPAL:
      case PDATRAILER:
      case PDACLEANING:
      case PDADATASOURCE:
      case PDALOADUNLOADLOCATION:
      case PDADEVICEDISPLAYMETRICS:
      case INSTALLAPPUPDATE:
      case ACTLOG_BONNUMMER:
        queryBuilder.setTables(cTable1);
        break;
      case PDASCREENITEM_ID:
      case PDATRUCK_ID:
      case PDATELNUMBER_ID:
      case PDATELGROUP_ID:
      case PDADRIVER_ID:
      case PDAFILLSTATION_ID:
      case PDACENTRALPAR_ID:
      case PDAMSGTOUSER_ID:/* use cTable2! */
      case PDAACTIVITY_ID:
      case TRIPACTIVITY_ID:/* [NO Web Service call with _ID !!!] */
      case PDATASK_ID:
      case PDAMSGIN_ID:
      case TRIP_ID:
      case TRIPACTION_ID:
      case REGIS_ID:
      case GPSPOS_ID:
      case ACTLOG_ID:
      case PDADEVICEPAR_ID:
      case MSGOUT_ID:
      case DOCUPLOAD_ID:
      case MEDIAINFO_ID:
      case PDAPRINCIPAL_ID:
      case PDATRAILER_ID:
      case PDACLEANING_ID:
      case PDADATASOURCE_ID:
      case PDALOADUNLOADLOCATION_ID:
      case INSTALLAPPUPDATE_ID:
      case PDADEVICEDISPLAYMETRICS_ID:
        queryBuilder.setTables(cTable2);
        break;
      case REGIS_DBWS:
        queryBuilder.setTables("regis");
        break;
      case ACTLOG_DBWS:
        queryBuilder.setTables("actlog");
        break;
      case GPSPOS_DBWS:
        queryBuilder.setTables("gpspos");
        break;
      case MSGOUT_DBWS:
        queryBuilder.setTables("msgout");
        break;
      case MEDIAINFO_DBWS:
        queryBuilder.setTables("mediainfo");
        break;
      case PDATASK_DBWS:
        queryBuilder.setTables("pdatask");
        break;
      case PDAMSGIN_DBWS:
        queryBuilder.setTables("pdamsgin");
        break;
      case PDADEVICEDISPLAYMETRICS_DBWS:
        queryBuilder.setTables("pdadevicedisplaymetrics");
        break;
      }
      /*
       * Is the selection statement used for a single (one) record? If so, then
       * ADD the "=<rec-id>" condition
       */
      switch (sURIMatcher.match(uri)) {
      case PDASCREENITEM_ID:
      case PDATRUCK_ID:
      case PDATELNUMBER_ID:
      case PDATELGROUP_ID:
      case PDADRIVER_ID:
      case PDAFILLSTATION_ID:
      case PDACENTRALPAR_ID:
      case PDAMSGTOUSER_ID:
      case PDAACTIVITY_ID:
      case TRIPACTIVITY_ID:
      case PDATASK_ID:
      case PDAMSGIN_ID:
      case TRIP_ID:
      case TRIPACTION_ID:
      case REGIS_ID:
      case GPSPOS_ID:
      case ACTLOG_ID:
      case PDADEVICEPAR_ID:
      case MSGOUT_ID:
      case DOCUPLOAD_ID:
      case MEDIAINFO_ID:
      case PDAPRINCIPAL_ID:
      case PDATRAILER_ID:
      case PDACLEANING_ID:
      case PDADATASOURCE_ID:
      case PDALOADUNLOADLOCATION_ID:
      case INSTALLAPPUPDATE_ID:
      case PDADEVICEDISPLAYMETRICS_ID:
        id = uri.getLastPathSegment();
        queryBuilder.appendWhere("_id=" + id);
        break;
      }

      if (!webServiceCall) { // Behalve bij een webservice call
        cursor = queryBuilder.query(DB.getReadableDatabase(), projection, selection, selectionArgs, groupBy, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
      }

      /*
       * Hieronder WebService calls verzorgen.
       * Gaat o.b.v. inhoud uri!
       */
      switch (sURIMatcher.match(uri)) {
      case PDATASK_WS:
        String URIGetT = "http://" + MoRE.LicenseInfoHolder.AppServerDNS + ":" + MoRE.LicenseInfoHolder.AppServerPort
                             + "/MoREAppsWebServer/rest/gettasks?"
                             + "clientcode=" + URLEncoder.encode(MoRE.LicenseInfoHolder.ClientCode, "UTF-8") + "&"
                             + "userid=" + URLEncoder.encode(MoRE.LicenseInfoHolder.UserId, "UTF-8");
        if (!MoRE.LicenseInfoHolder.LicenseBlocked) asyncQueryRequest(URIGetT, URIGetT);
        break;
      case PDATRUCK_WS:
      case PDATELNUMBER_WS:
      case PDATELGROUP_WS:
      case PDAFILLSTATION_WS:
      case PDADRIVER_WS:
      case PDACENTRALPAR_WS:
      case PDAMSGTOUSER_WS:
      case PDASCREENITEM_WS:
      case PDALOADUNLOADLOCATION_WS:
      case PDATRAILER_WS:
      case PDAPRINCIPAL_WS:
      case PDADATASOURCE_WS:
      case PDAACTIVITY_WS:
      case PDADEVICEPAR_WS:
      case PDAMSGIN_WS:
      case TRIP_WS:
      case TRIPACTION_WS:
      case PDACLEANING_WS:
        String cTableShort = uri.getLastPathSegment().substring(0, uri.getLastPathSegment().length() - 3); // zonder _ws
        String URIGet = "http://" + MoRE.LicenseInfoHolder.AppServerDNS + ":" + MoRE.LicenseInfoHolder.AppServerPort
                            + "/MoREAppsWebServer/rest/xferpdadatafile?"
                            + "clientcode=" + URLEncoder.encode(MoRE.LicenseInfoHolder.ClientCode, "UTF-8") + "&"
                            + "userid=" + URLEncoder.encode(MoRE.LicenseInfoHolder.UserId, "UTF-8") + "&"
                            + "action=get&"
                            + "filename=" + cTableShort + "&"
                            + "_id_pdatask=" + _id_pdatask;
        if (!MoRE.LicenseInfoHolder.LicenseBlocked) asyncQueryRequest(URIGet, URIGet);
        break;
      case ACTIVATELICENSE_WS:
        String AppDeviceId = URLEncoder.encode(MoRE.AppDeviceId, "UTF-8");
        String URIActivateLic = "http://" + MoRE.LicenseServerDNS + ":" + MoRE.LicenseServerPort
                                                   + "/MoREAppsWebServer/rest/"
                                                   + "getlicenseinfo" + "?"
                                                   + "appid=" + MoRE.AppId + "&"
                                                   + "appdeviceid=" + AppDeviceId;
        asyncQueryRequest(URIActivateLic, URIActivateLic);
        break;
      case REQUESTLICENSE_WS:
        String RequestAppDeviceId = URLEncoder.encode(MoRE.AppDeviceId, "UTF-8");
        String naam = URLEncoder.encode(MoRE.LicenseInfoHolder.ClientName, "UTF-8");
        String telefoon = URLEncoder.encode(MoRE.LicenseInfoHolder.ClientPhone, "UTF-8");
        String email = URLEncoder.encode(MoRE.LicenseInfoHolder.ClientEmail, "UTF-8");
        String modules = "basis" + (MoRE.LicenseInfoHolder.ModuleTT ? ";tnt" : "")
        									 + (MoRE.LicenseInfoHolder.ModuleMedia ? ";media" : "")
        									 + (MoRE.LicenseInfoHolder.ModuleDagstaat ? ";dagstaat" : "");
        String URIRequestLic = "http://" + MoRE.LicenseServerDNS + ":" + MoRE.LicenseServerPort
                                                   + "/MoREAppsWebServer/rest/"
                                                   + "sendlicenserequest" + "?"
                                                   + "appid=" + MoRE.AppId + "&"
                                                   + "appdeviceid=" + RequestAppDeviceId + "&"
                                                   + "naam=" + naam + "&"
                                                   + "telefoon=" + telefoon + "&"
                                                   + "email=" + email + "&"
                                                   + "modules=" + modules;
        asyncQueryRequest(URIRequestLic, URIRequestLic);
        break;
      case CHECKLICENSE_WS:
        String AppDeviceId2 = URLEncoder.encode(MoRE.AppDeviceId, "UTF-8");
        String AppCheckId = URLEncoder.encode(MoRE.AppCheckId, "UTF-8");
        String URICheckLic = "http://" + MoRE.LicenseServerDNS + ":" + MoRE.LicenseServerPort
                                                 + "/MoREAppsWebServer/rest/"
                                                 + "checklicense" + "?"
                                                 + "appid=" + MoRE.AppId + "&"
                                                 + "appdeviceid=" + AppDeviceId2 + "&"
                                                 + "appcheckid=" + AppCheckId;
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: " + cTable1
                            + "asyncQueryRequest CHECKLICENSE_WS URIGet=" + URICheckLic.toString());
        asyncQueryRequest(URICheckLic, URICheckLic);
        break;
      case GETAPPUPDATE_WS:
        String URIAppUpdate = "http://" + MoRE.LicenseInfoHolder.AppServerDNS + ":" + MoRE.LicenseInfoHolder.AppServerPort
                                      + "/MoREAppsWebServer/rest/" + "getappupdate" + "?"
                                      + "clientcode=" + URLEncoder.encode(MoRE.LicenseInfoHolder.ClientCode, "UTF-8") + "&"
                                      + "userid=" + URLEncoder.encode(MoRE.LicenseInfoHolder.UserId, "UTF-8") + "&"
                                      + "filenameapkinfo=" + _taskvalue_pdatask + "&" // Meegegeven
        + "_id_pdatask=" + _id_pdatask;
        if (!MoRE.LicenseInfoHolder.LicenseBlocked) asyncQueryRequest(URIAppUpdate, URIAppUpdate);
        break;
      }
    } catch (Exception e) {
      StringWriter writer = new StringWriter();
      e.printStackTrace(new PrintWriter(writer));
      String stacktrace = writer.toString();
      MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                          + "]: " + cTable1
                          + " Record kan niet gequeried worden! err=" + stacktrace);
    }
    return (cursor);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    int rowsUpdated = 0;
    String id = null;
    String cTable1 = "<LEEG>", cTable2 = "<LEEG>";
    List<String> segs = new ArrayList<String>();
    segs = uri.getPathSegments();
    cTable1 = segs.get(segs.size() - 1);
    if (segs.size() > 1) cTable2 = segs.get(segs.size() - 2);
    MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                        + "]: UPDATE: table1=" + cTable1 + " cTable2=" + cTable2 + " selection=" + selection);
    MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                        + "]: UPDATE: table1=" + cTable1 + " cTable2=" + cTable2 + " uri=" + uri.toString());
    try {
      switch (sURIMatcher.match(uri)) {
      case PDASCREENITEM_ID:
      case PDATRUCK_ID:
      case PDATELNUMBER_ID:
      case PDATELGROUP_ID:
      case PDADRIVER_ID:
      case PDAFILLSTATION_ID:
      case PDACENTRALPAR_ID:
      case PDAMSGTOUSER_ID:
      case PDAACTIVITY_ID:
      case PDADEVICEPAR_ID:
      case PDAPRINCIPAL_ID:
      case PDATRAILER_ID:
      case PDACLEANING_ID:
      case PDADATASOURCE_ID:
      case TRIPACTIVITY_ID:
      case PDALOADUNLOADLOCATION_ID:
        id = uri.getLastPathSegment();
        StringBuilder modSelection = new StringBuilder("_id=" + id);
        if (!TextUtils.isEmpty(selection)) {
          modSelection.append(" AND " + selection);
        }
        rowsUpdated = DbSql.update(cTable2, values, modSelection.toString(), selectionArgs);
        break;
      case PDACENTRALPAR:
      case PDATASK:
      case PDAMSGIN:
      case TRIP:
      case TRIPACTION:
      case REGIS:
      case GPSPOS:
      case ACTLOG:
      case PDADEVICEPAR:
      case MSGOUT:
      case DOCUPLOAD:
      case MEDIAINFO:
      case INSTALLAPPUPDATE:
      case PDADEVICEDISPLAYMETRICS:
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: UPDATE zonder ID: table1=" + cTable1 + " cTable2=" + cTable2
                            + " selection=" + selection);
        rowsUpdated = DbSql.update(cTable1, values, selection, selectionArgs);
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: UPDATE zonder ID: table1=" + cTable1 + " cTable2=" + cTable2
                            + " rowsAffected=" + rowsUpdated);
        break;
      case PDATASK_ID:
      case PDAMSGIN_ID:
      case TRIP_ID:
      case TRIPACTION_ID:
      case REGIS_ID:
      case GPSPOS_ID:
      case ACTLOG_ID:
      case MSGOUT_ID:
      case DOCUPLOAD_ID:
      case MEDIAINFO_ID:
      case INSTALLAPPUPDATE_ID:
      case PDADEVICEDISPLAYMETRICS_ID:
        String DB_id = uri.getLastPathSegment();
        modSelection = new StringBuilder("_id=" + DB_id);
        if (!TextUtils.isEmpty(selection)) {
          modSelection.append(" AND " + selection);
        }
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: UPDATE met ID: table1=" + cTable1 + " cTable2=" + cTable2
                            + " modSelection=" + modSelection);
        rowsUpdated = DbSql.update(cTable2, values, modSelection.toString(), selectionArgs);
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: UPDATE met ID: table1=" + cTable1 + " cTable2=" + cTable2
                            + " rowsAffected=" + rowsUpdated);
        // Gelezen berichten en taken met status 0 worden naar de server verstuurd
        if (((values.get("readdtt") != null) && (cTable2.equalsIgnoreCase("pdamsgin"))) ||
            ((cTable2.equalsIgnoreCase("pdatask")) && (values.get("status") != null)
                 && (values.getAsInteger("status") == 0))) {
          values.put("_id", Long.valueOf(DB_id));
          processUpdates(cTable2, values, "");// geen tasklog
        }
        break;
      }
    } catch (SQLiteConstraintException e) {
      MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                          + "]: " + cTable1
                          + " Record kan niet toegevoegd worden! e=" + e.getMessage());
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsUpdated;
  }

  /**
   * Verstuurt de toegevoegde of gewijzigde record(s) direct naar de server.<br>
   * Records met tobesend=-1 worden niet verwerkt.<br>
   * Bij een geblokkeerde licentie wordt niets verstuurd.
   * @param cTable tabelnaam
   * @param values waarden array met kolomnamen evt. aangevuld met _id
   * @param taskId waarde voor de parameter _id_pdatask
   */
  private void processUpdates(String cTable, ContentValues values, String taskId) {
    String URIPut = "", jsonArray = "";

    if (values != null) {
      if (values.getAsInteger("tobesend") != null) {
        if (values.getAsInteger("tobesend") == -1) {
          MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                              + "]: " + cTable
                              + " mag nog niet verstuurd worden");
          return; // NOOP
        }
      }
    }
    // pdamsgin wordt naar de server verstuurd als msginconfirm
    String cTable_normat = cTable.equalsIgnoreCase("pdamsgin") ? "msginconfirm" : cTable;
    try {
      URIPut = "http://" + MoRE.LicenseInfoHolder.AppServerDNS + ":" + MoRE.LicenseInfoHolder.AppServerPort + "/MoREAppsWebServer/rest/"
                   + "xferpdadatafile?"
                   + "clientcode=" + URLEncoder.encode(MoRE.LicenseInfoHolder.ClientCode, "UTF-8") + "&"
                   + "userid=" + URLEncoder.encode(MoRE.LicenseInfoHolder.UserId, "UTF-8") + "&"
                   + "action=put&"
                   + "filename=" + cTable_normat + "&"
                   + "filedata=";
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      URIPut = "";
    }
    if (values != null) {
      Long recID = values.getAsLong("_id");
      jsonArray = buildContentString(cTable_normat, values, recID);
      if (jsonArray == null)
        return;
      String URIPut2 = null;
      try {
        URIPut2 = URLEncoder.encode(jsonArray, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String stacktrace = writer.toString();
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: Kan inhoud niet encoden: " + stacktrace);
      }

      if (!MoRE.LicenseInfoHolder.LicenseBlocked && !cTable.equalsIgnoreCase("docupload")) {
        MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                            + "]: ProcessUpdate: sync=" + URIPut + URIPut2 + "&recordid=" + Long.toString(recID) + "&_id_pdatask=" + taskId);
        asyncQueryRequest((URIPut + URIPut2 + "&recordid=" + Long.toString(recID) + "&_id_pdatask=" + taskId),
                              (URIPut + URIPut2 + "&recordid=" + Long.toString(recID) + "&_id_pdatask=" + taskId));
      }
    }
  }

  /**
   * Bouwt via de genormaliseerde naam van de tabel de string die naar de server wordt verstuurd.<br>
   * Bij docupload wordt het bestand zelf ge-upload.
   * @param cTable genormaliseerde tabelnaam (pdamsgin wordt msginconfirm)
   * @param values waarden met kolomnamen, aangevuld met _id
   * @param recID ID van het record
   * @return de te versturen inhoud, of null als er niets verstuurd moet worden
   */
  private String buildContentString(String cTable, ContentValues values, Long recID) {
    String s = null;
    String Sep1 = "\u0001";
    String Sep3 = "\u000B";
    String ToastMsg = MoRE.res.getString(R.string.toast_text_Versturen);
    String uri = null;

    try {
      uri = "http://" + MoRE.LicenseInfoHolder.AppServerDNS + ":" + MoRE.LicenseInfoHolder.AppServerPort + "/MoREAppsWebServer/rest/"
                + "fileupload?"
                + "clientcode=" + URLEncoder.encode(MoRE.LicenseInfoHolder.ClientCode, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
    }
    s = "";
    if (values != null) {
      if (cTable.equalsIgnoreCase("regis")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        String action = (String) values.get("action");
        if (action.equalsIgnoreCase("start")) {
          s = pDtt.dateString
                  + pDtt.timeString
                  + Sep1
                  + action
                  + Sep1
                  + ((values.get("moreversion") != null) ? values.get("moreversion") : "");
          MoRE.getInstance().showToast(ToastMsg
                                           + ": " + action + " " + values.get("moreversion") + " " + pDtt.dateString + " " + pDtt.timeStringShort);
        }

        if (action.equalsIgnoreCase("stop")) {
          s = pDtt.dateString
                  + pDtt.timeString
                  + Sep1
                  + action
                  + Sep1
                  + ((values.get("driverid") != null) ? values.get("driverid") : "")
                  + Sep1
                  + ((values.get("truckid") != null) ? values.get("truckid") : "");
          MoRE.getInstance().showToast(ToastMsg
                                           + ": " + action + " " + values.get("driverid") + " " + pDtt.dateString + " " + pDtt.timeStringShort);
        }

        if (action.equalsIgnoreCase("login")) {
          s = pDtt.dateString
                  + pDtt.timeString
                  + Sep1
                  + action
                  + Sep1
                  + ((values.get("driveridold") != null) ? values.get("driveridold") : "")
                  + Sep1
                  + ((values.get("truckidold") != null) ? values.get("truckidold") : "")
                  + Sep1
                  + ((values.get("driverid") != null) ? values.get("driverid") : "")
                  + Sep1
                  + ((values.get("truckid") != null) ? values.get("truckid") : "");
          MoRE.getInstance()
                  .showToast(ToastMsg
                                 + ": " + action + " " + values.get("driverid") + " " + pDtt.dateString + " " + pDtt.timeStringShort);
        }
      }
      if (cTable.equalsIgnoreCase("mediainfo")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        String textremarks = ((String) values.get("textremarks"));
        if (textremarks == null)
          textremarks = "";
        else
          textremarks = textremarks.replaceAll("[\n\r]", Character.toString(Sep3.charAt(0))); // Newlines VERVANGEN door Sep3
        s = pDtt.dateString
                + Sep1
                + Integer.toString(pDtt.timeValue)
                + Sep1
                + ((values.get("filename") != null) ? values.get("filename")
                       : "")
                + Sep1
                + ((values.getAsInteger("gpslongitude") != null) ? values
                       .getAsInteger("gpslongitude") : 0)
                + Sep1
                + ((values.getAsInteger("gpslatitude") != null) ? values
                       .getAsInteger("gpslatitude") : 0)
                + Sep1
                // Reverse GeoCoded info
                + ((values.get("address1") != null) ? values.get("address1")
                       : "")
                + Sep1
                + ((values.get("address2") != null) ? values.get("address2")
                       : "")
                + Sep1
                + ((values.get("postalcode") != null) ? values
                       .get("postalcode") : "")
                + Sep1
                + ((values.get("place") != null) ? values.get("place")
                       : "")
                + Sep1
                + ((values.get("region") != null) ? values.get("region")
                       : "")
                + Sep1
                + ((values.get("country") != null) ? values.get("country")
                       : "")
                + Sep1
                // Weer
                + ((values.get("weathercondition") != null) ? values
                       .get("weathercondition") : "")
                + Sep1
                + ((values.get("temperature") != null) ? values
                       .get("temperature") : "")
                + Sep1
                + ((values.get("humidity") != null) ? values
                       .get("humidity") : "")
                + Sep1
                + ((values.get("windcondition") != null) ? values
                       .get("windcondition") : "")
                + Sep1
                + ((values.get("weathericonpath") != null) ? values
                       .get("weathericonpath") : "")
                + Sep1
                + textremarks;

        MoRE.getInstance().showToast(ToastMsg
                                         + " Media: "
                                         + values.get("filename"));
      }
      if (cTable.equalsIgnoreCase("msgout")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        String txt = ((String) values.get("messagetext"));
        if (txt == null)
          txt = "";
        else
          txt = txt.replaceAll("[\n\r]", Character.toString(Sep3.charAt(0))); // Newlines VERVANGEN door Sep3
        s = pDtt.dateString
                + Sep1
                + Integer.toString(pDtt.timeValue)
                + Sep1
                + ((values.get("fromuserid") != null) ? values
                       .get("fromuserid") : "")
                + Sep1
                + ((values.get("fromusername") != null) ? values
                       .get("fromusername") : "")
                + Sep1
                + ((values.get("touserid") != null) ? values
                       .get("touserid") : "")
                + Sep1
                + ((values.get("tousername") != null) ? values
                       .get("tousername") : "")
                + Sep1
                + ((values.get("subject") != null) ? values
                       .get("subject") : "")
                + Sep1
                + txt;

        MoRE.getInstance().showToast(ToastMsg
                                         + " MSG: "
                                         + values.get("touserid") + " "
                                         + values.get("subject"));
      }
      if (cTable.equalsIgnoreCase("msginconfirm")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("readdtt");
        MoREFrameWork.calcProgressDTT(pDtt);

        s = "" + ((values.get("messageid") != null) ? values.get("messageid") : "") +
                Sep1 +
                pDtt.dateString +
                pDtt.timeString +
                Sep1 +
                "1";
      }
      if (cTable.equalsIgnoreCase("pdatask")) {
        /*
         * Alleen als veld != leeg dan uitgeven!
         * Taskid's die met "-" beginnen worden niet verstuurd.
         */
        String tTaskId = values.getAsString("taskid");
        if ((tTaskId == null) || (tTaskId.trim().equalsIgnoreCase("")) || (tTaskId.startsWith("-"))) {
          s = null;
        } else {
          s = ""
                  + ((values.get("taskid") != null) ? values.get("taskid")
                         : "")
                  + Sep1
                  + ((values.get("taskaction") != null) ? values.get("taskaction")
                         : "")
                  + Sep1
                  + ((values.get("taskvalue") != null) ? values.get("taskvalue")
                         : "");
        }
      }
      if (cTable.equalsIgnoreCase("gpspos")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        s = pDtt.dateString
                + Sep1
                + Integer.toString(pDtt.timeValue)
                + Sep1
                + ((values.get("driverid") != null) ? values.get("driverid")
                       : "")
                + Sep1
                + ((values.get("truckid") != null) ? values.get("truckid")
                       : "") + Sep1
                + ((values.getAsInteger("gpsstatus") != null) ? values
                       .getAsInteger("gpsstatus") : "")
                + Sep1
                + ((values.getAsInteger("gpslongitude") != null) ? values
                       .getAsInteger("gpslongitude") : 0)
                + Sep1
                + ((values.getAsInteger("gpslatitude") != null) ? values
                       .getAsInteger("gpslatitude") : 0)
                + Sep1
                + ((values.getAsInteger("direction") != null) ? values
                       .getAsInteger("direction") : 0)
                + Sep1
                + ((values.getAsInteger("speed") != null) ? values
                       .getAsInteger("speed") : 0)
                + Sep1
                + ((values.getAsInteger("gpssatellitesinview") != null) ? values
                       .getAsInteger("gpssatellitesinview") : 0)
                + Sep1
                + ((values.getAsInteger("gpssatellitesinfix") != null) ? values
                       .getAsInteger("gpssatellitesinfix") : 0)
                + Sep1
                + ((values.getAsInteger("distance") != null) ? values
                       .getAsInteger("distance") : 0)
                + Sep1
                + ((values.getAsFloat("gpsaccuracy") != null) ? values
                       .getAsFloat("gpsaccuracy") : "0")
                + Sep1
                + ((values.get("datasourcecode") != null) ? values
                       .get("datasourcecode") : "")
                + Sep1
                + ((values.get("tripid") != null) ? values
                       .get("tripid") : "")
                + Sep1
                + ((values.get("trailerid") != null) ? values
                       .get("trailerid") : "");
      }
      if (cTable.equalsIgnoreCase("actlog")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        MoREFrameWork.progressDateTime pDtt1 = new MoREFrameWork.progressDateTime();
        pDtt1.epochTime = values.getAsLong("startdtt");
        MoREFrameWork.calcProgressDTT(pDtt1);
        MoREFrameWork.progressDateTime pDtt2 = new MoREFrameWork.progressDateTime();
        pDtt2.epochTime = values.getAsLong("enddtt");
        MoREFrameWork.calcProgressDTT(pDtt2);
        String txt = ((String) values.get("textremarks"));
        if (txt == null)
          txt = "";
        else
          txt = txt.replaceAll("[\n\r]", Character.toString(Sep3.charAt(0))); // Newlines VERVANGEN door Sep3
        String cargo = ((String) values.get("loadunloadinfo"));
        if (cargo == null)
          cargo = "";
        else
          cargo = cargo.replaceAll("[\n\r]", Character.toString(Sep3.charAt(0))); // Newlines VERVANGEN door Sep3
        String remarks = ((String) values.get("tripactionremarks"));
        if (remarks == null)
          remarks = "";
        else
          remarks = remarks.replaceAll("[\n\r]", Character.toString(Sep3.charAt(0))); // Newlines VERVANGEN door Sep3
        s = pDtt.dateString
                + Sep1
                + Integer.toString(pDtt.timeValue)
                + Sep1
                + ((values.get("activityid") != null) ? values.get("activityid") : "")
                + Sep1
                + ((values.get("driverid") != null) ? values.get("driverid") : "")
                + Sep1
                + ((values.get("truckid") != null) ? values.get("truckid") : "") + Sep1
                + ((values.getAsInteger("gpslongitude") != null) ? values.getAsInteger("gpslongitude") : 0) +
                Sep1 +
                ((values.getAsInteger("gpslatitude") != null) ? values.getAsInteger("gpslatitude") : 0) +
                Sep1 +
                pDtt1.dateString +
                Sep1 +
                Integer.toString(pDtt1.timeValue) +
                Sep1 +
                pDtt2.dateString +
                Sep1 +
                Integer.toString(pDtt2.timeValue) +
                Sep1 +
                ((values.getAsInteger("km") != null) ? values.getAsInteger("km") : 0) +
                Sep1 +
                ((values.get("fillstationid") != null) ? values.get("fillstationid") : "") +
                Sep1 +
                ((values.getAsInteger("fuelliters") != null) ? values.getAsInteger("fuelliters") : 0) +
                Sep1 +
                txt +
                Sep1 +
                ((values.get("mediafilenames") != null) ? values.get("mediafilenames") : "") +
                Sep1 +
                ((values.get("datasourcecode") != null) ? values.get("datasourcecode") : "") +
                Sep1 +
                ((values.get("tripid") != null) ? values.get("tripid") : "") +
                Sep1 +
                ((values.get("tripactionid") != null) ? values.get("tripactionid") : "") +
                Sep1 +
                ((values.get("tripactivityid") != null) ? values.get("tripactivityid") : "") +
                Sep1 +
                ((values.get("principalname") != null) ? values.get("principalname") : "") +
                Sep1 +
                ((values.get("principaladdress") != null) ? values.get("principaladdress") : "") +
                Sep1 +
                ((values.get("principalplace") != null) ? values.get("principalplace") : "") +
                Sep1 +
                ((values.get("tripinfo") != null) ? values.get("tripinfo") : "") +
                Sep1 +
                ((values.get("documentnumber") != null) ? values.get("documentnumber") : "") +
                Sep1 +
                ((values.getAsInteger("weight") != null) ? values.getAsInteger("weight") : 0) +
                Sep1 +
                String.valueOf(((values.getAsFloat("tollcost") != null) ? values.getAsFloat("tollcost") : "0.0")) +
                Sep1 +
                ((values.get("trailerid") != null) ? values.get("trailerid") : "") +
                Sep1 +
                cargo +
                Sep1 +
                ((values.get("fromplace") != null) ? values.get("fromplace") : "") +
                Sep1 +
                ((values.get("toplace") != null) ? values.get("toplace") : "") +
                Sep1 +
                remarks +
                Sep1 +
                ((values.get("trailerdatasourcecode") != null) ? values.get("trailerdatasourcecode") : "") +
                Sep1 +
                ((values.get("trailerdescription") != null) ? values.get("trailerdescription") : "") +
                Sep1 +
                ((values.get("trailerlicenseplate") != null) ? values.get("trailerlicenseplate") : "") +
                Sep1 +
                ((values.get("principaldatasourcecode") != null) ? values.get("principaldatasourcecode") : "") +
                Sep1 +
                ((values.get("principalcode") != null) ? values.get("principalcode") : "") +
                Sep1 +
                ((values.get("tripdescription") != null) ? values.get("tripdescription") : "") +
                Sep1 +
                ((values.getAsInteger("startkm") != null) ? values.getAsInteger("startkm") : 0) +
                Sep1 +
                ((values.getAsInteger("endkm") != null) ? values.getAsInteger("endkm") : 0) +
                Sep1 +
                ((values.get("cleaningcode") != null) ? values.get("cleaningcode") : "") +
                Sep1 +
                ((values.get("ontrailerdatasourcecode") != null) ? values.get("ontrailerdatasourcecode") : "") +
                Sep1 +
                ((values.get("ontrailerid") != null) ? values.get("ontrailerid") : "") +
                Sep1 +
                ((values.get("ontrailerdescription") != null) ? values.get("ontrailerdescription") : "") +
                Sep1 +
                ((values.get("ontrailerlicenseplate") != null) ? values.get("ontrailerlicenseplate") : "") +
                Sep1 +
                ((values.getAsInteger("truckfuellitersadblue") != null) ? values.getAsInteger("truckfuellitersadblue") : 0) +
                Sep1 +
                ((values.getAsInteger("coolerfuellitersdiesel") != null) ? values.getAsInteger("coolerfuellitersdiesel") : 0) +
                Sep1 +
                ((values.getAsInteger("cranefuellitersdiesel") != null) ? values.getAsInteger("cranefuellitersdiesel") : 0) +
                Sep1 +
                ((values.getAsInteger("nightspend") != null) ? values.getAsInteger("nightspend") : 0) +
                Sep1 +
                ((values.getAsFloat("volumem3") != null) ? String.valueOf(values.getAsFloat("volumem3")) : "0.0") +
                Sep1 +
                ((values.get("locationname") != null) ? values.get("locationname") : "");

        MoRE.getInstance()
                .showToast(ToastMsg
                               + ": "
                               + values.get("activityid") + " " + pDtt.dateString + " " + pDtt.timeStringShort);
      }
      if (cTable.equalsIgnoreCase("pdadevicedisplaymetrics")) {
        MoREFrameWork.progressDateTime pDtt = new MoREFrameWork.progressDateTime();
        pDtt.epochTime = values.getAsLong("createdtt");
        MoREFrameWork.calcProgressDTT(pDtt);
        s = pDtt.dateString
                + Sep1
                + Integer.toString(pDtt.timeValue)
                + Sep1
                + ((values.get("licuserid") != null) ? values.get("licuserid") : "")
                + Sep1
                + ((values.getAsInteger("widthpixels") != null) ? values.getAsInteger("widthpixels") : 0)
                + Sep1
                + ((values.getAsInteger("heightpixels") != null) ? values.getAsInteger("heightpixels") : 0)
                + Sep1
                + ((values.getAsFloat("density") != null) ? values.getAsFloat("density") : "0")
                + Sep1
                + ((values.getAsInteger("densitydpi") != null) ? values.getAsInteger("densitydpi") : 0)
                + Sep1
                + ((values.getAsFloat("scaleddensity") != null) ? values.getAsFloat("scaleddensity") : "0")
                + Sep1
                + ((values.getAsInteger("widthdp") != null) ? values.getAsInteger("widthdp") : 0)
                + Sep1
                + ((values.getAsInteger("heightdp") != null) ? values.getAsInteger("heightdp") : 0)
                + Sep1
                + ((values.getAsFloat("xdpi") != null) ? values.getAsFloat("xdpi") : "0")
                + Sep1
                + ((values.getAsFloat("ydpi") != null) ? values.getAsFloat("ydpi") : "0")
                + Sep1
                + ((values.get("screenlayoutsize") != null) ? values.get("screenlayoutsize") : "");
      }
      /*
       * Docupload: het bestand zelf wordt ge-upload
       */
      if (cTable.equalsIgnoreCase("docupload")) {
        String localpath = ((String) values.get("filename"));
        String filetype = ((String) values.get("filetype"));
        MoRE.writeToLog(LOG_SOURCE + " upload file="
                            + localpath + " recid=" + Long.toString(recID) + " filetype=" + filetype);
        String filename_enc = null;
        try {
          filename_enc = URLEncoder.encode(localpath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          StringWriter writer = new StringWriter();
          e.printStackTrace(new PrintWriter(writer));
          String stacktrace = writer.toString();
          MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
                              + "]: Kan download inhoud niet encoden: " + stacktrace);
        }
        if (!MoRE.LicenseInfoHolder.LicenseBlocked)
          asyncUploadRequest(uri + "&filename=" + localpath + "&recordid=" + Long.toString(recID),
                                 uri + "&filename=" + filename_enc + "&recordid=" + Long.toString(recID),
                                 uri, localpath, filetype);
      }
    }
    return s;
  }

  @Override
  protected ResponseHandler newResponseHandler(String jobid) {
    /* We have a parse/emit handler specific to MoRE's server. */
    return new MoREWebHandler(this, jobid);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values, SQLiteDatabase db) {
    insert(uri, values);
    return (null);
  }

  @Override
  public Uri update(Uri uri, ContentValues values, SQLiteDatabase db) {
    update(uri, values, null, null);
    return (null);
  }

  public final static String AUTHORITY = "adlog.more." + MoRE.AppId + ".data.MoREContentProvider";
  public static final Uri CONTENT_URICLOSE_DB = Uri.parse("content://"
                                                              + AUTHORITY + "/close_db");
  public static final Uri CONTENT_URIOPEN_DB = Uri.parse("content://"
                                                             + AUTHORITY + "/open_db");
  public static final Uri CONTENT_URITRIPACTIVITY = Uri.parse("content://"
                                                                  + AUTHORITY + "/tripactivity");
  public static final Uri CONTENT_URIPDAACTIVITY = Uri.parse("content://"
                                                                 + AUTHORITY + "/pdaactivity");
  public static final Uri CONTENT_URIPDAACTIVITY_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/pdaactivity_ws");
  public static final Uri CONTENT_URIPDACENTRALPAR = Uri.parse("content://"
                                                                   + AUTHORITY + "/pdacentralpar");
  public static final Uri CONTENT_URIPDACENTRALPAR_WS = Uri.parse("content://"
                                                                      + AUTHORITY + "/pdacentralpar_ws");
  public static final Uri CONTENT_URIPDADEVICEPAR = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdadevicepar");
  public static final Uri CONTENT_URIPDADEVICEPAR_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/pdadevicepar_ws");
  public static final Uri CONTENT_URIPDADRIVER = Uri.parse("content://"
                                                               + AUTHORITY + "/pdadriver");
  public static final Uri CONTENT_URIPDADRIVER_WS = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdadriver_ws");
  public static final Uri CONTENT_URIPDAFILLSTATION = Uri.parse("content://"
                                                                    + AUTHORITY + "/pdafillstation");
  public static final Uri CONTENT_URIPDAFILLSTATION_WS = Uri.parse("content://"
                                                                       + AUTHORITY + "/pdafillstation_ws");
  public static final Uri CONTENT_URIPDATELGROUP = Uri.parse("content://"
                                                                 + AUTHORITY + "/pdatelgroup");
  public static final Uri CONTENT_URIPDATELGROUP_WS = Uri.parse("content://"
                                                                    + AUTHORITY + "/pdatelgroup_ws");
  public static final Uri CONTENT_URIPDAMSGTOUSER = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdamsgtouser");
  public static final Uri CONTENT_URIPDAMSGTOUSER_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/pdamsgtouser_ws");
  public static final Uri CONTENT_URIPDATELNUMBER = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdatelnumber");
  public static final Uri CONTENT_URIPDATELNUMBER_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/pdatelnumber_ws");
  public static final Uri CONTENT_URIPDATRUCK = Uri.parse("content://"
                                                              + AUTHORITY + "/pdatruck");
  public static final Uri CONTENT_URIPDATRUCK_WS = Uri.parse("content://"
                                                                 + AUTHORITY + "/pdatruck_ws");
  public static final Uri CONTENT_URIPDADATASOURCE = Uri.parse("content://"
                                                                   + AUTHORITY + "/pdadatasource");
  public static final Uri CONTENT_URIPDADATASOURCE_WS = Uri.parse("content://"
                                                                      + AUTHORITY + "/pdadatasource_ws");
  public static final Uri CONTENT_URIPDAPRINCIPAL = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdaprincipal");
  public static final Uri CONTENT_URIPDAPRINCIPAL_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/pdaprincipal_ws");
  public static final Uri CONTENT_URIPDATRAILER = Uri.parse("content://"
                                                                + AUTHORITY + "/pdatrailer");
  public static final Uri CONTENT_URIPDATRAILER_WS = Uri.parse("content://"
                                                                   + AUTHORITY + "/pdatrailer_ws");
  public static final Uri CONTENT_URIPDACLEANING = Uri.parse("content://"
                                                                 + AUTHORITY + "/pdacleaning");
  public static final Uri CONTENT_URIPDACLEANING_WS = Uri.parse("content://"
                                                                    + AUTHORITY + "/pdacleaning_ws");
  public static final Uri CONTENT_URIPDASCREENITEM = Uri.parse("content://"
                                                                   + AUTHORITY + "/pdascreenitem");
  public static final Uri CONTENT_URIPDASCREENITEM_WS = Uri.parse("content://"
                                                                      + AUTHORITY + "/pdascreenitem_ws");
  public static final Uri CONTENT_URIPDALOADUNLOADLOCATION = Uri.parse("content://"
                                                                           + AUTHORITY + "/pdaloadunloadlocation");
  public static final Uri CONTENT_URIPDALOADUNLOADLOCATION_WS = Uri.parse("content://"
                                                                              + AUTHORITY + "/pdaloadunloadlocation_ws");
  public static final Uri CONTENT_URIPDATASK = Uri.parse("content://"
                                                             + AUTHORITY + "/pdatask");
  public static final Uri CONTENT_URIPDATASK_WS = Uri.parse("content://"
                                                                + AUTHORITY + "/pdatask_ws");
  public static final Uri CONTENT_URIPDATASK_DBWS = Uri.parse("content://"
                                                                  + AUTHORITY + "/pdatask_dbws");
  public static final Uri CONTENT_URIPDAMSGIN = Uri.parse("content://"
                                                              + AUTHORITY + "/pdamsgin");
  public static final Uri CONTENT_URIPDAMSGIN_WS = Uri.parse("content://"
                                                                 + AUTHORITY + "/pdamsgin_ws");
  public static final Uri CONTENT_URIPDAMSGIN_DBWS = Uri.parse("content://"
                                                                   + AUTHORITY + "/pdamsgin_dbws");
  public static final Uri CONTENT_URITRIP = Uri.parse("content://"
                                                          + AUTHORITY + "/trip");
  public static final Uri CONTENT_URITRIP_WS = Uri.parse("content://"
                                                             + AUTHORITY + "/trip_ws");
  public static final Uri CONTENT_URITRIPACTION = Uri.parse("content://"
                                                                + AUTHORITY + "/tripaction");
  public static final Uri CONTENT_URITRIPACTION_WS = Uri.parse("content://"
                                                                   + AUTHORITY + "/tripaction_ws");
  public static final Uri CONTENT_URIINSTALLAPPUPDATE = Uri.parse("content://"
                                                                      + AUTHORITY + "/installappupdate");
  public static final Uri CONTENT_URIACTIVATELICENSE_WS = Uri.parse("content://"
                                                                        + AUTHORITY + "/activatelicense_ws");
  public static final Uri CONTENT_URIREQUESTLICENSE_WS = Uri.parse("content://"
                                                                       + AUTHORITY + "/requestlicense_ws");
  public static final Uri CONTENT_URICHECKLICENSE_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/checklicense_ws");
  public static final Uri CONTENT_URIGETAPPUPDATE_WS = Uri.parse("content://"
                                                                     + AUTHORITY + "/getappupdate_ws");
  public static final Uri CONTENT_URIMEDIAINFO = Uri.parse("content://"
                                                               + AUTHORITY + "/mediainfo");
  public static final Uri CONTENT_URIMEDIAINFO_DBWS = Uri.parse("content://"
                                                                    + AUTHORITY + "/mediainfo_dbws");
  public static final Uri CONTENT_URIMSGOUT = Uri.parse("content://"
                                                            + AUTHORITY + "/msgout");
  public static final Uri CONTENT_URIMSGOUT_DBWS = Uri.parse("content://"
                                                                 + AUTHORITY + "/msgout_dbws");
  public static final Uri CONTENT_URIREGIS = Uri.parse("content://"
                                                           + AUTHORITY + "/regis");
  public static final Uri CONTENT_URIREGIS_DBWS = Uri.parse("content://"
                                                                + AUTHORITY + "/regis_dbws");
  public static final Uri CONTENT_URIGPSPOS = Uri.parse("content://"
                                                            + AUTHORITY + "/gpspos");
  public static final Uri CONTENT_URIGPSPOS_DBWS = Uri.parse("content://"
                                                                 + AUTHORITY + "/gpspos_dbws");
  public static final Uri CONTENT_URIACTLOG = Uri.parse("content://"
                                                            + AUTHORITY + "/actlog");
  public static final Uri CONTENT_URIACTLOG_DBWS = Uri.parse("content://"
                                                                 + AUTHORITY + "/actlog_dbws");
  public static final Uri CONTENT_URIDOCUPLOAD = Uri.parse("content://"
                                                               + AUTHORITY + "/docupload");
  public static final Uri CONTENT_URIDOCUPLOAD_DBWS = Uri.parse("content://"
                                                                    + AUTHORITY + "/docupload_dbws");
  public static final Uri CONTENT_URIPDADEVICEDISPLAYMETRICS = Uri.parse("content://"
                                                                             + AUTHORITY + "/pdadevicedisplaymetrics");
  public static final Uri CONTENT_URIPDADEVICEDISPLAYMETRICS_DBWS = Uri.parse("content://"
                                                                                  + AUTHORITY + "/pdadevicedisplaymetrics_dbws");
  public static final Uri CONTENT_URIACTLOG_BONNUMMER = Uri.parse("content://"
                                                                      + AUTHORITY + "/actlog_bonnummer");


  /* MIME-typen */
  public static final String CONTENT_TYPE_TRIPACTIVITY = "vnd.android.cursor.dir/tripactivity";
  public static final String CONTENT_ITEM_TYPE_TRIPACTIVITY = "vnd.android.cursor.item/tripactivity";
  public static final String CONTENT_TYPE_PDAACTIVITY = "vnd.android.cursor.dir/pdaactivity";
  public static final String CONTENT_ITEM_TYPE_PDAACTIVITY = "vnd.android.cursor.item/pdaactivity";
  public static final String CONTENT_TYPE_PDAACTIVITY_WS = "vnd.android.cursor.dir/pdaactivity_ws";
  public static final String CONTENT_TYPE_PDACENTRALPAR = "vnd.android.cursor.dir/pdacentralpar";
  public static final String CONTENT_ITEM_TYPE_PDACENTRALPAR = "vnd.android.cursor.item/pdacentralpar";
  public static final String CONTENT_TYPE_PDACENTRALPAR_WS = "vnd.android.cursor.dir/pdacentralpar_ws";
  public static final String CONTENT_TYPE_PDADEVICEPAR = "vnd.android.cursor.dir/pdadevicepar";
  public static final String CONTENT_ITEM_TYPE_PDADEVICEPAR = "vnd.android.cursor.item/pdadevicepar";
  public static final String CONTENT_TYPE_PDADEVICEPAR_WS = "vnd.android.cursor.dir/pdadevicepar_ws";
  public static final String CONTENT_TYPE_PDADRIVER = "vnd.android.cursor.dir/pdadriver";
  public static final String CONTENT_ITEM_TYPE_PDADRIVER = "vnd.android.cursor.item/pdadriver";
  public static final String CONTENT_TYPE_PDADRIVER_WS = "vnd.android.cursor.dir/pdadriver_ws";
  public static final String CONTENT_TYPE_PDAFILLSTATION = "vnd.android.cursor.dir/pdafillstation";
  public static final String CONTENT_ITEM_TYPE_PDAFILLSTATION = "vnd.android.cursor.item/pdafillstation";
  public static final String CONTENT_TYPE_PDAFILLSTATION_WS = "vnd.android.cursor.dir/pdafillstation_ws";
  public static final String CONTENT_TYPE_PDATELGROUP = "vnd.android.cursor.dir/pdatelgroup";
  public static final String CONTENT_ITEM_TYPE_PDATELGROUP = "vnd.android.cursor.item/pdatelgroup";
  public static final String CONTENT_TYPE_PDATELGROUP_WS = "vnd.android.cursor.dir/pdatelgroup_ws";
  public static final String CONTENT_TYPE_PDAMSGTOUSER = "vnd.android.cursor.dir/pdamsgtouser";
  public static final String CONTENT_ITEM_TYPE_PDAMSGTOUSER = "vnd.android.cursor.item/pdamsgtouser";
  public static final String CONTENT_TYPE_PDAMSGTOUSER_WS = "vnd.android.cursor.dir/pdamsgtouser_ws";
  public static final String CONTENT_TYPE_PDATELNUMBER = "vnd.android.cursor.dir/pdatelnumber";
  public static final String CONTENT_ITEM_TYPE_PDATELNUMBER = "vnd.android.cursor.item/pdatelnumber";
  public static final String CONTENT_TYPE_PDATELNUMBER_WS = "vnd.android.cursor.dir/pdatelnumber_ws";
  public static final String CONTENT_TYPE_PDATRUCK = "vnd.android.cursor.dir/pdatruck";
  public static final String CONTENT_ITEM_TYPE_PDATRUCK = "vnd.android.cursor.item/pdatruck";
  public static final String CONTENT_TYPE_PDATRUCK_WS = "vnd.android.cursor.dir/pdatruck_ws";
  public static final String CONTENT_TYPE_PDADATASOURCE = "vnd.android.cursor.dir/pdadatasource";
  public static final String CONTENT_ITEM_TYPE_PDADATASOURCE = "vnd.android.cursor.item/pdadatasource";
  public static final String CONTENT_TYPE_PDADATASOURCE_WS = "vnd.android.cursor.dir/pdadatasource_ws";
  public static final String CONTENT_TYPE_PDAPRINCIPAL = "vnd.android.cursor.dir/pdaprincipal";
  public static final String CONTENT_ITEM_TYPE_PDAPRINCIPAL = "vnd.android.cursor.item/pdaprincipal";
  public static final String CONTENT_TYPE_PDAPRINCIPAL_WS = "vnd.android.cursor.dir/pdaprincipal_ws";
  public static final String CONTENT_ITEM_TYPE_PDARELATION = "vnd.android.cursor.item/pdarelation";
  public static final String CONTENT_TYPE_PDATRAILER = "vnd.android.cursor.dir/pdatrailer";
  public static final String CONTENT_ITEM_TYPE_PDATRAILER = "vnd.android.cursor.item/pdatrailer";
  public static final String CONTENT_TYPE_PDATRAILER_WS = "vnd.android.cursor.dir/pdatrailer_ws";
  public static final String CONTENT_TYPE_PDACLEANING = "vnd.android.cursor.dir/pdacleaning";
  public static final String CONTENT_ITEM_TYPE_PDACLEANING = "vnd.android.cursor.item/pdacleaning";
  public static final String CONTENT_TYPE_PDACLEANING_WS = "vnd.android.cursor.dir/pdacleaning_ws";
  public static final String CONTENT_TYPE_PDASCREENITEM = "vnd.android.cursor.dir/pdascreenitem";
  public static final String CONTENT_ITEM_TYPE_PDASCREENITEM = "vnd.android.cursor.item/pdascreenitem";
  public static final String CONTENT_TYPE_PDASCREENITEM_WS = "vnd.android.cursor.dir/pdascreenitem_ws";
  public static final String CONTENT_TYPE_PDALOADUNLOADLOCATION = "vnd.android.cursor.dir/pdaloadunloadlocation";
  public static final String CONTENT_ITEM_TYPE_PDALOADUNLOADLOCATION = "vnd.android.cursor.item/pdaloadunloadlocation";
  public static final String CONTENT_TYPE_PDALOADUNLOADLOCATION_WS = "vnd.android.cursor.dir/pdaloadunloadlocation_ws";
  public static final String CONTENT_TYPE_PDATASK = "vnd.android.cursor.dir/pdatask";
  public static final String CONTENT_ITEM_TYPE_PDATASK = "vnd.android.cursor.item/pdatask";
  public static final String CONTENT_TYPE_PDATASK_WS = "vnd.android.cursor.dir/pdatask_ws";
  public static final String CONTENT_TYPE_PDATASK_DBWS = "vnd.android.cursor.dir/pdatask_dbws";
  public static final String CONTENT_TYPE_PDAMSGIN = "vnd.android.cursor.dir/pdamsgin";
  public static final String CONTENT_ITEM_TYPE_PDAMSGIN = "vnd.android.cursor.item/pdamsgin";
  public static final String CONTENT_TYPE_PDAMSGIN_WS = "vnd.android.cursor.dir/pdamsgin_ws";
  public static final String CONTENT_TYPE_PDAMSGIN_DBWS = "vnd.android.cursor.dir/pdamsgin_dbws";
  public static final String CONTENT_TYPE_TRIP = "vnd.android.cursor.dir/trip";
  public static final String CONTENT_ITEM_TYPE_TRIP = "vnd.android.cursor.item/trip";
  public static final String CONTENT_TYPE_TRIP_WS = "vnd.android.cursor.dir/trip_ws";
  public static final String CONTENT_TYPE_TRIPACTION = "vnd.android.cursor.dir/tripaction";
  public static final String CONTENT_ITEM_TYPE_TRIPACTION = "vnd.android.cursor.item/tripaction";
  public static final String CONTENT_TYPE_TRIPACTION_WS = "vnd.android.cursor.dir/tripaction_ws";
  public static final String CONTENT_TYPE_CLOSE_DB = "vnd.android.cursor.dir/close_db";
  public static final String CONTENT_TYPE_OPEN_DB = "vnd.android.cursor.dir/open_db";
  public static final String CONTENT_TYPE_INSTALLAPPUPDATE = "vnd.android.cursor.dir/installappupdate";
  public static final String CONTENT_ITEM_TYPE_INSTALLAPPUPDATE = "vnd.android.cursor.item/installappupdate";
  public static final String CONTENT_TYPE_ACTIVATELICENSE_WS = "vnd.android.cursor.dir/activatelicense_ws";
  public static final String CONTENT_TYPE_REQUESTLICENSE_WS = "vnd.android.cursor.dir/requestlicense_ws";
  public static final String CONTENT_TYPE_CHECKLICENSE_WS = "vnd.android.cursor.dir/checklicense_ws";
  public static final String CONTENT_TYPE_GETAPPUPDATE_WS = "vnd.android.cursor.dir/getappupdate_ws";
  public static final String CONTENT_TYPE_REGIS = "vnd.android.cursor.dir/regis";
  public static final String CONTENT_ITEM_TYPE_REGIS = "vnd.android.cursor.item/regis";
  public static final String CONTENT_TYPE_REGIS_DBWS = "vnd.android.cursor.dir/regis_dbws";
  public static final String CONTENT_TYPE_GPSPOS = "vnd.android.cursor.dir/gpspos";
  public static final String CONTENT_ITEM_TYPE_GPSPOS = "vnd.android.cursor.item/gpspos";
  public static final String CONTENT_TYPE_GPSPOS_DBWS = "vnd.android.cursor.dir/gpspos_dbws";
  public static final String CONTENT_TYPE_ACTLOG = "vnd.android.cursor.dir/actlog";
  public static final String CONTENT_ITEM_TYPE_ACTLOG = "vnd.android.cursor.item/actlog";
  public static final String CONTENT_TYPE_ACTLOG_DBWS = "vnd.android.cursor.dir/actlog_dbws";
  public static final String CONTENT_TYPE_ACTLOG_BONNUMMER = "vnd.android.cursor.dir/actlog_bonnummer";
  public static final String CONTENT_TYPE_MSGOUT = "vnd.android.cursor.dir/msgout";
  public static final String CONTENT_ITEM_TYPE_MSGOUT = "vnd.android.cursor.item/msgout";
  public static final String CONTENT_TYPE_MSGOUT_DBWS = "vnd.android.cursor.dir/msgout_dbws";
  public static final String CONTENT_TYPE_MEDIAINFO = "vnd.android.cursor.dir/mediainfo";
  public static final String CONTENT_ITEM_TYPE_MEDIAINFO = "vnd.android.cursor.item/mediainfo";
  public static final String CONTENT_TYPE_MEDIAINFO_DBWS = "vnd.android.cursor.dir/mediainfo_dbws";
  public static final String CONTENT_TYPE_DOCUPLOAD = "vnd.android.cursor.dir/docupload";
  public static final String CONTENT_ITEM_TYPE_DOCUPLOAD = "vnd.android.cursor.item/docupload";
  public static final String CONTENT_TYPE_DOCUPLOAD_DBWS = "vnd.android.cursor.dir/docupload_dbws";
  public static final String CONTENT_TYPE_PDADEVICEDISPLAYMETRICS = "vnd.android.cursor.dir/pdadevicedisplaymetrics";
  public static final String CONTENT_ITEM_TYPE_PDADEVICEDISPLAYMETRICS = "vnd.android.cursor.item/pdadevicedisplaymetrics";
  public static final String CONTENT_TYPE_PDADEVICEDISPLAYMETRICS_DBWS = "vnd.android.cursor.dir/pdadevicedisplaymetrics_dbws";


  /**
   * URI match codes
   */
  private static final int CLOSE_DB = 87;
  private static final int OPEN_DB = 88;
  private static final int TRIPACTIVITY = 318;
  private static final int TRIPACTIVITY_ID = 319;
  private static final int PDAACTIVITY = 1;
  private static final int PDAACTIVITY_ID = 2;
  private static final int PDAACTIVITY_WS = 3;
  private static final int PDACENTRALPAR = 4;
  private static final int PDACENTRALPAR_ID = 5;
  private static final int PDACENTRALPAR_WS = 6;
  private static final int PDADEVICEPAR = 78;
  private static final int PDADEVICEPAR_ID = 79;
  private static final int PDADEVICEPAR_WS = 80;
  private static final int PDADRIVER = 13;
  private static final int PDADRIVER_ID = 14;
  private static final int PDADRIVER_WS = 15;
  private static final int PDAFILLSTATION = 16;
  private static final int PDAFILLSTATION_ID = 17;
  private static final int PDAFILLSTATION_WS = 18;
  private static final int PDATELGROUP = 25;
  private static final int PDATELGROUP_ID = 26;
  private static final int PDATELGROUP_WS = 27;
  private static final int PDAMSGTOUSER = 28;
  private static final int PDAMSGTOUSER_ID = 29;
  private static final int PDAMSGTOUSER_WS = 30;
  private static final int PDATELNUMBER = 31;
  private static final int PDATELNUMBER_ID = 32;
  private static final int PDATELNUMBER_WS = 33;
  private static final int PDATRUCK = 43;
  private static final int PDATRUCK_ID = 44;
  private static final int PDATRUCK_WS = 45;
  private static final int PDATASK = 52;
  private static final int PDATASK_ID = 53;
  private static final int PDATASK_WS = 54;
  private static final int PDATASK_DBWS = 55;
  private static final int PDAMSGIN = 56;
  private static final int PDAMSGIN_ID = 57;
  private static final int PDAMSGIN_WS = 58;
  private static final int PDAMSGIN_DBWS = 59;
  private static final int TRIP = 312;
  private static final int TRIP_ID = 313;
  private static final int TRIP_WS = 314;
  private static final int TRIPACTION = 315;
  private static final int TRIPACTION_ID = 316;
  private static final int TRIPACTION_WS = 317;
  private static final int REGIS = 60;
  private static final int REGIS_ID = 61;
  private static final int REGIS_DBWS = 62;
  private static final int GPSPOS = 63;
  private static final int GPSPOS_ID = 64;
  private static final int GPSPOS_DBWS = 65;
  private static final int ACTLOG = 66;
  private static final int ACTLOG_ID = 67;
  private static final int ACTLOG_DBWS = 68;
  private static final int MSGOUT = 72;
  private static final int MSGOUT_ID = 73;
  private static final int MSGOUT_DBWS = 74;
  private static final int MEDIAINFO = 75;
  private static final int MEDIAINFO_ID = 76;
  private static final int MEDIAINFO_DBWS = 77;
  private static final int INSTALLAPPUPDATE = 326;
  private static final int INSTALLAPPUPDATE_ID = 327;
  private static final int ACTIVATELICENSE_WS = 300;
  private static final int REQUESTLICENSE_WS = 301;
  private static final int CHECKLICENSE_WS = 302;
  private static final int GETAPPUPDATE_WS = 328;
  private static final int DOCUPLOAD = 295;
  private static final int DOCUPLOAD_ID = 296;
  private static final int DOCUPLOAD_DBWS = 297;
  private static final int PDADATASOURCE = 303;
  private static final int PDADATASOURCE_ID = 304;
  private static final int PDADATASOURCE_WS = 305;
  private static final int PDAPRINCIPAL = 306;
  private static final int PDAPRINCIPAL_ID = 307;
  private static final int PDAPRINCIPAL_WS = 308;
  private static final int PDATRAILER = 309;
  private static final int PDATRAILER_ID = 310;
  private static final int PDATRAILER_WS = 311;
  private static final int PDACLEANING = 320;
  private static final int PDACLEANING_ID = 321;
  private static final int PDACLEANING_WS = 322;
  private static final int PDASCREENITEM = 323;
  private static final int PDASCREENITEM_ID = 324;
  private static final int PDASCREENITEM_WS = 325;
  private static final int PDADEVICEDISPLAYMETRICS = 329;
  private static final int PDADEVICEDISPLAYMETRICS_ID = 330;
  private static final int PDADEVICEDISPLAYMETRICS_DBWS = 331;
  private static final int PDALOADUNLOADLOCATION = 332;
  private static final int PDALOADUNLOADLOCATION_ID = 333;
  private static final int PDALOADUNLOADLOCATION_WS = 334;
  private static final int ACTLOG_BONNUMMER = 335;


  /* Maps the URI paths of this provider to the match codes above. */
  private static final UriMatcher sURIMatcher = new UriMatcher(
      UriMatcher.NO_MATCH);

  /* Setup the constants that map different URI patterns to integer values.
   * These are used to switch within the provider's insert,
   * update, delete and query methods.
   */
  static {
    sURIMatcher.addURI(AUTHORITY, "close_db", CLOSE_DB);
    sURIMatcher.addURI(AUTHORITY, "open_db", OPEN_DB);
    sURIMatcher.addURI(AUTHORITY, "tripactivity", TRIPACTIVITY);
    sURIMatcher.addURI(AUTHORITY, "tripactivity/#", TRIPACTIVITY_ID);
    sURIMatcher.addURI(AUTHORITY, "pdaactivity", PDAACTIVITY);
    sURIMatcher.addURI(AUTHORITY, "pdaactivity/#", PDAACTIVITY_ID);
    sURIMatcher.addURI(AUTHORITY, "pdaactivity_ws", PDAACTIVITY_WS);
    sURIMatcher.addURI(AUTHORITY, "pdacentralpar", PDACENTRALPAR);
    sURIMatcher.addURI(AUTHORITY, "pdacentralpar/#", PDACENTRALPAR_ID);
    sURIMatcher.addURI(AUTHORITY, "pdacentralpar_ws", PDACENTRALPAR_WS);
    sURIMatcher.addURI(AUTHORITY, "pdadevicepar", PDADEVICEPAR);
    sURIMatcher.addURI(AUTHORITY, "pdadevicepar/#", PDADEVICEPAR_ID);
    sURIMatcher.addURI(AUTHORITY, "pdadevicepar_ws", PDADEVICEPAR_WS);
    sURIMatcher.addURI(AUTHORITY, "pdadriver", PDADRIVER);
    sURIMatcher.addURI(AUTHORITY, "pdadriver/#", PDADRIVER_ID);
    sURIMatcher.addURI(AUTHORITY, "pdadriver_ws", PDADRIVER_WS);
    sURIMatcher.addURI(AUTHORITY, "pdafillstation", PDAFILLSTATION);
    sURIMatcher.addURI(AUTHORITY, "pdafillstation/#", PDAFILLSTATION_ID);
    sURIMatcher.addURI(AUTHORITY, "pdafillstation_ws", PDAFILLSTATION_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatelgroup", PDATELGROUP);
    sURIMatcher.addURI(AUTHORITY, "pdatelgroup/#", PDATELGROUP_ID);
    sURIMatcher.addURI(AUTHORITY, "pdatelgroup_ws", PDATELGROUP_WS);
    sURIMatcher.addURI(AUTHORITY, "pdamsgtouser", PDAMSGTOUSER);
    sURIMatcher.addURI(AUTHORITY, "pdamsgtouser/#", PDAMSGTOUSER_ID);
    sURIMatcher.addURI(AUTHORITY, "pdamsgtouser_ws", PDAMSGTOUSER_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatelnumber", PDATELNUMBER);
    sURIMatcher.addURI(AUTHORITY, "pdatelnumber/#", PDATELNUMBER_ID);
    sURIMatcher.addURI(AUTHORITY, "pdatelnumber_ws", PDATELNUMBER_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatruck", PDATRUCK);
    sURIMatcher.addURI(AUTHORITY, "pdatruck/#", PDATRUCK_ID);
    sURIMatcher.addURI(AUTHORITY, "pdatruck_ws", PDATRUCK_WS);
    sURIMatcher.addURI(AUTHORITY, "pdadatasource", PDADATASOURCE);
    sURIMatcher.addURI(AUTHORITY, "pdadatasource/#", PDADATASOURCE_ID);
    sURIMatcher.addURI(AUTHORITY, "pdadatasource_ws", PDADATASOURCE_WS);
    sURIMatcher.addURI(AUTHORITY, "pdaprincipal", PDAPRINCIPAL);
    sURIMatcher.addURI(AUTHORITY, "pdaprincipal/#", PDAPRINCIPAL_ID);
    sURIMatcher.addURI(AUTHORITY, "pdaprincipal_ws", PDAPRINCIPAL_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatrailer", PDATRAILER);
    sURIMatcher.addURI(AUTHORITY, "pdatrailer/#", PDATRAILER_ID);
    sURIMatcher.addURI(AUTHORITY, "pdatrailer_ws", PDATRAILER_WS);
    sURIMatcher.addURI(AUTHORITY, "pdacleaning", PDACLEANING);
    sURIMatcher.addURI(AUTHORITY, "pdacleaning/#", PDACLEANING_ID);
    sURIMatcher.addURI(AUTHORITY, "pdacleaning_ws", PDACLEANING_WS);
    sURIMatcher.addURI(AUTHORITY, "pdascreenitem", PDASCREENITEM);
    sURIMatcher.addURI(AUTHORITY, "pdascreenitem/#", PDASCREENITEM_ID);
    sURIMatcher.addURI(AUTHORITY, "pdascreenitem_ws", PDASCREENITEM_WS);
    sURIMatcher.addURI(AUTHORITY, "pdaloadunloadlocation", PDALOADUNLOADLOCATION);
    sURIMatcher.addURI(AUTHORITY, "pdaloadunloadlocation/#", PDALOADUNLOADLOCATION_ID);
    sURIMatcher.addURI(AUTHORITY, "pdaloadunloadlocation_ws", PDALOADUNLOADLOCATION_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatask", PDATASK);
    sURIMatcher.addURI(AUTHORITY, "pdatask/#", PDATASK_ID);
    sURIMatcher.addURI(AUTHORITY, "pdatask_ws", PDATASK_WS);
    sURIMatcher.addURI(AUTHORITY, "pdatask_dbws", PDATASK_DBWS);
    sURIMatcher.addURI(AUTHORITY, "pdamsgin", PDAMSGIN);
    sURIMatcher.addURI(AUTHORITY, "pdamsgin/#", PDAMSGIN_ID);
    sURIMatcher.addURI(AUTHORITY, "pdamsgin_ws", PDAMSGIN_WS);
    sURIMatcher.addURI(AUTHORITY, "pdamsgin_dbws", PDAMSGIN_DBWS);
    sURIMatcher.addURI(AUTHORITY, "trip", TRIP);
    sURIMatcher.addURI(AUTHORITY, "trip/#", TRIP_ID);
    sURIMatcher.addURI(AUTHORITY, "trip_ws", TRIP_WS);
    sURIMatcher.addURI(AUTHORITY, "tripaction", TRIPACTION);
    sURIMatcher.addURI(AUTHORITY, "tripaction/#", TRIPACTION_ID);
    sURIMatcher.addURI(AUTHORITY, "tripaction_ws", TRIPACTION_WS);
    sURIMatcher.addURI(AUTHORITY, "installappupdate", INSTALLAPPUPDATE);
    sURIMatcher.addURI(AUTHORITY, "installappupdate/#", INSTALLAPPUPDATE_ID);
    sURIMatcher.addURI(AUTHORITY, "activatelicense_ws", ACTIVATELICENSE_WS);
    sURIMatcher.addURI(AUTHORITY, "requestlicense_ws", REQUESTLICENSE_WS);
    sURIMatcher.addURI(AUTHORITY, "checklicense_ws", CHECKLICENSE_WS);
    sURIMatcher.addURI(AUTHORITY, "getappupdate_ws", GETAPPUPDATE_WS);
    sURIMatcher.addURI(AUTHORITY, "regis", REGIS);
    sURIMatcher.addURI(AUTHORITY, "regis/#", REGIS_ID);
    sURIMatcher.addURI(AUTHORITY, "regis_dbws", REGIS_DBWS);
    sURIMatcher.addURI(AUTHORITY, "gpspos", GPSPOS);
    sURIMatcher.addURI(AUTHORITY, "gpspos/#", GPSPOS_ID);
    sURIMatcher.addURI(AUTHORITY, "gpspos_dbws", GPSPOS_DBWS);
    sURIMatcher.addURI(AUTHORITY, "actlog", ACTLOG);
    sURIMatcher.addURI(AUTHORITY, "actlog/#", ACTLOG_ID);
    sURIMatcher.addURI(AUTHORITY, "actlog_dbws", ACTLOG_DBWS);
    sURIMatcher.addURI(AUTHORITY, "msgout", MSGOUT);
    sURIMatcher.addURI(AUTHORITY, "msgout/#", MSGOUT_ID);
    sURIMatcher.addURI(AUTHORITY, "msgout_dbws", MSGOUT_DBWS);
    sURIMatcher.addURI(AUTHORITY, "mediainfo", MEDIAINFO);
    sURIMatcher.addURI(AUTHORITY, "mediainfo/#", MEDIAINFO_ID);
    sURIMatcher.addURI(AUTHORITY, "mediainfo_dbws", MEDIAINFO_DBWS);
    sURIMatcher.addURI(AUTHORITY, "docupload", DOCUPLOAD);
    sURIMatcher.addURI(AUTHORITY, "docupload/#", DOCUPLOAD_ID);
    sURIMatcher.addURI(AUTHORITY, "docupload_dbws", DOCUPLOAD_DBWS);
    sURIMatcher.addURI(AUTHORITY, "pdadevicedisplaymetrics", PDADEVICEDISPLAYMETRICS);
    sURIMatcher.addURI(AUTHORITY, "pdadevicedisplaymetrics/#", PDADEVICEDISPLAYMETRICS_ID);
    sURIMatcher.addURI(AUTHORITY, "pdadevicedisplaymetrics_dbws", PDADEVICEDISPLAYMETRICS_DBWS);
    sURIMatcher.addURI(AUTHORITY, "actlog_bonnummer", ACTLOG_BONNUMMER);
  }


  private static final String LOG_SOURCE = MoREContentProvider.class.getSimpleName() + ": ";

}
