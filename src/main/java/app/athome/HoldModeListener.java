package app.athome;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.fendavio.athome.R;

/**
 * Turns a radio selection into a hold mode and passes it to BaseActivity.setHoldMode together with
 * the dialog.
 */
public final class HoldModeListener implements RadioGroup.OnCheckedChangeListener {
    public final BaseActivity owner;
    public final RadioGroup typeGroup;
    public final Dialog dialog;

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int selectedId) {
        // Mode 2 depends on typeGroup's current checked button, which is read separately from the
        // id that triggered this callback.
        int checkedId = this.typeGroup.getCheckedRadioButtonId();
        // hold mode: 1 = normal, 2 = normal with temporary hold, 3 = vacation, 0 = otherwise
        BaseActivity.setHoldMode(selectedId != R.id.hold_normal ? selectedId != R.id.hold_vacation ? 0 : 3
                : checkedId == R.id.hold_temporary ? 2 : 1, this.dialog);
    }

    public HoldModeListener(BaseActivity baseActivity, RadioGroup radioGroup, Dialog dialog) {
        this.owner = baseActivity;
        this.typeGroup = radioGroup;
        this.dialog = dialog;
    }
}
