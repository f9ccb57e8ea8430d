/*
 * Runs one screen where the user records an Omkoppelen action: a start and end date-time, a KM
 * reading, a remark, and two selections made through the Lookup screen, each held as data source
 * code, id, description and license plate. initVars fills the fields from a saved Bundle or from
 * MoRE.ActivityInfoHolder, setScreenObjects and setDateTimeModus wire up the views, and
 * displayInfo copies the fields back into the views on every resume. Times change through 5-minute
 * step buttons, through press-and-hold buttons driven by a Timer whose task posts to a Handler,
 * or, when adjustment is not allowed, through a one-second timer that keeps the end time at the
 * current time. OK, the previous-screen dialog and the KM confirmation all end in HandleSaveTask,
 * which writes or discards MoRE.ActivityInfoHolder off the UI thread and then finishes the
 * activity.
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Omkoppelen extends Activity  
{
  
  /**
   * Prefix for the logMemoryData messages; LOG_DEBUG below prefixes the writeToLog lines written
   * by HandleSaveTask.
   */
  private static final String LOG_SOURCE = Omkoppelen.class.getSimpleName()+": "; 
  private static final String LOG_DEBUG = "[DEBUG]"+Omkoppelen.class.getSimpleName()+": "; 
  
  TextView            ScreenTitle;
  
  EditText            TimeStartView;
  EditText            DateStartView;
  TextView            StartView;
  EditText            TimeEndView;
  EditText            DateEndView;
  TextView            EndView;

  EditText            editTextKm;
  EditText            editTextActionRemarks;
 
  ImageButton         imageButtonPrevStartTime;
  ImageButton         imageButtonNextStartTime;
  ImageButton         imageButtonPrevEndTime;
  ImageButton         imageButtonNextEndTime;
  
  ImageButton         imageButtonPrevStartTimeFast;
  ImageButton         imageButtonNextStartTimeFast;
  ImageButton         imageButtonPrevEndTimeFast;
  ImageButton         imageButtonNextEndTimeFast;
  
  EditText            editTextTrailerLicensePlate;
  EditText            editTextOnTrailerLicensePlate;
  Button              buttonTrailer;
  Button              buttonOnTrailer;
  Button              buttonGo;
  Button              buttonOK;
  Button              buttonPrevScreen;
  Button              buttonMediaFiles;
  
  /**
   * Chosen start and end moments. Each stays null until it is loaded from the Bundle or
   * MoRE.ActivityInfoHolder, or set by initDateTimeStart or initDateTimeEnd; while it is null,
   * displayInfo shows empty date and time fields.
   */
  private Calendar calStart               = null;
  private Calendar calEnd                 = null;
  /**
   * True while the matching time has not been set yet. The first press of a start or end time
   * button then sets it to the current time instead of shifting it, and initVars clears the flag
   * when the time comes from MoRE.ActivityInfoHolder.
   */
  private boolean InitializeDateTimeStart = true;
  private boolean InitializeDateTimeEnd = true;
  
  String              TextRemarks             = "";
  
  private ProgressDialog progressDialog;
  Context                UIContext              = null;
  
  /**
   * Formats the KM field as it is typed; displayInfo also uses its dfnd format to write
   * MoRE.KMStand into the field.
   */
  MoRENumberTextWatcher KMStandNumberTextWatcher = null;
  
  /**
   * Values from the lookup with request code 0; the Aan fields hold the values from request code
   * 18. All of them are saved in the Bundle and copied into MoRE.ActivityInfoHolder on save.
   */
  String OpleggerDataSourceCode = "";
  String OpleggerId = "";
  String OpleggerKenteken = "";
  String OpleggerOmschrijving = "";
  String OpleggerAanDataSourceCode = "";
  String OpleggerAanId = "";
  String OpleggerAanKenteken = "";
  String OpleggerAanOmschrijving = "";
  /**
   * Remark text. storeEditFields copies it from editTextActionRemarks before every save, lookup,
   * media screen and state save, so typed text survives those steps.
   */
  String Toelichting = "";
  
  /**
   * Default-locale number format used for the KM values placed into the KM check message.
   */
  NumberFormat nf = NumberFormat.getInstance();

  ImageView imgClock;
  AnimationDrawable aniClock;

  // VARS used for Timer Actual Time
  Timer               timerActualTime            = null;
  /**
   * Created on the UI thread together with the activity, so runnables posted from the Timer thread
   * run on the UI thread, where calEnd and the views may be changed.
   */
  Handler             handlerActualTime          = new Handler();
  updateActualTimeTimerTask updActualTimeTimerTask; 
  
  // VARS used for A Timer
  Timer               timerStopTime    = null;
  Handler             handler          = new Handler();
  updateTimeTimerTask updTimeTimerTask;
  
  /**
   * State shared by the fast-button touch listeners and updateTimeTimerTask: timerStarted keeps a
   * single press from starting a second Timer, signIncrement is -1 or 1, and startDateTime or
   * endDateTime picks which Calendar the task moves.
   */
  boolean             timerStarted     = false;
  int                 signIncrement    = 0;
  boolean             startDateTime    = false;
  boolean             endDateTime      = false; 
  
  /**
   * Order matters here. initVars must run before setScreenObjects, which reads
   * InitializeDateTimeStart to enable the end buttons, and setDateTimeModus needs the views and
   * imgClock that setScreenObjects looks up. displayInfo fills the views later, from onResume.
   */
  public void onCreate(Bundle savedInstanceState) 
  { 
    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateStart");
    super.onCreate(savedInstanceState);
    MoRE.getInstance().applyScreenConfig(getWindow());
    MoRE.getInstance().getScreenItemsInfo("OMKOPPELEN");
    setContentView(R.layout.omkoppelen);

    initVars(savedInstanceState);
    setScreenObjects();
    setDateTimeModus();
    
    UIContext = this;
    // Gives finishedProcessSave a non-null dialog; startProcessSave replaces it with the dialog it
    // actually shows.
    progressDialog = new ProgressDialog(this);
    
    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateEnd");
  }
  
  /**
   * Saves every field that initVars reads back. The Calendars are stored only when set, so
   * initVars reads a missing key as 0 and then falls back to MoRE.ActivityInfoHolder.
   */
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);

    // Copies the current remark text into Toelichting so the value saved below is up to date.
    storeEditFields();
    if (calStart != null)
      savedInstanceState.putLong("calStart",calStart.getTimeInMillis());
    if (calEnd != null)
      savedInstanceState.putLong("calEnd",calEnd.getTimeInMillis());
    
    savedInstanceState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
    savedInstanceState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);

    savedInstanceState.putString("Toelichting",Toelichting);
    savedInstanceState.putString("OpleggerDataSourceCode",OpleggerDataSourceCode);
    savedInstanceState.putString("OpleggerId",OpleggerId);
    savedInstanceState.putString("OpleggerKenteken",OpleggerKenteken);
    savedInstanceState.putString("OpleggerOmschrijving",OpleggerOmschrijving);
    savedInstanceState.putString("OpleggerAanDataSourceCode",OpleggerAanDataSourceCode);
    savedInstanceState.putString("OpleggerAanId",OpleggerAanId);
    savedInstanceState.putString("OpleggerAanKenteken",OpleggerAanKenteken);
    savedInstanceState.putString("OpleggerAanOmschrijving",OpleggerAanOmschrijving);
    savedInstanceState.putInt("KMStand",MoRE.KMStand);
  }
  
  private void storeEditFields()
  {
    Toelichting = editTextActionRemarks.getText().toString();  
  }

  /**
   * Refreshes all views from the fields. onActivityResult runs before onResume, so a lookup result
   * reaches the screen through this call.
   */
  public void onResume()
  {
    super.onResume();

    displayInfo();
  }
  
  protected void onPause() 
  {
    super.onPause();
  }
 
  /**
   * Stops both timers so no task keeps posting to the handlers after the activity is gone.
   * timerActualTime and updActualTimeTimerTask are both created only when time adjustment is not
   * allowed.
   */
  public void onDestroy() 
  {
    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyStart");
    super.onDestroy();
    
    if (updTimeTimerTask  != null) updTimeTimerTask = null;
    if (timerStopTime != null) 
    {
      timerStopTime.cancel();
      timerStopTime.purge();
    }
    timerStarted = false;
    
    if (updActualTimeTimerTask  != null) 
    {
      updActualTimeTimerTask = null;
      timerActualTime.cancel();
      timerActualTime.purge();
    }
    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyEnd");
  }

  /**
   * Leaves without saving or discarding anything and reports RESULT_CANCELED with action CANCELED,
   * the same result HandleSaveTask sets after a save.
   */
  public void onBackPressed()
  {
    MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish CANCELED");
    this.setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
    finish();
  } 

  /**
   * After a recreation each value comes from the Bundle; otherwise it comes from
   * MoRE.ActivityInfoHolder. For the first lookup, an empty holder value falls back to the
   * matching MoRE field.
   */
  private void initVars(Bundle savedInstanceState)
  {
    OpleggerDataSourceCode      = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerDataSourceCode")      : MoRE.ActivityInfoHolder.TrailerDataSourceCode;
    OpleggerId                  = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerId")                  : (!MoRE.ActivityInfoHolder.TrailerId.isEmpty() ? MoRE.ActivityInfoHolder.TrailerId : MoRE.TrailerId);
    OpleggerKenteken            = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerKenteken")            : (!MoRE.ActivityInfoHolder.TrailerLicensePlate.isEmpty() ? MoRE.ActivityInfoHolder.TrailerLicensePlate : MoRE.TrailerLicensePlate);
    OpleggerOmschrijving        = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerOmschrijving")        : (!MoRE.ActivityInfoHolder.TrailerDescription.isEmpty() ? MoRE.ActivityInfoHolder.TrailerDescription : MoRE.TrailerDescription);
    OpleggerAanDataSourceCode   = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerAanDataSourceCode")   : MoRE.ActivityInfoHolder.OnTrailerDataSourceCode;
    OpleggerAanId               = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerAanId")               : MoRE.ActivityInfoHolder.OnTrailerId;
    OpleggerAanKenteken         = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerAanKenteken")         : MoRE.ActivityInfoHolder.OnTrailerLicensePlate;
    OpleggerAanOmschrijving     = (savedInstanceState != null) ? savedInstanceState.getString("OpleggerAanOmschrijving")     : MoRE.ActivityInfoHolder.OnTrailerDescription;
    // The screen item's DefaultScreenValue is used only when the holder remark is empty and
    // SetDefaultScreenValue is set.
    Toelichting                 = (savedInstanceState != null) ? savedInstanceState.getString("Toelichting")                 : (MoRE.ActivityInfoHolder.TextRemarks.isEmpty() && MoRE.screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.SetDefaultScreenValue ? MoRE.screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.DefaultScreenValue : MoRE.ActivityInfoHolder.TextRemarks);
    MoRE.KMStand                = (savedInstanceState != null) ? savedInstanceState.getInt("KMStand")                         : MoRE.ActivityInfoHolder.Km;

    // A stored time of 0 counts as not set, so an absent Bundle key falls through to the holder
    // time. A holder time marks the start as already initialized.
    if (savedInstanceState != null && savedInstanceState.getLong("calStart") != 0)
    {
      calStart = Calendar.getInstance();
      calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
    }
    else if (MoRE.ActivityInfoHolder.StartDTT != 0)
    {
      calStart = Calendar.getInstance();
      calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
      InitializeDateTimeStart = false;
    }
    if (savedInstanceState != null && savedInstanceState.getLong("calEnd") != 0)
    {
      calEnd = Calendar.getInstance();
      calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));
    }
    else if (MoRE.ActivityInfoHolder.EndDTT != 0)
    {
      calEnd = Calendar.getInstance();
      calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
      InitializeDateTimeEnd = false;
    }
    
    
    // Runs after the Calendar blocks so that, after a recreation, the flags saved in the Bundle
    // override the false values set above.
    InitializeDateTimeStart   = (savedInstanceState != null) ? savedInstanceState.getBoolean("InitializeDateTimeStart")   : InitializeDateTimeStart;
    InitializeDateTimeEnd   = (savedInstanceState != null) ? savedInstanceState.getBoolean("InitializeDateTimeEnd")   : InitializeDateTimeEnd;
    TextRemarks                 = (savedInstanceState != null) ? savedInstanceState.getString("TextRemarks")                 : MoRE.ActivityInfoHolder.TextRemarks;
  }
  
  /**
   * Looks up all views, attaches the listeners, and then applies visibility through
   * buildScreenLayout.
   */
  private void setScreenObjects()
  {
    ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
    
    TimeStartView = (EditText)findViewById(R.id.editTextTime);
    DateStartView = (EditText)findViewById(R.id.editTextDate);
    StartView     = (TextView)findViewById(R.id.textViewStart);
    editTextKm     = (EditText)findViewById(R.id.editTextKM);
    editTextActionRemarks = (EditText)findViewById(R.id.editTextActionRemarks);
    buttonTrailer    = (Button)findViewById(R.id.buttonTrailer);
    editTextTrailerLicensePlate = (EditText)findViewById(R.id.editTextTrailerLicensePlate);
    buttonOnTrailer    = (Button)findViewById(R.id.buttonOnTrailer);
    editTextOnTrailerLicensePlate = (EditText)findViewById(R.id.editTextOnTrailerLicensePlate);
    TimeEndView = (EditText)findViewById(R.id.editTextTimeEnd);
    DateEndView = (EditText)findViewById(R.id.editTextDateEnd);
    EndView     = (TextView)findViewById(R.id.textViewEnd);
   
    imageButtonPrevStartTime  = (ImageButton)findViewById(R.id.imageButtonPrevTime);
    imageButtonNextStartTime  = (ImageButton)findViewById(R.id.imageButtonNextTime);
    imageButtonPrevEndTime    = (ImageButton)findViewById(R.id.imageButtonPrevEndTime);
    imageButtonNextEndTime    = (ImageButton)findViewById(R.id.imageButtonNextEndTime);
    imageButtonPrevStartTimeFast  = (ImageButton)findViewById(R.id.imageButtonPrevTimeFast);
    imageButtonNextStartTimeFast  = (ImageButton)findViewById(R.id.imageButtonNextTimeFast);
    imageButtonPrevEndTimeFast    = (ImageButton)findViewById(R.id.imageButtonPrevEndTimeFast);
    imageButtonNextEndTimeFast    = (ImageButton)findViewById(R.id.imageButtonNextEndTimeFast);
  
    // End-time buttons stay disabled until a start time exists; initDateTimeStart enables all four
    // once it sets calStart. When the start is already set, this branch enables only the two
    // single-step end buttons.
    if (InitializeDateTimeStart) 
    {
      imageButtonPrevEndTime.setEnabled(false);
      imageButtonNextEndTime.setEnabled(false);
      imageButtonPrevEndTimeFast.setEnabled(false);
      imageButtonNextEndTimeFast.setEnabled(false);
    }
    else
    {  
      imageButtonPrevEndTime.setEnabled(true);
      imageButtonNextEndTime.setEnabled(true);
    }
    
    // Fast buttons get a touch listener and a click listener. The touch listener starts a
    // repeating timer on the first event and returns false, so the release still produces a click;
    // the release or a cancel of the press stops the timer.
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
    
    buttonOK  = (Button)findViewById(R.id.iButtonOK);
    buttonPrevScreen  = (Button)findViewById(R.id.iButtonPrev);
    buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);
    buttonGo   = (Button)findViewById(R.id.buttonGo);
    
    imgClock = (ImageView) findViewById(R.id.imageViewAniClock);
    // The clock frames are set as the background so the drawable can be read back as an
    // AnimationDrawable and started in onWindowFocusChanged.
    imgClock.setBackgroundResource(R.drawable.aniclock);
    aniClock = (AnimationDrawable) imgClock.getBackground();
    
    buttonMediaFiles.setEnabled(MoRE.ModuleMedia);
    // Date and time fields only display values; they change through the buttons and timers.
    TimeStartView.setEnabled(false);
    DateStartView.setEnabled(false);
    TimeEndView.setEnabled(false);
    DateEndView.setEnabled(false);
    
    KMStandNumberTextWatcher = new MoRENumberTextWatcher(editTextKm, "KMSTAND");
    editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
    
 
    buttonGo.setOnClickListener(buttonGoListener); 
    buttonTrailer.setOnClickListener(buttonTrailerListener);
    buttonOnTrailer.setOnClickListener(buttonOnTrailerListener);
    buttonGo.setOnClickListener(buttonGoListener); 
    buttonOK.setOnClickListener(buttonOKListener); 
    buttonPrevScreen.setOnClickListener(buttonPrevScreenListener); 
    buttonMediaFiles.setOnClickListener(buttonMediaFilesListener); 
  
    buildScreenLayout();
  }
  
  /**
   * Shows or hides each optional field according to the Visible flag of its MoRE screen item; the
   * buttonGo keyboard button is shown and hidden together with the remark editor. Both license
   * plate fields only display the lookup result, so they are disabled and not focusable.
   */
  private void buildScreenLayout()
  {
    editTextTrailerLicensePlate.setEnabled(false);
    editTextTrailerLicensePlate.setFocusable(false);
    editTextOnTrailerLicensePlate.setEnabled(false);
    editTextOnTrailerLicensePlate.setFocusable(false);
    if (MoRE.screenItemOmkoppelen_KMSTAND_NUMBER.Visible)
      editTextKm.setVisibility(View.VISIBLE);
    else
      editTextKm.setVisibility(View.GONE);
    if (MoRE.screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Visible)
    {  
      buttonTrailer.setVisibility(View.VISIBLE);
      editTextTrailerLicensePlate.setVisibility(View.VISIBLE);
    }
    else
    {
      buttonTrailer.setVisibility(View.GONE);
      editTextTrailerLicensePlate.setVisibility(View.GONE);
    }
    if (MoRE.screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Visible)
    {  
      buttonOnTrailer.setVisibility(View.VISIBLE);
      editTextOnTrailerLicensePlate.setVisibility(View.VISIBLE);
    }
    else
    {
      buttonOnTrailer.setVisibility(View.GONE);
      editTextOnTrailerLicensePlate.setVisibility(View.GONE);
    }
    if (MoRE.screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Visible)
    {
      editTextActionRemarks.setVisibility(View.VISIBLE);
      buttonGo.setVisibility(View.VISIBLE);
    }
    else
    {
      editTextActionRemarks.setVisibility(View.GONE);
      buttonGo.setVisibility(View.GONE);
    }
  }
  
  /**
   * When AllowTimeAdjustment is false, all eight time buttons are hidden, the start is set to now
   * unless MoRE.ActivityInfoHolder already has one, and the end follows the clock. Otherwise the
   * buttons are shown and the clock image is hidden.
   */
  private void setDateTimeModus()
  {
    if (!MoRE.screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
    {
      imageButtonPrevStartTime.setVisibility(View.GONE);
      imageButtonNextStartTime.setVisibility(View.GONE);
      imageButtonPrevStartTimeFast.setVisibility(View.GONE);
      imageButtonNextStartTimeFast.setVisibility(View.GONE);
      imageButtonPrevEndTime.setVisibility(View.GONE);
      imageButtonNextEndTime.setVisibility(View.GONE);
      imageButtonPrevEndTimeFast.setVisibility(View.GONE);
      imageButtonNextEndTimeFast.setVisibility(View.GONE);
      if (MoRE.ActivityInfoHolder.StartDTT == 0) 
        initDateTimeStart();
      // initDateTimeEnd acts only while InitializeDateTimeEnd is true. In this mode it skips
      // rounding, so the end is the exact current time.
      initDateTimeEnd();
      
      imgClock.setVisibility(View.VISIBLE);

      // Every 1000 ms, starting now, updateActualTimeTimerTask sets calEnd to the current time and
      // redraws it, so the end time keeps following the clock until the activity is destroyed.
      timerActualTime    = new Timer();
      updActualTimeTimerTask = new updateActualTimeTimerTask();
      timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);
    }
    else
    {  
      imageButtonPrevStartTime.setVisibility(View.VISIBLE);
      imageButtonNextStartTime.setVisibility(View.VISIBLE);
      imageButtonPrevStartTimeFast.setVisibility(View.VISIBLE);
      imageButtonNextStartTimeFast.setVisibility(View.VISIBLE);
      imageButtonPrevEndTime.setVisibility(View.VISIBLE);
      imageButtonNextEndTime.setVisibility(View.VISIBLE);
      imageButtonPrevEndTimeFast.setVisibility(View.VISIBLE);
      imageButtonNextEndTimeFast.setVisibility(View.VISIBLE);
      
      imgClock.setVisibility(View.GONE);
    }
  }
  
   /**
    * Starts the clock animation on every focus change, whether focus is gained or lost; by this
    * point the window is shown, so the AnimationDrawable can run.
    */
   public void onWindowFocusChanged (boolean hasFocus)
  {
    aniClock.start();
  }
 
  /**
   * The title always ends in 1/1 after the screen name.
   */
  private void displayInfo()
  {
    String ScreenTitleString = MoRE.res.getString(R.string.screen_Omkoppelen);
    ScreenTitleString   += " 1/1";
    ScreenTitle.setText(ScreenTitleString);
    
    if (calStart != null)
      viewDateTimeStart();
    else
    {  
      DateStartView.setText("");
      TimeStartView.setText("");
    }
    if (calEnd != null)
      viewDateTimeEnd();
    else
    {  
      DateEndView.setText("");
      TimeEndView.setText("");
    }
    // A KM value of 0 or below shows an empty field. Otherwise the text is the dfnd format of
    // MoRE.KMStand followed by " km"; the watcher is removed first so it does not react to this
    // programmatic text.
    if (MoRE.KMStand > 0)
    {
      editTextKm.removeTextChangedListener(KMStandNumberTextWatcher);
      editTextKm.setText(KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand)+" km"); 
      editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
    }
    else
      editTextKm.setText("");
    
    editTextActionRemarks.setText(Toelichting);
    
    buttonTrailer.setText(OpleggerOmschrijving);
    editTextTrailerLicensePlate.setText(OpleggerKenteken);
    
    buttonOnTrailer.setText(OpleggerAanOmschrijving);
    editTextOnTrailerLicensePlate.setText(OpleggerAanKenteken);
  }

 
  /**
   * Opens Lookup with request code 0; onActivityResult stores its result in the Oplegger fields.
   */
  private OnClickListener buttonTrailerListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {  
      storeEditFields();
      Intent intent1 = new Intent();
      intent1.setClass(Omkoppelen.this, Lookup.class);
      MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+intent1.getComponent().getClassName());
      intent1.putExtra("LOOKUPFOR", "TRAILER");
      intent1.putExtra("LOOKUPTYPE",1);
      intent1.putExtra("LOOKUPDATASOURCE","");
      startActivityForResult(intent1,0);
    }
  };
  
  /**
   * Sends the same extras as the first lookup, so only request code 18 tells onActivityResult to
   * fill the OpleggerAan fields instead.
   */
  private OnClickListener buttonOnTrailerListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {  
      storeEditFields();
      Intent intent1 = new Intent();
      intent1.setClass(Omkoppelen.this, Lookup.class);
      MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+intent1.getComponent().getClassName());
      intent1.putExtra("LOOKUPFOR","TRAILER");
      intent1.putExtra("LOOKUPTYPE",1);
      intent1.putExtra("LOOKUPDATASOURCE","");
      startActivityForResult(intent1,18);
    }
  };
 
  /**
   * Only hides the soft keyboard from the view that has focus, when there is one.
   */
  private OnClickListener buttonGoListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {  
      Context ctx = v.getContext();
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

      if(getCurrentFocus() != null && imm != null)
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
    }
  };

  private OnClickListener buttonOKListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {  
      validateAndSave(v);
    }
  };

  /**
   * storeEditFields keeps the typed remark in Toelichting, so displayInfo restores it when this
   * screen resumes.
   */
  private OnClickListener buttonMediaFilesListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {  
      storeEditFields();
      Intent intent1 = new Intent();
      intent1.setClass(Omkoppelen.this, MediaOverview.class);
      MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+intent1.getComponent().getClassName());
      intent1.putExtra("STARTEDFROM",-1);
      startActivity(intent1);
    }
  };
  
  /**
   * Each failing check overwrites ErrorTitle, so with several failures only the last one's title
   * is shown; for example, an empty date together with an empty mandatory remark shows only the
   * remark title. Without errors, an end before the start gives an error dialog, a visible KM
   * below MoRE.LocalParKm asks for confirmation, and otherwise the action is saved as FINISHED.
   */
  private void validateAndSave(View v)
  {
    String  ErrorTitle;
 
    boolean ErrorFound = false;
    
    storeEditFields();
   
    ErrorTitle = "";
    // A date field is empty only while its Calendar is unset, so this detects a missing start or
    // end time.
    if ("".equalsIgnoreCase(DateStartView.getText().toString()))
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht); 
      ErrorFound = true;
    }
    if ("".equalsIgnoreCase(DateEndView.getText().toString()))
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht); 
      ErrorFound = true;
    }
    if (MoRE.screenItemOmkoppelen_KMSTAND_NUMBER.Mandatory && editTextKm.getText().toString().isEmpty())
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_KMVerplicht); 
      ErrorFound = true;
    }
    if (MoRE.screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Mandatory && OpleggerOmschrijving.isEmpty())
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_AfkoppelTrailerVerplicht); 
      ErrorFound = true;
    }
    if (MoRE.screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Mandatory && OpleggerAanOmschrijving.isEmpty())
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_AankoppelTrailerVerplicht); 
      ErrorFound = true;
    }
    if (MoRE.screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Mandatory && editTextActionRemarks.getText().toString().isEmpty())
    {
      ErrorTitle = MoRE.res.getString(R.string.dialog_title_ToelichtingVerplicht); 
      ErrorFound = true;
    }
    
    if (ErrorFound)
    {
      String ErrorTitle2 = new String(ErrorTitle);
      Dialog alertDialogError = new AlertDialog.Builder(v.getContext())
        .setIcon(R.drawable.alert_error)
        .setTitle(ErrorTitle2)
        .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int whichButton) 
          {
          }
        }
      )
      .create();
      alertDialogError.show();
      // The dialog views exist only after show(), so the platform alertTitle view and the button
      // are looked up and resized afterwards.
      int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
      TextView title = (TextView) alertDialogError.findViewById(titleId);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
      ((AlertDialog) alertDialogError).getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));   
    }
    else
    if (calStart.getTimeInMillis() > calEnd.getTimeInMillis())
    {
      // Compares full millisecond times, so an end of 10:00 with a start of 10:05 on the same day
      // is refused.
      Dialog alertDialogDateTimeError = new AlertDialog.Builder(v.getContext())
        .setIcon(R.drawable.alert_error)
        .setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
        .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int whichButton) 
          {
          }
        }
      )
      .create();
      alertDialogDateTimeError.show();
      int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
      TextView title = (TextView) alertDialogDateTimeError.findViewById(titleId);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
      ((AlertDialog) alertDialogDateTimeError).getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));     
    }
    else
    if (MoRE.screenItemOmkoppelen_KMSTAND_NUMBER.Visible && MoRE.KMStand < MoRE.LocalParKm)
    {
      // Fills the km_current, km_prev and __TRUCKID__ placeholders. For example, with MoRE.KMStand
      // 1200 and MoRE.LocalParKm 1500 this dialog opens: Ja saves through mOKKMListener, and Nee
      // leaves the screen open. The check is skipped when the KM field is hidden.
      String MessageString = MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current",nf.format(MoRE.KMStand)).replaceAll("km_prev",nf.format(MoRE.LocalParKm)).replaceAll("__TRUCKID__", MoRE.TruckId);   
      String MessageString2 = new String(MessageString);
      Dialog alertDialogInfo2 = new AlertDialog.Builder(v.getContext())
        .setMessage(MessageString2)
        .setIcon(R.drawable.alert_question)
        .setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
        .setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
        .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int whichButton) 
          {
          }
        }
      )
      .create();
      alertDialogInfo2.show();
      int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
      TextView title = (TextView) alertDialogInfo2.findViewById(titleId);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
      TextView message = (TextView) alertDialogInfo2.findViewById(android.R.id.message);
      message.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
      ((AlertDialog) alertDialogInfo2).getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));   
      ((TextView) alertDialogInfo2.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
      ((AlertDialog) alertDialogInfo2).getButton(AlertDialog.BUTTON2).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));   
    }
    else
    { 
      // The progress dialog is shown before the task starts and is dismissed in onPostExecute.
      HandleSaveTask runSave = new HandleSaveTask();
      startProcessSave();
      runSave.execute("JA","FINISHED");
    } 
  }
  
  /**
   * Ja answer of the KM check; it saves exactly as the warning-free path of validateAndSave does.
   */
  private DialogInterface.OnClickListener mOKKMListener = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int whichButton)
    {
      HandleSaveTask runSave = new HandleSaveTask();
      startProcessSave();
      runSave.execute("JA","FINISHED");
      
    }
  };
  
  /**
   * Both lookups return TRAILERDATASOURCECODE, TRAILERID, TRAILERDESCRIPTION and
   * TRAILERLICENSEPLATE; a cancelled lookup leaves the fields as they were. displayInfo updates
   * the views afterwards, in onResume.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);

    if (requestCode == 0)
    {    
      if (resultCode == RESULT_CANCELED) return; 
      OpleggerDataSourceCode  = intent.getStringExtra("TRAILERDATASOURCECODE");
      OpleggerId              = intent.getStringExtra("TRAILERID");
      OpleggerOmschrijving    = intent.getStringExtra("TRAILERDESCRIPTION");
      OpleggerKenteken        = intent.getStringExtra("TRAILERLICENSEPLATE");
    }
    if (requestCode == 18)
    {
      if (resultCode == RESULT_CANCELED) return; 
      OpleggerAanDataSourceCode  = intent.getStringExtra("TRAILERDATASOURCECODE");
      OpleggerAanId              = intent.getStringExtra("TRAILERID");
      OpleggerAanOmschrijving    = intent.getStringExtra("TRAILERDESCRIPTION");
      OpleggerAanKenteken        = intent.getStringExtra("TRAILERLICENSEPLATE");      
    }
  }

  /**
   * Asks whether to keep or delete the data, instead of leaving directly as onBackPressed does.
   */
  private OnClickListener buttonPrevScreenListener = new OnClickListener() 
  {
    public void onClick(View v) 
    { 
      handleSaveYesNo(v.getContext());
    }
  };

  /**
   * The first press only sets the start to the rounded current time; later presses move it back 5
   * minutes, for example 10:15 to 10:10.
   */
  private OnClickListener buttonPrevStartTimeListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (InitializeDateTimeStart)
      {
        initDateTimeStart();
        viewDateTimeStart();
      }
      else
      {
        calStart.add(Calendar.MINUTE,-5);    
        viewDateTimeStart();
      }
    }
  };

  /**
   * Same as the backward start listener, but later presses move the start forward 5 minutes.
   */
  private OnClickListener buttonNextStartTimeListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (InitializeDateTimeStart)
      {
        initDateTimeStart();
        viewDateTimeStart();
      }
      else
      {
        calStart.add(Calendar.MINUTE,5);    
        viewDateTimeStart();
      }
    }
  };

  /**
   * End-time counterpart of the start listeners; the button stays disabled until a start exists.
   */
  private OnClickListener buttonPrevEndTimeListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (InitializeDateTimeEnd)
      {
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      else
      {
        calEnd.add(Calendar.MINUTE,-5);    
        viewDateTimeEnd();
      }
    }
  };
  
  private OnClickListener buttonNextEndTimeListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (InitializeDateTimeEnd)
      {
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      else
      {
        calEnd.add(Calendar.MINUTE,5);    
        viewDateTimeEnd();
      }
    }
  };
  
  
  /**
   * Runs for every touch event. It first sets the start to now if it is unset; a release or cancel
   * stops the timer through the click listener; any other event starts the timer once. Each tick
   * then moves the start back by MoRE.FastUpdateValueMin minutes.
   */
  private OnTouchListener buttonOnTouchPrevStartTimeFastListener = new OnTouchListener() 
  {
    public boolean onTouch(View v, MotionEvent event) 
    {
      if (InitializeDateTimeStart)
      {  
        initDateTimeStart();
        viewDateTimeStart();
      }
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
      {
        buttonPrevStartTimeFastListener.onClick(v);
        return false;
      }
      if (!timerStarted)
      {
        signIncrement = -1;
        startDateTime = true;
        endDateTime   = false;

        timerStopTime    = new Timer();
        updTimeTimerTask = new updateTimeTimerTask();
        // The first tick fires at once, then every MoRE.FastUpdateStepsMs milliseconds. A
        // cancelled Timer cannot be scheduled again, so each press creates a new one.
        timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
        timerStarted = true;
      }
      return false;
    }
  };
  
  /**
   * Stops the fast timer. It runs both from the touch release and from the click that follows, and
   * timerStarted makes the second call do nothing.
   */
  private OnClickListener buttonPrevStartTimeFastListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (timerStarted)
      {
        if (updTimeTimerTask  != null) updTimeTimerTask = null;
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
      }
    }
  };
  
  /**
   * Same as the backward start listener, with signIncrement 1.
   */
  private OnTouchListener buttonOnTouchNextStartTimeFastListener = new OnTouchListener() 
  {
    public boolean onTouch(View v, MotionEvent event) 
    {
      if (InitializeDateTimeStart)
      {  
        initDateTimeStart();
        viewDateTimeStart();
      }
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
      {
        buttonNextStartTimeFastListener.onClick(v);
        return false;
      }
      if (!timerStarted)
      {
        signIncrement = 1;
        startDateTime = true;
        endDateTime   = false;

        timerStopTime    = new Timer();
        updTimeTimerTask = new updateTimeTimerTask();
        timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
        timerStarted = true;
      }
      return false;
    }
  };
  
  private OnClickListener buttonNextStartTimeFastListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (timerStarted)
      {
        if (updTimeTimerTask  != null) updTimeTimerTask = null;
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
      }
    }
  };
  
  
  /**
   * End-time counterparts set endDateTime instead of startDateTime, so the timer task moves
   * calEnd.
   */
  private OnTouchListener buttonOnTouchPrevEndTimeFastListener = new OnTouchListener() 
  {
    public boolean onTouch(View v, MotionEvent event) 
    {
      if (InitializeDateTimeEnd)
      {  
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
      {
        buttonPrevEndTimeFastListener.onClick(v);
        return false;
      }
      if (!timerStarted)
      {
        signIncrement   = -1;
        startDateTime   = false;
        endDateTime     = true;

        timerStopTime    = new Timer();
        updTimeTimerTask = new updateTimeTimerTask();
        timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
        timerStarted = true;
      }
      return false;
    }
  };
  
  private OnClickListener buttonPrevEndTimeFastListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (timerStarted)
      {
        if (updTimeTimerTask  != null) updTimeTimerTask = null;
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
      }
    }
  };
  
  private OnTouchListener buttonOnTouchNextEndTimeFastListener = new OnTouchListener() 
  {
    public boolean onTouch(View v, MotionEvent event) 
    {
      if (InitializeDateTimeEnd)
      {  
        initDateTimeEnd();
        viewDateTimeEnd();
      }
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
      {
        buttonNextEndTimeFastListener.onClick(v);
        return false;
      }
      if (!timerStarted)
      {
        signIncrement   = 1;
        startDateTime   = false;
        endDateTime     = true;
        
        timerStopTime    = new Timer();
        updTimeTimerTask = new updateTimeTimerTask();
        timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
        timerStarted = true;
      }
      return false;
    }
  };
  
  private OnClickListener buttonNextEndTimeFastListener = new OnClickListener() 
  {
    public void onClick(View v) 
    {
      if (timerStarted)
      {
        if (updTimeTimerTask  != null) updTimeTimerTask = null;
        timerStopTime.cancel();
        timerStopTime.purge();
        timerStarted = false;
      }
    }
  };
  
  /**
   * Runs on the Timer thread and posts each tick to handler, so the Calendar and views change on
   * the UI thread. With signIncrement -1 and a MoRE.FastUpdateValueMin of 5, each tick moves the
   * chosen time 5 minutes earlier.
   */
  public class updateTimeTimerTask extends TimerTask 
  {
    public void run() 
    {
      handler.post(runnable);
    }

    private Runnable runnable = new Runnable() 
    {
      public void run()
      {
        if (startDateTime)
        {
          calStart.add(Calendar.MINUTE,signIncrement*MoRE.FastUpdateValueMin);
          viewDateTimeStart();
        }
        if (endDateTime)
        {
          calEnd.add(Calendar.MINUTE,signIncrement*MoRE.FastUpdateValueMin);
          viewDateTimeEnd();
        }
      }
    };
  }
  
  /**
   * Posts each one-second tick to handlerActualTime, which sets calEnd to the current time and
   * shows it.
   */
  public class updateActualTimeTimerTask extends TimerTask 
  {
    public void run() 
    {
      handlerActualTime.post(runnable);
    }

    private Runnable runnable = new Runnable() 
    {
      public void run()
      {
        calEnd.setTimeInMillis(System.currentTimeMillis());
        viewDateTimeEnd();
      }
    };
  }

  
  /**
   * Only the first call sets calStart to now. With time adjustment allowed it rounds to the
   * nearest 5 minutes: 10:13 has remainder 3, drops to 10:10 and, since 3 exceeds 2, rises to
   * 10:15, while 10:12 becomes 10:10. It also enables the four end buttons that setScreenObjects
   * disabled while no start existed.
   */
  private void initDateTimeStart()
  {
    if (InitializeDateTimeStart)
    {  
      InitializeDateTimeStart = false;
      calStart = Calendar.getInstance();
      if (MoRE.screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
      {
        // round to the nearest 5 minutes
        int tempMin = calStart.get(Calendar.MINUTE) % 5;
        calStart.add(Calendar.MINUTE,-1*tempMin);
        if (tempMin > 2) calStart.add(Calendar.MINUTE,5); 
      }
      imageButtonPrevEndTime.setEnabled(true);
      imageButtonNextEndTime.setEnabled(true);
      imageButtonPrevEndTimeFast.setEnabled(true);
      imageButtonNextEndTimeFast.setEnabled(true);
    }
  }
  
  /**
   * Shows the date as day/month and the time as 24-hour hours:minutes, each part with two digits
   * and no year. Calendar months count from 0, hence the +1, so 7 January 09:05 shows 07/01 and
   * 09:05.
   */
  private void viewDateTimeStart()
  {
    DecimalFormat dfd0 = new DecimalFormat("00");
    DecimalFormat dfy0 = new DecimalFormat("00");
    DateStartView.setText(dfd0.format(calStart.get(Calendar.DAY_OF_MONTH))+"/"+dfy0.format(calStart.get(Calendar.MONTH)+1));
    TimeStartView.setText(dfd0.format(calStart.get(Calendar.HOUR_OF_DAY))+":"+dfd0.format(calStart.get(Calendar.MINUTE)));
  }
 
  /**
   * Same one-time set and rounding as initDateTimeStart, without touching any buttons.
   */
  private void initDateTimeEnd()
  {
    if (InitializeDateTimeEnd)
    {  
      InitializeDateTimeEnd = false;
      calEnd          = Calendar.getInstance();
      if (MoRE.screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
      {
        // round to the nearest 5 minutes
        int tempMin = calEnd.get(Calendar.MINUTE) % 5;
        calEnd.add(Calendar.MINUTE,-1*tempMin);
        if (tempMin > 2) calEnd.add(Calendar.MINUTE,5); 
      }
    }
  }
  
  private void viewDateTimeEnd()
  {
    DecimalFormat dfd0 = new DecimalFormat("00"); 
    DecimalFormat dfy0 = new DecimalFormat("00");
    DateEndView.setText(dfd0.format(calEnd.get(Calendar.DAY_OF_MONTH))+"/"+dfy0.format(calEnd.get(Calendar.MONTH)+1));
    TimeEndView.setText(dfd0.format(calEnd.get(Calendar.HOUR_OF_DAY))+":"+dfd0.format(calEnd.get(Calendar.MINUTE)));
  }
 
  /**
   * Bewaar saves with NOTFINISHED, so MoRE.ActivityInfoHolder.finished becomes false and the MoRE
   * trailer fields stay as they are. Verwijder runs NEE, which deletes the stored record when it
   * has an ID and clears the log data. In both cases the activity finishes when the task ends.
   */
  public void handleSaveYesNo(Context ctx) 
  {
    Dialog alertDialogGegevensBewaren = new AlertDialog.Builder(ctx)
      .setIcon(R.drawable.alert_question)
      .setTitle(R.string.dialog_title_GegevensBewaren)
      .setMessage(R.string.dialog_text_GegevensBewaren)
      .setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() 
      {
        public void onClick(DialogInterface dialog, int whichButton) 
        {
          storeEditFields();
          HandleSaveTask runSave = new HandleSaveTask();
          startProcessSave();
          runSave.execute("JA","NOTFINISHED");
        }
      }
    )
    .setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() 
    {
      public void onClick(DialogInterface dialog, int whichButton) 
      {
        HandleSaveTask runSave = new HandleSaveTask();
        startProcessSave();
        runSave.execute("NEE","NOTFINISHED");
      }
    }
  )
  .create();
  alertDialogGegevensBewaren.show();
  int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
  TextView title = (TextView) alertDialogGegevensBewaren.findViewById(titleId);
  title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
  TextView message = (TextView) alertDialogGegevensBewaren.findViewById(android.R.id.message);
  message.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
  ((AlertDialog) alertDialogGegevensBewaren).getButton(AlertDialog.BUTTON1).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));   
  ((AlertDialog) alertDialogGegevensBewaren).getButton(AlertDialog.BUTTON2).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));   
}

 
  /**
   * Both parameters are compared ignoring case. A first parameter other than JA or NEE writes
   * nothing, but the activity still finishes. Runs while the progress dialog shown by
   * startProcessSave is open.
   */
  private class HandleSaveTask extends AsyncTask<String, String, String> 
  { /**
     * param1  is JA (save) or NEE (discard)
     * param2  is FINISHED or NOTFINISHED 
     */
    protected String doInBackground(String... params)
    {
      MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Start Thread doInBackground param[0]="+params[0]+" param[1]="+params[1]);
      if (params[0].equalsIgnoreCase("JA"))
      {
        MoRE.ActivityInfoHolder.finished = params[1].equalsIgnoreCase("FINISHED");
        MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Start Thread finished="+MoRE.ActivityInfoHolder.finished);
        MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks="+MoRE.ActivityInfoHolder.TextRemarks);
        // A start that was never set falls back to the moment of saving.
        MoRE.ActivityInfoHolder.StartDTT            = (calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis());
        MoRE.ActivityInfoHolder.TrailerDataSourceCode            = OpleggerDataSourceCode;
        MoRE.ActivityInfoHolder.TrailerId                        = OpleggerId;
        MoRE.ActivityInfoHolder.TrailerDescription               = OpleggerOmschrijving;
        MoRE.ActivityInfoHolder.TrailerLicensePlate              = OpleggerKenteken;
        MoRE.ActivityInfoHolder.OnTrailerDataSourceCode          = OpleggerAanDataSourceCode;
        MoRE.ActivityInfoHolder.OnTrailerId                      = OpleggerAanId;
        MoRE.ActivityInfoHolder.OnTrailerDescription             = OpleggerAanOmschrijving;
        MoRE.ActivityInfoHolder.OnTrailerLicensePlate            = OpleggerAanKenteken;
        MoRE.ActivityInfoHolder.TextRemarks         = Toelichting;
        MoRE.ActivityInfoHolder.Km                  = MoRE.KMStand;
        // Only a finished action makes the OpleggerAan values the new MoRE trailer values, stores
        // them with storeAppVars and sets EndDTT; a NOTFINISHED save keeps whatever EndDTT the
        // holder already had.
        if (MoRE.ActivityInfoHolder.finished)
        {
          MoRE.TrailerDataSourceCode                    = OpleggerAanDataSourceCode;
          MoRE.TrailerId                                = OpleggerAanId;
          MoRE.TrailerDescription                       = OpleggerAanOmschrijving;
          MoRE.TrailerLicensePlate                      = OpleggerAanKenteken;
          MoRE.getInstance().storeAppVars(); 
          MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
        }
        // Runs for both FINISHED and NOTFINISHED saves, after all the holder fields above are set.
        MoRE.getInstance().storeActLogData();
      }
      if (params[0].equalsIgnoreCase("NEE"))
      {
        // An ID of 0 skips deleteActLogData, so only clearLogData runs.
        if (MoRE.ActivityInfoHolder.ID != 0) 
          MoRE.getInstance().deleteActLogData(null);
        MoRE.getInstance().clearLogData();
      }
 
      MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Klaar Thread doInBackground");
      
      return params[0];
    }
    
    protected void onProgressUpdate(String... progress) 
    {
    }

    /**
     * Runs on the UI thread after the background work. The dialog is dismissed before finish, and
     * the result is RESULT_CANCELED with action CANCELED whether the data was saved or discarded.
     */
    protected void onPostExecute(String result) 
    {
      MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Start Thread onPostExecute");
      finishedProcessSave();
      MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish CANCELED");
      setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
      MoRE.writeToLog(LOG_DEBUG+"HandleSaveTask Klaar Thread onPostExecute");
      finish();
    }
  }

  /**
   * Called from UI listeners, so runOnUiThread runs the Runnable at once. The dialog it shows
   * replaces the one made in onCreate, so finishedProcessSave dismisses the visible one.
   */
  public void startProcessSave()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run() 
      {
        Omkoppelen.this.progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave));
      }
    });  
  }

  
  /**
   * Dismisses whichever dialog progressDialog holds at that moment.
   */
  public void finishedProcessSave()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run() 
      {
        progressDialog.dismiss();
      }
     });
  }
}
