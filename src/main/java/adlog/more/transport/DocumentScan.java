/*
 * Runs a list screen where the user gathers media files for a document scan, enters an order
 * number and remarks, and returns the pipe-joined file names to the caller. The list is the shared
 * MoRE.getInstance().dataMediaInfo. On creation, if that list is empty, it is rebuilt from the
 * MediaFileNames string by looking up each file in the content provider, then ordered by file
 * name, last name on top. Media come from CreateMedia (request code 9) or from external scanner
 * apps launched by package name; scanStarted and scanDir tell onResume to collect the scanned
 * files afterwards. Back and Prev undo rows by their mutation marker ("I" removed, "U" remarks
 * rolled back), while OK clears the markers, commits remarks and writes the results into
 * MoRE.ActivityInfoHolder.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.mediainfo;
import adlog.moreframework.MediaInfoListAdapter;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DocumentScan extends ListActivity implements MediaInfoListAdapter.Owner {
	// For logging...
	private final static String LOG_SOURCE = DocumentScan.class.getSimpleName() + ": ";

	int StartedFrom;
	TextView ScreenTitle;
	EditText editTextOrderNummer;
	Button buttonAddMedia;
	Button buttonAddScanCamera;
	Button buttonAddScanDevice;
	Button buttonOK;
	Button buttonPrevScreen;
	Button buttonRemarks;

	private MediaInfoListAdapter adapterMediaInfo;
	private ListView listView;

	/**
	 * Pipe-separated file names, e.g. "c.jpg|b.jpg"; read at start by buildDSMediaInfo and rebuilt
	 * from the list by refreshMediaInfo and the OK listener.
	 */
	String MediaFileNames;
	// for mediainfo:
	Long CreateDTT;
	/**
	 * These scratch fields hold the values of the last record read by readMediaInfo, which are
	 * then copied into a new mediainfo; after a failed lookup they keep the previous file's
	 * values.
	 */
	Long GPSLongitude;
	Long GPSLatitude;
	String Address1;
	String Address2;
	String PostalCode;
	String Place;
	String Region;
	String Country;
	String WeatherCondition;
	String Temperature;
	String Humidity;
	String WindCondition;
	String TextRemarks;
	String Weathericonpath;
	Location gpsPos;
	/**
	 * Row index used by both remark handlers to pick the dataMediaInfo entry; it is -1 until
	 * setCurrentPosition is called.
	 */
	private int currentPosition;
	/**
	 * Set just before an external scanner app is launched, so the next onResume knows to collect
	 * files from scanDir; kept across recreation through the saved state.
	 */
	boolean scanStarted;
	String scanDir;
	/**
	 * Assigned in onCreate; both remark dialogs are built on it, so they can only open after
	 * onCreate has run.
	 */
	Context UIContext;
	String Ordernummer;

	/**
	 * Starts every field at zero, an empty string or null, so later string compares and
	 * concatenations work before any value has been read or restored.
	 */
	public DocumentScan() {
		CreateDTT = (long) 0;
		GPSLongitude = (long) 0;
		GPSLatitude = (long) 0;
		Address1 = "";
		Address2 = "";
		PostalCode = "";
		Place = "";
		Region = "";
		Country = "";
		WeatherCondition = "";
		Temperature = "";
		Humidity = "";
		WindCondition = "";
		TextRemarks = "";
		Weathericonpath = "";
		gpsPos = null;
		currentPosition = -1;
		MediaFileNames = "";
		scanStarted = false;
		scanDir = "";
		UIContext = null;
		Ordernummer = "";
	}

	// -------------------------------------------------------------
	// Activity-methods
	// -------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);

		MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("DOCUMENTSCAN");
		setContentView(R.layout.documentscan);

		// Order matters: initVars sets MediaFileNames and makes sure the shared list exists before
		// buildDSMediaInfo fills it, and setScreenObjects hands that same list to the adapter
		// afterwards.
		initVars(savedInstanceState);
		buildDSMediaInfo();
		setScreenObjects();
		
		UIContext = DocumentScan.this;

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Bewaar de gegevens
		storeEditFields();
		// initVars reads these four keys back when the activity is recreated; storeEditFields runs
		// first so the typed order number is kept.
		outState.putBoolean("scanStarted", scanStarted);
		outState.putString("scanDir", scanDir);
		outState.putString("MediaFileNames", MediaFileNames);
		outState.putString("Ordernummer", Ordernummer);
	}

	private void storeEditFields() {
		Ordernummer = editTextOrderNummer.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only true after a scanner app was started from this screen; the directory name goes to
		// MoRE.getScannedFiles, and the flag is cleared so the files are collected once per
		// launch.
		if (scanStarted) {
			// Documentscan is weer terug gekomen. Haal de gescande files op
			MoRE.getInstance().getScannedFiles(scanDir);
			scanStarted = false;
			adapterMediaInfo.notifyDataSetChanged();
		}
		// Rewrites the order-number field from Ordernummer on every resume, which is why the
		// listeners copy the field's text into Ordernummer before leaving the screen.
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
		// Same steps as the Prev button: undo this visit's inserts and remark edits, then finish
		// with RESULT_CANCELED.
		MediaFileNames = "";
		cancelMediaInfo();

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		setResult(Activity.RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
		finish();
	}

	// -------------------------------------------------------------
	// My methods
	// -------------------------------------------------------------
	/** Vul MediaInfo uit MoRE-context of uit Data */
	private void buildDSMediaInfo() {

		// Rebuilds only when the shared list is empty, so entries that survive recreation are not
		// added twice. Example: "b.jpg|a.jpg|c.jpg" with all three in the database gives c, b, a
		// after the ascending sort and the reverse.
		if ((MoRE.getInstance().dataMediaInfo == null) || MoRE.getInstance().dataMediaInfo.isEmpty()) {
			// Vul de lijst vanuit de parameterstring
			if ((MediaFileNames != null) && !MediaFileNames.equalsIgnoreCase("")) {
				// The split takes a regex, so the pipe is escaped; files with no database record
				// are skipped silently.
				String[] mediaFiles = MediaFileNames.split("\\|");
				if (mediaFiles.length > 0) {

					for (int i = 0; i < mediaFiles.length; i++) {
						// Lees mediafile en bouw info
						if (readMediaInfo(mediaFiles[i])) {

							// The record's creation time fills two positions; empty strings fill
							// the first field and the reason-code field.
							MoRE.getInstance().dataMediaInfo.add(new mediainfo(""
									, CreateDTT, mediaFiles[i], CreateDTT, GPSLongitude, GPSLatitude, Address1, Address2, PostalCode, Place, Region, Country, WeatherCondition, Temperature, Humidity, WindCondition, ""
									// RegistratieRedenCode
									, TextRemarks));
						}
					}
				}
				// Sorteer in omgekeerde volgorde op naam (de laatste bovenaan)
				Collections.sort(MoRE.getInstance().dataMediaInfo, new Comparator<mediainfo>() {
					@Override
					public int compare(mediainfo object1, mediainfo object2) {
						return object1.getFileName().compareTo(object2.getFileName());
					}
				});
				Collections.reverse(MoRE.getInstance().dataMediaInfo);
			}
		}
	}

	/** Vul MediaInfo uit DB */
	private boolean readMediaInfo(String filename) {
		// Queries the content provider by exact file name and uses only the first row. It returns
		// false, leaving the scratch fields untouched, when the cursor is null or empty.
		String[] columns = new String[] { "_id", "filename", "createdtt", "gpslongitude", "gpslatitude", "address1", "address2", "postalcode", "place", "region", "country", "weathercondition", "temperature",
				"humidity", "windcondition", "textremarks" };

		// query the database for the mediainfo record of this file
		Cursor cursor = managedQuery(MoREContentProvider.CONTENT_URIMEDIAINFO, columns, "filename = ?", new String[] { filename }, "filename");

		if ((cursor != null) && (cursor.getCount() > 0)) {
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

			return true;
		} else // Record niet gevonden
			return false;
	}

	private void initVars(Bundle avedInstanceState) {
		// With saved state, all four values come from the bundle. Otherwise the file names come
		// from ActivityInfoHolder, the order number from the screen-item default when
		// SetDefaultScreenValue is set, and scanStarted and scanDir keep their constructor values.
		MediaFileNames = (avedInstanceState != null) ? avedInstanceState.getString("MediaFileNames") 
				: MoRE.ActivityInfoHolder.MediaFileNames;
		scanStarted = (avedInstanceState != null) ? avedInstanceState.getBoolean("scanStarted") : scanStarted;
		scanDir = (avedInstanceState != null) ? avedInstanceState.getString("scanDir") : scanDir;
		Ordernummer =  (avedInstanceState != null) ? avedInstanceState.getString("Ordernummer") 
				: (MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.SetDefaultScreenValue) ? MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.DefaultScreenValue
				: Ordernummer;
		// Guarantees a non-null shared list for buildDSMediaInfo, the adapter and every loop
		// below.
		if (MoRE.getInstance().dataMediaInfo == null) {
			MoRE.getInstance().dataMediaInfo = new ArrayList<mediainfo>(10);
		}
	}

	private void setScreenObjects() {
		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
		editTextOrderNummer = (EditText) findViewById(R.id.editTextOrderNummer);

		buttonAddMedia = (Button) findViewById(R.id.buttonAddMedia);
		buttonAddScanCamera = (Button) findViewById(R.id.buttonAddScanCamera);
		buttonAddScanDevice = (Button) findViewById(R.id.buttonAddScanDevice);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonRemarks = (Button) findViewById(R.id.buttonRemarks);
		buttonOK = (Button) findViewById(R.id.iButtonOK);

		// OnFocusChangeListener to detect when user clicks out of edittext
		editTextOrderNummer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// focus lost, close keyboard
					hideKeyboard(editTextOrderNummer);
				}
			}
		});

		buttonAddMedia.setOnClickListener(buttonAddMediaListener);
		buttonAddScanCamera.setOnClickListener(buttonAddScanCameraListener);
		buttonAddScanDevice.setOnClickListener(buttonAddScanDeviceListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonRemarks.setOnClickListener(buttonRemarksListener);
		buttonOK.setOnClickListener(buttonOKListener);

		// The adapter wraps the shared list itself, so inserts, removals and sorts elsewhere show
		// up once notifyDataSetChanged is called.
		adapterMediaInfo = new MediaInfoListAdapter(this
				, MoRE.getInstance().dataMediaInfo, DocumentScan.this, false);

		setListAdapter(adapterMediaInfo);

		listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		buildScreenLayout();
	}

	private void buildScreenLayout() {
		if (MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.Visible) {
			editTextOrderNummer.setVisibility(View.VISIBLE);
			// "DEFAULT" keeps the input type defined in the layout; any other name is mapped
			// through MoRE.getInputType.
			if (!MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.InputType.equalsIgnoreCase("DEFAULT"))
				editTextOrderNummer.setInputType(MoRE.getInputType(MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.InputType));
		} else
			editTextOrderNummer.setVisibility(View.GONE);
	}

	private void displayInfo() {
		
		// The title text comes from resources on every resume.
		ScreenTitle.setText(MoRE.res.getString(R.string.screen_DocScan));

		editTextOrderNummer.setText(Ordernummer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CreateMedia is teruggekeerd
		if (requestCode == 9) {
			// Only a RESULT_CANCELED return from CreateMedia re-sorts the list (by name, last on
			// top) and refreshes it; other result codes leave it untouched.
			if (resultCode == Activity.RESULT_CANCELED) {
				// Sorteer in omgekeerde volgorde op naam (de laatste bovenaan)
				Collections.sort(MoRE.getInstance().dataMediaInfo, new Comparator<mediainfo>() {
					@Override
					public int compare(mediainfo object1, mediainfo object2) {
						return object1.getFileName().compareTo(object2.getFileName());
					}
				});
				Collections.reverse(MoRE.getInstance().dataMediaInfo);
				adapterMediaInfo.notifyDataSetChanged();
			}
		}
		// opmerkingen bij media
		if (requestCode == 5) {
			// A non-cancel return stores MoRE.RemarksMedia on the row at currentPosition and marks
			// it "U", so cancelMediaInfo can roll the text back.
			if (resultCode == Activity.RESULT_CANCELED) {				
			} else { // Bewaar de tekst
				mediainfo rowInfoMediaInfo = MoRE.getInstance().dataMediaInfo.get(currentPosition);
				rowInfoMediaInfo.setMutatie("U");
				rowInfoMediaInfo.setTextRemarks(MoRE.RemarksMedia);

				adapterMediaInfo.notifyDataSetChanged();
			}
		}
	}

	// -------------------------------------------------------------
	// Listeners
	// -------------------------------------------------------------
	private OnClickListener buttonRemarksListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the remark dialog for the whole scan, not for a single row.
			startOpmerkingenActiviteit();
		}
	};
    
    /** MediaInfo via MoRE capturen */
	private OnClickListener buttonAddMediaListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//Control value Ordernummer
			Ordernummer = editTextOrderNummer.getText().toString();

			// Start the CreateMedia Activity
			Intent iCreateMediaInfo = new Intent();
			iCreateMediaInfo.setClass(DocumentScan.this, CreateMedia.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + iCreateMediaInfo.getComponent().getClassName());
			// Request code 9 is the one onActivityResult checks for CreateMedia.
			startActivityForResult(iCreateMediaInfo, 9);
		}
	};

	/** MediaInfo via MDScan-App importeren */
	private OnClickListener buttonAddScanCameraListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//Control value Ordernummer
			Ordernummer = editTextOrderNummer.getText().toString();

			// Before launching, MoRE.cleanupScanFiles is called; when the package is missing, a
			// dialog is shown instead.
			if (MoRE.getInstance().isAppInstalled("com.stoik.mdscan")) {
				MoRE.getInstance().cleanupScanFiles();
				PackageManager manager = getPackageManager();
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start com.stoik.mdscan");
				Intent i = manager.getLaunchIntentForPackage("com.stoik.mdscan");
				startActivity(i);
				scanStarted = true;
				// The directory onResume passes to getScannedFiles once the user comes back.
				scanDir = "MDScan PDFs";
			} else {
				AppControleMelding(v);
			}
		}

	};
    
    /** MediaInfo via eye-Fi importeren */
	private OnClickListener buttonAddScanDeviceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//Control value Ordernummer
			Ordernummer = editTextOrderNummer.getText().toString();

			// Same flow as the camera-scan button, except that no cleanupScanFiles call is made
			// before launching.
			if (MoRE.getInstance().isAppInstalled("fi.eye.android")) {
				PackageManager manager = getPackageManager();
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start fi.eye.android");
				Intent i = manager.getLaunchIntentForPackage("fi.eye.android");
				startActivity(i);
				scanStarted = true;
				scanDir = "Eye-Fi";
			} else {
				AppControleMelding(v);
			}
		}

	};
    
    /** Cancel this Activity screen */
	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		// Clearing the names and undoing this visit's changes leaves nothing to be returned.
		@Override
		public void onClick(View v) {
			MediaFileNames = "";
			cancelMediaInfo();
			
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(Activity.RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			finish();
		}
	};
    
    /** Return OK to the mainscreen */
	private OnClickListener buttonOKListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the current field text so the mandatory check sees what the user typed.
			storeEditFields();
			
			// When the order number is mandatory and empty, the user only gets an error dialog and
			// the screen stays open.
			if (MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.Mandatory 
			&& Ordernummer.equalsIgnoreCase("")) {
			    AlertDialog dialogCheck = new AlertDialog.Builder(view.getContext())
 			    .setIcon(R.drawable.alert_error)
 			    .setTitle(R.string.dialog_title_OrdernummerVerplicht)
 			    .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int button) {
         			}
     		    }).create();
 			    dialogCheck.show();
 			    //Vergroot tekst title
 			    int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
 			    TextView alertTitle = (TextView) dialogCheck.findViewById(alertTitleId);
 			    alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
 			    //Vergroot tekst buttons
 			    ((AlertDialog)(dialogCheck)).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			}
			else {
				// Joins the names in list order with "|" between them, e.g. c, b, a gives
				// "c.jpg|b.jpg|a.jpg". Clearing each marker and committing the remarks keeps a
				// later cancel from removing or rolling back these rows.
				MediaFileNames = "";
				int mediaCount = MoRE.getInstance().dataMediaInfo.size();
				if (mediaCount > 0) {
					for (int i = 0; i < mediaCount; i++) {
						MoRE.getInstance().dataMediaInfo.get(i).setMutatie("");
						MoRE.getInstance().dataMediaInfo.get(i).commitTextRemarks();
						if (i > 0)
							MediaFileNames = MediaFileNames + "|";
						MediaFileNames = MediaFileNames + MoRE.getInstance().dataMediaInfo.get(i).getFileName();
					}
				}
				// Start and end time get the same timestamp; finished tells the caller that the
				// screen completed with OK.
				MoRE.ActivityInfoHolder.StartDTT = System.currentTimeMillis();
				MoRE.ActivityInfoHolder.EndDTT = MoRE.ActivityInfoHolder.StartDTT;
				MoRE.ActivityInfoHolder.MediaFileNames = MediaFileNames;
				MoRE.ActivityInfoHolder.DocumentNumber = Ordernummer;
				MoRE.ActivityInfoHolder.finished = true;
				MediaFileNames = "";
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		}
	};
	/** Refresh media-screen-objects */
	public void refreshMediaInfo() {
		// Public so other code can refresh the list; it also rebuilds MediaFileNames from the
		// current rows, using the same "|" joining as the OK button.
		adapterMediaInfo.notifyDataSetChanged();
		
		MediaFileNames = "";
		int mediaCount = MoRE.getInstance().dataMediaInfo.size();
		if (mediaCount > 0) {
			for (int i = 0; i < mediaCount; i++) {
				if (i > 0)
					MediaFileNames = MediaFileNames + "|";
				MediaFileNames = MediaFileNames + MoRE.getInstance().dataMediaInfo.get(i).getFileName();
			}
		}
	}

	/** Wijzigingen ongedaan maken en media file vervangen/verwijderen */
	public void cancelMediaInfo() {
		// Walks from the end so remove(i) never shifts an index that has not been visited yet.
		// Rows marked "I" are dropped, rows marked "U" get their remarks restored, and any other
		// marker is left alone.
		int mediaCount = MoRE.getInstance().dataMediaInfo.size();
		if (mediaCount > 0) {
			for (int i = mediaCount - 1; i >= 0; i--) {
				String workDataMutatie = MoRE.getInstance().dataMediaInfo.get(i).getMutatie();
				if (workDataMutatie.equalsIgnoreCase("I"))
					MoRE.getInstance().dataMediaInfo.remove(i);
				if (workDataMutatie.equalsIgnoreCase("U"))
					MoRE.getInstance().dataMediaInfo.get(i).rollbackTextRemarks();
			}
		}
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/** Melding voor App-aanwezigheid */
	private void AppControleMelding(View v){
	    // Shown when the requested scanner package is not installed. The title, message and button
	    // text are each enlarged after show().
	    AlertDialog dialogCheck = new AlertDialog.Builder(v.getContext())
									    .setIcon(R.drawable.alert_error)
									    .setTitle(R.string.dialog_title_AppControle)
									    .setMessage(R.string.dialog_text_AppFiControle)
									    .setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
					                    	@Override
					                        public void onClick(DialogInterface dialog, int button) {
					                    	}
					                    }).create();
	    dialogCheck.show();
	    //Vergroot tekst title
	    int alertTitleId = MoRE.res.getIdentifier("alertTitle", "id", "android");
	    TextView alertTitle = (TextView) dialogCheck.findViewById(alertTitleId);
	    alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	    //Vergroot tekst message
	    TextView lblText = (TextView) dialogCheck.findViewById(android.R.id.message);
	    lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	    //Vergroot tekst buttons
	    ((AlertDialog)(dialogCheck)).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
	
	/**
	 * Edits the remark for the row at currentPosition through MoRE.RemarksMedia. OK stores the
	 * text on that row and marks it "U"; Cancel only closes the dialog.
	 */
	public void startOpmerkingen() {
    	// Custom Dialog opmerkingen
    	final Dialog dialogOpmrk = new Dialog(UIContext);
		dialogOpmrk.setContentView(R.layout.remarks_dialog);
		String dialogtitle = MoRE.res.getString(R.string.field_ModuleMedia) + " " + MoRE.res.getString(R.string.field_Opmerkingen);
		dialogOpmrk.setTitle(dialogtitle);
		dialogOpmrk.getWindow().setBackgroundDrawableResource(R.color.more_blue);
		// set the custom dialog components - text, image and button
		final EditText textRemarks = (EditText) dialogOpmrk.findViewById(R.id.editTextRemarks);
		textRemarks.setText(MoRE.RemarksMedia);
		// Button Cancel
		Button yesButton = (Button) dialogOpmrk.findViewById(R.id.buttonCancel);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(textRemarks);
				dialogOpmrk.dismiss();
			}
		});
		// Button OK
		Button noButton = (Button) dialogOpmrk.findViewById(R.id.buttonOK);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MoRE.RemarksMedia = textRemarks.getText().toString();
				// Bewaar de tekst
				mediainfo rowInfoMediaInfo = MoRE.getInstance().dataMediaInfo.get(currentPosition);				
				rowInfoMediaInfo.setMutatie("U");
				rowInfoMediaInfo.setTextRemarks(MoRE.RemarksMedia);
				
				adapterMediaInfo.notifyDataSetChanged();
				
				hideKeyboard(textRemarks);
				dialogOpmrk.dismiss();
			}
		});
		dialogOpmrk.show();

		//Vergroot tekst title
	    int alertTitleId = MoRE.res.getIdentifier("title", "id", "android");
	    // After show(), the plain dialog's title is found through the platform id "title" and
	    // enlarged.
	    TextView alertTitle = (TextView) dialogOpmrk.findViewById(alertTitleId);
	    alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
	
	/**
	 * Edits the remark for the whole scan, kept in ActivityInfoHolder.TextRemarks. No row is
	 * marked, so cancelMediaInfo never undoes this text.
	 */
	public void startOpmerkingenActiviteit() {
    	// Custom Dialog opmerkingen
    	final Dialog dialogOpmrk = new Dialog(UIContext);
		dialogOpmrk.setContentView(R.layout.remarks_dialog);
		String dialogtitle = MoRE.res.getString(R.string.screen_DocScan) 
							+ " " + MoRE.res.getString(R.string.field_Opmerkingen);
		dialogOpmrk.setTitle(dialogtitle);
		dialogOpmrk.getWindow().setBackgroundDrawableResource(R.color.more_blue);
		// set the custom dialog components - text, image and button
		final EditText textRemarks = (EditText) dialogOpmrk.findViewById(R.id.editTextRemarks);
		textRemarks.setText(MoRE.ActivityInfoHolder.TextRemarks);
		// Button Cancel
		Button yesButton = (Button) dialogOpmrk.findViewById(R.id.buttonCancel);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(textRemarks);
				dialogOpmrk.dismiss();
			}
		});
		// Button OK
		Button noButton = (Button) dialogOpmrk.findViewById(R.id.buttonOK);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only OK stores the text; Cancel discards the edit.
				MoRE.ActivityInfoHolder.TextRemarks = textRemarks.getText().toString();
				
				hideKeyboard(textRemarks);
				dialogOpmrk.dismiss();
			}
		});
		dialogOpmrk.show();

		//Vergroot tekst title
	    int alertTitleId = MoRE.res.getIdentifier("title", "id", "android");
	    TextView alertTitle = (TextView) dialogOpmrk.findViewById(alertTitleId);
	    alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}
	
   /**
    * Sets the row that the next remark save writes to.
    */
   public void setCurrentPosition(int currentPosition) {
	  this.currentPosition = currentPosition;
   }

   /**
    * Hides the soft keyboard for the window the given view belongs to; HIDE_NOT_ALWAYS leaves it
    * open if the user opened it explicitly.
    */
   public void hideKeyboard(View view) {
	  Context context = view.getContext();
	  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	  if(imm != null){
	     imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	  }
   }
}
