/*
 * Turns weather service JSON into WeatherData updates and rates condition icon paths by severity.
 * fillWeatherData reads each property's value object, converting Celsius to Fahrenheit and pascals
 * to inches of mercury, and fills in coordinates only while longitude is still 999.0.
 * severityFromIconPath looks up codes from the path in the shared conditionSeverity map.
 */
package app.athome;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WeatherParser {
    
	public static final ConditionMap headers = new ConditionMap(0);
	public static final ConditionMap conditionSeverity = new ConditionMap(1);
	
    /**
     * The path is split at slashes from "land/" onward. tokens[2] and, if present, tokens[3] go
     * through AppUtil.truncateAt with "," and "?" before lookup, and the higher severity wins.
     * Unknown codes count as 0, and a path with no "land/" returns 0. Fewer than three tokens
     * after "land/" makes tokens[2] throw.
     */
    public static int severityFromIconPath(String icon_path) {
        int index;
        
        index = icon_path.indexOf("land/");
        if (index < 0)
            return 0;
        String [] tokens = icon_path.substring(index).split("/");
        int severity = conditionSeverity.get(AppUtil.truncateAt(tokens[2], ",", "?")) == null ? 0 : (Integer) conditionSeverity.get(AppUtil.truncateAt(tokens[2], ",", "?"));
        if (tokens.length > 3) {
        	Integer temp = (Integer) conditionSeverity.get(AppUtil.truncateAt(tokens[3], ",", "?"));
        	if (temp != null) {
            	int sev = temp;
            	if (sev > severity) {
                	severity = sev;   		
            	}
        	}
        }
        return severity;
    }

    @SuppressWarnings("unchecked")
    public static void fillWeatherData(WeatherData ret_data, JSONObject jObject) {
        JSONObject prop = (JSONObject) jObject.opt("properties");
        // 20 °C becomes 68 °F. A missing value reads as 0 and so becomes 32.
        ret_data.updateTemperature(1.8 * readValue("temperature", prop)
                                        + 32.0);
        // Converts pascals to inches of mercury: 101325 Pa gives about 29.92.
        ret_data.addPressure(readValue("barometricPressure", prop) / 3386.3886666667);
        ret_data.windDirection = (int) readValue("windDirection", prop);
        ret_data.windSpeed = readValue("windSpeed", prop);
        readValue("relativeHumidity", prop);
        ret_data.precipitation = readValue("precipitationLast6Hours", prop);
        // Runs once. Geometry must hold a coordinates array, or this throws, and a missing entry
        // falls back to 999.0.
        if (ret_data.longitude >= 999.0) {
        	JSONArray cord = (JSONArray) ((JSONObject) jObject.opt("geometry")).opt("coordinates");
        	ret_data.longitude = cord.optDouble(0, 999.0);
        	ret_data.latitude = cord.optDouble(1, 999.0);
			AppUtil.log("weather: " + ret_data.name + ": longitude = " + ret_data.longitude +
					", latitude = " + ret_data.latitude, 16);
        }
    }

    /**
     * An absent or non-numeric value gives 0. A missing kind object throws NullPointerException.
     */
    public static double readValue(String kind, JSONObject properties) {
        JSONObject jval = (JSONObject) properties.opt(kind);
        return jval.optDouble("value", 0);
    }
}
