/*
 * Lets the driver confirm the moment a trip begins or ends, and records it as a finished activity.
 * onCreate reads SCREENCONTEXT, restores or seeds cal in initVars, binds the views and starts a
 * one-second timer that keeps cal and the date and time fields on the current clock. The Timer
 * tasks post their work to Handlers, so cal and the views change on the UI thread. On OK,
 * validateAndSave copies the trip identifiers and cal into MoRE.ActivityInfoHolder, stores the log
 * entry, marks the trip action FINISHED and returns RESULT_OK. Back and Prev return
 * RESULT_CANCELED, and a remarks dialog edits ActivityInfoHolder.TextRemarks in place.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class vltStartEndTrip extends Activity {
	
	private static final String LOG_SOURCE = vltStartEndTrip.class.getSimpleName() + ": ";
	
	private SharedPreferences Prefs;
	
	TextView ScreenTitle;

	EditText  TimeView;
	EditText  DateView;
	TextView  StartView;
	Button 	  buttonPrevScreen,
			  buttonOK,
			  buttonMediaFiles,
			  buttonRemarks,
			  buttonPrevTime,
			  buttonNextTime,
			  buttonPrevTimeFast,
			  buttonNextTimeFast;
	ImageView imgClock;
	AnimationDrawable aniClock;
	
	
    /**
     * The moment shown on screen and stored on OK; it stays null until initVars or initDateTime
     * sets it, and displayInfo blanks both fields while it is null.
     */
    private Calendar    cal             = null;
    /**
     * True while cal still has to be seeded from the clock by initDateTime, which clears it; it is
     * false when a StartDTT is already held in ActivityInfoHolder.
     */
    private boolean     InitializeDateTime = true;
	
	NumberFormat		nf       = NumberFormat.getInstance();
	
	Context UI 				 = null;
	Context UIContext  		 = null;
	boolean Continue         = false;
	String  ScreenContext    = "";
	
	String[] columnsTruck = new String[]{  	
			"_id",
			"truckid", 
			"description"	};
	Uri mPDATruck   = MoREContentProvider.CONTENT_URIPDATRUCK;
	Cursor cursorTrucks = null;
	Timer timerActualTime = null;
	Handler  handlerActualTime = new Handler();
	updateActualTimeTimerTask updActualTimeTimerTask;
	Timer timerStopTime = null;
	updateTimeTimerTask updTimeTimerTask;
	Handler  handler = new Handler();
	/**
	 * Set by the fast-step touch listeners and cleared by their click listeners and onDestroy, so
	 * the many touch events of one press start only one stepping Timer.
	 */
	boolean	timerStarted = false;
	/**
	 * Direction of fast stepping, -1 or +1; each tick adds signIncrement times
	 * MoRE.FastUpdateValueMin minutes to cal.
	 */
	int  		signIncrement = 0; 
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		
		getMoREPreferences();

		/* Apply taskbar and screen definition */
        MoRE.getInstance().applyScreenConfig(getWindow());

    	/* Get screen context */
		Bundle extras = getIntent().getExtras(); 
		// Callers pass BEGINRIT or EINDERIT, which displayInfo and validateAndSave compare
		// case-insensitively; any other value leaves the title without a prefix and ActivityId as
		// it was. The order below matters: initVars sets InitializeDateTime before
		// setDateTimeModus reads it, and the views must be bound before setDateTimeModus hides
		// buttons.
		ScreenContext = extras.getString("SCREENCONTEXT");
		
		/* Render screen */
    	setContentView(R.layout.vlt_startendtrip);

		/* Get variables */
		initVars(savedInstanceState);
		
	    /* Bind to the view */
	    setScreenObjects();
	    
	    /* Show the running clock */
	    setDateTimeModus();
	
	    // startOpmerkingen builds its dialog on UIContext; it is reached only from a button click,
	    // after onCreate has set this.
	    UIContext = this;
	    
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        storeEditFields();

        // Stored as epoch milliseconds; initVars treats 0 as absent because getLong returns 0 for
        // a missing key, so a null cal is simply not written.
        if (this.cal != null) { outState.putLong("cal", this.cal.getTimeInMillis()); }
        outState.putBoolean("InitializeDateTime", this.InitializeDateTime);
    }
    
    /** 
     * Initialize the variables
     * Restores from the bundle (if found there) 
     */
    private void initVars(Bundle savedInstanceState) {
	    // Restore order: a saved cal comes first, then a StartDTT already held in
	    // ActivityInfoHolder, which also marks cal as set; otherwise the flag asks initDateTime to
	    // seed cal from the clock.
	    if ((savedInstanceState != null) && (savedInstanceState.getLong("cal") != 0)) {
	    	this.cal = Calendar.getInstance();
	    	this.cal.setTimeInMillis(savedInstanceState.getLong("cal")); 
	    } else {
	    	if (MoRE.ActivityInfoHolder.StartDTT != 0) {
	    		this.cal = Calendar.getInstance();
	    		this.cal.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
	    		this.InitializeDateTime = false;
	    	} else {
	    		this.InitializeDateTime = true;
	    	} 
	    }

        // After a restart, the saved flag overrides whatever the branches above chose.
        this.InitializeDateTime = (savedInstanceState != null) ? savedInstanceState.getBoolean("InitializeDateTime") : this.InitializeDateTime;
    }

    /**
     * Get MoRE preferences 
     */
    private void getMoREPreferences() {
        // The preferences file name depends on MoRE.AppId; MODE_MULTI_PROCESS makes the file
        // reload from disk on this call, so writes made by other processes are seen.
        Prefs = getSharedPreferences("MoRE" + MoRE.AppId, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Save MoRE preferences 
     */
    private void saveMoREPreferences() {
    }

    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
	    displayInfo();
    }
    
    @Override
    public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		// The result Intent carries the action CANCELED, the same as the Prev button's.
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
            
        /* Store MoRE preferences */
        saveMoREPreferences();
            
    }
    
    
    @Override
    public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
    	super.onDestroy();
    	
        // Cancelling each Timer ends its thread, so no tick posts to a Handler after the activity
        // is gone; purge drops the cancelled tasks from the queue.
        if (this.updTimeTimerTask != null)   this.updTimeTimerTask   = null;
        if (this.timerStopTime != null)      {this.timerStopTime.cancel(); this.timerStopTime.purge();}
        this.timerStarted = false;
        if (this.updActualTimeTimerTask != null)   {
        	this.updActualTimeTimerTask   = null;
        	this.timerActualTime.cancel();
        	this.timerActualTime.purge();
        }
    	
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
    }

    
    /** 
     * Get refs to view objects for this screen
     */
    private void setScreenObjects() {
        this.ScreenTitle              	    = (TextView) findViewById(R.id.textViewScreenTitle);
        this.TimeView		        	    = (EditText) findViewById(R.id.editTextTime);
        this.DateView      			      	= (EditText) findViewById(R.id.editTextDate);
        this.StartView		                = (TextView) findViewById(R.id.textViewStart);
        
        buttonPrevTime                    	= (Button)   findViewById(R.id.buttonPrevTime);
        buttonNextTime                    	= (Button)   findViewById(R.id.buttonNextTime);
        buttonPrevTimeFast                	= (Button)   findViewById(R.id.buttonPrevTimeFast);
        buttonNextTimeFast                	= (Button)   findViewById(R.id.buttonNextTimeFast);
        buttonOK                        	= (Button)   findViewById(R.id.iButtonOK);
        buttonRemarks                     	= (Button)   findViewById(R.id.buttonRemarks);
        buttonMediaFiles                      = (Button)   findViewById(R.id.buttonAddMedia);
        buttonPrevScreen                  	= (Button)   findViewById(R.id.iButtonPrev);

        imgClock							= (ImageView)findViewById(R.id.imageViewAniClock);
        // The clock animation is the ImageView background; AnimationDrawable.start is left to
        // onWindowFocusChanged because it has no effect before the view is attached to a window.
        imgClock.setBackgroundResource(R.drawable.aniclock);
        aniClock = (AnimationDrawable)imgClock.getBackground();
        
        // The media button works only when MoRE.ModuleMedia is on.
        buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

        // Date and time are display-only; only viewDateTime changes their text.
        TimeView.setEnabled(false);
        DateView.setEnabled(false);

        /* Date / time variables */
        buttonPrevTime.setOnClickListener(buttonPrevTimeListener);
        buttonNextTime.setOnClickListener(buttonNextTimeListener);
        // Each fast button gets two listeners: the touch listener starts repeated stepping on
        // press, and on release or cancel it calls the matching click listener, which stops it.
        buttonPrevTimeFast.setOnTouchListener(buttonOnTouchPrevTimeFastListener);
        buttonPrevTimeFast.setOnClickListener(buttonPrevTimeFastListener);
        buttonNextTimeFast.setOnTouchListener(buttonOnTouchNextTimeFastListener);
        buttonNextTimeFast.setOnClickListener(buttonNextTimeFastListener);
        
        buttonOK.setOnClickListener(buttonOKListener);
        buttonRemarks.setOnClickListener(buttonRemarksListener);
        buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);
        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
    }
    
    
    
    /**
     * setDateTimeModus
     * Hides the time step buttons and shows the current time, updated every second
     */
    private void setDateTimeModus() {
    	// The step buttons are hidden in this mode, so the time follows the clock and is not
    	// adjusted by hand.
    	buttonPrevTime.setVisibility(View.GONE);
    	buttonNextTime.setVisibility(View.GONE);
    	buttonPrevTimeFast.setVisibility(View.GONE);
    	buttonNextTimeFast.setVisibility(View.GONE);
		/* Check date/time and set accuracy */
		initDateTime();
		imgClock.setVisibility(View.VISIBLE);
        timerActualTime = new Timer();
        updActualTimeTimerTask = new updateActualTimeTimerTask();
        // A delay of 0 runs the first tick at once and then every 1000 ms; each tick sets cal to
        // the current time, so a restored or seeded cal is replaced by now.
        timerActualTime.schedule(updActualTimeTimerTask, 0L, 1000L);
    }
    
 
    /* (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// This runs on every focus gain or loss; the window is attached by then, so the animation
    	// can start.
    	aniClock.start();
    }

  
    
    /**
     * Display info.
     */
    private void displayInfo() {
    	String Title = "";
    	
        // The title and the begin or end label follow the screen context; the suffix 1/1 marks a
        // single-step screen.
        if (ScreenContext.equalsIgnoreCase("BEGINRIT")) { 
        	Title = MoRE.res.getString(R.string.screen_BeginRit);
        	StartView.setText(R.string.field_Begin);
        }
        if (ScreenContext.equalsIgnoreCase("EINDERIT")) { 
        	Title = MoRE.res.getString(R.string.screen_EindeRit);
        	StartView.setText(R.string.field_Einde);
        }
        
        /* Compute step */
    	Title = Title + " 1" + "/" + "1";
        ScreenTitle.setText(Title);
	    // While cal is null both fields are blank, which is the condition validateAndSave checks.
	    if (this.cal != null) {
	    	viewDateTime();
		} else {
			DateView.setText("");
			TimeView.setText("");
		}
    }

    private void validateAndSave(final View v) {
		UI = v.getContext();
		int            ErrorFlag 		= 0;
		String   	   Title    		= "";
		String         Text             = "";
		
	    storeEditFields();
	    /* Perform voor-controle */
	    /* Check startdatum *************************************************/
	    if ("".equalsIgnoreCase(DateView.getText().toString()))  	    {
	    	Title = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
	    	ErrorFlag = 1;
	    } 
	    
	    if (ErrorFlag != 0 ) {
    		Text = Title;
        	Title = new String(Text);
    		
    	    Dialog dialog = new AlertDialog.Builder(v.getContext())
		    	.setIcon(R.drawable.alert_error)
			    .setTitle(Title)
			    .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) { /* User clicked OK */ }
                        })
				    .create();
      
			// Title and button text sizes are set after show, because the dialog's views exist
			// only once it is shown; alertTitle is looked up by name among the platform ids.
			dialog.show();
  	  		/* Set fontsize for title */
			TextView TitleV = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			TitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			// BUTTON1 is the older name for the positive button, here OK.
			Button Button2 = (Button) ((AlertDialog) dialog).getButton(Dialog.BUTTON1);
			Button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		} else {
    		/* Determine activityid */
            if (ScreenContext.equalsIgnoreCase("BEGINRIT")) { MoRE.ActivityInfoHolder.ActivityId = "BR";}
            // BEGINRIT maps to ActivityId BR and EINDERIT to ER.
            if (ScreenContext.equalsIgnoreCase("EINDERIT")) { MoRE.ActivityInfoHolder.ActivityId = "ER";}

            /* Fill activity info */
            MoRE.ActivityInfoHolder.DataSourceCode      = MoRE.TripActionInfoHolder.DataSourceCode;
            MoRE.ActivityInfoHolder.TripId              = MoRE.TripActionInfoHolder.TripId;
            MoRE.ActivityInfoHolder.TripActionId		= MoRE.TripActionInfoHolder.TripActionId;
            // Start and end get the same instant, so the logged activity has zero duration, e.g.
            // 07:30 for both.
            MoRE.ActivityInfoHolder.StartDTT            = this.cal.getTimeInMillis();
            MoRE.ActivityInfoHolder.EndDTT              = this.cal.getTimeInMillis();
            MoRE.ActivityInfoHolder.finished            = true;

            // The log entry is stored first; then the trip action with the same DataSourceCode,
            // TripId and TripActionId is marked FINISHED.
            MoRE.getInstance().storeActLogData();
            /* Update MoRE TripAction status */
            MoRE.getInstance().updateTripActionStatus(null, MoRE.TripActionInfoHolder.DataSourceCode, MoRE.TripActionInfoHolder.TripId, MoRE.TripActionInfoHolder.TripActionId, "FINISHED");
            saveMoREPreferences();
			Intent i = new Intent();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");     
			// RESULT_OK with an empty Intent, so the caller learns only that the step was
			// confirmed.
			setResult(RESULT_OK,i);
			finish();
		}
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * initDateTime
     */
    private void initDateTime() {
		/* Check date/time and round to the nearest 5 minutes */
        if (this.InitializeDateTime) {
        	// The flag is cleared first, so later step presses adjust cal instead of reseeding it.
        	this.InitializeDateTime = false;
        	
    	    this.cal = Calendar.getInstance();
            // Rounds to the nearest 5 minutes. At 10:17, m is 2, so 2 minutes come off, giving
            // 10:15. At 10:18, m is 3, so 3 come off and 5 are added, giving 10:20. At 10:58
            // Calendar.add carries the result to 11:00. Seconds are kept.
            int m = this.cal.get(Calendar.MINUTE) % 5;
            this.cal.add(Calendar.MINUTE, (m * -1));
            if (m > 2) this.cal.add(Calendar.MINUTE, 5);
        }
   }
    
	/**
     * Display recorddate/-time
     */
    private void viewDateTime() {
		// Two-digit padding: 5 March at 9:05 shows as 05/03 and 09:05. MONTH is zero-based, hence
		// the +1, and no year is shown.
		NumberFormat timeFormat = new DecimalFormat("00");
        	    
		DateView.setText(timeFormat.format(this.cal.get(Calendar.DAY_OF_MONTH)) + "/" + 
			      	     timeFormat.format(this.cal.get(Calendar.MONTH) + 1));
				 
		TimeView.setText(timeFormat.format(this.cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
			      	     timeFormat.format(this.cal.get(Calendar.MINUTE)));
	}
    
	private void storeEditFields() {
	}
    
    private View.OnClickListener buttonOKListener = new View.OnClickListener() {
        public void onClick(View v) {
			validateAndSave(v);
        }
    };

    private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent i = new Intent();
        	i.setClass(vltStartEndTrip.this, MediaOverview.class);
    		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());     
        	i.putExtra("STARTEDFROM", -1);
            startActivity(i);
        }
    };

    private View.OnClickListener buttonRemarksListener = new View.OnClickListener() {
        public void onClick(View v) {
        	startOpmerkingen();
        }
    };

    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");    		
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
        }
    };

    private View.OnClickListener buttonPrevTimeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The first press after startup only seeds and shows the rounded time; later presses
            // move cal back 5 minutes.
            if (vltStartEndTrip.this.InitializeDateTime) {   initDateTime(); viewDateTime();   }
            else                                 {  vltStartEndTrip.this.cal.add(Calendar.MINUTE, -5);   viewDateTime(); }
        }
    };

    private View.OnClickListener buttonNextTimeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Mirrors the previous-step listener, moving cal forward 5 minutes.
            if (vltStartEndTrip.this.InitializeDateTime) {   initDateTime(); viewDateTime();   }
            else                                 {  vltStartEndTrip.this.cal.add(Calendar.MINUTE, 5);   viewDateTime(); }
        }
    };

    private View.OnTouchListener buttonOnTouchPrevTimeFastListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Release or cancel ends the press, and the click listener stops the timer.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                buttonPrevTimeFastListener.onClick(v);
                return false;
            }
            // Seeding here means the timer task never adds to a null cal.
            if (vltStartEndTrip.this.InitializeDateTime) {   initDateTime(); viewDateTime();   }
            if (!vltStartEndTrip.this.timerStarted) {
            	vltStartEndTrip.this.signIncrement = -1;
                // A cancelled Timer cannot take new tasks, so each press creates a fresh Timer and
                // task.
                vltStartEndTrip.this.timerStopTime = new Timer();
                vltStartEndTrip.this.updTimeTimerTask = new updateTimeTimerTask();
                // Ticks start at once and repeat every MoRE.FastUpdateStepsMs milliseconds until
                // the release cancels them.
                vltStartEndTrip.this.timerStopTime.schedule(vltStartEndTrip.this.updTimeTimerTask, 0L, MoRE.FastUpdateStepsMs);
                vltStartEndTrip.this.timerStarted = true;
            }
            // Returning false leaves the event to the button. The release or cancel of the press
            // stops the timer through buttonPrevTimeFastListener above.
            return false;
        }
    };

    private View.OnClickListener buttonPrevTimeFastListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Acts only while a press is running; a click with no timer does nothing.
            if (vltStartEndTrip.this.timerStarted) {
            	if (vltStartEndTrip.this.updTimeTimerTask != null)   vltStartEndTrip.this.updTimeTimerTask = null;
            	vltStartEndTrip.this.timerStopTime.cancel();
            	vltStartEndTrip.this.timerStopTime.purge();
            	vltStartEndTrip.this.timerStarted = false;
            }
        }
    };
    
    private View.OnTouchListener buttonOnTouchNextTimeFastListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                buttonNextTimeFastListener.onClick(v);
                return false;
            }
            if (vltStartEndTrip.this.InitializeDateTime) {   initDateTime(); viewDateTime();   }
            if (!vltStartEndTrip.this.timerStarted) {
            	// Same as the fast-back touch listener, but stepping forward.
            	vltStartEndTrip.this.signIncrement = 1;
                vltStartEndTrip.this.timerStopTime = new Timer();
                vltStartEndTrip.this.updTimeTimerTask = new updateTimeTimerTask();
                vltStartEndTrip.this.timerStopTime.schedule(vltStartEndTrip.this.updTimeTimerTask, 0L, MoRE.FastUpdateStepsMs);
                vltStartEndTrip.this.timerStarted = true;
            }
            return false;
        }
    };
    private View.OnClickListener buttonNextTimeFastListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (vltStartEndTrip.this.timerStarted) {
            	if (vltStartEndTrip.this.updTimeTimerTask != null)   vltStartEndTrip.this.updTimeTimerTask = null;
            	vltStartEndTrip.this.timerStopTime.cancel();
            	vltStartEndTrip.this.timerStopTime.purge();
            	vltStartEndTrip.this.timerStarted = false;
            }
        }
    };
    
	/**
	 * startOpmerkingen
	 */
	public void startOpmerkingen() {
        final Dialog dialog = new Dialog(UIContext);
        dialog.setContentView(R.layout.remarks_dialog);
        // The same title text is used whether the screen begins or ends a trip.
        dialog.setTitle(MoRE.res.getString(R.string.button_BeginDienst) + " " + MoRE.res.getString(R.string.field_Opmerkingen));
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);
        final EditText  	   	  	  text = (EditText)dialog.findViewById(R.id.editTextRemarks);
		// Prefilled from the shared remarks; Cancel leaves TextRemarks unchanged, and OK
		// overwrites it.
		text.setText(MoRE.ActivityInfoHolder.TextRemarks);
        	
        Button buttonCancel = (Button)dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				// The keyboard is hidden before dismiss, while the field still has its
        				// window token.
        				hideKeyboard(text);
        				dialog.dismiss();
        			}   
        });

        Button buttonOK = (Button)dialog.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
        				hideKeyboard(text);
        				dialog.dismiss();
        			}   
        });

        dialog.show();
  	  	/* Set fontsize for title */
		TextView TitleV = (TextView) dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
		TitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
	
	public void hideKeyboard(View v) {
        v.getContext();
		// Hides the soft keyboard attached to v's window; HIDE_NOT_ALWAYS leaves it up if the user
		// opened it explicitly.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Fast-step tick: it runs on the Timer thread and posts to handler, which was created with the
	 * activity on the main thread, so cal and the fields change there.
	 */
	public class updateTimeTimerTask extends TimerTask {
	    public void run() {
	    	handler.post(runnable);					// post allows to access obejcts from run indirectly
	    }
	    
        private Runnable runnable = new Runnable() {
	    	   public void run() { 
	    		   // With a step of 5 minutes and signIncrement -1, a tick takes 10:20 to 10:15.
	    		   cal.add(Calendar.MINUTE, (signIncrement * MoRE.FastUpdateValueMin));
	    		   viewDateTime();
	    	   }
	   };

	}
	
	/**
	 * Per-second tick started by setDateTimeModus, posted to handlerActualTime for the same
	 * reason.
	 */
	public class updateActualTimeTimerTask extends TimerTask {
	    public void run() {
	    	handlerActualTime.post(runnable);					// post allows to access obejcts from run indirectly
	    }
	    
        private Runnable runnable = new Runnable() {
	    	   public void run() { 
	    		   // Overwrites cal with the wall clock, which drops any rounding or stepping done
	    		   // before.
	    		   cal.setTimeInMillis(System.currentTimeMillis());
	    		   viewDateTime();
	    	   }
	   };

	}

}
