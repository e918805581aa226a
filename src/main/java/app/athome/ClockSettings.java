/*
 * Talks to the ecobee web API over HttpClient with the access and refresh tokens kept in Prefs.
 * getThermostats reads with the access token and, when refused, calls requestTokens with the
 * refresh token, which stores a new pair before the single retry. clearHold posts a two-function
 * request and ignores the reply.
 */
package app.athome;

import com.fendavio.athome.MainActivity;

import org.json.JSONObject;

import java.net.URLEncoder;

import app.clock.HttpResult;

/**
 * The ecobee client: reads the registered thermostats with the stored access token, refreshing
 * the tokens once when a request is refused, and clears holds.
 */
public final class ClockSettings {
	private static final String API = "https://api.ecobee.com/";

	public final MainActivity activity;
	public final HttpClient httpClient = new HttpClient(32);

	public ClockSettings(MainActivity activity) {
		this.activity = activity;
	}

	/** The thermostat list with include (includeRuntime, includeSettings) set; null on failure. */
	public JSONObject getThermostats(String include) {
		// The selection is URL-encoded into the query: include "includeRuntime" asks for
		// registered thermostats with "includeRuntime":true in the selection.
		String args = "format=json&body=" + URLEncoder.encode("{\"selection\":{\"selectionType\":\"registered\","
				+ "\"selectionMatch\":\"\",\"" + include + "\":true}}");
		HttpResult res = read(args);
		// A refused token is refreshed and the request tried once more.
		if (res.code != 200 && requestTokens("grant_type=refresh_token&refresh_token=" + Prefs.getString("thermostat:ecobee_refresh")))
			res = read(args);
		try {
			// Any non-200 after the retry, or a body that is not JSON, gives null.
			return (res.code == 200) ? AppUtil.parseJson((String) res.body) : null;
		} catch (Exception e) {
			AppUtil.log("ecobee thermostats: " + e, 32);
			return null;
		}
	}

	private HttpResult read(String args) {
		return httpClient.send("GET", API + "1/thermostat", args, "Bearer " + Prefs.getString("thermostat:ecobee_access"), null);
	}

	/** Asks /token for grant (with the API key) and stores both tokens; false when refused. */
	public boolean requestTokens(String grant) {
		HttpResult res = httpClient.send("POST", API + "token", grant + "&client_id=" + Prefs.getString("thermostat:ecobee_api"), "", "");
		try {
			JSONObject reply = AppUtil.parseJson((String) res.body);
			// Both fields are read before anything is stored, so a reply missing either leaves the
			// old tokens in place.
			String access = reply.getString("access_token");
			Prefs.putString("thermostat:ecobee_refresh", reply.getString("refresh_token"));
			Prefs.putString("thermostat:ecobee_access", access);
			return true;
		} catch (Exception e) {
			// The log shows only the status code, not the reply.
			AppUtil.log("ecobee token refused: " + res.code, 32);
			return false;
		}
	}

	/** Ends the thermostat's vacation and holds, so its program runs again. */
	public void clearHold(Thermostat thermostat) {
		// The vacation is deleted before the program resumes, both in one request addressed by the
		// thermostat's address.
		String json = "{\"selection\":{\"selectionType\":\"thermostats\",\"selectionMatch\":\"" + thermostat.address + "\"},"
				+ "\"functions\":[{\"type\":\"deleteVacation\",\"params\":{\"name\":\"Vacation\"}},"
				+ "{\"type\":\"resumeProgram\",\"params\":{\"resumeAll\":true}}]}";
		httpClient.send("POST", API + "1/thermostat", "format=json", "Bearer " + Prefs.getString("thermostat:ecobee_access"), json);
	}
}
