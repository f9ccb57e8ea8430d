/*
 * Lists the phone numbers of one telephone group and dials the one the user picks. onCreate reads
 * the group id and description from the starting intent's extras, queries the content provider for
 * that group's rows sorted by description, and binds them through the inner cursor adapter. Each
 * row's button carries its number as a view tag, which the shared click listener turns into a tel:
 * URI for a call intent. The title is set in onResume from the stored description, and both the
 * back key and the previous button finish with RESULT_CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TelephoneNumbers extends ListActivity {
    final private static String LOG_SOURCE = TelephoneNumbers.class.getSimpleName() + ": ";

    /**
     * Filled from the TELGROUPID extra in onCreate and used as the only selection argument of the
     * query.
     */
    String TelGroupId;
    String GroupDescription;

    ListView listView;

    String[] columnsPDATelNumber = new String[] { "_id", "telgroupid",
                                                  "description", "telnumber" };
    Uri PDATelNumber = MoREContentProvider.CONTENT_URIPDATELNUMBER;
    Cursor cursorPDATelNumber = null;

    Button buttonPrevScreen;
    TextView ScreenTitle, tvHeader;

    /**
     * Shared by every row's call button; it relies on bindView having stored that row's number as
     * the button tag, so the pressed button itself carries the number to dial.
     */
    private View.OnClickListener buttonTelNumberListener = new View.OnClickListener() {
        public void onClick(View v) {

            String SelectedPhoneNumber = (String) v.getTag();

       		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start nummer bellen");
     		// ACTION_CALL places the call directly instead of opening the dialer, which Android
     		// allows only when the app holds the call phone permission.
     		Intent intent = new Intent(Intent.ACTION_CALL);
    		intent.setData(Uri.parse("tel:"+SelectedPhoneNumber));
    		startActivity(intent);
     	}
    };
    /**
     * Behaves like onBackPressed: logs, returns RESULT_CANCELED with action CANCELED and closes
     * the screen.
     */
    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
       		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
         		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
    		    finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
   		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);

		MoRE.getInstance().applyScreenConfig(this.getWindow());

        // A failure in the layout, the extras or the query is only logged, so onCreate still goes
        // on to setScreenObjects with whatever was set before the failure.
        try {
            setContentView(R.layout.telephonenumbers);

            listView = (ListView) getListView();

            listView.setDividerHeight(2);

            Intent kiesIntent = getIntent();
            // The starting intent is expected to carry both the TELGROUPID and DESCRIPTION extras.
            TelGroupId = kiesIntent.getExtras().getString("TELGROUPID");
            GroupDescription = kiesIntent.getExtras().getString("DESCRIPTION");

            fillDataPDATelNumber();
        }
        catch (Exception e)
        {
	           Log.e(LOG_SOURCE, "fout bij creeren:", e);
        }

        initVars(savedInstanceState);
        setScreenObjects();
	    
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
    }
   	/**
   	 * Must run after TelGroupId is set, since it is the selection argument; rows come back ordered
   	 * by the description column.
   	 */
   	private void fillDataPDATelNumber() {
        // Fields from the database (projection)
        //
        // Always include the _id field. 
        //
        cursorPDATelNumber = managedQuery(PDATelNumber, columnsPDATelNumber, "telgroupid = ?", new String[] { String.valueOf(TelGroupId) }, "description");

        startManagingCursor(cursorPDATelNumber);

        // Create Custom Adapter to bind the cursor to the List.
        setListAdapter(new PhonebookGroupsCustomAdapter(TelephoneNumbers.this, cursorPDATelNumber));
    }
    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so it depends on setScreenObjects having found
        // ScreenTitle and on GroupDescription read in onCreate.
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
		setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
		 
       	finish();
	}

    private void getMoREPreferences() {

    }
    private void saveMoREPreferences() {

    }
    private void initVars(Bundle savedInstanceState) {
    }

    /**
     * Runs after setContentView so the views exist; only the previous button gets a listener here,
     * as row buttons are wired in bindView.
     */
    private void setScreenObjects() {
    	buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);
    	ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);
    	tvHeader = (TextView) findViewById(R.id.textViewHeader);

    	buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
    }
    private void displayInfo() {
    	// Example: a group described as Emergency gives the screen_Telefoonnummers string, a
    	// space, then Emergency.
    	String scrTitle = MoRE.res.getString(R.string.screen_Telefoonnummers) + " " + GroupDescription;
    	ScreenTitle.setText(scrTitle);
    }
    /**
     * Binds each cursor row to an inflated telnumber_row view; the true flag passed to the
     * CursorAdapter constructor asks it to requery when the underlying data changes.
     */
    private class PhonebookGroupsCustomAdapter extends CursorAdapter {
    	private Context mContext;
   		private Cursor mCursor;
        private final LayoutInflater mInflater;

        public PhonebookGroupsCustomAdapter(Context context, Cursor c) {
            super(context, c, true);
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

		@Override
       	public void bindView(View view, Context context, Cursor cursor) {
        	TextView Info1 = (TextView) view.findViewById(R.id.Info1);
       	    TextView Info2 = (TextView) view.findViewById(R.id.Info2);
       	    Button buttonTelNumber = (Button) view.findViewById(R.id.buttonTelNumber);
        	  
        	// Reads from the activity's cursor field rather than the cursor argument; both are the
        	// same object handed to this adapter, which has already moved it to the row being
        	// bound.
        	int indexOfDescription = cursorPDATelNumber.getColumnIndex("description");
        	String Description = cursorPDATelNumber.getString(indexOfDescription);
        	
        	int indexOfPhoneNumber = cursorPDATelNumber.getColumnIndex("telnumber");
        	String TelNumber = cursorPDATelNumber.getString(indexOfPhoneNumber);

       	    Info1.setText(Description);
          	// Both text views are disabled, leaving the button as the row's only enabled control.
          	Info1.setEnabled(false);         	
       	    Info2.setText(TelNumber);
          	Info2.setEnabled(false);         	
       
       	    buttonTelNumber.setTag(TelNumber);
       	    buttonTelNumber.setOnClickListener(buttonTelNumberListener);
        }
		@Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with attachToRoot false because the list adds the row to parent itself.
            final View view = mInflater.inflate(R.layout.telnumber_row, parent, false);
            return view;
		}
    }
}
