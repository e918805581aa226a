/*
 * Deletes one group when the dialog's button is tapped. The name at owner.selectedIndex is dropped
 * from AppUtil.groups, its outlet entry in Prefs is blanked, settings are saved, and the dialog
 * closes in every case.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

/** Deletes the group selected in the groups dialog (owner.selectedIndex into groups). */
public final class GroupDeleteListener implements View.OnClickListener {
	public final BaseActivity owner;
	public final ArrayList<String> groups;
	public final Dialog dialog;
	public final int mode;

	public GroupDeleteListener(BaseActivity owner, ArrayList<String> groups, Dialog dialog, int mode) {
		this.owner = owner;
		this.groups = groups;
		this.dialog = dialog;
		this.mode = mode;
	}

	@Override
	public void onClick(View v) {
		// An index at or past the end of groups skips the delete, but the dialog is still closed
		// below.
		if (owner.selectedIndex < groups.size()) {
			String group = groups.get(owner.selectedIndex);
			AppUtil.groups.remove(group);
			// Stores an empty string under "outlets:group_<name>" instead of removing the key;
			// Prefs writes it to storage at once.
			Prefs.putString("outlets:group_" + group, "");
			AppUtil.saveSettings();
		}
		owner.closeDialog(dialog, true);
	}
}
