/*
 * Checks DiningHallsDbAdapter's update-time table: insertUpdateTime adds a row for a hall not yet
 * stored and changes the row of a hall already there, and isStored and getUpdatedTime read those
 * rows back.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiningHallsDbAdapterTest {

	@Test
	public void insertUpdateTimeInsertsANewHallAndUpdatesAStoredOne() {
		DiningHallsDbAdapter db = new DiningHallsDbAdapter(RuntimeEnvironment.getApplication()).open();
		assertFalse(db.isStored("Porter/Kresge"));
		// Into an empty table the first insert answers row id 1 and the next one 2.
		assertEquals(1, db.insertUpdateTime("Porter/Kresge"));
		assertEquals(2, db.insertUpdateTime("Cowell/Stevenson"));
		long stored = db.getUpdatedTime("Cowell/Stevenson");

		// An update answers with the count of rows changed, not the row id 2.
		assertEquals(1, db.insertUpdateTime("Cowell/Stevenson"));
		// Still two rows, so the second call for Cowell/Stevenson changed its row and did not add
		// one.
		assertEquals(2, db.getRowCount(DiningHallsDbAdapter.Databases.DINING_HALL_UPDATE));
		assertTrue(db.isStored("Porter/Kresge"));
		// At least, not strictly greater, because both writes can fall in the same clock
		// millisecond.
		assertTrue(db.getUpdatedTime("Cowell/Stevenson") >= stored);
		db.close();
	}
}
