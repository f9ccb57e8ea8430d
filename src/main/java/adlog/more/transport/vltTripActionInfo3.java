/*
 * Shows the last of three trip action information screens: a title ending in "3/3" and, for most
 * activity ids, the instructions from MoRE.TripActionInfoHolder in a read-only field. Views are
 * bound in onCreate and filled in onResume, so the text is refreshed each time the screen comes
 * back to the front. The back key and the previous button both finish with RESULT_CANCELED and an
 * intent whose action is "CANCELED"; OK finishes with RESULT_OK.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class vltTripActionInfo3 extends Activity {

	private static final String LOG_SOURCE = vltTripActionInfo3.class.getSimpleName() + ": ";
	
	EditText Info1View;
	
	TextView ScreenTitle;
	
	Button   buttonPrevScreen;
	Button	 buttonOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		
		super.onCreate(savedInstanceState);
		
		MoRE.getInstance().applyScreenConfig(getWindow());
		
		setContentView(R.layout.vlt_tripactioninfo3);

		initVars(savedInstanceState);
		// Binding the views here makes sure ScreenTitle and Info1View are set before onResume
		// calls displayInfo, which uses them.
		setScreenObjects();
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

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

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
	    finish();
		
	}

	private void setScreenObjects() {

		Info1View = (EditText) findViewById(R.id.editTextInfo1);

		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);

		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonOK = (Button) findViewById(R.id.iButtonOK);
		
		// Disabled so the instructions can be read but not edited.
		Info1View.setEnabled(false);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonOK.setOnClickListener(buttonOKListener);

	}
	
	private void displayInfo() {
		
		String lScreenText = MoRE.res.getString(R.string.screen_InfoRitActie) + " 3/3";
		ScreenTitle.setText(lScreenText);
		
		// For "BR" or "ER", in any case, the field keeps whatever the layout gives it. A null
		// TripActivityId throws NullPointerException here.
		if (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") 
				|| MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) {
			// do nothing
		} else {
			Info1View.setText(MoRE.TripActionInfoHolder.Instructions);
		}

	}
	
	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};
	
	private View.OnClickListener buttonOKListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty intent with no extras; the caller learns only that the user confirmed.
			Intent result = new Intent();
			
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
			setResult(Activity.RESULT_OK, result);				
			finish();
		}
	};
	
	/**
	 * Receives the saved state but reads nothing from it.
	 */
	private void initVars(Bundle savedInstanceState) {

	}
		
}
