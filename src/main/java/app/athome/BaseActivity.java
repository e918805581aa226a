/*
 * Opens the settings, help and exit dialogs of MainActivity and holds the selections their
 * listeners change while a dialog is open. Each show method creates and shows a dialog and fills
 * its widgets from Prefs or from the activity's live objects. It then hands those widgets to a
 * listener class that acts when a button is pressed. Listeners write back into the public fields
 * here, such as selectedIndex, currentWeather or outletIndex, which each show method resets for
 * the dialog it opens. closeDialog with changed set stops and rebuilds the panels so new settings
 * take effect.
 */
package app.athome;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.options.LogLevelOption;
import common.ViewHost;
import slideshow.TransitionController;

/**
 * The settings and dialog helper of MainActivity: opens and closes the dialogs and holds what
 * their listeners select.
 */
public final class BaseActivity extends ContextWrapper implements ViewHost {
	public final MainActivity activity;
	/**
	 * One entry per log-level checkbox, pairing its view id with the mask bit that AppUtil.log
	 * tests.
	 */
	public final ArrayList<LogLevelOption> logOptions = new ArrayList<>();

	// spinner and list selections of the open dialog
	public int selectedIndex;
	public int groupIndex;
	public ArrayList<String> groupNames = new ArrayList<>();
	public int aqiTypeIndex;
	/**
	 * aqiTypeIndex indexes this array in the same order the weather dialog's spinner shows it.
	 */
	public String[] aqiTypes = {"O3", "PM2.5", "PM10"};
	public int albumIndex;
	public int fade;
	public int outletIndex;
	/** The outlet dialog's battery spinner names, as it showed them. */
	public ArrayList<String> outletNames = new ArrayList<>();
	/**
	 * The state picked in the weather dialog; reset to "- none -" each time the dialog opens.
	 */
	public String selectedState = "";
	public String[] stateNames = {"- none -", "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID",
			"IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ",
			"NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "PR", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA",
			"WV", "WI", "WY"};
	public JSONArray suggestionList = new JSONArray();
	public boolean locationPicked;

	// the weather dialog's entry
	public WeatherData currentWeather;
	public WeatherData defaultWeather;
	/**
	 * Number of stored locations when the dialog opened: the "new" item sits at this index in the
	 * location spinner.
	 */
	public int weatherCount;
	/**
	 * Same count for the link spinner, whose extra last item, "- own forecast -", sits at this
	 * index.
	 */
	public int linkCount;

	// the camera dialog's entry
	public CameraView camera;
	public CameraView defaultCamera;
	public int cameraIndex;

	public BaseActivity(MainActivity activity) {
		super(activity);
		this.activity = activity;
		// ids and masks are matched by position, so both arrays must keep the same order and
		// length; the masks are the values callers log with, for example 32 in the ecobee client
		// and 64 for stream errors.
		int[] ids = {R.id.log_error, R.id.log_debug, R.id.log_weather, R.id.log_egauge, R.id.log_saver,
				R.id.log_thermostat, R.id.log_camera, R.id.log_outlets, R.id.log_http};
		int[] masks = {1, 2, 16, 8, 4, 32, 64, 128, 512};
		for (int i = 0; i < ids.length; i++)
			logOptions.add(new LogLevelOption(ids[i], masks[i]));
	}

	@Override
	public <T extends View> T findViewById(int id) {
		// View lookups go to the activity's window, so views inside a dialog must be found through
		// the dialog instead.
		return activity.findViewById(id);
	}

	public void runOnUiThread(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	public Dialog createDialog(int layout) {
		// setContentView must come before any dialog.findViewById; the dialog is shown before its
		// caller fills the widgets.
		Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/** Dismisses dialog; changed rebuilds the screen with the new settings. */
	public void closeDialog(Dialog dialog, boolean changed) {
		// A null dialog is allowed, so callers can rebuild the screen without closing one.
		if (dialog != null)
			dialog.dismiss();
		if (changed)
			updateScreen();
	}

	public void updateScreen() {
		// Stopping first lets the old panels cancel their timers and threads and save state, such
		// as the held outlets, before buildScreen reads the settings again.
		activity.stopPanels();
		activity.buildScreen();
	}

	/**
	 * The id must name a Button in the dialog's layout or the cast fails.
	 */
	private void setClick(Dialog dialog, int id, View.OnClickListener listener) {
		((Button) dialog.findViewById(id)).setOnClickListener(listener);
	}

	public void showGeneral() {
		Dialog dialog = createDialog(R.layout.bar_general);
		// A stored layout of 1 checks the tablet button; any other value checks phone.
		int layout = Prefs.getInt("general:layout");
		((RadioButton) dialog.findViewById(layout == 1 ? R.id.general_tablet : R.id.general_phone)).setChecked(true);
		CheckBox weather = dialog.findViewById(R.id.general_weather);
		// Each panel box is checked when its layout setting is non-zero.
		weather.setChecked(Prefs.getInt("weather:layout") != 0);
		CheckBox egauge = dialog.findViewById(R.id.general_egauge);
		egauge.setChecked(Prefs.getInt("egauge:layout") != 0);
		CheckBox thermostat = dialog.findViewById(R.id.general_thermostat);
		thermostat.setChecked(Prefs.getInt("thermostat:layout") != 0);
		CheckBox camera = dialog.findViewById(R.id.general_camera);
		camera.setChecked(Prefs.getInt("camera:layout") != 0);
		CheckBox outlets = dialog.findViewById(R.id.general_outlets);
		outlets.setChecked(Prefs.getInt("outlets:layout") != 0);
		EditText on = dialog.findViewById(R.id.general_on);
		// A negative on or off time shows as an empty field.
		on.setText(Prefs.getInt("general:on") < 0 ? "" : Integer.toString(Prefs.getInt("general:on")));
		EditText off = dialog.findViewById(R.id.general_off);
		off.setText(Prefs.getInt("general:off") < 0 ? "" : Integer.toString(Prefs.getInt("general:off")));
		((RadioButton) dialog.findViewById(Prefs.getBoolean("general:celsius") ? R.id.general_celsius : R.id.general_fahrenheit)).setChecked(true);
		setClick(dialog, R.id.ok, new LayoutSaveListener(this, dialog.findViewById(R.id.general_layout), egauge, weather,
				thermostat, camera, outlets, on, off, dialog.findViewById(R.id.general_units), dialog));
	}

	/** The help dialog: manual, log, config, developer. */
	public void showHelp() {
		Dialog dialog = createDialog(R.layout.bar_help);
		// All buttons share DialogButtonListener and are told apart by its kind number; kind 0,
		// the log, is also what setLogMode runs.
		setClick(dialog, R.id.help_manual, new DialogButtonListener(14, dialog, this));
		setClick(dialog, R.id.help_log, new DialogButtonListener(0, dialog, this));
		setClick(dialog, R.id.help_config, new DialogButtonListener(1, dialog, this));
		setClick(dialog, R.id.help_developer, new DialogButtonListener(16, dialog, this));
		setClick(dialog, R.id.cancel, new DialogButtonListener(15, dialog, this));
	}

	public void showExit() {
		Dialog dialog = createDialog(R.layout.bar_exit);
		setClick(dialog, R.id.exit_app, new DialogButtonListener(10, dialog, this));
		setClick(dialog, R.id.exit_screen, new DialogButtonListener(10, dialog, this));
		setClick(dialog, R.id.cancel, new DialogButtonListener(11, dialog, this));
	}

	/** Sets the log view's brief or full mode and shows the log. */
	public static void setLogMode(BaseActivity owner, boolean brief) {
		AppUtil.briefMode = brief;
		// Runs the log button's action directly, with a null dialog and view, so the log shows
		// again in the new mode.
		new DialogButtonListener(0, null, owner).onClick(null);
	}

	/**
	 * Fills the spinner through the shared text_spinner row layout and sets its listener; the
	 * returned spinner lets callers set a selection.
	 */
	private Spinner setSpinner(Dialog dialog, int id, List<String> items, AdapterView.OnItemSelectedListener listener) {
		Spinner spinner = dialog.findViewById(id);
		spinner.setAdapter(new ArrayAdapter<>(activity, R.layout.text_spinner, items));
		spinner.setOnItemSelectedListener(listener);
		return spinner;
	}

	/** The weather dialog: pick a location (or "new") to edit, add or remove; AQI key and type. */
	public void showWeatherDialog() {
		Dialog dialog = createDialog(R.layout.bar_weather);
		WeatherStore store = activity.weatherStore;
		// Both counts start as the number of stored locations; they fix where the "new" and "- own
		// forecast -" items sit.
		weatherCount = linkCount = store.locations.size();
		// The entry shown when no location exists; its source 2 checks the NOAA button in
		// showWeather.
		defaultWeather = new WeatherData(2, "", "", "", 999.9, "", -999.9);
		ArrayList<String> names = new ArrayList<>();
		for (Object o : store.locations)
			names.add(((WeatherData) o).name);
		// Copied before "new" is added, so the link list holds the locations plus "- own forecast
		// -" while the edit list holds them plus "new".
		ArrayList<String> links = new ArrayList<>(names);
		links.add("- own forecast -");
		names.add("new");
		setSpinner(dialog, R.id.weather_list, names, new SettingsSpinnerListener(this, dialog));
		setSpinner(dialog, R.id.weather_link, links, new SpinnerSelectionListener(this, 1));
		setSpinner(dialog, R.id.weather_state, Arrays.asList(stateNames), new SpinnerSelectionListener(this, 0));
		// The state spinner starts on its first item, so the field is reset to match.
		selectedState = stateNames[0];
		setSpinner(dialog, R.id.weather_aqi_type, Arrays.asList(aqiTypes), new SpinnerSelectionListener(this, 2));
		// indexOf gives -1 when the stored type is missing or not in the list, which max turns
		// into 0 (O3); a stored "PM10" gives 2.
		aqiTypeIndex = Math.max(0, Arrays.asList(aqiTypes).indexOf(Prefs.getString("weather:aqi_type")));
		((Spinner) dialog.findViewById(R.id.weather_aqi_type)).setSelection(aqiTypeIndex);
		((EditText) dialog.findViewById(R.id.weather_aqi_key)).setText(store.aqiKey);
		EditText name = dialog.findViewById(R.id.weather_name);
		EditText station = dialog.findViewById(R.id.weather_id);
		EditText zone = dialog.findViewById(R.id.weather_key);
		AutoCompleteTextView search = dialog.findViewById(R.id.weather_search);
		search.addTextChangedListener(new SearchTextWatcher(this, search, search));
		search.setOnItemClickListener(new SuggestionClickListener(this, search, name, station, zone));
		setClick(dialog, R.id.weather_find, new WeatherSearchListener(this, (EditText) dialog.findViewById(R.id.weather_city),
				zone, name, station));
		((RadioGroup) dialog.findViewById(R.id.weather_source)).setOnCheckedChangeListener(new WeatherSourceCheckListener(this, dialog));
		setClick(dialog, R.id.ok, new DialogButtonListener2(this, dialog, (CheckBox) dialog.findViewById(R.id.weather_remove)));
		// The edit fields start on the first location, or on the blank default when there are
		// none; selectedIndex 0 matches the spinner's first item.
		selectedIndex = 0;
		currentWeather = weatherCount > 0 ? (WeatherData) store.locations.get(0) : defaultWeather;
		showWeather(0, dialog);
	}

	/** The thermostat dialog: its ecobee button opens the ecobee settings (bar_ecobee). */
	public void showThermostatDialog() {
		Dialog dialog = createDialog(R.layout.bar_thermostats);
		setClick(dialog, R.id.thermostat_ecobee, new DialogButtonListener(6, dialog, this));
		setClick(dialog, R.id.cancel, new DialogButtonListener(4, dialog, this));
	}

	public void showEgaugeDialog() {
		Dialog dialog = createDialog(R.layout.bar_egauge);
		RadioGroup show = dialog.findViewById(R.id.egauge_show);
		// The group shows the clock when egauge:clock is set, else the panel.
		show.check(Prefs.getBoolean("egauge:clock") ? R.id.egauge_clock : R.id.egauge_panel);
		EditText width = dialog.findViewById(R.id.egauge_clock_width);
		width.setText(Integer.toString(Prefs.getInt("egauge:clock_width")));
		EditText url = dialog.findViewById(R.id.egauge_url);
		url.setText(Prefs.getString("egauge:url"));
		EditText user = dialog.findViewById(R.id.egauge_user);
		user.setText(Prefs.getString("egauge:user"));
		EditText pwd = dialog.findViewById(R.id.egauge_pwd);
		pwd.setText(Prefs.getString("egauge:pwd"));
		EditText maxWatt = dialog.findViewById(R.id.egauge_max_watt);
		maxWatt.setText(Integer.toString(Prefs.getInt("egauge:max_watt")));
		setClick(dialog, R.id.ok, new EgaugeDialogListener(this, show, width, url, user, pwd, maxWatt, dialog));
	}

	/** The eGauge alerts, newest first, with the acknowledge box. */
	public void showAlerts() {
		Dialog dialog = createDialog(R.layout.bar_alerts);
		StringBuilder text = new StringBuilder();
		// Without an eGauge panel the dialog opens with an empty list.
		if (activity.egauge != null)
			for (Egauge.Alert alert : activity.egauge.alerts)
				text.append(AppUtil.formatDate(new Date(alert.timestamp * 1000), "MM/dd HH:mm")).append("  ").append(alert.text).append('\n');
		((TextView) dialog.findViewById(R.id.alerts_text)).setText(text);
		setClick(dialog, R.id.ok, new DialogButtonListener2(this, (CheckBox) dialog.findViewById(R.id.alerts_ack), dialog));
	}

	/** The camera dialog: pick a camera (or "new") to edit, add or delete; cycling. */
	public void showCameraDialog() {
		// No camera manager means the camera panel is off, so a message is shown instead of a
		// dialog.
		if (activity.cameraManager == null) {
			activity.showMessage("Cameras are off in the general settings");
			return;
		}
		Dialog dialog = createDialog(R.layout.bar_camera);
		CheckBox cycle = dialog.findViewById(R.id.camera_cycle);
		cycle.setChecked(Prefs.getBoolean("camera:cycle"));
		EditText wait = dialog.findViewById(R.id.camera_wait);
		wait.setText(Integer.toString(Prefs.getInt("camera:wait")));
		EditText name = dialog.findViewById(R.id.camera_label);
		EditText url = dialog.findViewById(R.id.camera_url);
		EditText delay = dialog.findViewById(R.id.camera_delay);
		CheckBox restart = dialog.findViewById(R.id.camera_restart);
		ArrayList<String> names = new ArrayList<>();
		// The spinner lists the cameras in pager order, then "new", so the index just past the
		// last camera means a new entry.
		for (CameraView view : activity.cameraManager.adapter.views)
			names.add(view.name);
		names.add("new");
		// A blank camera for the "new" item, made fresh each time the dialog opens.
		defaultCamera = new CameraView("", "", false, 0);
		setSpinner(dialog, R.id.camera_list, names, new CameraItemSelectedListener(this, name, url, delay, restart));
		setClick(dialog, R.id.ok, new CameraSaveListener(this, cycle, wait, name, url, restart, delay,
				dialog.findViewById(R.id.camera_delete), dialog));
	}

	public void showOutletDialog() {
		Dialog dialog = createDialog(R.layout.bar_outlets);
		EditText cols = dialog.findViewById(R.id.outlets_cols);
		cols.setText(Integer.toString(Prefs.getInt("outlets:cols")));
		// the battery's outlet: "- none -", then the panel's items in order (MultiClickListener)
		ArrayList<String> names = outletNames = new ArrayList<>();
		names.add("- none -");
		outletIndex = 0;
		// Item i of the panel is name i + 1, after "- none -": with devices Lamp and Fan and a
		// stored battery of "Fan", outletIndex becomes 2; with no match or no outlets panel it
		// stays 0.
		for (int i = 0; activity.outlets != null && i < activity.outlets.devices.count; i++) {
			names.add(activity.outlets.devices.getItem(i).name);
			if (names.get(i + 1).equals(Prefs.getString("outlets:battery")))
				outletIndex = i + 1;
		}
		// the selection is set before the listener, whose default kind styles the shown row
		Spinner battery = dialog.findViewById(R.id.outlets_battery);
		battery.setAdapter(new ArrayAdapter<>(activity, R.layout.text_spinner, names));
		battery.setSelection(outletIndex);
		battery.setOnItemSelectedListener(new SpinnerSelectionListener(this, 8));
		EditText min = dialog.findViewById(R.id.outlets_batt_min);
		min.setText(Integer.toString(Prefs.getInt("outlets:batt_min")));
		EditText max = dialog.findViewById(R.id.outlets_batt_max);
		max.setText(Integer.toString(Prefs.getInt("outlets:batt_max")));
		CheckBox rest = dialog.findViewById(R.id.outlets_wemo_rest);
		rest.setChecked(Prefs.getBoolean("outlets:wemo_rest"));
		setClick(dialog, R.id.outlets_x10, new OutletDialogClickListener(this, 1));
		setClick(dialog, R.id.outlets_tplink, new OutletDialogClickListener(this, 2));
		setClick(dialog, R.id.outlets_groups, new DialogButtonListener(8, dialog, this));
		setClick(dialog, R.id.ok, new MultiClickListener(this, cols, min, max, rest, dialog, 1));
	}

	public void showSaverDialog() {
		Dialog dialog = createDialog(R.layout.bar_saver);
		albumIndex = Prefs.getInt("ss:album");
		fade = Prefs.getInt("ss:fade");
		Spinner album = setSpinner(dialog, R.id.ss_album, activity.albums, new SpinnerSelectionListener(this, 6));
		// The stored album index is only applied when the current album list is long enough;
		// otherwise the spinner stays on its first item while albumIndex keeps the stored value.
		if (albumIndex < activity.albums.size())
			album.setSelection(albumIndex);
		setSpinner(dialog, R.id.ss_fade, Arrays.asList(TransitionController.transitionNames),
				new SpinnerSelectionListener(this, 7)).setSelection(fade);
		// boxes, flags and boxIds are parallel: box i shows the preference "ss:" + flags[i], so
		// box 3 is ss:random.
		CheckBox[] boxes = new CheckBox[7];
		String[] flags = {"enable", "local", "auto", "random", "time", "temp", "transparent"};
		int[] boxIds = {R.id.ss_enable, R.id.ss_local, R.id.ss_auto, R.id.ss_random, R.id.ss_time, R.id.ss_temp, R.id.ss_transparent};
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = dialog.findViewById(boxIds[i]);
			boxes[i].setChecked(Prefs.getBoolean("ss:" + flags[i]));
		}
		EditText[] fields = new EditText[7];
		String[] keys = {"server", "user", "pwd", "start", "delay", "dial_width", "dial_font"};
		int[] fieldIds = {R.id.ss_server, R.id.ss_user, R.id.ss_pwd, R.id.ss_start, R.id.ss_delay, R.id.ss_dial_width, R.id.ss_dial_font};
		for (int i = 0; i < fields.length; i++) {
			fields[i] = dialog.findViewById(fieldIds[i]);
			// The first three keys (server, user, pwd) are text; the rest are numbers shown with
			// Integer.toString.
			fields[i].setText((i < 3) ? Prefs.getString("ss:" + keys[i]) : Integer.toString(Prefs.getInt("ss:" + keys[i])));
		}
		dialog.findViewById(R.id.ss_manage).setOnClickListener(v -> activity.startActivity(new Intent(activity, ImageMgmt.class)));
		// The save listener takes the widgets in its own order, not the arrays' order, so a change
		// to either must keep the two in step.
		setClick(dialog, R.id.ok, new ScreenSaverSaveListener(this, boxes[0], boxes[1], fields[0], boxes[2], boxes[3],
				fields[1], fields[2], fields[3], fields[4], boxes[4], boxes[5], boxes[6], fields[5], fields[6], dialog));
	}

	/** Shows the parts of the hold dialog for mode. */
	public static void setHoldMode(int mode, Dialog dialog) {
		// 0 clear, 1 and 2 a hold, 3 a vacation
		dialog.findViewById(R.id.hold_type).setVisibility((mode == 1 || mode == 2) ? View.VISIBLE : View.GONE);
		// Mode 0 hides all three parts, 1 and 2 show type and temperature, and 3 shows temperature
		// and end.
		dialog.findViewById(R.id.hold_temp).setVisibility((mode != 0) ? View.VISIBLE : View.GONE);
		dialog.findViewById(R.id.hold_end).setVisibility((mode == 3) ? View.VISIBLE : View.GONE);
	}

	/** Fills the weather dialog for the entry at index. */
	public void showWeather(int index, Dialog dialog) {
		// Fields come from currentWeather, which callers set before this call. A link index
		// outside 0..linkCount-1 selects the last item, "- own forecast -": with three locations,
		// -1 selects index 3.
		WeatherData wd = currentWeather;
		((RadioGroup) dialog.findViewById(R.id.weather_source)).check(wd.source == 2 ? R.id.weather_noaa
				: wd.source == 1 ? R.id.weather_open : R.id.weather_none);
		((EditText) dialog.findViewById(R.id.weather_name)).setText(wd.name);
		((EditText) dialog.findViewById(R.id.weather_id)).setText(wd.station);
		((EditText) dialog.findViewById(R.id.weather_key)).setText(wd.zone);
		((Spinner) dialog.findViewById(R.id.weather_link)).setSelection(wd.linkIndex >= 0 && wd.linkIndex < linkCount
				? wd.linkIndex : linkCount);
		((CheckBox) dialog.findViewById(R.id.weather_remove)).setChecked(false);
		// the place search serves NOAA, the city search the other source
		dialog.findViewById(R.id.weather_search).setVisibility(wd.source == 2 ? View.VISIBLE : View.GONE);
		// Example: source 2 (NOAA) shows the place search and hides city, state and find; source 1
		// does the reverse; any other source hides both.
		for (int id : new int[] {R.id.weather_city, R.id.weather_state, R.id.weather_find})
			dialog.findViewById(id).setVisibility(wd.source == 1 ? View.VISIBLE : View.GONE);
	}
}
