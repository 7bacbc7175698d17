/*
 * Holds one category name and an ordered list of item names, which grows through setItem and
 * empties through clearItems, and renders them either as a comma-separated item list or as the
 * category in double dashes followed by starred items.
 */
package com.evnemex.dHall;

import java.util.ArrayList;

public class CategoryItem {

private String category;
private ArrayList<String> items = new ArrayList<String>();
	
	public String getItem(int index){
		return items.get(index);
	}
	
	
	public String getAllItems(){
		String allItems = "";
		
		for(int i = 0; i < items.size(); i++){
			if(i == 0){
				allItems += items.get(i);
			}
			else {
				allItems += ", " + items.get(i);
			}
			
		}
		
		return allItems;
	}
	
	
	public String getCategory(){
		return category;
	}
	
	
	public String getCatAndItems(){
		String allItems = "";
		
		for(int i = 0; i < items.size(); i++){
			if(i == 0){
				allItems += "*" + items.get(i) + "*";
			}
			else {
				allItems += ", *" +items.get(i) + "*";
			}
			
		}
		
		// For category "Hot" with items "Eggs" and "Toast" this gives "--Hot-- *Eggs*, *Toast*";
		// with no items it ends in a bare space.
		return  "--" + category + "-- " + allItems ;
	}
	
	
	public int getTotalItems(){
		return items.size();
	}
	
	
	public void clearItems(){
		items.clear();
	}
	
	
	public void setCategory(String category){
		this.category = category;
	}
	
	
	public void setItem(String item){
		items.add(item);
	}
	
	
	
}
