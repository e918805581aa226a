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
	 * Hide both bars, make them neutral (2) or reload both image lists.
	 */
		switch (mode)
		{
		case 0:
			host.bars[0].setVisibility(View.GONE);
			host.bars[0].setAlpha(0.0f);
			host.bars[1].setVisibility(View.GONE);
			host.bars[1].setAlpha(0.0f);
			break;

		case 2:
			for (View bar : host.bars)
			{
				bar.setVisibility(View.GONE);
				bar.setTranslationX(0);
				bar.setTranslationY(0);
				bar.setAlpha(1.0f);
			}
			break;

		default:
			SlideshowHost.loadImageList(host, 0);
			SlideshowHost.loadImageList(host, 1);
			break;

		}
	}
}
