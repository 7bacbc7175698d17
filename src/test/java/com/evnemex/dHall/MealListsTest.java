/*
 * Builds each of the Breakfast, Lunch and Dinner screens from intent extras named after the class,
 * meal plus "Cat" for category names and meal plus "Item" for items, and checks that the items are
 * shared out to the categories in order, a "*" closing each category.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;

import android.app.ExpandableListActivity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MealListsTest {

	@Test
	public void eachMealScreenSplitsItsItemsIntoCategoriesAtEachStar() {
		List<Class<? extends ExpandableListActivity>> screens = List.of(Breakfast.class, Lunch.class, Dinner.class);
		for (Class<? extends ExpandableListActivity> screen : screens) {
			String meal = screen.getSimpleName();
			// Hot takes Eggs, the two stars in a row leave Empty with no item, Cold takes Milk and
			// Juice, and the last star closes Cold.
			Intent intent = new Intent()
					.putStringArrayListExtra(meal + "Cat", new ArrayList<String>(List.of("Hot", "Empty", "Cold")))
					.putStringArrayListExtra(meal + "Item", new ArrayList<String>(List.of("Eggs", "*", "*", "Milk", "Juice", "*")));
			// Each screen reads only its own meal's extras, so one intent format serves all three
			// classes.
			ExpandableListActivity list = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals(meal, List.of("Hot: Eggs", "Empty:", "Cold: Milk, Juice"),
					MenuViewerTest.shown(list.getExpandableListView().getExpandableListAdapter()));
		}
	}
}
