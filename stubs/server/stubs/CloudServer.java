/*
 * Stand-in for the cloud APIs the app calls by fixed host name (api.weather.gov,
 * geocode.arcgis.com, api.ecobee.com, the other weather source and the AQI source). The JVM's
 * hosts file (-Djdk.net.hosts.file) points those names at 127.0.0.1; this serves them on :443
 * (TLS, with the keystore made by keytool at build time, -Dstubs.keystore) and :80, and hands
 * each request to the handler registered for its Host.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
	private static boolean started;

	/** Serves host's requests with handler from now on. */
	public static synchronized void route(String host, HttpHandler handler) throws Exception {
		routes.put(host, handler);
		if (started)
			return;
		char[] pwd = "athome1".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			ks.load(in, pwd);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pwd);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] {https, http}) {
			server.createContext("/", CloudServer::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		started = true;
	}

	private static void dispatch(HttpExchange ex) throws java.io.IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		HttpHandler handler = (host == null) ? null : routes.get(host.replaceAll(":\\d+$", ""));
		if (handler == null)
			reply(ex, 404, "no stand-in for " + host);
		else
			handler.handle(ex);
	}

	/** The request's query parameters, decoded; a parameter without '=' maps to "". */
	public static Map<String, String> query(HttpExchange ex) throws java.io.IOException {
		Map<String, String> map = new java.util.HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : (q == null) ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return map;
	}

	/** Sends body as the whole reply with code. */
	public static void reply(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
