/*
 * Shows a read-only summary of the current trip from the shared MoRE.TripInfoHolder and app-wide
 * MoRE values, reusing one form layout whose fields change meaning with the trip's data source.
 * setScreenObjects binds the views, decides whether the second table part is shown, locks the
 * fields and removes the OK and Go buttons, which leaves the previous button and back as the only
 * ways out. displayInfo runs on every resume, so the fields show the holder's values as they are
 * when the screen comes to the front.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

public class TripInformation extends Activity {

	private static final String LOG_SOURCE = TripInformation.class.getSimpleName() + ": ";
	private static final String LOG_DEBUG = "[DEBUG]"+TripInformation.class.getSimpleName() + ": ";

	private SharedPreferences Prefs;
	Context UIContext = null;

	TextView ScreenTitle;
	Button buttonTripDate;
	Button buttonOpdrachtgever;
	Button buttonOK;
	Button buttonGo;
	Button buttonPrevScreen;
	EditText editTextDescription;
	EditText editTextOpdrachtgeverAdres;
	EditText editTextOpdrachtgeverPlaats;
	EditText editTextRitInfo;
	TableLayout tableLayoutPart2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateStart");		
	    super.onCreate(savedInstanceState);
		
	    MoRE.getInstance().applyScreenConfig(getWindow());
	    setContentView(R.layout.maintain_trip);
	    
	    initVars(savedInstanceState);
		// Must follow setContentView, because findViewById only finds views in the inflated
		// layout.
		setScreenObjects();

		UIContext = this;
	
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateEnd");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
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
		// 0 equals RESULT_CANCELED; the "CANCELED" action is the only data returned.
		setResult(0, new Intent().setAction("CANCELED"));
		finish();
	    return;
	}

	private void initVars(Bundle savedInstanceState) {
	    
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	private void setScreenObjects() {
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		buttonTripDate = (Button) findViewById(R.id.buttonTripDate);
		editTextDescription = (EditText) findViewById(R.id.editTextDescription);
		tableLayoutPart2 = (TableLayout) findViewById(R.id.tableLayoutPart2);
		buttonOpdrachtgever =  (Button) findViewById(R.id.buttonOpdrachtgever);
		editTextOpdrachtgeverAdres = (EditText) findViewById(R.id.editTextOpdrachtgeverAdres);
		editTextOpdrachtgeverPlaats = (EditText) findViewById(R.id.editTextOpdrachtgeverPlaats);
		editTextRitInfo = (EditText) findViewById(R.id.editTextRitInfo);
		buttonGo = (Button) findViewById(R.id.buttonGo);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonOK = (Button) findViewById(R.id.iButtonOK);

		// The second table part is shown only when the principal level is "TRIP", ignoring case;
		// any other value sets it to GONE, so it takes no space in the layout.
		if (MoRE.PrincipalLevel.equalsIgnoreCase("TRIP")) {
			tableLayoutPart2.setVisibility(TableLayout.VISIBLE);			
		} else {
			tableLayoutPart2.setVisibility(TableLayout.GONE);			
		}

		// Buttons are disabled and the text fields neither enabled nor focusable, so nothing on
		// this screen can be edited or opened.
		buttonTripDate.setEnabled(false);
		buttonOpdrachtgever.setEnabled(false);
		editTextDescription.setEnabled(false);
		editTextDescription.setFocusable(false);
		editTextRitInfo.setEnabled(false);
		editTextRitInfo.setFocusable(false);

		// OK and Go are removed, so the screen offers no way to commit changes.
		buttonOK.setVisibility(View.GONE);
		buttonGo.setVisibility(View.GONE);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}
	
	private void displayInfo()
	{
		String strScreenTitle;

		strScreenTitle = MoRE.res.getString(R.string.screen_RitInfo)+ " 1/1";
		ScreenTitle.setText(strScreenTitle);

		// Clearing the hint makes an empty trip-info field show blank instead of the layout's
		// prompt text.
		editTextRitInfo.setHint("");
		// For "VLT" trips the fields are reused: description shows the driver name, the address
		// field shows truck id and description, and the place field shows the localized trip
		// label, then ": ", then trip id and description; the date and principal buttons are
		// hidden.
		if (MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("VLT")) {
			buttonTripDate.setVisibility(Button.GONE);
			editTextDescription.setText(MoRE.DriverName);
			buttonOpdrachtgever.setVisibility(Button.GONE);
			editTextOpdrachtgeverAdres.setText(MoRE.TruckId+ " "+MoRE.TruckDescription);
			editTextOpdrachtgeverPlaats.setText(MoRE.res.getString(R.string.field_Rit)
					+": "+MoRE.TripInfoHolder.TripId+" "+MoRE.TripInfoHolder.Description);
			editTextRitInfo.setText(MoRE.TripInfoHolder.Instructions);
		} else {
			buttonTripDate.setText(MoRE.TripInfoHolder.strPlanDate);
			editTextDescription.setText(MoRE.TripInfoHolder.Description);
			buttonOpdrachtgever.setText(MoRE.TripInfoHolder.PrincipalName);
			editTextOpdrachtgeverAdres.setText(MoRE.TripInfoHolder.PrincipalAddress);
			editTextOpdrachtgeverPlaats.setText(MoRE.TripInfoHolder.PrincipalPlace);
			// Trip info comes from TripInfo for "DRIVER" and from Instructions for "PLANNING"; any
			// other data source code leaves the field's text as it was before.
			if (MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER"))
			{
				editTextRitInfo.setText(MoRE.TripInfoHolder.TripInfo);
			}
			if (MoRE.TripInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING"))
			{
				editTextRitInfo.setText(MoRE.TripInfoHolder.Instructions);
			}
		}
	}
	
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
    		// Finishes without setResult, so the caller gets the default RESULT_CANCELED with no
    		// data, unlike back, which also sets the "CANCELED" action.
    		MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER finish NONE");
    		finish();
    		return;
        }
    };
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
