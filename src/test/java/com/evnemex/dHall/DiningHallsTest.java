package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiningHallsTest {

	private DiningHalls start() {
		return Robolectric.buildActivity(DiningHalls.class,
				new Intent().putExtra("splash", true)).setup().get();
	}

	@Test
	public void hallButtonOpensMenuViewerForThatHall() {
		DiningHalls halls = start();
		assertEquals("Slug Grub", ((Button) halls.findViewById(R.id.diningHallName)).getText().toString());
		assertNotNull((AdView) halls.findViewById(R.id.adView));

		Button porter = (Button) halls.findViewById(R.id.button1);
		assertEquals("Porter/Kresge", porter.getText().toString());
		porter.performClick();
		Intent intent = shadowOf(halls).getNextStartedActivity();
		assertEquals(MenuViewer.class.getName(), intent.getComponent().getClassName());
		assertEquals("Porter/Kresge", intent.getStringExtra("CURRENTDHALL"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(halls)
				.getString("DHALLURL", "").contains("locationNum=25&"));

		Button cowell = (Button) halls.findViewById(R.id.button3);
		assertEquals("Cowell/Stevenson", cowell.getText().toString());
		cowell.performClick();
		intent = shadowOf(halls).getNextStartedActivity();
		assertEquals("Cowell/Stevenson", intent.getStringExtra("CURRENTDHALL"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(halls)
				.getString("DHALLURL", "").contains("locationNum=05&"));
	}

	@Test
	public void settingsItemOpensUserPreferencesWithBothKeys() {
		DiningHalls halls = start();
		assertTrue(shadowOf(halls).clickMenuItem(R.id.preferences));
		Intent intent = shadowOf(halls).getNextStartedActivity();
		assertEquals(UserPreferences.class.getName(), intent.getComponent().getClassName());

		UserPreferences preferences = Robolectric.buildActivity(UserPreferences.class, intent).setup().get();
		assertNotNull(preferences.findPreference("startExpand"));
		assertNotNull(preferences.findPreference("defaultMeal"));
	}
}
