/*
 * Holds a screen-saver settings step (settings, name, delay, id). On run, id 2 is the only id
 * acted on: it logs the loaded image's name under mask 4, the same mask the image loader logs
 * with.
 */
package app.runners;

import app.athome.AppUtil;
import app.athome.ScreenSaverSettings;

/** Runs a screen-saver settings step on the UI thread. */
public final class UiRunnable implements Runnable {
	public final ScreenSaverSettings settings;
	public final String name;
	public final int delay;
	public final int id;

	public UiRunnable(ScreenSaverSettings settings, String name, int delay, int id) {
		this.settings = settings;
		this.name = name;
		this.delay = delay;
		this.id = id;
	}

	@Override
	public void run() {
		// 2: an image was loaded for the slideshow
		if (id == 2)
			AppUtil.log("screen saver image " + name, 4);
	}
}
