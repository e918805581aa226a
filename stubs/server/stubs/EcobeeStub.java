/*
 * Stand-in for the ecobee cloud API (api.ecobee.com, served by CloudServer): one registered app
 * key; PINs and their codes from /authorize; the current access and refresh tokens from /token
 * (grant types ecobeePin and refresh_token); thermostats whose runtime and settings GET
 * /1/thermostat returns; the functions resumeProgram, setHold, createVacation and deleteVacation
 * posted there change each thermostat's events. A stale access token is refused (500, status 14),
 * as are other faults (500, status 4).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EcobeeStub {
	public final String apiKey;
	/** Thermostats by identifier, in registration order (the order the API answers in). */
	public final Map<String, JSONObject> thermostats = new LinkedHashMap<>();
	/** PIN code -> PIN, until the code is exchanged for tokens. */
	public final Map<String, String> pins = new HashMap<>();
	public volatile String access;
	public volatile String refresh;
	private int serial;

	public EcobeeStub(String apiKey) throws Exception {
		this.apiKey = apiKey;
		CloudServer.route("api.ecobee.com", this::handle);
	}

	/** Adds a thermostat at temp (tenths of a degree) in hvacMode; its events start empty. */
	public JSONObject add(String id, String name, int temp, String hvacMode) throws Exception {
		JSONObject t = new JSONObject().put("identifier", id).put("name", name).put("events", new JSONArray())
				.put("runtime", new JSONObject().put("actualTemperature", temp))
				.put("settings", new JSONObject().put("hvacMode", hvacMode).put("heatRangeLow", 450)
						.put("heatRangeHigh", 920).put("coolRangeLow", 650).put("coolRangeHigh", 920).put("heatCoolMinDelta", 50));
		thermostats.put(id, t);
		return t;
	}

	/** Issues a new token pair; the earlier ones go stale. */
	public synchronized JSONObject issue() throws Exception {
		serial++;
		access = "access" + serial;
		refresh = "refresh" + serial;
		return new JSONObject().put("access_token", access).put("token_type", "Bearer").put("refresh_token", refresh)
				.put("expires_in", 3599).put("scope", "smartWrite");
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> q = CloudServer.query(ex);
			String path = ex.getRequestURI().getPath();
			if (!apiKey.equals(q.get("client_id")) && !path.equals("/1/thermostat")) {
				CloudServer.reply(ex, 400, "{\"error\":\"invalid_client\"}");
			} else if (path.equals("/authorize")) {
				String code = "code" + (++serial), pin = String.format("P%03d", serial);
				pins.put(code, pin);
				CloudServer.reply(ex, 200, new JSONObject().put("ecobeePin", pin).put("code", code)
						.put("scope", q.get("scope")).put("expires_in", 900).put("interval", 5).toString());
			} else if (path.equals("/token")) {
				String grant = q.get("grant_type");
				boolean ok = ("ecobeePin".equals(grant) && pins.remove(q.get("code")) != null)
						|| ("refresh_token".equals(grant) && refresh != null && refresh.equals(q.get("refresh_token")));
				CloudServer.reply(ex, ok ? 200 : 400, ok ? issue().toString() : "{\"error\":\"invalid_grant\"}");
			} else if (!("Bearer " + access).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				CloudServer.reply(ex, 500, status(14, "Authentication token has expired. Refresh your tokens."));
			} else if (ex.getRequestMethod().equals("GET")) {
				JSONObject sel = new JSONObject(q.get("body")).getJSONObject("selection");
				JSONArray list = new JSONArray();
				// Every registered thermostat is listed whatever the selection's type and match,
				// whereas the ecobee API lists only the selected ones.
				for (JSONObject t : thermostats.values()) {
					JSONObject copy = new JSONObject(t.toString());
					for (String part : new String[] {"runtime", "settings"})
						if (!sel.optBoolean("include" + Character.toUpperCase(part.charAt(0)) + part.substring(1)))
							copy.remove(part);
					// Events are always dropped, even when the selection sets includeEvents, which
					// the ecobee API answers with the thermostat's events.
					copy.remove("events");
					list.put(copy);
				}
				CloudServer.reply(ex, 200, new JSONObject(status(0, "")).put("thermostatList", list).toString());
			} else {
				CloudServer.reply(ex, 200, post(ex));
			}
		} catch (Exception e) {
			try {
				CloudServer.reply(ex, 500, status(4, e.toString()));
			} catch (Exception ignored) {
			}
		}
	}

	/** Runs the posted functions on the selected thermostats' events. */
	private String post(HttpExchange ex) throws Exception {
		JSONObject body;
		try (InputStream in = ex.getRequestBody()) {
			body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray functions = body.getJSONArray("functions");
		for (String id : body.getJSONObject("selection").getString("selectionMatch").split(",")) {
			JSONArray events = thermostats.get(id).getJSONArray("events");
			for (int f = 0; f < functions.length(); f++) {
				JSONObject fn = functions.getJSONObject(f);
				String type = fn.getString("type");
				JSONObject params = fn.getJSONObject("params");
				for (int e = events.length() - 1; e >= 0; e--) {
					JSONObject event = events.getJSONObject(e);
					if (type.equals("resumeProgram") && event.getString("type").equals("hold")
							|| type.equals("deleteVacation") && params.getString("name").equals(event.optString("name")))
						events.remove(e);
				}
				if (type.equals("setHold") || type.equals("createVacation"))
					events.put(new JSONObject(params.toString()).put("type", type.equals("setHold") ? "hold" : "vacation"));
				else if (!type.equals("resumeProgram") && !type.equals("deleteVacation"))
					throw new IllegalArgumentException("unknown function " + type);
			}
		}
		return status(0, "");
	}

	private static String status(int code, String message) throws Exception {
		return new JSONObject().put("status", new JSONObject().put("code", code).put("message", message)).toString();
	}
}
