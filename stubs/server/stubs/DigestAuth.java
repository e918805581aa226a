/*
 * Stand-in helper for the home servers' HTTP digest authentication (RFC 2617, MD5, qop=auth):
 * challenges a request without a valid Authorization header and checks the response hash
 * against the stand-in's own user and password.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class DigestAuth {
	public final String realm;
	public String user;
	public String password;
	private final String nonce = UUID.randomUUID().toString().replace("-", "");
	// the 401 replies sent
	public final AtomicInteger challenges = new AtomicInteger();

	public DigestAuth(String realm, String user, String password) {
		this.realm = realm;
		this.user = user;
		this.password = password;
	}

	/** True when ex carries a valid digest; otherwise replies 401 with a challenge. */
	public boolean check(HttpExchange ex) throws java.io.IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Digest ")) {
			Map<String, String> p = new HashMap<>();
			for (String part : auth.substring(7).split(", ")) {
				int k = part.indexOf('=');
				if (k > 0)
					p.put(part.substring(0, k).trim(), part.substring(k + 1).replace("\"", ""));
			}
			String ha1 = md5(user + ":" + realm + ":" + password);
			String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
			String expect = (p.get("qop") == null) ? md5(ha1 + ":" + nonce + ":" + ha2)
					: md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
			if (user.equals(p.get("username")) && nonce.equals(p.get("nonce")) && expect.equals(p.get("response")))
				return true;
		}
		// counted before the reply, so a client that has the reply sees the count
		challenges.incrementAndGet();
		ex.getResponseHeaders().add("WWW-Authenticate",
				"Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", qop=\"auth\"");
		CloudServer.reply(ex, 401, "");
		return false;
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
