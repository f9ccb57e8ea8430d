/*
 * An Android sign-in step where the driver picks a truck and, when configured, a trailer before
 * reaching the main menu. Values load from shared preferences into MoRE's static fields and this
 * activity's fields on create, saved instance state then overrides them, lookup results replace
 * them, and pausing, going back or continuing writes them back to MoRE and preferences. The OK
 * button compares the previously stored driver with the current one, asks for confirmation on a
 * change, records a login through saveRegis and hands over to MainMenu in updateAndContinue.
 * onCreate's order matters: preferences load before initVars, and buildScreenLayout reads the
 * trailer item only after getScreenItemsInfo has run.
 */
package adlog.more.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class UserEquipment extends Activity
{
	/**
	 * Prefix for log tags, giving "UserEquipment: ".
	 */
	private final static String LOG_SOURCE = UserEquipment.class.getSimpleName() + ": ";

	/**
	 * Opened in getMoREPreferences during onCreate; saveMoREPreferences edits it, so it must not
	 * run before that.
	 */
	private SharedPreferences Prefs;

	TextView ScreenTitle;
	Button buttonLookupTruck, buttonLookupTrailer, buttonNextScreen, buttonPrevScreen;
	ImageView imageViewTrailer;
	EditText TruckIdView, TruckDescView, TrailerIdView, TrailerDescView;
	/**
	 * The *Old fields snapshot MoRE's LocalPar values when OK is pressed, so the dialog's confirm
	 * callback can pass them to saveRegis later.
	 */
	String DriverOld, TruckIdOld, TrailerIdOld, TruckId, TruckDescription, TrailerDataSourceCode, TrailerId, TrailerDescription, TrailerLicensePlate;

	boolean TrucksAvailable;
	Resources res = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		// Must precede initVars, which only overrides these values when a saved state exists and
		// otherwise keeps what is loaded here.
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("AANMELDEN"); // haal config op van scherm

		setContentView(R.layout.userequipment);

		// Initialiseer diverse variabelen
		initVars(savedInstanceState);
		// Koppel de diverse proceseigenschappen aan de scherm objecten
		setScreenObjects();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("TruckId", TruckId);
		outState.putString("TruckDescription", TruckDescription);
		outState.putString("TrailerDataSourceCode", TrailerDataSourceCode);
		outState.putString("TrailerId", TrailerId);
		outState.putString("TrailerDescription", TrailerDescription);
		outState.putString("TrailerLicensePlate", TrailerLicensePlate);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Lookup results arrive in onActivityResult before onResume, so this refresh shows either
		// stored or freshly chosen values.
		displayInfo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on every pause keeps the current choice even when the user leaves without OK or
		// back.
		saveMoREPreferences();
	}

	@Override
	public void onDestroy()
	{
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onBackPressed()
	{
		saveMoREPreferences();

		// Back is replaced by an explicit return to UserLogin, with this screen finished, after
		// saving the current selection.
		Intent newScreen = new Intent();
		newScreen.setClass(this, UserLogin.class);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + newScreen.getComponent().getClassName());
		startActivity(newScreen);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");

		finish();
	}

	private void initVars(Bundle savedInstanceState)
	{
		// Both flags restart as false each time the screen is created; only updateAndContinue and
		// the dialog's confirm set them true.
		MoRE.TruckChange = false;
		MoRE.DriverChange = false;

		res = getResources();

		// With a saved state each field takes the bundle value (null if the key is missing);
		// without one it keeps the value loaded from preferences.
		TruckId = savedInstanceState != null ? savedInstanceState.getString("TruckId") : TruckId;
		TruckDescription = savedInstanceState != null ? savedInstanceState.getString("TruckDescription") : TruckDescription;
		TrailerDataSourceCode = savedInstanceState != null ? savedInstanceState.getString("TrailerDataSourceCode") : TrailerDataSourceCode;
		TrailerId = savedInstanceState != null ? savedInstanceState.getString("TrailerId") : TrailerId;
		TrailerDescription = savedInstanceState != null ? savedInstanceState.getString("TrailerDescription") : TrailerDescription;
		TrailerLicensePlate = savedInstanceState != null ? savedInstanceState.getString("TrailerLicensePlate") : TrailerLicensePlate;

	}

	private void getMoREPreferences()
	{
		// Missing keys default to an empty string, so every field starts non-null; LocalParTruckId
		// goes only into MoRE and is compared later in updateAndContinue.
		Prefs = getSharedPreferences("MoRE" + MoRE.AppId, Context.MODE_MULTI_PROCESS);
		MoRE.TruckId = Prefs.getString("TruckId", "");
		MoRE.TruckDescription = Prefs.getString("TruckDescription", "");
		MoRE.LocalParTruckId = Prefs.getString("LocalParTruckId", "");

		MoRE.TrailerDataSourceCode = Prefs.getString("TrailerDataSourceCode", "");
		MoRE.TrailerId = Prefs.getString("TrailerId", "");
		MoRE.TrailerDescription = Prefs.getString("TrailerDescription", "");
		MoRE.TrailerLicensePlate = Prefs.getString("TrailerLicensePlate", "");

		TruckId = MoRE.TruckId;
		TruckDescription = MoRE.TruckDescription;

		TrailerDataSourceCode = MoRE.TrailerDataSourceCode;
		TrailerId = MoRE.TrailerId;
		TrailerDescription = MoRE.TrailerDescription;
		TrailerLicensePlate = MoRE.TrailerLicensePlate;
	}

	private void saveMoREPreferences()
	{
		try
		{
			// MoRE fields are updated first so app-wide state matches what is written; any failure
			// is only logged and the screen carries on.
			SharedPreferences.Editor e = Prefs.edit();

			MoRE.TruckId = TruckId;
			MoRE.TruckDescription = TruckDescription;
			MoRE.TrailerDataSourceCode = TrailerDataSourceCode;
			MoRE.TrailerId = TrailerId;
			MoRE.TrailerDescription = TrailerDescription;
			MoRE.TrailerLicensePlate = TrailerLicensePlate;

			e.putString("TruckId", MoRE.TruckId);
			e.putString("TruckDescription", MoRE.TruckDescription);
			e.putString("TrailerDataSourceCode", MoRE.TrailerDataSourceCode);
			e.putString("TrailerId", MoRE.TrailerId);
			e.putString("TrailerDescription", MoRE.TrailerDescription);
			e.putString("TrailerLicensePlate", MoRE.TrailerLicensePlate);
			e.commit();
		}
		catch (Exception e1)
		{
			Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ", "Kan preference equipment niet saven", e1);
		}
	}

	private void setScreenObjects()
	{
		// Koppel de diverse proceseigenschappen aan de scherm objecten
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		TruckIdView = (EditText) findViewById(R.id.editTextTruckId);
		TruckDescView = (EditText) findViewById(R.id.editTextTruckDesc);
		TrailerIdView = (EditText) findViewById(R.id.editTextTrailerId);
		TrailerDescView = (EditText) findViewById(R.id.editTextTrailerDesc);
		buttonLookupTruck = (Button) findViewById(R.id.buttonLookupTruck);
		buttonLookupTrailer = (Button) findViewById(R.id.buttonLookupTrailer);
		buttonNextScreen = (Button) findViewById(R.id.iButtonOK);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		imageViewTrailer = (ImageView) findViewById(R.id.imageViewTrailer);

		// Observeer acties op de diverse knoppen
		TruckIdView.setEnabled(false);
		TruckDescView.setEnabled(false);

		TrailerIdView.setEnabled(false);
		TrailerDescView.setEnabled(false);

		buttonNextScreen.setOnClickListener(buttonNextScreenListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonLookupTruck.setOnClickListener(buttonLookupTruckListener);
		buttonLookupTrailer.setOnClickListener(buttonLookupTrailerListener);
		buildScreenLayout();
	}

	private void buildScreenLayout()
	{
		// GONE removes the trailer controls from the layout entirely, yet trailer values are still
		// carried, saved and sent to saveRegis.
		if (MoRE.screenItemAanmelden_OPLEGGER_LOOKUP.Visible)
		{
			imageViewTrailer.setVisibility(View.VISIBLE);
			buttonLookupTrailer.setVisibility(View.VISIBLE);
			TrailerIdView.setVisibility(View.VISIBLE);
			TrailerDescView.setVisibility(View.VISIBLE);
		}
		else
		{
			imageViewTrailer.setVisibility(View.GONE);
			buttonLookupTrailer.setVisibility(View.GONE);
			TrailerIdView.setVisibility(View.GONE);
			TrailerDescView.setVisibility(View.GONE);
		}
	}

	private void displayInfo()
	{
		// The title shows step 2 of 2, UserLogin being the screen reached by back or previous.
		String msgScreenTitle = res.getString(R.string.screen_Aanmelden) + " 2/2";
		ScreenTitle.setText(msgScreenTitle);
		TruckIdView.setText(TruckId);
		TruckDescView.setText(TruckDescription);
		TrailerIdView.setText(TrailerId);
		TrailerDescView.setText(TrailerDescription);
	}

	private View.OnClickListener buttonLookupTruckListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent newScreen = new Intent();
			newScreen.setClass(UserEquipment.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + newScreen.getComponent().getClassName());
			newScreen.putExtra("LOOKUPFOR", "TRUCK");
			// Lookup receives what to look up, a type number and an empty data source through
			// these extras.
			newScreen.putExtra("LOOKUPTYPE", 0);
			newScreen.putExtra("LOOKUPDATASOURCE", "");
			// Request code 2 marks a truck lookup and 0 a trailer lookup; onActivityResult
			// dispatches on exactly these codes, so they must stay in step.
			startActivityForResult(newScreen, 2);
		}
	};

	private View.OnClickListener buttonLookupTrailerListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent newScreen = new Intent();
			newScreen.setClass(UserEquipment.this, Lookup.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + newScreen.getComponent().getClassName());
			newScreen.putExtra("LOOKUPFOR", "TRAILER");
			newScreen.putExtra("LOOKUPTYPE", 1);
			newScreen.putExtra("LOOKUPDATASOURCE", "");
			startActivityForResult(newScreen, 0);
		}
	};

	private View.OnClickListener buttonNextScreenListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			String msgVerder = "";

			// check chauffeurswissel
			DriverOld = MoRE.LocalParDriverId;
			TruckIdOld = MoRE.LocalParTruckId;
			TrailerIdOld = MoRE.LocalParTrailerId;
			// A driver change counts only when a previous driver is stored and differs ignoring
			// case: "D12" stored and "D15" current shows the dialog, an empty stored id goes
			// straight on.
			if (!DriverOld.equalsIgnoreCase("") && !DriverOld.equalsIgnoreCase(MoRE.DriverId))
			{
				msgVerder = getResources().getString(R.string.dialog_text_ChauffeursWissel);
				// replaceAll treats the first argument as a regular expression; the resource text
				// carries the literal placeholders driver_old and driver_new.
				msgVerder = msgVerder.replaceAll("driver_old", DriverOld);
				msgVerder = msgVerder.replaceAll("driver_new", MoRE.DriverId);

				// dialoog tonen...
				String message = new String(msgVerder); // The dialog box message
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

				Dialog d = builder.setMessage(message)
						.setIcon(R.drawable.alert_question)
						.setTitle(R.string.dialog_title_ChauffeursWissel)
						.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// On confirm the login is recorded with old and new driver, truck
								// and trailer, and DriverChange is raised before moving on.
								MoRE.getInstance().saveRegis("Login", MoRE.MoREVersion, DriverOld, TruckIdOld, TrailerIdOld, MoRE.DriverId, TruckId, TrailerId);
								MoRE.DriverChange = true;
								updateAndContinue();
							}
						})
						.setNegativeButton(R.string.dialog_button_Cancel, new DialogInterface.OnClickListener()
						{
							// Cancel only closes the dialog; the user stays on this screen with
							// the selection unchanged.
							public void onClick(DialogInterface dialog, int which)
							{
								// anders niks doen op cancel, behalve dus wegklikken dalalog
							}
						}).create();
				// Sizes are adjusted after show because the dialog's title, message and button
				// views exist only once it has been created and shown.
				d.show();
				// Title and message size
				TextView titleView = (TextView) d.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MoRE.res.getDimension(R.dimen.field_lbl_text));

				TextView messageText = (TextView) d.findViewById(android.R.id.message);
				messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						MoRE.res.getDimension(R.dimen.field_lbl_text));

				AlertDialog alertDialog = (AlertDialog) d;
				Button buttonOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				Button buttonCANCEL = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				buttonOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
				buttonCANCEL.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			}
			else
			{
				// Without a driver change the same login record is written but DriverChange stays
				// false.
				MoRE.getInstance().saveRegis("Login", MoRE.MoREVersion, DriverOld, TruckIdOld, TrailerIdOld, MoRE.DriverId, TruckId, TrailerId);
				updateAndContinue();
			}
		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Same path as onBackPressed: save, open UserLogin, finish.
			saveMoREPreferences();

			Intent newScreen = new Intent();
			newScreen.setClass(UserEquipment.this, UserLogin.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + newScreen.getComponent().getClassName());
			startActivity(newScreen);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");

			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Check for Lookup TruckId return
		if (requestCode == 2 && resultCode != RESULT_CANCELED)
		{
			TruckId = (String) data.getStringExtra("TRUCKID");
			TruckDescription = (String) data.getStringExtra("TRUCKDESCRIPTION");
			TruckIdView.setText(TruckId);
			TruckDescView.setText(TruckDescription);
		}
		// Check for Lookup TrailerId return
		if (requestCode == 0 && resultCode != RESULT_CANCELED)
		{
			// Data source code and license plate are not shown but are kept and saved with the
			// trailer.
			TrailerDataSourceCode = (String) data.getStringExtra("TRAILERDATASOURCECODE");
			TrailerId = (String) data.getStringExtra("TRAILERID");
			TrailerDescription = (String) data.getStringExtra("TRAILERDESCRIPTION");
			TrailerLicensePlate = (String) data.getStringExtra("TRAILERLICENSEPLATE");
			TrailerIdView.setText(TrailerId);
			TrailerDescView.setText(TrailerDescription);
		}
	}

	private void updateAndContinue()
	{
		// TrailerDataSourceCode is not copied here but reaches MoRE inside saveMoREPreferences.
		MoRE.TruckId = TruckId;
		MoRE.TruckDescription = TruckDescription;
		MoRE.TrailerId = TrailerId;
		MoRE.TrailerDescription = TrailerDescription;
		MoRE.TrailerLicensePlate = TrailerLicensePlate;
		// A truck change is flagged when the stored truck differs ignoring case, for example "T1"
		// stored and "T2" chosen.
		if (!MoRE.LocalParTruckId.equalsIgnoreCase(MoRE.TruckId))
		{
			MoRE.TruckChange = true;
		}
		// save values naar preferences
		saveMoREPreferences();
		// Runs after preferences are saved, so it sees the new truck and trailer in MoRE.
		MoRE.getInstance().updateAppVars("LG");

		Intent newScreen = new Intent();
		newScreen.setClass(UserEquipment.this, MainMenu.class);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + newScreen.getComponent().getClassName());
		startActivity(newScreen);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");

		// Finishing removes this screen from the back stack, so back from MainMenu does not return
		// here.
		finish();
	}
}
