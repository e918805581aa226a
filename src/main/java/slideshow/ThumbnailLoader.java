/*
 * Background task that loads a 150 by 150 thumbnail for one grid cell while holding ImageItem's
 * shared semaphore, then hands the bitmap to the UI thread with task code 15.
 */
package slideshow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.listeners.LogUtil;
import app.tasks.UiTaskRunnable;

import com.fendavio.athome.SS.ImageMgmt;

public final class ThumbnailLoader implements Runnable
{
	public final int                 mode ;
	public final ImageItem           item ;
	public final View                view;
	public final int                 position ;
	public final SlideshowSettings   settings ;
	public final ImageMgmt           mgmt ;
	public final ImageView           imageView;

	public ThumbnailLoader(ImageItem item, View view, int position, SlideshowSettings settings, ImageMgmt mgmt,
			        ImageView imageView)
	{
		this.item = item ;
		this.view = view ;
		this.position = position ;
		this.settings = settings ;
		this.mgmt = mgmt ;
		this.imageView = imageView ;

		mode = 0 ;
	}

	@Override
	public final void run()
	{
		try
		{
			ImageItem.lock.semaphore.acquire() ;
		}
		catch (Exception e)
		{
			LogUtil.logError("PV lock v() failed - ", e, 1) ;
		}
		
		// The grid may have recycled this view for another position while the task waited; the tag
		// then differs, so the load is dropped after freeing the semaphore.
		int current = (int) this.view.getTag() ;
		if (current != this.position)
		{
			ImageItem.lock.semaphore.release();
			return;
		}

	/*
	 * Load the thumbnail, release the lock and show it on the UI thread.
	 */
		Bitmap bitmap = ImageItem.loadBitmap(this.item, this.settings, this.mode, 150, 150, 1);
		// Released before the UI hand-off so other loaders can proceed while this bitmap is shown.
		ImageItem.lock.semaphore.release();

	    UiTaskRunnable task = new UiTaskRunnable(15, this, bitmap) ;
		mgmt.runOnUiThread(task) ;
	}
}
