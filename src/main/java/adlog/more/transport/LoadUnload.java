/*
 * Runs a two-page Android screen for completing a trip action whose activity id is "LA" or "LO".
 * Page 1 shows the header, the product and the start date/time, and page 2 shows the configurable
 * entry fields, the trailer and the end date/time. initVars loads values from a saved Bundle or
 * from MoRE.ActivityInfoHolder into fields and MoRE statics, setScreenObjects binds the views,
 * setDateTimeModus chooses either manual time stepping or a live per-second clock, and displayInfo
 * draws everything from that state. Pressing OK on page 2 calls validateAndSave, which runs
 * HandleSaveTask to copy the state back into MoRE.ActivityInfoHolder, set the plan status, persist
 * the data and finish. Both Timers post their work to Handlers, so the calendars and views change
 * on the main thread.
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
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps all screen state in instance fields, shared by the listeners, the two TimerTasks and
 * HandleSaveTask, so these fields are the single source of truth between page switches and saves.
 */
public class LoadUnload extends Activity
{
  /**--------------------------------------------------------------------------*/
  
	private static final String LOG_SOURCE = LoadUnload.class.getSimpleName() + ": ";
  private static final String LOG_DEBUG = "[DEBUG]" + LoadUnload.class.getSimpleName() + ": ";
  /**--------------------------------------------------------------------------*/
  
  AnimationDrawable aniClock;
  
  private SharedPreferences Prefs;
  /**
   * Replaced by startProcessSave with the dialog it shows, so finishedProcessSave dismisses the
   * most recently shown progress dialog.
   */
  private ProgressDialog progressDialog;
  
  TextView ScreenTitle;
  EditText editTextHeader1;
  EditText editTextHeader2;
  TableLayout tableLayoutScreen1;
  TableRow tableRowNameProduct;
  EditText editTextNameProduct;
  EditText editTextInstructions;
  TableLayout tableLayoutStartDTT;
  EditText DateStartView;
  EditText TimeStartView;
  TableLayout tableLayoutScreen2DataEntry1;
  EditText editTextTollCost;
  EditText editTextWeight;
  EditText editTextDocumentNumber;
  EditText editTextKm;
  EditText editTextActionRemarks;
  Button buttonGo;
  TableLayout tableLayoutScreen2DataEntry2;
  Button buttonTrailer;
  EditText editTextTrailerLicensePlate;
  TableLayout tableLayoutEndDTT;
  EditText DateEndView;
  EditText TimeEndView;
  ImageButton imageButtonPrevStartTime;
  ImageButton imageButtonNextStartTime;
  ImageButton imageButtonPrevEndTime;
  ImageButton imageButtonNextEndTime;
  ImageButton imageButtonPrevStartTimeFast;
  ImageButton imageButtonNextStartTimeFast;
  ImageButton imageButtonPrevEndTimeFast;
  ImageButton imageButtonNextEndTimeFast;
  Button buttonPrevScreen;
  Button buttonRemarks;
  Button buttonMediaFiles;
  Button buttonOK;
  ImageView imgClock;
  
  /**
   * Task of the fast-stepping timer, created on a fast-button touch and dropped again when the
   * press ends.
   */
  updateTimeTimerTask updTimeTimerTask;
  /**
   * Task of the per-second clock, created only when time adjustment is not allowed.
   */
  updateActualTimeTimerTask updActualTimeTimerTask;
  
  /**
   * Null until taken from the saved Bundle, the stored StartDTT or the clock; displayInfo shows
   * empty date/time fields while it is null.
   */
  private Calendar calStart = null;
  private Calendar calEnd = null;
  /**
   * True while the start time has not yet been taken from the clock, so the first press of any
   * start-time button initializes calStart instead of stepping it.
   */
  private boolean InitializeDateTimeStart = true;
  private boolean InitializeDateTimeEnd = true;
  
  /**
   * Number watchers for the km, toll and weight fields; displayInfo detaches each one while
   * writing formatted text, so that this text does not reach the watcher.
   */
  MoRENumberTextWatcher KMStandNumberTextWatcher = null;
  MoRENumberTextWatcher TolkostenNumberTextWatcher = null;
  MoRENumberTextWatcher GewichtNumberTextWatcher = null;
  
	/**
	 * Mirrors editTextDocumentNumber and is synced by storeEditFields; displayInfo writes it back
	 * into the field.
	 */
	String BonNummer = "";

	/**
	 * Trailer values, filled by initVars and replaced by a Lookup result in onActivityResult;
	 * HandleSaveTask copies them to MoRE.ActivityInfoHolder.
	 */
	String OpleggerDataSourceCode = "";
	String OpleggerId = "";
	String OpleggerKenteken = "";
	String OpleggerOmschrijving = "";
	String Toelichting = "";
  
  /**
   * Locale number formatter used only to format the km values in the km-check dialog text.
   */
  NumberFormat nf = NumberFormat.getInstance();
  /**--------------------------------------------------------------------------*/
  
  public String nextAction = "";
    
  /**
   * Set in onCreate and used as the context for the progress dialog and the remarks dialog.
   */
  Context UIContext = null;
  /**
   * Read from the "SCREENMODE" extra; the code branches on "INFO" and "FINISH".
   */
  String ScreenMode = "";
  /**
   * Current page, 1 or 2; buildScreenLayout and displayInfo both read it to choose what to show.
   */
  int ScreenPage = 1;
  
  /**
   * Clock timer, created only in the no-adjustment branch of setDateTimeModus and cancelled in
   * onDestroy.
   */
  Timer timerActualTime = null;
  /**
   * Created as a field while the activity is constructed on the main thread, so the runnables
   * posted by the clock task run on the UI thread.
   */
  Handler handlerActualTime = new Handler();
  /**
   * Fast-stepping timer; a new one is made for each press, because a cancelled Timer cannot
   * schedule again.
   */
  Timer timerStopTime = null;
  /**
   * Main-thread handler for the fast-stepping task's posts.
   */
  Handler handler = new Handler();
  /**
   * Shared by all four fast buttons, so while one is held no second timer starts.
   */
  boolean timerStarted = false;
  /**
   * Step direction of the fast timer: -1 for Prev buttons, 1 for Next buttons.
   */
  int signIncrement = 0;
  /**
   * Select which calendar the fast timer moves; the touch listeners set exactly one of them to
   * true.
   */
  boolean startDateTime = false;
  boolean endDateTime = false;
  /**--------------------------------------------------------------------------*/

  /**
   * Called with the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The order matters: setContentView must come before setScreenObjects because of findViewById,
    // initVars before setScreenObjects because it sets InitializeDateTimeStart, and
    // setScreenObjects before setDateTimeModus because that method uses the bound buttons.
    MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
    super.onCreate(savedInstanceState);
    // getExtras() must be non-null, so the starting intent has to carry the "SCREENMODE" extra.
    ScreenMode = getIntent().getExtras().getString("SCREENMODE");
    MoRE.getInstance().applyScreenConfig(getWindow());
    // Loads the screen item info for both the "RITACTIELADEN" and the "RITACTIELOSSEN" screen.
    MoRE.getInstance().getScreenItemsInfo("RITACTIELADEN");
    MoRE.getInstance().getScreenItemsInfo("RITACTIELOSSEN");
    setContentView(R.layout.loadunload);
    initVars(savedInstanceState);
    setScreenObjects();
    setDateTimeModus();
    // UIContext is set only after setDateTimeModus, and no code before this line reads it.
    this.UIContext = LoadUnload.this;
    // Placeholder dialog; startProcessSave replaces it before any dismiss.
    progressDialog = new ProgressDialog(this);
    MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
  }
  /**--------------------------------------------------------------------------*/ 
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // storeEditFields runs first, so the saved BonNummer and Toelichting match the text the user
    // last typed.
    super.onSaveInstanceState(outState);
    storeEditFields();
    outState.putDouble("TolKosten", MoRE.TolKosten);
    outState.putInt("Gewicht", MoRE.Gewicht);
    outState.putInt("KMStand", MoRE.KMStand);
    outState.putString("BonNummer", BonNummer);
    outState.putString("Toelichting", Toelichting);
    outState.putString("OpleggerDataSourceCode", OpleggerDataSourceCode);
    outState.putString("OpleggerId", OpleggerId);
    outState.putString("OpleggerKenteken", OpleggerKenteken);
    outState.putString("OpleggerOmschrijving", OpleggerOmschrijving);
    // A calendar is saved only when set; initVars reads a missing key as 0 and treats 0 as "no
    // saved value".
    if (this.calStart != null ) {outState.putLong("calStart", this.calStart.getTimeInMillis());}
    if (this.calEnd != null ) {outState.putLong("calEnd", this.calEnd.getTimeInMillis());}
    // The flags are saved so that a recreated screen does not take the start or end from the clock
    // again and lose manual adjustments.
    outState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
    outState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);
  }
  /**--------------------------------------------------------------------------*/  
  
  private void storeEditFields(){
    /** Laad / los bon nummer */
  	this.BonNummer = this.editTextDocumentNumber.getText().toString();
    /** Toelichting vrachtactie */
  	this.Toelichting = this.editTextActionRemarks.getText().toString();
  }
  /**--------------------------------------------------------------------------*/ 
  
  @Override
  public void onResume()
  {
    // onActivityResult runs before onResume, so a trailer chosen in Lookup is already in the
    // fields when displayInfo redraws the screen here.
    super.onResume();
    this.displayInfo();
  }
  /**--------------------------------------------------------------------------*/
  
  @Override
  protected void onPause()
  {
    // No work on pause; the timers keep running until onDestroy.
    super.onPause();
  }
  /**--------------------------------------------------------------------------*/
  
  @Override
  public void onDestroy()
  {
    // Dropping the task reference alone does not stop it; cancelling timerStopTime is what stops
    // the fast stepping.
    MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
    super.onDestroy();
    if (updTimeTimerTask != null){ updTimeTimerTask = null;}
    if (timerStopTime != null){
    	timerStopTime.cancel();
    	timerStopTime.purge();
    	timerStopTime = null;
    }
    timerStarted = false;
    // The clock task and timerActualTime are created together in setDateTimeModus, so a non-null
    // task means the timer exists and can be cancelled.
    if (updActualTimeTimerTask != null){ 
    	updActualTimeTimerTask = null;
    	timerActualTime.cancel();
    	timerActualTime.purge();
    	timerActualTime = null;
    }
    MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
  }
  /**--------------------------------------------------------------------------*/
  
  @Override
  public void onBackPressed()
  {
    // Leaves without saving and reports RESULT_CANCELED with the action "CANCELED" to the caller.
    MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
    setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
    finish();
  }
  /**--------------------------------------------------------------------------*/
  
  private void initVars(Bundle savedInstanceState)
  {
		// Each value comes from the Bundle when the activity is recreated and from
		// MoRE.ActivityInfoHolder on a fresh start; toll, weight and km go into MoRE statics
		// rather than instance fields.
		MoRE.TolKosten = savedInstanceState != null ? savedInstanceState.getDouble("TolKosten") : MoRE.ActivityInfoHolder.TollCost.doubleValue();
		MoRE.Gewicht = savedInstanceState != null ? savedInstanceState.getInt("Gewicht") : MoRE.ActivityInfoHolder.Weight;
		// The default DocumentNumber is used only when the stored value is empty and the screen
		// item has SetDefaultScreenValue; any activity id other than "LA" takes the Lossen items.
		if ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")){
			this.BonNummer = savedInstanceState != null ? savedInstanceState.getString("BonNummer") : 
									(MoRE.ActivityInfoHolder.DocumentNumber.isEmpty() && MoRE.screenItemLaden_BONNUMMER_TEXT.SetDefaultScreenValue ?
											MoRE.screenItemLaden_BONNUMMER_TEXT.DefaultScreenValue : MoRE.ActivityInfoHolder.DocumentNumber);
		}else{
			this.BonNummer = savedInstanceState != null ? savedInstanceState.getString("BonNummer") : 
									(MoRE.ActivityInfoHolder.DocumentNumber.isEmpty() && MoRE.screenItemLossen_BONNUMMER_TEXT.SetDefaultScreenValue ?
											MoRE.screenItemLossen_BONNUMMER_TEXT.DefaultScreenValue : MoRE.ActivityInfoHolder.DocumentNumber);
		}
		this.OpleggerDataSourceCode = savedInstanceState != null ? savedInstanceState.getString("OpleggerDataSourceCode") : MoRE.ActivityInfoHolder.TrailerDataSourceCode;
		this.OpleggerId = savedInstanceState != null ? savedInstanceState.getString("OpleggerId") : MoRE.ActivityInfoHolder.TrailerId;
		this.OpleggerKenteken = savedInstanceState != null ? savedInstanceState.getString("OpleggerKenteken") : MoRE.ActivityInfoHolder.TrailerLicensePlate;
		this.OpleggerOmschrijving = savedInstanceState != null ? savedInstanceState.getString("OpleggerOmschrijving") : MoRE.ActivityInfoHolder.TrailerDescription;

		// Same default rule as for BonNummer, applied to the remarks with the Laden or Lossen
		// editor item.
		if ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")){
			this.Toelichting = savedInstanceState != null ? savedInstanceState.getString("Toelichting") : 
									(MoRE.ActivityInfoHolder.TripActionRemarks.isEmpty() && MoRE.screenItemLaden_LAADOPMERKING_EDITOR.SetDefaultScreenValue ?
											MoRE.screenItemLaden_LAADOPMERKING_EDITOR.DefaultScreenValue : MoRE.ActivityInfoHolder.TripActionRemarks);
		}else{
			this.Toelichting = savedInstanceState != null ? savedInstanceState.getString("Toelichting") : 
									(MoRE.ActivityInfoHolder.TripActionRemarks.isEmpty() && MoRE.screenItemLossen_LOSOPMERKING_EDITOR.SetDefaultScreenValue ?
											MoRE.screenItemLossen_LOSOPMERKING_EDITOR.DefaultScreenValue : MoRE.ActivityInfoHolder.TripActionRemarks);
		}
		MoRE.KMStand = savedInstanceState != null ? savedInstanceState.getInt("KMStand") : MoRE.ActivityInfoHolder.Km;
		
		// A start time comes from a non-zero Bundle value, or else from a non-zero StartDTT, which
		// also marks the start as initialized; for example, a StartDTT of 0 on a fresh start
		// leaves calStart null.
		if ( savedInstanceState != null && savedInstanceState.getLong("calStart") != 0){
			this.calStart = Calendar.getInstance();
			this.calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
		}
		else{
			if (MoRE.ActivityInfoHolder.StartDTT != 0){
				this.calStart = Calendar.getInstance();
				this.calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
				this.InitializeDateTimeStart = false;
			}
		}
		// Same rule for the end time, with EndDTT as the fallback.
		if ( savedInstanceState != null && savedInstanceState.getLong("calEnd") != 0){
			this.calEnd = Calendar.getInstance();
			this.calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));
		}
		else{
			if (MoRE.ActivityInfoHolder.EndDTT != 0){
				this.calEnd = Calendar.getInstance();
				this.calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
				this.InitializeDateTimeEnd = false;
			}
		}
		// On recreation the saved flags replace the values set above, so the Bundle decides
		// whether the buttons initialize or step.
		this.InitializeDateTimeStart = (savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeStart") : this.InitializeDateTimeStart);
		this.InitializeDateTimeEnd = (savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeEnd") : this.InitializeDateTimeEnd);
  }
  
  /**
   * Binds every view, wires the listeners and ends with buildScreenLayout, so the first layout
   * uses the page and flags that initVars set.
   */
  private void setScreenObjects(){
    this.ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
    this.editTextHeader1 = (EditText) findViewById(R.id.editTextHeader1);
    this.editTextHeader2 = (EditText) findViewById(R.id.editTextHeader2);
    this.tableLayoutScreen1 = (TableLayout)findViewById(R.id.tableLayoutScreen1);
    this.tableRowNameProduct = (TableRow) findViewById(R.id.tableRowNameProduct);
    this.editTextNameProduct = (EditText) findViewById(R.id.editTextNameProduct);
    this.editTextInstructions = (EditText) findViewById(R.id.editTextInstructions);
    //------------------------------------------------------------------------
    this.tableLayoutStartDTT = (TableLayout)findViewById(R.id.tableLayoutStartDTT);
    this.DateStartView = (EditText) findViewById(R.id.editTextDate);
    this.TimeStartView = (EditText) findViewById(R.id.editTextTime);
    //------------------------------------------------------------------------
    this.tableLayoutScreen2DataEntry1 = (TableLayout)findViewById(R.id.tableLayoutScreen2DataEntry1);
    this.editTextTollCost = (EditText) findViewById(R.id.editTextTollCost);
    this.editTextWeight = (EditText) findViewById(R.id.editTextWeight);
    this.editTextDocumentNumber = (EditText) findViewById(R.id.editTextDocumentNumber);
    this.editTextKm = (EditText) findViewById(R.id.editTextKM);
    this.editTextActionRemarks = (EditText) findViewById(R.id.editTextActionRemarks);
    this.buttonGo = (Button)findViewById(R.id.buttonGo);
    //------------------------------------------------------------------------
    this.tableLayoutScreen2DataEntry2 = (TableLayout)findViewById(R.id.tableLayoutScreen2DataEntry2);
    this.buttonTrailer = (Button)findViewById(R.id.buttonTrailer);
    this.editTextTrailerLicensePlate = (EditText)findViewById(R.id.editTextTrailerLicensePlate);
    //------------------------------------------------------------------------
    this.tableLayoutEndDTT = (TableLayout)findViewById(R.id.tableLayoutEndDTT);
    this.DateEndView = (EditText) findViewById(R.id.editTextDateEnd);
    this.TimeEndView = (EditText) findViewById(R.id.editTextTimeEnd);
    //------------------------------------------------------------------------
    this.imageButtonPrevStartTime = (ImageButton)findViewById(R.id.imageButtonPrevTime);
    this.imageButtonNextStartTime = (ImageButton)findViewById(R.id.imageButtonNextTime);
    this.imageButtonPrevEndTime = (ImageButton)findViewById(R.id.imageButtonPrevEndTime);
    this.imageButtonNextEndTime = (ImageButton)findViewById(R.id.imageButtonNextEndTime);
    this.imageButtonPrevStartTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevTimeFast);
    this.imageButtonNextStartTimeFast = (ImageButton)findViewById(R.id.imageButtonNextTimeFast);
    this.imageButtonPrevEndTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevEndTimeFast);
    this.imageButtonNextEndTimeFast = (ImageButton)findViewById(R.id.imageButtonNextEndTimeFast);
    // The end buttons stay disabled until a start time exists; initDateTimeStart enables all four
    // of them.
    if ( this.InitializeDateTimeStart ){
    	this.imageButtonPrevEndTime.setEnabled(false);
    	this.imageButtonNextEndTime.setEnabled(false);
    	this.imageButtonPrevEndTimeFast.setEnabled(false);
    	this.imageButtonNextEndTimeFast.setEnabled(false);
    }else{
    	// With a known start time, only the two normal end buttons are enabled here; the fast ones
    	// keep the state they have in the layout.
    	this.imageButtonPrevEndTime.setEnabled(true);
    	this.imageButtonNextEndTime.setEnabled(true);
    }
    // Each fast button has a touch listener that starts repeated stepping and a click listener
    // that stops it.
    this.imageButtonPrevStartTimeFast.setOnTouchListener(buttonOnTouchPrevStartTimeFastListener);
    this.imageButtonPrevStartTimeFast.setOnClickListener(buttonPrevStartTimeFastListener);
    this.imageButtonNextStartTimeFast.setOnTouchListener(buttonOnTouchNextStartTimeFastListener);
    this.imageButtonNextStartTimeFast.setOnClickListener(buttonNextStartTimeFastListener);
    this.imageButtonPrevEndTimeFast.setOnTouchListener(buttonOnTouchPrevEndTimeFastListener);
    this.imageButtonPrevEndTimeFast.setOnClickListener(buttonPrevEndTimeFastListener);
    this.imageButtonNextEndTimeFast.setOnTouchListener(buttonOnTouchNextEndTimeFastListener);
    this.imageButtonNextEndTimeFast.setOnClickListener(buttonNextEndTimeFastListener);
    this.imageButtonPrevStartTime.setOnClickListener(buttonPrevStartTimeListener);
    this.imageButtonNextStartTime.setOnClickListener(buttonNextStartTimeListener);
    this.imageButtonPrevEndTime.setOnClickListener(buttonPrevEndTimeListener);
    this.imageButtonNextEndTime.setOnClickListener(buttonNextEndTimeListener);
    //------------------------------------------------------------------------
    this.buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);
    this.buttonOK = (Button)findViewById(R.id.iButtonOK);
    this.buttonRemarks = (Button)findViewById(R.id.buttonRemarks);
    this.buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);
    // The media button works only when MoRE.ModuleMedia is true.
    this.buttonMediaFiles.setEnabled(MoRE.ModuleMedia);
    //-------------------------------------------------------------------------
    this.TimeStartView.setEnabled(false);
    this.DateStartView.setEnabled(false);
    this.TimeEndView.setEnabled(false);
    this.DateEndView.setEnabled(false);
    // The background is set from the aniclock drawable before it is read back and cast to
    // AnimationDrawable.
    this.imgClock = (ImageView)findViewById(R.id.imageViewAniClock);
    this.imgClock.setBackgroundResource(R.drawable.aniclock);
    this.aniClock = (AnimationDrawable)this.imgClock.getBackground();
    //-------------------------------------------------------------------------
    this.KMStandNumberTextWatcher = new MoRENumberTextWatcher(this.editTextKm,"KMSTAND");
    this.editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
    this.TolkostenNumberTextWatcher =  new MoRENumberTextWatcher(this.editTextTollCost,"TOLKOSTEN");
    this.editTextTollCost.addTextChangedListener(TolkostenNumberTextWatcher);
    this.GewichtNumberTextWatcher = new MoRENumberTextWatcher(this.editTextWeight,"GEWICHT"); 
    this.editTextWeight.addTextChangedListener(GewichtNumberTextWatcher);
    //--------------------------------------------------------------------------
    buttonGo.setOnClickListener(buttonGoListener);
    buttonTrailer.setOnClickListener(buttonTrailerListener);
    buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
    buttonRemarks.setOnClickListener(buttonRemarksListener);
    buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
    buttonOK.setOnClickListener(buttonOKListener);

    // Runs last, once all fields it toggles have been bound.
    buildScreenLayout();
  }

  /**
   * When the activity's AllowTimeAdjustment item is set, the time buttons are shown and the clock
   * is hidden; otherwise the buttons are hidden and the end time follows the clock.
   */
  private void setDateTimeModus(){
    /** Laden or Lossen with time adjustment allowed */
  	if ( (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) ||
  			 (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)){
  		this.imageButtonPrevStartTime.setVisibility(View.VISIBLE);
  		this.imageButtonNextStartTime.setVisibility(View.VISIBLE);
  		this.imageButtonPrevStartTimeFast.setVisibility(View.VISIBLE);
  		this.imageButtonNextStartTimeFast.setVisibility(View.VISIBLE);
  		this.imageButtonPrevEndTime.setVisibility(View.VISIBLE);
  		this.imageButtonNextEndTime.setVisibility(View.VISIBLE);
  		this.imageButtonPrevEndTimeFast.setVisibility(View.VISIBLE);
  		this.imageButtonNextEndTimeFast.setVisibility(View.VISIBLE);
  		 /** Animating clock dosn't appear */
  		this.imgClock.setVisibility(View.GONE);
  	}else{
  		/**  Laden or Lossen without time adjustment: times follow the clock */
  		this.imageButtonPrevStartTime.setVisibility(View.GONE);
  		this.imageButtonNextStartTime.setVisibility(View.GONE);
  		this.imageButtonPrevStartTimeFast.setVisibility(View.GONE);
  		this.imageButtonNextStartTimeFast.setVisibility(View.GONE);
  		this.imageButtonPrevEndTime.setVisibility(View.GONE);
  		this.imageButtonNextEndTime.setVisibility(View.GONE);
  		this.imageButtonPrevEndTimeFast.setVisibility(View.GONE);
  		this.imageButtonNextEndTimeFast.setVisibility(View.GONE); 
  		// The start is taken from the clock only when no StartDTT is stored, so a resumed action
  		// keeps its earlier start.
  		if (MoRE.ActivityInfoHolder.StartDTT == 0){
  			/** Initialize start time to current time. User can't change it anymore */
  			this.initDateTimeStart();
  		}
			/** Start the clock with the current time, start and end date the same */
			this.initDateTimeEnd();
			this.imgClock.setVisibility(View.VISIBLE);
    	// No delay and a period of 1000 ms, so the end time is reset to the current time right
    	// away and then every second.
    	this.timerActualTime = new Timer();
  		this.updActualTimeTimerTask = new updateActualTimeTimerTask();
  		this.timerActualTime.schedule(updActualTimeTimerTask, 0, 1000); // every second
  	}
  }
  /**--------------------------------------------------------------------------*/
  
	@Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
		// Runs on every focus change, whether focus is gained or lost; aniClock is set in onCreate
		// before the window can receive focus.
		this.aniClock.start();
  }
  /**--------------------------------------------------------------------------*/
    	
  private void buildScreenLayout(){
  	// Header, product, instructions and trailer plate are read-only, so they are disabled and made
  	// unfocusable.
  	this.editTextHeader1.setEnabled(false);
  	this.editTextHeader1.setFocusable(false);
  	this.editTextHeader2.setEnabled(false);
  	this.editTextHeader2.setFocusable(false);
  	this.editTextNameProduct.setEnabled(false);
  	this.editTextNameProduct.setFocusable(false);
  	this.editTextInstructions.setEnabled(false);
  	this.editTextInstructions.setFocusable(false);
  	this.editTextTrailerLicensePlate.setEnabled(false);
  	this.editTextTrailerLicensePlate.setFocusable(false);

  	// Each of the four blocks matches one combination of page and activity id; with an id that is
  	// neither "LA" nor "LO" none of them runs and the layout keeps its XML visibility.
  	if ( this.ScreenPage == 1 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO")){
  		this.buttonPrevScreen.setText("");
  		this.tableLayoutStartDTT.setVisibility(View.VISIBLE);
    	// On page 1 the OK button shows a next icon and the "Verder" text, since the OK listener
    	// moves to page 2.
    	this.buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);
    	this.buttonOK.setText(MoRE.res.getString(R.string.button_Verder));
      this.tableLayoutScreen1.setVisibility(View.VISIBLE);
  		this.editTextInstructions.setVisibility(View.VISIBLE);
  		
      this.tableLayoutScreen2DataEntry1.setVisibility(View.GONE);
      this.tableLayoutScreen2DataEntry2.setVisibility(View.GONE);
      this.tableLayoutEndDTT.setVisibility(View.GONE);
  	}
  	
  	if ( this.ScreenPage == 2 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO")){ 
  		this.buttonPrevScreen.setText("");
  		this.editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LossenInfo));
  		// On page 2 the OK button becomes the finish action that starts validateAndSave.
  		this.buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.act_einde_rit), null);
  		this.buttonOK.setText(MoRE.res.getString(R.string.field_Gereedmelden));
  		this.tableLayoutEndDTT.setVisibility(View.VISIBLE);
  		this.tableLayoutScreen1.setVisibility(View.GONE);
      this.tableLayoutStartDTT.setVisibility(View.GONE);
      
      this.tableLayoutScreen2DataEntry1.setVisibility(View.VISIBLE);
      
      // The Visible flag of each Lossen screen item decides whether its field is shown.
      if(MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Visible){editTextTollCost.setVisibility(View.VISIBLE);}else{editTextTollCost.setVisibility(View.GONE);}
      if(MoRE.screenItemLossen_GEWICHT_NUMBER.Visible){editTextWeight.setVisibility(View.VISIBLE);}else{editTextWeight.setVisibility(View.GONE);}
      if(MoRE.screenItemLossen_BONNUMMER_TEXT.Visible){editTextDocumentNumber.setVisibility(View.VISIBLE); 
      // The configured input type is applied only when it is not "DEFAULT".
      if ( !MoRE.screenItemLossen_BONNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT")){
      	this.editTextDocumentNumber.setInputType(MoRE.getInputType(MoRE.screenItemLossen_BONNUMMER_TEXT.InputType));
      }}else{editTextDocumentNumber.setVisibility(View.GONE);}
      if(MoRE.screenItemLossen_KMSTAND_NUMBER.Visible){editTextKm.setVisibility(View.VISIBLE);}else{editTextKm.setVisibility(View.GONE);}
      // The trailer button and its plate field are shown or hidden together.
      if(MoRE.screenItemLossen_OPLEGGER_LOOKUP.Visible){buttonTrailer.setVisibility(View.VISIBLE); editTextTrailerLicensePlate.setVisibility(View.VISIBLE);}else{buttonTrailer.setVisibility(View.GONE); editTextTrailerLicensePlate.setVisibility(View.GONE);}
      if(MoRE.screenItemLossen_LOSOPMERKING_EDITOR.Visible){editTextActionRemarks.setVisibility(View.VISIBLE);}else{editTextActionRemarks.setVisibility(View.GONE);}
      this.tableLayoutScreen2DataEntry2.setVisibility(View.VISIBLE);
  	}
  	
  	if ( this.ScreenPage == 1 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")){
  		this.buttonPrevScreen.setText("");
  		this.tableLayoutStartDTT.setVisibility(View.VISIBLE);
    	this.buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_next), null);
    	this.buttonOK.setText(MoRE.res.getString(R.string.button_Verder));
      this.tableLayoutScreen1.setVisibility(View.VISIBLE);
  		this.editTextInstructions.setVisibility(View.VISIBLE);
  		
      this.tableLayoutScreen2DataEntry1.setVisibility(View.GONE);
      this.tableLayoutScreen2DataEntry2.setVisibility(View.GONE);
      this.tableLayoutEndDTT.setVisibility(View.GONE);
  	}
  	
  	if ( this.ScreenPage == 2 && MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA")){ 
  		this.buttonPrevScreen.setText("");
  		this.editTextActionRemarks.setHint(MoRE.res.getString(R.string.hint_LaadInfo));
  	  this.buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.act_einde_rit), null);
  		this.buttonOK.setText(MoRE.res.getString(R.string.field_Gereedmelden));
  		this.tableLayoutEndDTT.setVisibility(View.VISIBLE);
  		this.tableLayoutScreen1.setVisibility(View.GONE);
      this.tableLayoutStartDTT.setVisibility(View.GONE);
      
      this.tableLayoutScreen2DataEntry1.setVisibility(View.VISIBLE);
      
      // Same per-item visibility as on the Lossen page, using the Laden items.
      if(MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.Visible){editTextTollCost.setVisibility(View.VISIBLE);}else{editTextTollCost.setVisibility(View.GONE);}
      if(MoRE.screenItemLaden_GEWICHT_NUMBER.Visible){editTextWeight.setVisibility(View.VISIBLE);}else{editTextWeight.setVisibility(View.GONE);}
      if(MoRE.screenItemLaden_BONNUMMER_TEXT.Visible){editTextDocumentNumber.setVisibility(View.VISIBLE); 
      if ( !MoRE.screenItemLaden_BONNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT")){
      	this.editTextDocumentNumber.setInputType(MoRE.getInputType(MoRE.screenItemLaden_BONNUMMER_TEXT.InputType));
      }}else{editTextDocumentNumber.setVisibility(View.GONE);}
      if(MoRE.screenItemLaden_KMSTAND_NUMBER.Visible){editTextKm.setVisibility(View.VISIBLE);}else{editTextKm.setVisibility(View.GONE);}
      if(MoRE.screenItemLaden_OPLEGGER_LOOKUP.Visible){buttonTrailer.setVisibility(View.VISIBLE); editTextTrailerLicensePlate.setVisibility(View.VISIBLE);}else{buttonTrailer.setVisibility(View.GONE); editTextTrailerLicensePlate.setVisibility(View.GONE);}
      // On the Laden page buttonGo is shown or hidden with the remarks editor; the Lossen block
      // leaves buttonGo as it is.
      if(MoRE.screenItemLaden_LAADOPMERKING_EDITOR.Visible){editTextActionRemarks.setVisibility(View.VISIBLE); buttonGo.setVisibility(View.VISIBLE);}else{editTextActionRemarks.setVisibility(View.GONE); buttonGo.setVisibility(View.GONE);}
      this.tableLayoutScreen2DataEntry2.setVisibility(View.VISIBLE);
  	}
  }
  
  
  /**
   * Redraws every field from the instance fields and MoRE statics, so any typed text not first
   * copied by storeEditFields is overwritten.
   */
  private void displayInfo()
  {
	  String title = "";
    // The title stays empty unless the mode is "FINISH"; in both cases the page marker is
    // appended, giving for example " 2/2" in INFO mode.
    if ( this.ScreenMode.equalsIgnoreCase("FINISH")){ title = (MoRE.res.getString(R.string.screen_GereedmeldenRitActie));}
    if ( this.ScreenPage == 1 ) { title += " 1/2"; }else{title += " 2/2";}
    this.ScreenTitle.setText(title);
    this.editTextHeader1.setText(MoRE.TripActionInfoHolder.Info1);
    this.editTextHeader2.setText(MoRE.TripActionInfoHolder.Info2);
    // Names of 20 or more characters are cut to their first 19; for example, a 25-character name
    // shows 19 characters followed by the product description.
    String toLong = (MoRE.TripActionInfoHolder.Name.length() < 20 ? MoRE.TripActionInfoHolder.Name : 
    													MoRE.TripActionInfoHolder.Name.substring(0, 19));
    this.editTextNameProduct.setText(toLong + " " + MoRE.TripActionInfoHolder.ProductDescription);
    this.editTextInstructions.setText(MoRE.TripActionInfoHolder.Instructions);
      
    // The watcher is detached while the formatted amount with its euro prefix is written, so it
    // does not react to this text, and is attached again afterwards; a value of zero or less gives
    // an empty field.
    if ( MoRE.TolKosten > 0 ){
      this.editTextTollCost.removeTextChangedListener(this.TolkostenNumberTextWatcher);
      this.editTextTollCost.setText("\u20AC" +  this.TolkostenNumberTextWatcher.dfnd.format(MoRE.TolKosten));
      this.editTextTollCost.addTextChangedListener(this.TolkostenNumberTextWatcher);
    }else{
      this.editTextTollCost.setText("");
    }
    // Weight and km follow the same pattern, with the " bwf/kg" and " km" suffixes.
    if ( MoRE.Gewicht > 0 ){
      this.editTextWeight.removeTextChangedListener(this.GewichtNumberTextWatcher);
      this.editTextWeight.setText(this.GewichtNumberTextWatcher.dfnd.format(MoRE.Gewicht) + " bwf/kg");
      this.editTextWeight.addTextChangedListener(this.GewichtNumberTextWatcher);
    }else{
      this.editTextWeight.setText("");
    }
    if ( MoRE.KMStand > 0 ){
      this.editTextKm.removeTextChangedListener(this.KMStandNumberTextWatcher);
      this.editTextKm.setText(this.KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand) + " km");
      this.editTextKm.addTextChangedListener(this.KMStandNumberTextWatcher);
    }else{
      this.editTextKm.setText("");
    }
    this.editTextDocumentNumber.setText(this.BonNummer);
    this.editTextActionRemarks.setText(this.Toelichting);
    this.buttonTrailer.setText(this.OpleggerOmschrijving);
    this.editTextTrailerLicensePlate.setText(this.OpleggerKenteken);
      
    // Empty date/time fields mean "no time yet"; validateAndSave checks the date fields for this.
    if ( this.calStart != null ){
      this.viewDateTimeStart();
    }else{
      this.DateStartView.setText("");
      this.TimeStartView.setText("");
    }
    if ( this.calEnd != null ){
      this.viewDateTimeEnd();
    }else{
      this.DateEndView.setText("");
      this.TimeEndView.setText("");
    }
  }  
   
  /** Hide the soft keyboard of the focused view */
  private View.OnClickListener buttonGoListener = new View.OnClickListener(){
    // Hides the soft keyboard of whatever view has focus, if there is one.
    public void onClick(View v){
      v.getContext();
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      if (getCurrentFocus() != null && imm != null){
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  };
    
  private View.OnClickListener buttonTrailerListener = new View.OnClickListener(){
    public void onClick(View v){
      // Typed text is stored first, because onResume redraws the fields when Lookup returns.
      storeEditFields();
      Intent intentLookup = new Intent();
  		intentLookup.setClass( LoadUnload.this, Lookup.class);
  		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intentLookup.getComponent().getClassName());
  		intentLookup.putExtra("LOOKUPFOR", "TRAILER");
  		intentLookup.putExtra("LOOKUPTYPE", 1);
  		intentLookup.putExtra("LOOKUPDATASOURCE", "");
      // Request code 0 is the case that onActivityResult handles to take the chosen trailer.
      startActivityForResult(intentLookup,0); 
    }
  };
    
  private View.OnClickListener buttonPrevStartTimeListener = new View.OnClickListener(){
    public void onClick(View view){
      // The first press takes the start from the clock instead of stepping; later presses move it
      // by 5 minutes, for example 10:05 to 10:00.
      if ( InitializeDateTimeStart){
        initDateTimeStart();
        viewDateTimeStart();
      }else{
        calStart.add(Calendar.MINUTE, -5);
        viewDateTimeStart();
      }
    }
  }; 
     
  private View.OnClickListener buttonNextStartTimeListener = new View.OnClickListener(){
    public void onClick(View view){
      if ( InitializeDateTimeStart){
        initDateTimeStart();
        viewDateTimeStart();
      }else{
        calStart.add(Calendar.MINUTE, 5);
        viewDateTimeStart();
      }
    }
  }; 
    
  private View.OnClickListener buttonPrevEndTimeListener = new View.OnClickListener(){
    public void onClick(View view){
    	// Same for the end time: the first press initializes it, later presses step it by 5
    	// minutes.
    	if ( InitializeDateTimeEnd){
    		initDateTimeEnd();
    		viewDateTimeEnd();
      }else{
          calEnd.add(Calendar.MINUTE, -5);
          viewDateTimeEnd();
      }
    }
  }; 
     
  private View.OnClickListener buttonNextEndTimeListener = new View.OnClickListener(){
    public void onClick(View view){
      if ( InitializeDateTimeEnd){
      	initDateTimeEnd();
      	viewDateTimeEnd();
      }else{
        calEnd.add(Calendar.MINUTE, 5);
        viewDateTimeEnd();
      }
    }
  };
  
  /**
   * Fires for every motion event of a press (down, move, up). The timerStarted guard keeps it to
   * one repeating timer per press. Returning false leaves the event unconsumed, so the button
   * still gets its click on release; the release or cancel of the press stops the timer.
   */
  private View.OnTouchListener buttonOnTouchPrevStartTimeFastListener = new View.OnTouchListener(){
    public boolean onTouch(View view,MotionEvent event) {
      // Release or cancel calls the paired click listener, which stops the timer.
      if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        buttonPrevStartTimeFastListener.onClick(view);
        return false;
      }
      // On the first touch the start is taken from the clock before stepping begins.
      if ( InitializeDateTimeStart){
        initDateTimeStart();
        viewDateTimeStart();
      }
      if ( !timerStarted ){
        signIncrement = -1;
      	startDateTime = true;
      	endDateTime = false;
	      // With no delay and a period of MoRE.FastUpdateStepsMs, the first step happens at once
	      // on press and repeats while the button is held.
	      timerStopTime = new Timer();
	  		updTimeTimerTask = new updateTimeTimerTask();
	  		timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
	  		timerStarted = true;
      }
      return false;
   }
  };
  
  private View.OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener(){
    public void onClick(View v){
    	// Reached from the release in onTouch and again from the normal click; the second call
    	// does nothing because timerStarted is already false.
    	if ( timerStarted){
    		if ( updTimeTimerTask != null){
    			updTimeTimerTask = null;
    		}
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
    	}
    }
  };
  
  private View.OnTouchListener buttonOnTouchNextStartTimeFastListener = new View.OnTouchListener(){
    public boolean onTouch(View view,MotionEvent event) {
      if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        buttonNextStartTimeFastListener.onClick(view);
        return false;
      }
      if ( InitializeDateTimeStart){
        initDateTimeStart();
        viewDateTimeStart();
      }
      if ( !timerStarted ){
        // Same as the Prev start listener, but stepping forward.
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
  
  private View.OnClickListener buttonNextStartTimeFastListener = new View.OnClickListener(){
    public void onClick(View v){
    	if ( timerStarted){
    		if ( updTimeTimerTask != null){
    			updTimeTimerTask = null;
    		}
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
    	}
    }
  };

   
  private View.OnTouchListener buttonOnTouchPrevEndTimeFastListener = new View.OnTouchListener(){
    public boolean onTouch(View view,MotionEvent event) {
      if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        buttonPrevEndTimeFastListener.onClick(view);
        return false;
      }
      // Only the end time is initialized here; the end buttons are enabled only after a start
      // exists.
      if ( InitializeDateTimeEnd){
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      if ( !timerStarted ){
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
  
  private View.OnClickListener buttonPrevEndTimeFastListener = new View.OnClickListener(){
    public void onClick(View v){
    	if ( timerStarted){
    		if ( updTimeTimerTask != null){
    			updTimeTimerTask = null;
    		}
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
    	}
    }
  };
  
  private View.OnTouchListener buttonOnTouchNextEndTimeFastListener = new View.OnTouchListener(){
    public boolean onTouch(View view,MotionEvent event) {
      if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        buttonNextEndTimeFastListener.onClick(view);
        return false;
      }
      if ( InitializeDateTimeEnd){
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      if ( !timerStarted ){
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
  
  private View.OnClickListener buttonNextEndTimeFastListener = new View.OnClickListener(){
    public void onClick(View v){
    	if ( timerStarted){
    		if ( updTimeTimerTask != null){
    			updTimeTimerTask = null;
    		}
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
    	}
    }
  };
    
  private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener(){
    public void onClick(View v){
    	// On page 1 in INFO mode the screen just closes; in FINISH mode the user is asked whether
    	// to save; on page 2 the screen goes back to page 1.
    	if ( ScreenPage == 1 && ScreenMode.equalsIgnoreCase("INFO")){
        /** close, back to the caller */
      	MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
      	finish();    		
    	}   
    	if ( ScreenPage == 1 && ScreenMode.equalsIgnoreCase("FINISH")){
        /** Ask whether the entered data must be saved */
      	handleSaveYesNo(v.getContext());
    	}
    	if ( ScreenPage == 2){
  	   	ScreenPage = 1;
 	   		buildScreenLayout();     		
 	   		// Called after buildScreenLayout but before displayInfo, so the text typed on page 2
 	   		// survives the redraw.
 	   		storeEditFields();
 	   		displayInfo();
    	}
    }
  };
  
  private View.OnClickListener buttonRemarksListener = new View.OnClickListener(){
    public void onClick(View v){
    	// Opens the remarks dialog, which edits MoRE.ActivityInfoHolder.TextRemarks directly.
    	startOpmerkingen();
    }
  };
  
  private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener(){
    public void onClick(View v){
      // Typed text is stored first, because the screen is redrawn when it comes back from the
      // media overview.
      storeEditFields();
      Intent intentMediaOverview = new Intent();
      intentMediaOverview.setClass( LoadUnload.this, MediaOverview.class);
      MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intentMediaOverview.getComponent().getClassName());
      // Passes -1 as the STARTEDFROM extra.
      intentMediaOverview.putExtra("STARTEDFROM", -1);
      startActivity(intentMediaOverview); 
    }
  };
    
  private View.OnClickListener buttonOKListener = new View.OnClickListener(){
      public void onClick(View view)
      {
        // Page 1 only switches to page 2; validation and saving happen only from page 2.
        if ( ScreenPage == 1){
      	   ScreenPage = 2;
      	   buildScreenLayout();  
      	   displayInfo();
      	   return;
         }
      	 // In any mode other than INFO, page 2 saves with "SAVEANDFINISH" after validation.
      	 if ( !ScreenMode.equalsIgnoreCase("INFO") && ScreenPage == 2){
      		 nextAction = "SAVEANDFINISH";
      		 validateAndSave(view);
      	 }
      	/** User pressed the Info button */
      	if ( ScreenMode.equalsIgnoreCase("INFO") && ScreenPage == 2){
          /** close, back to the caller */
        	MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
        	finish();    		
      	}   
      }
  };
  /**--------------------------------------------------------------------------*/
  
  private void validateAndSave(View view){
    // Runs the checks in order, and each failing check overwrites message, so the last failure is
    // shown; for example, an empty km and an empty weight give the weight message.
    String message = "";
  	boolean invalid = false;
    storeEditFields();
    clearNotUsedFields();
		/** Entered start date and time ? */
		if ( "".equalsIgnoreCase(DateStartView.getText().toString())){ invalid = true;
			message = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		} 
		/** Entered end  date and time ? */
		if ( "".equalsIgnoreCase(DateEndView.getText().toString())){ invalid = true;
			message = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		}
  	/** Depending on the screen mode and configuration, 
  	 * validate whether the info required is entered */
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory)){
			// Mandatory fields are checked by empty text; the trailer is checked by
			// OpleggerOmschrijving, because its plate field is read-only.
			if ( editTextTollCost.getText().toString().isEmpty()){ invalid = true;
				message = MoRE.res.getString(R.string.dialog_title_TolkostenVerplicht);
			}
		}
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_BONNUMMER_TEXT.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_BONNUMMER_TEXT.Mandatory)){
			if ( editTextDocumentNumber.getText().toString().isEmpty()){ invalid = true;
				message = MoRE.res.getString(R.string.dialog_title_BonnummerVerplicht);
			}
		}
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_KMSTAND_NUMBER.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_KMSTAND_NUMBER.Mandatory)){
			if ( editTextKm.getText().toString().isEmpty()){ invalid = true;
				message = MoRE.res.getString(R.string.dialog_title_KMVerplicht);
			}
		}
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_GEWICHT_NUMBER.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_GEWICHT_NUMBER.Mandatory)){
			if ( editTextWeight.getText().toString().isEmpty()){ invalid = true;
				message = MoRE.res.getString(R.string.dialog_title_GewichtVerplicht);
			}
		}
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_OPLEGGER_LOOKUP.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_OPLEGGER_LOOKUP.Mandatory)){
			if ( this.OpleggerOmschrijving.isEmpty()){ invalid = true;
				message = MoRE.res.getString(R.string.dialog_title_TrailerVerplicht);
			}
		}
		if ( ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_LAADOPMERKING_EDITOR.Mandatory)
		|| ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_LOSOPMERKING_EDITOR.Mandatory)){
			if ( editTextActionRemarks.getText().toString().isEmpty()){ invalid = true;
				message = (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") ? MoRE.res.getString(R.string.dialog_title_LaadInfoVerplicht) : 
																																										MoRE.res.getString(R.string.dialog_title_LosInfoVerplicht)); 
			}
		}

		/** User is forced to enter the required info */
		String titleRequired = new String(message);
	  // The title TextView and the button exist only after show(), so their text size is set
	  // afterwards.
	  if (invalid){
			AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
				.setIcon(R.drawable.alert_error)
			  .setTitle(titleRequired)
			  .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			  }).create();
			  alertDialog.show();
				TextView tv = (TextView)alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}else	/** end datetime must be >= start datetime */
		if ( calStart.getTimeInMillis() > calEnd.getTimeInMillis()){
			AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
				.setIcon(R.drawable.alert_error)
			  .setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
			  .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			  }).create();
			  alertDialog.show();
				TextView tv = (TextView)alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}else
		if ( MoRE.KMStand < MoRE.LocalParKm){
	    String text = MoRE.res.getString(R.string.dialog_text_KMControle);
	    // The placeholders "km_current", "km_prev" and "__TRUCKID__" are replaced with the current
	    // km, the earlier km and the truck id.
	    text = text.replaceAll("km_current", this.nf.format(MoRE.KMStand));
	    text = text.replaceAll("km_prev", this.nf.format(MoRE.LocalParKm));
	    text = text.replaceAll("__TRUCKID__", MoRE.TruckId);
	  	String messageKMControle = new String(text);
		  AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
		  	.setMessage(messageKMControle)
		  	.setIcon(R.drawable.alert_question)
		 	 	.setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
	  		.setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
		 	  .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which) {}
		  }).create();
		  alertDialog.show();
			TextView tv = (TextView)alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text)); 
		  tv = (TextView) alertDialog.findViewById(android.R.id.message);
		  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			AlertDialog alertInstance = (AlertDialog) alertDialog;
		  alertInstance.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		  tv = (TextView) alertDialog.findViewById(android.R.id.message);
		  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		  alertInstance.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			
		}else{
		  // The progress dialog is started before the task runs; onPostExecute dismisses it.
		  HandleSaveTask handleSaveTask = new HandleSaveTask();
		  startProcessSave();
		  handleSaveTask.execute(new String[] { nextAction });
		}
	  
  }
  /**--------------------------------------------------------------------------*/
  
  private DialogInterface.OnClickListener mOKKMListener = new DialogInterface.OnClickListener()
  {
    // Confirms the lower km reading and saves with the same nextAction that validateAndSave used.
    public void onClick(DialogInterface dialog, int which)
    {
      HandleSaveTask handleSaveTask = new HandleSaveTask();
      startProcessSave();
      handleSaveTask.execute(new String[] { nextAction });
    }
  };
  /**--------------------------------------------------------------------------*/
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 0 is the trailer Lookup; on RESULT_CANCELED the current trailer is kept.
    super.onActivityResult(requestCode, resultCode, data);
    
    switch(requestCode){
  		case 0:	/** Returned from Lookup ?	*/
  			if ( resultCode == RESULT_CANCELED){ return;}
  			// All four trailer values are replaced together from the result extras; onResume then
  			// shows them.
  			this.OpleggerDataSourceCode = data.getStringExtra("TRAILERDATASOURCECODE");
  			this.OpleggerId = data.getStringExtra("TRAILERID");
			  this.OpleggerOmschrijving = data.getStringExtra("TRAILERDESCRIPTION");
			  this.OpleggerKenteken = data.getStringExtra("TRAILERLICENSEPLATE");
			  break;
    }
  }
  
  /**
   * Runs only once per time, because the flag is cleared first; later presses step calStart
   * instead.
   */
  private void initDateTimeStart()
  {
  	if ( InitializeDateTimeStart){
  		InitializeDateTimeStart = false;
      calStart = Calendar.getInstance();
      /** Time adjustments: round to the nearest 5 minutes */
      if ( (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) ||
      		 (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)){
        // Rounds to the nearest 5 minutes: the remainder of minute by 5 is subtracted, and 5 is
        // added back when the remainder is above 2; for example, 10:07 gives 10:05 and 10:08 gives
        // 10:10.
        int minut = calStart.get(Calendar.MINUTE);
        int rest = minut % 5;
        calStart.add(Calendar.MINUTE, (rest * -1) );
        if ( rest > 2 ) { calStart.add(Calendar.MINUTE, 5);}
      }
    	// Once a start exists, the end buttons can be used.
    	imageButtonPrevEndTime.setEnabled(true);
    	imageButtonNextEndTime.setEnabled(true);
    	imageButtonPrevEndTimeFast.setEnabled(true);
    	imageButtonNextEndTimeFast.setEnabled(true);      
  	}
  }
  
  private void viewDateTimeStart(){
    // Shows the date as day/month and the time as hours:minutes with two digits each; MONTH is
    // zero-based, hence +1, so 3 March 9:05 shows "03/03" and "09:05".
    NumberFormat nf = new DecimalFormat("00");
    String newDate =  nf.format(calStart.get(Calendar.DAY_OF_MONTH)) + "/" + nf.format(calStart.get(Calendar.MONTH)+1);
    DateStartView.setText(newDate);
    String newTime =  nf.format(calStart.get(Calendar.HOUR_OF_DAY)) + ":" + nf.format(calStart.get(Calendar.MINUTE));
    TimeStartView.setText(newTime);
  }
  
  /**
   * Same one-time initialization and rounding as for the start, without enabling any buttons.
   */
  private void initDateTimeEnd()
  {
  	if ( InitializeDateTimeEnd ){
  		InitializeDateTimeEnd = false;
      calEnd = Calendar.getInstance();
      /** Time adjustments: round to the nearest 5 minutes */
      if ( (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LA") && MoRE.screenItemLaden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) ||
      		 (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("LO") && MoRE.screenItemLossen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)){
        int minut = calEnd.get(Calendar.MINUTE);
        int rest = minut % 5;
        calEnd.add(Calendar.MINUTE, (rest * -1) );
        if ( rest > 2 ) { calEnd.add(Calendar.MINUTE, 5);}
      }
  	} 	
  }
  
  private void viewDateTimeEnd()
  {
    // Same two-digit day/month and hours:minutes format as viewDateTimeStart, for the end fields.
    NumberFormat nf = new DecimalFormat("00");
    String newDate =  nf.format(calEnd.get(Calendar.DAY_OF_MONTH)) + "/" + nf.format(calEnd.get(Calendar.MONTH)+1);
    DateEndView.setText(newDate);
    String newTime =  nf.format(calEnd.get(Calendar.HOUR_OF_DAY)) + ":" + nf.format(calEnd.get(Calendar.MINUTE));
    TimeEndView.setText(newTime);
  }
  /**--------------------------------------------------------------------------*/
  
  public void handleSaveYesNo(Context context){
	  // Save stores the typed text and runs the task with "SAVE"; Delete runs it with "CLEAR";
	  // after either, onPostExecute finishes the screen.
	  AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.alert_question)
	  .setTitle(R.string.dialog_title_GegevensBewaren)
	  .setMessage(R.string.dialog_text_GegevensBewaren)
	  .setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which){
	      storeEditFields();
	      HandleSaveTask handleSaveTask = new HandleSaveTask();
	      startProcessSave();
	      handleSaveTask.execute(new String[] { "SAVE" });
	    }
	  })
	  .setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which){
	      HandleSaveTask handleSaveTask = new HandleSaveTask();
	      startProcessSave();
	      handleSaveTask.execute(new String[] { "CLEAR" });
	    }
	  }).create();
	  alertDialog.show();
		TextView tv = (TextView)alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
	  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text)); 
	  tv = (TextView) alertDialog.findViewById(android.R.id.message);
	  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		AlertDialog alertInstance = (AlertDialog) alertDialog;
	  alertInstance.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	  alertInstance.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
  }
  
  /** Clear not used form fields  */
  private void clearNotUsedFields(){
  }
  /**--------------------------------------------------------------------------*/
  
  public void startOpmerkingen() {
    // Edits MoRE.ActivityInfoHolder.TextRemarks in a dialog: OK writes the text back and Cancel
    // discards it; both hide the keyboard first.
    final Dialog dialog = new Dialog(this.UIContext);
    dialog.setContentView(R.layout.remarks_dialog); 
    dialog.setTitle( MoRE.res.getString(R.string.screen_GereedmeldenRitActie) + " " +MoRE.res.getString(R.string.field_Opmerkingen));
    dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);
    final EditText text = (EditText) dialog.findViewById(R.id.editTextRemarks);
    text.setText(MoRE.ActivityInfoHolder.TextRemarks);
    ((Button) dialog.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v){
        hideKeyboard(text);
    		dialog.dismiss();
      }
    });  
    ((Button) dialog.findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
        hideKeyboard(text);
      	dialog.dismiss();
      }
    });

    // The title view is looked up after show(), once the dialog's views exist.
    dialog.show();
		/** Set dialog title style */
	  TextView tv = (TextView)dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
	  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text)); 
  }
  /**--------------------------------------------------------------------------*/
  
  public void hideKeyboard(View v){
    Context context = v.getContext();
    // Hides the keyboard of the given view's window; if no input manager is available it returns
    // without doing anything.
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null)
      return;
    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  /**--------------------------------------------------------------------------*/
	
  public void startProcessSave() {
  	// Posted to the UI thread so it can be called from any thread; it replaces progressDialog with
  	// the new dialog.
  	runOnUiThread(new Runnable() {
  	  public void run() {
  		  progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave));
  	  }
  	});
  }
 
  public void finishedProcessSave() {
  	// Dismisses whatever dialog startProcessSave last stored in progressDialog.
  	runOnUiThread(new Runnable() {
  	  public void run() {
  	  	progressDialog.dismiss();
  	  }
  	});
  }
  /**--------------------------------------------------------------------------*/

  /** Task to save or clear data  */
  private class HandleSaveTask extends AsyncTask<String, String, String>
  {
    
    /**
     * Copies the screen values into MoRE.ActivityInfoHolder first, then applies the changes for
     * the given action, persists the data and returns the action for onPostExecute.
     */
    protected String doInBackground(String... param)
    {
      MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground pamarm[0]=" + param[0]);

      MoRE.ActivityInfoHolder.ActivityId = MoRE.TripActionInfoHolder.TripActivityId;
      MoRE.ActivityInfoHolder.TripActivityId = MoRE.TripActionInfoHolder.TripActivityId;
      MoRE.ActivityInfoHolder.DataSourceCode = MoRE.TripActionInfoHolder.DataSourceCode;
      MoRE.ActivityInfoHolder.TripId = MoRE.TripActionInfoHolder.TripId;
      MoRE.ActivityInfoHolder.TripActionId = MoRE.TripActionInfoHolder.TripActionId;
      MoRE.ActivityInfoHolder.TollCost = MoRE.TolKosten;
      MoRE.ActivityInfoHolder.Weight = MoRE.Gewicht;
      MoRE.ActivityInfoHolder.DocumentNumber = BonNummer;

		  MoRE.ActivityInfoHolder.TrailerDataSourceCode = OpleggerDataSourceCode;
		  MoRE.ActivityInfoHolder.TrailerId = OpleggerId;
		  MoRE.ActivityInfoHolder.TrailerDescription = OpleggerOmschrijving;
		  MoRE.ActivityInfoHolder.TrailerLicensePlate = OpleggerKenteken;
      MoRE.ActivityInfoHolder.TripActionRemarks = Toelichting;
      MoRE.ActivityInfoHolder.Km = MoRE.KMStand;

      /** Clear the current data */
      if (param[0].equalsIgnoreCase("CLEAR")){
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
      	/** Also clear the finish data */
      	MoRE.ActivityInfoHolder.StartDTT = 0L;
        MoRE.TripActionInfoHolder.PlanStatus = "INITIAL";
        MoRE.ActivityInfoHolder.finished = false;
        MoRE.ActivityInfoHolder.CleaningCode = "";
        MoRE.ActivityInfoHolder.Km = 0;
        MoRE.RunningTripActionID = 0L;
      }
      
      // SAVE changes the status only in FINISH mode: it records the start, or the current time if
      // calStart is null, sets PlanStatus to "STARTED" and marks this trip action as running.
      if ( param[0].equalsIgnoreCase("SAVE") && ScreenMode.equalsIgnoreCase("FINISH")){
        MoRE.ActivityInfoHolder.StartDTT = (calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis());
        MoRE.TripActionInfoHolder.PlanStatus = "STARTED";
        MoRE.ActivityInfoHolder.finished = false;
        MoRE.RunningTripActionID = MoRE.TripActionInfoHolder.ID;
      }
      // SAVEANDFINISH records both times, sets PlanStatus to "FINISHED", marks the activity
      // finished with ActivityId "GM" and clears the running trip action id; calEnd must be set
      // here.
      if ( param[0].equalsIgnoreCase("SAVEANDFINISH")){
        MoRE.ActivityInfoHolder.StartDTT = (calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis() );
        MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
        MoRE.TripActionInfoHolder.PlanStatus = "FINISHED";
        MoRE.ActivityInfoHolder.finished = true;
        MoRE.ActivityInfoHolder.ActivityId = "GM";
        MoRE.RunningTripActionID = 0L;
      }

    	// A trip action ID of 0 skips updateTripAction, while the app variables are still stored.
    	if ( MoRE.TripActionInfoHolder.ID != 0 ){
  		  MoRE.getInstance().updateTripAction(null, MoRE.TripActionInfoHolder.ID);
    	}

    	MoRE.getInstance().storeAppVars();

    	MoRE.getInstance().clearLogData();

      MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");
      return param[0];
    }
    /**--------------------------------------------------------------------------*/
    
    protected void onProgressUpdate(String... progress) {
    }
    /**--------------------------------------------------------------------------*/
    
    protected void onPostExecute(String param)
    {
      // Runs on the UI thread after the save: it dismisses the progress dialog and closes the
      // screen.
      MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute param=" + param);
      finishedProcessSave();
      MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");

      /** close, back to the caller */
      MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
      finish();
    }
  }
  /**--------------------------------------------------------------------------*/  
	  
  public class updateTimeTimerTask extends TimerTask {
    /**
     * Runs on the Timer's thread and posts the step to the main handler, so the calendar and views
     * change on the UI thread.
     */
    public void run() {
      handler.post(runnable);
    }
    
    private Runnable runnable = new Runnable(){
  	  public void run() {
  	    // Each tick moves the selected calendar by signIncrement times MoRE.FastUpdateValueMin
  	    // minutes; with signIncrement -1 it goes back by that many minutes per tick.
  	    if ( startDateTime ) {
            calStart.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
            viewDateTimeStart();
        }
  	    if ( endDateTime ) {
          calEnd.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
          viewDateTimeEnd();
    	  }
      }
   };
  };
  /**--------------------------------------------------------------------------*/  
  
  public class updateActualTimeTimerTask extends TimerTask {
    public void run() {
      // Posts to the main-thread handler, so the end time and views are updated on the UI thread.
      handlerActualTime.post(runnable);
    }
    
    private Runnable runnable = new Runnable(){
  	  public void run() {
        // Sets the end time to the current time on every tick, discarding any earlier end value.
        calEnd.setTimeInMillis(System.currentTimeMillis());
        viewDateTimeEnd();
      }
   };
  };
  
}
