/*
 * Holds one weather station's readings and the state derived from them: temperature extremes with
 * their times, a pressure trend over ten readings, AQI values, wind, precipitation and forecast
 * days. updateTemperature and addPressure fold each new reading into that state, and updateGauge
 * pushes the temperatures to a GaugeView. The static helpers bind AQI and forecast views.
 * Sentinels stand for missing data: 999.0 for coordinates and -1 for wind, precipitation and
 * pressure.
 */
package app.athome;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavio.athome.GaugeView;
import com.fendavio.athome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class WeatherData {
    /**
     * Indexed by a forecast's code in bindForecastDay, so codes must lie between 0 and 7.
     */
    public static final int [] conditionIcons = new int [] {
        R.drawable.cond_clear,
        R.drawable.cond_overcast,
        R.drawable.cond_scattered,
        R.drawable.cond_cloudy,
        R.drawable.cond_drizzle,
        R.drawable.cond_rain,
        R.drawable.cond_snow,
        R.drawable.cond_thunderstorm,
    };

    public int source;
    public String name;
    public String station;
    public String zone;
    public int linkIndex;
    public double lastTemp = -999.9;			// last temperature reading
    public double minTemp = 999.9;
    public String minTime = "";				// minimum temperature time
    public double maxTemp = -999.9;
    public String maxTime = "";				// maximum temperature time
    public Map aqiValues = new HashMap<>();
    public ArrayList forecasts;
    public int queued;
	public int hour = 99;
	public String aqiType = "O3";		// type of AirQuality data
	/**
	 * 999.0 marks unknown coordinates until fillWeatherData reads them from the geometry.
	 */
	public double longitude = 999.0;
	public double latitude = 999.0;
    /**
     * A raw list of Double values that addPressure trims to at most ten entries.
     */
    public final ArrayList pressureHistory = new ArrayList();
	public int selected = -1;
    // a day that no source gave stays null
    public final ForecastData [] forecastDays = new ForecastData [5];
    /**
     * Running total of the entries in pressureHistory, kept in step by addPressure.
     */
    public double pressureSum = 0.0;
    public double lastPressure = -1.0;
    public int barometerIcon = R.drawable.barometer;
	public int windDirection = -1;
	public double windSpeed = -1.0;
	public double precipitation = -1.0;

	/**
	 * A null gauge is ignored. The double fields are narrowed to float, and the extremes are set
	 * before the current value.
	 */
	public final void updateGauge(GaugeView gauge, boolean transparent) {
		if (gauge != null) {
			gauge.set_transparent(transparent);
			float min = (float) minTemp;
			float max = (float) maxTemp;            					
			gauge.minSeen = min;
			gauge.maxSeen = max;
			gauge.set_name(name);
			gauge.setValue((float) lastTemp, true);
		}
	}
    
    /**
     * minTemp and maxTemp are unboxed, so null throws. aqiType is replaced by the stored preference,
     * and hour is the local hour at construction.
     */
    @SuppressWarnings("deprecation")
    public WeatherData(int source, String name, String station, String zone,
			Double minTemp, String minTime, Double maxTemp) {
		this.source = source;
		this.name = name;
		this.station = station;
		this.zone = zone;
		this.linkIndex = -1;
		this.minTemp = minTemp;
		this.minTime = minTime;
		this.maxTemp = maxTemp;
        
        Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        aqiType = Prefs.getString("weather:aqi_type");
	}

	/**
	 * Maps AQI to one of six mask icons by the thresholds 50, 100, 150, 200 and 300. For example,
	 * 151 gives mask3, 50 gives mask0, and any negative value also gives mask0.
	 */
	public static int maskIconForAqi(int aqi) {
        if (aqi > 300)
            return R.drawable.mask5;
        if (aqi > 200)
            return R.drawable.mask4;
        if (aqi > 150)
            return R.drawable.mask3;
        if (aqi > 100)
            return R.drawable.mask2;
        if (aqi > 50)
            return R.drawable.mask1;
        return R.drawable.mask0;
	}

	public static void bindForecastDay(int i, View box, ForecastData forecast) {
		// Two weeks of day letters starting on Sunday, so any i from 0 to 13 selects its letter
		// directly.
		String [] days = new String [] { "S", "S", "M", "T", "W", "T", "F", "S", "S", "M", "T", "W", "T", "F" };
		((ImageView)box.findViewById(R.id.forecast_icon)).setImageResource(conditionIcons[forecast.code]);
		((TextView)box.findViewById(R.id.forecast_day)).setText(days[i] + ": ");
		TextView temps = (TextView) box.findViewById(R.id.forecast_temps);
		// Equal values show one number. Otherwise the low is printed before the temperature, as in
		// "45/62".
		if (forecast.temperature == forecast.lowTemperature)
			temps.setText(String.format("%.0f", (float) forecast.temperature));
		else
			temps.setText(String.format("%.0f/%.0f", (float) forecast.lowTemperature, (float) forecast.temperature));
	}
	
    /**
     * A negative aqi hides the whole box. Otherwise the icon, name and number are filled in and
     * the box is shown.
     */
    public static void showAqi(LinearLayout box, String name, int aqi, int icon) {
        if (aqi < 0) {
            box.setVisibility(View.GONE);
        } else {
            box.setVisibility(View.VISIBLE);
            ((ImageView) box.findViewById(R.id.aqi_icon)).setImageResource(icon);
            ((TextView) box.findViewById(R.id.aqi_type)).setText(name);
            ((TextView) box.findViewById(R.id.aqi_value)).setText("" + aqi);
        }
    }

    // keeps a running sum of the last ten readings to pick the trend icon
    public final void addPressure(double press) {
        lastPressure = press;
        pressureHistory.add(press);
        int n = pressureHistory.size();
        // When an eleventh reading arrives, the oldest is subtracted and removed. n therefore
        // never passes 10, and pressureSum covers only the kept readings.
        if (n > 10) {
            pressureSum -= (Double) pressureHistory.get(0);
            pressureHistory.remove(0);
            n--;
        }
        pressureSum += lastPressure;
        double ave = pressureSum / n;
        // Compares the newest value with an average that includes it. Readings of 30.0 and then
        // 30.1 average 30.05, so 30.1 sets the up icon. A single reading equals its own average
        // and shows the plain icon.
        if (lastPressure > ave) {
            barometerIcon = R.drawable.barometer_up;
        } else if (lastPressure < ave) {
            barometerIcon = R.drawable.barometer_down;
        } else {
            barometerIcon = R.drawable.barometer;
        }
    }

    @SuppressWarnings("deprecation")
	public final void updateTemperature(double val) {
        // Rounded first, so min, max and last all hold the same rounded value. A value of 1000 or
        // more is stored as lastTemp but never becomes an extreme.
        val = AppUtil.roundValue(val);
        if (val < 1000.0) {
            if (val < minTemp) {
                minTemp = val;
                // The time is formatted as hour, minutes and AM/PM, such as 3:05PM.
                minTime = AppUtil.formatDate(Calendar.getInstance().getTime(), "h:mma");
            }
            if (val > maxTemp) {
                maxTemp = val;
                maxTime = AppUtil.formatDate(Calendar.getInstance().getTime(), "h:mma");
            }
        }
        lastTemp = val;
    }
}
