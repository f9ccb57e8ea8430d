/*
 * Shows read-only shipment details of the current trip action as step 2 of 3, then hands off to
 * vltTripActionInfo3. displayInfo fills the six disabled fields from MoRE.TripActionInfoHolder on
 * every resume, and skips them for begin (BR) and end (ER) of trip actions. Next starts step 3
 * with request code 16. An OK result from step 3 finishes this screen with RESULT_OK, so the chain
 * closes, while a cancel keeps the user here. Back and Prev return RESULT_CANCELED.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

public class vltTripActionInfo2 extends Activity {
	
	private static final String LOG_SOURCE = vltTripActionInfo2.class.getSimpleName() + ": ";
	
	TextView ScreenTitle;

	EditText  Info1View, Info2View, Info3View, Info4View,
		  	  Info5View, Info6View;
	
	Button 	  buttonPrevScreen, buttonNextScreen;
	
	NumberFormat		nf       = NumberFormat.getInstance();
	
	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

		/* Apply taskbar and screen definition */
        MoRE.getInstance().applyScreenConfig(getWindow());
		
		/* Render screen */
    	setContentView(R.layout.vlt_tripactioninfo2);

		/* Get variables */
		initVars(savedInstanceState);
		
	    /* Bind to the view */
	    setScreenObjects();
	    

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
	    // Refilled on every resume, so changes to TripActionInfoHolder made on later screens show
	    // on return.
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
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		// A cancel result with the action CANCELED, the same as the Prev button's.
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
    }

    
    /** 
     * Initialize the variables
     */
    private void initVars(Bundle savedInstanceState) {
    }


    /** 
     * Get refs to view objects for this screen
     */
    private void setScreenObjects() {
        this.Info1View             	    	= (EditText) findViewById(R.id.editTextInfo1);
        this.Info2View		        	    = (EditText) findViewById(R.id.editTextInfo2);
        this.Info3View      			      = (EditText) findViewById(R.id.editTextInfo3);
        this.Info4View	                	= (EditText) findViewById(R.id.editTextInfo4);
        this.Info5View              	 = (EditText) findViewById(R.id.editTextInfo5);
        this.Info6View              	 = (EditText) findViewById(R.id.editTextInfo6);
        
        this.ScreenTitle               	= (TextView) findViewById(R.id.textViewScreenTitle);
        
        buttonPrevScreen                  	= (Button)   findViewById(R.id.iButtonPrev);
        buttonNextScreen                  	= (Button)   findViewById(R.id.iButtonNext);

        // The fields are display-only; their text comes only from displayInfo.
        Info1View.setEnabled(false);
        Info2View.setEnabled(false);
        Info3View.setEnabled(false);
        Info4View.setEnabled(false);
        Info5View.setEnabled(false);
        Info6View.setEnabled(false);
        
        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
        buttonNextScreen.setOnClickListener(buttonNextScreenListener);
    }

 
    
    /**
     * Display info.
     */
    private void displayInfo() {
    	String Title = "";
    	
    	Title = MoRE.res.getString(R.string.screen_InfoRitActie);
        	
        /* Compute step */
    	Title = Title + " 2" + "/" + "3";
        ScreenTitle.setText(Title);
        
        /* No shipment info for begin and end of trip */
        if (!MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") &&
            !MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) { 
            // Reached only for actions other than BR and ER; for those two, the fields keep the
            // text the layout defines.
            Info1View.setText(MoRE.TripActionInfoHolder.ShipmentId);      
            Info2View.setText(MoRE.TripActionInfoHolder.CustomerReference);    
            Info3View.setText(MoRE.TripActionInfoHolder.ProductDescription);     
        	// The weight uses the default locale's grouping, e.g. 12500 shows as 12,500 kg in an
        	// English locale.
        	Info4View.setText(nf.format(MoRE.TripActionInfoHolder.Weight) + " kg"); 
        	// Principal name and place share one field, on two lines.
        	Info5View.setText(MoRE.TripActionInfoHolder.PrincipalName + "\n" + MoRE.TripActionInfoHolder.PrincipalPlace);  
        	Info6View.setText(MoRE.TripActionInfoHolder.CustomerInfo);     
        }
    }

 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 16 matches the request code from buttonNextScreenListener. A cancel from step 3 returns
        // the user here; any other result finishes this screen with RESULT_OK and a new empty
        // Intent, so data from step 3 is not passed on.
        if (requestCode == 16) {
        	if (resultCode == RESULT_CANCELED) { return; }
        	Intent i = new Intent();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
			setResult(RESULT_OK, i);
			finish();
        }
    }
    
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");    		
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
        }
    };

    private View.OnClickListener buttonNextScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent i = new Intent();
        	i.setClass(vltTripActionInfo2.this, vltTripActionInfo3.class);
    		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + i.getComponent().getClassName());     
        	startActivityForResult(i, 16);
        }
    };

}
