/*
 * Stand-in for an eGauge power meter on 127.0.0.1 with digest authentication:
 * /cgi-bin/egauge?inst answers its instantaneous registers as XML (one power register whose
 * value is watts), /cgi-bin/alert?list the alerts it holds (timestamp in seconds -> text).
 * The test or try sets watts and alerts; auth.challenges counts the 401 replies.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class EgaugeServer {
	public final DigestAuth auth;
	public volatile int watts;
	public final Map<Long, String> alerts = new ConcurrentSkipListMap<>();
	private final HttpServer server;

	public EgaugeServer(int port, String user, String password) throws Exception {
		auth = new DigestAuth("eGauge Administration", user, password);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/egauge", ex -> {
			if (!auth.check(ex))
				return;
			// The cumulative <v> is always 0 and the serial fixed; a real eGauge meter reports
			// each register's running total in <v> beside the instantaneous <i>.
			CloudServer.reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<data serial=\"0x1\">\n<ts>"
					+ System.currentTimeMillis() / 1000 + "</ts>\n<r t=\"P\" n=\"use\"><v>0</v><i>" + watts + "</i></r>\n</data>\n");
		});
		server.createContext("/cgi-bin/alert", ex -> {
			if (!auth.check(ex))
				return;
			StringBuilder xml = new StringBuilder("<alerts>\n");
			for (Map.Entry<Long, String> alert : alerts.entrySet())
				xml.append("<alert ts=\"").append(alert.getKey()).append("\">").append(alert.getValue()).append("</alert>\n");
			CloudServer.reply(ex, 200, xml.append("</alerts>\n").toString());
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
