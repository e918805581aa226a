/*
 * Host tests of the thermostat panel against a local thermostat server object. Each test registers
 * thermostats on the server and issues tokens when needed. It then launches MainActivity with the
 * thermostat layout on, passing those tokens, and waits for thermostat_main to hold one gauge per
 * thermostat. From there the tests drive the PIN authorization dialog, the hold dialog opened by
 * tapping a gauge, and token refresh, checking the events the server records and what Prefs
 * stores. The server's state is read under its monitor because the app's requests change it from
 * other threads.
 */
package com.fendavio.athome;

import static com.fendavio.athome.TestUtil.click;
import static com.fendavio.athome.TestUtil.clickMenu;
import static com.fendavio.athome.TestUtil.latestDialog;
import static com.fendavio.athome.TestUtil.launch;
import static com.fendavio.athome.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.athome.Prefs;
import app.athome.Thermostat;
import app.athome.ThermostatLoader;
import stubs.EcobeeStub;

@RunWith(RobolectricTestRunner.class)
public class ThermostatTest {
	/**
	 * Timeout in ms for every wait on the loader's results.
	 */
	private static final int WAIT = 30000;
	private ActivityController<MainActivity> controller;
	private EcobeeStub ecobee;

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
	}

	/** Starts the app with the thermostat panel on and the given tokens. */
	private MainActivity start(String access, String refresh) throws Exception {
		// Weather is turned off and the thermostat panel on; both tokens are pasted into the JSON
		// text as given.
		controller = launch("{\"weather\":{\"layout\":0},\"thermostat\":{\"layout\":1,\"ecobee_api\":\"KEY\","
				+ "\"ecobee_access\":\"" + access + "\",\"ecobee_refresh\":\"" + refresh + "\"}}");
		return controller.get();
	}

	/**
	 * Waits until the panel holds count children, one gauge per thermostat, and returns it.
	 */
	private ViewGroup panel(MainActivity activity, int count) {
		ViewGroup panel = activity.findViewById(R.id.thermostat_main);
		waitFor(() -> panel.getChildCount() == count, WAIT);
		return panel;
	}

	/** The thermostat's events in the stand-in (JSON text), read under its lock. */
	private String events(String id) {
		// Locks the server object while reading, since the app's requests change it from other
		// threads.
		synchronized (ecobee) {
			return ecobee.thermostats.get(id).optJSONArray("events").toString();
		}
	}

	@Test
	public void panelListsThermostatsSortedWithTheirOwnSettings() throws Exception {
		ecobee = new EcobeeStub("KEY");
		// Readings are in tenths of a degree: 684 shows as 68.4, and Den comes first although it
		// was added second.
		ecobee.add("311", "Upstairs", 705, "cool");
		ecobee.add("312", "Den", 684, "heat");
		ecobee.issue();
		MainActivity activity = start(ecobee.access, ecobee.refresh);
		ViewGroup panel = panel(activity, 2);
		GaugeView den = (GaugeView) panel.getChildAt(0);
		assertEquals("Den", den.name);
		assertEquals(68.4f, den.value, 0.01);
		assertEquals("Upstairs", ((GaugeView) panel.getChildAt(1)).name);
		// both gauges square and whole on the screen
		View upstairs = panel.getChildAt(1);
		waitFor(() -> upstairs.getWidth() > 0, WAIT);
		assertEquals(upstairs.getWidth(), upstairs.getHeight());
		assertTrue(upstairs.getRight() <= panel.getWidth());
		// The Den_min entry under section thermostat:Den_min holds 68.4.
		assertEquals(68.4, Prefs.section("thermostat:Den_min").optDouble("Den_min"), 0.01);
		// The gauge's tag carries its Thermostat, with that thermostat's own mode and heatHigh.
		Thermostat first = (Thermostat) den.getTag();
		assertEquals("heat", first.mode);
		assertEquals(920, first.heatHigh);
	}

	@Test
	public void pinFlowStoresTokensAndLoadsPanel() throws Exception {
		ecobee = new EcobeeStub("KEY");
		ecobee.add("311", "Den", 700, "heat");
		// Starts without tokens, so they can only come from the PIN flow.
		MainActivity activity = start("", "");
		clickMenu(activity, R.id.menu_thermostat);
		click(latestDialog(), R.id.thermostat_ecobee);
		Dialog dialog = latestDialog();
		// The how button opens a help text mentioning Get PIN; dopin then asks the server for a
		// PIN, which shows in a new dialog.
		click(dialog, R.id.ecobee_how);
		assertTrue(((TextView) latestDialog().findViewById(R.id.ecobee_ra_text)).getText().toString().contains("Get PIN"));
		click(dialog, R.id.ecobee_dopin);
		waitFor(() -> latestDialog().findViewById(R.id.ecobee_pin) != null, WAIT);
		TextView pin = latestDialog().findViewById(R.id.ecobee_pin);
		// The PIN shown must be the one the server handed out; after OK both tokens are stored and
		// the panel loads its one gauge.
		assertEquals(ecobee.pins.values().iterator().next(), pin.getText().toString());
		click(latestDialog(), R.id.ok);
		panel(activity, 1);
		assertEquals(ecobee.access, Prefs.getString("thermostat:ecobee_access"));
		assertEquals(ecobee.refresh, Prefs.getString("thermostat:ecobee_refresh"));
		// typed credentials
		clickMenu(activity, R.id.menu_thermostat);
		// A refresh token typed into the dialog is stored as is on OK.
		click(latestDialog(), R.id.thermostat_ecobee);
		((EditText) latestDialog().findViewById(R.id.ecobee_refresh)).setText("typed");
		click(latestDialog(), R.id.ok);
		assertEquals("typed", Prefs.getString("thermostat:ecobee_refresh"));
	}

	/** Taps the thermostat's gauge, picks mode (and type), 70 degrees, and presses OK. */
	private Dialog hold(MainActivity activity, int mode, int type) {
		// Sets the picker to 70 degrees; a type of 0 means no type button is clicked.
		panel(activity, 1).getChildAt(0).performClick();
		Dialog dialog = latestDialog();
		((NumberPicker) dialog.findViewById(R.id.hold_temp)).setValue(70);
		click(dialog, mode);
		if (type != 0)
			click(dialog, type);
		return dialog;
	}

	@Test
	public void holdDialogSendsEachHoldType() throws Exception {
		ecobee = new EcobeeStub("KEY");
		ecobee.add("311", "Den", 700, "auto");
		ecobee.issue();
		MainActivity activity = start(ecobee.access, ecobee.refresh);
		click(hold(activity, R.id.hold_normal, R.id.hold_indefinite), R.id.ok);
		// In auto mode the hold sends both temperatures: heat is 700 tenths and cool comes out 50
		// higher, at 750.
		waitFor(() -> events("311").contains("indefinite"), WAIT);
		// auto mode: cool = heat + heatCoolMinDelta
		assertEquals(750, new JSONArray(events("311")).getJSONObject(0).getInt("coolHoldTemp"));
		// A temporary hold replaces the indefinite one, leaving a single event.
		click(hold(activity, R.id.hold_normal, R.id.hold_temporary), R.id.ok);
		waitFor(() -> events("311").contains("nextTransition"), WAIT);
		assertEquals(1, new JSONArray(events("311")).length());

		Dialog dialog = hold(activity, R.id.hold_vacation, 0);
		// The vacation hold's date and time pickers are set and confirmed, and the event's end
		// date, end time and heat temperature are checked together as one string.
		click(dialog, R.id.hold_date);
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		date.updateDate(2031, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(dialog, R.id.hold_time);
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(dialog, R.id.ok);
		waitFor(() -> events("311").contains("vacation"), WAIT);
		JSONObject vacation = new JSONArray(events("311")).getJSONObject(0);
		assertEquals("2031-01-15 18:30:00 700", vacation.getString("endDate") + " " + vacation.getString("endTime") + " " + vacation.getInt("heatHoldTemp"));

		// Clearing the hold leaves the event list empty.
		click(hold(activity, R.id.hold_clear, 0), R.id.ok);
		waitFor(() -> events("311").equals("[]"), WAIT);
	}

	@Test
	public void refusedTokenIsRefreshedOnceThenAFailedReplyEmptiesThePanel() throws Exception {
		ecobee = new EcobeeStub("KEY");
		ecobee.add("311", "Den", 700, "heat");
		ecobee.issue();
		// Starts with a stale access token but a valid refresh token; the app must refresh once
		// and store the new access token.
		MainActivity activity = start("stale", ecobee.refresh);
		panel(activity, 1);
		assertEquals(ecobee.access, Prefs.getString("thermostat:ecobee_access"));
		// new tokens elsewhere: both of the app's are refused now
		ecobee.issue();
		// After the new issue both stored tokens are refused; interrupting the loader thread wakes
		// it for another load, and the failed reply leaves the panel with no gauges.
		ThermostatLoader.loaderThread.interrupt();
		panel(activity, 0);
	}
}
