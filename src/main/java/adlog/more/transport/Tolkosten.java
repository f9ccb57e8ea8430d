/*
 * Lets the user enter a toll cost with a document number and remarks, then save or discard it as
 * an activity log entry. initVars fills the working values from a restored bundle or from
 * MoRE.ActivityInfoHolder, setScreenObjects wires the views and applies per-field visibility, and
 * displayInfo writes the working values back into the fields on every resume. ScreenPage switches
 * what the OK and previous buttons do; a valid OK on page 2, or either choice of the save prompt,
 * shows a progress dialog and starts HandleSaveTask, which writes or deletes the log and then
 * finishes the activity.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;

public class Tolkosten extends Activity { 
	final private static String LOG_SOURCE =  Tolkosten.class.getSimpleName() + ": ";
	final private static String LOG_DEBUG =  "[DEBUG]" + Tolkosten.class.getSimpleName() + ": ";
	
	TextView ScreenTitle;
	Button buttonOK, buttonPrevScreen, buttonMediaFiles;
	EditText editTextTollCost, editTextDocumentNumber, editTextActionRemarks;
	ImageButton imageButtonBonnumerLookup, imageButtonGo;
	String TextRemarks = "";
	private ProgressDialog progressDialog;
	// nodig voor UI aanpassingen vanuit aparte Thread, wordt ingevuld met "this" in onCreate();
	Context UIContext = null;
	
   	/**
   	 * Created in setScreenObjects for editTextTollCost; displayInfo detaches it while writing the
   	 * formatted amount and uses its dfnd formatter.
   	 */
   	MoRENumberTextWatcher TolkostenNumberTextWatcher = null;
   	/**
   	 * BonNummer and Toelichting are the working copies of the document number and remarks:
   	 * storeEditFields refreshes them from the fields and displayInfo writes them back, so edits
   	 * survive a trip to another screen.
   	 */
   	String BonNummer = "";
  	String Toelichting = "";
   	
   	NumberFormat nf = NumberFormat.getInstance();

    /**
     * Holds 1 or 2; only the OK and previous listeners read or change it, and it is not put in the
     * instance state bundle, so a recreated activity starts on page 1.
     */
    int ScreenPage = 1;
    
    private View.OnClickListener buttonBonnummerLookupListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Saves the typed text first because displayInfo rewrites every field from the working
        	// values when this screen resumes after the lookup.
        	storeEditFields();
        	
            Intent intent = new Intent();
            intent.setClass(Tolkosten.this, Lookup.class);
       		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			intent.putExtra("LOOKUPFOR", "BONNUMMER");
            
			// Request code 20 is the one onActivityResult checks before taking the BONNUMMER
			// extra.
			startActivityForResult(intent, 20); // result 0 = cancelled, otherwise use lookup data 
        }
    };

    private View.OnClickListener buttonGoListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// verberg keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus()!=null && imm != null)
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
      	}
    };

    private View.OnClickListener buttonOKListener = new View.OnClickListener() {

		public void onClick(View v) {                   		
            // Going from page 1 to page 2 only rebuilds and redisplays; nothing is validated or
            // saved until OK is pressed again on page 2.
            if (ScreenPage == 1) {
          		ScreenPage = 2;
            	storeEditFields();
           		buildScreenLayout();
           		displayInfo();
           	} else
            	if (ScreenPage == 2) {
            		validateAndSave(v);
            	}
        }
    };

    private View.OnClickListener buttonMediaFilesListener = new View.OnClickListener() {
        public void onClick(View v) {
        	storeEditFields();

	    	Intent i = new Intent();
	    	i.setClass(Tolkosten.this, MediaOverview.class);
       		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());
	        i.putExtra("STARTEDFROM", -1);
	    	startActivity(i);
        }
    };

    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The two checks cannot both run in one click because the page 1 branch leaves
        	// ScreenPage unchanged; on page 1 the save prompt decides how the screen is left.
        	if (ScreenPage == 1)
        		handleSaveYesNo(v.getContext());

        	if (ScreenPage == 2) {
        		ScreenPage = 1;
        		buildScreenLayout();
        	}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
   		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);

        MoRE.getInstance().applyScreenConfig(this.getWindow());
        MoRE.getInstance().getScreenItemsInfo("TOLKOSTEN");

        setContentView(R.layout.tolkosten);

    	initVars(savedInstanceState);
    	setScreenObjects();
    	    	
        UIContext = this;
	    // Replaced by the dialog that ProgressDialog.show returns in startProcessSave; this
	    // instance only keeps the field from being null.
	    progressDialog = new ProgressDialog(this);
	    MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        // Copies the current text into the working values before they are written, so unsaved
        // edits come back through initVars.
        storeEditFields();
    	
        // MoRE.TolKosten is a shared static value; it is saved here and read back by initVars.
        icicle.putDouble("TolKosten", MoRE.TolKosten);
        icicle.putString("BonNummer", BonNummer);
        icicle.putString("Toelichting", Toelichting);
    }
    private void storeEditFields() {
    	BonNummer = editTextDocumentNumber.getText().toString();
    	Toelichting = editTextActionRemarks.getText().toString();
    }
	@Override
	public void onResume() {
		super.onResume();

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
   		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}
	@Override
	public void onBackPressed() {
   		// Back leaves without the save prompt that the previous button offers on page 1, and saves
   		// nothing.
   		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
        
        finish();
	}
    private void initVars(Bundle savedInstanceState) {
    	// With a bundle, all three values come from it; otherwise from MoRE.ActivityInfoHolder,
    	// where an empty document number or remarks is replaced by the screen item's
    	// DefaultScreenValue only when SetDefaultScreenValue is on. Example: an empty
    	// DocumentNumber with SetDefaultScreenValue true gives DefaultScreenValue, while a
    	// non-empty DocumentNumber is kept whatever the flag.
    	MoRE.TolKosten = ( savedInstanceState != null ? savedInstanceState.getDouble("TolKosten") 
    			: MoRE.ActivityInfoHolder.TollCost );
    	BonNummer = ( savedInstanceState != null ? savedInstanceState.getString("BonNummer") 
    			: ( MoRE.ActivityInfoHolder.DocumentNumber.isEmpty() && MoRE.screenItemTolkosten_BONNUMMER_TEXT.SetDefaultScreenValue ? 
    					MoRE.screenItemTolkosten_BONNUMMER_TEXT.DefaultScreenValue : MoRE.ActivityInfoHolder.DocumentNumber ));
    	Toelichting = ( savedInstanceState != null ? savedInstanceState.getString("Toelichting") 
    			: ( MoRE.ActivityInfoHolder.TextRemarks.isEmpty() && MoRE.screenItemTolkosten_OPMERKING_EDITOR.SetDefaultScreenValue ? 
    					MoRE.screenItemTolkosten_OPMERKING_EDITOR.DefaultScreenValue : MoRE.ActivityInfoHolder.TextRemarks ));
    }
    private void setScreenObjects() {
    	ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
    	editTextTollCost = (EditText)findViewById(R.id.editTextTollCost);  	
    	editTextDocumentNumber = (EditText)findViewById(R.id.editTextDocumentNumber);  	
    	editTextActionRemarks = (EditText)findViewById(R.id.editTextActionRemarks);
    	imageButtonBonnumerLookup = (ImageButton)findViewById(R.id.imageButtonBonnumerLookup);	
    	buttonOK = (Button)findViewById(R.id.iButtonOK);
    	buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);
    	buttonMediaFiles = (Button)findViewById(R.id.buttonAddMedia);
    	imageButtonGo = (ImageButton)findViewById(R.id.imageButtonGo);
       
    	// The media button stays visible but disabled when MoRE.ModuleMedia is false.
    	buttonMediaFiles.setEnabled(MoRE.ModuleMedia);
    	  	
    	TolkostenNumberTextWatcher = new MoRENumberTextWatcher(editTextTollCost, "TOLKOSTEN");
    	editTextTollCost.addTextChangedListener(TolkostenNumberTextWatcher);
    	
    	imageButtonGo.setOnClickListener(buttonGoListener);
		buttonOK.setOnClickListener(buttonOKListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);	
		imageButtonBonnumerLookup.setOnClickListener(buttonBonnummerLookupListener);

		// Called last, after every view reference above is set, since it changes their text and
		// visibility.
		buildScreenLayout();
    }
    private void buildScreenLayout() {

    	// Neither the title nor the visibility rules below read ScreenPage, so both pages get the
    	// same layout.
    	String scrTitle = MoRE.res.getString(R.string.button_Tolkosten) + " 1/1";
    	ScreenTitle.setText(scrTitle);

        buttonOK.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_ok), null);
        buttonOK.setText(MoRE.res.getString(R.string.button_Akkoord));
        
        buttonPrevScreen.setText("");
        
        if (MoRE.screenItemTolkosten_BONNUMMER_TEXT.Visible == true) {
        	editTextDocumentNumber.setVisibility(View.VISIBLE);
            // An InputType of DEFAULT, in any letter case, keeps the layout's own input type; any
            // other name is mapped by MoRE.getInputType.
            if (!MoRE.screenItemTolkosten_BONNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT"))
            	editTextDocumentNumber.setInputType(MoRE.getInputType(MoRE.screenItemTolkosten_BONNUMMER_TEXT.InputType));
        } else
            editTextDocumentNumber.setVisibility(View.GONE);
        
        if (MoRE.screenItemTolkosten_BONNUMMER_LOOKUP.Visible == true)
            imageButtonBonnumerLookup.setVisibility(View.VISIBLE);
        else
            imageButtonBonnumerLookup.setVisibility(View.GONE);

        // The remarks editor and the go button, which hides the keyboard, are shown or hidden
        // together.
        if (MoRE.screenItemTolkosten_OPMERKING_EDITOR.Visible == true) {
        	editTextActionRemarks.setVisibility(View.VISIBLE);
        	imageButtonGo.setVisibility(View.VISIBLE);
        } else {
            editTextActionRemarks.setVisibility(View.GONE);
        	imageButtonGo.setVisibility(View.GONE);
        }
    }
    private void displayInfo() {
    	// A zero or negative amount leaves the field empty.
    	if (MoRE.TolKosten > 0) {
    		// setText fires text change listeners, so the watcher is removed while the already
    		// formatted amount is written and attached again afterwards.
    		editTextTollCost.removeTextChangedListener(TolkostenNumberTextWatcher);
    		editTextTollCost.setText("\u20ac" + TolkostenNumberTextWatcher.dfnd.format(MoRE.TolKosten));
    		editTextTollCost.addTextChangedListener(TolkostenNumberTextWatcher);
    	} else {
    		editTextTollCost.setText("");
    	}
    	editTextDocumentNumber.setText(BonNummer);
        editTextActionRemarks.setText(Toelichting);
    }
    private void validateAndSave(View view) {
    	boolean ValueInvalid = false;
    	String InvalidMessage = "";
    	
  	    storeEditFields();
  	    
    	// The toll cost is always required; the document number and remarks only when their screen
    	// item is Mandatory.
    	if (editTextTollCost.getText().toString().isEmpty())
    	{	
    		InvalidMessage = MoRE.res.getString(R.string.dialog_title_TolkostenVerplicht);
    		ValueInvalid = true;
    	}

    	// Each failing check overwrites InvalidMessage, so only the last failure is shown.
    	// Example: an empty toll cost and empty mandatory remarks show only the remarks message.
    	if (MoRE.screenItemTolkosten_BONNUMMER_TEXT.Mandatory && editTextDocumentNumber.getText().toString().isEmpty())
    	{	
     		InvalidMessage = MoRE.res.getString(R.string.dialog_title_BonnummerVerplicht);
    		ValueInvalid = true;
    	}

    	if (MoRE.screenItemTolkosten_OPMERKING_EDITOR.Mandatory && editTextActionRemarks.getText().toString().isEmpty())
    	{	
    		InvalidMessage = MoRE.res.getString(R.string.dialog_title_ToelichtingVerplicht);
    		ValueInvalid = true;
    	}

        // An invalid entry only shows an alert whose OK does nothing, leaving the user on page 2
        // to correct it.
        if (ValueInvalid) { // for now a dialog without other action
        	String valInvalid = new String(InvalidMessage);
        
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext())
            	.setIcon(R.drawable.alert_error)
              	.setTitle(valInvalid)
            	.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            		}
        	});                    

        	AlertDialog dialog = alertDialog.create();
        	// The title view and button exist only after show, so their text sizes are set
        	// afterwards; alertTitle is looked up by name in the android package.
        	dialog.show();
	 
        	// set size of title and button text
        	TextView AlertView = (TextView)dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
   		 	AlertView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        	Button buttonOK = (Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        	buttonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        } else {
        	HandleSaveTask HandleSaveTaskThread = new HandleSaveTask();
    	
    		// Called on the UI thread, runOnUiThread runs the action at once, so the progress
    		// dialog is already showing when the task starts.
    		startProcessSave();
       		// JA with FINISHED stores the entry and marks it finished.
       		HandleSaveTaskThread.execute(new String[] {"JA", "FINISHED"}); 
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result leaves BonNummer unchanged; a taken value reaches the field through
        // displayInfo in the following onResume.
        if (requestCode == 20) {
           	if (resultCode != RESULT_CANCELED) 
           		BonNummer = data.getStringExtra("BONNUMMER");
        }
    }	
    public void onWindowFocusChanged(boolean hasFocus) {
    }
    /**
     * Offered by the previous button on page 1: the Bewaar choice stores the entry as unfinished,
     * the Verwijder choice discards it, and both end the activity through HandleSaveTask.
     */
    public void handleSaveYesNo(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
        	.setIcon(R.drawable.alert_question)
            .setTitle(R.string.dialog_title_GegevensBewaren)
            .setMessage(R.string.dialog_text_GegevensBewaren)
            .setPositiveButton(R.string.button_Bewaar, new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		// Only the store choice refreshes the working values, since the discard path
            		// does not read them.
            		storeEditFields();
            		
            		HandleSaveTask HandleSaveTaskThread = new HandleSaveTask();
                	
            		startProcessSave();
               		HandleSaveTaskThread.execute(new String[] {"JA", "NOTFINISHED"}); 
            	}  
            })
        	.setNegativeButton(R.string.button_Verwijder, new DialogInterface.OnClickListener() {
                   	public void onClick(DialogInterface dialog, int which) {
                   		HandleSaveTask HandleSaveTaskThread = new HandleSaveTask();
                	
                   		startProcessSave();
                   		// NEE makes the task delete instead of store; the second value is not read
                   		// on that path.
                   		HandleSaveTaskThread.execute(new String[] {"NEE", "NOTFINISHED"}); 
                   	}  
             }
        );

        AlertDialog dialog = alertDialog.create();
        dialog.show();
	
        // set size of title, message and button text
        TextView AlertView = (TextView)dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
   		 AlertView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
   		 TextView MessageView = (TextView)dialog.findViewById(android.R.id.message);
		 MessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        Button buttonOK = (Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        Button buttonNeg = (Button) dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
    /**
     * Takes two strings: JA or NEE, and for JA whether the entry is FINISHED. doInBackground runs
     * off the UI thread and works on the shared MoRE.ActivityInfoHolder; onPostExecute then runs
     * on the UI thread to close the screen.
     */
    private class HandleSaveTask extends AsyncTask<String, String, String> {
   							
		@Override
		protected String doInBackground(String... params) {
			
			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread doInBackground param[0]=" + params[0] + " param[1]=" + params[1]);

			if (params[0].equalsIgnoreCase("JA")) {            		
				// Any second value other than FINISHED, ignoring case, stores the entry as not
				// finished.
				MoRE.ActivityInfoHolder.finished = params[1].equalsIgnoreCase("FINISHED");

        		MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread finished=" + MoRE.ActivityInfoHolder.finished);
        		MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread MoRE.ActivityInfoHolder.TextRemarks=" + MoRE.ActivityInfoHolder.TextRemarks);

        		// StartDTT is the save moment in epoch milliseconds; a finished entry gets the
        		// same instant as EndDTT.
        		MoRE.ActivityInfoHolder.StartDTT = System.currentTimeMillis();
            	MoRE.ActivityInfoHolder.TollCost = MoRE.TolKosten;
            	MoRE.ActivityInfoHolder.DocumentNumber = BonNummer;
           		MoRE.ActivityInfoHolder.TextRemarks = Toelichting;
				if(MoRE.ActivityInfoHolder.finished)
					MoRE.ActivityInfoHolder.EndDTT = MoRE.ActivityInfoHolder.StartDTT;
			
				// Log...
				MoRE.getInstance().storeActLogData();
			}

			// A first value other than JA or NEE does nothing here, yet onPostExecute still
			// finishes the activity.
			if (params[0].equalsIgnoreCase("NEE")) {
				// verwijder volledige log file
				if (MoRE.ActivityInfoHolder.ID != 0)
					MoRE.getInstance().deleteActLogData(null);
				// The stored entry is deleted only when ID is non-zero; clearLogData runs either
				// way.
				MoRE.getInstance().clearLogData();
			}                       	 
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread doInBackground");

           // The returned choice is passed to onPostExecute, which does not use it.
           return (params[0]);
		}

		@Override
        protected void onProgressUpdate(String... progress) {
        }	
		@Override
		protected void onPostExecute(String result) {

			MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Start Thread onPostExecute");

     		finishedProcessSave();
       		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
       		// Saving and discarding both end with RESULT_CANCELED and action CANCELED, the same
       		// result as the back key.
       		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
    		
            MoRE.writeToLog(LOG_DEBUG + "HandleSaveTask Klaar Thread onPostExecute");

			finish();
        }
	}
    /**
     * Posts through runOnUiThread so it can be called from any thread; the shown dialog replaces
     * the field's previous instance, and finishedProcessSave later dismisses it.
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
     * Dismisses whichever dialog startProcessSave last stored, so it must follow a
     * startProcessSave call.
     */
    public void finishedProcessSave() {

        runOnUiThread(new Runnable() {
            
        	@Override
			public void run() {
            	progressDialog.dismiss();
            }
        });
    }
}
