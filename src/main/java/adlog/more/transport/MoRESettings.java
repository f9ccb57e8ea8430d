/*
 * A settings screen where the user picks a notification sound file and a language (NL, EN or DE)
 * and can test the sound. It also shows module flags read-only and opens the license info, license
 * request and device info screens. The sound file and language are kept in three places: local
 * fields, static MoRE fields and SharedPreferences named "MoRE" plus AppId. getMoREPreferences
 * copies the stored values into MoRE and the locals, and saveMoREPreferences copies the locals
 * into MoRE and commits them. Values are saved by the Save button, by each language button and in
 * every onPause, so leaving the screen with back also keeps the current choice.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class MoRESettings extends Activity {

	private static final String LOG_SOURCE = MoRESettings.class.getSimpleName()
			+ ": ";

	/**
	 * False on first creation; the language buttons set it to true so that the onCreate they
	 * trigger shows the current fields through displayInfo instead of running initVars.
	 */
	private boolean screenRefresh = false;

	Button buttonInfoScreen;
	Button buttonPrevScreen;

	Button buttonPlaySound;
	Button buttonLookupSoundFile;
	Button buttonSave;
	EditText LanguageView;
	Button buttonLanguageNL;
	Button buttonLanguageEN;
	Button buttonLanguageDE;

	EditText SoundFileView;

	CheckBox checkboxTNT;
	CheckBox checkboxDagstaat;
	CheckBox checkboxMedia;

	Button buttonLicenseInfo;
	Button buttonLicenseRequest;

	private String SoundFile;
	private String Language;

	private SharedPreferences Prefs;

	/**
	 * If prepareSound throws, the error is logged and ignored, and startPlayNotification still
	 * runs.
	 */
	private View.OnClickListener buttonPlaySoundListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				MoRE.mBerichtenService.prepareSound();
			} catch (Exception e) {
				e.printStackTrace();
				MoRE.writeToLog(LOG_SOURCE + "error afspelen rington e="
						+ e.getMessage());
			}

			MoRE.getInstance().startPlayNotification();
		}
	};

	/**
	 * Opens Lookup with request code 1; the chosen file comes back in onActivityResult case 1 as
	 * the "SOUNDFILE" extra.
	 */
	private View.OnClickListener buttonLookupSoundFileListener = new View.OnClickListener() {
		public void onClick(View v) {
			// ------------------------------------------------------
			Intent iLookup = new Intent();
			iLookup.setClass(MoRESettings.this, Lookup.class);
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER start "
							+ iLookup.getComponent().getClassName());
			iLookup.putExtra("LOOKUPFOR", "SOUNDFILE");
			iLookup.putExtra("LOOKUPFOR", "SOUNDFILE");
			iLookup.putExtra("LOOKUPTYPE", 0);
			iLookup.putExtra("LOOKUPDATASOURCE", "");
			MoRESettings.this.startActivityForResult(iLookup, 1);
		}
	};

	private View.OnClickListener buttonLicenseInfoListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.setHTMLInfo();

			// ------------------------------------------------------
			Intent iInfoScreen = new Intent();
			iInfoScreen.setClass(MoRESettings.this, InfoScreen.class);
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER start "
							+ iInfoScreen.getComponent().getClassName());
			iInfoScreen.putExtra("PAGEURL", "file:///"
					+ MoRE.getInstance().createContentHTMLFile(
							MoRE.Language.toLowerCase()
									+ MoRE.htmlfileName,
							MoRE.tagsString, MoRE.valuesString));
			iInfoScreen.putExtra("BUTTONTYPE", "TERUG");
			// Request code 13 has no case in onActivityResult, so nothing is done when the info
			// screen returns.
			MoRESettings.this.startActivityForResult(iInfoScreen, 13);
		}
	};

	private View.OnClickListener buttonLicenseRequestListener = new View.OnClickListener() {
		public void onClick(View v) {

			// ------------------------------------------------------
			Intent iConfig = new Intent();
			iConfig.setClass(MoRESettings.this, Config.class);
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER start "
							+ iConfig.getComponent().getClassName());
			// Request code 10 is not handled in onActivityResult either.
			MoRESettings.this.startActivityForResult(iConfig, 10);

		}
	};

	private View.OnClickListener buttonLangNLListener = new View.OnClickListener() {
		public void onClick(View v) {
			Language = "NL";
			LanguageView.setText(R.string.value_Language_NL);
			// Saving must come before onCreate, because onCreate calls getMoREPreferences, which
			// reloads Language from the stored preferences; without the save, the old language
			// would overwrite the new choice.
			saveMoREPreferences();
			screenRefresh = true;
			onCreate(null);
		}
	};

	private View.OnClickListener buttonLangENListener = new View.OnClickListener() {
		public void onClick(View v) {
			Language = "EN";
			LanguageView.setText(R.string.value_Language_EN);
			saveMoREPreferences();
			screenRefresh = true;
			onCreate(null);
		}
	};

	private View.OnClickListener buttonLangDEListener = new View.OnClickListener() {
		public void onClick(View v) {
			Language = "DE";
			LanguageView.setText(R.string.value_Language_DE);
			saveMoREPreferences();
			screenRefresh = true;
			onCreate(null);
		}
	};

	private View.OnClickListener buttonSaveListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Commits the values and finishes without calling setResult, so the caller gets the
			// activity's default result.
			saveMoREPreferences();

			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER finish NONE");
			// ------------------------------------------------------------------
			MoRESettings.this.finish();

		}
	};

	private View.OnClickListener buttonInfoScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			// -------------------------------------------------------------------
			Intent iInfoScreen = new Intent();
			iInfoScreen.setClass(MoRESettings.this, MoREInfo.class);
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER start "
							+ iInfoScreen.getComponent().getClassName());
			// The info screen is started without waiting for a result, and this screen then
			// finishes, so backing out of the info screen does not return here.
			MoRESettings.this.startActivity(iInfoScreen);

			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER finish NONE");
			// ------------------------------------------------------------------
			MoRESettings.this.finish();
		}
	};

	private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.getInstance().logMemoryData(
					LOG_SOURCE + "USER finish CANCELED");
			setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	/**
	 * Preferences are loaded before initVars or displayInfo use the locals, and setScreenObjects
	 * binds the views before displayInfo writes to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
		super.onCreate(savedInstanceState);
		getMoREPreferences();
		MoRE.getInstance().applyScreenConfig(this.getWindow());
		setContentView(R.layout.moresettings);
		setScreenObjects();
		if (!screenRefresh)
			initVars(savedInstanceState);
		else
			displayInfo();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match those read in initVars. The sound file text is trimmed before saving.
		outState.putString("SoundFile", SoundFileView.getText().toString()
				.trim());
		// The language comes from the field, while the sound file is taken from the view's text.
		outState.putString("Language", Language);
	}

	/**
	 * Refreshes the views from the local fields each time the screen returns to the front, for
	 * example after Lookup or Config closes.
	 */
	public void onResume() {
		super.onResume();
		displayInfo();
	}

	@Override
	protected void onPause() {
		// Persists the current choice every time the screen leaves the foreground, including when
		// it is finishing.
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
		MoRE.getInstance().logMemoryData(
				LOG_SOURCE + "USER finish CANCELED");
		setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}

	/**
	 * On restore, the bundle values saved in onSaveInstanceState are used; otherwise the MoRE
	 * statics are used, which getMoREPreferences has just loaded, so a fresh start shows the
	 * stored values.
	 */
	private void initVars(Bundle icicle) {
		Language = icicle != null ? icicle.getString("Language")
				: MoRE.Language;

		SoundFile = icicle != null ? icicle.getString("SoundFile")
				: MoRE.SoundFile;
	}

	private void getMoREPreferences() {
		// With empty preferences the defaults apply: SoundFile becomes "" and Language becomes
		// "NL".
		Prefs = getSharedPreferences("MoRE" + MoRE.AppId,
				MODE_MULTI_PROCESS);
		MoRE.SoundFile = Prefs.getString("SoundFile", "");
		MoRE.Language = Prefs.getString("Language", "NL");

		SoundFile = MoRE.SoundFile;

		Language = MoRE.Language;
	}

	private void saveMoREPreferences() {
		SharedPreferences.Editor Ed = Prefs.edit();

		MoRE.Language = Language;
		MoRE.SoundFile = SoundFile;

		Ed.putString("SoundFile", MoRE.SoundFile);
		Ed.putString("Language", MoRE.Language);

		// commit writes the values synchronously before this method returns.
		Ed.commit();
	}

	private void setScreenObjects() {
		buttonInfoScreen = (Button) findViewById(R.id.iButtonInfo);
		buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
		buttonLookupSoundFile = (Button) findViewById(R.id.buttonLookupSoundFile);
		buttonPlaySound = (Button) findViewById(R.id.buttonPlaySound);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonLanguageNL = (Button) findViewById(R.id.buttonLangNL);
		buttonLanguageEN = (Button) findViewById(R.id.buttonLangEN);
		buttonLanguageDE = (Button) findViewById(R.id.buttonLangDE);

		checkboxTNT = (CheckBox) findViewById(R.id.checkBoxTNT);
		checkboxDagstaat = (CheckBox) findViewById(R.id.checkBoxDagstaat);
		checkboxMedia = (CheckBox) findViewById(R.id.checkBoxMedia);

		buttonLicenseInfo = (Button) findViewById(R.id.buttonLicenseInfo);
		buttonLicenseRequest = (Button) findViewById(R.id.buttonLicenseRequest);

		// The module checkboxes mirror the MoRE flags and are disabled right after, so the user
		// can see the modules but not change them.
		checkboxTNT.setChecked(MoRE.ModuleTnT);
		checkboxDagstaat.setChecked(MoRE.ModuleDagstaat);
		checkboxMedia.setChecked(MoRE.ModuleMedia);

		checkboxTNT.setEnabled(false);
		checkboxDagstaat.setEnabled(false);
		checkboxMedia.setEnabled(false);

		SoundFileView = (EditText) findViewById(R.id.editTextSoundFile);
		SoundFileView.setEnabled(false);
		LanguageView = (EditText) findViewById(R.id.editTextTaal);
		LanguageView.setEnabled(false);

		buttonInfoScreen.setOnClickListener(buttonInfoScreenListener);
		buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
		buttonLookupSoundFile.setOnClickListener(buttonLookupSoundFileListener);
		buttonPlaySound.setOnClickListener(buttonPlaySoundListener);
		buttonSave.setOnClickListener(buttonSaveListener);
		buttonLanguageNL.setOnClickListener(buttonLangNLListener);
		buttonLanguageEN.setOnClickListener(buttonLangENListener);
		buttonLanguageDE.setOnClickListener(buttonLangDEListener);

		buttonLicenseInfo.setOnClickListener(buttonLicenseInfoListener);

		buttonLicenseRequest.setOnClickListener(buttonLicenseRequestListener);
	}

	/**
	 * Each language code is compared ignoring case, so "nl" also shows the NL label; any other
	 * code leaves LanguageView's text as it was.
	 */
	private void displayInfo() {

		SoundFileView.setText(SoundFile);
		if (Language.equalsIgnoreCase("NL"))
			LanguageView.setText(R.string.value_Language_NL);
		if (Language.equalsIgnoreCase("EN"))
			LanguageView.setText(R.string.value_Language_EN);
		if (Language.equalsIgnoreCase("DE"))
			LanguageView.setText(R.string.value_Language_DE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 (the sound lookup) is handled; a canceled lookup leaves the sound
		// file unchanged.
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_CANCELED)
				break;

			// The new file is put into the local field, the view and MoRE, and the sound is
			// prepared again at once; it reaches the preferences at the next save or onPause.
			SoundFile = intent.getStringExtra("SOUNDFILE");
			SoundFileView.setText(SoundFile);
			MoRE.SoundFile = SoundFile;
			MoRE.mBerichtenService.prepareSound();
		}
			;
			break;
		}

	}

}
