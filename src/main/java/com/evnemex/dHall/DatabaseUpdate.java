package com.evnemex.dHall;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*This service checks if the dining hall menu database needs to be updated, if it does then it loads
 *and parses the data. This data is then put into the database of the category and items for that
 *specific dining hall 
 */
public class DatabaseUpdate extends IntentService{

	private DiningHallsDbAdapter dbAdapt;
	private Handler handler;
	private StringBuilder htmlNParsed;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	
	private final  String COWELL_STEVENSON = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=05&locationName=Cowell&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String CROWN_MERILL = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=20&locationName=Crown+Merrill&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String PORTER_KRESGE = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=25&locationName=Porter&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String COLLEGE_8OAKES= "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=30&locationName=College+Eight&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private final String COLLEGE9_10 = "http://nutrition.sa.ucsc.edu/menuSamp.asp?locationNum=40&locationName=College+Nine+%26+Ten&sName=UC+Santa+Cruz+Dining&naFlag=1";
	private Map<String, String> nameToUrl = new HashMap<String, String>();
	private String currentMeal ="";
	private String lastMeal ="";
	private boolean setLastMeal = false;
	private boolean failedConnection= false;
	
	
	/**
	 * Intent redelivery makes the system restart an interrupted update with its Intent. The
	 * nameToUrl keys serve as the dining hall names in the database and in the "currentDHall"
	 * extra.
	 */
	public DatabaseUpdate() {
		super("DatabaseUpdate");
		this.setIntentRedelivery(true);
		dbAdapt = new DiningHallsDbAdapter(this);
		handler = new Handler();
		htmlNParsed = new StringBuilder("");
		nameToUrl.put("Cowell/Stevenson", COWELL_STEVENSON);
		nameToUrl.put("Crown/Merill", CROWN_MERILL);
		nameToUrl.put("Porter/Kresge", PORTER_KRESGE);
		nameToUrl.put("College 8/Oakes", COLLEGE_8OAKES);
		nameToUrl.put("College 9/10", COLLEGE9_10);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Without a "currentDHall" extra every hall is updated. Otherwise only the named hall is
		// updated, and its name must be a key of nameToUrl. One service instance handles queued
		// Intents in turn, so an earlier request's failure is cleared first.
		failedConnection = false;
		if (intent.getStringExtra("currentDHall")== null)
			updateAllDHalls(intent);
		else updateOneDHall(intent.getStringExtra("currentDHall"),intent);
	}
	
	
	/*
	 * Refreshes the data of the dining hall named in the Intent if it has not been updated today,
	 * then reports the result to the receiver.
	 */
	private void updateOneDHall(String diningHall, Intent intent) {
		dbAdapt.open();
		// getHtml appends to the builder it is given, so the builder is emptied before each fetch.
		htmlNParsed = new StringBuilder("");
		
		try {
			if(dbAdapt.isStored(diningHall)) {
				//Has the record been updated today?
				Calendar updated = new GregorianCalendar();
				updated.setTimeInMillis(dbAdapt.getUpdatedTime(diningHall));
				if(updated.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
					dbAdapt.deleteItem(diningHall);
					htmlStripAndDbUpdate(getHtml(nameToUrl.get(diningHall), htmlNParsed),diningHall);
					// insertUpdateTime runs only after parsing returns. If the fetch throws, the
					// stored time is not renewed, so the next request fetches again.
					dbAdapt.insertUpdateTime(diningHall);
				}
			}
			else {
				htmlStripAndDbUpdate(getHtml(nameToUrl.get(diningHall), htmlNParsed),diningHall);
				dbAdapt.insertUpdateTime(diningHall);
			}
		} catch (ClientProtocolException e) {
			failedConnection= true;
		} catch (IOException e) {
			failedConnection= true;
		} finally {
			// Closed even when parsing throws.
			dbAdapt.close();
		}
		// The caller must put a ResultReceiver under "receiverTag". The result code is always 0,
		// and the outcome is read from "failedConnection".
		ResultReceiver rec = intent.getParcelableExtra("receiverTag");
		Bundle b = new Bundle();
		b.putBoolean("failedConnection",failedConnection);
		rec.send(0,b);
	}
	
	
	/*
	 * This method is used to update all the dining halls database tables.
	 * It also shows the notification progress bar etc..
	 */
	private void updateAllDHalls(Intent intent) {
		WakeLocker.acquire(this); // Keeps the device awake while the update runs.
		try {
			int i = 0;
			int upToDateHalls = 0;
			setupNotification();
			dbAdapt.open();
			// HashMap order is not fixed, so the halls are handled in no set order.
			for(Map.Entry<String, String> en : nameToUrl.entrySet()) {
				try {
				
					//These lines are used to update the notification items
					mBuilder.setProgress(100, i, false);
					// Every notification in this service uses id 1024, so each call replaces the
					// previous one.
					mNotificationManager.notify(1024, mBuilder.build());
				
					htmlNParsed = new StringBuilder("");
				
					//Simple check to see if database needs to be updated
					if(dbAdapt.isStored(en.getKey())) {
						//Has the database been updated today? If not, redo it.
						Calendar updated = new GregorianCalendar();
						updated.setTimeInMillis(dbAdapt.getUpdatedTime(en.getKey()));
						if(updated.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
							dbAdapt.deleteItem(en.getKey());
							htmlStripAndDbUpdate(getHtml(en.getValue(), htmlNParsed),en.getKey());
							dbAdapt.insertUpdateTime(en.getKey());
						}
						//If the database is updated then increase the number of updated dining halls
						else {
							// Counts halls already current today. When all five count, nothing was
							// fetched.
							++upToDateHalls;
							Log.d("Database Update", en.getKey() + " up to date");
						}
					}
					else {
						htmlStripAndDbUpdate(getHtml(en.getValue(), htmlNParsed),en.getKey());
						dbAdapt.insertUpdateTime(en.getKey());
					}
					dbAdapt.printRowsToLog(DiningHallsDbAdapter.Databases.DINING_HALL_UPDATE);
					i+=20;
				} catch (ClientProtocolException e) {
					Log.d("FAILED", "FAILED");
					failedConnection= true;
				} catch (IOException e) {
					Log.d("FAILED", "FAILED");
					failedConnection= true;
				}
			}

			mNotificationManager.cancel(1024);
		
			//Check to see if the database needed to be updated at all. If not alert the user.
			if(upToDateHalls >= 5) {
				// onHandleIntent runs on a worker thread, so the Toast is posted through the handler
				// made in the constructor.
				handler.post(new Runnable() {
				
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "All dining halls are already updated.", Toast.LENGTH_LONG).show();
					}
				});
			}else
			{
				mBuilder.setProgress(0, 0, false);
				mBuilder.setContentText("Database update complete!");
				mBuilder.setOngoing(false);
				mNotificationManager.notify(1024, mBuilder.build());
				PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("LASTUPDATED", Calendar.getInstance().getTimeInMillis()).commit();		
			}
			ResultReceiver rec = intent.getParcelableExtra("receiverTag");
			Bundle b = new Bundle();
			// LASTUPDATED reaches the receiver as a string of milliseconds, or "0" if it was never
			// saved.
			b.putString("LASTUPDATED",""+ PreferenceManager.getDefaultSharedPreferences(this).getLong("LASTUPDATED", 0));
			b.putBoolean("failedConnection",failedConnection);
			rec.send(0,b);
		} finally {
			// Released even when parsing or the receiver throws, so the device can sleep and the
			// database is not left open.
			WakeLocker.release();
			dbAdapt.close();
		}
	}
	
	
	private void setupNotification() {
		mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.slug_grub_icon)
						.setContentTitle("Slug Grub Updater")
						.setContentText("Database update in progress...");
				mBuilder.setProgress(0, 0, true);
				mBuilder.setOngoing(true);
				PendingIntent pIntent;
				pIntent = PendingIntent.getService(this, 0, new Intent(this, DiningHalls.class), 0);
				mBuilder.setContentIntent(pIntent);
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				// CLEAR_TOP with SINGLE_TOP brings back a running DiningHalls instead of stacking
				// a new one.
				Intent notificationIntent = new Intent(getApplicationContext(), DiningHalls.class);
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		        		Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 
		        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
		                notificationIntent, 0);
		        
		        mBuilder.setContentIntent(intent);
				mNotificationManager.notify(1024, mBuilder.build());
	}


	/*
	 * This is used to load the data from the html pages
	 */
	private StringBuilder getHtml(String url, StringBuilder html) throws  ClientProtocolException, IOException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			InputStream in = response.getEntity().getContent();
			// readLine drops line breaks, so the page's lines are joined directly into one string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null)
			{
				str.append(line);
			}
			in.close();
			// The page is appended to html, and that same builder is returned.
			html.append(str);
			return html;
		} finally {
			// Shutting the client down closes its connection, and with it a stream left open by a
			// read error.
			client.getConnectionManager().shutdown();
		}
	}

	
	/*
	 * This parses data and puts it into the database. The parsed text is returned as well.
	 */
	private StringBuilder htmlStripAndDbUpdate(StringBuilder html, String diningHallName) {
		
		StringBuilder tempStartWord = new StringBuilder("");
		StringBuilder tempBrWord = new StringBuilder("");
		StringBuilder afterParse = new StringBuilder("");
		boolean start = false;
		boolean possibleChar = false;
		String delimeter = "|";
		int startWordCharCounter = 0, brWordCharCounter = 0;
		
		// Parse the Menu data
		for(int i = 0; i < html.length(); i++) {
			if(!start) {
				if("/SCRIPT".charAt(startWordCharCounter) == html.charAt(i)) {
					tempStartWord.append("/SCRIPT".charAt(startWordCharCounter++));
				}
				else {
					tempStartWord.delete(0, tempStartWord.length());
					startWordCharCounter = 0;
				}
				if("/SCRIPT".equals(tempStartWord.toString())) {
					start = true;
				}
			}
			else {
				if(possibleChar) {
					if(html.charAt(i) != '<') {
						afterParse.append(html.charAt(i));
						
					}
					else 
						possibleChar = false;
				}
				else {
					if(html.charAt(i) == '>')
						possibleChar = true;
					if("BR>".charAt(brWordCharCounter) == html.charAt(i)) {
						tempBrWord.append("BR>".charAt(brWordCharCounter++));
					}
					else {
						tempBrWord.delete(0, tempBrWord.length());
						brWordCharCounter = 0;
					}
					if("BR>".equals(tempBrWord.toString())) {
						possibleChar = false;
						
						tempBrWord.delete(0, tempBrWord.length());
						brWordCharCounter = 0;
					}
				}
			}
		}
		
		boolean comma = true;
		// Put delimiting string where "nbsp" is between items in the menu
		for(int i = 0; i <  afterParse.length(); ++i) {
			if(afterParse.charAt(i) == '&' &&
					afterParse.charAt(i+1) == 'n' &&
					afterParse.charAt(i+2) == 'b' &&
					afterParse.charAt(i+3) == 's' &&
					afterParse.charAt(i+4) == 'p' &&
					afterParse.charAt(i+5) == ';') {
				
					afterParse.replace(i, i+1, " ");
					afterParse.replace(i+1, i+2, " ");
					afterParse.replace(i+2, i+3, " ");
					afterParse.replace(i+3, i+4, " ");
					afterParse.replace(i+4, i+5, " ");
					afterParse.replace(i+5, i+6, " ");
					
					if(comma) {
						afterParse.replace(i, i+1,delimeter);
						comma = false;
					}
			}
			else if(afterParse.charAt(i) != '&' && afterParse.charAt(i) != ' ')
				comma = true;
		}
		
		//Remove white space added from parsing
		for(int i = 0; i < afterParse.length(); ++i) {
			// Deletes one space of each adjacent pair and rechecks the same index, leaving single
			// spaces. The example above becomes "Eggs| Toast".
			if(afterParse.charAt(i) == ' ' && i != afterParse.length()-1 &&  afterParse.charAt(i + 1) == ' ') {
				afterParse.deleteCharAt(i);
				--i;
			}
		}
		// "[|]" matches a literal bar. A bare "|" pattern would split between every character.
		String[] temp =afterParse.toString().split("[|]");
		// The last three pieces are dropped. A page with fewer than three pieces, such as a closed
		// hall's, gives no menu entries.
		String[] menu = new String [Math.max(temp.length-3, 0)];
		
		// The menu data is split at the delimiting string in the StringBuilder
		for(int i =0; i<temp.length-3;i++)
		{
			menu[i]=temp[i];
		}

		//Used to store category and item information into database
		boolean newCategory = true;
		String category ="";
		// Meal state is reset for each hall so that none carries over from the previous page.
		currentMeal="";
		lastMeal="";
		setLastMeal=false;
		for(int i = 0; i < menu.length; i++) {
			// Any entry containing a meal name is reduced to that name, checked in the order
			// Breakfast, Lunch, Dinner.
			if(menu[i].contains("Breakfast")) {
				menu[i] = "Breakfast";
			}
			else if(menu[i].contains("Lunch")) {
				menu[i] = "Lunch";
			}
			else if(menu[i].contains("Dinner")) {
				menu[i] = "Dinner";
			}
			
			//Simple check to see if a new meal time of day starts
			if(mealTimeCheck(menu[i].trim(), currentMeal))
			{
				i++;
				newCategory = true;
			}
			if(newCategory == true) {
				category = "";
				// "Nutritive Analysis" leaves newCategory set, so the next entry is tried as a
				// category again.
				if(!menu[i].trim().equalsIgnoreCase("Nutritive Analysis"))
				{
					if(menu[i].trim().startsWith("--"))
					{
						category = menu[i].trim();
						// Drops two characters from each end, so "-- Hot Foods --" becomes " Hot
						// Foods " with its inner spaces kept.
						category = (String) category.subSequence(2,category.length()-2); 
						newCategory = false;
					}
					else {
						category = "General";
						newCategory=false;
						// Items with no "--" header before them go under "General". Stepping back
						// makes the next pass read this entry as an item.
						--i;
					}
					
				}
			}
			//Simple check to see if category has ended
			else if(menu[i].trim().startsWith("--")) {
				newCategory = true;
				// Stepping back lets the next pass read this header as the new category.
				i--;
			}
			else {
				//Once new category was entered and item has successfully been retrieved then insert into database
				Log.d("DBINSERT", currentMeal +" " +category + " " + menu[i]);
				// Each item is stored with the meal and category in force when it is reached.
				dbAdapt.insertItem(diningHallName,currentMeal, category, menu[i]);
			}
			
		}
		dbAdapt.printRowsToLog(DiningHallsDbAdapter.Databases.DINING_HALL_MENU);
		Log.d("LENGTH",""+ dbAdapt.getRowCount(DiningHallsDbAdapter.Databases.DINING_HALL_MENU));
		return afterParse;
	}
	
	
	/**
	 * Returns true only when menuItem is a meal name other than exclude. It then moves currentMeal
	 * to that meal and, after the first switch, keeps the previous one in lastMeal. Example: with
	 * currentMeal "Breakfast", "Lunch" returns true and leaves currentMeal "Lunch" and lastMeal
	 * "Breakfast".
	 */
	private boolean mealTimeCheck(String menuItem,String exclude)
	{
		boolean mealChanged = false;
		if(!exclude.equals("Breakfast")&&menuItem.equals("Breakfast"))
		{
			if(setLastMeal)
				lastMeal=currentMeal;
			currentMeal = "Breakfast";
			setLastMeal = true;
			mealChanged = true;
			
		}
		else if(!exclude.equals("Lunch")&&menuItem.equals("Lunch"))
		{
			if(setLastMeal)
				lastMeal=currentMeal;
			currentMeal = "Lunch";
			setLastMeal = true;
			mealChanged = true;
			
		}
		else if(!exclude.equals("Dinner")&&menuItem.equals("Dinner"))
		{
			if(setLastMeal)
				lastMeal=currentMeal;
			currentMeal = "Dinner";
			setLastMeal = true;
			mealChanged = true;
		
		}
		
		return mealChanged;
		
	}
}
