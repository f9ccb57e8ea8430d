/*
 * Shows this device's app id, the licence client code and user id, and a status line, and lets the
 * user start either a licence activation or a licence request through MoRE. Each button first runs
 * startWSCall, which sets MoRE.LicenseInfoHolder.WSCallSteps to 1 and shows a progress dialog, and
 * then sends the call. The checkWSCall runnable then polls on the main-thread handler until
 * WSCallSteps reaches 2, which this class never sets itself, or until a minute has passed. State
 * is shared with the rest of the app only through MoRE's static fields.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Licence screen (request code 10 from SplashScreen and MoRESettings). It shows the app id of this
 * device and asks the licence server for the licence (Registreren) or sends a licence request
 * (Aanvragen). Only an activation that the server answers with a valid licence returns RESULT_OK;
 * Back returns RESULT_CANCELED.
 */
public class Config extends Activity {
	private final static String LOG_SOURCE		= Config.class.getSimpleName() + ": ";

	// wachttijd op het antwoord van de licentieserver
	private final static long WSCALL_TIMEOUT_MS	= 60000;
	/**
	 * Time between two checks of the shared call state; with the 60000 ms timeout this gives about
	 * 120 checks before the call counts as unanswered.
	 */
	private final static long WSCALL_POLL_MS	= 500;

	//-------------------------------------------------------------------------
	// Methodes of Activity
	//-------------------------------------------------------------------------
	public void onCreate (Bundle savedInstanceState)
	{
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onCreateStart" );
		super.onCreate(savedInstanceState);

		// The window settings are applied before setContentView inflates the layout.
		MoRE.getInstance().applyScreenConfig(getWindow());

		setContentView(R.layout.config);
		// setScreenObjects must run before initVars, because initVars writes the restored client
		// info into KlantInfoView.
		setScreenObjects();
		initVars(savedInstanceState);

		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onCreateEnd" );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the screen, so values that changed in MoRE while the screen was
		// hidden are shown again.
		displayInfo();
	}

	@Override
	public void onDestroy()
	{
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onDestroyStart" );
		// Stops the polling so that checkWSCall no longer touches the buttons or the dialog of a
		// destroyed screen; the dialog is dismissed so that its window does not outlive the
		// activity.
		handlerWSCall.removeCallbacks(checkWSCall);
		if (progDialog != null && progDialog.isShowing())
			progDialog.dismiss();
		super.onDestroy();
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "onDestroyEnd" );
	}

	@Override
	public void onBackPressed() {
		// Only the polling stops here. The request that was already sent is no longer watched, and
		// its result only shows through LicenseInfoHolder the next time the screen opens.
		handlerWSCall.removeCallbacks(checkWSCall);
		MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER finish CANCELED" );
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}


	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////     CURRENT SESSION VARS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////
	private boolean activationCall = false;		// true: registreren, false: aanvragen
	/**
	 * Text of the status field. It is kept apart because displayInfo rewrites every field from the
	 * shared state and from this value.
	 */
	private String StatusText = "";

	/**
	 * A null, empty or blank AppDeviceId counts as missing. The stored id is read first, and a new
	 * one is generated only when that is missing too. The status starts as the last activation
	 * result, or as the validity text when there is none.
	 */
	private void initVars(Bundle savedInstanceState)
	{
		// bij de eerste start bestaat er nog geen pdadevicepar: het id van dit device wordt dan hier bepaald
		if (MoRE.AppDeviceId == null || MoRE.AppDeviceId.trim().equalsIgnoreCase("")) {
			MoRE.AppDeviceId = MoRE.readAppDeviceId();
			if (MoRE.AppDeviceId == null || MoRE.AppDeviceId.trim().equalsIgnoreCase(""))
				MoRE.AppDeviceId = MoRE.getInstance().generatePDAID();
		}
		StatusText = MoRE.LicenseInfoHolder.LastActivationResult;
		if (StatusText == null || StatusText.equalsIgnoreCase(""))
			StatusText = MoRE.LicenseInfoHolder.ValidityText;
		if (savedInstanceState != null)
			KlantInfoView.setText(savedInstanceState.getString("KlantInfo"));
	}

	/**
	 * Only the client info is saved, because it is the only field the user edits; the other fields
	 * are filled again from MoRE in onResume.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("KlantInfo", KlantInfoView.getText().toString());
	}


	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////      SCREENHANDLE FUNCTIONS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////
	EditText AppIdView;
	EditText ClientCodeView;
	EditText UserIdView;
	EditText KlantInfoView;
	EditText StatusView;

	Button buttonRegistreren;
	Button buttonAanvragen;
	Button buttonPrevScreen;

	ProgressDialog progDialog;

	private void setScreenObjects()
	{
		AppIdView		= (EditText) findViewById(R.id.editTextLicenseAppID);
		ClientCodeView	= (EditText) findViewById(R.id.editTextLicenseClientCode);
		UserIdView		= (EditText) findViewById(R.id.editTextLicenseUserId);
		KlantInfoView	= (EditText) findViewById(R.id.editTextLicenseKlantInfo);
		StatusView		= (EditText) findViewById(R.id.editTextLicenseStatus);
		// These fields only display values; the user can edit only the client info.
		AppIdView.setEnabled(false);
		ClientCodeView.setEnabled(false);
		UserIdView.setEnabled(false);
		StatusView.setEnabled(false);

		buttonRegistreren	= (Button) findViewById(R.id.buttonRegistreren);
		buttonAanvragen		= (Button) findViewById(R.id.buttonAanvragen);
		buttonPrevScreen	= (Button) findViewById(R.id.iButtonPrev);

		buttonRegistreren.setOnClickListener(buttonRegistrerenListener);
		buttonAanvragen.setOnClickListener(buttonAanvragenListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}

	private void displayInfo()
	{
		AppIdView.setText(MoRE.AppDeviceId);
		ClientCodeView.setText(MoRE.LicenseInfoHolder.ClientCode);
		UserIdView.setText(MoRE.LicenseInfoHolder.UserId);
		StatusView.setText(StatusText);
	}


	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////      BUTTON HANDLE FUNCTIONS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////
	private OnClickListener buttonRegistrerenListener = new OnClickListener() {
		public void onClick(View v) {
			// Checked before anything else, so that no progress dialog or polling starts without a
			// connection.
			if (!MoRE.getInstance().isConnectedToInternet()) {
				showError(MoRE.res.getString(R.string.dialog_title_InternetControle), MoRE.res.getString(R.string.dialog_text_GeenInternet));
				return;
			}
			MoRE.writeToLog(LOG_SOURCE + "User aktie licentie registreren appdeviceid=" + MoRE.AppDeviceId);
			// Read by checkWSCall to choose the failure text and to decide whether a success
			// closes the screen.
			activationCall = true;
			// Must come before the send. If the answer set WSCallSteps to 2 before startWSCall
			// ran, startWSCall would reset it to 1 and the poll would run into the timeout.
			startWSCall(MoRE.res.getString(R.string.value_LicenseActivationStart));
			MoRE.getInstance().sendLicenseActivation();
		}
	};

	private OnClickListener buttonAanvragenListener = new OnClickListener() {
		public void onClick(View v) {
			// Blank input is rejected before the internet check, so the user first gets the
			// message that the field is required.
			String klantInfo = KlantInfoView.getText().toString().trim();
			if (klantInfo.equalsIgnoreCase("")) {
				showError(MoRE.res.getString(R.string.dialog_title_KlantInfoVerplicht), null);
				return;
			}
			if (!MoRE.getInstance().isConnectedToInternet()) {
				showError(MoRE.res.getString(R.string.dialog_title_InternetControle), MoRE.res.getString(R.string.dialog_text_GeenInternet));
				return;
			}
			MoRE.writeToLog(LOG_SOURCE + "User aktie licentie aanvragen appdeviceid=" + MoRE.AppDeviceId);
			// These values are set in the shared holder before sendLicenseRequest is called.
			MoRE.LicenseInfoHolder.ClientName = klantInfo;
			MoRE.LicenseInfoHolder.ClientPhone = MoRE.getInstance().getDevicePhoneNumber();
			activationCall = false;
			startWSCall(MoRE.res.getString(R.string.value_LicenseRequestStart));
			MoRE.getInstance().sendLicenseRequest();
		}
	};

	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};


	//////////////////////////////////////////////
	/////////////////////////////////////////////
	////
	////      WEBSERVICE CALL FUNCTIONS
	////
	/////////////////////////////////////////////
	/////////////////////////////////////////////
	private Handler handlerWSCall = new Handler();

	// WSCallSteps: 1 = call loopt, 2 = antwoord verwerkt (door MoREWebHandler)
	private void startWSCall(String startText)
	{
		MoRE.LicenseInfoHolder.WSCallSteps = 1;
		MoRE.LicenseInfoHolder.ActivationWSCallStartDTT = System.currentTimeMillis();
		StatusText = startText;
		displayInfo();
		// The buttons stay disabled until checkWSCall finishes, so a second call cannot start
		// while one is being watched.
		buttonRegistreren.setEnabled(false);
		buttonAanvragen.setEnabled(false);
		progDialog = ProgressDialog.show(this, MoRE.res.getString(R.string.dialog_title_WebserviceCallLicenseActivation), startText);
		handlerWSCall.postDelayed(checkWSCall, WSCALL_POLL_MS);
	}

	private Runnable checkWSCall = new Runnable() {
		public void run() {
			// The comparison is strict. For example, a check 60500 ms after the start times out,
			// while one at exactly 60000 ms polls once more.
			boolean timeOut = System.currentTimeMillis() - MoRE.LicenseInfoHolder.ActivationWSCallStartDTT > WSCALL_TIMEOUT_MS;
			if (MoRE.LicenseInfoHolder.WSCallSteps != 2 && !timeOut) {
				handlerWSCall.postDelayed(checkWSCall, WSCALL_POLL_MS);
				return;
			}
			if (progDialog != null && progDialog.isShowing())
				progDialog.dismiss();
			buttonRegistreren.setEnabled(true);
			buttonAanvragen.setEnabled(true);

			// When no answer came, ActivationError is set and the status shows the failure text
			// for the kind of call that was made.
			if (MoRE.LicenseInfoHolder.WSCallSteps != 2) {
				// geen antwoord van de licentieserver
				MoRE.LicenseInfoHolder.ActivationError = true;
				StatusText = MoRE.res.getString(activationCall ? R.string.value_LicenseValid4 : R.string.value_LicenseRequestFailed1);
			} else {
				StatusText = MoRE.LicenseInfoHolder.LastActivationResult;
			}
			MoRE.writeToLog(LOG_SOURCE + "Licentie webservice klaar: " + StatusText);
			displayInfo();

			// Only an activation closes the screen: it needs an answer, no error, Validity equal
			// to 0 and no block. After a licence request the screen stays open with its status.
			if (activationCall && MoRE.LicenseInfoHolder.WSCallSteps == 2 && !MoRE.LicenseInfoHolder.ActivationError
					&& MoRE.LicenseInfoHolder.Validity == 0 && !MoRE.LicenseInfoHolder.LicenseBlocked) {
				storeLicenseInfo();
				MoRE.getInstance().logMemoryData( LOG_SOURCE + "USER finish RESULT_OK" );
				setResult(RESULT_OK, new Intent().setAction("OK"));
				finish();
			}
		}
	};

	// Een geldige activering bewaren waar de app ze leest: LicenseInfoHolder is al gevuld door
	// MoREWebHandler, pdadevicepar (alleen als de rij er al is; anders maakt createConfigRecords hem).
	private void storeLicenseInfo()
	{
		ContentValues cv = new ContentValues();
		cv.put("appdeviceid", MoRE.AppDeviceId);
		cv.put("appserverdns", MoRE.LicenseInfoHolder.AppServerDNS);
		cv.put("appserverport", MoRE.LicenseInfoHolder.AppServerPort);
		cv.put("licclientcode", MoRE.LicenseInfoHolder.ClientCode);
		cv.put("licuserid", MoRE.LicenseInfoHolder.UserId);
		try {
			// The update has no selection, so which rows change is up to the content provider. A
			// failure is only logged, and updateLicenseCheckInfo still runs afterwards.
			getContentResolver().update(Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdadevicepar"), cv, null, null);
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "Kan licentie niet bewaren in pdadevicepar: " + e.getMessage());
		}
		MoRE.getInstance().updateLicenseCheckInfo();
	}

	/**
	 * A null message gives a dialog with only a title and the OK button.
	 */
	private void showError(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Config.this)
		.setIcon(R.drawable.alert_error)
		.setTitle(title)
		.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		if (message != null)
			builder.setMessage(message);
		Dialog dialog = builder.create();
		dialog.show();

		// Make text bigger
		TextView alertTitleTextView = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels.
		alertTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		if (message != null)
			((TextView) dialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
}
