/*
 * Shows the current trip's trip actions that are not yet FINISHED, one list row each, and lets the
 * driver open an action's info screen or start its finish flow. Rows come from the content
 * provider, filtered by MoRE.TripInfoHolder and sorted by plansequenceid; bindView builds a
 * MoRE.TripActionInfo per row and tags it on both row buttons. Each click listener copies that tag
 * into the shared static MoRE.TripActionInfoHolder before anything reads it, so the holder always
 * reflects the last clicked row. A start/stop click first checks for an open activity elsewhere,
 * then runs the extra VLT provider queries, and only then calls startGereedmelden, which picks the
 * next screen. MoRE.TripInfoHolder must be filled before this activity is created, because
 * onCreate queries with it.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoREFrameWork;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TripActionsOverview extends ListActivity {
	/**
	 * Prefix shared by the Log.e tag and every logMemoryData label, so entries from this screen
	 * can be told apart.
	 */
	private static final String LOG_SOURCE = TripActionsOverview.class.getSimpleName() + ": ";

	Button buttonAddTripAction;
	Button buttonPrevScreen;
	TextView tvHeader;

	ListView listView;

	/**
	 * Projection for the list query; each name here is read by name in bindView, and
	 * getColumnIndex returns -1 for a column left out of this array.
	 */
	String[] columnsTripAction = { "_id", "datasourcecode", "tripid",
			"tripactionid", "plansequenceid", "tripactivityid",
			"shipmentid", "legid", "fromorto",
			"driverid", "productdescription", "actiondtt",
			"name", "address1", "address2",
			"postalcode", "place", "countryid",
			"phone", "mobile", "instructions",
			"customerreference", "weight", "principaldatasourcecode",
			"principalcode", "principalname", "principaladdress",
			"principalplace", "customerinfo", "loadunloadinfo",
			"planstatus", "actlogid" };

	Uri uriTripAction = MoREContentProvider.CONTENT_URITRIPACTION;

	Cursor cursorTripAction = null;

	/**
	 * Set in onCreate so vltCheckBeginEindeRit can build its dialog without being handed a view.
	 */
	Context UIContext = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Memory usage is logged at the start and end of creation and destruction so the cost of
		// this screen shows up in the log.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

		MoRE.getInstance().applyScreenConfig(getWindow());

		UIContext = this;
		// If the layout or the query throws, the error is only logged and onCreate goes on to
		// initVars and setScreenObjects.
		try {
			setContentView(R.layout.tripactionoverview);
			listView = getListView();
			listView.setDividerHeight(2);
			// Must run after setContentView, because setListAdapter attaches the adapter to the
			// list view that the layout provides.
			fillDataTripAction();
		} catch (Exception e) {
			Log.e(LOG_SOURCE, "fout bij creeren:", e);
		}

		initVars(savedInstanceState);
		setScreenObjects();

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	private void fillDataTripAction() {
		// Selects rows whose data source and trip id match MoRE.TripInfoHolder and whose
		// planstatus is not FINISHED, ordered by plansequenceid. For a trip with sequences 1
		// FINISHED, 2 STARTED and 3 INITIAL, the list shows rows 2 then 3.
		cursorTripAction = managedQuery(uriTripAction, columnsTripAction, "datasourcecode = ? AND tripid = ? AND planstatus <> 'FINISHED'",
				new String[] { MoRE.TripInfoHolder.DataSourceCode, MoRE.TripInfoHolder.TripId }, "plansequenceid");
		// Ties the cursor to the activity lifecycle so it is deactivated and requeried along with
		// the screen.
		startManagingCursor(cursorTripAction);
		setListAdapter(new TripActionCustomAdapter(this, cursorTripAction));
	}

	@Override
	public void onResume() {
		super.onResume();
		// displayInfo has an empty body, so resuming changes nothing on screen.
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
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		// Back press ends the screen the same way as the previous-screen button: RESULT_CANCELED
		// with an intent whose action is "CANCELED".
		setResult(android.app.Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void saveMoREPreferences() {
	}

	private void getMoREPreferences() {
	}

	private void initVars(Bundle savedInstanceState) {
	}

	/**
	 * Needs the layout already set, since both views are looked up in it; the row buttons get
	 * their listeners in bindView instead.
	 */
	private void setScreenObjects() {
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		tvHeader = (TextView) findViewById(R.id.textViewHeader);

		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}

	private void displayInfo() {
	}

	/**
	 * Opens the info screen for the clicked row. DRIVER and PLANNING rows go to TripActionInfo1
	 * with SCREENMODE INFO, VLT rows go to vltTripActionInfo1 with no extra, and a row with any
	 * other data source opens nothing.
	 */
	private View.OnClickListener buttonInfoListener = new View.OnClickListener() {

		public void onClick(View view) {
			MoRE.TripActionInfo tripActionInfoClick = (MoRE.TripActionInfo) view.getTag();
			// Both holders are cleared before the row is assigned, so nothing left over from an
			// earlier click reaches the next screen.
			MoRE.getInstance().clearTripActionInfoHolder();
			MoRE.getInstance().clearActivityInfoHolder();

			MoRE.TripActionInfoHolder = tripActionInfoClick;
			// Called with the clicked row's ActlogID, after the holder is set and before the info
			// screen starts.
			MoRE.getInstance().getTripActionActLog(MoRE.TripActionInfoHolder.ActlogID);

			Intent intent = new Intent();

			if (MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER")
					|| MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING")) {
				intent.setClass(TripActionsOverview.this, TripActionInfo1.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
				intent.putExtra("SCREENMODE", "INFO");
				startActivity(intent);
			}

			if (MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
				intent.setClass(TripActionsOverview.this, vltTripActionInfo1.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
				startActivity(intent);
			}
		}
	};

	/**
	 * Start/stop click: runs the open-activity check, then the VLT checks, and only when both pass
	 * calls startGereedmelden. Each step can stop the flow by showing a dialog.
	 */
	private View.OnClickListener buttonStartStopTripActionListener = new View.OnClickListener() {

		public void onClick(View view) {
			boolean canProceed = true;
			MoRE.TripActionInfo tripActionInfoClick = (MoRE.TripActionInfo) view.getTag();
			MoRE.getInstance().clearTripActionInfoHolder();
			MoRE.getInstance().clearActivityInfoHolder();

			MoRE.TripActionInfoHolder = tripActionInfoClick;
			MoRE.getInstance().getTripActionActLog(MoRE.TripActionInfoHolder.ActlogID);

			// Only rows in INITIAL or STARTED are checked for an open activity; rows in any other
			// status skip straight to the VLT step.
			if (MoRE.TripActionInfoHolder.PlanStatus.equalsIgnoreCase("INITIAL")
					|| MoRE.TripActionInfoHolder.PlanStatus.equalsIgnoreCase("STARTED")) {
				// Controleren op niet-gestopte activiteiten
				if (MoRE.getInstance().getUnfinishedActivity()
						&& (!MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase(MoRE.TripActionInfoHolder.DataSourceCode)
								|| !MoRE.ActivityInfoHolder.TripId.equalsIgnoreCase(MoRE.TripActionInfoHolder.TripId) || !MoRE.ActivityInfoHolder.TripActionId
								.equalsIgnoreCase(MoRE.TripActionInfoHolder.TripActionId))) {
					// Reached when getUnfinishedActivity reports an open activity that belongs to
					// a different data source, trip or trip action (compared case-insensitively).
					// An open activity on this same action lets the click proceed. Either dialog
					// ends this click; the auto-close dialog's Yes button calls startGereedmelden
					// itself.
					canProceed = false;
					if (MoRE.ActivityInfoHolder.canAutoClose) {
						showDialogAutoClose(view);
					} else {
						showDialogOpenActivity(view);
					}
				}
			}

			if (canProceed) {
				if (MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
					// VLT rows get the extra begin/end checks; on failure vltCheckBeginEindeRit
					// has already shown its error dialog.
					canProceed = vltCheckBeginEindeRit();
				}

				if (canProceed) {
					startGereedmelden();
				}
			}

		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(android.app.Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	/**
	 * Row adapter over the trip action cursor, choosing a layout in newView and filling it with
	 * data and button states in bindView.
	 */
	private class TripActionCustomAdapter extends CursorAdapter {

		private Cursor mCursor;
		private final LayoutInflater mInflater;
		private Context mContext;

		public TripActionCustomAdapter(Context context, Cursor c) {
			// The third argument turns on autoRequery, so the list refreshes when the provider's
			// data changes.
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			TextView textViewInfo1 = (TextView) row.findViewById(R.id.textViewInfo1);
			Button buttonInfo = (Button) row.findViewById(R.id.buttonInfo);
			Button buttonStartStop = (Button) row.findViewById(R.id.buttonStartStopTripAction);

			// A fresh object for each bind, so each row's buttons carry their own snapshot of that
			// row.
			MoRE.TripActionInfo tai = new MoRE.TripActionInfo();
			tai.ID = cursorTripAction.getLong(cursorTripAction.getColumnIndex("_id"));
			tai.DataSourceCode = cursorTripAction.getString(cursorTripAction.getColumnIndex("datasourcecode"));
			tai.TripId = cursorTripAction.getString(cursorTripAction.getColumnIndex("tripid"));
			tai.TripActionId = cursorTripAction.getString(cursorTripAction.getColumnIndex("tripactionid"));
			tai.PlanSequenceId = cursorTripAction.getInt(cursorTripAction.getColumnIndex("plansequenceid"));
			tai.TripActivityId = cursorTripAction.getString(cursorTripAction.getColumnIndex("tripactivityid"));
			tai.ShipmentId = cursorTripAction.getString(cursorTripAction.getColumnIndex("shipmentid"));
			tai.LegId = cursorTripAction.getString(cursorTripAction.getColumnIndex("legid"));
			tai.FromOrTo = cursorTripAction.getString(cursorTripAction.getColumnIndex("fromorto"));
			tai.ProductDescription = cursorTripAction.getString(cursorTripAction.getColumnIndex("productdescription"));
			tai.ActionDTT = cursorTripAction.getLong(cursorTripAction.getColumnIndex("actiondtt"));
			tai.Name = cursorTripAction.getString(cursorTripAction.getColumnIndex("name"));
			tai.Address1 = cursorTripAction.getString(cursorTripAction.getColumnIndex("address1"));
			tai.Address2 = cursorTripAction.getString(cursorTripAction.getColumnIndex("address2"));
			tai.PostalCode = cursorTripAction.getString(cursorTripAction.getColumnIndex("postalcode"));
			tai.Place = cursorTripAction.getString(cursorTripAction.getColumnIndex("place"));
			tai.CountryId = cursorTripAction.getString(cursorTripAction.getColumnIndex("countryid"));
			tai.Phone = cursorTripAction.getString(cursorTripAction.getColumnIndex("phone"));
			tai.Mobile = cursorTripAction.getString(cursorTripAction.getColumnIndex("mobile"));
			tai.Instructions = cursorTripAction.getString(cursorTripAction.getColumnIndex("instructions"));
			tai.CustomerReference = cursorTripAction.getString(cursorTripAction.getColumnIndex("customerreference"));
			tai.Weight = cursorTripAction.getInt(cursorTripAction.getColumnIndex("weight"));
			tai.PrincipalDataSourceCode = cursorTripAction.getString(cursorTripAction.getColumnIndex("principaldatasourcecode"));
			tai.PrincipalCode = cursorTripAction.getString(cursorTripAction.getColumnIndex("principalcode"));
			tai.PrincipalName = cursorTripAction.getString(cursorTripAction.getColumnIndex("principalname"));
			tai.PrincipalAddress = cursorTripAction.getString(cursorTripAction.getColumnIndex("principaladdress"));
			tai.PrincipalPlace = cursorTripAction.getString(cursorTripAction.getColumnIndex("principalplace"));
			tai.CustomerInfo = cursorTripAction.getString(cursorTripAction.getColumnIndex("customerinfo"));
			tai.LoadUnloadInfo = cursorTripAction.getString(cursorTripAction.getColumnIndex("loadunloadinfo"));
			tai.PlanStatus = cursorTripAction.getString(cursorTripAction.getColumnIndex("planstatus"));
			tai.ActlogID = cursorTripAction.getLong(cursorTripAction.getColumnIndex("actlogid"));
			// Called with this row's ActlogID before the display text below, which reads
			// MoRE.ActivityInfoHolder fields for AN, AF, RD and WA rows.
			MoRE.getInstance().getTripActionActLog(tai.ActlogID);

			// Nullable text columns are turned into empty strings so the string building and trim
			// calls below never meet null.
			if (tai.LoadUnloadInfo == null) {
				tai.LoadUnloadInfo = "";
			}
			if (tai.CustomerInfo == null) {
				tai.CustomerInfo = "";
			}
			if (tai.PrincipalPlace == null) {
				tai.PrincipalPlace = "";
			}
			if (tai.PrincipalAddress == null) {
				tai.PrincipalAddress = "";
			}
			if (tai.PrincipalName == null) {
				tai.PrincipalName = "";
			}
			if (tai.PrincipalCode == null) {
				tai.PrincipalCode = "";
			}
			if (tai.CustomerReference == null) {
				tai.CustomerReference = "";
			}
			if (tai.Instructions == null) {
				tai.Instructions = "";
			}
			if (tai.Mobile == null) {
				tai.Mobile = "";
			}
			if (tai.Phone == null) {
				tai.Phone = "";
			}
			if (tai.CountryId == null) {
				tai.CountryId = "";
			}
			if (tai.Place == null) {
				tai.Place = "";
			}
			if (tai.PostalCode == null) {
				tai.PostalCode = "";
			}
			if (tai.Address2 == null) {
				tai.Address2 = "";
			}
			if (tai.Address1 == null) {
				tai.Address1 = "";
			}
			if (tai.Name == null) {
				tai.Name = "";
			}
			if (tai.ProductDescription == null) {
				tai.ProductDescription = "";
			}
			if (tai.FromOrTo == null) {
				tai.FromOrTo = "";
			}
			if (tai.LegId == null) {
				tai.LegId = "";
			}
			if (tai.ShipmentId == null) {
				tai.ShipmentId = "";
			}
			// A missing status counts as INITIAL, so such a row gets the begin icon and passes the
			// INITIAL/STARTED check in the start/stop listener.
			if (tai.PlanStatus == null) {
				tai.PlanStatus = "INITIAL";
			}

			// Statuses are trimmed before comparing, so "STARTED " still gets the end icon. A
			// status that is neither INITIAL nor STARTED leaves the layout's own icon.
			if (tai.PlanStatus.trim().equalsIgnoreCase("INITIAL")) {
				buttonStartStop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_begin_rit));
			}
			if (tai.PlanStatus.trim().equalsIgnoreCase("STARTED")) {
				buttonStartStop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_einde_rit));
			}
			// A VLT row with activity ER always shows the end icon, whatever its status.
			if (tai.DataSourceCode.equalsIgnoreCase("VLT")) {
				if (tai.TripActivityId.equalsIgnoreCase("ER")) {
					buttonStartStop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_einde_rit));
				}
			}

			// Als buttonStartStop disabled is, omdat van een andere TripAction,
			// dan met deze geen compleetmelding doen
			if (MoRE.getInstance().hasOtherStartedTripAction(tai.DataSourceCode, tai.TripId, tai.ID)) {
				buttonStartStop.setEnabled(false);
			} else {
				// Disabled when the service is not started and ModuleDagstaat is on. Otherwise it
				// is enabled only if the running data source and trip match the row and
				// RunningTripActionID is 0 or this row's _id. With RunningTripId "T1" and
				// RunningTripActionID 0, every T1 row is enabled; with 42, only the row whose _id
				// is 42.
				buttonStartStop.setEnabled((!MoRE.ServiceStarted && MoRE.ModuleDagstaat) ? false : MoRE.RunningDataSourceCode
						.equalsIgnoreCase(tai.DataSourceCode) && MoRE.RunningTripId.equalsIgnoreCase(tai.TripId)
						&& ((MoRE.RunningTripActionID == 0) || (MoRE.RunningTripActionID == tai.ID)));
			}

			// Converts the row's epoch action time; timeStringShort is read afterwards for both
			// the Info2 field and the row text.
			MoREFrameWork.progressDateTime pdtt = new MoREFrameWork.progressDateTime();
			pdtt.epochTime = tai.ActionDTT;
			MoREFrameWork.calcProgressDTT(pdtt);

			// Info1 and Info2 are stored on the tagged object for later screens; the visible row
			// text is built separately in displayText.
			tai.Info1 = Integer.toString(tai.PlanSequenceId) + " " + MoRE.getInstance().getTripActivityDescription(null, tai.TripActivityId);
			tai.Info2 = pdtt.timeStringShort + "  " + tai.Place;

			String displayText = "";
			// VLT text starts with the sequence number. BR and ER rows show only the Begin/Einde
			// and Rit strings, so sequence 3 with BR gives " 3 <Begin> <Rit>". Other VLT rows
			// append the raw activity id, time and place.
			if (tai.DataSourceCode.equalsIgnoreCase("VLT")) {
				displayText += " " + tai.PlanSequenceId;
				if (tai.TripActivityId.equalsIgnoreCase("BR")) {
					displayText += " " + MoRE.res.getString(R.string.field_Begin) + " " + MoRE.res.getString(R.string.field_Rit);
				}
				if (tai.TripActivityId.equalsIgnoreCase("ER")) {
					displayText += " " + MoRE.res.getString(R.string.field_Einde) + " " + MoRE.res.getString(R.string.field_Rit);
				}
				if (!tai.TripActivityId.equalsIgnoreCase("BR") && !tai.TripActivityId.equalsIgnoreCase("ER")) {
					displayText += " " + tai.TripActivityId;
					displayText += " " + pdtt.timeStringShort;
					displayText += " " + tai.Place;
				}
			}

			// Non-VLT text is sequence, activity description and time, plus an extra part for
			// LA/LO, AN/AF, RD and WA rows. The extras for AN/AF, RD and WA come from
			// MoRE.ActivityInfoHolder rather than from the row.
			if (!tai.DataSourceCode.equalsIgnoreCase("VLT")) {
				displayText += " " + tai.PlanSequenceId;
				displayText += " " + MoRE.getInstance().getTripActivityDescription(null, tai.TripActivityId);
				displayText += " " + pdtt.timeStringShort;
				if (tai.TripActivityId.equalsIgnoreCase("LA") || tai.TripActivityId.equalsIgnoreCase("LO")) {
					displayText += " " + tai.LoadUnloadInfo;
				}
				if (tai.TripActivityId.equalsIgnoreCase("AN") || tai.TripActivityId.equalsIgnoreCase("AF")) {
					displayText += " " + MoRE.ActivityInfoHolder.TrailerDescription;
				}
				if (tai.TripActivityId.equalsIgnoreCase("RD")) {
					displayText += " " + MoRE.ActivityInfoHolder.FromPlace + " - " + MoRE.ActivityInfoHolder.ToPlace;
				}
				if (tai.TripActivityId.equalsIgnoreCase("WA")) {
					displayText += " " + MoRE.ActivityInfoHolder.TripActionRemarks;
				}
			}
			textViewInfo1.setText(displayText);
			textViewInfo1.setEnabled(false);

			// The warning icon appears whenever the instructions text is non-blank after trimming.
			if (tai.Instructions.trim().equalsIgnoreCase("")) {
				buttonInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.info));
			} else {
				buttonInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.info_warning));
			}
			buttonInfo.setOnClickListener(buttonInfoListener);

			// INVISIBLE rather than GONE, so VLT BR and ER rows keep the button's space and line
			// up with other rows.
			if (tai.DataSourceCode.equalsIgnoreCase("VLT")) {
				if (tai.TripActivityId.equalsIgnoreCase("BR") || tai.TripActivityId.equalsIgnoreCase("ER")) {
					buttonInfo.setVisibility(View.INVISIBLE);
				} else {
					buttonInfo.setVisibility(View.VISIBLE);
				}
			} else {
				buttonInfo.setVisibility(View.VISIBLE);
			}
			buttonStartStop.setOnClickListener(buttonStartStopTripActionListener);
			// Both listeners read this tag on click, so the tag set here decides which row a click
			// acts on.
			buttonInfo.setTag(tai);
			buttonStartStop.setTag(tai);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			int res = R.layout.tripaction_row;
			if (MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER")) {
				res = R.layout.driver_tripaction_row;
			}
			return mInflater.inflate(res, parent, false);
		}
	}

	/**
	 * Starts the finish flow for MoRE.TripActionInfoHolder. VLT BR or ER goes to vltStartEndTrip
	 * with SCREENCONTEXT BEGINRIT or EINDERIT, other VLT rows go to vltLoadUnload, and non-VLT
	 * rows go to LoadUnload, both with SCREENMODE FINISH. The two outer ifs are complementary, so
	 * exactly one screen starts.
	 */
	private void startGereedmelden() {
		Intent intent;
		MoRE.getInstance().getTripActionActLog(MoRE.TripActionInfoHolder.ActlogID);

		if (MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
			if (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR")
					|| MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) {
				intent = new Intent();
				intent.setClass(TripActionsOverview.this, vltStartEndTrip.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
				if (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR")) {
					intent.putExtra("SCREENCONTEXT", "BEGINRIT");
				} else {
					intent.putExtra("SCREENCONTEXT", "EINDERIT");
				}
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(TripActionsOverview.this, vltLoadUnload.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
				intent.putExtra("SCREENMODE", "FINISH");
				startActivity(intent);
			}
		}

		if (!MoRE.TripActionInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
			intent = new Intent();
			intent.setClass(TripActionsOverview.this, LoadUnload.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			intent.putExtra("SCREENMODE", "FINISH");
			startActivity(intent);
		}
	}

	/**
	 * Error dialog for an open activity that cannot be closed automatically. With no trip id the
	 * message is template 2; otherwise template 3 gets the trip id and the open action's plan
	 * sequence number.
	 */
	public void showDialogOpenActivity(View view) {
		String textMessage = "";
		if (MoRE.ActivityInfoHolder.TripId.isEmpty()) {
			textMessage = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle2);
		} else {
			textMessage = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle3).replaceAll("__TRIPID__", MoRE.ActivityInfoHolder.TripId)
					.replaceAll("__SEQNR__", Integer.toString(MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId)));
		}
		// Both templates then get the activity name and the start date and time, joined by one
		// space.
		textMessage = textMessage.replaceAll("__ACTIVITY__", MoRE.ActivityInfoHolder.Activity).replaceAll("__STARTDTT__", MoRE.ActivityInfoHolder.StartDate + " " + MoRE.ActivityInfoHolder.StartTime);

		String message = new String(textMessage);

		final Dialog dialog = new AlertDialog.Builder(view.getContext()).setMessage(message).setIcon(R.drawable.alert_error).setTitle(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle))
				.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		// Text sizes are set after show(), because the title, message and button views are looked
		// up on the shown dialog.
		dialog.show();
		// The title view is found by the platform's own id name "alertTitle" in the android
		// package.
		TextView title_text_view = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		TextView textview2 = (TextView) dialog.findViewById(android.R.id.message);
		textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	/**
	 * Asks whether to close the open activity. Yes sets it finished with the current time as end,
	 * stores and clears the log data, then starts the finish flow for the clicked row; No just
	 * dismisses.
	 */
	public void showDialogAutoClose(View view) {
		String textMessage = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle1).replaceAll("__ACTIVITY__", MoRE.ActivityInfoHolder.Activity)
				.replaceAll("__STARTDTT__", MoRE.ActivityInfoHolder.StartDate + " " + MoRE.ActivityInfoHolder.StartTime);
		String message = new String(textMessage);
		final Dialog dialog = new AlertDialog.Builder(view.getContext()).setMessage(message).setIcon(R.drawable.alert_question)
				.setTitle(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle)).setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MoRE.ActivityInfoHolder.finished = true;
						MoRE.ActivityInfoHolder.EndDTT = System.currentTimeMillis();
						// Stores before clearing, so the end time set above is saved before the
						// log data is cleared.
						MoRE.getInstance().storeActLogData();
						MoRE.getInstance().clearLogData();
						startGereedmelden();
					}
				}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
		TextView title_text_view = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		TextView textview2 = (TextView) dialog.findViewById(android.R.id.message);
		textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	/**
	 * VLT checks on the clicked row, returning true with no dialog when all pass. BR fails if
	 * canfindWIP_BR finds work in progress. ER fails if an unfinished BR exists for its shipment,
	 * or else if canfindWIP_ER finds INITIAL actions. Any other activity fails if no finished BR
	 * exists for its shipment. A failure shows the error dialog and returns false.
	 */
	private boolean vltCheckBeginEindeRit() {
		String errorMessage = "";
		String message = "";
		final boolean canProceed;
		boolean goodToGo = true;

		if (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR")) {
			if (canfindWIP_BR()) {
				errorMessage = MoRE.res.getString(R.string.dialog_text_ControleOHW_BR);
			}
			if (!errorMessage.equalsIgnoreCase("")) {
				message = errorMessage;
				goodToGo = false;
			}
		}

		// Once errorMessage is set it stays set, which is why each later check is guarded by
		// goodToGo.
		if (goodToGo && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) {
			if (canfindBR(false)) {
				errorMessage = MoRE.res.getString(R.string.dialog_text_ControleOHW_ER);
			}
			if (!errorMessage.equalsIgnoreCase("")) {
				message = errorMessage;
				goodToGo = false;
			}
			if (goodToGo && canfindWIP_ER()) {
				errorMessage = MoRE.res.getString(R.string.dialog_text_ControleER);
			}
			if (!errorMessage.equalsIgnoreCase("")) {
				message = errorMessage;
				goodToGo = false;
			}
		}

		if (goodToGo && !MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR")
				&& !MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) {
			// A non-BR/ER action needs a FINISHED BR on the same trip and shipment; it reuses the
			// ControleOHW_ER message text.
			if (!canfindBR(true)) {
				errorMessage = MoRE.res.getString(R.string.dialog_text_ControleOHW_ER);
			}
			if (!errorMessage.equalsIgnoreCase("")) {
				message = errorMessage;
				goodToGo = false;
			}
		}

		canProceed = goodToGo;

		if (canProceed) {
			return canProceed;
		}
		String dialogMessage = new String(message);

		// Built from UIContext because this method gets no view to take a context from.
		final Dialog dialog = new AlertDialog.Builder(UIContext).setIcon(R.drawable.alert_error).setTitle(R.string.dialog_title_ControleOHW).setMessage(dialogMessage)
				.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		dialog.show();

		TextView title_text_view = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		title_text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		TextView textview2 = (TextView) dialog.findViewById(android.R.id.message);
		textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		return canProceed;
	}

	/**
	 * For each FINISHED VLT action of this trip whose shipment differs from the clicked one, looks
	 * for another action of that shipment that is not FINISHED, stopping at the first hit.
	 * Example: shipment S1 has one FINISHED and one STARTED action, so starting BR for S2 makes
	 * this return true.
	 */
	private boolean canfindWIP_BR() {
		boolean canFind = false;

		// The client is acquired on every call and released before returning.
		ContentProviderClient resolverClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		try {
			Cursor cursorOHW = resolverClient.query(MoREContentProvider.CONTENT_URITRIPACTION, null,
					"datasourcecode = 'VLT' AND tripid = ? AND shipmentid <> ? AND planstatus = 'FINISHED'",
					new String[] { MoRE.TripActionInfoHolder.TripId, MoRE.TripActionInfoHolder.ShipmentId }, null);
			Cursor cursorWIP = null;
			if (cursorOHW != null && cursorOHW.getCount() > 0) {
				cursorOHW.moveToFirst();
				do {
					String ohwTripActionId = cursorOHW.getString(cursorOHW.getColumnIndex("tripactionid"));
					String ohwShipmentId = cursorOHW.getString(cursorOHW.getColumnIndex("shipmentid"));

					// The previous inner cursor is closed before the next shipment's query
					// replaces it; the last one is closed after the loop.
					if (cursorWIP != null) {
						cursorWIP.close();
					}
					cursorWIP = resolverClient.query(MoREContentProvider.CONTENT_URITRIPACTION, null,
							"datasourcecode = 'VLT' AND tripid = ? AND tripactionid <> ? AND shipmentid = ? AND planstatus <> 'FINISHED'",
							new String[] { MoRE.TripActionInfoHolder.TripId, ohwTripActionId, ohwShipmentId }, null);
					if (cursorWIP != null && cursorWIP.getCount() > 0) {
						canFind = true;
						break;
					}

				} while (cursorOHW.moveToNext());
			}
			if (cursorOHW != null) {
				cursorOHW.close();
			}
			if (cursorWIP != null) {
				cursorWIP.close();
			}
		} catch (Exception e) {
		}

		resolverClient.release();

		return canFind;
	}

	/**
	 * The flag flips the status test: true looks for a BR with planstatus FINISHED, false for a BR
	 * with any other status. Both match only the clicked row's trip and shipment.
	 */
	private boolean canfindBR(boolean finished) {
		boolean canFind = false;

		ContentProviderClient resolverClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		try {
			Cursor cursorBR = resolverClient.query(MoREContentProvider.CONTENT_URITRIPACTION, null,
					"datasourcecode = 'VLT' AND tripid = ? AND shipmentid = ? AND tripactivityid = 'BR' AND planstatus " + (!finished ? "<>" : "=") + " 'FINISHED'",
					new String[] { MoRE.TripActionInfoHolder.TripId, MoRE.TripActionInfoHolder.ShipmentId }, null);
			if (cursorBR != null && cursorBR.getCount() > 0) {
				canFind = true;
			}
			if (cursorBR != null) {
				cursorBR.close();
			}
		} catch (Exception e) {
		}
		resolverClient.release();
		return canFind;
	}

	/**
	 * True when the clicked row's trip and shipment still have a non-ER action in INITIAL, which
	 * makes the ER check fail.
	 */
	private boolean canfindWIP_ER() {
		boolean canFind = false;

		ContentProviderClient resolverClient = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

		try {
			Cursor cursorWIP = resolverClient.query(MoREContentProvider.CONTENT_URITRIPACTION, null,
					"datasourcecode = 'VLT' AND tripid = ? AND shipmentid = ? AND tripactivityid <> 'ER' AND planstatus = 'INITIAL'",
					new String[] { MoRE.TripActionInfoHolder.TripId, MoRE.TripActionInfoHolder.ShipmentId }, null);
			if (cursorWIP != null && cursorWIP.getCount() > 0) {
				canFind = true;
			}
			if (cursorWIP != null) {
				cursorWIP.close();
			}
		} catch (Exception e) {
		}
		resolverClient.release();
		return canFind;
	}
}
