/*
 * Blocking HTTP helper over HttpURLConnection that reports every outcome as an HttpResult rather
 * than throwing. get and send build the header map and pass it to timedRequest, which times and
 * logs the call around doRequest. requestWithDigest sits on top: it replays a cached Authorization
 * header, and on a 401 it answers the WWW-Authenticate challenge with an MD5 digest and retries
 * once. Digest headers are cached in a static map shared by every instance.
 */
package app.athome;

import android.os.SystemClock;

import app.clock.HttpResult;
import app.listeners.UrlBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class HttpClient {

    /**
     * Level handed to AppUtil.log for request lines; whether they are logged at all depends on
     * AppUtil.logLevel.
     */
    public final int logLevel;

    /**
     * The key is host + resource + "?" + args, and the value is the last Authorization header
     * built for that key, possibly null.
     */
    public static HashMap authCache = new HashMap<String, String>();

    public HttpClient(int logLevel) {
        this.logLevel = logLevel;
    }

    public final HttpResult get(String host, String args) {
        return send("GET", host, args, "", null);
    }

    /**
     * An auth of "" sends no Authorization header, and auth must not be null because isEmpty is
     * called on it. msg is the body, null for none. Only POST gets a JSON Content-Type.
     */
    public final HttpResult send(String verb, String host, String args, String auth, String msg) {
        HashMap<String, String> hdrs = new HashMap<String, String>();

        if (verb.equals("POST"))
            hdrs.put("Content-Type", "application/json");
        if (!auth.isEmpty())
            hdrs.put("Authorization", auth);
        return timedRequest(verb, host, args, hdrs, msg);
    }

    private static final String HEX_DIGITS = "0123456789abcdef";

    /**
     * Returns the 32-digit lowercase hex MD5 of st's ISO-8859-1 bytes, or null if MD5 is
     * unavailable or hashing throws. Characters outside ISO-8859-1 become '?' before hashing.
     */
    public static String md5(String st) {

        MessageDigest messageDigest;
        String result = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            AppUtil.log("md5 algorithm missing", 512);
            return null;
        }

        try {
            messageDigest.reset();
            byte[] bytes = st.getBytes("ISO-8859-1");
            messageDigest.update(bytes);
            byte[] data = messageDigest.digest();
            int n = data.length;
            StringBuilder sb = new StringBuilder(2 * n);
            for (int i = 0; i < n; i++) {
                // Byte 0xA7 (int -89) masks to 0xA0 and shifts to index 10, then gives 7,
                // appending "a7"; masking first keeps sign extension out of the index.
                sb.append(HEX_DIGITS.charAt((data[i] & 0xF0) >> 4));
                sb.append(HEX_DIGITS.charAt((data[i] & 0x0F) >> 0));
            }
            result = sb.toString();
        } catch (Exception e) {
            AppUtil.log("mk_md5 failed", 512);
        }
        return result;
    }

    public final HttpResult requestWithDigest(String verb, String host, String resource, String args, String msg, String userName, String password) {
        HttpResult res;
        // A header cached for this exact host, resource and query is tried first, so a repeat call
        // can skip the 401 round trip if the server still accepts it.
        String auth = (String) authCache.get(host + resource + "?" + args);
        if (auth == null)
            auth = "";
        res = send(verb, UrlBuilder.join(host, resource), args, auth, msg);
        if (res.code == 401) {
            // the digest is computed with POST for LOG requests, the retry keeps the original verb
            String digestVerb = verb;
            if (verb.equals("LOG"))
                digestVerb = "POST";
            String hdr = (String) res.body;
            if (hdr.startsWith("Digest "))
                hdr = hdr.substring("Digest ".length());
            // Splits the challenge on ", " into key=value pairs. A quoted value keeps the text
            // between its first two quotes, and an unquoted one stays whole. Example:
            // realm="home", qop="auth" maps realm to home and qop to auth.
            String[] parts = hdr.split(", ");
            HashMap<String, String> map = new HashMap<String, String>();
            for (int n = 0; n < parts.length; n++) {
                int k = parts[n].indexOf("=");
                if (k >= 0) {
                    String[] kv = parts[n].substring(k + 1).split("\"");
                    if (kv.length > 1)
                        kv[0] = kv[1];
                    map.put(parts[n].substring(0, k), kv[0]);
                }
            }
            String nonce = (String) map.get("nonce");
            String realm = (String) map.get("realm");
            String qop = (String) map.get("qop");
            String cnonce = "";

            for (int i = 0; i < 8; i++) {
                cnonce += Integer.toHexString(new Random().nextInt(16));
            }

            // HA1 hashes the credentials and HA2 the verb and uri. The uri is resource + "?" +
            // args even when args is empty, and the header below sends that same uri so the
            // server's hash matches.
            String h1 = md5(userName + ":" + realm + ":" + password);
            String h2 = md5(digestVerb + ":" + resource + "?" + args);
            String c2;

            // With qop the nonce count is the literal 1, matching nc=1 in the header; without qop
            // only the nonce sits between HA1 and HA2.
            if (qop == null)
                c2 = nonce;
            else
                c2 = nonce + ":1:" + cnonce + ":" + qop;

            String r;
            if (h1.isEmpty() || h2.isEmpty())
                r = null;
            else
                r = md5(h1 + ":" + c2 + ":" + h2);

            if (r != null) {
                StringBuilder sb = new StringBuilder(128);
                sb.append("Digest ");
                sb.append("username=\"");
                sb.append(userName);
                sb.append("\", realm=\"");
                sb.append(realm);
                sb.append("\", algorithm=\"MD5\", nonce=\"");
                sb.append(nonce);
                sb.append("\", uri=\"");
                sb.append(resource);
                sb.append("?");
                sb.append(args);
                sb.append("\", response=\"");
                sb.append(r);
                sb.append("\"");
                if (qop != null) {
                    sb.append(", qop=");
                    sb.append(qop);
                    sb.append(", nc=1, cnonce=\"");
                    sb.append(cnonce);
                    sb.append("\"");
                }
                auth = sb.toString();
            } else
                auth = null;
            // The new header replaces the cached one, so later calls with the same key start with
            // it. A second 401 from the retry is returned as is.
            authCache.put(host + resource + "?" + args, auth);
            res = send(verb, host + resource, args, auth, msg);
        }
        return res;
    }

    /**
     * Logs one line with verb, elapsed milliseconds, URL, headers, body and result; for example,
     * 37 ms shows as "(  37)". LOG requests are sent as POST without timing or logging.
     */
    public final HttpResult timedRequest(String verb, String host, String args, HashMap<String, String> headers, String data) {
        final long sTime;
        long eTime;
        String msg;
        HttpResult res;

        if (verb.equals("LOG")) {
            return doRequest("POST", host, args, headers, data);
        }
        sTime = SystemClock.elapsedRealtime();
        res = doRequest(verb, host, args, headers, data);
        eTime = SystemClock.elapsedRealtime();
        if (verb.equals("GET"))
            verb = " GET";
        msg = verb + "(" + String.format("%4d", eTime - sTime) + "):" + host;
        if (!args.isEmpty())
            msg = msg + "?" + args;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // The Authorization value is masked so digest credentials stay out of the log.
            String value = entry.getKey().equals("Authorization") ? "<redacted>" : entry.getValue();
            msg = msg + ", \"" + entry.getKey() + ": " + value + "\"";
        }
        if (data != null)
            msg = msg + ", body - " + data;
        msg = msg + " ==> " + res.code + ":" + res.body;
        // Logged only when bit 0x200 of logLevel is set. Newlines are escaped so each request
        // stays one log line.
        if ((AppUtil.logLevel & 0x200) != 0)
            AppUtil.log(msg.replace("\n", "\\n"), logLevel);
        return res;
    }

    /**
     * Sends the request with 10-second connect and read timeouts and never throws. Setup, write or
     * read errors give 500 with the exception text. A timeout while reading the body gives 408. A
     * 401 gives the WWW-Authenticate value, any other non-200 status gives "HTTP error", and a 200
     * gives the body.
     */
    public final HttpResult doRequest(String verb, String host, String args, HashMap<String, String> headers, String data) {
        HttpResult res = new HttpResult(this);
        HttpURLConnection conn;

        if (!args.equals("")) {
            host = host + "?" + args;
        }
        conn = null;
        try {
            URL url = new URL(host);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (verb.equals("POST"))
                conn.setDoOutput(true);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (data != null) {
                conn.setDoInput(true);
                try {
                    OutputStream os = conn.getOutputStream();
                    byte[] buffer;
                    try {
                        buffer = data.getBytes("UTF-8");
                    } catch (Exception e) {
                        buffer = new byte[0];
                    }
                    os.write(buffer, 0, buffer.length);
                    os.close();
                } catch (Exception e) {
                    res.code = 500;
                    res.body = e.toString();
                    if (conn != null)
                        conn.disconnect();
                    return res;
                }
            }
        } catch (Exception e) {
            res.code = 500;
            res.body = e.toString();
            if (conn != null)
                conn.disconnect();
            return res;
        }
        try {
            res.code = conn.getResponseCode();
            if (res.code == 401) {
                String authReply = "";
                // Header fields are scanned by index until getHeaderField returns null; the first
                // WWW-Authenticate key, matched in any case, wins.
                for (int n = 0; ; n++) {
                    String s = conn.getHeaderField(n);
                    if (s == null)
                        break;
                    if ("WWW-Authenticate".equalsIgnoreCase(conn.getHeaderFieldKey(n))) {
                        authReply = s;
                        break;
                    }
                }
                res.body = authReply;
                conn.disconnect();
                return res;
            }
            if (res.code != 200) {
                res.body = "HTTP error";
                conn.disconnect();
                return res;
            }
        } catch (Exception e) {
            conn.disconnect();
            res.code = 500;
            res.body = e.toString();
            return res;
        }
        try {
            InputStreamReader stream = new InputStreamReader(conn.getInputStream());
            BufferedReader buff = new BufferedReader(stream);
            StringBuilder reply = new StringBuilder();
            String line;
            // readLine strips line terminators, so every line, the last included, gets '\n' back
            // and CRLF becomes LF.
            while ((line = buff.readLine()) != null) {
                reply.append(line);
                reply.append('\n');
            }
            res.body = reply.toString();
        } catch (SocketTimeoutException e) {
            res.code = 408;
            res.body = e.toString();
        } catch (Exception e) {
            res.code = 500;
            res.body = e.toString();
        } finally {
            conn.disconnect();
        }
        return res;
    }
}
