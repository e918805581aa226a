/*
 * A plain holder of mutable public fields. All are null until its users assign them, and it has no
 * behavior of its own.
 */
package app.listeners;

import android.os.Handler;
import android.widget.Button;

// The buttons, dialog and handler of an alert dialog (ButtonClickListener).
public class DialogController {
	public Button positiveButton;
	public Button negativeButton;
	public Button neutralButton;
	public AppDialog dialog;
	public Handler handler;
}
