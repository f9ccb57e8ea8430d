/*
 * Drives the driver login, vehicle and trailer screen and main menu under Robolectric, checking
 * which screen starts next, dialog titles, stored preferences and the regis records that reach
 * Host.appServer. setUp activates the app, notes how many regis records the server already holds,
 * starts the services and then turns the licence check into a passed one. The static helpers are
 * also used by the other test classes. await runs the app in 100 ms steps until a clock deadline,
 * pick drives a Lookup and returns its result to the caller, and received looks only at records
 * sent after setUp.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import adlog.more.transport.data.MoREContentProvider;

/** Jobs 3 (driver login), 4 (vehicle and trailer) and 5 (main menu and status bar). */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMenuTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	/**
	 * Number of regis records Host.appServer held when setUp ran. received starts reading at this
	 * index, so a record sent by an earlier test in the same run never satisfies a check. It is
	 * static because the static helpers read it.
	 */
	static int regisMark;

	@Before
	public void setUp() throws Exception {
		MoRE.LicenseInfoHolder.LicenseBlocked = false; // an earlier test's refused check must not stop the seed load
		Host.activated();
		// Taken after activation and before startMoRE, so records sent while the services start
		// count as this test's.
		regisMark = Host.appServer.getReceived("regis").size();
		// Cleared so that a driver left over from an earlier test is not seen as the previous
		// driver. UserEquipment compares it with DriverId: 102 against 101 brings up the driver
		// change dialog in driverChangeIsAskedAndRegisteredOnlyOnOk.
		MoRE.LocalParDriverId = "";
		// the services start and check the licence; the stand-in refuses, a passed check is what the jobs need
		long mark = System.currentTimeMillis();
		MoRE.getInstance().startMoRE();
		licenceChecked(mark);
	}

	/** Runs the app until done holds, for at most 15 s of clock time (the app's timers run on the clock). */
	static void await(BooleanSupplier done) {
		// Stops on whichever comes first, the condition or the 15 s deadline. It never fails by
		// itself, so callers assert the condition again afterwards. Each pass advances the app
		// through Host.run(100).
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Host.run(100);
		}
	}

	/** Waits for the licence check that started after mark, then leaves the state a passed check leaves. */
	static void licenceChecked(long mark) {
		// CheckDTT reaching mark means a check started after mark has stamped its time, whatever
		// that check returned.
		await(() -> MoRE.LicenseInfoHolder.CheckDTT >= mark);
		// The check's outcome is overwritten: previous check now and not blocked.
		// updateLicenseCheckInfo is then called with these values set.
		MoRE.LicenseInfoHolder.PrevCheckDTT = System.currentTimeMillis();
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		MoRE.getInstance().updateLicenseCheckInfo();
	}

	/** Clicks a lookup button, picks a row in the Lookup it starts and hands the result back. */
	static void pick(Activity caller, int buttonId, int row) throws Exception {
		// The button's click only records the Lookup intent. Host.nextStarted hands that intent
		// over, and the Lookup is launched from it by hand.
		caller.findViewById(buttonId).performClick();
		Intent request = Host.nextStarted();
		Lookup lookup = (Lookup) Host.launch(request);
		ListView list = lookup.getListView();
		// getView(row) below needs the row to exist. For row 1 the adapter must hold at least two
		// rows.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		// Passing the row's view, position and id selects the row the way a tap on it would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		lookup.findViewById(R.id.iButtonOK).performClick();
		// Robolectric does not deliver activity results itself. The Lookup's result code and
		// intent go to the caller, matched to the original request.
		shadowOf(caller).receiveResult(request, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
	}

	static Activity start(Class<? extends Activity> cls) throws Exception {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void clickLatest(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Gives the app 50 ms to run the work started by the dialog button.
		Host.run(50);
	}

	/** Waits until the app server stand-in got, in this test, a regis record with these fields after its time. */
	static boolean awaitRegis(String fields) {
		// await reports nothing, so the condition is checked once more for the return value. It
		// returns false when 15 s pass without a match.
		await(() -> received(fields));
		return received(fields);
	}

	static boolean received(String fields) {
		List<String[]> all = Host.appServer.getReceived("regis");
		for (String[] r : all.subList(regisMark, all.size())) {
			// Fields are joined with "|" and compared at the end. A record ending in Login, "",
			// "", 101, T01 joins to "...|Login|||101|T01" and matches "Login|||101|T01". The
			// leading "|" keeps a field that only ends in the first expected word from matching.
			if (String.join("|", r).endsWith("|" + fields)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void driverLoginPicksDriverChecksPasswordAndOpensVehicleScreen() throws Exception {
		Activity login = start(UserLogin.class);
		pick(login, R.id.buttonLookupDriver, 0);
		// Row 0 of the driver list fills the driver name field.
		assertEquals("Jan de Vries", ((EditText) login.findViewById(R.id.editTextDriverName)).getText().toString());
		((EditText) login.findViewById(R.id.editTextPassword)).setText("1001");
		login.findViewById(R.id.iButtonNext).performClick();

		// Next with the right password starts UserEquipment and closes the login screen.
		assertEquals(UserEquipment.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The chosen driver's id is stored under DriverId in the preferences file "MoRE" + AppId.
		assertEquals("101", login.getSharedPreferences("MoRE" + MoRE.AppId, 0).getString("DriverId", ""));
	}

	@Test
	public void loginRefusesMissingDriverAndWrongPasswordAndPassesEmptyStoredPassword() throws Exception {
		Activity login = start(UserLogin.class);
		// Next with no driver picked is refused with a dialog.
		login.findViewById(R.id.iButtonNext).performClick();
		assertEquals("Kies eerst een chauffeur", latestTitle());

		pick(login, R.id.buttonLookupDriver, 0);
		EditText password = login.findViewById(R.id.editTextPassword);
		password.setText("6000");
		login.findViewById(R.id.iButtonNext).performClick();
		assertEquals("Ongeldig wachtwoord", latestTitle());
		// An empty field is refused as well when the driver has a stored password. Only a driver
		// without one gets through with it empty.
		password.setText("");
		login.findViewById(R.id.iButtonNext).performClick();
		assertEquals("Ongeldig wachtwoord", latestTitle());
		// None of the refusals started a screen.
		assertNull(Host.nextStarted());

		pick(login, R.id.buttonLookupDriver, 1); // 102 has no password
		login.findViewById(R.id.iButtonNext).performClick();
		assertEquals(UserEquipment.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void exitFromLoginRegistersStop() throws Exception {
		// The exit record takes its driver from this preference and its truck from MoRE.TruckId,
		// giving "Stop|101|T01".
		RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0).edit().putString("DriverId", "101").commit();
		MoRE.TruckId = "T01";
		Activity login = start(UserLogin.class);
		login.findViewById(R.id.iButtonExit).performClick();
		assertEquals("MoRE afsluiten?", latestTitle());
		// Confirming the exit dialog closes the screen and sends the Stop record.
		clickLatest(AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		assertTrue(awaitRegis("Stop|101|T01"));
	}

	@Test
	public void vehicleLoginRegistersLoginAndOpensMainMenu() throws Exception {
		// LocalParDriverId is empty after setUp, so no driver change dialog comes up here.
		MoRE.DriverId = "101";
		Activity equipment = start(UserEquipment.class);
		pick(equipment, R.id.buttonLookupTruck, 0);
		// Row 1 of the trailer list is trailer O02. Its description is copied into the screen.
		pick(equipment, R.id.buttonLookupTrailer, 1);
		assertEquals("Schuifzeiloplegger", ((EditText) equipment.findViewById(R.id.editTextTrailerDesc)).getText().toString());
		equipment.findViewById(R.id.iButtonOK).performClick();

		assertEquals(MainMenu.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The empty field after Login is the previous driver, empty because LocalParDriverId was
		// empty. Compare "Login|102||101|T01" in the driver change test.
		assertTrue(awaitRegis("Login|||101|T01"));
		assertEquals("O02", MoRE.TrailerId);
		// After a login the driver becomes the stored local driver, so the next login with 101
		// asks nothing.
		assertEquals("101", MoRE.LocalParDriverId);
	}

	@Test
	public void driverChangeIsAskedAndRegisteredOnlyOnOk() throws Exception {
		MoRE.DriverId = "101";
		MoRE.LocalParDriverId = "102";
		Activity equipment = start(UserEquipment.class);
		pick(equipment, R.id.buttonLookupTruck, 0);
		equipment.findViewById(R.id.iButtonOK).performClick();
		assertEquals("Chauffeurswissel", latestTitle());
		assertEquals("Chauffeurswissel van 102 naar 101. Doorgaan?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining leaves the vehicle screen open and starts nothing.
		clickLatest(AlertDialog.BUTTON_NEGATIVE);
		assertNull(Host.nextStarted());

		// OK asks again each time. Confirming sets DriverChange and continues to the main menu.
		equipment.findViewById(R.id.iButtonOK).performClick();
		clickLatest(AlertDialog.BUTTON_POSITIVE);
		assertTrue(MoRE.DriverChange);
		assertEquals(MainMenu.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The record now carries the previous driver, 102, before the new one.
		assertTrue(awaitRegis("Login|102||101|T01"));
	}

	@Test
	public void mainMenuShowsConfiguredButtonsAndStatus() throws Exception {
		// The mark comes before the menu starts, so the licence wait is satisfied only by a check
		// made after MainMenu opened.
		long mark = System.currentTimeMillis();
		Activity menu = start(MainMenu.class);
		licenceChecked(mark);
		// The buttons' texts are expected in this order, from the configuration loaded at
		// activation.
		String[] expected = {"Begin dienst", "Laden", "Lossen", "Overig", "Tanken", "Pauze", "Ritten", "Einde dienst"};
		int[] ids = {R.id.buttonMenuItem1, R.id.buttonMenuItem2, R.id.buttonMenuItem3, R.id.buttonMenuItem4,
				R.id.buttonMenuItem5, R.id.buttonMenuItem6, R.id.buttonMenuItem7, R.id.buttonMenuItem8};
		for (int i = 0; i < 8; i++) {
			Button b = menu.findViewById(ids[i]);
			assertEquals(expected[i], b.getText().toString());
			// before the start of service only BD and RT can be used
			assertEquals(i == 0 || i == 6, b.isEnabled());
		}
		// An 8 m fix at the current time. The status icon is expected to show gps4 for it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.09);
		fix.setLongitude(5.12);
		fix.setAccuracy(8);
		fix.setTime(System.currentTimeMillis());
		// Both the wall time and the elapsed realtime are set to now, so the fix has a current age
		// on each clock.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		await(() -> background(menu, R.id.imageViewGPS) == R.drawable.gps4);
		assertEquals(R.drawable.license_ok, background(menu, R.id.imageViewLIC));
		assertEquals(R.drawable.connected, background(menu, R.id.imageViewCON));
		assertEquals(R.drawable.gps4, background(menu, R.id.imageViewGPS));

		// Only the flag is set, with no new check. The icon follows it on the menu's next status
		// refresh.
		MoRE.LicenseInfoHolder.LicenseBlocked = true;
		await(() -> background(menu, R.id.imageViewLIC) == R.drawable.license_nok);
		assertEquals(R.drawable.license_nok, background(menu, R.id.imageViewLIC));
		// With the licence blocked, menu item 1 opens InfoScreen.
		menu.findViewById(R.id.buttonMenuItem1).performClick();
		assertEquals(InfoScreen.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void exitSendsPendingRecordsThenCloses() throws Exception {
		long mark = System.currentTimeMillis();
		Activity menu = start(MainMenu.class);
		// Only the check is awaited, with no licenceChecked. The refused check leaves the licence
		// blocked, so the record below is not sent yet.
		await(() -> MoRE.LicenseInfoHolder.CheckDTT >= mark);
		// the stand-in's refusal blocked the licence: a record made now stays in the send queue
		ContentValues cv = new ContentValues();
		cv.put("action", "Login");
		cv.put("moreversion", MoRE.MoREVersion);
		cv.put("createdtt", System.currentTimeMillis());
		cv.put("driverid", "101");
		cv.put("truckid", "T02");
		// Inserted straight through the content provider into regis, as the app itself would queue
		// a record.
		menu.getContentResolver().insert(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/regis"), cv);
		TextView toBeSend = menu.findViewById(R.id.textViewToBeSend);
		// The counter of unsent records becomes visible once the queue holds something, here one
		// record.
		await(() -> toBeSend.getVisibility() == View.VISIBLE);
		assertEquals("1", toBeSend.getText().toString());
		// The check is passed now, so the queued record can go out when exit asks for it.
		licenceChecked(mark);

		menu.findViewById(R.id.iButtonExit).performClick();
		// The count in the exit question matches the one queued record.
		assertEquals("Er zijn nog 1 gegevens niet verstuurd. Nu versturen en daarna afsluiten?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickLatest(AlertDialog.BUTTON_POSITIVE);
		await(() -> menu.isFinishing());
		assertTrue(menu.isFinishing());
		// The queued record reaches the server with truck T02 and empty fields in between.
		assertTrue(awaitRegis("Login|||101|T02"));
	}

	static int background(Activity a, int id) {
		// getCreatedFromResId returns the drawable resource the background was built from, so
		// icons can be compared as R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
