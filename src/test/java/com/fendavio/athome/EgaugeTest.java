/*
 * Robolectric tests for the power meter panel, run against an EgaugeServer on port 8083 that
 * requires digest login. They cover the settings dialog and how watts reach the panel and the
 * clocks, acknowledging alerts, and keeping the last reading when the meter refuses or is gone.
 * They also check HttpClient's digest header and its reuse. Each test gets a fresh server and an
 * empty digest cache.
 */
package com.fendavio.athome;

import static com.fendavio.athome.TestUtil.click;
import static com.fendavio.athome.TestUtil.clickMenu;
import static com.fendavio.athome.TestUtil.latestDialog;
import static com.fendavio.athome.TestUtil.launch;
import static com.fendavio.athome.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import app.athome.HttpClient;
import app.athome.Prefs;
import app.athome.StatusPoller;
import app.clock.HttpResult;
import stubs.EgaugeServer;

@RunWith(RobolectricTestRunner.class)
public class EgaugeTest {
	/**
	 * Meter settings whose user and password match the server created in setUp.
	 */
	private static final String METER = "\"url\":\"http://127.0.0.1:8083\",\"user\":\"owner\",\"pwd\":\"pw\"";
	private ActivityController<MainActivity> controller;
	private EgaugeServer server;

	@Before
	public void setUp() throws Exception {
		// Cleared so a digest header cached by an earlier test is not sent.
		HttpClient.authCache = new HashMap<>();
		server = new EgaugeServer(8083, "owner", "pw");
		server.watts = 2350;
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
		if (server != null)
			server.stop();
	}

	private MainActivity start(String egauge, String more) {
		controller = launch("{\"egauge\":{\"layout\":1," + egauge + "}" + more + "}");
		return controller.get();
	}

	private String panel(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.egauge_value)).getText().toString();
	}

	@Test
	public void settingsDialogThenPollShowsWattsOnPanelAndArc() {
		// Only the URL is given, so without credentials the panel shows 0 W until the dialog
		// supplies them.
		MainActivity activity = start("\"url\":\"http://127.0.0.1:8083\"", ",\"ss\":{\"enable\":true,\"time\":true}");
		waitFor(() -> panel(activity).equals("0 W"), 5000);
		clickMenu(activity, R.id.menu_egauge);
		Dialog dialog = latestDialog();
		assertEquals("http://127.0.0.1:8083", ((EditText) dialog.findViewById(R.id.egauge_url)).getText().toString());
		// 10000 is the max watt shown when none is configured.
		assertEquals("10000", ((EditText) dialog.findViewById(R.id.egauge_max_watt)).getText().toString());
		((EditText) dialog.findViewById(R.id.egauge_user)).setText("owner");
		((EditText) dialog.findViewById(R.id.egauge_pwd)).setText("pw");
		((EditText) dialog.findViewById(R.id.egauge_max_watt)).setText("5000");
		click(dialog, R.id.egauge_clock);
		click(dialog, R.id.ok);
		assertTrue(Prefs.getBoolean("egauge:clock"));
		assertEquals("pw", Prefs.getString("egauge:pwd"));
		waitFor(() -> panel(activity).equals("2350 W"), 5000);
		// The saver view's time clock and the main clock both follow the reading and the new max
		// of 5000.
		ClockView arc = activity.findViewById(R.id.saver_view1).findViewById(R.id.time);
		waitFor(() -> arc.value == 2350 && arc.maxValue == 5000, 5000);
		ClockView clock = activity.findViewById(R.id.clock_view);
		waitFor(() -> clock.value == 2350 && clock.maxValue == 5000, 5000);
	}

	@Test
	public void acknowledgeClearsAlertsAndStoresTimestamp() throws Exception {
		server.alerts.put(1700000100L, "Grid over 5 kW");
		server.alerts.put(1700000200L, "Solar offline");
		server.alerts.put(1699999999L, "acknowledged before");
		// ts 1700000000 marks what is already acknowledged: the alert at 1699999999 is older and
		// is not listed, and the newer ones are listed newest first.
		MainActivity activity = start(METER + ",\"ts\":1700000000", "");
		MenuItem icon = activity.toolbar.getMenu().findItem(R.id.action_alerts);
		waitFor(icon::isVisible, 5000);
		clickMenu(activity, R.id.action_alerts);
		Dialog dialog = latestDialog();
		String text = ((TextView) dialog.findViewById(R.id.alerts_text)).getText().toString();
		assertTrue(text.matches("(?s).*Solar offline.*Grid over 5 kW.*"));
		assertFalse(text.contains("acknowledged before"));
		((CheckBox) dialog.findViewById(R.id.alerts_ack)).setChecked(true);
		click(dialog, R.id.ok);
		assertFalse(icon.isVisible());
		assertEquals(0, activity.egauge.alerts.size());
		// Prefs is read again from storage to see what the OK click persisted: the time of the
		// newest acknowledged alert.
		Prefs.init(activity);
		assertEquals(1700000200L, Prefs.section("egauge:ts").getLong("ts"));
		// A new poll brings no alerts back, since none is newer than the stored time.
		StatusPoller.poll(activity.statusPoller);
		assertEquals(0, activity.egauge.alerts.size());
	}

	@Test
	public void refusedOrUnreachableMeterKeepsLastReading() {
		MainActivity activity = start(METER, "");
		waitFor(() -> panel(activity).equals("2350 W"), 5000);
		server.watts = 999;
		server.auth.password = "changed";
		// The changed password makes every digest fail; the challenge count starts again from 0.
		server.auth.challenges.set(0);
		StatusPoller.poll(activity.statusPoller);
		// the cached header, then the recomputed one, are refused for each request
		assertTrue(server.auth.challenges.get() >= 4);
		assertEquals(2350, activity.egauge.watts);
		server.stop();
		// Set to null so tearDown does not stop the server twice; the next poll finds nothing
		// listening.
		server = null;
		StatusPoller.poll(activity.statusPoller);
		assertEquals(2350, activity.egauge.watts);
	}

	@Test
	public void clientDigestPassesMeterCheckAndIsReused() {
		// RFC 2617's HA1 example
		assertEquals("939e7578ed9e3c518a452acee763bce9", HttpClient.md5("Mufasa:testrealm@host.com:Circle Of Life"));
		HttpClient client = new HttpClient(8);
		HttpResult res = client.requestWithDigest("GET", "http://127.0.0.1:8083", "/cgi-bin/egauge", "inst", null, "owner", "pw");
		assertEquals(200, res.code);
		assertTrue(res.body.toString().contains("<i>2350</i>"));
		// the cached header alone passes the meter's check
		int challenges = server.auth.challenges.get();
		res = client.requestWithDigest("GET", "http://127.0.0.1:8083", "/cgi-bin/egauge", "inst", null, "owner", "pw");
		assertEquals(200, res.code);
		assertEquals(challenges, server.auth.challenges.get());
	}
}
