/*
 * Lets the user set a start and end date-time and start and end kilometre readings for the
 * activity held in MoRE.ActivityInfoHolder, then validates them and either stores or deletes that
 * activity. onCreate calls initVars to fill calStart, calEnd and the static
 * MoRE.KMStandStart/KMStandEind from the saved instance state or the holder, builds the views, and
 * picks manual time stepping or a live end clock. onResume shows the values through displayInfo.
 * The arrow buttons change the two calendars directly or through a repeating timer, and OK or
 * back-to-previous hands the result to HandleSaveTask, which saves or deletes on a background
 * thread and then closes the screen.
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

public class Rijden	extends Activity {
	/**
	 * Prefix for memory-log entries, so each line names this screen.
	 */
	private static final String LOG_SOURCE = Rijden.class.getSimpleName() + ": ";

	/**
	 * Prefix for MoRE.writeToLog debug lines written by HandleSaveTask.
	 */
	private static final String LOG_DEBUG = "[DEBUG]" + Rijden.class.getSimpleName() + ": ";
	TextView ScreenTitle;
	
	EditText TimeStartView;
	EditText DateStartView;
	TextView StartView;
	
	EditText TimeEndView;
	EditText DateEndView;
	TextView EndView;
	
	ImageButton imageButtonPrevStartTime, imageButtonNextStartTime, imageButtonPrevEndTime, imageButtonNextEndTime;
	ImageButton imageButtonPrevStartTimeFast, imageButtonNextStartTimeFast, imageButtonPrevEndTimeFast, imageButtonNextEndTimeFast;

	ImageView	imgClock;
	AnimationDrawable	aniClock;

	EditText	editTextStartKm;
	EditText	editTextEndKm;

	Button	buttonOK;
	Button	buttonRemarks;
	Button	buttonMediaFiles;
	Button	buttonPrevScreen;
	
    /**
     * Null until the time is set from saved state, the holder, or the first press of a start time
     * button. displayInfo shows empty date and time fields while it is null.
     */
    private Calendar calStart 			= null; 
    private Calendar calEnd 			= null;

	/**
	 * True while calStart still has to be set to the current time. The first press of any start
	 * arrow calls initDateTimeStart, which clears this flag instead of stepping.
	 */
	private boolean InitializeDateTimeStart = true;
	/**
	 * Same role as InitializeDateTimeStart, but for calEnd and the end arrows.
	 */
	private boolean InitializeDateTimeEnd   = true;

	String TextRemarks = "";

	/**
	 * Attached to the km fields in setScreenObjects. displayInfo detaches them around programmatic
	 * setText calls.
	 */
	MoRENumberTextWatcher KMStandStartNumberTextWatcher = null;
	MoRENumberTextWatcher KMStandEindNumberTextWatcher  = null;
	
	/**
	 * Locale-dependent number format used only to fill the km values into the km-check message.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * Set in onCreate and used as the owner of the progress dialog and the remarks dialog.
	 */
	Context UIContext = null; 

	private ProgressDialog progressDialog;
	
	/**
	 * Ticks once per second only when time adjustment is not allowed, keeping calEnd at the
	 * current time.
	 */
	Timer timerActualTime = null;
	Handler handlerActualTime = new Handler();
	updateActualTimeTimerTask updActualTimeTimerTask;
	
	/**
	 * One timer shared by all four fast buttons. timerStarted guards it, so at most one fast
	 * repeat runs at a time.
	 */
	Timer timerStopTime = null;
	Handler handler = new Handler();
	updateTimeTimerTask updTimeTimerTask;
	boolean timerStarted = false;
	/**
	 * Step direction for the fast timer: -1 for the Prev buttons and +1 for the Next buttons.
	 */
	int signIncrement = 0;
	/**
	 * startDateTime and endDateTime choose which calendar updateTimeTimerTask steps. The touch
	 * listeners always set exactly one of them to true.
	 */
	boolean startDateTime = false;
	boolean endDateTime   = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// The order matters. Views must exist before setDateTimeModus hides them or starts the
		// clock, and initVars must run before setScreenObjects reads InitializeDateTimeStart.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("RIJDEN");

		setContentView(R.layout.rijden);
		
		initVars(savedInstanceState);

		setScreenObjects();

		setDateTimeModus();  
		
		UIContext = this; 
		
		// This placeholder is replaced by the dialog that ProgressDialog.show creates in
		// startProcessSave.
		progressDialog = new ProgressDialog(this); 

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		// storeEditFields has an empty body, so only the fields below are saved.
		storeEditFields();		
		// A calendar is written only when it is set. initVars treats a missing key, which reads
		// back as 0, as not set.
		if (calStart != null) {
			outState.putLong("calStart", calStart.getTimeInMillis());
		}
		if (calEnd   != null) {
			outState.putLong("calEnd",   calEnd.getTimeInMillis());
		}
		outState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
		outState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);
		// The km values live in static MoRE fields, so they are saved here and restored by
		// initVars after recreation.
		outState.putInt("KMStandStart",MoRE.KMStandStart);
		outState.putInt("KMStandEind",MoRE.KMStandEind);
	}

	@Override
	public void onResume() {
		super.onResume();
		// displayInfo runs on every resume, so the views are refreshed from the calendars and
		// MoRE.KMStandStart/KMStandEind after returning from another screen such as MediaOverview.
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
		// Both fast and live-clock timers are cancelled so no TimerTask posts view updates after
		// the activity is gone.
		if (updTimeTimerTask != null) {
			updTimeTimerTask = null;
		}
		if (timerStopTime != null) {
			timerStopTime.cancel();
			timerStopTime.purge();
		}
		timerStarted = false;
		if (updActualTimeTimerTask != null) {
			updActualTimeTimerTask = null;
			// timerActualTime exists only when updActualTimeTimerTask was created in
			// setDateTimeModus, so the null check on the task also guards this timer.
			timerActualTime.cancel();
			timerActualTime.purge();
		}
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed() {
		// Leaves without saving anything and reports RESULT_CANCELED with action CANCELED.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
     	setResult(Activity.RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
		finish();
	}

	/**
	 * Fills calStart and calEnd. Saved instance state wins, and the holder's StartDTT/EndDTT are
	 * used otherwise. A value of 0 counts as unset, and the calendar then stays null.
	 */
	private void initVars(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getLong("calStart") != 0) {
			calStart  = Calendar.getInstance();
			calStart.setTimeInMillis(savedInstanceState.getLong("calStart"));
		} else if (MoRE.ActivityInfoHolder.StartDTT != 0) {
			calStart = Calendar.getInstance();
			calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
			// A stored start time from the holder counts as already initialised, so the arrows
			// step it instead of resetting it to now.
			InitializeDateTimeStart = false;
		}
		if (savedInstanceState != null && savedInstanceState.getLong("calEnd")   != 0) {
			calEnd  = Calendar.getInstance(); 
			calEnd.setTimeInMillis(savedInstanceState.getLong("calEnd"));;
		} else if (MoRE.ActivityInfoHolder.EndDTT   != 0) {
			calEnd   = Calendar.getInstance();
			calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);
			InitializeDateTimeEnd = false;
		}
		// After a restore, the saved flags override any value set from the holder above.
		InitializeDateTimeStart     = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeStart") : InitializeDateTimeStart;
		InitializeDateTimeEnd       = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTimeEnd") : InitializeDateTimeEnd;
		
		// Without saved state, the km readings come from the holder's StartKm and EndKm.
		MoRE.KMStandStart = savedInstanceState != null ? savedInstanceState.getInt("KMStandStart") : MoRE.ActivityInfoHolder.StartKm;
		MoRE.KMStandEind  = savedInstanceState != null ? savedInstanceState.getInt("KMStandEind")  : MoRE.ActivityInfoHolder.EndKm;
		
		// A start reading of 0 falls back to LocalParKm. For example, a new activity with StartKm
		// 0 and LocalParKm 1200 starts at 1200.
		if (MoRE.KMStandStart == 0) {
			MoRE.KMStandStart = MoRE.LocalParKm;
		}
	}

	private void setScreenObjects() {

		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);  
		
		TimeStartView  = (EditText) findViewById(R.id.editTextTime);
		DateStartView  = (EditText) findViewById(R.id.editTextDate);
		StartView      = (TextView) findViewById(R.id.textViewStart);
		
		TimeEndView  = (EditText) findViewById(R.id.editTextTimeEnd);
		DateEndView  = (EditText) findViewById(R.id.editTextDateEnd);
		EndView      = (TextView) findViewById(R.id.textViewEnd);
		
		imageButtonPrevStartTime = (ImageButton) findViewById(R.id.imageButtonPrevTime);
		imageButtonNextStartTime = (ImageButton) findViewById(R.id.imageButtonNextTime);
		imageButtonPrevEndTime   = (ImageButton) findViewById(R.id.imageButtonPrevEndTime);
		imageButtonNextEndTime   = (ImageButton) findViewById(R.id.imageButtonNextEndTime);  
		
		imageButtonPrevStartTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevTimeFast);
		imageButtonNextStartTimeFast = (ImageButton) findViewById(R.id.imageButtonNextTimeFast);
		imageButtonPrevEndTimeFast   = (ImageButton) findViewById(R.id.imageButtonPrevEndTimeFast);
		imageButtonNextEndTimeFast   = (ImageButton) findViewById(R.id.imageButtonNextEndTimeFast);  
		
		// The end time arrows stay disabled until a start time exists. initDateTimeStart enables
		// them on the first start press.
		if (InitializeDateTimeStart) {
			imageButtonPrevEndTime.setEnabled(false);
			imageButtonNextEndTime.setEnabled(false);
			imageButtonPrevEndTimeFast.setEnabled(false);
			imageButtonNextEndTimeFast.setEnabled(false);
		} else {
			imageButtonPrevEndTime.setEnabled(true);
			imageButtonNextEndTime.setEnabled(true);
			imageButtonPrevEndTimeFast.setEnabled(true);
			imageButtonNextEndTimeFast.setEnabled(true);
		}
		// Each fast button gets a touch listener that starts the repeat and a click listener that
		// stops it. The touch listener calls the click listener itself on release or cancel.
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
		
		editTextStartKm  = (EditText) findViewById(R.id.editTextStartKm);
		editTextEndKm    = (EditText) findViewById(R.id.editTextEndKm);

		buttonOK       = (Button) findViewById(R.id.iButtonOK);
		buttonRemarks  = (Button) findViewById(R.id.buttonRemarks);
		buttonMediaFiles  = (Button) findViewById(R.id.buttonAddMedia);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		
		imgClock	   = (ImageView) findViewById(R.id.imageViewAniClock);
		imgClock.setBackgroundResource(R.drawable.aniclock);
		aniClock = (AnimationDrawable)imgClock.getBackground();

		// The string tags passed here are used only by MoRENumberTextWatcher.
		KMStandStartNumberTextWatcher = new MoRENumberTextWatcher(editTextStartKm,"KMSTANDSTART");
		editTextStartKm.addTextChangedListener(KMStandStartNumberTextWatcher);
		KMStandEindNumberTextWatcher = new MoRENumberTextWatcher(editTextEndKm,"KMSTANDEIND");
		editTextEndKm.addTextChangedListener(KMStandEindNumberTextWatcher); 

		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);	
		// The date and time fields are display-only. Their text changes only through the arrow
		// buttons, the timers and displayInfo.
		TimeStartView.setEnabled(false);
		DateStartView.setEnabled(false); 
		TimeEndView.setEnabled(false);
		DateEndView.setEnabled(false); 
		
		buttonOK.setOnClickListener(buttonOKListener);

		buttonRemarks.setOnClickListener(buttonRemarksListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);

		buildScreenLayout(); 
	}  

	/**
	 * Decides between a live clock and manual stepping, based on
	 * MoRE.screenItemRijden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment.
	 */
	private void setDateTimeModus() {
		if (!MoRE.screenItemRijden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
			imageButtonPrevStartTime.setVisibility(View.GONE);
			imageButtonNextStartTime.setVisibility(View.GONE);
			imageButtonPrevStartTimeFast.setVisibility(View.GONE);
			imageButtonNextStartTimeFast.setVisibility(View.GONE);
			imageButtonPrevEndTime.setVisibility(View.GONE);
			imageButtonNextEndTime.setVisibility(View.GONE);
			imageButtonPrevEndTimeFast.setVisibility(View.GONE);
			imageButtonNextEndTimeFast.setVisibility(View.GONE);
			// Without adjustment, the start time is set to the exact current time, because
			// initDateTimeStart skips rounding in this mode. This happens only when the holder has
			// no stored start.
			if (MoRE.ActivityInfoHolder.StartDTT == 0) {
				initDateTimeStart();
			}
			// initDateTimeEnd creates calEnd only while InitializeDateTimeEnd is true. A calEnd
			// restored from state or from the holder is kept until the first tick overwrites it.
			initDateTimeEnd();
			
			imgClock.setVisibility(View.VISIBLE);

			timerActualTime = new Timer();  
			updActualTimeTimerTask = new updateActualTimeTimerTask();
			// First run at delay 0, then every 1000 ms. Each tick moves calEnd to now through the
			// handler.
			timerActualTime.schedule(updActualTimeTimerTask, 0, 1*1000);  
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
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the clock animation on every focus change, whether focus is gained or lost, and
		// whether or not the clock is visible.
		aniClock.start();
	};
	private void displayInfo() {
		// The title always shows page " 1/1" after the localised screen name.
		String coSubTitle = MoRE.res.getString(R.string.screen_Rijden) + " 1/1";

		ScreenTitle.setText(coSubTitle);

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
		// The watcher is removed while the formatted text is set, so the programmatic text with
		// its " km" suffix does not reach it as typed input. A value of 0 shows an empty field.
		if (MoRE.KMStandStart != 0) {
			editTextStartKm.removeTextChangedListener(KMStandStartNumberTextWatcher);
			editTextStartKm.setText(KMStandStartNumberTextWatcher.dfnd.format(MoRE.KMStandStart) + " km");
			editTextStartKm.addTextChangedListener(KMStandStartNumberTextWatcher);
		} else {
			editTextStartKm.setText("");
		}
		if (MoRE.KMStandEind != 0) {
			editTextEndKm.removeTextChangedListener(KMStandEindNumberTextWatcher);
			editTextEndKm.setText(KMStandEindNumberTextWatcher.dfnd.format(MoRE.KMStandEind) + " km");
			editTextEndKm.addTextChangedListener(KMStandEindNumberTextWatcher);
		} else {
			editTextEndKm.setText("");
		}
	}

	// buttonOKListener controleert de invoer, toont bij foute invoer een Dialog en bewaart bij acceptatie de invoer
	private View.OnClickListener buttonOKListener = new View.OnClickListener() {
		public void onClick(View v) { 
			validateAndSave(v);
		}
	};
	/**
	 * Checks run in a fixed order, and the first failing group shows a dialog and returns. The
	 * order is: required fields, start after end, end km below start km, and start km below
	 * LocalParKm, which asks for confirmation instead of refusing. Only when every check passes
	 * are the km values copied to the holder and saved as FINISHED.
	 */
	private void validateAndSave(View v) {
		boolean			error = false;
		String			errMsg = "";

		storeEditFields();		

		// Each later failing check overwrites errMsg, so only the last one is shown. For example,
		// an empty start date together with KMStandEind 0 shows only the end-km message.
		if ("".equalsIgnoreCase(DateStartView.getText().toString())) {
			errMsg = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			error = true;
		}
		if ("".equalsIgnoreCase(DateEndView.getText().toString())) {
			errMsg = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
			error = true;
		}
		if (MoRE.KMStandStart == 0) {
			errMsg = MoRE.res.getString(R.string.dialog_title_BeginKMVerplicht);
			error = true;
		}
		if (MoRE.KMStandEind == 0) {
			errMsg = MoRE.res.getString(R.string.dialog_title_EindKMVerplicht);
			error = true;
		}
		if (error) {
			String strMsg = new String(errMsg);
			AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(strMsg).setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).create();	
			alertDialog.show();
			// The title and button text are resized only after show(), once the dialog's views
			// exist. The title is found by the framework id name "alertTitle".
			int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
			alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
			return; 
		} else {
			// Reached only when both date fields have text, which means both calendars have been
			// set.
			if  (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin).setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).create();	
				alertDialog.show();
				TextView alertTitle = (TextView) alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
				alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				return; 
			} else 
			if  (MoRE.KMStandEind < MoRE.KMStandStart) {
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(R.string.dialog_title_EindKMKleinerBegin).setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).create();	
				alertDialog.show();
				TextView alertTitle = (TextView) alertDialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
				alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				return; 
			} else 
			if  (MoRE.KMStandStart < MoRE.LocalParKm) {
				// The placeholder tokens km_current, km_prev and __TRUCKID__ in the string
				// resource are replaced with the formatted readings and MoRE.TruckId.
				String aMessage = MoRE.res.getString(R.string.dialog_text_KMControle)
										  .replaceAll("km_current", 	nf.format(MoRE.KMStandStart))
				      					  .replaceAll("km_prev", 	nf.format(MoRE.LocalParKm))
				                          .replaceAll("__TRUCKID__", MoRE.TruckId);
				String strMsg = new String(aMessage);
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).setMessage(strMsg).setIcon(R.drawable.alert_question).setTitle(MoRE.res.getString(R.string.dialog_title_KMControle)).setPositiveButton(R.string.dialog_button_Ja, mOKKMListener).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).create();	
				alertDialog.show();
				int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
				TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
				alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
				alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
				return; 
			} else {
				// Km is set to the end reading as well as EndKm.
				MoRE.ActivityInfoHolder.StartKm  = MoRE.KMStandStart;
				MoRE.ActivityInfoHolder.EndKm    = MoRE.KMStandEind;
				MoRE.ActivityInfoHolder.Km 		 = MoRE.KMStandEind;
				HandleSaveTask handleSaveTask = new HandleSaveTask();
				// The progress dialog is requested before the task starts. The task's
				// onPostExecute dismisses it and closes the screen.
				startProcessSave();
				handleSaveTask.execute("JA","FINISHED");
				return;
			}
		}
	}
	/**
	 * The positive button of the km-check dialog. It saves exactly as the success branch of
	 * validateAndSave does, skipping the LocalParKm check the user has just confirmed.
	 */
	private DialogInterface.OnClickListener mOKKMListener =
        new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				MoRE.ActivityInfoHolder.StartKm  = MoRE.KMStandStart;
				MoRE.ActivityInfoHolder.EndKm    = MoRE.KMStandEind;
				MoRE.ActivityInfoHolder.Km 		 = MoRE.KMStandEind;
				HandleSaveTask handleSaveTask = new HandleSaveTask();
				startProcessSave();
				handleSaveTask.execute("JA","FINISHED");
			}
    };	

    /**
     * Opens the remarks dialog, which edits MoRE.ActivityInfoHolder.TextRemarks directly.
     */
    private View.OnClickListener buttonRemarksListener = new View.OnClickListener() { 
		public void onClick(View v) { 
				startOpmerkingen();
		}
	};

	private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener() {
		public void onClick(View v) { 
			Intent intent = new Intent();
			intent.setClass(Rijden.this, MediaOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			// STARTEDFROM is passed as -1 to MediaOverview, and this screen stays open underneath.
			intent.putExtra("STARTEDFROM", -1);
			startActivity(intent);
		}
	};
    /**
     * Going back through this button does not leave directly. It asks whether to keep the activity
     * as unfinished or to delete it.
     */
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() { 
		public void onClick(View v) { 
			handleSaveYesNo(v.getContext());
		}
	};
    /**
     * Single 5-minute step back. The first press only sets the start time to now instead of
     * stepping.
     */
    private View.OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() { 
		public void onClick(View v) {
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			} else {
				// Calendar.add rolls over larger fields, so 00:03 minus 5 minutes becomes 23:58 on
				// the previous day.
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
    /**
     * Same as the start arrows, but for calEnd and InitializeDateTimeEnd.
     */
    private View.OnClickListener buttonPrevEndTimeListener = new View.OnClickListener() { 
		public void onClick(View v) {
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
    /**
     * onTouch fires for every MotionEvent of a press, and timerStarted keeps it to one timer per
     * press. Returning false lets the click fire on release; the release or cancel event stops the
     * timer.
     */
    private View.OnTouchListener buttonOnTouchPrevStartTimeFastListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevStartTimeFastListener.onClick(view);
				return false;
			}
			// This runs on the first DOWN event and every MOVE event, but initDateTimeStart clears
			// the flag, so the start time is set only once.
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			// timerStarted is shared with the end fast buttons, so a second finger on another fast
			// button cannot start a second timer.
			if (!timerStarted) {
				signIncrement = -1;
				startDateTime = true;
				endDateTime   = false;
				timerStopTime = new Timer();  
				updTimeTimerTask = new updateTimeTimerTask();
				// Steps immediately, then every MoRE.FastUpdateStepsMs milliseconds until release.
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs*1);  
				timerStarted = true;
			}
			return false;
		}
	};
    /**
     * Stops the fast timer. A cancelled Timer cannot be reused, so each press creates a new one.
     */
    private View.OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener() { 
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
     * Mirrors the Prev start listener with signIncrement +1.
     */
    private View.OnTouchListener buttonOnTouchNextStartTimeFastListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextStartTimeFastListener.onClick(view);
				return false;
			}
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			if (!timerStarted) {
				signIncrement = 1;
				startDateTime = true;
				endDateTime   = false;
				timerStopTime = new Timer();  
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs*1);  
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
    /**
     * Same press-and-hold pattern for the end time. It initialises calEnd on first use and sets
     * endDateTime instead of startDateTime.
     */
    private View.OnTouchListener buttonOnTouchPrevEndTimeFastListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevEndTimeFastListener.onClick(view);
				return false;
			}
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}
			if (!timerStarted) {
				signIncrement = -1;
				startDateTime = false;
				endDateTime   = true;
				timerStopTime = new Timer();  
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs*1);  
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
    /**
     * Mirrors the Prev end listener with signIncrement +1.
     */
    private View.OnTouchListener buttonOnTouchNextEndTimeFastListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextEndTimeFastListener.onClick(view);
				return false;
			}
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}
			if (!timerStarted) {
				signIncrement = 1;
				startDateTime = false;
				endDateTime   = true;
				timerStopTime = new Timer();  
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs*1);  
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
	 * Does nothing once InitializeDateTimeStart is false, so an existing start time is never reset
	 * here.
	 */
	private void initDateTimeStart() {
		if (InitializeDateTimeStart) {
			InitializeDateTimeStart = false;
			calStart = Calendar.getInstance();
			if (MoRE.screenItemRijden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) { 
				// Rounds to the nearest 5 minutes, and only when adjustment is allowed. For
				// example, 10:17 gives remainder 2 and becomes 10:15, while 10:18 gives remainder
				// 3, first becomes 10:15 and then 10:20.
				int afgerondTotOp5Minuten = (calStart.get(Calendar.MINUTE) % 5);
				calStart.add(Calendar.MINUTE, afgerondTotOp5Minuten * -1);
				if (afgerondTotOp5Minuten > 2) {
					calStart.add(Calendar.MINUTE, 5);
				}
			}
			// A start time now exists, so the end arrows that setScreenObjects disabled are
			// enabled.
			imageButtonPrevEndTime.setEnabled(true);
			imageButtonNextEndTime.setEnabled(true);
			imageButtonPrevEndTimeFast.setEnabled(true);
			imageButtonNextEndTimeFast.setEnabled(true);
		}
	}
	private void viewDateTimeStart() {
		// Shows day/month and hour:minute with two digits each, and no year. MONTH is zero-based,
		// hence the +1. For example, 3 March at 9:05 shows "03/03" and "09:05".
		DecimalFormat df = new DecimalFormat("00");
		DateStartView.setText(df.format(calStart.get(Calendar.DAY_OF_MONTH)) + "/" + df.format(calStart.get(Calendar.MONTH)+1));
		TimeStartView.setText(df.format(calStart.get(Calendar.HOUR_OF_DAY))	 + ":" + df.format(calStart.get(Calendar.MINUTE)));
	}
	/**
	 * Same one-time initialisation and 5-minute rounding as initDateTimeStart, but it does not
	 * touch any button state.
	 */
	private void initDateTimeEnd() {
		if (InitializeDateTimeEnd) {
			InitializeDateTimeEnd = false;
			calEnd = Calendar.getInstance();
			if (MoRE.screenItemRijden_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) { 
				int afgerondTotOp5Minuten = (calEnd.get(Calendar.MINUTE) % 5);
				calEnd.add(Calendar.MINUTE, afgerondTotOp5Minuten * -1);
				if (afgerondTotOp5Minuten > 2) {
					calEnd.add(Calendar.MINUTE, 5);
				}
			}
		}
	}
	private void viewDateTimeEnd() {
		DecimalFormat df = new DecimalFormat("00");
		DateEndView.setText(df.format(calEnd.get(Calendar.DAY_OF_MONTH)) + "/" + df.format(calEnd.get(Calendar.MONTH)+1));
		TimeEndView.setText(df.format(calEnd.get(Calendar.HOUR_OF_DAY))	 + ":" + df.format(calEnd.get(Calendar.MINUTE)));
	}
	
	/**
	 * Bewaar stores the activity as NOTFINISHED, so HandleSaveTask writes no EndDTT. Verwijder
	 * deletes the stored record when it has an ID, then clears the log data.
	 */
	public void handleSaveYesNo(Context ctx){
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).setIcon(R.drawable.alert_question).setTitle(R.string.dialog_title_GegevensBewaren).setMessage(R.string.dialog_text_GegevensBewaren).setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MoRE.ActivityInfoHolder.StartKm  = MoRE.KMStandStart;
					MoRE.ActivityInfoHolder.EndKm    = MoRE.KMStandEind;
					MoRE.ActivityInfoHolder.Km 		 = MoRE.KMStandEind;
					HandleSaveTask handleSaveTask = new HandleSaveTask();
					startProcessSave();
					handleSaveTask.execute("JA","NOTFINISHED");
				}
			}).setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
					// The delete path does not copy the km values to the holder first.
					HandleSaveTask handleSaveTask = new HandleSaveTask();
					startProcessSave();
					handleSaveTask.execute("NEE","NOTFINISHED");
				}
			}).create();
		alertDialog.show();
		int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
		TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
		alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		TextView alertMessage = (TextView) alertDialog.findViewById(android.R.id.message);
		alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
		((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text)); 
	
	}
	
    /**
     * Wrapped in runOnUiThread so it can be called from any thread. It replaces progressDialog
     * with the dialog that finishedProcessSave later dismisses.
     */
    public void startProcessSave() {
    	runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_text_ProgressSave));
            } 
        });
	}

    /**
     * Dismisses whichever dialog startProcessSave last stored in progressDialog.
     */
    public void finishedProcessSave() {
		runOnUiThread(new Runnable() {
            public void run() {	
            	progressDialog.dismiss();
            }
        });
	}
    /**
     * Cancel discards the edit. Only OK writes the text back to
     * MoRE.ActivityInfoHolder.TextRemarks. Both hide the soft keyboard before dismissing.
     */
    public void startOpmerkingen() {
		final Dialog dialog = new Dialog(UIContext);
		dialog.setContentView(R.layout.remarks_dialog);
		dialog.setTitle(MoRE.res.getString(R.string.screen_Rijden) + " " + MoRE.res.getString(R.string.field_Opmerkingen));
		dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);
		final EditText text = (EditText) dialog.findViewById(R.id.editTextRemarks);
		text.setText(MoRE.ActivityInfoHolder.TextRemarks);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				hideKeyboard(text);
				dialog.dismiss();
			}
		});
		Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
				hideKeyboard(text);
				dialog.dismiss();
			}
		});
		dialog.show();
		// The title is resized after show(), using the framework id name "title".
		int titleId = MoRE.res.getIdentifier("title", "id", "android");
		TextView title = (TextView) dialog.findViewById(titleId);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void hideKeyboard(View view) {
	    // The system service can return null, hence the check before hiding the keyboard.
	    InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    if (inputMethodManager != null) {
	        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
	    }
	}

	// updateActualTimeTimerTask extends TimerTask to handle refresh calEnd
	public class updateActualTimeTimerTask extends TimerTask {
		/**
		 * Runs on the thread of handlerActualTime, which was created with the activity, so the
		 * calendar and views are changed there and not on the Timer thread.
		 */
		private Runnable runnable = new Runnable() {
			public void run() {
				calEnd.setTimeInMillis(System.currentTimeMillis());
        		viewDateTimeEnd();
			}
		};	
	    /**
	     * Called on the Timer thread once per second. It only posts the runnable.
	     */
	    public void run() {
	    	handlerActualTime.post(runnable);
	    }
	};
	// updateTimeTimerTask extends TimerTask to step calStart or calEnd while a fast button is held
	public class updateTimeTimerTask extends TimerTask {
		/**
		 * Each tick moves the chosen calendar by signIncrement times MoRE.FastUpdateValueMin
		 * minutes. For example, with FastUpdateValueMin 15 and a Prev button held, each tick moves
		 * the time back by 15 minutes.
		 */
		private Runnable runnable = new Runnable() {
			public void run() {
				if (startDateTime) {
					calStart.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
	    	      	viewDateTimeStart();
				}
				if (endDateTime) {
					calEnd.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
	    	      	viewDateTimeEnd();
				}
			}
		};	
	    /**
	     * Called on the Timer thread. The work is posted to the handler so the views are only
	     * touched there.
	     */
	    public void run() {
	    	handler.post(runnable);
	    }
	};
	private void buildScreenLayout() {
		
	}

	private void storeEditFields() {
		
	}
	
	/**
	 * params[0] is JA to store or NEE to delete, and params[1] is FINISHED or NOTFINISHED.
	 * doInBackground runs off the UI thread, and onPostExecute then closes the screen on the UI
	 * thread.
	 */
	private class HandleSaveTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground param[0]=" + params[0] + " param[1]=" + params[1]);
			if (params[0].equalsIgnoreCase("JA")) {
				// Only the text FINISHED, in any case, marks the activity as finished. Any other
				// value stores it as unfinished.
				MoRE.ActivityInfoHolder.finished = params[1].equalsIgnoreCase("FINISHED");
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread finished=" + MoRE.ActivityInfoHolder.finished);
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);
				// Falls back to the current time when no start time was ever set.
				MoRE.ActivityInfoHolder.StartDTT = calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis();
				if (MoRE.ActivityInfoHolder.finished) {
					// EndDTT is written only for a finished activity, so keeping an unfinished one
					// leaves any earlier EndDTT unchanged.
					MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
				}
				MoRE.getInstance().updateAppVars("RD");
				MoRE.getInstance().storeActLogData();
			} 
			if (params[0].equalsIgnoreCase("NEE")) {
				// An ID of 0 means there is no stored record to delete, but the log data is still
				// cleared.
				if (MoRE.ActivityInfoHolder.ID != 0) {
					MoRE.getInstance().deleteActLogData(null);
				}
				MoRE.getInstance().clearLogData();
			}
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");
		    // The returned value is passed to onPostExecute, which does not use it.
		    return params[0];
		}
		/**
		 * Both the save and delete paths end here. It removes the progress dialog, returns
		 * RESULT_CANCELED with action CANCELED, and finishes the activity.
		 */
		protected void onPostExecute(String result) {
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");
			finishedProcessSave();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
         	setResult(Activity.RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");
			Rijden.this.finish();
		}
		protected void onProgressUpdate(String... progress) {

		} 
	}; 
}
