/*
 * Drives a two-page screen for recording one LADEN or LOSSEN activity, with the mode chosen by the
 * SCREENCONTEXT extra. onCreate fills the instance fields and the MoRE numeric statics from the
 * saved-instance bundle or from MoRE.ActivityInfoHolder, builds page 1, and sets up the start and
 * end calendars. Those calendars are either moved by 5-minute and hold-to-repeat buttons, or kept
 * as a live clock that sets the end time to now every second. Lookup screens return principal,
 * trailer and location data through onActivityResult, and displayInfo rewrites every view from the
 * fields on each resume, so each way of leaving the screen first calls storeEditFields. The OK
 * button moves to page 2 and then validates; HandleSaveTask saves or deletes off the UI thread
 * behind a progress dialog and then finishes the activity.
 */
package adlog.more.transport;

import adlog.moreframework.MoRENumberTextWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LadenLossen extends Activity{
	
	/**
	 * Prefix for the logMemoryData calls, so that entries from this screen can be picked out by
	 * class name.
	 */
	private final static String LOG_SOURCE = LadenLossen.class.getSimpleName() + ": ";
	/**
	 * Prefix for MoRE.writeToLog calls made from HandleSaveTask, marking them as debug lines from
	 * this class.
	 */
	private final static String LOG_DEBUG = "[DEBUG]" + LadenLossen.class.getSimpleName() + ": ";

	/**
	 * View references, all looked up in setScreenObjects. They are null until onCreate has run
	 * setContentView and setScreenObjects, so nothing may touch them before that.
	 */
	EditText TimeStartView;
	EditText DateStartView;
	TextView StartView;
	EditText TimeEndView;
	EditText DateEndView;
	TextView EndView;
	TextView ScreenTitle;
	EditText editTextKm;
	EditText editTextWeight;
	EditText editTextTollCost;
	EditText editTextLocationName;
	EditText editTextPlaats;
	EditText editTextVolumeM3;
	EditText editTextDocumentNumber;
	EditText editTextTrailerLicensePlate;
	EditText editTextActionRemarks;
	Button buttonOpdrachtgever;
	ImageButton imageButtonKopieerVorige;
	ImageButton imageButtonLocation;
	Button buttonTrailer;
	Button buttonGo;
	Button buttonOK;
	Button buttonPrevScreen;
	Button buttonMediaFiles;
	TableLayout tableLayoutScreen1;
	TableLayout tableLayoutScreen2;
	ImageButton imageButtonNextStartTime;
	ImageButton imageButtonNextStartTimeFast;
	ImageButton imageButtonPrevStartTime;
	ImageButton imageButtonPrevStartTimeFast;
	ImageButton imageButtonNextEndTime;
	ImageButton imageButtonNextEndTimeFast;
	ImageButton imageButtonPrevEndTime;
	ImageButton imageButtonPrevEndTimeFast;
	ImageView imgClock;
	AnimationDrawable aniClock;

	/**
	 * Working start and end times. Each stays null until it is restored in initVars or created by
	 * initDateTimeStart or initDateTimeEnd, and displayInfo shows empty date and time fields while
	 * it is null.
	 */
	private Calendar calStart = null;
	private Calendar calEnd = null;
	/**
	 * True while the matching calendar has not been set yet. The first press of a time button then
	 * sets the calendar to the current time instead of shifting it. initDateTimeStart and
	 * initDateTimeEnd clear these flags.
	 */
	private boolean InitializeDateTimeStart = true;
	private boolean InitializeDateTimeEnd = true;
	/**
	 * Holds LADEN or LOSSEN, read from the launching intent. Every branch in this class compares
	 * it ignoring case, and most two-way choices treat any value other than LADEN as LOSSEN.
	 */
	String ScreenContext = "";
	/**
	 * Result of the last getPreviousActivity lookup, kept so that copyPrevActivityData can read it
	 * after the user confirms the copy dialog.
	 */
	MoRE.ActivityInfo prevActivityinfo = null;
	String TextRemarks = "";
	
	/**
	 * Set to this activity in onCreate. The copy-previous confirmation dialog and the save
	 * progress dialog use it as their context.
	 */
	Context UIContext = null; 
	/**
	 * One watcher per numeric field. displayInfo detaches each one around its own setText call, so
	 * these references must stay the same instances that setScreenObjects attached.
	 */
	MoRENumberTextWatcher KMStandNumberTextWatcher = null; 
	MoRENumberTextWatcher TolkostenNumberTextWatcher = null; 
	MoRENumberTextWatcher GewichtNumberTextWatcher = null; 
	MoRENumberTextWatcher VolumeM3NumberTextWatcher = null; 
	
	/**
	 * Text working copies. storeEditFields updates them from the edit fields, the lookups and the
	 * copy action overwrite them, and displayInfo and HandleSaveTask read them.
	 */
	String BonNummer = "";
	String OpdrachtgeverDataSourceCode = "";
	String OpdrachtgeverCode = "";
	String OpdrachtgeverNaam = "";
	String OpdrachtgeverAdres = "";
	String OpdrachtgeverPlaats = "";
	String OpleggerDataSourceCode = "";
	String OpleggerId = "";
	String OpleggerKenteken = "";
	String OpleggerOmschrijving = "";
	String Toelichting = "";
	String Plaats = "";
	String LocationName = "";
	
	/**
	 * Formatter in the default locale, used only to print the current and previous odometer values
	 * in the km check dialog.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * Created in onCreate, then replaced by the dialog that startProcessSave shows.
	 * finishedProcessSave dismisses whichever instance the field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Current page, 1 or 2. buildScreenLayout, displayInfo and the OK and previous buttons branch
	 * on it, and it is not kept in the saved-instance bundle.
	 */
	int ScreenPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

    	// Both contexts' screen item settings are requested before initVars and buildScreenLayout
    	// read the screenItemLaden_ and screenItemLossen_ fields.
    	MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("LADEN");
		MoRE.getInstance().getScreenItemsInfo("LOSSEN");
		// ScreenContext must be read before initVars, because every context-dependent default
		// there branches on it.
		ScreenContext = getIntent().getExtras().getString("SCREENCONTEXT");
		
		// Order matters here: the layout must be inflated before setScreenObjects looks up views.
		// initVars must run before setScreenObjects, whose end-button enabling reads
		// InitializeDateTimeStart. setDateTimeModus needs the image buttons that setScreenObjects
		// found.
		setContentView(R.layout.ladenlossen);
		initVars(savedInstanceState);
		setScreenObjects();
		setDateTimeModus();
		UIContext = this;
		// Placeholder dialog, so that progressDialog is not null before the first save replaces
		// it.
		progressDialog = new ProgressDialog(this);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the typed text into the string fields first, so the bundle holds what is on
		// screen and not what was last loaded.
		storeEditFields();
        // A calendar is written only when it exists. initVars treats a missing key, read back as
        // 0, as "not saved" and then falls back to ActivityInfoHolder.
        if (calStart != null) outState.putLong("calStart", calStart.getTimeInMillis());
		if (calEnd != null) outState.putLong("calEnd", calEnd.getTimeInMillis());
        // The flags are saved on their own because initVars restores them last, after the calendar
        // branches, so that they override the values those branches set.
        outState.putBoolean("InitializeDateTimeStart", this.InitializeDateTimeStart);
        outState.putBoolean("InitializeDateTimeEnd", this.InitializeDateTimeEnd);
        // The numeric values live in MoRE statics rather than in this activity, so they are copied
        // from there into the bundle.
        outState.putDouble("TolKosten", MoRE.TolKosten);
        outState.putInt("Gewicht", MoRE.Gewicht);
        outState.putInt("KMStand", MoRE.KMStand);
        outState.putString("BonNummer", BonNummer);
        outState.putString("Toelichting", Toelichting);
        
        outState.putString("OpdrachtgeverDataSourceCode", OpdrachtgeverDataSourceCode);
        outState.putString("OpdrachtgeverCode", OpdrachtgeverCode);
        outState.putString("OpdrachtgeverNaam", OpdrachtgeverNaam);
        outState.putString("OpdrachtgeverAdres", OpdrachtgeverAdres);
        outState.putString("OpdrachtgeverPlaats", OpdrachtgeverPlaats);
        outState.putString("OpleggerDataSourceCode", OpleggerDataSourceCode);
        outState.putString("OpleggerId", OpleggerId);
        outState.putString("OpleggerKenteken", OpleggerKenteken);
        outState.putString("OpleggerOmschrijving", OpleggerOmschrijving);
        outState.putString("Plaats", Plaats);
        outState.putString("LocationName", LocationName);
        outState.putDouble("VolumeM3", MoRE.VolumeM3);
	}
	
	private void storeEditFields() {
		// Only the four free-text fields are read here. The numeric fields are not parsed; their
		// values are taken from MoRE.TolKosten, MoRE.Gewicht, MoRE.KMStand and MoRE.VolumeM3
		// wherever they are used.
		Plaats=editTextPlaats.getText().toString();
		BonNummer=editTextDocumentNumber.getText().toString();
		Toelichting=editTextActionRemarks.getText().toString();
		LocationName=editTextLocationName.getText().toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on first start and after every lookup or media screen returns, rewriting all views
		// from the fields. Lookup results set in onActivityResult therefore appear without any
		// further call.
		displayInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * State for the hold-to-repeat time buttons. One Timer and one task are shared by all four
	 * fast buttons, and timerStarted makes sure at most one runs at a time.
	 */
	updateTimeTimerTask updTimeTimerTask;
	Timer timerStopTime = null;
	Handler handler = new Handler();
	boolean timerStarted = false;
	/**
	 * Direction of each fast step, -1 or +1, set by the touch listener that started the timer.
	 */
	int signIncrement = 0;
	/**
	 * Choose which calendar updateTimeTimerTask moves. The touch listeners always set exactly one
	 * of them to true.
	 */
	boolean startDateTime = false;
	boolean endDateTime = false;

	@Override
	public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		// Both timers are cancelled so that no more runnables are posted to the handlers after the
		// activity is gone.
		if (updTimeTimerTask != null) updTimeTimerTask = null;
		if (timerStopTime != null) { 
			timerStopTime.cancel();
			timerStopTime.purge();
		}
		timerStarted = false;
		// updActualTimeTimerTask is only non-null when setDateTimeModus started the live clock,
		// and that branch also created timerActualTime, so the Timer is always present here.
		if (updActualTimeTimerTask != null) {
			updActualTimeTimerTask = null;
			timerActualTime.cancel();
			timerActualTime.purge();
		}
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		// Leaves without saving. The result is the same RESULT_CANCELED with action CANCELED that
		// HandleSaveTask returns after a save, so the caller cannot tell the two apart by the
		// result.
		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));	
		finish();
	}	
	
	private void initVars(Bundle savedInstanceState) {
		
		// Each value comes from the bundle when the activity is being recreated, otherwise from
		// MoRE.ActivityInfoHolder. The numeric values go into MoRE statics, not into fields.
		MoRE.TolKosten = savedInstanceState!=null?savedInstanceState.getDouble("TolKosten"):MoRE.ActivityInfoHolder.TollCost.doubleValue(); 
		MoRE.VolumeM3 = savedInstanceState!=null?savedInstanceState.getDouble("VolumeM3"):MoRE.ActivityInfoHolder.VolumeM3.doubleValue(); 
		MoRE.Gewicht = savedInstanceState!=null?savedInstanceState.getInt("Gewicht"):MoRE.ActivityInfoHolder.Weight; 
		MoRE.KMStand = savedInstanceState!=null?savedInstanceState.getInt("KMStand"):MoRE.ActivityInfoHolder.Km; 
		// For a fresh start, an empty holder value is replaced by the configured
		// DefaultScreenValue, but only when SetDefaultScreenValue is on for the current context. A
		// value in the holder always wins over the default.
		if (ScreenContext.equalsIgnoreCase("LADEN")) BonNummer = savedInstanceState!=null?savedInstanceState.getString("BonNummer"):(MoRE.ActivityInfoHolder.DocumentNumber.isEmpty()&&MoRE.screenItemLaden_BONNUMMER_TEXT.SetDefaultScreenValue?MoRE.screenItemLaden_BONNUMMER_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.DocumentNumber);
		else BonNummer = savedInstanceState!=null?savedInstanceState.getString("BonNummer"):(MoRE.ActivityInfoHolder.DocumentNumber.isEmpty()&&MoRE.screenItemLossen_BONNUMMER_TEXT.SetDefaultScreenValue?MoRE.screenItemLossen_BONNUMMER_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.DocumentNumber);
		
		// The principal fields have no screen defaults and are taken straight from the bundle or
		// the holder.
		OpdrachtgeverDataSourceCode = savedInstanceState!=null?savedInstanceState.getString("OpdrachtgeverDataSourceCode"):MoRE.ActivityInfoHolder.PrincipalDataSourceCode;
		OpdrachtgeverCode = savedInstanceState!=null?savedInstanceState.getString("OpdrachtgeverCode"):MoRE.ActivityInfoHolder.PrincipalCode;
		OpdrachtgeverNaam = savedInstanceState!=null?savedInstanceState.getString("OpdrachtgeverNaam"):MoRE.ActivityInfoHolder.PrincipalName;
		OpdrachtgeverAdres = savedInstanceState!=null?savedInstanceState.getString("OpdrachtgeverAdres"):MoRE.ActivityInfoHolder.PrincipalAddress;
		OpdrachtgeverPlaats = savedInstanceState!=null?savedInstanceState.getString("OpdrachtgeverPlaats"):MoRE.ActivityInfoHolder.PrincipalPlace;
		
		// LADEN fills Plaats from the holder's FromPlace, LOSSEN from ToPlace, matching where
		// HandleSaveTask writes Plaats back.
		if (ScreenContext.equalsIgnoreCase("LADEN")) Plaats = savedInstanceState!=null?savedInstanceState.getString("Plaats"):(MoRE.ActivityInfoHolder.FromPlace.isEmpty()&&MoRE.screenItemLaden_PLAATS_TEXT.SetDefaultScreenValue?MoRE.screenItemLaden_PLAATS_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.FromPlace);
		else Plaats = savedInstanceState!=null?savedInstanceState.getString("Plaats"):(MoRE.ActivityInfoHolder.ToPlace.isEmpty()&&MoRE.screenItemLossen_PLAATS_TEXT.SetDefaultScreenValue?MoRE.screenItemLossen_PLAATS_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.ToPlace);
		
		if (ScreenContext.equalsIgnoreCase("LADEN")) LocationName = savedInstanceState!=null?savedInstanceState.getString("LocationName"):(MoRE.ActivityInfoHolder.LocationName.isEmpty()&&MoRE.screenItemLaden_LOCATIENAAM_TEXT.SetDefaultScreenValue?MoRE.screenItemLaden_LOCATIENAAM_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.LocationName);
		else LocationName = savedInstanceState!=null?savedInstanceState.getString("LocationName"):(MoRE.ActivityInfoHolder.LocationName.isEmpty()&&MoRE.screenItemLossen_LOCATIENAAM_TEXT.SetDefaultScreenValue?MoRE.screenItemLossen_LOCATIENAAM_TEXT.DefaultScreenValue:MoRE.ActivityInfoHolder.LocationName);
		
		// The trailer falls back to the MoRE-wide trailer when the holder has none. Example:
		// holder TrailerId empty and MoRE.TrailerId set gives the MoRE trailer, which a previous
		// finished save stored.
		OpleggerDataSourceCode = savedInstanceState!=null?savedInstanceState.getString("OpleggerDataSourceCode"):(!MoRE.ActivityInfoHolder.TrailerDataSourceCode.isEmpty()?MoRE.ActivityInfoHolder.TrailerDataSourceCode:MoRE.TrailerDataSourceCode);
		OpleggerId = savedInstanceState!=null?savedInstanceState.getString("OpleggerId"):(!MoRE.ActivityInfoHolder.TrailerId.isEmpty()?MoRE.ActivityInfoHolder.TrailerId:MoRE.TrailerId);
		OpleggerKenteken = savedInstanceState!=null?savedInstanceState.getString("OpleggerKenteken"):(!MoRE.ActivityInfoHolder.TrailerLicensePlate.isEmpty()?MoRE.ActivityInfoHolder.TrailerLicensePlate:MoRE.TrailerLicensePlate);
		OpleggerOmschrijving = savedInstanceState!=null?savedInstanceState.getString("OpleggerOmschrijving"):(!MoRE.ActivityInfoHolder.TrailerDescription.isEmpty()?MoRE.ActivityInfoHolder.TrailerDescription:MoRE.TrailerDescription);
		
		if (ScreenContext.equalsIgnoreCase("LADEN")) Toelichting = savedInstanceState!=null?savedInstanceState.getString("Toelichting"):(MoRE.ActivityInfoHolder.TextRemarks.isEmpty()&&MoRE.screenItemLaden_LAADOPMERKING_EDITOR.SetDefaultScreenValue?MoRE.screenItemLaden_LAADOPMERKING_EDITOR.DefaultScreenValue:MoRE.ActivityInfoHolder.TextRemarks);
		else Toelichting = savedInstanceState!=null?savedInstanceState.getString("Toelichting"):(MoRE.ActivityInfoHolder.TextRemarks.isEmpty()&&MoRE.screenItemLossen_LOSOPMERKING_EDITOR.SetDefaultScreenValue?MoRE.screenItemLossen_LOSOPMERKING_EDITOR.DefaultScreenValue:MoRE.ActivityInfoHolder.TextRemarks);

		// A saved non-zero time takes priority. A holder time is used only when nothing was saved,
		// and it marks that calendar as already initialized so that the first button press shifts
		// it instead of resetting it to now.
		if ((savedInstanceState != null)&&(savedInstanceState.getLong("calStart") != 0)) { 
			calStart = Calendar.getInstance() ;
			calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
		} else if (MoRE.ActivityInfoHolder.StartDTT != 0) {
			calStart = Calendar.getInstance() ;
			calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
			InitializeDateTimeStart = false;
		}
		if ((savedInstanceState != null)&&(savedInstanceState.getLong("calEnd") != 0)) {  
			calEnd = Calendar.getInstance() ;
			calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));
		} else if (MoRE.ActivityInfoHolder.EndDTT != 0) {
			calEnd = Calendar.getInstance() ;
			calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
			InitializeDateTimeEnd = false;
		}
		
		// Restored after the calendar branches, so a recreated activity keeps its exact flag state
		// whatever the holder contains.
		this.InitializeDateTimeStart =  savedInstanceState!=null?savedInstanceState.getBoolean("InitializeDateTimeStart"):this.InitializeDateTimeStart;
		this.InitializeDateTimeEnd =  savedInstanceState!=null?savedInstanceState.getBoolean("InitializeDateTimeEnd"):this.InitializeDateTimeEnd;
	}

	
	private void setScreenObjects() {
		ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
		
		// The date and time fields are disabled, so the calendars change only through the buttons,
		// the initializers and the live clock.
		TimeStartView = (EditText)findViewById(R.id.editTextTime);
		TimeStartView.setEnabled(false);
		DateStartView = (EditText)findViewById(R.id.editTextDate);
		DateStartView.setEnabled(false);
		StartView = (TextView)findViewById(R.id.textViewStart);

		editTextTollCost = (EditText)findViewById(R.id.editTextTollCost);
		editTextWeight = (EditText)findViewById(R.id.editTextWeight);
		editTextDocumentNumber = (EditText)findViewById(R.id.editTextDocumentNumber);
		editTextKm = (EditText)findViewById(R.id.editTextKM);
		editTextActionRemarks = (EditText)findViewById(R.id.editTextActionRemarks);

		buttonTrailer = (Button)findViewById(R.id.buttonTrailer);
		editTextTrailerLicensePlate = (EditText)findViewById(R.id.editTextTrailerLicensePlate);

		tableLayoutScreen1 = (TableLayout)findViewById(R.id.tableLayoutScreen1);
		tableLayoutScreen2 = (TableLayout)findViewById(R.id.tableLayoutScreen2);
		buttonOpdrachtgever = (Button)findViewById(R.id.buttonOpdrachtgever);
		editTextPlaats = (EditText)findViewById(R.id.editTextPlace);
		editTextLocationName = (EditText)findViewById(R.id.editTextLocationName);
		editTextVolumeM3 = (EditText)findViewById(R.id.editTextVolumeM3);
		imageButtonKopieerVorige = (ImageButton)findViewById(R.id.imageButtonKopieerVorige);
		imageButtonLocation = (ImageButton)findViewById(R.id.imageButtonLocation);
		
		TimeEndView = (EditText)findViewById(R.id.editTextTimeEnd);
		TimeEndView.setEnabled(false);
		DateEndView = (EditText)findViewById(R.id.editTextDateEnd);
		DateEndView.setEnabled(false);
		EndView = (TextView)findViewById(R.id.textViewEnd);

		imageButtonPrevStartTime = (ImageButton)findViewById(R.id.imageButtonPrevTime);
		imageButtonNextStartTime = (ImageButton)findViewById(R.id.imageButtonNextTime);
		imageButtonPrevEndTime = (ImageButton)findViewById(R.id.imageButtonPrevEndTime);
		imageButtonNextEndTime = (ImageButton)findViewById(R.id.imageButtonNextEndTime);
		imageButtonPrevStartTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevTimeFast);
		imageButtonNextStartTimeFast = (ImageButton)findViewById(R.id.imageButtonNextTimeFast);
		imageButtonPrevEndTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevEndTimeFast);
		imageButtonNextEndTimeFast = (ImageButton)findViewById(R.id.imageButtonNextEndTimeFast);
		// The end time cannot be stepped until the start time exists. initDateTimeStart enables
		// all four end buttons once it sets calStart.
		if (InitializeDateTimeStart) {
			imageButtonPrevEndTime.setEnabled(false);
			imageButtonNextEndTime.setEnabled(false);
			imageButtonPrevEndTimeFast.setEnabled(false);
			imageButtonNextEndTimeFast.setEnabled(false);
		} else {
			imageButtonPrevEndTime.setEnabled(true);
			imageButtonNextEndTime.setEnabled(true);
		}
		// Each fast button gets a touch listener, which starts repeating on press, and a click
		// listener, which stops repeating. The slow buttons get clicks only.
		imageButtonPrevStartTimeFast.setOnTouchListener(buttonOnTouchPrevStartTimeFastListener);
		imageButtonPrevStartTimeFast.setOnClickListener(buttonPrevStartTimeFastListener);
		imageButtonNextStartTimeFast.setOnTouchListener(buttonOnTouchNextStartTimeFastListener);
		imageButtonNextStartTimeFast.setOnClickListener(buttonNextStartTimeFastListener);
		imageButtonPrevEndTimeFast.setOnTouchListener(buttonOnTouchPrevEndTimeFastListener);
		imageButtonPrevEndTimeFast.setOnClickListener(buttonPrevEndTimeFastListener);
		imageButtonNextEndTimeFast.setOnTouchListener(buttonOnTouchNextEndTimeFastListener);
		imageButtonNextEndTimeFast.setOnClickListener(buttonNextEndTimeFastListener);
		imageButtonPrevStartTime.setOnClickListener(buttonPrevStartTimeListener);
		imageButtonNextStartTime.setOnClickListener(buttonNextStartTimeListener);
		imageButtonPrevEndTime.setOnClickListener(buttonPrevEndTimeListener);
		imageButtonNextEndTime.setOnClickListener(buttonNextEndTimeListener);
		
		buttonOK = (Button)findViewById(R.id.iButtonOK);
		buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);
		buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);
		buttonGo = (Button)findViewById(R.id.buttonGo);
		
		// The clock animation is set as the background here, but it is started in
		// onWindowFocusChanged.
		imgClock = (ImageView)findViewById(R.id.imageViewAniClock);
		imgClock.setBackgroundResource(R.drawable.aniclock);
		aniClock = (AnimationDrawable)imgClock.getBackground();
		
		// The media button is usable only when MoRE.ModuleMedia is true.
		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

		// Each numeric field gets a MoRENumberTextWatcher with its own key. displayInfo uses each
		// watcher's dfnd formatter to show the stored value.
		KMStandNumberTextWatcher = new MoRENumberTextWatcher(editTextKm,"KMSTAND");
		editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
		TolkostenNumberTextWatcher = new MoRENumberTextWatcher(editTextTollCost,"TOLKOSTEN");
		editTextTollCost.addTextChangedListener(TolkostenNumberTextWatcher);
		GewichtNumberTextWatcher = new MoRENumberTextWatcher(editTextWeight,"GEWICHT");
		editTextWeight.addTextChangedListener(GewichtNumberTextWatcher);
		VolumeM3NumberTextWatcher = new MoRENumberTextWatcher(editTextVolumeM3,"VOLUMEM3");
		editTextVolumeM3.addTextChangedListener(VolumeM3NumberTextWatcher);
		
		buttonGo.setOnClickListener(buttonGoListener);
	      
		buttonTrailer.setOnClickListener(buttonTrailerListener);
		buttonOpdrachtgever.setOnClickListener(buttonOpdrachtgeverListener);
		buttonGo.setOnClickListener(buttonGoListener);
		buttonOK.setOnClickListener(buttonOKListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
		imageButtonKopieerVorige.setOnClickListener(buttonKopieerVorigeListener);
		imageButtonLocation.setOnClickListener(buttonLocationListener);
		
		// Page 1 is built now. The OK and previous buttons call this again after changing
		// ScreenPage.
		buildScreenLayout();

		
	}

	private void buildScreenLayout() {
		// The trailer plate is display-only. It is filled from OpleggerKenteken, which only the
		// trailer lookup, the copy action or the initial load change.
		editTextTrailerLicensePlate.setEnabled(false);
		editTextTrailerLicensePlate.setFocusable(false);
		String s ="";
		// Four independent blocks, one per page and context pair. A ScreenContext other than LADEN
		// or LOSSEN matches none of them and leaves the layout as inflated.
		if ((ScreenPage == 1)&&(ScreenContext.equalsIgnoreCase("LOSSEN"))) {
			s = MoRE.res.getString(R.string.button_Lossen) + " 1/2"; 
			ScreenTitle.setText(s);
			buttonPrevScreen.setText("");
			tableLayoutScreen1.setVisibility(View.VISIBLE);
			tableLayoutScreen2.setVisibility(View.GONE);

			// Page 1 shows a forward arrow and the "next" label on OK. Page 2 swaps in the OK icon
			// and the agree label, which is when OK starts validating.
			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);
			buttonOK.setText(MoRE.res.getString(R.string.button_Verder));
			
			if (MoRE.screenItemLossen_OPDRACHTGEVER_LOOKUP.Visible) buttonOpdrachtgever.setVisibility(View.VISIBLE);
			else buttonOpdrachtgever.setVisibility(View.GONE);

			// The same location and place fields serve both contexts; only the hint and the
			// visibility setting differ.
			editTextLocationName.setHint(R.string.hint_LosNaam);
			if (MoRE.screenItemLossen_LOCATIENAAM_TEXT.Visible) editTextLocationName.setVisibility(View.VISIBLE);
			else editTextLocationName.setVisibility(View.GONE);
			
			editTextPlaats.setHint(R.string.hint_LosPlaats);
			if (MoRE.screenItemLossen_PLAATS_TEXT.Visible) editTextPlaats.setVisibility(View.VISIBLE);
			else editTextPlaats.setVisibility(View.GONE);
			
			if (MoRE.screenItemlossen_KOPIEERVORIGE.Visible) imageButtonKopieerVorige.setVisibility(View.VISIBLE);
			else imageButtonKopieerVorige.setVisibility(View.GONE);
			
			if (MoRE.screenItemLossen_VASTEPLAATS_LOOKUP.Visible) imageButtonLocation.setVisibility(View.VISIBLE);
			else imageButtonLocation.setVisibility(View.GONE);
			
		}
		if ((ScreenPage == 2)&&(ScreenContext.equalsIgnoreCase("LOSSEN"))) {
			s = MoRE.res.getString(R.string.button_Lossen) + " 2/2"; 
			ScreenTitle.setText(s);
			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_ok), null);
			buttonOK.setText(MoRE.res.getString(R.string.button_Akkoord));
			buttonPrevScreen.setText("");
			tableLayoutScreen2.setVisibility(View.VISIBLE);
			tableLayoutScreen1.setVisibility(View.GONE);

			editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LossenInfo));
			if (MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Visible) editTextTollCost.setVisibility(View.VISIBLE);
			else editTextTollCost.setVisibility(View.GONE);

			if (MoRE.screenItemLossen_GEWICHT_NUMBER.Visible) editTextWeight.setVisibility(View.VISIBLE);
			else editTextWeight.setVisibility(View.GONE);
			
			// When the document number item has an InputType other than DEFAULT, MoRE.getInputType
			// turns it into the keyboard type for the field.
			if (MoRE.screenItemLossen_BONNUMMER_TEXT.Visible) {
				editTextDocumentNumber.setVisibility(View.VISIBLE);
				if (!MoRE.screenItemLossen_BONNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT")) editTextDocumentNumber.setInputType(MoRE.getInputType(MoRE.screenItemLossen_BONNUMMER_TEXT.InputType));
			} else editTextDocumentNumber.setVisibility(View.GONE);
			
			if (MoRE.screenItemLossen_KMSTAND_NUMBER.Visible) editTextKm.setVisibility(View.VISIBLE);
			else editTextKm.setVisibility(View.GONE);
			
			if (MoRE.screenItemLossen_VOLUMEM3_AMOUNT.Visible) editTextVolumeM3.setVisibility(View.VISIBLE);
			else editTextVolumeM3.setVisibility(View.GONE);
			
			// The lookup button and the read-only plate field are shown or hidden together.
			if (MoRE.screenItemLossen_OPLEGGER_LOOKUP.Visible) {
				buttonTrailer.setVisibility(View.VISIBLE);
				editTextTrailerLicensePlate.setVisibility(View.VISIBLE);
			} else {
				buttonTrailer.setVisibility(View.GONE);
				editTextTrailerLicensePlate.setVisibility(View.GONE);
			}
			
			// The Go button only hides the keyboard, so it is shown only when the remarks editor
			// is shown.
			if (MoRE.screenItemLossen_LOSOPMERKING_EDITOR.Visible) {
				editTextActionRemarks.setVisibility(View.VISIBLE);
				buttonGo.setVisibility(View.VISIBLE);
			} else {
				editTextActionRemarks.setVisibility(View.GONE);
				buttonGo.setVisibility(View.GONE);
			}
			
		}
		
		if ((ScreenPage == 1)&&(ScreenContext.equalsIgnoreCase("LADEN"))) {
			s = MoRE.res.getString(R.string.button_Laden) + " 1/2"; 
			ScreenTitle.setText(s);
			buttonPrevScreen.setText("");
			tableLayoutScreen1.setVisibility(View.VISIBLE);
			tableLayoutScreen2.setVisibility(View.GONE);
			
			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);
			buttonOK.setText(MoRE.res.getString(R.string.button_Verder));
			
			// Unlike the LOSSEN blocks, several LADEN items are hidden with INVISIBLE, which keeps
			// their space in the table instead of collapsing it.
			if (MoRE.screenItemLaden_OPDRACHTGEVER_LOOKUP.Visible) buttonOpdrachtgever.setVisibility(View.VISIBLE);
			else buttonOpdrachtgever.setVisibility(View.INVISIBLE);

			editTextLocationName.setHint(R.string.hint_LaadNaam);
			if (MoRE.screenItemLaden_LOCATIENAAM_TEXT.Visible) editTextLocationName.setVisibility(View.VISIBLE);
			else editTextLocationName.setVisibility(View.GONE);
			
			editTextPlaats.setHint(R.string.hint_LaadPlaats);
			if (MoRE.screenItemLaden_PLAATS_TEXT.Visible) editTextPlaats.setVisibility(View.VISIBLE);
			else editTextPlaats.setVisibility(View.INVISIBLE);
			
			if (MoRE.screenItemLaden_KOPIEERVORIGE.Visible) imageButtonKopieerVorige.setVisibility(View.VISIBLE);
			else imageButtonKopieerVorige.setVisibility(View.GONE);
			
			if (MoRE.screenItemLaden_VASTEPLAATS_LOOKUP.Visible) imageButtonLocation.setVisibility(View.VISIBLE);
			else imageButtonLocation.setVisibility(View.GONE);
			
		}
		if ((ScreenPage == 2)&&(ScreenContext.equalsIgnoreCase("LADEN"))) {
			s = MoRE.res.getString(R.string.button_Laden) + " 2/2"; 
			ScreenTitle.setText(s);
			buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_ok), null);
			buttonOK.setText(MoRE.res.getString(R.string.button_Akkoord));
			buttonPrevScreen.setText("");
			tableLayoutScreen2.setVisibility(View.VISIBLE);
			tableLayoutScreen1.setVisibility(View.GONE);
		
			editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LaadInfo));
			if (MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.Visible) editTextTollCost.setVisibility(View.VISIBLE);
			else editTextTollCost.setVisibility(View.INVISIBLE);

			if (MoRE.screenItemLaden_GEWICHT_NUMBER.Visible) editTextWeight.setVisibility(View.VISIBLE);
			else editTextWeight.setVisibility(View.INVISIBLE);

			if (MoRE.screenItemLaden_BONNUMMER_TEXT.Visible) {
				editTextDocumentNumber.setVisibility(View.VISIBLE);
				if (!MoRE.screenItemLaden_BONNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT")) editTextDocumentNumber.setInputType(MoRE.getInputType(MoRE.screenItemLaden_BONNUMMER_TEXT.InputType));
			} else editTextDocumentNumber.setVisibility(View.INVISIBLE);
			
			if (MoRE.screenItemLaden_KMSTAND_NUMBER.Visible) editTextKm.setVisibility(View.VISIBLE);
			else editTextKm.setVisibility(View.INVISIBLE);
			
			if (MoRE.screenItemLaden_VOLUMEM3_AMOUNT.Visible) editTextVolumeM3.setVisibility(View.VISIBLE);
			else editTextVolumeM3.setVisibility(View.GONE);
			
			if (MoRE.screenItemLaden_OPLEGGER_LOOKUP.Visible) {
				buttonTrailer.setVisibility(View.VISIBLE);
				editTextTrailerLicensePlate.setVisibility(View.VISIBLE);
			} else {
				buttonTrailer.setVisibility(View.INVISIBLE);
				editTextTrailerLicensePlate.setVisibility(View.INVISIBLE);
			}
			
			if (MoRE.screenItemLaden_LAADOPMERKING_EDITOR.Visible) {
				editTextActionRemarks.setVisibility(View.VISIBLE);
				buttonGo.setVisibility(View.VISIBLE);
			} else {
				editTextActionRemarks.setVisibility(View.INVISIBLE);
				buttonGo.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	private void setDateTimeModus() {
		// With time adjustment allowed, the user sets both times with the step buttons. Otherwise
		// the buttons are hidden and the times are set automatically.
		if (
				((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))||
				((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))  
			) {
			imageButtonPrevStartTime.setVisibility(View.VISIBLE);
			imageButtonNextStartTime.setVisibility(View.VISIBLE);
			imageButtonPrevStartTimeFast.setVisibility(View.VISIBLE);
			imageButtonNextStartTimeFast.setVisibility(View.VISIBLE);
			imageButtonPrevEndTime.setVisibility(View.VISIBLE);
			imageButtonNextEndTime.setVisibility(View.VISIBLE);
			imageButtonPrevEndTimeFast.setVisibility(View.VISIBLE);
			imageButtonNextEndTimeFast.setVisibility(View.VISIBLE);
			imgClock.setVisibility(View.GONE);
		} else {
			imageButtonPrevStartTime.setVisibility(View.GONE);
			imageButtonNextStartTime.setVisibility(View.GONE);
			imageButtonPrevStartTimeFast.setVisibility(View.GONE);
			imageButtonNextStartTimeFast.setVisibility(View.GONE);
			imageButtonPrevEndTime.setVisibility(View.GONE);
			imageButtonNextEndTime.setVisibility(View.GONE);
			imageButtonPrevEndTimeFast.setVisibility(View.GONE);
			imageButtonNextEndTimeFast.setVisibility(View.GONE);

			// Without adjustment, the start time is set to now only for a new activity.
			// initDateTimeStart is also a no-op when a restored calendar already cleared
			// InitializeDateTimeStart.
			if (MoRE.ActivityInfoHolder.StartDTT == 0) initDateTimeStart();
			initDateTimeEnd();
			imgClock.setVisibility(View.VISIBLE);
			// The live clock sets calEnd to the current time every 1000 ms, starting immediately,
			// for as long as the activity lives. The end time that gets saved is therefore the
			// time of the last tick.
			timerActualTime = new Timer();
			updActualTimeTimerTask = new updateActualTimeTimerTask();
		    timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    // AnimationDrawable.start has no effect before the window is attached, so the clock is
	    // started when focus arrives rather than in onCreate.
	    aniClock.start();
	}

	private void displayInfo() {
		// Builds the title again from the context and page, for example "<LOSSEN label> 2/2" on
		// page 2.
		String s = ScreenContext.equalsIgnoreCase("LADEN")?MoRE.res.getString(R.string.button_Laden):""; 
		s = ScreenContext.equalsIgnoreCase("LOSSEN")?MoRE.res.getString(R.string.button_Lossen):s; 
		s+=ScreenPage==1?" 1/2":" 2/2"; 
		ScreenTitle.setText(s);

		// A null calendar shows empty date and time, and validateAndSave treats an empty date as
		// missing.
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
		
		buttonOpdrachtgever.setText(OpdrachtgeverNaam);
		// Values of 0 or less show an empty field. For a positive value the watcher is detached so
		// that writing the formatted text with its currency sign or unit suffix does not trigger
		// it, and is then attached again.
		if (MoRE.TolKosten > 0) {
			editTextTollCost.removeTextChangedListener(TolkostenNumberTextWatcher);
			editTextTollCost.setText("€" + TolkostenNumberTextWatcher.dfnd.format(MoRE.TolKosten));
			editTextTollCost.addTextChangedListener(TolkostenNumberTextWatcher);
		} else {
			editTextTollCost.setText("");
		}
		if (MoRE.Gewicht > 0) {
			editTextWeight.removeTextChangedListener(GewichtNumberTextWatcher);
			editTextWeight.setText(GewichtNumberTextWatcher.dfnd.format(MoRE.Gewicht) + " bwf/kg");
			editTextWeight.addTextChangedListener(GewichtNumberTextWatcher);
		} else {
			editTextWeight.setText("");
		}
		if (MoRE.KMStand > 0) {
			editTextKm.removeTextChangedListener(KMStandNumberTextWatcher);
			editTextKm.setText(KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand) + " km");
			editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
		} else {
			editTextKm.setText("");
		}
		if (MoRE.VolumeM3 > 0) {
			editTextVolumeM3.removeTextChangedListener(VolumeM3NumberTextWatcher);
			editTextVolumeM3.setText(VolumeM3NumberTextWatcher.dfnd.format(MoRE.VolumeM3) + " m3");
			editTextVolumeM3.addTextChangedListener(VolumeM3NumberTextWatcher);
		} else {
			editTextVolumeM3.setText("");
		}
		// Text fields are written unconditionally, so anything typed but not yet passed through
		// storeEditFields is lost at this point.
		editTextDocumentNumber.setText(BonNummer);
		editTextActionRemarks.setText(Toelichting);
		buttonTrailer.setText(OpleggerOmschrijving);
		editTextTrailerLicensePlate.setText(OpleggerKenteken);
		editTextPlaats.setText(Plaats);
		editTextLocationName.setText(LocationName);
	}
	

	private void validateAndSave(View v) {
		// The field copies are refreshed first, because HandleSaveTask saves the fields and not
		// the edit texts.
		storeEditFields();
		String errorMessage = "";
		boolean errtitle = false;
		// Every failing check overwrites errorMessage, so only the last failing rule in this order
		// is shown. Example: missing dates and an empty mandatory place report only the place
		// message.
		if ("".equalsIgnoreCase(DateStartView.getText().toString())) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			errtitle=true;
		} 
		if ("".equalsIgnoreCase(DateEndView.getText().toString())) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			errtitle=true;
		}
		// A mandatory item counts as missing when its field text is empty. The trailer is checked
		// on OpleggerOmschrijving instead, because its plate field is not editable.
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory)))&&
			 (editTextTollCost.getText().toString().isEmpty())
			) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_TolkostenVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_BONNUMMER_TEXT.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_BONNUMMER_TEXT.Mandatory)))&&
			 (editTextDocumentNumber.getText().toString().isEmpty())
			) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_BonnummerVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_KMSTAND_NUMBER.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_KMSTAND_NUMBER.Mandatory)))&&
			 (editTextKm.getText().toString().isEmpty())
			) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_KMVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_GEWICHT_NUMBER.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_GEWICHT_NUMBER.Mandatory)))&&
			 (editTextWeight.getText().toString().isEmpty())
			) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_GewichtVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_OPLEGGER_LOOKUP.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_OPLEGGER_LOOKUP.Mandatory)))&&
			 (OpleggerOmschrijving.isEmpty())
			) {	
			errorMessage = MoRE.res.getString(R.string.dialog_title_TrailerVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_LAADOPMERKING_EDITOR.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_LOSOPMERKING_EDITOR.Mandatory)))&&
			 (editTextActionRemarks.getText().toString().isEmpty())
			) {	
			errorMessage = ScreenContext.equalsIgnoreCase("LADEN")?MoRE.res.getString(R.string.dialog_title_LaadInfoVerplicht): MoRE.res.getString(R.string.dialog_title_LosInfoVerplicht); 
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_PLAATS_TEXT.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_PLAATS_TEXT.Mandatory)))&&
			 (editTextPlaats.getText().toString().isEmpty())
			) {	
			errorMessage = ScreenContext.equalsIgnoreCase("LADEN")?MoRE.res.getString(R.string.dialog_title_LaadPlaatsVerplicht): MoRE.res.getString(R.string.dialog_title_LosPlaatsVerplicht);
			errtitle=true;
		}
		if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_LOCATIENAAM_TEXT.Mandatory))||
			 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_LOCATIENAAM_TEXT.Mandatory)))&&
			 (editTextLocationName.getText().toString().isEmpty())
			) {	
			errorMessage = ScreenContext.equalsIgnoreCase("LADEN")?MoRE.res.getString(R.string.dialog_title_LaadNaamVerplicht): MoRE.res.getString(R.string.dialog_title_LosNaamVerplicht);
			errtitle=true;
		}

		// The message becomes the dialog title, and OK only closes the dialog, so the user stays
		// on page 2 to correct the input.
		if (errtitle) {
			String errTitle = new String(errorMessage);
			Dialog d = new AlertDialog.Builder(v.getContext())
				.setIcon(R.drawable.alert_error)
				.setTitle(errTitle)
				.setPositiveButton(R.string.dialog_button_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked OK so do nothing */
						}
					}
				).create();
			d.show();
			((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else {
			// Start after end blocks the save. Equal times are allowed.
			if (calStart.getTimeInMillis()>calEnd.getTimeInMillis())  {
				Dialog d = new AlertDialog.Builder(v.getContext())
					.setIcon(R.drawable.alert_error)
					.setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
					.setPositiveButton(R.string.dialog_button_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked OK so do nothing */
							}
						}
					).create();
				d.show();
				((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			} else {
				// The odometer is compared with MoRE.LocalParKm only when the km item is visible.
				// Example: KMStand 1200 against LocalParKm 1500 asks for confirmation, and Yes
				// saves anyway through mOKKMListener.
				if ((((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_KMSTAND_NUMBER.Visible))||
					 ((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_KMSTAND_NUMBER.Visible))) &&
					 (MoRE.KMStand < MoRE.LocalParKm)
				) {
					// Placeholders in the resource text are filled with both readings and
					// MoRE.TruckId.
					String s = MoRE.res.getString(R.string.dialog_text_KMControle)
						.replaceAll("km_current", nf.format(MoRE.KMStand))
						.replaceAll("km_prev", nf.format(MoRE.LocalParKm))
						.replaceAll("__TRUCKID__", MoRE.TruckId);
					String message = new String(s);
					Dialog d = new AlertDialog.Builder(v.getContext())
						.setMessage(message)
						.setIcon(R.drawable.alert_question)
						.setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
						.setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
						.setNegativeButton(R.string.dialog_button_Nee,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* User clicked Cancel so do nothing */
								}
							}
						).create();
					d.show();
					((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
					((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
					((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
					((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
					((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				} else {
					// The progress dialog is shown before the task starts, and onPostExecute
					// dismisses it.
					HandleSaveTask task = new HandleSaveTask();
			    	startProcessSave();
					task.execute("JA", "FINISHED");
				}

			}
		}
	}


	/**
	 * Yes in the km check dialog performs the same finished save as the path without a warning.
	 */
	private DialogInterface.OnClickListener mOKKMListener = new
		DialogInterface.OnClickListener() {
			public void  onClick(DialogInterface dialog,int which) {
				HandleSaveTask task = new HandleSaveTask();
		    	startProcessSave();
				task.execute("JA", "FINISHED");
			}
		};
		
	
	
	private OnClickListener buttonMediaFilesListener = new OnClickListener() {
		public void onClick(View v) {
			// The text is stored before leaving, because onResume's displayInfo rewrites the
			// fields when the user comes back.
			storeEditFields();
			Intent i = new Intent();
			i.setClass(LadenLossen.this, MediaOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());
			// STARTEDFROM -1 tells MediaOverview that it was opened from this screen.
			i.putExtra("STARTEDFROM",-1);
			startActivity(i);
		}
	};
	
	private OnClickListener buttonKopieerVorigeListener = new OnClickListener() {
		public void onClick(View v) {
			// The previous activity is looked up from the holder's ID and ActivityId. A null
			// result means there is nothing to copy.
			prevActivityinfo = MoRE.getInstance().getPreviousActivity(MoRE.ActivityInfoHolder.ID, MoRE.ActivityInfoHolder.ActivityId);
			if (prevActivityinfo == null) {
				Dialog d = new AlertDialog.Builder(v.getContext())
					.setIcon(R.drawable.alert_error)
					.setTitle(R.string.dialog_title_KopieerVorigeActiviteit)
					.setMessage(R.string.dialog_text_GeenVorigeActiviteitGevonden)
					.setPositiveButton(R.string.dialog_button_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked OK so do nothing */
							}
						}
					).create();
				d.show();
				((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			} else {
				// The confirmation text names the context and the previous activity's start and
				// end date and time. The copy happens only when the user answers Yes.
				String s = MoRE.res.getString(R.string.dialog_text_VorigeActiviteitGevonden)
					.replaceAll("__ACTIVITEIT__", ScreenContext)
					.replaceAll("__STARTDTT__", prevActivityinfo.StartDate + " " + prevActivityinfo.StartTime)
					.replaceAll("__ENDDTT__", prevActivityinfo.EndDate + " " + prevActivityinfo.EndTime);
				String message = new String(s);
				Dialog d = new AlertDialog.Builder(UIContext)
					.setMessage(message)
					.setIcon(R.drawable.alert_question)
					.setTitle(MoRE.res.getString(R.string.dialog_title_KopieerVorigeActiviteit))
					.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
						public void  onClick(DialogInterface dialog,int which) {
							copyPrevActivityData();
						}
					})
					.setNegativeButton(R.string.dialog_button_Nee,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel so do nothing */
							}
						}
					).create();
				d.show();
				((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			}
		}
	};
	
    private OnClickListener buttonOpdrachtgeverListener = new OnClickListener() {
		public void onClick(View v) {
			// The typed text is stored first, because displayInfo runs on return and rewrites the
			// fields.
			storeEditFields();
			Intent i = new Intent();
			i.setClass(LadenLossen.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());

			// Request code 4 is matched in onActivityResult, which copies the principal fields
			// from the result.
			i.putExtra("LOOKUPFOR","PRINCIPAL");
			i.putExtra("LOOKUPTYPE", 1);
			i.putExtra("LOOKUPDATASOURCE", "");
			
			startActivityForResult(i, 4);
		}
	};

	
    private OnClickListener buttonLocationListener = new OnClickListener() {
		public void onClick(View v) {
			storeEditFields();
			Intent i = new Intent();
			i.setClass(LadenLossen.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());

			// The location lookup is filtered by LAAD or LOS depending on the context. Its request
			// code 19 fills LocationName and Plaats.
			i.putExtra("LOOKUPFOR","LOCATION");
			i.putExtra("LOOKUPLOCATIONTYPE", ScreenContext.equalsIgnoreCase("LADEN")?"LAAD":"LOS");
			
			startActivityForResult(i, 19);
		}
	};
	
    private OnClickListener buttonTrailerListener = new OnClickListener() {
		public void onClick(View v) {
			storeEditFields();
			Intent i = new Intent();
			i.setClass(LadenLossen.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());

			// Request code 0 is the trailer lookup. onActivityResult copies the trailer data
			// source, id, description and plate.
			i.putExtra("LOOKUPFOR","TRAILER");
			i.putExtra("LOOKUPTYPE", 1);
			i.putExtra("LOOKUPDATASOURCE", "");
			
			startActivityForResult(i, 0);
		}
	};

	private OnClickListener buttonGoListener = new OnClickListener() {
		public void onClick(View v) {
			// Hides the soft keyboard, but only when some view has focus, because the window token
			// comes from that view.
			InputMethodManager mgr = (InputMethodManager)LadenLossen.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (LadenLossen.this.getCurrentFocus() != null && mgr != null) {
				mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};

	private OnClickListener buttonOKListener = new OnClickListener() {
		public void onClick(View v) {
			// Going to page 2 stores the text first, then rebuilds the layout, then calls
			// displayInfo, which rewrites the fields from the stored strings. Without
			// storeEditFields, page-1 edits would be lost.
			if (ScreenPage == 1) {
				ScreenPage = 2;
				storeEditFields();
				buildScreenLayout();
				displayInfo();
			} else {
				if (ScreenPage == 2) {
					validateAndSave(v);
				}
			}
		}

	};

	  
	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		public void onClick(View v) {
			// On page 1 the previous button asks whether to keep or delete the data, because
			// either answer finishes the activity. On page 2 it only returns to page 1.
			if (ScreenPage == 1) handleSaveYesNo(v.getContext());
			if (ScreenPage == 2)  {
				ScreenPage = 1;
				buildScreenLayout();
			}
		}
	};

	
	private OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first press sets the start to now (rounded when adjustment is allowed) instead
			// of moving it. After that each press moves it by 5 minutes, for example 14:10 to
			// 14:05.
			if (InitializeDateTimeStart) { 
				initDateTimeStart();
				viewDateTimeStart();
			} else {
				calStart.add(Calendar.MINUTE, -5);
				viewDateTimeStart();
			}
		}
	};
	
	private OnClickListener buttonNextStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (InitializeDateTimeStart) { 
				initDateTimeStart();
				viewDateTimeStart();
			} else {
				calStart.add(Calendar.MINUTE, 5);
				viewDateTimeStart();
			}
		}
	};

	private OnClickListener buttonPrevEndTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The end buttons follow the same rule as the start buttons, using calEnd and
			// InitializeDateTimeEnd.
			if (InitializeDateTimeEnd) { 
				initDateTimeEnd();
				viewDateTimeEnd();
			} else {
				calEnd.add(Calendar.MINUTE, -5);
				viewDateTimeEnd();
			}
		}
	};
	
	private OnClickListener buttonNextEndTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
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
     * onTouch fires for every touch event (down, move, up), and timerStarted makes sure only the
     * first one creates a timer. Returning false lets the button still get its click, and the
     * timer is stopped when the touch ends or is cancelled.
     */
    private OnTouchListener buttonOnTouchPrevStartTimeFastListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	// The first touch initializes the start time, so that the repeating task never adds
        	// minutes to a null calendar.
        	if (InitializeDateTimeStart) { 
        		initDateTimeStart();
				viewDateTimeStart();
        	}
    		// On release or cancel the timer is stopped and no new one is started.
    		if (stopFastTimerOnRelease(event)) return false;
    		if (!timerStarted) {
    			signIncrement = -1;
    			startDateTime = true;
    			endDateTime = false;
    			timerStopTime = new Timer();
    			updTimeTimerTask  = new updateTimeTimerTask();
    			// The first tick runs at once, so the time moves as soon as the button is pressed.
    			// After that it repeats every MoRE.FastUpdateStepsMs.
    			timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
    			timerStarted = true;
        	}
            return false;
        }
    };
    
    private OnClickListener buttonPrevStartTimeFastListener = new OnClickListener() {
    	public void onClick(View v) {
    		// The release has normally already stopped the timer through stopFastTimerOnRelease.
    		// This stops it too if it is still running when the click arrives.
    		if (timerStarted) {
    			if (updTimeTimerTask != null) updTimeTimerTask = null; 
    			timerStopTime.cancel();
    			timerStopTime.purge();
    			timerStarted = false;
    		}
    		
    	}
    };

    private OnTouchListener buttonOnTouchNextStartTimeFastListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	if (InitializeDateTimeStart) { 
        		initDateTimeStart();
				viewDateTimeStart();
        	}
    		if (stopFastTimerOnRelease(event)) return false;
    		if (!timerStarted) {
    			signIncrement = 1;
    			startDateTime = true;
    			endDateTime = false;
    			timerStopTime = new Timer();
    			updTimeTimerTask  = new updateTimeTimerTask();
    			timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
    			timerStarted = true;
        	}
            return false;
        }
    };
    
    private OnClickListener buttonNextStartTimeFastListener = new OnClickListener() {
    	public void onClick(View v) {
    		if (timerStarted) {
    			if (updTimeTimerTask != null) updTimeTimerTask = null; 
    			timerStopTime.cancel();
    			timerStopTime.purge();
    			timerStarted = false;
    		}
    		
    	}
    };

    private OnTouchListener buttonOnTouchPrevEndTimeFastListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	if (InitializeDateTimeEnd) { 
				initDateTimeEnd();
				viewDateTimeEnd();
        	}
    		if (stopFastTimerOnRelease(event)) return false;
    		if (!timerStarted) {
    			// The end-time listeners set the same shared state as the start listeners, but
    			// point the task at calEnd.
    			signIncrement = -1;
    			startDateTime = false;
    			endDateTime = true;
    			timerStopTime = new Timer();
    			updTimeTimerTask  = new updateTimeTimerTask();
    			timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
    			timerStarted = true;
        	}
            return false;
        }
    };
    
    private OnClickListener buttonPrevEndTimeFastListener = new OnClickListener() {
    	public void onClick(View v) {
    		if (timerStarted) {
    			if (updTimeTimerTask != null) { 
    				updTimeTimerTask = null;
    			}
    			timerStopTime.cancel();
    			timerStopTime.purge();
    			timerStarted = false;
    		}
    	}
    };

    private OnTouchListener buttonOnTouchNextEndTimeFastListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	if (InitializeDateTimeEnd) { 
				initDateTimeEnd();
				viewDateTimeEnd();
        	}
    		if (stopFastTimerOnRelease(event)) return false;
    		if (!timerStarted) {
    			signIncrement = 1;
    			startDateTime = false;
    			endDateTime = true;
    			timerStopTime = new Timer();
    			updTimeTimerTask  = new updateTimeTimerTask();
    			timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
    			timerStarted = true;
        	}
            return false;
        }
    };
  
    private OnClickListener buttonNextEndTimeFastListener = new OnClickListener() {
    	public void onClick(View v) {
    		if (timerStarted) {
    			if (updTimeTimerTask != null) updTimeTimerTask = null; 
    			timerStopTime.cancel();
    			timerStopTime.purge();
    			timerStarted = false;
    		}
    		
    	}
    };
    
	
    private boolean stopFastTimerOnRelease(MotionEvent event) {
    	// The pointer-index bits are masked off, so the action is compared as a plain UP or
    	// CANCEL.
    	int action = event.getAction() & MotionEvent.ACTION_MASK;
    	if ((action == MotionEvent.ACTION_UP)||(action == MotionEvent.ACTION_CANCEL)) {
    		if (timerStarted) {
    			updTimeTimerTask = null;
    			// A cancelled java.util.Timer cannot be scheduled again, which is why each press
    			// creates a new Timer.
    			timerStopTime.cancel();
    			timerStopTime.purge();
    			timerStarted = false;
    		}
    		return true;
    	}
    	return false;
    }

    private void initDateTimeStart() {
    	// Acts only once. Later calls return without changing calStart.
    	if (InitializeDateTimeStart) {
    		InitializeDateTimeStart = false;
			calStart = Calendar.getInstance() ;
			if (
				((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))||
				((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))  
			) {
		    	// Rounds to the nearest 5 minutes when adjustment is allowed. Example: minute 13
		    	// gives m=3, which goes back to 10 and then up to 15; minute 12 gives m=2 and ends
		    	// at 10.
		    	int m = calStart.get(Calendar.MINUTE)%5;
		    	calStart.add(Calendar.MINUTE, m * (-1));
		    	if (m > 2) {
		    		calStart.add(Calendar.MINUTE, 5);
		    	}
    		}
			// Setting the start unlocks the end buttons that setScreenObjects disabled.
			imageButtonPrevEndTime.setEnabled(true);
			imageButtonNextEndTime.setEnabled(true);
			imageButtonPrevEndTimeFast.setEnabled(true);
			imageButtonNextEndTimeFast.setEnabled(true);
    	}
	}
	
    private void viewDateTimeStart() {
		// Shows the date as day/month and the time as 24-hour with two digits each. Example: 5
		// March 9:05 shows "05/03" and "09:05". The year is not shown.
		NumberFormat formatter = new DecimalFormat("00");
    	DateStartView.setText(formatter.format(calStart.get(Calendar.DAY_OF_MONTH)) + "/" + formatter.format(calStart.get(Calendar.MONTH)+1));
    	TimeStartView.setText(formatter.format(calStart.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(calStart.get(Calendar.MINUTE)));
    }

    private void initDateTimeEnd() {
    	if (InitializeDateTimeEnd) {
    		InitializeDateTimeEnd = false;
			// Same one-time initialization and rounding as initDateTimeStart, but it does not
			// touch any buttons.
			calEnd = Calendar.getInstance() ;
			if (
				((ScreenContext.equalsIgnoreCase("LADEN"))&&(MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))||
				((ScreenContext.equalsIgnoreCase("LOSSEN"))&&(MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment))  
			) {
		    	int m = calEnd.get(Calendar.MINUTE)%5;
		    	calEnd.add(Calendar.MINUTE, m * (-1));
		    	if (m > 2) {
		    		calEnd.add(Calendar.MINUTE, 5);
		    	}
    		}
    	}
    }

    private void viewDateTimeEnd() {
		NumberFormat formatter = new DecimalFormat("00");
    	DateEndView.setText(formatter.format(calEnd.get(Calendar.DAY_OF_MONTH)) + "/" + formatter.format(calEnd.get(Calendar.MONTH)+1));
    	TimeEndView.setText(formatter.format(calEnd.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(calEnd.get(Calendar.MINUTE)));
	}
    
    
    /**
     * Live-clock timer. It is created only in setDateTimeModus when time adjustment is off, and
     * onDestroy cancels it.
     */
    Timer timerActualTime = null;
    updateActualTimeTimerTask updActualTimeTimerTask;
    Handler handlerActualTime = new Handler();
    
    /**
     * TimerTask.run executes on the Timer's own thread, so the update is posted to a Handler
     * created with the activity, and the calendar and views change on the UI thread.
     */
    public class updateActualTimeTimerTask extends TimerTask {
    	private Runnable runnable = new Runnable() {
  			public void run() {
  				// Overwrites calEnd with the current time on every tick, so in this mode the end
  				// time always follows the clock.
  				calEnd.setTimeInMillis(System.currentTimeMillis());
  				viewDateTimeEnd();
  			}
    	};
    		  
    	@Override
    	public void run() {
    		handlerActualTime.post(runnable);
    	}
    }

	/**
	 * Repeating step for the fast buttons, posted to the UI thread for the same reason as the live
	 * clock.
	 */
	public class updateTimeTimerTask extends TimerTask {
	  private Runnable runnable = new Runnable() {
		  public void run() {
			  if (startDateTime) {
 				// Each tick moves the chosen calendar by signIncrement times
 				// MoRE.FastUpdateValueMin. Example: with a step of 10 and signIncrement -1, 14:30
 				// becomes 14:20 and then 14:10.
 				calStart.add(Calendar.MINUTE, signIncrement*MoRE.FastUpdateValueMin);
 				viewDateTimeStart();
			  }
			  if (endDateTime) {
 				calEnd.add(Calendar.MINUTE, signIncrement*MoRE.FastUpdateValueMin);
 				viewDateTimeEnd();
			  }
		  }
	  };
	
	  @Override
	  public void run() {
		  handler.post(runnable);
	  }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code matches one lookup. A cancelled lookup leaves every field unchanged,
		// and onResume's displayInfo shows any new values.
		if (requestCode == 4) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The principal fields are replaced as a set, so name, code, address, place and data
			// source always come from the same lookup row.
			OpdrachtgeverDataSourceCode = data.getStringExtra("PRINCIPALDATASOURCECODE"); 
			OpdrachtgeverCode = data.getStringExtra("PRINCIPALCODE"); 
			OpdrachtgeverNaam = data.getStringExtra("PRINCIPALNAME"); 
			OpdrachtgeverAdres = data.getStringExtra("PRINCIPALADDRESS"); 
			OpdrachtgeverPlaats = data.getStringExtra("PRINCIPALPLACE"); 
		}
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			OpleggerDataSourceCode = data.getStringExtra("TRAILERDATASOURCECODE");
			OpleggerId = data.getStringExtra("TRAILERID");
			OpleggerOmschrijving = data.getStringExtra("TRAILERDESCRIPTION");
			OpleggerKenteken = data.getStringExtra("TRAILERLICENSEPLATE");
		}
		// The location lookup sets both the location name and the place.
		if (requestCode == 19) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			LocationName = data.getStringExtra("LOCATIONNAME"); 
			Plaats = data.getStringExtra("LOCATIONPLACE");
		}
	}

	public void handleSaveYesNo(Context context) {
		// Both answers finish the activity without validation. The first stores the current data
		// as not finished, and the second deletes it.
		Dialog d = new AlertDialog.Builder(context)
			.setIcon(R.drawable.alert_question)
			.setTitle(R.string.dialog_title_GegevensBewaren)
			.setMessage(R.string.dialog_text_GegevensBewaren)
			.setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Stores the text before the save task reads the fields. The delete path
						// skips this because it saves nothing.
						storeEditFields();
						HandleSaveTask task = new HandleSaveTask();
				    	startProcessSave();
						task.execute("JA", "NOTFINISHED");
					}	
				})
			.setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						HandleSaveTask task = new HandleSaveTask();
				    	startProcessSave();
						task.execute("NEE", "NOTFINISHED");
					}
				})
			.create();
		d.show();
		((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	/**
	 * Parameters are an action, JA to save or NEE to delete, and a state, FINISHED or NOTFINISHED.
	 * doInBackground runs off the UI thread and reads fields that the UI thread set before
	 * execute.
	 */
	private class HandleSaveTask extends AsyncTask<String, String, String> {
	 
	    protected String doInBackground(String... params) {
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground param[0]=" + params[0] + " param[1]=" + params[1]);
	    	if (params[0].equalsIgnoreCase("JA")) {
	    		// Only FINISHED marks the holder as finished. The page-1 save passes NOTFINISHED,
	    		// so an unfinished activity can be reopened later.
	    		MoRE.ActivityInfoHolder.finished = params[1].equalsIgnoreCase("FINISHED");
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread finished=" + MoRE.ActivityInfoHolder.finished);
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);
				// When no start time was ever set, the current time is saved as the start.
				MoRE.ActivityInfoHolder.StartDTT = calStart!=null?calStart.getTimeInMillis():System.currentTimeMillis();
	    		MoRE.ActivityInfoHolder.TollCost = MoRE.TolKosten; 
	    		MoRE.ActivityInfoHolder.Weight = MoRE.Gewicht; 
	    		MoRE.ActivityInfoHolder.DocumentNumber = BonNummer;
	    		MoRE.ActivityInfoHolder.PrincipalDataSourceCode = OpdrachtgeverDataSourceCode;
	    		MoRE.ActivityInfoHolder.PrincipalCode = OpdrachtgeverCode;
	    		MoRE.ActivityInfoHolder.PrincipalName = OpdrachtgeverNaam;
	    		MoRE.ActivityInfoHolder.PrincipalAddress = OpdrachtgeverAdres;
	    		MoRE.ActivityInfoHolder.PrincipalPlace = OpdrachtgeverPlaats;
	    		MoRE.ActivityInfoHolder.TrailerDataSourceCode = OpleggerDataSourceCode;
	    		MoRE.ActivityInfoHolder.TrailerId = OpleggerId;
	    		MoRE.ActivityInfoHolder.TrailerDescription = OpleggerOmschrijving;
	    		MoRE.ActivityInfoHolder.TrailerLicensePlate = OpleggerKenteken;
	    		MoRE.ActivityInfoHolder.TextRemarks = Toelichting;
	    		MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
	    		MoRE.ActivityInfoHolder.LocationName = LocationName;
	    		MoRE.ActivityInfoHolder.VolumeM3 = MoRE.VolumeM3;
	    		// The place goes to FromPlace for LADEN and to ToPlace otherwise, the same split
	    		// initVars uses when loading.
	    		if (ScreenContext.equalsIgnoreCase("LADEN")) MoRE.ActivityInfoHolder.FromPlace = Plaats; else MoRE.ActivityInfoHolder.ToPlace = Plaats;
	    		// The end time is written only for a finished save. validateAndSave reaches this
	    		// path only after both date fields were non-empty, so calEnd exists.
	    		if (MoRE.ActivityInfoHolder.finished) { 
	    			MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
		    		// A finished save with a trailer makes it the MoRE-wide trailer, which
		    		// initVars uses as the fallback for the next activity, and stores the app
		    		// variables.
		    		if ((OpleggerOmschrijving != null)&&(!OpleggerOmschrijving.isEmpty())) {
		    			MoRE.TrailerDataSourceCode = OpleggerDataSourceCode;
		    			MoRE.TrailerId = OpleggerId;
		    			MoRE.TrailerDescription = OpleggerOmschrijving;
		    			MoRE.TrailerLicensePlate = OpleggerKenteken;
			    		MoRE.getInstance().storeAppVars();
			    	}
	    		}
    			// The holder is passed to storeActLogData after every JA path, finished or not.
    			MoRE.getInstance().storeActLogData();
	    	} 
	    	if (params[0].equalsIgnoreCase("NEE")) {
	    		// Deletion goes through deleteActLogData only when the holder has a non-zero ID.
	    		// clearLogData is always called.
	    		if (MoRE.ActivityInfoHolder.ID != 0) MoRE.getInstance().deleteActLogData(null);
	    		MoRE.getInstance().clearLogData();
	    	}
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");
			return params[0];
	    }
	    
	    protected void onProgressUpdate(String... progress) {
	    	
	    }
	    
	    /**
	     * Always dismisses the progress dialog and finishes with RESULT_CANCELED, whether it saved
	     * or deleted.
	     */
	    protected void onPostExecute(String result) {
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");
	    	finishedProcessSave();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");
	    	finish();
	    }
	}

    /**
     * Shows the progress dialog with UIContext and keeps it in progressDialog, so that
     * finishedProcessSave can dismiss this same instance.
     */
    public void startProcessSave() {
	    runOnUiThread(new Runnable() {
	      public void run() {
	    	  progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave));
	      }
	    });
	  }
	  
	  public void finishedProcessSave() {
	    runOnUiThread(new Runnable() {
	      public void run() {
	    	  progressDialog.dismiss();
	      }
	    });
	  }
	  
	private void copyPrevActivityData() {
		// Each item is copied only when its IncludeInCopy setting is on for the current context.
		// The start and end times are never copied.
		if (ScreenContext.equalsIgnoreCase("LOSSEN")) {
    		if (MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.IncludeInCopy) MoRE.TolKosten = prevActivityinfo.TollCost;
    		if (MoRE.screenItemLossen_VOLUMEM3_AMOUNT.IncludeInCopy) MoRE.VolumeM3 = prevActivityinfo.VolumeM3;
    		if (MoRE.screenItemLossen_GEWICHT_NUMBER.IncludeInCopy) MoRE.Gewicht = prevActivityinfo.Weight;
    		if (MoRE.screenItemLossen_KMSTAND_NUMBER.IncludeInCopy) MoRE.KMStand = prevActivityinfo.Km;
    		if (MoRE.screenItemLossen_BONNUMMER_TEXT.IncludeInCopy) BonNummer = prevActivityinfo.DocumentNumber;
    		if (MoRE.screenItemLossen_OPDRACHTGEVER_LOOKUP.IncludeInCopy) { 
    			OpdrachtgeverDataSourceCode = prevActivityinfo.PrincipalDataSourceCode;
    			OpdrachtgeverCode = prevActivityinfo.PrincipalCode;
    			OpdrachtgeverNaam = prevActivityinfo.PrincipalName;
    			OpdrachtgeverAdres = prevActivityinfo.PrincipalAddress;
    			OpdrachtgeverPlaats = prevActivityinfo.PrincipalPlace;
    		}
    		// LOSSEN copies the previous activity's ToPlace, and the LADEN branch below copies
    		// FromPlace.
    		if (MoRE.screenItemLossen_PLAATS_TEXT.IncludeInCopy) Plaats = prevActivityinfo.ToPlace;
    		if (MoRE.screenItemLossen_LOCATIENAAM_TEXT.IncludeInCopy) LocationName = prevActivityinfo.LocationName;
    		if (MoRE.screenItemLossen_OPLEGGER_LOOKUP.IncludeInCopy) { 
    			OpleggerDataSourceCode = prevActivityinfo.TrailerDataSourceCode;
    			OpleggerId = prevActivityinfo.TrailerId;
    			OpleggerKenteken = prevActivityinfo.TrailerLicensePlate;
    			OpleggerOmschrijving = prevActivityinfo.TrailerDescription;
    		}
    		if (MoRE.screenItemLossen_LOSOPMERKING_EDITOR.IncludeInCopy) Toelichting = prevActivityinfo.TextRemarks;
		} else {
    		// Any context other than LOSSEN uses the LADEN copy settings. Numeric values are
    		// written into the MoRE statics, which displayInfo and HandleSaveTask read.
    		if (MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.IncludeInCopy) MoRE.TolKosten = prevActivityinfo.TollCost;
    		if (MoRE.screenItemLaden_VOLUMEM3_AMOUNT.IncludeInCopy) MoRE.VolumeM3 = prevActivityinfo.VolumeM3;
    		if (MoRE.screenItemLaden_GEWICHT_NUMBER.IncludeInCopy) MoRE.Gewicht = prevActivityinfo.Weight;
    		if (MoRE.screenItemLaden_KMSTAND_NUMBER.IncludeInCopy) MoRE.KMStand = prevActivityinfo.Km;
    		if (MoRE.screenItemLaden_BONNUMMER_TEXT.IncludeInCopy) BonNummer = prevActivityinfo.DocumentNumber;
    		if (MoRE.screenItemLaden_OPDRACHTGEVER_LOOKUP.IncludeInCopy) { 
    			OpdrachtgeverDataSourceCode = prevActivityinfo.PrincipalDataSourceCode;
    			OpdrachtgeverCode = prevActivityinfo.PrincipalCode;
    			OpdrachtgeverNaam = prevActivityinfo.PrincipalName;
    			OpdrachtgeverAdres = prevActivityinfo.PrincipalAddress;
    			OpdrachtgeverPlaats = prevActivityinfo.PrincipalPlace;
    		}
    		if (MoRE.screenItemLaden_PLAATS_TEXT.IncludeInCopy) Plaats = prevActivityinfo.FromPlace;
    		if (MoRE.screenItemLaden_LOCATIENAAM_TEXT.IncludeInCopy) LocationName = prevActivityinfo.LocationName;
    		if (MoRE.screenItemLaden_OPLEGGER_LOOKUP.IncludeInCopy) { 
    			OpleggerDataSourceCode = prevActivityinfo.TrailerDataSourceCode;
    			OpleggerId = prevActivityinfo.TrailerId;
    			OpleggerKenteken = prevActivityinfo.TrailerLicensePlate;
    			OpleggerOmschrijving = prevActivityinfo.TrailerDescription;
    		}
    		if (MoRE.screenItemLaden_LAADOPMERKING_EDITOR.IncludeInCopy) Toelichting = prevActivityinfo.TextRemarks;
		}
		// The copied values are shown at once. This also replaces any unsaved text in the edit
		// fields with the field copies.
		displayInfo();
	}
	  
}
