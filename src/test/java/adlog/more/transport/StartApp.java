package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric creates the Application from the manifest, this runner starts the
 * stand-ins and launches the launcher activity as Android would, lets the main looper run and
 * prints each screen that comes up. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.startStandIns();
		Host.installNavApp();
		System.out.println("App server stand-in on 127.0.0.1:" + Host.appServer.getPort()
				+ ", licence server stand-in on 127.0.0.1:" + Host.licenseServer.getPort());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		long seconds = Long.getLong("seconds", 20);
		for (long end = System.currentTimeMillis() + seconds * 1000; intent != null || System.currentTimeMillis() < end; ) {
			if (intent != null) {
				Activity screen = Host.launch(intent);
				System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.texts(screen));
			}
			Host.run(500);
			intent = Host.nextStarted();
		}
	}
}
