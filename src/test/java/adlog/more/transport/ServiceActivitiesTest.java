/*
 * Opens each service-activity screen from a Robolectric `MainMenu` and drives it through button
 * clicks and typed km and remarks. Each test then waits for the screen to finish and feeds its
 * result back to the menu. It then looks for the resulting actlog record among those
 * `Host.appServer` received since setUp, and checks the content-provider row and preferences.
 * `startMenu` must come before `open`, and `open` before `close`, because `close` returns its
 * result to the current `menu` using the intent `open` stored in `started`.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adlog.more.transport.data.MoREContentProvider;

/**
 * Jobs 6-9: start and end of service, driving, break and other activity, each opened from the
 * main menu; each registers an actlog row that goes to the app-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivitiesTest {

	/** Field positions in an actlog record as the stand-in receives it. */
	private static final int ACTIVITY = 2, KM = 11, REMARKS = 14, STARTKM = 38, ENDKM = 39, NIGHTSPEND = 48;

	/**
	 * Every menu that `startMenu` builds is kept here so `tearDown` can destroy each one;
	 * `kmChecks` builds two.
	 */
	private final List<ActivityController<MainMenu>> menus = new ArrayList<>();
	private MainMenu menu;
	/**
	 * The intent of the screen opened last. `close` passes it to `receiveResult` so the menu can
	 * match the result to its request.
	 */
	private Intent started;
	/**
	 * The number of actlog records `Host.appServer` already had before this test. `sent()` skips
	 * that many, so with 5 earlier records only index 5 onward is searched.
	 */
	private int sent;

	@Before
	public void setUp() throws Exception {
		Host.activated();
		Host.licenceCheckedToday();
		// `commit` writes synchronously, so the driver and truck ids are stored before any menu
		// reads them.
		prefs().edit().putString("DriverId", "101").putString("TruckId", "T01").commit();
		sent = Host.appServer.getReceived("actlog").size();
	}

	/** Ends the menus, whose status timer would otherwise bind services while the next test starts. */
	@After
	public void tearDown() {
		// Each controller goes through pause, stop and destroy in lifecycle order before the final
		// `Host.run(200)`.
		for (ActivityController<MainMenu> c : menus)
			c.pause().stop().destroy();
		Host.run(200);
	}

	private static SharedPreferences prefs() {
		// The same preference file the app uses: "MoRE" plus `AppId`, in mode 0 (`MODE_PRIVATE`).
		return RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0);
	}

	private void startMenu() {
		// `setup()` takes the activity through create, start and resume. The `Host.run(100)` that
		// follows comes before any button is clicked.
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		menus.add(c);
		menu = c.get();
		Host.run(100);
	}

	/** Clicks a main-menu button and launches the screen it started. */
	private Activity open(int buttonId) throws Exception {
		menu.findViewById(buttonId).performClick();
		// The menu starts its screens for result; only the intent is kept, because `close` needs
		// it for `receiveResult`.
		started = shadowOf(menu).getNextStartedActivityForResult().intent;
		return Host.launch(started);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the screen to close and hands its result to the main menu. */
	private void close(Activity screen) {
		// Polls up to 100 rounds of `Host.run(50)`; the assert fails if the screen still has not
		// finished.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++)
			Host.run(50);
		assertTrue(screen.isFinishing());
		shadowOf(menu).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The actlog record of that activity that arrived at the app-server stand-in in this test. */
	private String[] sent(String activityId) {
		// Each round fetches the received list again, so records that arrived since the last round
		// are seen. It returns the first new record whose ACTIVITY field (index 2) equals the id.
		// After 100 unsuccessful rounds it throws `AssertionError`.
		for (int i = 0; i < 100; i++) {
			List<String[]> received = Host.appServer.getReceived("actlog");
			for (String[] row : received.subList(sent, received.size())) {
				if (row[ACTIVITY].equals(activityId))
					return row;
			}
			Host.run(100);
		}
		throw new AssertionError("no actlog record " + activityId + " sent");
	}

	private static Cursor actlog(String activityId) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MoREContentProvider.CONTENT_URIACTLOG,
				null, "activityid = ?", new String[] { activityId }, null);
		// The cursor is positioned on the first matching row; the assert fails if the table holds
		// none.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static long valueOf(Cursor c, String column) {
		// `getColumnIndexOrThrow` throws `IllegalArgumentException` for an unknown column name.
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	private static AlertDialog alert() {
		// The cast assumes the latest dialog Robolectric recorded is an `AlertDialog`.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String alertTitle() {
		return shadowOf(alert()).getTitle().toString();
	}

	private static void answer(int button) {
		// Clicks the button of the latest alert and gives the host one `Host.run(50)` before the
		// next assertion.
		alert().getButton(button).performClick();
		Host.run(50);
	}

	@Test
	public void startOfServiceStoresAndSendsTheRow() throws Exception {
		startMenu();
		Activity screen = open(R.id.buttonMenuItem1);
		assertTrue(screen instanceof StartService);
		// A start time is required (`timeRules` shows the refusal without one); one step of the
		// next-time button supplies it.
		click(screen, R.id.imageButtonNextTime);
		type(screen, R.id.editTextKM, "123456");
		click(screen, R.id.buttonRemarks);
		// The remarks button opens a dialog. Text confirmed there with `buttonOK` ends up in field
		// 14 (REMARKS) of the BD record.
		Dialog remarks = ShadowDialog.getLatestDialog();
		((EditText) remarks.findViewById(R.id.editTextRemarks)).setText("Vertrek depot");
		remarks.findViewById(R.id.buttonOK).performClick();
		click(screen, R.id.iButtonOK);
		close(screen);

		String[] row = sent("BD");
		assertEquals("123456", row[KM]);
		assertEquals("Vertrek depot", row[REMARKS]);
		assertTrue(MoRE.ServiceStarted);
		assertEquals(123456, prefs().getInt("LocalParKm", 0));
		// After a start of service, button 1 is disabled and button 8 (end of service) enabled.
		assertFalse(menu.findViewById(R.id.buttonMenuItem1).isEnabled());
		assertTrue(menu.findViewById(R.id.buttonMenuItem8).isEnabled());
	}

	@Test
	public void endOfServiceAsksOvernightStayAndOffersToExit() throws Exception {
		// The service is already started and the last km is 100000. The entered 100250 is above
		// it, so OK goes straight to the overnight question, unlike the lower km in `kmChecks`.
		prefs().edit().putBoolean("LocalParServiceStarted", true).putInt("LocalParKm", 100000).commit();
		startMenu();
		Activity screen = open(R.id.buttonMenuItem8);
		assertTrue(screen instanceof EndService);
		click(screen, R.id.imageButtonNextTime);
		type(screen, R.id.editTextKM, "100250");
		click(screen, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_OvernachtingVraag), alertTitle());
		// The positive answer gives NIGHTSPEND (field 48) "1";
		// `endOfServiceClosesAnOpenBreakFirst` answers negative and gets "0".
		answer(DialogInterface.BUTTON_POSITIVE);
		close(screen);

		String[] row = sent("ED");
		assertEquals("100250", row[KM]);
		assertEquals("1", row[NIGHTSPEND]);
		assertFalse(MoRE.ServiceStarted);
		// Once end of service is done, the menu asks whether to end MoRE.
		assertEquals(MoRE.res.getString(R.string.dialog_title_EindeMoRE), alertTitle());
	}

	@Test
	public void drivingStoresStartAndEndKm() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		// Set before `startMenu`, `MainMenuItem7` decides what button 7 opens: "RD" gives
		// `Rijden`, while "WA" gives the other-activity screen fixed on Wachten.
		MoRE.MainMenuItem7 = "RD";
		startMenu();
		Activity screen = open(R.id.buttonMenuItem7);
		assertTrue(screen instanceof Rijden);
		click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.imageButtonNextEndTime);
		type(screen, R.id.editTextStartKm, "100000");
		// 100120 − 100000 = 120 km. The end km becomes the new `LocalParKm`.
		type(screen, R.id.editTextEndKm, "100120");
		click(screen, R.id.iButtonOK);
		close(screen);

		String[] row = sent("RD");
		assertEquals("100000", row[STARTKM]);
		assertEquals("100120", row[ENDKM]);
		assertEquals(100120, prefs().getInt("LocalParKm", 0));
	}

	@Test
	public void breakKeptOpenIsEndedLater() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		startMenu();
		Activity screen = open(R.id.buttonMenuItem6);
		assertTrue(screen instanceof BreakAct);
		click(screen, R.id.imageButtonPrevTime);
		// Leaving with `iButtonPrev` instead of OK asks whether to keep the data.
		click(screen, R.id.iButtonPrev);
		assertEquals(MoRE.res.getString(R.string.dialog_title_GegevensBewaren), alertTitle());
		answer(DialogInterface.BUTTON_POSITIVE);
		close(screen);
		Cursor open = actlog("PZ");
		// The kept break is open: `tobesend` is -1, `enddtt` is 0, and no record has been sent
		// yet.
		assertEquals(-1, valueOf(open, "tobesend"));
		assertEquals(0, valueOf(open, "enddtt"));
		// `onResume` is called directly so the menu refreshes its activities button, which then
		// shows the open break.
		menu.onResume();
		assertTrue(((TextView) menu.findViewById(R.id.buttonActivities)).getText().toString().startsWith("Pauze"));

		screen = open(R.id.buttonMenuItem6);
		// Reopening the break completes the same row. The two end-time steps make `enddtt` later
		// than `startdtt`, and a count of 1 shows no second row was added.
		click(screen, R.id.imageButtonNextEndTime);
		click(screen, R.id.imageButtonNextEndTime);
		click(screen, R.id.iButtonOK);
		close(screen);

		sent("PZ");
		Cursor done = actlog("PZ");
		assertEquals(1, done.getCount());
		assertTrue(valueOf(done, "enddtt") > valueOf(done, "startdtt"));
	}

	// A fast time button stops stepping when its press is cancelled, e.g. by sliding off it.
	@Test
	public void fastTimeStepStopsWhenThePressIsCancelled() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		startMenu();
		Activity screen = open(R.id.buttonMenuItem6);
		View fast = screen.findViewById(R.id.imageButtonNextTimeFast);
		// The down and cancel events both land at (1,1). The first sleep and run let any pending
		// step settle before the time is read.
		fast.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		fast.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		Thread.sleep(300);
		Host.run(100);
		String time = ((TextView) screen.findViewById(R.id.editTextTime)).getText().toString();
		// After ten step intervals the time must be unchanged, so no stepping continued after the
		// cancel.
		Thread.sleep(10 * MoRE.FastUpdateStepsMs);
		Host.run(100);
		assertEquals(time, ((TextView) screen.findViewById(R.id.editTextTime)).getText().toString());
	}

	@Test
	public void otherActivityIsChosenFromTheActivityList() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		startMenu();
		Activity screen = open(R.id.buttonMenuItem4);
		assertTrue(screen instanceof OtherAct);
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerActivity);
		assertEquals("Overig", spinner.getSelectedItem());
		// Starts at index 1 because index 0 is the default "Overig". If "Wachten" appears more
		// than once, the last match stays selected; the record it produces has id "WA".
		for (int i = 1; i < spinner.getCount(); i++) {
			if ("Wachten".equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		}
		Host.run(100);
		click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.imageButtonNextEndTime);
		type(screen, R.id.editTextRemarks, "Wachten op lading");
		click(screen, R.id.iButtonOK);
		close(screen);

		String[] row = sent("WA");
		assertEquals("Wachten op lading", row[REMARKS]);
	}

	@Test
	public void menuCodeFixesTheOtherActivity() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		MoRE.MainMenuItem7 = "WA";
		startMenu();
		Activity screen = open(R.id.buttonMenuItem7);
		assertEquals("Wachten 1/1", ((TextView) screen.findViewById(R.id.textViewScreenTitle)).getText().toString());
		// The menu code fixes the activity, so the title reads "Wachten 1/1" and the spinner is
		// disabled.
		assertFalse(screen.findViewById(R.id.spinnerActivity).isEnabled());
		click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.imageButtonNextEndTime);
		click(screen, R.id.iButtonOK);
		close(screen);
		sent("WA");
	}

	@Test
	public void endOfServiceClosesAnOpenBreakFirst() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		startMenu();
		Activity screen = open(R.id.buttonMenuItem6);
		// Two previous-time steps followed by leaving and keeping the data give an open break for
		// end of service to find.
		click(screen, R.id.imageButtonPrevTime);
		click(screen, R.id.imageButtonPrevTime);
		click(screen, R.id.iButtonPrev);
		answer(DialogInterface.BUTTON_POSITIVE);
		close(screen);

		menu.findViewById(R.id.buttonMenuItem8).performClick();
		// With a break open, button 8 first asks this check question instead of starting
		// `EndService`. The positive answer ends the break and sends it.
		assertEquals(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle), alertTitle());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(valueOf(actlog("PZ"), "enddtt") > 0);
		sent("PZ");
		// Taken by hand because `open()` was not used; `close` needs `started` to be this intent.
		started = shadowOf(menu).getNextStartedActivityForResult().intent;
		screen = Host.launch(started);
		assertTrue(screen instanceof EndService);
		click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.iButtonOK);
		answer(DialogInterface.BUTTON_NEGATIVE);
		close(screen);
		assertEquals("0", sent("ED")[NIGHTSPEND]);
		assertFalse(MoRE.ServiceStarted);
	}

	@Test
	public void kmChecks() throws Exception {
		// start of service below the last known km: asked, saved only when confirmed
		prefs().edit().putInt("LocalParKm", 200000).commit();
		startMenu();
		// The last known km is 200000 and the entered 150000 is lower, so OK asks `KMControle`. A
		// negative answer keeps the screen open, and the second OK with a positive answer accepts
		// the lower value.
		Activity screen = open(R.id.buttonMenuItem1);
		click(screen, R.id.imageButtonNextTime);
		type(screen, R.id.editTextKM, "150000");
		click(screen, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_KMControle), alertTitle());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		click(screen, R.id.iButtonOK);
		answer(DialogInterface.BUTTON_POSITIVE);
		close(screen);
		assertEquals("150000", sent("BD")[KM]);

		// driving: end km below start km is refused
		MoRE.MainMenuItem7 = "RD";
		startMenu();
		screen = open(R.id.buttonMenuItem7);
		click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.imageButtonNextEndTime);
		type(screen, R.id.editTextStartKm, "150100");
		type(screen, R.id.editTextEndKm, "150050");
		// An end km of 150050 is below the start km of 150100, so OK is refused and the screen
		// stays open.
		click(screen, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_EindKMKleinerBegin), alertTitle());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void timeRules() throws Exception {
		prefs().edit().putBoolean("LocalParServiceStarted", true).commit();
		startMenu();
		// a break without times, then one that ends before it starts, is refused
		Activity screen = open(R.id.buttonMenuItem6);
		// OK with no times at all gives `DatumTijdVerplicht`. Three next steps on the start time
		// and one on the end time then leave the end before the start, which gives
		// `EindDatumTijdKleinerBegin`.
		click(screen, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht), alertTitle());
		for (int i = 0; i < 3; i++)
			click(screen, R.id.imageButtonNextTime);
		click(screen, R.id.imageButtonNextEndTime);
		click(screen, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_EindDatumTijdKleinerBegin), alertTitle());
		assertFalse(screen.isFinishing());
	}
}
