/*
 * Turns the main screen on or off. It records screenOn and sets the brightness to the activity's
 * stored level or 0. It then shows either the scroll view and toolbar or the blank view, and swaps
 * the display menu icon. It touches views, so it must run on the UI thread.
 */
package app.athome;

import android.view.View;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

public final class ScreenPowerRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean visible;

    public ScreenPowerRunnable(MainActivity mainActivity, boolean visible) {
        this.activity = mainActivity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        this.activity.screenOn = this.visible;
        // The stored brightness itself is not changed, so switching back on restores it.
        this.activity.setBrightness(this.visible ? this.activity.brightness : 0);

        View scroll = this.activity.findViewById(R.id.scroll_view);
        scroll.setVisibility(this.visible ? View.VISIBLE : View.GONE);

        scroll.setAlpha(1.0f);

        this.activity.findViewById(R.id.toolbar).setVisibility(this.visible ? View.VISIBLE : View.GONE);
        this.activity.findViewById(R.id.blank_view).setVisibility(this.visible ? View.GONE : View.VISIBLE);
        this.activity.setMenuItem(R.id.action_display, this.visible ? R.drawable.light_on : R.drawable.light_off);
    }
}
