/*
 * Opens one of three outlet setup dialogs when its view is clicked, chosen by the option fixed at
 * construction: 0 shows HTML help text, 1 shows X10 fields and any other value shows TP-Link
 * fields. Each dialog is built by the activity's createDialog, pre-filled from Prefs keys under
 * "outlets:", and its OK button gets a listener that is handed the dialog and, for the settings
 * dialogs, the input views.
 */
package app.athome;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fendavio.athome.R;

public final class OutletDialogClickListener implements View.OnClickListener {
    /**
     * Only 0 and 1 are matched exactly; every other value, negatives included, falls to the
     * TP-Link branch.
     */
    public final int option;
    public final BaseActivity activity;

    public OutletDialogClickListener(final BaseActivity activity, final int option) {
        this.option = option;
        this.activity = activity;
    }

    /**
     * Html.fromHtml(String) is deprecated on newer Android versions, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onClick(final View v) {
        switch (option) {
            case 0:
                final Dialog dlgEcobeeHow = activity.createDialog(R.layout.bar_ecobee_how);
                TextView t = dlgEcobeeHow.findViewById(R.id.ecobee_ra_text);
                t.setText(Html.fromHtml(activity.activity.getString(R.string.ecobee_auth)));
                Button b = dlgEcobeeHow.findViewById(R.id.ok);
                b.setOnClickListener(new DialogButtonListener(3, dlgEcobeeHow ,activity));
                break;
            case 1:
                final Dialog dlgx10 = activity.createDialog(R.layout.bar_x10);
                EditText x10url = dlgx10.findViewById(R.id.x10_url);
                x10url.setText(Prefs.getString("outlets:x10_url"));
                EditText x10user = dlgx10.findViewById(R.id.x10_user);
                x10user.setText(Prefs.getString("outlets:x10_user"));
                EditText x10pwd = dlgx10.findViewById(R.id.x10_pwd);
                x10pwd.setText(Prefs.getString("outlets:x10_pwd"));
                Button x10ok = dlgx10.findViewById(R.id.ok);
                // The listener receives the field views themselves rather than their current text,
                // so edits made after the dialog opens stay reachable through it; the trailing 1
                // is the same as this case's option.
                x10ok.setOnClickListener(new CredentialsClickListener(activity, x10url, x10user, x10pwd, dlgx10, 1));
                break;
            default:
                final Dialog dlgTPLink = activity.createDialog(R.layout.bar_tplink);
                CheckBox tpcloud = dlgTPLink.findViewById(R.id.tplink_cloud);
                tpcloud.setChecked(Prefs.getBoolean("outlets:tplink_cloud"));
                EditText tpuser = dlgTPLink.findViewById(R.id.tplink_user);
                tpuser.setText(Prefs.getString("outlets:tplink_user"));
                EditText tppwd = dlgTPLink.findViewById(R.id.tplink_pwd);
                tppwd.setText(Prefs.getString("outlets:tplink_pwd"));
                Button b1 = dlgTPLink.findViewById(R.id.ok);
                b1.setOnClickListener(new WeatherSearchListener(activity, tpcloud, tpuser, tppwd, dlgTPLink));
                break;
        }
    }
}
