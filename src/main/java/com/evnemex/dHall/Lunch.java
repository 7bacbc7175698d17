/*
 * Shows one meal's food categories as expandable groups, each holding its items, built from two
 * string lists passed in the launching intent. onCreate reads the lists, binds an adapter over the
 * category and items lists, and then catSet fills those same lists. The list view and adapter are
 * static fields, so getExpListView and getExpListAdapter return those of the most recently created
 * instance, even when called on a new, uncreated one.
 */
package com.evnemex.dHall;

import android.app.ExpandableListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************************************
Purpose: 		Handles the population and presentation of the Lunch tab.
				Categories are a list of maps, items a list of lists of maps.
*****************************************************************************/

public class Lunch extends ExpandableListActivity {

	private ArrayList<String> incomingCategory;
	private ArrayList<String> incomingItem;
	private static ExpandableListAdapter mAdapter;
	private static ExpandableListView epView;
	/**
	 * Map key that the category and item rows are stored under and that both adapter lookups read.
	 */
	private static final String KEY = "KEY";
	private List<Map<String, String>> category = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> items = new ArrayList<List<Map<String, String>>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunch_layout);

		incomingCategory = this.getIntent().getStringArrayListExtra("LunchCat");

		incomingItem = this.getIntent().getStringArrayListExtra("LunchItem");

		epView = (ExpandableListView) findViewById(android.R.id.list);

		//Adapter for the category groups and their items
		mAdapter = new SimpleExpandableListAdapter(this, category, android.R.layout.simple_expandable_list_item_1, 
				new String[] { KEY }, 
				new int[] { android.R.id.text1 },
				items,
				android.R.layout.simple_expandable_list_item_1,
				new String[] { KEY }, new int[] { android.R.id.text1 }) {
			
			// Styles only child (item) rows as white, 16sp and vertically centred; group rows keep
			// the default look.
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		        TextView tv = ((TextView) view.findViewById(android.R.id.text1));
		        tv.setTextColor(Color.WHITE);
		        tv.setGravity(Gravity.CENTER_VERTICAL);
		        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		        tv.setGravity(Gravity.CENTER_VERTICAL);
				return view;
			}
		};
		epView.setAdapter(mAdapter);
		// The adapter holds references to category and items rather than copies, so the rows that
		// catSet adds after setAdapter still reach the list.
		catSet();	
	}
	private void catSet() {
		// j walks incomingItem across all categories, and the i-th "*" ends category i's items.
		// For example, categories [Soup, Grill] with items [A, B, *, C, *] give Soup → A, B and
		// Grill → C. A category followed directly by "*" gets an empty group.
		int j = 0;
		for(int i=0; i<incomingCategory.size(); i++)
		{
			//Sets category of each group (parent).  For grouping arrays like this I need a map
			Map< String, String > curCategory = new HashMap<String, String>();
			curCategory.put( KEY, incomingCategory.get(i) );
			category.add(curCategory);
			
			//Holds the children items for each parent group
			List<Map<String, String>> itemsGroup = new ArrayList<Map<String, String>>();
			
			//Populates child items of each category group
			while(!incomingItem.get(j).equals("*")){
				Map< String, String > curItems = new HashMap<String, String>();
				curItems.put( KEY, incomingItem.get(j) );
				itemsGroup.add(curItems);
				j++;
			}
			items.add(itemsGroup);
			// Steps past the "*" so the next category starts on its first item.
			j++;
		}
	}
	public ExpandableListView getExpListView(){
		return epView;
	}
	public ExpandableListAdapter getExpListAdapter(){
		return mAdapter;
	}
}
