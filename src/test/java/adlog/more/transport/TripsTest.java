/*
 * Robolectric tests that drive the trip screens from the main menu through starting, inspecting
 * and stopping trips and finishing their actions. setUp resets MoRE's static state, stores a
 * driver and truck, then fetches the trip and trip-action tables and waits until six trip actions
 * are stored. The static helpers open screens, click list-row buttons, fill the km dialog and
 * answer alert dialogs. Each test then checks the stored rows through column(), which reads the
 * newest matching row.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adlog.more.transport.data.MoREContentProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 (trips: TripOverview, TripInformation) and 15 (trip actions), from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	@Before
	public void setUp() throws Exception {
		Host.activated();
		// Truck T01 set here is the truck named in the km warning that kmBelowLastReadingAsksFirst
		// checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0).edit()
				.putString("DriverId", "101").putString("TruckId", "T01").commit();
		// Static fields carry over between tests, so each one is reset: no running trip or action,
		// last km 0, Dutch texts; a test that needs another case changes one of them after setUp.
		MoRE.ServiceStarted = true;
		MoRE.RunningDataSourceCode = "";
		MoRE.RunningTripId = "";
		MoRE.RunningTripActionID = 0L;
		MoRE.LocalParKm = 0;
		MoRE.Language = "NL";
		// The trips of truck T01, fetched from the app server stand-in as a server task "get" does.
		for (String table : new String[] { "trip", "tripaction" }) {
			query(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table + "_ws"), null);
		}
		// The fetch finishes asynchronously, so this polls up to 100 rounds of Host.run(100) and
		// stops as soon as six trip actions are stored; the assert below fails setup if they never
		// arrive.
		for (int i = 0; i < 100 && count(MoREContentProvider.CONTENT_URITRIPACTION) < 6; i++) {
			Host.run(100);
		}
		assertEquals(6, count(MoREContentProvider.CONTENT_URITRIPACTION));
	}

	static Cursor query(Uri uri, String where, String... args) {
		// Every query sorts by _id descending, so the first row of a cursor is the newest one;
		// column() relies on this.
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, "_id DESC");
	}

	static int count(Uri uri) {
		// The cursor is closed by try-with-resources once the count is read.
		try (Cursor c = query(uri, null)) {
			return c.getCount();
		}
	}

	/** A column of the newest row that matches. */
	static String column(Uri uri, String column, String where, String... args) {
		try (Cursor c = query(uri, where, args)) {
			// Gives null when nothing matches, so an assertEquals with an expected string fails
			// rather than throwing here.
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}

	/** MainMenu's trips button (RT is item 7 in the stand-in's pdacentralpar) -> TripOverview. */
	static Activity openTrips() throws Exception {
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		// MainMenu's licence check asks the licence server stand-in, which refuses; a licence the
		// server accepts leaves the menu unblocked.
		MoRE.LicenseInfoHolder.LicenseBlocked = false;
		// The menu may start other screens too, so the loop below skips started intents until one
		// names TripOverview; if the queue runs dry, intent is null and the assert fails.
		menu.findViewById(R.id.buttonMenuItem7).performClick();
		Intent intent;
		while ((intent = Host.nextStarted()) != null && !intent.getComponent().getClassName().endsWith(".TripOverview")) {
		}
		assertNotNull(intent);
		Activity trips = Host.launch(intent);
		Host.run(200);
		return trips;
	}

	/** A view of list row i of a list screen. */
	static View rowView(Activity screen, int row, int id) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// A ListView has no child views until it is measured and laid out; the 4000 pixel height
		// makes room for every row, so getChildAt(row) matches list position row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(row).findViewById(id);
	}

	/** Clicks a button of a list row and launches the screen that it started. */
	static Activity clickRow(Activity screen, int row, int id) throws Exception {
		// Host.run lets the click's work finish before the started intent is taken and launched.
		rowView(screen, row, id).performClick();
		Host.run(200);
		Intent intent = Host.nextStarted();
		assertNotNull(intent);
		Activity next = Host.launch(intent);
		Host.run(200);
		return next;
	}

	/** Starts or stops the trip of a TripOverview row with a KM reading. */
	static void startStopTrip(Activity trips, int row, String km) {
		rowView(trips, row, R.id.buttonStartStopTrip).performClick();
		enterKm(km);
	}

	static void enterKm(String km) {
		// The click in startStopTrip has just shown the km dialog, so it is the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextKM)).setText(km);
		dialog.findViewById(R.id.buttonOK).performClick();
		Host.run(200);
	}

	static String dialogText() {
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.run(200);
	}

	static void waitUntilFinished(Activity screen) {
		// Waits up to 50 rounds of 100 for the screen to finish, then asserts that it did.
		for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
			Host.run(100);
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void startInfoAndStopTrip() throws Exception {
		Activity trips = openTrips();
		assertTrue(Host.texts(trips).contains("Rit Lisse - Venlo"));
		assertTrue(Host.texts(trips).contains("Aalsmeer - Venlo"));
		// Row 0 is trip R0001; starting it writes a BR entry with the entered km to the activity
		// log.
		startStopTrip(trips, 0, "123456");
		assertEquals("STARTED", column(MoREContentProvider.CONTENT_URITRIP, "tripstatus", "tripid = ?", "R0001"));
		assertEquals("BR", column(MoREContentProvider.CONTENT_URIACTLOG, "activityid", null));
		assertEquals("123456", column(MoREContentProvider.CONTENT_URIACTLOG, "km", null));
		// One trip runs at a time: the other trip can't be started now.
		assertFalse(rowView(trips, 1, R.id.buttonStartStopTrip).isEnabled());

		// The info button opens TripInformation with the customer and remark of the started trip.
		Activity info = clickRow(trips, 0, R.id.buttonInfo);
		assertEquals(TripInformation.class, info.getClass());
		assertTrue(Host.texts(info).contains("Bollenbedrijf Jansen"));
		assertTrue(Host.texts(info).contains("Lossen voor 14:00"));

		// Its trip actions are still open: stopping asks first.
		rowView(trips, 0, R.id.buttonStartStopTrip).performClick();
		// With trip actions still open, the stop button asks the ControleER2 question first; the
		// positive answer leads on to the km dialog.
		assertEquals(MoRE.res.getString(R.string.dialog_text_ControleER2), dialogText());
		answer(AlertDialog.BUTTON_POSITIVE);
		enterKm("123500");
		assertEquals("FINISHED", column(MoREContentProvider.CONTENT_URITRIP, "tripstatus", "tripid = ?", "R0001"));
		assertEquals("ER", column(MoREContentProvider.CONTENT_URIACTLOG, "activityid", null));
		assertEquals("", MoRE.RunningTripId);
		// The list refreshes after the trip is finished, so this polls up to 20 rounds until the
		// finished trip drops out.
		for (int i = 0; i < 20 && Host.texts(trips).contains("Rit Lisse - Venlo"); i++) {
			Host.run(100);
		}
		assertFalse(Host.texts(trips).contains("Rit Lisse - Venlo"));
	}

	@Test
	public void kmBelowLastReadingAsksFirst() throws Exception {
		Activity trips = openTrips();
		// A last reading of 5000 makes the 4000 entered below lower, which triggers the check.
		MoRE.LocalParKm = 5000;
		startStopTrip(trips, 0, "4000");
		// The alert is the last dialog shown and the km dialog is the one before it; it is kept so
		// OK can be pressed again after the first answer.
		Dialog km = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		// Under NL both readings are shown with '.' as the thousands separator: 4000 as 4.000 and
		// 5000 as 5.000.
		assertEquals("De km-stand 4.000 is lager dan de vorige km-stand 5.000 van auto T01. Klopt dit?", dialogText());
		// Answering no leaves the trip INITIAL; pressing OK again and answering yes starts it.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("INITIAL", column(MoREContentProvider.CONTENT_URITRIP, "tripstatus", "tripid = ?", "R0001"));
		km.findViewById(R.id.buttonOK).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("STARTED", column(MoREContentProvider.CONTENT_URITRIP, "tripstatus", "tripid = ?", "R0001"));
	}

	// Under EN the km field groups with ',' after each key.
	@Test
	public void kmTypedKeyByKeyUnderEnglish() throws Exception {
		// The language is set before the screens open, since the km field is formatted by the
		// language in force.
		MoRE.Language = "EN";
		Activity trips = openTrips();
		rowView(trips, 0, R.id.buttonStartStopTrip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText km = (EditText) dialog.findViewById(R.id.editTextKM);
		// Typing key by key makes the grouping run after each character rather than once on a
		// whole value.
		for (char key : "250340".toCharArray()) {
			km.append(String.valueOf(key));
		}
		assertEquals("250,340", km.getText().toString());
		dialog.findViewById(R.id.buttonOK).performClick();
		Host.run(200);
		// The log stores the plain number 250340, without the ',' shown in the field.
		assertEquals("250340", column(MoREContentProvider.CONTENT_URIACTLOG, "km", null));
	}

	// An empty km field reads 0, not the reading of an earlier, cancelled km dialog.
	@Test
	public void emptyKmDoesNotReuseAnEarlierReading() throws Exception {
		Activity trips = openTrips();
		MoRE.LocalParKm = 5000;
		rowView(trips, 0, R.id.buttonStartStopTrip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextKM)).setText("250340");
		// The km dialog is cancelled with 250340 typed in, then opened again with an empty field.
		dialog.findViewById(R.id.buttonCancel).performClick();
		startStopTrip(trips, 0, "");
		// The message shows 0, not 250340, and since 0 is below 5000 the same check asks first, so
		// the trip stays INITIAL.
		assertEquals("De km-stand 0 is lager dan de vorige km-stand 5.000 van auto T01. Klopt dit?", dialogText());
		assertEquals("INITIAL", column(MoREContentProvider.CONTENT_URITRIP, "tripstatus", "tripid = ?", "R0001"));
	}

	@Test
	public void finishLoadActionOfTrip() throws Exception {
		Activity trips = openTrips();
		// The trip must be running before its actions are worked on.
		startStopTrip(trips, 0, "1000");
		Activity actions = clickRow(trips, 0, R.id.buttonTripActions);
		Activity load = clickRow(actions, 0, R.id.buttonStartStopTripAction);
		assertEquals(LoadUnload.class, load.getClass());
		// Time adjustment is allowed for RITACTIELADEN: the first step press sets the time.
		load.findViewById(R.id.imageButtonNextTime).performClick();
		load.findViewById(R.id.iButtonOK).performClick();
		load.findViewById(R.id.imageButtonNextEndTime).performClick();
		((EditText) load.findViewById(R.id.editTextWeight)).setText("12000");
		((EditText) load.findViewById(R.id.editTextDocumentNumber)).setText("B-77");
		((EditText) load.findViewById(R.id.editTextKM)).setText("1010");
		load.findViewById(R.id.iButtonOK).performClick();
		waitUntilFinished(load);
		// Trip action 10 of R0001 is the first row of the action list.
		assertEquals("FINISHED", column(MoREContentProvider.CONTENT_URITRIPACTION, "planstatus", "tripid = ? AND tripactionid = ?", "R0001", "10"));
		assertEquals("GM", column(MoREContentProvider.CONTENT_URIACTLOG, "activityid", null));
		assertEquals("10", column(MoREContentProvider.CONTENT_URIACTLOG, "tripactionid", null));
		assertEquals("B-77", column(MoREContentProvider.CONTENT_URIACTLOG, "documentnumber", null));
		assertEquals("12000", column(MoREContentProvider.CONTENT_URIACTLOG, "weight", null));
		assertEquals("1010", column(MoREContentProvider.CONTENT_URIACTLOG, "km", null));
	}

	@Test
	public void vltOrderChecksAndFinish() throws Exception {
		Activity trips = openTrips();
		// Row 1 is trip V0001, whose actions are handled by the vlt screens.
		startStopTrip(trips, 1, "1000");
		Activity actions = clickRow(trips, 1, R.id.buttonTripActions);
		// Rows: 1 BR, 2 LA, 3 LO, 4 ER. Loading before the begin of the trip is refused.
		rowView(actions, 1, R.id.buttonStartStopTripAction).performClick();
		// Loading before the begin action is refused with the ControleOHW_ER text, and no screen
		// is started.
		assertEquals(MoRE.res.getString(R.string.dialog_text_ControleOHW_ER), dialogText());
		assertNull(Host.nextStarted());

		Activity begin = clickRow(actions, 0, R.id.buttonStartStopTripAction);
		assertEquals(vltStartEndTrip.class, begin.getClass());
		begin.findViewById(R.id.iButtonOK).performClick();
		Host.run(200);
		// The finished begin action leaves the list, so the remaining rows move up by one.
		assertEquals("FINISHED", column(MoREContentProvider.CONTENT_URITRIPACTION, "planstatus", "tripid = ? AND tripactionid = ?", "V0001", "10"));
		assertEquals("BR", column(MoREContentProvider.CONTENT_URIACTLOG, "activityid", null));

		// Rows now: 2 LA, 3 LO, 4 ER. The end is refused while loading and unloading are open.
		rowView(actions, 2, R.id.buttonStartStopTripAction).performClick();
		// The end action, now row 2, is refused with ControleER while loading and unloading are
		// still open.
		assertEquals(MoRE.res.getString(R.string.dialog_text_ControleER), dialogText());

		Activity load = clickRow(actions, 0, R.id.buttonStartStopTripAction);
		assertEquals(vltLoadUnload.class, load.getClass());
		load.findViewById(R.id.iButtonOK).performClick();
		((EditText) load.findViewById(R.id.editTextDocumentNumber)).setText("V-5");
		((EditText) load.findViewById(R.id.editTextTollCost)).setText("0,29");
		((Spinner) load.findViewById(R.id.spinnerReiniging)).setSelection(1);
		// The run lets the spinner's selection be handled before OK is pressed.
		Host.run(100);
		load.findViewById(R.id.iButtonOK).performClick();
		waitUntilFinished(load);
		assertEquals("FINISHED", column(MoREContentProvider.CONTENT_URITRIPACTION, "planstatus", "tripid = ? AND tripactionid = ?", "V0001", "20"));
		assertEquals("V-5", column(MoREContentProvider.CONTENT_URIACTLOG, "documentnumber", null));
		// Spinner position 1 is stored as cleaning code BS.
		assertEquals("BS", column(MoREContentProvider.CONTENT_URIACTLOG, "cleaningcode", null));
		// The toll cost typed as 0,29 is stored with a '.' decimal point.
		assertEquals("0.29", column(MoREContentProvider.CONTENT_URIACTLOG, "tollcost", null));
	}

	// An activity left open on one action of the trip is closed before another action starts.
	@Test
	public void openActivityOfAnotherActionIsClosedFirst() throws Exception {
		Activity trips = openTrips();
		startStopTrip(trips, 0, "1000");
		Activity actions = clickRow(trips, 0, R.id.buttonTripActions);
		Activity load = clickRow(actions, 0, R.id.buttonStartStopTripAction);
		// After one time step, pressing back and confirming closes the load screen with its
		// activity still open on action 10.
		load.findViewById(R.id.imageButtonNextTime).performClick();
		load.findViewById(R.id.iButtonPrev).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntilFinished(load);
		rowView(actions, 1, R.id.buttonStartStopTripAction).performClick();
		Host.run(200);
		// Clicking the second action starts no screen; the alert names trip R0001, whose open
		// activity must be closed first.
		assertNull(Host.nextStarted());
		assertTrue(dialogText(), dialogText().contains("R0001"));
	}
}
