/*
 * Saves three text fields to preferences when a dialog button is clicked, then closes the dialog
 * through the owner. Mode 0 stores thermostat API, access and refresh values and passes false to
 * closeDialog. Any other mode stores the outlet URL, user and password, replaces HttpClient's auth
 * cache with an empty map, and passes true.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

public final class CredentialsClickListener implements View.OnClickListener {
    public final BaseActivity owner;
    public final Dialog dialog;
    public final EditText first;
    public final EditText second;
    public final EditText third;
    public final int mode;

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                Prefs.putString("thermostat:ecobee_api", first.getText().toString());
                Prefs.putString("thermostat:ecobee_access", second.getText().toString());
                Prefs.putString("thermostat:ecobee_refresh", third.getText().toString());
                owner.closeDialog(dialog, false);
                break;

            default:
                Prefs.putString("outlets:x10_url", first.getText().toString());
                Prefs.putString("outlets:x10_user", second.getText().toString());
                Prefs.putString("outlets:x10_pwd", third.getText().toString());
                // A fresh empty map drops every auth entry cached before these credentials were
                // saved.
                HttpClient.authCache = new HashMap< >();
                owner.closeDialog(dialog, true);
        }
    }

    public CredentialsClickListener(final BaseActivity owner, final EditText first, final EditText second,
                             final EditText third, final Dialog dialog, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.dialog = dialog;
    }
}
