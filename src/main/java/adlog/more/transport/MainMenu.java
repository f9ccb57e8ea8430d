/*
 * Runs the transport app's main menu screen, and works mostly through static state on MoRE,
 * chiefly ActivityInfoHolder, AppUpdateInfoHolder and the eight MainMenuItem codes. onCreate
 * restores preferences, builds the views and starts a Timer; each tick posts to the UI handler,
 * which starts a statusAsyncTask to poll licence, connection, GPS and outbox state and then
 * redraws only the icons that changed. A menu button maps its slot to an activity code, and
 * startMenuItem either opens that activity's screen or first asks how to deal with an unfinished
 * one. The same poll schedules an app-update download through DownloadManager, and
 * downloadReceiver checks its result; SaveInstallDataTask then records the install and hands the
 * APK to the package installer. Exiting goes through ExitMoRE, which may first flush the send
 * queue.
 */
package adlog.more.transport;

import adlog.more.transport.background.CheckSendQueue;
import adlog.moreframework.util.FileUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenu extends Activity {
	/**
	 * Prefix put in front of every log and memory-log line this screen writes, so its entries can
	 * be picked out by class name.
	 */
	private static final String LOG_SOURCE = MainMenu.class.getSimpleName() + ": ";
	/**
	 * Opened by getMoREPreferences with MODE_MULTI_PROCESS under the name "MoRE" plus MoRE.AppId;
	 * it must be set before saveMoREPreferences runs, which onPause and SaveInstallDataTask both
	 * call.
	 */
	private SharedPreferences Prefs;

	Button buttonDayNightMode, buttonActivities,
			buttonMenuItem1, buttonMenuItem2, buttonMenuItem3, buttonMenuItem4, buttonMenuItem5, buttonMenuItem6,
			buttonMenuItem7, buttonMenuItem8,
			buttonExit, buttonSettings, buttonPlus, btnNewVersion;
	View LLMainMenu;
	/**
	 * Local copy of MoRE.DayNightMode: initVars maps 0 to false and any other value to true, and
	 * saveMoREPreferences writes it back as exactly 0 or 1.
	 */
	boolean NightMode;
	TextView TVDriver, TVTruck, textViewToBeSend, textViewTrailer;
	ImageView licStatImage, aliveImage, conStatImage, gpsStatImage, ToBeSendImage;
	/**
	 * Last GPS and licence states drawn; onPostExecute swaps an icon only when a new poll differs
	 * from these. The initial values 0 and 1 set in initVars match the gps0 and license_nok images
	 * set in setScreenObjects.
	 */
	Integer currGPSStatus, currLICStatus;
	Location currLocation;

	TableRow tableRowAantalEndKm, tableRowHeaderTrailer;
	EditText editTextStartKM, editTextEndKM;

	/**
	 * currCONStatus starts false to match the disconnected icon, so the first poll redraws only if
	 * the service reports a connection.
	 */
	boolean currCONStatus, currORDERStatus;
	/**
	 * Set once the alive animation has been started; while true, setToBeUpdatedAnimation leaves
	 * the image alone unless the update state flips.
	 */
	boolean animationStarted;

	/**
	 * Last outbox count shown; 0 matches the hidden counter and noplanning image set up in
	 * setScreenObjects.
	 */
	int currToBeSendStatus;
	/**
	 * Created while the Activity is constructed on the main thread, so runnables posted from the
	 * Timer thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Default-locale formatter used for kilometre fields; the text watchers cast it to
	 * DecimalFormat to learn which grouping separator to strip before parsing.
	 */
	NumberFormat nf = NumberFormat.getInstance();

	private Timer statTimer;
	private statusTimerTask statTimerTask;
	private statusAsyncTask statTask;

	AnimationDrawable aliveAnimation;

	/**
	 * Kilometre readings from the driving dialog; 0 means not entered, and the dialog's OK handler
	 * rejects a required reading that is still 0.
	 */
	private int iStartKM = 0;
	private int iEndKM = 0;

	/**
	 * Snapshots of the dagstaat module flag and, below, of the eight menu codes; each poll
	 * compares them with MoRE and rebuilds the menu when any differs.
	 */
	boolean currToBeUpdated, currModuleDagstaat = MoRE.ModuleDagstaat;
	/**
	 * Language in force when settings were opened; request code 12 in onActivityResult compares it
	 * with MoRE.Language to decide whether to rebuild the screen.
	 */
	String orgLanguage = "";

	String currMenuItem1 = MoRE.MainMenuItem1, currMenuItem2 = MoRE.MainMenuItem2, currMenuItem3 = MoRE.MainMenuItem3, currMenuItem4 = MoRE.MainMenuItem4,
			currMenuItem5 = MoRE.MainMenuItem5, currMenuItem6 = MoRE.MainMenuItem6, currMenuItem7 = MoRE.MainMenuItem7, currMenuItem8 = MoRE.MainMenuItem8;

	/**
	 * True while onCreate is re-run by the day/night toggle or a language change; it suppresses
	 * the login log line and forces the alive animation to restart.
	 */
	private boolean screenRefresh = false;

	/**
	 * Scratch holders for dialog message text, overwritten by each dialog that builds a message.
	 */
	String Text = "";
	CharSequence cs = "";

	/**
	 * Set in onCreate; dialogs built outside a click handler, such as StartRijdenJaNee and
	 * showDialogRijden, use it as their context.
	 */
	Context UIContext = null;

	private DownloadManager downloadManager;

	/**
	 * Synchronized like checkToBeStartedAppUpdateDownload, so the poll thread and the UI thread
	 * see the same guard flag.
	 */
	private synchronized void setStartingAppUpdateDownload(boolean pAppUpdateDownloadStarting) {
		this.StartingAppUpdateDownload = pAppUpdateDownloadStarting;
	}

	/**
	 * Counts download enqueues made by this Activity instance, starting from 0. The guard tests it
	 * with <= before incrementing, so with a maximum of 10 the values 0 through 10 all pass and at
	 * most 11 enqueues happen.
	 */
	private int CurrentNumOfRestriesDownloadAPK;
	private int MaxNumOfRetriesDownloadAPK = 10;
	/**
	 * True only while an enqueue is in progress, which keeps a second caller from starting another
	 * download at the same time.
	 */
	private boolean StartingAppUpdateDownload;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are restored before views are filled, because displayInfo reads DriverName
		// and TruckId and initVars reads DayNightMode from MoRE.
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(getWindow());
		MoRE.getInstance().getScreenItemsInfo("AANMELDEN");
		// setScreenObjects must follow setContentView, since every findViewById inside it needs
		// the inflated layout.
		setContentView(R.layout.mainmenu);
		setScreenObjects();
		UIContext = this;
		// Logged only on a real start, not when the same instance re-runs onCreate to redraw.
		if (screenRefresh == false) {
			MoRE.writeToLog(LOG_SOURCE + "Ingelogd in MoRE");
		}

		// setScreenObjects has already called setToBeUpdatedAnimation on the newly inflated image,
		// but it skips the work while animationStarted is still true from the old layout. Clearing
		// the flag here makes the new image get its animation.
		if (screenRefresh == true) {
			screenRefresh = false;
			this.animationStarted = false;
			setToBeUpdatedAnimation();
		}
		initVars(savedInstanceState);
		displayInfo();

		// With no DownloadManager, the update download is neither checked nor scheduled, and the
		// poll skips checkToBeStartedAppUpdateDownload too.
		this.downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		if (downloadManager != null) {
			// A download already marked pending is queried at once, so one that finished while no
			// receiver was registered is still processed.
			if (MoRE.AppUpdateInfoHolder.ToBeDownloaded == 1) {
				checkFinishedAppUpdateDownload();
			}
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(this.downloadReceiver, intentFilter);
		}
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes header, menu and current-activity text each time the screen returns to the
		// front, since child screens change these MoRE fields.
		displayInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the day/night choice and the install-attempt counter each time the screen
		// leaves the foreground.
		saveMoREPreferences();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit confirmation instead of closing the screen directly.
		ExitMoRE(this);
	}

	@Override
	public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		// The receiver is registered only when DownloadManager was found, and unregisterReceiver
		// throws IllegalArgumentException for an unregistered receiver, so the error is swallowed.
		try {
			unregisterReceiver(this.downloadReceiver);
		} catch (Exception e) {
		}
		// Cancelling the Timer stops further status polls from being posted to a destroyed screen;
		// statTask itself is not cancelled here.
		if (statTimer != null) {
			statTimer.cancel();
			statTimer.purge();
			statTimer = null;
		}
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	@Override
	public void onStop() {
		MoRE.writeToLog(LOG_SOURCE + "onStop MoRE is gestopt...");
		super.onStop();
	}

	@Override
	public void onStart() {
		MoRE.writeToLog(LOG_SOURCE + "onStart MoRE is gestart...");
		super.onStart();
	}

	private void displayInfo() {
		TVDriver.setText(MoRE.DriverName);
		TVTruck.setText(MoRE.TruckId + " " + MoRE.TruckDescription);
		textViewTrailer.setText(MoRE.TrailerId + " " + MoRE.TrailerDescription);

		displayDayNight();

		buildMenu();

		// getUnfinishedActivity is called before the button text is built from
		// MoRE.ActivityInfoHolder's Activity and StartTime fields.
		MoRE.getInstance().getUnfinishedActivity();
		buttonActivities.setText(MoRE.ActivityInfoHolder.Activity + " " + MoRE.ActivityInfoHolder.StartTime);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the dagstaat snapshot is saved; initVars reads it back on recreation and otherwise
		// takes it from MoRE.
		outState.putBoolean("currModuleDagstaat", currModuleDagstaat);
	}

	private void initVars(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currModuleDagstaat = savedInstanceState.getBoolean("currModuleDagstaat");
		} else {
			currModuleDagstaat = MoRE.ModuleDagstaat;
		}

		// Binds the three background services whose state the status poll reads; the poll binds
		// them again if a check throws.
		MoRE.getInstance().bindServiceProcessTask();
		MoRE.getInstance().bindServiceGPSCapture();
		MoRE.getInstance().bindServiceBerichtenOverlay();
		// These reset values match the placeholder icons from setScreenObjects, so the first poll
		// redraws only what really differs.
		currCONStatus = false;
		currGPSStatus = 0;
		currToBeSendStatus = 0;
		currORDERStatus = false;
		currLICStatus = 1;

		if (MoRE.DayNightMode == 0) {
			NightMode = false;
		} else {
			NightMode = true;
		}

		// onCreate can run again on this same instance through the day/night toggle or a language
		// change, and without this cancel each run would leave another Timer polling.
		if (statTimer != null) {
			statTimer.cancel();
			statTimer.purge();
		}
		statTimer = new Timer();
		statTimerTask = new statusTimerTask();
		// The first poll runs at once, then every TimerStatusBarSec seconds; for example 5 gives a
		// period of 5000 ms. Timer.schedule throws IllegalArgumentException for a period of 0 or
		// less, so the setting must be positive.
		statTimer.schedule(statTimerTask, 0, MoRE.TimerStatusBarSec * 1000);
		MoRE.getInstance().readAppVars();

		MoRE.getInstance().checkLicense();
	}

	private void getMoREPreferences() {
		Prefs = getSharedPreferences("MoRE" + MoRE.AppId, Activity.MODE_MULTI_PROCESS);

		// restore the preferences
		MoRE.DriverId = Prefs.getString("DriverId", "");
		MoRE.DriverName = Prefs.getString("DriverName", "");
		MoRE.TruckId = Prefs.getString("TruckId", "");
		MoRE.DayNightMode = Prefs.getInt("DayNightMode", 0);
		// The install-attempt counter is stored under the update's VersionCode as key, so each
		// offered version keeps its own count starting at 0.
		MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts = Prefs.getInt(MoRE.AppUpdateInfoHolder.VersionCode, 0);
	}

	private void saveMoREPreferences() {
		// save preferences
		SharedPreferences.Editor editor = Prefs.edit();

		if (!NightMode) {
			MoRE.DayNightMode = 0;
		} else {
			MoRE.DayNightMode = 1;
		}
		editor.putInt("DayNightMode", MoRE.DayNightMode);
		editor.putInt(MoRE.AppUpdateInfoHolder.VersionCode, MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts);
		editor.commit();
	}

	private void setScreenObjects() {
		buttonDayNightMode = (Button) findViewById(R.id.buttonDayNight);
		buttonActivities = (Button) findViewById(R.id.buttonActivities);
		buttonMenuItem1 = (Button) findViewById(R.id.buttonMenuItem1);
		buttonMenuItem2 = (Button) findViewById(R.id.buttonMenuItem2);
		buttonMenuItem3 = (Button) findViewById(R.id.buttonMenuItem3);
		buttonMenuItem4 = (Button) findViewById(R.id.buttonMenuItem4);
		buttonMenuItem5 = (Button) findViewById(R.id.buttonMenuItem5);
		buttonMenuItem6 = (Button) findViewById(R.id.buttonMenuItem6);
		buttonMenuItem7 = (Button) findViewById(R.id.buttonMenuItem7);
		buttonMenuItem8 = (Button) findViewById(R.id.buttonMenuItem8);

		buttonExit = (Button) findViewById(R.id.iButtonExit);
		buttonSettings = (Button) findViewById(R.id.buttonInstellingen);
		buttonPlus = (Button) findViewById(R.id.iButtonPlus);

		LLMainMenu = (View) findViewById(R.id.LLMainMenu);
		TVDriver = (TextView) findViewById(R.id.textViewDriver);
		TVTruck = (TextView) findViewById(R.id.textViewTruck);
		textViewToBeSend = (TextView) findViewById(R.id.textViewToBeSend);
		btnNewVersion = (Button) findViewById(R.id.btnNewVersion);
		
		textViewTrailer = (TextView) findViewById(R.id.textViewTrailer);
		tableRowHeaderTrailer = (TableRow) findViewById(R.id.tableRowHeaderTrailer);
		
		// The outbox counter stays hidden until a poll reports more than 0 records to send.
		textViewToBeSend.setVisibility(View.INVISIBLE);

		licStatImage = (ImageView) findViewById(R.id.imageViewLIC);
		licStatImage.setBackgroundResource(R.drawable.license_nok);

		aliveImage = (ImageView) findViewById(R.id.imageViewAlive);
		// aliveImage and btnNewVersion must already be found at this point, because
		// setToBeUpdatedAnimation sets the image's background and the button's visibility.
		setToBeUpdatedAnimation();

		conStatImage = (ImageView) findViewById(R.id.imageViewCON);
		conStatImage.setBackgroundResource(R.drawable.disconnected);

		gpsStatImage = (ImageView) findViewById(R.id.imageViewGPS);
		gpsStatImage.setBackgroundResource(R.drawable.gps0);

		ToBeSendImage = (ImageView) findViewById(R.id.imageToBeSend);
		ToBeSendImage.setBackgroundResource(R.drawable.noplanning);

		buttonDayNightMode.setOnClickListener(buttonDayNightListener);
		buttonPlus.setOnClickListener(buttonPlusMenuListener);
		buttonExit.setOnClickListener(buttonExitListener);

		buttonMenuItem1.setOnClickListener(buttonMenuItem1Listener);
		buttonMenuItem2.setOnClickListener(buttonMenuItem2Listener);
		buttonMenuItem3.setOnClickListener(buttonMenuItem3Listener);
		buttonMenuItem4.setOnClickListener(buttonMenuItem4Listener);
		buttonMenuItem5.setOnClickListener(buttonMenuItem5Listener);
		buttonMenuItem6.setOnClickListener(buttonMenuItem6Listener);
		buttonMenuItem7.setOnClickListener(buttonMenuItem7Listener);
		buttonMenuItem8.setOnClickListener(buttonMenuItem8Listener);

		buttonSettings.setOnClickListener(buttonSettingsListener);

		buttonActivities.setOnClickListener(buttonActivitiesListener);
		
		licStatImage.setOnClickListener(licStatImageListener);

		aliveImage.setOnClickListener(aliveImageListener);
		btnNewVersion.setOnClickListener(btnNewVersionListener);

		buildScreenLayout();
	}

	private void buildScreenLayout() {
		// The trailer header row follows the visibility configured for the OPLEGGER_LOOKUP item of
		// the AANMELDEN screen, loaded in onCreate by getScreenItemsInfo.
		if (MoRE.screenItemAanmelden_OPLEGGER_LOOKUP.Visible == true) {
			tableRowHeaderTrailer.setVisibility(View.VISIBLE);
		} else {
			tableRowHeaderTrailer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on every status poll, so it rebuilds the animation only when none is running yet or
	 * the update-pending state has changed since the last call.
	 */
	private void setToBeUpdatedAnimation() {
		boolean tempToBeUpdated = false;
		if (MoRE.AppUpdateInfoHolder.ToBeInstalled == 1) {
			tempToBeUpdated = true;
		}
		if (!this.animationStarted || this.currToBeUpdated != tempToBeUpdated) {
			if (aliveAnimation != null) {
				aliveAnimation.stop();
			}
			if (tempToBeUpdated) {
				this.currToBeUpdated = true;
				// An ID of 0 means no update record is loaded yet, so it is fetched before the
				// update state is shown.
				if (MoRE.AppUpdateInfoHolder.ID == 0) {
					MoRE.getInstance().getLastAppUpdateInfo();
				}
				aliveImage.setBackgroundResource(R.drawable.aliveupd_animate);
				aliveImage.setOnClickListener(aliveImageListener);
				aliveImage.setSelected(true);

			} else {
				aliveImage.setBackgroundResource(R.drawable.alive_animate);
				aliveImage.setOnClickListener(aliveImageListener);
				this.currToBeUpdated = false;
			}
			// The background is cast to AnimationDrawable, so both alive drawables must be
			// animation resources or this line throws ClassCastException.
			aliveAnimation = (AnimationDrawable) aliveImage.getBackground();
			if (aliveAnimation != null) {
				aliveAnimation.start();
				animationStarted = true;
			}
			// The new-version button is shown for ToBeInstalled 1 or -1. For -1, tempToBeUpdated
			// stays false, so the plain alive animation runs while the button is visible.
			if ((MoRE.AppUpdateInfoHolder.ToBeInstalled == 1) || (MoRE.AppUpdateInfoHolder.ToBeInstalled == -1)) {
				btnNewVersion.setVisibility(View.VISIBLE);
			} else {
				btnNewVersion.setVisibility(View.GONE);
			}
		}
	}

	private void displayDayNight() {
		// Also sets MoRE.DayNightMode from NightMode; night mode shows the sun image on the toggle
		// and day mode shows the moon.
		if (NightMode) {
			MoRE.DayNightMode = 1;
			Drawable sunImg = getResources().getDrawable(R.drawable.sun);
			buttonDayNightMode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, sunImg);
		} else {
			MoRE.DayNightMode = 0;
			Drawable moonImg = getResources().getDrawable(R.drawable.moon);
			buttonDayNightMode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, moonImg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// AnimationDrawable.start has no effect until the view is attached to a window, so the
		// animation is started again once focus arrives.
		if (aliveAnimation != null) {
			aliveAnimation.start();
		}
	}

	private OnClickListener licStatImageListener = new OnClickListener() {
		public void onClick(View v) {
			showInfoScreen();
		}
	};

	private OnClickListener aliveImageListener = new OnClickListener() {
		public void onClick(View v) {
			// Both the alive image and the new-version button go to showUpdateAppDialog, which
			// acts only when an update is waiting to be installed.
			showUpdateAppDialog(v);
		}
	};

	private OnClickListener btnNewVersionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showUpdateAppDialog(v);
		}
	};

	private OnClickListener buttonActivitiesListener = new OnClickListener() {
		public void onClick(View v) {
				// With a blocked licence this button does nothing, while the menu buttons open the
				// info screen instead.
				if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
					MoRE.getInstance().clearLogData();
				Intent overzicht = new Intent();
				overzicht.setClass(MainMenu.this, ActivityOverview.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + overzicht.getComponent().getClassName());
				startActivity(overzicht);
				}
		}
	};

	/**
	 * The eight menu listeners differ only in the slot number passed on; the code they act on is
	 * looked up again from MoRE when clicked.
	 */
	private OnClickListener buttonMenuItem1Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 1);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem2Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 2);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem3Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 3);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem4Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 4);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem5Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 5);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem6Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 6);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem7Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 7);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonMenuItem8Listener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
				startMenuItem(v, 8);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonSettingsListener = new OnClickListener() {
		public void onClick(View v) {
			// The language is captured before settings open so that request code 12 can tell
			// whether it changed.
			orgLanguage = MoRE.Language;
			Intent settings = new Intent();
			settings.setClass(MainMenu.this, MoRESettings.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + settings.getComponent().getClassName());
			MainMenu.this.startActivityForResult(settings, 12);
		}
	};

	private OnClickListener buttonPlusMenuListener = new OnClickListener() {
		public void onClick(View v) {
			if (MoRE.LicenseInfoHolder.LicenseBlocked == false) {
			Intent plusmenuIntent = new Intent();
			plusmenuIntent.setClass(MainMenu.this, PlusMenu.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + plusmenuIntent.getComponent().getClassName());
			MainMenu.this.startActivity(plusmenuIntent);
			} else {
				showInfoScreen();
			}
		}
	};

	private OnClickListener buttonExitListener = new OnClickListener() {
		public void onClick(View v) {
			// The view's context is this Activity, so the exit dialogs attach to this screen.
			ExitMoRE(v.getContext());
		}
	};

	private OnClickListener buttonDayNightListener = new OnClickListener() {
		public void onClick(View v) {
			if (NightMode == false) {
				MoRE.DayNightMode = 1;
				NightMode = true;
			} else {
				MoRE.DayNightMode = 0;
				NightMode = false;
			}
			// Flips the mode, saves it, then re-runs onCreate on the same instance with a null
			// bundle to rebuild the layout in the new theme; with that null bundle
			// currModuleDagstaat is reloaded from MoRE.
			screenRefresh = true;
			saveMoREPreferences();
			onCreate(null);
		}
	};

	private TextWatcher editTextStartKMWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			if (!s.toString().equalsIgnoreCase("")) {
				// The listener is removed while the field is rewritten, because setText would
				// otherwise call afterTextChanged again and loop.
				editTextStartKM.removeTextChangedListener(editTextStartKMWatcher);
				// A value above Integer.MAX_VALUE keeps the last valid value.
				try {
					// The locale grouping separator is stripped before parsing. In a locale
					// grouping with '.', typing "12.3456" parses as 123456 and is redisplayed as
					// "123.456". Any other non-digit, such as a decimal separator, fails parsing,
					// and the field is reset to the previous value.
					iStartKM = Integer.parseInt(s.toString().replace(String.valueOf(((DecimalFormat) nf).getDecimalFormatSymbols().getGroupingSeparator()), ""));
				} catch (NumberFormatException e) {
					MoRE.writeToLog(LOG_SOURCE + "KM niet geldig: " + s.toString());
				}
				editTextStartKM.setText(nf.format(iStartKM));
				// Moves the caret to the end, since reformatting can change the text length and
				// would otherwise leave the caret in the middle.
				editTextStartKM.setSelection(editTextStartKM.getText().length());
				editTextStartKM.addTextChangedListener(editTextStartKMWatcher);
			} else {
				// An emptied field counts as 0, which the driving dialog then reports as a missing
				// reading.
				iStartKM = 0;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do Nothing
		}
	};

	private TextWatcher editTextEndKMWatcher = new TextWatcher() {
		// Same reformatting as the start-kilometre watcher, applied to the end reading stored in
		// iEndKM.
		public void afterTextChanged(Editable s) {
			if (!s.toString().equalsIgnoreCase("")) {
				editTextEndKM.removeTextChangedListener(editTextEndKMWatcher);
				// A value above Integer.MAX_VALUE keeps the last valid value.
				try {
					iEndKM = Integer.parseInt(s.toString().replace(String.valueOf(((DecimalFormat) nf).getDecimalFormatSymbols().getGroupingSeparator()), ""));
				} catch (NumberFormatException e) {
					MoRE.writeToLog(LOG_SOURCE + "KM niet geldig: " + s.toString());
				}
				editTextEndKM.setText(nf.format(iEndKM));
				editTextEndKM.setSelection(editTextEndKM.getText().length());
				editTextEndKM.addTextChangedListener(editTextEndKMWatcher);
			} else {
				iEndKM = 0;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do Nothing
		}
	};

	private void showUpdateAppDialog(final View v) {
		// Acts only for an update state of 1 or -1 whose install time is still 0. Once
		// SaveInstallDataTask has set InstallDTT, further taps do nothing.
		if (MoRE.AppUpdateInfoHolder.ToBeInstalled == 1 || MoRE.AppUpdateInfoHolder.ToBeInstalled == -1) {
					if (MoRE.AppUpdateInfoHolder.InstallDTT == 0) {
						// The argument is required because doInBackground returns inputString[0]
						// and would throw on an empty argument list.
						new SaveInstallDataTask().execute("");
					}
		}
	}

	private void startMenuItem(View v, int menuItemNr) {
		String currMenuItem = "";
		// A slot outside 1 to 8 leaves the code empty, and the empty code matches no branch below.
		switch (menuItemNr) {
		case 1:
			currMenuItem = MoRE.MainMenuItem1;
			break;
		case 2:
			currMenuItem = MoRE.MainMenuItem2;
			break;
		case 3:
			currMenuItem = MoRE.MainMenuItem3;
			break;
		case 4:
			currMenuItem = MoRE.MainMenuItem4;
			break;
		case 5:
			currMenuItem = MoRE.MainMenuItem5;
			break;
		case 6:
			currMenuItem = MoRE.MainMenuItem6;
			break;
		case 7:
			currMenuItem = MoRE.MainMenuItem7;
			break;
		case 8:
			currMenuItem = MoRE.MainMenuItem8;
			break;
		}
		// The codes are distinct, so at most one branch below acts per click. Request code 6 lets
		// onActivityResult mark the service started or clean up on cancel.
		if (currMenuItem.equalsIgnoreCase("BD")) {
			MoRE.getInstance().clearLogData();
			MoRE.ActivityInfoHolder.ActivityId = "BD";
			Intent service = new Intent();
			service.setClass(MainMenu.this, StartService.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + service.getComponent().getClassName());
			startActivityForResult(service, 6);
		}

		// Request code 11 makes onActivityResult keep or discard the logged data depending on the
		// result.
		if (currMenuItem.equalsIgnoreCase("DS")) {
			MoRE.getInstance().clearLogData();
			MoRE.ActivityInfoHolder.ActivityId = "DS";
			Intent mediaScan = new Intent();
			mediaScan.setClass(MainMenu.this, DocumentScan.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + mediaScan.getComponent().getClassName());
			startActivityForResult(mediaScan, 11);
		}

		if (currMenuItem.equalsIgnoreCase("RD")) {
			// A still-open RD with no trip is reopened without a result callback. Any other open
			// activity leads to the auto-close dialog, the open-activity notice, or the
			// trip-interrupt dialog when a trip is linked.
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
					Intent driving = new Intent();
					driving.setClass(MainMenu.this, Rijden.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + driving.getComponent().getClassName());
					MainMenu.this.startActivity(driving);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.ActivityInfoHolder.canAutoClose)
							showDialogAutoClose(v, "RD");
						else
							showDialogOpenActivity(v);
					} else {
						showDialogInterruptTripAction(v, "RD");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "RD";
				Intent driving = new Intent();
				driving.setClass(MainMenu.this, Rijden.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + driving.getComponent().getClassName());
				MainMenu.this.startActivityForResult(driving, 17);

			}
		}

		// This branch pattern repeats for LO, OK, TK, TA and PZ. An open activity of the same code
		// and no trip reopens its screen; an open RD with RegisterDrivingActivity asks for the end
		// kilometres first; otherwise canAutoClose decides between closing with confirmation and
		// only informing. Starting fresh clears the log data and uses request 17.
		if (currMenuItem.equalsIgnoreCase("LA")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LA")) {
					Intent ladenlossen = new Intent();
					ladenlossen.setClass(MainMenu.this, LadenLossen.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + ladenlossen.getComponent().getClassName());
					// LadenLossen serves both LA and LO; the SCREENCONTEXT extra tells it which
					// one to show.
					ladenlossen.putExtra("SCREENCONTEXT", "LADEN");
					MainMenu.this.startActivityForResult(ladenlossen, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "LA");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "LA");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "LA");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "LA";
				Intent ladenlossen = new Intent();
				ladenlossen.setClass(MainMenu.this, LadenLossen.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + ladenlossen.getComponent().getClassName());
				ladenlossen.putExtra("SCREENCONTEXT", "LADEN");
				MainMenu.this.startActivityForResult(ladenlossen, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("LO")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LO")) {
					Intent ladenlossen = new Intent();
					ladenlossen.setClass(MainMenu.this, LadenLossen.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + ladenlossen.getComponent().getClassName());
					ladenlossen.putExtra("SCREENCONTEXT", "LOSSEN");
					MainMenu.this.startActivityForResult(ladenlossen, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "LO");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "LO");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "LO");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "LO";
				Intent ladenlossen = new Intent();
				ladenlossen.setClass(MainMenu.this, LadenLossen.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + ladenlossen.getComponent().getClassName());
				ladenlossen.putExtra("SCREENCONTEXT", "LOSSEN");
				MainMenu.this.startActivityForResult(ladenlossen, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("OK")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("OK")) {
					Intent omkoppelen = new Intent();
					omkoppelen.setClass(MainMenu.this, Omkoppelen.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + omkoppelen.getComponent().getClassName());
					MainMenu.this.startActivityForResult(omkoppelen, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "OK");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "OK");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "OK");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "OK";
				Intent omkoppelen = new Intent();
				omkoppelen.setClass(MainMenu.this, Omkoppelen.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + omkoppelen.getComponent().getClassName());
				MainMenu.this.startActivityForResult(omkoppelen, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("TK")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TK")) {
					Intent tolkosten = new Intent();
					tolkosten.setClass(MainMenu.this, Tolkosten.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + tolkosten.getComponent().getClassName());
					MainMenu.this.startActivityForResult(tolkosten, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "TK");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "TK");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "TK");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "TK";
				Intent tolkosten = new Intent();
				tolkosten.setClass(MainMenu.this, Tolkosten.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + tolkosten.getComponent().getClassName());
				MainMenu.this.startActivityForResult(tolkosten, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("OV")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				// Any open activity whose code is not one of the fixed codes counts as an open
				// "other" activity and is reopened with an empty FIXEDACTIVITYID.
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("BD")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("ED")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LA")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("LO")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("PZ")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("OK")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TK")
						&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TA")) {
					Intent other = new Intent();
					other.setClass(MainMenu.this, OtherAct.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + other.getComponent().getClassName());
					other.putExtra("FIXEDACTIVITYID", "");
					MainMenu.this.startActivityForResult(other, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "OT");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "OT");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "OT");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				// The menu code is OV but the activity is recorded as OT, and OT is also what the
				// close dialogs pass on to StartNextActivity.
				MoRE.ActivityInfoHolder.ActivityId = "OT";
				Intent other = new Intent();
				other.setClass(MainMenu.this, OtherAct.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + other.getComponent().getClassName());
				other.putExtra("FIXEDACTIVITYID", "");
				MainMenu.this.startActivityForResult(other, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("TA")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("TA")) {
					Intent tanken = new Intent();
					tanken.setClass(MainMenu.this, Fueling.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + tanken.getComponent().getClassName());
					MainMenu.this.startActivityForResult(tanken, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "TA");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "TA");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "TA");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "TA";
				Intent tanken = new Intent();
				tanken.setClass(MainMenu.this, Fueling.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + tanken.getComponent().getClassName());
				MainMenu.this.startActivityForResult(tanken, 17);
			}
		}

		if (currMenuItem.equalsIgnoreCase("PZ")) {
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("PZ")) {
					Intent pauze = new Intent();
					pauze.setClass(MainMenu.this, BreakAct.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + pauze.getComponent().getClassName());
					MainMenu.this.startActivityForResult(pauze, 17);
				} else {
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
						if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
							showDialogRijden(false, "PZ");
						} else {
							if (MoRE.ActivityInfoHolder.canAutoClose)
								showDialogAutoClose(v, "PZ");
							else
								showDialogOpenActivity(v);
						}
					} else {
						showDialogInterruptTripAction(v, "PZ");
					}
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "PZ";
				Intent pauze = new Intent();
				pauze.setClass(MainMenu.this, BreakAct.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + pauze.getComponent().getClassName());
				MainMenu.this.startActivityForResult(pauze, 17);
			}
		}

		// The trip overview is opened without a licence, service or open-activity check beyond the
		// caller's licence test, and no result is awaited.
		if (currMenuItem.equalsIgnoreCase("RT")) {
			MoRE.getInstance().clearLogData();
			Intent tripOverview = new Intent();
			tripOverview.setClass(MainMenu.this, TripOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + tripOverview.getComponent().getClassName());
			MainMenu.this.startActivity(tripOverview);
		}

		if (currMenuItem.equalsIgnoreCase("ED")) {
			// ED never reopens an activity: any open one must be closed through a dialog first.
			// Otherwise request code 7 leads to the service being marked stopped and the exit flow
			// starting.
			if (MoRE.getInstance().getUnfinishedActivity() == true) {
				if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
					if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
						showDialogRijden(false, "ED");
					} else {
						if (MoRE.ActivityInfoHolder.canAutoClose)
							showDialogAutoClose(v, "ED");
						else
							showDialogOpenActivity(v);
					}
				} else {
					showDialogInterruptTripAction(v, "ED");
				}
			} else {
				MoRE.getInstance().clearLogData();
				MoRE.ActivityInfoHolder.ActivityId = "ED";
				Intent stopService = new Intent();
				stopService.setClass(this, EndService.class);
				MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + stopService.getComponent().getClassName());
				MainMenu.this.startActivityForResult(stopService, 7);
			}
		}
		// Any other non-empty code is treated as a configured activity, but only when
		// getPDAActivityDescription returns a non-empty description for it; otherwise the click
		// does nothing.
		if (currMenuItem.isEmpty() == false && (!currMenuItem.equalsIgnoreCase("BD") && !currMenuItem.equalsIgnoreCase("DS")
				&& !currMenuItem.equalsIgnoreCase("RD") && !currMenuItem.equalsIgnoreCase("LA") && !currMenuItem.equalsIgnoreCase("LO")
				&& !currMenuItem.equalsIgnoreCase("OV") && !currMenuItem.equalsIgnoreCase("TA") && !currMenuItem.equalsIgnoreCase("PZ")
				&& !currMenuItem.equalsIgnoreCase("RT") && !currMenuItem.equalsIgnoreCase("OK") && !currMenuItem.equalsIgnoreCase("TK") && !currMenuItem.equalsIgnoreCase("ED"))) {
			if (MoRE.getInstance().getPDAActivityDescription(null, currMenuItem).isEmpty() == false) {

				if (MoRE.getInstance().getUnfinishedActivity() == true) {
					// Unlike OV, a configured code reopens only an open activity with exactly the
					// same code, passing that code as FIXEDACTIVITYID.
					if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true
							&& MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase(currMenuItem)) {
						Intent other = new Intent();
						other.setClass(MainMenu.this, OtherAct.class);
						MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + other.getComponent().getClassName());
						other.putExtra("FIXEDACTIVITYID", currMenuItem);
						MainMenu.this.startActivityForResult(other, 17);
					} else {
						if (MoRE.ActivityInfoHolder.TripId.isEmpty() == true) {
							if (MoRE.RegisterDrivingActivity && MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
								showDialogRijden(false, currMenuItem);
							} else {
								if (MoRE.ActivityInfoHolder.canAutoClose)
									showDialogAutoClose(v, currMenuItem);
								else
									showDialogOpenActivity(v);
							}
						} else {
							showDialogInterruptTripAction(v, currMenuItem);
						}
					}
				} else {
					MoRE.getInstance().clearLogData();
					MoRE.ActivityInfoHolder.ActivityId = currMenuItem;
					Intent other = new Intent();
					other.setClass(MainMenu.this, OtherAct.class);
					MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + other.getComponent().getClassName());
					other.putExtra("FIXEDACTIVITYID", currMenuItem);
					MainMenu.this.startActivityForResult(other, 17);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For requests 6, 7 and 11, a cancel removes files and clears the pending log data; any
		// other result stores it.
		if (requestCode == 6) {
			if (resultCode == RESULT_CANCELED) {
				MoRE.getInstance().removeFiles();
				MoRE.getInstance().clearLogData();
			} else {
				// returns data
				MoRE.ServiceStarted = true;
				MoRE.getInstance().updateAppVars("BD");
				MoRE.getInstance().storeActLogData();
				// The menu is rebuilt because ServiceStarted now disables BD and enables the
				// buttons that require a started service.
				buildMenu();
			}
		}

		if (requestCode == 11) {
			if (resultCode == RESULT_CANCELED) {
				MoRE.getInstance().removeFiles();
				MoRE.getInstance().clearLogData();
			} else {
				MoRE.getInstance().storeActLogData();
			}
		}

		if (requestCode == 7) {
			if (resultCode == RESULT_CANCELED) {
				MoRE.getInstance().removeFiles();
				MoRE.getInstance().clearLogData();
			} else {
				// returns data
				MoRE.ServiceStarted = false;
				MoRE.getInstance().updateAppVars("ED");
				MoRE.getInstance().storeActLogData();
				// After the service end is stored, the exit confirmation is shown with the saved
				// context.
				ExitMoRE(UIContext);
			}
		}

		if (requestCode == 12) {
			if (!MoRE.Language.equalsIgnoreCase(orgLanguage)) {
				screenRefresh = true;
				// The whole screen is rebuilt so every resource string is reloaded in the new
				// language.
				onCreate(null);
			}
		}
		// Only with RegisterDrivingActivity set and after a non-RD activity has finished, the
		// driver is asked whether to start driving. For example, after LA closes with finished
		// true, the prompt appears.
		if ((requestCode == 17) && MoRE.RegisterDrivingActivity == true && !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")
				&& !MoRE.ActivityInfoHolder.ActivityId.equalsIgnoreCase("") && MoRE.ActivityInfoHolder.finished) {
			StartRijdenJaNee();
		}
	}

	public void StartRijdenJaNee() {
		Dialog dialog = new AlertDialog.Builder(UIContext).setIcon(R.drawable.alert_question).setTitle(R.string.dialog_title_StartRijden)
				.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A "yes" opens the kilometre dialog in start mode; the empty
						// next-activity code is not used in that mode.
						showDialogRijden(true, "");
					}
				}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
		// The title and buttons exist only after show, so their text size can be set only from
		// here on.
		TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		AlertDialog alert = (AlertDialog) dialog;
		Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	/**
	 * Three cases: records pending while offline warn and exit on yes; records pending while
	 * online offer to send them first; nothing pending asks a plain exit question.
	 */
	public void ExitMoRE(Context pContext) {
		String stringText = "";
		int numOfRecordsToBeSend = MoRE.getInstance().getNumOfRecordsToBeSend();
		if (numOfRecordsToBeSend > 0) {
			if (!MoRE.getInstance().isConnectedToInternet()) {
				// The placeholder is replaced by the pending count; for 3 records "__TOBESEND__"
				// becomes "3".
				stringText = MoRE.res.getString(R.string.dialog_text_EindeMoRE1).replaceAll("__TOBESEND__", Integer.toString(numOfRecordsToBeSend));
				final String localString = stringText;
				Dialog dialog = new AlertDialog.Builder(pContext).setIcon(R.drawable.alert_warning).setTitle(R.string.dialog_title_EindeMoRE).setMessage(localString)
						.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finishMainMenu();
							}
						}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				dialog.show();
				TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
				tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
				tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				AlertDialog alert = (AlertDialog) dialog;
				Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
				noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			} else {
				stringText = MoRE.res.getString(R.string.dialog_text_EindeMoRE2).replaceAll("__TOBESEND__", Integer.toString(numOfRecordsToBeSend));
				final String localString = stringText;
				final int iNumOfRecordsToBeSend = numOfRecordsToBeSend;
				final Context localpContext = pContext;
				Dialog dialog = new AlertDialog.Builder(pContext).setIcon(R.drawable.alert_warning).setTitle(R.string.dialog_title_EindeMoRE).setMessage(localString)
						.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// not the serial executor: the send that sendNow starts runs there and must not wait for this loop
								new CheckSendQueue(localpContext, iNumOfRecordsToBeSend, MainMenu.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining the send exits at once; the pending records are left
								// for a later session.
								finishMainMenu();
							}
						}).create();
				dialog.show();
				TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
				tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
				tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				AlertDialog alert = (AlertDialog) dialog;

				Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

				Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
				noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
			}
		} else {
			Dialog dialog = new AlertDialog.Builder(pContext).setIcon(R.drawable.alert_warning).setTitle(R.string.dialog_title_EindeMoRE)
					.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finishMainMenu();
						}
					}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.show();
			TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
			tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

			AlertDialog alert = (AlertDialog) dialog;
			Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

			Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
		}
	}

	private void buildMenu() {
		String text ;
		Button button ;
		// Each slot's button is looked up again by id and labelled and enabled by its code. For
		// example, with ModuleDagstaat true and ServiceStarted false, BD is enabled and LA, RD and
		// ED are disabled.
		for (int menuItem = 1; menuItem <= 8; menuItem++) {
			text = "";
			button = null;
			switch (menuItem) {
			case 1:
				text = MoRE.MainMenuItem1;
				button = (Button) findViewById(R.id.buttonMenuItem1);
				break;
			case 2:
				text = MoRE.MainMenuItem2;
				button = (Button) findViewById(R.id.buttonMenuItem2);
				break;
			case 3:
				text = MoRE.MainMenuItem3;
				button = (Button) findViewById(R.id.buttonMenuItem3);
				break;
			case 4:
				text = MoRE.MainMenuItem4;
				button = (Button) findViewById(R.id.buttonMenuItem4);
				break;
			case 5:
				text = MoRE.MainMenuItem5;
				button = (Button) findViewById(R.id.buttonMenuItem5);
				break;
			case 6:
				text = MoRE.MainMenuItem6;
				button = (Button) findViewById(R.id.buttonMenuItem6);
				break;
			case 7:
				text = MoRE.MainMenuItem7;
				button = (Button) findViewById(R.id.buttonMenuItem7);
				break;
			case 8:
				text = MoRE.MainMenuItem8;
				button = (Button) findViewById(R.id.buttonMenuItem8);
				break;
			}
			if (text.equalsIgnoreCase("BD")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && !MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_BeginDienst));
				}
			}

			if (text.equalsIgnoreCase("RD")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.screen_Rijden));
				}
			}

			if (text.equalsIgnoreCase("DS")) {
				if (button != null) {
					// The document-scan button depends only on the media module, not on the
					// service state.
					button.setEnabled((MoRE.ModuleMedia));
					button.setText(MoRE.res.getString(R.string.button_DocScan));
				}
			}

			if (text.equalsIgnoreCase("LA")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Laden));
				}
			}

			if (text.equalsIgnoreCase("LO")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Lossen));
				}
			}

			if (text.equalsIgnoreCase("OV")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Overig));
				}
			}

			if (text.equalsIgnoreCase("TA")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Tanken));
				}
			}

			if (text.equalsIgnoreCase("PZ")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Pauze));
				}
			}

			if (text.equalsIgnoreCase("RT")) {
				if (button != null) {
					// The trips button is always enabled.
					button.setEnabled(true);
					button.setText(MoRE.res.getString(R.string.button_Ritten));
				}
			}

			if (text.equalsIgnoreCase("OK")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.screen_Omkoppelen));
				}
			}

			if (text.equalsIgnoreCase("TK")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_Tolkosten));
				}
			}

			if (text.equalsIgnoreCase("ED")) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.res.getString(R.string.button_EindeDienst));
				}
			}

			// A configured code gets its label from getPDAActivityDescription and is enabled under
			// the same rule as the fixed activity codes.
			if (text.isEmpty() == false
					&& (!text.equalsIgnoreCase("BD") && !text.equalsIgnoreCase("RD") && !text.equalsIgnoreCase("DS") && !text.equalsIgnoreCase("LA") && !text
							.equalsIgnoreCase("LO") && !text.equalsIgnoreCase("OV")
							&& !text.equalsIgnoreCase("TA") && !text.equalsIgnoreCase("PZ") && !text.equalsIgnoreCase("RT") && !text.equalsIgnoreCase("OK")
							&& !text.equalsIgnoreCase("TK") && !text.equalsIgnoreCase("ED"))) {
				if (button != null) {
					button.setEnabled((MoRE.ModuleDagstaat && MoRE.ServiceStarted));
					button.setText(MoRE.getInstance().getPDAActivityDescription(null, text));
				}
			}

			// An empty slot is shown blank and disabled.
			if (text.equalsIgnoreCase("")) {
				if (button != null) {
					button.setEnabled(false);
					button.setText("");
				}

			}
		}
	}

	/**
	 * Runs on the poll's background thread. It returns false when the service is not bound, and on
	 * a RemoteException it logs, asks for the service to be rebound and returns false.
	 */
	private boolean getConnectionStatus() {
		boolean returnStatus = false;
		try {
			if (MoRE.processTasksServiceBound && MoRE.processTasksService != null) {
				returnStatus = MoRE.processTasksService.getConnectStatus();
			}
		} catch (RemoteException re) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan connectie status niet opvragen:" + re.getMessage());
			MoRE.getInstance().bindServiceProcessTask();
		}
		return returnStatus;
	}

	public class statusTimerTask extends TimerTask {
		@Override
		public void run() {
			// The Timer thread only posts here; starting the AsyncTask and touching views is left
			// to the UI thread through the handler.
			handler.post(runnable);
		}

		private Runnable runnable = new Runnable() {
			public void run() {
				// The previous poll is cancelled first, so AsyncTask skips its onPostExecute and
				// an old result can't overwrite a newer one.
				if (statTask != null) {
					statTask.cancel(true);
				}
				statTask = null;
				statTask = new statusAsyncTask();
				statTask.execute();
			}
		};
	}

	/**
	 * Carries one poll's results from the background thread to onPostExecute; defaults of GPS 0,
	 * no connection and 0 to send are what the screen shows if a check throws.
	 */
	public class statusResults {
		private int gpsStatus = 0;
		private boolean conStatus = false;
		private int ToBeSendStatus = 0;
		private int licStatus = 1;

		public statusResults() {
			super();
		}

		public int getgpsStatus() {
			return gpsStatus;
		}

		public void setgpsStatus(int gpsStatus) {
			this.gpsStatus = gpsStatus;
		}

		public boolean getconStatus() {
			return conStatus;
		}

		public void setconStatus(boolean conStatus) {
			this.conStatus = conStatus;
		}

		public int getToBeSendStatus() {
			return ToBeSendStatus;
		}

		public void setToBeSendStatus(int pToBeSendStatus) {
			this.ToBeSendStatus = pToBeSendStatus;
		}

		public int getlicStatus() {
			// The licence state is recomputed from LicenseBlocked on every read: blocked gives 1,
			// otherwise 0, so any value given to setlicStatus is overwritten.
			if (MoRE.LicenseInfoHolder.LicenseBlocked == true) {
				this.licStatus = 1;
			} else {
				this.licStatus = 0;
			}
			return licStatus;
		}

		public void setlicStatus(int pLicStatus) {
			this.licStatus = pLicStatus;
		}
	}

	private class statusAsyncTask extends AsyncTask<Integer, Integer, statusResults> {
		@Override
		protected statusResults doInBackground(Integer... params) {
			statusResults results = new statusResults();
			try {
				// check for a new app version
				if (MoRE.AppUpdateInfoHolder.ToBeDownloaded == 0 && MoRE.AppUpdateInfoHolder.ToBeInstalled == 0) {
					MoRE.getInstance().getLastAppUpdateInfo();
				}

				// schedule new app download if needed
				if (MainMenu.this.downloadManager != null) {
					checkToBeStartedAppUpdateDownload();
				}

				MoRE.checkAlive();
				MoRE.mBerichtenService.checkAlive();
				results.setconStatus(getConnectionStatus());
				results.setgpsStatus(MoRE.getInstance().getGPSStatus());
				results.setToBeSendStatus(MoRE.getInstance().getNumOfRecordsToBeSend());
				return results;

			} catch (Exception e) {
				MoRE.writeToLog(LOG_SOURCE+ "[" + Thread.currentThread().getId()+ "]: Kan background checks niet doen:" + e.getMessage());
				MoRE.getInstance().bindServiceProcessTask();
				MoRE.getInstance().bindServiceGPSCapture();
				MoRE.getInstance().bindServiceBerichtenOverlay();
				return results;
			}
		}

		protected void onPostExecute(final statusResults pResults) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
			MainMenu.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (currLICStatus != pResults.getlicStatus()) {
							currLICStatus = pResults.getlicStatus();
							// Only 0 and 1 have images; getlicStatus never returns other values.
							switch (currLICStatus) {
							case 0:
								licStatImage.setBackgroundResource(R.drawable.license_ok);
								break;
							case 1:
								licStatImage.setBackgroundResource(R.drawable.license_nok);
								break;
							}
						}

						if (currCONStatus != pResults.getconStatus()) {
							currCONStatus = pResults.getconStatus();
							if (currCONStatus) {
								conStatImage.setBackgroundResource(R.drawable.connected);
							} else {
								conStatImage.setBackgroundResource(R.drawable.disconnected);
							}
						}

						if (currGPSStatus != pResults.getgpsStatus()) {
							currGPSStatus = pResults.getgpsStatus();
							// Statuses 0 to 5 map to gps0 to gps5; any other value is stored but
							// leaves the previous image shown.
							if (currGPSStatus == 0) {
								gpsStatImage.setBackgroundResource(R.drawable.gps0);
							}
							if (currGPSStatus == 1) {
								gpsStatImage.setBackgroundResource(R.drawable.gps1);
							}
							if (currGPSStatus == 2) {
								gpsStatImage.setBackgroundResource(R.drawable.gps2);
							}
							if (currGPSStatus == 3) {
								gpsStatImage.setBackgroundResource(R.drawable.gps3);
							}
							if (currGPSStatus == 4) {
								gpsStatImage.setBackgroundResource(R.drawable.gps4);
							}
							if (currGPSStatus == 5) {
								gpsStatImage.setBackgroundResource(R.drawable.gps5);
							}
						}

						if (currToBeSendStatus != pResults.getToBeSendStatus()) {
							currToBeSendStatus = pResults.getToBeSendStatus();
							// A positive count shows the outbox image with the number beside it,
							// and 0 hides the number again.
							if (currToBeSendStatus > 0) {
								ToBeSendImage.setBackgroundResource(R.drawable.outbox);
								textViewToBeSend.setVisibility(View.VISIBLE);
								textViewToBeSend.setText(String.valueOf(currToBeSendStatus));
							} else {
								ToBeSendImage.setBackgroundResource(R.drawable.noplanning);
								textViewToBeSend.setVisibility(View.INVISIBLE);
							}
						}

						// A configuration change by another part of the app, such as a new menu
						// code in any slot, is taken in on the next poll and rebuilds the menu.
						if ((currModuleDagstaat != MoRE.ModuleDagstaat) || (!currMenuItem1.equalsIgnoreCase(MoRE.MainMenuItem1))
								|| (!currMenuItem2.equalsIgnoreCase(MoRE.MainMenuItem2)) || (!currMenuItem3.equalsIgnoreCase(MoRE.MainMenuItem3))
								|| (!currMenuItem4.equalsIgnoreCase(MoRE.MainMenuItem4)) || (!currMenuItem5.equalsIgnoreCase(MoRE.MainMenuItem5))
								|| (!currMenuItem6.equalsIgnoreCase(MoRE.MainMenuItem6)) || (!currMenuItem7.equalsIgnoreCase(MoRE.MainMenuItem7))
								|| (!currMenuItem8.equalsIgnoreCase(MoRE.MainMenuItem8))) {
							currModuleDagstaat = MoRE.ModuleDagstaat;
							currMenuItem1 = MoRE.MainMenuItem1;
							currMenuItem2 = MoRE.MainMenuItem2;
							currMenuItem3 = MoRE.MainMenuItem3;
							currMenuItem4 = MoRE.MainMenuItem4;
							currMenuItem5 = MoRE.MainMenuItem5;
							currMenuItem6 = MoRE.MainMenuItem6;
							currMenuItem7 = MoRE.MainMenuItem7;
							currMenuItem8 = MoRE.MainMenuItem8;
							buildMenu();
						}
						// Called on each poll so the update animation and button follow changes
						// such as a download finishing.
						setToBeUpdatedAnimation();
					} catch (Exception e) {
						MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan geen image zetten:" + e.getMessage());
					}
				}
			});
		}
	}

	public void finishMainMenu() {
		// Shutdown order: stop the running poll, persist preferences, stop the Timer so no new
		// poll starts, then stop the app and close this screen.
		if (statTask != null) {
			statTask.cancel(true);
		}

		saveMoREPreferences();
		MoRE.writeToLog(LOG_SOURCE + "User aktie stop");
		if (statTimer != null) {
			statTimer.cancel();
			statTimer.purge();
			statTimer = null;
		}
		MoRE.getInstance().stopMoRE(true);

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish NONE");
		finish();
	}

	public void showInfoScreen() {

		// setHTMLInfo runs first so the tag and value strings used to fill the HTML page are
		// current.
		MoRE.setHTMLInfo();

		Intent infoHTMLIntent = new Intent();
		infoHTMLIntent.setClass(MainMenu.this, InfoScreen.class);
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + infoHTMLIntent.getComponent().getClassName());
		// The page file name is the lower-cased language code followed by MoRE.htmlfileName, and
		// it is opened through a file URL.
		infoHTMLIntent.putExtra("PAGEURL", "file:///" + MoRE.getInstance().createContentHTMLFile(MoRE.Language.toLowerCase() + MoRE.htmlfileName, MoRE.tagsString, MoRE.valuesString));
		infoHTMLIntent.putExtra("BUTTONTYPE", "TERUG");
		MainMenu.this.startActivityForResult(infoHTMLIntent, 13);
	}

	public void showDialogOpenActivity(final View v) {
		String dialogText;
		// Without a trip, the message names the open activity and its start; with one, it also
		// names the trip and the sequence number of the trip action in its plan.
		if (MoRE.ActivityInfoHolder.TripId.isEmpty()) {
			dialogText = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle2);
		} else {
			dialogText = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle3);
			dialogText = dialogText.replaceAll("__TRIPID__", MoRE.ActivityInfoHolder.TripId);

			int iTripActionSequence = 0;

			iTripActionSequence = MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId,
					MoRE.ActivityInfoHolder.TripActionId);

			dialogText = dialogText.replaceAll("__SEQNR__", Integer.toString(iTripActionSequence));
		}
		dialogText = dialogText.replaceAll("__ACTIVITY__", MoRE.ActivityInfoHolder.Activity);
		dialogText = dialogText.replaceAll("__STARTDTT__", MoRE.ActivityInfoHolder.StartDate + " " + MoRE.ActivityInfoHolder.StartTime);
		cs = new String(dialogText);
		// Information only: the single OK button closes the dialog and nothing is changed.
		Dialog dialog = new AlertDialog.Builder(v.getContext()).setMessage(cs).setIcon(R.drawable.alert_error)
				.setTitle(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle)).setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();

		dialog.show();
		TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
		tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		AlertDialog alert = (AlertDialog) dialog;
		Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void showDialogAutoClose(final View v, final String nextActivityId) {
		Text = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle1);
		Text = Text.replaceAll("__ACTIVITY__", MoRE.ActivityInfoHolder.Activity);
		Text = Text.replaceAll("__STARTDTT__", MoRE.ActivityInfoHolder.StartDate + " " + MoRE.ActivityInfoHolder.StartTime);
		cs = new String(Text);
		Dialog dialog = new AlertDialog.Builder(v.getContext()).setMessage(cs).setIcon(R.drawable.alert_question).setTitle(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle))
				.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The current activity is closed and stored before StartNextActivity
						// overwrites ActivityId with the next code.
						CloseCurrentAct();
						StartNextActivity(nextActivityId);
					}
				}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
		TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
		tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		AlertDialog alert = (AlertDialog) dialog;
		Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void showDialogInterruptTripAction(final View v, final String nextActivityId) {
		if (MoRE.ActivityInfoHolder.TripId.isEmpty()) {
			Text = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle2);
		} else {
			Text = MoRE.res.getString(R.string.dialog_text_ActiviteitenControle3);
			Text = Text.replaceAll("__TRIPID__", MoRE.ActivityInfoHolder.TripId);

			int iTripActionSequence = 0;

			iTripActionSequence = MoRE.getInstance().getTripActionPlanSequence(MoRE.ActivityInfoHolder.DataSourceCode, MoRE.ActivityInfoHolder.TripId,
					MoRE.ActivityInfoHolder.TripActionId);

			Text = Text.replaceAll("__SEQNR__", Integer.toString(iTripActionSequence));
		}
		Text = Text.replaceAll("__ACTIVITY__", MoRE.ActivityInfoHolder.Activity);
		Text = Text.replaceAll("__STARTDTT__", MoRE.ActivityInfoHolder.StartDate + " " + MoRE.ActivityInfoHolder.StartTime);
		cs = new String(Text);
		Dialog dialog = new AlertDialog.Builder(v.getContext()).setMessage(cs).setIcon(R.drawable.alert_question).setTitle(MoRE.res.getString(R.string.dialog_title_ActiviteitenControle))
				.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The trip-linked close also creates a follow-up record and relinks the
						// trip action to it before the next activity starts.
						CloseCurrentActTripRelated();
						StartNextActivity(nextActivityId);
					}
				}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
		TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
		tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
		tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		AlertDialog alert = (AlertDialog) dialog;
		Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

		Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	public void showDialogRijden(boolean StartDriving, final String nextActivityId) {
		// StartDriving is true when a new drive starts and asks only for the start reading; false
		// closes a running drive and asks for both readings.
		final Dialog dialogRijden = new Dialog(UIContext);
		dialogRijden.setContentView(R.layout.rijden_dialog);
		if (StartDriving) {
			dialogRijden.setTitle(MoRE.res.getString(R.string.dialog_title_StartMetRijden));
		} else {
			dialogRijden.setTitle(MoRE.res.getString(R.string.dialog_title_RijdenKM));
		}
		dialogRijden.getWindow().setBackgroundDrawableResource(R.color.more_blue);

		tableRowAantalEndKm = (TableRow) dialogRijden.findViewById(R.id.tableRowAantalEndKm);
		editTextStartKM = (EditText) dialogRijden.findViewById(R.id.editTextStartKm);
		editTextEndKM = (EditText) dialogRijden.findViewById(R.id.editTextEndKm);

		if (StartDriving) {
			tableRowAantalEndKm.setVisibility(View.GONE);
			// In start mode the start reading is prefilled from MoRE.LocalParKm; in close mode
			// both readings come from the open activity.
			iStartKM = MoRE.LocalParKm;
		} else {
			iStartKM = MoRE.ActivityInfoHolder.StartKm;
			iEndKM = MoRE.ActivityInfoHolder.EndKm;
			editTextEndKM.requestFocus();
		}

		// Only non-zero readings are prefilled, so an unknown reading leaves the field empty
		// rather than showing 0.
		if (iStartKM != 0) {
			editTextStartKM.setText(nf.format(iStartKM));
			editTextStartKM.setSelection(editTextStartKM.getText().length());
		}
		if (iEndKM != 0) {
			editTextEndKM.setText(nf.format(iEndKM));
			editTextEndKM.setSelection(editTextEndKM.getText().length());
		}
		// The watchers act on the editTextStartKM and editTextEndKM fields, which now point at
		// this dialog's fields.
		editTextStartKM.addTextChangedListener(editTextStartKMWatcher);
		editTextEndKM.addTextChangedListener(editTextEndKMWatcher);

		Button cancelButton = (Button) dialogRijden.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(editTextStartKM);
				hideKeyboard(editTextEndKM);
				dialogRijden.dismiss();
			}
		});
		Button oKButton = (Button) dialogRijden.findViewById(R.id.buttonOK);
		oKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String dialogErrorMessage = "";
				boolean dialogError = false;

				// If both readings are 0 in close mode, the end-reading message replaces the
				// start-reading one, so only the last failed check is shown.
				if (iStartKM == 0) {
					dialogErrorMessage = MoRE.res.getString(R.string.dialog_title_BeginKMVerplicht);
					dialogError = true;
				}

				if (StartDriving == false) {
					if (iEndKM == 0) {
						dialogErrorMessage = MoRE.res.getString(R.string.dialog_title_EindKMVerplicht);
						dialogError = true;
					}
				}

				if (dialogError == true) {
					String stringText = new String(dialogErrorMessage);
					Dialog dialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(stringText)
							.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					dialog.show();
					TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
					tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
					AlertDialog alert = (AlertDialog) dialog;
					Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
				} else {
					if (StartDriving == false) {
						// A lower end reading than the start reading is refused outright; for
						// example start 120400 and end 120300 shows an error and keeps the dialog
						// open.
						if (iEndKM < iStartKM) {
							Dialog dialog = new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.alert_error).setTitle(R.string.dialog_title_EindKMKleinerBegin)
									.setPositiveButton(R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create();
							dialog.show();
							TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
							tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
							AlertDialog alert = (AlertDialog) dialog;
							Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
							yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
						} else {
							// A start reading below the last known reading needs confirmation. For
							// example, with LocalParKm 120500 and a start of 120400, the driver
							// must confirm before the drive is closed.
							if (iStartKM < MoRE.LocalParKm) {
								String stringText = MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current", nf.format(iStartKM)).replaceAll("km_prev", nf.format(MoRE.LocalParKm))
										.replaceAll("__TRUCKID__", MoRE.TruckId);

								String localString = new String(stringText);
								Dialog dialog = new AlertDialog.Builder(v.getContext()).setMessage(localString).setIcon(R.drawable.alert_question).setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
										.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												if (StartDriving) {
													MoRE.getInstance().clearActivityInfoHolder();
													MoRE.ActivityInfoHolder.StartKm = iStartKM;
													CreateNewDrivingAct();
												} else {
													MoRE.ActivityInfoHolder.StartKm = iStartKM;
													MoRE.ActivityInfoHolder.EndKm = iEndKM;
													// Km is set to the end reading itself, not to the
													// difference between end and start.
													MoRE.ActivityInfoHolder.Km = iEndKM;
													CloseCurrentAct();
													// The RD app variables are updated after the close
													// is stored and before the next activity starts.
													MoRE.getInstance().updateAppVars("RD");
													StartNextActivity(nextActivityId);
												}
												hideKeyboard(editTextStartKM);
												hideKeyboard(editTextEndKM);
												dialogRijden.dismiss();
											}
										}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).create();
								dialog.show();
								TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
								tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
								TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
								tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

								AlertDialog alert = (AlertDialog) dialog;
								Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
								yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

								Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
								noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

							} else {
								if (StartDriving) {
									MoRE.getInstance().clearActivityInfoHolder();
									MoRE.ActivityInfoHolder.StartKm = iStartKM;
									CreateNewDrivingAct();
								} else {
									MoRE.ActivityInfoHolder.StartKm = iStartKM;
									MoRE.ActivityInfoHolder.EndKm = iEndKM;
									MoRE.ActivityInfoHolder.Km = iEndKM;
									CloseCurrentAct();
									MoRE.getInstance().updateAppVars("RD");
									StartNextActivity(nextActivityId);
								}
								hideKeyboard(editTextStartKM);
								hideKeyboard(editTextEndKM);
								dialogRijden.dismiss();
							}
						}
					} else // Start Driving Activity
					{
						// Start mode applies the same check against LocalParKm before the new
						// driving record is created.
						if (iStartKM < MoRE.LocalParKm) {
							String stringText = MoRE.res.getString(R.string.dialog_text_KMControle).replaceAll("km_current", nf.format(iStartKM)).replaceAll("km_prev", nf.format(MoRE.LocalParKm))
									.replaceAll("__TRUCKID__", MoRE.TruckId);

							String localString = new String(stringText);
							Dialog dialog = new AlertDialog.Builder(v.getContext()).setMessage(localString).setIcon(R.drawable.alert_question).setTitle(MoRE.res.getString(R.string.dialog_title_KMControle))
									.setPositiveButton(R.string.dialog_button_Ja, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											if (StartDriving) {
												MoRE.getInstance().clearActivityInfoHolder();
												MoRE.ActivityInfoHolder.StartKm = iStartKM;
												CreateNewDrivingAct();
											} else {
												MoRE.ActivityInfoHolder.StartKm = iStartKM;
												MoRE.ActivityInfoHolder.EndKm = iEndKM;
												MoRE.ActivityInfoHolder.Km = iEndKM;
												CloseCurrentAct();
												MoRE.getInstance().updateAppVars("RD");
												StartNextActivity(nextActivityId);
											}
											hideKeyboard(editTextStartKM);
											hideKeyboard(editTextEndKM);
											dialogRijden.dismiss();
										}
									}).setNegativeButton(R.string.dialog_button_Nee, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).create();
							dialog.show();
							TextView tvAlertTitle = (TextView) dialog.findViewById(MoRE.res.getIdentifier("alertTitle", "id", "android"));
							tvAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
							TextView tvAlertMessage = (TextView) dialog.findViewById(android.R.id.message);
							tvAlertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

							AlertDialog alert = (AlertDialog) dialog;
							Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
							yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

							Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
							noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));

						} else {
							if (StartDriving) {
								// The holder is cleared before the start reading is set, so
								// nothing from the previous activity carries over into the new
								// driving record.
								MoRE.getInstance().clearActivityInfoHolder();
								MoRE.ActivityInfoHolder.StartKm = iStartKM;
								CreateNewDrivingAct();
							} else {
								MoRE.ActivityInfoHolder.StartKm = iStartKM;
								MoRE.ActivityInfoHolder.EndKm = iEndKM;
								MoRE.ActivityInfoHolder.Km = iEndKM;
								CloseCurrentAct();
								MoRE.getInstance().updateAppVars("RD");
								StartNextActivity(nextActivityId);
							}
							hideKeyboard(editTextStartKM);
							hideKeyboard(editTextEndKM);
							dialogRijden.dismiss();
						}

					}

				}
			}
		});
		dialogRijden.show();
		// The title view is looked up only after show, when the dialog's views exist.
		TextView customTitle = (TextView) dialogRijden.findViewById(MoRE.res.getIdentifier("title", "id", "android"));
		customTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MoRE.res.getDimension(R.dimen.field_lbl_text));
	}

	private void StartNextActivity(String nextActivityId) {

		// The log data is cleared and ActivityId set before the screen starts, so the new screen
		// begins with only this code.
		MoRE.getInstance().clearLogData();
		MoRE.ActivityInfoHolder.ActivityId = nextActivityId;

		Intent activity = new Intent();
		if (nextActivityId.equalsIgnoreCase("RD")) {
			activity.setClass(MainMenu.this, Rijden.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			MainMenu.this.startActivity(activity);
		}

		if ((nextActivityId.equalsIgnoreCase("LA")) || (nextActivityId.equalsIgnoreCase("LO"))) {
			activity.setClass(MainMenu.this, LadenLossen.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			if (nextActivityId.equalsIgnoreCase("LA")) {
				activity.putExtra("SCREENCONTEXT", "LADEN");
			}
			if (nextActivityId.equalsIgnoreCase("LO")) {
				activity.putExtra("SCREENCONTEXT", "LOSSEN");
			}
			MainMenu.this.startActivity(activity);
		}

		// Only ED awaits a result (request 7), so ending the service can lead on to the exit flow;
		// the other screens start without a result.
		if (nextActivityId.equalsIgnoreCase("ED")) {
			activity.setClass(this, EndService.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			MainMenu.this.startActivityForResult(activity, 7);
		}

		if (nextActivityId.equalsIgnoreCase("OT")) {
			activity.setClass(MainMenu.this, OtherAct.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			activity.putExtra("FIXEDACTIVITYID", "");
			MainMenu.this.startActivity(activity);
		}

		if (nextActivityId.equalsIgnoreCase("TA")) {
			activity.setClass(MainMenu.this, Fueling.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			MainMenu.this.startActivity(activity);
		}

		if (nextActivityId.equalsIgnoreCase("PZ")) {
			activity.setClass(MainMenu.this, BreakAct.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			MainMenu.this.startActivity(activity);
		}

		if (nextActivityId.equalsIgnoreCase("OK")) {
			activity.setClass(MainMenu.this, Omkoppelen.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			MainMenu.this.startActivity(activity);
		}

		// Any code not handled above opens OtherAct with that code fixed through FIXEDACTIVITYID.
		if (nextActivityId.equalsIgnoreCase("RD") == false && nextActivityId.equalsIgnoreCase("LA") == false && nextActivityId.equalsIgnoreCase("LO") == false
				&& nextActivityId.equalsIgnoreCase("ED") == false && nextActivityId.equalsIgnoreCase("OT") == false && nextActivityId.equalsIgnoreCase("TA") == false
				&& nextActivityId.equalsIgnoreCase("OK") == false && nextActivityId.equalsIgnoreCase("PZ") == false) {
			activity.setClass(MainMenu.this, OtherAct.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + activity.getComponent().getClassName());
			activity.putExtra("FIXEDACTIVITYID", nextActivityId);
			MainMenu.this.startActivity(activity);
		}
	}

	private void CloseCurrentActTripRelated() {
		Long currentActId = 0l;
		currentActId = 0l;

		CloseCurrentAct();

		// The ID is read only after CloseCurrentAct has stored the closed record, so it identifies
		// that record.
		currentActId = MoRE.ActivityInfoHolder.ID;

		MoRE.ActivityInfoHolder.MediaFileNames = "";
		MoRE.ActivityInfoHolder.TextRemarks = "";
		MoRE.ActivityInfoHolder.finished = false;
		MoRE.ActivityInfoHolder.StartDTT = 0l;
		MoRE.ActivityInfoHolder.EndDTT = 0l;
		// With ID 0 and fresh times, storeActLog writes a follow-up record, and the ID the holder
		// has afterwards becomes the new link target for the trip action.
		MoRE.ActivityInfoHolder.ID = 0l;

		MoRE.getInstance().storeActLog();
		MoRE.getInstance().updateTripActionActLogID(null, currentActId, MoRE.ActivityInfoHolder.ID);
	}

	private void CreateNewDrivingAct() {
		MoRE.ActivityInfoHolder.ActivityId = "RD";
		MoRE.ActivityInfoHolder.finished = false;
		// The start time is taken when the record is created, and displayInfo then shows the new
		// activity on the activities button.
		MoRE.ActivityInfoHolder.StartDTT = System.currentTimeMillis();

		MoRE.getInstance().storeActLogData();
		displayInfo();
	}

	private void CloseCurrentAct() {
		// The finished flag set here is what onActivityResult checks for request 17 before asking
		// to start driving.
		MoRE.ActivityInfoHolder.finished = true;
		MoRE.ActivityInfoHolder.EndDTT = System.currentTimeMillis();

		MoRE.getInstance().storeActLogData();
	}

	public void hideKeyboard(View view) {
		Context c = view.getContext();
		InputMethodManager imm = (InputMethodManager) getSystemService(c.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 comes back when the broadcast has no id; a stored reference of 0 means no
			// download is pending, so a matching 0 is ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id == MoRE.AppUpdateInfoHolder.DownloadManagerRefId) {
				if (MoRE.AppUpdateInfoHolder.DownloadManagerRefId != 0) {
					checkFinishedAppUpdateDownload();
				}
			}
		}
	};

	private void checkFinishedAppUpdateDownload() {
		DownloadManager.Query downloadManagerQuery = new DownloadManager.Query();
		downloadManagerQuery.setFilterById(MoRE.AppUpdateInfoHolder.DownloadManagerRefId);
		// Looks up only the pending download; the cursor is closed in finally even if processing
		// throws.
		Cursor cursor = this.downloadManager.query(downloadManagerQuery);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					processDownloadInfo(cursor);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Reached both from the poll's background thread and from the receiver on the UI thread, so it
	 * is synchronized to enqueue at most one download at a time.
	 */
	private synchronized void checkToBeStartedAppUpdateDownload() {
		if (MoRE.AppUpdateInfoHolder.ToBeDownloaded == 1 && MoRE.AppUpdateInfoHolder.DownloadManagerRefId == 0) {
			if (this.CurrentNumOfRestriesDownloadAPK <= this.MaxNumOfRetriesDownloadAPK && StartingAppUpdateDownload == false) {

				// start schedule download
				setStartingAppUpdateDownload(true);
				CurrentNumOfRestriesDownloadAPK++;

				// A leftover file of the same name is deleted first so the new download writes to
				// a clear path; a failed delete is logged and the download goes ahead.
				String exportPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "appupdate");
				File oldFile = new File(exportPath + File.separatorChar + MoRE.AppUpdateInfoHolder.FileNameAPK);
				try {
					if (oldFile.exists()) {
						oldFile.delete();
					}
				} catch (Exception e) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					String errorStr = errors.toString();
					MoRE.writeToErrorLog(LOG_SOURCE + "Kan bestaande downloadfile niet verwijderen fout" + "\n" + errorStr);
				}

				try {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MoRE.AppUpdateInfoHolder.DownloadURL));
					request.setTitle("Download MoRE AppUpdate file");
					request.setDescription("File=" + MoRE.AppUpdateInfoHolder.FileNameAPK);
					// Android 10+ takes only its standard folders in setDestinationInExternalPublicDir: the same file by its path
					request.setDestinationUri(Uri.fromFile(new File(exportPath, MoRE.AppUpdateInfoHolder.FileNameAPK)));
					MoRE.AppUpdateInfoHolder.DownloadManagerRefId = this.downloadManager.enqueue(request);
					// The download start time is kept from the first attempt, so retries don't
					// reset it.
					MoRE.AppUpdateInfoHolder.DownloadStartDTT = ((MoRE.AppUpdateInfoHolder.DownloadStartDTT == 0) ? System.currentTimeMillis() : MoRE.AppUpdateInfoHolder.DownloadStartDTT);
					MoRE.getInstance().updateInstallAppUpdateInfo("REFID");
				} finally {
					// The guard flag is cleared even if enqueue throws, so a later poll can try
					// again within the retry limit.
					setStartingAppUpdateDownload(false);
				}
			}
		}
	}

	private void processDownloadInfo(final Cursor pCursor) {
		int columnIndex = pCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		int status = pCursor.getInt(columnIndex);

		String statusText = "";

		String filename = "";
		String exportPath = "";

		columnIndex = pCursor.getColumnIndex(DownloadManager.COLUMN_REASON);
		int reason = pCursor.getInt(columnIndex);

		columnIndex = pCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
		filename = pCursor.getString(columnIndex);

		// Paused, pending and running downloads are left alone; the receiver or the next screen
		// start checks them again.
		switch (status) {
		case DownloadManager.STATUS_PAUSED:
		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			exportPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "appupdate");
			String md5CheckSum = FileUtil.getMd5OfFile(exportPath + File.separatorChar + MoRE.AppUpdateInfoHolder.FileNameAPK);

			boolean md5MatchFound = false;
			// The expected checksum is compared without regard to case; an empty expected value
			// accepts the file unchecked.
			if (MoRE.AppUpdateInfoHolder.MD5ValueDownloadFile.isEmpty() == false) {
				if (MoRE.AppUpdateInfoHolder.MD5ValueDownloadFile.equalsIgnoreCase(md5CheckSum)) {
					md5MatchFound = true;
				}
			} else {
				// No md5 check
				md5MatchFound = true;
			}

			if (md5MatchFound) {
				statusText = "STATUS_SUCCESSFUL";
				MoRE.AppUpdateInfoHolder.ToBeDownloaded = 0;

				MoRE.AppUpdateInfoHolder.DownloadStatus = statusText;
				MoRE.AppUpdateInfoHolder.DownloadStatusDTT = System.currentTimeMillis();
				MoRE.AppUpdateInfoHolder.DownloadFinishDTT = System.currentTimeMillis();
				// ToBeInstalled 1 makes the next poll switch to the update animation and show the
				// new-version button.
				MoRE.AppUpdateInfoHolder.ToBeInstalled = 1;

				MoRE.getInstance().updateInstallAppUpdateInfo("DOWNLOADSUCCESS");

				MoRE.writeToLog(LOG_SOURCE + "download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is gelukt: " + statusText + " MD5 CheckSum=" + md5CheckSum);
				MoRE.trackBreadcrumb("AppUpdate", "Download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is gelukt: " + statusText + " MD5 CheckSum=" + md5CheckSum);

				MoRE.getInstance().createLocalMessage(MoRE.AppUpdateInfoHolder.MessageText, MoRE.res.getString(R.string.message_subject_appupdate));

			} else {
				File oldFile = new File(exportPath + File.separatorChar + MoRE.AppUpdateInfoHolder.FileNameAPK);
				try {
					if (oldFile.exists()) {
						oldFile.delete();
					}
				} catch (Exception e) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					String errorStr = errors.toString();
					MoRE.writeToErrorLog(LOG_SOURCE + "Kan corrupte downloadfile niet verwijderen fout" + "\n" + errorStr);
				}

				// On a checksum mismatch the corrupt file and its DownloadManager entry are
				// removed, and the download is marked pending again.
				statusText = "MD5 Check Failed";
				downloadManager.remove(MoRE.AppUpdateInfoHolder.DownloadManagerRefId);
				MoRE.AppUpdateInfoHolder.DownloadManagerRefId = 0;

				MoRE.AppUpdateInfoHolder.DownloadStatus = statusText;
				MoRE.AppUpdateInfoHolder.DownloadStatusDTT = System.currentTimeMillis();
				MoRE.AppUpdateInfoHolder.ToBeDownloaded = 1;

				MoRE.getInstance().updateInstallAppUpdateInfo("DOWNLOADFAILED");

				MoRE.writeToLog(LOG_SOURCE + "download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is NIET gelukt: " + " MD5 CheckSum=" + md5CheckSum + " #retry=" + this.CurrentNumOfRestriesDownloadAPK);
				MoRE.trackBreadcrumb("AppUpdate", "Download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is NIET gelukt: " + " MD5 CheckSum=" + md5CheckSum + " #retry=" + this.CurrentNumOfRestriesDownloadAPK);

				// Retries at once; the retry counter and the zeroed reference allow a new enqueue
				// until the limit is reached.
				checkToBeStartedAppUpdateDownload();
			}

			break;
		case DownloadManager.STATUS_FAILED:
			// The failure reason is turned into a readable name for the status record and logs;
			// unknown codes get a generic text.
			switch (reason) {
			case DownloadManager.ERROR_CANNOT_RESUME:
				statusText = "ERROR_CANNOT_RESUME";
				break;
			case DownloadManager.ERROR_DEVICE_NOT_FOUND:
				statusText = "ERROR_DEVICE_NOT_FOUND";
				break;
			case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
				statusText = "ERROR_FILE_ALREADY_EXISTS";
				break;
			case DownloadManager.ERROR_FILE_ERROR:
				statusText = "ERROR_FILE_ERROR";
				break;
			case DownloadManager.ERROR_HTTP_DATA_ERROR:
				statusText = "ERROR_HTTP_DATA_ERROR";
				break;
			case DownloadManager.ERROR_INSUFFICIENT_SPACE:
				statusText = "ERROR_INSUFFICIENT_SPACE";
				break;
			case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
				statusText = "ERROR_TOO_MANY_REDIRECTS";
				break;
			case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
				statusText = "ERROR_UNHANDLED_HTTP_CODE";
				break;
			case DownloadManager.ERROR_UNKNOWN:
				statusText = "ERROR_UNKNOWN";
				break;
			default:
				statusText = "STATUS_FAILED ONBEKEND";
				break;
			}

			// Same reset as a checksum mismatch: the entry is removed, the reference zeroed and
			// ToBeDownloaded set to 1 so checkToBeStartedAppUpdateDownload can enqueue again.
			downloadManager.remove(MoRE.AppUpdateInfoHolder.DownloadManagerRefId);
			MoRE.AppUpdateInfoHolder.DownloadManagerRefId = 0;

			MoRE.AppUpdateInfoHolder.DownloadStatus = statusText;
			MoRE.AppUpdateInfoHolder.DownloadStatusDTT = System.currentTimeMillis();
			MoRE.AppUpdateInfoHolder.ToBeDownloaded = 1;

			MoRE.getInstance().updateInstallAppUpdateInfo("DOWNLOADFAILED");

			MoRE.writeToLog(LOG_SOURCE + "download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is NIET gelukt: " + statusText + " #retry=" + this.CurrentNumOfRestriesDownloadAPK);

			MoRE.trackBreadcrumb("AppUpdate", "Download nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is NIET gelukt: " + statusText + " #retry=" + this.CurrentNumOfRestriesDownloadAPK);

			checkToBeStartedAppUpdateDownload();
			break;
		}
	}

	private class SaveInstallDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... inputString) {
			MoRE.writeToLog(LOG_SOURCE + "SaveInstallDataTask Start Thread doInBackground");

			MoRE.getInstance().setIsInstallingNewAppVersion();
			// Save Install status
			MoRE.AppUpdateInfoHolder.ToBeInstalled = 0;
			MoRE.AppUpdateInfoHolder.InstallDTT = System.currentTimeMillis();
			MoRE.getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
			MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts++;

			// The raised attempt count is saved under the version's key before the installer
			// starts, so it survives if the install replaces the app.
			saveMoREPreferences();
			MoRE.writeToLog(LOG_SOURCE + "SaveInstallDataTask Klaar Thread doInBackground");
			return inputString[0];
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// this method is executed in the UIthread
			// with access to the result of the long running task
			MoRE.writeToLog(LOG_SOURCE + "SaveInstallDataTask Start Thread onPostExecute");
			String exportPath = "";
			MoRE.writeToLog(LOG_SOURCE + "installatie nieuwe more versie " + MoRE.AppUpdateInfoHolder.FileNameAPK + " is gestart");

			exportPath = FileUtil.buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "appupdate");
			// The authority must match the FileProvider declared for this package, and the
			// read-permission flag lets the installer open the shared APK.
			Uri filePath = FileProvider.getUriForFile(MainMenu.this, getPackageName() + ".fileprovider", new File(exportPath, MoRE.AppUpdateInfoHolder.FileNameAPK));
			Intent installApp = new Intent(Intent.ACTION_VIEW);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start installatie nieuwe app versie apk");
			installApp.setDataAndType(filePath, "application/vnd.android.package-archive");
			installApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(installApp);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "ACTIVITY finish NONE");
			MoRE.writeToLog(LOG_SOURCE + "SaveInstallDataTask Klaar Thread onPostExecute");
			// This screen closes once the installer has been started.
			MainMenu.this.finish();
		}
	}
}
