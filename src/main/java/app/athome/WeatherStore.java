/*
 * Keeps the weather locations as WeatherData, restored from and saved to Prefs, and refreshes them
 * from NOAA or OpenWeatherMap, with optional AirNow air quality. update fills in current readings
 * and calls reload when forced; reload fetches forecasts, folds them into days and reads the AQI.
 * Both block on HTTP. A failure at one location is logged and the others carry on. Drawing happens
 * in run, which onResult posts to the UI thread.
 */
package app.athome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavio.athome.GaugeView;
import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.listeners.LogUtil;

/**
 * The weather locations, kept in Prefs "weather:locations". update and reload run on the loop
 * thread (UiTaskRunnable default case); onResult posts run, which redraws the panels in
 * weather_main, to the UI thread. Source ids: 0 none, 1 OpenWeatherMap (station = city id,
 * zone = API key), 2 NOAA (station, zone = forecast grid).
 */
public final class WeatherStore implements ResultCallback, Runnable {
	public static int refreshCycles = 10;
	public final MainActivity activity;
	/**
	 * Raw list of WeatherData. Its order is the panel order in run and the index space that
	 * linkIndex points into.
	 */
	public final ArrayList locations = new ArrayList();
	public final HttpClient client = new HttpClient(16);
	public String aqiKey;
	public volatile boolean running;

	@SuppressWarnings("unchecked")
	public WeatherStore(MainActivity activity) {
		this.activity = activity;
		aqiKey = Prefs.getString("weather:aqi_key");
		// section("weather:locations") yields the "weather" section, so the list lives at
		// weather.locations, the same place save writes it.
		JSONArray list = Prefs.section("weather:locations").optJSONArray("locations");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Missing min and max fall back to 999.9 and -999.9, the same values update resets to
			// at a new day.
			WeatherData wd = new WeatherData(o.optInt("id"), o.optString("name"), o.optString("station"),
					o.optString("zone"), o.optDouble("min", 999.9), o.optString("min_time"), o.optDouble("max", -999.9));
			// -1 means no link. run also falls back to the location itself when the index is
			// outside the list.
			wd.linkIndex = o.optInt("link", -1);
			locations.add(wd);
		}
	}

	public void save() {
		JSONArray list = new JSONArray();
		try {
			// The whole array is built before anything is written; any JSON error abandons the
			// save and leaves the stored list unchanged.
			for (int i = 0; i < locations.size(); i++) {
				WeatherData wd = (WeatherData) locations.get(i);
				list.put(new JSONObject().put("id", wd.source).put("name", wd.name).put("station", wd.station)
						.put("zone", wd.zone).put("link", wd.linkIndex).put("min", wd.minTemp)
						.put("min_time", wd.minTime).put("max", wd.maxTemp));
			}
		} catch (Exception e) {
			LogUtil.logError("weather: save", e, 16);
			return;
		}
		Prefs.putJson(list, "weather:locations");
	}

	private String get(String url, String args) {
		// Only the body is used and the status code is not checked, so a body that is not JSON
		// surfaces as a parse exception in the caller's catch.
		return (String) client.timedRequest("GET", url, args, WeatherParser.headers, null).body;
	}

	/** Reads each location's current observation; force also reloads the forecasts. */
	public void update(boolean force) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < locations.size(); i++) {
			WeatherData wd = (WeatherData) locations.get(i);
			try {
				// an earlier hour than the last reading means a new day: min and max start over
				if (hour < wd.hour) {
					// For example, a last reading at hour 23 and this one at hour 0 resets both
					// values to the sentinels that are also used at load.
					wd.minTemp = 999.9;
					wd.maxTemp = -999.9;
				}
				wd.hour = hour;
				// Sources other than 1 and 2 get no observation.
				if (wd.source == 2) {
					WeatherParser.fillWeatherData(wd, new JSONObject(get("https://api.weather.gov/stations/"
							+ wd.station + "/observations/latest", "")));
				} else if (wd.source == 1) {
					JSONObject obs = new JSONObject(get("https://api.openweathermap.org/data/2.5/weather",
							"units=metric&id=" + wd.station + "&appid=" + wd.zone));
					JSONObject main = obs.getJSONObject("main");
					// Celsius to Fahrenheit: 20 °C gives 68 °F.
					wd.updateTemperature(1.8 * main.getDouble("temp") + 32.0);
					// hPa to inches of mercury
					wd.addPressure(main.getDouble("pressure") / 33.863886666667);
					// m/s to km/h, as NOAA gives it
					wd.windSpeed = obs.getJSONObject("wind").getDouble("speed") * 3.6;
					// A missing direction is stored as -1.
					wd.windDirection = obs.getJSONObject("wind").optInt("deg", -1);
					wd.longitude = obs.getJSONObject("coord").getDouble("lon");
					wd.latitude = obs.getJSONObject("coord").getDouble("lat");
				}
			} catch (Exception e) {
				LogUtil.logError("weather: " + wd.name, e, 16);
			}
		}
		// Saves even when some locations failed, storing whatever min and max they currently hold.
		save();
		if (force)
			reload();
	}

	/** Reads each location's forecast and, with an AQI key, its air quality. */
	@SuppressWarnings("unchecked")
	public void reload() {
		for (int i = 0; i < locations.size(); i++) {
			WeatherData wd = (WeatherData) locations.get(i);
			try {
				// The list replaces wd.forecasts only after every item has parsed, so an exception
				// leaves the previous forecasts in place.
				ArrayList list = new ArrayList();
				if (wd.source == 2) {
					JSONArray periods = new JSONObject(get("https://api.weather.gov/gridpoints/" + wd.zone
							+ "/forecast", "")).getJSONObject("properties").getJSONArray("periods");
					for (int n = 0; n < periods.length(); n++) {
						JSONObject p = periods.getJSONObject(n);
						// NOAA gives one temperature per period; it is passed as both the high and
						// the low, so fold can take either extreme from it.
						double t = p.getDouble("temperature");
						// startTime is cut to its first 19 characters and its 'T' replaced by a
						// space.
						list.add(new ForecastData(p.getString("startTime").substring(0, 19).replace('T', ' '), t, t,
								WeatherParser.severityFromIconPath(p.getString("icon")), p.optBoolean("isDaytime"),
								p.optString("shortForecast")));
					}
				} else if (wd.source == 1) {
					JSONArray items = new JSONObject(get("https://api.openweathermap.org/data/2.5/forecast",
							"units=metric&id=" + wd.station + "&appid=" + wd.zone)).getJSONArray("list");
					for (int n = 0; n < items.length(); n++) {
						JSONObject item = items.getJSONObject(n);
						JSONObject w = item.getJSONArray("weather").getJSONObject(0);
						// Celsius converted as in update; every OpenWeatherMap item is passed as
						// daytime.
						double t = 1.8 * item.getJSONObject("main").getDouble("temp") + 32.0;
						list.add(new ForecastData(item.getString("dt_txt"), t, t, conditionCode(w.getInt("id")),
								true, w.optString("description")));
					}
				}
				wd.forecasts = list;
				// forecastDays is recomputed from the new list right away.
				fold(wd);
				HashMap aqi = new HashMap();
				// Read on every reload, so a changed AQI type takes effect on the next forecast
				// pass.
				wd.aqiType = Prefs.getString("weather:aqi_type");
				// AirNow is asked only when there is a key and the latitude is below 999.0; the
				// search distance is 25.
				if (!aqiKey.isEmpty() && wd.latitude < 999.0) {
					JSONArray values = new JSONArray(get("https://www.airnowapi.org/aq/observation/latLong/current/",
							"format=application/json&latitude=" + wd.latitude + "&longitude=" + wd.longitude
							+ "&distance=25&API_KEY=" + aqiKey));
					for (int n = 0; n < values.length(); n++)
						aqi.put(values.getJSONObject(n).getString("ParameterName"), values.getJSONObject(n).getInt("AQI"));
				}
				// A new map replaces the old one on each pass, so a type missing from the reply
				// reads as absent in run.
				wd.aqiValues = aqi;
			} catch (Exception e) {
				LogUtil.logError("weather: forecast " + wd.name, e, 16);
			}
		}
	}

	/** OpenWeatherMap condition id to a conditionIcons index. */
	public static int conditionCode(int id) {
		// 800 and 801 give 0, 802 gives 2, and 803 and above give 3.
		if (id >= 800)
			return id < 802 ? 0 : id == 802 ? 2 : 3;
		// Ids below 800 pick by hundreds: 521 gives index 5 and value 5, while 200 to 299 give 7.
		return new int[] {0, 0, 7, 4, 0, 5, 6, 1}[id / 100];
	}

	/**
	 * Folds wd.forecasts into forecastDays from today on: per day the highest temperature, the
	 * lowest (lowTemperature, which bindForecastDay prints first) and the most severe condition.
	 */
	public static void fold(WeatherData wd) {
		Calendar cal = Calendar.getInstance();
		// The keys come from stepping a Calendar one day at a time from today, so month and year
		// ends roll over correctly.
		String[] keys = new String[wd.forecastDays.length];
		for (int d = 0; d < keys.length; d++) {
			keys[d] = AppUtil.formatDate(cal.getTime(), "yyyyMMdd");
			cal.add(Calendar.DATE, 1);
		}
		List<String> days = Arrays.asList(keys);
		ForecastData[] folded = new ForecastData[keys.length];
		for (Object o : wd.forecasts) {
			ForecastData f = (ForecastData) o;
			int d = days.indexOf(AppUtil.formatDate(f.date, "yyyyMMdd"));
			// Forecasts dated before today or past the last slot are dropped.
			if (d < 0)
				continue;
			ForecastData day = folded[d];
			// The first forecast of a day is kept as it is; later ones merge into a new object.
			// For example, 70/70 with code 0 and then 55/55 with code 5 give a high of 70, a low
			// of 55 and code 5.
			folded[d] = day == null ? f
					: new ForecastData(day.date, Math.max(day.temperature, f.temperature),
							Math.min(day.lowTemperature, f.lowTemperature), Math.max(day.code, f.code));
		}
		// A slot with no forecast becomes null, which run shows as an invisible day.
		for (int d = 0; d < keys.length; d++)
			wd.forecastDays[d] = folded[d];
	}

	@Override
	public void onResult(int flags, Object result) {
		// result is ignored; this callback only moves the redraw onto the UI thread.
		activity.runOnUiThread(this);
	}

	/** Redraws the panel of each location in weather_main. */
	@Override
	public void run() {
		ViewGroup main = activity.findViewById(R.id.weather_main);
		// Today's day of week; slot d is passed as today + d without wrapping.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Stops at whichever runs out first, panels or locations, so any extras are left alone.
		for (int i = 0; i < main.getChildCount() && i < locations.size(); i++) {
			View panel = main.getChildAt(i);
			WeatherData wd = (WeatherData) locations.get(i);
			// the gauge stays empty until a temperature has been read
			if (wd.lastTemp != -999.9)
				wd.updateGauge((GaugeView) panel.findViewById(R.id.weather_gauge), false);
			((ImageView) panel.findViewById(R.id.weather_barometer)).setImageResource(wd.barometerIcon);
			((TextView) panel.findViewById(R.id.weather_wind)).setText(wd.windSpeed < 0 ? ""
					: String.format("%.0f km/h %d\u00b0", wd.windSpeed, wd.windDirection));
			// a linked location shows the forecast of the one it links to
			WeatherData link = wd.linkIndex >= 0 && wd.linkIndex < locations.size()
					? (WeatherData) locations.get(wd.linkIndex) : wd;
			ViewGroup days = panel.findViewById(R.id.weather_days);
			for (int d = 0; d < days.getChildCount(); d++) {
				View day = days.getChildAt(d);
				// A null slot hides its view but keeps the space it takes up.
				day.setVisibility(link.forecastDays[d] == null ? View.INVISIBLE : View.VISIBLE);
				if (link.forecastDays[d] != null)
					WeatherData.bindForecastDay(today + d, day, link.forecastDays[d]);
			}
			Integer aqi = (Integer) wd.aqiValues.get(wd.aqiType);
			// -1 stands for no value of the chosen type, and it picks the mask icon as well.
			int value = aqi == null ? -1 : aqi;
			WeatherData.showAqi((LinearLayout) panel.findViewById(R.id.weather_aqi), wd.aqiType, value,
					WeatherData.maskIconForAqi(value));
		}
	}
}
