package app.listeners;

import android.view.View;
import android.widget.Button;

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
		Button btn1 = host.positiveButton;
		Button btn2 = host.negativeButton;
		Button btn3 = host.neutralButton;
		
		AppDialog activity = host.dialog;
		// Whichever button was clicked, message 1 is sent with the dialog as its obj.
		host.handler.obtainMessage(1, activity).sendToTarget();
	}
}
