/*
 * Shows the first of three read-only pages about the current trip action and lets the driver call
 * the stop, open navigation, go back or go on. All data comes from the static
 * MoRE.TripActionInfoHolder, which displayInfo copies into disabled fields on every resume.
 * Navigation takes one of two paths. If the package checked by isAppInstalled is present, an
 * AsyncTask geocodes the address, the listener fills MoRE.TomTomGeocodeInfoHolder and asks for
 * confirmation, and a second task plans the trip and opens a geo: intent. Otherwise a geo: query
 * intent is built directly from the trip address.
 */
package adlog.more.transport;

import adlog.moreframework.MoREFrameWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatro.navapp.Address;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * View the Trip Info 1
 *
 */
public class TripActionInfo1 extends Activity {

	/**
	 * The five info fields are disabled in setScreenObjects, so they only display what displayInfo
	 * writes into them.
	 */
	EditText Info1View;
	EditText Info2View;
	EditText Info3View;
	EditText Info4View;
	EditText Info5View;
	TextView ScreenTitle;
	Button buttonPhone1;
	Button buttonPhone2;
	Button buttonPrevScreen;
	Button buttonNextScreen;
	Button buttonNavigation;

	/**
	 * Looked up again on every displayInfo; when it is empty, the raw TripActivityId is shown
	 * instead.
	 */
	String TripActionDescription;

	private final static String LOG_SOURCE = TripActionInfo1.class.getSimpleName() + ": ";
	private final static String LOG_DEBUG = "[DEBUG]" + TripActionInfo1.class.getSimpleName() + ": ";
	/**
	 * Shared by the geocode and navigate flows: each start method replaces it with a newly shown
	 * dialog, and each finished method dismisses it. The instance made in onCreate means a dismiss
	 * before any show works on an object, not on null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate and used by the progress dialogs and by the navigate dialog, because those
	 * run from listener and background callbacks rather than from the activity's own methods.
	 */
	Context UIContext = null;

	// --------------------------------------------------------------------
	// onCreate
	// --------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

		MoRE.getInstance().applyScreenConfig(this.getWindow());

		// Init some vars.
		UIContext = this;

		// The layout must be set before setScreenObjects, because findViewById only finds views
		// after the layout has been inflated.
		setContentView(R.layout.vlt_tripactioninfo1);
		initVars(savedInstanceState);
		setScreenObjects();

		progressDialog = new ProgressDialog(TripActionInfo1.this);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing here rather than only in onCreate means that changes to the shared holder
		// show up after returning from the next screen.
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
		// Same result as the previous-screen button, so the caller sees back and previous as one
		// outcome.
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void initVars(Bundle savedInstanceState) {

	}

	// --------------------------------------------------------------------
	// setScreenObjects
	// --------------------------------------------------------------------
	private void setScreenObjects() {
		Info1View = (EditText) findViewById(R.id.editTextInfo1);
		Info2View = (EditText) findViewById(R.id.editTextInfo2);
		Info3View = (EditText) findViewById(R.id.editTextInfo3);
		Info4View = (EditText) findViewById(R.id.editTextInfo4);
		Info5View = (EditText) findViewById(R.id.editTextInfo5);

		buttonPhone1 = (Button) findViewById(R.id.buttonPhone1);
		buttonPhone2 = (Button) findViewById(R.id.buttonPhone2);

		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonNavigation = (Button) findViewById(R.id.buttonNavigation);
		buttonNextScreen = (Button) findViewById(R.id.iButtonNext);

		// Disabling the fields keeps them display-only while leaving the layout's EditText look.
		Info1View.setEnabled(false);
		Info2View.setEnabled(false);
		Info3View.setEnabled(false);
		Info4View.setEnabled(false);
		Info5View.setEnabled(false);

		buttonPhone1.setOnClickListener(buttonPhone1Listener);
		buttonPhone2.setOnClickListener(buttonPhone2Listener);

		buttonNavigation.setOnClickListener(buttonNavigationListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonNextScreen.setOnClickListener(buttonNextScreenListener);
	}

	private void displayInfo() {
		// Builds the title, for example "<screen_InfoRitActie> 1/3", and converts ActionDTT, an
		// epoch time, through calcProgressDTT to get the short time string used in field 2.
		String title = MoRE.res.getString(R.string.screen_InfoRitActie);
		MoREFrameWork.progressDateTime timeDate = new MoREFrameWork.progressDateTime();
		timeDate.epochTime = MoRE.TripActionInfoHolder.ActionDTT;

		MoREFrameWork.calcProgressDTT(timeDate);

		TripActionDescription = MoRE.getInstance().getTripActivityDescription(null, MoRE.TripActionInfoHolder.TripActivityId);
		title = title + " 1/3";
		ScreenTitle.setText(title);
		// Falls back to the id when no description is found. For example, PlanSequenceId "3",
		// TripActivityId "LD" and an empty description give "3 LD".
		if (TripActionDescription.equalsIgnoreCase("")) {
			Info1View.setText(MoRE.TripActionInfoHolder.PlanSequenceId + " " + MoRE.TripActionInfoHolder.TripActivityId);
		}
		else {
			Info1View.setText(MoRE.TripActionInfoHolder.PlanSequenceId + " " + TripActionDescription);
		}

		// For the ids BR and ER, fields 2 to 5 and the phone buttons are not set, so they keep the
		// text from the layout.
		if (!MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") && !MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER")) {
			Info2View.setText(timeDate.timeStringShort + "  " + MoRE.TripActionInfoHolder.Place);
			Info3View.setText(MoRE.TripActionInfoHolder.Name);
			// Address2 is added on a second line only when it is not blank after trimming;
			// otherwise field 4 holds Address1 alone.
			Info4View.setText(MoRE.TripActionInfoHolder.Address1 + (!MoRE.TripActionInfoHolder.Address2.trim().equalsIgnoreCase("") ? "\n" + MoRE.TripActionInfoHolder.Address2 : ""));
			Info5View.setText(MoRE.TripActionInfoHolder.PostalCode + " " + MoRE.TripActionInfoHolder.Place + " " + MoRE.TripActionInfoHolder.CountryId);
			buttonPhone1.setText(MoRE.TripActionInfoHolder.Phone);
			buttonPhone2.setText(MoRE.TripActionInfoHolder.Mobile);
		}
	}

	// ****************************************************************
	// call phone number
	// ****************************************************************
	private View.OnClickListener buttonPhone1Listener = new View.OnClickListener() {
		// ACTION_CALL places the call directly without showing the dialer. The number comes from
		// the holder, which is the same value displayInfo put on the button.
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_CALL);

			intent.setData(Uri.parse("tel:" + MoRE.TripActionInfoHolder.Phone));
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start nummer bellen");
			startActivity(intent);
		}
	};

	// ****************************************************************
	// call mobile number
	// ****************************************************************
	private View.OnClickListener buttonPhone2Listener = new View.OnClickListener() {
		// Same as the first phone button, but dials the Mobile number from the holder.
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_CALL);

			intent.setData(Uri.parse("tel:" + MoRE.TripActionInfoHolder.Mobile));
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start nummer bellen");
			startActivity(intent);
		}
	};

	// ****************************************************************
	// start navigation
	// ****************************************************************
	private View.OnClickListener buttonNavigationListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Uses the in-app geocode-and-plan path only when the package is installed and the
			// client object exists. A missing client shows an error dialog; a missing package
			// falls back to a plain geo: intent.
			if (MoRE.getInstance().isAppInstalled("com.obsatro.navpad.navapp")) {
				if (null != MoRE.getInstance().mNavAppClient) {
					// Results from an earlier geocode are cleared first. addAddressToMsg only
					// overwrites the fields it finds, so stale values would otherwise leak into
					// the confirmation text. The progress dialog is shown before the task starts
					// and is dismissed by mGeoCodeRouteableListener.
					MoRE.clearTomTominfo();
					startProcessGeocode();
					new HandleGeocodeTask().execute("");
				}
				else {
					Dialog dialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(R.string.dialog_title_NavigatieControle).setMessage(R.string.dialog_text_NavigatieText3)
							.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();

					// Button sizes are set after show(), because the dialog's buttons are only
					// available once it is shown.
					dialog.show();
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				}
			}
			else {
				// verwijder cijfers om cijferTypes te bepalen
				String Address1 = MoRE.TripActionInfoHolder.Address1.replaceAll("\\d+", "");
				// Together with the line above, this splits Address1 into a digit-free part and a
				// digits-only part. For example, "Main Street 12" gives "Main Street " and "12".
				String HuisNummer = MoRE.TripActionInfoHolder.Address1.replaceAll("\\D+", "");

				// For example, CountryId "NL", PostalCode "1234AB", Place "Town" and Address1
				// "Main Street 12" give "geo:0,0?q=NL,1234AB,Town,Main Street ,12".
				String uri = "geo:" + "0,0?q=" + MoRE.TripActionInfoHolder.CountryId + "," + MoRE.TripActionInfoHolder.PostalCode + "," + MoRE.TripActionInfoHolder.Place + "," + Address1 + "," + HuisNummer;
				MoRE.writeToLog(LOG_SOURCE + "uri=" + uri.toString());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				// NEW_TASK lets the map activity start in its own task, and REORDER_TO_FRONT
				// brings an existing instance forward instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start navigeren naar");
				startActivity(intent);
			}

		}
	};

	// ****************************************************************
	// setPrevScreen
	// ****************************************************************
	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Leaves with a cancel result so the caller stays on its own screen.
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");

			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	// ****************************************************************
	// setNextScreen
	// ****************************************************************
	private View.OnClickListener buttonNextScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;

			intent = new Intent();
			intent.setClass(TripActionInfo1.this, vltTripActionInfo2.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
			// Request code 15 is the one onActivityResult checks for this child.
			startActivityForResult(intent, 15);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// See which child activity is calling us back.
		switch (requestCode) {
		case 0:
			// do nothing
			break;
		case 15:
			// A cancelled second page just returns here. Any other result closes this page with
			// RESULT_OK, which passes completion back up to this activity's caller.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			else {
				Intent resultIntent = new Intent();
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			break;
		}
	}

	/**
	 * Receives the geocode results that HandleGeocodeTask requested. It builds and logs the
	 * address text, which also fills the shared geocode holder, then dismisses the geocode
	 * progress and asks the user whether to navigate.
	 */
	private Routeable.ListListener mGeoCodeRouteableListener = new Routeable.ListListener() {

		@Override
		public void onRoutable(final List<Routeable> routeables) {
			MoRE.writeToLog(LOG_SOURCE + "> onRoutable received a List with size[" + routeables.size() + "]");

			// The string is only logged; the side effects of createAddressString on
			// MoRE.TomTomGeocodeInfoHolder are what handleNavigateYesNo reads next.
			final String msg = createAddressString("---", routeables);
			MoRE.writeToLog(LOG_SOURCE + msg);

			finishedProcessGeocode();
			handleNavigateYesNo(UIContext);
		}
	};

	/**
	 * Sets AddressFound from whether the list is empty and, for each routeable, stores its
	 * coordinates and address parts in the shared holder, so with several results the last one's
	 * values stay. Example output for one result: " adr[Main, Town] lat[52.1] lon[5.1]\n---\n---".
	 */
	private static String createAddressString(final CharSequence action, final List<Routeable> routeables) {
		final StringBuilder msg = new StringBuilder();
		if (0 == routeables.size()) {
			msg.append("No address found\n");
			MoRE.TomTomGeocodeInfoHolder.AddressFound = false;
		}
		else {
			MoRE.TomTomGeocodeInfoHolder.AddressFound = true;
			for (final Routeable routeable : routeables) {
				// The double values are kept for planTrip's makeRouteable; createLatLonString
				// separately stores string copies for the dialog text.
				MoRE.TomTomGeocodeInfoHolder.Latitude = routeable.getLatitude();
				MoRE.TomTomGeocodeInfoHolder.Longitude = routeable.getLongitude();

				MoRE.writeToLog(LOG_SOURCE + "createAddressString - address[" + routeable.getAddress() + "]");
				addAddressToMsg(msg, routeable.getAddress());
				msg.append(" ");
				msg.append(createLatLonString(routeable.getLatitude(), routeable.getLongitude()));
				msg.append("\n");
				MoRE.writeToLog(LOG_SOURCE + msg.toString());
			}
		}
		msg.append("---\n");
		msg.append(action);
		return msg.toString();

	}

	/**
	 * Besides returning the log text, stores the coordinates as strings in lat and lon, which fill
	 * the dialog placeholders and the final geo: URI.
	 */
	private static String createLatLonString(final double latitude, final double longitude) {
		String locatie = "lat[" + latitude + "] lon[" + longitude + "]";
		MoRE.TomTomGeocodeInfoHolder.lat = Double.toString(latitude);
		MoRE.TomTomGeocodeInfoHolder.lon = Double.toString(longitude);
		return (locatie);
	}

	/**
	 * Appends " adr[...]" with each non-empty key of the address JSON, in a fixed order and
	 * separated by ", ", and copies each one into the same-named holder field. optString returns
	 * "" for missing keys, so absent parts are skipped and their holder fields keep their previous
	 * values.
	 */
	private static void addAddressToMsg(final StringBuilder msg, final Address address) {
		msg.append(" ");
		msg.append("adr[");
		final JSONObject addressObj = address.getAddress();
		try {
			// The indented JSON is for the log only; a JSONException there is ignored and does not
			// stop the parsing below.
			MoRE.writeToLog(LOG_SOURCE + "json=" + (null != addressObj ? addressObj.toString(3) : null));
		}
		catch (final JSONException je) {
			// ignore JSON problem
		}
		if (null != addressObj) {
			if (!TextUtils.isEmpty(addressObj.optString("apartment_name"))) {
				msg.append(addressObj.optString("apartment_name"));
				MoRE.TomTomGeocodeInfoHolder.apartment_name = addressObj.optString("apartment_name");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("building_name"))) {
				msg.append(addressObj.optString("building_name"));
				MoRE.TomTomGeocodeInfoHolder.building_name = addressObj.optString("building_name");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("house_number"))) {
				msg.append(addressObj.optString("house_number"));
				MoRE.TomTomGeocodeInfoHolder.house_number = addressObj.optString("house_number");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("street"))) {
				msg.append(addressObj.optString("street"));
				MoRE.TomTomGeocodeInfoHolder.street = addressObj.optString("street");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("city"))) {
				msg.append(addressObj.optString("city"));
				MoRE.TomTomGeocodeInfoHolder.city = addressObj.optString("city");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("province"))) {
				msg.append(addressObj.optString("province"));
				MoRE.TomTomGeocodeInfoHolder.province = addressObj.optString("province");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("state"))) {
				msg.append(addressObj.optString("state"));
				MoRE.TomTomGeocodeInfoHolder.state = addressObj.optString("state");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("state_code"))) {
				msg.append(addressObj.optString("state_code"));
				MoRE.TomTomGeocodeInfoHolder.state_code = addressObj.optString("state_code");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("county"))) {
				msg.append(addressObj.optString("county"));
				MoRE.TomTomGeocodeInfoHolder.county = addressObj.optString("county");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("district"))) {
				msg.append(addressObj.optString("district"));
				MoRE.TomTomGeocodeInfoHolder.district = addressObj.optString("district");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("locality"))) {
				msg.append(addressObj.optString("locality"));
				MoRE.TomTomGeocodeInfoHolder.locality = addressObj.optString("locality");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("postal_code"))) {
				msg.append(addressObj.optString("postal_code"));
				MoRE.TomTomGeocodeInfoHolder.postal_code = addressObj.optString("postal_code");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("country"))) {
				msg.append(addressObj.optString("country"));
				MoRE.TomTomGeocodeInfoHolder.country = addressObj.optString("country");
				msg.append(", ");
			}
			if (!TextUtils.isEmpty(addressObj.optString("country_code"))) {
				msg.append(addressObj.optString("country_code"));
				MoRE.TomTomGeocodeInfoHolder.country_code = addressObj.optString("country_code");
				msg.append(", ");
			}
			// Removes the trailing ", " left by the last appended part. msg already holds at least
			// " adr[", so taking the last two characters is always possible; when no part was
			// added those are "r[", nothing is removed, and the result is " adr[]".
			int length = msg.length();
			if (msg.substring(length - 2, length).equals(", ")) {
				msg.delete(length - 2, length);
			}
		}
		else {
			msg.append("No address found");
		}

		msg.append("]");
	}

	public void handleNavigateYesNo(Context context) {
		// On success, fills the placeholders in NavigatieText1 from the geocoded values and asks
		// yes or no. Yes shows the navigate progress and starts HandleNavigateToTask; no does
		// nothing. On failure, NavigatieText2 is filled from the trip's own address and shown as a
		// warning with only an OK button.
		if (MoRE.TomTomGeocodeInfoHolder.AddressFound) {
			String alertDialogMsg = MoRE.res.getString(R.string.dialog_text_NavigatieText1);
			alertDialogMsg = alertDialogMsg.replaceAll("__STREET__", MoRE.TomTomGeocodeInfoHolder.street);
			alertDialogMsg = alertDialogMsg.replaceAll("__HOUSENUMBER__", MoRE.TomTomGeocodeInfoHolder.house_number);
			alertDialogMsg = alertDialogMsg.replaceAll("__POSTALCODE__", MoRE.TomTomGeocodeInfoHolder.postal_code);
			alertDialogMsg = alertDialogMsg.replaceAll("__PLACE__", MoRE.TomTomGeocodeInfoHolder.city);
			alertDialogMsg = alertDialogMsg.replaceAll("__COUNTRYCODE__", MoRE.TomTomGeocodeInfoHolder.country_code);
			alertDialogMsg = alertDialogMsg.replaceAll("__LATITUDE__", MoRE.TomTomGeocodeInfoHolder.lat);
			alertDialogMsg = alertDialogMsg.replaceAll("__LONGITUDE__", MoRE.TomTomGeocodeInfoHolder.lon);
			String messageText = new String(alertDialogMsg);

			Dialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.alert_question).setTitle(R.string.dialog_title_NavigatieControle).setMessage(messageText)
					.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startProcessNavigateTo();
							new HandleNavigateToTask().execute("");

						}
					}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			dialog.show();

			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}
		else {
			String alertDialogMsg = MoRE.res.getString(R.string.dialog_text_NavigatieText2);
			alertDialogMsg = alertDialogMsg.replaceAll("__STREET__", MoRE.TripActionInfoHolder.Address1);
			alertDialogMsg = alertDialogMsg.replaceAll("__POSTALCODE__", MoRE.TripActionInfoHolder.PostalCode);
			alertDialogMsg = alertDialogMsg.replaceAll("__PLACE__", MoRE.TripActionInfoHolder.Place);
			alertDialogMsg = alertDialogMsg.replaceAll("__COUNTRYCODE__", MoRE.TripActionInfoHolder.CountryId);
			String messageText = new String(alertDialogMsg);

			Dialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.alert_warning).setTitle(R.string.dialog_title_NavigatieControle).setMessage(messageText)
					.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();

			dialog.show();
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}

	}

	/**
	 * Only starts the geocoder. The results arrive through mGeoCodeRouteableListener, not through
	 * onPostExecute, which only logs. The query is "Address1,PostalCode,Place,CountryId".
	 * strings[0] is returned unused; it must exist, which the execute("") call ensures.
	 */
	private class HandleGeocodeTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Start Thread doInBackground");
			MoRE.getInstance().mGeoCoder.getRouteableFromLocationName(
					MoRE.TripActionInfoHolder.Address1 + "," + MoRE.TripActionInfoHolder.PostalCode + "," + MoRE.TripActionInfoHolder.Place + "," + MoRE.TripActionInfoHolder.CountryId, 1,
					mGeoCodeRouteableListener);
			MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Klaar Thread doInBackground");
			return strings[0];
		}

		protected void onProgressUpdate(String... strings) {
		}

		protected void onPostExecute(String result) {
			MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Start Thread onPostExecute");
			MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Klaar Thread onPostExecute");
		}
	}

	/**
	 * Plans the trip in the background. onPostExecute then opens a geo:lat,lon view intent built
	 * from the strings that createLatLonString stored, for example "geo:52.1,5.1".
	 */
	private class HandleNavigateToTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Start Thread doInBackground");
			planTrip();
			MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Klaar Thread doInBackground");
			return strings[0];
		}

		protected void onProgressUpdate(String... strings) {
		}

		protected void onPostExecute(String result) {
			MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Start Thread onPostExecute");
			String uri = "geo:" + MoRE.TomTomGeocodeInfoHolder.lat + "," + MoRE.TomTomGeocodeInfoHolder.lon;
			MoRE.writeToLog(LOG_SOURCE + "uri=" + uri.toString());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start navigatie");
			startActivity(intent);
			MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Klaar Thread onPostExecute");
		}
	}

	// Receives the result of planning the trip.
	private Trip.PlanListener mPlanListener = new Trip.PlanListener() {
		@Override
		public void onTripPlanResult(Trip mTrip, Trip.PlanResult result) {
			// The navigate progress is dismissed whatever the result; only PLAN_OK stores the
			// planned trip on the MoRE instance. Errors here are logged and swallowed.
			try {
				finishedProcessNavigateTo();
				MoRE.writeToLog(LOG_SOURCE + "onTripPlanResult result[" + result + "]");
				if (Trip.PlanResult.PLAN_OK.equals(result)) {
					MoRE.getInstance().mTrip = mTrip;
				}
			}
			catch (Exception e) {
				MoRE.writeToLog(LOG_SOURCE + " onTripPlanResult error e=" + e.getMessage());
			}
		}
	};

	/**
	 * Builds the destination from the double coordinates stored during geocoding, then hands it to
	 * the trip manager, whose answer comes back through mPlanListener.
	 */
	private void planTrip() {
		Routeable destination;

		MoRE.writeToLog(LOG_SOURCE + "planTrip()");
		destination = MoRE.getInstance().mNavAppClient.makeRouteable(MoRE.TomTomGeocodeInfoHolder.Latitude, MoRE.TomTomGeocodeInfoHolder.Longitude);

		try {
			MoRE.getInstance().mTripManager.planTrip(destination, mPlanListener);
		}
		catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + " planTrip error e=" + e.getMessage());
			// Dismissing here keeps the progress dialog from staying up when planTrip throws.
			finishedProcessNavigateTo();
		}
	}

	/**
	 * Runs through runOnUiThread because it is called from dialog and listener callbacks, while
	 * ProgressDialog.show must run on the UI thread. It replaces progressDialog, so only the most
	 * recently shown dialog can be dismissed.
	 */
	public void startProcessNavigateTo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_title_ProcessNavigateTo));
			}
		});
	}

	/**
	 * Called from mPlanListener and from planTrip's error path. A failing dismiss is caught, and
	 * its stack trace is written to the error log instead of being thrown.
	 */
	public void finishedProcessNavigateTo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDialog.dismiss();
				}
				catch (Exception e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					String exceptionAsString = sw.toString();
					MoRE.writeToErrorLog(LOG_SOURCE + "mDialog.dismiss gefaald. fout=\n" + exceptionAsString);
				}
			}
		});
	}

	/**
	 * Same pattern as startProcessNavigateTo, but with the geocoding title; the navigation click
	 * listener calls it just before HandleGeocodeTask starts.
	 */
	public void startProcessGeocode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_title_ProcessGeocoding));
			}
		});
	}

	/**
	 * Called by mGeoCodeRouteableListener before the navigate question is shown. Like
	 * finishedProcessNavigateTo, it logs a failed dismiss instead of throwing.
	 */
	public void finishedProcessGeocode() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDialog.dismiss();
				}
				catch (Exception e) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					String exceptionAsString = sw.toString();
					MoRE.writeToErrorLog(LOG_SOURCE + "mDialog.dismiss gefaald. fout=\n" + exceptionAsString);
				}
			}
		});
	}
}
