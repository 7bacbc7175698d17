package com.evnemex.dHall;

import android.app.Activity;
import android.os.Bundle;

/******************************************************************************
Purpose: 		When there is no menu for a particular dining hall
*****************************************************************************/
public class NoMenu extends Activity{

	/**
	 * The only tab shown when mealTime holds none of Breakfast, Lunch or Dinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	    setContentView(R.layout.no_menu_layout);
	}

}
