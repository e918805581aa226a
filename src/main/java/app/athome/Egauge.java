/*
 * Holds the meter reading that two threads share. StatusPoller writes watts and swaps in a new
 * alerts list, and updateView prints the watts as "<n> W" into whatever view it is given.
 */
package app.athome;

import android.view.View;
import android.widget.TextView;

import com.fendavio.athome.R;

import java.util.ArrayList;

/**
 * The eGauge meter's last reading: the current watts and the alerts newer than alertTimestamp
 * (egauge:ts), newest first. StatusPoller fills it; view is the eGauge panel.
 */
public final class Egauge {
	/**
	 * One alert as poll builds it; both fields are final.
	 */
	public static final class Alert {
		public final long timestamp;	// seconds since the epoch
		public final String text;

		public Alert(long timestamp, String text) {
			this.timestamp = timestamp;
			this.text = text;
		}
	}

	/**
	 * Each poll replaces this whole list rather than editing it in place, so a reader holding the
	 * old list is never changed under it.
	 */
	public volatile ArrayList<Alert> alerts = new ArrayList<>();
	public volatile int watts;
	/**
	 * Read once, at construction. An unset key yields 0, so every alert with a positive timestamp
	 * counts as new.
	 */
	public volatile long alertTimestamp = Prefs.section("egauge:ts").optLong(Prefs.keyName("egauge:ts"));
	public final View view;

	public Egauge(View view) {
		this.view = view;
	}

	/**
	 * Writes into the egauge_value view inside v, not inside the view field, so the caller chooses
	 * which panel to refresh.
	 */
	public void updateView(View v) {
		((TextView) v.findViewById(R.id.egauge_value)).setText(watts + " W");
	}
}
