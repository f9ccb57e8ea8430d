/*
 * Runs a full-screen camera screen that takes photos and toggles video recording through a Preview
 * view, which holds the camera and its MediaRecorder. onCreate opens a camera and finishes the
 * activity if none is found; otherwise setScreenObjects wires three buttons and adds the preview
 * to the layout container. The current instance and the buttons sit in static fields so other code
 * can reach them through getInstance and the static Show methods, and onDestroy clears them.
 * Recording state lives in isRecording, which startRecording and stopRecording flip, while the
 * back key is ignored and the previous-screen button ends the screen with RESULT_CANCELED.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

public class CreateMedia extends Activity {
	public static final String LOG_SOURCE = CreateMedia.class.getSimpleName() + ": ";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no screen of this class
	 * exists.
	 */
	private static CreateMedia CreateMediaInstance = null; 
	
	protected static final int MEDIA_TYPE_IMAGE = 1;
	protected static final int MEDIA_TYPE_VIDEO = 2;
	
	private SharedPreferences Prefs;
	public static Button buttonMakePicture;
	public static Button buttonMovieRecording;
	public static Button buttonPrevScreen;
	private boolean isRecording = false;
	public static String MediaFilename = "";
	FrameLayout container;
	private Preview mPreview;
	public Geocoder geocoder = null;
	public static int rotationDegrees = 0;
	public static List<Address> addresses = null;
	/**
	 * Read from MoRE.res when this class is first loaded, so MoRE.res must already be set at that
	 * moment.
	 */
	public static String InfoText = MoRE.res.getString(R.string.toast_text_OpnameOpgeslagen);
	
	public static CreateMedia getInstance() {
		return CreateMediaInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		
		CreateMediaInstance = this;
		geocoder = new Geocoder(this, Locale.getDefault());
		
		getMoREPreferences();
		
		MoRE.getInstance().applyScreenConfig(this.getWindow());
		
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.createmedia);
		
		initVars(savedInstanceState);
			
		// Create the camera preview; close the screen when no camera is available.
			mPreview = new Preview(this);
			mPreview.getCameraInstance();
			// Returning here keeps setScreenObjects from adding a null preview to the container.
			if (mPreview.mCamera == null) {
				mPreview = null;
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
				this.finish();
				return;
			}

		setScreenObjects();

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		displayInfo();
		
		if (mPreview == null) {			
			mPreview = new Preview(this);
		}
	}	
	
	private void displayInfo() {
	}
	
	private void initVars(Bundle savedInstanceState) {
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
		// An older instance destroyed after a newer one has started must not wipe the newer
		// screen's static buttons, hence the identity check.
		if (CreateMediaInstance == this) {
			CreateMediaInstance = null;
			buttonMakePicture = null;
			buttonMovieRecording = null;
			buttonPrevScreen = null;
		}
			
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}
	
	@Override 
	public Object onRetainNonConfigurationInstance() {
		// Stops an active recording before the configuration change tears the activity down; the
		// value returned is read after stopRecording has cleared the flag.
		if (isRecording) {
			stopRecording("USER");
		} 
		
		return isRecording;
	}

	/**
	 * Does nothing while the static button is null: before setScreenObjects has run and after the
	 * screen is destroyed.
	 */
	public static void ShowMakePictureButton(int visibility) {
		if (buttonMakePicture != null) buttonMakePicture.setVisibility(visibility);
	}

	public static void ShowMovieRecordingButton(int visibility) {
		if (buttonMovieRecording != null) buttonMovieRecording.setVisibility(visibility);
	}

	public static void ShowPrevScreenButton(int visibility) {
		if (buttonPrevScreen != null) buttonPrevScreen.setVisibility(visibility);
	}
	
	public void getAddresses() {
		try {
			// Cleared first so that, if the geocoder throws IOException, readers see null rather
			// than a previous lookup; at most one address is asked for the preview's GPS position.
			addresses = null;
			addresses = geocoder.getFromLocation(mPreview.gpsPos.getLatitude(), mPreview.gpsPos.getLongitude(), 1);
		} catch (IOException e) {
		}
	}
	
	private void setScreenObjects() {
		buttonMakePicture = (Button)findViewById(R.id.buttonMakePicture);
		buttonPrevScreen = (Button)findViewById(R.id.iButtonPrev);
		buttonMovieRecording = (Button)findViewById(R.id.buttonMovieRecording);
	    container = (FrameLayout) findViewById(R.id.Container);
	    container.addView(mPreview);
	    
		// The recording button stays hidden until ShowMovieRecordingButton makes it visible.
		buttonMovieRecording.setVisibility(View.INVISIBLE);
		buttonMakePicture.setOnClickListener(buttonMakePictureListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonMovieRecording.setOnClickListener(buttonMovieRecordingListener);
	}
	
	public void stopRecording(String fromSource) {
		try {
			mPreview.mMediaRecorder.stop();
		} catch (Exception e) {	
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String stacktrace = result.toString();
			
			MoRE.writeToLog(LOG_SOURCE + "stopRecording error=" + stacktrace);
		} finally {
			// Runs whether or not stop threw, so the recorder is released on every path.
			mPreview.releaseMediaRecorder();
		}

		buttonMovieRecording.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(R.drawable.startrecording));
		isRecording = false;
		MoRE.writeToLog(LOG_SOURCE + "stop recording:"+ MediaFilename);
		// Passes the file name, the trigger source such as USER, and an empty third value to the
		// preview's createTagTask, which runs asynchronously.
		mPreview.new createTagTask().execute(new String[] {MediaFilename, fromSource, "" });
	}

	public void startRecording() {
		// When preparation fails nothing starts and the recorder is released; on success the photo
		// and previous-screen buttons are hidden, a start error is only logged, and the stop icon
		// and isRecording are set either way.
		if (mPreview.prepareVideoRecorder()) {
			ShowMakePictureButton(View.INVISIBLE);
			ShowPrevScreenButton(View.INVISIBLE);			
			try {
				mPreview.mMediaRecorder.start();
			} catch (Exception e) {
				final Writer result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				String stacktrace = result.toString();
				
				MoRE.writeToLog(LOG_SOURCE + "startRecording error=" + stacktrace);
			}
			buttonMovieRecording.setCompoundDrawablesWithIntrinsicBounds(null, null, null, this.getResources().getDrawable(R.drawable.stoprecording));
			isRecording = true;
		} else {
			mPreview.releaseMediaRecorder();
		}
	}

	private OnClickListener buttonMovieRecordingListener = new OnClickListener() {
		public void onClick(View v) {
			// One button toggles on isRecording: the first click starts, the next stops with
			// source USER.
			if (isRecording) {
				stopRecording("USER");
			} else {
				startRecording();
			}
		}
	};
	
	private OnClickListener buttonMakePictureListener = new OnClickListener() {
		public void onClick(View v) {
			mPreview.MakePhoto();				
		}
	};
	
	private OnClickListener buttonPrevScreenListener = new OnClickListener() {
		public void onClick(View v) {
			System.gc();
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			// The intent's CANCELED action travels with the result code back to the calling
			// activity.
			setResult(RESULT_CANCELED, (new Intent()).setAction("CANCELED"));
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Returns without calling super, so the back key does nothing here.
		return;
	}

	private void saveMoREPreferences() {
	}
	
	private void getMoREPreferences() {
	}

}
