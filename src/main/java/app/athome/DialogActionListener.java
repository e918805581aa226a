/*
 * Handles the OK button of two dialogs, chosen by mode. For an image, it applies the enabled flag
 * and, when the title changed, starts a ResolveTask thread and updates the title in memory and on
 * screen. It starts a removal thread when delete is checked, then refreshes the management grid
 * and dismisses the dialog. For settings, it writes preferences and closes through the owning
 * BaseActivity.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

import common.ViewHost;
import app.resolve.ResolveTask;
import slideshow.ImageItem;
import slideshow.MgmtContext;
import app.tasks.UiTaskRunnable;

/**
 * mode comes from the constructor: 0 is the settings dialog owned by a BaseActivity, and 1 edits
 * an ImageItem for a MgmtContext. The field types and casts depend on it.
 */
public final class DialogActionListener implements View.OnClickListener {
    public final int mode;
    public final ViewHost owner;
    public final TextView textField;
    /**
     * target is a TextView in mode 0 and the ImageItem in mode 1. extra is a TextView in mode 0
     * and, in mode 1, the title shown when the dialog opened.
     */
    public final Object target;
    public final Object extra;
    /**
     * In mode 1 this box carries the image's enabled state.
     */
    public final CheckBox debugBox;
    public final CheckBox deleteBox;
    public final Dialog dialog;

    public DialogActionListener(BaseActivity baseActivity, TextView textView, TextView textView2, TextView textView3, CheckBox checkBox, CheckBox checkBox2, Dialog dialog) {
        this.mode = 0;
        this.owner = baseActivity;
        this.textField = textView;
        this.target = textView2;
        this.extra = textView3;
        this.debugBox = checkBox;
        this.deleteBox = checkBox2;
        this.dialog = dialog;
    }

    public DialogActionListener(MgmtContext mgmtContext, ImageItem imageInfo, CheckBox checkBox, TextView textView, String str, CheckBox checkBox2, Dialog dialog) {
        this.mode = 1;
        this.owner = mgmtContext;
        this.target = imageInfo;
        this.debugBox = checkBox;
        this.textField = textView;
        this.extra = str;
        this.deleteBox = checkBox2;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View _view) {
        // Any mode other than 0 takes the image branch; the constructors only set 0 or 1.
        if (this.mode != 0) {
            Dialog dialog;
            ImageItem imageInfo = (ImageItem) this.target;
            imageInfo.enabled = this.debugBox.isChecked();
            String newTitle = this.textField.getText().toString();
            // Comparing with the title from when the dialog opened avoids a server request when
            // the text is unchanged.
            if (!((String) this.extra).equals(newTitle)) {
                ViewHost owner = ((MgmtContext) this.owner).context;
                AppUtil.log(imageInfo.name + ": set new title - " + newTitle, 4);
                // ResolveTask gets the new title directly, so it does not depend on the local
                // update that follows the thread start.
                new Thread(new ResolveTask(owner, imageInfo, newTitle, 3)).start();
                imageInfo.title = newTitle;
                ((TextView) owner.findViewById(R.id.mgmt_title)).setText(newTitle);
            }
            // Delete is checked independently of the title, so one click can start both a rename
            // and a removal.
            if (this.deleteBox.isChecked()) {
                ImageMgmt imageMgmt = ((MgmtContext) this.owner).context;
                AppUtil.log(imageInfo.name + ":remove from server", 4);
                // UiTaskRunnable task 17 runs here on a plain worker thread, not on the UI thread.
                new Thread(new UiTaskRunnable(17, imageMgmt, imageInfo)).start();
            }
            ((MgmtContext) this.owner).context.gridAdapter.notifyDataSetChanged();
            dialog = this.dialog;
            dialog.dismiss();
            return;
        }
        // Mode 0 stores the battery level, log URI and email, and debug as 0 or 1. logPaused is set
        // only in memory.
        Prefs.putInt("outlets:batt_level", AppUtil.parseInt(this.textField.getText().toString()));
        Prefs.putString("log:uri", ((TextView) this.target).getText().toString());
        Prefs.putString("log:email", ((TextView) this.extra).getText().toString());
        Prefs.putInt("debug", this.debugBox.isChecked() ? 1 : 0);
        AppUtil.logPaused = this.deleteBox.isChecked();
        ((BaseActivity) this.owner).closeDialog(this.dialog, true);
    }
}
