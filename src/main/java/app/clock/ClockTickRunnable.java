/*
 * Polls shared state on the MainActivity passed as host: clockGeneration ends the loop, and
 * screenOn, autoOffTime, egauge and countdownTimer drive each tick. The loop reads and writes that
 * state from its own thread, but every view change is posted with runOnUiThread. Each pass checks
 * the screen schedule first, then posts the resolve and clock refresh work, then counts down the
 * timer, then sleeps a second.
 */
package app.clock;

import android.os.SystemClock;

import com.fendavio.athome.ClockView;
import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.Calendar;

import app.athome.AppUtil;
import app.athome.ClockRefresher;
import app.athome.CountdownTimer;
import app.athome.Prefs;
import app.athome.ScreenPowerRunnable;
import app.athome.ToolbarUpdater;

import app.ui.UiTask;

import app.resolve.ResolveTask;

/**
 * For kinds other than 0, loops once a second while the activity's clock generation is unchanged:
 * applies the automatic screen on/off times, refreshes the clock and screen-saver views and drives
 * the countdown timer.
 */
public final class ClockTickRunnable implements Runnable {
    /**
     * Passed unchanged to every ClockRefresher posted by the loop.
     */
    public final int maxWatt;
    public final Object host;

    public final int kind;
    
    public void run() {
        switch (kind) {
            case 0: {
                // nothing to run for this kind
                break;
            }
            default: {
                MainActivity mActivity = (MainActivity) host;
                // Captured once, so any change to clockGeneration ends this loop at its next
                // check, after the current sleep.
                final int generation = mActivity.clockGeneration;
                while (generation == mActivity.clockGeneration) {
                    final int watts = (mActivity.egauge != null) ? mActivity.egauge.watts : 0;
                    Calendar c = Calendar.getInstance();
                    // Clock time as hours times 100 plus minutes: 7:05 gives 705, the same form as
                    // autoOffTime and the general:on pref.
                    final int time = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
                    if (mActivity.autoOffTime >= 0 && time == mActivity.autoOffTime
                            && mActivity.screenOn) {
                        // Cleared before switching off, so the later ticks within the same minute
                        // do not repeat the off step.
                        mActivity.autoOffTime = -1;
                        mActivity.setSaverState( 2);
                        mActivity.runOnUiThread(new ScreenPowerRunnable(mActivity,false));
                    }
                    else if (Prefs.getInt("general:on") >= 0
                            && time == Prefs.getInt("general:on")
                            && !mActivity.screenOn) {
                        // Switching on arms the next automatic off time from the general:off pref.
                        mActivity.autoOffTime = Prefs.getInt("general:off");
                        mActivity.runOnUiThread(new ScreenPowerRunnable(mActivity,true));
                        mActivity.setSaverState( 1);
	                
                        mActivity.runOnUiThread(new ToolbarUpdater(mActivity, 0));
                    }
                    final ClockView cv = (ClockView)mActivity.findViewById(R.id.clock_view);
                    final ClockView ss1 = (ClockView) mActivity.findViewById(R.id.saver_view1)
                            .findViewById(R.id.time);
                    final ClockView ss2 = (ClockView) mActivity.findViewById(R.id.saver_view2)
                            .findViewById(R.id.time);
                    
                    if (Prefs.getBoolean("ss:enable"))
                        mActivity.runOnUiThread(new ResolveTask(mActivity,
                                ss1, ss2, 1));
                    // Posted on every tick, whether or not the screen saver is enabled.
                    mActivity.runOnUiThread(new ClockRefresher(cv, ss1, watts, maxWatt, ss2));
                    CountdownTimer countdownTimer = mActivity.countdownTimer;
                    if (countdownTimer != null &&
                            AppUtil.timerPeriod > 0) {
                        // remaining counts down once per tick: with timerPeriod 30, UiTask 11 is
                        // posted every 30 ticks and remaining goes back to 30.
                        --countdownTimer.remaining;
                        if (countdownTimer.remaining <= 0) {
                            countdownTimer.remaining = AppUtil.timerPeriod;
                            Runnable cameraCycle = new UiTask(11, countdownTimer);
                            countdownTimer.activity.runOnUiThread(cameraCycle);
                        }
                    }
                    // Blocks the calling thread, so run must not be called on the UI thread, or
                    // the posted work could never run.
                    SystemClock.sleep(1000);
                }
                break;
            }
            
        }
    }
    
    public ClockTickRunnable(final int maxWatt, final int kind,
                             final Object host) {
        this.kind = kind;
        this.maxWatt = maxWatt;
        this.host = host;
    }
}
