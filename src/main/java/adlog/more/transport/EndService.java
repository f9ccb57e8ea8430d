/*
 * Runs the end-of-service screen. The user enters a km reading and an end date and time, the
 * entries are checked, an optional overnight question is asked, and the result is written into the
 * shared MoRE.ActivityInfoHolder before the activity finishes with RESULT_OK. Depending on a
 * screen setting, the time either follows the wall clock through a one-second timer or is set by
 * the user with 5-minute buttons and hold-to-repeat buttons driven by a second timer. Both timers
 * hand their work to Handlers, so the shared Calendar field and the views change on the main
 * thread. onCreate must read preferences and screen settings before the views are built, because
 * later steps read MoRE.LocalParKm and the MoRE.screenItemEindeDienst_ flags.
 */
package adlog.more.transport;

import adlog.moreframework.MoRENumberTextWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EndService extends Activity {
	/**
	 * Prefix for every memory-log message this activity writes, so its log lines can be told apart
	 * from those of other screens.
	 */
	private static final String LOG_SOURCE = EndService.class.getSimpleName() + ": ";

	// User interface
	TextView ScreenTitle, EndView;
	EditText KMView, DateView, TimeView;
	ImageButton imageButtonNextTimeFast, imageButtonPrevTimeFast, imageButtonNextTime,imageButtonPrevTime;
	Button buttonOK,buttonRemarks,buttonMediaFiles,buttonPrevScreen;

	TextView textViewKM;
	ImageView imgClock;
	AnimationDrawable aniClock;

	/**
	 * Created in setScreenObjects. displayInfo detaches it while writing formatted text and reuses
	 * its dfnd formatter for the km display.
	 */
	MoRENumberTextWatcher KMStandNumberTextWatcher = null;

	/**
	 * The chosen end moment. It stays null until initVars restores it or initDateTime creates it,
	 * and displayInfo shows empty date and time fields while it is null.
	 */
	private Calendar cal = null;
	/**
	 * While true, the first press on any time button only sets cal to the rounded current time
	 * instead of stepping it; initDateTime clears it.
	 */
	private boolean InitializeDateTime=true;
	
	NumberFormat nf = NumberFormat.getInstance();

	Context UI=null,UIContext=null;
	boolean Continue=false;

	/**
	 * Drives the live clock. It exists only when time adjustment is not allowed.
	 */
	Timer timerActualTime = null;
	Handler handlerActualTime = new Handler();
	/**
	 * Drives repeated stepping while a fast button is held. A fresh Timer is made on each press
	 * because a cancelled java.util.Timer cannot schedule again.
	 */
	Timer timerStopTime = null;
	Handler handler = new Handler();
	/**
	 * Guards against starting a second stepping timer, since the touch listener fires for every
	 * motion event of a gesture.
	 */
	boolean timerStarted = false;
	updateTimeTimerTask updTimeTimerTask;
	updateActualTimeTimerTask updActualTimeTimerTask;
	
	/**
	 * Direction of fast stepping, -1 for back and +1 for forward, multiplied by
	 * MoRE.FastUpdateValueMin on each tick.
	 */
	int signIncrement = 0;
	
	private SharedPreferences Prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		// Must run before validation can happen, since LocalParKm is the reference that the
		// km-plausibility check compares against.
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(getWindow());
		// Runs before setScreenObjects and setDateTimeModus, which read
		// MoRE.screenItemEindeDienst_ flags.
		MoRE.getInstance().getScreenItemsInfo("EINDEDIENST");

		setContentView(R.layout.start_end_service);
		// initVars runs before setDateTimeModus so that a restored or preset cal and its
		// InitializeDateTime flag are already in place when initDateTime is asked to round.
		initVars(savedInstanceState);			
		setScreenObjects();
		setDateTimeModus();
		// Kept for continueSave and startOpmerkingen, which build dialogs from this context rather
		// than from a clicked view.
		UIContext = this;
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		storeEditFields();
		// The km reading and cal survive recreation through the bundle. cal is stored only when
		// set, and initVars treats a stored 0 as absent.
		outState.putInt("KMStand", MoRE.KMStand);
		if (cal != null){
			outState.putLong("cal",cal.getTimeInMillis());
		}
		outState.putBoolean("InitializeDateTime", InitializeDateTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title, km and date/time fields always reflect the current
		// shared state.
		displayInfo();
	}

	@Override
	protected void onPause(){
		super.onPause();
		saveMoREPreferences();
	}

	@Override
	public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		// Both timers are cancelled so that no task posts to the handlers after the activity is
		// gone.
		if (updTimeTimerTask !=null) updTimeTimerTask = null;
		if (timerStopTime!=null) {
			timerStopTime.cancel();
			timerStopTime.purge();
		}
		timerStarted = false;
		// updActualTimeTimerTask is only created together with timerActualTime in
		// setDateTimeModus, so a non-null task means the timer exists and can be cancelled.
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
		// Back press ends the screen the same way the previous-screen button does: RESULT_CANCELED
		// with the action "CANCELED".
		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
		finish();
	}
	
	private void initVars(Bundle savedInstanceState) {
		// A saved bundle wins over the shared holder, so a rotation keeps the typed reading
		// instead of reloading the earlier Km.
		MoRE.KMStand = savedInstanceState != null ? savedInstanceState.getInt("KMStand") : MoRE.ActivityInfoHolder.Km;
		// A stored cal takes priority. Otherwise a non-zero StartDTT presets cal and clears
		// InitializeDateTime, so the time buttons step from that moment instead of rounding the
		// current time.
		if (savedInstanceState != null && savedInstanceState.getLong("cal") != 0){
			cal = Calendar.getInstance();
			cal.setTimeInMillis(savedInstanceState.getLong("cal"));
		}else if (MoRE.ActivityInfoHolder.StartDTT != 0){
			cal = Calendar.getInstance();
			cal.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
			InitializeDateTime=false;
		}
		// After restoration, the saved flag overrides whatever the branches above set. On a fresh
		// start with StartDTT 0, cal stays null and the flag stays true.
		InitializeDateTime = savedInstanceState != null ? savedInstanceState.getBoolean("InitializeDateTime") : InitializeDateTime;
	}
	
	@SuppressWarnings("deprecation")
	private void getMoREPreferences() {
		// MODE_MULTI_PROCESS is deprecated, hence the suppression. The file is per AppId, and
		// LocalParKm defaults to 0, which makes the km check in validateAndSave pass for any
		// non-negative reading.
		Prefs = getSharedPreferences("MoRE"+MoRE.AppId, MODE_MULTI_PROCESS);
		MoRE.LocalParKm = Prefs.getInt("LocalParKm", 0);		
	}

	private void setScreenObjects() {
		ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
		KMView  = (EditText)findViewById(R.id.editTextKM);
		TimeView  = (EditText)findViewById(R.id.editTextTime);
		DateView  = (EditText)findViewById(R.id.editTextDate);		
		EndView = (TextView)findViewById(R.id.textViewStart);		
		imageButtonPrevTime = (ImageButton)findViewById(R.id.imageButtonPrevTime);
		imageButtonNextTime = (ImageButton)findViewById(R.id.imageButtonNextTime);
		imageButtonPrevTimeFast = (ImageButton)findViewById(R.id.imageButtonPrevTimeFast);
		imageButtonNextTimeFast = (ImageButton)findViewById(R.id.imageButtonNextTimeFast);
		buttonOK = (Button)findViewById(R.id.iButtonOK);	
		buttonRemarks = (Button)findViewById(R.id.buttonRemarks);
		buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);		
		buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);	
		textViewKM = (TextView)findViewById(R.id.textViewKM);
		imgClock  = (ImageView)findViewById(R.id.imageViewAniClock);
		imgClock.setBackgroundResource(R.drawable.aniclock);
		// The AnimationDrawable is taken from the background just set, and onWindowFocusChanged
		// starts it.
		aniClock = (AnimationDrawable) imgClock.getBackground();

		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);
		
		// Shown by default here; buildScreenLayout then hides both views when the screen setting
		// says so.
		textViewKM.setVisibility(View.VISIBLE);
		KMView.setVisibility(View.VISIBLE);
		textViewKM.setText("Km");
		KMView.setEnabled(true);

		// Date and time cannot be typed; only the buttons and the timers change them through cal
		// and viewDateTime.
		TimeView.setEnabled(false);
		DateView.setEnabled(false);

		KMStandNumberTextWatcher = new MoRENumberTextWatcher(KMView,"KMSTAND");
		KMView.addTextChangedListener(KMStandNumberTextWatcher);
		imageButtonPrevTime.setOnClickListener(buttonPrevTimeListener);
		imageButtonNextTime.setOnClickListener(buttonNextTimeListener);
		// The fast buttons get both a touch listener, which starts repeated stepping, and a click
		// listener, which stops it.
		imageButtonPrevTimeFast.setOnTouchListener(buttonOnTouchPrevTimeFastListener);
		imageButtonPrevTimeFast.setOnClickListener(buttonPrevTimeFastListener);
		imageButtonNextTimeFast.setOnTouchListener(buttonOnTouchNextTimeFastListener);
		imageButtonNextTimeFast.setOnClickListener(buttonNextTimeFastListener);
		buttonOK.setOnClickListener(buttonOKListener);
		buttonRemarks.setOnClickListener(buttonRemarksListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);		
		
		buildScreenLayout();
	}

	private void buildScreenLayout() {
		if (MoRE.screenItemEindeDienst_KMSTAND_NUMBER.Visible){
			textViewKM.setVisibility(View.VISIBLE);
			KMView.setVisibility(View.VISIBLE);
		} else {
			textViewKM.setVisibility(View.GONE);
			KMView.setVisibility(View.GONE);
		}
	}
	
	private void setDateTimeModus(){
		// Without adjustment rights, cal is initialised, then overwritten with the current time
		// every 1000 ms starting at once. The display therefore shows the live clock, unrounded,
		// and the step buttons are hidden.
		if (!MoRE.screenItemEindeDienst_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
			imageButtonPrevTime.setVisibility(View.GONE);
			imageButtonNextTime.setVisibility(View.GONE);
			imageButtonPrevTimeFast.setVisibility(View.GONE);
			imageButtonNextTimeFast.setVisibility(View.GONE);
			initDateTime();
			imgClock.setVisibility(View.VISIBLE);
			timerActualTime = new Timer();
			updActualTimeTimerTask = new updateActualTimeTimerTask();
			timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);
		}else{
			imageButtonPrevTime.setVisibility(View.VISIBLE);
			imageButtonNextTime.setVisibility(View.VISIBLE);
			imageButtonPrevTimeFast.setVisibility(View.VISIBLE);
			imageButtonNextTimeFast.setVisibility(View.VISIBLE);
			imgClock.setVisibility(View.GONE);			
		}		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Restarts the clock animation on every focus change, whether focus was gained or lost.
		aniClock.start();
	}
		
	private void displayInfo() {
		// The " 1/1" suffix marks this as the only page of the screen.
		String ts = MoRE.res.getString(R.string.screen_EindeDienst) + " 1/1";
		ScreenTitle.setText(ts);
		EndView.setText(R.string.field_Einde);
		if (MoRE.KMStand > 0){
			// The watcher is detached while the formatted text is written, so the program's own
			// text change does not go through it, then reattached.
			KMView.removeTextChangedListener(KMStandNumberTextWatcher);
			KMView.setText(KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand) + " km");
			KMView.addTextChangedListener(KMStandNumberTextWatcher);
		}else{
			// A reading of 0 or less shows an empty field rather than "0 km".
			KMView.setText("");
		}
		if (cal != null){
			viewDateTime();
		}else{
			DateView.setText("");
			TimeView.setText("");			
		}
	}

	private View.OnClickListener buttonOKListener = new View.OnClickListener() {
		public void onClick(final View v) {
			validateAndSave(v);
		}
	};

	private DialogInterface.OnClickListener mOKKMListener = new  DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			continueSave();
		}
	};
	
	private OnClickListener buttonMediaFilesListener = new OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(EndService.this, MediaOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			intent.putExtra("STARTEDFROM", -1);
			startActivity(intent);
		}
	};

	private View.OnClickListener buttonRemarksListener = new View.OnClickListener() {
		public void onClick(final View v) {
			startOpmerkingen();
		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View view) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			finish();			
		}
	};

	private View.OnClickListener buttonPrevTimeListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The first press only sets the rounded current time and does not step. Later presses
			// move cal by 5 minutes, for example 14:07 rounds to 14:05 and the next press gives
			// 14:00.
			if (InitializeDateTime) {
				initDateTime();
				viewDateTime();
			}else{
				cal.add(Calendar.MINUTE, -5);
				viewDateTime();
			}				
		}
	};
	
	private View.OnClickListener buttonNextTimeListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (InitializeDateTime) {
				initDateTime();
				viewDateTime();
			}else{
				// Calendar.add carries across hours and days, so 23:55 plus 5 gives 00:00 on the
				// next day.
				cal.add(Calendar.MINUTE, 5);
				viewDateTime();
			}				
		}
	};

	/**
	 * Fires for every motion event of the gesture. The timerStarted guard keeps repeated events
	 * from scheduling more timers. Release or cancel of the gesture stops the timer. Returning
	 * false lets the click listener still run on release.
	 */
	private View.OnTouchListener buttonOnTouchPrevTimeFastListener = new View.OnTouchListener() {
		public boolean onTouch (View view, MotionEvent motionEvent){
			int action = motionEvent.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				buttonPrevTimeFastListener.onClick(view);
				return false;
			}
			// Making sure cal exists here means the timer's first tick, which runs with no delay,
			// never steps a null Calendar.
			if (InitializeDateTime) {
				initDateTime();
				viewDateTime();
			}			
			if (!timerStarted){
				signIncrement = -1;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				// The period between steps is MoRE.FastUpdateStepsMs, and each step moves cal by
				// signIncrement times MoRE.FastUpdateValueMin minutes.
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}
			return false;
		}
	};	

	/**
	 * Runs on release. If the timer still runs, it cancels it and clears timerStarted so the next
	 * touch can start a new one.
	 */
	private View.OnClickListener buttonPrevTimeFastListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (timerStarted){
				if (updTimeTimerTask !=null) updTimeTimerTask = null;
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;
			}
		}
	};

	/**
	 * Mirrors the back-stepping touch listener with signIncrement +1.
	 */
	private View.OnTouchListener buttonOnTouchNextTimeFastListener = new View.OnTouchListener() {
		public boolean onTouch (View view, MotionEvent motionEvent){
			int action = motionEvent.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				buttonNextTimeFastListener.onClick(view);
				return false;
			}
			if (InitializeDateTime) {
				initDateTime();
				viewDateTime();
			}			
			if (!timerStarted){
				signIncrement = 1;
				timerStopTime = new Timer();
				updTimeTimerTask = new updateTimeTimerTask();
				timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
				timerStarted = true;
			}
			return false;
		}
	};	

	/**
	 * Mirrors the back-stepping click listener; both share timerStopTime and timerStarted, so
	 * whichever button is released stops the running timer.
	 */
	private View.OnClickListener buttonNextTimeFastListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (timerStarted){
				if (updTimeTimerTask !=null) updTimeTimerTask = null;
				timerStopTime.cancel();
				timerStopTime.purge();
				timerStarted = false;
			}
		}
	};

	private void validateAndSave(View v) {
		// The clicked view's context hosts the dialogs built below.
		UI = v.getContext();

		storeEditFields();

		boolean Errors=false;
		String Message="";
		// An empty date field means viewDateTime never ran, so cal was never set. A non-empty
		// field therefore guarantees cal is non-null for continueSave2.
		String Date=DateView.getText().toString() ;
		if ("".equalsIgnoreCase(Date)){
			Errors=true;			
			Message = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		} 
		// Checked after the date, so when both are missing only the km message is shown.
		if (MoRE.screenItemEindeDienst_KMSTAND_NUMBER.Mandatory && MoRE.KMStand == 0){
			Errors=true;
			Message = MoRE.res.getString(R.string.dialog_title_KMVerplicht);			
		}
		if (Errors) {
			String message = new String(Message);
			AlertDialog diag = new AlertDialog.Builder(v.getContext())
							   .setIcon(R.drawable.alert_error)
							   .setTitle(message)
						   	   .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int which) {
								   }
							})
						    .create();
			// Title and button sizes are changed after show(), once the dialog's views exist. OK
			// only closes the dialog and leaves the screen open for correction.
			diag.show();
			TextView textView = (TextView)diag.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) diag).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		}else if (MoRE.KMStand < MoRE.LocalParKm){
			String msg = MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current", nf.format(MoRE.KMStand)).replaceAll("km_prev", nf.format(MoRE.LocalParKm)).replaceAll("__TRUCKID__", MoRE.TruckId);
			String message = new String(msg);
			AlertDialog diag = new AlertDialog.Builder(v.getContext())
							   .setMessage(message)
							   .setIcon(R.drawable.alert_question)
							   .setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
							   .setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
							   .setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int which) {
								   }
							   })
							   .create();
			diag.show();
			TextView textView = (TextView)diag.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			textView = (TextView)diag.findViewById(android.R.id.message);
		    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    ((AlertDialog) diag).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    textView = (TextView)diag.findViewById(android.R.id.message);
		    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));		    
		    ((AlertDialog) diag).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else {
			continueSave();
		}
	}
	
	private void continueSave(){
		// When the overnight question is enabled, both answers record NightSpend and continue to
		// continueSave2. Otherwise NightSpend is set to false without asking.
		if (MoRE.screenItemEindeDienst_VRAAGOVERNACHTING.QuestionOnFinish){
			AlertDialog diag = new AlertDialog.Builder(UIContext)
			.setMessage(R.string.dialog_text_OvernachtingVraag)
			.setIcon(R.drawable.alert_question)
			.setTitle(MoRE.res.getString(R.string.dialog_title_OvernachtingVraag))
			.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MoRE.ActivityInfoHolder.NightSpend = true;
					continueSave2();
				}
			})
			.setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MoRE.ActivityInfoHolder.NightSpend = false;
					continueSave2();
				}
			})
			.create();
			diag.show();
			TextView textView = (TextView)diag.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			textView = (TextView)diag.findViewById(android.R.id.message);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		    ((AlertDialog) diag).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));		
		    textView = (TextView)diag.findViewById(android.R.id.message);
		    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));		    
		    ((AlertDialog) diag).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}else{
			MoRE.ActivityInfoHolder.NightSpend = false;
			continueSave2();
		}
	} 
	
	private void continueSave2(){
		
		//Voeg de eindtijd en het kilometerstand van de bus toe aan de aktuele ActiviteitenActivity
		MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
		// Start and end are both set to the same chosen instant from cal.
		MoRE.ActivityInfoHolder.StartDTT=cal.getTimeInMillis();		
		MoRE.ActivityInfoHolder.EndDTT=cal.getTimeInMillis();
		// The caller receives only an empty RESULT_OK intent, so it must read the km reading,
		// times, finished flag and NightSpend from MoRE.ActivityInfoHolder.
		MoRE.ActivityInfoHolder.finished = true;
		
		saveMoREPreferences();		
		Intent intent = new Intent();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
		setResult(RESULT_OK, intent);
		finish();		
	} 
	
	private void initDateTime() {
		// Rounds only once. Later calls do nothing until the flag is set true again by initVars
		// restoring it.
		if (InitializeDateTime){
			InitializeDateTime=false;
			cal = Calendar.getInstance();
			// Rounds to the nearest multiple of 5 minutes. At minute 7 the remainder 2 is
			// subtracted, giving minute 5. At minute 8 the remainder 3 is subtracted and 5 added,
			// giving minute 10. Seconds are left as they were.
			int Minutes=cal.get(Calendar.MINUTE) % 5;
			cal.add(Calendar.MINUTE, (Minutes)*-1);
			if (Minutes>2) {
				cal.add(Calendar.MINUTE, 5);
			}
		}
	} 

	private void viewDateTime() {
		NumberFormat f = new DecimalFormat("00");
		// Shows day/month and hour:minute, two digits each, with no year. Calendar.MONTH is
		// zero-based, hence the +1: 3 March 09:05 shows "03/03" and "09:05".
		DateView.setText(f.format(cal.get(Calendar.DAY_OF_MONTH)) + "/" + f.format(cal.get(Calendar.MONTH)+1));
		TimeView.setText(f.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + f.format(cal.get(Calendar.MINUTE)));	   
	}

	public void startOpmerkingen(){
		// The remarks dialog edits MoRE.ActivityInfoHolder.TextRemarks. OK copies the typed text
		// back, while Cancel drops it; both hide the keyboard first.
		Dialog diag = new Dialog(UIContext);
		diag.setContentView(R.layout.remarks_dialog);
		diag.setTitle(MoRE.res.getString(R.string.button_EindeDienst) + " " + MoRE.res.getString(R.string.field_Opmerkingen));
		diag.getWindow().setBackgroundDrawableResource(R.color.more_blue);
	
		final EditText text1 = (EditText)diag.findViewById(R.id.editTextRemarks);
		text1.setText(MoRE.ActivityInfoHolder.TextRemarks);		
		
		final Dialog dialog = diag;
		Button buttonCancel = (Button)diag.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(text1);
				dialog.dismiss();
			}
		});
		Button buttonOK = (Button)diag.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				MoRE.ActivityInfoHolder.TextRemarks = text1.getText().toString();				
				hideKeyboard(text1);
				dialog.dismiss();
			}
		});
		
		diag.show();
		
		// The title size is changed after show(), once the title view exists.
		TextView textViewTitle = (TextView)diag.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
	    textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void hideKeyboard(View v) {
		v.getContext();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}		
	}

	/**
	 * The Timer thread only posts to handler, so cal and the text views are changed on the main
	 * thread where handler was created.
	 */
	public class updateTimeTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.post(runnable);
		}	    

		private Runnable runnable = new Runnable() {
			public void run() {
				cal.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
				viewDateTime();
			}    		
		};   
	}

	/**
	 * Each tick replaces cal with the current time, so stepping is never combined with this clock.
	 */
	public class updateActualTimeTimerTask extends TimerTask {
		@Override
		public void run() {
			handlerActualTime.post(runnable);
		}	    

		private Runnable runnable = new Runnable() {
			public void run() {
				cal.setTimeInMillis(System.currentTimeMillis());
				viewDateTime();
			}    		
		};   
	}

	private void saveMoREPreferences() {
	}

	private void storeEditFields() {
	}

}
