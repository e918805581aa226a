/*
 * Fills the camera edit fields when an entry is picked in the camera spinner. The position is
 * stored as the owner's cameraIndex, which CameraSaveListener later reads to choose between
 * append, delete and replace. The matching CameraView comes from the camera manager's pager
 * adapter, or is the owner's defaultCamera when the position lies past the adapter's last page.
 */
package app.athome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

public final class CameraItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final BaseActivity owner;
    public final EditText nameField;
    public final EditText urlField;
    public final EditText delayField;
    public final CheckBox restartBox;

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.owner.cameraIndex = position;
        CameraPagerAdapter cameraPagerAdapter = this.owner.activity.cameraManager.adapter;
        // With three cameras, positions 0 to 2 select a view and position 3 yields null, so the
        // form shows the defaults for a new entry.
        this.owner.camera = position >= cameraPagerAdapter.getCount() ? null : (CameraView) cameraPagerAdapter.views.get(position);

        if (this.owner.camera == null) {
            this.owner.camera = this.owner.defaultCamera;
        }

        this.nameField.setText(this.owner.camera.name);
        this.urlField.setText(this.owner.camera.url);
        // The delay goes out as a decimal string, which CameraSaveListener parses back with
        // AppUtil.parseInt.
        this.delayField.setText(Integer.toString(this.owner.camera.timeoutSeconds));
        this.restartBox.setChecked(this.owner.camera.restart);
    }

    public CameraItemSelectedListener(BaseActivity baseActivity, EditText editText, EditText editText2, EditText editText3, CheckBox checkBox) {
        this.owner = baseActivity;
        this.nameField = editText;
        this.urlField = editText2;
        this.delayField = editText3;
        this.restartBox = checkBox;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
