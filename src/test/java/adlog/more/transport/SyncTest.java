/*
 * Runs the app's sync path end to end under Robolectric against the app and licence servers that
 * Host starts. Each test seeds rows through the content provider and starts the task service with
 * startMoRE. It then runs the main looper through waitFor until the server has received or
 * acknowledged what the test expects, and reads results back with value. Tests share static state
 * on MoRE and ProcessMoRETasksService, which stopServices resets after each one. Counts of
 * received records are taken before an action, so each assertion compares a before and after
 * count.
 */
package adlog.more.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.services.ProcessMoRETasksService;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.rest.RESTfulContentProvider;

/**
 * Job 25 (server tasks and sync through ProcessMoRETasksService, the provider and the web handler)
 * and the rules of the data layer it rests on, against the app server and licence stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Customer and user ids passed to queueTask for every server task, and matched against the app
	 * info zip's file name.
	 */
	private static final String C = "C001", U = "U001";

	@After
	public void stopServices() {
		// Several tests lower the poll interval to 1 s; putting 30 back keeps the next test from
		// starting with that change.
		ProcessMoRETasksService.TimerGetNewTaskSec = 30;
		// a refused check leaves the static block on; the next test's seed load would not run
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		// Only a test that started the service needs stopping; the short looper run lets the stop
		// work be processed before the next test.
		if (MoRE.processTasksServiceBound) {
			MoRE.getInstance().stopMoRE(false);
			Host.run(200);
		}
	}

	@Test
	public void serverTasksAreFetchedRunAndAcknowledged() throws Exception {
		behindLicence();
		// A baseline count, so the check holds whatever the server already holds.
		int gps0 = received("gpspos");
		insert("gpspos", gps(4500000));
		MoRE.getInstance().startMoRE();
		// a position stored before the start goes out with the service's first resend pass
		waitFor(() -> received("gpspos") == gps0 + 1);
		// A different longitude from the first position lets the assertion on put[5] tell the two
		// records apart.
		insert("gpspos", gps(4600000));
		// The row is tab-separated with the driver id first and the name second; the get task
		// should bring it into pdadriver.
		Host.appServer.getTable("pdadriver").add("104\tAnna Jansen\t7000");
		// queueTask returns the task id that the app later reports in a pdatask record; acked()
		// collects those ids.
		String get = Host.appServer.queueTask(C, U, "get", "pdadriver");
		String del = Host.appServer.queueTask(C, U, "del", "pdatruck|truckid|T02");
		String sql = Host.appServer.queueTask(C, U, "freesql", "UPDATE pdatruck SET description = 'DAF XF 530' WHERE truckid = 'T01'");
		String upd = Host.appServer.queueTask(C, U, "getappupdate", "more_transport.apkinfo");
		String info = Host.appServer.queueTask(C, U, "getappinfo", "");
		Host.appServer.queueTask(C, U, "put", "gpspos");

		// Waits for all outcomes together: the second position, the ack of every task whose id was
		// kept, and the app info zip marked sent (tobesend 0) in docupload.
		waitFor(() -> received("gpspos") == gps0 + 2 && acked().contains(get) && acked().contains(del)
				&& acked().contains(sql) && acked().contains(upd) && acked().contains(info)
				&& "0".equals(value("docupload", "tobesend", "filename LIKE '%" + U + "_appinfo.zip'")));

		assertEquals("Anna Jansen", value("pdadriver", "description", "driverid = '104'"));
		assertNull(value("pdatruck", "truckid", "truckid = 'T02'"));
		assertEquals("DAF XF 530", value("pdatruck", "description", "truckid = 'T01'"));
		assertEquals("15", value("installappupdate", "versioncode", null));
		// Status 0 on each task row marks it finished; the put task is left out because its id was
		// not kept.
		for (String task : new String[] {get, del, sql, upd, info}) {
			assertEquals("0", value("pdatask", "status", "taskid = '" + task + "'"));
		}
		// the position stored later went out on the server's put task, with its accuracy and satellites
		String[] put = Host.appServer.getReceived("gpspos").get(gps0 + 1);
		assertEquals("4600000", put[5]);
		assertEquals("7", put[9]);
		assertEquals("12.5", put[12]);
		// the app info zip reached the stand-in whole (its Content-MD5 matched)
		assertTrue(Host.appServer.getUploads().containsKey(value("docupload", "filename", null)));
	}

	@Test
	public void failedSendIsResentWithItsFields() throws Exception {
		behindLicence();
		MoRE.getInstance().startMoRE();
		// Waiting until the start-up registration is marked sent keeps start-up traffic apart from
		// the actlog count taken next.
		waitFor(() -> MoRE.processTasksService != null && "0".equals(value("regis", "tobesend", null)));
		int sent = received("actlog");
		String port = MoRE.LicenseInfoHolder.AppServerPort;
		// A port with nothing listening makes the immediate send fail, so the row keeps tobesend
		// 1; the real port is restored before the retry.
		MoRE.LicenseInfoHolder.AppServerPort = deadPort();
		MoRE.ActivityInfo act = new MoRE.ActivityInfo();
		act.ActivityId = "LO";
		act.CleaningCode = "BS";
		act.LocationName = "Venlo";
		act.StartDTT = act.EndDTT = System.currentTimeMillis();
		act.finished = true;
		MoRE.ActivityInfoHolder = act;
		MoRE.getInstance().storeActLog();
		MoRE.LicenseInfoHolder.AppServerPort = port;
		Host.run(1000);
		assertEquals(sent, received("actlog"));
		assertEquals("1", value("actlog", "tobesend", null));

		// Starts a resend pass now instead of waiting for the timer.
		MoRE.sendNow();
		waitFor(() -> "0".equals(value("actlog", "tobesend", null)));
		String[] rec = Host.appServer.getReceived("actlog").get(sent);
		// An actlog record has 51 fields; the activity id is field 2, the cleaning code field 40
		// and the location name field 50.
		assertEquals(51, rec.length);
		assertEquals("LO", rec[2]);
		assertEquals("BS", rec[40]);
		assertEquals("Venlo", rec[50]);
		// date and integer time of day as the server reads them: the row's creation, to the second
		LocalDateTime created = LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(value("actlog", "createdtt", null))), ZoneId.systemDefault());
		// For example, a row created at 07:30:00 gives rec[1] "27000" (7*3600 + 30*60), and rec[0]
		// is the local date as yyyyMMdd.
		assertEquals(created.toLocalDate().toString().replace("-", ""), rec[0]);
		assertEquals(Integer.toString(created.toLocalTime().toSecondOfDay()), rec[1]);
	}

	@Test
	public void refusedLicenceCheckBlocksSync() throws Exception {
		Host.activated();
		// A one-second poll, so the service acts well within waitFor's 30 s.
		ProcessMoRETasksService.TimerGetNewTaskSec = 1;
		MoRE.getInstance().startMoRE();
		waitFor(() -> MoRE.LicenseInfoHolder.LicenseBlocked);
		assertEquals("1", value("pdadevicepar", "liclicenseblocked", null));
		assertEquals("1", value("pdadevicepar", "licvalidity", null));

		// With the block on, a queued task must not be fetched into pdatask, and a Login
		// registration must neither reach the server nor get a senddtt.
		String task = Host.appServer.queueTask(C, U, "get", "pdatruck");
		int regisSent = received("regis");
		MoRE.getInstance().saveRegis("Login", MoRE.MoREVersion, "", "", "", "101", "T01", "");
		Host.run(3000);
		assertNull(value("pdatask", "taskid", "taskid = '" + task + "'"));
		assertEquals(regisSent, received("regis"));
		assertNull(value("regis", "senddtt", "action = 'Login'"));
	}

	@Test
	public void cleanupDropsOldRowsAndStrayFiles() throws Exception {
		behindLicence();
		// 86,400,000 ms; the long literal keeps 40 * day (3,456,000,000) from overflowing int.
		long day = 24 * 3600 * 1000L;
		for (long created : new long[] {System.currentTimeMillis() - 40 * day, System.currentTimeMillis()}) {
			ContentValues v = new ContentValues();
			v.put("createdtt", created);
			// Only the 40-day-old row gets "oud", so the rows can be found by subject.
			v.put("subject", created < System.currentTimeMillis() - day ? "oud" : "nieuw");
			v.put("tobesend", -1);
			insert("msgout", v);
		}
		ContentValues sent = new ContentValues(); // the old message was sent the day it was written
		sent.put("tobesend", 0);
		sent.put("senddtt", System.currentTimeMillis() - 40 * day);
		resolver().update(uri("msgout"), sent, "subject = 'oud'", null);
		// an activity of ten days ago that is not sent yet
		ContentValues open = new ContentValues();
		open.put("createdtt", System.currentTimeMillis() - 10 * day);
		open.put("activityid", "OA");
		open.put("tobesend", -1);
		open.put("senddtt", 0);
		insert("actlog", open);
		File media = new File(Environment.getExternalStorageDirectory(), "adlog/more" + MoRE.AppId + "/media");
		// Files a and b are two days old and c is new; only b is listed in docupload, so cleanup
		// should remove a alone.
		File stray = mediaFile(media, "a_media.jpg", 2 * day);
		File kept = mediaFile(media, "b_media.jpg", 2 * day);
		File young = mediaFile(media, "c_media.jpg", 0);
		ContentValues doc = new ContentValues();
		doc.put("filename", kept.getName());
		doc.put("filetype", "media");
		doc.put("tobesend", -1);
		insert("docupload", doc);

		MoRE.getInstance().startMoRE();
		// The unsent ten-day-old actlog row, the listed file b and the young file c are expected
		// to survive this pass.
		waitFor(() -> value("msgout", "subject", "subject = 'oud'") == null && !stray.exists());
		assertEquals("nieuw", value("msgout", "subject", null));
		assertEquals("OA", value("actlog", "activityid", null));
		assertTrue(kept.exists());
		assertTrue(young.exists());
	}

	@Test
	public void requestInFlightIsSkippedAndUploadHoldsItsFile() throws Exception {
		behindLicence();
		fetchMessages();
		ContentProviderClient client = resolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
		RESTfulContentProvider provider = (RESTfulContentProvider) client.getLocalContentProvider();
		// Appending the row's _id gives a single-row URI for the read update.
		Uri msg = Uri.withAppendedPath(uri("pdamsgin"), value("pdamsgin", "_id", "messageid = 'M0001'"));
		ContentValues read = new ContentValues();
		read.put("messageid", "M0001");
		read.put("readdtt", System.currentTimeMillis());
		// tobesend 1 on the read update is what makes the provider send a msginconfirm.
		read.put("tobesend", 1);
		File docs = new File(Environment.getExternalStorageDirectory(), "adlog/more" + MoRE.AppId + "/docupload");
		docs.mkdirs();
		byte[] scan = "gescand document 4711".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(docs, "scan4711.pdf").toPath(), scan);

		int confirms = received("msginconfirm");
		// the app server answers nothing while the test holds it
		synchronized (Host.appServer) {
			// Two identical updates while the server is held: the second must be skipped as in
			// flight, so only confirms + 1 is expected later.
			resolver().update(msg, read, null, null);
			resolver().update(msg, read, null, null);
			MoRE.getInstance().createDocUpload("scan4711.pdf", "Scan 4711", "docupload", "");
			waitFor(() -> webCalls().contains("STARTING UPLOAD scan4711.pdf"));
			// While the upload started above holds the file, SetBusyUploading returns false.
			assertFalse(provider.SetBusyUploading("scan4711.pdf"));
		}
		waitFor(() -> "0".equals(value("pdamsgin", "tobesend", "messageid = 'M0001'"))
				&& "0".equals(value("docupload", "tobesend", null)));
		// Extra looper time, so that a second confirm, if one were sent, is counted before the
		// equality check.
		Host.run(500);
		assertEquals(confirms + 1, received("msginconfirm"));
		// the stand-in keeps an upload only when its Content-MD5 matches the bytes
		assertArrayEquals(scan, Host.appServer.getUploads().get("scan4711.pdf"));
		// A true result here also marks the file busy, so clearUploadBusy undoes it.
		assertTrue(provider.SetBusyUploading("scan4711.pdf"));
		provider.clearUploadBusy("scan4711.pdf");

		// Sending the same update again after the first request has finished must produce a second
		// confirm, so the skip applies only while a request is in flight.
		resolver().update(msg, read, null, null);
		waitFor(() -> received("msginconfirm") == confirms + 2);
		client.release();
	}

	@Test
	public void serverDatesAndTripIds() throws Exception {
		Host.activated();
		fetchMessages();
		long created = Long.parseLong(value("pdamsgin", "createdtt", "messageid = 'M0001'"));
		// The message is expected to carry 07:30 today in local time; 27000 is 7*3600 + 30*60
		// seconds.
		assertEquals(LocalDate.now().atTime(7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), created);
		MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
		pdt.epochTime = created;
		MoREFrameWork.calcProgressDTT(pdt);
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), pdt.dateString);
		assertEquals(27000, pdt.timeValue);

		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// With no trip today the suffix is 00; after a DRIVER trip ending in 07, the next id ends
		// in 08.
		assertEquals(today + "00", MoRE.getInstance().getNewTripId());
		ContentValues trip = new ContentValues();
		trip.put("datasourcecode", "DRIVER");
		trip.put("tripid", today + "07");
		insert("trip", trip);
		assertEquals(today + "08", MoRE.getInstance().getNewTripId());
	}

	/** A passed activation; the licence server can't be reached, so its hourly check changes nothing. */
	private static void behindLicence() throws Exception {
		Host.activated();
		MoRE.LicenseServerPort = deadPort();
		ProcessMoRETasksService.TimerGetNewTaskSec = 1;
		ContentValues v = new ContentValues();
		v.put("timerprocesstaskssec", 1);
		// Stores the same one-second interval in pdacentralpar.
		resolver().update(uri("pdacentralpar"), v, null, null);
	}

	/** A _ws query: the provider asks the stand-in for the table and stores the answer. */
	private static void fetchMessages() throws Exception {
		resolver().query(uri("pdamsgin_ws"), null, null, null, null);
		waitFor(() -> value("pdamsgin", "createdtt", "messageid = 'M0001'") != null);
	}

	private static String deadPort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return, leaving a port
		// with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	private static ContentValues gps(int lon) {
		ContentValues v = new ContentValues();
		v.put("createdtt", System.currentTimeMillis());
		v.put("driverid", "101");
		v.put("truckid", "T01");
		v.put("gpsstatus", 0);
		v.put("gpslongitude", lon);
		v.put("gpslatitude", 52000000);
		v.put("gpsaccuracy", 12.5f);
		v.put("gpssatellitesinview", 7);
		v.put("gpssatellitesinfix", 5);
		v.put("tobesend", 1);
		return v;
	}

	private static File mediaFile(File dir, String name, long age) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		// Backdates the modification time by age ms, so cleanup sees the file as that old.
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	private static int received(String file) {
		return Host.appServer.getReceived(file).size();
	}

	/** The task ids whose finish the app reported to the stand-in. */
	private static List<String> acked() {
		// The first field of each pdatask record is the task id.
		return Host.appServer.getReceived("pdatask").stream().map(r -> r[0]).collect(Collectors.toList());
	}

	private static String webCalls() throws Exception {
		// The log file of web call statuses; an empty string when it does not exist yet.
		File f = new File(Environment.getExternalStorageDirectory(), "adlog/more" + MoRE.AppId + "/log/" + MoRE.WebCallsStatusLogfileMoRE);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static Uri uri(String table) {
		return Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table);
	}

	private static void insert(String table, ContentValues v) {
		resolver().insert(uri(table), v);
	}

	/** The column of the first row matching the selection, or null. */
	private static String value(String table, String column, String selection) {
		// Ordering by _id makes the first row the earliest inserted; getString returns numbers as
		// text, hence comparisons such as "0".
		try (Cursor c = resolver().query(uri(table), null, selection, null, "_id")) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}

	/** Runs the app until the condition holds; fails after 30 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each failed check runs the looper for 100 ms; the 30 s limit is wall-clock time.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); ) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Host.run(100);
		}
	}
}
