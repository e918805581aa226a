/*
 * Click handler for two dialogs, chosen by the order of the constructor arguments. For the alert
 * dialog, a checked box acknowledges the newest egauge alert: it records that alert's timestamp,
 * empties the alert list, saves the timestamp into the shared config JSON and the stored
 * preferences, and refreshes the alerts menu icon. For the weather location dialog, it copies the
 * text fields into the host's current weather entry. It then appends, replaces or removes that
 * entry in the WeatherStore location list, keeping the other entries' link indexes pointing at the
 * same entries, and saves the air quality settings.
 */
package app.athome;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class DialogButtonListener2
        implements View.OnClickListener
{

    // 0 - egauge alert dialog, 1 - weather location dialog
    public final int type;
    public final BaseActivity host;
    public final Dialog dialog;
    public final CheckBox checkBox;

    /**
     * Dialog before checkbox builds the weather location handler (type 1); checkbox before dialog
     * builds the alert handler (type 0).
     */
    public DialogButtonListener2(BaseActivity host, Dialog dialog, CheckBox checkBox) {
        type = 1;
        this.host = host;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    public DialogButtonListener2(BaseActivity host, CheckBox checkBox, Dialog dialog) {
        type = 0;
        this.host = host;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        switch (type) {
            case 0:
                if (checkBox.isChecked()) {
                    MainActivity activity = host.activity;
                    Egauge egauge = activity.egauge;
                    // Labelled so a JSON error can leave the block early, skipping the write to
                    // SharedPreferences while the menu update and dialog close below still run.
                    acknowledge: {
                        if (egauge != null) {
                            AppUtil.log("egauge: acknowledge newest alert", 8);
                            // With an empty list the timestamp keeps its old value, yet that value
                            // is still saved below.
                            if (egauge.alerts.size() > 0) {
                                // alerts are kept newest first
                                egauge.alertTimestamp = egauge.alerts.get(0).timestamp;
                            }
                            egauge.alerts = new ArrayList<>();
                            View v = egauge.view;
                            if (v != null)
                                egauge.updateView(v);
                            long ts = egauge.alertTimestamp;
                            // store the timestamp in the config JSON, inside its section if it has one
                            try {
                                String section = Prefs.sectionName("egauge:ts");
                                if (section == null) {
                                    Prefs.config.put(Prefs.keyName("egauge:ts"), ts);
                                } else {
                                    JSONObject obj = Prefs.section("egauge:ts");
                                    obj.put(Prefs.keyName("egauge:ts"), ts);
                                    Prefs.config.put(section, obj);
                                }
                            } catch (Exception e) {
                                AppUtil.logError("Preferences JSON put error:egauge:ts=" + ts + " - " + e);
                                break acknowledge;
                            }
                            // The whole config object is serialised and stored under a single
                            // config key, and commit writes it synchronously.
                            SharedPreferences.Editor editor = Prefs.preferences.edit();
                            editor.putString("config", AppUtil.jsonToString(Prefs.config));
                            editor.commit();
                        }
                    }
                    Egauge current = activity.egauge;
                    // The alert icon shows only while the current egauge still has alerts;
                    // otherwise the menu item gets 0.
                    activity.setMenuItem(R.id.action_alerts,
                            current != null && current.alerts.size() > 0 ? R.drawable.alert : 0);
                }
                // The dialog closes with a false flag whether or not the box was checked.
                host.closeDialog(dialog, false);
                return;
            default:
                {
                    EditText et = (EditText) dialog.findViewById(R.id.weather_name);
                    // The weather_id field fills station and the weather_key field fills zone.
                    host.currentWeather.name = et.getText().toString();
                    et = (EditText) dialog.findViewById(R.id.weather_id);
                    host.currentWeather.station = et.getText().toString();
                    et = (EditText) dialog.findViewById(R.id.weather_key);
                    host.currentWeather.zone = et.getText().toString();
                    MainActivity activity = host.activity;
                    WeatherStore ws = activity.weatherStore;
                    WeatherData location = host.currentWeather;
                    int index = host.selectedIndex;
                    boolean remove = checkBox.isChecked();
                    ArrayList list = ws.locations;
                    // An index at or past the list end means a new entry, which is appended; the
                    // remove checkbox is not consulted in that case.
                    if (index >= list.size()) {
                        ws.locations.add(location);
                        ws.save();
                    } else {
                        // Example: removing index 1 from four entries turns a link of 1 into -1
                        // and a link of 3 into 2, and leaves a link of 0 as it is.
                        if (remove) {
                            // drop links to the removed entry before removing it
                            for (int i = 0; i < list.size(); i++) {
                                WeatherData wl = (WeatherData) list.get(i);
                                if (wl.linkIndex == index) {
                                    wl.linkIndex = -1;
                                    list.set(i, wl);
                                } else if (wl.linkIndex > index) {
                                    wl.linkIndex--;
                                }
                            }
                            // Entries after index shift down by one when this one is removed,
                            // and so do the links to them.
                            list.remove(index);
                        } else {
                            list.set(index, location);
                        }
                        ws.save();
                    }
                    et = (EditText) dialog.findViewById(R.id.weather_aqi_key);
                    activity.weatherStore.aqiKey = et.getText().toString();
                    Prefs.putString("weather:aqi_key", activity.weatherStore.aqiKey);
                    // The air quality type saved is the host's aqiTypes entry at aqiTypeIndex.
                    Prefs.putString("weather:aqi_type", host.aqiTypes[host.aqiTypeIndex]);
                    host.closeDialog(dialog, true);
                    return;
                }
        }
    }
}
