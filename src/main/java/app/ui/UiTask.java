/*
 * Dispatches on id, with owner cast to whatever that id serves. The same object can be posted as a
 * Runnable and also handed out as a result or bitmap callback. For ids 18 and 19, onResult runs on
 * the delivering thread, stores the value in result, and posts this object to the UI thread, where
 * run reads the value back. Id 20 is handled entirely inside onResult on the caller's thread, and
 * id 22 only inside onBitmapLoaded.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.athome.CameraPagerAdapter;
import app.athome.CountdownTimer;
import app.athome.ConfigDialogListener;
import app.athome.DeviceList;
import app.athome.DiscoveryState;
import app.athome.Prefs;
import app.athome.ResultCallback;
import app.athome.ThermostatLoader;
import app.athome.ScreenSaverSettings;
import app.athome.SearchTextWatcher;
import app.athome.UiStateRunnable;
import app.athome.WeatherSearchListener;
import app.resolve.ResolveTask;
import app.tasks.UiTaskRunnable;
import slideshow.BitmapCallback;
import slideshow.SlideshowHost;

import com.fendavio.athome.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One small dispatcher: id picks the job and owner is the object it works for. It runs as a
 * Runnable, or receives a result (onResult) or a loaded bitmap (onBitmapLoaded).
 */
public final class UiTask implements Runnable, ResultCallback, BitmapCallback {
	public final int id;
	public final Object owner;
	/** The result onResult received, for run on the UI thread (18, 19). */
	public Object result;

	public UiTask(int id, Object owner) {
		this.id = id;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (id) {
			case 18:
				// the found city id goes into the station field
				((TextView) ((WeatherSearchListener) owner).dialog).setText((String) result);
				break;
			case 19: {
				// suggestions fill the search box's list, except those the picked one's text brought
				SearchTextWatcher watcher = (SearchTextWatcher) ((UiTaskRunnable) owner).target;
				// The flag is cleared as it is read, so only the one suggestion list that follows
				// a pick is skipped.
				if (watcher.settings.locationPicked) {
					watcher.settings.locationPicked = false;
					break;
				}
				// The raw JSON list is also kept on the settings. Only each entry's text field is
				// shown, and a missing text shows as an empty name.
				JSONArray list = watcher.settings.suggestionList = (JSONArray) result;
				ArrayList<String> names = new ArrayList<>();
				for (int i = 0; i < list.length(); i++)
					names.add(list.optJSONObject(i).optString("text"));
				watcher.suggestions.setAdapter(new ArrayAdapter<>(watcher.settings.activity, R.layout.text_spinner, names));
				watcher.suggestions.showDropDown();
				break;
			}
			case 11: {
				// camera cycle: the pager moves to the next camera, after the last back to the first
				CameraPagerAdapter adapter = ((CountdownTimer) owner).activity.cameraManager.adapter;
				int next = adapter.pager.getCurrentItem() + 1;
				// Example: with 3 pages and page 2 current, next is 3, which is not below 3, so
				// the pager goes back to page 0.
				adapter.pager.setCurrentItem(next < adapter.getPageCount() ? next : 0);
				break;
			}
			case 12:
			case 13:
			case 14:
			case 15:
				// screen-saver settings modes: 12 leaves saver mode, 13 enters it, others end progress
				new UiStateRunnable((ScreenSaverSettings) owner, id - 12).run();
				break;
			case 16:
				// ecobee: exchange the PIN's code for tokens, then the loader polls with them
				((ConfigDialogListener) owner).host.activity.thermostats.clock.requestTokens("grant_type=ecobeePin&code=" + Prefs.getString("thermostat:ecobee_access"));
				// The loader thread exists only when the thermostat panel is enabled
				// (startThermostats). Interrupting it wakes it from a sleep or wait.
				if (ThermostatLoader.loaderThread != null)
					ThermostatLoader.loaderThread.interrupt();
				break;
		}
	}

	@Override
	public void onResult(int flags, Object result) {
		switch (id) {
			case 18:
				// city search result, shown on the UI thread
				this.result = result;
				((WeatherSearchListener) owner).owner.runOnUiThread(this);
				break;
			case 19:
				// place suggestions, shown on the UI thread
				this.result = result;
				((SearchTextWatcher) ((UiTaskRunnable) owner).target).settings.runOnUiThread(this);
				break;
			case 20:
				// Wemo resolve result for the ResolveTask (id 6) that asked
				ResolveTask task = (ResolveTask) owner;
				((DiscoveryState) task.owner).addWemo(flags, (String) result, (DeviceList) task.second);
				break;
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		// 22: transition done, the same as the direct switch of UiTaskRunnable 20
		if (id == 22) {
			SlideshowHost host = (SlideshowHost) owner;
			// phase advances once per loaded bitmap, and the saver's onResult(1, null) fires
			// exactly when it reaches 2. When checkPhase then answers 2, skip is reset to the
			// settings' delay.
			if (++host.phase == 2)
				host.saver.onResult(1, null);
			if (host.checkPhase() == 2)
				host.skip = host.settings.delay;
		}
	}
}
