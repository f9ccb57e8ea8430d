/*
 * Shows and edits a list of media entries kept in the shared MoRE.getInstance().dataMediaInfo
 * list. On create it restores pipe-joined file names from saved state or MoRE.ActivityInfoHolder.
 * It fills the shared list from the content provider when that list is empty, then binds the list
 * to a MediaInfoListAdapter. Buttons add media through CreateMedia or launch external scanner
 * apps, and onResume then asks MoRE for files in the chosen scan folder. OK commits every row and
 * writes the joined names back to MoRE.ActivityInfoHolder; back or previous removes rows flagged
 * "I" and rolls back rows flagged "U", unless the screen was opened read-only.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.mediainfo;
import adlog.moreframework.MediaInfoListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The adapter receives this activity as its owner, so the public methods below can be called from
 * list rows as well as from this class.
 */
public class MediaOverview extends ListActivity implements MediaInfoListAdapter.Owner {

    private static final String LOG_SOURCE = MediaOverview.class.getSimpleName() + ": ";

    /**
     * True only when the starting intent carries STARTEDFROM 8; it disables the add buttons, hides
     * OK and stops back/previous from undoing list changes.
     */
    boolean disableMode = false;
    TextView ScreenTitle;
    Button buttonAddMedia;
    Button buttonAddScanCamera;
    Button buttonAddScanDevice;
    Button buttonPrevScreen;
    Button buttonOK;
    /**
     * Pipe-separated file names, e.g. "a.jpg|b.jpg"; read to seed the list, rebuilt by
     * refreshMediaInfo and by OK.
     */
    String MediaFileNames = "";
    /**
     * CreateDTT through TextRemarks are scratch fields that readMediaInfo overwrites per file and
     * buildDSMediaInfo copies into a new mediainfo; a file without a database row is skipped, so
     * values left over from the previous file are not added for it.
     */
    Long CreateDTT = 0L;
    Long GPSLongitude = 0L;
    Long GPSLatitude = 0L;
    String Address1 = "";
    String Address2 = "";
    String PostalCode = "";
    String Place = "";
    String Region = "";
    String Country = "";
    String WeatherCondition = "";
    String Temperature = "";
    String Humidity = "";
    String WindCondition = "";
    String TextRemarks  = "";
    String Weathericonpath = "";
    Location gpsPos = null;
    /**
     * Index of the row whose remarks are being edited, set through setCurrentPosition; both remark
     * paths index the shared list with it, and it stays -1 until a row is chosen.
     */
    private int currentPosition = -1;
    private android.widget.ListView listView;
    private MediaInfoListAdapter adapterMediaInfo;
    /**
     * Set when a scanner app is launched so that the next onResume reads scanDir exactly once;
     * saved with scanDir across a process restart.
     */
    boolean scanStarted = false;
    String scanDir = "";

    int StartedFrom;
    /**
     * Context for the remarks dialog in startOpmerkingen, assigned at the end of onCreate.
     */
    Context UIContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);

        // getExtras is used without a null check, so the starting intent has to carry an extras
        // bundle with STARTEDFROM.
        Bundle bundle = getIntent().getExtras();
        StartedFrom = bundle.getInt("STARTEDFROM");

        if (StartedFrom == 8) {
            disableMode = true;
        }

        MoRE.getInstance().applyScreenConfig(this.getWindow());

        setContentView(R.layout.mediafiles);

        // Order matters: initVars restores MediaFileNames and creates the shared list,
        // buildDSMediaInfo then fills that list, and setScreenObjects binds the adapter to the
        // filled list.
        initVars(savedInstanceState);
        buildDSMediaInfo();
        setScreenObjects();

        UIContext = this;
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        outState.putBoolean("scanStarted", scanStarted);
        outState.putString("scanDir", scanDir);
        // initVars prefers these saved values over MoRE.ActivityInfoHolder when the activity is
        // recreated.
        outState.putString("MediaFileNames", MediaFileNames);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Handles one scanner launch: clearing the flag keeps later resumes from reading the
        // folder again, and the adapter is notified so the list is redrawn.
        if (scanStarted) {
            MoRE.getInstance().getScannedFiles(scanDir);
            scanStarted = false;
            adapterMediaInfo.notifyDataSetChanged();
        }
        // Runs on every resume, so the add-media button and the title follow camera availability
        // and disableMode.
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
    public void onBackPressed()
    {
        // In edit mode, pending list changes are undone before leaving; in read-only mode the
        // shared list is left as it is. Either way the caller gets RESULT_CANCELED with the action
        // CANCELED.
        if (!disableMode) {
            MediaFileNames = "";
            cancelMediaInfo();
        }
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
        finish();
    }

    /**
     * Fills the shared list only when it is empty, so a list that already holds entries is kept
     * unchanged; initVars has already created the list, so add is never reached on null.
     */
    private void buildDSMediaInfo() {

        String[] scannedfiles;

        if (MoRE.getInstance().dataMediaInfo == null || MoRE.getInstance().dataMediaInfo.isEmpty()) {

            if (MediaFileNames != null && !MediaFileNames.equalsIgnoreCase("")) {

                // split takes a regular expression, so the pipe is escaped; "a.jpg|b.jpg" gives
                // two names.
                scannedfiles = MediaFileNames.split("\\|");

                if (scannedfiles.length > 0) {

                    for (int i = 0; i < scannedfiles.length; i++) {

                        // Files with no matching database row are skipped; for a match, the
                        // scratch fields now hold that row's values.
                        if (readMediaInfo(scannedfiles[i])) {

                            // Builds the entry from the scratch fields just set by readMediaInfo;
                            // CreateDTT is passed in two argument positions.
                            MoRE.getInstance().dataMediaInfo.add(
                                    new mediainfo(
                                            "",
                                            CreateDTT,
                                            scannedfiles[i],
                                            CreateDTT,
                                            GPSLongitude,
                                            GPSLatitude,
                                            Address1,
                                            Address2,
                                            PostalCode,
                                            Place,
                                            Region,
                                            Country,
                                            WeatherCondition,
                                            Temperature,
                                            Humidity,
                                            WindCondition,
                                            "",
                                            TextRemarks
                                    ));
                        }
                    }
                }

                // Sorting ascending by file name and then reversing gives descending order, e.g.
                // a.jpg, c.jpg, b.jpg becomes c.jpg, b.jpg, a.jpg.
                Collections.sort(MoRE.getInstance().dataMediaInfo, new Comparator<mediainfo>(){
                    public int compare(mediainfo obj1, mediainfo obj2) {
                        // ## Ascending order
                        return obj1.getFileName().compareTo(obj2.getFileName()); // To compare string values
                    }
                });
                Collections.reverse(MoRE.getInstance().dataMediaInfo);
            }
        }
    }

    /**
     * Queries the content provider for one file name, passed as a bound selection argument, and
     * copies the first matching row into the scratch fields, returning true. It returns false and
     * leaves the fields unchanged when nothing matches.
     */
    private boolean readMediaInfo(String infoFilePath) {

        boolean result = false;
        String[] cKolommen;
        Cursor cursor;

        cKolommen = new String[]{
                "_id",
                "filename",
                "createdtt",
                "gpslongitude",
                "gpslatitude",
                "address1",
                "address2",
                "postalcode",
                "place",
                "region",
                "country",
                "weathercondition",
                "temperature",
                "humidity",
                "windcondition",
                "textremarks",
        };
        cursor = managedQuery(
                MoREContentProvider.CONTENT_URIMEDIAINFO,
                cKolommen,
                "filename = ?",
                new String[]{infoFilePath},
                "filename"
        );
        if (cursor != null && cursor.getCount() > 0) {

            // If several rows share the file name, only the first one is used.
            cursor.moveToFirst();
            CreateDTT = cursor.getLong(cursor.getColumnIndex("createdtt"));
            GPSLongitude = cursor.getLong(cursor.getColumnIndex("gpslongitude"));
            GPSLatitude = cursor.getLong(cursor.getColumnIndex("gpslatitude"));
            Address1 = cursor.getString(cursor.getColumnIndex("address1"));
            Address2 = cursor.getString(cursor.getColumnIndex("address2"));
            PostalCode = cursor.getString(cursor.getColumnIndex("postalcode"));
            Place = cursor.getString(cursor.getColumnIndex("place"));
            Region = cursor.getString(cursor.getColumnIndex("region"));
            Country = cursor.getString(cursor.getColumnIndex("country"));
            WeatherCondition = cursor.getString(cursor.getColumnIndex("weathercondition"));
            Temperature = cursor.getString(cursor.getColumnIndex("temperature"));
            Humidity = cursor.getString(cursor.getColumnIndex("humidity"));
            WindCondition = cursor.getString(cursor.getColumnIndex("windcondition"));
            TextRemarks = cursor.getString(cursor.getColumnIndex("textremarks"));

            result = true;
        }
        return result;
    }

    private void initVars(Bundle savedInstanceState) {

        //
        // Restore preferences and variables
        //
        MediaFileNames = savedInstanceState != null ? savedInstanceState.getString("MediaFileNames") : MoRE.ActivityInfoHolder.MediaFileNames;
        scanStarted = savedInstanceState != null ? savedInstanceState.getBoolean("scanStarted") : scanStarted;
        scanDir = savedInstanceState != null ? savedInstanceState.getString("scanDir") : scanDir;

        // Creates the shared list on first use with an initial capacity of 10; an existing list is
        // reused, even when it is not empty.
        if (MoRE.getInstance().dataMediaInfo == null) {
            MoRE.getInstance().dataMediaInfo = new ArrayList<mediainfo>(10);
        }

    }

    private void setScreenObjects() {

        ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);

        buttonAddMedia = (Button) findViewById(R.id.buttonAddMedia);
        buttonAddScanCamera = (Button) findViewById(R.id.buttonAddScanCamera);
        buttonAddScanDevice = (Button) findViewById(R.id.buttonAddScanDevice);

        buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
        buttonOK = (Button) findViewById(R.id.iButtonOK);

        buttonAddMedia.setOnClickListener(buttonAddMediaListener);
        buttonAddScanCamera.setOnClickListener(buttonAddScanCameraListener);
        buttonAddScanDevice.setOnClickListener(buttonAddScanDeviceListener);

        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
        buttonOK.setOnClickListener(buttonOKListener);

        // In read-only mode all three add buttons are disabled and OK is removed from the layout;
        // displayInfo also keeps buttonAddMedia disabled in this mode.
        if (disableMode) {
            buttonAddMedia.setEnabled(false);
            buttonAddScanCamera.setEnabled(false);
            buttonAddScanDevice.setEnabled(false);
            buttonOK.setVisibility(View.GONE);
        }

        // The adapter gets the shared list and disableMode; each later change to that list in this
        // class is followed by notifyDataSetChanged.
        adapterMediaInfo = new MediaInfoListAdapter(this,MoRE.getInstance().dataMediaInfo, this, disableMode);
        setListAdapter(adapterMediaInfo);

        listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    private void displayInfo() {

        // Add-media is enabled only when the device reports a camera and the screen is editable.
        if (checkCameraHardware(getApplicationContext()) && !disableMode) {
            buttonAddMedia.setEnabled(true);
        } else {
            buttonAddMedia.setEnabled(false);
        }

        if (disableMode) {
            ScreenTitle.setText(MoRE.res.getString(R.string.screen_MediaFilesViewOnly));
        } else {
            ScreenTitle.setText(MoRE.res.getString(R.string.screen_MediaFiles));
        }

    }

    /**
     * Opens CreateMedia with request code 0x09; onActivityResult re-sorts the list when that
     * screen returns canceled.
     */
    private View.OnClickListener buttonAddMediaListener = new View.OnClickListener() {
        public void onClick(View v) {

            Intent startIntent = new Intent();

            startIntent.setClass(MediaOverview.this, CreateMedia.class);
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + startIntent.getComponent().getClassName());
            startActivityForResult(startIntent, 0x09);

        }
    };

    /**
     * Runs only when the camera-scan package is installed: it clears earlier scan files, launches
     * that app and records the folder that onResume will read. When the package is missing it
     * shows the missing-app dialog instead.
     */
    private View.OnClickListener buttonAddScanCameraListener = new View.OnClickListener() {
        public void onClick(View v) {

            String appName;

            appName = "com.stoik.mdscan";
            if (MoRE.getInstance().isAppInstalled(appName)) {
                MoRE.getInstance().cleanupScanFiles();
                PackageManager pm = getPackageManager();
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + appName);
                startActivity(pm.getLaunchIntentForPackage(appName));
                scanStarted = true;
                scanDir = "MDScan PDFs";
            } else {
                AppControleMelding(v);
            }
        }
    };

    /**
     * Same flow as the camera-scan button, but for the device-scan package and its folder, and
     * without clearing earlier scan files first.
     */
    private View.OnClickListener buttonAddScanDeviceListener = new View.OnClickListener() {
        public void onClick(View v) {

            String appName;

            appName = "fi.eye.android";
            if (MoRE.getInstance().isAppInstalled(appName)) {
                PackageManager pm = getPackageManager();
                MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + appName);
                startActivity(pm.getLaunchIntentForPackage(appName));
                scanStarted = true;
                scanDir = "Eye-Fi";
            } else {
                AppControleMelding(v);
            }
        }
    };

    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Same cancel path as onBackPressed.
            if (!disableMode) {
                MediaFileNames = "";
                cancelMediaInfo();
            }
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
            setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
            finish();

        }
    };

    private View.OnClickListener buttonOKListener = new View.OnClickListener() {
        // Commits every row and joins the file names with "|", e.g. rows a.jpg and b.jpg give
        // "a.jpg|b.jpg"; an empty list gives "". The result goes to MoRE.ActivityInfoHolder for
        // the caller, and the local copy is then cleared.
        public void onClick(View v) {

            MediaFileNames = "";
            int size = MoRE.getInstance().dataMediaInfo.size();
            if (size > 0) {

                for (int i = 0; i < size; i++) {

                    // With the flag cleared, a later cancelMediaInfo no longer removes or rolls
                    // back this row.
                    MoRE.getInstance().dataMediaInfo.get(i).setMutatie("");
                    MoRE.getInstance().dataMediaInfo.get(i).commitTextRemarks();

                    if (i > 0) {
                        MediaFileNames += "|";
                    }
                    MediaFileNames += MoRE.getInstance().dataMediaInfo.get(i).getFileName();
                }
            }

            MoRE.ActivityInfoHolder.MediaFileNames = MediaFileNames;
            MediaFileNames = "";

            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
            setResult(RESULT_OK, new Intent());
            finish();
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A canceled return from CreateMedia re-sorts the shared list in descending file-name
        // order and redraws it.
        if (requestCode == 0x09 && resultCode == RESULT_CANCELED) {

            //
            // Return from CreateMedia with Cancel , data may be added
            //
            Collections.sort(MoRE.getInstance().dataMediaInfo, new Comparator<mediainfo>(){
                public int compare(mediainfo obj1, mediainfo obj2) {
                    // ## Ascending order
                    return obj1.getFileName().compareTo(obj2.getFileName()); // To compare string values
                }
            });
            Collections.reverse(MoRE.getInstance().dataMediaInfo);
            adapterMediaInfo.notifyDataSetChanged();

        }

        // A 0x05 result that is not canceled applies MoRE.RemarksMedia to the row at
        // currentPosition and flags it "U", so that cancel can roll it back.
        if (requestCode == 0x05) {

            if (resultCode == RESULT_CANCELED) {
            } else {

                mediainfo rowdata = (mediainfo) MoRE.getInstance().dataMediaInfo.get(currentPosition);
                rowdata.setMutatie("U");
                rowdata.setTextRemarks(MoRE.RemarksMedia);
                adapterMediaInfo.notifyDataSetChanged();
            }
        }


    }

    /**
     * Remembers the list row that a following remarks edit applies to.
     * @param position index in the media info list
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }




    /**
     * Redraws the list, then rebuilds MediaFileNames from the list's current order, joined by "|"
     * with no trailing separator.
     */
    public void refreshMediaInfo() {

        int size;

        adapterMediaInfo.notifyDataSetChanged();

        MediaFileNames = "";
        size = MoRE.getInstance().dataMediaInfo.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    MediaFileNames += "|";
                }
                MediaFileNames += MoRE.getInstance().dataMediaInfo.get(i).getFileName();
            }
        }
    }

    /**
     * Walks the list from the end so that removing index i does not shift rows still to be
     * visited. Rows flagged "I" are removed, rows flagged "U" have their remarks rolled back, and
     * all other rows are left alone.
     */
    public void cancelMediaInfo() {

        String mutatie;
        int size;

        size = MoRE.getInstance().dataMediaInfo.size();
        if (size > 0) {
            for (int i = size -1; i >= 0; i--) {
                mutatie = (String) MoRE.getInstance().dataMediaInfo.get(i).getMutatie();
                if (mutatie.equalsIgnoreCase("I")) {
                    MoRE.getInstance().dataMediaInfo.remove(i);
                }
                if (mutatie.equalsIgnoreCase("U")) {
                    MoRE.getInstance().dataMediaInfo.get(i).rollbackTextRemarks();
                }
            }
        }
    }

    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows an error dialog when a scanner app is not installed; its OK button only closes the
     * dialog.
     */
    private void AppControleMelding(final View v) {

        AlertDialog dialog;

        dialog = new AlertDialog.Builder(v.getContext())
                .setIcon(R.drawable.alert_error)
                .setTitle(R.string.dialog_title_AppControle)
                .setMessage(R.string.dialog_text_AppFiControle)
                .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();

        // Text sizes are set after show(), once the dialog's views can be found; the title view is
        // looked up by the name alertTitle in the android package.
        TextView textView = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
        textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
    }

    /**
     * Opens a remarks dialog prefilled with MoRE.RemarksMedia. OK stores the edited text in
     * MoRE.RemarksMedia and on the row at currentPosition, flags that row "U" and redraws; Cancel
     * only closes. currentPosition must already point at a row.
     */
    public void startOpmerkingen() {

        String pageTitle;

        final Dialog dialog = new Dialog(UIContext);
        dialog.setContentView(R.layout.remarks_dialog);
        pageTitle = MoRE.res.getString(R.string.field_ModuleMedia) + " " + MoRE.res.getString(R.string.field_Opmerkingen);

        dialog.setTitle(pageTitle);
        dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

        final EditText edittext = (EditText) dialog.findViewById(R.id.editTextRemarks);
        edittext.setText(MoRE.RemarksMedia);

        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the soft keyboard before dismissing, on both Cancel and OK.
                hideKeyboard(edittext);
                dialog.dismiss();
            }
        });

        Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mediainfo rowdata;

                MoRE.RemarksMedia = edittext.getText().toString();
                rowdata = (mediainfo) MoRE.getInstance().dataMediaInfo.get(currentPosition);
                rowdata.setMutatie("U");
                rowdata.setTextRemarks(MoRE.RemarksMedia);
                adapterMediaInfo.notifyDataSetChanged();

                hideKeyboard(edittext);
                dialog.dismiss();
            }
        });

        dialog.show();

        // The title view is looked up by the name title in the android package after show(), then
        // given the label text size.
        TextView textView = (TextView) dialog.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));

    }

    public void hideKeyboard(View view) {

        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
