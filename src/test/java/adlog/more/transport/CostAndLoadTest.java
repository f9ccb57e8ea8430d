/*
 * Robolectric tests that open the fueling, toll cost, trailer change and load/unload screens from
 * MainMenu, fill them in, press OK and check the actlog row that Host.appServer receives. setUp
 * runs the activation, writes driver, truck and trailer O01 into preferences and MoRE's static
 * fields, and records in the static seen how many actlog rows had already arrived. received scans
 * only rows after seen and moves seen past each match, so one test can wait for several rows in
 * turn. After every test, closeScreens ends the screens launched through Host.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.List;

/**
 * Jobs 10-13: fueling, toll costs, trailer change and loading/unloading outside a trip. Each is
 * started from its MainMenu button and ends in an actlog row that reaches the app server.
 */
@RunWith(RobolectricTestRunner.class)
public class CostAndLoadTest {
	/**
	 * Ends each screen launched through Host in this test so that none of them runs on into the
	 * next one.
	 */
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	/** Actlog records that arrived at the app server before the ones this test waits for. */
	private static int seen;

	@Before
	public void setUp() throws Exception {
		Host.activated();
		// Read after the activation, so rows sent before this test, including those from earlier
		// tests, are skipped by received.
		seen = Host.appServer.getReceived("actlog").size();
		// LocalParKm 0 keeps the fueling km of 123456 from being lower than the stored value.
		// TrailerId O01 is the trailer expected in the rows' column 27.
		prefs().edit().putString("DriverId", "101").putString("DriverName", "Jan").putString("TruckId", "T01")
				.putBoolean("LocalParServiceStarted", true).putInt("LocalParKm", 0).putString("TrailerId", "O01").commit();
		MoRE.TrailerDataSourceCode = "PLANNING";
		// Shown on the trailer change screen's current-trailer button.
		MoRE.TrailerDescription = "Koeloplegger";
		MoRE.TrailerLicensePlate = "OA-12-BC";
		MoRE.Language = "NL";
		MoRE.getInstance().clearLogData();
		// Leaves the licence state of a check passed today, so MainMenu's own check does not block
		// the menu buttons that fromMenu needs enabled.
		Host.licenceCheckedToday();
	}

	private static android.content.SharedPreferences prefs() {
		// The same preferences file that the app's screens read, so the values written in setUp
		// reach them.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, Activity.MODE_MULTI_PROCESS);
	}

	/** Launches MainMenu, clicks menu button n and launches the one screen it started. */
	private static ActivityController<? extends Activity> fromMenu(int n) throws Exception {
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		// Gives the menu time to finish its start-up work before a button is pressed.
		Host.run(200);
		// Menu buttons are found by resource name, so n = 7 looks up buttonMenuItem7.
		Button button = menu.findViewById(menu.getResources().getIdentifier("buttonMenuItem" + n, "id", menu.getPackageName()));
		assertTrue("menu button " + n + " enabled", button.isEnabled());
		button.performClick();
		Intent started = Host.nextStarted();
		// A second started intent would mean the button opened more than one screen.
		assertNull("one screen started", Host.nextStarted());
		return launch(started);
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		return Host.launchController(intent);
	}

	/** Runs the Lookup that a screen started, picks a row and hands the result back as the system would. */
	private static void pick(ActivityController<? extends Activity> screen, int viewId, int row) throws Exception {
		click(screen.get(), viewId);
		// Kept so the lookup's result can be delivered against this same request.
		Intent request = Host.nextStarted();
		Activity lookup = Host.launch(request);
		ListView list = lookup.findViewById(android.R.id.list);
		// Rows are filled in while the looper runs, so this waits up to 50 steps of 100 ms until
		// the list has more than row children.
		for (int i = 0; i < 50 && list.getChildCount() <= row; i++)
			Host.run(100);
		shadowOf(list).performItemClick(row);
		click(lookup, R.id.iButtonOK);
		// The calling screen is paused before the result arrives and resumed afterwards, as the
		// system does around onActivityResult.
		screen.pause();
		shadowOf(screen.get()).receiveResult(request, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
		screen.resume();
	}

	/** The next actlog record with that activity id that arrives at the app server. */
	private static String[] received(String activityId) {
		// Polls up to 100 times with 100 ms of looper time between tries before failing.
		for (int n = 0; n < 100; n++) {
			List<String[]> rows = Host.appServer.getReceived("actlog");
			for (int i = seen; i < rows.size(); i++) {
				// Column 2 holds the activity id.
				if (rows.get(i)[2].equals(activityId)) {
					// Rows before the match are skipped for good. With seen = 3, a TA in row 3 and
					// a TK in row 4, received("TK") returns row 4 and sets seen to 5, so a later
					// received("TA") will not find row 3.
					seen = i + 1;
					return rows.get(i);
				}
			}
			Host.run(100);
		}
		throw new AssertionError("no actlog " + activityId + " received");
	}

	/** Waits until the screen has closed itself. */
	private static boolean closed(Activity a) {
		for (int n = 0; n < 50 && !a.isFinishing(); n++)
			Host.run(100);
		return a.isFinishing();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	/**
	 * Returns the field so the caller can check how the screen formatted the input.
	 */
	private static EditText type(Activity a, int id, String text) {
		EditText field = a.findViewById(id);
		field.setText(text);
		return field;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.run(100);
	}

	/** Start now, end five minutes later, through the screen's time step buttons. */
	private static void setTimes(Activity a) {
		click(a, R.id.imageButtonNextTime);
		click(a, R.id.imageButtonNextEndTime);
		click(a, R.id.imageButtonNextEndTime);
	}

	private static String latestDialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Fills a fueling from the menu and clicks OK. */
	private static Activity fueling() throws Exception {
		Activity fueling = fromMenu(5).get();
		assertTrue(fueling instanceof Fueling);
		setTimes(fueling);
		((Spinner) fueling.findViewById(R.id.spinnerFillStation)).setSelection(2);
		// Lets the spinner's selection listener run before the km field is typed.
		Host.run(100);
		// Typed km get a thousands dot and a unit, so 123456 shows as "123.456 km".
		assertEquals("123.456 km", type(fueling, R.id.editTextKm, "123456").getText().toString());
		type(fueling, R.id.editTextLiters, "300");
		type(fueling, R.id.editTextLitersTrekkerAdBlue, "40");
		type(fueling, R.id.editTextLitersKoelerDiesel, "50");
		type(fueling, R.id.editTextLitersKraanDiesel, "60");
		click(fueling, R.id.iButtonOK);
		return fueling;
	}

	private static void assertLitres(String[] row) {
		// Columns 13, 45, 46 and 47 hold the four litre fields typed in fueling().
		assertEquals("300", row[13]);
		assertEquals("40", row[45]);
		assertEquals("50", row[46]);
		assertEquals("60", row[47]);
	}

	@Test
	public void fuelingIsRegisteredAndSent() throws Exception {
		Activity fueling = fueling();
		String[] row = received("TA");
		assertEquals("123456", row[11]);
		assertEquals("F02", row[12]);
		assertLitres(row);
		assertTrue(closed(fueling));
		// The entered km becomes the new stored LocalParKm.
		assertEquals(123456, prefs().getInt("LocalParKm", 0));
	}

	@Test
	public void fuelingWithConfirmedLowerKmKeepsAllLitres() throws Exception {
		// 200000 is above the 123456 that fueling() enters, so the km check dialog appears before
		// anything is sent.
		prefs().edit().putInt("LocalParKm", 200000).commit();
		fueling();
		assertEquals(MoRE.res.getString(R.string.dialog_title_KMControle), latestDialogTitle());
		confirm();
		assertLitres(received("TA"));
	}

	@Test
	public void tollCostsAreRegisteredAndReceiptNumberIsLookedUp() throws Exception {
		// MainMenuItem7 chooses the screen behind menu button 7: "TK" opens Tolkosten, and "OK" in
		// the trailer test opens Omkoppelen.
		MoRE.MainMenuItem7 = "TK";
		Activity toll = fromMenu(7).get();
		assertTrue(toll instanceof Tolkosten);
		assertEquals("€12,50", type(toll, R.id.editTextTollCost, "12,50").getText().toString());
		type(toll, R.id.editTextDocumentNumber, "B-77");
		type(toll, R.id.editTextActionRemarks, "Brug");
		click(toll, R.id.iButtonOK);
		click(toll, R.id.iButtonOK);
		String[] row = received("TK");
		// The decimal comma of "12,50" is sent as a point: "12.5".
		assertEquals("12.5", row[26]);
		assertEquals("B-77", row[24]);
		assertEquals("Brug", row[14]);

		ActivityController<? extends Activity> again = fromMenu(7);
		type(again.get(), R.id.editTextTollCost, "3");
		// Lookup row 0 offers the receipt number B-77 from the toll cost just sent.
		pick(again, R.id.imageButtonBonnumerLookup, 0);
		assertEquals("B-77", ((EditText) again.get().findViewById(R.id.editTextDocumentNumber)).getText().toString());
		click(again.get(), R.id.iButtonOK);
		click(again.get(), R.id.iButtonOK);
		row = received("TK");
		// An amount typed without decimals, such as "3", is sent as "3.0".
		assertEquals("3.0", row[26]);
		assertEquals("B-77", row[24]);
	}

	@Test
	public void tollCostsWithoutAmountAreRefused() throws Exception {
		MoRE.MainMenuItem7 = "TK";
		Activity toll = fromMenu(7).get();
		// an amount typed and then wiped out is no amount
		type(toll, R.id.editTextTollCost, "12,50");
		type(toll, R.id.editTextTollCost, "");
		click(toll, R.id.iButtonOK);
		click(toll, R.id.iButtonOK);
		assertEquals(MoRE.res.getString(R.string.dialog_title_TolkostenVerplicht), latestDialogTitle());
		assertFalse(toll.isFinishing());
	}

	@Test
	public void trailerChangeIsRegisteredAndMakesTheNewTrailerCurrent() throws Exception {
		MoRE.MainMenuItem7 = "OK";
		ActivityController<? extends Activity> change = fromMenu(7);
		Activity screen = change.get();
		assertTrue(screen instanceof Omkoppelen);
		assertEquals("Koeloplegger", ((Button) screen.findViewById(R.id.buttonTrailer)).getText().toString());
		// Lookup row 1 is trailer O02, with licence plate OB-34-DE and description
		// Schuifzeiloplegger.
		pick(change, R.id.buttonOnTrailer, 1);
		assertEquals("OB-34-DE", ((EditText) screen.findViewById(R.id.editTextOnTrailerLicensePlate)).getText().toString());
		setTimes(screen);
		type(screen, R.id.editTextKM, "100200");
		click(screen, R.id.iButtonOK);
		String[] row = received("OK");
		assertEquals("100200", row[11]);
		// Column 27 keeps the trailer that was uncoupled, and columns 42 and 43 hold the trailer
		// coupled on.
		assertEquals("O01", row[27]);
		assertEquals("O02", row[42]);
		assertEquals("Schuifzeiloplegger", row[43]);
		// The new trailer becomes current both in MoRE and in the stored preferences.
		assertEquals("O02", MoRE.TrailerId);
		assertEquals("O02", prefs().getString("TrailerId", ""));
		assertEquals("OB-34-DE", prefs().getString("TrailerLicensePlate", ""));
	}

	/** Fills a load from the menu: principal by lookup, place and name, amounts, remark. */
	private static Activity load() throws Exception {
		ActivityController<? extends Activity> controller = fromMenu(2);
		Activity load = controller.get();
		assertTrue(load instanceof LadenLossen);
		setTimes(load);
		pick(controller, R.id.buttonOpdrachtgever, 0);
		type(load, R.id.editTextLocationName, "Schuur 3");
		type(load, R.id.editTextPlace, "Lisse");
		// The first OK does not send anything; it reveals the amount fields checked below, and a
		// second OK is pressed by the caller.
		click(load, R.id.iButtonOK);
		assertEquals(View.VISIBLE, load.findViewById(R.id.editTextVolumeM3).getVisibility());
		return load;
	}

	@Test
	public void loadOutsideATripIsRegisteredAndSent() throws Exception {
		Activity load = load();
		// Weight gets a thousands dot and a unit; the volume keeps its comma on screen but is sent
		// as "12.5".
		assertEquals("1.500 bwf/kg", type(load, R.id.editTextWeight, "1500").getText().toString());
		assertEquals("12,5 m3", type(load, R.id.editTextVolumeM3, "12,5").getText().toString());
		type(load, R.id.editTextTollCost, "7");
		type(load, R.id.editTextKM, "1234");
		type(load, R.id.editTextDocumentNumber, "V-1");
		type(load, R.id.editTextActionRemarks, "Bollen");
		click(load, R.id.iButtonOK);
		String[] row = received("LA");
		assertEquals("Bollenbedrijf Jansen", row[20]);
		assertEquals("P001", row[36]);
		assertEquals("Lisse", row[29]);
		assertEquals("Schuur 3", row[50]);
		assertEquals("1500", row[25]);
		assertEquals("12.5", row[49]);
		assertEquals("7.0", row[26]);
		assertEquals("1234", row[11]);
		assertEquals("V-1", row[24]);
		assertEquals("Bollen", row[14]);
		// The trailer set in setUp goes into the load row.
		assertEquals("O01", row[27]);
	}

	@Test
	public void copyPreviousTakesTheLastLoadAndSaysSoWhenThereIsNone() throws Exception {
		// Menu button 3 opens the screen without any earlier load, so copy-previous reports that
		// none was found.
		Activity unload = fromMenu(3).get();
		click(unload, R.id.imageButtonKopieerVorige);
		assertEquals(MoRE.res.getString(R.string.dialog_title_KopieerVorigeActiviteit), latestDialogTitle());
		assertEquals(MoRE.res.getString(R.string.dialog_text_GeenVorigeActiviteitGevonden),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

		Activity load = load();
		type(load, R.id.editTextWeight, "1500");
		click(load, R.id.iButtonOK);
		// Waits until the load is sent, so there is a previous load for the next screen to copy.
		received("LA");
		Activity next = fromMenu(2).get();
		click(next, R.id.imageButtonKopieerVorige);
		// The copy happens only after the confirmation dialog is accepted.
		confirm();
		assertEquals("Bollenbedrijf Jansen", ((Button) next.findViewById(R.id.buttonOpdrachtgever)).getText().toString());
		assertEquals("Lisse", ((EditText) next.findViewById(R.id.editTextPlace)).getText().toString());
		assertEquals("1.500 bwf/kg", ((EditText) next.findViewById(R.id.editTextWeight)).getText().toString());
	}
}
