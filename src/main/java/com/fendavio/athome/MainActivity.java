/*
 * Sets up the toolbar and its menu, then buildScreen starts a clock tick thread and each panel
 * that its layout pref enables. Most start methods reset their field before checking the pref, so
 * a disabled panel leaves null behind. stopPanels tells every loop to end through its flag or its
 * stop method, and onDestroy calls it. Panel loops run off the UI thread and come back through
 * runOnUiThread or the tasks they were given. The screen-saver is left through stopSaver, which
 * every user interaction calls.
 */
package com.fendavio.athome;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.athome.ApiRequestRunnable;
import app.athome.AppUtil;
import app.athome.BaseActivity;
import app.athome.CameraManager;
import app.athome.ClockSettings;
import app.athome.CountdownTimer;
import app.athome.DevicePanel;
import app.athome.DiscoveryState;
import app.athome.Egauge;
import app.athome.HttpClient;
import app.athome.KasaDeviceManager;
import app.athome.MainClickListener;
import app.athome.Prefs;
import app.athome.ScreenPowerRunnable;
import app.athome.ResultCallback;
import app.athome.StatusPoller;
import app.athome.ThermostatLoader;
import app.athome.UiStateRunnable;
import app.athome.WeatherStore;
import app.athome.X10Client;
import app.clock.ClockTickRunnable;
import app.tasks.UiTaskRunnable;
import slideshow.SlideshowHost;
import slideshow.ViewResetTask;

/**
 * The main screen: toolbar, clock and the panels that the "*:layout" prefs enable. Each panel's
 * loop runs on its own thread and posts its views back here.
 */
public class MainActivity extends Activity implements Toolbar.OnMenuItemClickListener {
	/** Screen-saver state, set by setSaverState. */
	public static int state;

	public BaseActivity baseActivity;
	public HttpClient httpClient = new HttpClient(1);
	public WeatherStore weatherStore;
	public ThermostatLoader thermostats;
	public Egauge egauge;
	public StatusPoller statusPoller;
	public CameraManager cameraManager;
	public CountdownTimer countdownTimer;
	public DevicePanel outlets;
	public SlideshowHost slideShow;
	public ArrayList<String> albums = new ArrayList<>();
	/** Changing it stops the running clock loop after its current tick. */
	public int clockGeneration;
	public int autoOffTime = -1;
	public boolean screenOn = true;
	public boolean saverMode;
	/** The window brightness restored when the screen is switched back on (-1: the system's). */
	public float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
	public Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prefs must be ready before anything below reads a pref, including buildScreen.
		Prefs.init(this);
		setContentView(R.layout.main);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("AtHome");
		toolbar.inflateMenu(R.menu.main);
		toolbar.setOnMenuItemClickListener(this);
		// The toolbar and the blank view each get their own mode-0 MainClickListener.
		toolbar.setOnClickListener(new MainClickListener(this, 0));
		findViewById(R.id.blank_view).setOnClickListener(new MainClickListener(this, 0));
		baseActivity = new BaseActivity(this);
		AppUtil.log("AtHome started");
		buildScreen();
	}

	@Override
	protected void onDestroy() {
		// The panels are stopped first, so their loops stop posting to this activity before it
		// goes away.
		stopPanels();
		super.onDestroy();
	}

	/** Starts the clock tick and the panels that their layout prefs enable. */
	public void buildScreen() {
		// The log level and the settings are reloaded on every build, so a rebuild after a
		// settings change picks up the new values.
		AppUtil.logLevel = Prefs.getInt("log:level");
		AppUtil.loadSettings();
		// The bump retires any clock loop from an earlier build before the new one starts, so only
		// one clock loop keeps ticking.
		clockGeneration++;
		new Thread(new ClockTickRunnable(Prefs.getInt("egauge:max_watt"), 1, this)).start();
		startWeather();
		startThermostats();
		startEgauge();
		startCameras();
		startOutlets();
		startSaver();
	}

	/** Stops the clock tick and every panel loop. */
	public void stopPanels() {
		// This is the same counter buildScreen bumps: the running clock loop sees the change and
		// ends after its current tick.
		clockGeneration++;
		// Each panel field is null-checked because its start method leaves it null when that panel
		// is disabled.
		if (statusPoller != null) statusPoller.running = false;
		if (outlets != null) outlets.stop();
		if (cameraManager != null) cameraManager.stop();
		if (slideShow != null) slideShow.running = false;
		if (thermostats != null) thermostats.stop();
		if (weatherStore != null) weatherStore.running = false;
	}

	void startWeather() {
		weatherStore = new WeatherStore(this);
		ViewGroup main = findViewById(R.id.weather_main);
		// Old panels are cleared first, so a rebuild never stacks duplicates, and a layout of 0
		// leaves the area empty.
		main.removeAllViews();
		if (Prefs.getInt("weather:layout") == 0)
			return;
		// one panel per location, five forecast days each
		for (int i = 0; i < weatherStore.locations.size(); i++) {
			View panel = View.inflate(this, R.layout.weather, null);
			for (int d = 0; d < 5; d++)
				View.inflate(this, R.layout.forecast, (ViewGroup) panel.findViewById(R.id.weather_days));
			main.addView(panel);
		}
		weatherStore.running = true;
		// running is set before the thread starts, and stopPanels clears it. The store is both the
		// owner and the target of task 23.
		new Thread(new UiTaskRunnable(23, weatherStore, weatherStore)).start();
	}

	void startThermostats() {
		int layout = Prefs.getInt("thermostat:layout");
		findViewById(R.id.thermostat_main).setVisibility(layout == 0 ? View.GONE : View.VISIBLE);
		// the ecobee client also serves the authorization dialog while the panel is off
		thermostats = new ThermostatLoader(this, new ClockSettings(this));
		if (layout == 0)
			return;
		// Kept in a static so UiTask 16 can interrupt it once new tokens arrive.
		ThermostatLoader.loaderThread = new Thread(thermostats);
		ThermostatLoader.loaderThread.start();
	}

	void startEgauge() {
		egauge = null;
		View panel = findViewById(R.id.egauge_main);
		panel.setVisibility(Prefs.getInt("egauge:layout") == 0 ? View.GONE : View.VISIBLE);
		if (Prefs.getInt("egauge:layout") == 0)
			return;
		// egauge:clock_width sizes the main clock that shows the arc, in percent of the screen
		int width = getResources().getDisplayMetrics().widthPixels * Prefs.getInt("egauge:clock_width") / 100;
		if (Prefs.getBoolean("egauge:clock") && width > 0)
			((ClockView) findViewById(R.id.clock_view)).set_width(width);
		// meter is a final local so the lambda below can capture it, and it keeps pointing at this
		// meter even if a rebuild replaces egauge.
		final Egauge meter = egauge = new Egauge(panel);
		statusPoller = new StatusPoller(meter);
		// each poll posts the reading to the panel and the alerts to the action_alerts icon
		new Thread(new UiTaskRunnable(3, statusPoller, (ResultCallback) (flags, result) -> runOnUiThread(() -> {
			meter.updateView(meter.view);
			// Shows the alert drawable while any alert is listed, and passes 0 to hide the item
			// when the list is empty.
			setMenuItem(R.id.action_alerts, meter.alerts.size() > 0 ? R.drawable.alert : 0);
		}))).start();
	}

	void startCameras() {
		int visibility = (Prefs.getInt("camera:layout") != 0) ? View.VISIBLE : View.GONE;
		for (int id : new int[] {R.id.camera_main, R.id.camera_left, R.id.camera_pager, R.id.camera_right})
			findViewById(id).setVisibility(visibility);
		cameraManager = null;
		countdownTimer = null;
		// The timer period is zeroed with the rest of the camera state, so disabling the panel or
		// the cycling leaves no period behind.
		AppUtil.timerPeriod = 0;
		if (visibility == View.GONE)
			return;
		cameraManager = new CameraManager(this);
		if (Prefs.getBoolean("camera:cycle")) {
			// camera:wait becomes both the shared timer period and the countdown's length.
			AppUtil.timerPeriod = Prefs.getInt("camera:wait");
			countdownTimer = new CountdownTimer(this, AppUtil.timerPeriod);
		}
	}

	void startOutlets() {
		outlets = null;
		if (Prefs.getInt("outlets:layout") == 0)
			return;
		outlets = new DevicePanel(this, new X10Client(this), new DiscoveryState(this), new KasaDeviceManager(this));
		// The panel builds its own thread; this method only starts it.
		outlets.thread.start();
	}

	void startSaver() {
		slideShow = null;
		if (!Prefs.getBoolean("ss:enable"))
			return;
		slideShow = new SlideshowHost(this);
		// Task 19 gets the host as owner and its saver as target, and runs on a new thread.
		new Thread(new UiTaskRunnable(19, slideShow, slideShow.saver)).start();
	}

	/** A touch or the saver icon stops the show and starts its countdown again. */
	public void stopSaver() {
		SlideshowHost host = slideShow;
		if (host == null)
			return;
		// Phase, skip and countdown go back to their starting values, so the show counts down
		// again from settings.start.
		host.phase = 0;
		host.skip = -100;
		host.countdown = host.settings.start;
		host.visibility = View.GONE;
		new ViewResetTask(host, 0).run();
		// Mode 0 leaves saver mode, and only when saver mode is on. setSaverMode keeps saverMode
		// false when there is no slideshow.
		if (saverMode)
			new UiStateRunnable(host.saver, 0).run();
	}

	@Override
	public void onUserInteraction() {
		// Called for every touch, key or trackball event before it is dispatched, so any
		// interaction restarts the saver countdown.
		stopSaver();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		// An unmatched item falls through every branch and is still reported as handled.
		if (id == R.id.action_display)
			display_toggle(null);
		else if (id == R.id.action_saver)
			stopSaver();
		else if (id == R.id.menu_general)
			baseActivity.showGeneral();
		else if (id == R.id.menu_weather)
			baseActivity.showWeatherDialog();
		else if (id == R.id.menu_thermostat)
			baseActivity.showThermostatDialog();
		else if (id == R.id.menu_egauge)
			baseActivity.showEgaugeDialog();
		else if (id == R.id.menu_camera)
			baseActivity.showCameraDialog();
		else if (id == R.id.menu_outlets)
			baseActivity.showOutletDialog();
		else if (id == R.id.menu_saver)
			baseActivity.showSaverDialog();
		else if (id == R.id.menu_help)
			baseActivity.showHelp();
		else if (id == R.id.menu_exit)
			baseActivity.showExit();
		else if (id == R.id.action_alerts)
			baseActivity.showAlerts();
		return true;
	}

	public void display_toggle(View v) {
		// Asks for the opposite of the current screenOn state.
		new ScreenPowerRunnable(this, !screenOn).run();
	}

	/** Acts by the clicked exit dialog button: leave the app, or switch the screen off. */
	public void screen_mgmt(View v) {
		// Any other button, or a null view, finishes the activity.
		if (v != null && v.getId() == R.id.exit_screen)
			new ScreenPowerRunnable(this, false).run();
		else
			finish();
	}

	/** icon 0 hides the item, 1 shows it, anything else sets it as the drawable and shows it. */
	public void setMenuItem(int id, int icon) {
		MenuItem item = toolbar.getMenu().findItem(id);
		if (item == null)
			return;
		// Example: setMenuItem(id, R.drawable.alert) sets that icon and shows the item. An icon of
		// 1 shows the item with its current icon, and 0 only hides it.
		if (icon > 1)
			item.setIcon(icon);
		item.setVisible(icon != 0);
	}

	/** Saver mode needs a slideshow: without one nothing (stopSaver) would leave it. */
	public void setSaverMode(boolean on) {
		saverMode = on && slideShow != null;
		// Alpha 0 hides the main scroll view without changing its visibility, so the panels keep
		// their layout while the saver is up.
		findViewById(R.id.scroll_view).setAlpha(saverMode ? 0.0f : 1.0f);
	}

	public void setSaverState(int state) {
		// The field is static, so this setter writes a value shared by every instance.
		MainActivity.state = state;
	}

	public void setBrightness(float value) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window attributes are read, changed and set back; the new brightness takes effect
		// only through setAttributes.
		lp.screenBrightness = value;
		getWindow().setAttributes(lp);
	}

	public void showMessage(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/** Saves or loads the config through the home server's API on a background thread. */
	public void configRequest(String url, String action, String data, Dialog dialog) {
		// The config user and password are read from prefs at call time, and the request runs on a
		// new thread with the dialog passed along.
		new Thread(new ApiRequestRunnable(this, action, url, Prefs.getString("general:config_user"),
				Prefs.getString("general:config_pwd"), data, dialog)).start();
	}
}
