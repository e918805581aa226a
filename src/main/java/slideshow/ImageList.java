package slideshow;

import app.athome.AppUtil;
import app.listeners.ImageStore;

import java.util.ArrayList;
import java.util.Random;

public final class ImageList
{
	public ArrayList<ImageItem>  localImages ;
	public ArrayList<ImageItem>  remoteImages ;
	public final ImageStore      store ;
	public int                   localLast ;
	public int                   remoteLast;
	/**
	 * 0 selects the local list and key; any other value selects the remote ones.
	 */
	public int                   source ;                          // source, local/remote

	public final String          localKey ;
	public final String          remoteKey ;
	public final Random          random;
	/**
	 * The images shown since the lists were (re)loaded.
	 */
	public final ArrayList<ImageItem> history = new ArrayList<ImageItem>() ;

	public ImageList(String prefKey, String altKey, ImageStore store)
	{
		localKey = prefKey ;
		localLast = 0 ;
		localImages = new ArrayList<ImageItem>() ;

		remoteKey = altKey ;
		remoteLast = 0 ;
		remoteImages = new ArrayList<ImageItem>() ;

		source = 0 ;

		this.store = store ;
		
		random = new Random() ;
	}

	public final void reset()
	{
	/*
	 * Drop both lists, their positions and the history.
	 */
		localImages = new ArrayList<ImageItem>() ;
		remoteImages = new ArrayList<ImageItem>() ;
		localLast = 0 ;
		remoteLast = 0 ;
		history.clear() ;
	}

	public final int count()
	{
		ArrayList<ImageItem> array = (source == 0) ? localImages : remoteImages ;
		return array.size() ;
	}

	public final String currentKey()  {  return (source == 0) ? localKey : remoteKey ; }

	public final ImageItem imageAt(int i)
	{
		ArrayList<ImageItem> array = (source == 0) ? localImages : remoteImages ;
		return array.get(i) ;
	}

	public final ImageItem nextImage(int delta)
	{
	/*
	 * Select a new image.  If delta is -2 it means to make a random selection,
	 * otherwise we step by delta through the list, wrapping at either end, and
	 * return the first selected image we find.
	 */
		int count = count() ;
		if (count <= 0) return null ;
		// A single image is returned even if it is not selected.
		if (count < 2) return imageAt(0);
		
		String key = "image_last:" + currentKey();
		// The position is saved per list key. The default, count, means nothing is saved yet. With
		// count 5, delta 1 steps 5 to 6, which wraps to 0, and delta -1 gives 4.
		int index = AppUtil.prefs.getInt(key, count) ;
	
		if (delta == 0)
		{
	/*
	 * Delta is zero, this means we want to return the current image.  First be
	 * sure the index is still valid, otherwise we use the last one.  Then we just
	 * return the current image (returned even if not selected).
	 */
			if (index >= count)
			{
				index = count - 1 ;
				AppUtil.saveInt("image_last:" + currentKey(), index);
			}
			return imageAt(index);
		}
	
		// Makes at most count attempts. Random picks can repeat, so a null result does not prove
		// that no image is selected.
		for (int i=count ; i>0 ; i--)
		{
	/*
	 * Try at most count images looking for a selected one.
	 */
			if (delta == -2)
				index = random.nextInt(count) ;
			else
			{
				// Wraps at either end: with count 5, index 4 plus 1 gives 0, and index 0 minus 1
				// gives 4.
				index += delta ;
				if (index >= count)
					index = 0 ;
				else if (index < 0)
					index = count - 1 ;
			}

			ImageItem item = imageAt(index) ;
			if (item.enabled) 
			{
				key = "image_last:" + currentKey() ;
				AppUtil.saveInt(key, index);
				return item;
			}
		}
		// Reached when no attempt landed on a selected image; the saved position is left
		// unchanged.
		return null ;
	}
}
