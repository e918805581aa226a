/*
 * Robolectric shadow that swaps SystemClock.sleep for a real Thread.sleep, so code that paces
 * itself with sleep waits real time during host tests.
 */
package com.fendavio.athome;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host setting: SystemClock.sleep really waits, as on a device, so the app's own loops (the clock
 * tick) run once a second instead of spinning on Robolectric's instant sleep.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the sleeping caller's loop can see the interrupt and
			// stop.
			Thread.currentThread().interrupt();
		}
	}
}
