/*
 * Builds a raw HashMap whose contents depend on the constructor argument. Kind 1 maps forecast
 * condition codes to severity levels from 0 to 7, such as 5 for rain and 7 for thunderstorms. Any
 * other kind holds a single User-Agent header entry.
 */
package app.athome;

import java.util.HashMap;

public final class ConditionMap extends HashMap {

    @SuppressWarnings("unchecked")
    public ConditionMap(int which) {
    	super();
    	switch (which) {
    	default:
    		put("User-Agent", "AtHome/v2.4 (http://athome.example/; contact@athome.example)");
    		break;
    		
    	case 1:
    		// Each wind_ code has the same severity as its plain sky code.
    		put("skc", 0); put("few", 0);		// Sky
    		put("sct", 2); put("bkn", 2); put("ovc", 2);
    		put("wind_skc", 0); put("wind_few", 0);
    		put("wind_sct", 2); put("wind_bkn", 2); put("wind_ovc", 2);

            put("snow", 6); put("rain_snow", 6);// Snow/freezing rain
            put("rain_sleet", 5); put("snow_sleet", 6);
            put("fzra", 5); put("rain_fzra", 5); put("snow_fzra", 6);
            put("sleet", 6);

            put("rain", 5);						// Rain showers
            put("rain_showers", 5); put("rain_showers_hi", 5);

            put("tsra", 7); put("tsra_sct", 7); //T-storms/tornadoes
            put("tsra_hi", 7); put("tornado", 7); put("hurricane", 7);
            put("tropical_storm", 7);
            
            put("dust", 1); put("smoke", 1); put("haze", 1);//Fog, haze, etc.
            put("hot", 0); put("cold", 0); put("blizzard", 6);
            put("fog", 1);
            break;
    	}
    }
}
