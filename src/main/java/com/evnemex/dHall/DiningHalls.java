/*
 * Shows the start screen, where each of five buttons picks a dining hall, and opens the menu
 * viewer for that hall. A click saves the hall's menu URL in the default shared preferences,
 * passes a display name in the intent, and then starts the viewer. Once the window has focus, the
 * button backgrounds are rebuilt from the measured button height. When the stored version number
 * is older than the installed one, a one-time popup dims the screen. Pressing OK in it schedules
 * the daily database update service, records the version and deletes the local menu database.
 */
package com.evnemex.dHall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*-------------------------------------------------------------------------*
 * Class: DiningHalls
 * 
 * Description:
 * 			This class simply displays the main activity of the application
 * which is the menu for choosing which dinning hall the user wants to view.
 * 
 *-------------------------------------------------------------------------*/

public class DiningHalls extends Activity implements View.OnClickListener{
	public static final int BREAKFAST = 1;
	public static final int LUNCH = 2;
	public static final int DINNER = 3;
	
	private Button b1;
	private Button b2;
	private Button b3;
	private Button b4;
	private Button b5;
	private FrameLayout dimLayout;
	private PopupWindow updateWindow;
	private Button okButton;
	
	private final String COWELL_STEVENSON = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=05&locationName=Cowell&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String CROWN_MERILL = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=20&locationName=Crown+Merrill&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String PORTER_KRESGE = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=25&locationName=Porter&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String COLLEGE_8OAKES = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=30&locationName=College+Eight&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String COLLEGE9_10 = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=40&locationName=College+Nine+%26+Ten&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String ERROR_MESSAGE = "Egads! There seems to have been an error while trying to connect to the server. You may not have enough service in this area.";
	
	/**
	 * HTML shown in the popup; a link to the store page is appended to it in setupPopupWindow
	 * before it is rendered with Html.fromHtml.
	 */
	private final String NEW_FEATURES = "**Important** To access menu on newer devices long press the <a href='https://www.whatsapp.com/faq/en/android/21228643'>rectangle Key</a> on your device." +
			"<br /> <br />- Added ad support.<br /> <br />- Fixed a bug that would cause gradient to not display in lollipop." +
			"<br /> <br />Lastly if you love Slug Grub, don't forget to rate me here.  ";
	/**
	 * Stays 0 if the package lookup fails, and then the popup never shows, because the stored
	 * value (default 0) is never less than 0.
	 */
	private int versionCode = 0;
	/**
	 * Keeps the popup from opening again on later focus changes in the same activity instance.
	 */
	private boolean windowUp = false;
	private SharedPreferences menuChoice;
	
	/**
	 * Looked up once by reflection when the class loads; null if Activity has no such method.
	 */
	private static Method overridePendingTransition;
	
	static {
        overPendTransInit();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before the content view is set, so this runs before
	    // setContentView.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Only a launch that carries the "splash" extra gets the custom fade animations.
		if(getIntent().getBooleanExtra("splash", false))
			overridePendingTransition(this, R.anim.fadeout, R.anim.fadein);
		
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/ROBOTO-REGULAR.TTF");

		//Initialize shared preferences
		menuChoice = PreferenceManager.getDefaultSharedPreferences(this);
		 dimLayout  = (FrameLayout) findViewById(R.id.mainmenu);
		 // The foreground drawable is the dimming layer; it stays fully transparent until the
		 // popup opens.
		 dimLayout.getForeground().setAlpha(0);
		 b1 = (Button) findViewById(R.id.button1);
		 b2 = (Button) findViewById(R.id.button2);
		 b3 = (Button) findViewById(R.id.button3);
		 b4 = (Button) findViewById(R.id.button4);
		 b5 = (Button) findViewById(R.id.button5);
		 
		 b1.setTypeface(tf);
		 b2.setTypeface(tf);
		 b3.setTypeface(tf);
		 b4.setTypeface(tf);
		 b5.setTypeface(tf);
		 
		 AdView mAdView = (AdView) findViewById(R.id.adView);
	     AdRequest adRequest = new AdRequest.Builder().build();
	     mAdView.loadAd(adRequest);
		 
		 b1.setOnClickListener(this);
		 b2.setOnClickListener(this);
		 b3.setOnClickListener(this);
		 b4.setOnClickListener(this);
		 b5.setOnClickListener(this);
		 
		 // The caller sets this extra when a menu download failed, so the error toast shows on
		 // return to this screen.
		 if( getIntent().getBooleanExtra("FAILEDCONNECT", false) ){
			 Toast.makeText(getApplicationContext(), ERROR_MESSAGE, Toast.LENGTH_LONG).show();
		 }
		
		 
		 Button currentDHall = (Button) findViewById(R.id.diningHallName);
		 currentDHall.setTypeface(tf);
			currentDHall.setText("Slug Grub");
			
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	
	}
	
	@Override
	protected void onPause(){
		super.onPause();

		
	}
	
	// Occurs when a button was clicked
	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = menuChoice.edit();
		Intent intent = new Intent(this, MenuViewer.class);

		// Only the URL goes into preferences; the display name travels as an intent extra.
		if(v.getId() == R.id.button1){
			editor.putString("DHALLURL", PORTER_KRESGE);
			intent.putExtra("CURRENTDHALL", "Porter/Kresge");
		}else if(v.getId() == R.id.button2){
			editor.putString("DHALLURL", CROWN_MERILL);
			intent.putExtra("CURRENTDHALL", "Crown/Merill");
		}else if(v.getId() == R.id.button3){
			editor.putString("DHALLURL", COWELL_STEVENSON);
			intent.putExtra("CURRENTDHALL", "Cowell/Stevenson");
		}else if(v.getId() == R.id.button4){
			editor.putString("DHALLURL", COLLEGE9_10);
			intent.putExtra("CURRENTDHALL", "College 9/10");
		}else if(v.getId() == R.id.button5){
			editor.putString("DHALLURL", COLLEGE_8OAKES);
			intent.putExtra("CURRENTDHALL", "College 8/Oakes");
		}

		// commit writes synchronously, so the URL is stored before the viewer activity starts.
		editor.commit();
		
		startActivity(intent);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);

	  // The button heights are only known after layout, which is why the drawables are built here
	  // rather than in onCreate; this runs on every focus change.
	  setButtonDrawables(true);
      
	  // Example: a stored value of 5 and a versionCode of 6 show the popup; OK then stores 6, so
	  // it won't show again until the next version.
	  if(!windowUp && menuChoice.getInt("UPDATE_WINDOW_SHOWN", 0) < versionCode)
	  {
			  setupPopupWindow(NEW_FEATURES);
			  windowUp = true;
	  }
	}
	
	/**
	 * OK is the only path that records the version, schedules updates and deletes the database;
	 * dismissing with back or an outside touch skips all three, so the popup returns on the next
	 * launch.
	 */
	private View.OnClickListener ok_button_click_listener = new View.OnClickListener( ) {
		public void onClick(View v) {
			// Dismissing fires the dismiss listener, which undims the menu.
			updateWindow.dismiss();
			setDatabaseUpdateInterval();
			
			menuChoice.edit().putInt("UPDATE_WINDOW_SHOWN", versionCode).commit();
			
			// Every stored menu row and update time is dropped.
			boolean databaseDeleted = getApplicationContext().deleteDatabase(DiningHallsDbAdapter.DATABASE_NAME);
			
			if(databaseDeleted)
				Log.i("Database", "Database was successfully deleted");
			else
				Log.i("Database", "Database was not successfully deleted");
		};
	};
	
	private void setupPopupWindow(String newFeatures){
		  Display display = getWindowManager().getDefaultDisplay(); 
		  
		  // The popup fills about 91% of the screen width and 56% of its height; a 1080x1920
		  // display gives 981x1066 pixels.
		  int width = (int) (display.getWidth()/1.1);
		  int height = (int)(display.getHeight()/1.8);

	      LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	      View layout = inflater.inflate(R.layout.activity_update_window,
	                               (ViewGroup) findViewById(R.id.viewFeatures));
	      
	      TextView newFeatureTV = (TextView) layout.findViewById(R.id.features);
	      newFeatureTV.setMovementMethod(new ScrollingMovementMethod());
	      
	      // A focusable popup takes key and touch input, so the back key or a touch outside closes it
	      // without running the OK handler. Closing it either way undims the menu.
	      updateWindow = new PopupWindow(layout, width, height, true);
	      updateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	          public void onDismiss() {
	              dimLayout.getForeground().setAlpha(0);
	          }
	      });
	      updateWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

	      // Make text clickable
	      newFeatureTV.setClickable(true);
	      // This replaces the scrolling method set above; LinkMovementMethod extends
	      // ScrollingMovementMethod, so the text can scroll and its links can be tapped.
	      newFeatureTV.setMovementMethod(LinkMovementMethod.getInstance());
	      
	      String in = "Slug Grub"; 
	      String text = newFeatures +
	                      "<a href='https://play.google.com/"+
	                      "store/apps/details?id=com.evnemex.dHall'>" 
	                      + in + "</a>.";
	      newFeatureTV.setText(Html.fromHtml(text));
	      
	      dimLayout  = (FrameLayout) findViewById(R.id.mainmenu);
	      // The foreground dims the menu behind the popup while it is open. The dismiss listener
	      // resets the alpha to 0.
	      dimLayout.getForeground().setAlpha(255);
	      
	      okButton = (Button) layout.findViewById(R.id.ok);

	      okButton.setOnClickListener(ok_button_click_listener);

	      LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.btn_unselected);

	      LayerDrawable sd = (LayerDrawable) getResources().getDrawable(R.drawable.btn_selected);

	      StateListDrawable sl = new StateListDrawable();
	      // A StateListDrawable uses the first state that matches, and the empty set matches every
	      // state, so the pressed state has to be added first.
	      sl.addState(new int[] {android.R.attr.state_pressed}, sd);
	      sl.addState(new int[] {}, ld);
	      
	      okButton.setBackgroundDrawable(sl);
	}
	
	// Sets the interval at which the alarm manager will call the database updater
	private void setDatabaseUpdateInterval(){
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, TimePreference.defaultHour);
		cal.set(Calendar.MINUTE, TimePreference.defaultMinute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		// Example: with a preset time of 06:30 and a current time of 14:00, the first run is
		// tomorrow at 06:30.
		if(cal.getTime().before(Calendar.getInstance().getTime()))
			cal.add(Calendar.DAY_OF_YEAR, 1); 

		Long curUpdateTime = cal.getTimeInMillis();
		
		Intent intent = new Intent(this.getApplicationContext(), DatabaseUpdate.class);
		MyResultReceiver mReceiver = new MyResultReceiver(new Handler());
		mReceiver.setReceiver(new UserPreferences());
		// A result receiver holding a new UserPreferences is sent to the service inside the intent
		// extras.
		intent.putExtra("receiverTag", mReceiver);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call with
		// new extras, so setRepeating replaces the earlier alarm rather than adding a second one.
		PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		am.setRepeating(AlarmManager.RTC_WAKEUP, curUpdateTime, AlarmManager.INTERVAL_DAY, pintent);
	}
	
	@SuppressWarnings("unused")
    private void setButtonDrawables(boolean isAd)
    {
        LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.btn_unselected);
        // Layer 1 gets a bottom inset of half the button height, so it covers only the top half;
        // the isAd false branch would make that inset 8 pixels smaller.
        ld.setLayerInset(1, 0, 0, 0, isAd ? b1.getHeight()/2 : b1.getHeight()/2 - 8);
        LayerDrawable sd = (LayerDrawable) getResources().getDrawable(R.drawable.btn_selected);
        sd.setLayerInset(1, 0, 0, 0, isAd ? b1.getHeight()/2 : b1.getHeight()/2 - 8);
        // Each button gets its own StateListDrawable, but all five share the same two layer
        // drawables.
        StateListDrawable sl[] = new StateListDrawable[5];
        
        for(int i = 0; i < 5; i++)
        {
            sl[i] = new StateListDrawable();
            sl[i].addState(new int[] {android.R.attr.state_pressed}, sd);
            sl[i].addState(new int[] {}, ld);
        }
        
        b1.setBackgroundDrawable(sl[0]);
        b2.setBackgroundDrawable(sl[1]);
        b3.setBackgroundDrawable(sl[2]);
        b4.setBackgroundDrawable(sl[3]);
        b5.setBackgroundDrawable(sl[4]);
    }
    
    private static void overPendTransInit()
    {
        
          try {
                 overridePendingTransition = Activity.class.getMethod(
                                     "overridePendingTransition", Integer.TYPE, Integer.TYPE);
                 
         } catch (NoSuchMethodException e) {
                 // Method does not exist. Ignore the exception. The activity will have
                 // the default transition.
                 overridePendingTransition = null;
         } 
    }
    
    /**
     * Calls the method only if the lookup found it, and ignores any failure so the default
     * transition is used.
     */
    private static void overridePendingTransition(Activity activity, int animEnter, int animExit) {
        // Use the method if it is not null.
        if (overridePendingTransition != null) {
                try {
                        overridePendingTransition.invoke(activity, Integer.valueOf(animEnter),
                                        Integer.valueOf(animExit));
                } catch (Exception e) {
                        // If the invocation fails the exception is ignored so the
                        // application doesn't crash.
                }
        }
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Returning true lets the menu inflated from main_menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {                 
        	case R.id.preferences:  	
        		startActivity(new Intent(this, UserPreferences.class));
            	return true;
           default:
                // Returning false for other items leaves them to the default handling.
                return false;
        }
    }
	
}
