/*
 * Calls the callback exactly once, on the thread that runs it, whether or not the lookup worked.
 * The integer id from the reply is turned into text.
 */
package app.workers;

import com.fendavio.athome.MainActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

import app.athome.AppUtil;
import app.athome.ResultCallback;

/**
 * Looks a city ("City,state,country") up with OpenWeatherMap and reports its id to callback:
 * flags with the id, or 0 with "" when it is not found.
 */
public final class WeatherStationSearch implements Runnable {
	public final MainActivity activity;
	public final String query;
	public final String key;
	public final ResultCallback callback;
	public final int flags;

	public WeatherStationSearch(MainActivity activity, String query, String key, ResultCallback callback, int flags) {
		this.activity = activity;
		this.query = query;
		this.key = key;
		this.callback = callback;
		this.flags = flags;
	}

	@Override
	public void run() {
		String id = "";
		try {
			String reply = (String) activity.httpClient.get("https://api.openweathermap.org/data/2.5/weather",
					"q=" + URLEncoder.encode(query, "UTF-8") + "&appid=" + key).body;
			id = Integer.toString(new JSONObject(reply).getInt("id"));
		} catch (Exception e) {
			AppUtil.log("weather: " + query + " not found - " + e, 16);
		}
		// Any failure (network, bad JSON, a missing id field) leaves id as "", which sends flags
		// 0. A found id such as 42 goes out as "42" together with the caller's flags.
		callback.onResult(id.isEmpty() ? 0 : flags, id);
	}
}
