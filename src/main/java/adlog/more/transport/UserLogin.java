/*
 * Runs the first login screen. It loads the driver ID, name and password from shared preferences
 * into this activity's fields and into MoRE's static fields, and lets the user pick a driver
 * through a Lookup activity started for a result. On Next it checks the typed password, then
 * starts MoRE and opens UserEquipment. onCreate reads preferences before building the layout,
 * onResume repaints the fields and onPause writes the driver values back. Most paths keep the
 * activity fields and MoRE's statics in step, but restoring from a saved bundle updates only the
 * activity fields until the next pause saves them.
 */
package adlog.more.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UserLogin extends Activity {
	/**
	 * Tag prefix for the memory logs and Log.e calls, so messages start with "UserLogin: ".
	 */
	private final static String LOG_SOURCE		= UserLogin.class.getSimpleName() + ": ";

	//-------------------------------------------------------------------------
	// Methodes of Activity
	//-------------------------------------------------------------------------
	public void onCreate (Bundle savedInstanceState)
	{
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onCreateStart" );
		super.onCreate(savedInstanceState);

		
		// Preferences are read before initVars so that, when there is no saved bundle, initVars
		// keeps the stored driver values as its fallback.
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(getWindow());
		
		setContentView(R.layout.userlogin);
		// Views must be looked up here, because displayInfo, onResume and onActivityResult all
		// write into them.
		setScreenObjects();						// Plaats objecten die acties starten (Buttons) in structuur
		if ( !screenRefresh )
			initVars(savedInstanceState);				// Controle vorige instellingen en vul velden
		else
			displayInfo();						// Code die aanwezig was bij restart van het scherm
		
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onCreateEnd" );
	}
	
	/**
	 * Stores the three session values under the same keys that initVars reads back when the
	 * activity is recreated.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

    	// save UI state variables to the bundle
    	outState.putString("DriverId", DriverId);
    	outState.putString("DriverName", DriverName);
    	outState.putString("Password", Password);
	}
      
	@Override
	public void onResume()
	{
		super.onResume();
		// Refills only the ID and name fields from the activity fields; the password view is left
		// as the user typed it.
		displayInfo();
	}
    	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on every pause keeps a driver chosen in Lookup even when the user leaves without
		// pressing Next.
		saveMoREPreferences();
	}
	
	@Override
	public void onDestroy()
	{
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onDestroyStart" );
		super.onDestroy();
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onDestroyEnd" );
	}

	@Override
  	public void onBackPressed() {
  		// The back key shows the same confirmation as the Exit button instead of closing the
  		// screen at once.
  		exitMoRE(UserLogin.this);
  	}


	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////     CURRENT SESSION VARS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////	
	String DriverId = "";
	String DriverName = "";
	/**
	 * Starts null; getMoREPreferences replaces it with the stored value or "" before anything
	 * reads it.
	 */
	String Password;
	private boolean screenRefresh = false;

	Context	UIcontext;
	
	private void initVars(Bundle savedInstanceState)
	{
		UIcontext = this;
		// With no bundle each field keeps the value getMoREPreferences already set; with a bundle
		// the saved strings win, and a missing key yields null.
		DriverId = (savedInstanceState == null) ? DriverId : savedInstanceState.getString("DriverId");
		DriverName = (savedInstanceState == null) ? DriverName : savedInstanceState.getString("DriverName");
		Password = (savedInstanceState == null) ? Password : savedInstanceState.getString("Password");
		// Fills the shared MoRE.displaymetrics object with this window's display size and density.
		getWindowManager().getDefaultDisplay().getMetrics(MoRE.displaymetrics);
	}
	
	
	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////     STARTUP/EXIT SERVICE FUNCTIONS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////	
	
	private SharedPreferences Prefs;

	
	private void getMoREPreferences()
	{
		// The file name is "MoRE" plus MoRE.AppId; MODE_MULTI_PROCESS makes the file get rechecked
		// for changes written by other processes.
		Prefs = getSharedPreferences("MoRE" + MoRE.AppId, MODE_MULTI_PROCESS);
		MoRE.DriverId	= Prefs.getString ("DriverId", "");
		MoRE.DriverName	= Prefs.getString ("DriverName", "");
		MoRE.Password	= Prefs.getString ("Password", "");
		// Defaults for absent keys are empty strings for the driver values, 0 for DayNightMode and
		// "NL" for Language.
		MoRE.DayNightMode	= Prefs.getInt ("DayNightMode", 0);
		MoRE.Language	= Prefs.getString ("Language", "NL");

		DriverId	= MoRE.DriverId;
		DriverName	= MoRE.DriverName;
		Password	= MoRE.Password;
	}

	/**
	 * The activity fields are the source: they are copied into MoRE first and then written, while
	 * DayNightMode and Language are only ever read here.
	 */
	private void saveMoREPreferences() {
		try {
			SharedPreferences.Editor ed = Prefs.edit();
			MoRE.DriverId	= DriverId;
			MoRE.DriverName	= DriverName;
			MoRE.Password	= Password;
			ed.putString ("DriverId", MoRE.DriverId);
			ed.putString ("DriverName", MoRE.DriverName);
			ed.putString ("Password", MoRE.Password);
			// commit writes synchronously on the calling thread; an exception is logged and the
			// values stay unsaved.
			ed.commit();
		}
		catch(Exception e)
		{
			Log.e( LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan preference Login niet saven", e);
		}
	}
	
	
	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////      SCREENHANDLE FUNCTIONS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////		
    TextView ScreenTitle;
    
    EditText DriverIdView;
    EditText DriverNameView;
    EditText PasswdView;
	
	Button buttonLookupDriver;
	Button buttonExit;
	Button buttonNextScreen;
	
	
	private void setScreenObjects()
	{
    	ScreenTitle	= (TextView) 	findViewById(R.id.textViewScreenTitle);
    	DriverNameView=	(EditText)	findViewById(R.id.editTextDriverName);
    	// ID and name can only be filled from the Lookup result, so both fields are disabled while
    	// the password stays editable.
    	DriverNameView.setEnabled(false); //manual enter driver name not allowed.
    	DriverIdView=	(EditText)	findViewById(R.id.editTextDriverId);
    	DriverIdView.setEnabled(false); //manual enter driver id not allowed.
    	PasswdView=		(EditText)	findViewById(R.id.editTextPassword);
    	
		buttonLookupDriver	= (Button) 	findViewById(R.id.buttonLookupDriver);	
		buttonExit			= (Button) 	findViewById(R.id.iButtonExit);
		buttonNextScreen	= (Button) 	findViewById(R.id.iButtonNext);
		
	    buttonLookupDriver.setOnClickListener(buttonLookupDriverListener);
		buttonExit.setOnClickListener(buttonExitListener);
		buttonNextScreen.setOnClickListener(buttonNextScreenListener);
	}

	
	private void displayInfo()
	{
		// Title is the localized screen label followed by the step marker "1/2".
		String TitelLabel = MoRE.res.getString(R.string.screen_Aanmelden) + " " + "1/2"; 
		ScreenTitle.setText(TitelLabel);
		DriverIdView.setText(DriverId);
		DriverNameView.setText(DriverName);
	}

	
   	
    //////////////////////////////////////////////
    /////////////////////////////////////////////
    ////
    ////      BUTTON HANDLE FUNCTIONS
    ////
    /////////////////////////////////////////////
    /////////////////////////////////////////////	
    private OnClickListener buttonLookupDriverListener = new OnClickListener() {
    	public void onClick(View v) {
			// Requests a driver from Lookup with LOOKUPFOR "DRIVER", LOOKUPTYPE 0 and an empty
			// LOOKUPDATASOURCE; request code 3 is the one onActivityResult matches.
			Intent callLookupActivity = new Intent();
			callLookupActivity.setClass(UserLogin.this, Lookup.class);
			// getComponent is non-null here because setClass has just set it.
			MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER start " + callLookupActivity.getComponent().getClassName() );
			callLookupActivity.putExtra("LOOKUPFOR", "DRIVER");
			callLookupActivity.putExtra("LOOKUPTYPE", 0);
			callLookupActivity.putExtra("LOOKUPDATASOURCE", "" );
			startActivityForResult(callLookupActivity, 3);
	    }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch (requestCode) {
        case (3) : 
        	// Any result code other than RESULT_CANCELED is accepted, and the chosen driver goes
        	// into both the activity fields and MoRE's statics; the next onPause persists it.
        	if (resultCode != RESULT_CANCELED) {
        		DriverId = data.getStringExtra("DRIVERID");
        		DriverName = data.getStringExtra("DRIVERNAME");
        		Password = data.getStringExtra("DRIVERPASSWORD");
        		
        		MoRE.DriverId = DriverId;
        		MoRE.DriverName = DriverName;
        		MoRE.Password = Password;
        		
        		DriverIdView.setText(DriverId);
        		DriverNameView.setText(DriverName);
        	}
        break;
        }
    }
    
    private OnClickListener buttonNextScreenListener = new OnClickListener() {
      	public void onClick(View v) {
      		validateAndSave(v);
      	}
    };

    private OnClickListener buttonExitListener = new OnClickListener() {
    	public void onClick(View v) {
    			exitMoRE(v.getContext());
    	}
    };
    
    public void exitMoRE(Context context)
    {
		// OK records a "Stop" registration with the current driver and truck, stops MoRE with
		// false and finishes this activity; Cancel only dismisses the dialog.
		Dialog dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.alert_warning)
		.setTitle(R.string.dialog_title_EindeMoRE)
		.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MoRE.getInstance().saveRegis("Stop", MoRE.MoREVersion, "", "", "", MoRE.DriverId, MoRE.TruckId, "");
				MoRE.writeToLog(LOG_SOURCE + "User aktie stop");
				//stop MoRE
				MoRE.getInstance().stopMoRE(false);
				MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER finish NONE" );
				finish();
			}
		})
		.setNegativeButton(R.string.dialog_button_Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		dialog.show();

		// Make text bigger
		int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
		TextView alertTitleTextView = (TextView) dialog.findViewById(alertTitleId);
		alertTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
    }
    
    public void validateAndSave(View v)
    {
    	String errorMessage;
    	boolean error = false;
    	
		// Checks the displayed ID field, not the DriverId field; an empty field means no driver
		// was picked.
		if ("".equalsIgnoreCase(DriverIdView.getText().toString())) {
			error = true;
			errorMessage = MoRE.res.getString(R.string.dialog_title_ChauffeurVerplicht);
		} else {
			errorMessage = "";
		}

    	if (error) {
    		Dialog dialog = new AlertDialog.Builder(v.getContext())
    		.setIcon(R.drawable.alert_error)
    		.setTitle(new String(errorMessage))
    		.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		})
    		.create();
    		dialog.show();

    		// Make text bigger
    		int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
    		TextView alertTitleTextView = (TextView) dialog.findViewById(alertTitleId);
    		alertTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
    		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
    	} else {
    		// password counts as wrong unless it matches (or none is set)
    		error = true;
    		
    		// When no password is stored, any entry, including an empty one, is accepted.
    		if (MoRE.Password != null && !MoRE.Password.equalsIgnoreCase("")) {
    		try {
    			// The expected entry is half the stored number minus 1999 using integer division:
    			// stored "5000" gives 2500 - 1999 = 501, and "5001" gives the same 501. A
    			// non-numeric stored or typed value throws NumberFormatException, which is logged,
    			// so error stays true and the entry is rejected.
    			int test = (Integer.parseInt(MoRE.Password) / 2 ) - 1999;
    			if ( Integer.parseInt(PasswdView.getText().toString()) == test) {
    				error = false;
    			}
    		} catch (Exception e) {
    			Log.e( LOG_SOURCE, "error:", e);
    		}
    		} else {
    			error = false;
    		}
    		if (error) {
        		Dialog dialog = new AlertDialog.Builder(v.getContext())
        		.setIcon(R.drawable.alert_error)
        		.setTitle(R.string.dialog_title_OngeldigWachtwoord)
        		.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        			}
        		})
        		.create();
        		dialog.show();

        		// Make text bigger
        		int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
        		TextView alertTitleTextView = (TextView) dialog.findViewById(alertTitleId);
        		alertTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
        		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
        		// Returning keeps this screen open with nothing saved or started.
        		return;
        	}
        	// bewaren voor de volgende koppeling
    		saveMoREPreferences();
    		MoRE.getInstance().startMoRE();
    		//call next avtivity

    		Intent callUserEquipment = new Intent ();
			callUserEquipment.setClass(UserLogin.this, UserEquipment.class);
			MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER start " + callUserEquipment.getComponent().getClassName() );
    		startActivity(callUserEquipment);
    		MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER finish NONE" );
       		// Finishing removes the login screen, so going back from UserEquipment does not return
       		// here.
       		finish();
    	}
    }
}
