package slideshow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.tasks.UiTaskRunnable;

public final  class ThumbnailCallback implements BitmapCallback
{
	public final SlideshowHost      host ;
	public final String             key ;
	public final ImageView          imageView ;
	public final View               container ;
	public final ImageItem          item ;
	public final View               extraView ;

	public ThumbnailCallback(SlideshowHost host, String key, ImageView imageView, View container, ImageItem item, View extra)
	{
		this.host = host ;
		this.key = key ;
		this.imageView = imageView ;
		this.container = container ;
		this.item = item ;
		extraView = extra ;
	}
	
/*
 * Respond to onBitmapLoaded() events.  Notify the host, handle the bitmap on the
 * UI thread and, if the item is not the current image, remember its index.
 */
	@Override
	public final void onBitmapLoaded(Bitmap bmap)
	{
		// The host is notified with this key before the bitmap is handled.
		host.saver.runOnUi(key, 0);

		// bmap may be null. The task is posted to the UI thread because this method may run on
		// another thread.
		UiTaskRunnable task = new UiTaskRunnable(20, this, bmap) ;
		host.activity.runOnUiThread(task);

		int index = item.index ;
		ImageList images = host.images ;
		// Compares against the saved index of whichever source is active; currentIndex is updated
		// only when the item differs from it.
		int cur = (images.source == 0) ? images.localLast : images.remoteLast;
		if (index != cur)  host.currentIndex = index;
	}
}
