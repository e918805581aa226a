/*
 * Keeps the settings dialog in step with the location spinner. It stores the chosen position and
 * maps it to a saved WeatherData location, or to defaultWeather for a position at or past
 * weatherCount, then redraws the dialog.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public final class SettingsSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final BaseActivity settings;
    public final Dialog dialog;

    public SettingsSpinnerListener(BaseActivity settings, Dialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        settings.selectedIndex = position;
        // With weatherCount 2, positions 0 and 1 pick saved locations and position 2 picks
        // defaultWeather.
        settings.currentWeather = position < settings.weatherCount
                ? (WeatherData) settings.activity.weatherStore.locations.get(position)
                : settings.defaultWeather;
        settings.showWeather(settings.selectedIndex, dialog);
    }
}
