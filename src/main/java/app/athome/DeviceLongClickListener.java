/*
 * On a long press, opens a device dialog filled from the DeviceItem held in the pressed view's
 * tag. It shows the name, online state, type label and code, plus a hold checkbox and a group
 * spinner. The group choices are kept in the base activity's groupNames and groupIndex, which the
 * spinner listener (mode 3) shares. The OK button gets a ClickHandler (mode 1) with the item, hold
 * box and dialog.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavio.athome.R;

import app.listeners.ClickHandler;

import java.util.ArrayList;
import java.util.Set;

public final class DeviceLongClickListener implements View.OnLongClickListener {
    public final DevicePanel holder;

    public DeviceLongClickListener(DevicePanel devicePanel) {
        this.holder = devicePanel;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The tag must be a DeviceItem; any other tag fails the cast.
        DeviceItem item = (DeviceItem) v.getTag();
        BaseActivity base = this.holder.context.baseActivity;
        Dialog dialog = base.createDialog(R.layout.bar_device);
        ((TextView) dialog.findViewById(R.id.device_name)).setText(item.name);
        ((TextView) dialog.findViewById(R.id.device_status)).setText(item.online ? "online" : "offline");
        TextView textView = (TextView) dialog.findViewById(R.id.device_type);
        // Only type codes 1 to 3 have labels; any other code shows "?".
        switch (item.type) {
            case 1:
                textView.setText("X10");
                break;
            case 2:
                textView.setText("TpLink");
                break;
            case 3:
                textView.setText("Wemo");
                break;
            default:
                textView.setText("?");
                break;
        }
        ((TextView) dialog.findViewById(R.id.device_code)).setText(item.getCode());
        CheckBox heldBox = (CheckBox) dialog.findViewById(R.id.device_hold);
        // An offline device's hold box is disabled, and its checked state is not set from the
        // item.
        if (!item.online) {
            heldBox.setEnabled(false);
        } else {
            heldBox.setEnabled(true);
            heldBox.setChecked(item.held);
        }
        // The list is rebuilt on every open with "- none -" at index 0, so each group sits one
        // past its place in the key set. With keys kitchen and hall and item group hall,
        // groupIndex becomes 2; with no match it stays 0.
        base.groupNames = new ArrayList<>();
        base.groupIndex = 0;
        base.groupNames.add("- none -");
        int itemIndex = 0;
        for (String group : (Set<String>) AppUtil.groups.keySet()) {
            itemIndex++;
            base.groupNames.add(group);
            if (group.equals(item.group)) {
                base.groupIndex = itemIndex;
            }
        }
        Spinner spinner = (Spinner) dialog.findViewById(R.id.device_group);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(base.activity, R.layout.text_spinner, base.groupNames);
        adapter.setDropDownViewResource(R.layout.text_spinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(base.groupIndex);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(base, 3));
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new ClickHandler(base, item, heldBox, dialog, 1));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
