/*
 * Drives a two-view image slideshow for MainActivity. The constructor wires the settings, an
 * ImageList backed by an ImageStore and a TransitionController, and picks the two saver views it
 * alternates between. loadImageList fills the local or remote list. advance picks the next image
 * and hands it to showImage with the outgoing and incoming view. reset and showMessage post their
 * work to the UI thread. The public counters and frame are shared with the UI tasks and the
 * controller.
 */
package slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.athome.ScreenSaverSettings;
import app.listeners.ImageStore;
import app.tasks.UiTaskRunnable;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import java.util.ArrayList;
import java.util.Map;

public final class SlideshowHost
{
	/**
	 * Holds the running slideshow: its settings, image lists, the two saver views
	 * it alternates between and the counters of its main loop (UiTaskRunnable 19).
	 */
	public final MainActivity          activity ;
	public final ScreenSaverSettings   saver ;
	public final SlideshowSettings     settings ;
	public final ImageList             images ;
	public final TransitionController  animator ;
	public final View[]                bars ;

	public View        frame ;                  // the view showing now, null before the first image
	public int         viewIndex ;
	public boolean     running = true ;
	public int         countdown ;
	public int         skip ;
	/**
	 * 0 stopped, 1 starting, 2 showing.
	 */
	public int         phase ;
	public int         currentIndex ;
	public int         visibility = View.VISIBLE ;

	public SlideshowHost(MainActivity activity)
	{
		this.activity = activity ;
		saver = new ScreenSaverSettings(activity, 1) ;
		settings = new SlideshowSettings(activity, saver) ;
		images = new ImageList(settings.listName, settings.listAltName,
				new ImageStore(activity, new ImageCacheModel(), settings.showHidden)) ;
		// Source 0 is the local list and any other value the remote one; loadImageList uses the
		// same rule.
		images.source = settings.local ? 0 : 1 ;
		animator = new TransitionController(this) ;
		// These are the two views advance switches between through viewIndex.
		bars = new View[] { activity.findViewById(R.id.saver_view1), activity.findViewById(R.id.saver_view2) } ;
	}

	public static void loadImageList(SlideshowHost host, int source)
	{
	/*
	 * (Re)load the settings and the local (0) or remote image list.
	 */
		SlideshowSettings s = host.settings ;
		s.loadSettings() ;
		// Settings are reloaded first so the list name and store options match the current
		// preferences.
		ArrayList<ImageItem> list = host.images.store.listImages(s, (source == 0) ? s.listName : s.listAltName, false) ;
	/*
	 * Images disabled on the image management screen are not shown.
	 */
		Map<String, ?> states = host.activity.getSharedPreferences("SS_States", Context.MODE_PRIVATE).getAll() ;
		for (ImageItem item : list)
		{
			item.type = source ;
			// Any key in SS_States disables the image, whatever value is stored under it.
			item.enabled = !states.containsKey(item.name) ;
		}
		if (source == 0)
			host.images.localImages = list ;
		else
			host.images.remoteImages = list ;
	}

	public final void reset()
	{
	/*
	 * Start over with both views hidden and neutral.
	 */
		frame = null ;
		visibility = View.VISIBLE ;
		activity.runOnUiThread(new ViewResetTask(this, 2)) ;
	}

	public final void advance(int delta)
	{
	/*
	 * Show the next image in the other view.  When none is selectable try again
	 * after the delay.
	 */
		ImageItem item = images.nextImage(delta) ;
		if (item == null)
		{
			// With no image, skip gets the delay and viewIndex is left alone, so the next try uses
			// the same pair of views.
			skip = settings.delay ;
			return ;
		}
		View out = bars[viewIndex] ;
		// 1 - viewIndex flips 0 to 1 and 1 to 0; the view shown until now becomes the outgoing
		// one.
		viewIndex = 1 - viewIndex ;
		showImage(item, out, bars[viewIndex]) ;
	}

	public final void showImage(ImageItem item, View out, View in)
	{
	/*
	 * Load the image for view in; the callback shows it and takes out away.
	 */
		if (item == null)
			return ;
		frame = in ;
		images.history.add(item) ;
		// The bitmap is loaded on the calling thread, bounded by the screen size, before the
		// callback runs.
		Bitmap bmap = ImageItem.loadBitmap(item, settings, images.source, settings.screenWidth, settings.screenHeight, 0) ;
		ImageView imageView = (ImageView) in.findViewById(R.id.image) ;
		// The callback is called directly with the loaded bitmap rather than registered for later.
		new ThumbnailCallback(this, item.name, imageView, in, item, out).onBitmapLoaded(bmap) ;
	}

	public final void showMessage(String msg)
	{
		activity.runOnUiThread(new UiTaskRunnable(21, this, msg)) ;
	}

	public final int checkPhase()
	{
	/*
	 * After the first image every shown image leaves the phase at 2 (showing).
	 */
		if (phase > 2)
			phase = 2 ;
		return phase ;
	}
}
