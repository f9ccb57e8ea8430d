/*
 * Lets the user set the start and end moment of a break, then save it as finished, keep it as
 * unfinished, or discard it, all through the shared MoRE.ActivityInfoHolder record. The two times
 * live in the Calendar fields calStart and calEnd. They are filled from saved instance state, from
 * the holder, or from the current clock on first use. Every change is pushed to the read-only date
 * and time fields by viewDateTimeStart and viewDateTimeEnd. When time adjustment is allowed, taps
 * move a time by 5 minutes and holding a fast button runs a Timer whose ticks are posted to the
 * main thread; otherwise a one-second Timer keeps the end time on the clock. Saving runs in
 * HandleSaveTask off the main thread, and its completion always closes the screen with
 * RESULT_CANCELED.
 */
package adlog.more.transport;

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

public class BreakAct extends Activity {
	/**
	 * LOG_SOURCE prefixes the MoRE.logMemoryData entries, while LOG_DEBUG prefixes the
	 * MoRE.writeToLog entries made by HandleSaveTask.
	 */
	private static final String LOG_SOURCE = BreakAct.class.getSimpleName() + ": ";
	private static final String LOG_DEBUG = "[DEBUG]" + BreakAct.class.getSimpleName() + ": ";

    TextView ScreenTitle;
	EditText TimeStartView, DateStartView, TimeEndView, DateEndView;
	TextView StartView, EndView;
	ImageButton imageButtonPrevStartTime, imageButtonNextStartTime, imageButtonPrevEndTime,
				imageButtonNextEndTime, imageButtonPrevStartTimeFast, imageButtonNextStartTimeFast,
				imageButtonPrevEndTimeFast, imageButtonNextEndTimeFast;
	Button buttonOK;
	Button buttonRemarks;
	Button buttonMediaFiles;
	Button buttonPrevScreen;

	ImageView imgClock;
    AnimationDrawable aniClock;

    /**
     * Stays null until it is set from saved state, from ActivityInfoHolder.StartDTT or EndDTT, or
     * by initDateTimeStart or initDateTimeEnd. The view methods and the timer runnables read these
     * calendars without a null check, so they may only run after one of those has happened.
     */
    private Calendar calStart = null;
    private Calendar calEnd = null;
    /**
     * True means the time has not been chosen yet. The first press on a button for that time then
     * fills it with the current time instead of shifting it. While the start flag is true, the end
     * buttons stay disabled.
     */
    private boolean InitializeDateTimeStart = true;
    private boolean InitializeDateTimeEnd = true;
    String TextRemarks = "";

	/**
	 * Created in onCreate and replaced by startProcessSave. finishedProcessSave dismisses
	 * whichever instance is current, so there is an object to dismiss even on the OK path, which
	 * never calls startProcessSave.
	 */
	private ProgressDialog progressDialog;
    Context UIContext=null;

    /**
     * The one-second clock is built only when time adjustment is off, and onDestroy cancels it.
     */
    Timer timerActualTime = null;
    updateActualTimeTimerTask updActualTimeTimerTask;
	/**
	 * Both Handlers are built during activity construction on the main thread. Runnables posted
	 * from the Timer threads therefore run on the main thread, where the calendars and views are
	 * changed.
	 */
	Handler handlerActualTime = new Handler();

    /**
     * This fast-adjust state is shared by all four fast buttons, and timerStarted allows one timer
     * at a time. signIncrement is -1 or +1 and sets the direction. startDateTime and endDateTime
     * choose which calendar each tick changes.
     */
    updateTimeTimerTask updTimeTimerTask;
	Timer timerStopTime = null;
	Handler handler = new Handler();
	boolean timerStarted = false;
	int signIncrement = 0;
	boolean startDateTime = false;
	boolean endDateTime = false;

	private View.OnClickListener buttonOKListener = new View.OnClickListener() {
		public void onClick(View v) {
			// validateAndSave checks the fields first, so an invalid entry only shows a dialog and
			// the screen stays open.
			validateAndSave(v);
		}
	};

	private View.OnClickListener buttonRemarksListener = new View.OnClickListener() {
		public void onClick(View v) {
			startOpmerkingen();
		}
	};

	private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			// The media button is enabled only when MoRE.ModuleMedia is set, as done in
			// setScreenObjects. The extra STARTEDFROM is passed as -1.
			intent.setClass(BreakAct.this, MediaOverview.class);

	        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			intent.putExtra("STARTEDFROM", -1);
			startActivity(intent);
		}
	};

	private Button.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaving through this button asks whether to keep or discard the data. The back key,
			// in onBackPressed, closes the screen without asking.
			handleSaveYesNo(v.getContext());
		}
	};

	private View.OnClickListener buttonPrevStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The first tap on an unset start only fills in the rounded current time and does not
			// shift it. Later taps subtract 5 minutes, so 10:15 becomes 10:10. Calendar.add
			// carries across midnight, so 00:03 becomes 23:58 of the previous day.
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			else {
				calStart.add(Calendar.MINUTE, -5);
				viewDateTimeStart();
			}

		}
	};

	private View.OnClickListener buttonNextStartTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Works the same way as the previous-start listener, except that later taps add 5
			// minutes, so 10:15 becomes 10:20.
			if (InitializeDateTimeStart) {
				initDateTimeStart();
				viewDateTimeStart();
			}
			else {
				calStart.add(Calendar.MINUTE, 5);
				viewDateTimeStart();
			}

		}
	};

	private View.OnClickListener buttonPrevEndTimeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// This is the end-time counterpart. It stays unusable until the start is set, because
			// setScreenObjects disables it and only initDateTimeStart enables it again.
			if (InitializeDateTimeEnd) {
				initDateTimeEnd();
				viewDateTimeEnd();
			}
			else {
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
			}
			else {
				calEnd.add(Calendar.MINUTE, 5);
				viewDateTimeEnd();
			}
		}
	};

	/**
	 * Fires on every touch event of the press, including the first one. The timerStarted guard
	 * keeps a held press to a single repeating timer. Returning false leaves the event unconsumed,
	 * so the matching click listener still runs on release. The release or a cancel of the press
	 * stops the timer through that listener.
	 */
	private View.OnTouchListener buttonOnTouchPrevStartTimeFastListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevStartTimeFastListener.onClick(v);
				return false;
			}
	        // A held press on an unset start sets the start first, so the first tick, which runs
	        // right away, never adds to a null calStart.
	        if (InitializeDateTimeStart) {
	        	initDateTimeStart();
    			viewDateTimeStart();
	        }
    		if (!timerStarted) {
    	        // A negative sign with startDateTime true makes each tick move the start back by
    	        // MoRE.FastUpdateValueMin minutes.
    	        signIncrement = -1;
    	        startDateTime = true;
    	        endDateTime = false;

    	        timerStopTime = new Timer();
    	        updTimeTimerTask = new updateTimeTimerTask();
    	        // With delay 0 the first step is posted at once, and then one step follows every
    	        // MoRE.FastUpdateStepsMs milliseconds while the button is held.
    	        timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
    	        timerStarted = true;
    		}
			return false;
		}
	};

	private View.OnClickListener buttonPrevStartTimeFastListener = new View.OnClickListener() {
		public void onClick(View v) {
        	// A cancelled Timer cannot schedule again, so this discards it. The next press builds
        	// a fresh Timer and a fresh task.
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
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextStartTimeFastListener.onClick(v);
				return false;
			}
	        if (InitializeDateTimeStart) {
	        	initDateTimeStart();
    			viewDateTimeStart();
	        }
    		if (!timerStarted) {
    	        // This mirrors the previous-start listener with a positive sign, so holding the
    	        // button moves the start forward.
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
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonPrevEndTimeFastListener.onClick(v);
				return false;
			}
	        // The end side sets only the end on first use. The fast end buttons become enabled
	        // only after the start has been set.
	        if (InitializeDateTimeEnd) {
	        	initDateTimeEnd();
    			viewDateTimeEnd();
	        }
    		if (!timerStarted) {
    	        // Setting endDateTime and clearing startDateTime means the shared tick changes
    	        // only calEnd, moving it backwards.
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
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				buttonNextEndTimeFastListener.onClick(v);
				return false;
			}
	        if (InitializeDateTimeEnd) {
	        	initDateTimeEnd();
    			viewDateTimeEnd();
	        }
    		if (!timerStarted) {
    	        // A positive sign on the end calendar moves the end forward for each tick while
    	        // the button is held.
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
        	// Same stop logic as the other fast buttons. Because the timer fields are shared,
        	// releasing any fast button stops whichever timer is running.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");

		// The order matters. initVars has to fill the calendars and flags before setScreenObjects
		// reads InitializeDateTimeStart to enable or disable the end buttons. setDateTimeModus
		// needs the views that setScreenObjects looked up.
		super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("PAUZE");
        setContentView(R.layout.breakact);
        initVars(savedInstanceState);
        setScreenObjects();
        setDateTimeModus();

        // UIContext is used later by startProcessSave and startOpmerkingen to build their dialogs.
        UIContext=this;
        progressDialog = new ProgressDialog(this);

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Times are stored only when set. initVars treats a missing key, which Bundle.getLong
		// reads as 0, as meaning no value.
		storeEditFields();
		if (calStart != null)
			outState.putLong("calStart", calStart.getTimeInMillis());
		if (calEnd != null)
			outState.putLong("calEnd", calEnd.getTimeInMillis());
		outState.putBoolean("InitializeDateTimeStart", InitializeDateTimeStart);
		outState.putBoolean("InitializeDateTimeEnd", InitializeDateTimeEnd);
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// The date and time fields are rebuilt from the calendars on each resume, including after
    	// a restore.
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

        // Cancelling and purging both timers stops any further ticks from being posted once the
        // activity is gone.
        if (updTimeTimerTask != null) {
        	updTimeTimerTask = null;
        }
        if (timerStopTime != null) {
        	timerStopTime.cancel();
        	timerStopTime.purge();
        }
        timerStarted = false;

		// updActualTimeTimerTask and timerActualTime are created together in setDateTimeModus, so
		// a set task means there is a timer to cancel.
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
		// Nothing is stored here. The result has the same code and action that HandleSaveTask sets
		// after a save.
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
    }

	private void initVars(Bundle state) {
		// Saved instance state takes priority over the holder. For example, a start the user
		// adjusted before a rotation wins over the StartDTT already stored in
		// MoRE.ActivityInfoHolder.
		if (state != null && state.getLong("calStart") != 0) {
			calStart = Calendar.getInstance();
			calStart.setTimeInMillis(state.getLong("calStart"));	// start date time van vorige sessie in gekomen
		}
		else {
	        // A start already recorded in the holder counts as chosen, so the first tap on a start
	        // button shifts it instead of resetting it to the current time.
	        if (MoRE.ActivityInfoHolder.StartDTT != 0) {
				calStart = Calendar.getInstance();
				calStart.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);	// start date time van huidige sessie in gekomen
	        	InitializeDateTimeStart = false;
	        }
		}
		if (state != null  && state.getLong("calEnd") != 0) {
			calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(state.getLong("calEnd"));	// end date time van vorige sessie in gekomen
		}
		else {
	        if (MoRE.ActivityInfoHolder.EndDTT != 0) {
				calEnd = Calendar.getInstance();
				calEnd.setTimeInMillis(MoRE.ActivityInfoHolder.EndDTT);	// end date time van huidige sessie in gekomen
	        	InitializeDateTimeEnd = false;
	        }
		}
		// When there is state, both flags are taken from it and replace anything set above. A
		// missing key reads as false, so a restored screen treats the times as already chosen.
		InitializeDateTimeStart = state != null ? state.getBoolean("InitializeDateTimeStart") : InitializeDateTimeStart;
		InitializeDateTimeEnd = state != null ? state.getBoolean("InitializeDateTimeEnd") : InitializeDateTimeEnd;
	}

	private void setScreenObjects() {
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		TimeStartView = (EditText) findViewById(R.id.editTextTime);
		DateStartView = (EditText) findViewById(R.id.editTextDate);
		StartView = (TextView) findViewById(R.id.textViewStart);
		TimeEndView = (EditText) findViewById(R.id.editTextTimeEnd);
		DateEndView = (EditText) findViewById(R.id.editTextDateEnd);
		EndView = (TextView) findViewById(R.id.textViewEnd);
		imageButtonPrevStartTime = (ImageButton) findViewById(R.id.imageButtonPrevTime);
		imageButtonNextStartTime = (ImageButton) findViewById(R.id.imageButtonNextTime);
		imageButtonPrevEndTime = (ImageButton) findViewById(R.id.imageButtonPrevEndTime);
		imageButtonNextEndTime = (ImageButton) findViewById(R.id.imageButtonNextEndTime);

		imageButtonPrevStartTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevTimeFast);
		imageButtonNextStartTimeFast = (ImageButton) findViewById(R.id.imageButtonNextTimeFast);
		imageButtonPrevEndTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevEndTimeFast);
		imageButtonNextEndTimeFast = (ImageButton) findViewById(R.id.imageButtonNextEndTimeFast);

        // A known start unlocks the two 5-minute end buttons. An unknown start disables all four
        // end buttons until initDateTimeStart enables them.
        if (!InitializeDateTimeStart) {
    		imageButtonPrevEndTime.setEnabled(true);
    		imageButtonNextEndTime.setEnabled(true);
        }
        else {
    		imageButtonPrevEndTime.setEnabled(false);
    		imageButtonNextEndTime.setEnabled(false);
    		imageButtonPrevEndTimeFast.setEnabled(false);
    		imageButtonNextEndTimeFast.setEnabled(false);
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

		buttonOK = (Button) findViewById(R.id.iButtonOK);
		buttonRemarks = (Button) findViewById(R.id.buttonRemarks);
		buttonMediaFiles = (Button) findViewById(R.id.buttonAddMedia);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);

		imgClock = (ImageView) findViewById(R.id.imageViewAniClock);
		imgClock.setBackgroundResource(R.drawable.aniclock);
		aniClock = (AnimationDrawable) imgClock.getBackground();

		// The four date and time fields are display-only and change only through the buttons and
		// timers.
		buttonMediaFiles.setEnabled(MoRE.ModuleMedia);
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

	private void setDateTimeModus() {
		// without time adjustment: hide the adjust buttons and keep the end time running with the clock

        if (!MoRE.screenItemPauze_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
    		imageButtonPrevStartTime.setVisibility(View.GONE);
    		imageButtonNextStartTime.setVisibility(View.GONE);
    		imageButtonPrevStartTimeFast.setVisibility(View.GONE);
    		imageButtonNextStartTimeFast.setVisibility(View.GONE);
    		imageButtonPrevEndTime.setVisibility(View.GONE);
    		imageButtonNextEndTime.setVisibility(View.GONE);
    		imageButtonPrevEndTimeFast.setVisibility(View.GONE);
    		imageButtonNextEndTimeFast.setVisibility(View.GONE);
	        // A start already recorded in the holder is kept. Otherwise the start becomes the
	        // current time, which is not rounded in this mode.
	        if (MoRE.ActivityInfoHolder.StartDTT == 0) {
	            initDateTimeStart();
	        }
	        // This runs before the clock timer is scheduled, because each tick writes into calEnd.
	        initDateTimeEnd();

			imgClock.setVisibility(View.VISIBLE);
		    timerActualTime = new Timer();
		    updActualTimeTimerTask = new updateActualTimeTimerTask();
		    // The first tick fires immediately and then once per second, setting the end to the
		    // current time each time.
		    timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);

        }
        else {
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
        // This runs on every focus change. The AnimationDrawable can start here because the window
        // is attached by then, unlike in onCreate.
        aniClock.start();
    }

    private void displayInfo() {
		String Title = "";
		// The title counter is fixed at 1/1.
		Title = MoRE.res.getString(R.string.screen_Pauze) + " " + 1 + "/" + 1;
        ScreenTitle.setText(Title);

        if (calStart != null) {
        	viewDateTimeStart();
        }
        else {
            DateStartView.setText("");
            TimeStartView.setText("");
        }
        if (calEnd != null) {
        	viewDateTimeEnd();
        }
        else {
            DateEndView.setText("");
            TimeEndView.setText("");
        }
    }

	private void validateAndSave(View v) {
		int foutFnd = 0;
		String strFout = "";

		// Date mandatory
		storeEditFields();
        // Both checks set the same message, so one dialog covers an empty start, an empty end, or
        // both.
        if ("".equalsIgnoreCase(DateStartView.getText().toString())) {
			foutFnd = 1;
			strFout = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		}
		// Date mandatory
        if ("".equalsIgnoreCase(DateEndView.getText().toString())) {
			foutFnd = 1;
			strFout = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
		}

		if (foutFnd != 0) {
			Context context = v.getContext();
			String dialogTitle = new String(strFout);

			AlertDialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.alert_error)
				.setTitle(dialogTitle)
				.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
				})
				.create();
			// The dialog is resized after show() because its title view and buttons exist only
			// once it is shown.
			dialog.show();
	        // Enlarge Title fonts
	        int alertTitle = MoRE.res.getIdentifier("alertTitle", "id", "android");
	        TextView textView = (TextView) dialog.findViewById(alertTitle);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			// set font button
			Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
	        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else {
			// Equal start and end times pass. Only an end strictly before the start is rejected.
			if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
				Context context = v.getContext();
				AlertDialog dialog = new AlertDialog.Builder(context)
					.setIcon(R.drawable.alert_error)
					.setTitle(R.string.dialog_title_EindDatumTijdKleinerBegin)
					.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
					})
					.create();
				dialog.show();
		        // Enlarge Title fonts
		        int alertTitle = MoRE.res.getIdentifier("alertTitle", "id", "android");
		        TextView textView = (TextView) dialog.findViewById(alertTitle);
		        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
				// set font button
				Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			} else {
				// JA with FINISHED makes HandleSaveTask store both times and mark the break as
				// finished.
				HandleSaveTask saveTask = new HandleSaveTask();
				String[] params = { "JA", "FINISHED" };
				saveTask.execute(params);
			}
		}
	}

	private void initDateTimeStart() {
		if (InitializeDateTimeStart) {
			// Clearing the flag first makes later taps shift the time instead of setting it again.
			InitializeDateTimeStart = false;
			// createDateTime for start
	        calStart = Calendar.getInstance();
		if (MoRE.screenItemPauze_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
			// round to the nearest multiple of 5 minutes
			int min5 = (calStart.get(Calendar.MINUTE) % 5);
			calStart.add(Calendar.MINUTE, min5 * -1);
			if (min5 > 2) {
				calStart.add(Calendar.MINUTE, 5);
			}
        }

    		// Now that a start exists, all four end buttons are enabled.
    		imageButtonPrevEndTime.setEnabled(true);
    		imageButtonNextEndTime.setEnabled(true);

    		imageButtonPrevEndTimeFast.setEnabled(true);
    		imageButtonNextEndTimeFast.setEnabled(true);
		}
	}


	private void viewDateTimeStart() {
		// Make formatter class
		NumberFormat formatter = new DecimalFormat("00");

	        // Process date
	        String strDate = formatter.format(calStart.get(Calendar.DAY_OF_MONTH)) + "/" + formatter.format(calStart.get(Calendar.MONTH) + 1);
	        // Process time
	        String strTime = formatter.format(calStart.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(calStart.get(Calendar.MINUTE));
	        DateStartView.setText(strDate);
	        TimeStartView.setText(strTime);
	}

	private void initDateTimeEnd() {
		// Unlike the start version, this does not change any button state.
		if (InitializeDateTimeEnd) {
			InitializeDateTimeEnd = false;
			// createDateTime for end
	        calEnd = Calendar.getInstance();
		if (MoRE.screenItemPauze_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
			// round to the nearest multiple of 5 minutes
			int min5 = (calEnd.get(Calendar.MINUTE) % 5);
			calEnd.add(Calendar.MINUTE, min5 * -1);
			if (min5 > 2) {
				calEnd.add(Calendar.MINUTE, 5);
			}
        }

		}
	}

	private void viewDateTimeEnd() {
		// Make formatter class
		NumberFormat formatter = new DecimalFormat("00");

	        // Process date
	        String strDate = formatter.format(calEnd.get(Calendar.DAY_OF_MONTH)) + "/" + formatter.format(calEnd.get(Calendar.MONTH) + 1);
	        // Process time
	        String strTime = formatter.format(calEnd.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(calEnd.get(Calendar.MINUTE));
	        DateEndView.setText(strDate);
	        TimeEndView.setText(strTime);
	}

    public void handleSaveYesNo(Context context) {
    	        AlertDialog dialog = new AlertDialog.Builder(context)
    	            .setIcon(R.drawable.alert_question)
    	            .setTitle(R.string.dialog_title_GegevensBewaren)
    	            .setMessage(R.string.dialog_text_GegevensBewaren)
					.setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Save gegevens
								HandleSaveTask saveTask = new HandleSaveTask();

								// The progress dialog is shown before the task starts, and
								// onPostExecute dismisses it.
								startProcessSave();
								// NOTFINISHED stores the start but leaves EndDTT unchanged, so the
								// break stays open.
								String[] params = { "JA", "NOTFINISHED" };
								saveTask.execute(params);
							}
					})
					.setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
	    	                	// Clear objects
								HandleSaveTask saveTask = new HandleSaveTask();

								startProcessSave();
								// NEE deletes the stored record when it has an ID and then clears
								// the log data in MoRE. The screen closes the same way as after a
								// save.
								String[] params = { "NEE", "NOTFINISHED" };
								saveTask.execute(params);
							}
					})
    	            .create();
    	        dialog.show();
    	        // Enlarge Title fonts
    	        int alertTitle = MoRE.res.getIdentifier("alertTitle", "id", "android");
    	        TextView textView = (TextView) dialog.findViewById(alertTitle);
    	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    	        // set font message
    	        TextView textViewMessage = (TextView) dialog.findViewById(android.R.id.message);
    	        textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    			// set font buttons
    			Button button1 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    	        button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    			Button button2 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
    	        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

    public void startProcessSave() {
        runOnUiThread(new Runnable() {
            public void run() {
				// The show call runs on the UI thread, and the new dialog replaces the instance
				// created in onCreate.
				progressDialog = ProgressDialog.show(UIContext, "",
						(CharSequence) MoRE.res.getString(R.string.dialog_text_ProgressSave));
            }
        });
    }

    public void finishedProcessSave() {
        runOnUiThread(new Runnable() {
            public void run() {
				// This dismisses the current progressDialog, so it depends on the dialog that
				// startProcessSave or onCreate last assigned.
				progressDialog.dismiss();
            }
        });
    }

	public void startOpmerkingen() {
		// Dialog met EditText voor de Opmerkingen opstarten
		final Dialog dialog = new Dialog(UIContext);
		dialog.setContentView(R.layout.remarks_dialog);
		String dialogTitle = MoRE.res.getString(R.string.button_Pauze) + " " + MoRE.res.getString(R.string.field_Opmerkingen);
		dialog.setTitle(dialogTitle);
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);
		final EditText editTextRemarks = (EditText) dialog.findViewById(R.id.editTextRemarks);
		// The dialog edits MoRE.ActivityInfoHolder.TextRemarks directly, not the TextRemarks field
		// of this class.
		editTextRemarks.setText(MoRE.ActivityInfoHolder.TextRemarks);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		final Button btnOK = (Button) dialog.findViewById(R.id.buttonOK);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(editTextRemarks);
				// Cancel dismisses without writing, so edits made in the dialog are lost.
				dialog.dismiss();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save opmerking text in ActivityInfoHolder
				MoRE.ActivityInfoHolder.TextRemarks = editTextRemarks.getText().toString();
				hideKeyboard(editTextRemarks);
				dialog.dismiss();
			}
		});
		dialog.show();
        // Enlarge Title fonts
        int alertTitle = MoRE.res.getIdentifier("title", "id", "android");
        TextView textView = (TextView) dialog.findViewById(alertTitle);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void hideKeyboard(View v) {
        Context ctx = v.getContext();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
        	// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	private void buildScreenLayout() {
	}

	private void storeEditFields() {
	}

	public class updateTimeTimerTask extends TimerTask {
		public void run() {
            // The tick runs on a Timer thread, so it only posts the runnable. The calendar and
            // view changes happen on the main thread through handler.
            handler.post(runnable);
		}

		private Runnable runnable = new Runnable() {
		    public void run(){
		        if (startDateTime)
		        {
					// Each tick adds signIncrement times MoRE.FastUpdateValueMin minutes. A sign
					// of -1 moves the time back, and Calendar.add carries the change across hours
					// and days.
					calStart.add(Calendar.MINUTE, (signIncrement * MoRE.FastUpdateValueMin));
					viewDateTimeStart();
		        }
		        // startDateTime and endDateTime are set as opposite values by the fast listeners,
		        // so each tick changes only one calendar.
		        if (endDateTime)
		        {
					calEnd.add(Calendar.MINUTE, (signIncrement * MoRE.FastUpdateValueMin));
					viewDateTimeEnd();
		        }

		    }
		};
	}

	public class updateActualTimeTimerTask extends TimerTask {
		public void run() {
			handlerActualTime.post(runnable);
		}

		private Runnable runnable = new Runnable() {
		    public void run(){
		        // The end follows the raw current time in milliseconds, with no rounding.
		        calEnd.setTimeInMillis(System.currentTimeMillis());
		        viewDateTimeEnd();
		    }
		};
	}

	private class HandleSaveTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is "JA" or "NEE", and params[1] is "FINISHED" or "NOTFINISHED". Both
			// values are always supplied by the callers in this class.
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground param[0]=" + params[0] + " param[1]=" + params[1]);

			if (params[0].equalsIgnoreCase("JA"))
			{
				// Only the exact text FINISHED, compared without regard to case, marks the break
				// as finished. NOTFINISHED gives false.
				MoRE.ActivityInfoHolder.finished = params[1].equalsIgnoreCase("FINISHED");
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread finished=" + MoRE.ActivityInfoHolder.finished);
				MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);
				// A null calStart falls back to the current time, so StartDTT is never left unset
				// on this path.
				MoRE.ActivityInfoHolder.StartDTT = (calStart != null ? calStart.getTimeInMillis() : System.currentTimeMillis());
				if (MoRE.ActivityInfoHolder.finished)
				{
					// The end is written only for a finished break. validateAndSave has already
					// checked that the end is not before the start.
					MoRE.ActivityInfoHolder.EndDTT = calEnd.getTimeInMillis();
				}
				MoRE.getInstance().storeActLogData();
			}
			if (params[0].equalsIgnoreCase("NEE"))
			{
				// An ID of 0 means no stored record, so only the in-memory data is cleared.
				if (MoRE.ActivityInfoHolder.ID != 0)
				{
					MoRE.getInstance().deleteActLogData(null);
				}
				MoRE.getInstance().clearLogData();
			}

			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");
			// The returned value is passed to onPostExecute, which does not use it.
			return params[0];
		}

		@Override
		protected void onPostExecute(String returnData) {
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");
			// This runs on the UI thread after either branch, dismisses the progress dialog, and
			// closes the screen with RESULT_CANCELED and the action CANCELED.
			finishedProcessSave();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");
			finish();
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
	}

}
