/*
 * A read-only screen that shows the driver, truck, device user id, client code and app version
 * held in static fields of MoRE. onCreate applies the window settings through MoRE, inflates the
 * layout, and binds the text fields as display-only. onResume then fills them from MoRE every time
 * the screen comes to the front, so values changed elsewhere appear on return. The back key and
 * the previous button do the same thing: log a cancel and finish with RESULT_CANCELED and the
 * action "CANCELED".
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

public class MoREInfo extends Activity {

	/**
	 * Prefix for every log line this screen writes through logMemoryData.
	 */
	private static final String LOG_SOURCE = MoREInfo.class.getSimpleName()
			+ ": ";

	// ---------------------------------------------------------------------
	// GUI elements -
	// ---------------------------------------------------------------------

	Button buttonPrevScreen;

	EditText DriverIdView;
	EditText DriverNameView;
	EditText TruckIdView;
	EditText TruckDescView;
	EditText PDAIDView;
	EditText MoREVersionView;
	EditText editTextClientCode;
	// ---------------------------------------------------------------------
	// Config values en instellingen
	// ---------------------------------------------------------------------

	private Context UIcontext;
	private SharedPreferences Prefs;

	/**
	 * Behaves the same as onBackPressed, so the caller gets the same cancel result whichever way
	 * the user leaves.
	 */
	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(this.getWindow());
		// The layout must be inflated before setScreenObjects runs, because findViewById only
		// finds views in the current content view.
		setContentView(R.layout.moreinfo);
		initVars(savedInstanceState);
		setScreenObjects();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

	}

	/**
	 * Values are loaded here rather than in onCreate, so they are re-read on each resume; the
	 * fields are already bound because onCreate always runs before onResume.
	 */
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
		MoRE.getInstance().logMemoryData(
				LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void initVars(Bundle icicle) {
		// ----------------------------------------
		// Overige globale variabelen
		// ----------------------------------------
		UIcontext = this;
	}

	private void getMoREPreferences() {

	}

	private void saveMoREPreferences() {

	}

	private void setScreenObjects() {
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);

		DriverIdView = (EditText) findViewById(R.id.editTextDriverId);
		// Disabling each field keeps it visible but stops the user from editing it.
		DriverIdView.setEnabled(false);
		DriverNameView = (EditText) findViewById(R.id.editTextDriverName);
		DriverNameView.setEnabled(false);

		TruckIdView = (EditText) findViewById(R.id.editTextTruckId);
		TruckIdView.setEnabled(false);
		TruckDescView = (EditText) findViewById(R.id.editTextTruckDescription);
		TruckDescView.setEnabled(false);

		PDAIDView = (EditText) findViewById(R.id.editTextPDAId);
		PDAIDView.setEnabled(false);
		MoREVersionView = (EditText) findViewById(R.id.editTextMoREVersion);
		MoREVersionView.setEnabled(false);
		editTextClientCode = (EditText) findViewById(R.id.editTextClientCode);
		editTextClientCode.setEnabled(false);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}

	private void displayInfo() {
		DriverIdView.setText(MoRE.DriverId);
		DriverNameView.setText(MoRE.DriverName);

		TruckIdView.setText(MoRE.TruckId);
		TruckDescView.setText(MoRE.TruckDescription);

		// The PDA id field shows the license holder's UserId, and the client code comes from the
		// same holder.
		PDAIDView.setText(MoRE.LicenseInfoHolder.UserId);
		editTextClientCode.setText(MoRE.LicenseInfoHolder.ClientCode);
		MoREVersionView.setText(MoRE.MoREVersion);

	}

}
