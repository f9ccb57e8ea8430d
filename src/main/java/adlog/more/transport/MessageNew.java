/*
 * Builds an outgoing message. The user picks a recipient from a spinner filled from the recipient
 * table, types a subject and text, and OK passes all of them to MoRE.createMsgOut. The draft lives
 * in four strings, which onSaveInstanceState saves, initVars restores and displayInfo writes back
 * onto the views on every resume. onCreate must create the views and ToUserAdapter before onResume
 * runs, because onResume refills the adapter and then selects the recipient. The spinner listener
 * treats a spinner position as a cursor row, so the adapter and the cursor must stay in the same
 * order.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class MessageNew extends Activity {
	private static final String LOG_SOURCE = MessageNew.class.getSimpleName()+": ";

	private SharedPreferences Prefs;
	Button buttonOK;
	Button buttonPrevScreen;
	Button buttonGo;
	TextView ScreenTitle;
	EditText SubjectTextView;
	EditText MessageTextTextView;
	Spinner ToUserNameView;
	private ArrayAdapter<String> ToUserAdapter;
   	String[] columnsToUser =  new String[] {
			"_id",
			"touserid",
			"tousername"
   	};	
   	Uri mPDAToUser = MoREContentProvider.CONTENT_URIPDAMSGTOUSER;
   	Cursor cursorToUsers = null;
   	
	/**
	 * Holds the current recipient and the draft text. An empty ToUserId means no recipient has
	 * been chosen yet, and displayInfo replaces it with the first recipient row.
	 */
	String ToUserId = "";
	String ToUserName = "";
	String SubjectText = "";
	String Text = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
		@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        
		super.onCreate(savedInstanceState);
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(getWindow());		
		
		setContentView(R.layout.message_new);
		
		initVars(savedInstanceState);
		setScreenObjects();
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}


	/**
	 * storeEditFields runs first so the bundle gets the text currently typed rather than older
	 * values. The message text is saved under the key "MessageTextTextView", which initVars must
	 * use to read it back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		storeEditFields();
		outState.putString("ToUserId", ToUserId);
		outState.putString("ToUserName", ToUserName);
		outState.putString("SubjectText", SubjectText);
		outState.putString("MessageTextTextView", Text);
	}
	
	private void storeEditFields() {
		SubjectText = SubjectTextView.getText().toString();
		Text = MessageTextTextView.getText().toString();
	}


	/**
	 * readInfoToUsers must run before displayInfo, because displayInfo searches cursorToUsers for
	 * the selected recipient.
	 */
	@Override
	public void onResume() {
		super.onResume();
		readInfoToUsers();
		displayInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveMoREPreferences();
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
		setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	private void getMoREPreferences() {
	}

	private void saveMoREPreferences() {
	}


	/**
	 * Requeries recipients sorted by tousername and rebuilds the adapter in cursor order, so
	 * spinner position n is cursor row n. A null cursor gives a count of -1 and an empty one gives
	 * 0, and either case leaves the adapter empty.
	 */
	private void readInfoToUsers() {
		cursorToUsers = managedQuery(mPDAToUser, columnsToUser, null, null, "tousername");
		int cntRecordsFound;
		ToUserAdapter.clear();
		cntRecordsFound = cursorToUsers == null ? -1 : cursorToUsers.getCount();
		if (cntRecordsFound > 0) {
			cursorToUsers.moveToFirst();
			do {
				ToUserAdapter.add(cursorToUsers.getString(cursorToUsers.getColumnIndex("tousername")));
			} while (cursorToUsers.moveToNext());
		}
	}
	
	/**
	 * When there is a saved bundle, every field is taken from it, and getString returns null for a
	 * key that is absent. On a fresh start the initial empty strings stay.
	 */
	private void initVars(Bundle savedInstanceState) {
		ToUserId = savedInstanceState != null ? savedInstanceState.getString("ToUserId") : ToUserId; 
		ToUserName = savedInstanceState != null ? savedInstanceState.getString("ToUserName") : ToUserName; 
		SubjectText = savedInstanceState != null ? savedInstanceState.getString("SubjectText") : SubjectText; 
		Text = savedInstanceState != null ? savedInstanceState.getString("MessageTextTextView") : Text; 
	}

	/**
	 * Creates ToUserAdapter here, so this has to run in onCreate before onResume calls
	 * readInfoToUsers, which clears and fills the adapter.
	 */
	private void setScreenObjects() {
		SubjectTextView = (EditText)findViewById(R.id.editTextSubject);
		ToUserNameView = (Spinner)findViewById(R.id.spinnerToUserName);
		ToUserAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text);
		ScreenTitle = (TextView)findViewById(R.id.textViewScreenTitle);
		MessageTextTextView = (EditText)findViewById(R.id.editTextMessageText);
		buttonOK = (Button) findViewById(R.id.iButtonOK);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonGo = (Button) findViewById(R.id.buttonGo);

		ToUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ToUserNameView.setAdapter(ToUserAdapter);
		ToUserNameView.setOnItemSelectedListener(spinnerToUserNameListener);
		buttonGo.setOnClickListener(buttonGoListener);
		buttonOK.setOnClickListener(buttonOKListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}
	
	/**
	 * Picks the recipient to show. Example: the recipients sort as row 0 with id "7" and row 1
	 * with id "3". With a restored ToUserId of "3", the loop stops at row 1 and the spinner
	 * selects position 1. With no ToUserId, row 0 is taken and matched at once. With an id that is
	 * not in the list, CursorPosition stays -1 and the spinner selection is left unchanged.
	 */
	private void displayInfo() {
		String ScreenTitleText = MoRE.res.getString(R.string.screen_BerichtNieuw);
		int cntRecordsFound;
		Integer CursorPosition = -1;
		cntRecordsFound = cursorToUsers == null ? -1 : cursorToUsers.getCount();
		if (cntRecordsFound > 0) {
			cursorToUsers.moveToFirst();
			// A null id or a blank id both count as no recipient chosen.
			if(ToUserId == null || ToUserId.trim().equalsIgnoreCase("")) {
				ToUserId = cursorToUsers.getString(cursorToUsers.getColumnIndex("touserid"));
				ToUserName = cursorToUsers.getString(cursorToUsers.getColumnIndex("tousername"));
				CursorPosition = cursorToUsers.getPosition();
			} 
			// stop at the first row matching the selected user
			do {
				// Ids are compared ignoring case, and ToUserName is refreshed from the matching
				// row.
				if(ToUserId.equalsIgnoreCase(cursorToUsers.getString(cursorToUsers.getColumnIndex("touserid")))) {
					ToUserName = cursorToUsers.getString(cursorToUsers.getColumnIndex("tousername"));
					CursorPosition = cursorToUsers.getPosition();
					break;
				} 
			} while (cursorToUsers.moveToNext());
			if(CursorPosition > -1) {
				cursorToUsers.moveToPosition(CursorPosition);
				// setSelection can fire spinnerToUserNameListener, which reads this same row back
				// into ToUserId and ToUserName.
				ToUserNameView.setSelection(CursorPosition);
			}
		}
		ScreenTitleText += " 1/1";
		ScreenTitle.setText(ScreenTitleText);
		// Refills the edit fields from SubjectText and Text, which change only through
		// storeEditFields and initVars.
		SubjectTextView.setText(SubjectText);
		MessageTextTextView.setText(Text);
	}
	
	/**
	 * Only hides the soft keyboard; it reads no field and sends nothing.
	 */
	private OnClickListener buttonGoListener = new OnClickListener() {
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			
			if (getCurrentFocus() != null && imm != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	
	/**
	 * Copies the typed text first, so createMsgOut gets the current subject and text together with
	 * the recipient from the spinner. It then finishes with RESULT_OK and an empty Intent.
	 */
	private OnClickListener buttonOKListener = new OnClickListener() {
		public void onClick(View view) {
			storeEditFields();
			MoRE.getInstance().createMsgOut(ToUserId, ToUserName, SubjectText, Text);
			Intent retData = new Intent();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
			setResult(Activity.RESULT_OK, retData);
			finish();
		}
	};

	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		public void onClick(View view) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};
	
	/**
	 * Relies on adapter position matching cursor row, as readInfoToUsers builds them. Moving the
	 * cursor here also changes the row that displayInfo last left it on.
	 */
	private OnItemSelectedListener spinnerToUserNameListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView,
                View selectedItemView, int position, long id) {

			cursorToUsers.moveToPosition(position);
			ToUserId = cursorToUsers.getString(cursorToUsers.getColumnIndex("touserid"));
			ToUserName = cursorToUsers.getString(cursorToUsers.getColumnIndex("tousername"));
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
		
	};


}
