/*
 * Handles a settings dialog button by reading one text field. Mode 0 closes the dialog and starts
 * a thread running UiTaskRunnable with code 9 and the text. Any other mode registers the text as a
 * group key with an empty value, saves settings and closes the dialog.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.tasks.UiTaskRunnable;

public final class SettingsClickListener implements View.OnClickListener {
    public final EditText input;
    public final BaseActivity owner;
    public final Dialog dialog;
    public final int mode;

    @Override
    public final void onClick(final View view) {
    	String s;
    	
    	switch (mode) {
    	case 0:
            s = input.getText().toString();
            // The text is read before the dialog closes, while the field is still attached.
            owner.closeDialog(dialog, false);
            new Thread(new UiTaskRunnable(9, owner, s)).start();
            break;
            
    	default:
    		s = input.getText().toString();
            AppUtil.groups.remove(s);		// reset value
            AppUtil.groups.put(s, "");
            AppUtil.saveSettings();
    		owner.closeDialog(dialog, true);
            break;
    	}
	}
    
    public SettingsClickListener(final BaseActivity owner, final EditText input,
    		final Dialog dialog, final int mode) {
        this.mode = mode;
    	this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }
}
