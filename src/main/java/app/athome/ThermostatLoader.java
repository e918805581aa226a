/*
 * Runs on loaderThread: it executes UiTaskRunnable 22 inline, then sleeps three minutes, and stop
 * or any interrupt cuts the sleep short. As the click listener on each thermostat gauge, it builds
 * the hold dialog. The dialog's date and time fields share one end Calendar, which
 * EgaugeDialogListener reads when OK is pressed.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.Calendar;

import app.tasks.UiTaskRunnable;

/**
 * The thermostat panel's loop: reads the thermostats (UiTaskRunnable 22) on a steady period;
 * interrupting loaderThread polls now. A tapped thermostat opens the hold dialog.
 */
public final class ThermostatLoader implements Runnable, View.OnClickListener {
	public static Thread loaderThread;
	// ecobee asks for no more than one poll every 3 minutes
	private static final long PERIOD = 180000;

	public final MainActivity activity;
	public final ThermostatAdapter adapter;
	public final ClockSettings clock;
	public volatile boolean running = true;

	public ThermostatLoader(MainActivity activity, ClockSettings clock) {
		this.activity = activity;
		this.clock = clock;
		adapter = new ThermostatAdapter(activity);
	}

	@Override
	public void run() {
		while (running) {
			// run() is called directly, so the poll finishes on this thread before the sleep
			// begins.
			new UiTaskRunnable(22, this, null).run();
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				// An interrupt only ends the sleep. The loop then checks running again, so after
				// stop it exits; otherwise it polls at once.
				AppUtil.log("thermostats: poll now", 32);
			}
		}
	}

	public void stop() {
		// running is cleared before the interrupt, so the woken loop exits instead of polling
		// again.
		running = false;
		if (loaderThread != null)
			loaderThread.interrupt();
	}

	/** The hold dialog of the tapped thermostat (the view's tag); OK is EgaugeDialogListener type 1. */
	@Override
	public void onClick(View view) {
		Thermostat thermostat = (Thermostat) view.getTag();
		BaseActivity base = activity.baseActivity;
		Dialog dialog = base.createDialog(R.layout.bar_thermostat);
		// whole degrees; the thermostat's range is in tenths
		NumberPicker picker = dialog.findViewById(R.id.hold_temp);
		// Integer division drops the remainder: a heatLow of 450 or 455 both give a minimum of 45.
		picker.setMinValue(thermostat.heatLow / 10);
		picker.setMaxValue(thermostat.heatHigh / 10);
		picker.setValue(Math.round(thermostat.temperature));
		RadioGroup mode = dialog.findViewById(R.id.hold_mode);
		RadioGroup type = dialog.findViewById(R.id.hold_type);
		// The hold type is set before the mode listener is attached, so HoldModeListener finds a
		// type already chosen.
		type.check(R.id.hold_indefinite);
		mode.setOnCheckedChangeListener(new HoldModeListener(base, type, dialog));
		// Called after the listener is attached, so any change this check makes also reaches
		// HoldModeListener.
		mode.check(R.id.hold_normal);
		// A single Calendar is shared by the date field, the time field and the OK listener;
		// together they build the hold's end.
		Calendar end = Calendar.getInstance();
		EditText date = dialog.findViewById(R.id.hold_date);
		date.setOnClickListener(new DateTimeClickListener(base, end, date, 0));
		EditText time = dialog.findViewById(R.id.hold_time);
		time.setOnClickListener(new DateTimeClickListener(base, end, time, 1));
		((Button) dialog.findViewById(R.id.ok)).setOnClickListener(
				new EgaugeDialogListener(base, picker, dialog, mode, type, thermostat, clock, end));
	}
}
