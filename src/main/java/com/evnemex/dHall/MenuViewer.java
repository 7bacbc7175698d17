package com.evnemex.dHall;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/******************************************************************************
Purpose: 		To display the dining hall menu
*****************************************************************************/
public class MenuViewer extends TabActivity implements MyResultReceiver.Receiver{

	private TabHost tabHost;
    private TabHost.TabSpec spec; 
	/**
	 * Keyed by the meal name from cursor column 2. Only the keys "Breakfast", "Lunch" and "Dinner"
	 * get tabs; any other key is ignored.
	 */
	private Map<String, ArrayList<CategoryItem>> mealTime = new HashMap<String,ArrayList<CategoryItem>>();
	private SharedPreferences menuChoice;
	private Typeface tf;
	private ProgressDialog progress;
	private final String PROGRESS_TITLE = "Gathering Data...";
	private final String PROGRESS_MESSAGE = "Just give me a sec and I'll be right back with your menu.";
	public MyResultReceiver mReceiver;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set on the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// On these two API levels the content view and a placeholder tab are set up here. initTabs
		// clears that tab, and onReceiveResult sets the content only on the other levels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR &&
			Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			setContentView(R.layout.d_hall_display);
			tabHost = getTabHost();
			
		    //Invisible placeholder tab used on these API levels
		    tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(R.id.filler));
		}
		
		menuChoice = PreferenceManager.getDefaultSharedPreferences(this);
		tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/ROBOTO-REGULAR.TTF");
		
		//Starts the DatabaseUpdate service
		mReceiver = new MyResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		// The receiver travels with the intent so DatabaseUpdate can report back through
		// onReceiveResult.
		Intent intent = new Intent(MenuViewer.this, DatabaseUpdate.class);
		intent.putExtra("receiverTag", mReceiver);
		intent.putExtra("currentDHall", getIntent().getStringExtra("CURRENTDHALL"));
		startService(intent);
		
		// Indeterminate and not cancelable, so the user cannot close it. It is closed in onPause
		// or when the result arrives.
		progress = ProgressDialog.show( this, PROGRESS_TITLE,
		PROGRESS_MESSAGE, true, false);
		progress.show();
	}
	
    @Override
    protected void onPause(){
    	super.onPause();
    	// Stops the dialog from outliving the activity's window when the activity leaves the
    	// foreground.
    	progress.dismiss();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    //Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);

	    //Hides expand/collapse when there are no menus
	    if(!mealTime.containsKey("Breakfast") && !mealTime.containsKey("Lunch")&& !mealTime.containsKey("Dinner")){
	    	menu.findItem(R.id.collapse).setVisible(false);
			menu.findItem(R.id.expand).setVisible(false);
	    }
		return true;
	}

	//When the option menu is selected (settings, home, etc)
	@Override
	public boolean onOptionsItemSelected(MenuItem item){  
		// Unhandled items return false so the platform's default handling still runs.
		boolean eventConsumed = true;
		
		switch(item.getItemId()){
			
			//Settings
			case R.id.preferences: 
				Intent preferenceIntent = new Intent(MenuViewer.this, UserPreferences.class);
				startActivity(preferenceIntent);
				break;
				
			//Home button
			case R.id.home:
				Intent backToMain = new Intent(MenuViewer.this, DiningHalls.class);
				startActivity(backToMain);
				break;
				
			//Collapse menu items
			case R.id.collapse:
				// All three cases act on the current tab's tag, so the index only limits this to
				// the first three tabs.
				switch(tabHost.getCurrentTab()){
					case 0:
						ExpandableListView firstTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter firstTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(firstTabList, firstTabAdapter, true);
					break;
					
					case 1:
						ExpandableListView secondTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter secondTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(secondTabList, secondTabAdapter, true);
					break;
					
					case 2:
						ExpandableListView thirdTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter thirdTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(thirdTabList, thirdTabAdapter, true);
					break;
				}
				break;
				
			//Expand menu items
			case R.id.expand:
				switch(tabHost.getCurrentTab()){
					case 0:
						ExpandableListView firstTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter firstTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(firstTabList, firstTabAdapter, false);
					break;
					 
					case 1:
						ExpandableListView secondTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter secondTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(secondTabList, secondTabAdapter, false);
					break;
					
					case 2:
						ExpandableListView thirdTabList = getCurrentExpListView(getTabHost().getCurrentTabTag());
						ExpandableListAdapter thirdTabAdapter = getCurrentExpListAdapter(getTabHost().getCurrentTabTag());
						collapseExpList(thirdTabList, thirdTabAdapter, false);
					break;
				}
				break;
			default:
				eventConsumed = false;
		}
		return eventConsumed;
	}
	
	/**
	 * The fresh instance is only a way to reach the list view of the tab's running activity.
	 * Returns null for any other tag, such as "NoMenus".
	 */
	private ExpandableListView getCurrentExpListView(String currentTab) {
		if(currentTab.equals("Breakfast"))
			return new Breakfast().getExpListView();
		else if(currentTab.equals("Lunch"))
			return new Lunch().getExpListView();
		else if(currentTab.equals("Dinner"))
			return new Dinner().getExpListView();
		else 
			return null;
	}
	/**
	 * Same lookup as getCurrentExpListView, but for the adapter; null for tags other than the
	 * three meals.
	 */
	private ExpandableListAdapter getCurrentExpListAdapter(String currentTab) {
		if(currentTab.equals("Breakfast"))
			return new Breakfast().getExpListAdapter();
		else if(currentTab.equals("Lunch"))
			return new Lunch().getExpListAdapter();
		else if(currentTab.equals("Dinner"))
			return new Dinner().getExpListAdapter();
		else 
			return null;
	}
		//Alters the spacing in between the lunch, breakfast, dinner
	private void spaceOutTabs(int margin) {
		
		// Margins are in pixels. Each tab gets margin/2 on top and on its right side, and the last
		// tab gets no right margin. With margin 10, tabs sit 5px apart and 5px down. An odd margin
		// loses 1 to integer division.
		TabWidget tW = ((TabWidget)findViewById(android.R.id.tabs));
		int tabChildrenCount = tW.getChildCount();
		
		for(int i=0;i<tabChildrenCount;i++){
			View v = tW.getChildAt(i);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			//My own version of margin setting
			p.setMargins(0,margin/2,margin/2,0);
			
			if(i==tabChildrenCount-1){
				p.setMargins(0,margin/2,0,0);
			}
		}
         
        //Redraw the widget with the new margins
        tW.requestLayout();
	}
		//Mediating expand/collapse command to each expandablelist
	private void collapseExpList(ExpandableListView elv, ExpandableListAdapter elad, boolean collapse) {
		// false expands every group and true collapses them; the group count comes from the
		// adapter.
		if(collapse == false){
			for(int i = 0; i < elad.getGroupCount(); i++) {
				elv.expandGroup(i);
			}
		}
		else {
			for(int i = 0; i < elad.getGroupCount(); i++) {
		 		elv.collapseGroup(i);
			}
		}
	}
	
	//Create the actual tabs if applicable (populated)
	private void initTabs() {
		tabHost = getTabHost();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR &&
			Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
			
		// Removes the placeholder tab added in onCreate before the real tabs are added.
		tabHost.clearAllTabs();
		}
		
	//Creates tabs of only breakfast, lunch, dinner items as approp
	if(mealTime.containsKey("Breakfast")){
		//Create the tab spec
    	spec = tabHost.newTabSpec("Breakfast"); 
    	
    	//Create the intent
    	Intent breakfastIntent = new Intent(this, Breakfast.class);
    	
			// A custom indicator view; its text and font are set below, after addTab.
			View ll = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
    	spec.setIndicator(ll);
    	spec.setContent(breakfastIntent);
    	
    	ArrayList<String> tempCatList = new ArrayList<String>();
    	
    	//Each arrays transfer over the arraylist... add(index to compare with tempItemsList) 
    	for(int i=0;i<mealTime.get("Breakfast").size();i++) {
    		tempCatList.add(mealTime.get("Breakfast").get(i).getCategory());
    	}        	
    	breakfastIntent.putStringArrayListExtra("BreakfastCat", tempCatList); //Send category through intent
    	breakfastIntent.putStringArrayListExtra("BreakfastItem", encodeItems(DiningHalls.BREAKFAST)); //Send items through intent
    	tabHost.addTab(spec);
        
    	TextView tv = ((TextView) ll.findViewById(R.id.tabsText));
    	tv.setTypeface(tf);
    	tv.setText("Breakfast");
	}
        
	if(mealTime.containsKey("Lunch")){
		//Create the tab spec
    	spec = tabHost.newTabSpec("Lunch"); 
    	
    	//Create the intent
    	Intent lunchIntent = new Intent(this, Lunch.class);
    	View ll = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
    	spec.setIndicator(ll);
    	spec.setContent(lunchIntent);
    	
    	ArrayList<String> tempCatList = new ArrayList<String>();
    	
    	//Each arrays transfer over the arraylist... add(index to compare with tempItemsList) 
    	for(int i=0;i<mealTime.get("Lunch").size();i++) {
    		tempCatList.add(mealTime.get("Lunch").get(i).getCategory());
    	}        	
    	// These keys must match the ones Lunch reads in onCreate.
    	lunchIntent.putStringArrayListExtra("LunchCat", tempCatList); //Send category through intent
    	lunchIntent.putStringArrayListExtra("LunchItem", encodeItems(DiningHalls.LUNCH)); //Send items through intent
    	tabHost.addTab(spec);
        
    	TextView tv = ((TextView) ll.findViewById(R.id.tabsText));
    	tv.setTypeface(tf);
    	tv.setText("Lunch");
	}

	if(mealTime.containsKey("Dinner")){
		//Create the tab spec
    	spec = tabHost.newTabSpec("Dinner"); 
    	
    	//Create the intent
    	Intent dinnerIntent = new Intent(this, Dinner.class);
    	View ll = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
    	spec.setIndicator(ll);
    	spec.setContent(dinnerIntent);
    	
    	ArrayList<String> tempCatList = new ArrayList<String>();
    	
    	//Each arrays transfer over the arraylist... add(index to compare with tempItemsList) 
    	for(int i=0;i<mealTime.get("Dinner").size();i++) {
    		tempCatList.add(mealTime.get("Dinner").get(i).getCategory());
    	}        	
    	dinnerIntent.putStringArrayListExtra("DinnerCat", tempCatList); //Send category through intent
    	dinnerIntent.putStringArrayListExtra("DinnerItem", encodeItems(DiningHalls.DINNER)); //Send items through intent
    	tabHost.addTab(spec);
		
    	TextView tv = ((TextView) ll.findViewById(R.id.tabsText));
    	tv.setTypeface(tf);
    	tv.setText("Dinner");
	}	
	// Shown only when none of the three meals exists, including when the hall returned no rows at
	// all.
	if(!mealTime.containsKey("Breakfast") &&!mealTime.containsKey("Lunch") && 
	!mealTime.containsKey("Dinner")){
		spec = tabHost.newTabSpec("NoMenus");
		Intent nMenuIntent = new Intent(this, NoMenu.class);
		View ll = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		spec.setIndicator(ll);
    	spec.setContent(nMenuIntent);
		tabHost.addTab(spec);
		
    	TextView tv = ((TextView) ll.findViewById(R.id.tabsText));
    	tv.setTypeface(tf);
    	tv.setText("No Menu");
    	
	}        
}
		//Encodes multidimensional array 1 dimensionally into 1 array w/ * delimiters
	private ArrayList<String> encodeItems(int whichMeal) {
    		//Holds the items associated to each categories....*=delmiter
    		ArrayList<String> tempItemList = new ArrayList<String>();
    		switch (whichMeal) {
    		case DiningHalls.BREAKFAST:
    			for(int i=0;i<mealTime.get("Breakfast").size();i++) {
    	    		for(int a=0;a<mealTime.get("Breakfast").get(i).getTotalItems();a++) {
    	    			tempItemList.add(mealTime.get("Breakfast").get(i).getItem(a));
    	    		}
    	    		tempItemList.add("*");
    	    	}  
    			break;
    		case DiningHalls.LUNCH:
    			for(int i=0;i<mealTime.get("Lunch").size();i++) {
    	    		for(int a=0;a<mealTime.get("Lunch").get(i).getTotalItems();a++) {
    	    			tempItemList.add(mealTime.get("Lunch").get(i).getItem(a));
    	    		}
    	    		tempItemList.add("*");
    	    	}
    			break;
    		case DiningHalls.DINNER:
    			for(int i=0;i<mealTime.get("Dinner").size();i++) {
    	    		for(int a=0;a<mealTime.get("Dinner").get(i).getTotalItems();a++) {
    	    			tempItemList.add(mealTime.get("Dinner").get(i).getItem(a));
    	    		}
    	    		tempItemList.add("*");
    	    	} 
    			break;
    		}
    	return tempItemList;
	}
		//Gathers data from the DHall.db and places it into local object (mealTime hashmap)
	private void databaseToLocal(String diningHall) {
		DiningHallsDbAdapter mDbHelper = new DiningHallsDbAdapter(this);
		mDbHelper.open();
		Cursor cursor = mDbHelper.getDHallRows(diningHall);
		boolean isDHallOpen;
		ArrayList<CategoryItem> titleAndItems = new ArrayList<CategoryItem>();
		CategoryItem catItem = new CategoryItem();
		
		//Checks to see if the dining hall is open or not
		isDHallOpen = cursor.moveToFirst();
		
		if(isDHallOpen){
			String currentMeal = cursor.getString(2);
			String category = cursor.getString(3);
			
			//sets the first entry of each meal for comparing with the following entries
			catItem.setCategory(category);
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				// Goes through DHall.db and assigns categories and items to each meal type (Breakfast, Lunch, Dinner)
				if(currentMeal.equals(cursor.getString(2))) //Need to get new meals
				{
					if(category.equals(cursor.getString(3))){
						catItem.setItem(cursor.getString(4));
					}
					else{
						// A category changed within the same meal, so the finished category is
						// stored and the current row starts a new one.
						titleAndItems.add(catItem);
						catItem = new CategoryItem();
						category = cursor.getString(3);
						catItem.setCategory(category);
						catItem.setItem(cursor.getString(4));
					}
				}
				else {
					// The meal changed, so the open category and the whole meal are stored before
					// starting fresh from this row.
					titleAndItems.add(catItem);
					mealTime.put(currentMeal,titleAndItems);
					titleAndItems = new ArrayList<CategoryItem>();
					catItem = new CategoryItem();
					currentMeal = cursor.getString(2);
					category = cursor.getString(3);
					catItem.setCategory(category);
					catItem.setItem(cursor.getString(4));
				}
			cursor.moveToNext();		
			}
			titleAndItems.add(catItem);
			//Adds the last category and meal, which the loop never stores
			mealTime.put(currentMeal,titleAndItems);
		}
		cursor.close();
		mDbHelper.close();
	}

	//Called when DatabaseUpdate finishes; populates the mealTime hash map
	//and creates the tabs w/ nested UI's
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The dialog may already have been dismissed in onPause; any failure here is ignored.
		try{
			progress.dismiss();
		}catch(Exception ex){}
		// getBoolean gives false when the key is absent, so only an explicit failure goes back to
		// the hall list.
		if(resultData.getBoolean("failedConnection") == true){
			Intent backToMain = new Intent(MenuViewer.this, DiningHalls.class);
			backToMain.putExtra("FAILEDCONNECT", true);
			startActivity(backToMain);
			finish();
		}else{
			//Loads the menu from the database into the mealTime hash map
			databaseToLocal(getIntent().getStringExtra("CURRENTDHALL"));
			
			//Set the view
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR ||
				Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
				setContentView(R.layout.d_hall_display);
			}
			//set the tabs
			initTabs();
			// 10 gives 5px gaps between tabs and 5px above them.
			spaceOutTabs(10);
	        
			Button currentDHall = (Button) findViewById(R.id.diningHallName);
			currentDHall.setTypeface(tf);	
			currentDHall.setText(getIntent().getStringExtra("CURRENTDHALL"));
			
			//Expand behaviour based on settings
			if(menuChoice.getBoolean("startExpand", true)){
				ExpandableListView catList;
				ExpandableListAdapter expListAdapt;
				
				//The following code iterates through tabs (and therefore expandlists) and will
				//expand as applicable
				for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
					tabHost.setCurrentTab(i);
					String currentTabTag = tabHost.getCurrentTabTag();
					if(currentTabTag == "Breakfast"){
						catList = new Breakfast().getExpListView();
						expListAdapt = new Breakfast().getExpListAdapter();
						collapseExpList(catList, expListAdapt, false);
					}
					else if(currentTabTag == "Lunch"){
						catList = new Lunch().getExpListView();
						expListAdapt = new Lunch().getExpListAdapter();
						collapseExpList(catList, expListAdapt, false);
					}
					else if(currentTabTag == "Dinner"){
						catList = new Dinner().getExpListView();
						expListAdapt = new Dinner().getExpListAdapter();
						collapseExpList(catList, expListAdapt, false);
					}
				}
			}
			//find behaviour based on settings
			String defMeal = menuChoice.getString("defaultMeal", "Breakfast");
			// Becomes true only when defMeal names one of the three meals and a tab of that meal
			// exists; otherwise tab 0 is shown.
			boolean haveMealFlag = false;
			for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.setCurrentTab(i);
				if(defMeal.equals("Breakfast") && defMeal.equals(tabHost.getCurrentTabTag())){
					haveMealFlag = true;
				}else if(defMeal.equals("Lunch") && defMeal.equals(tabHost.getCurrentTabTag())){
					haveMealFlag = true;				
				}else if(defMeal.equals("Dinner") && defMeal.equals(tabHost.getCurrentTabTag())){
					haveMealFlag = true;				
			}
			}
			if(haveMealFlag){
				tabHost.setCurrentTabByTag(defMeal);
			}else{
				tabHost.setCurrentTab(0);
			}
			
			//Advertising
	        // Look up the AdView as a resource and load a request.
	        AdView mAdView = (AdView) this.findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
		}
	}
}
