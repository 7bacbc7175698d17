/*
 * Runs DatabaseUpdate as an IntentService against the local menu site on port 80, then reads back
 * what it stored through DiningHallsDbAdapter, the notification, the log and the toasts. One test
 * fetches a single hall named in the intent. The other replays the daily alarm that DiningHalls
 * schedules, once to update every hall and once more the same day, then checks that a failing run
 * still releases its wake lock.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

	/**
	 * Starts the menu site before each test and stops it after, so every fetch here reads the data
	 * files.
	 */
	@Rule
	public MenuSiteRule site = new MenuSiteRule();

	/** The hall's stored rows as "meal/category/item". */
	static List<String> rows(String hall) {
		// Opens the same database the service wrote, so the rows seen are the ones it stored.
		DiningHallsDbAdapter db = new DiningHallsDbAdapter(RuntimeEnvironment.getApplication()).open();
		List<String> rows = new ArrayList<String>();
		Cursor cursor = db.getDHallRows(hall);
		// Columns 2, 3 and 4 hold meal, category and item; category and item are trimmed so
		// padding around the text does not change the comparison.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			rows.add(cursor.getString(2) + "/" + cursor.getString(3).trim() + "/" + cursor.getString(4).trim());
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void parserFilesLooseItemsUnderGeneralSkipsNutritiveAnalysisAndRestartsCategoriesAtEachMeal() {
		// Names one hall, so only that hall is fetched; the receiver has a null handler, so its
		// result is not posted to any looper.
		Robolectric.buildIntentService(DatabaseUpdate.class, new Intent()
				.putExtra("currentDHall", "Crown/Merill")
				.putExtra("receiverTag", new ResultReceiver(null))).create().handleIntent();
		// Soup and salad come before any category line, so they are filed under General; each meal
		// starts again at General, and no "Nutritive Analysis" row is stored.
		assertEquals(List.of("Lunch/General/Tomato Soup", "Lunch/Deli/Turkey Sandwich",
				"Dinner/General/Garden Salad", "Dinner/Pizza/Cheese Pizza"), rows("Crown/Merill"));
	}

	@Test
	public void dailyAlarmUpdatesEveryHallAndReportsToUserPreferencesThenSkipsTheSameDay() {
		Context app = RuntimeEnvironment.getApplication();
		// Giving the window focus shows the what's-new popup, and its OK schedules the daily
		// alarm, whose saved intent is then replayed here exactly as the alarm would send it.
		Robolectric.buildActivity(DiningHalls.class).setup().get().onWindowFocusChanged(true);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();

		// The alarm's intent names no hall, so this single run updates all five halls.
		Robolectric.buildIntentService(DatabaseUpdate.class, alarm).create().handleIntent();
		// Runs what the service posted to the main looper, so the result handed to UserPreferences
		// is logged before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		DiningHallsDbAdapter db = new DiningHallsDbAdapter(app).open();
		for (String hall : List.of("Cowell/Stevenson", "Crown/Merill", "Porter/Kresge", "College 8/Oakes", "College 9/10"))
			assertTrue(hall, db.isStored(hall));
		db.close();
		assertTrue(rows("Cowell/Stevenson").contains("Dinner/Stir Fry/Fried Rice"));
		assertTrue(rows("College 9/10").contains("Lunch/Soups/Clam Chowder"));
		// 1024 is the id the finished update's notification is posted under.
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1024);
		assertEquals("Database update complete!", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		long lastUpdated = PreferenceManager.getDefaultSharedPreferences(app).getLong("LASTUPDATED", 0);
		// Builds the expected line the way UserPreferences does, from the LASTUPDATED time the run
		// stored; the default of 0 would yield a 1970 date that cannot match.
		String logged = "Last updated " + new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").format(lastUpdated);
		assertTrue(ShadowLog.getLogsForTag("Database Update").stream().anyMatch(log -> log.msg.equals(logged)));

		// Same alarm intent again, the same day: every hall already has today's update, so the
		// only result is the toast.
		Robolectric.buildIntentService(DatabaseUpdate.class, alarm).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("All dining halls are already updated.", ShadowToast.getTextOfLatestToast());

		// An update that fails on the way still lets the device sleep.
		assertThrows(RuntimeException.class, () -> Robolectric.buildIntentService(DatabaseUpdate.class, new Intent()).create().handleIntent());
		// The last wake lock created is the failed run's, and it is no longer held even though the
		// run threw.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
