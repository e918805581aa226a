package slideshow;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;

public final class ImageCacheModel extends ViewModel
{
	/**
	 * Implements a cache of images.
	 * 
	 * The map is static so a single cache is shared by all models.
	 */
	public final static HashMap cache = new HashMap<>() ;
}
