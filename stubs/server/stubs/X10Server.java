/*
 * Stand-in for the home server's X10 controller on 127.0.0.1 with digest authentication. Any path
 * ?list&ver=2 answers the device table, {"house":[{"type":"x10","devices":[{"name","code","state"}]},
 * {"type":"wemo","devices":[{"name","url","state"}]}]}; ?set&code=A1&state=1 switches an X10 unit,
 * and <a Wemo's url>?set&state=1 a Wemo switch the server relays. The table is the test's (any
 * text, to try a broken reply); only set changes it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;

public final class X10Server {
	public volatile String table;

	public X10Server(int port, String user, String password, String table) throws Exception {
		this.table = table;
		DigestAuth auth = new DigestAuth("x10", user, password);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			if (!auth.check(ex))
				return;
			String query = String.valueOf(ex.getRequestURI().getQuery());
			if (query.startsWith("set&")) {
				String code = query.matches(".*code=.*") ? query.replaceAll(".*code=([^&]*).*", "$1") : null;
				boolean found;
				try {
					found = set(code, ex.getRequestURI().getPath(), Integer.parseInt(query.replaceAll(".*state=([^&]*).*", "$1")));
				} catch (Exception e) {
					found = false;
				}
				CloudServer.reply(ex, found ? 200 : 404, found ? "OK" : "no such device");
			} else
				CloudServer.reply(ex, 200, this.table);
		});
		server.start();
	}

	/** Sets the state of the unit with code, or (code null) of the Wemo whose url ends in path. */
	private synchronized boolean set(String code, String path, int state) throws Exception {
		JSONObject root = new JSONObject(table);
		JSONArray house = root.getJSONArray("house");
		for (int i = 0; i < house.length(); i++) {
			JSONArray devices = house.getJSONObject(i).getJSONArray("devices");
			for (int j = 0; j < devices.length(); j++) {
				JSONObject device = devices.getJSONObject(j);
				if (code != null ? code.equals(device.optString("code")) : device.optString("url").endsWith(path)) {
					device.put("state", state);
					table = root.toString();
					return true;
				}
			}
		}
		return false;
	}

	/** The state of the device called name, -1 when there is none. */
	public synchronized int state(String name) {
		try {
			JSONArray house = new JSONObject(table).getJSONArray("house");
			for (int i = 0; i < house.length(); i++) {
				JSONArray devices = house.getJSONObject(i).getJSONArray("devices");
				for (int j = 0; j < devices.length(); j++)
					if (devices.getJSONObject(j).getString("name").equals(name))
						return devices.getJSONObject(j).optInt("state");
			}
		} catch (Exception e) {
			// not a table
		}
		return -1;
	}
}
