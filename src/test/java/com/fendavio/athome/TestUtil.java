/*
 * Helpers shared by the app tests. launch seeds the config and takes MainActivity through its full
 * start lifecycle. clickMenu and click perform a user action and then drain the main looper, so
 * its effects show at once. waitFor polls a condition, idling the looper between 50 ms sleeps.
 */
package com.fendavio.athome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Shared test steps: launch the app with a config, run the main looper, wait for the app's threads. */
public final class TestUtil {
	/** Stores config (the app's settings JSON) and starts MainActivity as the launcher does. */
	public static ActivityController<MainActivity> launch(String config) {
		Context context = RuntimeEnvironment.getApplication();
		// commit rather than apply, so the config is on record before setup() starts the activity.
		context.getSharedPreferences("AtHome", Context.MODE_PRIVATE).edit().putString("config", config).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until condition holds; fails after timeoutMs. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idles the looper before each check, so work the app's threads posted to it has run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end) {
				// Prints the 31 newest app log lines, oldest first, since index 0 is the newest.
				for (int i = 30; i >= 0; i--)
					System.out.println("app log: " + app.athome.AppUtil.getLogLine(i));
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}

	/** Clicks the toolbar menu item id as a user does. */
	public static void clickMenu(MainActivity activity, int id) {
		activity.toolbar.getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the view id in dialog and runs the main looper. */
	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
