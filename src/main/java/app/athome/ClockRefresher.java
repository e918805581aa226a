/*
 * Pushes one value/maxValue reading into up to three clock views when run, then invalidates each
 * so it redraws. The main clock is always updated and made opaque. The two screen-saver clocks are
 * updated only when both ss:time and ss:enable are true, and they take their transparency from
 * ss:transparent.
 */
package app.athome;

import com.fendavio.athome.ClockView;

public final class ClockRefresher implements Runnable {

    public final ClockView mainClock;
    public final ClockView saverClock1;
    public final int value;
    public final int maxValue;
    public final ClockView saverClock2;

    public ClockRefresher(ClockView mainClock, ClockView saverClock1, int value, int maxValue, ClockView saverClock2) {
        this.mainClock = mainClock;
        this.saverClock1 = saverClock1;
        this.value = value;
        this.maxValue = maxValue;
        this.saverClock2 = saverClock2;
    }

    @Override
    public void run() {
        // The main clock shows the value arc only with egauge:clock; -1 hides it.
        mainClock.transparent = false;
        boolean arc = Prefs.getBoolean("egauge:clock");
        mainClock.value = arc ? value : -1;
        mainClock.maxValue = arc ? maxValue : -1;
        mainClock.invalidate();
        // Both saver clocks get the raw value whatever egauge:clock says, so they can show the arc
        // while the main clock hides it.
        if (Prefs.getBoolean("ss:time") && Prefs.getBoolean("ss:enable")) {
            saverClock1.transparent = Prefs.getBoolean("ss:transparent");
            saverClock1.value = value;
            saverClock1.maxValue = maxValue;
            saverClock1.invalidate();
            saverClock2.transparent = Prefs.getBoolean("ss:transparent");
            saverClock2.value = value;
            saverClock2.maxValue = maxValue;
            saverClock2.invalidate();
        }
    }
}
