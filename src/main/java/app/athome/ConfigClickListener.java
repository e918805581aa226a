/*
 * Handles the configuration dialog's buttons. Both modes store the entered URL under
 * "general:config_url" and pass it to the activity's configRequest. Mode 0 sends the exported
 * preferences as "save" and closes the dialog at once. Any other mode shows the dialog's progress
 * bar and requests "load" with no data, leaving the dialog open.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendavio.athome.R;

public final class ConfigClickListener implements View.OnClickListener {
    public final int mode; // 0 = save, 1 = load
    public final BaseActivity owner;
    public final TextView urlField;
    public final Dialog dialog;

    public ConfigClickListener(BaseActivity baseActivity, TextView textView, Dialog dialog, int mode) {
        this.mode = mode;
        this.owner = baseActivity;
        this.urlField = textView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String url;

        switch (this.mode) {
            case 0:
                url = this.urlField.getText().toString();
                Prefs.putString("general:config_url", this.urlField.getText().toString());
                this.owner.activity.configRequest(url, "save", Prefs.export(), this.dialog);
                this.owner.closeDialog(this.dialog, false);
                return;

            // Every mode other than 0 lands here, not only mode 1.
            default:
                url = this.urlField.getText().toString();
                Prefs.putString("general:config_url", this.urlField.getText().toString());
                ((ProgressBar) this.dialog.findViewById(R.id.config_heli)).setVisibility(0);
                this.owner.activity.configRequest(url, "load", null, this.dialog);
                return;
        }
    }
}
