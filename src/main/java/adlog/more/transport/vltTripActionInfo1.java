/*
 * Shows the first of three read-only screens about the trip action kept in the shared
 * MoRE.TripActionInfoHolder. onResume fills five disabled text fields, the title and two phone
 * buttons from that holder. The back key and previous button finish with RESULT_CANCELED, and the
 * next button opens vltTripActionInfo2, whose non-cancelled result makes this screen finish with
 * RESULT_OK. The navigation button either sends a geo: query URI to any map app or, when the
 * navigation app package is installed and its client exists, chains several steps: geocode the
 * address, store the result in MoRE.TomTomGeocodeInfoHolder, ask the user to confirm, plan a trip
 * and open a geo: URI for the stored coordinates. The progressDialog field is shown and dismissed
 * around the geocode and plan steps through runOnUiThread.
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
import java.io.Writer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vltTripActionInfo1.java scherm met informatie over een ritactie (1/3).
 */
public class vltTripActionInfo1 extends Activity {
    // Layout items
	/**
	 * Contextobject
	 */
    Context UIContext = null;

	// EditText items
	/**
	 * Tekstbox voor Informatie
	 */
    EditText Info1View;

	/**
	 * Tekstbox voor Informatie
	 */
    EditText Info2View;

	/**
	 * Tekstbox voor Informatie
	 */
    EditText Info3View;

	/**
	 * Tekstbox voor Informatie
	 */
    EditText Info4View;

	/**
	 * Tekstbox voor Informatie
	 */
    EditText Info5View;

    // TextView items
	/**
	 * Scherm header
	 */
    TextView ScreenTitle;

	/**
	 * Omschrijving van de ritactie
	 */
    String TripActionDescription;

    // Button items
	/**
	 * Vorige knop
	 */
    Button buttonPrevScreen;

	/**
	 * Volgende knop
	 */
    Button buttonNextScreen;

	/**
	 * Knop voor uitvoeren telefonisch contact
	 */
    Button buttonPhone1;

	/**
	 * Knop voor uitvoeren telefonisch contact
	 */
    Button buttonPhone2;

	/**
	 * Knop voor naar vertrekking navigeren
	 */
    Button buttonNavigation;

	/**
	 * Standaard ProgressDialog voor tonen en wegschrijven processtappen
	 */
    private ProgressDialog progressDialog;

	/**
	 * Debug log-message prefix
	 */
    private final static String LOG_DEBUG = "[DEBUG]" + vltTripActionInfo1.class.getSimpleName() + ": ";

	/**
	 * Normale log-message prefix
	 */
    private final static String LOG_SOURCE = vltTripActionInfo1.class.getSimpleName() + ": ";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Memory is logged before super.onCreate and again at the end, so the two log lines
        // bracket the whole creation.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");

        super.onCreate(savedInstanceState);

        // pas schermresolutie instellingen toe
        MoRE.getInstance().applyScreenConfig(this.getWindow());

        // transporteer contextobject voor gebruik in listeners
        UIContext = this;

        // The layout must be inflated before setScreenObjects runs, because findViewById returns
        // null until then and the setEnabled calls would throw.
        setContentView(R.layout.vlt_tripactioninfo1);

        // Initialize activity

        initVars(savedInstanceState);
        // Listeners are bound here once, but the text is filled by displayInfo in onResume, so it
        // is refreshed every time the screen comes back to the front.
        setScreenObjects();

        // maak progressDialog
        progressDialog = new ProgressDialog(this);

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }

    /**
     * Because the holder is static shared state, redisplaying on every resume picks up changes
     * made while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();	// Always call the superclass method first
    }

    @Override
    public void onDestroy()    {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
        super.onDestroy();
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
    }

    @Override
    public void onBackPressed() {
        // Same result as the previous button: RESULT_CANCELED with action "CANCELED", so the
        // caller sees no difference between the two ways of leaving.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        this.setResult(RESULT_CANCELED,new Intent().setAction("CANCELED"));
        finish();
    }

    private void initVars(Bundle savedInstanceState) {
    }

    private void setScreenObjects() {
        // Each cast assumes the layout declares that id with a matching widget type; a mismatch
        // throws ClassCastException here.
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

        // Disabled fields cannot be edited by the user, while setText in displayInfo still changes
        // what they show.
        Info1View.setEnabled(false);
        Info2View.setEnabled(false);
        Info3View.setEnabled(false);
        Info4View.setEnabled(false);
        Info5View.setEnabled(false);

        // OnClickListeners main buttons
        buttonPhone1.setOnClickListener(buttonPhone1Listener);
        buttonPhone2.setOnClickListener(buttonPhone2Listener);
        buttonNavigation.setOnClickListener(buttonNavigationListener);
        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
        buttonNextScreen.setOnClickListener(buttonNextScreenListener);
    }

    /**
     * Builds the title with the suffix " 1/3" and turns ActionDTT into a display time through
     * MoREFrameWork.calcProgressDTT.
     */
    private void displayInfo() {
        String ScreenTitleStr = MoRE.res.getString(R.string.screen_InfoRitActie);
        MoREFrameWork.progressDateTime PRrit = new MoREFrameWork.progressDateTime();
        // calcProgressDTT fills the derived fields of PRrit in place from epochTime, and
        // timeStringShort is read from it further down.
        PRrit.epochTime = MoRE.TripActionInfoHolder.ActionDTT;

        MoREFrameWork.calcProgressDTT(PRrit);

        // haal omschrijving van de ritactie op
        TripActionDescription = MoRE.getInstance().getTripActivityDescription(null, MoRE.TripActionInfoHolder.TripActivityId);

        ScreenTitleStr += " 1/3";
        ScreenTitle.setText(ScreenTitleStr);
        // If the description lookup returns an empty string, the raw activity id is shown instead;
        // for example, sequence 3 with id "X" and no description gives "3 X".
        if (TripActionDescription.equalsIgnoreCase("")) {
            Info1View.setText(MoRE.TripActionInfoHolder.PlanSequenceId +" " +MoRE.TripActionInfoHolder.TripActivityId);
        } else {
            Info1View.setText(MoRE.TripActionInfoHolder.PlanSequenceId +" " +TripActionDescription);
        }
        // For activity ids BR and ER, compared case-insensitively, fields 2 to 5 and the phone
        // button labels are not set, so they keep their layout text.
        if (MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("BR") || MoRE.TripActionInfoHolder.TripActivityId.equalsIgnoreCase("ER") ) {
            // geen adresgegevens tonen voor BR en ER
        } else {
            Info2View.setText(PRrit.timeStringShort + "  " + MoRE.TripActionInfoHolder.Place);
            Info3View.setText(MoRE.TripActionInfoHolder.Name);
            // Address2 is added on a new line only when it is not blank after trim; for example,
            // Address1 "Main 5" with Address2 "  " gives just "Main 5".
            String Adrstring = MoRE.TripActionInfoHolder.Address1+ ((!MoRE.TripActionInfoHolder.Address2.trim().equalsIgnoreCase(""))? "\n" +MoRE.TripActionInfoHolder.Address2:"");
            Info4View.setText(Adrstring);
            Info5View.setText(MoRE.TripActionInfoHolder.PostalCode + " " + MoRE.TripActionInfoHolder.Place +" " +MoRE.TripActionInfoHolder.CountryId);
            // The button labels only show the numbers, and the call listeners read the holder
            // again at click time instead of reading the labels.
            buttonPhone1.setText(MoRE.TripActionInfoHolder.Phone);
            buttonPhone2.setText(MoRE.TripActionInfoHolder.Mobile);

        }
    }

    // Listeners and handlers
    private View.OnClickListener buttonPhone1Listener = new View.OnClickListener() {
        // Start de DIALER
        public void onClick(View v){
            // ACTION_CALL places the call directly without a dialer confirmation step and needs
            // the CALL_PHONE permission, otherwise startActivity throws SecurityException.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The stored number is put after "tel:" unchanged.
            callIntent.setData(Uri.parse("tel:"+MoRE.TripActionInfoHolder.Phone));
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start nummer bellen");
            vltTripActionInfo1.this.startActivity(callIntent);
        }
    };

    private View.OnClickListener buttonPhone2Listener = new View.OnClickListener() {
        // Start de DIALER
        public void onClick(View v){
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Same as the first phone button, but uses the Mobile field of the holder.
            callIntent.setData(Uri.parse("tel:"+MoRE.TripActionInfoHolder.Mobile));
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start nummer bellen");
            vltTripActionInfo1.this.startActivity(callIntent);
        }
    };

	/**
	 * Listener voor start navigeren.
	 */
    private View.OnClickListener buttonNavigationListener = new View.OnClickListener() {
        // Start Navigatie
        public void onClick(View v){
            // The package check chooses the path: if the app is installed, the address goes
            // through the geocoder client; if not, a generic geo: query is handed to whatever app
            // handles it.
            if (MoRE.getInstance().isAppInstalled("com.obsatro.navpad.navapp")) {
                // TomTom NavApp is geinstalleerd
                if (MoRE.getInstance().mNavAppClient != null) {
                    // Called before the geocode task starts writing new values into
                    // MoRE.TomTomGeocodeInfoHolder.
                    MoRE.clearTomTominfo();
                    // The progress dialog opens before the task starts and is closed in the
                    // routeable listener through finishedProcessGeocode.
                    startProcessGeocode();
                    // The argument cannot be left out, because doInBackground reads params[0] and
                    // would throw on an empty array.
                    new HandleGeocodeTask().execute("");
                } else {
                    // The app is installed but no client exists, so an error dialog with only an
                    // OK button is shown and nothing else happens.
                    Dialog dialogKeuze = new AlertDialog.Builder(v.getContext())
                            .setIcon(R.drawable.alert_error)
                            .setTitle(R.string.dialog_title_NavigatieControle)
                            .setMessage(R.string.dialog_text_NavigatieText3)
                            .setPositiveButton(R.string.dialog_button_OK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                    // getButton only returns the button after show() has been called, so the text
                    // size can only be set after this line.
                    dialogKeuze.show();
                    ((AlertDialog) dialogKeuze).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                }
            } else {
                // maakt uri voor aanroepen google maps navigeren
                String Street = MoRE.TripActionInfoHolder.Address1.replaceAll("\\d+","");
                // Street keeps Address1 with every run of digits removed, and HouseNumber keeps
                // only the digits; "Kerkstraat 12a" becomes Street "Kerkstraat a" and HouseNumber
                // "12".
                String HouseNumber = MoRE.TripActionInfoHolder.Address1.replaceAll("\\D+","");

                // The 0,0 coordinate plus q= turns this into a search query; for example,
                // "geo:0,0?q=NL,1234AB,Town,Kerkstraat a,12".
                String uri = "geo:"+"0,0"+"?q="+MoRE.TripActionInfoHolder.CountryId+","+MoRE.TripActionInfoHolder.PostalCode+","+MoRE.TripActionInfoHolder.Place+","+Street+","+HouseNumber;

                MoRE.writeToLog(LOG_SOURCE + "uri="+uri.toString());

                Intent NavigateToIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // NEW_TASK starts the map app in its own task, and REORDER_TO_FRONT brings an
                // existing instance forward instead of stacking a new one.
                NavigateToIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                NavigateToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start navigeren naar");
                startActivity(NavigateToIntent);
            }
        }
    };

	/**
	 * Listener voor knop vorige screen.
	 */
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        // View vorig screen in de lijst
        public void onClick(View v){
            // Leaves with RESULT_CANCELED and action "CANCELED", the same result that
            // onBackPressed gives.
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
            vltTripActionInfo1.this.setResult(RESULT_CANCELED,new Intent().setAction("CANCELED"));
            finish();
        }
    };

	/**
	 * Listener voor knop volgende screen.
	 */
    private View.OnClickListener buttonNextScreenListener = new View.OnClickListener() {
        // View Volgend screen in de lijst
        public void onClick(View v){
            // Explicit intent to the second screen; request code 15 must match the case in
            // onActivityResult.
            Intent StartNextScreen = new Intent();
            StartNextScreen.setClass(vltTripActionInfo1.this, vltTripActionInfo2.class);
            // getComponent is not null here, because setClass has just set it.
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + StartNextScreen.getComponent().getClassName());
            vltTripActionInfo1.this.startActivityForResult(StartNextScreen,15);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 15 is handled, and any other code is ignored.
        switch (requestCode) {
            case 15:
                // A cancel from screen 2 keeps this screen open, and onResume then redisplays it.
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                // Any result other than cancel closes this screen with RESULT_OK and a new empty
                // intent, so extras from screen 2 are not passed on up the chain.
                Intent ResultIntent = new Intent();
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
                vltTripActionInfo1.this.setResult(RESULT_OK,ResultIntent);
                finish();
                break;
            default:
        }
    }
    // NavApp TomTom section
    private Routeable.ListListener mGeoCodeRouteableListener =
            new Routeable.ListListener() {
                @Override
                public void onRoutable(List<Routeable> routeables) {
                    // routeables.size() would throw if the geocoder passed a null list.
                    MoRE.writeToLog(LOG_SOURCE + "> onRoutable received a List with size[" + routeables.size()+ "]");
                    // This call does more than logging: createAddressString sets AddressFound, the
                    // coordinates and the address fields in the holder, and handleNavigateYesNo
                    // below depends on them.
                    MoRE.writeToLog(LOG_SOURCE + createAddressString("---", routeables));

                    // The geocode dialog is closed first, then the confirm dialog is built with
                    // the activity context kept in UIContext.
                    finishedProcessGeocode();
                    handleNavigateYesNo(UIContext);
                }
            };

    private Trip.PlanListener mPlanListener = new Trip.PlanListener() {
        @Override
        public void onTripPlanResult(Trip trip, Trip.PlanResult planResult) {
            try {
                // The plan progress dialog is closed whatever the plan result is.
                finishedProcessNavigateTo();
                MoRE.writeToLog(LOG_SOURCE + "onTripPlanResult result[" + planResult +"]");
                // Only PLAN_OK stores the trip in MoRE; other results are only logged.
                if (Trip.PlanResult.PLAN_OK.equals(planResult)) {
                    MoRE.getInstance().mTrip = trip;
                }
            } catch (Exception e) {
                MoRE.writeToLog(LOG_SOURCE + " onTripPlanResult error e=" + e.getMessage());
            }
        }
    };

	/**
	 * Worker task voor NavigateTo actie
	 */
    private class HandleNavigateToTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // planTrip runs on the background thread, and its outcome comes back through
            // mPlanListener, separately from this task.
            MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Start Thread doInBackground");
            planTrip();
            MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Klaar Thread doInBackground");
            // The returned value goes to onPostExecute, which does not use it.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Start Thread onPostExecute");
            // lat and lon are the strings written by createLatLonString during geocoding; for
            // example, 52.1 and 5.2 give "geo:52.1,5.2". This runs once doInBackground returns,
            // whether or not a plan result has arrived.
            String uri = "geo:"+MoRE.TomTomGeocodeInfoHolder.lat+","+MoRE.TomTomGeocodeInfoHolder.lon;
            MoRE.writeToLog(LOG_SOURCE + "uri="+uri.toString());

            Intent NavigateToIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            NavigateToIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            NavigateToIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start navigeren naar");
            startActivity(NavigateToIntent);
            MoRE.writeToLog(LOG_DEBUG + "HandleNavigateToTask Klaar Thread onPostExecute");
        }
    }

    /**
     * Builds a log message from the geocode result and also writes the result into
     * MoRE.TomTomGeocodeInfoHolder. An empty list sets AddressFound to false and gives "No address
     * found\n---\n" plus the header.
     */
    private static String createAddressString(CharSequence header, List<Routeable> routeables) {
        final StringBuilder msgBuilder = new StringBuilder();

        if (routeables.size() == 0) {
            msgBuilder.append("No address found\n");
            MoRE.TomTomGeocodeInfoHolder.AddressFound = false;
        } else {
            MoRE.TomTomGeocodeInfoHolder.AddressFound = true;

            for (Routeable routeable : routeables) {
                // These fields are overwritten on each pass, so after the loop the holder has the
                // coordinates of the last routeable in the list.
                MoRE.TomTomGeocodeInfoHolder.Latitude = routeable.getLatitude();
                MoRE.TomTomGeocodeInfoHolder.Longitude = routeable.getLongitude();

                MoRE.writeToLog(LOG_SOURCE + "createAddressString - address[" + routeable.getAddress() + "]");
                addAddressToMsg(msgBuilder, routeable.getAddress());
                msgBuilder.append(" ");
                msgBuilder.append(createLatLonString(routeable.getLatitude(), routeable.getLongitude()));
                msgBuilder.append("\n");
                // The whole builder so far is logged on each pass, so later lines repeat the
                // earlier addresses.
                MoRE.writeToLog(LOG_SOURCE + msgBuilder.toString());
            }
        }
        // The trailer and the header are appended in both branches.
        msgBuilder.append("---\n");
        msgBuilder.append(header);

        return msgBuilder.toString();
    }

    /**
     * Side effect: stores the string forms that the geo: URI and the confirm dialog use;
     * Double.toString turns 52.0 into "52.0".
     */
    private static String createLatLonString(double lat, double lon) {
        MoRE.TomTomGeocodeInfoHolder.lat = Double.toString(lat);
        MoRE.TomTomGeocodeInfoHolder.lon = Double.toString(lon);
        return "lat[" + lat + "] lon[" + lon + "]";
    }

    /**
     * Appends " adr[" then the non-empty address fields separated by ", " and then "]", and copies
     * each non-empty field into the holder.
     */
    private static void addAddressToMsg(StringBuilder msgBuilder, Address address) {

        msgBuilder.append(" adr[");
        // address must not be null, because getAddress is called on it directly.
        final JSONObject addrJson = address.getAddress();
        try {
            // toString(3) pretty-prints with an indent of three spaces; a JSONException here only
            // skips this log line.
            MoRE.writeToLog(LOG_SOURCE + "json=" + (addrJson != null ? addrJson.toString(3) : null));
        } catch (JSONException jex) {
            // geen handeling
        }
        if (addrJson != null) {
            // optString gives "" for a missing key, so isEmpty skips absent fields; holder fields
            // for skipped keys are not written by this method.
            if (!TextUtils.isEmpty(addrJson.optString("apartment_name"))) {
                msgBuilder.append(addrJson.optString("apartment_name"));
                MoRE.TomTomGeocodeInfoHolder.apartment_name = addrJson.optString("apartment_name");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("building_name"))) {
                msgBuilder.append(addrJson.optString("building_name"));
                MoRE.TomTomGeocodeInfoHolder.building_name = addrJson.optString("building_name");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("house_number"))) {
                msgBuilder.append(addrJson.optString("house_number"));
                MoRE.TomTomGeocodeInfoHolder.house_number = addrJson.optString("house_number");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("street"))) {
                msgBuilder.append(addrJson.optString("street"));
                MoRE.TomTomGeocodeInfoHolder.street = addrJson.optString("street");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("city"))) {
                msgBuilder.append(addrJson.optString("city"));
                MoRE.TomTomGeocodeInfoHolder.city = addrJson.optString("city");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("province"))) {
                msgBuilder.append(addrJson.optString("province"));
                MoRE.TomTomGeocodeInfoHolder.province = addrJson.optString("province");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("state"))) {
                msgBuilder.append(addrJson.optString("state"));
                MoRE.TomTomGeocodeInfoHolder.state = addrJson.optString("state");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("state_code"))) {
                msgBuilder.append(addrJson.optString("state_code"));
                MoRE.TomTomGeocodeInfoHolder.state_code = addrJson.optString("state_code");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("county"))) {
                msgBuilder.append(addrJson.optString("county"));
                MoRE.TomTomGeocodeInfoHolder.county = addrJson.optString("county");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("district"))) {
                msgBuilder.append(addrJson.optString("district"));
                MoRE.TomTomGeocodeInfoHolder.district = addrJson.optString("district");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("locality"))) {
                msgBuilder.append(addrJson.optString("locality"));
                MoRE.TomTomGeocodeInfoHolder.locality = addrJson.optString("locality");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("postal_code"))) {
                msgBuilder.append(addrJson.optString("postal_code"));
                MoRE.TomTomGeocodeInfoHolder.postal_code = addrJson.optString("postal_code");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("country"))) {
                msgBuilder.append(addrJson.optString("country"));
                MoRE.TomTomGeocodeInfoHolder.country = addrJson.optString("country");
                msgBuilder.append(", ");
            }
            if (!TextUtils.isEmpty(addrJson.optString("country_code"))) {
                msgBuilder.append(addrJson.optString("country_code"));
                MoRE.TomTomGeocodeInfoHolder.country_code = addrJson.optString("country_code");
                msgBuilder.append(", ");
            }

            // Removes the trailing ", " left by the last field; for example, " adr[12, Main, "
            // becomes " adr[12, Main". When no field matched, the builder ends in " adr[" so
            // nothing is removed, and its length is at least five, so the substring is always in
            // range.
            int lng = msgBuilder.length();
            if (msgBuilder.substring(lng-2,lng).equals(", ")) {
                msgBuilder.delete(lng-2,lng);
            }
        } else {
            // Only reached when getAddress returned null.
            msgBuilder.append("No address found");
        }
        msgBuilder.append("]");
    }

    /**
     * Kick off trip planning.
     */
    private void planTrip() {
        // Runs on the HandleNavigateToTask background thread and routes to the Latitude and
        // Longitude doubles stored by createAddressString.
        MoRE.writeToLog(LOG_SOURCE + "planTrip()");
        // mNavAppClient was only checked for null at the time of the click.
        Routeable routeable = MoRE.getInstance().mNavAppClient.makeRouteable(
                MoRE.TomTomGeocodeInfoHolder.Latitude, MoRE.TomTomGeocodeInfoHolder.Longitude);
        try {
            // The plan outcome is delivered to mPlanListener. An exception here is logged and
            // closes the progress dialog.
            MoRE.getInstance().mTripManager.planTrip(routeable, mPlanListener);
        }
        catch (Exception e) {
            // A failed call only logs and closes the dialog; onPostExecute still opens the geo:
            // URI for the stored coordinates.
            MoRE.writeToLog(LOG_SOURCE + " planTrip error e=" + e.getMessage());
            finishedProcessNavigateTo();
        }
    }

	/**
	 * WorkerTask voor handelen van actie GeoCoding
	 */
    private class HandleGeocodeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Start Thread doInBackground");
            // The query joins Address1, PostalCode, Place and CountryId with commas, for example
            // "Kerkstraat 12a,1234AB,Town,NL"; the result comes later through
            // mGeoCodeRouteableListener, not through this return value.
            MoRE.getInstance().mGeoCoder.getRouteableFromLocationName(MoRE.TripActionInfoHolder.Address1 + "," + MoRE.TripActionInfoHolder.PostalCode+ "," + MoRE.TripActionInfoHolder.Place+ "," + MoRE.TripActionInfoHolder.CountryId, 1, mGeoCodeRouteableListener);
            MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Klaar Thread doInBackground");
            return params[0];
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Only logs; the geocode result arrives through the listener, so nothing here waits
            // for it.
            MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Start Thread onPostExecute");
            MoRE.writeToLog(LOG_DEBUG + "HandleGeocodeTask Klaar Thread onPostExecute");
        }
    }

    /**
     * Shows a yes/no dialog filled with the geocoded address when AddressFound is set, and
     * otherwise a warning that shows the trip action's own address. Yes starts the plan task, and
     * No or OK does nothing.
     */
    public void handleNavigateYesNo(Context context) {
        // AddressFound comes from createAddressString, which is true only when the geocoder
        // returned at least one routeable.
        if (MoRE.TomTomGeocodeInfoHolder.AddressFound) {
            String resString = MoRE.res.getString(R.string.dialog_text_NavigatieText1);
            // Each placeholder in the resource text is replaced with the value the geocoder
            // stored, and the coordinates are the strings from createLatLonString.
            resString = resString.replaceAll("__STREET__", MoRE.TomTomGeocodeInfoHolder.street);;
            resString = resString.replaceAll("__HOUSENUMBER__", MoRE.TomTomGeocodeInfoHolder.house_number);
            resString = resString.replaceAll("__POSTALCODE__", MoRE.TomTomGeocodeInfoHolder.postal_code);
            resString = resString.replaceAll("__PLACE__", MoRE.TomTomGeocodeInfoHolder.city);
            resString = resString.replaceAll("__COUNTRYCODE__", MoRE.TomTomGeocodeInfoHolder.country_code);
            resString = resString.replaceAll("__LATITUDE__", MoRE.TomTomGeocodeInfoHolder.lat);
            resString = resString.replaceAll("__LONGITUDE__", MoRE.TomTomGeocodeInfoHolder.lon);

            String messageText = new String(resString);
            Dialog dialogKeuze = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.alert_question)
                    .setTitle(R.string.dialog_title_NavigatieControle).setMessage(messageText)
                            // Yes button.
                    .setPositiveButton(R.string.dialog_button_Ja,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog is opened before the task, and
                                    // mPlanListener or the catch in planTrip closes it.
                                    startProcessNavigateTo();
                                    new HandleNavigateToTask().execute("");
                                }
                            })
                            // No button.
                    .setNegativeButton(R.string.dialog_button_Nee,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            // Shown before the buttons are resized, because getButton needs a shown dialog.
            dialogKeuze.show();
            ((AlertDialog) dialogKeuze).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
            ((AlertDialog) dialogKeuze).getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        } else {
            // With no geocode hit, the message uses the trip action's own address fields, and
            // street, postal code, place and country code are filled in.
            String resString = MoRE.res.getString(R.string.dialog_text_NavigatieText2);
            resString = resString.replaceAll("__STREET__", MoRE.TripActionInfoHolder.Address1);
            resString = resString.replaceAll("__POSTALCODE__", MoRE.TripActionInfoHolder.PostalCode);
            resString = resString.replaceAll("__PLACE__", MoRE.TripActionInfoHolder.Place);
            resString = resString.replaceAll("__COUNTRYCODE__", MoRE.TripActionInfoHolder.CountryId);
            String messageText = new String(resString);
            Dialog dialogKeuze = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.alert_warning)
                    .setTitle(R.string.dialog_title_NavigatieControle)
                    .setMessage(messageText)
                            // OK button.
                    .setPositiveButton(R.string.dialog_button_OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
            dialogKeuze.show();
            ((AlertDialog) dialogKeuze).getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
        }
    }

    /**
     * Puts a new shown dialog into the shared progressDialog field, which replaces the one made in
     * onCreate; runOnUiThread lets this be called from any thread.
     */
    public void startProcessNavigateTo() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_title_ProcessNavigateTo));
            }
        });
    }

    /**
     * Dismisses whichever dialog the shared field holds at the moment the runnable runs, and any
     * exception is caught and written to the error log.
     */
    public void finishedProcessNavigateTo() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception exc) {
                    // The stack trace is printed into a StringWriter so that it can go into one
                    // error log entry.
                    final Writer result = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(result);
                    exc.printStackTrace(printWriter);
                    String stacktrace = result.toString();
                    // Write error
                    MoRE.writeToErrorLog(LOG_SOURCE + "mDialog.dismiss gefaald. fout=\n" + stacktrace);
                }
            }
        });
    }

    /**
     * Same as startProcessNavigateTo but with the geocoding text, and it also replaces the shared
     * field.
     */
    public void startProcessGeocode() {
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(UIContext, "", MoRE.res.getString(R.string.dialog_title_ProcessGeocoding));
            }
        });
    }

    /**
     * Same dismissal and error logging as finishedProcessNavigateTo; it closes the dialog opened
     * by startProcessGeocode.
     */
    public void finishedProcessGeocode() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception exc) {
                    final Writer result = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(result);
                    exc.printStackTrace(printWriter);
                    String stacktrace = result.toString();
                    // Write error
                    MoRE.writeToErrorLog(LOG_SOURCE + "mDialog.dismiss gefaald. fout=\n" + stacktrace);
                }
            }
        });
    }


}
