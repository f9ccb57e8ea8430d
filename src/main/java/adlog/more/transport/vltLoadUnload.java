/*
 * Runs a two-page form for a trip action whose activity id is LO or LA, either read-only (screen
 * mode INFO) or for finishing it (screen mode FINISH). Values come from the saved bundle or from
 * MoRE.ActivityInfoHolder in initVars and live in member fields. Each onResume rewrites every view
 * from those fields, so text watchers, storeEditFields and onActivityResult must update the fields
 * before the screen is left or redrawn. A one-second timer keeps the end time on the clock, and
 * touch-driven timers step the start or end time. Saving runs in HandleSaveTask, which writes the
 * fields into the MoRE holders, stores them and closes the activity.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.NothingSelectedSpinnerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the LoadUnload/Laden Lossen activity that handles the activities for the loading point or unloading point 
 * and the load or unload section
 * 
 */

public class vltLoadUnload extends Activity 

{

	/** Syslog TAG source*/
	private static final String LOG_SOURCE = vltLoadUnload.class.getSimpleName() + ": ";	
	/** Syslog TAG debug*/
	private static final String LOG_DEBUG = "[DEBUG]" + vltLoadUnload.class.getSimpleName() + ": ";

	private SharedPreferences Prefs;

	/** Start DTT Calendar Start Date Time*/
	private Calendar calStart= null;
	/** End DTT Calendar End Date Time*/
	private Calendar calEnd= null;
	/** InitializeDateTimeStart boolean*/
	private boolean InitializeDateTimeStart = true;	
	/** InitializeDateTimeEnd boolean*/
	private boolean InitializeDateTimeEnd = true;

	/** PDACleaning spinner adapter for spinnerReiniging*/
	private ArrayAdapter<String> PDACleaningAdapter;
	/** AdapterView for the PDACleaning*/
	Spinner spinnerReiniging;  
	/** Variables for the Spinner for PDACleaning*/
	String[] columnsPDACleaning = {"_id", "cleaningcode", "description"};
	/** PDACleaning provider Uri*/
	Uri uriPDACleaning = MoREContentProvider.CONTENT_URIPDACLEANING;
	/** Cursor for reading PDACleaning*/
	Cursor cursorPDACleaning = null;
	/** Position in the Cursor of the selected Spinner PDACleaning*/
	int positionPDACleaning = 0; 
	/** boolean to check for the first call of the PDACleaning spinner (initialization)*/
	boolean initializedSpinner = false;

	/** toll cost double*/
	double TolKosten = 0;
	/** weight int*/
	int Gewicht = 0;
	/** bon number*/
	String BonNummer = "";

	/** DataSourceCode of the trailer*/
	String OpleggerDataSourceCode = "";
	/** ID of the trailer*/
	String OpleggerId = "";
	/** License plate of the trailer*/
	String OpleggerKenteken = "";
	/** Description of the trailer*/
	String OpleggerOmschrijving = "";

	/** Toelichting*/
	String Toelichting = "";
	/** Cleaning code*/
	String CleaningCode = "";

	/** number format*/
	NumberFormat nf =  NumberFormat.getInstance();
	/**
	 * Save mode handed to HandleSaveTask by validateAndSave and mOKKMListener; the OK handler sets
	 * it to SAVEANDFINISH right before validating page 2.
	 */
	public String nextAction = "";


	/**
	 * Context for the remarks dialog and the progress dialogs; it is assigned in onCreate, so
	 * those dialogs can only be built once creation has finished.
	 */
	Context UIContext = null;
	/**
	 * Starts as an unshown dialog from onCreate; startProcessSave replaces it with the dialog it
	 * shows, and finishedProcessSave dismisses whatever this field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	/** Screen Mode*/
	String ScreenMode = ""; 	
	/** The page number of the screen (1 or 2)*/
	int ScreenPage = 1;
	/** The objects of Screen page 1*/ 
	TableLayout tableLayoutScreen1;
	/** The objects of Screen page 2 */
	TableLayout tableLayoutStartDTT, tableLayoutEndDTT,
	tableLayoutScreen2DataEntry1, tableLayoutScreen2DataEntry2; 
	/**
	 * Shows the trailer description and opens the trailer lookup; on LA page 2 in INFO mode it is
	 * disabled, so the trailer cannot change there.
	 */
	Button buttonTrailer;
	TableRow tableRowNameProduct;
	/** The objects of Screen a.s.r. screen layout specific stuff*/
	EditText editTextHeader1, editTextHeader2, editTextTrailerLicensePlate, editTextNameProduct, editTextTollCost, editTextInstructions,
	editTextDocumentNumber, editTextWeight, editTextActionRemarks, DateStartView, TimeStartView, DateEndView, TimeEndView; 
	/** The objects of the Header*/
	TextView ScreenTitle;
	/** The objects of the Buttons for Screen navigation*/
	Button buttonPrevScreen, buttonOK, buttonRemarks, buttonMediaFiles, buttonPrevStartTime, buttonNextStartTime, buttonPrevStartTimeFast, buttonNextStartTimeFast,
	buttonPrevEndTime, buttonNextEndTime, buttonPrevEndTimeFast, buttonNextEndTimeFast, buttonGo;

	/** Image view for the animated clock*/
	ImageView imgClock;
	/** The clock drawable*/
	AnimationDrawable aniClock;

	/** Timer for the actualtime*/
	Timer timerActualTime = null;
	/** Handler for the actualtime*/
	Handler handlerActualTime = new Handler();
	/** Timer for the stoptime*/
	Timer timerStopTime = null;
	/** Handler for the timer*/
	Handler handler = new Handler();
	/** The updateTimeTimerTask*/
	updateTimeTimerTask updTimeTimerTask; 
	/** The updateActualTimeTimerTask*/
	updateActualTimeTimerTask updActualTimeTimerTask; 
	/** boolean to check if timer is started*/
	boolean timerStarted = false;      
	/** signIncrement to increment or decrement  the minutes*/
	int signIncrement = 0;
	/** start boolean*/
	boolean startDateTime = false; 
	/** end boolean*/
	boolean endDateTime = false; 


	/** 
	 * Called when the activity is first created. 
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");

		super.onCreate(savedInstanceState);

		// The starting intent must carry extras with SCREENMODE; every title and layout branch
		// compares this value with INFO or FINISH.
		ScreenMode = getIntent().getExtras().getString("SCREENMODE");

		MoRE.getInstance().applyScreenConfig(getWindow());

		setContentView(R.layout.vlt_loadunload);

		// Order matters: initVars sets InitializeDateTimeStart before setScreenObjects reads it to
		// enable the end-time buttons, and setDateTimeModus needs the views and calendars that the
		// two calls before it prepare.
		initVars(savedInstanceState);
		setScreenObjects();
		setDateTimeModus();

		UIContext = this;

		// Gives progressDialog a value before any save starts; startProcessSave later swaps in the
		// dialog it actually shows.
		progressDialog = new ProgressDialog(this);

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

	}

	/**
	 * save screen before rotate or onpause
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);

		// Typed text is copied into the fields first so the bundle holds what is on screen; toll
		// cost and weight need no copy because their text watchers keep TolKosten and Gewicht
		// current.
		storeEditFields();

		outState.putDouble("TolKosten", TolKosten);
		outState.putInt("Gewicht", Gewicht);
		outState.putString("BonNummer", BonNummer);
		outState.putString("Toelichting", Toelichting);
		outState.putString("OpleggerDataSourceCode", OpleggerDataSourceCode);
		outState.putString("OpleggerId", OpleggerId);
		outState.putString("OpleggerKenteken", OpleggerKenteken);
		outState.putString("OpleggerOmschrijving", OpleggerOmschrijving);
		outState.putString("CleaningCode", CleaningCode);
		// Calendars are stored as epoch milliseconds and only when set; initVars reads a missing
		// key back as 0L and treats it as no time.
		if (calStart != null) outState.putLong("calStart", calStart.getTimeInMillis());
		if (calEnd != null) outState.putLong("calEnd", calEnd.getTimeInMillis());
		outState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
		outState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);

		outState.putString("CleaningCode", CleaningCode);

		// The spinner position and its first-callback flag are kept so the cleaning selection and
		// the listener resume in the same state after recreation.
		outState.putInt("positionPDACleaning", positionPDACleaning);
		outState.putBoolean("initializedSpinner", initializedSpinner);

	} 

	/**
	 * Copies only the document number and the remarks out of their views; toll cost and weight are
	 * kept by their watchers and the trailer by onActivityResult, so these two are the only fields
	 * displayInfo would otherwise lose.
	 */
	private void storeEditFields() {	

		BonNummer = editTextDocumentNumber.getText().toString(); 
		Toelichting = editTextActionRemarks.getText().toString(); 

	}

	@Override
	public void onResume() {
		super.onResume();

		//Read the Spinner Cleaning values
		readInfoPDACleaning();

		displayInfo();

	}

	/**
	 * onPause context
	 */
	@Override
	protected void onPause() { 
		super.onPause();
		// Keeps typed text in the fields, because the next onResume overwrites the views from
		// them.
		storeEditFields();
	}

	/**
	 * on exiting activity context
	 */
	@Override
	public void onDestroy() {

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");

		super.onDestroy();

		// Both timers are cancelled and purged so their tasks stop posting stepping and clock
		// updates to the handlers once the activity is gone.
		if (   updTimeTimerTask != null ){
			updTimeTimerTask = null;
		}
		if( timerStopTime != null ){
			timerStopTime.cancel();
			timerStopTime.purge();
		}
		timerStarted = false;

		if( updActualTimeTimerTask != null ){
			updActualTimeTimerTask = null;
			timerActualTime.cancel();
			timerActualTime.purge();
		}
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		// Leaves without saving; the caller receives RESULT_CANCELED with the action CANCELED.
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	/**
	 * Refills the spinner adapter from the cleaning rows sorted by description, so each adapter
	 * index equals the cursor position of the same row. positionPDACleaning becomes -1 when no
	 * CleaningCode is set, the position of the row whose cleaningcode matches it ignoring case,
	 * and otherwise keeps its earlier value; e.g. a code matching the second row gives 1, shown as
	 * spinner row 2.
	 */
	private void readInfoPDACleaning() {


		//get the records
		cursorPDACleaning = this.managedQuery(uriPDACleaning, columnsPDACleaning, null , null ,  "description"); 

		// Cleared on every call because onResume runs this again and the rows would otherwise be
		// added twice.
		PDACleaningAdapter.clear();

		if (cursorPDACleaning != null) {

			if (cursorPDACleaning.getCount() > 0) {

				cursorPDACleaning.moveToFirst();

				if (CleaningCode == null || CleaningCode.equalsIgnoreCase("")) {
					positionPDACleaning = -1;
				}

				//Add the Cleaning codes from the PDACleaning table
				do {
					PDACleaningAdapter.add(this.cursorPDACleaning.getString(this.cursorPDACleaning.getColumnIndex("description")));
					if (CleaningCode != null && CleaningCode.equalsIgnoreCase( this.cursorPDACleaning.getString(this.cursorPDACleaning.getColumnIndex("cleaningcode")))) {
						positionPDACleaning = this.cursorPDACleaning.getPosition();
					}
				} while (cursorPDACleaning.moveToNext());

			}

		}

		// Leaves the cursor on the selected row so later reads of cleaningcode take that row.
		if (positionPDACleaning != -1 ) {
			//go to the selected record
			cursorPDACleaning.moveToPosition(positionPDACleaning);
		}

	}

	private void initVars(Bundle savedInstanceState) {

		//get状態の回復のための値とボタンの状態
		positionPDACleaning = savedInstanceState != null ? savedInstanceState.getInt("positionPDACleaning") : positionPDACleaning;
		initializedSpinner = savedInstanceState != null ? savedInstanceState.getBoolean("initializedSpinner") : initializedSpinner;

		TolKosten = savedInstanceState != null ? savedInstanceState.getDouble("TolKosten") : MoRE.ActivityInfoHolder.TollCost.doubleValue();
		Gewicht = savedInstanceState != null ? savedInstanceState.getInt("Gewicht") : MoRE.ActivityInfoHolder.Weight;
		BonNummer = savedInstanceState != null ? savedInstanceState.getString("BonNummer") : MoRE.ActivityInfoHolder.DocumentNumber;
		OpleggerDataSourceCode = savedInstanceState != null ? savedInstanceState.getString("OpleggerDataSourceCode") : MoRE.ActivityInfoHolder.TrailerDataSourceCode;
		OpleggerId = savedInstanceState != null ? savedInstanceState.getString("OpleggerId") : MoRE.ActivityInfoHolder.TrailerId;
		OpleggerKenteken = savedInstanceState != null ? savedInstanceState.getString("OpleggerKenteken") : MoRE.ActivityInfoHolder.TrailerLicensePlate;
		OpleggerOmschrijving = savedInstanceState != null ? savedInstanceState.getString("OpleggerOmschrijving") : MoRE.ActivityInfoHolder.TrailerDescription;
		Toelichting = savedInstanceState != null ? savedInstanceState.getString("Toelichting") : MoRE.ActivityInfoHolder.TripActionRemarks;
		CleaningCode = savedInstanceState != null ? savedInstanceState.getString("CleaningCode") : MoRE.ActivityInfoHolder.CleaningCode;

		// A missing calStart key reads as 0L, so a start calendar that was null when the state was
		// saved falls back to the holder's StartDTT; 0 in either place means no start time yet.
		if (savedInstanceState != null && savedInstanceState.getLong("calStart") != 0L) {

			calStart =  Calendar.getInstance();
			calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));	

		} else {

			if (MoRE.ActivityInfoHolder.StartDTT != 0L) {

				calStart =  Calendar.getInstance();
				calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);

				// A start time already on record must not be reset to now by the first press of a
				// step button, so the initialize flag is cleared.
				InitializeDateTimeStart = false;

			}			

		}

		if (savedInstanceState != null && savedInstanceState.getLong("calEnd") != 0L) {

			calEnd =  Calendar.getInstance();
			calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));	

		} else {

			if (MoRE.ActivityInfoHolder.EndDTT != 0L) {

				calEnd =  Calendar.getInstance();
				calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);

				InitializeDateTimeEnd = false;

			}			

		}

		// Flags from the bundle override what the branches above set, so a recreated screen keeps
		// its earlier initialized state.
		InitializeDateTimeStart = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeStart") : InitializeDateTimeStart;
		InitializeDateTimeEnd = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeEnd") : InitializeDateTimeEnd;

	}

	/**
	 * setScreenObjects
	 */
	private void setScreenObjects() {

		// Every view reference is looked up before any is used; buildScreenLayout at the end of
		// this method depends on all of them.
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle); 		
		editTextHeader1 = (EditText) findViewById(R.id.editTextHeader1); 
		editTextHeader2 = (EditText) findViewById(R.id.editTextHeader2); 		
		tableLayoutScreen1 = (TableLayout) findViewById(R.id.tableLayoutScreen1); 		
		tableRowNameProduct = (TableRow) findViewById(R.id.tableRowNameProduct); 		
		editTextNameProduct = (EditText) findViewById(R.id.editTextNameProduct); 
		editTextInstructions = (EditText) findViewById(R.id.editTextInstructions); 		
		tableLayoutStartDTT = (TableLayout) findViewById(R.id.tableLayoutStartDTT); 		
		buttonPrevStartTime = (Button) findViewById(R.id.buttonPrevTime); 
		buttonNextStartTime = (Button) findViewById(R.id.buttonNextTime); 
		buttonPrevStartTimeFast = (Button) findViewById(R.id.buttonPrevTimeFast); 
		buttonNextStartTimeFast = (Button) findViewById(R.id.buttonNextTimeFast); 
		DateStartView = (EditText) findViewById(R.id.editTextDate); 
		TimeStartView = (EditText) findViewById(R.id.editTextTime); 		
		tableLayoutScreen2DataEntry1 = (TableLayout) findViewById(R.id.tableLayoutScreen2DataEntry1); 		
		editTextTollCost = (EditText) findViewById(R.id.editTextTollCost);		
		editTextWeight = (EditText) findViewById(R.id.editTextWeight); 	
		editTextDocumentNumber = (EditText) findViewById(R.id.editTextDocumentNumber); 
		editTextActionRemarks = (EditText) findViewById(R.id.editTextActionRemarks); 
		buttonGo  = (Button) findViewById(R.id.buttonGo);
		tableLayoutScreen2DataEntry2 = (TableLayout) findViewById(R.id.tableLayoutScreen2DataEntry2); 		
		buttonTrailer  = (Button) findViewById(R.id.buttonTrailer);
		editTextTrailerLicensePlate = (EditText) findViewById(R.id.editTextTrailerLicensePlate); 		
		tableLayoutEndDTT = (TableLayout) findViewById(R.id.tableLayoutEndDTT); 		
		DateEndView = (EditText) findViewById(R.id.editTextDateEnd); 
		TimeEndView = (EditText) findViewById(R.id.editTextTimeEnd); 
		buttonPrevEndTime = (Button) findViewById(R.id.buttonPrevEndTime); 
		buttonNextEndTime = (Button) findViewById(R.id.buttonNextEndTime); 
		buttonPrevEndTimeFast = (Button) findViewById(R.id.buttonPrevEndTimeFast); 
		buttonNextEndTimeFast = (Button) findViewById(R.id.buttonNextEndTimeFast); 
		spinnerReiniging = (Spinner) findViewById(R.id.spinnerReiniging); 
		// This adapter holds only descriptions; at setAdapter it is wrapped in
		// NothingSelectedSpinnerAdapter, which puts a nothing-selected row first, so spinner row =
		// cursor position + 1.
		PDACleaningAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text);		
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonOK = (Button) findViewById(R.id.iButtonOK);
		buttonRemarks = (Button) findViewById(R.id.buttonRemarks);		
		buttonMediaFiles = (Button) findViewById(R.id.buttonAddMedia);

		// The media button works only when MoRE.ModuleMedia is true.
		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

		// The date and time fields are display-only; the calendars change only through the step
		// buttons, their repeat timers and the clock timer.
		TimeStartView.setEnabled(false);
		DateStartView.setEnabled(false);

		TimeEndView.setEnabled(false);
		DateEndView.setEnabled(false);

		// The end-time step buttons stay disabled until a start time exists; initDateTimeStart
		// enables them when it first sets the start.
		if (InitializeDateTimeStart) {
			buttonPrevEndTime.setEnabled(false); 
			buttonNextEndTime.setEnabled(false); 
		} else {
			buttonPrevEndTime.setEnabled(true); 
			buttonNextEndTime.setEnabled(true); 
		}

		imgClock = (ImageView) findViewById(R.id.imageViewAniClock);
		imgClock.setBackgroundResource(R.drawable.aniclock);
		// The animation is taken from the ImageView background set just before;
		// onWindowFocusChanged starts it.
		aniClock = (AnimationDrawable) imgClock.getBackground();

		// Specify the layout to use when the list of choices appears
		PDACleaningAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinnerReiniging.setAdapter(new NothingSelectedSpinnerAdapter(PDACleaningAdapter, R.layout.pdacleaning_spinner_row_nothing_selected, this));

		// OnItemSelectedListener for the spinners
		spinnerReiniging.setOnItemSelectedListener(spinnerPDACleaningListener);

		// Each fast button gets a touch listener that starts a repeating timer while pressed and a
		// click listener that stops it; the touch listener calls the click listener itself on
		// release or cancel.
		buttonPrevStartTimeFast.setOnTouchListener(this.buttonOnTouchPrevStartTimeFastListener);
		buttonPrevStartTimeFast.setOnClickListener(this.buttonPrevStartTimeFastListener);

		buttonNextStartTimeFast.setOnTouchListener(this.buttonOnTouchNextStartTimeFastListener);
		buttonNextStartTimeFast.setOnClickListener(this.buttonNextStartTimeFastListener);

		buttonPrevEndTimeFast.setOnTouchListener(this.buttonOnTouchPrevEndTimeFastListener);
		buttonPrevEndTimeFast.setOnClickListener(this.buttonPrevEndTimeFastListener);

		buttonNextEndTimeFast.setOnTouchListener(this.buttonOnTouchNextEndTimeFastListener);
		buttonNextEndTimeFast.setOnClickListener(this.buttonNextEndTimeFastListener);

		//Add listeners for buttons
		buttonPrevStartTime.setOnClickListener(buttonPrevStartTimeListener); 
		buttonNextStartTime.setOnClickListener(buttonNextStartTimeListener); 
		buttonPrevEndTime.setOnClickListener(buttonPrevEndTimeListener); 
		buttonNextEndTime.setOnClickListener(buttonNextEndTimeListener); 
		// The toll cost watcher writes TolKosten and reformats the text as a euro amount on every
		// edit.
		editTextTollCost.addTextChangedListener(new NumberTextWatcher(editTextTollCost,"#,###.##")); 
		editTextWeight.addTextChangedListener(editTextWeightWatcher); 
		buttonGo.setOnClickListener(buttonGoListener);
		buttonTrailer.setOnClickListener(buttonTrailerListener);

		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonRemarks.setOnClickListener(buttonRemarksListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);		
		buttonOK.setOnClickListener(buttonOKListener);

		// Called last, because it shows or hides views according to ScreenPage, ScreenMode and the
		// activity id.
		buildScreenLayout();

	}

	private void setDateTimeModus() {

		// All eight step buttons are hidden, so in this mode the start time is set by
		// initialization and the end time by the clock timer.
		buttonPrevStartTime.setVisibility(View.GONE);
		buttonNextStartTime.setVisibility(View.GONE);
		buttonPrevStartTimeFast.setVisibility(View.GONE);
		buttonNextStartTimeFast.setVisibility(View.GONE);

		buttonPrevEndTime.setVisibility(View.GONE);
		buttonNextEndTime.setVisibility(View.GONE);
		buttonPrevEndTimeFast.setVisibility(View.GONE);
		buttonNextEndTimeFast.setVisibility(View.GONE);

		// The start is set to now only when the holder has no start time and the initialize flag
		// is still set.
		if (MoRE.ActivityInfoHolder.StartDTT == 0L) {
			initDateTimeStart();
		}
		initDateTimeEnd();

		imgClock.setVisibility(View.VISIBLE);  

		// Runs at once and then every 1000 ms; each run sets calEnd to the current time, so the
		// end field follows the clock while the screen is open.
		timerActualTime =  new Timer();
		updActualTimeTimerTask = new updateActualTimeTimerTask();
		timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		// The clock animation is started here, once the window exists, rather than in onCreate; it
		// runs on both gaining and losing focus.
		aniClock.start();
	}

	private void buildScreenLayout() {

		//ReadOnly all EditTexts
		editTextHeader1.setEnabled(false);
		editTextHeader1.setFocusable(false);
		editTextHeader2.setEnabled(false);
		editTextHeader2.setFocusable(false);
		editTextNameProduct.setEnabled(false);
		editTextNameProduct.setFocusable(false);
		editTextInstructions.setEnabled(false);
		editTextInstructions.setFocusable(false);
		editTextTrailerLicensePlate.setEnabled(false);
		editTextTrailerLicensePlate.setFocusable(false);

		// At most one of the four blocks below runs: page 1 or 2 combined with activity id LO or
		// LA. For any other id only the read-only header settings above are applied.
		if ( ScreenPage == 1 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO")) {

			// INFO mode relabels the back button, hides remarks, media and the start time, and
			// clears the instruction hint; FINISH mode shows the start time instead.
			if (ScreenMode.equalsIgnoreCase("INFO")) {				
				buttonPrevScreen.setText(MoRE.res.getString(R.string.button_Terug));
				buttonRemarks.setVisibility(View.GONE);
				buttonMediaFiles.setVisibility(View.GONE);
				tableLayoutStartDTT.setVisibility(View.GONE); 
				editTextInstructions.setHint("");
			} else {
				buttonPrevScreen.setText("");
				tableLayoutStartDTT.setVisibility(View.VISIBLE); 
			}

			// On page 1 the OK button acts as next page.
			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);				
			buttonOK.setText(MoRE.res.getString(R.string.button_Verder));

			tableLayoutScreen1.setVisibility(View.VISIBLE); 
			editTextInstructions.setVisibility(View.VISIBLE); 

			tableLayoutScreen2DataEntry1.setVisibility(View.GONE); 
			tableLayoutScreen2DataEntry2.setVisibility(View.GONE); 
			tableLayoutEndDTT.setVisibility(View.GONE); 

		}

		if ( ScreenPage == 2 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO")) {

			// INFO on page 2 makes weight, toll cost and remarks read-only, hides the end time and
			// keyboard button, and turns OK into a plain OK that only closes the screen.
			if (ScreenMode.equalsIgnoreCase("INFO")) {
				buttonPrevScreen.setText(MoRE.res.getString(R.string.button_Terug));
				buttonRemarks.setVisibility(View.GONE);
				buttonMediaFiles.setVisibility(View.GONE);
				editTextActionRemarks.setFocusable(false);
				buttonGo.setVisibility(View.GONE);
				tableLayoutEndDTT.setVisibility(View.GONE); 				
				buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_ok), null);				
				buttonOK.setText(MoRE.res.getString(R.string.dialog_button_OK));	
				editTextWeight.setEnabled(false);
				editTextWeight.setFocusable(false);
				editTextWeight.setHint("");
				editTextTollCost.setEnabled(false);
				editTextTollCost.setFocusable(false);
				editTextTollCost.setHint("");
				editTextActionRemarks.setEnabled(false);
				editTextActionRemarks.setFocusable(false);
				editTextActionRemarks.setHint("");

			} else {

				buttonPrevScreen.setText("");
				editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LossenInfo));

				// In FINISH mode OK becomes the finish action and the end time block is shown for
				// checking before saving.
				buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.act_einde_rit), null);				
				buttonOK.setText(MoRE.res.getString(R.string.field_Gereedmelden));				

				tableLayoutEndDTT.setVisibility(View.VISIBLE); 

			}

			tableLayoutScreen1.setVisibility(View.GONE); 
			tableLayoutStartDTT.setVisibility(View.GONE); 
			tableLayoutScreen2DataEntry1.setVisibility(View.VISIBLE); 

			// LO page 2 shows the weight and hides both the document number and the trailer table.
			editTextWeight.setVisibility(View.VISIBLE); 
			editTextDocumentNumber.setVisibility(View.GONE); 
			tableLayoutScreen2DataEntry2.setVisibility(View.GONE); 

		}

		if ( ScreenPage == 1 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")) {

			if (ScreenMode.equalsIgnoreCase("INFO")) {				
				buttonPrevScreen.setText(MoRE.res.getString(R.string.button_Terug));
				buttonRemarks.setVisibility(View.GONE);
				buttonMediaFiles.setVisibility(View.GONE);
				tableLayoutStartDTT.setVisibility(View.GONE); 
				editTextInstructions.setHint("");
			} else {
				buttonPrevScreen.setText("");
				tableLayoutStartDTT.setVisibility(View.VISIBLE); 
			}

			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);				
			buttonOK.setText(MoRE.res.getString(R.string.button_Verder));

			tableLayoutScreen1.setVisibility(View.VISIBLE); 
			editTextInstructions.setVisibility(View.VISIBLE); 

			tableLayoutScreen2DataEntry1.setVisibility(View.GONE); 
			tableLayoutScreen2DataEntry2.setVisibility(View.GONE); 
			tableLayoutEndDTT.setVisibility(View.GONE); 

		}

		// LA page 2 shows the document number and the trailer table and hides the weight.
		if ( ScreenPage == 2 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")) {

			if (ScreenMode.equalsIgnoreCase("INFO")) {
				buttonPrevScreen.setText(MoRE.res.getString(R.string.button_Terug));
				buttonRemarks.setVisibility(View.GONE);
				buttonMediaFiles.setVisibility(View.GONE);
				editTextActionRemarks.setFocusable(false);
				buttonGo.setVisibility(View.GONE);
				tableLayoutEndDTT.setVisibility(View.GONE); 				
				buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_ok), null);				
				buttonOK.setText(MoRE.res.getString(R.string.dialog_button_OK));	
				editTextDocumentNumber.setEnabled(false);
				editTextDocumentNumber.setFocusable(false);
				editTextDocumentNumber.setHint("");
				editTextTollCost.setEnabled(false);

				editTextTollCost.setFocusable(false);
				editTextTollCost.setHint("");
				editTextActionRemarks.setEnabled(false);
				editTextActionRemarks.setFocusable(false);
				editTextActionRemarks.setHint("");
				buttonTrailer.setEnabled(false);

			} else {

				buttonPrevScreen.setText("");
				editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LaadInfo));

				buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.act_einde_rit), null);				
				buttonOK.setText(MoRE.res.getString(R.string.field_Gereedmelden));				

				tableLayoutEndDTT.setVisibility(View.VISIBLE); 
			}

			tableLayoutScreen1.setVisibility(View.GONE); 
			tableLayoutStartDTT.setVisibility(View.GONE); 
			tableLayoutScreen2DataEntry1.setVisibility(View.VISIBLE); 

			editTextWeight.setVisibility(View.GONE); 
			editTextDocumentNumber.setVisibility(View.VISIBLE); 
			tableLayoutScreen2DataEntry2.setVisibility(View.VISIBLE); 

		}

	}

	/**
	 * displayInfo
	 */
	private void displayInfo() {
		// Rewrites the title and every field from the member variables and
		// MoRE.TripActionInfoHolder; it is called on every resume and page change.
		String Header = "";

		if (ScreenMode.equalsIgnoreCase("FINISH")) {
			Header = MoRE.res.getString(R.string.screen_GereedmeldenRitActie);
		}

		if (ScreenMode.equalsIgnoreCase("INFO")) {
			Header = MoRE.res.getString(R.string.screen_InfoRitActie);
		}
		// E.g. FINISH mode on page 2 gives the finish title plus " 2/2"; a mode that is neither
		// FINISH nor INFO leaves only the page suffix.
		if (ScreenPage == 1 ) {
			Header += " 1/2";
		} else {
			Header += " 2/2";
		}
		ScreenTitle.setText(Header); //Set activity type

		editTextHeader1.setText(MoRE.TripActionInfoHolder.Info1);
		editTextHeader2.setText(MoRE.TripActionInfoHolder.Info2);
		// Names shorter than 20 characters are kept; longer ones are cut to the first 19, so a
		// 25-character name shows 19 characters, as does a name of exactly 20.
		String LocationName = MoRE.TripActionInfoHolder.Name.length() < 20 ? MoRE.TripActionInfoHolder.Name : MoRE.TripActionInfoHolder.Name.substring(0, 19);
		editTextNameProduct.setText(LocationName + " " + MoRE.TripActionInfoHolder.ProductDescription);
		editTextInstructions.setText(MoRE.TripActionInfoHolder.Instructions);

		if (TolKosten > 0) {
			// Setting this text fires NumberTextWatcher, which parses it back into TolKosten and
			// reshows it with a euro sign; with English symbols 1234.5 becomes "€1,234.5".
			editTextTollCost.setText(nf.format(TolKosten));
		} else {
			editTextTollCost.setText("");
		}

		if (Gewicht > 0) {
			// Setting this text fires the weight watcher, which parses and reformats it again.
			editTextWeight.setText(nf.format(Gewicht)); 
		} else {
			editTextWeight.setText("");
		}

		editTextDocumentNumber.setText(BonNummer);
		editTextActionRemarks.setText(Toelichting);

		buttonTrailer.setText(OpleggerOmschrijving);
		editTextTrailerLicensePlate.setText(OpleggerKenteken);

		// An unset calendar leaves its date field empty, which validateAndSave refuses.
		if (calStart != null) {			
			viewDateTimeStart();
		} else {
			DateStartView.setText("");		
			TimeStartView.setText("");									
		}

		if (calEnd != null) {			
			viewDateTimeEnd();
		} else {
			DateEndView.setText("");		
			TimeEndView.setText("");									
		}

		// Position -1 (nothing chosen) leaves the spinner alone; otherwise the cursor row's code
		// becomes CleaningCode and the spinner row is position + 1 because of the nothing-selected
		// row.
		if (positionPDACleaning  != -1) {
			//go to the selected record
			if (cursorPDACleaning != null) {
				if (cursorPDACleaning.getCount() > 0) {
					cursorPDACleaning.moveToPosition(positionPDACleaning); 
					CleaningCode = cursorPDACleaning.getString(cursorPDACleaning.getColumnIndex("cleaningcode"));
					spinnerReiniging.setSelection(positionPDACleaning + 1);
				}
			}
		}

	}

	/**
	 * validateAndSave actions and entered fields
	 */
	private void validateAndSave(View view) {

		// Copies typed text first so the task saves what is on screen. Both date fields must be
		// non-empty and the start must not lie after the end before HandleSaveTask runs with
		// nextAction.
		storeEditFields();

		clearNotUsedFields();

		String MessageTitle = "";
		boolean DateTimeValid = true;

		// The date fields are filled only by viewDateTimeStart and viewDateTimeEnd, so a non-empty
		// field means its calendar is set; the comparison further down depends on that.
		if ("".equalsIgnoreCase(DateStartView.getText().toString())) {
			MessageTitle = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			DateTimeValid = false;
		}

		if ("".equalsIgnoreCase(DateEndView.getText().toString())) {
			MessageTitle = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			DateTimeValid = false;
		}

		// Both empty checks set the same title, so one dialog appears whichever field is missing.
		if (DateTimeValid == false) {

			MessageTitle = new String(MessageTitle);	

			Dialog pekMessage =  new AlertDialog.Builder(view.getContext())							
			.setIcon(R.drawable.alert_error)
			.setTitle(MessageTitle)
			.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.create();

			pekMessage.show();

			((TextView) pekMessage.findViewById(MoRE.res.getIdentifier( "alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	
			// The title and button views exist only after show(), so their text is resized here;
			// the title is found through the platform id alertTitle.
			Button btnOk = ((AlertDialog) pekMessage).getButton(DialogInterface.BUTTON_POSITIVE);
			btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );				

			return;

		}

		// Equal start and end are accepted; only a start later than the end is refused, e.g. start
		// 14:05 with end 14:00.
		if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {

			Dialog pekMessage2 =  new AlertDialog.Builder(view.getContext())							
			.setIcon(R.drawable.alert_error)				
			.setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
			.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.create();

			pekMessage2.show();

			((TextView) pekMessage2.findViewById(MoRE.res.getIdentifier( "alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	
			Button btnOk = ((AlertDialog) pekMessage2).getButton(DialogInterface.BUTTON_POSITIVE);
			btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );				

			return;
		}

		// The progress dialog is shown before the task starts; onPostExecute dismisses it and
		// finishes the activity.
		HandleSaveTask EindeRit = new HandleSaveTask();

		startProcessSave();

		EindeRit.execute(nextAction );

	}

	/**
	 * Result of the trailer lookup
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the trailer lookup. A cancel keeps the current trailer; otherwise the
		// four trailer fields are replaced and shown by displayInfo in the onResume that Android
		// runs after this callback.
		if (requestCode == 0) {

			if (resultCode == RESULT_CANCELED) {
				return;
			}

			OpleggerDataSourceCode = data.getStringExtra("TRAILERDATASOURCECODE");
			OpleggerId = data.getStringExtra("TRAILERID");
			OpleggerOmschrijving = data.getStringExtra("TRAILERDESCRIPTION");
			OpleggerKenteken = data.getStringExtra("TRAILERLICENSEPLATE");

		}

	}

	/**
	 * hide keyboard when focus outside of a text field
	 */
	private View.OnClickListener buttonGoListener = new View.OnClickListener() { 		 

		public void onClick(View v) {

			v.getContext();
			// Hides the soft keyboard for whichever view has focus; with no focused view nothing
			// happens.
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);

			if ((imm != null) && (getCurrentFocus() != null)) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}

	};

	/**
	 * call lookup to select trailer
	 */
	private View.OnClickListener buttonTrailerListener = new View.OnClickListener() { 		 

		public void onClick(View v) {

			//EditFields
			storeEditFields(); 

			Intent lookup = new Intent();
			lookup.setClass(vltLoadUnload.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + lookup.getComponent().getClassName());

			//set the parameters to call the Lookup activity			
			lookup.putExtra("LOOKUPFOR", "TRAILER");
			// These extras ask Lookup for a trailer; its answer returns to onActivityResult under
			// request code 0.
			lookup.putExtra("LOOKUPTYPE", 2);
			lookup.putExtra("LOOKUPDATASOURCE", "VLT");

			//call the Lookup activity
			startActivityForResult(lookup, 0);	

		}
	};

	private View.OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The first press sets the start to now instead of stepping; later presses move it 5
			// minutes back, e.g. 14:02 becomes 13:57, and Calendar.add carries the date back
			// across midnight.
			if (InitializeDateTimeStart) { 
				initDateTimeStart();
				viewDateTimeStart();
			} else {

				calStart.add(Calendar.MINUTE, -5);
				viewDateTimeStart();
			}

		}

	};

	private View.OnClickListener buttonNextStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Same as the previous-start handler but 5 minutes forward, e.g. 23:58 becomes 00:03
			// on the next day.
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			} else {
				calStart.add(Calendar.MINUTE, 5);
				viewDateTimeStart();
			}

		}

	};

	private View.OnClickListener buttonPrevEndTimeListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The first press sets the end to now; later presses move it 5 minutes back.
			if (InitializeDateTimeEnd) { 
				initDateTimeEnd();
				viewDateTimeEnd();
			} else {

				calEnd.add(Calendar.MINUTE, -5);
				viewDateTimeEnd();
			}

		}

	};

	private View.OnClickListener buttonNextEndTimeListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The first press sets the end to now; later presses move it 5 minutes forward.
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			} else {
				calEnd.add(Calendar.MINUTE, 5);
				viewDateTimeEnd();
			}

		}

	};

	/**
	 * Gewicht opmaken met scheidingstekens voor duizendtallen
	 */
	private TextWatcher editTextWeightWatcher = new TextWatcher() { 		 

		public void afterTextChanged(Editable s) { 

			// Empty text sets the weight to 0 and skips reformatting, so the field can be cleared
			// completely.
			if (!s.toString().equalsIgnoreCase(""))
			{
				// The listener is removed while the text is rewritten so setText does not re-enter
				// this method, and added back afterwards.
				editTextWeight.removeTextChangedListener(editTextWeightWatcher);

				// Only the grouping separator of nf is removed before parsing, so "12.500" gives
				// 12500 where the locale groups with dots, which is shown again in the grouping of nf.
				// A value above Integer.MAX_VALUE keeps the last valid value.
				try {
					Gewicht =  Integer.parseInt(s.toString().replace(String.valueOf(((DecimalFormat) nf).getDecimalFormatSymbols().getGroupingSeparator()), ""));
				} catch (NumberFormatException e) {
					MoRE.writeToLog(LOG_SOURCE + "Gewicht niet geldig: " + s.toString());
				}
				editTextWeight.setText(nf.format(Gewicht));
				// setText resets the cursor, so it is placed at the end for further typing.
				editTextWeight.setSelection(editTextWeight.getText().length());
				editTextWeight.addTextChangedListener(editTextWeightWatcher);

			} else {
				Gewicht = 0;
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) { 
		}                


	};

	private View.OnTouchListener buttonOnTouchPrevStartTimeFastListener = new View.OnTouchListener()  {

		public boolean onTouch(View view, MotionEvent event) {
			// Release or cancel stops the repeat through the click listener; any other event (down
			// or move) initializes the start if needed and then starts the repeat once.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevStartTimeFastListener.onClick(view);
				return false;
			}

			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}

			// onTouch fires for every motion event of one press, so this flag makes sure only one
			// repeating timer is started. Returning false lets the click that follows on release
			// still arrive; a release or cancel stops the timer above.
			if ( !timerStarted ){
				// Direction -1 on the start time: every MoRE.FastUpdateStepsMs ms, with the first
				// tick at once, calStart moves back by MoRE.FastUpdateValueMin minutes.
				signIncrement = -1;
				startDateTime = true;
				endDateTime = false;
				// A new Timer is made for each press because a cancelled java.util.Timer cannot
				// schedule again.
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}

			return false;
		}		

	};

	private View.OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Stops the repeat only if one runs; cancel and purge drop the scheduled task and
			// clearing timerStarted lets the next press start a new one.
			if( timerStarted ){
				if (   updTimeTimerTask != null ){
					updTimeTimerTask = null;
				}
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;				
			}

		}

	};

	private View.OnTouchListener buttonOnTouchNextStartTimeFastListener = new View.OnTouchListener()  {

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextStartTimeFastListener.onClick(view);
				return false;
			}

			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}

			if ( !timerStarted ){
				// Direction +1 on the start time: each tick moves calStart forward by
				// MoRE.FastUpdateValueMin minutes.
				signIncrement = 1;
				startDateTime = true;
				endDateTime = false;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}

			return false;
		}		

	};

	private View.OnClickListener buttonNextStartTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {

			if( timerStarted ){
				if (   updTimeTimerTask != null ){
					updTimeTimerTask = null;
				}
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;				
			}

		}

	};

	private View.OnTouchListener buttonOnTouchPrevEndTimeFastListener = new View.OnTouchListener()  {

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevEndTimeFastListener.onClick(view);
				return false;
			}

			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}

			if ( !timerStarted ){
				// Direction -1 on the end time: each tick moves calEnd back by
				// MoRE.FastUpdateValueMin minutes.
				signIncrement = -1;
				startDateTime = false;
				endDateTime = true;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}
			return false;
		}		

	};

	private View.OnClickListener buttonPrevEndTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {

			if( timerStarted ){
				if (   updTimeTimerTask != null ){
					updTimeTimerTask = null;
				}
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;				
			}

		}

	};

	private View.OnTouchListener buttonOnTouchNextEndTimeFastListener = new View.OnTouchListener()  {

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextEndTimeFastListener.onClick(view);
				return false;
			}

			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}

			if ( !timerStarted ){
				// Direction +1 on the end time: each tick moves calEnd forward by
				// MoRE.FastUpdateValueMin minutes.
				signIncrement = 1;
				startDateTime = false;
				endDateTime = true;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}
			return false;
		}		

	};

	private View.OnClickListener buttonNextEndTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {

			if( timerStarted ){
				if (   updTimeTimerTask != null ){
					updTimeTimerTask = null;
				}
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;				
			}

		}

	};

	/**
	 * Previous screen / back
	 */
	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() { 		 

		public void onClick(View v) {

			// The page-1 checks come before the page change, so a press on page 2 only returns to
			// page 1 and does not also run the page-1 actions.
			if (ScreenPage == 1 && ScreenMode.equalsIgnoreCase("INFO")) {
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
				finish();
			}

			if (ScreenPage == 1 && ScreenMode.equalsIgnoreCase("FINISH")) {				
				// Back on page 1 in FINISH mode asks whether to save or delete; either answer runs
				// HandleSaveTask, which closes the screen.
				handleSaveYesNo(v.getContext());
			}

			// The layout and the title are rebuilt here; the field values are kept.
			if (ScreenPage == 2) {
				ScreenPage = 1;
				buildScreenLayout();
				// Text typed on page 2 is copied before displayInfo rewrites the views from the
				// fields.
				storeEditFields();
				displayInfo();
			}

		}
	};

	/**
	 * ButtonRemarks listener
	 */
	private View.OnClickListener buttonRemarksListener = new View.OnClickListener() { 		 
		public void onClick(View v) {
			startOpmerkingen();
		}
	};	
	/**
	 * ButtonMediaFiles listener
	 */
	private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener() { 		 
		public void onClick(View v) {

			Intent mediaOverview = new Intent();
			mediaOverview.setClass(vltLoadUnload.this, MediaOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + mediaOverview.getComponent().getClassName());			
			// The media overview is started with STARTEDFROM -1 and without a result request, so
			// nothing comes back to this screen.
			mediaOverview.putExtra("STARTEDFROM", -1);          			
			startActivity(mediaOverview);

		}
	};	
	/**
	 * Button OK
	 */
	private View.OnClickListener buttonOKListener = new View.OnClickListener() { 		 

		public void onClick(View v) {

			// Page 1 only moves to page 2; the return keeps the page-2 branches below from running
			// in the same press.
			if (ScreenPage == 1) {
				ScreenPage = 2;
				buildScreenLayout();
				storeEditFields();
				displayInfo();
				return;				
			}

			if (ScreenMode.equalsIgnoreCase("INFO") == false && ScreenPage == 2) {
				// Editing mode on page 2 saves with SAVEANDFINISH once validateAndSave accepts the
				// times.
				nextAction = "SAVEANDFINISH"; 

				validateAndSave(v);

			}

			// INFO mode on page 2 closes the screen without saving.
			if (ScreenMode.equalsIgnoreCase("INFO") && ScreenPage == 2) {				
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
				finish(); 
			}

		}
	};	

	/**
	 * spinnerPDACleaningListener
	 */
	private AdapterView.OnItemSelectedListener spinnerPDACleaningListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int  pos, long id) {			


			// The first callback comes from the spinner being set up, not from the user, and is
			// skipped; initializedSpinner is kept in the bundle, so a recreated screen does not
			// skip again.
			if (initializedSpinner) {

				positionPDACleaning = pos - 1; //internally pos would be 0 when selection is nothing and 1 when first value is selected, so we first decrease by 1.

				// Choosing the nothing row gives -1 and leaves CleaningCode as it was; any other
				// row takes the code from the cursor row with the same position.
				if (positionPDACleaning != -1) {

					cursorPDACleaning.moveToPosition(positionPDACleaning);
					CleaningCode = cursorPDACleaning.getString(cursorPDACleaning.getColumnIndex("cleaningcode"));

				} 


			} else {
				initializedSpinner = true;
			}


		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}; 

	/**
	 * Handle the Save action yes or no. 
	 */
	public void handleSaveYesNo(final Context context) {

		// Offers two exits from a screen that is being finished: save the entered values and mark
		// the action started, or delete them and reset the action.
		Dialog pekMessage =  new AlertDialog.Builder(context)							

		.setIcon(R.drawable.alert_question)
		.setTitle(R.string.dialog_title_GegevensBewaren)
		.setMessage(R.string.dialog_text_GegevensBewaren)				

		.setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// User wants To SAVE

				storeEditFields();

				HandleSaveTask TaakAfgehandeld = new HandleSaveTask();

				startProcessSave();

				// SAVE records the start time and marks the action STARTED only in FINISH mode;
				// the entered values are saved in either mode.
				TaakAfgehandeld.execute("SAVE"); 

			}
		})

		.setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, int whichButton) { 
				// User wants To DELETE
				HandleSaveTask TaakAfgehandeld = new HandleSaveTask();

				startProcessSave();

				// CLEAR resets the holder values, deletes the media info and sets the action back
				// to INITIAL.
				TaakAfgehandeld.execute("CLEAR"); 
			}

		}) 

		.create(); 

		pekMessage.show();

		//レイアウトの変更に合わせて、フォントサイズの変更を行う。
		((TextView) pekMessage.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	
		((TextView) pekMessage.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	
		// The dialog views exist only after show(), so title, message and both buttons are resized
		// here.
		Button btnOk = ((AlertDialog) pekMessage).getButton(DialogInterface.BUTTON_POSITIVE);
		btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	
		Button btnRemove = ((AlertDialog) pekMessage).getButton(DialogInterface.BUTTON_NEGATIVE);
		btnRemove.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );	

	}

	private void clearNotUsedFields() {




	}


	/**
	 * Start Opmerkingen
	 */
	public void startOpmerkingen() {

		// The remarks are edited straight in MoRE.ActivityInfoHolder.TextRemarks, outside
		// HandleSaveTask: OK writes the text, Cancel discards it, and both hide the keyboard
		// before closing.
		final Dialog dRemarks = new Dialog(UIContext);
		dRemarks.setContentView(R.layout.remarks_dialog);
		dRemarks.setTitle(MoRE.res.getString(R.string.screen_GereedmeldenRitActie) + " " + MoRE.res.getString(R.string.field_Opmerkingen));	 
		dRemarks.getWindow().setBackgroundDrawableResource(R.color.more_blue);

		//set initial 
		final EditText text =(EditText) dRemarks.findViewById(R.id.editTextRemarks); 
		text.setText(MoRE.ActivityInfoHolder.TextRemarks);

		Button btnCancel = (Button) dRemarks.findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(text);
				dRemarks.dismiss();
			}
		});

		Button btnOK = (Button) dRemarks.findViewById(R.id.buttonOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
				hideKeyboard(text);
				dRemarks.dismiss();
			}
		});

		dRemarks.show();

		((TextView) dRemarks.findViewById(MoRE.res.getIdentifier( "title", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension( R.dimen.field_lbl_text) );

	}

	public void hideKeyboard(View v) {

		v.getContext();
		// Hides the keyboard using the window token of the given view; if the input service is
		// missing nothing happens.
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * startProcessSave.
	 */
	public void startProcessSave() {

		// Every caller in this file runs on the UI thread, so runOnUiThread shows the dialog
		// immediately, before the save task is started.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//ProgressDialogを表示する
				progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave) );

			}
		});

	}


	/**
	 * finishedProcessSave.
	 */
	public void finishedProcessSave() {

		// Called from onPostExecute; it dismisses the dialog last shown by startProcessSave.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//ProgressDialogを閉じる
				progressDialog.dismiss();

			}
		});

	}

	/**
	 * OK button.
	 */
	private DialogInterface.OnClickListener mOKKMListener = new DialogInterface.OnClickListener() {
		// Dialog handler that shows the progress dialog and runs HandleSaveTask with the current
		// nextAction.
		public void onClick(DialogInterface dialog, int which) {

			HandleSaveTask Weiter = new HandleSaveTask();

			startProcessSave();					

			Weiter.execute(nextAction); 

		}
	};	

	/**
	 * Formats the toll cost field while the user types and keeps TolKosten equal to the parsed
	 * amount. onTextChanged records whether the text has a decimal separator and how many zeros
	 * end the fraction; afterTextChanged, which runs after it for the same edit, reparses,
	 * reformats with a euro sign and restores the cursor.
	 */
	public class NumberTextWatcher implements TextWatcher {
		private final DecimalFormat df;
		private final DecimalFormat dfnd;
		private final EditText et;
		private boolean hasFractionalPart;

		public NumberTextWatcher(EditText editText, String pattern) {
			super();

			// The separator is always shown so "12." keeps its decimal separator while the user
			// goes on to type decimals.
			df = new DecimalFormat(pattern);
			df.setDecimalSeparatorAlwaysShown(true);
			// Used for amounts without a fraction, always with two decimals: 12 becomes "12.00"
			// with English symbols.
			dfnd = new DecimalFormat("#,###.00");				

			et = editText;
			hasFractionalPart = false;
		}

		@SuppressWarnings("unused")
		public void afterTextChanged(Editable s) {

			et.removeTextChangedListener(this);

			if (s != null && !s.toString().isEmpty()) {

				try {
					int inilen, endlen;
					inilen = et.getText().length();

					// Grouping separators and the euro sign are removed before parsing, since the
					// watcher itself adds both.
					String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "").replace("€", "");

					Number n = df.parse(v);
					// Cut down, not rounded, to two decimals: 12.349 becomes 12.34.
					TolKosten = BigDecimal.valueOf(n.doubleValue()).setScale(2, RoundingMode.FLOOR).doubleValue();

					int cp = et.getSelectionStart();

					// DecimalFormat drops trailing zeros, so the zeros counted in onTextChanged
					// are added back: typing "12.50" shows "12.5" plus "0", giving "€12.50".
					if (hasFractionalPart) {
						StringBuilder trailingZeros = new StringBuilder();
						while (trailingZeroCount-- > 0)
							trailingZeros.append('0');
						et.setText(df.format(TolKosten) + trailingZeros.toString());
					} else {
						et.setText(dfnd.format(TolKosten));
					}
					// The euro sign is prefixed after formatting, so it is never part of the
					// pattern and the next parse strips it.
					et.setText("€".concat(et.getText().toString()));

					endlen = et.getText().length();
					// The cursor moves by the change in length, e.g. one right when a grouping
					// separator is added. After the zero loop the counter is -1 for text with a
					// fraction and 0 without; an out-of-range cursor therefore goes to the end for
					// a fraction, or in front of the last three characters for whole amounts:
					// "€12.00" puts it after "€12".
					int sel = (cp + (endlen - inilen));
					if (sel > 0 && sel < et.getText().length()) {
						et.setSelection(sel);
					} else if (trailingZeroCount > -1) {
						et.setSelection(et.getText().length() - 3);
					} else {
						et.setSelection(et.getText().length());
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
					TolKosten = 0;
				}

			} else {
				// An empty field means no toll cost.
				TolKosten = 0;
			}
			et.addTextChangedListener(this);

		}

		/**
		 * Set by onTextChanged and consumed by afterTextChanged for the same edit.
		 */
		private int trailingZeroCount;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts the zeros at the end of the fraction; any other digit resets the count, so
			// "12.050" gives 1 and "12.500" gives 2, while text without the decimal separator
			// gives 0 and no fractional part.
			String str = s.toString();
			int index = str.indexOf(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
			trailingZeroCount = 0;
			if (index > -1) {
				for (index++; index < s.length(); index++) {
					if (s.charAt(index) == '0')
						trailingZeroCount++;
					else {
						trailingZeroCount = 0;
					}
				}
				hasFractionalPart = true;
			} else {
				hasFractionalPart = false;
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

	}

	/**
	 * Sets the start to now only the first time; later calls leave it alone. Enabling the end-time
	 * step buttons here matches the rule in setScreenObjects that they work only once a start
	 * exists.
	 */
	private void initDateTimeStart() { 

		if (InitializeDateTimeStart) {
			InitializeDateTimeStart = false;
			calStart = Calendar.getInstance();

			//Enable ButtonPrevEndTime, ButtonNextEndTime
			buttonPrevEndTime.setEnabled(true); 
			buttonNextEndTime.setEnabled(true); 
		}
	}

	/**
	 * viewDateTimeStart
	 * to set start date time
	 */
	private void viewDateTimeStart() { 

		// Shows day/month and hour:minute with two digits each; Calendar.MONTH counts from 0,
		// hence the +1, so 5 March 9:07 shows "05/03" and "09:07". The year is not shown.
		NumberFormat formatter = new DecimalFormat("00");       	

		DateStartView.setText(formatter.format(calStart.get(Calendar.DAY_OF_MONTH))
				+ "/" + 
				formatter.format( (calStart.get(Calendar.MONTH) + 1))
				);

		TimeStartView.setText(formatter.format(calStart.get(Calendar.HOUR_OF_DAY))
				+ ":" +
				formatter.format(calStart.get(Calendar.MINUTE))
				);

	} 

	/**
	 * initDateTimeEnd
	 * to init  date time
	 */
	private void initDateTimeEnd() { 
		// Sets the end to now only the first time; later calls leave it alone.
		if (InitializeDateTimeEnd) {
			InitializeDateTimeEnd = false;					
			calEnd = Calendar.getInstance(); 
		}
	}

	/**
	 * viewDateTimeEnd
	 * to set End date time
	 */
	private void viewDateTimeEnd() { 

		// Same format as the start: day/month and hour:minute, two digits each, month +1 because
		// Calendar counts months from 0.
		NumberFormat formatter = new DecimalFormat("00");

		DateEndView.setText((formatter.format(calEnd.get(Calendar.DAY_OF_MONTH))
				+ "/" + 
				formatter.format( (calEnd.get(Calendar.MONTH) + 1)))
				);

		TimeEndView.setText(formatter.format(calEnd.get(Calendar.HOUR_OF_DAY))
				+ ":" +
				formatter.format(calEnd.get(Calendar.MINUTE))
				);

	} 

	/**
	 * Repeat task for the fast buttons. run() executes on the timer thread and only posts the step
	 * to handler, created on the UI thread, so calendars and views change on the UI thread.
	 */
	public class updateTimeTimerTask extends TimerTask {

		// run is a abstract method that defines task performed.
		public void run() {

			//post the update to the UI thread
			handler.post(runnable);

		}

		private Runnable runnable = new Runnable() {

			public void run() {

				// display the actual data
				if (startDateTime == true) { //startdatetime

					// startDateTime and endDateTime are set by the touch listener that started
					// this timer, and one of them is true at a time.
					calStart.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
					viewDateTimeStart();

				}

				if (endDateTime == true) { //enddatetime

					calEnd.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
					viewDateTimeEnd();

				}

			}

		};    	

	}

	/**
	 * Clock task scheduled in setDateTimeModus; like the step task, it runs on the timer thread
	 * and posts the update to a UI-thread handler.
	 */
	public class updateActualTimeTimerTask extends TimerTask {

		// run is a abstract method that defines task performed.
		public void run() {

			//post the update to the UI thread
			handlerActualTime.post(runnable);

		}

		private Runnable runnable = new Runnable() {

			public void run() {

				//put actual time in the end  date time
				calEnd.setTimeInMillis(System.currentTimeMillis()); 	
				// The end field is redrawn every second with the current time.
				viewDateTimeEnd();	

			}

		};    	

	}

	/**
	 * Handle the Save actionClick.
	 */
	private class HandleSaveTask extends AsyncTask<String, String, String>
	{
		/**
		 * execute in backgroup thread 
		 */
		@SuppressWarnings("deprecation")
		protected String doInBackground(String... param )
		{

			// param[0] is SAVE, CLEAR or SAVEANDFINISH. The trip action identity and all screen
			// values are copied into ActivityInfoHolder first, so every mode saves the current
			// entries unless CLEAR resets them below.
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground pamarm[0]=" + param[0]);

			MoRE.ActivityInfoHolder.ActivityId = MoRE.TripActionInfoHolder.TripActivityId;
			MoRE.ActivityInfoHolder.TripActivityId = MoRE.TripActionInfoHolder.TripActivityId;
			MoRE.ActivityInfoHolder.DataSourceCode = MoRE.TripActionInfoHolder.DataSourceCode;
			MoRE.ActivityInfoHolder.TripId = MoRE.TripActionInfoHolder.TripId;
			MoRE.ActivityInfoHolder.TripActionId = MoRE.TripActionInfoHolder.TripActionId;

			MoRE.ActivityInfoHolder.TollCost = TolKosten;
			MoRE.ActivityInfoHolder.Weight = Gewicht;
			MoRE.ActivityInfoHolder.DocumentNumber = BonNummer;

			MoRE.ActivityInfoHolder.TrailerDataSourceCode = OpleggerDataSourceCode;
			MoRE.ActivityInfoHolder.TrailerId = OpleggerId;
			MoRE.ActivityInfoHolder.TrailerDescription = OpleggerOmschrijving;
			MoRE.ActivityInfoHolder.TrailerLicensePlate = OpleggerKenteken;
			MoRE.ActivityInfoHolder.TripActionRemarks = Toelichting;
			MoRE.ActivityInfoHolder.CleaningCode = CleaningCode;

			if (param[0].equalsIgnoreCase("CLEAR")) { 

				// CLEAR empties all entered values, deletes the media info, removes the start
				// time, sets the action back to INITIAL and clears the running trip action.
				MoRE.getInstance().deleteMediaInfo(null);

				MoRE.ActivityInfoHolder.TollCost = 0.0;
				MoRE.ActivityInfoHolder.Weight = 0;
				MoRE.ActivityInfoHolder.DocumentNumber = "";


				MoRE.ActivityInfoHolder.TrailerDataSourceCode = "";
				MoRE.ActivityInfoHolder.TrailerId = "";
				MoRE.ActivityInfoHolder.TrailerDescription = "";
				MoRE.ActivityInfoHolder.TrailerLicensePlate = "";

				MoRE.ActivityInfoHolder.TripActionRemarks = "";

				MoRE.ActivityInfoHolder.MediaFileNames = "";
				MoRE.ActivityInfoHolder.TextRemarks = "";

				MoRE.ActivityInfoHolder.StartDTT = 0l;
				MoRE.TripActionInfoHolder.PlanStatus = "INITIAL";
				MoRE.ActivityInfoHolder.finished = false;
				MoRE.ActivityInfoHolder.CleaningCode = "";

				MoRE.RunningTripActionID = 0l;

			}

			// SAVE marks the action STARTED only in FINISH mode, taking the start from calStart
			// or, if unset, the current time, and makes this trip action the running one.
			if (param[0].equalsIgnoreCase("SAVE") && ScreenMode.equalsIgnoreCase("FINISH")) { 

				MoRE.ActivityInfoHolder.StartDTT = (calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis());
				MoRE.TripActionInfoHolder.PlanStatus = "STARTED";
				MoRE.ActivityInfoHolder.finished = false;
				MoRE.RunningTripActionID = MoRE.TripActionInfoHolder.ID;

			}

			if (param[0].equalsIgnoreCase("SAVEANDFINISH")) { 

				// Both calendars are set here because validateAndSave checked both date fields;
				// the end is the clock value of that moment.
				MoRE.ActivityInfoHolder.StartDTT = (calStart.getTimeInMillis());
				MoRE.ActivityInfoHolder.EndDTT = (calEnd.getTimeInMillis());

				MoRE.TripActionInfoHolder.PlanStatus = "FINISHED";
				MoRE.ActivityInfoHolder.finished = true;
				// Finishing replaces the activity id copied from the trip action with GM and
				// clears the running trip action.
				MoRE.ActivityInfoHolder.ActivityId = "GM";

				MoRE.RunningTripActionID = 0l;

			}

			// The trip action record is updated only when it has an ID other than 0.
			if (MoRE.TripActionInfoHolder.ID != 0) {
				MoRE.getInstance().updateTripAction(null, MoRE.TripActionInfoHolder.ID);
			}

			MoRE.getInstance().storeAppVars();
			MoRE.getInstance().clearLogData();

			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");

			// The mode goes to onPostExecute, which runs on the UI thread.
			return param[0]; 

		}

		protected void onProgressUpdate( String... Progress)
		{          
		}       

		/**
		 * execute after background 
		 */
		@Override
		protected void onPostExecute(String plistRefreshRequest) {

			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute param=" + plistRefreshRequest);

			// The progress dialog is closed and the activity finished in every mode, whatever the
			// user chose.
			finishedProcessSave();

			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");

			//back to parent
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
			finish();

		}

	}

}
