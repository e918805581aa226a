/*
 * Serves several main-screen controls, with the action fixed at construction. Action 0 toggles the
 * display. Action 1 swaps the log view back out for the scroll view, and 2 does the same after
 * clearing the log length and wrap flag. Any other value opens the log-level dialog, where each
 * LogLevelOption gets its checkbox and starting state from AppUtil.logLevel, and the OK button
 * goes to DialogButtonListener mode 9.
 */
package app.athome;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import app.options.LogLevelOption;

public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                AppUtil.log("title clicked");
                this.activity.display_toggle(null);
                return;

            case 1:
                // The scroll view replaces the log view.
                this.activity.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.log_view).setVisibility(View.GONE);
                return;

            case 2:
                AppUtil.logLength = 0;
                AppUtil.logWrapped = false;
                this.activity.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.log_view).setVisibility(View.GONE);
                AppUtil.logLength = 0;
                AppUtil.logWrapped = false;
                return;

            default:
                AppUtil.log("start log config popup");
                BaseActivity base = this.activity.baseActivity;
                Dialog dialog = base.createDialog(R.layout.bar_log_cfg);
                for (LogLevelOption option : base.logOptions) {
                    // The checkbox is stored on the option in base.logOptions, so later code can
                    // reach it through the same list.
                    option.checkBox = (CheckBox) dialog.findViewById(option.viewId);
                    // A box is checked when any bit of its mask is set in the level. Mask 4 with
                    // level 6 gives 4, so the box is checked; with level 3 it gives 0.
                    option.checkBox.setChecked((option.mask & AppUtil.logLevel) != 0);
                }
                ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new DialogButtonListener(9, dialog, base));
                return;
        }
    }
}
