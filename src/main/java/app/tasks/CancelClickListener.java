/*
 * A click on any view wired to this listener dismisses the dialog it was built with. The click
 * touches no other state.
 */
package app.tasks;

import android.app.Dialog;
import android.view.View;

/** id 2: closes the image-info dialog without changes. */
public final class CancelClickListener implements View.OnClickListener {
	public final Object owner;
	public final Dialog dialog;
	public final int id;

	public CancelClickListener(Object owner, Dialog dialog, int id) {
		this.owner = owner;
		this.dialog = dialog;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
