/*
 * Android screen for recording an activity log entry: the user picks an activity, sets a start and
 * end date and time, and may enter remarks, then saves or discards the entry. onCreate reads an
 * optional fixed activity id from the intent, and initVars restores state, preferring the saved
 * bundle, then MoRE.ActivityInfoHolder, then defaults. setScreenObjects wires the views, and
 * setDateTimeModus chooses between manual time stepping and a live clock that keeps the end time
 * at now. onResume reloads the activity cursor and then redraws through displayInfo. OK and the
 * previous-screen button both end in HandleSaveTask, which writes the holder on a background
 * thread and finishes the screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

/**
 * All state sits in fields shared by lifecycle methods, listeners, timer runnables and the save
 * task. The Handler fields are created while the activity is constructed on the main thread, so
 * runnables posted to them change Calendar and view state on that thread.
 */
public class OtherAct extends Activity {
	/**
	 * LOG_SOURCE prefixes memory-log entries and LOG_DEBUG prefixes writeToLog entries; both carry
	 * the simple class name.
	 */
	private static final String LOG_SOURCE = OtherAct.class.getSimpleName() + ": ";
	private static final String LOG_DEBUG = "[DEBUG]" + OtherAct.class.getSimpleName() + ": ";

	/**
	 * View references are bound in setScreenObjects and are null before it runs; every later
	 * method assumes onCreate has already bound them.
	 */
	TextView ScreenTitle;
	EditText TimeStartView;
	EditText DateStartView;
	TextView StartView;
	Spinner ActivityView;
	EditText RemarksTextView;
	TextView EndView;
	EditText TimeEndView;
	EditText DateEndView;
	ImageButton imageButtonPrevStartTime;
	ImageButton imageButtonNextStartTime;
	ImageButton imageButtonPrevEndTime;
	ImageButton imageButtonNextEndTime;
	ImageButton imageButtonPrevStartTimeFast;
	ImageButton imageButtonNextStartTimeFast;
	ImageButton imageButtonPrevEndTimeFast;
	ImageButton imageButtonNextEndTimeFast;
	Button buttonGo;
	Button buttonOK;
	Button buttonPrevScreen;
	Button buttonMediaFiles;
	ImageView imgClock;
	
	/**
	 * Both calendars stay null until initVars finds a saved or holder time or
	 * initDateTimeStart/initDateTimeEnd creates one; displayInfo shows empty fields while a
	 * calendar is null, and validation relies on a non-empty date field meaning its calendar is
	 * set.
	 */
	private Calendar calStart  = null;
	private Calendar calEnd  = null;
	
	/**
	 * True means the calendar has not yet been set on this screen, so the first tap on a step
	 * button sets it to the rounded current time instead of stepping; a StartDTT or EndDTT from
	 * the holder clears the matching flag.
	 */
	private boolean InitializeDateTimeStart = true;
	private boolean InitializeDateTimeEnd = true;

	private ArrayAdapter<String> ActivityAdapter;
	private SharedPreferences Prefs;

	/**
	 * Projection for the activity query; displayInfo and the spinner listener read "activityid" by
	 * column name from the same cursor.
	 */
	String[] columnsActivity = new String[] { "_id", "activityid", "description" };
	Uri mPDAActivity = MoREContentProvider.CONTENT_URIPDAACTIVITY;
	Cursor cursorActivities = null;
	/**
	 * positionActivities is a row index in cursorActivities, or -1 for no choice; spinner
	 * positions are one higher because of the placeholder row. Example: the third activity by
	 * description is row 2 and spinner position 3.
	 */
	int positionActivities = 0;
	/**
	 * The first onItemSelected callback only sets this flag and is otherwise ignored; the flag is
	 * kept across a recreate through the bundle.
	 */
	boolean initializedSpinner = false;
	/**
	 * An empty ActivityId fails validation; a non-empty FixedActivityId overrides ActivityId,
	 * locks the spinner and supplies the title.
	 */
	String ActivityId = "";
    String FixedActivityId = "";
    String FixedActDescription = "";
	String TextRemarks = "";
	Context UIContext = null;
	
	/**
	 * A single fast-step timer serves all four fast buttons; timerStarted keeps a second timer
	 * from starting while one runs, and each press creates a new Timer because a cancelled Timer
	 * cannot be reused.
	 */
	updateTimeTimerTask updTimeTimerTask;
	Timer timerStopTime;
	Handler handler = new Handler();

	/**
	 * The actual-time timer exists only when time adjustment is not allowed; onDestroy checks
	 * updActualTimeTimerTask before cancelling it for that reason.
	 */
	updateActualTimeTimerTask updActualTimeTimerTask;
	Timer timerActualTime;
	Handler handlerActualTime = new Handler();

	private ProgressDialog progressDialog;
	
	boolean timerStarted = false;
	/**
	 * signIncrement (+1 or -1) multiplies MoRE.FastUpdateValueMin, and startDateTime/endDateTime
	 * tell the timer runnable which calendar to step; each touch listener sets one flag true and
	 * the other false.
	 */
	int signIncrement = 0;
	boolean startDateTime = false;
	boolean endDateTime = false;
	
	AnimationDrawable  aniClock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

        // A missing FIXEDACTIVITYID extra becomes an empty string, which later means the user
        // picks the activity from the spinner.
        Bundle extras = getIntent().getExtras();
        FixedActivityId = extras.getString("FIXEDACTIVITYID");
        if (FixedActivityId == null) FixedActivityId = "";
        
        // Setup the window
        MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("OVERIG");

		setContentView(R.layout.otheract);
		// initVars must run before setScreenObjects, which reads InitializeDateTimeStart and
		// FixedActivityId, and setDateTimeModus needs the buttons bound by setScreenObjects.
		initVars(savedInstanceState);

		setScreenObjects();
		setDateTimeModus();
		
		// UIContext is what startProcessSave builds its progress dialog on.
		UIContext = this;
		progressDialog = new ProgressDialog(this);
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Copies the typed remarks into TextRemarks first, so the bundle holds what is on screen.
		storeEditFields();

		savedInstanceState.putString("ActivityId", ActivityId);
		savedInstanceState.putString("FixedActivityId", FixedActivityId);
		savedInstanceState.putInt("positionActivities", positionActivities);
		savedInstanceState.putBoolean("initializedSpinner", initializedSpinner);

		// Calendars are saved as epoch millis only when set; initVars treats a missing key, read
		// as 0, as no saved time.
		if (calStart != null)
			savedInstanceState.putLong("calStart", calStart.getTimeInMillis());
		if (calEnd != null)
			savedInstanceState.putLong("calEnd", calEnd.getTimeInMillis());
		savedInstanceState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
		savedInstanceState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);
		savedInstanceState.putString("TextRemarks", TextRemarks);
	}

	private void storeEditFields() {
		TextRemarks = RemarksTextView.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The cursor and adapter are rebuilt on every resume, and displayInfo depends on the
		// positionActivities computed here.
		readInfoActivities();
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

		// Cancelling both timers stops further posts to the handlers after the screen is gone.
		if (this.updTimeTimerTask != null) {
			this.updTimeTimerTask = null;
		}
		if (timerStopTime != null) {
			timerStopTime.cancel();
			timerStopTime.purge();
		}
		timerStarted = false;
		
		if (updActualTimeTimerTask != null) {
			this.updActualTimeTimerTask = null;
			// timerActualTime exists only when updActualTimeTimerTask was created in
			// setDateTimeModus, so this guard also protects the cancel calls.
			timerActualTime.cancel();
			timerActualTime.purge();
		} 
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed() {
		// Back leaves without a prompt and without touching the holder, returning RESULT_CANCELED
		// with action "CANCELED".
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		this.setResult(Activity.RESULT_CANCELED,(new Intent()).setAction("CANCELED"));
		finish();

	}

	@Override
	protected void onActivityResult(int requestCodevar, int resultCodevar, Intent intent) {
		super.onActivityResult(requestCodevar, resultCodevar, intent);
    }

    /**
     * Activities are queried sorted by description and added to the adapter in the same order, so
     * adapter index equals cursor row. positionActivities is reset to -1 only when no ActivityId
     * is set; if an id is set but not found, the previous position stays. Example: rows [A3
     * "Cleaning", A2 "Loading"] with ActivityId "a2" match row 1, since the comparison ignores
     * case.
     */
    private void readInfoActivities() {
		String columnsSort = "description";
	    cursorActivities = managedQuery(mPDAActivity, columnsActivity, null, null,
	    columnsSort);
	
	    ActivityAdapter.clear();
	    // An empty or null cursor leaves the adapter empty and positionActivities unchanged.
	    if ((cursorActivities != null) && cursorActivities.getCount() > 0)
		{
			  cursorActivities.moveToFirst();
			  if (ActivityId == null || ActivityId.equalsIgnoreCase("")) {
				  positionActivities = -1;
			  }
			  do {
				  ActivityAdapter.add(cursorActivities.getString(
				    cursorActivities.getColumnIndex("description")));
				  String id = cursorActivities.getString(cursorActivities.getColumnIndex("activityid"));
				  if (ActivityId != null && ActivityId.equalsIgnoreCase(id)) {
					  positionActivities = cursorActivities.getPosition();
				  }
			   } while(cursorActivities.moveToNext());
	    }
	    // move cursor to the selected position
	    if (positionActivities != -1) cursorActivities.moveToPosition(positionActivities);
	}

	/**
	 * Precedence for each value is the saved bundle, then MoRE.ActivityInfoHolder, then the field
	 * default. A non-empty FixedActivityId always replaces ActivityId, whatever the bundle holds.
	 */
	private void initVars(Bundle savedInstanceState) {
        FixedActivityId = savedInstanceState != null ? savedInstanceState.getString("FixedActivityId") : FixedActivityId;
        if (FixedActivityId.isEmpty()) {
            ActivityId = savedInstanceState != null ? savedInstanceState.getString("ActivityId") : 
                MoRE.ActivityInfoHolder.ActivityId;
        } else {
            ActivityId = FixedActivityId;
        }    
		positionActivities = savedInstanceState != null ? savedInstanceState.getInt("positionActivities") : positionActivities;
		initializedSpinner = savedInstanceState != null ? savedInstanceState.getBoolean("initializedSpinner") : initializedSpinner;
		if (savedInstanceState != null && (savedInstanceState.getLong("calStart") != 0)) {
			calStart = Calendar.getInstance();
			calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
		} else if (MoRE.ActivityInfoHolder.StartDTT != 0) {
			calStart = Calendar.getInstance();
			calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
			InitializeDateTimeStart = false;
		}

		if (savedInstanceState != null && (savedInstanceState.getLong("calEnd") != 0)) {
			calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));
		} else if (MoRE.ActivityInfoHolder.EndDTT != 0) {
			calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
			InitializeDateTimeEnd = false;
		}

		// When a bundle exists its saved flags override the values set just above.
		InitializeDateTimeStart = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeStart") :
			InitializeDateTimeStart;
		InitializeDateTimeEnd = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeEnd") :
			InitializeDateTimeEnd;
		// Remarks come from the bundle, else from non-empty holder remarks, else from the
		// configured default when SetDefaultScreenValue is on, else stay as they are.
		TextRemarks = savedInstanceState != null ? savedInstanceState.getString("TextRemarks") :
                (!MoRE.ActivityInfoHolder.TextRemarks.isEmpty()) ? MoRE.ActivityInfoHolder.TextRemarks : 
                    (MoRE.screenItemOverig_OPMERKING_EDITOR.SetDefaultScreenValue ? MoRE.screenItemOverig_OPMERKING_EDITOR.DefaultScreenValue :
			TextRemarks);
        if (!FixedActivityId.isEmpty()) {
            FixedActDescription = MoRE.getInstance().getPDAActivityDescription(null, FixedActivityId);
        }

	}

	private void setScreenObjects() {
		this.ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		this.TimeStartView = (EditText) findViewById(R.id.editTextTime);
		this.DateStartView = (EditText) findViewById(R.id.editTextDate);
		this.StartView = (TextView) findViewById(R.id.textViewStart);
		this.ActivityView = (Spinner) findViewById(R.id.spinnerActivity);
		// The adapter is created here, before onResume's readInfoActivities fills it.
		ActivityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text);
		this.RemarksTextView = (EditText) findViewById(R.id.editTextRemarks);
		this.TimeEndView = (EditText) findViewById(R.id.editTextTimeEnd);
		this.DateEndView = (EditText) findViewById(R.id.editTextDateEnd);
		this.EndView = (TextView) findViewById(R.id.textViewEnd);
		this.imageButtonPrevStartTime = (ImageButton) findViewById(R.id.imageButtonPrevTime);
		this.imageButtonNextStartTime = (ImageButton) findViewById(R.id.imageButtonNextTime);
		this.imageButtonPrevEndTime = (ImageButton) findViewById(R.id.imageButtonPrevEndTime);
		this.imageButtonNextEndTime = (ImageButton) findViewById(R.id.imageButtonNextEndTime);

		this.imageButtonPrevStartTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevTimeFast);
		this.imageButtonNextStartTimeFast = (ImageButton) findViewById(R.id.imageButtonNextTimeFast);
		this.imageButtonPrevEndTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevEndTimeFast);
		this.imageButtonNextEndTimeFast = (ImageButton) findViewById(R.id.imageButtonNextEndTimeFast);
		// The end step buttons are enabled only when a start time was already taken from the
		// holder.
		if (InitializeDateTimeStart) {
			imageButtonPrevEndTime.setEnabled(false);
			imageButtonNextEndTime.setEnabled(false);
			imageButtonPrevEndTimeFast.setEnabled(false);
			imageButtonNextEndTimeFast.setEnabled(false);
		} else {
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

		this.buttonOK = (Button) findViewById(R.id.iButtonOK);
		this.buttonMediaFiles = (Button) findViewById(R.id.buttonAddMedia);
		this.buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		
		this.imgClock = (ImageView)findViewById(R.id.imageViewAniClock);
		// The clock animation is the view's background drawable; onWindowFocusChanged starts it.
		imgClock.setBackgroundResource(R.drawable.aniclock);
		aniClock = (AnimationDrawable) imgClock.getBackground();
		
		// The media button is usable only when MoRE.ModuleMedia is on.
		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

		// Date and time fields cannot be typed into; only the step buttons, the timers and
		// displayInfo change them.
		TimeStartView.setEnabled(false);
		DateStartView.setEnabled(false);
		TimeEndView.setEnabled(false);
		DateEndView.setEnabled(false);
		ActivityAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
			// The wrapper puts a placeholder row before ActivityAdapter's entries, which is why
			// the listener subtracts one and displayInfo adds one.
			ActivityView.setAdapter(new NothingSelectedSpinnerAdapter(
					ActivityAdapter,
					R.layout.activiteit_spinner_row_nothing_selected,
					this));
			ActivityView.setOnItemSelectedListener(spinnerActivityListener);
			// With a fixed activity the spinner is disabled so the choice cannot change.
			ActivityView.setEnabled((FixedActivityId.isEmpty())); 
	    buttonGo = (Button) findViewById(R.id.buttonGo);
	    buttonGo.setOnClickListener(buttonGoListener);

		buttonOK.setOnClickListener(buttonOKListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		
		buildScreenLayout();
	}
	
	private void buildScreenLayout() {
		// Hidden remarks use INVISIBLE and keep their layout space, while the go button uses GONE
		// and takes none.
		if (MoRE.screenItemOverig_OPMERKING_EDITOR.Visible) {
			RemarksTextView.setVisibility(View.VISIBLE);
			buttonGo.setVisibility(View.VISIBLE);
		} else {
			RemarksTextView.setVisibility(View.INVISIBLE);
			buttonGo.setVisibility(View.GONE);
		}
	}

	/**
	 * Without time adjustment, all step buttons are hidden, the start is set to now only when the
	 * holder had no start, the end is set to now, and a timer with no initial delay refreshes the
	 * end time every 1000 ms. With adjustment allowed, the buttons show and the clock is hidden.
	 */
	private void setDateTimeModus() {
		if (!MoRE.screenItemOverig_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
			imageButtonPrevStartTime.setVisibility(View.GONE);
			imageButtonNextStartTime.setVisibility(View.GONE);
			imageButtonPrevStartTimeFast.setVisibility(View.GONE);
			imageButtonNextStartTimeFast.setVisibility(View.GONE);
			imageButtonPrevEndTime.setVisibility(View.GONE);
			imageButtonNextEndTime.setVisibility(View.GONE);
			imageButtonPrevEndTimeFast.setVisibility(View.GONE);
			imageButtonNextEndTimeFast.setVisibility(View.GONE);
			
			if (MoRE.ActivityInfoHolder.StartDTT == 0) {
				initDateTimeStart();
			}
			initDateTimeEnd();
			
			imgClock.setVisibility(View.VISIBLE);
			
			timerActualTime = new Timer();
			updActualTimeTimerTask = new updateActualTimeTimerTask();
			timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);			
		} else {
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
	      aniClock.start();
	} 
	
	private void displayInfo() {
		// The title is either the "screen_Overig" string or the fixed activity's description,
		// followed by " 1/1".
		String titleScreen = (FixedActivityId.isEmpty() ? MoRE.res.getString(R.string.screen_Overig) :
                    FixedActDescription) + " 1/1";
		ScreenTitle.setText(titleScreen);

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
	
		// Re-selects the stored row, shifted by one for the placeholder, and reloads ActivityId
		// from that row so it matches the list.
		if (positionActivities != -1 && 
				cursorActivities != null && (cursorActivities.getCount() > 0)) {
			cursorActivities.moveToPosition(positionActivities);
			ActivityId = cursorActivities.getString(cursorActivities.getColumnIndex("activityid"));
			ActivityView.setSelection(positionActivities + 1);
		}

		RemarksTextView.setText(TextRemarks);
	}
	

	/**
	 * Checks run in order and each failure overwrites errorMessage, so only the last failing check
	 * is shown. Example: an empty start date plus no activity shows only the activity message. The
	 * start-after-end check runs only when all fields pass; equal times are accepted.
	 */
	private void validateAndSave(View v) {
		storeEditFields();

	    String errorMessage = "";
	    boolean errors = false;

		if ("".equalsIgnoreCase(DateStartView.getText().toString())) {
		    errorMessage = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		    errors = true;
		}
		if ("".equalsIgnoreCase(DateEndView.getText().toString())) {
		    errorMessage = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		    errors = true;
		}
		if ("".equalsIgnoreCase(ActivityId)) {
		    errorMessage = MoRE.res.getString(R.string.dialog_title_ActiviteitVerplicht);
		    errors = true;
		}
		if (MoRE.screenItemOverig_OPMERKING_EDITOR.Mandatory &&
			"".equalsIgnoreCase(TextRemarks)) {
			errorMessage = MoRE.res.getString(R.string.dialog_title_ToelichtingVerplicht);
		    errors = true;
		}
		if (errors) {
			String msg = new String(errorMessage);
			Dialog alertDialog = new AlertDialog.Builder(v.getContext())
                .setIcon(R.drawable.alert_error)
                .setTitle(msg)
                .setPositiveButton(R.string.dialog_button_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int btnNum) {
                        }
                    })
                .create();
			alertDialog.show();
		    ((TextView) alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else if ((calStart.getTimeInMillis() > calEnd.getTimeInMillis())) {
			Dialog alertDialog = new AlertDialog.Builder(v.getContext())
	                .setIcon(R.drawable.alert_error)
	                .setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
	                .setPositiveButton(R.string.dialog_button_OK,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int btnNum) {
	                        }
	                    })
	                .create();
			alertDialog.show();
		    ((TextView) alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else {
			// Proceed
			MoRE.ActivityInfoHolder.ActivityId = ActivityId;
			MoRE.ActivityInfoHolder.TextRemarks = TextRemarks;
		
		    HandleSaveTask handleSaveTask = new HandleSaveTask();
		    startProcessSave();
			handleSaveTask.execute("JA", "FINISHED");
		}
	}


	private View.OnClickListener buttonGoListener = new View.OnClickListener() {
		// The go button only hides the soft keyboard.
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					  Context.INPUT_METHOD_SERVICE);
					if( getCurrentFocus()!= null && imm != null)
					  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
					    InputMethodManager.HIDE_NOT_ALWAYS);			
		}		
	};

	private Spinner.OnItemSelectedListener spinnerActivityListener = 
		new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if (initializedSpinner) {
					// The placeholder row maps to -1, which leaves ActivityId at its previous
					// value.
					positionActivities = position - 1;
					if (positionActivities != -1) {
						cursorActivities.moveToPosition(positionActivities);
						ActivityId = cursorActivities.getString(cursorActivities.getColumnIndex("activityid"));
					}
				} else {
					initializedSpinner = true;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
	};

	private Button.OnClickListener buttonOKListener = 
		new Button.OnClickListener() {
		public void onClick(View v) {
			validateAndSave(v);
		}
	};

	private Button.OnClickListener buttonMediaFilesListener = 
		new Button.OnClickListener() {
		public void onClick(View v) {
			// The typed remarks are saved before leaving, because displayInfo on return rewrites
			// the field from TextRemarks.
			TextRemarks = RemarksTextView.getText().toString();
			Intent i = new Intent();
		    i.setClass(OtherAct.this, MediaOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start "	+ i.getComponent().getClassName());
		    i.putExtra("STARTEDFROM", -1);
		    startActivity(i);
		}
	};

	private Button.OnClickListener buttonPrevScreenListener = 
		new Button.OnClickListener() {
		public void onClick(View v) {
			// The previous-screen button asks whether to save or discard before leaving.
			handleSaveYesNo(v.getContext());
		}
	};

	private View.OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first tap sets the start to the rounded current time instead of stepping; later
			// taps move it by 5 minutes, e.g. 10:05 to 10:00.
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
			// Same behaviour for the end time, moving it by 5 minutes once it is set.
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
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			} else {
				calEnd.add(Calendar.MINUTE, 5);
				viewDateTimeEnd();
			}
		}
	};
	
	private View.OnTouchListener buttonOnTouchPrevStartTimeFastListener = new View.OnTouchListener() {
		// Every touch event first sets the start time if it is unset. Release or cancel stops the
		// timer through the click listener; any other event starts the timer if none runs, with no
		// initial delay, so the first step happens at once.
		public boolean onTouch (View v, MotionEvent event) {
			// Start een timer
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevStartTimeFastListener.onClick(v);
				return false;
			}
			if (!timerStarted) {
				signIncrement = -1;
				startDateTime = true;
				endDateTime = false;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			} 
			// Returning false lets the click listener still receive the release; the release or a
			// cancel stops the timer.
			return false;
		}
			
	};
	
	private View.OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Shared stop logic: cancel and purge the running timer and clear timerStarted so the
			// next touch can start a new one; it is reached from the touch listener on release and
			// from the click that follows.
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
	
	private View.OnTouchListener buttonOnTouchNextStartTimeFastListener = new View.OnTouchListener() {
		// Same as the start-backward touch listener, but sets signIncrement to +1, moving the
		// start forward.
		public boolean onTouch (View v, MotionEvent event) {
			// Start een timer
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextStartTimeFastListener.onClick(v);
				return false;
			}
			if (!timerStarted) {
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
	
	private View.OnTouchListener buttonOnTouchPrevEndTimeFastListener = new View.OnTouchListener() {
		// Steps the end time backward and sets the end time if it is unset, instead of the start
		// time.
		public boolean onTouch (View v, MotionEvent event) {
			// Start een timer
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevEndTimeFastListener.onClick(v);
				return false;
			}
			if (!timerStarted) {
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
	
	private View.OnTouchListener buttonOnTouchNextEndTimeFastListener = new View.OnTouchListener() {
		// Steps the end time forward; otherwise the same start/stop logic as the other fast
		// buttons.
		public boolean onTouch (View v, MotionEvent event) {
			// Start een timer
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextEndTimeFastListener.onClick(v);
				return false;
			}
			if (!timerStarted) {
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
	
	
	/**
	 * When adjustment is allowed, the current time is rounded to the nearest 5 minutes and seconds
	 * are kept. Example: 10:13 gives remainder 3, goes to 10:10, and since 3 > 2 moves to 10:15;
	 * 10:12 becomes 10:10. Setting the start also enables all four end buttons.
	 */
	private void initDateTimeStart() {
		if (InitializeDateTimeStart) {
			InitializeDateTimeStart = false;
			calStart = Calendar.getInstance();
			if (MoRE.screenItemOverig_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
				int remainder = calStart.get(Calendar.MINUTE) % 5;
				calStart.add(Calendar.MINUTE, remainder  * (-1));
				if (remainder > 2) {
					calStart.add(Calendar.MINUTE, 5);
				}
			}
			imageButtonPrevEndTime.setEnabled(true);
			imageButtonNextEndTime.setEnabled(true);
			imageButtonPrevEndTimeFast.setEnabled(true);
			imageButtonNextEndTimeFast.setEnabled(true);
		}
	}

	private void viewDateTimeStart() {
		// Shows day/month and 24-hour time, each part padded to two digits; Calendar.MONTH is
		// zero-based, hence +1. Example: 5 March 09:07 shows "05/03" and "09:07". The year is not
		// shown.
		NumberFormat nf = new DecimalFormat("00");
		this.DateStartView.setText(nf.format(calStart.get(Calendar.DATE)) + "/" +
				nf.format(calStart.get(Calendar.MONTH) + 1));
		this.TimeStartView.setText(nf.format(calStart.get(Calendar.HOUR_OF_DAY)) + ":" +
				nf.format(calStart.get(Calendar.MINUTE)));
	}

	private void initDateTimeEnd() {
		// Same 5-minute rounding as the start, but the end buttons are left as they are.
		if (InitializeDateTimeEnd) {
			InitializeDateTimeEnd = false;
			calEnd = Calendar.getInstance();
			if (MoRE.screenItemOverig_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
				int remainder = calEnd.get(Calendar.MINUTE) % 5;
				calEnd.add(Calendar.MINUTE, remainder  * (-1));
				if (remainder > 2) {
					calEnd.add(Calendar.MINUTE, 5);
				}
			}
		}
	}

	private void viewDateTimeEnd() {
		NumberFormat nf = new DecimalFormat("00");
		this.DateEndView.setText(nf.format(calEnd.get(Calendar.DATE)) + "/" +
				nf.format(calEnd.get(Calendar.MONTH) + 1));
		this.TimeEndView.setText(nf.format(calEnd.get(Calendar.HOUR_OF_DAY)) + ":" +
				nf.format(calEnd.get(Calendar.MINUTE)));
	}

	/**
	 * Save writes ActivityId and the remarks read directly from the field, then runs the task with
	 * "JA","NOTFINISHED", so finished becomes false and EndDTT is not written. The other button
	 * runs "NEE", which deletes or clears the entry. Both paths finish the screen in
	 * onPostExecute.
	 */
	public void handleSaveYesNo(Context context) {

		Dialog alertDialog = new AlertDialog.Builder(context)
			.setIcon(R.drawable.alert_question)
			.setTitle(R.string.dialog_title_GegevensBewaren)
			.setMessage(R.string.dialog_text_GegevensBewaren)
			.setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbuttonvar) {
					MoRE.ActivityInfoHolder.ActivityId = ActivityId;
				    MoRE.ActivityInfoHolder.TextRemarks = RemarksTextView.getText().toString();

				    HandleSaveTask handleSaveTask = new HandleSaveTask();
				    startProcessSave();
					handleSaveTask.execute("JA", "NOTFINISHED");
				}
			})
			.setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichbuttonvar) {
				    HandleSaveTask handleSaveTask = new HandleSaveTask();
				    startProcessSave();
					handleSaveTask.execute("NEE", "NOTFINISHED");
				}
			})
			.create();
		alertDialog.show();
	    
		((TextView) alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"))).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
		((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(0, MoRE.res.getDimension(R.dimen.field_lbl_text));

	}
	
	/**
	 * Replaces progressDialog with a newly shown one; finishedProcessSave dismisses that instance,
	 * so the two calls must come in this order.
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

	/**
	 * run() executes on the Timer's own thread and only posts to handler, so the calendars and
	 * views change on the UI thread.
	 */
	public class updateTimeTimerTask extends TimerTask {

		@Override
		public void run() {
			// Hier call runnable
			handler.post(runnable);
		}
		
		private Runnable runnable = new Runnable() {	    
			public void run() {
			   if (startDateTime) {
				   // Each tick moves the chosen calendar by signIncrement ×
				   // MoRE.FastUpdateValueMin minutes; for example, with a value of 10 and sign -1,
				   // the time goes 10:30, 10:20, 10:10.
				   calStart.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
					viewDateTimeStart();
			    }
				if (endDateTime) {
					calEnd.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
				    viewDateTimeEnd();
				}
			}
		};
	}
	
	/**
	 * Each tick sets calEnd to the current time, replacing any earlier value; the display shows
	 * only minutes, so a visible change appears once a minute.
	 */
	public class updateActualTimeTimerTask extends TimerTask {

		@Override
		public void run() {
			// Hier call runnable
			handlerActualTime.post(runnable);
		}
		
		private Runnable runnable = new Runnable() {	    
			public void run() {
			   calEnd.setTimeInMillis(System.currentTimeMillis());
			   viewDateTimeEnd();
			}
		};
	}
			
	/**
	 * Parameters are the choice ("JA" or "NEE") and a completion marker ("FINISHED" or other).
	 * doInBackground writes the holder on a worker thread; onPostExecute runs on the UI thread.
	 */
	private class HandleSaveTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... val) {
            
        	MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground"+ " param[0]="
                + val[0] + " param[1]=" + val[1]);
            
            if (val[0].equalsIgnoreCase("JA")) {
            	MoRE.ActivityInfoHolder.finished = val[1].equalsIgnoreCase("FINISHED");

            	MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread" + " finished=" + MoRE.ActivityInfoHolder.finished);
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread" + " MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);
	        	// A start that was never set falls back to the moment of saving.
	        	MoRE.ActivityInfoHolder.StartDTT = ((calStart != null) ? calStart.getTimeInMillis() : System.currentTimeMillis());
	        	if (MoRE.ActivityInfoHolder.finished) {
	        		// EndDTT is written only for a finished save; the OK path reaches this only
	        		// after the end date field passed validation, which means calEnd is set.
	        		MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
	        	}
            	MoRE.getInstance().storeActLogData();
            }
            if (val[0].equalsIgnoreCase("NEE")) {
            	// Stored data is deleted only when the holder has a non-zero ID; the holder's data
            	// is cleared in every "NEE" case.
            	if (MoRE.ActivityInfoHolder.ID != 0) MoRE.getInstance().deleteActLogData(null);
    			MoRE.getInstance().clearLogData();			
            }
			
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");

            return val[0];
        }


        protected void onProgressUpdate(String...progress) {
       }

        protected void onPostExecute(String val) {
        	MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");

        	finishedProcessSave();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		    // Saving and discarding both return RESULT_CANCELED with action "CANCELED", the same
		    // result that back produces.
		    OtherAct.this.setResult(android.app.Activity.RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");
	     	OtherAct.this.finish();	
	     }		
	
	}
	
}
