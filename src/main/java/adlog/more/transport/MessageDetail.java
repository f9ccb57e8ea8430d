/*
 * Shows one message from MoRE.MessageInfoHolder read-only, using the incoming layout when
 * Direction is "FROM" and the outgoing layout otherwise. onCreate inflates the layout and binds
 * three disabled text fields, and onResume refills them from the holder each time the screen comes
 * to the front. Back and both buttons close the screen with RESULT_CANCELED and the action
 * CANCELED.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MessageDetail extends Activity{

    private static final String LOG_SOURCE = MessageDetail.class.getSimpleName() + ": ";

    Button buttonPrevScreen;
    Button buttonOK;

    TextView ScreenTitle;
    EditText Info1View;
    EditText Info2View;
    EditText Info3View;

    private SharedPreferences Prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");
        super.onCreate(savedInstanceState);

        getMoREPreferences();
        MoRE.getInstance().applyScreenConfig(this.getWindow());
        // Direction is compared ignoring case, and equalsIgnoreCase is called on it, so it has to
        // be non-null before this screen starts.
        if (MoRE.MessageInfoHolder.Direction.equalsIgnoreCase("FROM")) {
            setContentView(R.layout.message_in_detail);
        } else {
            setContentView(R.layout.message_out_detail);
        }

        initVars(savedInstanceState);
        setScreenObjects();
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");

    }

    @Override
    public void onResume()
    {
        super.onResume();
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
    public void onBackPressed()
    {
        MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
        setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
        finish();
    }


    private void initVars(Bundle savedInstanceState) {
    }

    private void setScreenObjects() {

        Info1View = (EditText) findViewById(R.id.editTextInfo1);
        Info2View = (EditText) findViewById(R.id.editTextInfo2);
        Info3View = (EditText) findViewById(R.id.editTextInfo3);
        ScreenTitle = (TextView) findViewById(R.id.textViewScreenTitle);

        buttonPrevScreen = (Button) findViewById(R.id.iButtonPrev);
        buttonOK = (Button) findViewById(R.id.iButtonOK);

        // The three fields are disabled so the message can be read but not edited.
        Info1View.setEnabled(false);
        Info2View.setEnabled(false);
        Info3View.setEnabled(false);

        buttonPrevScreen.setOnClickListener(buttonPrevScreenListener);
        buttonOK.setOnClickListener(buttonOKListener);

    }

    private View.OnClickListener buttonPrevScreenListener = new View.OnClickListener() {
        public void onClick(View v) {
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
            setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
            finish();
        }
    };

    private View.OnClickListener buttonOKListener = new View.OnClickListener() {
        // OK returns the same canceled result as the previous button, so the caller cannot tell
        // the two apart.
        public void onClick(View v) {
            MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
            setResult(RESULT_CANCELED, new Intent().setAction("CANCELED"));
            finish();
        }
    };

    private void displayInfo() {

        // Joins user name, create date and create time with single spaces.
        Info1View.setText(MoRE.MessageInfoHolder.UserName + " " + MoRE.MessageInfoHolder.CreateDate + " " + MoRE.MessageInfoHolder.CreateTime);
        Info2View.setText(MoRE.MessageInfoHolder.Subject);
        // A null first message row is shown as empty text.
        Info3View.setText(MoRE.MessageInfoHolder.MessageRow1 != null ?  MoRE.MessageInfoHolder.MessageRow1 : "");

    }


    private void getMoREPreferences() {
    }

    private void saveMoREPreferences() {

    }

}
