/*
 * Handles each HTTP response from the app's REST calls, choosing what to do from the last path
 * segment of the request URI. When the call fails (not 200, or a file upload whose body is not
 * "OK"), it marks the task service offline, records a license failure in MoRE.LicenseInfoHolder,
 * or flags the uploaded record with tobesend=1 so it is sent again. When the call succeeds, it
 * marks the uploaded record as sent and parses JSON bodies with Gson, either into local tables
 * through the REST content provider or into the license holder. The methods share three pieces of
 * state: the provider reference, _id_pdatask, and currentTripStatus, which findRecord sets as a
 * side effect and the trip import then reads. cleanupGarbage drops the provider, so it belongs
 * after the last response this handler will receive.
 */
package adlog.more.transport.data;

import adlog.more.transport.MoRE;
import adlog.more.transport.R;
import adlog.more.transport.model.AppUpdateData;
import adlog.more.transport.model.InstallAppUpdate;
import adlog.more.transport.model.license;
import adlog.more.transport.model.licensecontent;
import adlog.more.transport.model.licenseinfo;
import adlog.more.transport.model.licenseinfocontent;
import adlog.more.transport.model.pdafile;
import adlog.more.transport.model.pdafilecontent;
import adlog.more.transport.model.servertask;
import adlog.more.transport.model.servertaskcontent;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.rest.RESTfulContentProvider;
import adlog.moreframework.rest.ResponseHandler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * One instance processes responses one call at a time. _id_pdatask and currentTripStatus are
 * overwritten on every call rather than kept per request.
 */
public class MoREWebHandler implements ResponseHandler {
	/**
	 * Prefix for every log line written here. The thread id is appended after it, so interleaved
	 * responses can be told apart in the log.
	 */
	private static final String LOG_SOURCE = MoREWebHandler.class
			.getSimpleName() + ": ";
	private static final String FLUSH_TIME = "1440 minutes";
	/**
	 * Every insert and update goes through this provider, and findRecord and findRecord2 query its
	 * SQLiteDatabase directly. It is null after cleanupGarbage.
	 */
	private RESTfulContentProvider MoRERESTProvider;
	/**
	 * Reset from the request's _id_pdatask query parameter at the start of each response. It
	 * becomes "" when the parameter is absent, and the xferpdadatafile and getappupdate branches
	 * test for "" to decide whether a pdatask row must be updated.
	 */
	public String _id_pdatask = "";
	/**
	 * Holds the tripstatus of the last trip row found by findRecord. The trip import clears it
	 * before each lookup and reads it right after.
	 */
	public String currentTripStatus = "";

	/**
	 * Keeps only the provider; the second argument is not stored.
	 */
	public MoREWebHandler(RESTfulContentProvider cp, String Application) {
		MoRERESTProvider = cp;
	}

	/**
	 * Releases the provider reference. Every table write and lookup in this class goes through
	 * that reference.
	 */
	@Override
	public void cleanupGarbage() {
		MoRERESTProvider = null;
	}

	/**
	 * Works out an effective status first: 503 for a null response, otherwise the HTTP code, which
	 * a fileupload body can still downgrade. The method then takes one of two paths: a failure
	 * path that requeues or records errors, and a success path that confirms the upload and parses
	 * the body. IOException from reading a cut-off body is handled like a connection failure; any
	 * other exception is only logged.
	 */
	@Override
	public void handleResponse(HttpResponse httpResponse, Uri hostUri)
			throws IOException {
		try {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: Start Response handler  uri:" + hostUri.toString());

			// Read before anything else so that the pdatask updates further down see this
			// request's id and never a value left over from the previous response.
			_id_pdatask = hostUri.getQueryParameter("_id_pdatask");
			if (_id_pdatask == null) {
				_id_pdatask = "";
			}

			// A null response counts as a server error, so it always takes the failure path below.
			int responseStatus = 503;// Error
			if (httpResponse != null) {
				responseStatus = httpResponse.getStatusLine().getStatusCode();
			}

			// The last path segment names the web service; for example, a request to
			// .../fileupload?filename=x gives "fileupload". A URI with no path segments gives null
			// here, and the equals calls below then throw into the generic catch, which only logs.
			String webserviceRequest = hostUri.getLastPathSegment();
			// An HTTP 200 from fileupload is only trusted when its body reads "OK". Otherwise
			// parseMoREEntityFileUpload returns 503 or -7, and the upload goes through the failure
			// path and is requeued.
			if (httpResponse != null && responseStatus == 200
					&& webserviceRequest.equals("fileupload")) {
				responseStatus = parseMoREEntityFileUpload(httpResponse.getEntity());
			}

			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]:  ResponseStatus: " + responseStatus);
			// Failure path: any status other than 200, including the -7 and 503 produced by the
			// upload check.
			if (responseStatus != 200) {
				try {
					// The service is only called while it is bound and non-null. A RemoteException
					// from that cross-process call is logged, and requeuing still goes ahead.
					if ((MoRE.processTasksServiceBound)
							&& (MoRE.processTasksService != null)) {
						MoRE.processTasksService.setConnectionStatus(false);
					}
				} catch (RemoteException e) {
					MoRE.writeToLog(LOG_SOURCE
							+ "["
							+ Thread.currentThread().getId()
							+ "]: Connectie status:=false in getTasksService kan niet gezet worden. err="
							+ e.getMessage());
				}
				// bij een fout moeten deze gegevens opnieuw verstuurd worden
				ContentValues values = new ContentValues();
				// The filename query parameter names the local table the uploaded record came
				// from. The recordid parameter, read further down, names its row.
				String tableName = hostUri.getQueryParameter("filename");

				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
						+ "]:  TableName[1]: " + tableName + " uri:" + hostUri.toString());
				// Uploaded documents are tracked in docupload whatever filename the request
				// carried.
				if (webserviceRequest.equals("fileupload")) {
					tableName = "docupload";
				}

				// The three license services store their failure in LicenseInfoHolder and return
				// early, so no table row is touched for them.
				if (webserviceRequest.equals("sendlicenserequest")) {
					MoRE.LicenseInfoHolder.WSCallSteps = 2;
					MoRE.LicenseInfoHolder.LastActivationDTT = System
							.currentTimeMillis();
					MoRE.LicenseInfoHolder.LastActivationResult = MoRE.res
							.getString(R.string.value_LicenseRequestFailed1);
					MoRE.LicenseInfoHolder.ActivationError = true;
					return;
				}
				// CheckDTT is set to now before the day count, so the count runs from PrevCheckDTT
				// to this failed attempt. PrevCheckDTT only moves forward in
				// parseMoREEntityLicense after a successful check. For example, if calcDiffDays
				// reports 3, Validity becomes 5, the text shows 3 days and the license is blocked.
				// A result of 0 or 1 leaves the license state unchanged.
				if (webserviceRequest.equals("checklicense")) {
					MoRE.LicenseInfoHolder.CheckDTT = System
							.currentTimeMillis();
					// check voor hoeveel dagen geen controle is uitgevoerd
					int accreditationdays = MoRE.calcDiffDays(
							MoRE.LicenseInfoHolder.PrevCheckDTT,
							MoRE.LicenseInfoHolder.CheckDTT);
					MoRE.writeToLog(LOG_SOURCE + "LicenseCheck: diffdays="
							+ accreditationdays);
					if (accreditationdays > 1) {
						MoRE.LicenseInfoHolder.Validity = 5;
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid5)
								.replace("__AANTALDAGEN__",
										Integer.toString(accreditationdays));
						MoRE.LicenseInfoHolder.LicenseBlocked = true;
					}
					// Called whether or not the day limit was crossed, so the check-error info is
					// stored on every failed check.
					MoRE.getInstance().updateLicenseCheckInfoError();
					return;
				}

				// A failed info request sets Validity 4 and reuses its text as the activation
				// result, so the UI sees the same message in both fields.
				if (webserviceRequest.equals("getlicenseinfo")) {
					MoRE.LicenseInfoHolder.WSCallSteps = 2;
					MoRE.LicenseInfoHolder.LastActivationDTT = System
							.currentTimeMillis();
					MoRE.LicenseInfoHolder.LastActivationResult = MoRE.res
							.getString(R.string.value_LicenseValid4);
					MoRE.LicenseInfoHolder.Validity = 4;
					MoRE.LicenseInfoHolder.ValidityText = MoRE.res
							.getString(R.string.value_LicenseValid4);
					MoRE.LicenseInfoHolder.ActivationError = true;
					return;
				}

				// Built before the null check. With a null table name the URI is never used,
				// because the method returns just below.
				Uri uriTYPE = Uri.parse("content://" + MoREContentProvider.AUTHORITY
						+ "/" + tableName + "/");
				String tableRecordId = hostUri.getQueryParameter("recordid");
				if (tableName == null) {
					return;
				}

				// Only rows from these uploadable tables, and only when recordid was supplied, are
				// flagged for resend. pdadevicedisplaymetrics is accepted by the success path but
				// does not appear in this list.
				if (!(tableName.equalsIgnoreCase("gpspos")
						|| tableName.equalsIgnoreCase("regis")
						|| tableName.equalsIgnoreCase("msgout")
						|| tableName.equalsIgnoreCase("actlog")
						|| tableName.equalsIgnoreCase("msginconfirm")
						|| tableName.equalsIgnoreCase("mediainfo")
						|| tableName.equalsIgnoreCase("pdatask")
						|| tableName.equalsIgnoreCase("docupload"))
						|| tableRecordId == null) {
					// andere tabel of tablerecordid is niet opgegeven: niet
					// verder gaan met het update proces
					return;
				}

				MoRE.writeToLog(LOG_SOURCE + "["
						+ Thread.currentThread().getId()
						+ "]: ToBeSend updaten naar 1: tablename="
						+ tableName + " recordid=" + tableRecordId);
				// start dtt opnieuw opbouwen
				values.put("tobesend", 1);
				// With senddtt cleared and tobesend=1, the row reads as not yet sent, so the
				// sending side will pick it up again.
				values.put("senddtt", 0);

				// msginconfirm has no table of its own; its rows live in pdamsgin. The row id is
				// then appended as a path segment, giving for example .../pdamsgin/42.
				Uri uriQuery = uriTYPE;
				if (tableName.equalsIgnoreCase("msginconfirm")) {
					uriQuery = Uri.parse("content://"
							+ MoREContentProvider.AUTHORITY + "/pdamsgin/");
				}
				// An update failure is logged but not rethrown, so the offline status set above
				// stays in place.
				try {
					MoRERESTProvider.update(Uri.withAppendedPath(uriQuery,
							tableRecordId), values,
							MoRERESTProvider.getDatabase());
				} catch (Exception e) {
					MoRE.writeToLog(LOG_SOURCE
							+ "["
							+ Thread.currentThread().getId()
							+ "]: Kan status niet updaten: " + e.getMessage());
				}

			} else {
				// Success path: the status is exactly 200, and for fileupload the body was "OK" as
				// well.
				MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
						+ "]:  webservice=" + webserviceRequest);
				// These five services download data and upload no table row, so there is nothing
				// to confirm here. The connection status is not set for them on success either.
				if (!webserviceRequest.equals("gettasks")
						&& !webserviceRequest.equals("sendlicenserequest")
						&& !webserviceRequest.equals("getlicenseinfo")
						&& !webserviceRequest.equals("checklicense")
						&& !webserviceRequest.equals("getappupdate")) {
					try {

						// Any successful upload response is taken as proof that the server can be
						// reached again.
						if ((MoRE.processTasksServiceBound)
								&& (MoRE.processTasksService != null)) {
							MoRE.processTasksService
									.setConnectionStatus(true);
						}
						ContentValues values = new ContentValues();
						String tableName = hostUri.getQueryParameter("filename");
						MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
								+ "]:  TableName[2]: " + tableName + " uri:" + hostUri.toString());
						if (webserviceRequest.equals("fileupload")) {
							tableName = "docupload";
						}

						Uri uriTYPE = Uri.parse("content://"
								+ MoREContentProvider.AUTHORITY + "/" + tableName
								+ "/");
						String tableRecordId = hostUri
								.getQueryParameter("recordid");
						// One timestamp, taken once, records when this upload was confirmed.
						long uploadReady_DT = System.currentTimeMillis();

						// The same tables as the resend list in the failure path, plus
						// pdadevicedisplaymetrics. A null table name skips the block instead of
						// throwing.
						if (tableName != null
								&& (tableName.equalsIgnoreCase("gpspos")
								|| tableName.equalsIgnoreCase("regis")
								|| tableName.equalsIgnoreCase("msgout")
								|| tableName.equalsIgnoreCase("actlog")
								|| tableName
										.equalsIgnoreCase("msginconfirm")
								|| tableName
										.equalsIgnoreCase("mediainfo")
								|| tableName.equalsIgnoreCase("pdatask")
								|| tableName
										.equalsIgnoreCase("pdadevicedisplaymetrics")
								|| tableName.equalsIgnoreCase("docupload")))
							{
							// start dtt opnieuw opbouwen
							if (tableRecordId != null) {
								MoRE.writeToLog(LOG_SOURCE + "["
										+ Thread.currentThread().getId()
										+ "]: ToBeSend updaten naar 0: tablename="
										+ tableName + " recordid="
										+ tableRecordId);
								// tobesend=0 together with a real senddtt marks the row as
								// delivered, the opposite of the 1 and 0 written on failure.
								values.put("tobesend", 0);
								values.put("senddtt", uploadReady_DT);
								Uri uriQuery = uriTYPE;
								if (tableName
										.equalsIgnoreCase("msginconfirm")) {
									uriQuery = Uri
											.parse("content://"
													+ MoREContentProvider.AUTHORITY
													+ "/pdamsgin/");
								}
								try {
									MoRERESTProvider.update(
											Uri.withAppendedPath(uriQuery,
													tableRecordId), values,
											MoRERESTProvider.getDatabase());
								} catch (Exception e) {
									MoRE.writeToLog(LOG_SOURCE
											+ "["
											+ Thread.currentThread().getId()
											+ "]: Kan status niet updaten: "
											+ e.getMessage());
								}
							}
						}
					} catch (RemoteException e) {
						MoRE.writeToLog(LOG_SOURCE
								+ "["
								+ Thread.currentThread().getId()
								+ "]: Connectie status:=true in getTasksService kan niet gezet worden. err="
								+ e.getMessage());
					}
				}

				// This branch is only reached with status 200, so the single case always runs.
				// Each if below checks the service name again, and more than one of them could
				// match only if the names were equal.
				switch (responseStatus) {
				case 200:
					// The action query parameter must be present. If it is missing,
					// getQueryParameter returns null and the equalsIgnoreCase call throws into the
					// generic catch, so no import takes place.
					if (webserviceRequest.equals("xferpdadatafile")
							&& hostUri.getQueryParameter("action")
									.equalsIgnoreCase("get")) {
						// The pdatask row is written twice around the import: status 3 with a
						// finish time before parsing, then status 0 afterwards.
						if (!_id_pdatask.equalsIgnoreCase("")) {
							// xferpdadatafile in uitvoering
							Uri uriPDATASKINFO = Uri
									.parse("content://"
											+ MoREContentProvider.AUTHORITY
											+ "/pdatask/"
											+ _id_pdatask);
							ContentValues values = new ContentValues();
							values.put("status", 3);
							values.put("executionfinishdtt",
									System.currentTimeMillis());
							MoRERESTProvider.update(uriPDATASKINFO,
									values,
									MoRERESTProvider.getDatabase());
						}
						// Parse errors inside this call are caught and logged there. The follow-up
						// pdatask update therefore runs even if the file was only partly imported.
						parseMoREEntityPdaDatafile(httpResponse.getEntity());
						if (!_id_pdatask.equalsIgnoreCase("")) {
							// xferpdadatafile uitgevoerd
							MoRE.PDATaskInfo pt = MoRE
									.getInstance().getPDATask(
											Integer.parseInt(_id_pdatask));
							Uri uriPDATASKINFO = Uri
									.parse("content://"
											+ MoREContentProvider.AUTHORITY
											+ "/pdatask/"
											+ _id_pdatask);
							ContentValues values = new ContentValues();
							values.put("status", 0);
							values.put("taskid", pt.TaskId);
							values.put("taskaction", pt.TaskAction);
							values.put("taskvalue", pt.TaskValue);
							values.put("executionfinishdtt",
									System.currentTimeMillis());
							MoRERESTProvider.update(uriPDATASKINFO,
									values,
									MoRERESTProvider.getDatabase());
						}
					}
					// Follows the same two-step pdatask bookkeeping as xferpdadatafile, wrapped
					// around the app-update import.
					if (webserviceRequest.equals("getappupdate")) {
						// getappupdate in uitvoering
						if (!_id_pdatask.equalsIgnoreCase("")) {
							Uri uriPDATASKINFO = Uri
									.parse("content://"
											+ MoREContentProvider.AUTHORITY
											+ "/pdatask/"
											+ _id_pdatask);
							ContentValues values = new ContentValues();
							values.put("status", 3);
							values.put("executionfinishdtt",
									System.currentTimeMillis());
							MoRERESTProvider.update(uriPDATASKINFO,
									values,
									MoRERESTProvider.getDatabase());
						}
						parseMoREEntityAppUpdateData(httpResponse.getEntity());
						// getappupdate uitgevoerd
						if (!_id_pdatask.equalsIgnoreCase("")) {
							MoRE.PDATaskInfo pt = MoRE.getInstance()
									.getPDATask(
											Integer.parseInt(_id_pdatask));
							Uri uriPDATASKINFO = Uri
									.parse("content://"
											+ MoREContentProvider.AUTHORITY
											+ "/pdatask/"
											+ _id_pdatask);
							ContentValues values = new ContentValues();
							values.put("status", 0);
							values.put("taskid", pt.TaskId);
							values.put("taskaction", pt.TaskAction);
							values.put("taskvalue", pt.TaskValue);
							values.put("executionfinishdtt",
									System.currentTimeMillis());
							MoRERESTProvider.update(uriPDATASKINFO,
									values,
									MoRERESTProvider.getDatabase());
						}
					}

					// Unlike the two branches above, these four calls write no pdatask status;
					// each one only parses its body.
					if (webserviceRequest.equals("gettasks")) {
						parseMoREEntityGetTasks(httpResponse.getEntity());
					}
					if (webserviceRequest.equals("getlicenseinfo")) {
						parseMoREEntityLicenseInfo(httpResponse.getEntity());
					}
					if (webserviceRequest.equals("sendlicenserequest")) {
						parseMoREEntityLicenseRequest(httpResponse.getEntity());
					}
					if (webserviceRequest.equals("checklicense")) {
						parseMoREEntityLicense(httpResponse.getEntity());
					}
				}
			}
		} catch (IOException e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: Response van webservice kan niet verwerkt worden. err="
					+ e.getMessage());

			// bij het lezen van afgekapte webservice response reageren we als
			// bij een error
			// gaan uit van connectie fout
			try {
				if ((MoRE.processTasksServiceBound)
						&& (MoRE.processTasksService != null)) {
					MoRE.processTasksService.setConnectionStatus(false);
				}
			} catch (RemoteException e1) {
				MoRE.writeToLog(LOG_SOURCE
						+ "["
						+ Thread.currentThread().getId()
						+ "]: Connectie status:=false in getTasksService kan niet gezet worden. err="
						+ e1.getMessage());
			}
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: handler error. err=" + e.getMessage());
		}

	}

	/**
	 * Imports one server data file. The JSON holds a table name and a list of rows, and each row
	 * is a string of fields separated by the character 0x01. For every row the table name picks a
	 * branch that maps fields by position to columns, looks up an existing row by its key columns
	 * and then inserts or updates it by _id. While seeds are loading, most lookups are skipped, so
	 * rows are inserted without checking. Errors end the import early but keep the rows already
	 * written, and the method returns 0 in every case.
	 */
	private int parseMoREEntityPdaDatafile(HttpEntity entity)
			throws IOException {
		InputStream inStream = entity.getContent();
		try {
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(inStream);
			// The instance created here is replaced by the one Gson returns; only that one is
			// used.
			pdafile PF = new pdafile();
			PF = gson.fromJson(reader, pdafile.class);
			String table = PF.getpdafilename();

			List<pdafilecontent> PFCC = PF.pdafilecontent;
			Uri uriTYPE = Uri.parse("content://" + MoREContentProvider.AUTHORITY
					+ "/" + table + "/");
			if (PFCC != null) {
				for (pdafilecontent PFC : PFCC) {
					// Reset for every row. When the lookup is skipped it stays null, which forces
					// an insert.
					Long recordid = null;
					String content = PFC.getcontent();

					// velden zijn gescheiden door het teken 0x01
					final char PDARecLim = (char) 0x01;
					String delimeter = String.valueOf(PDARecLim);
					// The limit of -1 keeps trailing empty fields, so a row ending in the
					// separator still has an empty last field at that position. An empty content
					// string gives a single empty field. A null content throws, which ends the
					// whole file in the catch below.
					String[] fields = content.split(delimeter, -1);

					ContentValues values = new ContentValues();

					// When a row carries only the key, description is written as "" so that an
					// update clears any old description instead of keeping it. For example, "A12"
					// alone gives activityid A12 and an empty description.
					if (table.equalsIgnoreCase("pdaactivity")) {
						if (fields.length > 0)
							values.put("activityid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							// While seeds are loading, the table is assumed to be freshly filled,
							// so the lookup is skipped and every row is inserted.
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdaactivity",
										"activityid", fields[0],
										null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDAACTIVITY,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Single-row settings table. Integer fields go through parseInt, so a
					// non-numeric value throws and stops the rest of the file. Every column that
					// is present is also copied into the matching static on MoRE, so the app sees
					// the new values before the database write.
					if (table.equalsIgnoreCase("pdacentralpar")) {
						if (fields.length > 0)
							values.put("timerlogpositionssec",
									Integer.parseInt(fields[0]));
						if (fields.length > 1)
							values.put("cleanupdaysshort",
									Integer.parseInt(fields[1]));
						if (fields.length > 2)
							values.put("cleanupdayslong",
									Integer.parseInt(fields[2]));
						if (fields.length > 3)
							values.put("changedttallowed",
									Integer.parseInt(fields[3]));
						if (fields.length > 4) {
							values.put("principallevel", fields[4]);
							MoRE.PrincipalLevel = fields[4];
						}
						if (fields.length > 5) {
							values.put("mainmenuitem1", fields[5]);
							MoRE.MainMenuItem1 = fields[5];
						}
						if (fields.length > 6) {
							values.put("mainmenuitem2", fields[6]);
							MoRE.MainMenuItem2 = fields[6];
						}
						if (fields.length > 7) {
							values.put("mainmenuitem3", fields[7]);
							MoRE.MainMenuItem3 = fields[7];
						}
						if (fields.length > 8) {
							values.put("mainmenuitem4", fields[8]);
							MoRE.MainMenuItem4 = fields[8];
						}
						if (fields.length > 9) {
							values.put("mainmenuitem5", fields[9]);
							MoRE.MainMenuItem5 = fields[9];
						}
						if (fields.length > 10) {
							values.put("mainmenuitem6", fields[10]);
							MoRE.MainMenuItem6 = fields[10];
						}
						if (fields.length > 11) {
							values.put("mainmenuitem7", fields[11]);
							MoRE.MainMenuItem7 = fields[11];
						}
						if (fields.length > 12) {
							values.put("mainmenuitem8", fields[12]);
							MoRE.MainMenuItem8 = fields[12];
						}
						if (fields.length > 13) {
							values.put("plusmenuitem1", fields[13]);
							MoRE.PlusMenuItem1 = fields[13];
						}
						if (fields.length > 14) {
							values.put("plusmenuitem2", fields[14]);
							MoRE.PlusMenuItem2 = fields[14];
						}
						if (fields.length > 15) {
							values.put("plusmenuitem3", fields[15]);
							MoRE.PlusMenuItem3 = fields[15];
						}
						if (fields.length > 16) {
							values.put("plusmenuitem4", fields[16]);
							MoRE.PlusMenuItem4 = fields[16];
						}
						if (fields.length > 17) {
							values.put("plusmenuitem5", fields[17]);
							MoRE.PlusMenuItem5 = fields[17];
						}
						if (fields.length > 18) {
							values.put("plusmenuitem6", fields[18]);
							MoRE.PlusMenuItem6 = fields[18];
						}
						if (fields.length > 19) {
							values.put("plusmenuitem7", fields[19]);
							MoRE.PlusMenuItem7 = fields[19];
						}
						if (fields.length > 20) {
							values.put("plusmenuitem8", fields[20]);
							MoRE.PlusMenuItem8 = fields[20];
						}
						if (fields.length > 21) {
							values.put("minreqstoragespacemb",
									Integer.parseInt(fields[21]));
							MoRE.MinimumRequiredStorageSpaceMB = Integer
									.parseInt(fields[21]);
						}
						if (fields.length > 22) {
							values.put("maxnumberofinstallskips",
									Integer.parseInt(fields[22]));
							MoRE.MaxNumberOfInstallSkips = Integer
									.parseInt(fields[22]);
						}
						// True when any of the eight main menu slots holds "RD", in any letter
						// case. The check reads the MoRE statics, so a slot missing from this row
						// keeps its earlier value in the test.
						MoRE.RegisterDrivingActivity = MoRE.MainMenuItem1
								.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem2
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem3
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem4
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem5
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem6
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem7
										.equalsIgnoreCase("RD")
								|| MoRE.MainMenuItem8
										.equalsIgnoreCase("RD");
						// App variables are stored before the table row is written, so they are
						// saved even if the insert or update below fails.
						MoRE.getInstance().storeAppVars();
						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {

							// Called with no field name, findRecord reads the whole table and
							// returns the first row's _id. The settings therefore always overwrite
							// that first row, and only an empty table gets a new insert. This
							// lookup also runs while seeds are loading.
							recordid = findRecord("pdacentralpar",
									null, null, null, null);
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDACENTRALPAR,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Device settings row, kept to a single row by the same first-row lookup as
					// pdacentralpar.
					if (table.equalsIgnoreCase("pdadevicepar")) {
						MoRE.writeToLog(LOG_SOURCE
								+ "nieuwe pdadevicepar gegevens");
						if (fields.length > 0)
							values.put("imagequalitypercent",
									Integer.parseInt(fields[0]));
						if (fields.length > 1)
							values.put("videoquality", fields[1]);
						if (fields.length > 2)
							values.put("imagesizewidth",
									Integer.parseInt(fields[2]));
						if (fields.length > 3)
							values.put("imagesizeheight",
									Integer.parseInt(fields[3]));
						if (fields.length > 4)
							values.put("maxvideofilesizemb",
									Integer.parseInt(fields[4]));
						// With fewer than six fields, the module list is empty and all three
						// modules end up switched off.
						String modulelist = "";
						if (fields.length > 5)
							modulelist = fields[5];
						MoRE.writeToLog(LOG_SOURCE
								+ "nieuwe pdadevicepar gegevens modulelist="
								+ modulelist + " oud tnt=" + MoRE.ModuleTnT
								+ "  dagstaat=" + MoRE.ModuleDagstaat
								+ "  media=" + MoRE.ModuleMedia);
						// All flags are cleared first, so a module missing from the list is turned
						// off. For example, "tnt|media" leaves TnT and Media on and Dagstaat off.
						MoRE.ModuleTnT = false;
						MoRE.ModuleDagstaat = false;
						MoRE.ModuleMedia = false;
						if ((modulelist != null)
								&& (!modulelist.trim()
										.equalsIgnoreCase(""))) {
							// The pipe is escaped because split takes a regular expression. An
							// unescaped "|" would split between every character.
							String[] items = modulelist.split("\\|");
							for (int i = 0; i < items.length; i++) {
								if (items[i].equalsIgnoreCase("tnt")) {
									MoRE.writeToLog(LOG_SOURCE
											+ "nieuwe pdadevicepar gegevens TNT aanzetten");
									MoRE.ModuleTnT = true;
								}
								if (items[i].equalsIgnoreCase("dagstaat")) {
									MoRE.writeToLog(LOG_SOURCE
											+ "nieuwe pdadevicepar gegevens DAGSTAAT aanzetten");
									MoRE.ModuleDagstaat = true;
								}
								if (items[i].equalsIgnoreCase("media")) {
									MoRE.writeToLog(LOG_SOURCE
											+ "nieuwe pdadevicepar gegevens MEDIA aanzetten");
									MoRE.ModuleMedia = true;
								}
							}
						}
						// The flags are stored as 1 or 0, so the stored row always matches the
						// statics just computed.
						values.put("moduletnt",
								MoRE.ModuleTnT ? 1 : 0);
						values.put("moduledagstaat",
								MoRE.ModuleDagstaat ? 1 : 0);
						values.put("modulemedia",
								MoRE.ModuleMedia ? 1 : 0);
						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {

							recordid = findRecord("pdadevicepar", null,
									null, null, null);
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDADEVICEPAR,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}

					}

					// Blank trailing columns are filled according to the field count. Two fields
					// clear only the password, and one field clears only the description, which
					// leaves a stored password untouched on update.
					if (table.equalsIgnoreCase("pdadriver")) {
						if (fields.length > 0)
							values.put("driverid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length > 2)
							values.put("password", fields[2]);
						if (fields.length == 2)
							values.put("password", "");
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							// Lookup by driverid alone, so a second row with the same id updates
							// the first instead of adding a duplicate.
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord("pdadriver",
										"driverid", fields[0], null,
										null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDADRIVER,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}

					// Same pattern as pdaactivity: the key is fillstationid, and a key-only row
					// clears the description.
					if (table
							.equalsIgnoreCase("pdafillstation")) {
						if (fields.length > 0)
							values.put("fillstationid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdafillstation",
										"fillstationid", fields[0],
										null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDAFILLSTATION,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// The key is touserid, and a row with only the key clears tousername.
					if (table
							.equalsIgnoreCase("pdamsgtouser")) {
						if (fields.length > 0)
							values.put("touserid", fields[0]);
						if (fields.length > 1)
							values.put("tousername", fields[1]);
						if (fields.length == 1)
							values.put("tousername", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdamsgtouser", "touserid",
										fields[0], null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDAMSGTOUSER,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// The key is telgroupid, and a single-field row clears the description.
					if (table
							.equalsIgnoreCase("pdatelgroup")) {
						if (fields.length > 0)
							values.put("telgroupid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdatelgroup", "telgroupid",
										fields[0], null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDATELGROUP,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Each shorter field count blanks only the first missing column. For example,
					// three fields blank telgroupid, while one field blanks description but leaves
					// telnumber and telgroupid as stored.
					if (table
							.equalsIgnoreCase("pdatelnumber")) {
						if (fields.length > 0)
							values.put("telnumberid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length > 2)
							values.put("telnumber", fields[2]);
						if (fields.length > 3)
							values.put("telgroupid", fields[3]);
						if (fields.length == 3)
							values.put("telgroupid", "");
						if (fields.length == 2)
							values.put("telnumber", "");
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdatelnumber",
										"telnumberid", fields[0], null,
										null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDATELNUMBER,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// The key is truckid. Two fields clear the license plate, and one field clears
					// the description.
					if (table.equalsIgnoreCase("pdatruck")) {
						if (fields.length > 0)
							values.put("truckid", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length > 2)
							values.put("licenseplate", fields[2]);
						if (fields.length == 2)
							values.put("licenseplate", "");
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord("pdatruck",
										"truckid", fields[0], null,
										null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDATRUCK,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Fields 1 and 2 are read before any length check, so a row with fewer than
					// three fields throws and ends the file. calcEpochDTT turns the date string
					// and the integer time value into pdt.epochTime, which becomes createdtt.
					if (table.equalsIgnoreCase("pdamsgin")) {

						MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
						pdt.dateString = fields[1];
						pdt.timeValue = Integer.parseInt(fields[2]);
						MoREFrameWork.calcEpochDTT(pdt);
						if (fields.length > 0)
							values.put("messageid", fields[0]);
						if (fields.length > 2)
							values.put("createdtt", pdt.epochTime);
						if (fields.length > 3)
							values.put("fromuser", fields[3]);
						if (fields.length > 4)
							values.put("subject", fields[4]);
						if (fields.length > 5)
							values.put("messagetext", fields[5]);
						// Incoming messages get tobesend -1, which is neither of the 0 and 1
						// values that the upload confirm and resend logic writes.
						values.put("tobesend", -1);

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {

							// The messageid lookup runs even while seeds are loading, so a message
							// sent again updates its row instead of being duplicated.
							recordid = findRecord("pdamsgin",
									"messageid", fields[0], null,
									null);
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDAMSGIN,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}

					// The key is datasourcecode, and a key-only row clears the description.
					if (table
							.equalsIgnoreCase("pdadatasource")) {
						if (fields.length > 0)
							values.put("datasourcecode", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdadatasource",
										"datasourcecode", fields[0],
										null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDADATASOURCE,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Composite key of datasourcecode plus principalcode. Each missing trailing
					// column, from place back to principalcode, is blanked by its own exact length
					// test.
					if (table
							.equalsIgnoreCase("pdaprincipal")) {
						if (fields.length > 0)
							values.put("datasourcecode", fields[0]);
						if (fields.length > 1)
							values.put("principalcode", fields[1]);
						if (fields.length > 2)
							values.put("name", fields[2]);
						if (fields.length > 3)
							values.put("address1", fields[3]);
						if (fields.length > 4)
							values.put("place", fields[4]);
						if (fields.length == 4)
							values.put("place", "");
						if (fields.length == 3)
							values.put("address1", "");
						if (fields.length == 2)
							values.put("name", "");
						if (fields.length == 1)
							values.put("principalcode", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							// The lookup matches both key columns, so two principals with the same
							// code under different data sources stay separate rows.
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdaprincipal",
										"datasourcecode", fields[0],
										"principalcode", fields[1]);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDAPRINCIPAL,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Composite key of datasourcecode plus trailerid. Missing trailing columns are
					// blanked one per exact field count.
					if (table
							.equalsIgnoreCase("pdatrailer")) {
						if (fields.length > 0)
							values.put("datasourcecode", fields[0]);
						if (fields.length > 1)
							values.put("trailerid", fields[1]);
						if (fields.length > 2)
							values.put("description", fields[2]);
						if (fields.length > 3)
							values.put("licenseplate", fields[3]);
						if (fields.length == 3)
							values.put("licenseplate", "");
						if (fields.length == 2)
							values.put("description", "");
						if (fields.length == 1)
							values.put("trailerid", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord("pdatrailer",
										"datasourcecode", fields[0],
										"trailerid", fields[1]);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDATRAILER,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// The key is cleaningcode, and a key-only row clears the description.
					if (table
							.equalsIgnoreCase("pdacleaning")) {
						if (fields.length > 0)
							values.put("cleaningcode", fields[0]);
						if (fields.length > 1)
							values.put("description", fields[1]);
						if (fields.length == 1)
							values.put("description", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdacleaning",
										"cleaningcode", fields[0],
										null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDACLEANING,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Composite key of screencode plus itemcode. The numeric flags go through
					// parseInt, and missing trailing fields are not blanked, so an update keeps
					// their stored values.
					if (table
							.equalsIgnoreCase("pdascreenitem")) {
						if (fields.length > 0)
							values.put("screencode", fields[0]);
						if (fields.length > 1)
							values.put("itemcode", fields[1]);
						if (fields.length > 2)
							values.put("visible", Integer.parseInt(fields[2]));
						if (fields.length > 3)
							values.put("mandatory", Integer.parseInt(fields[3]));
						if (fields.length > 4)
							values.put("setdefaultscreenvalue", Integer.parseInt(fields[4]));
						if (fields.length > 5)
							values.put("defaultscreenvalue", fields[5]);
						if (fields.length > 6)
							values.put("inputtype", fields[6]);
						if (fields.length > 7)
							values.put("includeincopy", Integer.parseInt(fields[7]));
						if (fields.length > 8)
							values.put("questiononfinish", Integer.parseInt(fields[8]));
						if (fields.length > 9)
							values.put("allowtimeadjustment", Integer.parseInt(fields[9]));

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdascreenitem",
										"screencode", fields[0],
										"itemcode", fields[1]);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDASCREENITEM,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}
					// Missing trailing fields are defaulted. Three fields set locationtype to
					// "BEIDE", two blank place, and one blanks name.
					if (table
							.equalsIgnoreCase("pdaloadunloadlocation")) {
						if (fields.length > 0)
							values.put("locationcode", fields[0]);
						if (fields.length > 1)
							values.put("name", fields[1]);
						if (fields.length > 2)
							values.put("place", fields[2]);
						if (fields.length > 3)
							values.put("locationtype", fields[3]);
						if (fields.length == 1)
							values.put("name", "");
						if (fields.length == 2)
							values.put("place", "");
						if (fields.length == 3)
							values.put("locationtype", "BEIDE");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							if (!MoRE.getInstance().seedsToBeLoaded) {
								recordid = findRecord(
										"pdaloadunloadlocation",
										"locationcode", fields[0],
										null, null);
							}
							if (recordid == null) {
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URIPDALOADUNLOADLOCATION,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}

					// plandate is written on every row with time value 0. When the row has no
					// twelfth field, dateString keeps whatever progressDateTime starts with.
					if (table.equalsIgnoreCase("trip")) {
						MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
						if (fields.length > 0)
							values.put("datasourcecode", fields[0]);
						if (fields.length > 1)
							values.put("tripid", fields[1]);
						if (fields.length > 2)
							values.put("principaldatasourcecode", fields[2]);
						if (fields.length > 3)
							values.put("principalcode", fields[3]);
						if (fields.length > 4)
							values.put("principalname", fields[4]);
						if (fields.length > 5)
							values.put("principaladdress", fields[5]);
						if (fields.length > 6)
							values.put("principalplace", fields[6]);
						if (fields.length > 7)
							values.put("tripinfo", fields[7]);
						if (fields.length > 8)
							values.put("description", fields[8]);
						if (fields.length > 9)
							values.put("driverid", fields[9]);
						if (fields.length > 10)
							values.put("truckid", fields[10]);
						if (fields.length > 11)
							pdt.dateString = fields[11];
						pdt.timeValue = 0;
						MoREFrameWork.calcEpochDTT(pdt);
						values.put("plandate", pdt.epochTime);
						if (fields.length > 12)
							values.put("instructions", fields[12]);
						if (fields.length == 12)
							values.put("instructions", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							// currentTripStatus is cleared first so that a status left over from
							// an earlier trip cannot carry into this one. findRecord fills it only
							// when a matching trip exists.
							if (!MoRE.getInstance().seedsToBeLoaded) {
								currentTripStatus = "";
								recordid = findRecord("trip",
										"datasourcecode", fields[0],
										"tripid", fields[1]);
							}
							// New trips start as INITIAL. An existing trip keeps its status unless
							// it is FINISHED, in which case the re-sent trip is reopened as
							// INITIAL; for example, a FINISHED trip received again goes back to
							// INITIAL, while an open trip keeps its current status.
							if (recordid == null) {
								values.put("tripstatus", "INITIAL");
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URITRIP,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								if (currentTripStatus
										.equalsIgnoreCase("FINISHED"))
									values.put(
											"tripstatus",
											"INITIAL");
								MoRERESTProvider
										.update(Uri
												.withAppendedPath(uriTYPE,
														Long.toString(recordid)),
												values,
												MoRERESTProvider
														.getDatabase());
							}
						}
					}

					// Each action belongs to a trip. The date in field 10 and the time in field 11
					// are combined into actiondtt, and weight goes through parseInt.
					if (table.equalsIgnoreCase("tripaction")) {
						MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
						if (fields.length > 0)
							values.put("datasourcecode", fields[0]);
						if (fields.length > 1)
							values.put("tripid", fields[1]);
						if (fields.length > 2)
							values.put("tripactionid", fields[2]);
						if (fields.length > 3)
							values.put("plansequenceid",
									Integer.parseInt(fields[3]));
						if (fields.length > 4)
							values.put("tripactivityid", fields[4]);
						if (fields.length > 5)
							values.put("shipmentid", fields[5]);
						if (fields.length > 6)
							values.put("legid", fields[6]);
						if (fields.length > 7)
							values.put("fromorto", fields[7]);
						if (fields.length > 8)
							values.put("driverid", fields[8]);
						if (fields.length > 9)
							values.put("productdescription", fields[9]);
						if (fields.length > 10) {
							pdt.dateString = fields[10];
							pdt.timeValue = Integer.parseInt(fields[11]);
							MoREFrameWork.calcEpochDTT(pdt);
							values.put("actiondtt", pdt.epochTime);
						}

						if (fields.length > 12)
							values.put("name", fields[12]);
						if (fields.length > 13)
							values.put("address1", fields[13]);
						if (fields.length > 14)
							values.put("address2", fields[14]);
						if (fields.length > 15)
							values.put("postalcode", fields[15]);
						if (fields.length > 16)
							values.put("place", fields[16]);
						if (fields.length > 17)
							values.put("countryid", fields[17]);
						if (fields.length > 18)
							values.put("phone", fields[18]);
						if (fields.length > 19)
							values.put("mobile", fields[19]);
						if (fields.length > 20)
							values.put("instructions", fields[20]);
						if (fields.length > 21)
							values.put("customerreference", fields[21]);
						if (fields.length > 22)
							values.put("weight", Integer.parseInt(fields[22]));
						if (fields.length > 23)
							values.put("principaldatasourcecode", fields[23]);
						if (fields.length > 24)
							values.put("principalcode", fields[24]);
						if (fields.length > 25)
							values.put("principalname", fields[25]);
						if (fields.length > 26)
							values.put("principaladdress", fields[26]);

						if (fields.length > 27)
							values.put("principalplace", fields[27]);
						if (fields.length > 28)
							values.put("customerinfo", fields[28]);
						// Rows with 23 to 28 fields blank the first missing principal or customer
						// column, so an update clears a stale value in that column.
						if (fields.length == 28)
							values.put("customerinfo", "");
						if (fields.length == 27)
							values.put("principalplace", "");
						if (fields.length == 26)
							values.put("principaladdress", "");
						if (fields.length == 25)
							values.put("principalname", "");
						if (fields.length == 24)
							values.put("principalcode", "");
						if (fields.length == 24)
							values.put("principalcode", "");
						if (fields.length == 23)
							values.put("principaldatasourcecode", "");

						// lookup op bestaan. zo niet dan toevoegen
						if (fields.length > 0) {
							// Three-column key: datasourcecode, tripid and tripactionid. The
							// lookup runs even during seed loading, so actions sent again update
							// their rows.
							recordid = findRecord2(
									"tripaction",
									"datasourcecode", fields[0],
									"tripid", fields[1],
									"tripactionid", fields[2]);
							if (recordid == null) {
								// planstatus is set only on insert. An update from the server
								// leaves the local plan status as it is.
								values.put("planstatus", "INITIAL");
								MoRERESTProvider.insert(
										MoREContentProvider.CONTENT_URITRIPACTION,
										values,
										MoRERESTProvider.getDatabase());
							} else {
								MoRERESTProvider.update(
										Uri.withAppendedPath(uriTYPE,
												Long.toString(recordid)),
										values, MoRERESTProvider
												.getDatabase());
							}
						}
					}

				}

				// bij het laden van de seeds telt elk verwerkt stambestand af
				if (MoRE.getInstance().seedsToBeLoaded) {
					// These 15 master tables each count down the download counter once per file,
					// after all its rows. pdamsgin, trip and tripaction are not counted. A file
					// that throws before this point is not counted, and neither is one whose
					// content list is missing.
					if (table
							.equalsIgnoreCase("pdacentralpar")
							|| table
									.equalsIgnoreCase("pdadevicepar")
							|| table
									.equalsIgnoreCase("pdaactivity")
							|| table.equalsIgnoreCase("pdadriver")
							|| table
									.equalsIgnoreCase("pdafillstation")
							|| table
									.equalsIgnoreCase("pdamsgtouser")
							|| table
									.equalsIgnoreCase("pdatelgroup")
							|| table
									.equalsIgnoreCase("pdatelnumber")
							|| table.equalsIgnoreCase("pdatruck")
							|| table
									.equalsIgnoreCase("pdadatasource")
							|| table
									.equalsIgnoreCase("pdaprincipal")
							|| table
									.equalsIgnoreCase("pdatrailer")
							|| table
									.equalsIgnoreCase("pdascreenitem")
							|| table
									.equalsIgnoreCase("pdacleaning")
							|| table
									.equalsIgnoreCase("pdaloadunloadlocation")

					) {

						MoRE.NumFilesToDownLoad = MoRE.NumFilesToDownLoad - 1;
					}
				}

			}

			reader.close();
		} catch (Exception e) {
			// The full stack trace is logged as text, because a failure here may come from
			// parseInt, array indexing or the provider, and the message alone may not say which.
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String stacktraceAsString = writer.toString();

			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: pdafile resultaten kunnen niet worden verwerkt. err="
					+ stacktraceAsString);
			// The stream is closed on the error path too. The return value is 0 on both paths, so
			// callers cannot tell success from failure by it.
			inStream.close();
			return 0;
		}

		inStream.close();

		return 0;

	}

	/**
	 * Queues server tasks. Each entry becomes a new pdatask row with tasktype 0, status 1 and the
	 * current time. No existing row is looked up, so the same task received twice gives two rows.
	 * Returns 0 in every case.
	 */
	private int parseMoREEntityGetTasks(HttpEntity entity) throws IOException {
		InputStream inStream = entity.getContent();
		try {

			Gson gson = new Gson();
			Reader reader = new InputStreamReader(inStream);
			// convert JSON object to java object tasks
			servertask taskinfo = new servertask();
			// The instance created above is replaced by the one Gson returns.
			taskinfo = gson.fromJson(reader, servertask.class);

			List<servertaskcontent> tasks = taskinfo.servertaskcontent;

			if (tasks != null) {
				for (servertaskcontent task : tasks) {
					long timestamp = System.currentTimeMillis();
					ContentValues values = new ContentValues();
					values.put("taskid", task.gettaskid());
					values.put("taskaction", task.gettaskaction());
					values.put("taskvalue", task.gettaskvalue());
					values.put("tasktype", 0);
					values.put("timestamp", timestamp);
					values.put("status", 1);

					MoRERESTProvider.insert(
							MoREContentProvider.CONTENT_URIPDATASK,
							values, MoRERESTProvider.getDatabase());

				}
			}

			reader.close();
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: servertask resultaten kunnen niet worden verwerkt. err="
					+ e.getMessage());
			return 0;
		}

		inStream.close();

		return 0;

	}

	/**
	 * Records available app updates. One MoRE.AppUpdateInfo is reused for every entry, with null
	 * strings turned into "". Entries are skipped when the version code is empty, not newer than
	 * MoREVersionCode, or have no APK file name. For example, with 12 installed and entries 11, 12
	 * and 13, only 13 is kept. A kept version is inserted into installappupdate only if no row
	 * with that versioncode exists; existing rows are not changed.
	 */
	private int parseMoREEntityAppUpdateData(HttpEntity entity)
			throws IOException {
		InputStream inStream = entity.getContent();
		try {

			Gson gson = new Gson();
			Reader reader = new InputStreamReader(inStream);
			// convert JSON object to java object
			AppUpdateData appupdatedata = new AppUpdateData();
			appupdatedata = gson.fromJson(reader, AppUpdateData.class);

			MoRE.AppUpdateInfo AUI = new MoRE.AppUpdateInfo();

			List<InstallAppUpdate> install = appupdatedata
					.getInstallAppUpdate();

			if (install != null) {
				// A single ContentValues is reused for every entry and cleared before each one, so
				// no column from a previous update leaks into the next row.
				ContentValues values = null;
				Uri uriTYPE = null;
				Long recordid = null;
				for (InstallAppUpdate update : install) {
					if (update.getVersionCode() != null) {
						AUI.VersionCode = update.getVersionCode();
					} else {
						AUI.VersionCode = "";
					}
					if (update.getMessageText() != null) {
						AUI.MessageText = update.getMessageText();
					} else {
						AUI.MessageText = "";
					}

					if (update.getVersionName() != null) {
						AUI.VersionName = update.getVersionName();
					} else {
						AUI.VersionName = "";
					}
					if (update.getFileNameAPK() != null) {
						AUI.FileNameAPK = update.getFileNameAPK();
					} else {
						AUI.FileNameAPK = "";
					}
					if (update.getFileNameAPK() != null) {
						AUI.DownloadURL = update.getDownloadURL();
					} else {
						AUI.DownloadURL = "";
					}
					AUI.FileSizeInBytes = update.getFileSizeInBytes();
					if (update.getMD5ValueDownloadFile() != null) {
						AUI.MD5ValueDownloadFile = update
								.getMD5ValueDownloadFile();
					} else {
						AUI.MD5ValueDownloadFile = "";
					}

					if (AUI.VersionCode.isEmpty()) {
						continue;
					}

					// alleen nieuwere versies dan de huidige
					if (Integer.parseInt(AUI.VersionCode) <= MoRE.MoREVersionCode) {
						continue;
					}

					if (AUI.FileNameAPK.isEmpty()) {
						continue;
					}

					// During seed loading the lookup is skipped and recordid stays null, so the
					// version is inserted.
					if (!MoRE.getInstance().seedsToBeLoaded) {
						recordid = findRecord("installappupdate",
								"versioncode", AUI.VersionCode, null,
								null);
					}

					long currentdtt = System.currentTimeMillis();
					if (values == null) {
						values = new ContentValues();
					}
					values.clear();

					if (recordid == null) {
						// A new update starts as waiting for download, with download and install
						// times of 0. The values are written to the row and also recorded in AUI.
						AUI.ToBeDownloaded = 1;
						AUI.ToBeInstalled = 0;

						values.put("versioncode", AUI.VersionCode);
						values.put("createdtt", currentdtt);
						values.put("tobedownloaded", 1);
						values.put("downloaddtt", 0l);
						values.put("tobeinstalled", 0);
						values.put("installdtt", 0l);
						// Optional columns are only put when the server sent them, so the table
						// defaults apply to the rest.
						if (update.getVersionName() != null) {
							values.put("versionname", AUI.VersionName);
						}
						if (update.getFileNameAPK() != null) {
							values.put("filenameapk", AUI.FileNameAPK);
						}
						if (update.getDownloadURL() != null) {
							values.put("downloadurl", AUI.DownloadURL);
						}
						values.put("filesizeinbytes", AUI.FileSizeInBytes);
						values.put("messagetext", AUI.MessageText);
						if (update.getMD5ValueDownloadFile() != null) {
							values.put("md5valuedownloadfile",
									AUI.MD5ValueDownloadFile);
						}

						uriTYPE = Uri.parse("content://"
								+ MoREContentProvider.AUTHORITY
								+ "/installappupdate/");

						if (recordid == null) {
							MoRERESTProvider.insert(
									MoREContentProvider.CONTENT_URIINSTALLAPPUPDATE,
									values,
									MoRERESTProvider.getDatabase());
						}
					}
				}
			}

			reader.close();
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: AppUpdateData resultaten kunnen niet worden verwerkt. err="
					+ e.getMessage());
			return 0;
		}

		inStream.close();

		return 0;

	}

	/**
	 * Checks the upload reply. The body is read as UTF-8 and its lines are joined without
	 * separators, then compared with "OK" ignoring case. For example, "ok\n" gives 200, while
	 * "OK\nOK" becomes "OKOK" and gives 503. A read error returns -7; since that is not 200,
	 * handleResponse treats it as a failed upload.
	 */
	private int parseMoREEntityFileUpload(HttpEntity entity) throws IOException {
		int status = -7;
		InputStream inStream = entity.getContent();
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inStream, "UTF-8"));
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: Upload Response=" + sb);
			if (sb.toString().equalsIgnoreCase("OK")) {
				status = 200;
			} else {
				status = 503;
			}

			reader.close();
		} catch (Exception e) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String stacktraceAsString = writer.toString();

			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: UploadFile resultaten kunnen niet worden verwerkt. err="
					+ stacktraceAsString);
			return status;
		}

		inStream.close();

		return status;

	}

	/**
	 * Applies license details. Each entry overwrites the holder's dates, client, user, server
	 * address and validity, so the last entry wins. Validity 0 unblocks, 1 to 3 block, and -1 sets
	 * its text and the error flag but keeps the blocked value of the entry before it (0 for the
	 * first). Any other value leaves the text as it was.
	 */
	private void parseMoREEntityLicenseInfo(HttpEntity entity)
			throws IOException {
		InputStream inStream = entity.getContent();
		try {

			Gson gson = new Gson();
			Reader reader = new InputStreamReader(inStream);
			// convert JSON object to java object
			licenseinfo LI = new licenseinfo();
			LI = gson.fromJson(reader, licenseinfo.class);

			List<licenseinfocontent> licenseinfoContent = LI.licenseinfocontent;

			if (licenseinfoContent != null) {
				int blocked = 0;

				for (licenseinfocontent lic : licenseinfoContent) {
					// A successful info response marks the call as complete, the same step value
					// the failure path writes.
					MoRE.LicenseInfoHolder.WSCallSteps = 2; // ok
					MoRE.LicenseInfoHolder.DateFrom = lic
							.getdatefrom();
					MoRE.LicenseInfoHolder.DateUpto = lic
							.getdateupto();
					MoRE.LicenseInfoHolder.ClientCode = lic
							.getclientcode();
					MoRE.LicenseInfoHolder.UserId = lic.getuserid();
					MoRE.LicenseInfoHolder.AppServerDNS = lic
							.getappserverdns();
					MoRE.LicenseInfoHolder.AppServerPort = lic
							.getappserverport();
					MoRE.LicenseInfoHolder.Validity = lic.getvalid();

					switch (MoRE.LicenseInfoHolder.Validity) {
					case 0:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid0);
						MoRE.LicenseInfoHolder.ActivationError = false;
						blocked = 0;
						break;

					case 1:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid1);
						MoRE.LicenseInfoHolder.ActivationError = true;
						blocked = 1;
						break;

					case 2:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid2);
						MoRE.LicenseInfoHolder.ActivationError = true;
						blocked = 1;
						break;

					case 3:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid3);
						MoRE.LicenseInfoHolder.ActivationError = true;
						blocked = 1;
						break;

					case -1:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValidMin1);
						MoRE.LicenseInfoHolder.ActivationError = true;
						break;

					}

					MoRE.LicenseInfoHolder.LastActivationDTT = System
							.currentTimeMillis();
					// The activation result mirrors the validity text, so it also keeps the old
					// text when the validity code has no case.
					MoRE.LicenseInfoHolder.LastActivationResult = MoRE.LicenseInfoHolder.ValidityText;
					MoRE.LicenseInfoHolder.LicenseBlocked = blocked != 0;

				}
			}

			reader.close();
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: licentie resultaten kunnen niet worden verwerkt. err="
					+ e.getMessage());
			return;
		}

		inStream.close();

		return;

	}

	/**
	 * The response body is not read. Any 200 reply to a license request is recorded as accepted,
	 * with ActivationError cleared.
	 */
	private void parseMoREEntityLicenseRequest(HttpEntity entity)
			throws IOException {
		MoRE.LicenseInfoHolder.WSCallSteps = 2;
		MoRE.LicenseInfoHolder.LastActivationDTT = System
				.currentTimeMillis();
		MoRE.LicenseInfoHolder.LastActivationResult = MoRE.res
				.getString(R.string.value_LicenseRequest0);
		MoRE.LicenseInfoHolder.ActivationError = false;

	}

	/**
	 * Applies a license check. Dates and validity are updated as in the info call, but no error
	 * flag is set. Unless validity is -1, it sets the blocked state, moves CheckDTT into
	 * PrevCheckDTT, stamps CheckDTT with now and stores the check info. The failure path of
	 * checklicense counts its days from that PrevCheckDTT.
	 */
	private void parseMoREEntityLicense(HttpEntity entity) throws IOException {
		InputStream inStream = entity.getContent();
		try {

			Gson gson = new Gson();
			Reader reader = new InputStreamReader(inStream);
			// convert JSON object to java object
			license LI = new license();
			LI = gson.fromJson(reader, license.class);

			List<licensecontent> licenseContent = LI.licensecontent;

			if (licenseContent != null) {
				int blocked = 0;

				for (licensecontent lic : licenseContent) {
					MoRE.LicenseInfoHolder.DateFrom = lic
							.getdatefrom();
					MoRE.LicenseInfoHolder.DateUpto = lic
							.getdateupto();
					MoRE.LicenseInfoHolder.Validity = lic.getvalid();

					switch (MoRE.LicenseInfoHolder.Validity) {
					case 0:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid0);
						blocked = 0;
						break;

					case 1:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid1);
						blocked = 1;
						break;

					case 2:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid2);
						blocked = 1;
						break;

					case 3:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValid3);
						blocked = 1;
						break;

					case -1:
						MoRE.LicenseInfoHolder.ValidityText = MoRE.res
								.getString(R.string.value_LicenseValidMin1);
						break;

					}

					// A -1 validity updates only the text and dates. The blocked state and both
					// check times keep their previous values.
					if (MoRE.LicenseInfoHolder.Validity != -1) {
						MoRE.LicenseInfoHolder.LicenseBlocked = blocked == 1;

						MoRE.LicenseInfoHolder.PrevCheckDTT = MoRE.LicenseInfoHolder.CheckDTT;
						MoRE.LicenseInfoHolder.CheckDTT = System
								.currentTimeMillis();
						MoRE.getInstance()
								.updateLicenseCheckInfo();
					}

				}
			}

			reader.close();
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId()
					+ "]: licentie resultaten kunnen niet worden verwerkt. err="
					+ e.getMessage());
			return;
		}

		inStream.close();

		return;

	}

	/**
	 * Returns the _id of the first row matching zero, one or two column equalities, or null when
	 * no row matches. Values are passed as bound selection arguments, and column names are
	 * qualified with the table name. For the trip table it also copies that row's tripstatus into
	 * currentTripStatus. Query errors are not caught here; they reach the caller's catch, and the
	 * cursor is closed in finally.
	 */
	private Long findRecord(String tablename, String fieldname1, String value1,
			String fieldname2, String value2) {
		Long recordid = null;
		Cursor cursor = null;
		try {

			SQLiteDatabase db = MoRERESTProvider.getDatabase();
			// No first field name means an unfiltered query, which the single-row settings tables
			// use to find their only row.
			if (fieldname1 == null)
				cursor = db.query(tablename, null, null, null, null, null, null);
			else if (fieldname2 == null)
				cursor = db.query(tablename,
						null, tablename + "." + fieldname1 + " = ?",
						new String[] { value1 }, null, null, null);
			else
				cursor = db.query(tablename,
						null, tablename + "." + fieldname1 + " = ? AND "
								+ tablename + "." + fieldname2 + " = ?",
						new String[] { value1, value2 }, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				recordid = cursor.getLong(cursor.getColumnIndex("_id"));
				if (tablename.equalsIgnoreCase("trip")) {
					currentTripStatus = cursor.getString(cursor
							.getColumnIndex("tripstatus"));
				}
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return (recordid);

	}

	/**
	 * Same lookup as findRecord but with three column equalities, as used for tripaction's
	 * composite key. It returns the first match's _id or null and does not touch
	 * currentTripStatus.
	 */
	private Long findRecord2(String tablename, String fieldname1,
			String value1, String fieldname2, String value2, String fieldname3,
			String value3) {
		Long recordid = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = MoRERESTProvider.getDatabase();

			cursor = db.query(tablename, null, tablename + "." + fieldname1
					+ " = ? AND " + tablename + "." + fieldname2 + " = ? AND "
					+ tablename + "." + fieldname3 + " = ?",
					new String[] { value1, value2, value3 }, null, null, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				recordid = cursor.getLong(cursor.getColumnIndex("_id"));
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return (recordid);

	}

}
