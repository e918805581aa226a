/*
 * Drives outlets through an X10 server and through switches that answer REST or SOAP. updateStates
 * reads the server's device list once per pass and matches X10 units by code and REST switches by
 * url; any other type 3 switch is queried directly over SOAP. setDeviceState updates the item at
 * once and hands the rest to a new thread. sendState switches a device over the same route its
 * state is read from.
 */
package app.athome;

import com.fendavio.athome.MainActivity;

import app.clock.HttpResult;
import app.swipe.DeferredRunnable;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The X10 server's client: lists and switches the X10 units and the Wemo switches the server
 * relays (REST), and switches the Wemo switches found by discovery directly (SOAP).
 */
public final class X10Client extends DeviceManager {
	public final MainActivity activity;
	/** A url key marks a REST Wemo (the listing puts it). */
	public final ConcurrentHashMap<String, Boolean> outletStates = new ConcurrentHashMap<>();
	public final HttpClient httpClient = new HttpClient(128);

	public X10Client(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/** GET url?args with digest auth by the X10 credentials. */
	public HttpResult request(String url, String args) {
		// The base is everything before the first '/' that follows "//", and the path is the rest,
		// starting at that '/'. With no such '/', the path is empty.
		int i = url.indexOf('/', url.indexOf("//") + 2);
		if (i < 0)
			i = url.length();
		return httpClient.requestWithDigest("GET", url.substring(0, i), url.substring(i), args, null,
				Prefs.getString("outlets:x10_user"), Prefs.getString("outlets:x10_pwd"));
	}

	/**
	 * X10 units and REST Wemos take their state from the server's list and are offline when it
	 * fails or lacks them; the other Wemos are asked by SOAP.
	 */
	@Override
	public boolean updateStates(DeviceList devices) {
		// The url and credentials are read from Prefs on each pass, with one list request per
		// pass.
		HttpResult r = request(Prefs.getString("outlets:x10_url"), "list&ver=2");
		// this reply's states by X10 code or REST Wemo url: a unit it lacks is offline
		HashMap<String, Boolean> states = new HashMap<>();
		boolean listed = true;
		try {
			JSONArray house = AppUtil.parseJson((String) r.body).getJSONArray("house");
			for (int i = 0; i < house.length(); i++) {
				JSONArray list = house.getJSONObject(i).getJSONArray("devices");
				for (int j = 0; j < list.length(); j++) {
					JSONObject device = list.getJSONObject(j);
					// A device with no "code" is keyed by its url; only state 1 counts as on.
					states.put(device.optString("code", device.optString("url")), device.optInt("state") == 1);
				}
			}
		} catch (Exception e) {
			AppUtil.log("X10 status(" + r.body + ") json parse error - " + e, 128);
			// A reply that is not the expected JSON marks every device read from the list as
			// offline for this pass.
			listed = false;
		}
		for (int i = 0; i < devices.count; i++) {
			DeviceItem di = devices.getItem(i);
			// X10 units (type 1) and REST switches take their state from the list, other type 3
			// devices are queried directly, and all remaining types are left untouched.
			if (di.type == 1 || (di.type == 3 && outletStates.containsKey(di.address))) {
				Boolean state = listed ? states.get((di.type == 1) ? di.getCode() : di.address) : null;
				// A device missing from the reply is offline, and its state stays as it was.
				di.online = state != null;
				if (state != null)
					di.state = state;
			} else if (di.type == 3) {
				int state = soap(di, "GetBinaryState", "");
				// A SOAP failure gives -1, which means offline; any non-zero state counts as on.
				di.online = state >= 0;
				if (state >= 0)
					di.state = state != 0;
			}
		}
		// Always returns false here.
		return false;
	}

	@Override
	public void setDeviceState(DeviceItem device, boolean state) {
		// The item shows the new state immediately; the rest runs in a DeferredRunnable on a new
		// thread, off the calling thread.
		device.state = state;
		new Thread(new DeferredRunnable(this, device, state, 2)).start();
	}

	/** Switches an X10 unit or REST Wemo through the server, another Wemo by SOAP. */
	public void sendState(DeviceItem di, boolean on) {
		String state = on ? "1" : "0";
		// The same test as in updateStates picks the route, so each device is switched the same
		// way its state is read.
		if (di.type == 1)
			request(Prefs.getString("outlets:x10_url"), "set&code=" + di.getCode() + "&state=" + state);
		else if (outletStates.containsKey(di.address))
			request(di.address, "set&state=" + state);
		else
			soap(di, "SetBinaryState", "<BinaryState>" + state + "</BinaryState>");
	}

	/** Posts a Wemo basicevent action; the reply's BinaryState, or -1 on failure. */
	public int soap(DeviceItem di, String action, String arg) {
		HashMap<String, String> headers = new HashMap<>();
		// SOAPACTION names the action, and the envelope below wraps that same action with arg as
		// its content.
		headers.put("Content-Type", "text/xml; charset=\"utf-8\"");
		headers.put("SOAPACTION", "\"urn:Belkin:service:basicevent:1#" + action + "\"");
		HttpResult r = httpClient.timedRequest("POST", di.address + "/upnp/control/basicevent1", "", headers,
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action
				+ " xmlns:u=\"urn:Belkin:service:basicevent:1\">" + arg + "</u:" + action + "></s:Body></s:Envelope>");
		String body = String.valueOf(r.body);
		int i = body.indexOf("<BinaryState>");
		// 13 is the length of "<BinaryState>", so parsing starts at the value. A non-200 reply or
		// a missing tag gives -1.
		return (r.code != 200 || i < 0) ? -1 : AppUtil.parseInt(body.substring(i + 13));
	}
}
