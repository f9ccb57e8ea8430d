/*
 * Runs the app's launch screen. On start it records a version change and the screen metrics in
 * shared MoRE state, then a 200 ms timer drives a small step machine: show the intro and license
 * screens with a seed-data load, ask to install a downloaded app update, or go on to login,
 * equipment or main menu. setNextStep maps activeStep and global MoRE flags to nextStep, and the
 * timer's runnable launches the matching screen once per step change. Screen results, the
 * seed-load progress handler and the install dialog buttons each report back by recomputing
 * nextStep, which the next timer tick acts on.
 */
package adlog.more.transport;

import adlog.moreframework.util.FileUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen
extends	Activity{

	/*
	 * Application Description
	 * This is the launch activity (Splash screen) of MoRE.
	 * At startup version updates are executed, after which the login, equipment or main menu screen is started.
	 */

	private static final String LOG_SOURCE = SplashScreen.class.getSimpleName() +": ";
	/**
	 * Opened in getMoREPreferences and reused by saveMoREPreferences, so the read must come first;
	 * otherwise the save's exception is only logged and nothing is stored.
	 */
	private SharedPreferences Prefs;
	/**
	 * Set by onCreateDialog and read by handlerProgression to move and dismiss the bar.
	 */
	ProgressDialog progDialog;
	ProgressThread progThread;
	/**
	 * Set in onCreate and used as the context of the install question dialog.
	 */
	Context UIContext=null;

	private Timer statTimer;
	private statusTimerTask statTimerTask;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * Timer thread run on the UI thread, where activities and dialogs can be started.
	 */
	private Handler handlerStatusTimer=new Handler();

	//-------------------------
	//Help variables upload seeds
	int delay = 40;      // Het aantal wachttijd in milliseconden
	/**
	 * Snapshot of the remaining file count taken when the activity is constructed; it is the bar
	 * maximum and the baseline for the count of loaded files.
	 */
	int maxBarValue = MoRE.NumFilesToDownLoad;
	/**
	 * Set in onActivityResult once the seed load task has been started after the license screen.
	 */
	boolean uploadSeedsStarted=false;
	//End help variables upload seeds
	//---------------------------------
	
	private void initVars(Bundle savedInstanceState){
	}
	private void setScreenObjects(){
	}

	//-----------------------------------------------------
	//Help Methoden bereken initiele data upload
	public class loadInitialAppData extends AsyncTask <Void,Void,Void>{
		/**
		 * Runs the seed load setup off the UI thread; completion is not reported here but detected
		 * by ProgressThread, which only watches MoRE.NumFilesToDownLoad.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			MoRE.getInstance().createPDADeviceDisplayMetrics();
			MoRE.getInstance().createConfigRecords();
			MoRE.getInstance().startSeedLoad();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	//-----------------------------------------------------
	//Help klassen om de progres management te regelen
	private class ProgressThread extends Thread {

	    // Als thread state is running wordt de Thread uitgevoerd
	    // Anders stopt de thread!
	    static final int DONE = 0;
	    static final int RUNNING = 1;

	    Handler mHandler;
	    /**
	     * Read by run on this thread and written by the UI handler through setState.
	     */
	    int mState;
	    int total;

	    // Constructor
	    ProgressThread(Handler h) {
	        mHandler = h;
	    }

	    // Draait de thread
	    public void run() {
	        // The state is set when the thread starts, so a DONE set before run begins would be
	        // overwritten and the loop would still start.
	        mState = RUNNING;   
	        total = 0;
	        while (mState == RUNNING) {
	            // Slaap delay milliseconden
	            try {
	                // Polls every delay (40) milliseconds, so the bar updates about 25 times a
	                // second.
	                Thread.sleep(delay);
	            } catch (InterruptedException e) {
	                // An interrupt only logs; the loop keeps going until setState(DONE).
	                Log.e("ERROR", "Thread was Interrupted");
	            }

	            // Aantal reeds geladen bestanden. Originele waarde min actuele waarde
	            total = maxBarValue-MoRE.NumFilesToDownLoad;

	            // Draai naar de main thread via een message
	            Message msg = mHandler.obtainMessage();
	            // Message naar de main thread. 
	            Bundle b = new Bundle();
	            // The key "total" must match the one handlerProgression reads.
	            b.putInt("total", total);
	            msg.setData(b);
	            // Sends even when the count is unchanged; the handler decides when the load is
	            // complete.
	            mHandler.sendMessage(msg);
	        }
	    }

	    // Set thread state to DONE en de thread wordt gestopt
	    public void setState(int state) {
	        mState = state;
	    }
	}
	//-----------------------------------------------------
	//Implementatie een dialog gebruik makend van de klassen om de progress te managen
	@Override 
	protected Dialog onCreateDialog(int id) { 
	    // Android calls this only the first time showDialog uses an id, so each id starts one
	    // ProgressThread, which then runs until the handler sets DONE. This class only requests id
	    // 1.
	    switch(id) { 

	    case 0: // we maken een nieuwe dialog met een spinner
	        progDialog = new ProgressDialog(this);
	        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDialog.setMessage(MoRE.res.getText(R.string.dialog_title_SeedDataLaden));

	        progThread = new ProgressThread(handlerProgression);
	        progThread.start();

	        return progDialog; 

	    case 1: // we maken een nieuwe dialog met een voortgangsbalk
	        progDialog = new ProgressDialog(this);
	        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        // Example: with 20 files to download the bar is full when the handler receives total
	        // 20.
	        progDialog.setMax(maxBarValue);
	        progDialog.setMessage(MoRE.res.getText(R.string.dialog_title_SeedDataLaden));

	        //Het aanmaken van een Thread voortgang/progressbar
	        progThread = new ProgressThread(handlerProgression);
	        progThread.start();

	        return progDialog;

	    default: 
	        return null; 
	    }
	}
	//-----------------------------------------------------
	//Implementatie een Handler gebruik makend van de klassen om de progress te managen
	final Handler handlerProgression = new Handler() {
	    public void handleMessage(Message msg) {
	        // Runs on the main thread, so the dialog may be updated directly.
	        int total = msg.getData().getInt("total");

	        progDialog.setProgress(total);

	        // Uses >= so the load also ends when the remaining count reaches zero or less; with
	        // maxBarValue 0 the first message already finishes it. Example: max 20, remaining 0
	        // gives total 20 and ends the load.
	        if (total >= maxBarValue){   
	            if(progDialog.isShowing()){
	                dismissDialog(1);
	            }
	            // The flag is cleared before setNextStep so no later decision from STEP_INITIAL
	            // sends the user back to the intro.
	            MoRE.getInstance().seedsToBeLoaded=false;
	            // Stops the polling loop; without it messages keep arriving every 40 ms after the
	            // dialog is gone.
	            progThread.setState(ProgressThread.DONE);
	            MoRE.getInstance().updateSeedDataLoad();
	            // activeStep is still STEP_START_LICENSE_SCREEN here, so this yields
	            // STEP_START_LOGIN_SCREEN, which the next timer tick launches.
	            nextStep=setNextStep();
	        }
	    }
	};
	//End help methoden upload data
	//---------------------------------
	public static final int STEP_INITIAL=0;

	/**
	 * The step the timer should move to; STEP_INITIAL means there is nothing to do yet.
	 */
	private int nextStep=STEP_INITIAL;
	/**
	 * The step whose action was last started; the timer compares it with nextStep so a screen is
	 * launched only once and not on every 200 ms tick.
	 */
	private int activeStep=STEP_INITIAL;
	public static final int STEP_START_INTRO_SCREEN=1;
	public static final int STEP_START_UPDATE_INFO_SCREEN=2;
	public static final int STEP_START_LICENSE_SCREEN=3;
	public static final int STEP_START_LOGIN_SCREEN=4;
	public static final int STEP_START_INSTALL_NEW_VERSION_QUESTION=5;

//*****************************************************************	
	private int setNextStep(){
		// Returned unchanged when no rule below matches, e.g. after the login step or while the
		// install question waits for a button.
		int tmpNextStep=STEP_INITIAL;

		// Later rules overwrite earlier ones. Example: no seed load, version changed and
		// ToBeInstalled 1 gives update info first, then the install question wins. No seed load,
		// no version change and ToBeInstalled -1 gives the install question, then login wins.
		if (activeStep==STEP_INITIAL){
			//Vorige traject is compleet afgehandeld, dan kijken wat er als eerste moet gebeuren
			if (MoRE.getInstance().seedsToBeLoaded){
				//eerst moet de seed data worden geladen
				MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_INTRO_SCREEN);
				tmpNextStep=STEP_START_INTRO_SCREEN;
			}

			if (!MoRE.getInstance().seedsToBeLoaded){
				//Als geen seedload nodig is, dan kijken we of het MoRE versienummer gewijzigd is
				if (MoRE.MoREVersionChanged){
					MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_UPDATE_INFO_SCREEN);
					tmpNextStep=STEP_START_UPDATE_INFO_SCREEN;
				}
			}

			// ToBeInstalled 1 means a downloaded version is pending; -1 means its installation was
			// put off.
			if (!MoRE.getInstance().seedsToBeLoaded){
				//Als geen seedload nodig is
				if ((MoRE.AppUpdateInfoHolder.ToBeInstalled==1)||
						(MoRE.AppUpdateInfoHolder.ToBeInstalled==-1)){
					//nieuwe niet geinstalleerde applicatie versie werd gedownload 
					MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_INSTALL_NEW_VERSION_QUESTION);
					tmpNextStep=STEP_START_INSTALL_NEW_VERSION_QUESTION;
				}
			}

			// With any ToBeInstalled value other than 0, 1 or -1 and no version change, no rule
			// matches and STEP_INITIAL is returned.
			if ((!MoRE.getInstance().seedsToBeLoaded)&&(!MoRE.MoREVersionChanged)){
				//Als geen seedload nodig is en geen versie verandering in de applicatie
				if ((MoRE.AppUpdateInfoHolder.ToBeInstalled==0)||
						(MoRE.AppUpdateInfoHolder.ToBeInstalled==-1)){
					//Geen te installeren download of de installatie is uitgesteld
					MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_LOGIN_SCREEN);
					tmpNextStep=STEP_START_LOGIN_SCREEN;
				}
			}

		}

		// Only one of these activeStep branches can match, because activeStep does not change
		// inside this method.
		if (activeStep==STEP_START_INTRO_SCREEN){
			//Als intro scherm getoond is, dan naar licentie scherm
			MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_LICENSE_SCREEN);
			tmpNextStep=STEP_START_LICENSE_SCREEN;
		}

		if (activeStep==STEP_START_UPDATE_INFO_SCREEN){
			//Na de update info dan naar loginscherm ongeacht het versienummer
			MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_LOGIN_SCREEN);
			tmpNextStep=STEP_START_LOGIN_SCREEN;
		}

		if (activeStep==STEP_START_INSTALL_NEW_VERSION_QUESTION){
			// Any other value returns STEP_INITIAL; while activeStep stays on the question, each
			// tick recomputes the same result, so the splash waits for a dialog button.
			if (MoRE.AppUpdateInfoHolder.ToBeInstalled==-1){
				//Installatie nieuwe versie is uitgesteld, dan naar loginscherm
				MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_LOGIN_SCREEN);
				tmpNextStep=STEP_START_LOGIN_SCREEN;
			}
		}

		if (activeStep==STEP_START_LICENSE_SCREEN){
			//Na het licentie scherm naar mainmenu/userlogin
			MoRE.writeToLog(LOG_SOURCE+"activeStep="+activeStep+"nextStep="+STEP_START_LOGIN_SCREEN);
			tmpNextStep=STEP_START_LOGIN_SCREEN;
		}

		return tmpNextStep;
	}

	//***************************
	public class statusTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread; the work is posted to handlerStatusTimer so it executes on the
		 * UI thread.
		 */
		@Override
		public void run() {
			// de eigenlijke aktie gaat naar de gui in de runnable
			handlerStatusTimer.post(runnable);
		}

		private Runnable runnable =new Runnable() {
			public void run() {
				MoRE.writeToLog(LOG_SOURCE+"timer activeStep="+activeStep+"nextStep="+nextStep);

				// Retries the decision on every tick while no step is pending, so a later change
				// of the MoRE flags is picked up.
				if (nextStep==STEP_INITIAL){
					nextStep=setNextStep();
					MoRE.writeToLog(LOG_SOURCE+"timer nextStep == STEP_INTIAL activeStep="+activeStep+"nextStep="+nextStep);
				}

				// The activeStep guard keeps the intro from being relaunched on every tick while
				// it is open.
				if ((activeStep!=STEP_START_INTRO_SCREEN)&&(nextStep==STEP_START_INTRO_SCREEN)){
					activeStep=STEP_START_INTRO_SCREEN;
					MoRE.setHTMLInfo();
					Intent introIntent =new Intent();
					introIntent.setClass(SplashScreen.this,InfoScreen.class);	
					MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+introIntent.getComponent().getClassName());
					// Writes an HTML page for each of three language prefixes from the same tags
					// and values; only the NL URL is passed to InfoScreen.
					String enTmpURL="file:///"+MoRE.getInstance().createContentHTMLFile("EN".toLowerCase()+MoRE.htmlfileName, MoRE.tagsString, MoRE.valuesString);
					String deTmpURL="file:///"+MoRE.getInstance().createContentHTMLFile("DE".toLowerCase()+MoRE.htmlfileName, MoRE.tagsString, MoRE.valuesString);				
					String nlTmpURL="file:///"+MoRE.getInstance().createContentHTMLFile("NL".toLowerCase()+MoRE.htmlfileName, MoRE.tagsString, MoRE.valuesString);				
					introIntent.putExtra("PAGEURL",nlTmpURL);
					introIntent.putExtra("BUTTONTYPE","OK");
					// Request code 13 is handled in onActivityResult, which advances to the
					// license step.
					startActivityForResult(introIntent, 13);	
				}

				// No screen is launched here: the flag is cleared and setNextStep yields login,
				// and because the login block is checked further down, login starts in this same
				// tick.
				if ((activeStep!=STEP_START_UPDATE_INFO_SCREEN)&&(nextStep==STEP_START_UPDATE_INFO_SCREEN)){
					activeStep=STEP_START_UPDATE_INFO_SCREEN;
					MoRE.writeToLog(LOG_SOURCE+"start  update info screen");
					MoRE.MoREVersionChanged=false;
					nextStep=setNextStep();
				}

				if ((activeStep!=STEP_START_INSTALL_NEW_VERSION_QUESTION)&&(nextStep==STEP_START_INSTALL_NEW_VERSION_QUESTION)){
					activeStep=STEP_START_INSTALL_NEW_VERSION_QUESTION;
					// The question dialog or the forced install decides the next step; the guard
					// keeps the dialog from being shown again on later ticks.
					StartNewAppInstallQuestion();	
				}

				if ((activeStep!=STEP_START_LICENSE_SCREEN)&&(nextStep==STEP_START_LICENSE_SCREEN)){
					activeStep=STEP_START_LICENSE_SCREEN;
					Intent licenseIntent =new Intent();
					// Config serves as the license screen; its result arrives under request code
					// 10.
					licenseIntent.setClass(SplashScreen.this,Config.class);					
					MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+licenseIntent.getComponent().getClassName());
					startActivityForResult(licenseIntent, 10);
				}			

				if ((activeStep!=STEP_START_LOGIN_SCREEN)&&(nextStep==STEP_START_LOGIN_SCREEN)){
					activeStep=STEP_START_LOGIN_SCREEN;
					MoRE.writeToLog(LOG_SOURCE+"start mainmenu of aanmeld screen");
					// Refreshes the update info before startMoRE, as it may have changed since
					// onCreate.
					MoRE.getInstance().getLastAppUpdateInfo();
					MoRE.getInstance().startMoRE();
					// Picks the first missing identification: user login, then equipment,
					// otherwise the main menu.
					if (!MoRE.UserIsIdentified){
						//en naar het aanmeldscherm gaan
						Intent userLoginScreen =new Intent();
						userLoginScreen.setClass(SplashScreen.this,UserLogin.class);	
						MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+userLoginScreen.getComponent().getClassName());
						startActivity(userLoginScreen);
					}else{
						if (!MoRE.VehicleIsIdentified){
							Intent vehicleScreen =new Intent();
							vehicleScreen.setClass(SplashScreen.this,UserEquipment.class);	
							MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+vehicleScreen.getComponent().getClassName());
							startActivity(vehicleScreen);
						}else{
							//met access naar het mainmenuscherm gaan
							Intent mainMenuScreen =new Intent();
							mainMenuScreen.setClass(SplashScreen.this,MainMenu.class);	
							MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start "+mainMenuScreen.getComponent().getClassName());
							startActivity(mainMenuScreen);
						}
					}
					MoRE.getInstance().logMemoryData(LOG_SOURCE+"ACTIVITY finish NONE");
					// The splash always ends after the login step, so it is not kept on the back
					// stack.
					finish();
				}

			}
		};
	}
	//***************************

	//-----------------------------------
	// Activity lifecycle methods
	@Override
	public void onCreate(Bundle savedInstanceState){
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateStart");
		super.onCreate(savedInstanceState);
		MoRE.getInstance().applyScreenConfig(getWindow());
		setContentView(R.layout.splashscreen);

		// Must run before the version compare, which reads MoREPrevVersionCode from the
		// preferences.
		getMoREPreferences();

		// Example: stored 9, current 14 shows the toast, runs the migrations for 9, stores 14 and
		// flags the change so setNextStep can choose the update info step.
		if (MoRE.MoREPrevVersionCode!=MoRE.MoREVersionCode){
			MoRE.getInstance().showToast("MoRE is ge-update van: "+MoRE.MoREPrevVersionCode+" naar: "+MoRE.MoREVersionCode);
			// 0 is the default when nothing is stored, so a first install skips the migrations.
			if (MoRE.MoREPrevVersionCode!=0){
				executeUpdateSpecial();
			}

			// dan de versie informatie bewaren in de preferences
			MoRE.MoREPrevVersionCode=MoRE.MoREVersionCode;
			saveMoREPreferences();
			MoRE.MoREVersionChanged=true;
		}

		//de schermgegevens worden eenmalig vastgelegd
		if (MoRE.DisplayMetricsInfoHolder.valuesNotSet){
			DisplayMetrics metrics = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			MoRE.DisplayMetricsInfoHolder.widthPixels=metrics.widthPixels;
			MoRE.DisplayMetricsInfoHolder.heightPixels=metrics.heightPixels;
			MoRE.DisplayMetricsInfoHolder.density=metrics.density;
			MoRE.DisplayMetricsInfoHolder.densityDpi=metrics.densityDpi;
			MoRE.DisplayMetricsInfoHolder.scaledDensity=metrics.scaledDensity;
			// Pixels are divided by density as float and rounded. Example: 1080 px at density 3.0
			// gives 360 dp.
			MoRE.DisplayMetricsInfoHolder.widthDP=Math.round(metrics.widthPixels/metrics.density);
			MoRE.DisplayMetricsInfoHolder.heightDP=Math.round(metrics.heightPixels/metrics.density);
			MoRE.DisplayMetricsInfoHolder.xdpi=metrics.xdpi;
			MoRE.DisplayMetricsInfoHolder.ydpi=metrics.ydpi;

			// The mask isolates the size bits of screenLayout; each branch compares them with one
			// size constant.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE){
				MoRE.DisplayMetricsInfoHolder.screenlayoutSize=(int)Configuration.SCREENLAYOUT_SIZE_XLARGE;
				MoRE.DisplayMetricsInfoHolder.screenLayoutSizeString="XLARGE";
				MoRE.writeToLog(LOG_SOURCE+"gen.size=XLARGE");
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE){
				MoRE.DisplayMetricsInfoHolder.screenlayoutSize=(int)Configuration.SCREENLAYOUT_SIZE_LARGE;
				MoRE.DisplayMetricsInfoHolder.screenLayoutSizeString="LARGE";
				MoRE.writeToLog(LOG_SOURCE+"gen.size=LARGE");
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL){
				MoRE.DisplayMetricsInfoHolder.screenlayoutSize=(int)Configuration.SCREENLAYOUT_SIZE_NORMAL;
				MoRE.DisplayMetricsInfoHolder.screenLayoutSizeString="NORMAL";
				MoRE.writeToLog(LOG_SOURCE+"gen.size=NORMAL");
			}else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL){
				MoRE.DisplayMetricsInfoHolder.screenlayoutSize=(int)Configuration.SCREENLAYOUT_SIZE_SMALL;
				MoRE.DisplayMetricsInfoHolder.screenLayoutSizeString="SMALL";
				MoRE.writeToLog(LOG_SOURCE+"gen.size=SMALL");
			}else{
				MoRE.DisplayMetricsInfoHolder.screenlayoutSize=(int)Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
				MoRE.DisplayMetricsInfoHolder.screenLayoutSizeString="UNDEFINED";
				MoRE.writeToLog(LOG_SOURCE+"gen.size=UNDEFINED");
			}

			//Instellen aantal iconen voor de actionbar
			if ((MoRE.DisplayMetricsInfoHolder.screenlayoutSize==Configuration.SCREENLAYOUT_SIZE_XLARGE)||
					(MoRE.DisplayMetricsInfoHolder.screenlayoutSize==Configuration.SCREENLAYOUT_SIZE_LARGE)){
				if (MoRE.DisplayMetricsInfoHolder.widthDP<360){
					MoRE.DisplayMetricsInfoHolder.maxNumOfActionbarIcons=2;
				}else if ((MoRE.DisplayMetricsInfoHolder.widthDP>=360)&&(MoRE.DisplayMetricsInfoHolder.widthDP<500)){
					MoRE.DisplayMetricsInfoHolder.maxNumOfActionbarIcons=3;
				}else if ((MoRE.DisplayMetricsInfoHolder.widthDP>=500)&&(MoRE.DisplayMetricsInfoHolder.widthDP<600)){
					MoRE.DisplayMetricsInfoHolder.maxNumOfActionbarIcons=4;
				}else if ((MoRE.DisplayMetricsInfoHolder.widthDP>=600)){
					MoRE.DisplayMetricsInfoHolder.maxNumOfActionbarIcons=5;
				}
			}
			MoRE.DisplayMetricsInfoHolder.valuesNotSet=false;
		}

		MoRE.writeToLog(LOG_SOURCE+"widthPixels="+MoRE.DisplayMetricsInfoHolder.widthPixels);
		MoRE.writeToLog(LOG_SOURCE+"heightPixels="+MoRE.DisplayMetricsInfoHolder.heightPixels);
		MoRE.writeToLog(LOG_SOURCE+"density="+Float.toString(MoRE.DisplayMetricsInfoHolder.density));
		MoRE.writeToLog(LOG_SOURCE+"densityDpi="+MoRE.DisplayMetricsInfoHolder.densityDpi);
		MoRE.writeToLog(LOG_SOURCE+"scaledDensity="+Float.toString(MoRE.DisplayMetricsInfoHolder.scaledDensity));
		MoRE.writeToLog(LOG_SOURCE+"xdpi="+Float.toString(MoRE.DisplayMetricsInfoHolder.xdpi));
		MoRE.writeToLog(LOG_SOURCE+"ydpi="+Float.toString(MoRE.DisplayMetricsInfoHolder.ydpi));

		setScreenObjects();
		UIContext=(Context)SplashScreen.this;

		// Loads ToBeInstalled and the other update fields before setNextStep reads them.
		MoRE.getInstance().getLastAppUpdateInfo();

		// Decides the first step now so the first timer tick can act on it at once.
		nextStep=setNextStep();

		statTimer = new Timer();
		statTimerTask = new statusTimerTask();
		// First tick after 500 ms, then every 200 ms until onDestroy cancels the timer.
		statTimer.schedule(statTimerTask, 500,200);	
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onCreateEnd");
	}
	//***************************
	private void executeUpdateSpecial(){

		// The thresholds are cumulative, so every migration newer than the stored version runs in
		// order. Example: stored 9 runs the blocks for below 10, 11 and 14, creating four tables
		// and the display metrics record.
		if (MoRE.MoREPrevVersionCode<5){
			MoRE.getInstance().special_v5_1();
		}

		if (MoRE.MoREPrevVersionCode<6){
			MoRE.getInstance().createLocalTaskGetTable("pdadatasource");			
			MoRE.getInstance().createLocalTaskGetTable("pdaprincipal");			
			MoRE.getInstance().createLocalTaskGetTable("pdatrailer");			
		}

		if (MoRE.MoREPrevVersionCode<10){
			MoRE.getInstance().createLocalTaskGetTable("pdacleaning");			
		}

		if (MoRE.MoREPrevVersionCode<11){
			MoRE.getInstance().createLocalTaskGetTable("pdacentralpar");			
			MoRE.getInstance().createPDADeviceDisplayMetrics();
		}

		if (MoRE.MoREPrevVersionCode<14){
			MoRE.getInstance().createLocalTaskGetTable("pdascreenitem");			
			MoRE.getInstance().createLocalTaskGetTable("pdaloadunloadlocation");			
		}

	}
	//***************************
	// methoden voor versienummer management
	private void getMoREPreferences(){
		// The preferences file name depends on AppId, and MODE_MULTI_PROCESS asks for the file to
		// be reread across processes.
		Prefs=getSharedPreferences("MoRE"+MoRE.AppId,Activity.MODE_MULTI_PROCESS);
		//MoRE
		MoRE.MoREPrevVersionCode=Prefs.getInt("MoREPrevVersionCode",0);
		//App
		MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts=Prefs.getInt(MoRE.AppUpdateInfoHolder.VersionCode,0);
	}
	//***************************
	private void saveMoREPreferences(){
		try{
			SharedPreferences.Editor editor=Prefs.edit();
			//MoRE
			editor.putInt("MoREPrevVersionCode",MoRE.MoREPrevVersionCode);
			//App
			editor.putInt(MoRE.AppUpdateInfoHolder.VersionCode,MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts);
			// commit writes synchronously, so the values are stored before an installer is started
			// and the activity finished.
			editor.commit();
		}catch(Exception e){
			Log.e(LOG_SOURCE+"["+Thread.currentThread().getId()+"]: ", "fout in save",e);
		}
	}

	//***************************
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onResume(){
		super.onResume();
		displayInfo();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	public void onDestroy(){
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyStart");
		// Cancelling the timer stops further ticks, so no screen is started from a destroyed
		// activity.
		if(statTimer!=null){
			statTimer.cancel();
			statTimer.purge();
			statTimer=null;
		}

		if(statTimerTask!=null){
			statTimerTask.cancel();
			statTimerTask=null;
		}
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE+"onDestroyEnd");
	}

	private void displayInfo(){
		MoRE.writeToLog(LOG_SOURCE+"start displayInfo");
	}
	//***************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// The intro closed with activeStep on the intro, so setNextStep yields the license step.
		if (requestCode==13){
			//Het intro scherm is gesloten
			nextStep=setNextStep();
		}
		if (requestCode==14){
			MoRE.MoREVersionChanged=false;
			nextStep=setNextStep();
		}
		// Cancelling the license screen ends the app launch; accepting it starts the seed load
		// with its progress bar.
		if (requestCode==10){
			if (resultCode==Activity.RESULT_CANCELED){
				MoRE.getInstance().logMemoryData(LOG_SOURCE+"ACTIVITY finish NONE");
				finish();
			}else{
				//seed load dialoog tonen
				showDialog(1);
				new loadInitialAppData().execute();
				uploadSeedsStarted=true;
			}
		}
	}
	//***************************
	private void StartNewAppInstallQuestion(){
		//nieuwe niet geinstalleerde applicatie versie werd gedownload
		if ((MoRE.AppUpdateInfoHolder.NumberOfinstallSkips==MoRE.MaxNumberOfInstallSkips)&&
				(MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts<MoRE.MaxNumberOfAppInstallAttempts)){
			// Forced path: all skips are used and attempts remain, so installation starts without
			// asking. Example: max skips 3, skips 3, attempts 1 of 3 takes this path and stores 2
			// attempts.
			MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts=MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts+1;
			saveMoREPreferences();
			MoRE.AppUpdateInfoHolder.ToBeInstalled=0;
			MoRE.AppUpdateInfoHolder.InstallDTT=System.currentTimeMillis();
			MoRE.getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
			MoRE.writeToLog(LOG_SOURCE+"installatie niewe more versie "+MoRE.AppUpdateInfoHolder.FileNameAPK+" is gestart");
			// The APK lives in the app update directory on external storage and is shared with the
			// installer as a content URI under the package's FileProvider authority.
			Uri fileUri =FileProvider.getUriForFile(this, getPackageName()+".fileprovider", new File(FileUtil.buildExternalDirectoryPath("adlog","more"+MoRE.AppId,"appupdate"), MoRE.AppUpdateInfoHolder.FileNameAPK));
			Intent intentInstallAPK = new Intent(Intent.ACTION_VIEW);
			intentInstallAPK.setDataAndType(fileUri, "application/vnd.android.package-archive");
			// Grants the installer read access to the URI; NEW_TASK starts it outside the splash's
			// task.
			intentInstallAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start installatie nieuwe app versie apk");
			startActivity(intentInstallAPK);
			MoRE.getInstance().logMemoryData(LOG_SOURCE+"ACTIVITY finish NONE");
			finish();
		}else if ((MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts<MoRE.MaxNumberOfAppInstallAttempts)){
			// Asking path: attempts remain but skips are not used up, so the user may install now
			// or later.
			String AppUpgradeMessage=MoRE.res.getString(R.string.dialog_text_AppUpgradeInstall);

			// replaceAll treats the placeholder as a regular expression; these placeholders
			// contain only letters and underscores.
			AppUpgradeMessage=AppUpgradeMessage.replaceAll("__VERSIONCODE__", MoRE.AppUpdateInfoHolder.VersionCode);
			AppUpgradeMessage=AppUpgradeMessage.replaceAll("__VERSIONNAME__", MoRE.AppUpdateInfoHolder.VersionName);
			AppUpgradeMessage=AppUpgradeMessage.replaceAll("__NUMBEROFINSTALLSKIPS__", Integer.toString(MoRE.AppUpdateInfoHolder.NumberOfinstallSkips));
			AppUpgradeMessage=AppUpgradeMessage.replaceAll("__MAXNUMBEROFINSTALLSKIPS__",Integer.toString(MoRE.MaxNumberOfInstallSkips));

			String s1;
			s1=new String(AppUpgradeMessage);
			//rechtstreeks de upgrade melding tonen
			AlertDialog aD= new AlertDialog.Builder(UIContext)
			.setIcon(R.drawable.alert_question)
			.setTitle(R.string.dialog_title_AppUpgradeInstall)
			.setMessage(s1)
			.setNegativeButton(R.string.button_StartenInstallatie, new DialogInterface.OnClickListener() {
				// Takes the same install steps as the forced path, then finishes the splash.
				public void onClick(DialogInterface dialog, int whatButton){
					MoRE.AppUpdateInfoHolder.ToBeInstalled=0;
					MoRE.AppUpdateInfoHolder.InstallDTT=System.currentTimeMillis();
					MoRE.getInstance().updateInstallAppUpdateInfo("INSTALLSTATUS");
					MoRE.writeToLog(LOG_SOURCE+"installatie niewe more versie "+MoRE.AppUpdateInfoHolder.FileNameAPK+" is gestart");
					Uri fileUri =FileProvider.getUriForFile(SplashScreen.this, getPackageName()+".fileprovider", new File(FileUtil.buildExternalDirectoryPath("adlog","more"+MoRE.AppId,"appupdate"), MoRE.AppUpdateInfoHolder.FileNameAPK));
					MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts=MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts+1;
					saveMoREPreferences();
					Intent intentInstallAPK = new Intent(Intent.ACTION_VIEW);
					intentInstallAPK.setDataAndType(fileUri, "application/vnd.android.package-archive");
					intentInstallAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					MoRE.getInstance().logMemoryData(LOG_SOURCE+"USER start installatie nieuwe app versie apk");
					startActivity(intentInstallAPK);
					MoRE.getInstance().logMemoryData(LOG_SOURCE+"ACTIVITY finish NONE");
					finish();
				}
			})
			.setPositiveButton(R.string.button_AndereKeer, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whatButton){
					// Each postponement counts toward MaxNumberOfInstallSkips; once equal, the
					// next launch installs without asking.
					MoRE.AppUpdateInfoHolder.NumberOfinstallSkips=MoRE.AppUpdateInfoHolder.NumberOfinstallSkips+1;
					MoRE.writeToLog(LOG_SOURCE+"installatie nieuwe more versie "+MoRE.AppUpdateInfoHolder.FileNameAPK+" is uitgesteld: aantal skips="+Integer.toString(MoRE.AppUpdateInfoHolder.NumberOfinstallSkips));
					MoRE.trackBreadcrumb("AppUpdate", "Installatie nieuwe more versie "+MoRE.AppUpdateInfoHolder.FileNameAPK+" is uitgesteld: aan skips="+Integer.toString(MoRE.AppUpdateInfoHolder.NumberOfinstallSkips));
					// ToBeInstalled is 1 while the skipped status is reported, then -1 so
					// setNextStep, with activeStep on the question, returns the login step.
					MoRE.AppUpdateInfoHolder.ToBeInstalled=1;
					MoRE.AppUpdateInfoHolder.InstallDTT=0;
					MoRE.getInstance().updateInstallAppUpdateInfo("INSTALLSTATUSSKIPPED");
					MoRE.AppUpdateInfoHolder.ToBeInstalled=-1;
					nextStep=setNextStep();
				}
			})
			.create();

			// The dialog's views exist only after show, so the text size changes must follow it.
			aD.show();

			// tekstgrootte van de dialog instellen
			TextView titleText = (TextView)aD.findViewById(MoRE.res.getIdentifier("alertTitle","id","android"));
			// The title view is looked up through the platform identifier "alertTitle" in the
			// android package.
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));

			TextView msgText = (TextView)aD.findViewById(android.R.id.message);
			msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));

			aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
			aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,MoRE.res.getDimension(R.dimen.field_lbl_text));
		}else{
			// All attempts are used: the downloaded file is deleted, the update info is reset and
			// the attempt counter restarts at 0.
			String filePathConfigFiles="";
			filePathConfigFiles=FileUtil.buildExternalDirectoryPath("adlog","more"
					+MoRE.AppId,"appupdate");
			File fileToBeDeleted=new File(filePathConfigFiles+File.separatorChar+MoRE.AppUpdateInfoHolder.FileNameAPK);
			//aantal install pogingen is overschreden: downloadfile wordt verwijderd en prefs naar initiele waarde
			try{
				if (fileToBeDeleted.exists()){
					fileToBeDeleted.delete();
				}
			}catch (Exception e){
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				String s=sw.toString();
				// A failed delete is only written to the error log; the reset continues.
				MoRE.writeToErrorLog(LOG_SOURCE+"Kan corrupte downloadfile niet verwijderen fout\n"+s);
			}

			MoRE.trackBreadcrumb("AppUpdate", "Installatie-download nieuwe more versie "+MoRE.AppUpdateInfoHolder.FileNameAPK+" is gereset!");
			MoRE.getInstance().updateInstallAppUpdateInfo("RESET");
			MoRE.AppUpdateInfoHolder.NumOfAppInstallAttempts=0;
			saveMoREPreferences();
			// Resetting activeStep makes setNextStep decide again from the start with the reset
			// update info.
			activeStep=STEP_INITIAL;
			nextStep=setNextStep();
		}
	}
}
