/*
 * Serves two dialogs, and the constructor used decides which. In mode 0 a click builds a location
 * query from the text fields and the owner's selected state, then starts a WeatherStationSearch
 * thread that reports back through a UiTask with code 18. In mode 1 it saves the TP-Link cloud
 * flag, user and password to preferences and closes the dialog. The loosely typed checkBox and
 * dialog fields let both constructors fill the same set of fields.
 */
package app.athome;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavio.athome.MainActivity;

import app.ui.UiTask;
import app.workers.WeatherStationSearch;

public final class WeatherSearchListener implements View.OnClickListener {
    public final BaseActivity owner;

    public final EditText locationField;
    public final EditText keyField;
    /**
     * Holds a CheckBox only in mode 1. Mode 0 stores an EditText here.
     */
    public final TextView checkBox;
    /**
     * Holds a Dialog in mode 1 and an EditText in mode 0. KeyEvent.Callback is a type that both
     * share.
     */
    public final KeyEvent.Callback dialog;
    public final int mode;

    @Override
    public final void onClick(final View view) {
        switch (mode) {
        case 0:
            final String location = locationField.getText().toString();
            // The first stateNames entry means no state.
            final String state = owner.selectedState.equals(owner.stateNames[0]) ? "" : owner.selectedState;
            String key = keyField.getText().toString();
            String query;
            
            // With a comma, the text is split at the first one and a double comma is put in its
            // place, so "Springfield,IL" becomes "Springfield,,IL" and the state picker is
            // ignored. Without a comma, "Springfield" with state IL gives "Springfield,IL,US", and
            // with no state gives "Springfield,,US".
            int index = location.indexOf(",");
            if (index >= 0) {
            	query = location.substring(0, index) + ",," + location.substring(index + 1);
            } else {
            	query = location + ',' + state + ',' + "US";
            }
            AppUtil.log("weather: search for " + query, 16);
            
            UiTask callback = new UiTask(18, this);
            
            MainActivity main = owner.activity;
        	// The search runs on a new thread, so the click handler returns at once.
        	new Thread(new WeatherStationSearch(main, query, key, callback, 2)).start();
        	break;
            
        default:
        	// This cast holds because only the mode 1 constructor sets mode 1, and it stores a
        	// real CheckBox.
        	Prefs.putBoolean("outlets:tplink_cloud", ((CheckBox)checkBox).isChecked());
            Prefs.putString("outlets:tplink_user", locationField.getText().toString());
            Prefs.putString("outlets:tplink_pwd", keyField.getText().toString());
            owner.closeDialog((Dialog) dialog, true);
            break;
        }
    }

    //
    // used by Outlets Dialog
    //
    
    public WeatherSearchListener(final BaseActivity owner, final CheckBox chk, final EditText field,
                          final EditText et, final Dialog dlog) {
    	this.mode = 1;
        this.owner = owner;
        this.checkBox = chk;
        this.locationField = field;
        this.keyField = et;
        this.dialog = dlog;
    }

    //
    // used by Weather location selection
    //
    
    public WeatherSearchListener(final BaseActivity owner, final EditText field, final EditText et,
                          final EditText chk, final EditText dlog) {
    	this.mode = 0;
        this.owner = owner;
        this.locationField = field;
        this.keyField = et;
        this.checkBox = chk;			// unused
        this.dialog = dlog;
    }
}
