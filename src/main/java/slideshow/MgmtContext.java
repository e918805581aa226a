/*
 * An ImageMgmt subclass holding another ImageMgmt, on which long-press dialogs are built.
 */
package slideshow;

import com.fendavio.athome.SS.ImageMgmt;

public final class MgmtContext extends ImageMgmt
{
/**
 * Image management dialog handler.
 */
	public final ImageMgmt          context ;

	public MgmtContext(ImageMgmt im)
	{
		context = im ;
	}

}
