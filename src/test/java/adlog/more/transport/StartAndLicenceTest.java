package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import adlog.more.transport.data.MoREContentProvider;

import org.acra.ACRA;
import org.acra.sender.SenderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2, 21, 28, 29: start and first run, licence, settings, app update, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLicenceTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		// FileProvider keeps the external storage root of its first use; each test here has its own
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@Before
	public void setUp() throws Exception {
		Host.startStandIns();
		MoRE.LicenseInfoHolder.LastActivationResult = "";
		MoRE.LicenseInfoHolder.WSCallSteps = 0;
	}

	/** SplashScreen from the launcher, its started intent taken and the intro page accepted. */
	private Activity splashThroughIntro() throws Exception {
		Activity splash = Host.launch(launcher());
		Intent intro = waitStarted();
		assertEquals(InfoScreen.class.getName(), intro.getComponent().getClassName());
		assertEquals("OK", intro.getStringExtra("BUTTONTYPE"));
		Activity info = Host.launch(intro);
		info.findViewById(R.id.iButtonPrev).performClick();
		shadowOf(splash).receiveResult(intro, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		return splash;
	}

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	private static Intent waitStarted() {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
			Host.run(100);
			Intent next = Host.nextStarted();
			if (next != null)
				return next;
		}
		return null;
	}

	private static int count(String table) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table), null, null, null, null);
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	// Job 1: first run: intro, licence screen, seed load with progress from the app server, then login.
	@Test
	public void firstRunLoadsSeedDataAndOpensLogin() throws Exception {
		assertTrue(MoRE.getInstance().seedsToBeLoaded);
		Activity splash = splashThroughIntro();
		Intent config = waitStarted();
		assertEquals(Config.class.getName(), config.getComponent().getClassName());
		// What a passed activation leaves (the licence stand-in never gives it): the app server's address.
		MoRE.LicenseInfoHolder.AppServerDNS = "127.0.0.1";
		MoRE.LicenseInfoHolder.AppServerPort = String.valueOf(Host.appServer.getPort());
		MoRE.LicenseInfoHolder.ClientCode = "C001";
		MoRE.LicenseInfoHolder.UserId = "U001";
		MoRE.LicenseInfoHolder.Validity = 0;
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		shadowOf(splash).receiveResult(config, Activity.RESULT_OK, new Intent("OK"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent login = waitStarted();
		assertNotNull("no screen after the seed load", login);
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(MoRE.getInstance().seedsToBeLoaded);
		assertEquals(Host.appServer.getTable("pdadriver").size(), count("pdadriver"));
		assertEquals(1, count("pdadevicepar"));
	}

	// Job 1, version upgrade: a start after an update from version 12 asks the server again for the
	// tables that changed since 12 only, and goes on to the login.
	@Test
	public void upgradeFrom12ReloadsChangedTablesThenLogin() throws Exception {
		Host.activated();
		RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0).edit()
				.putInt("MoREPrevVersionCode", 12).commit();
		Host.launch(launcher());
		Intent login = waitStarted();
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("MoRE is ge-update van: 12 naar: " + MoRE.MoREVersionCode));
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(MoRE.MoREVersionCode, RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0)
				.getInt("MoREPrevVersionCode", 0));
		java.util.List<String> tasks = new java.util.ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://"
				+ MoREContentProvider.AUTHORITY + "/pdatask"), null, "taskaction = ?", new String[] { "get" }, null);
		while (c.moveToNext())
			tasks.add(c.getString(c.getColumnIndex("taskvalue")));
		c.close();
		assertEquals(java.util.Arrays.asList("pdascreenitem", "pdaloadunloadlocation"), tasks);
	}

	// Job 2: the licence stand-in refuses the activation and the request; the screen shows it, and
	// leaving the licence screen ends the first run without a seed load.
	@Test
	public void refusedLicenceShownAndFirstRunEnds() throws Exception {
		Activity splash = splashThroughIntro();
		Intent configIntent = waitStarted();
		Activity config = Host.launch(configIntent);
		assertFalse(text(config, R.id.editTextLicenseAppID).isEmpty());
		config.findViewById(R.id.buttonRegistreren).performClick();
		for (int i = 0; i < 100 && MoRE.LicenseInfoHolder.WSCallSteps != 2; i++)
			Host.run(100);
		Host.run(1000);
		assertEquals(MoRE.res.getString(R.string.value_LicenseValid1), text(config, R.id.editTextLicenseStatus));
		assertFalse(config.isFinishing());

		// licence request: customer info is required, then the stand-in refuses it too
		config.findViewById(R.id.buttonAanvragen).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		dialog.dismiss();
		((EditText) config.findViewById(R.id.editTextLicenseKlantInfo)).setText("Transport BV, 0612345678");
		MoRE.LicenseInfoHolder.WSCallSteps = 0;
		config.findViewById(R.id.buttonAanvragen).performClick();
		for (int i = 0; i < 100 && MoRE.LicenseInfoHolder.WSCallSteps != 2; i++)
			Host.run(100);
		Host.run(1000);
		assertEquals(MoRE.res.getString(R.string.value_LicenseRequestFailed1), text(config, R.id.editTextLicenseStatus));

		config.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		shadowOf(splash).receiveResult(configIntent, Activity.RESULT_CANCELED, shadowOf(config).getResultIntent());
		assertTrue(splash.isFinishing());
		Host.run(1000);
		assertNull(Host.nextStarted());
		assertEquals(0, count("pdadevicepar"));
	}

	// Job 21: settings from the main menu: sound from the pick list, language, licence page,
	// licence request, about.
	@Test
	public void settingsSoundLanguageLicenceAndAbout() throws Exception {
		Host.activated();
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		Host.nextStarted();
		menu.findViewById(R.id.buttonInstellingen).performClick();
		Intent settingsIntent = Host.nextStarted();
		assertEquals(MoRESettings.class.getName(), settingsIntent.getComponent().getClassName());
		Activity settings = Host.launch(settingsIntent);

		settings.findViewById(R.id.buttonLookupSoundFile).performClick();
		Intent lookupIntent = Host.nextStarted();
		assertEquals("SOUNDFILE", lookupIntent.getStringExtra("LOOKUPFOR"));
		android.app.ListActivity lookup = (android.app.ListActivity) Host.launch(lookupIntent);
		shadowOf(lookup.getListView()).performItemClick(1);
		lookup.findViewById(R.id.iButtonOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());
		shadowOf(settings).receiveResult(lookupIntent, Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
		assertEquals("02_alert", text(settings, R.id.editTextSoundFile));

		settings.findViewById(R.id.buttonLangEN).performClick();
		assertEquals(MoRE.res.getString(R.string.value_Language_EN), text(settings, R.id.editTextTaal));

		// the main menu had the licence checked: the stand-in refuses, so the page tells why
		for (long end = System.currentTimeMillis() + 20000; MoRE.LicenseInfoHolder.Validity == 0 && System.currentTimeMillis() < end; )
			Host.run(100);
		settings.findViewById(R.id.buttonLicenseInfo).performClick();
		Intent page = Host.nextStarted();
		assertEquals("TERUG", page.getStringExtra("BUTTONTYPE"));
		String html = pageHtml(page);
		assertTrue(page.getStringExtra("PAGEURL"), page.getStringExtra("PAGEURL").endsWith("en-licentie_actief_ongeldig.html"));
		assertTrue(html.contains("C001") && html.contains(MoRE.AppDeviceId) && html.contains(MoRE.LicenseInfoHolder.ValidityText));

		settings.findViewById(R.id.buttonLicenseRequest).performClick();
		assertEquals(Config.class.getName(), Host.nextStarted().getComponent().getClassName());

		settings.findViewById(R.id.buttonSave).performClick();
		assertTrue(settings.isFinishing());
		android.content.SharedPreferences prefs = settings.getSharedPreferences("MoRE" + MoRE.AppId, 0);
		assertEquals("02_alert", prefs.getString("SoundFile", ""));
		assertEquals("EN", prefs.getString("Language", ""));

		settings.findViewById(R.id.iButtonInfo).performClick();
		Activity about = Host.launch(Host.nextStarted());
		assertEquals("C001", text(about, R.id.editTextClientCode));
		assertEquals("U001", text(about, R.id.editTextPDAId));
		assertEquals(MoRE.MoREVersion, text(about, R.id.editTextMoREVersion));
	}

	// Job 21: the language chosen in the settings is the one the screens show.
	@Test
	public void languageSwitchTranslatesScreen() throws Exception {
		Host.activated();
		Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MoRESettings.class));
		settings.findViewById(R.id.buttonLangEN).performClick();
		assertTrue(Host.texts(settings).toString(), Host.texts(settings).containsAll(java.util.Arrays.asList("Settings", "Language", "English")));
		settings.findViewById(R.id.buttonLangDE).performClick();
		assertTrue(Host.texts(settings).toString(), Host.texts(settings).containsAll(java.util.Arrays.asList("Einstellungen", "Sprache", "Deutsch")));
		settings.findViewById(R.id.buttonLangNL).performClick();
		assertTrue(Host.texts(settings).toString(), Host.texts(settings).containsAll(java.util.Arrays.asList("Instellingen", "Taal", "Nederlands")));
	}

	// Job 21: the chosen language outlives the settings screen being recreated, e.g. on rotation.
	@Test
	public void languageKeptWhenSettingsAreRecreated() throws Exception {
		Host.activated();
		org.robolectric.android.controller.ActivityController<? extends Activity> settings =
				Host.launchController(new Intent(RuntimeEnvironment.getApplication(), MoRESettings.class));
		settings.get().findViewById(R.id.buttonLangEN).performClick();
		settings.recreate().pause();
		assertEquals("EN", MoRE.Language);
	}

	// Job 21: the licence page before any licence check has stored the licence dates.
	@Test
	public void licenceInfoWithoutStoredDates() throws Exception {
		Host.activated();
		Host.licenceCheckedToday();
		Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MoRESettings.class));
		settings.findViewById(R.id.buttonLicenseInfo).performClick();
		Intent page = Host.nextStarted();
		assertTrue(page.getStringExtra("PAGEURL"), page.getStringExtra("PAGEURL").endsWith("licentie_actief_geldig.html"));
		String html = pageHtml(page);
		assertTrue(html, html.contains(MoRE.AppDeviceId) && html.contains("C001") && html.contains("U001"));
	}

	/** The HTML file that an InfoScreen intent shows. */
	private static String pageHtml(Intent page) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(page.getStringExtra("PAGEURL").substring(7)).toPath()), "ISO-8859-1");
	}

	/** One column of the first row of a table, as text. */
	private static String value(String table, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table), null, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	private static AlertDialog waitQuestion() {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			Host.run(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing())
				return (AlertDialog) d;
		}
		return null;
	}

	/** Plays the download manager: stores the bytes at the request's destination and reports it done. */
	private static void completeDownload(DownloadManager dm, long id, byte[] bytes) throws Exception {
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		java.io.File dest = new java.io.File(shadowOf(request).getDestination().getPath());
		java.nio.file.Files.write(dest.toPath(), bytes);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Host.run(500);
	}

	// Job 28: the server's getappupdate task stores the new version, the main menu downloads it and
	// checks its MD5 (a corrupt download is fetched again), and the next start offers the install:
	// postponed once, then started.
	@Test
	public void appUpdateDownloadedCheckedAndOffered() throws Exception {
		Host.activated();
		MoRE.LicenseServerPort = "1"; // licence server out of reach: the licence stays as activated
		android.content.ContentValues often = new android.content.ContentValues();
		often.put("timerprocesstaskssec", 1); // the task service works its tasks every second
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse("content://"
				+ MoREContentProvider.AUTHORITY + "/pdacentralpar"), often, null, null);
		Host.appServer.queueTask("C001", "U001", "getappupdate", "more_transport.apkinfo");
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		DownloadManager dm = (DownloadManager) menu.getSystemService(Context.DOWNLOAD_SERVICE);
		for (long end = System.currentTimeMillis() + 30000; MoRE.AppUpdateInfoHolder.DownloadManagerRefId == 0 && System.currentTimeMillis() < end; )
			Host.run(100);
		assertEquals("15", value("installappupdate", "versioncode"));
		long id = MoRE.AppUpdateInfoHolder.DownloadManagerRefId;
		String url = shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();

		completeDownload(dm, id, "kapot".getBytes());
		for (long end = System.currentTimeMillis() + 10000; (MoRE.AppUpdateInfoHolder.DownloadManagerRefId == 0
				|| MoRE.AppUpdateInfoHolder.DownloadManagerRefId == id) && System.currentTimeMillis() < end; )
			Host.run(100);
		long again = MoRE.AppUpdateInfoHolder.DownloadManagerRefId;
		assertTrue(again != 0 && again != id);

		byte[] apk;
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			apk = in.readAllBytes();
		}
		completeDownload(dm, again, apk);
		assertEquals("1", value("installappupdate", "tobeinstalled"));
		assertEquals("0", value("installappupdate", "tobedownloaded"));

		// next start: the install question, postponed
		Host.launch(launcher());
		AlertDialog question = waitQuestion();
		assertTrue(shadowOf(question).getMessage().toString().contains("1.5"));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent login = waitStarted();
		assertEquals(UserLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("1", value("installappupdate", "numberofinstallskips"));

		// the start after it: install
		fileUrisRefused();
		Host.launch(launcher());
		waitQuestion().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent install = waitStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/appupdate/more_transport_15.apk"));
		assertEquals("0", value("installappupdate", "tobeinstalled"));
	}

	// Job 28: after a postponed install, the main menu's new-version button starts it.
	@Test
	public void menuButtonInstallsDownloadedUpdate() throws Exception {
		Host.activated();
		MoRE.AppUpdateInfoHolder.ID = 1;
		MoRE.AppUpdateInfoHolder.ToBeInstalled = -1;
		MoRE.AppUpdateInfoHolder.InstallDTT = 0;
		MoRE.AppUpdateInfoHolder.FileNameAPK = "more_transport_15.apk";
		fileUrisRefused();
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		menu.findViewById(R.id.btnNewVersion).performClick();
		Intent install = waitStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/appupdate/more_transport_15.apk"));
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(menu.isFinishing());
	}

	/** Android 7+ ends an app (targeting API 24+) that hands another app a file: URI. */
	private static void fileUrisRefused() {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
	}

	// Job 29: a report the app makes (here: the log check finds storage below the minimum) goes by
	// ACRA's sender service as JSON to the app server.
	@Test
	public void crashReportPostedToAppServer() throws Exception {
		Host.activated();
		// A new process initialises ACRA in MoRE.onCreate after readConfig, with the app server of
		// pdadevicepar; this JVM keeps ACRA from its first start, so it starts afresh here.
		java.lang.reflect.Field app = ACRA.class.getDeclaredField("mApplication");
		app.setAccessible(true);
		app.set(null, null);
		MoRE.getInstance().initACRACrashReporting();
		int minimum = MoRE.MinimumRequiredStorageSpaceMB;
		MoRE.MinimumRequiredStorageSpaceMB = Integer.MAX_VALUE;
		MoRE.StorageLowReported = false;
		Intent send = null;
		try {
			Host.launch(launcher()); // the start writes to the log, whose check finds too little storage
			for (long end = System.currentTimeMillis() + 20000; send == null && System.currentTimeMillis() < end; ) {
				Host.run(100);
				for (Intent i; send == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
					send = i.getComponent() != null && i.getComponent().getClassName().equals(SenderService.class.getName()) ? i : null;
			}
		} finally {
			MoRE.MinimumRequiredStorageSpaceMB = minimum;
		}
		assertNotNull("ACRA did not start its sender service", send);
		int before = Host.appServer.getCrashReports().size();
		// the host runs the service it was asked to start
		Robolectric.buildIntentService(SenderService.class, send).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 20000; Host.appServer.getCrashReports().size() == before && System.currentTimeMillis() < end; )
			Host.run(100);
		String report = Host.appServer.getCrashReports().get(before);
		com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(report).getAsJsonObject();
		assertTrue(json.get("CUSTOM_DATA").toString().contains("Weinig opslag ruimte"));
		assertTrue(json.get("STACK_TRACE").getAsString().startsWith("java.lang.Exception: OpslagRuimte"));
	}
}
