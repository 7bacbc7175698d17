/*
 * Keeps the CPU running while the screen may sleep, through one partial wake lock held in a static
 * field: acquire creates and takes a new lock, and a later release lets it go and clears the
 * field.
 */
package com.evnemex.dHall;

import android.content.Context;
import android.os.PowerManager;

/******************************************************************************
Purpose: 		Keeps the device awake while the daily update runs
*****************************************************************************/
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;
	
	public static void acquire(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dHall:DatabaseUpdate");
		wakeLock.acquire();
	}
	
	public static void release() {
		wakeLock.release();
		wakeLock = null;
	}
}
