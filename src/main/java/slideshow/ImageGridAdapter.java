package slideshow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.athome.AppUtil;
import app.listeners.ImageStore;
import app.tasks.GridClickListener;
import app.tasks.UiTaskRunnable;

import com.fendavio.athome.R;
import com.fendavio.athome.SS.ImageMgmt;

import java.util.ArrayList;

public final class ImageGridAdapter extends BaseAdapter
{
	/**
	 * Implements a grid of thumbnails for managing selected images.
	 * 
	 * This class implements an adapter for a grid of ImageViews.  Used to display
	 * thumbnails for the slideshow images.  When created it asynchronously
	 * loads the list of images.
	 */
	public final ImageMgmt       mgmt ;

	public ImageGridAdapter(ImageMgmt activity, ImageCacheModel cache)
	{
	/*
	 * Initialize the adapter and start loading the image list asynchronously.
	 */
		super() ;

		mgmt = activity ;

		// Assigned before the loader thread starts, so getCount never sees a null list while
		// loading runs.
		items = new ArrayList<ImageItem>() ;

		ImageStore store = new ImageStore(mgmt, cache, activity.settings.showHidden) ;
		// Loading runs off the UI thread; the task is given this adapter and the store built with
		// the showHidden setting.
		new Thread(new UiTaskRunnable(13, this, store)).start();
	}

	@Override
	public final View getView(int position, View cv, ViewGroup par)
	{
	/*
	 * Get the view for the grid and asynchronously load its thumbnail.
	 */
		AppUtil.log("getView:" + position + "/" + cv, 4) ;
		
		View view = cv;
		// Set to false only when a recycled view already shows this position, which skips
		// rebinding and reloading.
		boolean rebind = true;
		if (view == null)
		{
			LayoutInflater in = LayoutInflater.from(mgmt) ;
			view = in.inflate(R.layout.ss_grid_image, null) ;
			// The click listener is attached only on inflation; recycled views keep the one they
			// already have.
			view.setOnClickListener(new GridClickListener(2, this)) ;
		}
		else
		{
	/*
	 * If we're reusing an existing view, check to see if it's the same view and
	 * if so we're done, otherwise reload it.
	 */
			int old = (Integer) view.getTag() ;
			// The tag holds the position the view was last bound to; a new view has no tag until
			// it is bound below.
			if (old == position) rebind = false ;
		}

		if (rebind)
		{
	/*
	 * Create an asynchronous loading task.  UI stuff is set up synchronously then
	 * we spawn a task to load the image and do any necessary UI updates.
	 */
			view.setTag(position);
	
			ImageItem image = items.get(position) ;
			SlideshowSettings settings = mgmt.settings ;

			ImageView imageView = (ImageView) view.findViewById(R.id.image) ;
			TextView indexView = (TextView) view.findViewById(R.id.mgmt_index) ;

			// Shows the zero-based position just stored in the tag.
			indexView.setText("" + ((Integer) view.getTag()).intValue()) ;
			// Clears the previous bitmap so a recycled view does not show the old thumbnail while
			// the new one loads.
			imageView.setImageBitmap(null) ;

			// The loader compares the view's tag with this position, so a view rebound before
			// loading starts does not load this image.
			new Thread(new ThumbnailLoader(image, view, position, settings, mgmt, imageView)).start() ;
		}

		return view;
	}

// Simple adapter implementation

	public ArrayList<ImageItem> items;                 // list for selected image grid

	@Override public final int     getCount()               {  return items.size() ;};
	@Override public final Object  getItem(int position)    {  return items.get(position) ; };
	@Override public final long    getItemId(int position)  {  return 0 ; };
}
