package app.athome;

import com.fendavio.athome.ClockView;

public final class ClockRefresher implements Runnable {

    public final ClockView mainClock;
    public final ClockView transparentClock;
    public final int xPos;
    public final int yPos;
    public final ClockView altClock;

    public ClockRefresher(ClockView mainClock, ClockView transparentClock, int xPos, int yPos, ClockView altClock) {
        this.mainClock = mainClock;
        this.transparentClock = transparentClock;
        this.xPos = xPos;
        this.yPos = yPos;
        this.altClock = altClock;
    }

    @Override
    public void run() {
        // The main clock shows the value arc only with egauge:clock; -1 hides it.
        mainClock.backVisible = false;
        boolean arc = Prefs.getBoolean("egauge:clock");
        mainClock.value = arc ? xPos : -1;
        mainClock.maxValue = arc ? yPos : -1;
        mainClock.invalidate();
        // The other two clocks are updated only when both the saver and its time display are
        // enabled; otherwise they keep their previous state.
        if (Prefs.getBoolean("ss:time") && Prefs.getBoolean("ss:enable")) {
            boolean flag = Prefs.getBoolean("ss:transparent");
            transparentClock.backVisible = flag;
            transparentClock.value = xPos;
            transparentClock.maxValue = yPos;
            transparentClock.invalidate();
            flag = Prefs.getBoolean("ss:transparent");
            altClock.backVisible = flag;
            altClock.value = xPos;
            altClock.maxValue = yPos;
            altClock.invalidate();
        }
    }
}
