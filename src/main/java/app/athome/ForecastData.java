/*
 * Holds one immutable forecast entry: a date, high and low temperatures, a condition code, a
 * day/night flag and text. The string constructor parses a yyyy-MM-dd HH:mm:ss timestamp. If
 * parsing fails it falls back to the current time, so date is never left unset.
 */
package app.athome;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ForecastData {
    public final Date date;
    public final double temperature;
    public final double lowTemperature;
    public final int code;
    public final boolean daytime;
    public final String text;

    public ForecastData() {
        date = new Date();
        temperature = 0.0;
        lowTemperature = 0.0;
        daytime = true;
        code = 0;
        text = "";
    }

    public ForecastData(String date, double temperature, double lowTemperature, int code, boolean daytime, String text) {
        Date parsed;

        try {
            // A fresh formatter per call avoids sharing SimpleDateFormat, which is not
            // thread-safe; parsing uses the default time zone.
            parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (Exception e) {
            // Any exception is caught and logged with the raw text before the fallback, including
            // the one from a null date string.
            AppUtil.log("ForeData:" + date + " - date parse exception " + e, 16);
            parsed = Calendar.getInstance().getTime();       // best we can do, timestamp got mangled
        }
        this.date = parsed;
        this.temperature = temperature;
        this.lowTemperature = lowTemperature;
        this.code = code;
        this.daytime = daytime;
        this.text = text;
    }

    /**
     * daytime and text get the same defaults as the no-argument constructor.
     */
    public ForecastData(Date date, double temperature, double lowTemperature, int code) {
        this.date = date;
        this.temperature = temperature;
        this.lowTemperature = lowTemperature;
        this.code = code;
        daytime = true;
        text = "";
    }
}
