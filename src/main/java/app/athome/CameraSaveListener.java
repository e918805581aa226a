/*
 * Saves the camera dialog. It stores the cycle and wait settings, builds a CameraView from the
 * form, then edits the pager adapter's list according to the owner's cameraIndex and the delete
 * box. The whole list is then written as a JSON array under "camera:cameras" and the dialog is
 * closed. The list is changed before serialisation, so the stored array includes the edit just
 * made.
 */
package app.athome;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import app.listeners.LogUtil;

public final class CameraSaveListener implements View.OnClickListener {
    public final BaseActivity owner;
    public final CheckBox cycleBox;
    public final EditText waitField;
    public final EditText nameField;
    public final EditText urlField;
    public final CheckBox restartBox;
    public final EditText delayField;
    public final CheckBox deleteBox;
    public final Dialog dialog;

    public CameraSaveListener(BaseActivity baseActivity, CheckBox checkBox, EditText editText, EditText editText2, EditText editText3, CheckBox checkBox2, EditText editText4, CheckBox checkBox3, Dialog dialog) {
        this.owner = baseActivity;
        this.cycleBox = checkBox;
        this.waitField = editText;
        this.nameField = editText2;
        this.urlField = editText3;
        this.restartBox = checkBox2;
        this.delayField = editText4;
        this.deleteBox = checkBox3;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Prefs.putBoolean("camera:cycle", this.cycleBox.isChecked());
        Prefs.putInt("camera:wait", AppUtil.parseInt(this.waitField.getText().toString()));

        // An empty or non-numeric delay is 0 (no buffering timeout), as for the wait above.
        int delay = AppUtil.parseInt(this.delayField.getText().toString());
        CameraManager cameraManager = this.owner.activity.cameraManager;
        int position = this.owner.cameraIndex;
        CameraView cameraView = new CameraView(this.nameField.getText().toString(), this.urlField.getText().toString(), this.restartBox.isChecked(), delay);
        boolean isDeleting = this.deleteBox.isChecked();
        CameraPagerAdapter pagerAdapter = cameraManager.adapter;
        // An index at or past the page count means a new camera, so it is appended and the delete
        // box is ignored.
        if (position >= pagerAdapter.getCount()) {
            pagerAdapter.views.add(cameraView);
            // Notifies the pager's own observer under the adapter lock and then every registered
            // observer, so the pager picks up the extra page.
            synchronized (pagerAdapter) {
                DataSetObserver observer = pagerAdapter.mViewPagerObserver;
                if (observer != null) {
                    observer.onChanged();
                }
            }
            pagerAdapter.mObservable.notifyChanged();
        } else if (isDeleting) {
            pagerAdapter.views.remove(position);
            pagerAdapter.notifyDataSetChanged();
        } else {
            // Replacing keeps the page count the same, so no change notification is sent here.
            pagerAdapter.views.set(position, cameraView);
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CameraView camera = (CameraView) pagerAdapter.views.get(i);
            String str = camera.name + ": to_json";
            JSONObject json = new JSONObject();
            // If a put fails, the error is logged and the partly filled object is still added, so
            // the array keeps one entry per camera.
            try {
                json.put("name", camera.name);
                json.put("url", camera.url);
                json.put("restart", camera.restart);
                json.put("delay", camera.timeoutSeconds);
            } catch (Exception e) {
                LogUtil.logError("to_json put error - ", e, 64);
            }
            AppUtil.log(str + " => " + json.toString(), 64);
            array.put(json);
        }

        Prefs.putJson(array, "camera:cameras");
        this.owner.closeDialog(this.dialog, true);
    }
}
