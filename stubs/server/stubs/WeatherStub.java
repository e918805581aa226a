/*
 * Stand-in for the weather clouds: api.weather.gov (points, grid stations and forecast, latest
 * observation), geocode.arcgis.com (suggest, findAddressCandidates), api.openweathermap.org
 * (weather by id or q, 3-hourly forecast) and www.airnowapi.org (AQI by position). Answers in
 * their shapes from `data`, which the test or try supplies and may change: places [{text, x, y,
 * grid}], grids {grid: {stations, periods [{day, hour, ...}]}}, stations {id: {x, y, readings}},
 * cities [{id, name, state, country, lon, lat, temp, pressure, wind, deg, forecast [{day, hour,
 * temp, id}]}], aqi [{lat, lon, parameter: AQI}], appid. Days count from today.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherStub {
	public static JSONObject data = new JSONObject();

	public static void start(String json) throws Exception {
		data = new JSONObject(json);
		CloudServer.route("api.weather.gov", WeatherStub::noaa);
		CloudServer.route("geocode.arcgis.com", WeatherStub::arcgis);
		CloudServer.route("api.openweathermap.org", WeatherStub::owm);
		CloudServer.route("www.airnowapi.org", WeatherStub::airnow);
	}

	/** day days from today at hour, in format. */
	static String date(JSONObject o, String format) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, o.optInt("day"));
		cal.set(Calendar.HOUR_OF_DAY, o.optInt("hour"));
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return new SimpleDateFormat(format).format(cal.getTime());
	}

	static void noaa(HttpExchange ex) throws java.io.IOException {
		try {
			String[] p = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").split("/");
			JSONObject reply = new JSONObject();
			if (p[1].equals("points")) {
				String[] ll = p[2].split(",");
				JSONArray places = data.getJSONArray("places");
				for (int i = 0; i < places.length(); i++) {
					JSONObject pl = places.getJSONObject(i);
					if (Math.abs(pl.getDouble("y") - Double.parseDouble(ll[0])) < 1e-3
							&& Math.abs(pl.getDouble("x") - Double.parseDouble(ll[1])) < 1e-3) {
						String[] g = pl.getString("grid").split("[/,]");
						// Only gridId, gridX and gridY are answered; the real points reply from
						// api.weather.gov also carries forecast and station URLs, which this stub
						// leaves out.
						reply.put("properties", new JSONObject().put("gridId", g[0]).put("gridX", Integer.parseInt(g[1]))
								.put("gridY", Integer.parseInt(g[2])));
					}
				}
			} else if (p[1].equals("gridpoints")) {
				JSONObject grid = data.getJSONObject("grids").getJSONObject(p[2] + "/" + p[3]);
				if (p[4].equals("stations")) {
					JSONArray features = new JSONArray();
					for (int i = 0; i < grid.getJSONArray("stations").length(); i++)
						features.put(new JSONObject().put("id", "https://api.weather.gov/stations/" + grid.getJSONArray("stations").get(i)));
					reply.put("features", features);
				} else {
					JSONArray periods = new JSONArray();
					for (int i = 0; i < grid.getJSONArray("periods").length(); i++) {
						JSONObject o = grid.getJSONArray("periods").getJSONObject(i);
						// Periods hold only the supplied fields plus startTime; the real forecast
						// periods always include endTime and more, which appear here only if the
						// data gives them.
						periods.put(new JSONObject(o.toString()).put("startTime", date(o, "yyyy-MM-dd'T'HH:mm:ssXXX")));
					}
					reply.put("properties", new JSONObject().put("periods", periods));
				}
			} else {
				// stations/<id>/observations/latest: each reading as {value}, null when missing
				JSONObject st = data.getJSONObject("stations").getJSONObject(p[2]);
				JSONObject props = new JSONObject();
				for (String kind : new String[] {"temperature", "barometricPressure", "windDirection", "windSpeed",
						"relativeHumidity", "precipitationLast6Hours"})
					props.put(kind, new JSONObject().put("value", st.opt(kind) == null ? JSONObject.NULL : st.get(kind)));
				reply.put("properties", props).put("geometry", new JSONObject().put("coordinates",
						new JSONArray().put(st.getDouble("x")).put(st.getDouble("y"))));
			}
			CloudServer.reply(ex, reply.length() == 0 ? 404 : 200, reply.toString());
		} catch (Exception e) {
			CloudServer.reply(ex, 404, "{\"title\":\"Not Found\"}");
		}
	}

	static void arcgis(HttpExchange ex) throws java.io.IOException {
		try {
			Map<String, String> q = CloudServer.query(ex);
			JSONArray places = data.getJSONArray("places");
			JSONArray list = new JSONArray();
			for (int i = 0; i < places.length(); i++) {
				JSONObject pl = places.getJSONObject(i);
				if (ex.getRequestURI().getPath().endsWith("/suggest")) {
					if (pl.getString("text").toLowerCase().contains(q.get("text").toLowerCase()))
						list.put(new JSONObject().put("text", pl.getString("text")).put("magicKey", "k" + i).put("isCollection", false));
				} else if (("k" + i).equals(q.get("magicKey"))) {
					list.put(new JSONObject().put("address", pl.getString("text")).put("score", 100)
							.put("location", new JSONObject().put("x", pl.getDouble("x")).put("y", pl.getDouble("y"))));
				}
			}
			CloudServer.reply(ex, 200, new JSONObject().put(ex.getRequestURI().getPath().endsWith("/suggest")
					? "suggestions" : "candidates", list).toString());
		} catch (Exception e) {
			CloudServer.reply(ex, 400, "{\"error\":{\"code\":400}}");
		}
	}

	static void owm(HttpExchange ex) throws java.io.IOException {
		try {
			Map<String, String> q = CloudServer.query(ex);
			if (!data.optString("appid").equals(q.get("appid"))) {
				CloudServer.reply(ex, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
				return;
			}
			JSONArray cities = data.getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				String name = c.getString("name") + "," + c.optString("state") + "," + c.getString("country");
				if (!(c.get("id").toString().equals(q.get("id")) || name.equalsIgnoreCase(q.get("q"))
						|| (c.getString("name") + ",," + c.getString("country")).equalsIgnoreCase(q.get("q"))))
					continue;
				JSONObject reply = new JSONObject();
				if (ex.getRequestURI().getPath().endsWith("/forecast")) {
					JSONArray list = new JSONArray();
					for (int n = 0; n < c.getJSONArray("forecast").length(); n++) {
						JSONObject f = c.getJSONArray("forecast").getJSONObject(n);
						list.put(new JSONObject().put("dt_txt", date(f, "yyyy-MM-dd HH:mm:ss"))
								.put("main", new JSONObject().put("temp", f.getDouble("temp")))
								.put("weather", new JSONArray().put(new JSONObject().put("id", f.getInt("id")))));
					}
					reply.put("list", list);
				} else {
					reply.put("id", c.get("id")).put("name", c.getString("name"))
							.put("coord", new JSONObject().put("lon", c.getDouble("lon")).put("lat", c.getDouble("lat")))
							.put("main", new JSONObject().put("temp", c.getDouble("temp")).put("pressure", c.getDouble("pressure")))
							.put("wind", new JSONObject().put("speed", c.getDouble("wind")).put("deg", c.getInt("deg")))
							.put("weather", new JSONArray().put(new JSONObject().put("id", c.optInt("code", 800))));
				}
				CloudServer.reply(ex, 200, reply.toString());
				return;
			}
			CloudServer.reply(ex, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
		} catch (Exception e) {
			CloudServer.reply(ex, 400, "{\"cod\":\"400\"}");
		}
	}

	static void airnow(HttpExchange ex) throws java.io.IOException {
		try {
			Map<String, String> q = CloudServer.query(ex);
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.getJSONArray("aqi").length(); i++) {
				JSONObject a = data.getJSONArray("aqi").getJSONObject(i);
				// Any entry within half a degree of both coordinates matches, and any distance
				// parameter is ignored; AirNow itself searches by a distance in miles and returns
				// reporting area, date and category with each AQI.
				if (Math.abs(a.getDouble("lat") - Double.parseDouble(q.get("latitude"))) > 0.5
						|| Math.abs(a.getDouble("lon") - Double.parseDouble(q.get("longitude"))) > 0.5)
					continue;
				for (Iterator<String> it = a.keys(); it.hasNext(); ) {
					String k = it.next();
					if (!k.equals("lat") && !k.equals("lon"))
						list.put(new JSONObject().put("ParameterName", k).put("AQI", a.getInt(k)));
				}
			}
			CloudServer.reply(ex, 200, list.toString());
		} catch (Exception e) {
			CloudServer.reply(ex, 400, "[]");
		}
	}
}
