/*
 * Collects an odometer reading and a start date/time, checks them, and on success writes them into
 * MoRE.ActivityInfoHolder and finishes with RESULT_OK; the back key or the previous-screen button
 * finishes with RESULT_CANCELED. onCreate loads preferences, restores km and time in initVars,
 * binds the views, and then picks the time mode. In the first mode the time follows the device
 * clock, with a Timer refreshing it every second. In the second mode the driver moves it with
 * buttons, in 5-minute steps or in repeated steps while a fast button is held. The field cal is
 * the single value that every display, timer and save path reads. Timer work is posted to Handlers
 * so that cal and the views change only on the main thread.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoRENumberTextWatcher;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class StartService extends Activity {

    /**
     * Prefix for each logMemoryData entry written here, so the lifecycle steps and user actions in
     * the log can be traced to this screen.
     */
    private static final String LOG_SOURCE =  StartService.class.getSimpleName() + ": ";

    TextView ScreenTitle;
	EditText KMView;
	EditText TimeView;
	EditText DateView;
    TextView StartView;
    TextView textViewKM;
    ImageButton imageButtonPrevTime;
    ImageButton imageButtonNextTime;
    ImageButton imageButtonPrevTimeFast;
    ImageButton imageButtonNextTimeFast;
    Button buttonOK;
    Button buttonRemarks;
    Button buttonMediaFiles;
    Button buttonPrevScreen;
    ImageView imgClock;
    MoRENumberTextWatcher KMStandNumberTextWatcher = null;
    AnimationDrawable aniClock;
    private SharedPreferences Prefs;
    /**
     * Null until initVars restores it or initDateTime seeds it; displayInfo, validateAndSave and
     * both timer tasks read it.
     */
    private Calendar cal = null;
    /**
     * True while cal still needs seeding with the rounded current time; the first time-button
     * press then only seeds cal and does not step it.
     */
    private boolean InitializeDateTime = true;
    /**
     * Locale-default number format, used only to render both km values in the deviation
     * confirmation text.
     */
    NumberFormat nf = NumberFormat.getInstance();

    /**
     * UI is set from the OK button's view in validateAndSave; UIContext is set at the end of
     * onCreate and serves as the context of the remarks dialog.
     */
    Context UI = null;
    Context UIContext = null;

    boolean Continue = false;
    String[] columnsTruck = {"_id", "truckid", "description"};
    Uri mPDATruck = MoREContentProvider.CONTENT_URIPDATRUCK;
	Cursor cursorTrucks = null;

    Timer timerActualTime = null;
    /**
     * Both handlers are created with the activity on the main thread, so the Runnables that the
     * timer tasks post run there and not on a Timer thread.
     */
    Handler handlerActualTime = new Handler();
    updateActualTimeTimerTask updActualTimeTimerTask;
    Timer timerStopTime = null;
    Handler handler = new Handler();
    updateTimeTimerTask updTimeTimerTask;
    /**
     * Shared by both fast buttons, so at most one repeating step timer exists at a time;
     * signIncrement (-1 or 1) gives its direction.
     */
    boolean  timerStarted = false;
    int signIncrement = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);
        
        getMoREPreferences();

        MoRE.getInstance().applyScreenConfig(getWindow());
        MoRE.getInstance().getScreenItemsInfo("BEGINDIENST");
        setContentView(R.layout.start_end_service);

        // Must run before setDateTimeModus, which seeds cal only while InitializeDateTime is still
        // true, and before onResume's displayInfo reads MoRE.KMStand and cal.
        initVars(savedInstanceState);
        
        setScreenObjects();
        setDateTimeModus();
        // Set last; startOpmerkingen uses it as the context for the remarks dialog.
        UIContext = this;
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }
    
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		storeEditFields();
		// The km saved is MoRE.KMStand, not the field text. A null cal is not saved, and the
		// missing key reads back as 0, which initVars treats as no saved time.
		savedInstanceState.putInt("KMStand", MoRE.KMStand);
   	    if (cal != null) {
   	        savedInstanceState.putLong("cal", cal.getTimeInMillis());
        }
        savedInstanceState.putBoolean("InitializeDateTime", InitializeDateTime);
	}    
	

	@Override
	public void onResume()
	{  
		super.onResume();  
		// Refreshes the title, km and date/time each time the screen comes back to the foreground,
		// including after MediaOverview closes.
		displayInfo();
		
	}
	
	@Override
    public void onBackPressed(){
	       MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");

	       // Writes nothing into ActivityInfoHolder; the caller only sees RESULT_CANCELED with
	       // action "CANCELED", the same result the previous-screen button gives.
	       setResult(RESULT_CANCELED, new Intent().setAction("CANCELED")) ;            
		    
	       finish();
	}
    
	@Override
	protected void onPause()
	{   
		super.onPause();
		
		saveMoREPreferences();          
	}

    @Override
    public void onDestroy() {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");

        super.onDestroy();
        
        // Stop timer/timerTask
        if(updTimeTimerTask != null) {
        	// Stop timer task
        	updTimeTimerTask = null;
        }

        // Stop timer
        if(timerStopTime != null) {
        	// A cancelled Timer cannot be scheduled again, which is why the fast buttons build a
        	// new Timer on each press.
        	timerStopTime.cancel();
        	timerStopTime.purge();
        }
        timerStarted = false;

        
        // Stop timerActualTime/updActualTimeTimerTask
        if(updActualTimeTimerTask != null) {
        	updActualTimeTimerTask = null;
    		// timerActualTime and updActualTimeTimerTask are assigned together in
    		// setDateTimeModus, so a non-null task reference means there is a clock timer to
    		// cancel.
    		timerActualTime.cancel();
    		timerActualTime.purge();
        }
        
        
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
    }
    
    private void initVars(Bundle instanceState) {
        // When the calling activity is destroyed by the OS, the driver must re-enter the kmstand/date/time.
        MoRE.KMStand =  instanceState != null ? instanceState.getInt("KMStand") : MoRE.ActivityInfoHolder.Km;
  	    // Bundle.getLong returns 0 for a missing key, so a bundle saved while cal was null falls
  	    // through to the StartDTT branch.
  	    if( instanceState != null && instanceState.getLong("cal") != 0) {
  	        // Instance state available, so cal is restored from instanceState.
	  	    cal = Calendar.getInstance();
    	    cal.setTimeInMillis(instanceState.getLong("cal"));
		} else if (MoRE.ActivityInfoHolder.StartDTT != 0) {
		    // No instance state, but a start date/time is already known, so
			// continue without resetting the date/time.
	  	    cal = Calendar.getInstance();
		    cal.setTimeInMillis(MoRE.ActivityInfoHolder.StartDTT);
		    InitializeDateTime = false;
		}
  	    
        // With a bundle, the saved flag replaces whatever the branches above set. Without one, the
        // flag stays true unless StartDTT supplied a time. If there is neither a bundle nor a
        // StartDTT, cal stays null and the date fields stay empty.
        InitializeDateTime = instanceState != null ? instanceState.getBoolean("InitializeDateTime") : InitializeDateTime;
    }
    
    private void getMoREPreferences() {
  	    // The preference file is chosen per AppId. A missing LocalParKm reads as 0, and with 0 the
  	    // km deviation check never fires for a non-negative reading.
  	    String prefString = "MoRE"+MoRE.AppId;

        Prefs = getSharedPreferences(prefString, MODE_MULTI_PROCESS);
        
        MoRE.LocalParKm = Prefs.getInt("LocalParKm", 0);
    }
    
    private void setScreenObjects() {
        ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);

        KMView = (EditText) findViewById(R.id.editTextKM);
        TimeView = (EditText) findViewById(R.id.editTextTime);
        DateView = (EditText) findViewById(R.id.editTextDate);
        StartView = (TextView) findViewById(R.id.textViewStart);
        imageButtonPrevTime = (ImageButton) findViewById(R.id.imageButtonPrevTime);
        imageButtonNextTime = (ImageButton) findViewById(R.id.imageButtonNextTime);
        imageButtonPrevTimeFast = (ImageButton) findViewById(R.id.imageButtonPrevTimeFast);
        imageButtonNextTimeFast = (ImageButton) findViewById(R.id.imageButtonNextTimeFast);
        textViewKM = (TextView) findViewById(R.id.textViewKM);

        buttonOK = (Button) findViewById(R.id.iButtonOK);
        buttonRemarks = (Button) findViewById(R.id.buttonRemarks);
        buttonMediaFiles = (Button) findViewById(R.id.buttonAddMedia);
        buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);

        imgClock = (ImageView) findViewById(R.id.imageViewAniClock);
        imgClock.setBackgroundResource(R.drawable.aniclock);
        // The clock frames are set as the view's background, so the AnimationDrawable is fetched
        // from the background after setBackgroundResource.
        aniClock = (AnimationDrawable)imgClock.getBackground();

        buttonMediaFiles.setEnabled(MoRE.ModuleMedia);

        // Shown here unconditionally; buildScreenLayout, called at the end, hides both again when
        // the screen configuration says so.
        textViewKM.setVisibility(View.VISIBLE);
        KMView.setVisibility(View.VISIBLE);
        
        textViewKM.setText("Km");
        KMView.setEnabled(true);
        // Date and time are never typed in; they change only through the time buttons or the live
        // clock.
        TimeView.setEnabled(false);
        DateView.setEnabled(false);
        
        // displayInfo detaches and re-attaches this watcher around the text it sets itself, and
        // uses the watcher's dfnd format to render the stored km.
        KMStandNumberTextWatcher = new MoRENumberTextWatcher(KMView, "KMSTAND");                     
        KMView.addTextChangedListener(KMStandNumberTextWatcher);

        imageButtonPrevTime.setOnClickListener(buttonPrevTimeListener);
        imageButtonNextTime.setOnClickListener(buttonNextTimeListener);
        // Each fast button needs both listeners: the touch listener starts the repeating step, and
        // the click, or the release, stops it.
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
    	if (MoRE.screenItemBeginDienst_KMSTAND_NUMBER.Visible) {
            textViewKM.setVisibility(View.VISIBLE);
            KMView.setVisibility(View.VISIBLE);
        } else {
            textViewKM.setVisibility(View.GONE);
            KMView.setVisibility(View.GONE);
        }
    }
    
    private void setDateTimeModus() {
        // Without time adjustment, cal is seeded and then overwritten with the device time every
        // 1000 ms, starting at once, so a restored or StartDTT time is replaced on the first tick.
        // With adjustment, cal stays as restored, or null, until a time button seeds it.
        if (!MoRE.screenItemBeginDienst_AANPASSENTIJDENTOESTAAN.AllowTimeAdjustment) {
            imageButtonPrevTime.setVisibility(View.GONE);
            imageButtonNextTime.setVisibility(View.GONE);
            imageButtonPrevTimeFast.setVisibility(View.GONE);
            imageButtonNextTimeFast.setVisibility(View.GONE);
        	initDateTime();
        	imgClock.setVisibility(View.VISIBLE);
      	    timerActualTime = new Timer();
    		updActualTimeTimerTask = new updateActualTimeTimerTask();
    		timerActualTime.schedule(updActualTimeTimerTask, 0, 1000);
       
        } else {
            imageButtonPrevTime.setVisibility(View.VISIBLE);
            imageButtonNextTime.setVisibility(View.VISIBLE);
            imageButtonPrevTimeFast.setVisibility(View.VISIBLE);
            imageButtonNextTimeFast.setVisibility(View.VISIBLE);
        	imgClock.setVisibility(View.GONE);
        }

    }
    
		@Override  
		public void onWindowFocusChanged(boolean hasFocus)  
		{  
			// Start the clock animation.  
			aniClock.start();                 
		} 

	
		private void displayInfo()
	    {
			// The title always reads as page 1 of 1.
			String title = MoRE.res.getString(R.string.screen_BeginDienst) + " 1/1";
			ScreenTitle.setText(title);
	        
			StartView.setText(R.string.field_Begin);
		    // A km of 0 or less is shown as an empty field. Otherwise the value is formatted and
		    // given the suffix " km", with the watcher detached so that it does not see this
		    // change made by code.
		    if (MoRE.KMStand > 0) {
       	    	KMView.removeTextChangedListener(KMStandNumberTextWatcher);
        	    KMView.setText(KMStandNumberTextWatcher.dfnd.format(MoRE.KMStand) + " km");
       	    	KMView.addTextChangedListener(KMStandNumberTextWatcher);
       		}else{
			    KMView.setText("");
			}
			// An empty date field also signals to validateAndSave's mandatory check that cal is
			// unset.
			if (cal != null) {
   			    viewDateTime();
			} else {
				DateView.setText("");
				TimeView.setText("");
			}
	    }

	    private View.OnClickListener buttonOKListener = new View.OnClickListener() {
	    	public void onClick(View view) {
	    		validateAndSave(view);
	    	}
	    };
         
	    private void validateAndSave(View view) {

            // Store context of the View control
	    	UI = view.getContext();
	    	storeEditFields();
	    	
		    int mandatoryMissing = 0;
		    String msg = "";

            // Check mandatory date
	    	if ("".equalsIgnoreCase(DateView.getText().toString())) {
	    		msg = MoRE.res.getString(R.string.dialog_title_DatumTijdVerplicht);
                mandatoryMissing = 1;
            }

            // Check mandatory kmstand
	        if (MoRE.screenItemBeginDienst_KMSTAND_NUMBER.Mandatory) {
	    	    if (MoRE.KMStand == 0) {
		    	    msg = MoRE.res.getString(R.string.dialog_title_KMVerplicht);
                    mandatoryMissing = 1;
                }
            }

            // Display mandatory message
	    	if (mandatoryMissing == 1) {
	    		String title = new String(msg);
                Dialog dialog = new AlertDialog.Builder(view.getContext())
                    .setIcon(R.drawable.alert_error)
                    .setTitle(title)
                    .setPositiveButton(R.string.dialog_button_OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                    )
                    .create();
                dialog.show();

                // Set the text size of the title.
                int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView)dialog.findViewById(titleId);
                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

                Button btnPos = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                btnPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	    	} else if (MoRE.KMStand < MoRE.LocalParKm) { // Confirm KM deviation
		        String textControle = MoRE.res.getString(R.string.dialog_text_KMControle);
                // The placeholders km_current, km_prev and __TRUCKID__ in the resource text become
                // the new km, the stored km and MoRE.TruckId.
                textControle = textControle.replaceAll("km_current", nf.format(MoRE.KMStand));
		    	textControle = textControle.replaceAll("km_prev", nf.format(MoRE.LocalParKm));
		    	textControle = textControle.replaceAll("__TRUCKID__", MoRE.TruckId);

		    	String text = new String(textControle);             

                int iconId = R.drawable.alert_question;
                String titleString = MoRE.res.getString(R.string.dialog_title_KMControle);

                Dialog dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage(text)
                    .setIcon(iconId)
                    .setTitle(titleString)
                    .setPositiveButton(R.string.dialog_button_Ja, mOKKMListener)
                    .setNegativeButton(R.string.dialog_button_Nee,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                        }
                    )
                    .create();
                dialog.show();

                // Set the text size of the title.
                int titleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
                TextView alertTitle = (TextView)dialog.findViewById(titleId);
                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

                // Set the text size of the message.
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

                Button btnPos = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                btnPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

                Button btnNeg = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

            } else { // No mandatory warning and no KM deviation
	    		// Start and end time are both set to the chosen moment, and finished marks the
	    		// holder complete before the screen returns RESULT_OK with an empty intent.
	    		MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
	    		MoRE.ActivityInfoHolder.StartDTT = cal.getTimeInMillis();
	    		MoRE.ActivityInfoHolder.EndDTT = cal.getTimeInMillis();           
	            MoRE.ActivityInfoHolder.finished= true;
	            
	            saveMoREPreferences();

	            Intent i = new Intent();
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");

                setResult(RESULT_OK, i);
                finish();
		    }
	    }
	

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)  
	{  
		super.onActivityResult(requestCode, resultCode, intent);        
	}  
	  
	    /**
	     * Same save sequence as the final branch of validateAndSave, run once the driver confirms
	     * the lower km reading.
	     */
	    private DialogInterface.OnClickListener mOKKMListener =
	        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
	    		MoRE.ActivityInfoHolder.Km = MoRE.KMStand;
	    		MoRE.ActivityInfoHolder.StartDTT = cal.getTimeInMillis();
	    		MoRE.ActivityInfoHolder.EndDTT = cal.getTimeInMillis();           
	            MoRE.ActivityInfoHolder.finished= true;
	            
	            saveMoREPreferences();
	        
	            saveMoREPreferences();
	            Intent i = new Intent();
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");

                setResult(RESULT_OK, i);
	            finish();
	        } 
	    };
	    

        private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener()
        {
             public void onClick(View v)
             { 
                 	// Opens MediaOverview on top of this screen without waiting for a result;
                 	// STARTEDFROM is passed as -1, and onResume refreshes the display on return.
                 	Intent stackIntent = new Intent(); 
 			    	stackIntent.setClass(StartService.this, MediaOverview.class);
                    MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + stackIntent.getComponent().getClassName());

                    stackIntent.putExtra("STARTEDFROM", -1);
 		    	    StartService.this.startActivity(stackIntent);
                 
                     }
    	}; 

    	private View.OnClickListener buttonRemarksListener = new View.OnClickListener() {
    		public void onClick(View view) {	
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
            public void onClick(View v) {

                // The first press only seeds cal with the rounded current time; later presses step
                // it by 5 minutes. For example, at 10:13 the first press shows 10:15 and the next
                // Prev press shows 10:10.
                if(InitializeDateTime) {
                    initDateTime();
                    viewDateTime();
                } else {
                    cal.add(Calendar.MINUTE, -5);
                    viewDateTime();
                }
       	 }
        };

        private View.OnClickListener buttonNextTimeListener = new View.OnClickListener() {
            public void onClick(View v) {

                if(InitializeDateTime) {
                    initDateTime();
                    viewDateTime();
                } else {
                    // Calendar.add carries over, so 23:55 plus 5 minutes becomes 00:00 of the next
                    // day, and the date field follows.
                    cal.add(Calendar.MINUTE, 5);
                    viewDateTime();
                }

       	 }
        };
    	
        /**
         * Touch events arrive for down, move and up, so the timerStarted guard keeps only one
         * repeating timer alive. Returning false lets the click listener still receive the
         * release; the release or a cancel of the press stops the timer.
         */
        private View.OnTouchListener buttonOnTouchPrevTimeFastListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Releasing outside the button fires no click, so the release also ends the step.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    buttonPrevTimeFastListener.onClick(v);
                    return false;
                }
                // Seeding before the timer starts makes the first tick step from the rounded
                // current time and not from a null cal.
                if(InitializeDateTime) {
                    initDateTime();
                    viewDateTime();
                }
        	    // The down event and every move event reach this point; the guard keeps a single
        	    // timer. The first step is scheduled with no delay, and later steps follow every
        	    // MoRE.FastUpdateStepsMs.
        	    if(!timerStarted) {
            		signIncrement = -1;
            	    timerStopTime = new Timer();
            		updTimeTimerTask = new updateTimeTimerTask();
            		timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
            		timerStarted = true;
            	}
                return false;
            }
        };
        
        private View.OnClickListener buttonPrevTimeFastListener = new View.OnClickListener() {
            public void onClick(View v) {

        	    // Runs both on the system click and from the touch listener on release, so the
        	    // timerStarted check turns the second call into a no-op.
        	    if(timerStarted) {
            	    // Stop timer
            	    if(updTimeTimerTask != null) {
            		    // Stop timer task
            		    updTimeTimerTask = null;
            	    }
            	    // The next press creates a fresh Timer, so cancelling this one for good is
            	    // fine.
            	    timerStopTime.cancel();
            	    timerStopTime.purge();
            	    timerStarted = false;
            	}
            }
        };
        
        private View.OnTouchListener buttonOnTouchNextTimeFastListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Releasing outside the button fires no click, so the release also ends the step.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        buttonNextTimeFastListener.onClick(v);
                        return false;
                    }
                    if(InitializeDateTime) {
                        initDateTime();
                        viewDateTime();
                    }

                    if(!timerStarted) {
                		// Same as the Prev variant but with direction +1; both fast buttons share
                		// timerStopTime and timerStarted, so only one direction can run at a time.
                		signIncrement = 1;
                	    timerStopTime = new Timer();
                		updTimeTimerTask = new updateTimeTimerTask();
                		timerStopTime.schedule(updTimeTimerTask, 0, MoRE.FastUpdateStepsMs);
                		timerStarted = true;
                	}
                return false;
            }
        };
        
        private View.OnClickListener buttonNextTimeFastListener = new View.OnClickListener() {
            public void onClick(View v) {

            	// Same stop logic as buttonPrevTimeFastListener, reached on the click or on the
            	// release of the Next fast button.
            	if(timerStarted) {
            		// Stop timer
            		if(updTimeTimerTask != null) {
            			// Stop timer task
            			updTimeTimerTask = null;
            		}
            		timerStopTime.cancel();
            		timerStopTime.purge();
            		timerStarted = false;
            	}
       	 }
        };
        
    private void initDateTime() {
        // Clears the flag on first use, so later calls leave cal untouched until the flag is true
        // again.
        if (InitializeDateTime) {
            InitializeDateTime = false;
	    	cal = Calendar.getInstance();
	    	// Round the current time to the nearest 5 minutes
		    int remainder = cal.get(Calendar.MINUTE) % 5;  
		    cal.add(Calendar.MINUTE, remainder * -1);
		    if (remainder > 2) {
			    cal.add(Calendar.MINUTE, 5);
		    }
	    }
    }
    
    private void viewDateTime() {
    	// Two-digit padding plus the zero-based MONTH turn 5 March, 09:05 into "05/03" and
    	// "09:05"; the year is not shown.
    	DecimalFormat df = new DecimalFormat("00");

    	DateView.setText(df.format(cal.get(Calendar.DAY_OF_MONTH)) +"/"+ df.format(cal.get(Calendar.MONTH)+1));

        TimeView.setText(df.format(cal.get(Calendar.HOUR_OF_DAY)) +":"+ df.format(cal.get(Calendar.MINUTE)));
    }

    public void startOpmerkingen() {
	    // Edits reach MoRE.ActivityInfoHolder.TextRemarks only on OK; Cancel discards them.
	    // UIContext must already be set, which onCreate does at its end.
	    Dialog remarksDialog = new Dialog(UIContext);
 	    remarksDialog.setContentView(R.layout.remarks_dialog);

        remarksDialog.setTitle(MoRE.res.getString(R.string.button_BeginDienst) + " " + MoRE.res.getString(R.string.field_Opmerkingen));
        remarksDialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

	    final EditText text = (EditText)remarksDialog.findViewById(R.id.editTextRemarks);
	    text.setText(MoRE.ActivityInfoHolder.TextRemarks);

	    final Dialog dialog = remarksDialog;
	    
	    Button button = (Button)dialog.findViewById(R.id.buttonCancel);
	    button.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		hideKeyboard(text);                       
		        dialog.dismiss();
	    	 }
	    });

	    button = (Button)dialog.findViewById(R.id.buttonOK);
	    button.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
	    		hideKeyboard(text);                       
		        dialog.dismiss();
	    	 }
	    });

        remarksDialog.show();

        // set dialog title font size
        int titleId = MoRE.res.getIdentifier("title", "id", "android");
        TextView alertTitle = (TextView)dialog.findViewById(titleId);
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

    }
	
    public void hideKeyboard(View view){
    	Context context = view.getContext();
 	    // Uses the remarks field's window token so that the keyboard opened for it is closed
 	    // before the dialog is dismissed.
 	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

 	    if(inputManager != null) {
		    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 	    }
    }

    private void storeEditFields() {
    }
        
    private void saveMoREPreferences() {
    }


	/**
	 * run() executes on the Timer thread and only posts the step to handler. The step adds
	 * signIncrement times MoRE.FastUpdateValueMin minutes and redraws; with a step value of 5 and
	 * signIncrement -1, 10:15 becomes 10:10.
	 */
	public class updateTimeTimerTask extends TimerTask
	{
		public void run()
		{
			// post a runnable to the handler
			handler.post(runnable);
		}
		private Runnable runnable = new Runnable() {
			public void run()
			{
				cal.add(Calendar.MINUTE, signIncrement * MoRE.FastUpdateValueMin);
				viewDateTime();
			}
		};
	}
	
	/**
	 * Used only in the fixed-time mode. Each tick replaces cal with the unrounded device time on
	 * the main thread, so pressing OK saves the time shown at the last tick.
	 */
	public class updateActualTimeTimerTask extends TimerTask
	{
		public void run()
		{
			// post a runnable to the handler
			handlerActualTime.post(runnable);
		}
		private Runnable runnable = new Runnable() {
			public void run()
			{		
				// get the current time and view it
				cal.setTimeInMillis(System.currentTimeMillis());
				viewDateTime();
			}
		};
	}
	
}
