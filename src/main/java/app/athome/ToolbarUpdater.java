/*
 * Sets the toolbar title. Mode 0 also sets the saver menu item's icon and turns saver mode on
 * through MainActivity. Any other mode only sets the title.
 */
package app.athome;

import androidx.appcompat.widget.Toolbar;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

public final class ToolbarUpdater implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public ToolbarUpdater(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((Toolbar) activity.findViewById(R.id.toolbar)).setTitle("AtHome");
                activity.setMenuItem(R.id.action_saver, R.drawable.ss_monitor);
                activity.setSaverMode(true);
                break;
            default:
                ((Toolbar) activity.findViewById(R.id.toolbar)).setTitle("AtHome");
                break;
        }
    }
}
