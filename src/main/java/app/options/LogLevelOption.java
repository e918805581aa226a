/*
 * Pairs a dialog view id with a log mask bit. The constructor leaves checkBox null, so it has to
 * be set before anything uses it.
 */
package app.options;

import android.widget.CheckBox;

/** One checkbox of the log-level dialog and the log mask bit it stands for. */
public final class LogLevelOption {
	public CheckBox checkBox;
	public final int viewId;
	public final int mask;

	public LogLevelOption(int viewId, int mask) {
		this.viewId = viewId;
		this.mask = mask;
	}
}
