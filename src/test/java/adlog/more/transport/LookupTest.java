/*
 * Exercises the Lookup pick list: which rows it shows for each request, how a filter narrows them,
 * when OK returns a result, and adding, editing and deleting principals and trailers through its
 * dialogs. A Lookup is started either by clicking a caller's button, which keeps the request for
 * ok, or directly from an intent built by lookupIntent. rows turns each list row into its text
 * columns joined by "|", and select finds a row by that text, so tests name rows by their content
 * rather than by position. Waiting reuses LoginAndMenuTest.await.
 */
package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adlog.more.transport.data.MoREContentProvider;

/** Job 24: the pick lists of Lookup, with adding and editing principals and trailers. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	@Before
	public void setUp() throws Exception {
		MoRE.LicenseInfoHolder.LicenseBlocked = false; // an earlier test's refused check must not stop the seed load
		Host.activated();
	}

	/**
	 * The intent captured by the last open(caller, buttonId). ok returns the result against it, so
	 * ok must follow that form of open. The intent form does not change it.
	 */
	private Intent request;

	/** The Lookup that a caller's button starts, with its list loaded. */
	Lookup open(Activity caller, int buttonId) throws Exception {
		caller.findViewById(buttonId).performClick();
		request = Host.nextStarted();
		// Calls the static overload, which launches the Lookup and waits for its adapter.
		return open(request);
	}

	/** Presses OK in the Lookup and hands its result to the caller. */
	void ok(Lookup lookup, Activity caller) {
		lookup.findViewById(R.id.iButtonOK).performClick();
		shadowOf(caller).receiveResult(request, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
	}

	static Lookup open(Intent intent) throws Exception {
		Lookup lookup = (Lookup) Host.launch(intent);
		// Waits only until an adapter exists. The row count can still change afterwards, so tests
		// wait for their own count.
		LoginAndMenuTest.await(() -> lookup.getListView().getAdapter() != null);
		return lookup;
	}

	/** The listed rows, their columns joined by "|". */
	static List<String> rows(Lookup lookup) {
		ListView list = lookup.getListView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Column 1 is always read. Columns 2 and 3 are added only when the row layout has
			// them. A trailer row gives "O02|Schuifzeiloplegger|OB-34-DE", and one added without
			// an id gives "|Kipper|KP-01-X".
			StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.lookupcol1)).getText());
			for (int id : new int[] {R.id.lookupcol2, R.id.lookupcol3}) {
				if (row.findViewById(id) != null) {
					text.append('|').append(((TextView) row.findViewById(id)).getText());
				}
			}
			out.add(text.toString());
		}
		return out;
	}

	static void select(Lookup lookup, String row) {
		ListView list = lookup.getListView();
		// The row is found by its joined text, so the test's expected string must match rows
		// output exactly.
		int i = rows(lookup).indexOf(row);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
	}

	static Intent lookupIntent(String lookupFor, String locationType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Lookup.class);
		i.putExtra("LOOKUPFOR", lookupFor);
		// Without a location type, the intent asks for list type 1 with an empty data source. With
		// one, it carries only the location type. Type 2 with a data source is added by the test
		// itself.
		if (locationType == null) {
			i.putExtra("LOOKUPTYPE", 1);
			i.putExtra("LOOKUPDATASOURCE", "");
		} else {
			i.putExtra("LOOKUPLOCATIONTYPE", locationType);
		}
		return i;
	}

	/** Fills the add/edit dialog and presses its OK button. */
	static void fillDialog(Dialog dialog, int[] ids, String... values) {
		// ids and values are paired by index. values must hold at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
		dialog.findViewById(R.id.buttonOK).performClick();
		// Gives the dialog's OK handler time to show a refusal alert or to save and refresh the
		// list.
		Host.run(100);
	}

	static String alertTitle() {
		return LoginAndMenuTest.latestTitle();
	}

	@Test
	public void trailerAddedInLookupIsPickedOnVehicleScreen() throws Exception {
		Activity equipment = LoginAndMenuTest.start(UserEquipment.class);
		Lookup lookup = open(equipment, R.id.buttonLookupTrailer);
		assertEquals("Kies trailer", ((TextView) lookup.findViewById(R.id.textViewHeader)).getText().toString());
		lookup.findViewById(R.id.buttonAddRecord).performClick();
		fillDialog(ShadowDialog.getLatestDialog(), new int[] {R.id.editTextTrailerDescription, R.id.editTextTrailerLicensePlate}, "Kipper", "KP-01-X");
		// The two trailers already in the list plus the new one make 3.
		LoginAndMenuTest.await(() -> rows(lookup).size() == 3);
		// The new trailer is listed first, with an empty id column.
		assertEquals("|Kipper|KP-01-X", rows(lookup).get(0));
		select(lookup, "|Kipper|KP-01-X"); // a trailer added here has no trailer id
		// own trailers can be edited and deleted
		assertEquals(View.VISIBLE, lookup.findViewById(R.id.buttonEditRecord).getVisibility());
		ok(lookup, equipment);
		assertEquals("Kipper", ((EditText) equipment.findViewById(R.id.editTextTrailerDesc)).getText().toString());

		Cursor c = equipment.getContentResolver().query(MoREContentProvider.CONTENT_URIPDATRAILER, null,
				"description = ?", new String[] {"Kipper"}, null);
		assertTrue(c.moveToFirst());
		// A trailer added by the driver is stored with data source DRIVER.
		assertEquals("DRIVER", c.getString(c.getColumnIndex("datasourcecode")));
		c.close();
	}

	@Test
	public void principalNamesMustBeFilledAndNewAndOnlyOwnRowsChange() throws Exception {
		Lookup lookup = open(lookupIntent("PRINCIPAL", null));
		int[] fields = {R.id.editTextPrincipalName, R.id.editTextPrincipalAddress, R.id.editTextPrincipalPlace};
		lookup.findViewById(R.id.buttonAddRecord).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// An empty name is refused and the dialog stays open for the next try.
		fillDialog(add, fields, "", "Dorpsstraat 1", "Ede");
		assertEquals("Naam is verplicht", alertTitle());
		// A name that differs from a listed principal only in letter case is refused as a
		// duplicate.
		fillDialog(add, fields, "bollenbedrijf jansen", "Dorpsstraat 1", "Ede");
		assertEquals("Deze naam bestaat al", alertTitle());
		fillDialog(add, fields, "Transport Pietersen", "Dorpsstraat 1", "Ede");
		// A valid name closes the dialog.
		assertTrue(!add.isShowing());
		// Two principals from the planning plus the new one.
		LoginAndMenuTest.await(() -> rows(lookup).size() == 3);

		// rows from the planning can only be picked
		select(lookup, "Bollenbedrijf Jansen|Lisse|Stationsweg 1");
		assertEquals(View.INVISIBLE, lookup.findViewById(R.id.buttonEditRecord).getVisibility());
		assertEquals(View.INVISIBLE, lookup.findViewById(R.id.buttonDelRecord).getVisibility());

		select(lookup, "Transport Pietersen|Ede|Dorpsstraat 1");
		// Editing goes through the same dialog. Keeping the name unchanged passes the duplicate
		// check for the row being edited.
		lookup.findViewById(R.id.buttonEditRecord).performClick();
		fillDialog(ShadowDialog.getLatestDialog(), fields, "Transport Pietersen", "Markt 2", "Wageningen");
		LoginAndMenuTest.await(() -> rows(lookup).contains("Transport Pietersen|Wageningen|Markt 2"));
		assertTrue(rows(lookup).contains("Transport Pietersen|Wageningen|Markt 2"));

		select(lookup, "Transport Pietersen|Wageningen|Markt 2");
		lookup.findViewById(R.id.buttonDelRecord).performClick();
		// Deleting the own row brings the list back to the two planning rows.
		LoginAndMenuTest.await(() -> rows(lookup).size() == 2);
		assertEquals(2, rows(lookup).size());
	}

	@Test
	public void listsFollowTypeAndFilterAndOkNeedsASelection() throws Exception {
		// Location type LAAD asks for loading addresses.
		Lookup load = open(lookupIntent("LOCATION", "LAAD"));
		assertEquals("Kies laadadres", ((TextView) load.findViewById(R.id.textViewHeader)).getText().toString());
		// loading places and places for both, not unloading places
		assertEquals(List.of("Bollenschuur Jansen|Lisse", "Veiling Holland|Aalsmeer"), rows(load));
		// OK without a selection gives an alert and returns nothing.
		load.findViewById(R.id.iButtonOK).performClick();
		assertEquals("Niets geselecteerd", alertTitle());
		select(load, "Bollenschuur Jansen|Lisse");
		load.findViewById(R.id.iButtonOK).performClick();
		// The result intent carries the chosen location's place.
		assertEquals("Lisse", shadowOf(load).getResultIntent().getStringExtra("LOCATIONPLACE"));

		Lookup trailers = open(lookupIntent("TRAILER", null));
		((EditText) trailers.findViewById(R.id.editTextFilter2)).setText("34");
		LoginAndMenuTest.await(() -> rows(trailers).size() == 1);
		assertEquals(List.of("O02|Schuifzeiloplegger|OB-34-DE"), rows(trailers));

		// type 2: only the given data source, and no adding
		Intent vlt = lookupIntent("TRAILER", null).putExtra("LOOKUPTYPE", 2).putExtra("LOOKUPDATASOURCE", "VLT");
		Lookup vltTrailers = open(vlt);
		assertEquals(List.of("V01|VLT koeloplegger|OC-56-FG"), rows(vltTrailers));
		assertEquals(View.INVISIBLE, vltTrailers.findViewById(R.id.buttonAddRecord).getVisibility());
	}

	@Test
	public void receiptNumbersComeFromActivitiesAndSoundsFromTheSoundsFolder() throws Exception {
		// Two rows share a principal and document number B-8, since both names are eight letters
		// long. The six-letter name gives B-6. The list shows each pair once, ordered by
		// principal.
		for (String principal : new String[] {"Van Dijk", "Van Dijk", "Jansen"}) {
			ContentValues cv = new ContentValues();
			cv.put("activityid", "TK");
			cv.put("principalname", principal);
			cv.put("documentnumber", "B-" + principal.length());
			cv.put("tobesend", -1);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog"), cv);
		}
		// Only LOOKUPFOR is set. Receipt numbers need no type or data source.
		Lookup receipts = open(new Intent(RuntimeEnvironment.getApplication(), Lookup.class).putExtra("LOOKUPFOR", "BONNUMMER"));
		assertEquals(List.of("Jansen|B-6", "Van Dijk|B-8"), rows(receipts));
		select(receipts, "Van Dijk|B-8");
		receipts.findViewById(R.id.iButtonOK).performClick();
		// For a receipt number, OK returns the number under BONNUMMER.
		assertEquals("B-8", shadowOf(receipts).getResultIntent().getStringExtra("BONNUMMER"));

		MoRE.getInstance().startMoRE(); // MoRESettings is opened from the main menu, which has bound the services
		LoginAndMenuTest.await(() -> MoRE.mBerichtenService != null);
		Activity settings = LoginAndMenuTest.start(MoRESettings.class);
		Lookup sounds = open(settings, R.id.buttonLookupSoundFile);
		// Sound files are listed by name, and the chosen name fills the settings field.
		assertTrue(rows(sounds).contains("02_alert"));
		select(sounds, "02_alert");
		ok(sounds, settings);
		assertEquals("02_alert", ((EditText) settings.findViewById(R.id.editTextSoundFile)).getText().toString());
	}
}
