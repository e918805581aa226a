/*
 * Stand-in for a Belkin Wemo switch on 127.0.0.1: /setup.xml gives its friendlyName, and the SOAP
 * control URL /upnp/control/basicevent1 answers GetBinaryState from its state and SetBinaryState
 * changes it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class WemoSwitch {
	public volatile String name;
	public volatile int state;

	public WemoSwitch(int port, String name) throws Exception {
		this.name = name;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Only deviceType and friendlyName are served; a real Wemo setup.xml also lists its serial
		// number, MAC address and services with their control URLs.
		server.createContext("/setup.xml", ex -> CloudServer.reply(ex, 200, "<?xml version=\"1.0\"?>"
				+ "<root xmlns=\"urn:Belkin:device-1-0\"><device><deviceType>urn:Belkin:device:controllee:1</deviceType>"
				+ "<friendlyName>" + this.name + "</friendlyName></device></root>"));
		server.createContext("/upnp/control/basicevent1", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String action = body.replaceAll("(?s).*<u:(\\w+) .*", "$1");
			if (action.equals("SetBinaryState"))
				state = Integer.parseInt(body.replaceAll("(?s).*<BinaryState>(\\d+)</BinaryState>.*", "$1"));
			else if (!action.equals("GetBinaryState")) {
				CloudServer.reply(ex, 500, "UPnPError");
				return;
			}
			CloudServer.reply(ex, 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
					+ "Response xmlns:u=\"urn:Belkin:service:basicevent:1\"><BinaryState>" + state + "</BinaryState></u:" + action
					+ "Response></s:Body></s:Envelope>");
		});
		server.start();
	}
}
