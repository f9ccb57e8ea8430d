/*
 * Shows a menu of eight configurable buttons whose actions come from the codes MoRE.PlusMenuItem1
 * through MoRE.PlusMenuItem8. onCreate inflates the layout and gives each button a listener that
 * passes its slot number to startMenuItem. It then calls buildMenu to label, enable or disable
 * each button according to its code. startMenuItem maps the same slot number back to the same code
 * and starts the matching activity, so both methods must pair slots and codes in the same order.
 * The previous button and the back key both close the menu with RESULT_CANCELED, and memory data
 * is logged at creation, destruction and on each user action.
 */
package adlog.more.transport;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PlusMenu extends Activity {

	/**
	 * Prefix for every log entry from this class; it evaluates to "PlusMenu: ", so onCreate's
	 * first entry reads "PlusMenu: onCreateStart".
	 */
	private static final String			LOG_SOURCE							= PlusMenu.class.getSimpleName() + ": ";
	/**
	 * Eight slot buttons, looked up in onCreate; slot N gets a listener that passes N to
	 * startMenuItem.
	 */
	Button 									buttonPlusMenuItem1;
	Button 									buttonPlusMenuItem2;
	Button 									buttonPlusMenuItem3;
	Button 									buttonPlusMenuItem4;
	Button 									buttonPlusMenuItem5;
	Button 									buttonPlusMenuItem6;
	Button 									buttonPlusMenuItem7;
	Button 									buttonPlusMenuItem8;
	Button									buttonPrev;
	Location								currLocation;
	
	/**
	 * Called when activity is started
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateStart");


		super.onCreate(savedInstanceState);

		MoRE.getInstance().applyScreenConfig(getWindow());

		// Apply the layout
		setContentView(R.layout.plusmenu);

		// These lookups search the content view set just above, so setContentView must come first;
		// an id missing from the layout would give null, and the matching setOnClickListener call
		// below would throw.
		buttonPrev = (Button) findViewById(R.id.iButtonPrev);
		buttonPlusMenuItem1 = (Button) findViewById(R.id.buttonPlusMenuItem1);
		buttonPlusMenuItem2 = (Button) findViewById(R.id.buttonPlusMenuItem2);
		buttonPlusMenuItem3 = (Button) findViewById(R.id.buttonPlusMenuItem3);
		buttonPlusMenuItem4 = (Button) findViewById(R.id.buttonPlusMenuItem4);
		buttonPlusMenuItem5 = (Button) findViewById(R.id.buttonPlusMenuItem5);
		buttonPlusMenuItem6 = (Button) findViewById(R.id.buttonPlusMenuItem6);
		buttonPlusMenuItem7 = (Button) findViewById(R.id.buttonPlusMenuItem7);
		buttonPlusMenuItem8 = (Button) findViewById(R.id.buttonPlusMenuItem8);

		
		buttonPrev.setOnClickListener(buttonPrevListener);
		buttonPlusMenuItem1.setOnClickListener(buttonPlusMenuItem1Listener);
		buttonPlusMenuItem2.setOnClickListener(buttonPlusMenuItem2Listener);
		buttonPlusMenuItem3.setOnClickListener(buttonPlusMenuItem3Listener);
		buttonPlusMenuItem4.setOnClickListener(buttonPlusMenuItem4Listener);
		buttonPlusMenuItem5.setOnClickListener(buttonPlusMenuItem5Listener);
		buttonPlusMenuItem6.setOnClickListener(buttonPlusMenuItem6Listener);
		buttonPlusMenuItem7.setOnClickListener(buttonPlusMenuItem7Listener);
		buttonPlusMenuItem8.setOnClickListener(buttonPlusMenuItem8Listener);

		// Runs after the listeners are attached and decides per slot whether the button is
		// enabled; a disabled button delivers no clicks, so an empty-code slot never reaches
		// startMenuItem.
		buildMenu();

		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onCreateEnd");
	}

	/**
	 * Finishes with the same RESULT_CANCELED code and an Intent with action "CANCELED", matching
	 * buttonPrevListener, so the caller gets a non-null result Intent whichever way the user
	 * leaves.
	 */
	@Override
	public void onBackPressed() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
		setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
		finish();
	}
	
	@Override
	public void onDestroy() {
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyStart");
		super.onDestroy();
		MoRE.getInstance().logMemoryData(LOG_SOURCE + "onDestroyEnd");
	}

	/* **************************************************
	 * button to cancel and close the menu
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPrevListener = new View.OnClickListener() {
		// Gives the same result as onBackPressed, so the caller cannot tell which of the two ways
		// closed the menu.
		public void onClick(View view) {
	
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER finish CANCELED");
			setResult(Activity.RESULT_CANCELED, new Intent().setAction("CANCELED"));
			finish();
		}
	};

	/* **************************************************
	 * Start Activity for Menu Item 1
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem1Listener = new View.OnClickListener() {
		// Each of the eight listeners differs only in the slot number it passes; that number must
		// match the case in startMenuItem and buildMenu that reads the same MoRE code.
		public void onClick(View view) {
	
			startMenuItem(view, 1);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 2
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem2Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 2);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 3
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem3Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 3);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 4
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem4Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 4);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 5
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem5Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 5);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 6
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem6Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 6);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 7
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem7Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 7);	
		}
	};
	/* **************************************************
	 * Start Activity for Menu Item 8
	 * **************************************************
	 */
	private android.view.View.OnClickListener buttonPlusMenuItem8Listener = new View.OnClickListener() {
		public void onClick(View view) {
	
			startMenuItem(view, 8);	
		}
	};	
	
	/**
	 * Maps slot 1 to 8 to its code, then starts the activity for that code. For example, slot 3
	 * holding "tb" matches "TB" case-insensitively and starts PhonebookGroups. A slot outside 1 to
	 * 8 keeps the empty code, and any code other than BO, BV or TB starts nothing. The target is
	 * started with startActivity, not for a result, and this menu is not finished, so it stays
	 * beneath the new screen.
	 */
	private void startMenuItem(View view, int iMenuItem) 
	{		
		String menuItemCode = "";
		Intent intent;

		switch (iMenuItem) 
		{
			case 1:
	    		menuItemCode = MoRE.PlusMenuItem1;
	    		break;
	    	case 2:
	    		menuItemCode = MoRE.PlusMenuItem2;
	    		break;
	    	case 3:
	    		menuItemCode = MoRE.PlusMenuItem3;
	    		break;
	    	case 4:
	    		menuItemCode = MoRE.PlusMenuItem4;
	    		break;
	    	case 5:
	    		menuItemCode = MoRE.PlusMenuItem5;
	    		break;
	    	case 6:
	    		menuItemCode = MoRE.PlusMenuItem6;
	    		break;
	    	case 7:
	    		menuItemCode = MoRE.PlusMenuItem7;
	    		break;
	    	case 8:
	    		menuItemCode = MoRE.PlusMenuItem8;
	    		break;
		}
		
		// The three checks are separate ifs rather than else-ifs, but a code can equal only one of
		// them, so at most one activity starts per click.
		if (menuItemCode.equalsIgnoreCase("BO"))
		{
			intent = new Intent();
			intent.setClass(this, MessageInOverview.class);
			// setClass has just filled in the component, so getComponent is non-null here and the
			// log records the target's fully qualified class name.
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
	    	startActivity(intent);
		}	
		if (menuItemCode.equalsIgnoreCase("BV"))
		{
			intent = new Intent();
			intent.setClass(this, MessageOutOverview.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
	    	startActivity(intent);
		}	
		if (menuItemCode.equalsIgnoreCase("TB"))
		{
			intent = new Intent();
			intent.setClass(this, PhonebookGroups.class);
			MoRE.getInstance().logMemoryData(LOG_SOURCE + "USER start " + intent.getComponent().getClassName());
	    	startActivity(intent);
		}
	}

    /**
     * Walks slots 1 to 8, looking each button up again by id alongside its code, and sets its
     * text, left icon and enabled state to match the code. A code matched by none of the four
     * checks leaves the button as the layout defines it.
     */
    private void buildMenu() 
    {
    	String menuItemCode = "";    	
    	Button buttonPlusMenuItemTemp;
    	
    	// The upper bound 8 and the cases below must cover the same slots as the listeners bound
    	// in onCreate; a slot left out here keeps its layout state but still has a listener.
    	for (int iMenuItem = 1; iMenuItem <= 8; iMenuItem ++)
    	{
    		// *******************************************************
    		// ***** get code for menu item
    		// *******************************************************
    		buttonPlusMenuItemTemp = null;
    		switch (iMenuItem) 
    		{
    			case 1:
		    		menuItemCode = MoRE.PlusMenuItem1;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem1);
		    		break;
		    	case 2:
		    		menuItemCode = MoRE.PlusMenuItem2;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem2);
		    		break;
		    	case 3:
		    		menuItemCode = MoRE.PlusMenuItem3;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem3);
		    		break;
		    	case 4:
		    		menuItemCode = MoRE.PlusMenuItem4;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem4);
		    		break;
		    	case 5:
		    		menuItemCode = MoRE.PlusMenuItem5;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem5);
		    		break;
		    	case 6:
		    		menuItemCode = MoRE.PlusMenuItem6;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem6);
		    		break;
		    	case 7:
		    		menuItemCode = MoRE.PlusMenuItem7;
		    		buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem7);
		    		break;
		    	case 8:
	    			menuItemCode = MoRE.PlusMenuItem8;
	    			buttonPlusMenuItemTemp = (Button) findViewById(R.id.buttonPlusMenuItem8);
	    			break;
    		}
    		
    		// *******************************************************
    		// ***** setup Menu items
    		// *******************************************************
    		// ***** Berichten ontvangen
    		// *******************************************************
	    	if (menuItemCode.equalsIgnoreCase("BO") && buttonPlusMenuItemTemp != null)
	    	{
	    		// Known codes enable the button and show a label string with an inbox, outbox or
	    		// phone icon. Matching ignores case, as in startMenuItem, so the label shown and
	    		// the activity started always agree.
	    		buttonPlusMenuItemTemp.setEnabled(true);
	    		buttonPlusMenuItemTemp.setText(MoRE.res.getString(R.string.button_PlusMenuBerichtenOntvangen));
	    		// The four drawable arguments are left, top, right and bottom, so the icon sits to
	    		// the left of the text, and the three nulls clear any other compound drawables.
	    		buttonPlusMenuItemTemp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inbox),null,null,null);
	    	}
    		// *******************************************************
    		// ***** Berichten versturen
    		// *******************************************************
	    	if (menuItemCode.equalsIgnoreCase("BV") && buttonPlusMenuItemTemp != null)
	    	{
	    		buttonPlusMenuItemTemp.setEnabled(true);
	    		buttonPlusMenuItemTemp.setText(MoRE.res.getString(R.string.button_PlusMenuBerichtenVersturen));
	    		buttonPlusMenuItemTemp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.outbox),null,null,null);
	    	}
    		// *******************************************************
    		// ***** Telefoonboek
    		// *******************************************************
	    	if (menuItemCode.equalsIgnoreCase("TB") && buttonPlusMenuItemTemp != null)
	    	{
	    		buttonPlusMenuItemTemp.setEnabled(true);
	    		buttonPlusMenuItemTemp.setText(MoRE.res.getString(R.string.button_PlusMenuTefoonBoek));
	    		buttonPlusMenuItemTemp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone),null,null,null);
	    	}
    		// *******************************************************
    		// ***** setup Menu items Not Active
    		// *******************************************************
	    	if (menuItemCode.equalsIgnoreCase("") && buttonPlusMenuItemTemp != null)
	    	{
	    		// An empty code turns the slot into a blank, disabled button with no icon, so its
	    		// listener never fires.
	    		buttonPlusMenuItemTemp.setEnabled(false);
	    		buttonPlusMenuItemTemp.setText("");
	    		buttonPlusMenuItemTemp.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
	    	}
    	}
    }	
    
    /**
	 * Handle activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; the activities started from this menu use
		// startActivity, so none of them returns a result here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
