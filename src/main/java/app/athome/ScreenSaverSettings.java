/*
 * Static getters read preferences under the ss: prefix, so getFlag("enable") reads ss:enable. As a
 * ResultCallback, onResult ignores its arguments and queues a UiTask on the UI thread, chosen by
 * mode: 0 gives 12, 1 gives 13, 2 gives 14 and any other value 15, with this instance passed
 * along.
 */
package app.athome;

import app.runners.UiRunnable;
import app.ui.UiTask;

import com.fendavio.athome.MainActivity;

public final class ScreenSaverSettings implements ResultCallback {

    public final int mode;
    public final MainActivity activity;

    public ScreenSaverSettings(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public static boolean getFlag(String name) {
        return Prefs.getBoolean("ss:".concat(name));
    }

    public static int getInt(String name) {
        return Prefs.getInt("ss:".concat(name));
    }

    public static String getString(String name) {
        return Prefs.getString("ss:".concat(name));
    }

    public final void runOnUi(String name, int delay) {
        // Posts a UiRunnable carrying this instance, the name, the delay and the fixed value 2.
        activity.runOnUiThread(new UiRunnable(this, name, delay, 2));
    }

    @Override
    public void onResult(int key, Object url) {
        switch (mode) {
            case 0:
                activity.runOnUiThread(new UiTask(12, this));
                break;
            case 1:
                activity.runOnUiThread(new UiTask(13, this));
                break;
            case 2:
                activity.runOnUiThread(new UiTask(14, this));
                break;
            default:
                activity.runOnUiThread(new UiTask(15, this));
                break;
        }
    }
}
