/*
 * On a tap, builds the log-line dialog: the line's text, a format toggle, a report button that
 * carries the whole log, and a cancel button. Each button gets its own listener built around the
 * host BaseActivity, so owner must be a MainActivity.
 */
package app.tasks;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import app.athome.AppUtil;
import app.athome.BaseActivity;
import app.athome.ConfigDialogListener;
import app.athome.DialogButtonListener;
import app.listeners.ClickHandler;

/** id 1: a tapped log line opens in a dialog with a JSON/RAW toggle and a bug report button. */
public final class LogItemClickListener implements AdapterView.OnItemClickListener {
	public final Object owner;
	public final int id;

	public LogItemClickListener(Object owner, int id) {
		this.owner = owner;
		this.id = id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		BaseActivity base = ((MainActivity) owner).baseActivity;
		// The tapped row's position is used directly as the log line index.
		String line = AppUtil.getLogLine(position);
		Dialog dialog = base.createDialog(R.layout.bar_log_text);
		TextView text = dialog.findViewById(R.id.log_text);
		text.setText(line);
		Button format = dialog.findViewById(R.id.log_format);
		format.setOnClickListener(new ClickHandler(base, format, text, line));
		// The report holds the whole log, oldest line first.
		String log = "";
		// Counting down from fullLineCount - 1 to 0 puts index 0 last, which means higher indices
		// hold older lines.
		for (int i = AppUtil.fullLineCount - 1; i >= 0; i--)
			log += AppUtil.getLogLine(i) + "\n";
		((Button) dialog.findViewById(R.id.log_report)).setOnClickListener(new ConfigDialogListener(base, dialog, log));
		((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new DialogButtonListener(4, dialog, base));
	}
}
