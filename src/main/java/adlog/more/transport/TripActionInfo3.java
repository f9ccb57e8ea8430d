/*
 * Shows the last read-only page of a trip action, filling one field with the instructions in
 * MoRE.TripActionInfoHolder each time the page resumes. The OK button finishes with RESULT_OK and
 * no extras, while back and the previous button finish with result code 0 and a "CANCELED" action,
 * so the starting activity tells confirmation and step-back apart by the result code alone.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TripActionInfo3 extends Activity {

	private static final String LOG_SOURCE = TripActionInfo3.class.getSimpleName() + ": ";
	TextView ScreenTitle;
	Button buttonOK;
	Button buttonPrevScreen;
	EditText Info1View;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateStart");		
	    super.onCreate(savedInstanceState);
		
	    MoRE.getInstance().applyScreenConfig(getWindow());
	    setContentView(R.layout.vlt_tripactioninfo3);
	    
	    // Views are bound only after setContentView has inflated the layout; displayInfo in
	    // onResume relies on them being set.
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
		setResult(0, new Intent().setAction("CANCELED"));
		finish();		
	    return;
	}

	private void initVars(Bundle savedInstanceState) {
	}
	
	private void setScreenObjects() {
		Info1View = (EditText) findViewById(R.id.editTextInfo1);
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonOK = (Button) findViewById(R.id.iButtonOK);

		// Disabled so the instructions are shown but cannot be edited.
		Info1View.setEnabled(false);

		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonOK.setOnClickListener(buttonOKListener);
	}

	private void displayInfo()
	{
		String strScreenTitle;

		// The "3/3" page position is fixed in code; the title text comes from resources.
		strScreenTitle = MoRE.res.getString(R.string.screen_InfoRitActie)+" 3/3";
		ScreenTitle.setText(strScreenTitle);
		
		// begin/end of trip actions carry no instructions
		if ( MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") ||
				MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER") ) {
		} else {
			Info1View.setText(MoRE.TripActionInfoHolder.Instructions);
		}
	}
	
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish CANCELED");
    		// 0 equals RESULT_CANCELED, the code that tells the caller the user went back rather
    		// than confirmed.
    		setResult(0, new Intent().setAction("CANCELED"));
    		finish();
    		return;
        }
    };
	
    private View.OnClickListener buttonOKListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The result carries no extras; only the RESULT_OK code tells the caller the user
        	// confirmed.
        	Intent resultIntent = new Intent();
        	MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish RESULT_OK");
        	setResult(RESULT_OK, resultIntent);
        	finish();		
        }
    };
    
}
