/*
 * Built on the UI thread, where its constructor shows the progress bar, clears the previous image
 * and attaches a long-press listener for this item. run then loads the bitmap off that thread and
 * posts it back.
 */
package slideshow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.tasks.UiTaskRunnable;

import com.fendavio.athome.SS.ImageMgmt;

public final class FullImageLoader implements Runnable
{
	/**
	 * Loads one image at screen size for the full view of ImageMgmt; UiTaskRunnable 18 shows it
	 * and hides the progress bar.
	 */
	public final ImageMgmt       mgmt ;
	public final ImageItem       item ;
	public final ProgressBar     progress ;
	public final ImageView       image ;

	public FullImageLoader(ImageMgmt mgmt, ImageItem item, ProgressBar progress, ImageView image)
	{
		this.mgmt = mgmt ;
		this.item = item ;
		this.progress = progress ;
		this.image = image ;

		progress.setVisibility(View.VISIBLE) ;
		image.setImageBitmap(null) ;
		image.setOnLongClickListener(new ImageLongClickListener(mgmt, item)) ;
	}

	@Override
	public final void run()
	{
		SlideshowSettings settings = mgmt.settings ;
		// Mode 0 selects the main album, and cache 0 bypasses the shared cache. A failed load
		// gives null, which is still handed to task 18.
		Bitmap bitmap = ImageItem.loadBitmap(item, settings, 0, settings.screenWidth, settings.screenHeight, 0) ;
		mgmt.runOnUiThread(new UiTaskRunnable(18, this, bitmap)) ;
	}
}
