/*
 * Lists the phone groups from the content provider table at CONTENT_URIPDATELGROUP, one row per
 * group with a description and a button. Pressing a row's button opens TelephoneNumbers for that
 * group. onCreate inflates the layout and attaches a cursor adapter inside a try block, so a
 * failure there is logged and creation goes on. bindView builds a GroupInfo for each row and
 * stores it as the button's tag, so one shared click listener can tell which group was pressed.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PhonebookGroups extends ListActivity {

	private static final String LOG_SOURCE = PhonebookGroups.class
			.getSimpleName() + ": ";

	// ---------------------------------------------------------------------
	// PDA Tabellen
	// ---------------------------------------------------------------------
	String[] columnsPDATelGroup = { "_id", "telgroupid", "description" };
	Uri PDATelGroup = MoREContentProvider.CONTENT_URIPDATELGROUP;
	Cursor cursorPDATelGroup = null;

	Button buttonPrevScreen;

	// ---------------------------------------------------------------------
	// GUI elements -
	// ---------------------------------------------------------------------
	ListView listView;
	TextView tvHeader;

	/**
	 * The group id and description carried on a row button's tag from bindView to the click
	 * listener.
	 */
	public class GroupInfo {
		public String Description;
		public String GroupId;
	}

	/**
	 * One listener is shared by every row button; the group comes from the tag that bindView set,
	 * and it is passed on as the TELGROUPID and DESCRIPTION extras.
	 */
	private View.OnClickListener buttonTelGroupListener = new View.OnClickListener() {
		public void onClick(View v) {

			GroupInfo pd = (GroupInfo) v.getTag();
			Intent iTelephoneNumbers = new Intent();
			iTelephoneNumbers.setClass(PhonebookGroups.this,
					TelephoneNumbers.class);
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER start "
							+ iTelephoneNumbers.getComponent().getClassName());
			iTelephoneNumbers.putExtra("TELGROUPID", pd.GroupId);
			iTelephoneNumbers.putExtra("DESCRIPTION", pd.Description);
			PhonebookGroups.this.startActivity(iTelephoneNumbers);
		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(this.getWindow());
		// If inflating, querying or building the adapter throws, the exception is only logged, and
		// initVars and setScreenObjects still run.
		try {
			setContentView(R.layout.phonebookgroups);
			listView = getListView();
			// Sets the gap between rows to 2 pixels.
			listView.setDividerHeight(2);
			fillDataPDAMsgIn();
		} catch (Exception e) {
			Log.e(LOG_SOURCE, "fout bij creeren:", e);
		}
		initVars(savedInstanceState);
		setScreenObjects();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	private void fillDataPDAMsgIn() {
		// show PDA telefoon groepen
		cursorPDATelGroup = managedQuery(PDATelGroup, columnsPDATelGroup, null,
				null, null);
		// Make sure we get updates when the data changes
		startManagingCursor(cursorPDATelGroup);
		// The adapter and the cursorPDATelGroup field hold the same cursor, which bindView depends
		// on.
		PhonebookGroupsCustomAdapter adapterPDAMsgIn = new PhonebookGroupsCustomAdapter(
				this, cursorPDATelGroup);
		setListAdapter(adapterPDAMsgIn);
	}

	public void onResume() {
		super.onResume();
		displayInfo();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(
				LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void initVars(Bundle icicle) {
	}

	private void getMoREPreferences() {

	}

	private void saveMoREPreferences() {

	}

	private void setScreenObjects() {
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);

		tvHeader = (TextView) findViewById(R.id.textViewHeader);

		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);

	}

	private void displayInfo() {

	}

	// **************************************************************************
	// Adapter die per telefoongroep een rij met omschrijving en knop toont
	//***************************************************************************
	private class PhonebookGroupsCustomAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;
		private Context mContext;
		private Cursor mCursor;

		public PhonebookGroupsCustomAdapter(Context context, Cursor c) {
			// Passing true as autoRequery makes the adapter requery the cursor when its content
			// changes.
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * Reads the row from cursorPDATelGroup, the same cursor object the adapter moves to this
		 * row's position before calling bindView; columns are looked up by name on each bind.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view.findViewById(R.id.Info1);
			Button buttonTelGroup = (Button) view
					.findViewById(R.id.buttonTelGroup);

			// A new GroupInfo is made on each bind because row views are reused for other rows,
			// and a stale tag would open the wrong group.
			GroupInfo pd = new GroupInfo();
			pd.GroupId = cursorPDATelGroup
					.getString(cursorPDATelGroup
							.getColumnIndex("telgroupid"));
			pd.Description = cursorPDATelGroup
					.getString(cursorPDATelGroup
							.getColumnIndex("description"));

			tv.setText(pd.Description);
			// The description is shown but disabled; only the button reacts to taps.
			tv.setEnabled(false);
			buttonTelGroup.setTag(pd);
			buttonTelGroup.setOnClickListener(buttonTelGroupListener);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The parent is passed so that the row's layout parameters are applied, and
			// attachToRoot is false because the ListView adds the row itself.
			final View view = mInflater.inflate(R.layout.groups_row, parent,
					false);
			return view;
		}
	}
}
