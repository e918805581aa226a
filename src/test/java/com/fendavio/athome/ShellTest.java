/*
 * Host tests of the main screen and its settings dialogs. Each test writes a config JSON, launches
 * MainActivity through TestUtil.launch, and drives the toolbar menu and dialogs with clickMenu and
 * click. It then reads back what Prefs, AppUtil's static log and the activity's public fields
 * hold. The config tests use a local config server on port 8081 that checks digest credentials,
 * and tearDown stops it and destroys the activity after every test. AppUtil's log state is static,
 * so a test resets what it changes, such as logPaused.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.athome.AppUtil;
import app.athome.HttpClient;
import app.athome.Prefs;
import app.clock.HttpResult;
import stubs.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	private ActivityController<MainActivity> controller;
	private ConfigServer server;

	private MainActivity start(String config) {
		controller = launch(config);
		return controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
		if (server != null)
			server.stop();
	}

	/**
	 * Opens the help menu, clicks a button in its dialog and returns the newest dialog, which is
	 * the one that button opened.
	 */
	private Dialog help(MainActivity activity, int button) {
		clickMenu(activity, R.id.menu_help);
		click(latestDialog(), button);
		return latestDialog();
	}

	@Test
	public void startShowsMainScreenAndRunsClockTick() {
		MainActivity activity = start("{}");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
		ClockView clock = activity.findViewById(R.id.clock_view);
		// Waits for the clock tick to have run, leaving value -1 and transparent false.
		waitFor(() -> clock.value == -1 && !clock.transparent, 5000);
		// drawn for a square, so laid out as one
		assertTrue(clock.getWidth() > 0 && clock.getWidth() == clock.getHeight());
	}

	@Test
	public void displayToggleSwitchesScreenOffAndBlankViewBackOn() {
		MainActivity activity = start("{}");
		// The display action blanks the screen: scroll_view goes GONE and blank_view shows, and a
		// click on blank_view turns the screen back on.
		clickMenu(activity, R.id.action_display);
		assertFalse(activity.screenOn);
		assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_view).getVisibility());
		activity.findViewById(R.id.blank_view).performClick();
		assertTrue(activity.screenOn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
	}

	@Test
	public void scheduleSwitchesScreenOnThenOff() throws Exception {
		MainActivity activity = start("{}");
		Calendar c = Calendar.getInstance();
		// If fewer than six seconds are left in the minute, sleeps into the next one so the minute
		// read below holds for the whole test; e.g. at second 57 it sleeps 61 - 57 = 4 s.
		if (c.get(Calendar.SECOND) > 54)
			Thread.sleep((61 - c.get(Calendar.SECOND)) * 1000L);
		c = Calendar.getInstance();
		// Times are stored as hhmm integers, e.g. 14:05 gives 1405.
		int now = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		Prefs.putInt("general:on", now);
		Prefs.putInt("general:off", now);
		// With on and off both set to this minute and the display off, the schedule turns the
		// screen on (saver action visible, full alpha) and then off again, with autoOffTime
		// cleared to -1.
		clickMenu(activity, R.id.action_display);
		waitFor(() -> activity.toolbar.getMenu().findItem(R.id.action_saver).isVisible(), 5000);
		assertEquals(1f, activity.findViewById(R.id.scroll_view).getAlpha(), 0);
		waitFor(() -> !activity.screenOn && activity.autoOffTime == -1, 5000);
	}

	@Test
	public void generalDialogStoresLayoutAndRebuilds() {
		MainActivity activity = start("{\"outlets\":{\"tplink_addr\":\"127.0.0.1\"}}");
		clickMenu(activity, R.id.menu_general);
		Dialog dialog = latestDialog();
		click(dialog, R.id.general_tablet);
		((CheckBox) dialog.findViewById(R.id.general_weather)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.general_outlets)).setChecked(true);
		((EditText) dialog.findViewById(R.id.general_on)).setText("0700");
		click(dialog, R.id.general_celsius);
		// Read before OK, so a larger value afterwards shows that the layout was rebuilt.
		int generation = activity.clockGeneration;
		click(dialog, R.id.ok);
		// Tablet layout stores 1, the unchecked weather box 0, the typed 0700 becomes 700, and the
		// untouched off time stays -1.
		assertEquals(1, Prefs.getInt("general:layout"));
		assertEquals(0, Prefs.getInt("weather:layout"));
		assertEquals(1, Prefs.getInt("outlets:layout"));
		assertEquals(700, Prefs.getInt("general:on"));
		assertEquals(-1, Prefs.getInt("general:off"));
		assertTrue(Prefs.getBoolean("general:celsius"));
		assertTrue(activity.clockGeneration > generation);
	}

	@Test
	public void logViewLineDialogAndBugReport() throws Exception {
		MainActivity activity = start("{\"log\":{\"email\":\"me@example.com\"}}");
		// The line holds JSON so that the line dialog's format button has something to indent.
		AppUtil.log("reply {\"a\":[1,2]}", 1);
		help(activity, R.id.help_log);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.log_view).getVisibility());
		ListView list = activity.findViewById(R.id.log_list);
		assertEquals(AppUtil.fullLineCount, list.getAdapter().getCount());
		// Creates the public Documents folder so the bug report can write athome-log.txt there.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).mkdirs();
		int position = 0;
		// Scans from position 0 for the logged line, since other startup lines may come before it.
		while (position < AppUtil.fullLineCount && !AppUtil.getLogLine(position).contains("reply {"))
			position++;
		list.performItemClick(null, position, 0);
		Dialog line = latestDialog();
		click(line, R.id.log_format);
		// Formatting breaks the JSON onto indented lines, as the expected newline and two-space
		// indent show.
		assertTrue(((TextView) line.findViewById(R.id.log_text)).getText().toString().contains("{\n  \"a\":[\n"));
		click(line, R.id.log_report);
		File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "athome-log.txt");
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("reply {"));
		// The report goes out through a chooser intent, which Robolectric records instead of
		// starting.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Clearing the log returns to scroll_view and empties the buffer.
		activity.findViewById(R.id.log_clear).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(0, AppUtil.logLength);
	}

	@Test
	public void logLevelDialogStoresMask() {
		MainActivity activity = start("{}");
		help(activity, R.id.help_log);
		activity.findViewById(R.id.log_cfg).performClick();
		Dialog dialog = latestDialog();
		// Unchecks six level boxes, leaving the mask 1|8|128, so a level-2 message is dropped and
		// a level-8 message kept, as the logLength counts show.
		for (int id : new int[] {R.id.log_debug, R.id.log_saver, R.id.log_weather, R.id.log_thermostat, R.id.log_camera, R.id.log_http})
			((CheckBox) dialog.findViewById(id)).setChecked(false);
		click(dialog, R.id.ok);
		assertEquals(1 | 8 | 128, Prefs.getInt("log:level"));
		int before = AppUtil.logLength;
		AppUtil.log("dropped", 2);
		assertEquals(before, AppUtil.logLength);
		AppUtil.log("kept", 8);
		assertEquals(before + 1, AppUtil.logLength);
	}

	@Test
	public void developerDialogStoresValues() {
		MainActivity activity = start("{}");
		Dialog dialog = help(activity, R.id.help_developer);
		((CheckBox) dialog.findViewById(R.id.about_debug)).setChecked(true);
		((EditText) dialog.findViewById(R.id.outlets_batt_level)).setText("42");
		((EditText) dialog.findViewById(R.id.log_email)).setText("dev@example.com");
		((CheckBox) dialog.findViewById(R.id.log_pause)).setChecked(true);
		click(dialog, R.id.ok);
		assertTrue(AppUtil.logPaused);
		// logPaused is static and outlives the test, so it is reset right after the check.
		AppUtil.logPaused = false;
		// The checked debug box is stored as the integer 1.
		assertEquals(1, Prefs.getInt("debug"));
		assertEquals(42, Prefs.getInt("outlets:batt_level"));
		assertEquals("dev@example.com", Prefs.getString("log:email"));
	}

	@Test
	public void configSaveLoadAndApply() throws Exception {
		server = new ConfigServer(8081, "admin", "secret");
		// The config carries the server URL and digest credentials plus camera wait 7, which the
		// save must send.
		MainActivity activity = start("{\"general\":{\"config_url\":\"http://127.0.0.1:8081\",\"config_user\":\"admin\",\"config_pwd\":\"secret\"},\"camera\":{\"wait\":7},"
				+ "\"outlets\":{\"layout\":1,\"tplink_addr\":\"127.0.0.1\"}}");
		Dialog dialog = help(activity, R.id.help_config);
		click(dialog, R.id.save);
		// Saving runs on another thread; the wait lasts until the server has received the text.
		waitFor(() -> server.saved != null, 10000);
		assertEquals(7, new JSONObject(server.saved).getJSONObject("camera").getInt("wait"));
		// Replaces what the server returns on load with a different config, so the values checked
		// after OK can only come from the loaded text.
		server.saved = "{\"camera\":{\"wait\":9},\"general\":{\"config_url\":\"http://127.0.0.1:8081\"},\"log\":{\"level\":1},"
				+ "\"outlets\":{\"groups\":\"Den\",\"hold\":\"Lamp\"},\"weather\":{\"locations\":[{\"name\":\"Den\"}]}}";
		dialog = help(activity, R.id.help_config);
		EditText table = dialog.findViewById(R.id.config_table);
		click(dialog, R.id.load);
		// Load fills config_table with the fetched JSON and hides config_heli.
		waitFor(() -> table.getText().toString().startsWith("{\"camera\""), 10000);
		assertEquals(View.GONE, dialog.findViewById(R.id.config_heli).getVisibility());
		// Waits up to 30 s for outlets to finish listing before OK applies the loaded text.
		waitFor(() -> activity.outlets.listed, 30000);
		click(dialog, R.id.ok);
		// After OK the loaded values reach Prefs, the log level, the outlet groups, the weather
		// locations and the hold name.
		assertEquals(9, Prefs.getInt("camera:wait"));
		assertEquals(1, AppUtil.logLevel);
		assertEquals("[Den]", AppUtil.groups.keySet().toString());
		assertEquals(1, activity.weatherStore.locations.size());
		assertEquals("Lamp", Prefs.getString("outlets:hold"));
	}

	@Test
	public void badConfigTextLeavesConfigAndWrongPasswordFails() throws Exception {
		MainActivity activity = start("{\"camera\":{\"wait\":7}}");
		Dialog dialog = help(activity, R.id.help_config);
		((EditText) dialog.findViewById(R.id.config_table)).setText("{not json");
		// Text that is not JSON changes nothing on OK: camera wait stays 7.
		click(dialog, R.id.ok);
		assertEquals(7, Prefs.getInt("camera:wait"));
		server = new ConfigServer(8081, "admin", "secret");
		// Calls the digest client directly with a wrong password; the server answers 401 and the
		// result carries that code.
		HttpResult result = new HttpClient(1).requestWithDigest("GET", "http://127.0.0.1:8081", "/cgi-bin/athome/api", "load", null, "admin", "wrong");
		assertEquals(401, result.code);
	}

	@Test
	public void manualLinkAndExit() {
		MainActivity activity = start("{}");
		// The manual button starts an ACTION_VIEW intent; exit_screen then turns the screen off,
		// and exit_app finishes the activity.
		help(activity, R.id.help_manual);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		clickMenu(activity, R.id.menu_exit);
		click(latestDialog(), R.id.exit_screen);
		assertFalse(activity.screenOn);
		clickMenu(activity, R.id.menu_exit);
		click(latestDialog(), R.id.exit_app);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void prefsSectionsDefaultsAndLogRingWrap() throws Exception {
		// Keys are section:name paths into the config JSON; a top-level key such as top has no
		// section.
		start("{\"a\":{\"b\":\"x\"},\"top\":3}");
		assertEquals("x", Prefs.getString("a:b"));
		assertEquals(3, Prefs.getInt("top"));
		// Unset keys fall back to defaults, -1 for general:on and O3 for weather:aqi_type, and a
		// missing string key reads as empty.
		assertEquals(-1, Prefs.getInt("general:on"));
		assertEquals("O3", Prefs.getString("weather:aqi_type"));
		assertEquals("", Prefs.getString("a:missing"));
		// Writing a new key into section a keeps the existing b in the same JSON object.
		Prefs.putInt("a:c", 5);
		assertEquals("x", Prefs.config.getJSONObject("a").getString("b"));
		AppUtil.logLevel = 1;
		for (int i = 0; i <= AppUtil.LOG_SIZE; i++)
			AppUtil.log("line " + i, 1);
		assertTrue(AppUtil.logWrapped);
		assertEquals(AppUtil.LOG_SIZE, AppUtil.fullLineCount);
		assertTrue(AppUtil.getLogLine(0).endsWith("line " + AppUtil.LOG_SIZE));
		assertTrue(AppUtil.getLogLine(AppUtil.LOG_SIZE - 1).endsWith("line 1"));
	}
}
