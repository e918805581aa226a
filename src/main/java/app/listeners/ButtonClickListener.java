/*
 * On each click, posts message 1 with the controller's dialog to the controller's handler, which
 * handles it later on its own thread.
 */
package app.listeners;

import android.view.View;

public final class ButtonClickListener
	implements View.OnClickListener
{

	public final DialogController host;
	
	public ButtonClickListener(DialogController controller)
	{
		host = controller;
	}
	
	@Override
	public void onClick(View clicked)
	{
		host.handler.obtainMessage(1, host.dialog).sendToTarget();
	}
}
