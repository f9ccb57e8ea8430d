/*
 * Shows a read-only summary of one logged activity and lets the user edit that activity's remarks
 * or open its media screen. The data comes from the shared MoRE.ActivityInfoHolder. onCreate
 * inflates the layout and binds the views and click listeners. onResume then calls displayInfo,
 * which picks a branch from the activity and trip codes, loads the matching screen-item visibility
 * through getScreenItemsInfo, and builds a multi-line Description from the visible fields. It
 * writes that Description back into the holder and shows it in the fourth field. The remarks
 * dialog stores changed text through storeActLog, and the back press, previous button and OK
 * button all finish with RESULT_CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Holds no activity data of its own: every value it shows or edits is read from and written to the
 * static MoRE.ActivityInfoHolder, so the holder must be filled before this screen starts.
 */
public class ActivityDetail extends Activity
{
	/**
	 * Prefix for every logMemoryData entry written here, so a log line reads like "ActivityDetail:
	 * onCreateStart".
	 */
	private static final String LOG_SOURCE = ActivityDetail.class.getSimpleName() + ": ";

	/**
	 * The first three fields are disabled in setScreenObjects; only the fourth, which receives the
	 * built Description, stays enabled.
	 */
	EditText Info1View;
	EditText Info2View;
	EditText Info3View;
	EditText Info4View;
	TextView ScreenTitle;
	Button buttonPrevScreen;
	Button buttonOK;
	Button buttonRemarks;
	Button buttonMediaFiles;

	/**
	 * Set at the end of onCreate and used by startOpmerkingen as the Dialog's context, so the
	 * remarks dialog depends on onCreate having completed.
	 */
	Context UIContext = null;
	
	/**
	 * Uses the default locale, so Km, weight and litre values get its grouping; for example 123456
	 * shows as "123,456" in an English locale.
	 */
	NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * Opens the remarks dialog built by startOpmerkingen.
	 */
	private OnClickListener buttonRemarksListener = new OnClickListener()
	{
        public void onClick(View v)
        {
        	startOpmerkingen();
        }
    };

	private OnClickListener buttonMediaFilesListener = new OnClickListener()
	{
        public void onClick(View v)
        {
           	// setClass must run before the log call below, because getComponent returns the
           	// component that setClass filled in.
           	Intent changeActivity = new Intent();
           	changeActivity.setClass(ActivityDetail.this, MediaOverview.class);
           	
           	MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + changeActivity.getComponent().getClassName());
           	
			// The media screen is started with startActivity rather than for a result, so
			// onActivityResult receives nothing from it.
			changeActivity.putExtra("STARTEDFROM", 8);
			
        	startActivity(changeActivity);
        	
        }
    };

	/**
	 * Leaves without saving anything here; remark edits were already stored by the dialog's OK
	 * handler.
	 */
	private OnClickListener buttonPrevScreenListener = new OnClickListener()
	{
        public void onClick(View v)
        {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));

			ActivityDetail.this.finish();
        }
    };

	/**
	 * Behaves exactly like the previous-screen button and the back press: it logs, sets
	 * RESULT_CANCELED with action "CANCELED" and finishes.
	 */
	private OnClickListener buttonOKListener = new OnClickListener()
	{
        public void onClick(View v)
        {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");

			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));

			ActivityDetail.this.finish();
        }
    };

    /**
     * Order matters: setContentView must come before setScreenObjects, because findViewById only
     * finds views once the layout is inflated; otherwise every cast field would be null and the
     * setEnabled calls would throw.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");

		super.onCreate(savedInstanceState);

		// The window is handed to MoRE before the layout is set on it.
		MoRE.getInstance().applyScreenConfig(getWindow());
		
		//Create the view
		setContentView(R.layout.actdetail);

		initVars(savedInstanceState);
		
		// Binds the views and attaches the listeners; the text is not filled here but in onResume.
		setScreenObjects();

		// Stored only after the views are bound; the remarks listener reads it when clicked.
		UIContext = this;

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	
	/**
	 * displayInfo runs on every resume, not only on creation, so returning from the media screen
	 * rebuilds the summary from the holder's current values.
	 */
	@Override
	public void onResume ()
	{
		super.onResume();
		displayInfo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");

		super.onDestroy();
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	/**
	 * setResult is called before finish so that the caller receives RESULT_CANCELED with the
	 * "CANCELED" action.
	 */
	@Override
	public void onBackPressed()
	{
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
	
		ActivityDetail.this.finish();
	};

	private void initVars(Bundle savedInstanceState)
	{

	}
	
	/**
	 * The casts assume that each id in the layout has the matching widget type. Only Info4View is
	 * left enabled, while the activity, start and end fields are read-only.
	 */
	private void setScreenObjects()
	{
		Info1View = (EditText) findViewById(R.id.editTextInfo1);
		Info2View = (EditText) findViewById(R.id.editTextInfo2);
		Info3View = (EditText) findViewById(R.id.editTextInfo3);
		Info4View = (EditText) findViewById(R.id.editTextInfo4);

		ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);

		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonOK = (Button) findViewById(R.id.iButtonOK);
		buttonRemarks = (Button) findViewById(R.id.buttonRemarks);
		buttonMediaFiles = (Button) findViewById(R.id.buttonAddMedia);

		Info1View.setEnabled(false);
		Info2View.setEnabled(false);
		Info3View.setEnabled(false);
		Info4View.setEnabled(true);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonOK.setOnClickListener(buttonOKListener);
		buttonRemarks.setOnClickListener(buttonRemarksListener);  	
		buttonMediaFiles.setOnClickListener(buttonMediaFilesListener);  	

	}

	/**
	 * Fills the four fields from the holder. When TripId is empty, the branch is chosen by
	 * ActivityId (BD, ED, LA, LO, PZ, DS, TK, OK, TA). When TripId is set, it is chosen by
	 * TripActivityId (LA, LO, AN, AF, RD, WA) and then by ActivityId (BR, ER). A code that matches
	 * no branch leaves Description as it was, so the field shows the holder's previous value.
	 * TripId and ActivityId must be non-null because isEmpty and equalsIgnoreCase are called on
	 * them.
	 */
	private void displayInfo()
	{
		Info1View.setText(MoRE.ActivityInfoHolder.Activity);
		// Date and time are joined with three spaces, for example "12-03   08:15".
		Info2View.setText(MoRE.ActivityInfoHolder.StartDate + "   " + MoRE.ActivityInfoHolder.StartTime);
		Info3View.setText(MoRE.ActivityInfoHolder.EndDate + "   " + MoRE.ActivityInfoHolder.EndTime);
		
		// Codes are matched case-insensitively, so "bd" and "BD" both select this branch.
		if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("BD"))
		{
		  // Must run before the Visible flag below is read, since this call is what loads the
		  // screen configuration for that activity type.
		  MoRE.getInstance().getScreenItemsInfo("BEGINDIENST");
		  // With the flag visible and Km 123456, this gives "<Stand label>: 123,456 km"; with it
		  // hidden, Description becomes empty.
		  MoRE.ActivityInfoHolder.Description = MoRE.screenItemBeginDienst_KMSTAND_NUMBER.Visible ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km": "";
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("ED"))
		{
		  MoRE.getInstance().getScreenItemsInfo("EINDEDIENST");
		  MoRE.ActivityInfoHolder.Description = MoRE.screenItemEindeDienst_KMSTAND_NUMBER.Visible ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km": "";
			}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LA"))
		{
		  // Each part below adds one line ending in "\n" only when its screen item is visible. Any
		  // square brackets are removed from the hint texts, so a hint such as "[Name]" shows as
		  // "Name".
		  MoRE.getInstance().getScreenItemsInfo("LADEN");
			// The Km line also needs Km > 0. Toll cost and volume go through Double.toString and
			// so ignore the locale, giving for example 12.5 as "12.5", while weight uses nf.
			// TollCost and VolumeM3 must be non-null because doubleValue is called on them.
			MoRE.ActivityInfoHolder.Description = "" +
					(MoRE.screenItemLaden_KMSTAND_NUMBER.Visible && MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km\n" : "") +
					(MoRE.screenItemLaden_OPDRACHTGEVER_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_OpdrachtgeverNaam).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.PrincipalName + "\n" : "") +
					(MoRE.screenItemLaden_LOCATIENAAM_TEXT.Visible ? MoRE.res.getString(R.string.hint_LaadNaam).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.LocationName + "\n" : "") +
					(MoRE.screenItemLaden_PLAATS_TEXT.Visible ? MoRE.res.getString(R.string.hint_LaadPlaats).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.FromPlace + "\n" : "") +
					(MoRE.screenItemLaden_TOLKOSTEN_AMOUNT.Visible ? MoRE.res.getString(R.string.hint_TolKosten).replace("[", "").replace("]", "") + ": \u20ac " + Double.toString(MoRE.ActivityInfoHolder.TollCost.doubleValue()) + "\n" : "") +
					(MoRE.screenItemLaden_GEWICHT_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Gewicht).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.Weight) + " kg\n" : "") +
					(MoRE.screenItemLaden_VOLUMEM3_AMOUNT.Visible ? MoRE.res.getString(R.string.hint_VolumeM3).replace("[", "").replace("]", "") + ": " + Double.toString(MoRE.ActivityInfoHolder.VolumeM3.doubleValue()) + " m3\n" : "") +
					(MoRE.screenItemLaden_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_BonNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber + "\n" : "") +
					(MoRE.screenItemLaden_OPLEGGER_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate + "\n" : "");
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LO"))
			{
				// Mirrors the loading branch but uses the unloading hints and shows ToPlace where
				// loading shows FromPlace.
				MoRE.getInstance().getScreenItemsInfo("LOSSEN");
				MoRE.ActivityInfoHolder.Description = "" +
					   (MoRE.screenItemLossen_KMSTAND_NUMBER.Visible && MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km\n" : "") +
					   (MoRE.screenItemLossen_OPDRACHTGEVER_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_OpdrachtgeverNaam).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.PrincipalName + "\n" : "") +
					   (MoRE.screenItemLossen_LOCATIENAAM_TEXT.Visible ? MoRE.res.getString(R.string.hint_LosNaam).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.LocationName + "\n" : "") +
					   (MoRE.screenItemLossen_PLAATS_TEXT.Visible ? MoRE.res.getString(R.string.hint_LosPlaats).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.ToPlace + "\n" : "") +
					   (MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Visible ? MoRE.res.getString(R.string.hint_TolKosten).replace("[", "").replace("]", "") + ": \u20ac " + Double.toString(MoRE.ActivityInfoHolder.TollCost.doubleValue()) + "\n" : "") +
					   (MoRE.screenItemLossen_GEWICHT_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Gewicht).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.Weight) + " kg\n" : "") +
					   (MoRE.screenItemLossen_VOLUMEM3_AMOUNT.Visible ? MoRE.res.getString(R.string.hint_VolumeM3).replace("[", "").replace("]", "") + ": " + Double.toString(MoRE.ActivityInfoHolder.VolumeM3.doubleValue()) + " m3\n" : "") +
					   (MoRE.screenItemLossen_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_BonNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber + "\n" : "") +
					   (MoRE.screenItemLossen_OPLEGGER_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate + "\n" : "");
			}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("PZ"))
		{
			// A break has no details to show
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("DS"))
		{
			// The order-number line depends on the DOCUMENTSCAN configuration loaded just above.
			MoRE.getInstance().getScreenItemsInfo("DOCUMENTSCAN");
			MoRE.ActivityInfoHolder.Description = MoRE.screenItemDocumentScan_ORDERNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_OrderNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber : "";
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TK"))
		{
			MoRE.getInstance().getScreenItemsInfo("TOLKOSTEN");
			// The toll line is always shown for this code, whatever the configuration. Only the
			// order-number line depends on the BONNUMMER item, and it reuses DocumentNumber under
			// the order-number label.
			MoRE.ActivityInfoHolder.Description = MoRE.res.getString(R.string.hint_TolKosten).replace("[", "").replace("]", "") + ": \u20ac " + Double.toString(MoRE.ActivityInfoHolder.TollCost.doubleValue()) + "\n" +
					(MoRE.screenItemTolkosten_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_OrderNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber : "");
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("OK"))
		{
			MoRE.getInstance().getScreenItemsInfo("OMKOPPELEN");
		  // Replacing "[" with a word turns a single trailer hint into two labels, so "[Kenteken]"
		  // becomes "Afkoppelen Kenteken" and "Aankoppelen Kenteken". The Km line is last and has
		  // no trailing newline.
		  MoRE.ActivityInfoHolder.Description = "" +
				  (MoRE.screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "Afkoppelen ").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate + "\n" : "") +
				  (MoRE.screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "Aankoppelen ").replace("]", "") + ": " + MoRE.ActivityInfoHolder.OnTrailerLicensePlate + "\n" : "") +
				  (MoRE.screenItemOmkoppelen_KMSTAND_NUMBER.Visible ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km" : "");
		}
		else if (MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TA"))
		{
			MoRE.getInstance().getScreenItemsInfo("TANKEN");
			// The fill-station line shows a description looked up by FillStationId through
			// getPDAFillStation, which yields an empty text when no row matches.
			MoRE.ActivityInfoHolder.Description = "" +
					 (MoRE.screenItemTanken_KMSTAND_NUMBER.Visible ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km\n": "") +
					 (MoRE.screenItemTanken_TANKSTATION_LOOKUP.Visible ? MoRE.res.getString(R.string.field_Tankstation) + ": " + getPDAFillStation(MoRE.ActivityInfoHolder.FillStationId) + "\n" : "") +
					 (MoRE.screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Liters).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.TruckFuelLitersDiesel) + " liter\n" : "") +
					 (MoRE.screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Visible ? MoRE.res.getString(R.string.hint_LitersTrekkerAdBlue).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.TruckFuelLitersAdBlue) + " liter\n" : "") +
					 (MoRE.screenItemTanken_KOELERLITERSDIESEL_NUMBER.Visible ? MoRE.res.getString(R.string.hint_LitersKoelerDiesel).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.CoolerFuelLitersDiesel) + " liter\n" : "") +
					 (MoRE.screenItemTanken_KRAANLITERSDIESEL_NUMBER.Visible ? MoRE.res.getString(R.string.hint_LitersKraanDiesel).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.CraneFuelLitersDiesel) + " liter\n" : "");
		}
		else if (!MoRE.ActivityInfoHolder.TripId.isEmpty())
		{
			// Inside this block TripId is known to be non-empty. The branches are tried in order:
			// first TripActivityId, then ActivityId for BR and ER. A trip with none of these codes
			// keeps its old Description.
			if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("LA"))
			{
		  	MoRE.getInstance().getScreenItemsInfo("RITACTIELADEN");
				// The header starts with "[source] " unless DataSourceCode is DRIVER or PLANNING.
				// For example, source "VLT" and TripId "R1" give "[VLT] <Rit label>: R1 <VolgNr
				// label>: <sequence>", with the sequence from getTripActionPlanSequence.
				if (MoRE.ActivityInfoHolder.TripActionId != null && !MoRE.ActivityInfoHolder.TripActionId.isEmpty())
				{
					// Trip Action Id available:
					MoRE.ActivityInfoHolder.Description =
							(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
							MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
							MoRE.res.getString(R.string.field_VolgNr) + ": " +
							MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);
				}
				else
				{
					// No Trip Action Id
					MoRE.ActivityInfoHolder.Description =
						(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
					  MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + "\n" +
					 (MoRE.screenItemLaden_KMSTAND_NUMBER.Visible && MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) + " km\n" : "");
				}

				// The text added below starts with "\n". After a header that already ends in "\n",
				// this leaves an empty line between the header and the details.
				if (MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("VLT"))
				{
					// For the VLT source, the toll line is always added and the load text comes
					// from TripActionRemarks. For any other source, the code below adds weight and
					// the document number and takes the load text from LoadUnloadInfo.
					MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
							 MoRE.res.getString(R.string.hint_TolKosten).replace("[", "").replace("]", "") + ": \u20ac " + Double.toString(MoRE.ActivityInfoHolder.TollCost.doubleValue()) + "\n" +
						  (MoRE.screenItemLaden_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_BonNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber + "\n" : "") +
						 MoRE.res.getString(R.string.hint_LaadInfo).replace("[", "").replace("]", "") + ":\n" + MoRE.ActivityInfoHolder.TripActionRemarks + "\n" +
						 (MoRE.screenItemLaden_OPLEGGER_LOOKUP.Visible ? MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate + "\n" : "");
			  }
				else
				{
					MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
						 (MoRE.screenItemLaden_GEWICHT_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Gewicht).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.Weight) + " kg\n" : "") +
						 (MoRE.screenItemLaden_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_BonNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber + "\n" : "") +
						 MoRE.res.getString(R.string.hint_LaadInfo).replace("[", "").replace("]", "") + ":\n" + MoRE.ActivityInfoHolder.LoadUnloadInfo;
				}
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("LO"))
			{
		  	// Same header rules as the loading trip branch, with the unloading screen items and
		  	// labels.
		  	MoRE.getInstance().getScreenItemsInfo("RITACTIELOSSEN");
				if (MoRE.ActivityInfoHolder.TripActionId != null && !MoRE.ActivityInfoHolder.TripActionId.isEmpty())
				{
					// Trip Action Id available:
					MoRE.ActivityInfoHolder.Description =
							(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
							MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
							MoRE.res.getString(R.string.field_VolgNr) + ": " +
							MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);
				}
				else
				{
					// No Trip Action Id
					MoRE.ActivityInfoHolder.Description =
						(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
					  MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + "\n" +
					 (MoRE.screenItemLossen_KMSTAND_NUMBER.Visible && MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + " " + nf.format(MoRE.ActivityInfoHolder.Km) + " km\n" : "");
				}

				// For VLT, the unloading details add toll only when its item is visible, and they
				// have no document-number line, unlike the non-VLT branch below.
				if (MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("VLT"))
				{
					MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
							 (MoRE.screenItemLossen_TOLKOSTEN_AMOUNT.Visible ? MoRE.res.getString(R.string.hint_TolKosten).replace("[", "").replace("]", "") + ": \u20ac " + Double.toString(MoRE.ActivityInfoHolder.TollCost.doubleValue()) + "\n" : "") +
							 (MoRE.screenItemLossen_GEWICHT_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Gewicht).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.Weight) + " kg\n" : "") +
							 MoRE.res.getString(R.string.hint_LossenInfo).replace("[", "").replace("]", "") + ":\n" + MoRE.ActivityInfoHolder.TripActionRemarks;
			  }
				else
				{
					MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
						 (MoRE.screenItemLossen_GEWICHT_NUMBER.Visible ? MoRE.res.getString(R.string.hint_Gewicht).replace("[", "").replace("]", "") + ": " + nf.format(MoRE.ActivityInfoHolder.Weight) + " kg\n" : "") +
						 (MoRE.screenItemLossen_BONNUMMER_TEXT.Visible ? MoRE.res.getString(R.string.hint_BonNummer).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.DocumentNumber + "\n" : "") +
						 MoRE.res.getString(R.string.hint_LossenInfo).replace("[", "").replace("]", "") + ":\n" + MoRE.ActivityInfoHolder.LoadUnloadInfo;
				}
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("AN"))
			{
				// This header has no source prefix, and the Km part is added only when Km > 0,
				// with no unit. The trailer plate follows on its own line.
				MoRE.ActivityInfoHolder.Description =
				  MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId) + " " +
				  (MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) : "");

				MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
					 MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate;
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("AF"))
			{
				// Builds the same text as the AN branch: trip, sequence and Km, then the trailer
				// plate.
				MoRE.ActivityInfoHolder.Description =
					MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId) + " " +
					(MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) : "");

				MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
					 MoRE.res.getString(R.string.hint_TrailerKenteken).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.TrailerLicensePlate;
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("RD"))
			{
				// Trip and sequence on the first line, then the from and to places on separate
				// lines.
				MoRE.ActivityInfoHolder.Description =
					MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);

				MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
					 MoRE.res.getString(R.string.hint_VanPlaats).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.FromPlace + "\n" +
					 MoRE.res.getString(R.string.hint_NaarPlaats).replace("[", "").replace("]", "") + ": " + MoRE.ActivityInfoHolder.ToPlace;
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.TripActivityId.equalsIgnoreCase("WA"))
			{
				// Trip and sequence, then the waiting explanation label and TripActionRemarks on
				// the lines below it.
				MoRE.ActivityInfoHolder.Description =
					MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " + MoRE.res.getString(R.string.field_VolgNr) + ": " + MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);

				MoRE.ActivityInfoHolder.Description = MoRE.ActivityInfoHolder.Description + "\n" +
					 MoRE.res.getString(R.string.hint_ToelichtingWachten).replace("[", "").replace("]", "") + ":\n" + MoRE.ActivityInfoHolder.TripActionRemarks;
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("BR"))
			{
				// Reached only when TripActivityId matched none of the six trip codes above,
				// because this test uses ActivityId instead. Without a TripActionId, the header
				// shows Km (if > 0) in place of the sequence number.
				if (MoRE.ActivityInfoHolder.TripActionId != null && !MoRE.ActivityInfoHolder.TripActionId.isEmpty())
				{
					// Trip Action Id available:
					MoRE.ActivityInfoHolder.Description =
							(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
							MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
							MoRE.res.getString(R.string.field_VolgNr) + ": " +
							MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);
				}
				else
				{
					// No Trip Action Id
					MoRE.ActivityInfoHolder.Description =
							(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
							MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
							(MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) : "");
				}
			}
			else if (!MoRE.ActivityInfoHolder.TripId.isEmpty() && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("ER"))
			{
				MoRE.ActivityInfoHolder.Description =
					MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
					(MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) : "");

				// Whichever branch runs replaces Description as a whole, choosing between the
				// sequence number and the Km reading in the same way as the BR case.
				if (MoRE.ActivityInfoHolder.TripActionId != null && !MoRE.ActivityInfoHolder.TripActionId.isEmpty())
				{
					// Trip Action Id available:
					MoRE.ActivityInfoHolder.Description =
							(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
							MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
							MoRE.res.getString(R.string.field_VolgNr) + ": " +
							MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId, MoRE.ActivityInfoHolder.TripActionId);
				}
				else
				{
					// No Trip Action Id
					MoRE.ActivityInfoHolder.Description =
						(MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("DRIVER") || MoRE.ActivityInfoHolder.DataSourceCode.equalsIgnoreCase("PLANNING") ? "" : "[" + MoRE.ActivityInfoHolder.DataSourceCode + "] ") +
					  MoRE.res.getString(R.string.field_Rit2) + ": " + MoRE.ActivityInfoHolder.TripId + " " +
					 (MoRE.ActivityInfoHolder.Km > 0 ? MoRE.res.getString(R.string.field_Stand) + ": " + nf.format(MoRE.ActivityInfoHolder.Km) : "");
				}
			}
		}

		// Shows the Description held in the holder, which is the text built above or, for PZ and
		// unmatched codes, the value it already had.
		Info4View.setText(MoRE.ActivityInfoHolder.Description);
	
		// Clears and drops the shared media list after each display; the null check avoids calling
		// clear on a list that was never built.
		if (MoRE.getInstance().dataMediaInfo != null)
		{
			MoRE.getInstance().dataMediaInfo.clear();
			MoRE.getInstance().dataMediaInfo = null;
		}
	}
	
	/**
	 * Only delegates to the framework; this screen reacts to no returned results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens a remarks dialog preloaded with the holder's TextRemarks. Cancel discards the edits,
	 * and OK writes them back and stores the log only when the text has changed.
	 */
	public void startOpmerkingen()
	{
		Dialog dialog = new Dialog(UIContext);

		dialog.setContentView(R.layout.remarks_dialog);
		dialog.setTitle(MoRE.res.getString(R.string.field_Opmerkingen));

		dialog.getWindow().setBackgroundDrawableResource(R.color.more_blue);

		final EditText text = (EditText) dialog.findViewById(R.id.editTextRemarks);
        // TextRemarks must be non-null, because the OK handler calls contentEquals on it.
        text.setText(MoRE.ActivityInfoHolder.TextRemarks);
        
		Button cancelBtn = (Button) dialog.findViewById(R.id.buttonCancel);

        cancelBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden before dismissing, while the text field still has a
				// window token to pass to the input method manager.
				hideKeyboard(text);

				dialog.dismiss();
			}
		});        
		
		Button OKBtn = (Button) dialog.findViewById(R.id.buttonOK);

        OKBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
			  // Comparing with contentEquals means that confirming unchanged text skips
			  // storeActLog, so the log is not rewritten for no change.
			  if (!MoRE.ActivityInfoHolder.TextRemarks.contentEquals(text.getText().toString()))
			  {
  				MoRE.ActivityInfoHolder.TextRemarks = text.getText().toString();
				// The finished flag is set before storeActLog so that the stored record carries
				// it.
				MoRE.ActivityInfoHolder.finished = true;
				MoRE.getInstance().storeActLog();
			  }
  				
				hideKeyboard(text);

				dialog.dismiss();
			}
		});        
		
		// The dialog must be shown before the title lookup below; only then does its window hold
		// the title view that findViewById searches for.
		dialog.show();
		
		// The framework's "title" id is looked up by name at runtime through getIdentifier, in the
		// "android" package.
		int titleId = MoRE.res.getIdentifier("title", "id", "android");
		TextView titleView = (TextView) dialog.findViewById(titleId);
		// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}	

	/**
	 * Hides the soft keyboard for the window that holds the given view. HIDE_NOT_ALWAYS leaves it
	 * open if the user opened it explicitly.
	 */
	public void hideKeyboard(View view)
	{
		Context context = view.getContext();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}	

	/**
	 * Returns the description of the fill station whose fillstationid equals fsId, or an empty
	 * text when the cursor is null or has no rows. A null fsId is turned into the text "null" by
	 * String.valueOf.
	 */
	private String getPDAFillStation(String fsId)
	{
		String strKeyValue = "";
		String projection[] = {"_id", "fillstationid", "description"};
		// managedQuery hands the cursor's lifecycle to the Activity, which is why it is never
		// closed in this method.
		Cursor cand = managedQuery(MoREContentProvider.CONTENT_URIPDAFILLSTATION, projection, "fillstationid = ?", new String[] { String.valueOf(fsId) }, null);

		if (cand != null)
		{
			// When several rows share the id, only the first one's description is used.
			if (cand.getCount() > 0)
			{
				cand.moveToFirst();
    	    
				strKeyValue = cand.getString(cand.getColumnIndex("description"));
			}
		}

		return strKeyValue;
	}
	
}
