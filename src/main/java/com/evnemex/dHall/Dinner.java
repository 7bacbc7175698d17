/*
 * Shows dinner categories as expandable groups, with their items as children, from two string
 * lists in the intent extras. The item list is flat, and a "*" entry ends each category's items.
 * The adapter is bound to empty group and child lists, which catSet then fills in order. The list
 * view and adapter are kept in static fields and exposed by getters.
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

/*-------------------------------------------------------------------------*
 * Class: Dinner
 * 
 * Description:
 * 			This class displays the dinner menu in an ExpandableListView
 * 
 *-------------------------------------------------------------------------*/

public class Dinner extends ExpandableListActivity 
{
    private ArrayList<String> incomingCategory = null;
    private ArrayList<String> incomingItem = null;
    private static ExpandableListView epView;
    private static ExpandableListAdapter mAdapter;
    
    private List<Map<String,String>> category = new ArrayList<Map<String,String>>();
    private List<List<Map<String,String>>> items = new ArrayList<List<Map<String,String>>>();
    
    /**
     * The single map key under which both group and child text are stored and bound to text1.
     */
    private static final String KEY = "KEY";

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dinner_layout);
	   
	    incomingCategory = getIntent().getStringArrayListExtra("DinnerCat");
	    
	    incomingItem = getIntent().getStringArrayListExtra("DinnerItem");

	    epView = (ExpandableListView) findViewById(android.R.id.list);

	    mAdapter = new SimpleExpandableListAdapter(
	            this,
	            category,
	            android.R.layout.simple_expandable_list_item_1,
                new String[] { KEY },
                new int[] { android.R.id.text1 },
                items,
                android.R.layout.simple_expandable_list_item_1,
                new String[] {KEY},
                new int[] { android.R.id.text1 }
                ){
            
            // Only child rows are restyled, to white 16sp text that is vertically centered; group
            // rows keep the default look.
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                final View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                
                return view;
            }
            
        };
	    
        epView.setAdapter(mAdapter);
	    
	    // Fills the same lists the adapter was given, so the groups come from this call.
	    catSet();
    }
    
    /**
     * Example: categories [Soups, Entrees] and items [A, B, *, C, *] give Soups {A, B} and Entrees
     * {C}. Each category needs its own "*" in the item list, or j runs past the end and get
     * throws.
     */
    private void catSet()
    {
    	int j = 0;
    	
    	for(int i = 0; i < incomingCategory.size(); i++)
    	{
    		//Hashmap for the group
            Map<String,String> curCategory = new HashMap<String,String>();
            curCategory.put(KEY, incomingCategory.get(i));
            category.add(curCategory);
            
            // ArrayList for all the children
            List<Map<String,String>> itemsGroup = new ArrayList<Map<String,String>>();

                // A "*" right after the previous marker leaves the category with no children.
                while(!(incomingItem.get(j).equals("*")))  // inner loop
                {
                	Map<String,String> curItems = new HashMap<String,String>();
                    
                    curItems.put(KEY, incomingItem.get(j));
                    itemsGroup.add(curItems);
                    j++;
                }
                
                items.add(itemsGroup);
                // Skipping the marker puts j at the first item of the next category.
                j++; // Move past the "*"
    	}
    }
    
    public ExpandableListView getExpListView()
    {
    	return epView;
    }
    
    public ExpandableListAdapter getExpListAdapter()
    {
    	return mAdapter;
    }
}
