/*
 * Adapts KeyEventCallback to an AppDialog, passing each key event to its dispatchKey and returning
 * that result.
 */
package app.listeners;

import android.view.KeyEvent;

import app.keys.KeyEventCallback;

public final class KeyEventDispatcher
	implements KeyEventCallback
{
	public final AppDialog target;
	
	public KeyEventDispatcher(AppDialog activity_target)
	{
		target = activity_target;
	}
	
	@Override
	public final boolean onKeyEvent(KeyEvent event)
	{
		return target.dispatchKey(event);
	}
}
