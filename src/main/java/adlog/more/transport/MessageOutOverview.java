/*
 * Lists outgoing messages from the content provider, newest first. From here the user can open a
 * message in MessageDetail or start MessageNew to write another one. onCreate loads the layout and
 * binds a cursor to MessageOutCustomAdapter, which puts each row's MessageInfo on its detail
 * button as the view tag. The detail listener publishes that tag through the static
 * MoRE.MessageInfoHolder before starting MessageDetail. The back key and the previous button both
 * finish the screen with RESULT_CANCELED.
 */
package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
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

public class MessageOutOverview extends ListActivity {
	private static final String LOG_SOURCE = MessageOutOverview.class.getSimpleName()+": ";
	
	Button buttonPrevScreen;
	Button buttonNewMessage;
	TextView tvHeader;
	ListView listView;
	/**
	 * Projection for outgoing messages. It has no messageid column, and bindView sets no MessageId
	 * on the row's MessageInfo.
	 */
	String[] columnsMsgOut =  new String[] {
			"_id",
			"createdtt",
			"tousername",
			"subject",
			"messagetext"
   	};	
   	Uri MsgOut = MoREContentProvider.CONTENT_URIMSGOUT;
   	Cursor cursorMsgOut = null;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(getWindow());		
		
		// A failure while loading the layout, getting the list or running the query is logged, and
		// creation continues with initVars and setScreenObjects.
		try {
			setContentView(R.layout.messages_out);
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
		// Takes every outgoing row without a filter, sorted by createdtt with the newest first.
		// The adapter is given this same cursor.
		cursorMsgOut = managedQuery(MsgOut, columnsMsgOut, null, null, "createdtt DESC");
		startManagingCursor(cursorMsgOut);
		MessageOutCustomAdapter aa = new MessageOutCustomAdapter(this, cursorMsgOut);
		setListAdapter(aa) ;
		
	}

	/**
	 * Builds message_row views. With autoRequery set to true, the adapter requeries when the
	 * cursor's data changes.
	 */
	private class MessageOutCustomAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;
		private Cursor mCursor;
		private Context mContext;
		public MessageOutCustomAdapter(Context context, Cursor c) {
			super(context, c, true);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView textviewInfo1 = (TextView) view.findViewById(R.id.Info1);
			TextView textviewInfo2 = (TextView) view.findViewById(R.id.Info2);
			Button buttonDetail = (Button) view.findViewById(R.id.buttonMSGDetail);
			
			// Direction "TO" and tousername mark these rows as sent messages. The values come from
			// cursorMsgOut, which CursorAdapter has positioned on the row being bound.
			MoRE.MessageInfo MessageInfoLocal = new MoRE.MessageInfo();
			MessageInfoLocal.Direction = "TO";
			MessageInfoLocal.CreateDTT = cursorMsgOut.getLong(cursorMsgOut.getColumnIndex("createdtt"));
			MessageInfoLocal.UserName = cursorMsgOut.getString(cursorMsgOut.getColumnIndex("tousername"));
			MessageInfoLocal.Subject = cursorMsgOut.getString(cursorMsgOut.getColumnIndex("subject"));
			MessageInfoLocal.MessageRow1 = cursorMsgOut.getString(cursorMsgOut.getColumnIndex("messagetext"));
			
			// createdtt holds epoch time. calcProgressDTT derives from it the short date and time
			// strings, which the first line shows together with the recipient name.
			MoREFrameWork.progressDateTime DateTime = new MoREFrameWork.progressDateTime();
			DateTime.epochTime = MessageInfoLocal.CreateDTT;
			MoREFrameWork.calcProgressDTT(DateTime);
			MessageInfoLocal.CreateDate = DateTime.dateStringShort;
			MessageInfoLocal.CreateTime = DateTime.timeStringShort;

			textviewInfo1.setText(DateTime.dateStringShort + " " + DateTime.timeStringShort + " " + MessageInfoLocal.UserName);
			textviewInfo2.setText(MessageInfoLocal.Subject);
			textviewInfo1.setEnabled(false);
			textviewInfo2.setEnabled(false);

			// Only the plain tag is set here. buttonMSGDetailListener casts it back to
			// MoRE.MessageInfo, so the two must agree on its type.
			buttonDetail.setTag(MessageInfoLocal);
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
		// Finishes with RESULT_CANCELED and an Intent whose action is "CANCELED", the same result
		// the previous button returns.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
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
		buttonNewMessage = (Button) findViewById(R.id.buttonNewMessage);
		tvHeader = (TextView)findViewById(R.id.textViewHeader);
		
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonNewMessage.setOnClickListener(buttonNewMessageListener);
	}
	
	/**
	 * Hands the row over through the static MoRE.MessageInfoHolder, which must be set before
	 * MessageDetail starts. Nothing else is updated for an outgoing message.
	 */
	private OnClickListener buttonMSGDetailListener = new OnClickListener() {
		public void onClick(View view) {
			new MoRE.MessageInfo();
			MoRE.MessageInfoHolder = (MoRE.MessageInfo)view.getTag(); 
			Intent actStartScreen = new Intent();
			actStartScreen.setClass(MessageOutOverview.this, MessageDetail.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + actStartScreen.getComponent().getClassName());
			startActivity(actStartScreen);
		}
	};	

	/**
	 * Starts MessageNew with startActivity rather than for a result. The RESULT_OK or
	 * RESULT_CANCELED that MessageNew sets therefore never reaches onActivityResult here.
	 */
	private OnClickListener buttonNewMessageListener = new OnClickListener() {
		public void onClick(View view) {
			Intent actStartScreen = new Intent();
			actStartScreen.setClass(MessageOutOverview.this, MessageNew.class);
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
