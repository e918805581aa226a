/*
 * Runs a numbered job on the UI thread. Only id 19 is handled; any other id does nothing. For id
 * 19, owner must be a UiTaskRunnable whose target is a ThermostatLoader.
 */
package app.dispatch;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fendavio.athome.GaugeView;
import com.fendavio.athome.R;

import app.athome.Prefs;
import app.athome.Thermostat;
import app.athome.ThermostatLoader;
import app.tasks.UiTaskRunnable;

import java.util.ArrayList;

/** A Runnable posted to the UI thread: id picks the job, owner is what it works on. */
public final class DispatchRunnable implements Runnable {
	public final int id;
	public final Object owner;

	public DispatchRunnable(int id, Object owner) {
		this.id = id;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (id) {
			case 19:
				// redraw the thermostats: one gauge each, its daily extremes seen kept in Prefs
				ThermostatLoader loader = (ThermostatLoader) ((UiTaskRunnable) owner).target;
				ViewGroup panel = loader.activity.findViewById(R.id.thermostat_main);
				// The panel is rebuilt from scratch on each run, with one gauge per thermostat.
				panel.removeAllViews();
				// this list stays whole when the next poll clears the adapter
				ArrayList<Thermostat> items = loader.adapter.items;
				for (int i = 0; i < items.size(); i++) {
					Thermostat thermostat = items.get(i);
					GaugeView gauge = (GaugeView) LayoutInflater.from(loader.activity).inflate(R.layout.thermostat, panel, false);
					gauge.set_name(thermostat.name);
					// The setpoints become the gauge's min and max marks and are then written to
					// Prefs. Each putString commits to storage, so every thermostat costs two
					// writes.
					gauge.minSeen = thermostat.heatSetpoint;
					gauge.maxSeen = thermostat.coolSetpoint;
					gauge.setValue(thermostat.temperature, true);
					Prefs.putString("thermostat:" + thermostat.name + "_min", Float.toString(gauge.minSeen));
					Prefs.putString("thermostat:" + thermostat.name + "_max", Float.toString(gauge.maxSeen));
					gauge.setTag(thermostat);
					// The tag plus the loader as listener let ThermostatLoader.onClick find out
					// which thermostat was tapped.
					gauge.setOnClickListener(loader);
					panel.addView(gauge);
				}
				break;
		}
	}
}
