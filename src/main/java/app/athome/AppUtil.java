/*
 * Holds the app-wide state that the panels and dialogs share through static fields. That state is
 * a fixed ring of timestamped log lines filtered by a bit mask, helpers that parse numbers and
 * JSON and read HTTP replies, and the outlet groups kept in preferences. log writes the ring and
 * keeps the view's row counts current, and getLogLine reads it back newest first under the same
 * lock. init must set prefs before saveInt or removeKey run.
 */
package app.athome;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static utilities: the log ring, parsing and formatting, the outlet groups and the
 * slideshow's SharedPreferences.
 */
public final class AppUtil {
	public static final int LOG_SIZE = 500;
	public static final int BRIEF_SIZE = 50;

	// The log ring: logLength is the next slot, logWrapped is set once the ring is full.
	public static final String[] logLines = new String[LOG_SIZE];
	/**
	 * Index of the slot the next line goes into; while logWrapped is false it is also the number
	 * of lines kept.
	 */
	public static int logLength;
	public static boolean logWrapped;
	/** Mask of the message kinds that are kept. */
	public static int logLevel = 0xff;
	public static boolean logPaused;
	public static boolean briefMode;
	/** Row counts for the log view: all lines, or only the newest BRIEF_SIZE. */
	public static int fullLineCount;
	public static int briefLineCount;

	/** Group name -> ';'-joined member names. */
	public static LinkedHashMap<String, String> groups = new LinkedHashMap<>();
	public static SharedPreferences prefs;
	public static TextView statusView;
	/** Camera cycling period in seconds, 0 for none. */
	public static int timerPeriod;
	public static int errorCount;

	public static void log(String msg) {
		log(msg, 1);
	}

	/** Keeps msg in the ring when its mask is in logLevel and the log is not paused. */
	public static synchronized void log(String msg, int mask) {
		// A message passes when any bit of its mask is in logLevel; the default 0xff passes masks
		// 1 through 128, so mask 512 is dropped until that bit is set.
		if (logPaused || (mask & logLevel) == 0)
			return;
		logLines[logLength] = formatDate(new Date(), "HH:mm:ss ") + msg;
		// Example: a write into slot 499 moves logLength to 500, which wraps it to 0 and marks the
		// ring full, so the next line overwrites the oldest.
		if (++logLength >= LOG_SIZE) {
			logLength = 0;
			logWrapped = true;
		}
		fullLineCount = logWrapped ? LOG_SIZE : logLength;
		briefLineCount = Math.min(fullLineCount, BRIEF_SIZE);
	}

	public static void logDebug(String msg) {
		log(msg, 2);
	}

	public static void logError(String msg) {
		log(msg, 1);
	}

	/** The position-th line counting back from the newest. */
	public static synchronized String getLogLine(int position) {
		int count = logWrapped ? LOG_SIZE : logLength;
		if (position < 0 || position >= count)
			return "";
		// Adding LOG_SIZE keeps the index non-negative: with logLength 0 after a wrap, position 0
		// reads slot 499 (the newest) and position 499 reads slot 0 (the oldest).
		return logLines[(logLength - 1 - position + LOG_SIZE) % LOG_SIZE];
	}

	public static void reportError(boolean error) {
		if (error)
			errorCount++;
		// The line is written even when error is false, reporting the current total under the
		// camera mask 64.
		log("stream error " + errorCount, 64);
	}

	public static Object arrayGet(JSONArray array, int index) {
		return (array == null) ? null : array.opt(index);
	}

	public static JSONObject parseJson(String text) throws Exception {
		return new JSONObject(text);
	}

	public static String jsonToString(Object json) {
		try {
			return (json instanceof JSONObject) ? ((JSONObject) json).toString(1) : ((JSONArray) json).toString(1);
		} catch (Exception e) {
			return json.toString();
		}
	}

	/** The number at the start of s (after blanks), 0 when there is none. */
	public static int parseInt(String s) {
		s = s.trim();
		// Only the leading digits and one leading minus are kept: " 12abc" gives 12 and "-7x"
		// gives -7, while "abc", a lone "-" or a value past int's range make Integer.parseInt
		// throw and give 0.
		int i = (s.startsWith("-")) ? 1 : 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		try {
			return Integer.parseInt(s.substring(0, i));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A time such as "7:30" or "0730" as HHMM. */
	public static int parseValue(String s) {
		// Colons are dropped before parsing, so "7:30" and "0730" both give 730, and "12:05pm"
		// gives 1205.
		return parseInt(s.replace(":", ""));
	}

	public static double roundValue(double val) {
		// Rounds to one decimal: 21.46 becomes 214.6, rounds to 215 and gives 21.5.
		return Math.round(val * 10) / 10.0;
	}

	public static String formatDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static String formatBatteryLevel(int level) {
		return (level > 0) ? Integer.toString(level) : "";
	}

	/** s cut before the first of either delimiter. */
	public static String truncateAt(String s, String delim1, String delim2) {
		// Cutting at delim1 and then looking for delim2 in what is left gives the earlier of the
		// two: "ab;c,d" with ";" and "," gives "ab".
		int i = s.indexOf(delim1);
		if (i >= 0)
			s = s.substring(0, i);
		i = s.indexOf(delim2);
		return (i >= 0) ? s.substring(0, i) : s;
	}

	public static String[] splitList(String list) {
		// Null or "" give no names; String.split also drops trailing empty parts, so "a;b;" gives
		// two names.
		return (list == null || list.isEmpty()) ? new String[0] : list.split(";");
	}

	/** Loads the groups from "outlets:groups" and "outlets:group_<name>". */
	public static void loadSettings() {
		groups.clear();
		for (String group : splitList(Prefs.getString("outlets:groups")))
			groups.put(group, Prefs.getString("outlets:group_" + group));
	}

	public static void saveSettings() {
		for (Map.Entry<String, String> entry : groups.entrySet())
			Prefs.putString("outlets:group_" + entry.getKey(), entry.getValue());
		Prefs.putString("outlets:groups", String.join(";", groups.keySet()));
	}

	/** One line of a reply without its end of line, "" at the end of the stream (or a read error). */
	public static String readLine(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		try {
			// Bytes are gathered first and decoded as UTF-8 once, so multi-byte characters
			// survive; '\r' is dropped so CRLF and LF lines read alike.
			while ((c = stream.read()) >= 0 && c != '\n')
				if (c != '\r')
					out.write(c);
		} catch (java.io.IOException e) {
			log("read exception - " + e, 1);
		}
		return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Reads the whole reply. */
	public static byte[] readBytes(InputStream stream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = stream.read(buffer)) > 0)
			out.write(buffer, 0, n);
		stream.close();
		return out.toByteArray();
	}

	/** Reads the whole reply as text. */
	public static String readResponse(InputStream stream, Map<String, String> headers) throws Exception {
		return new String(readBytes(stream), "UTF-8");
	}

	public static void init(SharedPreferences preferences) {
		prefs = preferences;
	}

	public static void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void removeKey(String key) {
		prefs.edit().remove(key).apply();
	}
}
