package adlog.more.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adlog.more.transport.data.MoREContentProvider;

/**
 * Jobs 17 (activity history), 18 (incoming messages), 19 (outgoing messages) and 20 (phone book),
 * from the main menu's activities and plus buttons, against the app server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryMessagesTest {
	@After
	public void closeScreens() {
		Host.closeScreens();
	}

	@Before
	public void setUp() throws Exception {
		Host.activated();
		RuntimeEnvironment.getApplication().getSharedPreferences("MoRE" + MoRE.AppId, 0).edit()
				.putString("DriverId", "101").putString("DriverName", "Jan").putString("TruckId", "T01").commit();
		MoRE.DriverId = "101";
		MoRE.TruckId = "T01";
	}

	@Test
	public void activityHistoryShowsActivityAndStoresEditedRemarks() throws Exception {
		long id = activity("101", "TK", System.currentTimeMillis() - 3600000);
		Activity overview = click(menu(), R.id.buttonActivities);
		assertEquals("Tolkosten", rowText(overview, 0, R.id.Info2));
		Activity detail = clickRow(overview, 0, R.id.buttonActivity);
		assertTrue(((TextView) detail.findViewById(R.id.editTextInfo4)).getText().toString().contains("12.5"));

		int sent = Host.appServer.getReceived("actlog").size();
		Dialog remarks = remarks(detail);
		remarks.findViewById(R.id.buttonOK).performClick();
		Host.run(500);
		assertEquals(sent, Host.appServer.getReceived("actlog").size()); // unchanged: nothing stored

		remarks = remarks(detail);
		((EditText) remarks.findViewById(R.id.editTextRemarks)).setText("Lange file bij Utrecht");
		remarks.findViewById(R.id.buttonOK).performClick();
		waitFor(() -> Host.appServer.getReceived("actlog").size() > sent);
		assertEquals("Lange file bij Utrecht", value("actlog", "textremarks", "_id = " + id));
		List<String[]> received = Host.appServer.getReceived("actlog");
		assertTrue(Arrays.asList(received.get(received.size() - 1)).contains("Lange file bij Utrecht"));
	}

	@Test
	public void activityHistoryListsOnlyStartedActivitiesOfTheDriverNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		activity("101", "PZ", now - 7200000);
		activity("101", "TK", now - 3600000);
		activity("102", "PZ", now - 1800000);
		activity("101", "PZ", 0L);
		Activity overview = click(menu(), R.id.buttonActivities);
		assertEquals(2, ((ListActivity) overview).getListView().getCount());
		assertEquals("Tolkosten", rowText(overview, 0, R.id.Info2));
		assertEquals("Pauze", rowText(overview, 1, R.id.Info2));
	}

	@Test
	public void readingAnIncomingMessageSendsItsReadConfirmation() throws Exception {
		loadMessages();
		ContentValues planning = new ContentValues();
		planning.put("messageid", "M0003");
		planning.put("createdtt", System.currentTimeMillis());
		planning.put("fromuser", "Planning");
		planning.put("subject", "Nieuwe planning");
		planning.put("messagetext", "Rit 2 gewijzigd");
		resolver().insert(MoREContentProvider.CONTENT_URIPDAMSGIN, planning);
		Activity in = click(click(menu(), R.id.iButtonPlus), R.id.buttonPlusMenuItem1);
		assertEquals(2, ((ListActivity) in).getListView().getCount()); // planning messages are not listed
		assertEquals("Onderhoud T02", rowText(in, 0, R.id.Info2));

		int sent = Host.appServer.getReceived("msginconfirm").size();
		Activity detail = clickRow(in, 0, R.id.buttonMSGDetail);
		assertEquals("Truck T02 staat morgen om 8:00 in de werkplaats.", ((TextView) detail.findViewById(R.id.editTextInfo3)).getText().toString());
		waitFor(() -> Host.appServer.getReceived("msginconfirm").size() > sent);
		List<String[]> received = Host.appServer.getReceived("msginconfirm");
		String[] confirm = received.get(received.size() - 1);
		assertEquals("M0002", confirm[0]);
		assertEquals("1", confirm[2]);
		assertNotNull(value("pdamsgin", "readdtt", "messageid = 'M0002'"));
		assertNull(value("pdamsgin", "readdtt", "messageid = 'M0001'"));
	}

	@Test
	public void newOutgoingMessageIsStoredSentAndListed() throws Exception {
		Activity out = click(click(menu(), R.id.iButtonPlus), R.id.buttonPlusMenuItem2);
		out.findViewById(R.id.buttonNewMessage).performClick();
		ActivityController<? extends Activity> composer = Host.launchController(Host.nextStarted());
		((Spinner) composer.get().findViewById(R.id.spinnerToUserName)).setSelection(1);
		Host.run(100);
		composer.recreate(); // e.g. turned: the chosen recipient stays
		Host.run(100);
		Activity compose = composer.get();
		((EditText) compose.findViewById(R.id.editTextSubject)).setText("Vertraging");
		((EditText) compose.findViewById(R.id.editTextMessageText)).setText("Een uur later\nbij klant 2");
		compose.findViewById(R.id.iButtonOK).performClick();
		assertTrue(compose.isFinishing());

		assertEquals("PLA", value("msgout", "touserid", "subject = 'Vertraging'"));
		assertEquals("101", value("msgout", "fromuserid", "subject = 'Vertraging'"));
		waitFor(() -> sentMessage() != null);
		// fields: date, time, from id, from name, to id, to name, subject, text (newlines as 0x0B)
		assertEquals(Arrays.asList("101", "Jan", "PLA", "Planning", "Vertraging", "Een uur later\u000Bbij klant 2"),
				Arrays.asList(sentMessage()).subList(2, 8));
		waitFor(() -> Host.texts(out).contains("Vertraging"));
	}

	@Test
	public void phoneBookCallsANumberOfTheChosenGroup() throws Exception {
		Activity groups = click(click(menu(), R.id.iButtonPlus), R.id.buttonPlusMenuItem3);
		assertEquals(2, ((ListActivity) groups).getListView().getCount());
		Activity numbers = clickRow(groups, 0, R.id.buttonTelGroup);
		assertEquals("Telefoonnummers Kantoor", ((TextView) numbers.findViewById(R.id.textViewScreenTitle)).getText().toString());
		assertEquals(2, ((ListActivity) numbers).getListView().getCount());
		assertEquals("Planning", rowText(numbers, 0, R.id.Info1));
		((ListActivity) numbers).getListView().getChildAt(0).findViewById(R.id.buttonTelNumber).performClick();
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-1234568", call.getData().toString());
	}

	@Test
	public void refusedLicenceShutsHistoryAndPlusMenu() throws Exception {
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		waitFor(() -> MoRE.LicenseInfoHolder.LicenseBlocked);
		while (Host.nextStarted() != null) {
		}
		menu.findViewById(R.id.buttonActivities).performClick();
		assertNull(Host.nextStarted());
		menu.findViewById(R.id.iButtonPlus).performClick();
		assertEquals(InfoScreen.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** The main menu after a passed activation; the licence server can't be reached, so its check changes nothing. */
	private Activity menu() throws Exception {
		Host.licenceCheckedToday();
		Activity menu = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
		Host.run(500);
		while (Host.nextStarted() != null) {
		}
		return menu;
	}

	/** An activity registered the way the activity screens store one. */
	private long activity(String driver, String activityId, long start) {
		MoRE more = MoRE.getInstance();
		more.clearLogData();
		MoRE.DriverId = driver;
		MoRE.ActivityInfoHolder.ActivityId = activityId;
		MoRE.ActivityInfoHolder.StartDTT = start;
		MoRE.ActivityInfoHolder.EndDTT = start == 0 ? 0 : start + 600000;
		MoRE.ActivityInfoHolder.TollCost = 12.5;
		MoRE.ActivityInfoHolder.finished = true;
		more.storeActLogData();
		long id = MoRE.ActivityInfoHolder.ID;
		more.clearLogData();
		MoRE.DriverId = "101";
		return id;
	}

	/** Fetches pdamsgin from the app server stand-in, as a server task "get pdamsgin" does. */
	private void loadMessages() {
		resolver().query(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdamsgin_ws"), null, null, null, null);
		waitFor(() -> value("pdamsgin", "_id", "messageid = 'M0002'") != null);
	}

	private String[] sentMessage() {
		for (String[] r : Host.appServer.getReceived("msgout")) {
			if (r.length > 6 && r[6].equals("Vertraging"))
				return r;
		}
		return null;
	}

	private Dialog remarks(Activity detail) {
		detail.findViewById(R.id.buttonRemarks).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		Activity next = Host.launch(Host.nextStarted());
		Host.run(200);
		return next;
	}

	private static Activity clickRow(Activity screen, int row, int id) throws Exception {
		((ListActivity) screen).getListView().getChildAt(row).findViewById(id).performClick();
		Activity next = Host.launch(Host.nextStarted());
		Host.run(200);
		return next;
	}

	private static String rowText(Activity screen, int row, int id) {
		ListView list = ((ListActivity) screen).getListView();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static android.content.ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static String value(String table, String column, String where) {
		try (Cursor c = resolver().query(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/" + table), null, where, null, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Host.run(100);
		assertTrue(condition.getAsBoolean());
	}
}
