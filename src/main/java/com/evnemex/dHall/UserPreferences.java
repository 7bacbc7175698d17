package com.evnemex.dHall;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.text.SimpleDateFormat;

/******************************************************************************
Purpose: 		The settings screen, and the receiver of the daily update's result
*****************************************************************************/
public class UserPreferences extends PreferenceActivity implements MyResultReceiver.Receiver{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "startExpand" and "defaultMeal", the two keys MenuViewer reads
		addPreferencesFromResource(R.xml.preferences);
	}
	
	// DiningHalls hands the alarm a bare instance, so this uses no view or context.
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if(resultData.getBoolean("failedConnection"))
			Log.i("Database Update", "Failed to connect to the server");
		else
			Log.i("Database Update", "Last updated " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss")
					.format(Long.valueOf(resultData.getString("LASTUPDATED"))));
	}
}
