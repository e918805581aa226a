/*
 * Receives a bitmap; TransitionController passes null once all pending transitions end.
 */
package slideshow;

import android.graphics.Bitmap;

public interface BitmapCallback
{
	public void onBitmapLoaded(Bitmap bitmap);
}
