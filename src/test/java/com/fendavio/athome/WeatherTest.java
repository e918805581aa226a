/*
 * Robolectric tests for the weather feature: before each test WeatherStub is loaded with the
 * canned cloud.json reply, and each test then either launches MainActivity with a weather config
 * built by launch and drives its panels and settings dialog, or calls WeatherParser, WeatherData
 * and WeatherStore directly. UI tests wait on asynchronous loads with TestUtil.waitFor. They idle
 * the main looper after spinner selections so posted listeners run. The dialog tests read their
 * results back through Prefs and the live weatherStore. Every activity test destroys its
 * controller at the end.
 */
package com.fendavio.athome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;

import app.athome.ForecastData;
import app.athome.Prefs;
import app.athome.WeatherData;
import app.athome.WeatherParser;
import app.athome.WeatherStore;
import stubs.WeatherStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Shared by three tests; the place search test expects this same station and zone back for the
	 * Topeka suggestion.
	 */
	static final String HOME = "{'id':2,'name':'Home','station':'KTOP','zone':'TOP/31,80'}";

	@Before
	public void stub() throws Exception {
		// Runs before every test, so each one starts with WeatherStub answering from the same
		// resource; the bytes are decoded with the platform default charset.
		WeatherStub.start(new String(getClass().getResourceAsStream("/weather/cloud.json").readAllBytes()));
	}

	static ActivityController<MainActivity> launch(int layout, String locations) {
		// Only layout and the location list vary, while the AQI key and type are fixed. The
		// replace covers the whole string, locations included, so no name in a config may contain
		// an apostrophe.
		return TestUtil.launch(("{'weather':{'layout':" + layout + ",'aqi_key':'a1','aqi_type':'PM2.5','locations':["
				+ locations + "]}}").replace('\'', '"'));
	}

	static String text(View root, int id) {
		// Casts whatever view the id finds, so it fails on an id that is not present or on a view
		// that is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		// Dialog views are searched from the dialog window's decor view.
		return text(dialog.getWindow().getDecorView(), id);
	}

	static Dialog openDialog(MainActivity activity, int position) {
		TestUtil.clickMenu(activity, R.id.menu_weather);
		Dialog dialog = TestUtil.latestDialog();
		((Spinner) dialog.findViewById(R.id.weather_list)).setSelection(position);
		// Spinner selection callbacks are posted, so the looper is idled before the dialog is
		// used; the position picks which entry the dialog edits.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void panelShowsObservationForecastAndAqi() {
		ActivityController<MainActivity> c = launch(1, HOME + ",{'id':1,'name':'Austin','station':'4671654','zone':'k1'},"
				+ "{'id':2,'name':'Bad','station':'KNONE','zone':'X/1,1'}");
		ViewGroup main = c.get().findViewById(R.id.weather_main);
		// Waits for both asynchronous loads, the second panel's wind line and the first panel's
		// AQI, before any assertion reads the panels.
		TestUtil.waitFor(() -> text(main.getChildAt(1), R.id.weather_wind).length() > 0
				&& text(main.getChildAt(0), R.id.aqi_value).equals("160"), 10000);
		View home = main.getChildAt(0);
		GaugeView gauge = home.findViewById(R.id.weather_gauge);
		assertEquals("Home", gauge.name);
		assertEquals(68f, gauge.value, 0.01);
		assertTrue(gauge.getWidth() > 0 && gauge.getWidth() == gauge.getHeight());
		assertEquals("18 km/h 180\u00b0", text(home, R.id.weather_wind));
		// Child 0 of weather_days is today, shown as low/high; the failed-reply test reads the
		// same low of 52 from forecastDays[0].
		assertEquals("52/71", text(((ViewGroup) home.findViewById(R.id.weather_days)).getChildAt(0), R.id.forecast_temps));
		assertEquals(View.VISIBLE, home.findViewById(R.id.weather_aqi).getVisibility());
		View austin = main.getChildAt(1);
		assertEquals(77f, ((GaugeView) austin.findViewById(R.id.weather_gauge)).value, 0.01);
		assertEquals("68/86", text(((ViewGroup) austin.findViewById(R.id.weather_days)).getChildAt(1), R.id.forecast_temps));
		assertEquals(View.GONE, austin.findViewById(R.id.weather_aqi).getVisibility());
		// no forecast for today, and no reading at all: left empty
		assertEquals(View.INVISIBLE, ((ViewGroup) austin.findViewById(R.id.weather_days)).getChildAt(0).getVisibility());
		// The KNONE location, which gets no usable reply, is expected to keep gauge value 1000
		// exactly (delta 0).
		assertEquals(1000f, ((GaugeView) main.getChildAt(2).findViewById(R.id.weather_gauge)).value, 0);
		c.destroy();
	}

	@Test
	public void dialogAddsEditsAndRemoves() throws Exception {
		ActivityController<MainActivity> c = launch(0, HOME + ",{'id':3,'name':'Den','station':'KTOP','zone':'TOP/31,80'},"
				+ "{'id':4,'name':'Lake','station':'4671654','zone':'k1','link':1}");
		// Position 3 is one past the three configured locations. The saved count of 3 after one
		// add and one remove shows that this entry adds a location.
		Dialog dialog = openDialog(c.get(), 3);
		TestUtil.click(dialog, R.id.weather_open);
		((TextView) dialog.findViewById(R.id.weather_name)).setText("Pond");
		((TextView) dialog.findViewById(R.id.weather_id)).setText("4671654");
		((Spinner) dialog.findViewById(R.id.weather_aqi_type)).setSelection(0);
		// OK saves; item 0 of the AQI type spinner is expected to replace the launched PM2.5 with
		// O3.
		TestUtil.click(dialog, R.id.ok);
		assertEquals("O3", Prefs.getString("weather:aqi_type"));
		dialog = openDialog(c.get(), 1);
		// Position 1 is Den, so its station field is filled with KTOP.
		assertEquals("KTOP", text(dialog, R.id.weather_id));
		((TextView) dialog.findViewById(R.id.weather_name)).setText("Den 2");
		TestUtil.click(dialog, R.id.ok);
		dialog = openDialog(c.get(), 0);
		// Removing Home at position 0 leaves Den 2 first and Lake second.
		dialog.findViewById(R.id.weather_remove).performClick();
		TestUtil.click(dialog, R.id.ok);
		JSONArray saved = Prefs.section("weather:locations").getJSONArray("locations");
		assertEquals(3, saved.length());
		assertEquals("Den 2", saved.getJSONObject(0).getString("name"));
		// Lake still links to Den, now one place up
		assertEquals(0, saved.getJSONObject(1).getInt("link"));
		// The running store is expected to hold the same three locations as the saved list.
		assertEquals(3, c.get().weatherStore.locations.size());
		c.destroy();
	}

	@Test
	public void placeSearchFillsGridAndStation() {
		ActivityController<MainActivity> c = launch(0, "");
		Dialog dialog = openDialog(c.get(), 0);
		AutoCompleteTextView search = dialog.findViewById(R.id.weather_search);
		search.setText("tope");
		// Waits until the suggestions for "tope" hold exactly one entry before choosing it.
		TestUtil.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1, 10000);
		search.setListSelection(0);
		// Completing with list selection 0 picks that entry, and the station, grid key and name
		// are then filled asynchronously.
		search.performCompletion();
		TestUtil.waitFor(() -> text(dialog, R.id.weather_id).equals("KTOP"), 10000);
		assertEquals("TOP/31,80", text(dialog, R.id.weather_key));
		assertEquals("Topeka, KS, USA", text(dialog, R.id.weather_name));
		c.destroy();
	}

	@Test
	public void citySearchFillsStationId() {
		ActivityController<MainActivity> c = launch(0, "");
		Dialog dialog = openDialog(c.get(), 0);
		TestUtil.click(dialog, R.id.weather_open);
		((TextView) dialog.findViewById(R.id.weather_key)).setText("k1");
		((TextView) dialog.findViewById(R.id.weather_city)).setText("Austin");
		// with no state the search is for "Austin,,US"
		TestUtil.click(dialog, R.id.weather_find);
		TestUtil.waitFor(() -> text(dialog, R.id.weather_id).equals("4671654"), 10000);
		((TextView) dialog.findViewById(R.id.weather_id)).setText("");
		((Spinner) dialog.findViewById(R.id.weather_state)).setSelection(45);
		// Idled so the state spinner's posted listener runs before Find is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		TestUtil.click(dialog, R.id.weather_find);
		TestUtil.waitFor(() -> text(dialog, R.id.weather_id).equals("4671654"), 10000);
		c.destroy();
	}

	@Test
	public void observationUnitsAndMissingValues() throws Exception {
		WeatherData wd = new WeatherData(2, "x", "", "", 999.9, "", -999.9);
		// org.json accepts these single-quoted keys and strings as they are, so no replace is
		// needed here.
		WeatherParser.fillWeatherData(wd, new JSONObject("{'properties':{'temperature':{'value':20},"
				+ "'barometricPressure':{'value':101325},'windDirection':{'value':null},'windSpeed':{},"
				+ "'relativeHumidity':{},'precipitationLast6Hours':{}},'geometry':{'coordinates':[-95.5,39.25]}}"));
		// 20 °C converts as 20 × 9 / 5 + 32 = 68 °F.
		assertEquals(68.0, wd.lastTemp, 0.01);
		// 101325 Pa is standard sea-level pressure, about 29.92 inHg.
		assertEquals(29.92, wd.lastPressure, 0.01);
		// A null wind direction is expected to read as 0.
		assertEquals(0, wd.windDirection);
		// GeoJSON coordinates are longitude then latitude, so the latitude comes from the second
		// value, 39.25.
		assertEquals(39.25, wd.latitude, 0);
		WeatherParser.fillWeatherData(wd, new JSONObject("{'properties':{'temperature':{},'barometricPressure':{},"
				+ "'windDirection':{},'windSpeed':{},'relativeHumidity':{},'precipitationLast6Hours':{}}}"));
		// With every value empty, the temperature is expected to be 32.0, which is what 0 °C
		// converts to.
		assertEquals(32.0, wd.lastTemp, 0.01);
	}

	@Test
	public void severityFromIconPath() {
		// The test expects neither the query string nor the ",40" suffix to hide the condition.
		assertEquals(7, WeatherParser.severityFromIconPath("https://x/icons/land/day/tsra,40/rain?size=small"));
		assertEquals(5, WeatherParser.severityFromIconPath("land/night/few/rain_showers,30"));
		assertEquals(0, WeatherParser.severityFromIconPath("land/day/unknown"));
		// Without the land segment, the path is expected to give 0 even though it names a
		// condition.
		assertEquals(0, WeatherParser.severityFromIconPath("https://x/icons/day/snow"));
	}

	@Test
	public void pressureTrend() {
		WeatherData wd = new WeatherData(2, "x", "", "", 999.9, "", -999.9);
		wd.addPressure(29.90);
		// A single reading gives the steady icon; the rising readings 29.90, 29.92 and 29.94 then
		// give the up icon.
		assertEquals(R.drawable.barometer, wd.barometerIcon);
		wd.addPressure(29.92);
		wd.addPressure(29.94);
		assertEquals(R.drawable.barometer_up, wd.barometerIcon);
		for (int i = 0; i < 10; i++)
			wd.addPressure(30.0);
		// Thirteen readings in all leave 10 in the history, so it is capped at ten.
		assertEquals(10, wd.pressureHistory.size());
		wd.addPressure(29.0);
		// A drop from 30.0 to 29.0 gives the down icon.
		assertEquals(R.drawable.barometer_down, wd.barometerIcon);
	}

	@Test
	public void minMaxKeepTimesAndStartOverOnANewDay() {
		ActivityController<MainActivity> c = launch(0, "{'id':0,'name':'None','min':10,'max':90}");
		WeatherData wd = (WeatherData) c.get().weatherStore.locations.get(0);
		assertEquals(10.0, wd.minTemp, 0);
		// 24 matches no hour of the clock (0 to 23), so the update sees a new day. The asserts of
		// 40 and 60 show that the loaded min of 10 and max of 90 were dropped.
		wd.hour = 24;
		c.get().weatherStore.update(false);
		wd.updateTemperature(50);
		wd.updateTemperature(40.04);
		wd.updateTemperature(60);
		// 40.04 comes back as exactly 40.0, so stored readings are rounded.
		assertEquals(40.0, wd.minTemp, 0);
		assertEquals(60.0, wd.maxTemp, 0);
		// The time of the minimum is kept as clock text such as 4:05PM.
		assertTrue(wd.minTime.matches("\\d+:\\d\\d[AP]M"));
		c.destroy();
	}

	@Test
	public void forecastFoldsPerDay() {
		WeatherData wd = new WeatherData(1, "x", "", "", 999.9, "", -999.9);
		Calendar day = Calendar.getInstance();
		ArrayList list = new ArrayList();
		list.add(new ForecastData(day.getTime(), 50, 50, 0));
		// Both of today's entries fold into day 0: high 70, low 50 and code 5.
		list.add(new ForecastData(day.getTime(), 70, 70, 5));
		day.add(Calendar.DATE, 1);
		list.add(new ForecastData(day.getTime(), 60, 60, 2));
		day.add(Calendar.DATE, 6);
		// Six more days puts this entry seven days out. forecastDays[2], the day after tomorrow,
		// has no entry and stays null.
		list.add(new ForecastData(day.getTime(), 99, 99, 7));
		wd.forecasts = list;
		WeatherStore.fold(wd);
		assertEquals(70, wd.forecastDays[0].temperature, 0);
		assertEquals(50, wd.forecastDays[0].lowTemperature, 0);
		assertEquals(5, wd.forecastDays[0].code);
		assertEquals(2, wd.forecastDays[1].code);
		assertNull(wd.forecastDays[2]);
		assertEquals(3, WeatherStore.conditionCode(804));
	}

	@Test
	public void aqiMaskBands() {
		// Each band is checked at its edges: -1 and 50 give mask0, 51 and 100 give mask1, then
		// 101, 151, 201 and 301 open masks 2 through 5.
		int[] aqi = {-1, 50, 51, 100, 101, 151, 201, 301};
		int[] mask = {R.drawable.mask0, R.drawable.mask0, R.drawable.mask1, R.drawable.mask1, R.drawable.mask2,
				R.drawable.mask3, R.drawable.mask4, R.drawable.mask5};
		for (int i = 0; i < aqi.length; i++)
			assertEquals(mask[i], WeatherData.maskIconForAqi(aqi[i]));
	}

	@Test
	public void failedReplyLeavesOtherLocations() {
		ActivityController<MainActivity> c = launch(0, "{'id':2,'name':'Bad','station':'KNONE','zone':'X/1,1'},"
				+ "{'id':1,'name':'Bad key','station':'4671654','zone':'k2'}," + HOME);
		WeatherStore store = c.get().weatherStore;
		// Both failing locations come before HOME, so the asserts show that a failure does not
		// stop the later location. They follow update(true) with no wait.
		store.update(true);
		// A location whose reply fails keeps lastTemp at -999.9.
		assertEquals(-999.9, ((WeatherData) store.locations.get(0)).lastTemp, 0);
		assertEquals(-999.9, ((WeatherData) store.locations.get(1)).lastTemp, 0);
		assertEquals(68.0, ((WeatherData) store.locations.get(2)).lastTemp, 0.01);
		assertEquals(52, ((WeatherData) store.locations.get(2)).forecastDays[0].lowTemperature, 0);
		c.destroy();
	}
}
