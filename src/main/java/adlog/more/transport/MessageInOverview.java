/*
 * Lists incoming messages from the content provider, newest first, leaving out rows whose sender
 * is 'Planning', and opens a detail screen for the row the user taps. onCreate loads the layout
 * and binds a cursor to MessageInCustomAdapter. Each bound row stores its data as two tags on its
 * detail button. The detail listener passes those tags on through the static fields
 * MoRE.MessageInfoHolder and MoRE.currentMessage, then starts MessageDetail. The back key and the
 * previous button both finish the screen with RESULT_CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.more.transport.model.IncomingMessage;
import adlog.moreframework.MoREFrameWork;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MessageInOverview extends ListActivity {
	private static final String LOG_SOURCE = MessageInOverview.class.getSimpleName()+": ";
	
	Button buttonPrevScreen;
	TextView tvHeader;
	ListView listView;
	/**
	 * Projection for the incoming-message query. bindView looks up each of these columns by name,
	 * so a column dropped here makes getColumnIndex return -1 for it.
	 */
	String[] columnsPDAMsgIn =  new String[] {
			"_id",
			"messageid",
			"createdtt",
			"fromuser",
			"subject",
			"messagetext"
   	};	
   	Uri PDAMsgIn = MoREContentProvider.CONTENT_URIPDAMSGIN;
   	Cursor cursorPDAMsgIn = null;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(getWindow());		
		
		// A failure while loading the layout, getting the list view or running the query is only
		// logged, and creation goes on to initVars and setScreenObjects.
		try {
			setContentView(R.layout.messages_in);
			listView = getListView();
	        listView.setDividerHeight(2);
			fillDataPDAMsgIn();
		} catch (Exception e) {
			Log.e(LOG_SOURCE, "fout bij creeren:", e);
		}

		initVars(savedInstanceState);
		setScreenObjects();
		
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	
	private void fillDataPDAMsgIn() {
		// Selects rows not sent by 'Planning' and sorts them by createdtt, newest first.
		// managedQuery ties the cursor to the activity lifecycle.
		cursorPDAMsgIn = managedQuery(PDAMsgIn, columnsPDAMsgIn, "fromuser <> 'Planning'", null, "createdtt DESC");
		startManagingCursor(cursorPDAMsgIn);
		MessageInCustomAdapter aa = new MessageInCustomAdapter(this, cursorPDAMsgIn);
		setListAdapter(aa) ;
		
	}

	/**
	 * Binds each cursor row to a message_row view. Passing true as autoRequery lets the adapter
	 * requery when the cursor's data changes.
	 */
	private class MessageInCustomAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;
		private Cursor mCursor;
		private Context mContext;
		public MessageInCustomAdapter(Context context, Cursor c) {
			super(context, c, true);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView textviewInfo1 = (TextView)view.findViewById(R.id.Info1);
			TextView textviewInfo2 = (TextView)view.findViewById(R.id.Info2);
			Button buttonDetail = (Button)view.findViewById(R.id.buttonMSGDetail);
			
			// Reads the row from cursorPDAMsgIn, which is the same cursor this adapter was built
			// with. CursorAdapter has already moved it to the row being bound.
			MoRE.MessageInfo MessageInfoLocal = new MoRE.MessageInfo();
			MessageInfoLocal.Direction = "FROM";
			MessageInfoLocal.MessageId = cursorPDAMsgIn.getString(cursorPDAMsgIn.getColumnIndex("messageid"));
			MessageInfoLocal.CreateDTT = cursorPDAMsgIn.getLong(cursorPDAMsgIn.getColumnIndex("createdtt"));
			MessageInfoLocal.UserName = cursorPDAMsgIn.getString(cursorPDAMsgIn.getColumnIndex("fromuser"));
			MessageInfoLocal.Subject = cursorPDAMsgIn.getString(cursorPDAMsgIn.getColumnIndex("subject"));
			MessageInfoLocal.MessageRow1 = cursorPDAMsgIn.getString(cursorPDAMsgIn.getColumnIndex("messagetext"));
			
			// createdtt holds epoch time. calcProgressDTT fills in the short date and time strings
			// from it, and both are kept on the MessageInfo that the detail listener later
			// publishes.
			MoREFrameWork.progressDateTime DateTime = new MoREFrameWork.progressDateTime();
			DateTime.epochTime = MessageInfoLocal.CreateDTT;
			MoREFrameWork.calcProgressDTT(DateTime);
			MessageInfoLocal.CreateDate = DateTime.dateStringShort;
			MessageInfoLocal.CreateTime = DateTime.timeStringShort;

			// The first line joins the short date, the short time and the sender with single
			// spaces. The second line shows the subject.
			textviewInfo1.setText(DateTime.dateStringShort + " " + DateTime.timeStringShort + " " + MessageInfoLocal.UserName);
			textviewInfo2.setText(MessageInfoLocal.Subject);
			textviewInfo1.setEnabled(false);
			textviewInfo2.setEnabled(false);

			// The button carries two tags. The plain tag holds the MessageInfo, and the tag keyed
			// by R.id.buttonMSGDetail holds an IncomingMessage that includes the row _id.
			// buttonMSGDetailListener casts both back, so this binding and that listener must
			// agree on the keys and the types.
			buttonDetail.setTag(MessageInfoLocal);
			buttonDetail.setTag(R.id.buttonMSGDetail, new IncomingMessage(cursorPDAMsgIn.getLong(cursorPDAMsgIn.getColumnIndex("_id")), MessageInfoLocal.MessageId, MessageInfoLocal.CreateDate, MessageInfoLocal.UserName, MessageInfoLocal.Subject, MessageInfoLocal.MessageRow1));
			buttonDetail.setOnClickListener(buttonMSGDetailListener);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.message_row, parent, false);
			return view;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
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
		// Finishes with RESULT_CANCELED and an Intent whose action is "CANCELED", the same result
		// the previous button returns.
		setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}


	private void getMoREPreferences() {
	}

	private void saveMoREPreferences() {
	}

	
	private void initVars(Bundle savedInstanceState) {
	}

	
	/**
	 * Looks up views in the layout loaded in onCreate, so it must run after setContentView.
	 */
	private void setScreenObjects() {
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		tvHeader = (TextView)findViewById(R.id.textViewHeader);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
	}
	
	/**
	 * Opens MessageDetail for the tapped row. It first publishes the row's MessageInfo through
	 * MoRE.MessageInfoHolder. It then sets MoRE.currentMessage only around the
	 * updateIncomingMessages call and resets it to null before the detail screen starts.
	 */
	private OnClickListener buttonMSGDetailListener = new OnClickListener() {
		public void onClick(View view) {
			new MoRE.MessageInfo();
			MoRE.MessageInfoHolder = (MoRE.MessageInfo)view.getTag(); 
			// gelezen markeren (readdtt, tobesend=1): de leesbevestiging gaat naar de server
			MoRE.currentMessage = (IncomingMessage)view.getTag(R.id.buttonMSGDetail);
			MoRE.getInstance().updateIncomingMessages();
			MoRE.currentMessage = null;
			Intent actStartScreen = new Intent();
			actStartScreen.setClass(MessageInOverview.this, MessageDetail.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + actStartScreen.getComponent().getClassName());
			startActivity(actStartScreen);
		}
	};	

	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		public void onClick(View view) {
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	private void displayInfo() {
	}
	
}
