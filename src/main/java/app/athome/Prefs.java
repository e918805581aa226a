/*
 * Keeps all settings as one JSON tree in config, which init loads and every put writes back whole.
 * A "section:key" name maps to config[section][key]. section returns the object to read from or
 * fill, get falls back to DEFAULTS, and the typed getters convert whatever they find.
 */
package app.athome;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings: one JSON object stored as key "config" in SharedPreferences. Keys are
 * "section:key"; a key without a section lives at the top level.
 */
public final class Prefs {
	public static JSONObject config = new JSONObject();
	/**
	 * Null until init runs; while it is null, put still changes config but skips the disk write.
	 */
	public static SharedPreferences preferences;

	// Defaults for keys whose code needs something other than "" / 0 / false.
	private static final Object[] DEFAULTS = {
		"general:on", -1, "general:off", -1, "general:layout", 1,
		"weather:layout", 1, "weather:aqi_type", "O3",
		"egauge:max_watt", 10000, "camera:wait", 10,
		"outlets:cols", 4, "outlets:batt_max", 80, "outlets:batt_min", 20,
		"outlets:tplink_addr", "255.255.255.255", "log:level", 0xff,
		"ss:start", 60, "ss:delay", 30, "ss:fade", 6, "ss:dial_width", 20, "ss:dial_font", 40,
	};

	public static void init(Context context) {
		preferences = context.getSharedPreferences("AtHome", Context.MODE_PRIVATE);
		try {
			// If the stored JSON can't be read, config starts empty, so every read falls back to
			// DEFAULTS or to an empty value.
			config = new JSONObject(preferences.getString("config", "{}"));
		} catch (Exception e) {
			config = new JSONObject();
		}
	}

	/** The section part of key, or null when the key has none. */
	public static String sectionName(String key) {
		int i = key.indexOf(':');
		return (i < 0) ? null : key.substring(0, i);
	}

	public static String keyName(String key) {
		// With no ':', indexOf gives -1 and the whole key is returned; "egauge:ts" gives "ts".
		return key.substring(key.indexOf(':') + 1);
	}

	/** The JSON object holding key: its section (a new empty one when missing) or config. */
	public static JSONObject section(String key) {
		String name = sectionName(key);
		if (name == null)
			return config;
		JSONObject obj = config.optJSONObject(name);
		// A missing section yields a detached object. Reads find nothing in it, and put attaches
		// it to config afterwards.
		return (obj == null) ? new JSONObject() : obj;
	}

	private static Object get(String key) {
		// A stored value wins. Only when nothing is stored is DEFAULTS scanned in pairs: a full
		// key at an even index, its default at the next one.
		Object value = section(key).opt(keyName(key));
		if (value != null)
			return value;
		for (int i = 0; i < DEFAULTS.length; i += 2)
			if (DEFAULTS[i].equals(key))
				return DEFAULTS[i + 1];
		return null;
	}

	public static String getString(String key) {
		Object value = get(key);
		return (value == null) ? "" : value.toString();
	}

	public static int getInt(String key) {
		Object value = get(key);
		// A stored string is parsed, so "12" saved by putString still reads as 12. A missing key
		// with no default reaches AppUtil.parseInt as "".
		return (value instanceof Number) ? ((Number) value).intValue() : AppUtil.parseInt(getString(key));
	}

	public static float getFloat(String key) {
		Object value = get(key);
		// Anything stored that is not a number, a numeric string included, reads as 0.
		return (value instanceof Number) ? ((Number) value).floatValue() : 0;
	}

	public static boolean getBoolean(String key) {
		Object value = get(key);
		// Accepts a JSON boolean or the exact string "true"; everything else reads as false.
		return (value instanceof Boolean) ? (Boolean) value : "true".equals(value);
	}

	public static void putString(String key, String value) {
		put(key, value);
	}

	public static void putInt(String key, int value) {
		put(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public static void putJson(JSONArray value, String key) {
		put(key, value);
	}

	private static void put(String key, Object value) {
		try {
			JSONObject obj = section(key);
			obj.put(keyName(key), value);
			String name = sectionName(key);
			// Putting the section back into config is what makes a newly created section part of
			// the tree.
			if (name != null)
				config.put(name, obj);
		} catch (Exception e) {
			AppUtil.logError("Preferences JSON put error:" + key + " - " + e);
			return;
		}
		// commit writes synchronously on the calling thread, and every put rewrites the whole
		// config.
		if (preferences != null)
			preferences.edit().putString("config", AppUtil.jsonToString(config)).commit();
	}

	/** The whole config as indented JSON text, for the config dialog. */
	public static String export() {
		return AppUtil.jsonToString(config);
	}
}
