/*
 * Runs the media, document scan, GPS logging and message alert flows through the app's screens
 * under Robolectric. The camera is shadowed by JpegCamera, so every picture is the same 64x48
 * JPEG. Most tests call mainMenu, which stores a logged-in driver and truck, activates the app,
 * marks the licence checked and registers a back camera turned 90 degrees. It then builds MainMenu
 * through a controller that stopApp tears down together with the bound services. Screens started
 * by clicks come from Host.nextStarted, and their results go back through returnResult. Outcomes
 * are read from content provider tables and from Host.appServer.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.services.BerichtOverlayService;
import adlog.more.transport.services.GpsCaptureService;
import adlog.moreframework.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Photos and media (MediaOverview, CreateMedia + Preview, MediaInfoListAdapter), document scan,
 * GPS logging (GpsCaptureService) and the incoming message alert (BerichtOverlayService).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaAndServicesTest.JpegCamera.class)
public class MediaAndServicesTest {

	/** The device camera: a picture taken hands the app the bytes of a small JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static so that the shadow's takePicture can reach the bytes loggedIn prepares. It must
		 * be set before any picture is taken.
		 */
		static byte[] jpeg;
		/**
		 * The real Camera this shadow stands beside, passed back to the callback.
		 */
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
			// Only the JPEG callback runs, at once and on the caller's thread. The shutter and raw
			// callbacks are never called.
			jpegCallback.onPictureTaken(jpeg, camera);
		}
	}

	/**
	 * Set by openMainMenu so stopApp can end the menu's lifecycle. JUnit makes a new instance for
	 * each test, so it stays null when a test never opens the menu.
	 */
	private ActivityController<MainMenu> menuController;

	@After
	public void stopApp() {
		if (menuController != null) {
			// Pause, stop and destroy are run in the order Android would use.
			menuController.pause().stop().destroy();
		}
		// The services are unbound so their timers do not keep running into the next test.
		MoRE.getInstance().unbindProcessTasks();
		MoRE.getInstance().unbindGpsCapture();
		MoRE.getInstance().unbindBerichtenServiceOverlay();
		Host.run(100);
		// These static intervals outlive the test. GPS and message tests lower them to 1 second,
		// so they are put back here.
		GpsCaptureService.TimerLogPositionSec = 120;
		BerichtOverlayService.TimerProcessNotificationsSec = 10;
	}

	// ---- job 22: photos and media of an activity

	@Test
	public void mediaOverviewAddsPictureWithRemarksToBreak() throws Exception {
		MainMenu menu = mainMenu();
		// Menu item 6 opens the break screen, BreakAct.
		click(menu.findViewById(R.id.buttonMenuItem6));
		Intent breakIntent = Host.nextStarted();
		BreakAct pause = (BreakAct) Host.launch(breakIntent);
		click(pause.findViewById(R.id.buttonAddMedia));
		MediaOverview media = (MediaOverview) Host.launch(Host.nextStarted());
		takePicture(media);
		// The text icon on the first media row opens the remarks dialog for that picture.
		click(row(media, 0).findViewById(R.id.imageViewTekst));
		Dialog remarks = ShadowDialog.getLatestDialog();
		((EditText) remarks.findViewById(R.id.editTextRemarks)).setText("Schade aan pallet");
		click(remarks.findViewById(R.id.buttonOK));
		click(media.findViewById(R.id.iButtonOK));
		assertTrue(media.isFinishing());

		// Both time buttons are pressed before OK, so the break has a start and an end time.
		click(pause.findViewById(R.id.imageButtonNextTime));
		click(pause.findViewById(R.id.imageButtonNextEndTime));
		click(pause.findViewById(R.id.iButtonOK));
		poll(pause::isFinishing);
		// The break's result must reach the menu before the actlog row and upload can be checked.
		returnResult(menu, breakIntent, pause);

		// The break is stored in actlog with activity PZ, and its media file names are kept in the
		// same row.
		Cursor actlog = query("actlog", "activityid = ?", "PZ");
		assertTrue(actlog.moveToFirst());
		String name = actlog.getString(actlog.getColumnIndex("mediafilenames"));
		assertTrue(name, name.endsWith("_media.jpg"));
		// Uploads are keyed by file name.
		poll(() -> Host.appServer.getUploads().containsKey(name));
		Cursor info = query("mediainfo", "filename = ?", name);
		assertTrue(info.moveToFirst());
		assertEquals("Schade aan pallet", info.getString(info.getColumnIndex("textremarks")));
	}

	@Test
	public void mediaListDeletesRowsAndPrevDropsNewOnes() throws Exception {
		MainMenu menu = mainMenu();
		click(menu.findViewById(R.id.buttonMenuItem6));
		BreakAct pause = (BreakAct) Host.launch(Host.nextStarted());
		click(pause.findViewById(R.id.buttonAddMedia));
		MediaOverview media = (MediaOverview) Host.launch(Host.nextStarted());
		takePicture(media);
		Host.run(1100); // next second, next file name
		takePicture(media);
		// Two pictures taken a second apart give two rows with different file names.
		assertEquals(2, rows(media));

		click(row(media, 0).findViewById(R.id.buttonDeleteMedia));
		assertEquals(1, rows(media));
		// Deleting a row also removes its entry from the shared dataMediaInfo list on MoRE.
		assertEquals(1, MoRE.getInstance().dataMediaInfo.size());

		// Prev drops the pictures taken on this visit and clears the activity's media file names.
		click(media.findViewById(R.id.iButtonPrev));
		assertTrue(media.isFinishing());
		assertTrue(MoRE.getInstance().dataMediaInfo.isEmpty());
		assertEquals("", MoRE.ActivityInfoHolder.MediaFileNames);
	}

	@Test
	public void storedMediaShowReadOnlyFromActivityHistory() throws Exception {
		MainMenu menu = mainMenu();
		// The scan stores an activity with one picture, which history then opens.
		scanDocument(menu, "ORD-1");
		click(menu.findViewById(R.id.buttonActivities));
		ActivityOverview history = (ActivityOverview) Host.launch(Host.nextStarted());
		// Robolectric does not lay out the list, so populateItems is needed before getChildAt
		// returns rows.
		shadowOf(history.getListView()).populateItems();
		click(history.getListView().getChildAt(0).findViewById(R.id.buttonActivity));
		ActivityDetail detail = (ActivityDetail) Host.launch(Host.nextStarted());
		click(detail.findViewById(R.id.buttonAddMedia));
		MediaOverview media = (MediaOverview) Host.launch(Host.nextStarted());

		assertEquals(1, rows(media));
		View row = row(media, 0);
		// Stored media can only be looked at: deleting, remarks, adding and OK are all
		// unavailable.
		assertEquals(View.GONE, row.findViewById(R.id.buttonDeleteMedia).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imageViewTekst).getVisibility());
		assertFalse(media.findViewById(R.id.buttonAddMedia).isEnabled());
		assertFalse(media.findViewById(R.id.iButtonOK).isShown());
		click(row.findViewById(R.id.buttonPreview));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// A video is recorded at a size of the camera, where the phone's screen size is none of them.
	@Test
	public void videoRecordedAtASizeOfTheCamera() throws Exception {
		loggedIn();
		// Registers a single low-quality profile for camera 0 with a 176x144 video frame.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
		CreateMedia camera = (CreateMedia) Host.launch(new Intent(RuntimeEnvironment.getApplication(), CreateMedia.class));
		Preview preview = (Preview) ((ViewGroup) camera.findViewById(R.id.Container)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// There is no real surface, so the preview's callbacks are driven by hand.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		// A 480x800 screen, a size the camera does not offer.
		surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
		click(camera.findViewById(R.id.buttonMakePicture)); // the movie button shows after a picture
		poll(() -> camera.findViewById(R.id.buttonMovieRecording).isShown());
		click(camera.findViewById(R.id.buttonMovieRecording));
		ShadowMediaRecorder recorder = shadowOf(preview.mMediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// The recorder's frame size must equal one of the camera's supported preview sizes.
		boolean cameraSize = false;
		for (Camera.Size size : preview.mCamera.getParameters().getSupportedPreviewSizes())
			cameraSize |= size.width == recorder.getVideoWidth() && size.height == recorder.getVideoHeight();
		assertTrue(recorder.getVideoWidth() + "x" + recorder.getVideoHeight(), cameraSize);
		// A second click stops the recording.
		click(camera.findViewById(R.id.buttonMovieRecording));
	}

	// ---- job 23: document scan

	@Test
	public void documentScanStoresAndUploadsPicture() throws Exception {
		MainMenu menu = mainMenu();
		scanDocument(menu, "ORD-77");

		Cursor actlog = query("actlog", "documentnumber = ?", "ORD-77");
		assertTrue(actlog.moveToFirst());
		assertEquals("DS", actlog.getString(actlog.getColumnIndex("activityid")));
		String name = actlog.getString(actlog.getColumnIndex("mediafilenames"));
		// The picture has one mediainfo row and one docupload row.
		assertEquals(1, query("mediainfo", "filename = ?", name).getCount());
		assertEquals(1, query("docupload", "filename = ?", name).getCount());
		poll(() -> Host.appServer.getUploads().containsKey(name));
		// taken with the camera turned a quarter (sensor 90 degrees, screen portrait): stored upright
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Host.appServer.getUploads().get(name)));
		// jpeg() makes the image 64 wide and 48 high. Turned upright, it arrives 48 wide and 64
		// high.
		assertEquals(48, picture.getWidth());
		assertEquals(64, picture.getHeight());
	}

	@Test
	public void documentScanInsistsOnMandatoryOrderNumberAndCancels() throws Exception {
		// The server's tables are started first so the screen item table can be edited before the
		// app loads it.
		Host.startStandIns();
		List<String> items = Host.appServer.getTable("pdascreenitem");
		String line = null;
		// The last line for the order number item is kept, so it can be put back later.
		for (String item : items) {
			if (item.startsWith("DOCUMENTSCAN\tORDERNUMMER_TEXT\t")) {
				line = item;
			}
		}
		// A different line for that item is swapped in before mainMenu loads the configuration.
		items.set(items.indexOf(line), "DOCUMENTSCAN\tORDERNUMMER_TEXT\t1\t1\t0\t\tDEFAULT\t0\t0\t0");
		// The finally block restores the saved line, so later tests see the original configuration
		// even if an assertion fails.
		try {
			MainMenu menu = mainMenu();
			click(menu.findViewById(R.id.buttonMenuItem1));
			Intent scanIntent = Host.nextStarted();
			DocumentScan scan = (DocumentScan) Host.launch(scanIntent);
			takePicture(scan);
			click(scan.findViewById(R.id.iButtonOK));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_title_OrdernummerVerplicht),
					shadowOf(alert).getTitle().toString());
			// The alert keeps the scan screen open with its picture.
			assertFalse(scan.isFinishing());

			click(scan.findViewById(R.id.iButtonPrev));
			returnResult(menu, scanIntent, scan);
			// Leaving with Prev stores no DS activity.
			assertEquals(0, query("actlog", "activityid = ?", "DS").getCount());
		} finally {
			items.set(items.indexOf("DOCUMENTSCAN\tORDERNUMMER_TEXT\t1\t1\t0\t\tDEFAULT\t0\t0\t0"), line);
		}
	}

	@Test
	public void documentScanImportsPdfFromScannerApp() throws Exception {
		MainMenu menu = mainMenu();
		click(menu.findViewById(R.id.buttonMenuItem1));
		Intent scanIntent = Host.nextStarted();
		// A controller is kept so the screen can be paused and resumed around the outside app.
		ActivityController<DocumentScan> screen = Robolectric.buildActivity(DocumentScan.class, scanIntent).setup();
		DocumentScan scan = screen.get();
		click(scan.findViewById(R.id.buttonAddScanDevice)); // no Eye-Fi app on this device
		assertEquals(scan.getString(R.string.dialog_title_AppControle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Installs a scanner app with a launcher activity, so the camera scan button can start it.
		installApp("com.stoik.mdscan");
		click(scan.findViewById(R.id.buttonAddScanCamera));
		assertEquals("com.stoik.mdscan", Host.nextStarted().getComponent().getPackageName());
		// The screen is stopped while the scanner runs. The PDF is written into the scanner's
		// folder, and restarting the screen picks it up as one row.
		screen.pause().stop();
		File pdf = new File(FileUtil.buildExternalDirectoryPath("MDScan PDFs"), "Scan 1.pdf");
		pdf.getParentFile().mkdirs();
		java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4 vrachtbrief".getBytes("UTF-8"));
		screen.restart().resume();
		Host.run(100);
		assertEquals(1, rows(scan));

		((EditText) scan.findViewById(R.id.editTextOrderNummer)).setText("ORD-5");
		click(scan.findViewById(R.id.iButtonOK));
		returnResult(menu, scanIntent, scan);
		Cursor actlog = query("actlog", "documentnumber = ?", "ORD-5");
		assertTrue(actlog.moveToFirst());
		String name = actlog.getString(actlog.getColumnIndex("mediafilenames"));
		assertTrue(name, name.endsWith("_media.pdf"));
		poll(() -> Host.appServer.getUploads().containsKey(name));
		// The upload holds the file's exact bytes.
		assertEquals("%PDF-1.4 vrachtbrief", new String(Host.appServer.getUploads().get(name), "UTF-8"));
	}

	// ---- job 26: GPS logging

	@Test
	public void gpsFixIsLoggedAndShownInStatusBar() throws Exception {
		// Logs positions every second instead of every 120.
		GpsCaptureService.TimerLogPositionSec = 1;
		MainMenu menu = mainMenu();
		simulateFix(52.370216, 4.895168, 4);

		poll(() -> query("gpspos", "truckid = ?", "T01").getCount() > 0);
		Cursor pos = query("gpspos", "truckid = ?", "T01");
		pos.moveToFirst();
		// 52.370216 degrees is stored as the integer 52370216, the degrees times one million.
		assertEquals(52370216, pos.getInt(pos.getColumnIndex("gpslatitude")));
		assertEquals(4895168, pos.getInt(pos.getColumnIndex("gpslongitude")));
		// Status 0 is stored for this 4 m fix.
		assertEquals(0, pos.getInt(pos.getColumnIndex("gpsstatus")));
		assertEquals("101", pos.getString(pos.getColumnIndex("driverid")));
		ImageView gps = (ImageView) menu.findViewById(R.id.imageViewGPS);
		// The status icon shows gps5 for the 4 m fix.
		poll(() -> shadowOf(gps.getBackground()).getCreatedFromResId() == R.drawable.gps5);
	}

	@Test
	public void gpsIgnoresInaccurateFixAndFlagsStaleOne() throws Exception {
		GpsCaptureService.TimerLogPositionSec = 1;
		MainMenu menu = mainMenu();
		ImageView gps = (ImageView) menu.findViewById(R.id.imageViewGPS);
		// A fix with 500 m accuracy is not logged, and the icon shows gps0.
		simulateFix(52.0, 5.0, 500);
		poll(() -> shadowOf(gps.getBackground()).getCreatedFromResId() == R.drawable.gps0);
		Host.run(20000); // two seconds
		assertEquals(0, query("gpspos", null).getCount());

		// A 12 m fix is accepted and logged.
		simulateFix(52.0, 5.0, 12);
		poll(() -> query("gpspos", null).getCount() > 0);
		Host.run(61000); // no new fix for a minute: still logged, as a reception problem
		// With no newer fix, a row is logged with gpsstatus 5 and the icon goes back to gps0.
		poll(() -> query("gpspos", "gpsstatus = 5").getCount() > 0);
		poll(() -> shadowOf(gps.getBackground()).getCreatedFromResId() == R.drawable.gps0);
	}

	// ---- job 27: incoming message alert

	@Test
	public void incomingMessageAlertOpensMessage() throws Exception {
		// Checks for unread messages every second instead of every 10.
		BerichtOverlayService.TimerProcessNotificationsSec = 1;
		// Registers the alert sound's file with ShadowMediaPlayer, 200 ms long, so playback can
		// reach PLAYBACK_COMPLETED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.buildExternalDirectoryPath("adlog", "more", "sounds")
				+ File.separator + MoRE.SoundFile + ".wav"), new ShadowMediaPlayer.MediaInfo(200, 0));
		loggedIn();
		// Confirmations already received, so the check below looks only at new ones.
		int confirmed = Host.appServer.getReceived("msginconfirm").size();
		// the office sends the messages; the server tasks are looked at every second
		Host.appServer.queueTask("C001", "U001", "get", "pdamsgin");
		ContentValues config = new ContentValues();
		config.put("timerprocesstaskssec", 1);
		// The task interval is lowered to 1 second in the central parameters before the menu
		// starts.
		RuntimeEnvironment.getApplication().getContentResolver().update(uri("pdacentralpar"), config, null, null);
		openMainMenu();

		// An unread message brings up the overlay view.
		poll(() -> MoRE.overlayView != null);
		BerichtOverlayView overlay = MoRE.overlayView;
		assertTrue(overlay.isAttachedToWindow());
		// The notification's content intent opens BerichtShowPopup.
		assertEquals(BerichtShowPopup.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

		// Clicking the overlay removes it from the window and starts the popup.
		click(overlay);
		assertFalse(overlay.isAttachedToWindow());
		Activity popup = Host.launch(Host.nextStarted());
		// Opening the message sets its readdtt, and only that message is marked read.
		Cursor read = query("pdamsgin", "readdtt IS NOT NULL");
		assertEquals(1, read.getCount());
		read.moveToFirst();
		assertTrue(Host.texts(popup).contains(read.getString(read.getColumnIndex("messagetext"))));
		String messageId = read.getString(read.getColumnIndex("messageid"));
		poll(() -> Host.appServer.getReceived("msginconfirm").size() > confirmed);
		// The first field of the confirmation is the id of the message that was read.
		assertEquals(messageId, Host.appServer.getReceived("msginconfirm").get(confirmed)[0]);

		poll(() -> MoRE.overlayView != null); // the other unread message, with the sound
		assertNotSame(overlay, MoRE.overlayView);
		poll(() -> shadowOf(MoRE.MediaPlayerNotification).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	@Test
	public void messageNotificationWithoutUnreadMessageShowsNothing() throws Exception {
		BerichtOverlayService.TimerProcessNotificationsSec = 1;
		loggedIn();
		openMainMenu();
		// Two seconds give the 1 s timer time to run. With nothing unread, no overlay appears.
		Host.run(2000);
		assertEquals(null, MoRE.overlayView);
		Activity popup = Host.launch(shadowOf(notification().contentIntent).getSavedIntent());
		// A popup opened with no unread message finishes itself.
		assertTrue(popup.isFinishing());
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id of the string resource
		// local_service_berichtenoverlayservice.
		return shadowOf(nm).getNotification(R.string.local_service_berichtenoverlayservice);
	}

	// ---- the host's part

	/** Logged in as driver 101 on truck T01 with the day started, licence checked, main menu up. */
	private MainMenu mainMenu() throws Exception {
		loggedIn();
		return openMainMenu();
	}

	private static void loggedIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Driver 101 and truck T01 are stored along with LocalParServiceStarted before activation
		// reads the preferences.
		app.getSharedPreferences("MoRE" + MoRE.AppId, Context.MODE_PRIVATE).edit()
				.putString("DriverId", "101").putString("TruckId", "T01")
				.putBoolean("LocalParServiceStarted", true).commit();
		Host.activated();
		// Menu item 1 is set to DS, so it opens DocumentScan.
		MoRE.MainMenuItem1 = "DS";
		// The static overlay and current message are cleared, so one left by an earlier test does
		// not count.
		MoRE.overlayView = null;
		MoRE.currentMessage = null;
		Host.licenceCheckedToday();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		JpegCamera.jpeg = jpeg();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera with sensor orientation 90. Portrait pictures are therefore turned upright
		// on storage.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
	}

	private MainMenu openMainMenu() {
		menuController = Robolectric.buildActivity(MainMenu.class).setup();
		// Lets the menu's start-up work run before the test uses it.
		Host.run(200);
		return menuController.get();
	}

	private static void scanDocument(MainMenu menu, String orderNumber) throws Exception {
		click(menu.findViewById(R.id.buttonMenuItem1));
		Intent scanIntent = Host.nextStarted();
		DocumentScan scan = (DocumentScan) Host.launch(scanIntent);
		takePicture(scan);
		assertEquals(1, rows(scan));
		((EditText) scan.findViewById(R.id.editTextOrderNummer)).setText(orderNumber);
		click(scan.findViewById(R.id.iButtonOK));
		returnResult(menu, scanIntent, scan);
	}

	/** Add photo on a media screen, the camera takes one picture, back to the screen. */
	private static void takePicture(Activity screen) throws Exception {
		// Count before the shot. The wait below needs exactly one new entry.
		int before = MoRE.getInstance().dataMediaInfo.size();
		click(screen.findViewById(R.id.buttonAddMedia));
		Intent cameraIntent = Host.nextStarted();
		CreateMedia camera = (CreateMedia) Host.launch(cameraIntent);
		// the display gives the camera preview its surface, portrait
		SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.Container)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		// A portrait 480x640 surface.
		surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
		click(camera.findViewById(R.id.buttonMakePicture));
		View prev = camera.findViewById(R.id.iButtonPrev);
		poll(() -> MoRE.getInstance().dataMediaInfo.size() == before + 1 && prev.isShown());
		click(prev);
		// The surface is destroyed after leaving, as the system would when the camera screen goes
		// away.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceDestroyed(surface);
		}
		returnResult(screen, cameraIntent, camera);
	}

	private static byte[] jpeg() throws Exception {
		// A landscape image, 64 wide and 48 high, with one red pixel. The size lets the upright
		// turn be seen after upload.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The user installed this app: it can be found and started from its launcher activity. */
	private static void installApp(String packageName) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(pm).installPackage(info);
		// The launcher activity is named after the package with ".Main", and the filter lets a
		// launch intent for the package resolve to it.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	private static void simulateFix(double lat, double lon, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		// Both clocks are set to now, so the fix is current.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		((ShadowLocationManager) Shadow.extract(lm)).simulateLocation(fix);
		Host.run(100);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(android.R.id.list);
	}

	private static int rows(Activity screen) {
		// populateItems builds the rows so getChildCount reports them.
		shadowOf(list(screen)).populateItems();
		return list(screen).getChildCount();
	}

	private static View row(Activity screen, int position) {
		shadowOf(list(screen)).populateItems();
		return list(screen).getChildAt(position);
	}

	private static void click(View view) {
		// Fails the test rather than clicking a disabled or hidden view, then lets the app run 100
		// ms.
		assertTrue(view.isEnabled() && view.isShown());
		view.performClick();
		Host.run(100);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void returnResult(Activity caller, Intent started, Activity callee) {
		// The callee must already be finishing. Its result code and intent are then handed to the
		// caller against the original intent.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		Host.run(100);
	}

	private static void poll(BooleanSupplier done) {
		// Unlike LoginAndMenuTest.await, this waits up to 20 s and asserts the condition at the
		// end.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Host.run(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static Uri uri(String table) {
		return Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table);
	}

	private static Cursor query(String table, String selection, String... args) {
		// With no args given, the varargs pass an empty array, as in query("gpspos", null).
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri(table), null, selection, args, null);
	}
}
