/*
 * Holds the seconds left before the next camera switch and the activity that the switch is posted
 * to; remaining starts at the constructor's seconds.
 */
package app.athome;

import com.fendavio.athome.MainActivity;

/**
 * Camera cycling: ClockTickRunnable counts remaining down once a second and, at zero, reloads it
 * from AppUtil.timerPeriod and posts UiTask 11 to activity.
 */
public class CountdownTimer {
	public final MainActivity activity;
	public int remaining;

	public CountdownTimer(MainActivity activity, int seconds) {
		this.activity = activity;
		remaining = seconds;
	}
}
