/*
 * Click listener bound to one fixed position, forwarding every tap to ImageMgmt.onImageClick with
 * that index and ignoring which view was clicked.
 */
package slideshow;

import android.view.View;

import com.fendavio.athome.SS.ImageMgmt;

final public class ImageClickListener implements View.OnClickListener
{
	public final ImageMgmt    mgmt ;
	public final int          index ;

	public ImageClickListener(ImageMgmt mgmt, int index)
	{
		super() ;
		this.mgmt = mgmt ;
		this.index = index ;
	}
	
	@Override
	public final void onClick(View view)
	{
	/*
	 * Handle a 'Thumbnail' click.
	 */
		mgmt.onImageClick(index) ;
	}
}
