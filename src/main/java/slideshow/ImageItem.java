/*
 * loadBitmap fetches the raw bytes over HTTP with the settings' credentials, reads the image size
 * first, and then decodes at a power-of-two sample size. Each item carries an image's name, title,
 * list type and enabled flag, while the static lock is shared by all items.
 */
package slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.athome.AppUtil;
import app.listeners.LogUtil;

import java.net.Authenticator;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;

public final class ImageItem
{
	/**
	 * One image of an album on the image server.
	 */
	public final String   name ;
	public String         title ;
	public boolean        enabled = true ;
	/**
	 * 0 for the local list, 1 for the remote list.
	 */
	public int            type ;
	public int            width ;
	public int            height ;
	public int            index ;
	public String         sortKey ;

	/**
	 * Limits how many images load at once.
	 */
	public static final class Lock
	{
		public final Semaphore semaphore = new Semaphore(4) ;
	}
	public static final Lock lock = new Lock() ;

	public ImageItem(String name, int index)
	{
		this.name = name ;
		this.index = index ;
	}

	public static Bitmap loadBitmap(ImageItem item, SlideshowSettings settings, int mode, int width, int height, int cache)
	{
	/*
	 * Load an image from the server, scaled down to about width x height.  Mode
	 * picks the album: 0 the main list, else the alternate one.  With cache set
	 * the bitmap is kept in (and taken from) the shared image cache.
	 */
		String album = (mode == 0) ? settings.listName : settings.listAltName ;
		// The key holds the album, name and width but not the height, so two requests that differ
		// only in height share one cache entry.
		String key = album + "/" + item.name + "/" + width ;
		if (cache != 0 && ImageCacheModel.cache.containsKey(key))
			return (Bitmap) ImageCacheModel.cache.get(key) ;

		try
		{
			String url = settings.server + "/cgi-bin/explore.dd/get_frame?image&list=" + URLEncoder.encode(album, "UTF-8")
					+ "&name=" + URLEncoder.encode(item.name, "UTF-8") ;
			AppUtil.log("get image " + url, 4) ;
			Authenticator.setDefault(new CredentialAuthenticator(settings.user, settings.password, settings.server)) ;
			byte[] data = AppUtil.readBytes(new URL(url).openStream()) ;

			// Decode at the largest power of two step that still covers width x height.
			BitmapFactory.Options opts = new BitmapFactory.Options() ;
			opts.inJustDecodeBounds = true ;
			// This first pass only fills outWidth and outHeight; no pixels are decoded.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts) ;
			int sample = 1 ;
			// Example: a 4000 x 3000 image wanted at 1000 x 750 goes to a sample of 2 (2000 x 1500
			// still covers it), then 4 (1000 x 750 covers it), and stops there because 500 x 375
			// would not.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
				sample *= 2 ;
			opts.inJustDecodeBounds = false ;
			opts.inSampleSize = sample ;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts) ;
			// A failed decode returns null and is not cached, so the next call asks the server
			// again.
			if (cache != 0 && bitmap != null)
				ImageCacheModel.cache.put(key, bitmap) ;
			return bitmap ;
		}
		catch (Exception e)
		{
			// Any failure along the way is logged and yields null, so every caller has to handle a
			// null bitmap.
			LogUtil.logError("image load exception - ", e, 4) ;
			return null ;
		}
	}
}
