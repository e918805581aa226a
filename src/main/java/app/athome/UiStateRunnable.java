/*
 * Applies one of three screensaver UI states to the host's main activity. State 0 leaves saver
 * mode, restoring the title, the menu items and full scroll-view opacity. State 1 turns the screen
 * on, sets saver state 1, shows the saver icon and enters saver mode. Any other state only clears
 * the progress menu item.
 */
package app.athome;

import androidx.appcompat.widget.Toolbar;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

public final class UiStateRunnable implements Runnable {
    public final int state;
    public final ScreenSaverSettings host;

    public UiStateRunnable(ScreenSaverSettings screenSaverSettings, int state) {
        this.state = state;
        this.host = screenSaverSettings;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0:
                ((Toolbar) this.host.activity.findViewById(R.id.toolbar)).setTitle("AtHome");
                MainActivity activity = this.host.activity;
                activity.setMenuItem(R.id.action_saver, 0);
                activity.setMenuItem(R.id.action_progress, 1);
                activity.setSaverMode(false);
                activity.findViewById(R.id.scroll_view).setAlpha(1.0f);
                return;

            case 1:
                // runOnUiThread runs the power change at once when already on the UI thread, and
                // queues it otherwise.
                this.host.activity.runOnUiThread(new ScreenPowerRunnable(this.host.activity, true));
                this.host.activity.setSaverState(1);
                ((Toolbar) this.host.activity.findViewById(R.id.toolbar)).setTitle("AtHome");
                this.host.activity.setMenuItem(R.id.action_saver, R.drawable.ss_monitor);
                this.host.activity.setSaverMode(true);
                return;

            default:
                this.host.activity.setMenuItem(R.id.action_progress, 0);
                return;
        }
    }
}
