/*
 * Shows a single-choice list from which the user picks one driver, truck, principal, trailer,
 * load/unload location, document number or sound file, chosen by the LOOKUPFOR intent extra, and
 * hands the picked values back to the caller. onCreate reads the extras and builds SQL selection
 * strings in setInitialFilter. It then either lists sound file names from external storage
 * directly or starts one CursorLoader whose id selects the table in onCreateLoader, and
 * onLoadFinished binds the delivered cursor to a fresh adapter. Tapping a row copies that row's
 * columns into instance fields through lookupGetSelected, and scrolling blanks them again through
 * lookupClearSelected. For principals, trailers and locations, two text filters rebuild the
 * selection and restart the loader, and principals and trailers can be added, edited or deleted
 * through dialogs. OK returns the stored fields as extras with RESULT_OK; Back and Prev return
 * RESULT_CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.util.FileUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class Lookup extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor>  {

    public static final String MUTATION_EDIT = "EDIT";
    public static final String MUTATION_ADD = "ADD";

    /**
     * Prefix for every memory log line and error log written from this screen, so those entries
     * can be told apart from other screens' entries.
     */
    private static final String LOG_SOURCE = Lookup.class.getSimpleName() + ": ";

    // Padding van de knoppen
    int     paddingLeft = 0;
    /**
     * Padding values are read from the Delete button in setScreenObjects and applied again to all
     * three record buttons after their drawables are replaced.
     */
    int     paddingTop = 0;
    int     paddingRight = 0;
    int     paddingBottom = 0;

    // Filter voor Principal en Trailer
    String  FilterPDAPrincipal = null;
    String  FilterPDATrailer = null;
    /**
     * Base selection built by setInitialFilter. It is empty for LookupType 0, a datasourcecode
     * condition for types 1 and 2, and stays null for any other type. The text filters append "
     * AND ..." terms to it.
     */
    String  FilterDataSourceCode = null;

    /**
     * Selection passed to the location loader. It stays null, meaning no WHERE clause, unless
     * LookupLocationType is LOS or LAAD or the user types in a filter field.
     */
    String  FilterPDALoadUnloadLocation = null;

    /**
     * Row id of the last principal or trailer picked. The Delete button deletes by it, and the
     * edit dialogs send it with the changed values. Pressing OK in an add dialog sets it to -1,
     * and it stays -1 until another row is picked.
     */
    Long        _ID = 0L;

    /**
     * Result fields from here down are filled by lookupGetSelected from the chosen row, blanked by
     * lookupClearSelected, and read by the OK listener. DriverId, TruckId, Bonnummer and SoundFile
     * start as null, unlike the fields initialised to "".
     */
    String      DriverId ; // Share data
    String      DriverName;
    String      DriverPassword;
    String      TruckId ; // Share data
    String      TruckDescription;
    String      Bonnummer ; // Share data
    String      SoundFile ; // Share data
    /**
     * Taken from the chosen principal or trailer row. Only the value DRIVER, in any letter case,
     * makes the Edit and Delete buttons visible. It is also returned to the caller as a data
     * source extra.
     */
    String      DataSourceCode = "";
    String      PrincipalCode = "";
    String      PrincipalName = "";
    String      PrincipalAddress = "";
    String      PrincipalPlace = "";
    String      TrailerId = "";
    String      TrailerDescription = "";
    String      TrailerLicensePlate = "";
    String      LocationCode = "";
    String      LocationName = "";
    String      LocationPlace = "";

    /**
     * Views are looked up in setScreenObjects, which runs after the loader is started in onCreate,
     * so these fields are null until then.
     */
    EditText    editTextFilter1;
    EditText    editTextFilter2;
    TextView    textViewCounter;
    ListView    listView;
    TableRow    tableRowFilter1;
    Button      buttonDelRecord;
    Button      buttonEditRecord;
    Button      buttonAddRecord;
    Button      buttonNextScreen;
    Button      buttonPrevScreen;
    TextView    tvHeader;


    /**
     * Loader ids. Each is passed to initLoader or restartLoader and switched on in onCreateLoader
     * to choose the table, projection, selection and sort order. Only one of them is ever started
     * for a given LOOKUPFOR.
     */
    private static final int URL_PDADRIVER = 0;
    private static final int URL_PDATRUCK = 1;
    private static final int URL_PDAPRINCIPAL = 2;
    private static final int URL_PDATRAILER = 3;
    private static final int URL_PDALOADUNLOADLOCATION = 4;
    private static final int URL_BONNUMMER = 5;

    /**
     * Taken from getLoaderManager in onCreate and used both there and by the filter watchers to
     * restart the active loader.
     */
    public LoaderManager loadermanager;

    // Cursoren voor chauffeurs
    String[] columnsPDADriver = new String[] {"_id", "driverid", "description", "password"};
    /**
     * Every lookup kind keeps the same group of fields: projection, content URI, the cursor the
     * loader delivered, the cursor as positioned on the tapped row, and its adapter. Each
     * projection includes _id, which SimpleCursorAdapter needs in order to work.
     */
    Uri uriPDADriver = MoREContentProvider.CONTENT_URIPDADRIVER;
    Cursor     cursorPDADriver = null;
    Cursor     cursorSelectedPDADriver = null;
    SimpleCursorAdapter adapterPDADriver  = null;

    // Cursoren voor trucks
    String[] columnsPDATruck = new String[] {"_id", "truckid", "description"};
    Uri uriPDATruck = MoREContentProvider.CONTENT_URIPDATRUCK;
    Cursor     cursorPDATruck = null;
    Cursor     cursorSelectedPDATruck = null;
    SimpleCursorAdapter adapterPDATruck  = null;

    // Cursoren voor Principals
    String[] columnsPDAPrincipal = new String[] {"_id", "datasourcecode", "principalcode", "name", "address1", "place"};
    Uri uriPDAPrincipal = MoREContentProvider.CONTENT_URIPDAPRINCIPAL;
    Cursor     cursorPDAPrincipal = null;
    Cursor     cursorSelectedPDAPrincipal = null;
    SimpleCursorAdapter adapterPDAPrincipal  = null;

    /**
     * Initial text placed into the two filter fields for principal lookups. The text is set before
     * the watchers are attached, so it does not trigger a reload by itself.
     */
    String      FilterNaam = "";
    String      FilterPlaats = "";

    // Cursoren voor Trailers
    String[] columnsPDATrailer = new String[] {"_id", "datasourcecode", "trailerid", "description", "licenseplate"};
    Uri uriPDATrailer = MoREContentProvider.CONTENT_URIPDATRAILER;
    Cursor     cursorPDATrailer = null;
    Cursor     cursorSelectedPDATrailer = null;
    SimpleCursorAdapter adapterPDATrailer  = null;

    /**
     * Same role as FilterNaam and FilterPlaats, but used for trailer lookups: description and
     * license plate.
     */
    String      FilterOmschrijving = "";
    String      FilterKenteken  = "";

    // Cursoren voor LoadUnloadLocation
    String[] columnsPDALoadUnloadLocation   = new String[] {"_id", "locationcode", "name", "place", "locationtype"};
    Uri uriPDALoadUnloadLocation =            MoREContentProvider.CONTENT_URIPDALOADUNLOADLOCATION;
    Cursor cursorPDALoadUnloadLocation =        null;
    Cursor cursorSelectedPDALoadUnloadLocation= null;
    SimpleCursorAdapter adapterPDALoadUnloadLocation  = null;

    /**
     * Base selection for locations set by setInitialFilter. The location filter text is appended
     * to it, and it alone is restored when both filter fields are empty.
     */
    String      FilterLocationType = "";
    String      FilterLocationName = "";
    String      FilterLocationPlace  = "";

    // Variables om te bepalen naar wat er gezocht moet worden en of toevoegen mogelijk is
    String LookupFor = "";
    /**
     * Overwritten in onCreate with the LOOKUPTYPE extra, or with 0 when that extra is missing.
     * setInitialFilter gives meaning to 0, 1 and 2; any other value applies no datasource filter.
     */
    int LookupType = -1;
    /**
     * Only read when LookupType is 2, where it becomes the single datasourcecode value to match.
     */
    String LookupDSCode = "";
    /**
     * Chooses the location filter in setInitialFilter and the header text in displayInfo. Only LOS
     * and LAAD have an effect.
     */
    String LookupLocationType = "";

    // Cursoren voor Bonnummers
    String[] columnsBonnummer = new String[] {"principalname", "documentnumber", "_id"};
    /**
     * The projection here lists _id last. Column order does not matter, because rows are read by
     * name through getColumnIndex and the adapter maps columns by name too.
     */
    Uri uriBonnummer = MoREContentProvider.CONTENT_URIACTLOG_BONNUMMER;
    Cursor cursorBonnummer = null;
    Cursor cursorSelectedBonnummer = null;
    SimpleCursorAdapter adapterBonnummer  = null;

    /**
     * The activity itself, set in onCreate before any loader starts. It serves as the context for
     * loaders, adapters and the edit dialogs.
     */
    Context UIContext = null;

    int selectedPosition = -1;

    /**
     * One-shot flag set after the keyboard is hidden on a row tap. The next onScroll call consumes
     * it instead of clearing the selection.
     */
    boolean hideKeyboard = false;

    /**
     * Built by fillDataSoundFiles. Index n in this list is row n of the list view, which both
     * lookupGetSelected and LookupCustomAdapter rely on.
     */
    private List<String> SoundFiles = null;

    /*----------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Memory usage is logged at the start and the end of onCreate and onDestroy, labelled with
        // LOG_SOURCE.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);
        MoRE.getInstance().applyScreenConfig(getWindow());

        // Kept in a field because the filter watchers later call restartLoader on it.
        loadermanager = getLoaderManager();

        Intent intent = getIntent(); // gets the previously created intent
        // The starting intent must carry an extras bundle. Each missing key falls back to "" for
        // strings or 0 for LOOKUPTYPE, and a LOOKUPFOR of "" matches no lookup kind, so no loader
        // starts.
        LookupFor = (String) (intent.getExtras().containsKey("LOOKUPFOR") ? intent.getExtras().getString("LOOKUPFOR") : "");
        LookupType = (int) (intent.getExtras().containsKey("LOOKUPTYPE") ? intent.getExtras().getInt("LOOKUPTYPE") : 0);
        LookupDSCode = (String) (intent.getExtras().containsKey("LOOKUPDATASOURCE") ? intent.getExtras().getString("LOOKUPDATASOURCE") : "");
        LookupLocationType = (String) (intent.getExtras().containsKey("LOOKUPLOCATIONTYPE") ? intent.getExtras().getString("LOOKUPLOCATIONTYPE") : "");

        // Bepaal hier waar we moeten zoeken, zodat later op LookupFor gefilterd kan worden

        setInitialFilter();

        // Must be set before initLoader below. initLoader calls onCreateLoader when it creates the
        // loader, and the CursorLoader built there uses this context and the filter strings
        // setInitialFilter has just prepared.
        UIContext = this;
        try
        {
            // The list view, filter fields and buttons used by every later step live in this
            // layout. If anything in this block throws, the catch only logs it and onCreate goes
            // on.
            setContentView(R.layout.lookup);

            listView    = getListView();
            // A divider height of 2 is given in pixels, as ListView.setDividerHeight takes pixels.
            listView.setDividerHeight(2);
            // Tapping a row records the choice, marks its radio button and hides the soft keyboard
            // if a view has focus.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> parent,
                                         View view,
                                         int position,
                                         long id)
                {
                    selectedPosition = position;
                    // lookupGetSelected first unchecks every visible radio through
                    // lookupClearSelected, so the tapped row's radio must be set after this call,
                    // not before.
                    lookupGetSelected(position);
                    RadioButton rbSelected  = (RadioButton) view.findViewById(R.id.radioButtonSelected);

                    // mogelijkheid om door het "()" van de RB heen te klikken. Programmatisch aangezet repareerd dit
                    if (false == rbSelected.isChecked())
                    {
                        // Checks the radio in code, because a tap on the row outside the radio's
                        // own circle would otherwise leave it unchecked even though the row's
                        // values were stored.
                        rbSelected.setChecked(true);
                    }
                    // Toetsenbord uit, is niet vereist, overigens verdwijnt Filter1 soms zo naar boven, dat je
                    // niet meer bij de SAVE knop kan
                    //noinspection ResourceType
                    InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when some view holds focus, since
                    // getCurrentFocus supplies the window token.
                    if ((getCurrentFocus()  != null) && (inputMethodManager != null))
                    {
                        inputMethodManager.hideSoftInputFromWindow(Lookup.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // om te voorkomen dat de waarde van de selectedItem weer teruggezet word na het hideKeyboard. We weten niet waarom
                        // maar hierdoor blijft de waarde gewoon goed
                        hideKeyboard = true;
                    }
                }
            });
            // Any scroll blanks the stored choice and unchecks the radios, so the user must tap
            // again after scrolling. The only exception is the single callback that follows the
            // keyboard being hidden on a tap.
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) { }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Example: tap a row with the filter field focused, the keyboard is hidden and
                    // the flag becomes true. The next onScroll resets the flag without clearing,
                    // and the scroll after that clears as usual.
                    if (false == hideKeyboard)
                    {
                        lookupClearSelected();
                    }
                    else
                    {
                        hideKeyboard = false;
                    }
                }
            });
            // LOOKUPFOR is compared without regard to letter case. SOUNDFILE fills the list at
            // once from the file system, while every other kind starts one asynchronous loader
            // whose result arrives in onLoadFinished.
            if (LookupFor.equalsIgnoreCase("SOUNDFILE"))
            {
                fillDataSoundFiles();
            }
            if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
            {
                // initLoader reuses a loader that already exists with this id, for example after
                // the activity is recreated, instead of building a new one.
                loadermanager.initLoader(URL_PDAPRINCIPAL, null, this); // URL_PDAPRINCIPAL is the loader id, needed because this is a multi loader activity
            }
            if (LookupFor.equalsIgnoreCase("DRIVER"))
            {
                loadermanager.initLoader(URL_PDADRIVER, null, this); // URL_PDADRIVER is the loader id, needed because this is a multi loader activity
            }
            if (LookupFor.equalsIgnoreCase("TRUCK"))
            {
                loadermanager.initLoader(URL_PDATRUCK, null, this); // URL_PDATRUCK is the loader id, needed because this is a multi loader activity
            }
            if (LookupFor.equalsIgnoreCase("TRAILER"))
            {
                loadermanager.initLoader(URL_PDATRAILER, null, this); // URL_PDATRAILER is the loader id, needed because this is a multi loader activity
            }
            if (LookupFor.equalsIgnoreCase("LOCATION"))
            {
                loadermanager.initLoader(URL_PDALOADUNLOADLOCATION, null, this); // URL_PDALOADUNLOADLOCATION is the loader id, needed because this is a multi loader activity
            }
            if (LookupFor.equalsIgnoreCase("BONNUMMER"))
            {
                loadermanager.initLoader(URL_BONNUMMER, null, this); // URL_BONNUMMER is the loader id, needed because this is a multi loader activity
            }
        }
        catch(Exception e)
        {
            // The exception is only logged, and control goes on to initVars and setScreenObjects.
            Log.e(LOG_SOURCE, "fout bij creeren:", e);
        }
        // Variables initialiseren, wel of niet wat u wilt
        initVars(savedInstanceState);
        // Runs after the loaders are started. onLoadFinished writes to textViewCounter and the
        // listView, and the record buttons are set up here.
        setScreenObjects();

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

    }   // protected void onCreate(Bundle savedInstanceState)
    // ----------------------------------------------------------------------------
    private void setInitialFilter()
    {
        // Builds the datasource condition. Type 0 sets it to "", so the principal and trailer
        // selections stay null and every row is listed. Type 1 allows DRIVER or PLANNING. Type 2
        // allows only LookupDSCode.
        switch (LookupType)
        {
            case 0:
                FilterDataSourceCode = "";
                break;
            case 1:
                FilterDataSourceCode = "(datasourcecode = 'DRIVER' OR datasourcecode = 'PLANNING')";   // In geval van lookup voor vervolgscherm, filter op datacourcecode = "DRIVER" OR = "PLANNING"
                FilterPDAPrincipal = FilterDataSourceCode;
                FilterPDATrailer   = FilterDataSourceCode;
                break;
            case 2:
                // Single quotes are doubled so the code stays one SQL string literal. For example
                // a code of A'B gives (datasourcecode = 'A''B'). String.valueOf turns a null code
                // into the text null instead of throwing.
                FilterDataSourceCode = "(datasourcecode = '" + String.valueOf(LookupDSCode).replace("'", "''") + "')";
                FilterPDAPrincipal = FilterDataSourceCode;
                FilterPDATrailer   = FilterDataSourceCode;
                break;
        }
        // LOS and LAAD each also match locations of type BEIDE. Any other value leaves
        // FilterPDALoadUnloadLocation null, so every location is listed.
        switch (LookupLocationType)
        {
            case "LOS":
                FilterLocationType = "(locationtype = 'BEIDE' OR locationtype = 'LOS')";
                FilterPDALoadUnloadLocation = FilterLocationType;
                break;
            case "LAAD":
                FilterLocationType = "(locationtype = 'BEIDE' OR locationtype = 'LAAD')";
                FilterPDALoadUnloadLocation = FilterLocationType;
                break;
        }
    }

    private void fillDataSoundFiles()
    {
        // Sound files are read from an adlog/more/sounds directory built by FileUtil under
        // external storage. Every entry in that directory is treated as a sound file.
        String      soundsPath  = FileUtil.buildExternalDirectoryPath(new String[] {"adlog", "more", "sounds"});
        File        sounds_dir  = new File(soundsPath);
        // Elk item in de sounds directory is een geluidsbestand
        File[]      files  = sounds_dir.listFiles();
        // vullen string array met de bestandsnamen zonder extensie
        SoundFiles = new ArrayList<String>();
        // File.compareTo orders by path name. On Android this comparison is case-sensitive, so
        // Beep.wav sorts before alarm.wav.
        Arrays.sort(files);
        for (File file1 : files)
        {
            String soundname = file1.getName();
            // replace removes every occurrence of .wav, not only a trailing one, and other
            // extensions are kept. For example a.wav becomes a, while b.mp3 stays b.mp3.
            soundname = soundname.replace(".wav", "");
            SoundFiles.add(soundname);
        }
        // Uses the custom adapter so each row shows the bare name in the one-column row layout.
        setListAdapter(new LookupCustomAdapter(Lookup.this, R.id.lookupcol1, SoundFiles));
    }
    // Listener voor de selectie
    private void lookupGetSelected(int position)
    {
        // Eerst van alles alles op blank
        lookupClearSelected();
        // Nu de selectie data gaan pakken
        ListView listView   = getListView();

        // For sound files the value comes straight from the name list at the tapped index, because
        // there is no cursor.
        if (LookupFor.equalsIgnoreCase("SOUNDFILE"))
        {
            SoundFile = SoundFiles.get(position);
        }
        // Als we van chauffeur lookup willen, dus PDADRIVER
        if (LookupFor.equalsIgnoreCase("DRIVER"))
        {
            // For a cursor adapter getItemAtPosition returns the adapter's cursor moved to that
            // row, not a copy. The values are therefore read at once, before anything else can
            // move the cursor.
            cursorSelectedPDADriver   = (Cursor) listView.getItemAtPosition(position);
            DriverId = cursorSelectedPDADriver.getString(cursorSelectedPDADriver.getColumnIndex("driverid"));
            DriverName = cursorSelectedPDADriver.getString(cursorSelectedPDADriver.getColumnIndex("description"));
            DriverPassword = cursorSelectedPDADriver.getString(cursorSelectedPDADriver.getColumnIndex("password"));

            // Null columns become "". For DRIVER only driverid is not defaulted, and the OK check
            // later tests driverid against "".
            if (DriverName == null)
            {
                DriverName = "";
            }
            if (DriverPassword == null)
            {
                DriverPassword = "";
            }
        }

        // Als we van trekker lookup willen, dus PDATRUCK
        if (LookupFor.equalsIgnoreCase("TRUCK"))
        {
            cursorSelectedPDATruck   = (Cursor) listView.getItemAtPosition(position);
            TruckId = cursorSelectedPDATruck.getString(cursorSelectedPDATruck.getColumnIndex("truckid"));
            TruckDescription = cursorSelectedPDATruck.getString(cursorSelectedPDATruck.getColumnIndex("description"));

            if (TruckDescription == null)
            {
                TruckDescription = "";
            }
        }

        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
        {
            cursorSelectedPDAPrincipal  = (Cursor) listView.getItemAtPosition(position);
            // Wat is de waarde van ID _ID om te kunnen updaten of de naam die we willen wijzigen
            _ID = cursorSelectedPDAPrincipal.getLong(cursorSelectedPDAPrincipal.getColumnIndex("_id"));
            // datasourcecode is not defaulted. The equalsIgnoreCase call below needs it to be
            // non-null for every principal row.
            DataSourceCode = cursorSelectedPDAPrincipal.getString(cursorSelectedPDAPrincipal.getColumnIndex("datasourcecode"));
            PrincipalCode = cursorSelectedPDAPrincipal.getString(cursorSelectedPDAPrincipal.getColumnIndex("principalcode"));
            PrincipalName = cursorSelectedPDAPrincipal.getString(cursorSelectedPDAPrincipal.getColumnIndex("name"));
            PrincipalAddress = cursorSelectedPDAPrincipal.getString(cursorSelectedPDAPrincipal.getColumnIndex("address1"));
            PrincipalPlace = cursorSelectedPDAPrincipal.getString(cursorSelectedPDAPrincipal.getColumnIndex("place"));

            if (PrincipalCode == null)
            {
                PrincipalCode = "";
            }
            if (PrincipalName == null)
            {
                PrincipalName = "";
            }
            if (PrincipalAddress == null)
            {
                PrincipalAddress = "";
            }
            if (PrincipalPlace == null)
            {
                PrincipalPlace = "";
            }
            // Only principals whose datasourcecode is DRIVER may be edited or deleted. For any
            // other source both buttons are hidden again, even though lookupClearSelected has just
            // hidden them.
            if (DataSourceCode.equalsIgnoreCase("DRIVER"))
            {
                buttonDelRecord.setVisibility(View.VISIBLE);
                buttonEditRecord.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonDelRecord.setVisibility(View.INVISIBLE);
                buttonEditRecord.setVisibility(View.INVISIBLE);
            }
        }

        if (LookupFor.equalsIgnoreCase("TRAILER"))
        {
            cursorSelectedPDATrailer    = (Cursor) listView.getItemAtPosition(position);
            // Wat is de waarde van ID _ID om te kunnen updaten of de naam die we willen wijzigen
            _ID = cursorSelectedPDATrailer.getLong(cursorSelectedPDATrailer.getColumnIndex("_id"));
            // Same pattern as for principals: the row id and datasourcecode are kept so that edit,
            // delete and the result extras can use them.
            DataSourceCode = cursorSelectedPDATrailer.getString(cursorSelectedPDATrailer.getColumnIndex("datasourcecode"));
            TrailerId = cursorSelectedPDATrailer.getString(cursorSelectedPDATrailer.getColumnIndex("trailerid"));
            TrailerDescription = cursorSelectedPDATrailer.getString(cursorSelectedPDATrailer.getColumnIndex("description"));
            TrailerLicensePlate = cursorSelectedPDATrailer.getString(cursorSelectedPDATrailer.getColumnIndex("licenseplate"));

            if (TrailerId == null)
            {
                TrailerId = "";
            }
            if (TrailerDescription == null)
            {
                TrailerDescription = "";
            }
            if (TrailerLicensePlate == null)
            {
                TrailerLicensePlate = "";
            }
            // Like principals, only trailers from the DRIVER source show the Edit and Delete
            // buttons.
            if (DataSourceCode.equalsIgnoreCase("DRIVER"))
            {
                buttonDelRecord.setVisibility(View.VISIBLE);
                buttonEditRecord.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonDelRecord.setVisibility(View.INVISIBLE);
                buttonEditRecord.setVisibility(View.INVISIBLE);
            }
        }

        if (LookupFor.equalsIgnoreCase("LOCATION"))
        {
            cursorSelectedPDALoadUnloadLocation = (Cursor) listView.getItemAtPosition(position);
            // locationcode is kept only for the OK check. It is not defaulted to "", and it is not
            // put into the result intent.
            LocationCode = cursorSelectedPDALoadUnloadLocation.getString(cursorSelectedPDALoadUnloadLocation.getColumnIndex("locationcode"));
            LocationName = cursorSelectedPDALoadUnloadLocation.getString(cursorSelectedPDALoadUnloadLocation.getColumnIndex("name"));
            LocationPlace = cursorSelectedPDALoadUnloadLocation.getString(cursorSelectedPDALoadUnloadLocation.getColumnIndex("place"));
            if (LocationPlace == null)
            {
                LocationPlace = "";
            }
            if (LocationName == null)
            {
                LocationName = "";
            }
        }

        // Als we van bonnummers lookup willen, dus BONNUMMERS
        if (LookupFor.equalsIgnoreCase("BONNUMMER"))
        {
            cursorSelectedBonnummer = (Cursor) listView.getItemAtPosition(position);
            // A null documentnumber becomes "", which the OK listener then treats as nothing being
            // selected.
            Bonnummer = cursorSelectedBonnummer.getString(cursorSelectedBonnummer.getColumnIndex("documentnumber"));
            if (Bonnummer == null)
            {
                Bonnummer = "";
            }
        }
    }

    /**
     * Blanks the result fields of the current lookup kind, hides Edit and Delete, and unchecks the
     * radios of the rows now attached to the list. The button null checks cover calls made before
     * setScreenObjects has looked up the buttons. DataSourceCode and _ID keep their last values.
     */
    private void lookupClearSelected()
    {
        ListView listView   = getListView();
        // Alles blank zetten, zodat als we een andere keuze maken en terug gaan we ook echt de keuze hebben

        // scherm knop uit
        if (buttonDelRecord != null)
        {
            // Edit and Delete stay hidden until lookupGetSelected shows them for a DRIVER-sourced
            // principal or trailer.
            buttonDelRecord.setVisibility(View.INVISIBLE);
        }
        if (buttonEditRecord != null)
        {
            buttonEditRecord.setVisibility(View.INVISIBLE);
        }
        // De rest
        if (LookupFor.equalsIgnoreCase("DRIVER"))
        {
            DriverId = "";
            DriverName = "";
            DriverPassword = "";
        }
        if (LookupFor.equalsIgnoreCase("TRUCK"))
        {
            TruckId = "";
            TruckDescription = "";
        }
        if (LookupFor.equalsIgnoreCase("SOUNDFILE"))
        {
            SoundFile = "";
        }
        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
        {
            PrincipalCode = "";
            PrincipalName = "";
            PrincipalAddress = "";
            PrincipalPlace = "";
        }
        if (LookupFor.equalsIgnoreCase("TRAILER"))
        {
            TrailerId = "";
            TrailerDescription = "";
            TrailerLicensePlate = "";
        }
        if (LookupFor.equalsIgnoreCase("LOCATION"))
        {
            LocationCode = "";
            LocationName = "";
            LocationPlace = "";
        }
        if (LookupFor.equalsIgnoreCase("BONNUMMER"))
        {
            Bonnummer = "";
        }
        RadioButton rbSelected;
        // Only rows currently attached as children of the list view are visited. A row scrolled
        // out of view keeps whatever checked state it last had, until it is recycled and shown
        // again.
        for (int z=0; z<listView.getChildCount(); z++)
        {
            // Each row's root view is assumed to be a LinearLayout, and so is the list's parent on
            // the next line. Any other layout type would throw ClassCastException.
            LinearLayout llTest = (LinearLayout) listView.getChildAt(z);
            rbSelected = (RadioButton) llTest.findViewById(R.id.radioButtonSelected);
            rbSelected.setChecked(false);
        }
        ((LinearLayout)listView.getParent()).refreshDrawableState();
    }
    // ----------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        // The header text is set here, not in onCreate, so it is reapplied each time the screen
        // comes back to the front.
        super.onResume();
        displayInfo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }   // protected void onPause()
    // ----------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        // Memory logging around destruction. Loaders and their cursors belong to the LoaderManager
        // and are not closed here.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
        super.onDestroy();

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
    }   // public void onDestroy()

// -------------------------------------------------------------------------------------------------------------------------
    /** Wordt niet gebruikt */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    public void onBackPressed()
    {
        // The system back key behaves the same as the Prev button: it cancels with an intent whose
        // action is CANCELED, and no values are returned.
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
        finish();
    }

    // ----------------------------------------------------------------------------
    private void setScreenObjects()
    {

        // Looks up every view used after onCreate and hides Edit, Delete, Add and the filter row
        // by default. Then, per lookup kind, it shows the filter row, sets the button icons and
        // hints, and finally attaches the listeners.
        buttonNextScreen = (Button) findViewById(R.id.iButtonOK);
        buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);

        tableRowFilter1 = (TableRow) findViewById(R.id.tableRowFilter1);
        editTextFilter1 = (EditText) findViewById(R.id.editTextFilter1);
        editTextFilter2 = (EditText) findViewById(R.id.editTextFilter2);
        textViewCounter = (TextView) findViewById(R.id.textViewCounter);

        buttonDelRecord = (Button) findViewById(R.id.buttonDelRecord);
        buttonEditRecord = (Button) findViewById(R.id.buttonEditRecord);
        buttonAddRecord = (Button) findViewById(R.id.buttonAddRecord);
        // Default iets uit doen
        buttonDelRecord.setVisibility(View.INVISIBLE);
        buttonEditRecord.setVisibility(View.INVISIBLE);
        // Add becomes visible only for principals, and for trailers when LookupType is 1. Edit and
        // Delete wait for a row to be picked.
        buttonAddRecord.setVisibility(View.INVISIBLE);

        tvHeader    = (TextView) findViewById(R.id.textViewHeader);

        // The filter row is shown only for principals, trailers and locations. The other kinds
        // have no text filtering.
        tableRowFilter1.setVisibility(View.GONE);
        // Padding is read before setCompoundDrawablesWithIntrinsicBounds is called. The same
        // values are then applied to all three buttons further down, so they line up.
        paddingLeft     = buttonDelRecord.getPaddingLeft();
        paddingTop      = buttonDelRecord.getPaddingTop();
        paddingRight    = buttonDelRecord.getPaddingRight();
        paddingBottom   = buttonDelRecord.getPaddingBottom();
        // Als we van principal lookup willen, dus PDAPRINCIPAL
        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
        {
            tableRowFilter1.setVisibility(View.VISIBLE);
            buttonAddRecord.setVisibility(View.VISIBLE);
            buttonDelRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.delprincipal), null, null);
            buttonEditRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.editprincipal), null, null);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.addprincipal), null, null);

            // Text is set before the watchers are attached at the end of this method, so filling
            // the fields does not restart the loader.
            editTextFilter1.setText(FilterNaam);
            editTextFilter2.setText(FilterPlaats);

            editTextFilter1.setHint(MoRE.res.getString(R.string.hint_ZoekNaam));
            editTextFilter2.setHint(MoRE.res.getString(R.string.hint_ZoekPlaats));
        }
        if (LookupFor.equalsIgnoreCase("TRAILER"))
        {
            tableRowFilter1.setVisibility(View.VISIBLE);
            // Alleen bij LookupType 1 kunnen trailers toegevoegd worden
            if (LookupType == 1)
            {
                // Add is shown only for LookupType 1, which is the DRIVER-or-PLANNING filter. For
                // every other type trailers can only be picked, not added.
                buttonAddRecord.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonAddRecord.setVisibility(View.INVISIBLE);
            }
            buttonDelRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.deltrailer), null, null);
            buttonEditRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.edittrailer), null, null);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.drawable.addtrailer), null, null);

            editTextFilter1.setText(FilterOmschrijving);
            editTextFilter2.setText(FilterKenteken);

            editTextFilter1.setHint(MoRE.res.getString(R.string.hint_ZoekOmschrijving));
            editTextFilter2.setHint(MoRE.res.getString(R.string.hint_ZoekKenteken));
        }
        if (LookupFor.equalsIgnoreCase("LOCATION"))
        {
            // Locations get filters and hints but no record buttons, and their filter fields are
            // not pre-filled.
            tableRowFilter1.setVisibility(View.VISIBLE);
            editTextFilter1.setHint(MoRE.res.getString(R.string.hint_ZoekNaam));
            editTextFilter2.setHint(MoRE.res.getString(R.string.hint_ZoekPlaats));
        }

        buttonDelRecord.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        buttonEditRecord.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        buttonAddRecord.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Both watchers rebuild the selection from both fields, so typing in either field gives
        // the same query.
        editTextFilter1.addTextChangedListener(Filter1TextWatcher);
        editTextFilter2.addTextChangedListener(Filter2TextWatcher);


        // Edit, Delete and Add listeners act only for principals and trailers. For other kinds
        // those buttons stay hidden.
        buttonDelRecord.setOnClickListener(buttonDelRecordListener);
        buttonEditRecord.setOnClickListener(buttonEditRecordListener);
        buttonAddRecord.setOnClickListener(buttonAddRecordListener);
        buttonNextScreen.setOnClickListener(buttonNextScreenListener);
        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
    }

    // ----------------------------------------------------------------------------
    private void displayInfo()
    {
        // Kop van het scherm afhankelijk van waar we naar zoeken

        if (LookupFor.equalsIgnoreCase("DRIVER"))
        {
            // Each known lookup kind sets its own header string. Any kind not listed keeps the
            // header text from the layout.
            tvHeader.setText(R.string.screen_lkup_Chauffeur);
        }
        if (LookupFor.equalsIgnoreCase("TRUCK"))
        {
            tvHeader.setText(R.string.screen_lkup_Trekker);
        }
        if (LookupFor.equalsIgnoreCase("SOUNDFILE"))
        {
            tvHeader.setText(R.string.screen_lkup_SoundFile);
        }
        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
        {
            tvHeader.setText(R.string.screen_lkup_Opdrachtgever);
        }
        if (LookupFor.equalsIgnoreCase("TRAILER"))
        {
            tvHeader.setText(R.string.screen_lkup_Trailer);
        }
        // A location header is set only for LAAD or LOS. Other location types keep the layout's
        // header.
        if (LookupFor.equalsIgnoreCase("LOCATION") && LookupLocationType.equalsIgnoreCase("LAAD"))
        {
            tvHeader.setText(R.string.screen_lkup_LoadLocation);
        }
        if (LookupFor.equalsIgnoreCase("LOCATION") && LookupLocationType.equalsIgnoreCase("LOS"))
        {
            tvHeader.setText(R.string.screen_lkup_UnloadLocation);
        }
        if (LookupFor.equalsIgnoreCase("BONNUMMER"))
        {
            tvHeader.setText(R.string.screen_lkup_Bonnummer);
        }
    } // private void displayInfo()

    // ----------------------------------------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Called from initLoader the first time and again from restartLoader. Each call reads the
        // current filter field, so a restart picks up the newest filter text.
        switch(id)
        {
            case URL_PDADRIVER:
                // Drivers and trucks are never filtered, and they are sorted by their id column.
                Loader<Cursor> loaderPDADriver  = new CursorLoader(UIContext, uriPDADriver, columnsPDADriver, null, null, "driverid");
                return loaderPDADriver;
            case URL_PDATRUCK:
                Loader<Cursor> loaderPDATruck  = new CursorLoader(UIContext, uriPDATruck, columnsPDATruck, null, null, "truckid");
                return loaderPDATruck;

            case URL_PDAPRINCIPAL:
                // "name COLLATE NOCASE" orders principals by name without regard to letter case. A
                // null selection returns every row.
                Loader<Cursor> loaderPDAPrincipal  = new CursorLoader(UIContext, uriPDAPrincipal, columnsPDAPrincipal, FilterPDAPrincipal, null , "name COLLATE NOCASE");
                return loaderPDAPrincipal;
            case URL_PDATRAILER:
                Loader<Cursor> loaderPDATrailer  = new CursorLoader(UIContext, uriPDATrailer, columnsPDATrailer, FilterPDATrailer, null , "description COLLATE NOCASE");
                return loaderPDATrailer;
            case URL_PDALOADUNLOADLOCATION:
                Loader<Cursor> loaderPDALoadUnloadLocation  = new CursorLoader(UIContext, uriPDALoadUnloadLocation, columnsPDALoadUnloadLocation, FilterPDALoadUnloadLocation, null , "name COLLATE NOCASE");
                return loaderPDALoadUnloadLocation;
            case URL_BONNUMMER:
                // Document numbers are not filtered and are sorted by principal name.
                Loader<Cursor> loaderBonnummer  = new CursorLoader(UIContext, uriBonnummer, columnsBonnummer, null, null, "principalname");
                return loaderBonnummer;
            default:
                // Unknown ids yield no loader, but onCreate only ever passes the ids above.
                return null;
        }
    } // public Loader<Cursor> onCreateLoader(int id, Bundle args)
    // -------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The number of rows the query returned is shown in the counter, for example 12 matches
        // gives the text 12. This callback is not reached for sound files, so the counter keeps
        // its layout text there.
        int counter = cursor.getCount();
        textViewCounter.setText(""+ counter);

        // The choice is made by LOOKUPFOR, not by the loader id, which holds because only one
        // loader runs per screen. A new adapter is built on each delivery, including after every
        // filter restart.
        if (LookupFor.equalsIgnoreCase("DRIVER"))
        {
            cursorPDADriver = cursor;
            String[] from         = {"driverid", "description"};
            int[] to              = {R.id.lookupcol1, R.id.lookupcol2};

            // Column values are mapped by name to view ids, in order: driverid to lookupcol1 and
            // description to lookupcol2, in the two-column row layout.
            adapterPDADriver      = new SimpleCursorAdapter(UIContext, R.layout.lookup_row_2item, cursorPDADriver, from, to, 0);
            listView.setAdapter(adapterPDADriver);
            adapterPDADriver.changeCursor(cursorPDADriver);
        }
        if (LookupFor.equalsIgnoreCase("TRUCK"))
        {
            cursorPDATruck = cursor;
            String[] from         = {"truckid", "description"};
            int[] to              = {R.id.lookupcol1, R.id.lookupcol2};

            adapterPDATruck       = new SimpleCursorAdapter(UIContext, R.layout.lookup_row_2item, cursorPDATruck, from, to, 0);
            listView.setAdapter(adapterPDATruck);
            adapterPDATruck.changeCursor(cursorPDATruck);
        }
        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
        {
            cursorPDAPrincipal = cursor;
            String[] from         = {"name", "place", "address1"};
            int[] to              = {R.id.lookupcol1, R.id.lookupcol2, R.id.lookupcol3};

            // Principals and trailers use the three-column row layout. For principals name, place
            // and address1 fill lookupcol1 to lookupcol3.
            adapterPDAPrincipal   = new SimpleCursorAdapter(UIContext, R.layout.lookup_row, cursorPDAPrincipal, from, to, 0);
            listView.setAdapter(adapterPDAPrincipal);
            adapterPDAPrincipal.changeCursor(cursorPDAPrincipal);
        }
        if (LookupFor.equalsIgnoreCase("TRAILER"))
        {
            cursorPDATrailer = cursor;
            String[] from = {"trailerid", "description", "licenseplate"};
            int[] to = {R.id.lookupcol1, R.id.lookupcol2, R.id.lookupcol3};

            adapterPDATrailer = new SimpleCursorAdapter(UIContext, R.layout.lookup_row, cursorPDATrailer, from, to, 0);
            listView.setAdapter(adapterPDATrailer);
            adapterPDATrailer.changeCursor(cursorPDATrailer);
        }
        if (LookupFor.equalsIgnoreCase("LOCATION"))
        {
            cursorPDALoadUnloadLocation = cursor;
            String[] from = {"name", "place"};
            int[] to = {R.id.lookupcol1, R.id.lookupcol2};

            adapterPDALoadUnloadLocation = new SimpleCursorAdapter(UIContext, R.layout.lookup_row_2item, cursorPDALoadUnloadLocation, from, to, 0);
            listView.setAdapter(adapterPDALoadUnloadLocation);
            adapterPDALoadUnloadLocation.changeCursor(cursorPDALoadUnloadLocation);
        }
        if (LookupFor.equalsIgnoreCase("BONNUMMER"))
        {
            cursorBonnummer = cursor;
            String[] from         = {"principalname", "documentnumber"};
            int[] to              = {R.id.lookupcol1, R.id.lookupcol2};

            adapterBonnummer      = new SimpleCursorAdapter(UIContext, R.layout.lookup_row_2item, cursorBonnummer, from, to, 0);
            listView.setAdapter(adapterBonnummer);
            adapterBonnummer.changeCursor(cursorBonnummer);
        }
    } // public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)

    /**
     * Opens a dialog to edit the selected principal or add a new one. EDIT fills the fields from
     * the values lookupGetSelected stored, while ADD empties them. OK rejects an empty name or a
     * name that canfindPrincipal reports, and otherwise copies the values into
     * MoRE.PDAPrincipalInfoHolder and calls update or create. This method does not restart the
     * loader itself.
     */
    @SuppressWarnings("SameParameterValue")
    public void editOrAddPrincipal(String Action)
    {
        // Principal wijzigen
        final Dialog dialog = new Dialog(UIContext);
        dialog.setContentView(R.layout.principal_dialog);

        if (Action.equalsIgnoreCase(MUTATION_EDIT))
        {
            // An Action other than EDIT or ADD leaves both the title and the OK button text unset.
            dialog.setTitle(MoRE.res.getString(R.string.dialog_title_WijzigOpdrachtgever));
        }

        if (Action.equalsIgnoreCase(MUTATION_ADD))
        {
            dialog.setTitle(MoRE.res.getString(R.string.dialog_title_ToevoegenOpdrachtgever));
        }
        // Achtergrond van het scherm blauw
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

        final EditText editTextPrincipalName = (EditText) dialog.findViewById(R.id.editTextPrincipalName);
        // The fields start with the last selected principal's values, which fits EDIT. The ADD
        // branch below clears them again.
        editTextPrincipalName.setText(PrincipalName);
        final EditText editTextPrincipalAddress = (EditText) dialog.findViewById(R.id.editTextPrincipalAddress);
        editTextPrincipalAddress.setText(PrincipalAddress);
        final EditText editTextPrincipalPlace = (EditText) dialog.findViewById(R.id.editTextPrincipalPlace);
        editTextPrincipalPlace.setText(PrincipalPlace);

        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each field's keyboard is hidden before the dialog closes, using that field's
                // window token.
                hideKeyboard(editTextPrincipalName);
                hideKeyboard(editTextPrincipalAddress);
                hideKeyboard(editTextPrincipalPlace);

                dialog.dismiss();
            }
        });

        final Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        if (Action.equalsIgnoreCase("EDIT"))
        {
            buttonOK.setText(MoRE.res.getString(R.string.button_Wijzigen));
        }
        if (Action.equalsIgnoreCase("ADD"))
        {
            // Clearing happens after the prefill above, so ADD always opens with empty fields.
            editTextPrincipalName.setText("");
            editTextPrincipalAddress.setText("");
            editTextPrincipalPlace.setText("");
            buttonOK.setText(MoRE.res.getString(R.string.button_Toevoegen));
        }
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v1)
            {
                // Mits de naam in de field is ingevuld, is niet leeg
                if (editTextPrincipalName.getText().toString().equalsIgnoreCase(""))
                {
                    String dialog_title = MoRE.res.getString(R.string.dialog_title_NaamVerplicht);

                    String Title = new String(dialog_title);
                    AlertDialog dialog = new AlertDialog.Builder(v1.getContext())
                            .setIcon(R.drawable.alert_error)
                            .setTitle(Title)
                            .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            })
                            .create();
                    // The title and button text sizes can only be changed after show(), because
                    // the AlertDialog creates those views when it is shown. alertTitle is looked
                    // up as a platform id by name.
                    dialog.show();
                    //noinspection ResourceType
                    TextView textView = (TextView) (dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android")));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                }
                else
                {
                    if (Action.equalsIgnoreCase("ADD"))
                    {
                        // For ADD the shared _ID becomes -1 before the duplicate check. This -1 is
                        // also what is stored as the holder's ID when createPDAPrincipal runs.
                        _ID = -1L;
                    }
                    // Naam bestaat al, fout melden ver zo te wijzigen
                    if (MoRE.getInstance().canfindPrincipal(editTextPrincipalName.getText().toString(), _ID))
                    {
                        // canfindPrincipal receives the typed name and the current _ID. When it
                        // returns true, an error is shown and the dialog stays open so the name
                        // can be changed.
                        String dialog_title = MoRE.res.getString(R.string.dialog_title_NaamBestaatAl);
                        String Title = new String(dialog_title);
                        AlertDialog dialog = new AlertDialog.Builder(v1.getContext())
                                .setIcon(R.drawable.alert_error)
                                .setTitle(Title)
                                .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    }
                                })
                                .create();
                        dialog.show();
                        //noinspection ResourceType
                        TextView textView = (TextView) (dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android")));
                        //noinspection ResourceType
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                    }
                    else
                    {
                        // The values travel through static holder fields on MoRE rather than as
                        // arguments. They must all be set before updatePDAPrincipal or
                        // createPDAPrincipal is called.
                        MoRE.PDAPrincipalInfoHolder.ID = _ID;
                        MoRE.PDAPrincipalInfoHolder.Name = editTextPrincipalName.getText().toString();
                        MoRE.PDAPrincipalInfoHolder.Address = editTextPrincipalAddress.getText().toString();
                        MoRE.PDAPrincipalInfoHolder.Place = editTextPrincipalPlace.getText().toString();
                        if (Action.equalsIgnoreCase("EDIT"))
                        {
                            MoRE.getInstance().updatePDAPrincipal();
                        }
                        if (Action.equalsIgnoreCase("ADD"))
                        {
                            MoRE.getInstance().createPDAPrincipal();
                        }
                        hideKeyboard(editTextPrincipalName);
                        hideKeyboard(editTextPrincipalAddress);
                        hideKeyboard(editTextPrincipalPlace);

                        // This dialog is the outer edit dialog. The AlertDialog variables of the
                        // same name exist only in the other branches.
                        dialog.dismiss();
                    }
                }
            }
        });
        // As with the alerts, the title view only exists after show(). Here the platform id is
        // title, not alertTitle, because this is a plain Dialog.
        dialog.show();
        //noinspection ResourceType
        TextView textView = (TextView)dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
        //noinspection ResourceType
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    } // private void editOrAddPrincipal(String Action)
    //
    @SuppressWarnings("SameParameterValue")
    public void editOrAddTrailer(String Action)
    {
        // Trailer wijzigen
        final Dialog dialog = new Dialog(UIContext);
        // Trailer counterpart of editOrAddPrincipal, with description and license plate fields. It
        // checks for an empty description, checks canfindTrailer with _ID, fills
        // MoRE.PDATrailerInfoHolder and calls updatePDATrailer or createPDATrailer, then closes.
        dialog.setContentView(R.layout.trailer_dialog);

        if (Action.equalsIgnoreCase(MUTATION_EDIT))
        {
            dialog.setTitle(MoRE.res.getString(R.string.dialog_title_WijzigTrailer));
        }
        if (Action.equalsIgnoreCase(MUTATION_ADD))
        {
            dialog.setTitle(MoRE.res.getString(R.string.dialog_title_ToevoegenTrailer));
        }
        // Achtergrond van het scherm blauw
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

        final EditText editTextTrailerDescription = (EditText) dialog.findViewById(R.id.editTextTrailerDescription);
        // Prefilled with the last selected trailer's description and plate. ADD clears both fields
        // below.
        editTextTrailerDescription.setText(TrailerDescription);
        final EditText editTextTrailerLicensePlate  = (EditText) dialog.findViewById(R.id.editTextTrailerLicensePlate);
        editTextTrailerLicensePlate.setText(TrailerLicensePlate);

        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(editTextTrailerDescription);
                hideKeyboard(editTextTrailerLicensePlate);

                dialog.dismiss();
            }
        });
        final Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        if (Action.equalsIgnoreCase(MUTATION_EDIT))
        {
            buttonOK.setText(MoRE.res.getString(R.string.button_Wijzigen));
        }
        if (Action.equalsIgnoreCase(MUTATION_ADD))
        {
            // Clearing after the prefill makes ADD open with empty fields.
            editTextTrailerDescription.setText("");
            editTextTrailerLicensePlate.setText("");
            buttonOK.setText(MoRE.res.getString(R.string.button_Toevoegen));
        }
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v1)
            {
                // Mits de omschrijving in de field is ingevuld, is niet leeg
                if (editTextTrailerDescription.getText().toString().equalsIgnoreCase(""))
                {
                    String dialog_title = MoRE.res.getString(R.string.dialog_title_OmschrijvingVerplicht);
                    String Title = new String(dialog_title);
                    AlertDialog dialog = new AlertDialog.Builder(v1.getContext())
                            .setIcon(R.drawable.alert_error)
                            .setTitle(Title)
                            .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            })
                            .create();
                    dialog.show();
                    //noinspection ResourceType
                    TextView textView = (TextView)(dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android")));
                    //noinspection ResourceType
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                }
                else
                {
                    if (Action.equalsIgnoreCase(MUTATION_ADD))
                    {
                        // As for principals, ADD sets the shared _ID to -1 before the duplicate
                        // check and before the holder is filled.
                        _ID = -1L;
                    }
                    // The description is the value checked for duplicates. When canfindTrailer
                    // returns true, the name-exists alert is shown and the dialog stays open.
                    if (MoRE.getInstance().canfindTrailer(editTextTrailerDescription.getText().toString(), _ID))
                    {
                        String dialog_title = MoRE.res.getString(R.string.dialog_title_NaamBestaatAl);

                        String Title = new String(dialog_title);
                        AlertDialog dialog = new AlertDialog.Builder(v1.getContext())
                                .setIcon(R.drawable.alert_error)
                                .setTitle(Title)
                                .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    }
                                })
                                .create();
                        dialog.show();
                        //noinspection ResourceType
                        TextView textView = (TextView) (dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android")));
                        //noinspection ResourceType
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                    }
                    else
                    {
                        // Only ID, Description and LicensePlate are set on the holder before the
                        // update or create call.
                        MoRE.PDATrailerInfoHolder.ID = _ID;
                        MoRE.PDATrailerInfoHolder.Description = editTextTrailerDescription.getText().toString();
                        MoRE.PDATrailerInfoHolder.LicensePlate = editTextTrailerLicensePlate.getText().toString();
                        if (Action.equalsIgnoreCase(MUTATION_EDIT))
                        {
                            MoRE.getInstance().updatePDATrailer();
                        }
                        if (Action.equalsIgnoreCase(MUTATION_ADD))
                        {
                            MoRE.getInstance().createPDATrailer();
                        }
                        hideKeyboard(editTextTrailerDescription);
                        hideKeyboard(editTextTrailerLicensePlate);

                        dialog.dismiss();
                    }
                }
            }
        });
        // The dialog title text size is set after show(), once the title view exists.
        dialog.show();
        //noinspection ResourceType
        TextView textView = (TextView)dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
        //noinspection ResourceType
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
    }
    //
    public void hideKeyboard(View view)
    {
        //noinspection ResourceType
        InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input service is available. The token comes from
        // the given view's window.
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the sound file names. Each row is built from lookup_row_1item, and the name is read
     * from the outer SoundFiles list by position.
     */
    public class LookupCustomAdapter extends ArrayAdapter<String>
    {

        public LookupCustomAdapter(Context context, int textViewResourceId, List<String> objects)
        {
            // The text view id given here is used only by ArrayAdapter's own getView, which this
            // class overrides.
            super(context, textViewResourceId, objects);
        }

        @Override
        // for each row
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is never reused, so any checked
            // radio state is lost when a row scrolls out of view.
            View rowView            = getLayoutInflater().inflate(R.layout.lookup_row_1item, parent, false);

            TextView mTextView = (TextView) rowView.findViewById(R.id.lookupcol1);
            // Reads the outer SoundFiles list, the same list object that was handed to the
            // constructor, so positions match.
            mTextView.setText(SoundFiles.get(position));

            return rowView;
        }   // public View getView(final int position, View convertView, ViewGroup parent)
    }
    //
    /*------------------------------------------------------------------------------------------------------------------
    De &Filter1 variable van type TextWatcher is een instantie van een object dat we maken door in het interface de
    interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget blijft en de Code hieronder
    dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private TextWatcher Filter1TextWatcher = new TextWatcher()
    {
        // Rebuilds the selection of the active lookup kind from both filter fields and restarts
        // that loader. For the other kinds the selection is reset to its base.
        @Override
        public void afterTextChanged(Editable s)
        {
            // Emptiness is tested on trimmed text, but the untrimmed text goes into LIKE. For
            // example, " ab" gives name LIKE '% ab%'.
            if (LookupFor.equalsIgnoreCase("PRINCIPAL") && editTextFilter1 != null && editTextFilter2 != null)
            {
                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    // Example with LookupType 1 and "abc" typed into filter 1: (datasourcecode =
                    // 'DRIVER' OR datasourcecode = 'PLANNING') AND name LIKE '%abc%'. Doubling
                    // single quotes keeps typed quotes inside the literal.
                    FilterPDAPrincipal = FilterDataSourceCode +
                                         " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''")  + "%'";
                }
                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        // With both fields filled, both terms are combined with AND. For example,
                        // "abc" and "xyz" give ... AND name LIKE '%abc%' AND place LIKE '%xyz%'.
                        FilterPDAPrincipal = FilterDataSourceCode +
                                             " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''")  + "%'" +
                                             " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''")  + "%'";
                    }
                    else
                    {
                        FilterPDAPrincipal = FilterDataSourceCode +
                                             " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''")  + "%'";
                    }
                }
                // With both fields blank, the selection falls back to the datasource condition
                // alone, which lists every row that setInitialFilter allows.
                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDAPrincipal = FilterDataSourceCode;
                }

                // restartLoader drops the current query and calls onCreateLoader again, which
                // reads the new FilterPDAPrincipal. The result then arrives in onLoadFinished.
                loadermanager.restartLoader(URL_PDAPRINCIPAL, null, Lookup.this); // URL_PDAPRINCIPAL is the loader id, needed because this is a multi loader activity
            }
            else
            {
                // When principals are not the active kind, the principal selection is simply reset
                // to its base. No loader is touched.
                FilterPDAPrincipal = FilterDataSourceCode;
            }
            // Trailers use the same three cases, but filter 1 matches description and filter 2
            // matches licenseplate.
            if (LookupFor.equalsIgnoreCase("TRAILER") && editTextFilter1 != null && editTextFilter2 != null)
            {
                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDATrailer = FilterDataSourceCode +
                                       " AND description LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'";
                }

                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        FilterPDATrailer = FilterDataSourceCode +
                                           " AND description LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'" +
                                           " AND licenseplate LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                    else
                    {
                        FilterPDATrailer = FilterDataSourceCode +
                                           " AND licenseplate LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                }
                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDATrailer = FilterDataSourceCode;
                }
                loadermanager.restartLoader(URL_PDATRAILER, null, Lookup.this); // URL_PDATRAILER is the loader id, needed because this is a multi loader activity
            }
            else
            {
                FilterPDATrailer = FilterDataSourceCode;
            }

            // Locations build on FilterLocationType rather than FilterDataSourceCode. For example,
            // LAAD with "abc" in filter 1 gives (locationtype = 'BEIDE' OR locationtype = 'LAAD')
            // AND name LIKE '%abc%'.
            if (LookupFor.equalsIgnoreCase("LOCATION") && editTextFilter1 != null && editTextFilter2 != null)
            {
                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDALoadUnloadLocation = FilterLocationType +
                                                  " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'";
                }

                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        FilterPDALoadUnloadLocation = FilterLocationType +
                                                      " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'" +
                                                      " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                    else
                    {
                        FilterPDALoadUnloadLocation = FilterLocationType +
                                                      " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                }
                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDALoadUnloadLocation = FilterLocationType;
                }
                // Restarts only the location loader, which runs onCreateLoader again with the
                // rebuilt location selection.
                loadermanager.restartLoader(URL_PDALOADUNLOADLOCATION, null, Lookup.this); // URL_PDALOADUNLOADLOCATION is the loader id, needed because this is a multi loader activity
            }
            else
            {
                FilterPDALoadUnloadLocation = FilterLocationType;
            }
        }

        // Only afterTextChanged does any work, so each edit triggers one rebuild after the text is
        // final.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /*------------------------------------------------------------------------------------------------------------------
    De &Filter2 variable van type TextWatcher is een instantie van een object dat we maken door in het interface de
    interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget blijft en de Code hieronder
    dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private TextWatcher Filter2TextWatcher = new TextWatcher()
    {
        // Same rebuild as Filter1TextWatcher, fired by changes in the second field. Each watcher
        // reads both fields, so the results agree.
        @Override
        public void afterTextChanged(Editable s)
        {
            if (LookupFor.equalsIgnoreCase("PRINCIPAL") && editTextFilter1 != null && editTextFilter2 != null)
            {
                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDAPrincipal = FilterDataSourceCode +
                            " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'";
                }
                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        FilterPDAPrincipal = FilterDataSourceCode +
                                " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'" +
                                " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                    else
                    {
                        FilterPDAPrincipal = FilterDataSourceCode +
                                " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                }
                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDAPrincipal = FilterDataSourceCode;
                }
                // One restart per keystroke in either field. Each restart discards the previous
                // query for this id.
                loadermanager.restartLoader(URL_PDAPRINCIPAL, null, Lookup.this); // URL_PDAPRINCIPAL is the loader id, needed because this is a multi loader activity
            }
            else
            {
                FilterPDAPrincipal = FilterDataSourceCode;
            }
            if (LookupFor.equalsIgnoreCase("TRAILER") && editTextFilter1 != null && editTextFilter2 != null)
            {

                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDATrailer = FilterDataSourceCode +
                            " AND description LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'";
                }

                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        FilterPDATrailer = FilterDataSourceCode +
                                " AND description LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'" +
                                " AND licenseplate LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                    else
                    {
                        FilterPDATrailer = FilterDataSourceCode +
                                " AND licenseplate LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                }
                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDATrailer = FilterDataSourceCode;
                }
                loadermanager.restartLoader(URL_PDATRAILER, null, Lookup.this); // URL_PDATRAILER is the loader id, needed because this is a multi loader activity
            }
            else
            {
                FilterPDATrailer = FilterDataSourceCode;
            }

            if (LookupFor.equalsIgnoreCase("LOCATION") && editTextFilter1 != null && editTextFilter2 != null)
            {

                if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDALoadUnloadLocation = FilterLocationType +
                            " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'";
                }

                if (!editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!editTextFilter1.getText().toString().trim().equalsIgnoreCase(""))
                    {
                        FilterPDALoadUnloadLocation = FilterLocationType +
                                " AND name LIKE '%" + editTextFilter1.getText().toString().replace("'", "''") + "%'" +
                                " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                    else
                    {
                        FilterPDALoadUnloadLocation = FilterLocationType +
                                " AND place LIKE '%" + editTextFilter2.getText().toString().replace("'", "''") + "%'";
                    }
                }

                if (editTextFilter1.getText().toString().trim().equalsIgnoreCase("") &&
                    editTextFilter2.getText().toString().trim().equalsIgnoreCase(""))
                {
                    FilterPDALoadUnloadLocation = FilterLocationType;
                }
                loadermanager.restartLoader(URL_PDALOADUNLOADLOCATION, null, Lookup.this); // URL_PDALOADUNLOADLOCATION is the loader id, needed because this is a multi loader activity
            }
            else
            {
                FilterPDALoadUnloadLocation = FilterLocationType;
            }

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /*------------------------------------------------------------------------------------------------------------------
    De &buttonDelRecordListener variable van type OnClickListener is een instantie van een object dat we maken door
    in het interface de interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget
    blijft en de Code hieronder dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private View.OnClickListener buttonDelRecordListener =
            new View.OnClickListener()
            {
                // Deletes the picked principal or trailer by _ID at once, with no confirmation.
                // The button is visible only after a DRIVER-sourced row has been picked.
                @Override
                public void onClick(View btnView)
                {
                    if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
                    {
                        // This listener does not restart the loader or clear the stored selection
                        // itself.
                        MoRE.getInstance().deletePDAPrincipal(_ID);
                    }
                    if (LookupFor.equalsIgnoreCase("TRAILER"))
                    {
                        MoRE.getInstance().deletePDATrailer(_ID);
                    }
                }
            };
    /*------------------------------------------------------------------------------------------------------------------
    De &buttonEditRecordListener variable van type OnClickListener is een instantie van een object dat we maken door
    in het interface de interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget
    blijft en de Code hieronder dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private View.OnClickListener buttonEditRecordListener =
            new View.OnClickListener()
            {
                // Opens the edit dialog. It relies on the values lookupGetSelected stored from the
                // tapped row.
                @Override
                public void onClick(View btnView)
                {
                    if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
                    {
                        editOrAddPrincipal(MUTATION_EDIT);
                    }
                    if (LookupFor.equalsIgnoreCase("TRAILER"))
                    {
                        editOrAddTrailer(MUTATION_EDIT);
                    }
                }
            };
    /*------------------------------------------------------------------------------------------------------------------
    De &buttonAddRecordListener variable van type OnClickListener is een instantie van een object dat we maken door
    in het interface de interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget
    blijft en de Code hieronder dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private View.OnClickListener buttonAddRecordListener =
            new View.OnClickListener()
            {
                // Opens the add dialog. The fields start empty whatever row is selected.
                @Override
                public void onClick(View btnView)
                {
                    if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
                    {
                        editOrAddPrincipal(MUTATION_ADD);
                    }
                    if (LookupFor.equalsIgnoreCase("TRAILER"))
                    {
                        editOrAddTrailer(MUTATION_ADD);
                    }
                }
            };

    /*------------------------------------------------------------------------------------------------------------------
    De buttonNextScreenListener variable van type OnClickListener is een instantie van een object dat we maken door
    in het interface de interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget
    blijft en de Code hieronder dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private View.OnClickListener buttonNextScreenListener =
            new View.OnClickListener()
            {
                // Checks that the active kind has a non-empty stored value. If it does not, an
                // alert is shown and the screen stays open. Otherwise the stored values of that
                // kind are put into a result intent and the activity finishes.
                @Override
                public void onClick(View btnView)
                {
                    // Each kind is judged on one field, for example PrincipalName for principals
                    // and LocationCode for locations. A LOOKUPFOR matching none of these kinds
                    // passes straight through and finishes with an empty intent.
                    if ((LookupFor.equalsIgnoreCase("SOUNDFILE") && SoundFile.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("DRIVER") && DriverId.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("PRINCIPAL") && PrincipalName.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("TRAILER") && TrailerDescription.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("LOCATION") && LocationCode.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("TRUCK") && TruckId.equalsIgnoreCase("")) ||
                        (LookupFor.equalsIgnoreCase("BONNUMMER") && Bonnummer.equalsIgnoreCase("")))
                    {

                        String dialog_title = MoRE.res.getString(R.string.dialog_title_NiksGeselekteerd);
                        String Title = new String(dialog_title);

                        // Same alert pattern as the edit dialogs. The text size changes that
                        // follow must come after show().
                        AlertDialog dialog = new AlertDialog.Builder(btnView.getContext())
                                .setIcon(R.drawable.alert_error)
                                .setTitle(Title)
                                .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    }
                                })
                                .create();
                        dialog.show();
                        //noinspection ResourceType
                        TextView textView = (TextView)(dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android")));
                        //noinspection ResourceType
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
                    }
                    else
                    {
                        // Only the extras of the active kind are added, and the caller reads them
                        // under these upper-case keys.
                        Intent intent = new Intent();
                        if (LookupFor.equalsIgnoreCase("DRIVER"))
                        {
                            intent.putExtra("DRIVERID", DriverId);
                            intent.putExtra("DRIVERNAME", DriverName);
                            intent.putExtra("DRIVERPASSWORD", DriverPassword);
                        }
                        if (LookupFor.equalsIgnoreCase("TRUCK"))
                        {
                            intent.putExtra("TRUCKID", TruckId);
                            intent.putExtra("TRUCKDESCRIPTION", TruckDescription);
                        }
                        if (LookupFor.equalsIgnoreCase("SOUNDFILE"))
                        {
                            intent.putExtra("SOUNDFILE", SoundFile);
                        }
                        if (LookupFor.equalsIgnoreCase("PRINCIPAL"))
                        {
                            intent.putExtra("PRINCIPALDATASOURCECODE", DataSourceCode);
                            intent.putExtra("PRINCIPALCODE", PrincipalCode);
                            intent.putExtra("PRINCIPALNAME", PrincipalName);
                            intent.putExtra("PRINCIPALADDRESS", PrincipalAddress);
                            intent.putExtra("PRINCIPALPLACE", PrincipalPlace);
                        }
                        if (LookupFor.equalsIgnoreCase("TRAILER"))
                        {
                            intent.putExtra("TRAILERDATASOURCECODE", DataSourceCode);
                            intent.putExtra("TRAILERID", TrailerId);
                            intent.putExtra("TRAILERDESCRIPTION", TrailerDescription);
                            intent.putExtra("TRAILERLICENSEPLATE", TrailerLicensePlate);
                        }
                        // Locations return only name and place. The code used in the check above
                        // is not sent back.
                        if (LookupFor.equalsIgnoreCase("LOCATION"))
                        {
                            intent.putExtra("LOCATIONNAME", LocationName);
                            intent.putExtra("LOCATIONPLACE", LocationPlace);
                        }
                        if (LookupFor.equalsIgnoreCase("BONNUMMER"))
                        {
                            intent.putExtra("BONNUMMER", Bonnummer);
                        }
                        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
                        // RESULT_OK together with the intent goes back to the activity that
                        // started this one for a result.
                        setResult(RESULT_OK, intent); // Werkt
                        finish();
                    }
                }
            };
    /*------------------------------------------------------------------------------------------------------------------
    De &buttonPrevScreenListener variable van type OnClickListener is een instantie van een object dat we maken door
    in het interface de interface functies te implementeren. Voordeel is dat hierdoor de listener bij die widget
    blijft en de Code hieronder dus wel gelezen kan worden
    ------------------------------------------------------------------------------------------------------------------*/
    private View.OnClickListener buttonPrevScreenListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View btnView)
                {
                    MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
                    // Cancels with an intent whose action is CANCELED, so the caller receives no
                    // selection.
                    setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));   // Teruglopen CANCEL is ook een optie
                    finish();
                }
            };
    private void initVars(Bundle savedInstanceState)
    {
    }

    private void getMoREPreferences()
    {
    }

    private void saveMoREPreferences()
    {
    }
}
