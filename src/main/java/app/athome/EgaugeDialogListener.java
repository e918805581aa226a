/*
 * Click handler for two dialogs, chosen by which constructor built it. The settings form stores
 * the display mode, clock width, URL, user, password and maximum wattage as preferences, empties
 * the HTTP auth cache and closes through the host. The number picker form turns the picked value
 * into a string and hands it to a UiTaskRunnable on a new thread.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.fendavio.athome.R;

import app.tasks.UiTaskRunnable;

import java.util.Calendar;
import java.util.HashMap;

public final class EgaugeDialogListener
        implements View.OnClickListener {

    // 0 - egauge settings dialog, 1 - number picker dialog
    public final int type;
    public final BaseActivity host;
    public final View firstField;
    public final Dialog dialog;
    public final RadioGroup radioGroup;
    public final View urlField;
    public final Object userField;
    public final Object passwordField;
    public final Object maxWattField;

    /**
     * The constructor taking a NumberPicker builds the picker handler (type 1); its other
     * arguments are stored, but onClick reads only the picker and the dialog. The EditText
     * constructor builds the settings handler (type 0).
     */
    public EgaugeDialogListener(BaseActivity host, NumberPicker firstField, Dialog dialog,
                         RadioGroup radioGroup, RadioGroup urlField, Thermostat userField,
                         ClockSettings passwordField, Calendar maxWattField) {
        type = 1;
        this.host = host;
        this.firstField = firstField;
        this.dialog = dialog;
        this.radioGroup = radioGroup;
        this.urlField = urlField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.maxWattField = maxWattField;
    }

    public EgaugeDialogListener(BaseActivity host, RadioGroup showGroup, EditText widthText, EditText urlText, EditText userText,
                         EditText passwordText, EditText maxWattText, Dialog dialog) {
        type = 0;
        this.host = host;
        radioGroup = showGroup;
        firstField = widthText;
        urlField = urlText;
        userField = userText;
        passwordField = passwordText;
        maxWattField = maxWattText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String url;
        String user;
        String password;

        switch (type) {
            case 0:
                // The clock flag is true only when the egauge_clock radio button is the checked
                // one.
                Prefs.putBoolean("egauge:clock", radioGroup.getCheckedRadioButtonId() == R.id.egauge_clock);
                Prefs.putInt("egauge:clock_width", AppUtil.parseInt(((EditText) firstField).getText().toString()));

                url =  ((EditText) urlField).getText().toString();
                Prefs.putString("egauge:url", url);

                user = ((EditText) userField).getText().toString();
                Prefs.putString("egauge:user", user);

                password = ((EditText) passwordField).getText().toString();
                Prefs.putString("egauge:pwd", password);

                Prefs.putInt("egauge:max_watt", AppUtil.parseInt(((EditText) maxWattField).getText().toString()));

                // An empty map replaces the cache once the new URL and credentials are stored, so
                // nothing cached before the change is kept.
                HttpClient.authCache = new HashMap<>();

                host.closeDialog(dialog, true);
                return;
            default:
                {
                    // Appending a zero multiplies the value by ten as text: a picked 5 becomes
                    // "50".
                    String value = ((NumberPicker) firstField).getValue() + "0";
                    // This path dismisses the dialog directly instead of going through the host's
                    // closeDialog.
                    dialog.dismiss();
                    new Thread(new UiTaskRunnable(12, this, value)).start();
                    return;
                }
        }
    }
}
