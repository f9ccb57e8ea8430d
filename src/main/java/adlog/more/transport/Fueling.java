/*
 * Runs the screen that records a fueling entry: a start and end date-time, a fill station picked
 * from a content-provider list, a km reading and up to four liter amounts. Values are held in
 * static MoRE fields and in MoRE.ActivityInfoHolder. initVars reads them on creation, displayInfo
 * shows them on each resume, and the save paths write them back before a HandleSaveTask stores or
 * discards the entry off the UI thread and finishes the activity. Times change either through step
 * buttons or, when adjustment is not allowed, through a one-second timer that keeps the end time
 * at the current clock. Held fast buttons repeat their step through a Timer whose ticks are posted
 * to the UI thread. Both paths that call finish set RESULT_CANCELED with action CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoRENumberTextWatcher;
import adlog.moreframework.NothingSelectedSpinnerAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Fueling extends Activity
{
    /**
     * LOG_SOURCE prefixes the memory-usage log lines; LOG_DEBUG prefixes the save-task trace
     * written with MoRE.writeToLog.
     */
    private static final String LOG_SOURCE = Fueling.class.getSimpleName() + ": ";
    private static final String LOG_DEBUG = "[DEBUG]" + Fueling.class.getSimpleName() + ": ";

    TextView ScreenTitle;
    
    /**
     * Hold the chosen start and end moments. Each stays null until initVars restores it or
     * initDateTimeStart/initDateTimeEnd creates it. While it is null, displayInfo shows empty date
     * and time fields.
     */
    private Calendar calStart = null;
    private Calendar calEnd = null;
    
    /**
     * True while no time has been chosen on that side, so the first press of a step button sets
     * the calendar to now instead of shifting it. initVars clears it when ActivityInfoHolder
     * already holds a time, and it is saved across recreation.
     */
    private boolean InitializeDateTimeStart = true;
    private boolean InitializeDateTimeEnd = true;

    
    /**
     * The date and time fields are disabled in setScreenObjects, so their text changes only
     * through viewDateTimeStart, viewDateTimeEnd and displayInfo.
     */
    EditText DateStartView;
    EditText TimeStartView;
    EditText DateEndView;
    EditText TimeEndView;
    TextView StartView;
    TextView EndView;
    Button buttonOK;
    Button buttonRemarks;
    Button buttonMediaFiles;
    Button buttonPrevScreen;
    ImageView imgClock;
    AnimationDrawable aniClock;

    TextView textViewKm;
    TextView textViewLiters;
    TextView textViewFuelStation;

    Spinner FillStationView;
    private ArrayAdapter<String> FillStationAdapter;

    ImageButton imageButtonNextStartTime;
    ImageButton imageButtonPrevStartTime;
    ImageButton imageButtonNextEndTime;
    ImageButton imageButtonPrevEndTime;

    ImageButton imageButtonNextStartTimeFast;
    ImageButton imageButtonPrevStartTimeFast;
    ImageButton imageButtonNextEndTimeFast;
    ImageButton imageButtonPrevEndTimeFast;
    
    /**
     * One number watcher per numeric field. displayInfo uses each watcher's dfnd format to show
     * the stored value and detaches the watcher while it does so.
     */
    MoRENumberTextWatcher KMStandNumberTextWatcher = null;
    MoRENumberTextWatcher LitersTrekkerDieselNumberTextWatcher = null;
    MoRENumberTextWatcher LitersTrekkerAdBlueNumberTextWatcher = null;
    MoRENumberTextWatcher LitersKoelerDieselNumberTextWatcher = null;
    MoRENumberTextWatcher LitersKraanDieselNumberTextWatcher = null;

    EditText editTextKm;
    EditText editTextGekoppeldeOplegger;
    EditText editTextLitersTrekkerDiesel;
    EditText editTextLitersTrekkerAdBlue;
    EditText editTextLitersKoelerDiesel;
    EditText editTextLitersKraanDiesel;
    
    /**
     * Locale number format, used here only for the two km values placed into the km-check dialog
     * message.
     */
    NumberFormat nf = NumberFormat.getInstance();

    /**
     * Columns read from the fill-station provider: fillstationid is the key kept in FillStationId,
     * and description is the text shown in the spinner.
     */
    String[] columnsFillStation = {
       "_id"
      ,"fillstationid"
      ,"description"
    };
    Uri mPDAFillStation = MoREContentProvider.CONTENT_URIPDAFILLSTATION;
    /**
     * Rows are sorted by description, and their order matches FillStationAdapter's item order,
     * which lets a spinner position be turned back into a cursor row.
     */
    Cursor cursorFillStations = null;
    /**
     * Key of the chosen station. An empty string means none and fails the mandatory station check
     * in validateAndSave.
     */
    String FillStationId = "";
    /**
     * Cursor row of the chosen station, or -1 for none. The spinner shows it one place lower
     * because its row 0 is the nothing-selected row, so cursor row 2 appears at spinner position
     * 3.
     */
    int positionFillStation = 0;
    /**
     * Lets the spinner listener ignore exactly one callback. It is saved across recreation, so a
     * recreated screen does not ignore a second one.
     */
    boolean initializedSpinner=false;
    
    /**
     * Replaced by the dialog that ProgressDialog.show returns in startProcessSave; that instance
     * is the one finishedProcessSave dismisses.
     */
    private ProgressDialog progressDialog;
    /**
     * UI and UIContext both point to this activity; UIContext is the context used for the progress
     * and remarks dialogs.
     */
    Context UI = null;
    String TextRemarks = "";
    Context UIContext = null;

    /**
     * timerActualTime with updActualTimeTimerTask keeps the end time at now once a second.
     * timerStopTime with updTimeTimerTask repeats a step while a fast button is held. Both
     * handlers are built during construction on the UI thread, so runnables posted to them from
     * timer threads run there.
     */
    updateActualTimeTimerTask updActualTimeTimerTask;
    updateTimeTimerTask updTimeTimerTask;
    Timer timerActualTime = null;
    Handler handlerActualTime = new Handler();
    Timer timerStopTime = null;
    Handler handler = new Handler();
    
    /**
     * Shared by the fast-button touch listeners and updateTimeTimerTask. timerStarted marks a
     * running repeat timer, signIncrement is -1 or 1 for the direction, and startDateTime or
     * endDateTime says which calendar the ticks move.
     */
    boolean timerStarted = false;
    int signIncrement = 0;
    boolean startDateTime = false;
    boolean endDateTime = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);
        MoRE.getInstance().applyScreenConfig(this.getWindow());
        MoRE.getInstance().getScreenItemsInfo("TANKEN");
        setContentView(R.layout.fueling);
        
        UI = this;
        
        // Order matters here. initVars fills the calendars and flags that setScreenObjects reads
        // to enable the end buttons, and setDateTimeModus needs the buttons and clock view that
        // setScreenObjects finds.
        initVars(savedInstanceState);
        setScreenObjects();
        setDateTimeModus();
     
        UIContext = this;

        // startProcessSave replaces this instance with the one it shows, so this one only keeps
        // the field non-null until a save starts.
        progressDialog = new ProgressDialog(this);
        
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) 
    {
        // Each calendar is written only when it is set. initVars reads a missing key back as 0,
        // treats that as no saved time, and then falls back to ActivityInfoHolder. The km and
        // liter values are saved as well, so initVars restores them instead of reloading them from
        // ActivityInfoHolder.
        super.onSaveInstanceState(savedInstanceState);
        storeEditFields();
        if(calStart!=null) savedInstanceState.putLong("calStart", calStart.getTimeInMillis());
        if(calEnd!=null) savedInstanceState.putLong("calEnd", calEnd.getTimeInMillis());
        savedInstanceState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
        savedInstanceState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);
        savedInstanceState.putString("FillStationId", FillStationId);
        savedInstanceState.putInt("positionFillStation", positionFillStation);
        savedInstanceState.putBoolean("initializedSpinner", initializedSpinner);
        savedInstanceState.putInt("KMStand", MoRE.KMStand);
        savedInstanceState.putInt("LitersTrekkerDiesel", MoRE.LitersTrekkerDiesel);
        savedInstanceState.putInt("LitersTrekkerAdBlue", MoRE.LitersTrekkerAdBlue);
        savedInstanceState.putInt("LitersKoelerDiesel", MoRE.LitersKoelerDiesel);
        savedInstanceState.putInt("LitersKraanDiesel", MoRE.LitersKraanDiesel);
    }

    @Override
    public void onResume()
    {
    	super.onResume();
        
        // Re-queries the stations on every resume, so the list and cursor are rebuilt before
        // displayInfo moves the spinner to positionFillStation.
        readInfoFillStations();
        displayInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
        super.onDestroy();
        
        // Cancelling both timers stops any further ticks from posting to the handlers after
        // destroy. timerActualTime exists only when setDateTimeModus created it together with
        // updActualTimeTimerTask, so the task's null check also guards the timer.
        if(updTimeTimerTask != null)
        {
            updTimeTimerTask = null;
        }
        if(timerStopTime != null)
        {
        	timerStopTime.cancel();
        	timerStopTime.purge();
        }
        timerStarted = false;

        if(updActualTimeTimerTask != null)
        {
            updActualTimeTimerTask = null;

            timerActualTime.cancel();
            timerActualTime.purge();
        }
        
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
    }
    
    @Override
    public void onBackPressed() 
    {
        // Hardware back leaves without a save prompt and without copying the screen values into
        // ActivityInfoHolder, unlike the on-screen previous button, which asks first.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
        finish();
    }

    private void readInfoFillStations()
    {
        // managedQuery sorts the rows by description. The adapter is cleared and refilled in
        // cursor order, so adapter index i and cursor row i name the same station.
        cursorFillStations = managedQuery(mPDAFillStation, columnsFillStation, null, null, "description"); 

        FillStationAdapter.clear();
        if(cursorFillStations != null && cursorFillStations.getCount() > 0)
        {
            cursorFillStations.moveToFirst();
            // With no stored key the position starts at -1. With a key, it is replaced by the row
            // whose fillstationid matches case-insensitively; if no row matches, the earlier
            // positionFillStation stays.
            if(FillStationId == null || FillStationId.equalsIgnoreCase("")) positionFillStation = -1;
            do
            {
                FillStationAdapter.add(cursorFillStations.getString(cursorFillStations.getColumnIndex("description")));

                if(FillStationId != null && FillStationId.equalsIgnoreCase(cursorFillStations.getString(cursorFillStations.getColumnIndex("fillstationid")))) positionFillStation = cursorFillStations.getPosition();
            } while (cursorFillStations.moveToNext()); 
        }

        // Leaves the cursor on the chosen row for the reads that follow in displayInfo.
        if(positionFillStation != -1) cursorFillStations.moveToPosition(positionFillStation);
    }
    
    private void initVars(Bundle savedInstanceState)
    {
        // The position and spinner flag come from the bundle when there is one. Each calendar is
        // taken from the bundle if it was saved there, otherwise from ActivityInfoHolder's
        // StartDTT or EndDTT when nonzero, and otherwise stays null.
        positionFillStation = savedInstanceState != null ? savedInstanceState.getInt("positionFillStation") : positionFillStation;
        initializedSpinner = savedInstanceState != null ? savedInstanceState.getBoolean("initializedSpinner") : initializedSpinner;

        if(savedInstanceState != null && savedInstanceState.getLong("calStart") != 0)
        {
            calStart = Calendar.getInstance();
            calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
        }
        else if(MoRE.ActivityInfoHolder.StartDTT != 0)
        {
            calStart = Calendar.getInstance();
            calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
            // A stored time already exists, so the flag is cleared and the step buttons shift that
            // time instead of resetting it to now.
            InitializeDateTimeStart = false;
        }
        if(savedInstanceState != null && savedInstanceState.getLong("calEnd") != 0)
        {
            calEnd = Calendar.getInstance();
            calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));
        }
        else if(MoRE.ActivityInfoHolder.EndDTT != 0)
        {
            calEnd = Calendar.getInstance();
            calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
            InitializeDateTimeEnd = false;
        }

        // These run after the calendar branches, so with a bundle the saved flag wins over any
        // false set above. For example, a bundle without calStart but with a nonzero StartDTT
        // still ends with the flag as it was saved.
        InitializeDateTimeStart = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeStart") : InitializeDateTimeStart;
        InitializeDateTimeEnd = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeEnd") : InitializeDateTimeEnd;

        // Without a bundle, the station, km and liters load from ActivityInfoHolder, where the
        // TruckFuel, CoolerFuel and CraneFuel values feed the Trekker, Koeler and Kraan fields.
        FillStationId = savedInstanceState != null ? savedInstanceState.getString("FillStationId") : MoRE.ActivityInfoHolder.FillStationId;
        MoRE.KMStand = savedInstanceState != null ? savedInstanceState.getInt("KMStand") : MoRE.ActivityInfoHolder.Km;
        MoRE.LitersTrekkerDiesel = savedInstanceState != null ? savedInstanceState.getInt("LitersTrekkerDiesel") : MoRE.ActivityInfoHolder.TruckFuelLitersDiesel;
        MoRE.LitersTrekkerAdBlue = savedInstanceState != null ? savedInstanceState.getInt("LitersTrekkerAdBlue") : MoRE.ActivityInfoHolder.TruckFuelLitersAdBlue;
        MoRE.LitersKoelerDiesel = savedInstanceState != null ? savedInstanceState.getInt("LitersKoelerDiesel") : MoRE.ActivityInfoHolder.CoolerFuelLitersDiesel;
        MoRE.LitersKraanDiesel = savedInstanceState != null ? savedInstanceState.getInt("LitersKraanDiesel") : MoRE.ActivityInfoHolder.CraneFuelLitersDiesel;
        // For a driving-activity registration with no km yet, the km is prefilled with
        // MoRE.LocalParKm. That is the value the km check in validateAndSave compares against, so
        // the prefilled value passes that check unless the user lowers it.
        if(MoRE.RegisterDrivingActivity && MoRE.KMStand == 0) MoRE.KMStand = MoRE.LocalParKm;
    }

    /**
     * Finds the views, attaches the number watchers and listeners, and wraps the station adapter
     * so the spinner gets an extra row 0. buildScreenLayout then applies the per-field visibility
     * settings.
     */
    private void setScreenObjects()
    {
        ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
        TimeStartView = (EditText)findViewById(R.id.editTextTime);
        DateStartView = (EditText)findViewById(R.id.editTextDate);
        StartView = (TextView)findViewById(R.id.textViewStart);
        textViewFuelStation = (TextView)findViewById(R.id.textViewFuelStation);
        FillStationView = (Spinner)findViewById(R.id.spinnerFillStation);
        FillStationAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text);
        textViewKm = (TextView)findViewById(R.id.textViewKm);
        textViewLiters = (TextView)findViewById(R.id.textViewLiters);
        TimeEndView = (EditText)findViewById(R.id.editTextTimeEnd);
        DateEndView = (EditText)findViewById(R.id.editTextDateEnd);
        EndView = (TextView)findViewById(R.id.textViewEnd);

        editTextKm = (EditText)findViewById(R.id.editTextKm);
        editTextGekoppeldeOplegger = (EditText)findViewById(R.id.editTextGekoppeldeOplegger);
        editTextLitersTrekkerDiesel = (EditText)findViewById(R.id.editTextLiters);
        editTextLitersTrekkerAdBlue = (EditText)findViewById(R.id.editTextLitersTrekkerAdBlue);
        editTextLitersKoelerDiesel = (EditText)findViewById(R.id.editTextLitersKoelerDiesel);
        editTextLitersKraanDiesel = (EditText)findViewById(R.id.editTextLitersKraanDiesel);

        // Each watcher is bound to its field and a key string. displayInfo detaches and reattaches
        // these same instances, so they are kept in fields.
        KMStandNumberTextWatcher = new MoRENumberTextWatcher(editTextKm, "KMSTAND");
        editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
        LitersTrekkerDieselNumberTextWatcher = new MoRENumberTextWatcher(editTextLitersTrekkerDiesel, "TREKKERLITERSDIESEL");
        editTextLitersTrekkerDiesel.addTextChangedListener(LitersTrekkerDieselNumberTextWatcher);
        LitersTrekkerAdBlueNumberTextWatcher = new MoRENumberTextWatcher(editTextLitersTrekkerAdBlue, "TREKKERLITERSADBLUE");
        editTextLitersTrekkerAdBlue.addTextChangedListener(LitersTrekkerAdBlueNumberTextWatcher);
        LitersKoelerDieselNumberTextWatcher = new MoRENumberTextWatcher(editTextLitersKoelerDiesel, "KOELERLITERSDIESEL");
        editTextLitersKoelerDiesel.addTextChangedListener(LitersKoelerDieselNumberTextWatcher);
        LitersKraanDieselNumberTextWatcher = new MoRENumberTextWatcher(editTextLitersKraanDiesel, "KRAANLITERSDIESEL");
        editTextLitersKraanDiesel.addTextChangedListener(LitersKraanDieselNumberTextWatcher);

        imageButtonPrevStartTime = (ImageButton)findViewById(R.id.imageButtonPrevTime);
        imageButtonNextStartTime = (ImageButton)findViewById(R.id.imageButtonNextTime);

        imageButtonPrevEndTime = (ImageButton)findViewById(R.id.imageButtonPrevEndTime);
        imageButtonNextEndTime = (ImageButton)findViewById(R.id.imageButtonNextEndTime);

        imageButtonPrevStartTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevTimeFast);
        imageButtonNextStartTimeFast = (ImageButton)findViewById(R.id.imageButtonNextTimeFast);

        imageButtonPrevEndTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevEndTimeFast);
        imageButtonNextEndTimeFast = (ImageButton)findViewById(R.id.imageButtonNextEndTimeFast);

        // The end-time buttons stay disabled until a start time exists, and initDateTimeStart
        // enables all four later. The else branch sets only the two slow end buttons.
        if(InitializeDateTimeStart)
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
        buttonRemarks = (Button)findViewById(R.id.buttonRemarks);
        buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);
    	buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);

        imgClock = (ImageView)findViewById(R.id.imageViewAniClock);
        // The animation drawable is taken from the view background so onWindowFocusChanged can
        // start it.
        imgClock.setBackgroundResource(R.drawable.aniclock);
        aniClock = (AnimationDrawable)imgClock.getBackground();
        
        buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

        // The date and time fields are display-only; only the step buttons and the timers change
        // the times.
        TimeStartView.setEnabled(false);
        DateStartView.setEnabled(false);
        TimeEndView.setEnabled(false);
        DateEndView.setEnabled(false);

        FillStationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// NothingSelectedSpinnerAdapter puts the nothing-selected row at position 0, which is why
		// spinner positions are shifted by one from cursor rows elsewhere.
		FillStationView.setAdapter(new NothingSelectedSpinnerAdapter(FillStationAdapter, R.layout.tankstation_spinner_row_nothing_selected, this));

        FillStationView.setOnItemSelectedListener(spinnerFillStationListener);
        buttonOK.setOnClickListener(buttonOKListener);
        buttonRemarks.setOnClickListener(buttonRemarksListener);
        buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);

        buildScreenLayout();
    }

    private void buildScreenLayout()
    {
        // Each field follows its MoRE.screenItemTanken_ Visible flag. A hidden km field is GONE
        // while its label is only INVISIBLE, so the label keeps its space. Labels are null-checked
        // before use.
        if (MoRE.screenItemTanken_KMSTAND_NUMBER.Visible)
        {
            if(textViewKm != null) textViewKm.setVisibility(View.VISIBLE);
            editTextKm.setVisibility(View.VISIBLE);
        }
        else
        {
            if(textViewKm != null) textViewKm.setVisibility(View.INVISIBLE);
            editTextKm.setVisibility(View.GONE);
        }
        // When shown, editTextGekoppeldeOplegger is disabled and only displays
        // MoRE.TrailerDescription, which displayInfo sets.
        if (MoRE.screenItemTanken_GEKOPPELDEOPLEGGER_TEXT.Visible)
        {
            editTextGekoppeldeOplegger.setVisibility(View.VISIBLE);
            editTextGekoppeldeOplegger.setEnabled(false);
        }
        else
        {
            editTextGekoppeldeOplegger.setVisibility(View.GONE);
        }
        // textViewFuelStation is hidden in both branches; only the spinner's visibility follows
        // the setting.
        if (MoRE.screenItemTanken_TANKSTATION_LOOKUP.Visible)
        {
            if(textViewFuelStation != null) textViewFuelStation.setVisibility(View.GONE);
            FillStationView.setVisibility(View.VISIBLE);
        }
        else
        {
            if(textViewFuelStation != null) textViewFuelStation.setVisibility(View.GONE);
            FillStationView.setVisibility(View.GONE);
        }

        if (MoRE.screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Visible)
        {
            editTextLitersTrekkerDiesel.setVisibility(View.VISIBLE);
        }
        else
        {
            editTextLitersTrekkerDiesel.setVisibility(View.GONE);
        }
        if (MoRE.screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Visible)
        {
            editTextLitersTrekkerAdBlue.setVisibility(View.VISIBLE);
        }
        else
        {
            editTextLitersTrekkerAdBlue.setVisibility(View.GONE);
        }
        if (MoRE.screenItemTanken_KOELERLITERSDIESEL_NUMBER.Visible)
        {
            editTextLitersKoelerDiesel.setVisibility(View.VISIBLE);
        }
        else
        {
            editTextLitersKoelerDiesel.setVisibility(View.GONE);
        }
        if (MoRE.screenItemTanken_KRAANLITERSDIESEL_NUMBER.Visible)
        {
            editTextLitersKraanDiesel.setVisibility(View.VISIBLE);
        }
        else
        {
            editTextLitersKraanDiesel.setVisibility(View.GONE);
        }
        // The shared liters label shows when at least one of the four liter fields is visible.
        if (MoRE.screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Visible || MoRE.screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Visible || MoRE.screenItemTanken_KOELERLITERSDIESEL_NUMBER.Visible || MoRE.screenItemTanken_KRAANLITERSDIESEL_NUMBER.Visible)
        {
            textViewLiters.setVisibility(View.VISIBLE);
        }
        else
        {
            textViewLiters.setVisibility(View.GONE);
        }
    }
    
    /**
     * Without time adjustment, all step buttons are hidden and the start is set to now unless
     * ActivityInfoHolder already holds one. The end is set to now, the clock shows, and a timer
     * refreshes the end every 1000 ms starting at delay 0. With adjustment, the buttons show and
     * the clock is hidden.
     */
    private void setDateTimeModus()
    {
        if (!MoRE.screenItemTanken_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
        {
            imageButtonPrevStartTime.setVisibility(View.GONE);
            imageButtonNextStartTime.setVisibility(View.GONE);
            
            imageButtonPrevStartTimeFast.setVisibility(View.GONE);
            imageButtonNextStartTimeFast.setVisibility(View.GONE);

            imageButtonPrevEndTime.setVisibility(View.GONE);
            imageButtonNextEndTime.setVisibility(View.GONE);
            
            imageButtonPrevEndTimeFast.setVisibility(View.GONE);
            imageButtonNextEndTimeFast.setVisibility(View.GONE);
            
            // initDateTimeStart still checks its own flag, so a start restored from the bundle by
            // initVars is kept.
            if(MoRE.ActivityInfoHolder.StartDTT == 0) initDateTimeStart();
            initDateTimeEnd();
            imgClock.setVisibility(View.VISIBLE);
            
            // The task ticks on the Timer thread and posts to handlerActualTime, so calEnd and the
            // end fields are touched only on the UI thread.
            timerActualTime = new Timer();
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
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // AnimationDrawable.start is called here rather than in onCreate because the view must
        // first be attached to a window. It runs on every focus change.
        aniClock.start();
    }
    
    /**
     * Builds the visible state from the fields: the title, both date-times or empty text, the
     * spinner selection, and each numeric value with its unit suffix. Values of zero or below give
     * an empty field.
     */
    private void displayInfo()
    {
        String screenTitle;
        
        screenTitle = MoRE.res.getString(R.string.screen_Tanken) + " 1/1";
        ScreenTitle.setText(screenTitle);
        
        if(calStart != null) viewDateTimeStart();
        else
        {
            DateStartView.setText("");
            TimeStartView.setText("");
        }
        if(calEnd != null) viewDateTimeEnd();
        else
        {
            DateEndView.setText("");
            TimeEndView.setText("");
        }

        // Rereads the key from the cursor row and selects position + 1 in the spinner because of
        // the nothing-selected row; cursor row 0 shows at spinner position 1.
        if(positionFillStation != -1 && cursorFillStations != null && cursorFillStations.getCount() > 0)
        {
            cursorFillStations.moveToPosition(positionFillStation);
            FillStationId = cursorFillStations.getString(cursorFillStations.getColumnIndex("fillstationid"));
            FillStationView.setSelection(positionFillStation + 1);
        }

        // When a km value is already present for a driving-activity registration, focus goes
        // straight to the Trekker diesel field.
        if(MoRE.KMStand != 0 && MoRE.RegisterDrivingActivity) editTextLitersTrekkerDiesel.requestFocus();
        if(MoRE.KMStand > 0)
        {
            // The watcher is removed while the formatted text, the number followed by " km", is
            // set, so this change made in code does not reach it. It is then reattached for user
            // typing. The same pattern repeats for each liter field with its own suffix.
            editTextKm.removeTextChangedListener(KMStandNumberTextWatcher);
            editTextKm.setText(KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand) + " km");
            editTextKm.addTextChangedListener(KMStandNumberTextWatcher);
        }
        else editTextKm.setText("");

        if(MoRE.LitersTrekkerDiesel > 0)
        {
            editTextLitersTrekkerDiesel.removeTextChangedListener(LitersTrekkerDieselNumberTextWatcher);
            editTextLitersTrekkerDiesel.setText(LitersTrekkerDieselNumberTextWatcher.dfnd.format(MoRE.LitersTrekkerDiesel) + " diesel");
            editTextLitersTrekkerDiesel.addTextChangedListener(LitersTrekkerDieselNumberTextWatcher);
        }
        else editTextLitersTrekkerDiesel.setText("");

        if(MoRE.LitersTrekkerAdBlue > 0)
        {
            editTextLitersTrekkerAdBlue.removeTextChangedListener(LitersTrekkerAdBlueNumberTextWatcher);
            editTextLitersTrekkerAdBlue.setText(LitersTrekkerAdBlueNumberTextWatcher.dfnd.format(MoRE.LitersTrekkerAdBlue) + " adblue");
            editTextLitersTrekkerAdBlue.addTextChangedListener(LitersTrekkerAdBlueNumberTextWatcher);
        }
        else editTextLitersTrekkerAdBlue.setText("");

        if(MoRE.LitersKoelerDiesel > 0)
        {
            editTextLitersKoelerDiesel.removeTextChangedListener(LitersKoelerDieselNumberTextWatcher);
            editTextLitersKoelerDiesel.setText(LitersKoelerDieselNumberTextWatcher.dfnd.format(MoRE.LitersKoelerDiesel) + " diesel");
            editTextLitersKoelerDiesel.addTextChangedListener(LitersKoelerDieselNumberTextWatcher);
        }
        else editTextLitersKoelerDiesel.setText("");

        if(MoRE.LitersKraanDiesel > 0)
        {
            editTextLitersKraanDiesel.removeTextChangedListener(LitersKraanDieselNumberTextWatcher);
            editTextLitersKraanDiesel.setText(LitersKraanDieselNumberTextWatcher.dfnd.format(MoRE.LitersKraanDiesel) + " diesel");
            editTextLitersKraanDiesel.addTextChangedListener(LitersKraanDieselNumberTextWatcher);
        }
        else editTextLitersKraanDiesel.setText("");

        editTextGekoppeldeOplegger.setText(MoRE.TrailerDescription);
    }

    private OnItemSelectedListener spinnerFillStationListener = new OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
        {
            if(initializedSpinner)
            {
                positionFillStation = (position - 1); // position 0 is the "nothing selected" row
                if(positionFillStation != -1)
                {
                    // managedQuery cursors can be closed by the activity, so a closed or absent
                    // cursor ends the callback before any cursor read.
                    if(cursorFillStations == null || cursorFillStations.isClosed()) return;

                    cursorFillStations.moveToPosition(positionFillStation);
                    FillStationId = cursorFillStations.getString(cursorFillStations.getColumnIndex("fillstationid"));
                }
            }
            else initializedSpinner=true; // first time does not record the callback...
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }
    };
    
    private OnClickListener buttonOKListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            validateAndSave(v);
        }
    };
    
    /**
     * The checks run in order, and each failing check overwrites s, so only the last failing
     * rule's title is shown. For example, with both the station and the km empty, the km message
     * appears. A value of 0 counts as empty for the mandatory km and liter fields.
     */
    private void validateAndSave(final View v)
    {
        storeEditFields();
        boolean errors = false;
        String s = "";
        
        if("".equalsIgnoreCase(DateStartView.getText().toString()))
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
        }
        if("".equalsIgnoreCase(DateEndView.getText().toString()))
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
        }

        if(MoRE.screenItemTanken_TANKSTATION_LOOKUP.Mandatory && "".equalsIgnoreCase(FillStationId))
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_TankstationVerplicht);
        }
        
        if(MoRE.screenItemTanken_KMSTAND_NUMBER.Mandatory && MoRE.KMStand == 0)
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_KMVerplicht);
        }

        if(MoRE.screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Mandatory && MoRE.LitersTrekkerDiesel == 0)
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_LitersVerplicht);
        }

        if(MoRE.screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Mandatory && MoRE.LitersTrekkerAdBlue == 0)
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_LitersTrekkerAdBlueVerplicht);
        }

        if(MoRE.screenItemTanken_KOELERLITERSDIESEL_NUMBER.Mandatory && MoRE.LitersKoelerDiesel == 0)
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_LitersKoelerDieselVerplicht);
        }

        if(MoRE.screenItemTanken_KRAANLITERSDIESEL_NUMBER.Mandatory && MoRE.LitersKraanDiesel == 0)
        {
            errors = true;
            s = MoRE.res.getString(R.string.dialog_title_LitersKraanDieselVerplicht);
        }

        // The ordering and km checks are tried only when all field checks pass, and in that order.
        // The entry is saved at once only if neither of them fires.
        if(errors)
        {
            final String title = new String(s);
            Dialog d = new AlertDialog.Builder(v.getContext())
                .setIcon(R.drawable.alert_error)
                .setTitle(title)
                .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .create();
            // The title and button views exist only after show, so their text size is set after
            // d.show(). alertTitle is looked up by name in the android package.
            d.show();
            ((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        }
        else if(calStart.getTimeInMillis() > calEnd.getTimeInMillis())
        {
            // A start later than the end blocks saving with an error dialog; equal times are
            // accepted.
            Dialog d = new AlertDialog.Builder(v.getContext())
                    .setIcon(R.drawable.alert_error)
                    .setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
                    .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .create();
            d.show();
            ((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        }
        else if(MoRE.KMStand < MoRE.LocalParKm)
        {
            // Fills the km-check message by replacing the km_current, km_prev and __TRUCKID__
            // placeholders; replaceAll takes a regular expression, and these plain words match
            // literally. For example, KMStand 120000 below LocalParKm 120500 asks for
            // confirmation, showing both numbers in nf format.
            final String message = new String(MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current", nf.format(MoRE.KMStand)).replaceAll("km_prev", nf.format(MoRE.LocalParKm)).replaceAll("__TRUCKID__", MoRE.TruckId));
            // Yes runs mOKKMListener, which saves the entry as finished. No does nothing and
            // leaves the user on the screen to change the km.
            Dialog d = new AlertDialog.Builder(v.getContext())
            .setMessage(message)
            .setIcon(R.drawable.alert_question)
            .setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
            .setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
            .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            })
            .create();
            d.show();
            ((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((AlertDialog)d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        }
        else
        {
            // Copies the screen values into ActivityInfoHolder because HandleSaveTask stores from
            // there. startProcessSave shows the progress dialog before execute, so onPostExecute
            // has a dialog to dismiss. "FINISHED" makes the task also store the end time.
            MoRE.ActivityInfoHolder.FillStationId = FillStationId;
            MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
            MoRE.ActivityInfoHolder.TruckFuelLitersDiesel = MoRE.LitersTrekkerDiesel;
            MoRE.ActivityInfoHolder.TruckFuelLitersAdBlue = MoRE.LitersTrekkerAdBlue;
            MoRE.ActivityInfoHolder.CoolerFuelLitersDiesel = MoRE.LitersKoelerDiesel;
            MoRE.ActivityInfoHolder.CraneFuelLitersDiesel = MoRE.LitersKraanDiesel;

            HandleSaveTask handlesavetask = new HandleSaveTask();
            startProcessSave();
            handlesavetask.execute("JA", "FINISHED");
        }
    }

    /**
     * Confirmation path of the km check, with the same copy and finished save as the direct path
     * in validateAndSave.
     */
    private DialogInterface.OnClickListener mOKKMListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int info)
        {
            MoRE.ActivityInfoHolder.FillStationId = FillStationId;
            MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
            MoRE.ActivityInfoHolder.TruckFuelLitersDiesel = MoRE.LitersTrekkerDiesel;
            MoRE.ActivityInfoHolder.TruckFuelLitersAdBlue = MoRE.LitersTrekkerAdBlue;
            MoRE.ActivityInfoHolder.CoolerFuelLitersDiesel = MoRE.LitersKoelerDiesel;
            MoRE.ActivityInfoHolder.CraneFuelLitersDiesel = MoRE.LitersKraanDiesel;

            HandleSaveTask handlesavetask = new HandleSaveTask();
            startProcessSave();
            handlesavetask.execute("JA", "FINISHED");
        }
    };
    
    private OnClickListener buttonRemarksListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            startOpmerkingen();
        }
    };

    private OnClickListener buttonMediaFilesListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            // Opens MediaOverview as a plain start, not for a result, passing STARTEDFROM as -1.
            Intent i = new Intent();
            i.setClass(Fueling.this, MediaOverview.class);
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());
            i.putExtra("STARTEDFROM", -1);
            startActivity(i);
        }
    };

    private OnClickListener buttonPrevScreenListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
        	// Asks whether to keep or drop the entry before leaving, through handleSaveYesNo.
        	handleSaveYesNo(v.getContext());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            // With no start time yet, the first press sets it to now (rounded to five minutes when
            // adjustment is allowed) and shows it; later presses move it by 5 minutes. The other
            // three step listeners follow the same pattern.
            if(InitializeDateTimeStart)
            {
                initDateTimeStart();
                viewDateTimeStart();
            }
            else
            {
                // Calendar.add rolls across hours and days, so 00:00 minus 5 minutes gives 23:55
                // of the previous day.
                calStart.add(Calendar.MINUTE, -5);
                viewDateTimeStart();
            }
        }
    };
    
    private OnClickListener buttonNextStartTimeListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            if(InitializeDateTimeStart)
            {
                initDateTimeStart();
                viewDateTimeStart();
            }
            else
            {
                calStart.add(Calendar.MINUTE, 5);
                viewDateTimeStart();
            }
        }
    };

    private OnClickListener buttonPrevEndTimeListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            // The end buttons are enabled only once a start time exists; the first press here sets
            // the end to now.
            if(InitializeDateTimeEnd)
            {
                initDateTimeEnd();
                viewDateTimeEnd();
            }
            else
            {
                calEnd.add(Calendar.MINUTE, -5);
                viewDateTimeEnd();
            }
        }
    };
    
    private OnClickListener buttonNextEndTimeListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            if(InitializeDateTimeEnd)
            {
                initDateTimeEnd();
                viewDateTimeEnd();
            }
            else
            {
                calEnd.add(Calendar.MINUTE, 5);
                viewDateTimeEnd();
            }
        }
    };

    /**
     * Creates the start at now only once, guarded by the flag. With adjustment allowed, the
     * minutes round to the nearest multiple of 5. At 10:17, 17 % 5 is 2, so 2 minutes come off and
     * give 10:15. At 10:18 the remainder 3 is above 2, so 3 come off and 5 are added, giving
     * 10:20. Seconds are left as they are. It then enables the end buttons.
     */
    private void initDateTimeStart()
    {
        if(InitializeDateTimeStart)
        {
            InitializeDateTimeStart = false;
            
            calStart = Calendar.getInstance();
            if (MoRE.screenItemTanken_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
            {
                int minuten = calStart.get(Calendar.MINUTE) % 5;
                calStart.add(Calendar.MINUTE, minuten * -1);
                if(minuten > 2) calStart.add(Calendar.MINUTE, 5);
            }
            
            imageButtonPrevEndTime.setEnabled(true);
            imageButtonNextEndTime.setEnabled(true);
            imageButtonPrevEndTimeFast.setEnabled(true);
            imageButtonNextEndTimeFast.setEnabled(true);
        }
    }
    
    private void viewDateTimeStart()
    {
        // Formats day/month and hour:minute with two digits each. Calendar months start at 0, so 1
        // is added: 5 March at 9:05 shows 05/03 and 09:05. The year is not shown.
        NumberFormat nf = new DecimalFormat("00");

        DateStartView.setText(nf.format(calStart.get(Calendar.DAY_OF_MONTH)) + "/" + nf.format(calStart.get(Calendar.MONTH) + 1));
        TimeStartView.setText(nf.format(calStart.get(Calendar.HOUR_OF_DAY)) + ":" + nf.format(calStart.get(Calendar.MINUTE)));
    }

    /**
     * Same flag guard and five-minute rounding as initDateTimeStart, without changing any button
     * states.
     */
    private void initDateTimeEnd()
    {
        if(InitializeDateTimeEnd)
        {
            InitializeDateTimeEnd = false;
            
            calEnd = Calendar.getInstance();
            if (MoRE.screenItemTanken_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment)
            {
                int minuten = calEnd.get(Calendar.MINUTE) % 5;
                calEnd.add(Calendar.MINUTE, minuten * -1);
                if(minuten > 2) calEnd.add(Calendar.MINUTE, 5);
            }
        }
    }
    
    private void viewDateTimeEnd()
    {
        NumberFormat nf = new DecimalFormat("00");

        // Same two-digit day/month and hour:minute formatting as viewDateTimeStart, applied to the
        // end calendar.
        DateEndView.setText(nf.format(calEnd.get(Calendar.DAY_OF_MONTH)) + "/" + nf.format(calEnd.get(Calendar.MONTH) + 1));
        TimeEndView.setText(nf.format(calEnd.get(Calendar.HOUR_OF_DAY)) + ":" + nf.format(calEnd.get(Calendar.MINUTE)));
    }

    /**
     * Keep copies the screen values into ActivityInfoHolder and saves with NOTFINISHED. The task
     * then stores the start but leaves EndDTT as it was and sets finished to false. Delete takes
     * nothing from the screen and runs the task's discard branch.
     */
    public void handleSaveYesNo(final Context UIcontext)
    {
        Dialog d = new AlertDialog.Builder(UIcontext)
            .setIcon(R.drawable.alert_question)
            .setTitle(R.string.dialog_title_GegevensBewaren)
            .setMessage(R.string.dialog_text_GegevensBewaren)
            .setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    MoRE.ActivityInfoHolder.FillStationId = FillStationId;
                    MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
                    MoRE.ActivityInfoHolder.TruckFuelLitersDiesel = MoRE.LitersTrekkerDiesel;
                    MoRE.ActivityInfoHolder.TruckFuelLitersAdBlue = MoRE.LitersTrekkerAdBlue;
                    MoRE.ActivityInfoHolder.CoolerFuelLitersDiesel = MoRE.LitersKoelerDiesel;
                    MoRE.ActivityInfoHolder.CraneFuelLitersDiesel = MoRE.LitersKraanDiesel;

                    HandleSaveTask handlesavetask = new HandleSaveTask();
                    startProcessSave();
                    handlesavetask.execute("JA", "NOTFINISHED");
                }
            })
            .setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    HandleSaveTask handlesavetask = new HandleSaveTask();
                    startProcessSave();
                    handlesavetask.execute("NEE", "NOTFINISHED");
                }
            })
            .create();
        d.show();
        ((TextView)d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        ((TextView)d.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        ((AlertDialog)d).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        ((AlertDialog)d).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    }

    /**
     * runOnUiThread lets this be called from any thread. Called from the UI thread, it runs at
     * once, so the dialog exists before execute follows.
     */
    public void startProcessSave()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave));
            }
        });
    }

    /**
     * Dismisses the dialog that startProcessSave opened; onPostExecute calls it once the task is
     * done.
     */
    public void finishedProcessSave()
    {
        runOnUiThread(new Runnable()
        {
          public void run()
          {
              progressDialog.dismiss();
          }
        });
    }

    /**
     * The dialog edits ActivityInfoHolder.TextRemarks directly: it opens with the stored text, OK
     * writes the edited text back, and Cancel drops the edit. Both buttons hide the keyboard
     * before dismissing, while the field still has a window token.
     */
    public void startOpmerkingen()
    {
        final Dialog dialog = new Dialog(UIContext);
        dialog.setContentView(R.layout.remarks_dialog);
        dialog.setTitle(MoRE.res.getString(R.string.button_Tanken) + " " + MoRE.res.getString(R.string.field_Opmerkingen));
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

        final EditText text = (EditText)dialog.findViewById(R.id.editTextRemarks);
        text.setText(MoRE.ActivityInfoHolder.TextRemarks);

        ((Button) dialog.findViewById(R.id.buttonCancel)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(text);
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.buttonOK)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
                hideKeyboard(text);
                dialog.dismiss();
            }
        }); 
        // The dialog's views are only built by show, so the title is resized afterwards.
        dialog.show();
        ((TextView)dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    }

    public void hideKeyboard(final View v)
    {
        v.getContext();
        // Hides the soft keyboard attached to v's window; if the InputMethodManager is null,
        // nothing is done.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void storeEditFields()
    {
    }

    private boolean stopFastTimer(MotionEvent m)
    {
        // Returns true for ACTION_UP and ACTION_CANCEL, cancelling a running repeat timer first,
        // so callers stop there. For down and move events it returns false, and the caller may
        // start a timer.
        if(m.getAction() != MotionEvent.ACTION_UP && m.getAction() != MotionEvent.ACTION_CANCEL) return false;
        if(timerStarted)
        {
            updTimeTimerTask = null;
            timerStopTime.cancel();
            timerStopTime.purge();
            timerStarted = false;
        }
        return true;
    }

    private OnTouchListener buttonOnTouchPrevStartTimeFastListener = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent m)
        {
            // The first touch on a start fast button with no start time yet creates and shows the
            // start before any repeat begins.
            if(InitializeDateTimeStart)
            {
                initDateTimeStart();
                viewDateTimeStart();
            }

            // onTouch runs for every motion event of a press (down, moves, up), so this flag keeps
            // one repeating timer per press. The timer is cancelled when the press is released or
            // cancelled. Returning false lets the click listener fire on release.
            if(stopFastTimer(m)) return false;
            if(!timerStarted)
    	    {
    	        // Sets the direction to -1 and targets the start calendar. schedule with delay 0
    	        // gives one step at once, then one every MoRE.FastUpdateStepsMs milliseconds.
    	        signIncrement = -1;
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

    private OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // After a normal release, stopFastTimer has already cleared timerStarted, so this acts
            // only if a timer is still running when the click arrives.
            if(timerStarted)
    	    {
    		    if(updTimeTimerTask != null)
    		    {
    		        updTimeTimerTask = null;
    		    }
    		    timerStopTime.cancel();
    	        timerStopTime.purge();
    	        timerStarted = false;
    	    }
        }
    };

    private OnTouchListener buttonOnTouchNextStartTimeFastListener = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent m)
        {
            // Same flow as the previous-start touch listener, with the direction set to 1.
            if(InitializeDateTimeStart)
            {
                initDateTimeStart();
                viewDateTimeStart();
            }

            if(stopFastTimer(m)) return false;
            if(!timerStarted)
    	    {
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

    private OnClickListener buttonNextStartTimeFastListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same guard as the previous-start click listener: after a normal release there is
            // nothing left to cancel.
            if(timerStarted)
    	    {
    		    if(updTimeTimerTask != null)
    		    {
    		        updTimeTimerTask = null;
    		    }
    		    timerStopTime.cancel();
    	        timerStopTime.purge();
    	        timerStarted = false;
    	    }
        }
    };

    private OnTouchListener buttonOnTouchPrevEndTimeFastListener = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent m)
        {
            // End-side touch listeners: the same flow with endDateTime set, so the ticks move
            // calEnd; a first touch with no end time creates it first.
            if(InitializeDateTimeEnd)
            {
                initDateTimeEnd();
                viewDateTimeEnd();
            }

            if(stopFastTimer(m)) return false;
            if(!timerStarted)
    	    {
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

    private OnClickListener buttonPrevEndTimeFastListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Stops a repeat timer still running when the click arrives; after a normal release
            // this does nothing.
            if(timerStarted)
    	    {
    		    if(updTimeTimerTask != null)
    		    {
    		        updTimeTimerTask = null;
    		    }
    		    timerStopTime.cancel();
    	        timerStopTime.purge();
    	        timerStarted = false;
    	    }
        }
    };

    private OnTouchListener buttonOnTouchNextEndTimeFastListener = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent m)
        {
            // Same as the previous-end touch listener with the direction set to 1.
            if(InitializeDateTimeEnd)
            {
                initDateTimeEnd();
                viewDateTimeEnd();
            }

            if(stopFastTimer(m)) return false;
            if(!timerStarted)
    	    {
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

    private OnClickListener buttonNextEndTimeFastListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same guard as the other fast-button click listeners.
            if(timerStarted)
    	    {
    		    if(updTimeTimerTask != null)
    		    {
    		        updTimeTimerTask = null;
    		    }
    		    timerStopTime.cancel();
    	        timerStopTime.purge();
    	        timerStarted = false;
    	    }
        }
    };
    
    public class updateTimeTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the Timer thread and only posts the runnable to handler, so the calendar
            // change and text update happen on the UI thread.
            handler.post(runnable);
        }

        private Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Moves the selected calendar by signIncrement times MoRE.FastUpdateValueMin
                // minutes per tick; with direction -1, each tick subtracts FastUpdateValueMin
                // minutes.
                if(startDateTime)
                {
                    calStart.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
                    viewDateTimeStart();
                }
                if(endDateTime)
                {
                    calEnd.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
                    viewDateTimeEnd();
                }
            }
        };
    }
    
    public class updateActualTimeTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Posts to the UI thread once a second, so in fixed-time mode the end shown stays at
            // the current time to within a second.
            handlerActualTime.post(runnable);
        }

        private Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Overwrites calEnd with the system clock on every tick, replacing any value
                // initDateTimeEnd set.
                calEnd.setTimeInMillis(System.currentTimeMillis());
                viewDateTimeEnd();
            }
        };
    }
    
    private class HandleSaveTask extends AsyncTask<String, String, String>
    {
        /**
         * param[0] picks the branch: "JA" stores and "NEE" discards, and any other value does
         * neither while onPostExecute still finishes. param[1] equal to "FINISHED" sets the
         * finished flag.
         */
        @Override
        protected String doInBackground(String... param)
        {
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground param[0]=" + param[0] + " param[1]=" + param[1]);
            if(param[0].equalsIgnoreCase("JA"))
            {
                MoRE.ActivityInfoHolder.finished = param[1].equalsIgnoreCase("FINISHED");
                MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread finished=" + MoRE.ActivityInfoHolder.finished);

                MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);
                // StartDTT falls back to now when no start was chosen. EndDTT is written only for
                // a finished entry, so a kept but unfinished one keeps its earlier end.
                // updateAppVars("TA") then runs before storeActLogData.
                MoRE.ActivityInfoHolder.StartDTT = (calStart != null) ? calStart.getTimeInMillis() : System.currentTimeMillis();
                if(MoRE.ActivityInfoHolder.finished) MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();

                MoRE.getInstance().updateAppVars("TA");
                MoRE.getInstance().storeActLogData();
            }
            if(param[0].equalsIgnoreCase("NEE"))
            {
                // Stored rows are deleted only when ActivityInfoHolder has a nonzero ID;
                // clearLogData runs in either case.
                if(MoRE.ActivityInfoHolder.ID != 0) MoRE.getInstance().deleteActLogData(null); // remove temporary saved rows
                MoRE.getInstance().clearLogData();
            }
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");
            return param[0];
        }
        @Override
        protected void onProgressUpdate(String... param)
        {
        }
        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread after the background work: closes the progress dialog and
            // finishes with RESULT_CANCELED for both the store and the discard branch.
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");
            finishedProcessSave();
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
            setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");
            finish();
        }
    }
}
