/*
 * A one-method type, so a lambda can serve as the key handler.
 */
package app.keys;

import android.view.KeyEvent;

// Takes a key event; true when handled.
public interface KeyEventCallback {
	boolean onKeyEvent(KeyEvent event);
}
