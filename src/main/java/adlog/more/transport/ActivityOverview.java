/*
 * Shows the current driver's logged activities in a list, newest first, with one button per row
 * that opens ActivityDetail. onCreate loads the layout and calls fillDataActivityLog, which
 * queries the activity-log content URI filtered on MoRE.DriverId and binds the cursor through
 * ActivityCustomAdapter. For each row, bindView builds a MoRE.ActivityInfo from the cursor, picks
 * a label, description and icon from its activity codes, and stores the object as the button's
 * tag. A row tap copies that tag into MoRE.ActivityInfoHolder and starts ActivityDetail. The back
 * key and the previous-screen button both finish with RESULT_CANCELED.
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

import java.text.NumberFormat;

public class ActivityOverview extends ListActivity {

	/**
	 * Prefix for log tags and memory markers, giving "ActivityOverview: " from the simple class
	 * name.
	 */
	private static final String LOG_SOURCE = ActivityOverview.class.getSimpleName() + ": ";

	Button buttonPrevScreen;
	
	TextView tvHeader;

	/**
	 * Content URI of the activity log, read once when the instance is created and used only by
	 * fillDataActivityLog.
	 */
	Uri ActivityLog = MoREContentProvider.CONTENT_URIACTLOG;
	/**
	 * Cursor that feeds the list adapter; bindView reads row data through this field rather than
	 * through its own cursor parameter.
	 */
	Cursor cursorActivityLog = null;

	ListView listView;
	
	/**
	 * Formatter for the default locale, used for kilometre and litre figures in row descriptions,
	 * so 12345 shows with the locale's grouping mark, for example "12,345" in an English locale.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * The ActivityDetail screen is started with request code 8, but no request code is handled
	 * here beyond the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Start and end markers around onCreate are passed to MoRE.logMemoryData, so each logged
		// pair brackets this screen's creation.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before setContentView, so the window settings are applied
		// before any view is inflated.
		MoRE.getInstance().applyScreenConfig(getWindow());
		// A failure in inflating the layout or querying the log is only logged, and onCreate
		// continues with initVars and setScreenObjects.
		try {
			setContentView(R.layout.actoverview);
			// ListActivity finds its list through the layout just set, so this call must follow
			// setContentView.
			listView = (ListView) this.getListView();
			listView.setDividerHeight(2);
			fillDataActivityLog();
		}
		catch (Exception ex) {
			Log.e(LOG_SOURCE, "fout bij creeren:", ex);
		}
		// Runs after the try block, so it still runs when the list setup threw.
		initVars(savedInstanceState);
		setScreenObjects();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	private void fillDataActivityLog() {
		// Selects only rows for the current MoRE.DriverId whose startdtt is not 0, sorted by
		// startdtt descending; rows with equal startdtt fall back to the higher _id first, so the
		// newest entry is at the top.
		cursorActivityLog = managedQuery(ActivityLog, null, "driverid = '" + MoRE.DriverId + "' AND startdtt <> 0", null, "startdtt DESC, _id DESC");
		startManagingCursor(cursorActivityLog);
		// The adapter's third constructor argument is true, so it requeries this cursor when the
		// underlying content changes, and the list refreshes without another call here.
		ActivityCustomAdapter activityAdapter = new ActivityCustomAdapter(ActivityOverview.this, cursorActivityLog);
		setListAdapter(activityAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// displayInfo has an empty body here, so resuming does not reload the list; refresh relies
		// on the adapter's auto-requery.
		displayInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Same marker pattern as onCreate, bracketing the superclass teardown.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}
	@Override
    public void onBackPressed() {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
        finish();
    }

	/**
	 * Must run after setContentView, since both views are looked up in the inflated layout.
	 */
	private void setScreenObjects() {
		buttonPrevScreen = (Button)this.findViewById(R.id.iButtonPrev);
		tvHeader = (TextView)this.findViewById(R.id.textViewHeader);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}
	private void getMoREPreferences() {
	}
	private void saveMoREPreferences() {
	}

	private void initVars(Bundle savedInstanceState) {
	}

	private void displayInfo() {
	}

	/**
	 * Shared by every row button; bindView attaches it and puts the row's ActivityInfo in the
	 * button tag before the button can be pressed.
	 */
	private View.OnClickListener buttonActivityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MoRE.ActivityInfo myActInfoObj = new MoRE.ActivityInfo();
			// The tag set in bindView holds the ActivityInfo built for that row, so the object
			// sent on always matches the tapped row.
			myActInfoObj = (MoRE.ActivityInfo)v.getTag();
			// The holder is cleared before the new row object is assigned to the static
			// MoRE.ActivityInfoHolder, and only then is ActivityDetail started.
			MoRE.getInstance().clearActivityInfoHolder();
			MoRE.ActivityInfoHolder = myActInfoObj;
			Intent iScreen = new Intent();
			iScreen.setClass(ActivityOverview.this, ActivityDetail.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + iScreen.getComponent().getClassName());
			// Request code 8 comes back to onActivityResult, which passes it to the superclass
			// only.
			ActivityOverview.this.startActivityForResult(iScreen, 8);
		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	/**
	 * Finds the description for an activity code in the PDA activity table. It returns "" when the
	 * cursor is null, when no row matches, or when the matched description is null. With several
	 * matches, only the first row's description is used.
	 */
	private String getPDAActivityDescription(String Code) {
		String Description = "";
		String[] PDAActivityColumns = {"_id",
				"activityid",
				"description"
		};

		Cursor cursor = getContentResolver().query(MoREContentProvider.CONTENT_URIPDAACTIVITY, 
				PDAActivityColumns, 
				"activityid = '" + Code + "'",
				null,				// No where args
				null);				// Default sort order

		// The cursor is moved to the first row only after confirming it has rows, so getString is
		// never called on an empty result.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			Description = cursor.getString( cursor.getColumnIndex( "description" ) );
			if (Description == null) {
				Description = "";
			}
		}
		// Closed on both paths, because this cursor is not managed by the activity.
		if (cursor != null) {
			cursor.close();
		}
		return Description;
	}
	
	/**
	 * Binds activity-log rows to the activity_row layout. newView only inflates the layout, and
	 * bindView fills it again each time a row is shown or recycled.
	 */
	private class ActivityCustomAdapter extends CursorAdapter {

	    private final LayoutInflater mInflater;
	    private Cursor mCursor;
	    private Context mContext;

	    public ActivityCustomAdapter(Context context, Cursor cursor) {
	        // Passing true enables auto-requery, which keeps the list in step with changes to the
	        // activity log.
	        super(context, cursor, true);
	        mInflater = LayoutInflater.from(context);
	        mContext = context;
	    }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView infoTextView1 = (TextView) view.findViewById(R.id.Info1);
            TextView infoTextView2 = (TextView) view.findViewById(R.id.Info2);
            TextView infoTextView3 = (TextView) view.findViewById(R.id.Info3);
    		Button buttonActivity = (Button)view.findViewById(R.id.buttonActivity);
    		// The listener is set again on every bind, so a recycled row view always ends up with
    		// the same handler.
    		buttonActivity.setOnClickListener(ActivityOverview.this.buttonActivityListener);
    		// Uses the outer cursorActivityLog field, which is the same cursor object given to
    		// this adapter, so it is already at the row being bound.
    		MoRE.ActivityInfo ActInfoObj = MoRE.getInstance().fillActivityFromDatabase(cursorActivityLog);

    		// Rows without a TripId are matched on ActivityId against fixed codes, and the order
    		// of the branches decides which one wins. Km-based descriptions are left as "" when Km
    		// is 0 or less, so a row with Km 0 shows only its label.
    		if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("BD")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_BeginDienst);
    			ActInfoObj.Description = (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_begin_dienst));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("ED")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_EindeDienst);
    			ActInfoObj.Description = (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_einde_dienst));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("RD")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_Rijden);
    			// Shows a start–end kilometre range, with "..." as the end while EndKm is 0 or
    			// less. For example, StartKm 1000 and EndKm 0 give the Stand text followed by
    			// "1,000 - ..." in an English locale.
    			ActInfoObj.Description = MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.StartKm) + " - " + (ActInfoObj.EndKm > 0 ? nf.format(ActInfoObj.EndKm) : "...");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_rijden));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("LA")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.button_Laden);
    			ActInfoObj.Description = (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_laden));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("LO")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.button_Lossen);
    			ActInfoObj.Description = (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_lossen));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("PZ")) {
    			// Only the label and icon are set here, so the description stays as
    			// fillActivityFromDatabase left it.
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_Pauze);
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_wachten));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("DS")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_DocScan);
    			// Square brackets are stripped from the hint text before the document number is
    			// appended, so a hint "[abc]" becomes "abc: " plus the number.
    			ActInfoObj.Description = MoRE.res.getString(R.string.hint_OrderNummer).replace("[", "").replace("]", "") + ": " + ActInfoObj.DocumentNumber;
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_docscan));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("TA")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_Tanken);
    			ActInfoObj.Description = nf.format(ActInfoObj.TruckFuelLitersDiesel) + " ltr " + MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km);
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_tanken));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("OK")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_Omkoppelen);
    			ActInfoObj.Description = MoRE.res.getString(R.string.field_Stand) + " " + nf.format(ActInfoObj.Km);
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_omkoppelen));
    		}
    		else if (ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("TK")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.button_Tolkosten);
    			// The toll amount uses Double.toString instead of nf, so it is not
    			// locale-formatted: 12 shows as "12.0" and 12.5 as "12.5", after a euro sign.
    			ActInfoObj.Description = MoRE.res.getString(R.string.field_Tolkosten) + ": \u20AC " + Double.toString(ActInfoObj.TollCost.doubleValue());
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_maut));
    		}
    		else if (ActInfoObj.TripId.isEmpty()) {
    			ActInfoObj.Activity = getPDAActivityDescription(ActInfoObj.ActivityId);
    			if (ActInfoObj.Activity.equalsIgnoreCase("omkoppelen")) {
    				buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_omkoppelen));
    			}
    			else {
	    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_overig));
    			}
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("LA")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.button_Laden);
    			// Description pattern for trip rows: a "[code] " prefix appears only when
    			// DataSourceCode is neither DRIVER nor PLANNING, then the trip id, the plan
    			// sequence from getTripActionPlanSequence, and the Km part when Km is above 0. For
    			// example, DataSourceCode "X" with Km 0 gives "[X] " plus the trip id and sequence
    			// text, followed by a trailing space.
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId) + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_laden));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("LO")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.button_Lossen);
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId) + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_lossen));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("AN")) {
    			ActInfoObj.Activity = MoRE.getInstance().getTripActivityDescription(null, ActInfoObj.TripActivityId);
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId) + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_aankoppelen));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("AF")) {
    			ActInfoObj.Activity = MoRE.getInstance().getTripActivityDescription(null, ActInfoObj.TripActivityId);
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId) + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_afkoppelen));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("RD")) {
    			ActInfoObj.Activity = MoRE.getInstance().getTripActivityDescription(null, ActInfoObj.TripActivityId);
    			// The RD and WA trip rows use the same pattern as above but never add the Km part.
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId);
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_rijden));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.TripActivityId.equalsIgnoreCase("WA")) {
    			ActInfoObj.Activity = MoRE.getInstance().getTripActivityDescription(null, ActInfoObj.TripActivityId);
    			ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId);
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_wachten));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("BR")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_BeginRit);
    			// With a TripActionId present, the description shows the plan sequence. Without
    			// one, it shows the Km reading instead, since there is no action to look up.
    			if ((ActInfoObj.TripActionId != null) && (!ActInfoObj.TripActionId.isEmpty())) {
    				ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId);
    			}
    			else {
    				ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			}
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_begin_rit));
    		}
    		else if (!ActInfoObj.TripId.isEmpty() && ActInfoObj.ActivityId.equalsIgnoreCase("ER")) {
    			ActInfoObj.Activity = MoRE.res.getString(R.string.screen_EindeRit);
    			if ((ActInfoObj.TripActionId != null) && (!ActInfoObj.TripActionId.isEmpty())) {
    				ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(ActInfoObj.DataSourceCode, ActInfoObj.TripId, ActInfoObj.TripActionId);
    			}
    			else {
    				ActInfoObj.Description = (!ActInfoObj.DataSourceCode.equalsIgnoreCase("DRIVER") && !ActInfoObj.DataSourceCode.equalsIgnoreCase("PLANNING") ? "[" + ActInfoObj.DataSourceCode + "] " : "") + MoRE.res.getString(R.string.field_Rit2) + ": " + ActInfoObj.TripId + " " + (ActInfoObj.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(ActInfoObj.Km) : "");
    			}
    			buttonActivity.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_einde_rit));
    		}
            // The tag is set after all branches have changed the object, so the click listener
            // passes on the final label and description.
            buttonActivity.setTag(ActInfoObj);
			
            // Builds the first line from StartDate, StartTime and EndTime as "date start - end".
            // An empty EndTime leaves a trailing "- ".
            infoTextView1.setText(ActInfoObj.StartDate + " " + ActInfoObj.StartTime + " - " + ActInfoObj.EndTime);
            infoTextView2.setText(ActInfoObj.Activity);
            infoTextView3.setText(ActInfoObj.Description);
        }
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Passing false leaves attaching the row to the ListView, while the parent still
			// supplies the row's layout parameters.
			return mInflater.inflate(R.layout.activity_row, parent, false);
		}
	}
}
