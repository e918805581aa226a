/*
 * Long-press handler that opens a modal info dialog for one ImageItem, showing its name, selection
 * flag, type, size and title, and wires the Cancel and OK buttons to action listeners.
 */
package slideshow;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.athome.DialogActionListener;
import app.tasks.CancelClickListener;

import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

final public class ImageLongClickListener implements View.OnLongClickListener
{
	public final ImageMgmt          mgmt ;
	public final ImageItem          item ;

	public ImageLongClickListener(ImageMgmt mgmt, ImageItem item)
	{
		super() ;

		this.mgmt = mgmt ;
		this.item = item ;
	}
	
	@Override
	public final boolean onLongClick(View view)
	{
	/*
	 * Generate a dialog with information on the associated image.
	 */
		MgmtContext mc = mgmt.mgmtContext ;
		// The dialog is built on the ImageMgmt held by the MgmtContext, not on the MgmtContext
		// itself.
		Dialog dialog = new Dialog(mc.context, R.style.AlertDialogCustom) ;
		dialog.setContentView(R.layout.ss_bar_info) ;
		// A stray tap outside the dialog does not close it and discard the user's edits.
		dialog.setCanceledOnTouchOutside(false) ;

		TextView tv = (TextView) dialog.findViewById(R.id.info_name) ;
		tv.setText(item.name);

		CheckBox cb = (CheckBox) dialog.findViewById(R.id.info_selected) ;
		cb.setChecked(item.enabled);

		cb = (CheckBox) dialog.findViewById(R.id.info_delete) ;
		cb.setChecked(false);

		tv = (TextView) dialog.findViewById(R.id.info_type);
		// Type 0 shows as local; every other value shows as remote.
		tv.setText(item.type == 0 ? "local" : "remote");

		tv = (TextView) dialog.findViewById(R.id.info_width);
		tv.setText(String.valueOf(item.width));

		tv = (TextView) dialog.findViewById(R.id.info_height) ;
		tv.setText(String.valueOf(item.height));

		// A null title is shown as empty, and this same string is handed to the OK listener as the
		// starting title.
		String title = "" ;
		if (item.title != null)   title = item.title ;

		tv = (TextView) dialog.findViewById(R.id.info_title) ;
		tv.setText(title);

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(mc, dialog, 2));

		Button okayButton = (Button) dialog.findViewById(R.id.ok);
		// The OK listener gets the selected and delete check boxes and the title view, so it reads
		// the user's edits when pressed.
		okayButton.setOnClickListener(new DialogActionListener(mc, item, (CheckBox)dialog.findViewById(R.id.info_selected),
				                                               tv, title, (CheckBox)dialog.findViewById(R.id.info_delete),
				                                               dialog));
		dialog.show();
		// Returning true consumes the long press so no ordinary click follows it.
		return true ;
	}
}
