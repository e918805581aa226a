/*
 * Stand-in for the home server's config API (/cgi-bin/athome/api?save|load) on 127.0.0.1 with
 * digest authentication: save keeps the posted config, load answers "OK" and that config ("NO"
 * while none is saved).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ConfigServer {
	public final DigestAuth auth;
	public volatile String saved;
	private final HttpServer server;

	public ConfigServer(int port, String user, String password) throws Exception {
		auth = new DigestAuth("athome", user, password);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/athome/api", ex -> {
			if (!auth.check(ex))
				return;
			String query = ex.getRequestURI().getQuery();
			if ("save".equals(query)) {
				try (InputStream in = ex.getRequestBody()) {
					saved = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				CloudServer.reply(ex, 200, "OK");
			} else {
				CloudServer.reply(ex, 200, (saved == null) ? "NO" : "OK" + saved);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
