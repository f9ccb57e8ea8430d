/*
 * Drives the navigation button on a trip action's info screen, with and without
 * `Host.installNavApp()`, and checks three results: the dialog text, the geo intent that gets
 * started and the trip stored on `MoRE`. It also calls `NavAppClient` directly, covering a
 * geocoder request made before the connection is up, a `Routeable` rebuilt from its JSON, and an
 * error reply that clears `MoRE`'s client. Each test starts from the state that `TripsTest.setUp`
 * prepares, and `Host.closeScreens` is called after each one.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;
import com.obsatro.navui.sigapikit.impl.NavAppService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 16 (trip action info and navigation) and 30 (the navigation-app client library). */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	@Before
	public void setUp() throws Exception {
		// Runs `TripsTest`'s own setUp on a fresh instance, so these tests begin from the same
		// prepared data as the trip tests.
		new TripsTest().setUp();
	}

	/** MainMenu -> TripOverview -> actions of a trip row -> info of an action row. */
	static Activity openInfo(int tripRow, int actionRow) throws Exception {
		// `clickRow` clicks the given button in row `tripRow` of the trip overview and returns the
		// screen it opened, here the list of that trip's actions; the second call does the same
		// for the info button of row `actionRow`.
		Activity actions = TripsTest.clickRow(TripsTest.openTrips(), tripRow, R.id.buttonTripActions);
		return TripsTest.clickRow(actions, actionRow, R.id.buttonInfo);
	}

	/** The message of the dialog that follows the progress dialog. */
	static String waitForDialog() {
		// `ProgressDialog` extends `AlertDialog`, so the `instanceof` test is needed to skip past
		// it. The loop runs at most 50 rounds of `Host.run(100)` and reads the dialog text even
		// when the limit is reached.
		for (int i = 0; i < 50 && (ShadowAlertDialog.getLatestAlertDialog() == null
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
			Host.run(100);
		}
		return TripsTest.dialogText();
	}

	@Test
	public void navigateToKnownAddress() throws Exception {
		Host.installNavApp();
		Activity info = openInfo(0, 0);
		assertEquals(TripActionInfo1.class, info.getClass());
		info.findViewById(R.id.buttonNavigation).performClick();
		String text = waitForDialog();
		// The text is passed as the assert message, so a failure shows the dialog actually
		// displayed.
		assertTrue(text, text.contains("Stationsweg 1\n2161 AA Lisse (NL)\nPositie: 52.256718, 4.557391"));
		// The positive answer confirms the address. The loop then polls up to 50 times for the
		// intent that starts navigation, whose geo URI carries the same coordinates the dialog
		// showed.
		TripsTest.answer(AlertDialog.BUTTON_POSITIVE);
		Intent geo = null;
		for (int i = 0; i < 50 && (geo = Host.nextStarted()) == null; i++) {
			Host.run(100);
		}
		assertNotNull(geo);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:52.256718,4.557391", geo.getDataString());
		// `mTrip` is set some time after the geo intent, so it gets its own polling loop.
		for (int i = 0; i < 50 && MoRE.getInstance().mTrip == null; i++) {
			Host.run(100);
		}
		assertNotNull(MoRE.getInstance().mTrip);
	}

	@Test
	public void unknownAddressShowsNotFound() throws Exception {
		Host.installNavApp();
		// VLT trip, row 3 LO at Venloseweg 8 in Venlo, which the navigation app doesn't know.
		Activity info = openInfo(1, 2);
		assertEquals(vltTripActionInfo1.class, info.getClass());
		info.findViewById(R.id.buttonNavigation).performClick();
		// Exact equality: when the address is unknown, the dialog holds only the not-found line
		// and the address, and no intent is started.
		assertEquals("Adres niet gevonden:\nVenloseweg 8\n5928 AB Venlo (NL)", waitForDialog());
		assertNull(Host.nextStarted());
	}

	@Test
	public void withoutNavAppGeoQueryCallAndPages() throws Exception {
		// Without `installNavApp` the button falls back to a geo query: `geo:0,0?q=` followed by
		// country, postcode, city, street and house number joined by commas. The street keeps its
		// trailing space.
		Activity info = openInfo(0, 0);
		info.findViewById(R.id.buttonNavigation).performClick();
		assertEquals("geo:0,0?q=NL,2161 AA,Lisse,Stationsweg ,1", Host.nextStarted().getData().toString());
		info.findViewById(R.id.buttonPhone1).performClick();
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0252-123456", call.getDataString());
		// Each `iButtonNext` starts the next info page. `Host.launch` builds that page from the
		// started intent so its texts can be read: page 2 shows the reference and page 3 the
		// remark.
		info.findViewById(R.id.iButtonNext).performClick();
		Activity page2 = Host.launch(Host.nextStarted());
		assertTrue(Host.texts(page2).contains("REF-1001"));
		page2.findViewById(R.id.iButtonNext).performClick();
		Activity page3 = Host.launch(Host.nextStarted());
		assertTrue(Host.texts(page3).contains("Melden bij de receptie"));
	}

	@Test
	public void clientCallBeforeConnectGetsReply() throws Exception {
		NavAppService.install(RuntimeEnvironment.getApplication());
		final List<Routeable> found = new ArrayList<>();
		NavAppClient client = NavAppClient.Factory.make(RuntimeEnvironment.getApplication(), error -> { });
		// Made before the connection is up: it waits for it.
		client.getGeoCoder().getRouteableFromLocationName("Industrieweg 12,5928 PR,Venlo,NL", 1, found::addAll);
		// At most 20 rounds. If no reply arrives, `found.get(0)` throws and fails the test.
		for (int i = 0; i < 20 && found.isEmpty(); i++) {
			Host.run(100);
		}
		// A delta of 0 requires the coordinates to match exactly.
		assertEquals(51.382147, found.get(0).getLatitude(), 0);
		assertEquals(6.182395, found.get(0).getLongitude(), 0);
		assertEquals("Venlo", found.get(0).getAddress().getAddress().getString("city"));
		client.close();
	}

	@Test
	public void wholeDegreeRouteableReadBack() throws Exception {
		NavAppService.install(RuntimeEnvironment.getApplication());
		NavAppClient client = NavAppClient.Factory.make(RuntimeEnvironment.getApplication(), error -> { });
		// JSON carries 52.0 as 52, which is read back as an Integer.
		String json = client.makeRouteable(52.0, 5.0).toString();
		// Rebuilding the proxy from JSON makes `getLatitude` and `getLongitude` return doubles
		// again; a delta of 0 requires exactly 52.0 and 5.0.
		Routeable rebuilt = (Routeable) new DataObjectInvocationHandler(Routeable.class, json).createProxyInstance();
		assertEquals(52.0, rebuilt.getLatitude(), 0);
		assertEquals(5.0, rebuilt.getLongitude(), 0);
		client.close();
	}

	@Test
	public void errorReplyDropsClient() throws Exception {
		Host.installNavApp();
		// The navigation app fails on a missing location name and answers with an error reply.
		MoRE.getInstance().mGeoCoder.getRouteableFromLocationName(null, 1, routeables -> { });
		// A single `Host.run(300)` with no polling, after which `mNavAppClient` must already be
		// null.
		Host.run(300);
		assertNull(MoRE.getInstance().mNavAppClient);
		Activity info = openInfo(0, 0);
		info.findViewById(R.id.buttonNavigation).performClick();
		// With no client, the navigation button shows `NavigatieText3` at once, so the text is
		// read without `waitForDialog`.
		assertEquals(MoRE.res.getString(R.string.dialog_text_NavigatieText3), TripsTest.dialogText());
	}
}
