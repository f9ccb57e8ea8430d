package adlog.more.transport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatro.navui.sigapikit.impl.NavAppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AppServerStub;
import stubs.LicenseServerStub;

/**
 * Plays the host's part around the app under Robolectric, for the tests and the start runner: the
 * stand-ins on 127.0.0.1, the navigation app, the main looper and the screens that get started.
 */
public final class Host {
	public static AppServerStub appServer;
	public static LicenseServerStub licenseServer;
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	private Host() {
	}

	/** Starts the stand-ins (once per test class loader) and points the licence host at this machine. */
	public static void startStandIns() throws Exception {
		if (appServer == null) {
			appServer = new AppServerStub(0);
			appServer.start();
			licenseServer = new LicenseServerStub(0);
			licenseServer.start();
		}
		MoRE.LicenseServerDNS = "127.0.0.1";
		MoRE.LicenseServerPort = String.valueOf(licenseServer.getPort());
	}

	/** Installs the navigation app; MoRE connected at its start, before the install, so it connects again. */
	public static void installNavApp() {
		NavAppService.install(RuntimeEnvironment.getApplication());
		MoRE more = MoRE.getInstance();
		if (more.mNavAppClient != null) {
			more.mNavAppClient.close();
		}
		more.mNavAppClient = null;
		more.createNavAppClient();
		run(200);
	}

	/**
	 * Behind the licence check: does what a passed activation leaves and what SplashScreen then
	 * runs (config records with the app server's address, seed load from the app server stand-in).
	 */
	public static void activated() throws Exception {
		startStandIns();
		MoRE.LicenseInfoHolder.AppServerDNS = "127.0.0.1";
		MoRE.LicenseInfoHolder.AppServerPort = String.valueOf(appServer.getPort());
		MoRE.LicenseInfoHolder.ClientCode = "C001";
		MoRE.LicenseInfoHolder.UserId = "U001";
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		MoRE more = MoRE.getInstance();
		more.createPDADeviceDisplayMetrics();
		more.createConfigRecords();
		more.startSeedLoad();
		long end = System.currentTimeMillis() + 20000;
		while (MoRE.NumFilesToDownLoad > 0 && System.currentTimeMillis() < end) {
			run(100);
		}
		more.seedsToBeLoaded = false;
		more.updateSeedDataLoad();
		more.readConfig();
	}

	/**
	 * The state that a licence check passed today leaves. The licence server is out of reach from
	 * then on, which the app tolerates for a day, so the check that it runs again changes nothing
	 * (the refusing stand-in would block the device).
	 */
	public static void licenceCheckedToday() {
		MoRE.LicenseInfoHolder.PrevCheckDTT = MoRE.LicenseInfoHolder.CheckDTT = System.currentTimeMillis();
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		MoRE.getInstance().updateLicenseCheckInfo();
		MoRE.LicenseServerPort = "1";
	}

	/** Lets the main looper run for the given clock time, in steps that give background threads room. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Launches the activity of an intent that the app started, as the system would. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		return launchController(intent).get();
	}

	/** As launch, giving the activity's controller; closeScreens ends the activity. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launchController(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.add(controller);
		return controller;
	}

	/**
	 * Ends the screens that launch started, as the system does when the test's process goes:
	 * their timers would otherwise go on into the next test, whose start they can block.
	 */
	public static void closeScreens() {
		for (ActivityController<? extends Activity> controller : screens) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyEnded) {
				// finished and destroyed by the app itself
			}
		}
		screens.clear();
		run(200);
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the visible views of a screen. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
