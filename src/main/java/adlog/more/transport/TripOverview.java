/*
 * Lists the trips of the current truck whose status is not FINISHED and lets the user open a
 * trip's information, open its actions, or start or stop it. A CursorAdapter turns each row into a
 * MoRE.TripInfo and stores it as the tag of that row's three buttons. Each button's click handler
 * copies the tagged trip into the shared static MoRE.TripInfoHolder before acting. Starting or
 * stopping goes through enterKM: a km dialog whose text watcher keeps iKM parsed and grouped, a
 * confirmation when the value is below MoRE.LocalParKm, and then StartStopTrip. StartStopTrip
 * updates the trip status, the running-trip fields and MoRE.ActivityInfoHolder. The running-trip
 * fields in turn decide in bindView whether the start button of other not-started trips is
 * enabled.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoREFrameWork;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TripOverview extends ListActivity {
	/**
	 * Prefix for log tags and for the messages passed to logMemoryData, so entries from this
	 * screen can be told apart.
	 */
	private static final String LOG_SOURCE = TripOverview.class.getSimpleName() + ": ";

	// Graphical Screen Objects
	Button  buttonAddTrip;
	Button  buttonPrevScreen;
	ListView listView;
	TextView tvHeader;
	EditText editTextKM;
	
	/**
	 * Locale-default number format used to show km values with grouping separators. The km watcher
	 * casts it to DecimalFormat to find out which grouping character to strip before parsing.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	/**
	 * Last valid km value taken from the km dialog. enterKM resets it to 0 each time the dialog
	 * opens, the watcher updates it, and StartStopTrip copies it into the activity holder.
	 */
	private int iKM = 0;
	
	// Trip
    String[] columnsTrip = new String[] {"_id",
    									 "datasourcecode",
    									 "tripid",
    									 "principaldatasourcecode",
    									 "principalcode",
    									 "principalname",
    									 "principaladdress",
    									 "principalplace",
    									 "tripinfo",
    									 "description",
    									 "truckid",
    									 "driverid",
    									 "plandate",
    									 "instructions",
    									 "tripstatus"};
    /**
     * Query target for fillDataTrip. bindView looks up every column of columnsTrip by name, so
     * those names must match the provider's columns.
     */
    Uri     uriTrip    = MoREContentProvider.CONTENT_URITRIP;
    /**
     * Set by fillDataTrip and read directly by the adapter's bindView; it is the same cursor the
     * adapter is built on, so the row position the adapter moves to applies here too.
     */
    Cursor  cursorTrip = null;

    // Algemeen
    Context UIContext = null;
    
	// Algemene methoden
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

		// Screen layout and appearance
		MoRE.getInstance().applyScreenConfig(getWindow());
		// Retrieve layout and field from UI
		try {
			// The layout must be set before getListView, which needs the list from this layout. An
			// exception anywhere in this block is only logged and onCreate carries on with the
			// remaining steps.
			setContentView(R.layout.tripoverview);
			listView = getListView();
			listView.setDividerHeight(2);
			fillDataTrip();		// Init Cursor <--> listView
		} catch (Exception iex) {
			Log.e(LOG_SOURCE, "fout bij creeren:", iex);
		}
		
		// UIContext is read only by the click handlers and enterKM, which all run after onCreate
		// has finished.
		UIContext = this;
		initVars(savedInstanceState);
		setScreenObjects();
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	
	
	/**
	 * Selects the trips of MoRE.TruckId whose tripstatus is not FINISHED, ordered by plandate,
	 * then datasourcecode, then tripid. Single quotes in the truck id are doubled inside the SQL
	 * literal, so an id AB'1 becomes 'AB''1'.
	 */
	private void fillDataTrip() {
		// Get all of the trips from the Database and create the item list
		cursorTrip = managedQuery(uriTrip, columnsTrip, "truckid = '" + String.valueOf(MoRE.TruckId).replace("'", "''") + "' AND tripstatus <> 'FINISHED'", null, "plandate ,datasourcecode , tripid");
        startManagingCursor(cursorTrip);

        // The adapter is built on cursorTrip, and bindView reads its values from that same field.
        TripCustomAdapter adapter = new TripCustomAdapter(this, cursorTrip);
        setListAdapter(adapter);
	}
	
	@Override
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

	/**
	 * Ends the screen with RESULT_CANCELED and an intent whose action is "CANCELED", exactly as
	 * the previous-screen button does.
	 */
	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void getMoREPreferences() {
	}
	
	private void initVars(Bundle icicle) {
	}
	
	private void saveMoREPreferences() {
	}
	
	/**
	 * Needs the layout from onCreate to be in place, because findViewById looks up the button and
	 * header there.
	 */
	private void setScreenObjects() {
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		tvHeader         = (TextView) findViewById(R.id.textViewHeader);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}
	
	private void displayInfo() {
		
	}
	
	// Specifieke Methoden
	private class TripCustomAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;
        private Context              mContext;
        private Cursor               mCursor;

        /**
         * The true argument is CursorAdapter's autoRequery flag: when the cursor's content
         * changes, it is requeried and the list is rebound.
         */
        public TripCustomAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
            mInflater = LayoutInflater.from(context);
            mContext  = context;
        }

        /**
         * Builds a fresh TripInfo for the row the cursor is positioned on, fills the three text
         * lines, picks the icons and enabled state of the buttons, and attaches the trip to each
         * button as its tag.
         */
        @Override
        public void bindView(View itemView, Context context, Cursor cursor) {
           TextView textViewInfo1 = (TextView) itemView.findViewById(R.id.Info1);
           TextView textViewInfo2 = (TextView) itemView.findViewById(R.id.Info2);
           TextView textViewInfo3 = (TextView) itemView.findViewById(R.id.Info3);
           Button buttonInfo = (Button) itemView.findViewById(R.id.buttonInfo);
           Button buttonTripActions = (Button) itemView.findViewById(R.id.buttonTripActions);
           Button buttonStartStopTrip = (Button) itemView.findViewById(R.id.buttonStartStopTrip);
           MoRE.TripInfo trip = new MoRE.TripInfo();
           String strInfo;
		
           // Values are read from cursorTrip rather than the cursor parameter; both refer to the
           // same object, so the adapter's positioning is what selects the row.
           trip.ID = cursorTrip.getLong(cursorTrip.getColumnIndex("_id"));
           trip.DataSourceCode = cursorTrip.getString(cursorTrip.getColumnIndex("datasourcecode"));
           trip.TripId = cursorTrip.getString(cursorTrip.getColumnIndex("tripid"));
           trip.PrincipalDataSourceCode = cursorTrip.getString(cursorTrip.getColumnIndex("principaldatasourcecode"));
           trip.PrincipalCode = cursorTrip.getString(cursorTrip.getColumnIndex("principalcode"));
           trip.PrincipalName = cursorTrip.getString(cursorTrip.getColumnIndex("principalname"));
           trip.PrincipalAddress = cursorTrip.getString(cursorTrip.getColumnIndex("principaladdress"));
           trip.PrincipalPlace = cursorTrip.getString(cursorTrip.getColumnIndex("principalplace"));
           trip.TripInfo = cursorTrip.getString(cursorTrip.getColumnIndex("tripinfo"));
           trip.Description = cursorTrip.getString(cursorTrip.getColumnIndex("description"));
           trip.DriverId = cursorTrip.getString(cursorTrip.getColumnIndex("driverid"));
           trip.TruckId = cursorTrip.getString(cursorTrip.getColumnIndex("truckid"));
           trip.PlanDate = cursorTrip.getLong(cursorTrip.getColumnIndex("plandate"));
           trip.Instructions = cursorTrip.getString(cursorTrip.getColumnIndex("instructions"));
           trip.TripStatus = cursorTrip.getString(cursorTrip.getColumnIndex("tripstatus"));
           // Every string field except DataSourceCode and TripId is turned from null into "". The
           // trim, isEmpty and equalsIgnoreCase calls below, in the click handlers and in
           // StartStopTrip rely on this.
           if (trip.TripStatus == null) {
        	   trip.TripStatus = "";
           }
           if (trip.Instructions == null) {
        	   trip.Instructions = "";
           }
           if (trip.TruckId == null) {
        	   trip.TruckId = "";
           }
           if (trip.DriverId == null) {
        	   trip.DriverId = "";
           }
           if (trip.Description == null) {
        	   trip.Description = "";
           }
           if (trip.TripInfo == null) {
        	   trip.TripInfo = "";
           }
           if (trip.PrincipalPlace == null) {
        	   trip.PrincipalPlace = "";
           }
           if (trip.PrincipalAddress == null) {
        	   trip.PrincipalAddress = "";
           }
           if (trip.PrincipalName == null) {
        	   trip.PrincipalName = "";
           }
           if (trip.PrincipalCode == null) {
        	   trip.PrincipalCode = "";
           }
           if (trip.PrincipalDataSourceCode == null) {
        	   trip.PrincipalDataSourceCode = "";
           }
		
           // Trip start-/stop-button alleen actief indien Trip niet gestart is óf correct gestopt is
           if (trip.TripStatus.trim().isEmpty() || trip.TripStatus.trim().equalsIgnoreCase("INITIAL")) {
        	   // A blank or INITIAL status gets the act_begin_rit icon. That button is enabled
        	   // only when (MoRE.ServiceStarted is true or MoRE.ModuleDagstaat is false) and no
        	   // trip is running. Example: ServiceStarted false and ModuleDagstaat true gives a
        	   // disabled button; ModuleDagstaat false with RunningTripId "" gives an enabled one.
        	   // Any other status gets the act_einde_rit icon and is always enabled; FINISHED rows
        	   // never reach this point because the query excludes them.
        	   buttonStartStopTrip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_begin_rit));
			   if ((MoRE.ServiceStarted || !MoRE.ModuleDagstaat) && MoRE.RunningTripId.isEmpty()) {
				   buttonStartStopTrip.setEnabled(true);
			   } else {
				   buttonStartStopTrip.setEnabled(false);
			   }
           } else {
        	   buttonStartStopTrip.setEnabled(true);
        	   buttonStartStopTrip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.act_einde_rit));
           }
		
           // calcProgressDTT fills the date strings of pDTTPlanDate from epochTime. The short form
           // is used in the second text line.
           MoREFrameWork.progressDateTime pDTTPlanDate = new MoREFrameWork.progressDateTime();
           pDTTPlanDate.epochTime = trip.PlanDate;
           MoREFrameWork.calcProgressDTT(pDTTPlanDate);
           strInfo = "<" + MoRE.getInstance().getDataSourceDescription(null, trip.DataSourceCode) + ">";
           textViewInfo1.setText(strInfo);
           textViewInfo1.setEnabled(false);
           strInfo = pDTTPlanDate.dateStringShort + " " + trip.TruckId + " " + MoRE.getInstance().getString(R.string.field_Rit) + " " + trip.TripId;
           textViewInfo2.setText(strInfo);
           textViewInfo2.setEnabled(false);
           strInfo = trip.Description;
           textViewInfo3.setText(strInfo);
           textViewInfo3.setEnabled(false);
           // Instructies aanwezig??
           if (trip.Instructions.trim().equalsIgnoreCase("")) {
        	   // Instructions that are empty after trimming get the plain info icon; any other
        	   // text gets info_warning.
        	   buttonInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.info));
           } else {
        	   buttonInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.info_warning));
           }
           // The same three listener objects serve every row. Each one finds its trip through the
           // view tag set below, so a recycled row view acts on the trip of the row it was last
           // bound to.
           buttonInfo.setOnClickListener(buttonInfoListener);
           buttonTripActions.setOnClickListener(buttonTripActionsListener);
           buttonStartStopTrip.setOnClickListener(buttonStartStopTripListener);
           // The tag is an (easy) way to store an arbitrary object with the view. 
		   // It is most often used to store data that is closely related to the view.
           buttonInfo.setTag(trip);
           buttonTripActions.setTag(trip);
           buttonStartStopTrip.setTag(trip);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating with the parent but attachToRoot false applies the parent's layout
            // parameters and leaves attaching the row to the ListView.
            final View view = mInflater.inflate(R.layout.trip_row, parent, false);
            return view;
        }
    }

	private View.OnClickListener buttonInfoListener = new View.OnClickListener() {
   		@Override
   		public void onClick(View v) {
   			// Handler van buttonInfo-click
   			Intent            intent;
   		
   			// The holder is static shared state, so its contents are overwritten by whichever trip
   			// button was tapped last.
   			MoRE.TripInfo trip = (MoRE.TripInfo) v.getTag();
   			// Trip naar holder
   			MoRE.TripInfoHolder.DataSourceCode = trip.DataSourceCode;
   			MoRE.TripInfoHolder.TripId = trip.TripId;
   			MoRE.TripInfoHolder.PrincipalDataSourceCode = trip.PrincipalDataSourceCode;
   			MoRE.TripInfoHolder.PrincipalCode = trip.PrincipalCode;
   			MoRE.TripInfoHolder.PrincipalName = trip.PrincipalName;
   			MoRE.TripInfoHolder.PrincipalAddress = trip.PrincipalAddress;
   			MoRE.TripInfoHolder.PrincipalPlace = trip.PrincipalPlace;
   			MoRE.TripInfoHolder.TripInfo = trip.TripInfo;
   			MoRE.TripInfoHolder.Description = trip.Description;
   			MoRE.TripInfoHolder.DriverId = trip.DriverId;
   			MoRE.TripInfoHolder.TruckId = trip.TruckId;
   			MoRE.TripInfoHolder.PlanDate = trip.PlanDate;
   			MoRE.TripInfoHolder.Instructions = trip.Instructions;
   			MoRE.TripInfoHolder.TripStatus = trip.TripStatus;

   			// Fill holder
   			MoREFrameWork.progressDateTime pDTTPlanDate = new MoREFrameWork.progressDateTime();
   			pDTTPlanDate.epochTime = MoRE.TripInfoHolder.PlanDate;
   			MoREFrameWork.calcProgressDTT(pDTTPlanDate);
   			// The holder also receives the long form of the plan date, taken from the same
   			// conversion bindView uses.
   			MoRE.TripInfoHolder.strPlanDate = pDTTPlanDate.dateStringLong2;
   			
   			intent = new Intent();
   			// TripInformation opens only for data source codes DRIVER, PLANNING or VLT, compared
   			// case-insensitively; for any other code the tap just fills the holder.
   			if (MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER")
   					|| MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING")
   					|| MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
   				intent.setClass(TripOverview.this, TripInformation.class);
   				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());		
   				startActivity(intent);
   			}
   		}
	};
	
	private View.OnClickListener buttonTripActionsListener = new View.OnClickListener() {
   		@Override
   		public void onClick(View v) {
   			// Handler van buttonTripActions-click
   			Intent            intent;
   		
   			// The holder, including the row ID, is filled before TripActionsOverview is started,
   			// whatever the data source code.
   			MoRE.TripInfo trip = (MoRE.TripInfo) v.getTag();
   			// Trip naar holder
   			MoRE.TripInfoHolder.ID = trip.ID;
   			MoRE.TripInfoHolder.DataSourceCode = trip.DataSourceCode;
   			MoRE.TripInfoHolder.TripId = trip.TripId;
   			MoRE.TripInfoHolder.PrincipalDataSourceCode = trip.PrincipalDataSourceCode;
   			MoRE.TripInfoHolder.PrincipalCode = trip.PrincipalCode;
   			MoRE.TripInfoHolder.PrincipalName = trip.PrincipalName;
   			MoRE.TripInfoHolder.PrincipalAddress = trip.PrincipalAddress;
   			MoRE.TripInfoHolder.PrincipalPlace = trip.PrincipalPlace;
   			MoRE.TripInfoHolder.TripInfo = trip.TripInfo;
   			MoRE.TripInfoHolder.Description = trip.Description;
   			MoRE.TripInfoHolder.DriverId = trip.DriverId;
   			MoRE.TripInfoHolder.TruckId = trip.TruckId;
   			MoRE.TripInfoHolder.PlanDate = trip.PlanDate;
   			MoRE.TripInfoHolder.Instructions = trip.Instructions;
   			MoRE.TripInfoHolder.TripStatus = trip.TripStatus;

   			intent = new Intent();
   			intent.setClass(TripOverview.this, TripActionsOverview.class);
   			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());		
   			startActivity(intent);
   		}
	};
	
	private View.OnClickListener buttonStartStopTripListener = new View.OnClickListener() {
   		@Override
   		public void onClick(View v) {
   			// Handler van buttonStartStopTrip-click
   		
   			MoRE.TripInfo trip = (MoRE.TripInfo) v.getTag();
   			// Trip naar holder
   			MoRE.TripInfoHolder.DataSourceCode = trip.DataSourceCode;
   			MoRE.TripInfoHolder.TripId = trip.TripId;
   			MoRE.TripInfoHolder.PrincipalDataSourceCode = trip.PrincipalDataSourceCode;
   			MoRE.TripInfoHolder.PrincipalCode = trip.PrincipalCode;
   			MoRE.TripInfoHolder.PrincipalName = trip.PrincipalName;
   			MoRE.TripInfoHolder.PrincipalAddress = trip.PrincipalAddress;
   			MoRE.TripInfoHolder.PrincipalPlace = trip.PrincipalPlace;
   			MoRE.TripInfoHolder.TripInfo = trip.TripInfo;
   			MoRE.TripInfoHolder.Description = trip.Description;
   			MoRE.TripInfoHolder.DriverId = trip.DriverId;
   			MoRE.TripInfoHolder.TruckId = trip.TruckId;
   			MoRE.TripInfoHolder.PlanDate = trip.PlanDate;
   			MoRE.TripInfoHolder.Instructions = trip.Instructions;
   			MoRE.TripInfoHolder.TripStatus = trip.TripStatus;

			// A blank or INITIAL status means the trip is about to be started, so the km dialog
			// opens at once. For a started trip, hasUnfinishedTripActions is checked first. If it
			// returns true, a Yes/No dialog asks for confirmation: Yes opens the km dialog and No
			// leaves everything as it was.
			if (MoRE.TripInfoHolder.TripStatus.isEmpty() || MoRE.TripInfoHolder.TripStatus.equalsIgnoreCase("INITIAL")) {
				enterKM();
			} else {
				// Controle: nog openstaande ritacties
				if (MoRE.getInstance().hasUnfinishedTripActions(trip.DataSourceCode, trip.TripId)) {
					Dialog dialogLevelerAgain;
					dialogLevelerAgain = new AlertDialog.Builder(UIContext)
							.setIcon(R.drawable.alert_question)
							.setTitle(R.string.dialog_title_ControleOHW)
							.setMessage(R.string.dialog_text_ControleER2)
							.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											enterKM();
								        }
				            })
				            .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
				            	@Override
				            	public void onClick(DialogInterface dialog, int whichButton) {
				            		// Do nothing
				           		}
				            })
				            .create();
		        	// The text sizes are set after show(). getButton returns null until the dialog
		        	// has been shown, and the title view is looked up by name through
		        	// getIdentifier in the android package.
		        	dialogLevelerAgain.show();
		        	TextView textViewTitle = (TextView) dialogLevelerAgain.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		    		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    		TextView textViewMessage = (TextView) dialogLevelerAgain.findViewById(android.R.id.message);
		    		textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    		Button button = ((AlertDialog) dialogLevelerAgain).getButton(AlertDialog.BUTTON_POSITIVE);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
					button = ((AlertDialog) dialogLevelerAgain).getButton(AlertDialog.BUTTON_NEGATIVE);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
				} else {
					enterKM();
				}
			}
   		}
	};
	
	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
	    }
	};

	/**
	 * Builds a fresh km dialog on each call and points editTextKM at its field, so the watcher and
	 * hideKeyboard always work on the dialog currently showing. Cancel closes it without any
	 * change. OK goes straight to StartStopTrip unless iKM is below MoRE.LocalParKm.
	 */
	public void enterKM() {
		final Dialog dialogEnterKM = new Dialog(UIContext);
		dialogEnterKM.setContentView(R.layout.km_dialog);
		dialogEnterKM.setTitle(MoRE.res.getString(R.string.dialog_title_IngevenKM));
		dialogEnterKM.getWindow().setBackgroundDrawableResource(R.color.more_blue);
		editTextKM = (EditText) dialogEnterKM.findViewById(R.id.editTextKM);
		iKM = 0;
		editTextKM.addTextChangedListener(editTextKMWatcher);
		Button buttonCancel = (Button) dialogEnterKM.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(@SuppressWarnings("unused") View view) {
				// Ga terug naar vorige scherm
				hideKeyboard(editTextKM);
				dialogEnterKM.dismiss();
			}
    	});
		Button buttonOK = (Button) dialogEnterKM.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View view) {
				// Ga verder naar controle KM
				if (iKM < MoRE.LocalParKm) {
					// The km_current, km_prev and __TRUCKID__ placeholders in the message are
					// replaced through replaceAll, with both km values grouped by nf.
					String strMessage = MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current", nf.format(iKM)).replaceAll("km_prev", nf.format(MoRE.LocalParKm)).replaceAll("__TRUCKID__", MoRE.TruckId);
					String message = new String(strMessage);
					Dialog dialogKMControle;
					dialogKMControle = new AlertDialog.Builder(view.getContext())
							.setMessage(message)
							.setIcon(R.drawable.alert_question)
							.setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
							.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
										// Yes accepts the lower value, for example 149.000 entered
										// against a previous 150.000. It runs StartStopTrip and
										// closes the km dialog. No closes only the confirmation,
										// leaving the km dialog open so the value can be
										// corrected.
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// Start/stop Trip
											StartStopTrip();
											hideKeyboard(editTextKM);
											dialogEnterKM.dismiss();
								        }
				            })
				            .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
				            	@Override
				            	public void onClick(DialogInterface dialog, int whichButton) {
				            		// Do nothing
				           		}
				            })
				            .create();
					dialogKMControle.show();
		        	TextView textViewTitle = (TextView) dialogKMControle.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		    		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    		TextView textViewMessage = (TextView) dialogKMControle.findViewById(android.R.id.message);
		    		textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    		Button button = ((AlertDialog) dialogKMControle).getButton(AlertDialog.BUTTON_POSITIVE);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
					button = ((AlertDialog) dialogKMControle).getButton(AlertDialog.BUTTON_NEGATIVE);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
				} else {
					// Normaal Verzenden
					// Start/stop Trip
					StartStopTrip();
					hideKeyboard(editTextKM);
					dialogEnterKM.dismiss();
				}
			}
    	});
    	dialogEnterKM.show();
    	// The title view can be found only after show(); its id is looked up by the name "title"
    	// in the android package.
    	TextView textViewTitle = (TextView) dialogEnterKM.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	/**
	 * HIDE_NOT_ALWAYS hides the soft keyboard unless the user opened it explicitly. The window
	 * token comes from the given view, which must still be attached, so callers hide the keyboard
	 * before dismissing the dialog.
	 */
	public void hideKeyboard(View view) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm != null) {
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	
	/**
	 * Acts on the trip last copied into MoRE.TripInfoHolder and on iKM. clearLogData runs first so
	 * the activity holder starts empty. Start and end time are the same moment, and the activity
	 * is marked finished.
	 */
	private void StartStopTrip() {
		MoRE.getInstance().clearLogData();
		MoRE.ActivityInfoHolder.Km = iKM;
		MoRE.ActivityInfoHolder.StartDTT = System.currentTimeMillis();
		MoRE.ActivityInfoHolder.EndDTT = MoRE.ActivityInfoHolder.StartDTT;
		MoRE.ActivityInfoHolder.DataSourceCode = MoRE.TripInfoHolder.DataSourceCode;
		MoRE.ActivityInfoHolder.TripId = MoRE.TripInfoHolder.TripId;
		MoRE.ActivityInfoHolder.TripDescription = MoRE.TripInfoHolder.Description;
		MoRE.ActivityInfoHolder.finished = true;
		// This is the same status test the start/stop listener used, so the choice between
		// starting and stopping matches the one the tap made. Starting sets the running-trip
		// fields, which disables the start button of the other not-started rows when they are
		// rebound. Finishing clears those fields, and the query in fillDataTrip then leaves the
		// trip out once the cursor is requeried.
		if (MoRE.TripInfoHolder.TripStatus.isEmpty() || MoRE.TripInfoHolder.TripStatus.equalsIgnoreCase("INITIAL")) {
			MoRE.getInstance().updateTripStatus(null, MoRE.TripInfoHolder.DataSourceCode, MoRE.TripInfoHolder.TripId, "STARTED");
			// Zet MoRE.running...
			MoRE.RunningDataSourceCode = MoRE.ActivityInfoHolder.DataSourceCode;
			MoRE.RunningTripId = MoRE.ActivityInfoHolder.TripId;
			MoRE.ActivityInfoHolder.ActivityId = "BR";
		} else {
			MoRE.getInstance().updateTripStatus(null, MoRE.TripInfoHolder.DataSourceCode, MoRE.TripInfoHolder.TripId, "FINISHED");
			MoRE.ActivityInfoHolder.ActivityId = "ER";
			// Maak MoRE.running... leeg
			MoRE.RunningDataSourceCode = "";
			MoRE.RunningTripId = "";
		}
		// Both calls come after ActivityId has been set to BR or ER in the branch above.
		MoRE.getInstance().updateAppVars(MoRE.ActivityInfoHolder.ActivityId);
		MoRE.getInstance().storeActLogData();
	}
	
	private TextWatcher editTextKMWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// An empty field is not reformatted and sets iKM to 0.
			if (!s.toString().equalsIgnoreCase("")) {
				// The watcher is removed before setText, which would otherwise call
				// afterTextChanged again from inside itself. It is put back once the reformatted
				// text and cursor position are in place.
				editTextKM.removeTextChangedListener(editTextKMWatcher);
				
				// The grouping separators that nf added are stripped before parsing. For
				// example, "12.3454" becomes 123454 and is shown as "123.454" where the locale
				// groups with dots. Text that is not all digits after the separators are removed, or a
				// value above Integer.MAX_VALUE, makes parseInt throw NumberFormatException, and the
				// field then goes back to the last valid value.
				try {
					iKM = Integer.parseInt(s.toString().replace(String.valueOf(((DecimalFormat) nf).getDecimalFormatSymbols().getGroupingSeparator()), ""));
				} catch (NumberFormatException e) {
					Log.w(LOG_SOURCE, "KM niet geldig: " + s.toString());
				}
				editTextKM.setText(nf.format(iKM));
				// The cursor is moved to the end of the reformatted text, so further digits are
				// appended after the grouping separators that were just inserted.
				editTextKM.setSelection(editTextKM.getText().length());
				
				editTextKM.addTextChangedListener(editTextKMWatcher);
			} else {
				iKM = 0;
			}
		}
	};
	
}
