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

/**
 * Shows one meal's categories as expandable groups, each holding that category's items.
 */
public class Breakfast extends ExpandableListActivity{


// Set up Arrays for the UI to put the results into
private List<Map<String, String>> category =
  new ArrayList<Map<String,String>>();
private List<List<Map<String, String>>> items =
  new ArrayList<List<Map<String, String>>>();


private static ExpandableListAdapter mAdapter;
private static final String KEY = "KEY";
private static ExpandableListView epView;
// These ArrayLists are passed in with the Intent. They hold the category names and the names of the items,
// each group of items ends with "*"
private ArrayList<String> incomingCategory;
private ArrayList<String> incomingItem;


@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.breakfast_layout);


// Used to retrieve what items you selected to see in the UI
// Both extras must be present, since catSet reads them without a null check.
incomingCategory = getIntent().getStringArrayListExtra("BreakfastCat");
incomingItem = getIntent().getStringArrayListExtra("BreakfastItem");


// Get ExpandableListView object to fill out in the UI
epView = (ExpandableListView) findViewById(android.R.id.list);

// Groups and children share one row layout and the same KEY, so every map in category and items
// supplies its text under KEY.
mAdapter = new SimpleExpandableListAdapter(

  this,
  category,
  android.R.layout.simple_expandable_list_item_1,
  new String[] {KEY},
  new int[] { android.R.id.text1 },
  items,
  android.R.layout.simple_expandable_list_item_1,
  new String[] {KEY},
  new int[] { android.R.id.text1 }) {
      // Only child rows are restyled here; group rows keep the default look.
      @Override
    public View
  getChildView(int groupPosition,int childPosition,boolean isLastChild,View convertView,
  ViewGroup parent) {
          View view = super.getChildView(
              groupPosition, childPosition, isLastChild, convertView, parent);
          // This is where we set up the UI. Font size, indents, etc.
          TextView tv = (TextView) view.findViewById(android.R.id.text1);
          tv.setTextColor(Color.WHITE);
          tv.setGravity(Gravity.CENTER_VERTICAL);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          tv.setGravity(Gravity.CENTER_VERTICAL);
          return view;
  }
  };

  epView.setAdapter(mAdapter);
  catSet();
}


/*
* Fills the category and item lists from the incoming lists.
*/

private void catSet(){
      // j runs across all categories. Each category takes the items from j up to the next "*",
      // then skips the "*". Example: categories [Hot, Cold] with items [Eggs, *, Milk, Juice, *]
      // give Hot: Eggs and Cold: Milk, Juice. A "*" at j gives an empty group. incomingItem needs
      // at least one "*" per category, or get(j) runs past its end.
      for(int i = 0, j = 0; i < incomingCategory.size(); i++)
      {

              Map<String, String> curCategory = new HashMap<String, String>();
              curCategory.put(KEY, incomingCategory.get(i));
              category.add(curCategory);


              List<Map<String, String>> itemsGroup = new ArrayList<Map<String,String>>();
              while(!incomingItem.get(j).equals("*"))
              {
                  Map<String, String> curItems = new HashMap<String, String>();
                  curItems.put(KEY,incomingItem.get(j));
                  itemsGroup.add(curItems);
                  j++;
                  
              }


              items.add(itemsGroup);
              j++;
      }
  }


public ExpandableListView getExpListView() {
	
    return epView;
}


public ExpandableListAdapter getExpListAdapter() {
    
	return mAdapter;
	
}


}
