/*
 * Maps the checked radio button to a numeric source on the current WeatherData and redraws the
 * dialog for the selected location. That object is changed in place, whether it is a saved
 * location or defaultWeather.
 */
package app.athome;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.fendavio.athome.R;

public final class WeatherSourceCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final BaseActivity settings;
    public final Dialog dialog;

    public WeatherSourceCheckListener(BaseActivity settings, Dialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        WeatherData wd = settings.currentWeather;
        // weather_noaa gives 2, weather_open gives 1, and any other id gives 0.
        if (checkedId == R.id.weather_noaa)
            wd.source = 2;
        else if (checkedId == R.id.weather_open)
            wd.source = 1;
        else
            wd.source = 0;
        settings.showWeather(settings.selectedIndex, dialog);
    }
}
