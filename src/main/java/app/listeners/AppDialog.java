/*
 * Leaves key handling to subclasses; the boolean reports whether the key was consumed.
 */
package app.listeners;

import android.view.KeyEvent;

// A dialog that takes key events (KeyEventDispatcher).
public abstract class AppDialog {
	public abstract boolean dispatchKey(KeyEvent event);
}
