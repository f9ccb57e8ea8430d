/*
 * Runs a background loop that keeps triggering the sending of queued records while a horizontal
 * progress dialog shows how many have gone out. The constructor builds and shows the dialog.
 * doInBackground then waits three seconds per round, reads the remaining count, calls MoRE.sendNow
 * and publishes progress. onProgressUpdate turns the remaining count into a position on the
 * dialog, and onPostExecute closes the dialog and calls finishMainMenu on the stored activity. The
 * cancel button only sets a flag, which the loop checks between rounds.
 */
package adlog.more.transport.background;

import adlog.more.transport.MainMenu;
import adlog.more.transport.MoRE;
import adlog.more.transport.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CheckSendQueue extends AsyncTask<Void, Long, Boolean> {
	
	/**
	 * Static, so every instance shares it and the most recently constructed task decides which
	 * activity is finished. onPostExecute casts it to MainMenu, so the activity passed in must be
	 * a MainMenu.
	 */
	public static Activity mMainMenuActivity;
	
	/**
	 * Volatile because the dialog's click listener writes it on the UI thread while doInBackground
	 * reads it on the worker thread.
	 */
	private volatile boolean mCancel = false;
	private int mTotal = 0;
	/**
	 * Remaining count from the latest round, written on the worker thread and read by
	 * onProgressUpdate, since publishProgress passes no values.
	 */
	private int mNumOfRecords = 0;
	private Context mContext;

	private final ProgressDialog mDialog;

	public CheckSendQueue(Context aContext, int aNumOfRecordsToBeSend, Activity aActivity) {
	    mContext = aContext.getApplicationContext();
	    mMainMenuActivity = aActivity;
	    mTotal = aNumOfRecordsToBeSend;

	    // The dialog uses the context passed in rather than the stored application context, and
	    // show() is called inside the constructor, so the task is created where a dialog can be
	    // shown.
	    mDialog = new ProgressDialog(aContext);
	    // The maximum is the starting count, and progress is shown as records sent so far, not
	    // records left.
	    mDialog.setMax(mTotal);
	    mDialog.setMessage("Bezig met versturen berichten");
	    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mDialog.setProgress(0);
	    mDialog.setButton(DialogInterface.BUTTON_POSITIVE, MoRE.res.getString(R.string.dialog_button_Cancel), 
	    		new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        //  pressing cancel stops the send loop
	        CheckSendQueue.this.mCancel = true;
	      }
	    });

	    mDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {

		// A do-while always runs at least one round, so sendNow is called even when the queue
		// starts empty.
		do {

			try {
				// An interrupt is swallowed and the loop simply goes on to the next poll.
				Thread.sleep(3000);
			} catch (InterruptedException e) {}

			// The count is read before sendNow, so the loop ends only after a round that found
			// zero before sending.
			mNumOfRecords = MoRE.getInstance().getNumOfRecordsToBeSend();
			MoRE.sendNow();
			publishProgress();
			
		} while (!mCancel && mNumOfRecords > 0);

		// Returns true whether the loop ended through cancel or through an empty queue.
		return true;

	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// Example: with 10 records at start and 4 remaining, the bar is set to 6 of 10.
		mDialog.setProgress((int)(mTotal - mNumOfRecords));
	}

	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// Any exception from dismiss is ignored, so the call to finishMainMenu below still runs.
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {}
		}
		
		((MainMenu)mMainMenuActivity).finishMainMenu();
		
	}
	
}
