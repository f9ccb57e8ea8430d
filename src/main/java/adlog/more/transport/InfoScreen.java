/*
 * Shows an HTML page in a WebView, with a confirm button and three language buttons. onCreate
 * takes the page URL and button type from the launching intent or from saved state, binds the
 * views, and onResume loads the page. A language button swaps the language prefix in the URL, sets
 * MoRE.Language and calls onCreate again with the SI bundle, so the page reloads at once.
 * Confirming saves the language to shared preferences and finishes with RESULT_OK, while back
 * finishes with RESULT_CANCELED.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class InfoScreen extends Activity
{
   private static final String LOG_SOURCE = InfoScreen.class
         .getSimpleName() + ": ";

   private SharedPreferences Prefs;

   /**
    * Fill-width params with zero height; applied to the WebView only when the language table is
    * hidden, so the weight decides its height.
    */
   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
         0);

   String pageURL;
   String buttonType;

   /**
    * Set by the language buttons so the re-entered onCreate loads the page itself, since a direct
    * onCreate call does not pass through onResume.
    */
   private boolean screenRefresh = false;
   Button buttonOK, buttonLanguageNL, buttonLanguageEN, buttonLanguageDE;
   TextView tvHeader;
   WebView webView;
   TableLayout tableLayoutLanguage;

   /**
    * Holds pageURL and buttonType for the language listeners; because it is non-null when they
    * pass it to onCreate, the values are read from it rather than from the intent.
    */
   Bundle SI = null;

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");

      super.onCreate(savedInstanceState);

      SI = savedInstanceState;

      MoRE.getInstance().applyScreenConfig(getWindow());         

      getMoREPreferences();

      // On first launch the intent must carry PAGEURL and BUTTONTYPE extras; buttonType must not
      // be null because setScreenObjects calls equalsIgnoreCase on it.
      if (savedInstanceState == null)
      {
         Intent intent = getIntent();

         pageURL = intent.getExtras().getString("PAGEURL");
         buttonType = intent.getExtras().getString("BUTTONTYPE");
         
         SI = new Bundle();
         SI.putString("pageURL", pageURL);
         SI.putString("buttonType", buttonType);
      } else
      {
         pageURL = savedInstanceState.getString("pageURL");
         buttonType = savedInstanceState.getString("buttonType");
      }

      // create and display window
      try
      {
         setContentView(R.layout.infoscreen);
      } catch (Exception e)
      {
         Log.e(LOG_SOURCE, "fout bij creeren:", e);
      }

      setScreenObjects();

      if (!screenRefresh)
         initVars(savedInstanceState);
      else
         displayInfo();

      MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Both values are stored so a recreated activity reads them in the else branch of onCreate.
      outState.putString("pageURL", pageURL);
      outState.putString("buttonType", buttonType);
   }

   private void initVars(Bundle savedInstanceState)
   {      
   }

   @Override
   public void onResume()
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

   @Override
   public void onBackPressed()
   {
      MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");

      // MoRE.Language may already hold a newly chosen language in memory, but back does not write
      // it to preferences.
      setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
      finish();
   }

   /**
    * getMoREPreferences: Preferences ophalen
    */
   private void getMoREPreferences()
   {
      // MODE_PRIVATE is 0, so the sum equals MODE_MULTI_PROCESS alone.
      Prefs = getSharedPreferences("MoRE" + MoRE.AppId,
            Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
   }

   /**
    * saveMoREPreferences: Preferences wegschrijven
    */
   private void saveMoREPreferences()
   {
      SharedPreferences.Editor editor = Prefs.edit();

      // Only the language is written, and commit writes synchronously.
      editor.putString("Language", MoRE.Language);

      editor.commit();
   }

   private void setScreenObjects()
   {
      buttonOK = (Button) findViewById(R.id.iButtonPrev);
      
      webView = (WebView) findViewById(R.id.webView1);      
      
      tvHeader = (TextView) findViewById(R.id.textViewHeader);
      
      tableLayoutLanguage = (TableLayout) findViewById(R.id.tableLayoutLanguage);                 
      buttonLanguageNL = (Button) findViewById(R.id.buttonLangNL);
      buttonLanguageEN = (Button) findViewById(R.id.buttonLangEN);
      buttonLanguageDE = (Button) findViewById(R.id.buttonLangDE);
      
      webView.getSettings().setBuiltInZoomControls(true);
      
      // if external user current language is selected
      if(!MoRE.LicenseInfoHolder.AppServerDNS.equalsIgnoreCase(""))
      {
         tableLayoutLanguage.setVisibility(View.GONE);
         params.weight = 2.05F;
         webView.setLayoutParams(params);
      }       
      
      // With "OK" the button gets the accept label and icon; any other type keeps the layout's
      // text.
      if(buttonType.equalsIgnoreCase("OK"))
      {
         buttonOK.setText(MoRE.res.getString(R.string.button_Akkoord));
         buttonOK.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_ok), null, null, null);
      }
      
      // A plain WebViewClient keeps followed links inside this WebView instead of opening a
      // browser.
      webView.setWebViewClient(new WebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      // Applies only to pages that declare no encoding.
      webView.getSettings().setDefaultTextEncodingName("ISO-8859-1"); 
      
      // Listeners
      buttonOK.setOnClickListener(buttonPrevScreenListener);
      
      buttonLanguageNL.setOnClickListener(buttonLangNLListener);      
      buttonLanguageEN.setOnClickListener(buttonLangENListener);      
      buttonLanguageDE.setOnClickListener(buttonLangDEListener);      
   }   
   
   private void displayInfo()
   {
      webView.loadUrl(pageURL);      
   }   

   private OnClickListener buttonLangNLListener = new OnClickListener() {
      
      @Override
      public void onClick(View v)
      {
         // The old language builds the search text, so this must run before MoRE.Language changes:
         // with "EN" and a URL ending "en-info.html" the result ends "nl-info.html". Every "en-"
         // is replaced, and a URL without the prefix stays unchanged.
         pageURL = pageURL.replace(MoRE.Language.toLowerCase() + "-", "nl-");
         SI.putString("pageURL", pageURL);
         
         MoRE.Language = "NL";
         
         screenRefresh = true;
         // Rebuilds the content view, rebinds the listeners and, with screenRefresh true, loads
         // the new URL directly.
         onCreate(SI);
      }
   };
   
   private OnClickListener buttonLangENListener = new OnClickListener() {
      
      @Override
      public void onClick(View v)
      {
         // Same rewrite as the NL button, targeting the "en-" prefix.
         pageURL = pageURL.replace(MoRE.Language.toLowerCase() + "-", "en-");
         SI.putString("pageURL", pageURL);
         
         MoRE.Language = "EN";
         
         screenRefresh = true;
         onCreate(SI);
      }
   };
   
   private OnClickListener buttonLangDEListener = new OnClickListener() {
      
      @Override
      public void onClick(View v)
      {
         // Same rewrite as the NL button, targeting the "de-" prefix.
         pageURL = pageURL.replace(MoRE.Language.toLowerCase() + "-", "de-");
         SI.putString("pageURL", pageURL);
         
         MoRE.Language = "DE";
         
         screenRefresh = true;
         onCreate(SI);
      }
   };
   
   private OnClickListener buttonPrevScreenListener = new OnClickListener() {

      @Override
      public void onClick(View v)
      {
         // The language reaches preferences only through this button.
         saveMoREPreferences();                            

         MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish RESULT_OK");
         setResult(RESULT_OK, new Intent().setAction("OK"));
         finish();
      }
   };   
}
