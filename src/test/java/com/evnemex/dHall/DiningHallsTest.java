/*
 * Drives DiningHalls, the hall list, through Robolectric: each hall button stores that hall's menu
 * URL and opens MenuViewer for it, the settings item opens UserPreferences, and the what's-new
 * popup dims the menu while it shows. Closing the popup by a touch outside keeps it coming back,
 * while its OK records that it was shown, deletes the menu database and schedules the daily 06:00
 * update through AlarmManager.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class DiningHallsTest {

	/**
	 * The splash extra marks the activity as opened from SplashScreen, as the launcher path does.
	 */
	private DiningHalls start() {
		return Robolectric.buildActivity(DiningHalls.class,
				new Intent().putExtra("splash", true)).setup().get();
	}

	@Test
	public void hallButtonOpensMenuViewerForThatHall() {
		DiningHalls halls = start();
		assertEquals("Slug Grub", ((Button) halls.findViewById(R.id.diningHallName)).getText().toString());
		assertNotNull((AdView) halls.findViewById(R.id.adView));

		// button1 is Porter/Kresge and button3 Cowell/Stevenson, so button ids follow no
		// alphabetical order.
		Button porter = (Button) halls.findViewById(R.id.button1);
		assertEquals("Porter/Kresge", porter.getText().toString());
		porter.performClick();
		Intent intent = shadowOf(halls).getNextStartedActivity();
		assertEquals(MenuViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("Porter/Kresge", intent.getStringExtra("CURRENTDHALL"));
		// The click stores the hall's URL in DHALLURL before MenuViewer starts; the "&" makes the
		// match end at the location number, so 25 can't match a longer one such as 250.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(halls)
				.getString("DHALLURL", "").contains("locationNum=25&"));

		Button cowell = (Button) halls.findViewById(R.id.button3);
		assertEquals("Cowell/Stevenson", cowell.getText().toString());
		cowell.performClick();
		intent = shadowOf(halls).getNextStartedActivity();
		assertEquals("Cowell/Stevenson", intent.getStringExtra("CURRENTDHALL"));
		// Cowell/Stevenson's location number keeps its leading zero, 05, in the URL.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(halls)
				.getString("DHALLURL", "").contains("locationNum=05&"));
	}

	@Test
	public void settingsItemOpensUserPreferencesWithBothKeys() {
		DiningHalls halls = start();
		// clickMenuItem answers true only when the activity handled the item.
		assertTrue(shadowOf(halls).clickMenuItem(R.id.preferences));
		Intent intent = shadowOf(halls).getNextStartedActivity();
		assertEquals(UserPreferences.class.getName(), intent.getComponent().getClassName());

		// Builds the settings screen from the very intent DiningHalls started, so both preference
		// keys come from what it loads.
		UserPreferences preferences = Robolectric.buildActivity(UserPreferences.class, intent).setup().get();
		assertNotNull(preferences.findPreference("startExpand"));
		assertNotNull(preferences.findPreference("defaultMeal"));
	}

	@Test
	public void whatsNewPopupShowsOnceAndItsOkSchedulesTheDailyUpdateAndDeletesTheDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		// Opening and closing the adapter creates the database file, so its absence later shows
		// that the popup's OK deleted it.
		new DiningHallsDbAdapter(app).open().close();
		DiningHalls halls = start();
		// The popup appears on window focus, so creating the activity alone does not show it.
		halls.onWindowFocusChanged(true);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Closed by a touch outside it instead of OK: the menu is undimmed and the popup comes back next time.
		popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(popup.isShowing());
		// Alpha 0 is the undimmed menu; the test later expects it above 0 while the popup shows.
		assertEquals(0, ((FrameLayout) halls.findViewById(R.id.mainmenu)).getForeground().getAlpha());
		// No OK was pressed, so UPDATE_WINDOW_SHOWN is still unset and a fresh DiningHalls shows
		// the popup again.
		halls = start();
		halls.onWindowFocusChanged(true);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertTrue(((TextView) content.findViewById(R.id.features)).getText().toString().contains("Added ad support."));
		FrameLayout menu = (FrameLayout) halls.findViewById(R.id.mainmenu);
		assertTrue(menu.getForeground().getAlpha() > 0);

		content.findViewById(R.id.ok).performClick();
		assertFalse(popup.isShowing());
		assertEquals(0, menu.getForeground().getAlpha());
		// UPDATE_WINDOW_SHOWN becomes 1, the mark the third start below finds.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("UPDATE_WINDOW_SHOWN", 0));
		assertFalse(app.getDatabasePath(DiningHallsDbAdapter.DATABASE_NAME).exists());

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The first run is the next 06:00: at 07:30 that is tomorrow, 22.5 hours away, and at
		// 05:00 it is 1 hour away, so the wait lies in (0, one day].
		long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(DatabaseUpdate.class.getName(), update.getComponent().getClassName());
		// No hall is named, so the run updates every hall.
		assertNull(update.getStringExtra("currentDHall"));

		start().onWindowFocusChanged(true);
		// The latest popup is still the one from before, so this start showed none.
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
