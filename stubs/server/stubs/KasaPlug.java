/*
 * Stand-in for a TP-Link Kasa smart plug or power strip on 127.0.0.1 port 9999: UDP discovery and
 * TCP commands (4-byte length first), both in the XOR autokey cipher. get_sysinfo answers its alias
 * and relay_state, or its children with their states; set_relay_state switches the plug, or the
 * children named in context.child_ids.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KasaPlug {
	public volatile String alias;
	/** Relay state by child id ("" for a plug without children); child ids are "C0", "C1", ... */
	public final Map<String, Integer> relays = new ConcurrentHashMap<>();
	/** Child alias by child id. */
	public final Map<String, String> children = new LinkedHashMap<>();

	public KasaPlug(String alias) throws Exception {
		reset(alias);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		DatagramSocket udp = new DatagramSocket(9999, lo);
		ServerSocket tcp = new ServerSocket(9999, 10, lo);
		daemon(() -> {
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			udp.receive(p);
			byte[] out = crypt(answer(crypt(Arrays.copyOf(p.getData(), p.getLength()), false)), true);
			udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
		});
		daemon(() -> {
			try (Socket s = tcp.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] buf = new byte[in.readInt()];
				in.readFully(buf);
				byte[] out = crypt(answer(crypt(buf, false)), true);
				DataOutputStream os = new DataOutputStream(s.getOutputStream());
				os.writeInt(out.length);
				os.write(out);
			}
		});
	}

	/** A plug named alias, or a strip whose children have these aliases; all off. */
	public synchronized void reset(String alias, String... aliases) {
		this.alias = alias;
		relays.clear();
		children.clear();
		if (aliases.length == 0)
			relays.put("", 0);
		for (int i = 0; i < aliases.length; i++) {
			// Child ids here are C0, C1 and so on; a real Kasa strip names each child by the
			// strip's device id followed by a two-digit index.
			children.put("C" + i, aliases[i]);
			relays.put("C" + i, 0);
		}
	}

	/** Each byte XORed with the previous cipher byte, starting from 171. */
	static byte[] crypt(byte[] in, boolean encrypt) {
		byte[] out = new byte[in.length];
		int key = 171;
		for (int i = 0; i < in.length; i++) {
			out[i] = (byte) (key ^ in[i]);
			key = (encrypt ? out[i] : in[i]) & 0xff;
		}
		return out;
	}

	private synchronized byte[] answer(byte[] request) throws Exception {
		JSONObject req = new JSONObject(new String(request, StandardCharsets.UTF_8)), system = req.getJSONObject("system"), reply = new JSONObject();
		if (system.has("set_relay_state")) {
			int state = system.getJSONObject("set_relay_state").getInt("state");
			JSONArray ids = req.has("context") ? req.getJSONObject("context").getJSONArray("child_ids") : new JSONArray().put("");
			for (int i = 0; i < ids.length(); i++)
				if (relays.containsKey(ids.getString(i)))
					relays.put(ids.getString(i), state);
			reply.put("set_relay_state", new JSONObject().put("err_code", 0));
		} else {
			// Only alias, err_code and the relay state or children are answered; a real Kasa
			// get_sysinfo also reports model, software version, MAC address and device id.
			JSONObject info = new JSONObject().put("alias", alias).put("err_code", 0);
			if (children.isEmpty())
				info.put("relay_state", relays.get(""));
			else {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, String> c : children.entrySet())
					list.put(new JSONObject().put("id", c.getKey()).put("alias", c.getValue()).put("state", relays.get(c.getKey())));
				info.put("children", list);
			}
			reply.put("get_sysinfo", info);
		}
		return new JSONObject().put("system", reply).toString().getBytes(StandardCharsets.UTF_8);
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Repeats step (one datagram or connection) on a daemon thread; a bad one is dropped. */
	private static void daemon(Step step) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					step.run();
				} catch (Exception e) {
					// only this request is lost
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
