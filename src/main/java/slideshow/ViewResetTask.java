package slideshow;

import android.view.View;

public final class ViewResetTask implements Runnable
{
	public final int                mode;
	public final SlideshowHost      host ;

	public ViewResetTask(SlideshowHost host, int type)
	{
	/*
	 * Save a reference to the SlideshowHost.
	 */
		this.mode = type ;
	    this.host = host ;
	}

	@Override
    public final void run()
	{
	/*
	 * Either hide both bars or reset both views.
	 */
		switch (mode)
		{
		case 0:
			host.bars[0].setVisibility(View.GONE);
			host.bars[0].setAlpha(0.0f);
			host.bars[1].setVisibility(View.GONE);
			host.bars[1].setAlpha(0.0f);
			break;

		default:
			SlideshowHost.resetView(host, 0);
			SlideshowHost.resetView(host, 1);
			break;

		}
	}
}
