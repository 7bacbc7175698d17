/*
 * Checks the launcher path: the package's launch intent opens SplashScreen, which after one second
 * of main-looper time starts DiningHalls with the splash extra set and finishes itself.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launcherOpensDiningHallsAfterOneSecondAndLeavesTheBackStack() {
		// Asks the package manager, so the test covers the manifest's launcher entry and not only
		// the class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evnemex.dHall");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).create().get();
		// At 999 ms nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// One more millisecond reaches 1000, when DiningHalls starts with splash true and
		// SplashScreen finishes, so Back does not return to it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DiningHalls.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("splash", false));
		assertTrue(splash.isFinishing());
	}
}
