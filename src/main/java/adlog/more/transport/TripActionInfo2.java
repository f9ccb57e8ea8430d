/*
 * Shows the second of three read-only pages about the current trip action, taking every value from
 * the shared MoRE.TripActionInfoHolder rather than from the launching intent. onCreate inflates
 * the layout and binds the views, and onResume fills them, so the text is read again each time the
 * page comes to the front. Back and the previous button close the page with a cancelled result.
 * The next button starts vltTripActionInfo3 for a result, and any answer other than cancelled
 * closes this page with RESULT_OK as well, so one confirmation further on also closes this step.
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

public class TripActionInfo2 extends Activity {

	private static final String LOG_SOURCE = TripActionInfo2.class.getSimpleName() + ": ";
	TextView ScreenTitle;
	Button buttonNextScreen;
	Button buttonPrevScreen;
	EditText Info1View;
	EditText Info2View;
	EditText Info3View;
	EditText Info4View;
	EditText Info5View;
	EditText Info6View;
	/**
	 * Uses the default locale, so a weight of 12500 shows as "12,500 kg" under an English locale
	 * and "12.500 kg" under a Dutch one.
	 */
	NumberFormat nf = NumberFormat.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateStart");		
	    super.onCreate(savedInstanceState);
		
	    MoRE.getInstance().applyScreenConfig(getWindow());
	    setContentView(R.layout.vlt_tripactioninfo2);
	    
	    // setScreenObjects must run after setContentView, because findViewById only finds views in
	    // the inflated layout; displayInfo in onResume then depends on the fields it assigns.
	    initVars(savedInstanceState);
		setScreenObjects();
	
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateEnd");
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
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyStart");
	    super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyEnd");
	}
	
	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish CANCELED");
		// Result code 0 equals RESULT_CANCELED; the "CANCELED" action is the only data the caller
		// receives.
		setResult(0, new Intent().setAction("CANCELED"));
		finish();		
	    return;
	}

	private void initVars(Bundle savedInstanceState) {
	}
	
	private void setScreenObjects() {
		Info1View = (EditText) findViewById(R.id.editTextInfo1);
		Info2View = (EditText) findViewById(R.id.editTextInfo2);
		Info3View = (EditText) findViewById(R.id.editTextInfo3);
		Info4View = (EditText) findViewById(R.id.editTextInfo4);
		Info5View = (EditText) findViewById(R.id.editTextInfo5);
		Info6View = (EditText) findViewById(R.id.editTextInfo6);
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonNextScreen = (Button) findViewById(R.id.iButtonNext);

		// Disabled so the page only shows the values and the user cannot edit them.
		Info1View.setEnabled(false);
		Info2View.setEnabled(false);
		Info3View.setEnabled(false);
		Info4View.setEnabled(false);
		Info5View.setEnabled(false);
		Info6View.setEnabled(false);

		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonNextScreen.setOnClickListener(buttonNextScreenListener);
	}

	private void displayInfo()
	{
		String strScreenTitle;

		// The page position "2/3" is fixed in code; only the title text comes from resources.
		strScreenTitle = MoRE.res.getString(R.string.screen_InfoRitActie)+" 2/3";
		ScreenTitle.setText(strScreenTitle);
		
		// begin/end of trip actions carry no shipment details
		if ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") ||
				MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER") ) {
		} else {
			Info1View.setText(MoRE.TripActionInfoHolder.ShipmentId);
			Info2View.setText(MoRE.TripActionInfoHolder.CustomerReference);
			Info3View.setText(MoRE.TripActionInfoHolder.ProductDescription);
			Info4View.setText(nf.format(MoRE.TripActionInfoHolder.Weight)+" kg");
			// Principal name and place share one field, on two lines.
			Info5View.setText(MoRE.TripActionInfoHolder.PrincipalName+"\n"+MoRE.TripActionInfoHolder.PrincipalPlace);
			Info6View.setText(MoRE.TripActionInfoHolder.CustomerInfo);
		}
	}
	
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish CANCELED");
    		setResult(0, new Intent().setAction("CANCELED"));
    		finish();
    		return;
        }
    };
	
    private View.OnClickListener buttonNextScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		Intent intentStartActivity = new Intent();
    		intentStartActivity.setClass(TripActionInfo2.this, vltTripActionInfo3.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "
					+intentStartActivity.getComponent().getClassName());
    		// Request code 16 must match the check in onActivityResult, or the returning result is
    		// ignored.
    		TripActionInfo2.this.startActivityForResult(intentStartActivity, 16);
    		return;
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (requestCode == 16) {
	    	// A cancelled answer leaves this page open, so the user steps back here instead of
	    	// leaving the whole sequence.
	    	if (resultCode == RESULT_CANCELED) {
	    		return;
	    	} else { //ok
	        	// Any non-cancelled code counts as confirmation and is passed on as RESULT_OK with
	        	// an empty intent.
	        	Intent resultIntent = new Intent();
	        	MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish RESULT_OK");
	        	setResult(RESULT_OK, resultIntent);
	        	finish();		
	        }
		}
    }
    
}
